/*
 * Hosts the home page feed: a RecyclerView whose rows come from a FeedLiveModel that is observed
 * once bind is called, plus an error banner shown when the model reports unlinked organizations.
 * The scroll offset across the first two adapter positions is turned into a collapse value from 0
 * to 1 and reported to a FeedListener on every scroll. When a user scroll settles, the list snaps
 * to position 0 or 1 based on the last scroll direction. Content reaches the adapter only after
 * bind and setReadyForDisplay(true). Offer responses, failures and dismissals coming from cells
 * update rows and show toasts, while link and menu actions are forwarded to the listener;
 * DefaultFeedListener turns them into deep links.
 */
package com.brivitra.patientengagement.homepage.itemfeed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IH2GOrgPopupComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.model.LiveModel;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.H2GErrorBannerView;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.homepage.MenuActionHandler;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.FastPassFeedCell;
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.FeedItemViewHolder;
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedActionButtonsControl;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.FeedLiveModel;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.RespondToOfferResponse;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.Subject;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FastPassFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.UpcomingVisitFeedItem;
import com.brivitra.patientengagement.homepage.menu.MenuItem2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FeedView extends FrameLayout implements FeedLiveModel.FeedInvalidationListener, H2GErrorBannerView.IH2GErrorBannerListener, FastPassFeedItem.IFeedCellPostResponseListener, MenuActionHandler {

    /**
     * The difference between these two offsets is the scroll distance that maps to a collapse
     * value from 0 to 1. Both are also passed to the adapter as spacer heights.
     */
    private int fullyExpandedOffset;
    private int fullyCollapsedOffset;

    /**
     * Holds an expanded offset received before the view was ready for display. setReadyForDisplay
     * applies it only when it is greater than zero.
     */
    private int pendingExpandedOffset;

    /**
     * Stays false until setReadyForDisplay(true). While false, updateFeedContent does not pass
     * subjects to the adapter, and setFullyExpandedOffset only records its value.
     */
    private boolean readyForDisplay;

    private RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;
    private FeedAdapter adapter;

    private UserContext userContext;
    private H2GErrorBannerView h2gErrorBanner;

    /**
     * Set by scrollToTop and expandFeedScroll so the idle state that ends their scroll does not
     * trigger another snap. It is cleared as soon as the user starts dragging.
     */
    private boolean programmaticScroll;
    /**
     * Set by performItemAction. The next onScrolled call is consumed: it snaps to the top if the
     * feed is partly collapsed and skips the usual direction, footer and collapse updates.
     */
    private boolean scrollSuppressed = false;

    private FeedLiveModel liveModel;

    /**
     * Set from the sign of the last scroll delta, or by setFullyExpandedOffset.
     * animateCollapseState uses it to choose the snap target.
     */
    private SwipeDirection swipeDirection;

    private FeedListener feedListener;

    public FeedView(@NonNull Context context) {
        super(context);
        initView();
    }

    public FeedView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FeedView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Shows an error row naming the authenticated person and clears the refresh request, so the
     * feed stops waiting for data.
     */
    private void showProxyFeatureError(IPEPerson authenticatedPerson) {
        adapter.showError(getResources().getString(R.string.wp_home_remote_proxies_feature_error_card_title, authenticatedPerson.getNickname()));
        liveModel.setRefreshRequested(false);
    }

    /**
     * Shows the loading row and keeps a refresh requested on the model while the patient's
     * features are still loading.
     */
    private void showLoadingState() {
        adapter.showLoadingState(true);
        liveModel.setRefreshRequested(true);
    }

    /**
     * A listener related to FeedView state
     */
    public interface FeedListener extends MenuActionHandler {
        void onCollapseChanged(float mockCollapseValue);

        void announceScroll(FeedView feed);
    }

    /**
     * Direction of the user's last scroll of the feed
     */
    private enum SwipeDirection {
        UP,
        DOWN
    }

    /**
     * Returns 1 once position 0 has scrolled out of view. Otherwise it divides the scroll offset
     * by the offset delta, and returns 0 when the delta is zero to avoid dividing by zero. The
     * result is clamped to 0..1. Example: expanded 600 and collapsed 200 give a delta of 400, so a
     * scroll offset of 100 gives 0.25.
     */
    private float getCalculatedCollapseValue() {
        float collapseValue;
        if (layoutManager.findFirstVisibleItemPosition() != 0) {
            collapseValue = 1;
        } else if (getOffsetDelta() != 0) {
            collapseValue = recyclerView.computeVerticalScrollOffset() / (float) (getOffsetDelta());
        } else {
            collapseValue = 0;
        }

        if (collapseValue < 0) {
            return 0;
        } else if (collapseValue > 1) {
            return 1;
        } else {
            return collapseValue;
        }
    }

    private int getOffsetDelta() {
        return fullyExpandedOffset - fullyCollapsedOffset;
    }

    /**
     * Perform the animated scroll
     * @param adapterPositionIndex The adapter position to scroll to
     */
    private void smoothScrollTo(int adapterPositionIndex) {
        // Snaps the target row to the top edge. Doubling the milliseconds-per-pixel value makes
        // this scroll run at half the default speed.
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(getContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return super.calculateSpeedPerPixel(displayMetrics) * 2;
            }
        };
        smoothScroller.setTargetPosition(adapterPositionIndex);

        layoutManager.startSmoothScroll(smoothScroller);
    }

    /**
     * Determine which position to scroll the feed to programmatically based on its current swipeDirection and state
     * @param animate Whether the scroll should be animated
     */
    private void animateCollapseState(boolean animate) {
        // Position 1 is the fully collapsed state and position 0 the fully expanded one. Example:
        // a value of 0.5 goes to position 1 after an UP swipe, because 0.5 > 0.2, but to position
        // 0 after a DOWN swipe, because 0.5 is not > 0.8. A value of exactly 1 leaves the list
        // where it is.
        float collapseValue = getCalculatedCollapseValue();

        // only respond to snaps when the view is not fully collapsed when scrolling stops
        // determine the direction the user was going last and perform the snap
        if (collapseValue < 1) {
            if ((swipeDirection == SwipeDirection.UP && collapseValue > 0.2f) || (swipeDirection == SwipeDirection.DOWN && collapseValue > 0.8f)) {
                if (animate) {
                    smoothScrollTo(1);
                } else {
                    layoutManager.scrollToPosition(1);
                }
            } else {
                if (animate) {
                    smoothScrollTo(0);
                } else {
                    layoutManager.scrollToPosition(0);
                }
            }
        }
    }

    /**
     * Walks up the parent chain to the first ancestor that has the id wp_top_level and is a
     * FrameLayout. An ancestor with that id that is not a FrameLayout is passed over and the
     * search keeps going. Returns null if the chain ends first.
     */
    private static FrameLayout findTopLevelFrame(ViewGroup vg) {
        if (vg != null && vg.getParent() != null && vg.getParent() instanceof ViewGroup) {
            if (((ViewGroup) vg.getParent()).getId() == R.id.wp_top_level && vg.getParent() instanceof FrameLayout) {
                return (FrameLayout) vg.getParent();
            } else {
                return findTopLevelFrame((ViewGroup) vg.getParent());
            }
        }
        return null;
    }

    /**
     * Calls getRootView repeatedly until a view returns itself, then returns that view.
     */
    private View findRootView(View view) {
        if (view.getRootView() != null && view.getRootView() != view) {
            return findRootView(view.getRootView());
        } else {
            return view;
        }
    }

    private void handleOfferResponse(FastPassFeedItem feedItem, RespondToOfferResponse offerResponse) {
        // An index of -1 means the item is no longer in the adapter, so the response is dropped
        // without a toast.
        int adapterIndex = adapter.indexOfItem(feedItem);

        if (adapterIndex == -1) {
            return;
        }

        if (offerResponse.getResponseStatus() == RespondToOfferResponse.ResponseStatus.SUCCESS) {

            // A successful decline removes the offer through the model. A successful accept
            // un-hides the offer row and redraws it.
            if (offerResponse.getRequestType() == FastPassFeedItem.RequestType.DECLINE) {
                liveModel.dismissFeedItem(feedItem, null);
            } else if (offerResponse.getRequestType() == FastPassFeedItem.RequestType.ACCEPT) {
                feedItem.setHidden(false);

                // The index is looked up again instead of reusing the one found earlier.
                adapterIndex = adapter.indexOfItem(feedItem);
                if (adapterIndex != RecyclerView.NO_POSITION) {
                    adapter.notifyItemChanged(adapterIndex);
                }

                if (offerResponse.getResponseStatus() == RespondToOfferResponse.ResponseStatus.SUCCESS) {
                    // When the accepted offer replaces an existing appointment, the first
                    // UpcomingVisitFeedItem in the current live data with the same CSN is
                    // dismissed. Both loops stop at the first match.
                    if (!StringUtils.isBlank(feedItem.getExistingAppointmentCsn())) {
                        LiveData<List<Subject>> liveData = liveModel.getFeedLiveData(getContext(), userContext);

                        FeedItem match = null;
                        if (liveData.getValue() != null) {
                            for (Subject subject : liveData.getValue()) {
                                for (FeedItem item : subject.getFeedItems()) {
                                    if (item instanceof UpcomingVisitFeedItem) {
                                        UpcomingVisitFeedItem visitItem = (UpcomingVisitFeedItem) item;
                                        if (visitItem.getCsn() != null && visitItem.getCsn().equals(feedItem.getExistingAppointmentCsn())) {
                                            match = item;
                                            break;
                                        }

                                    }
                                }
                                if (match != null) {
                                    break;
                                }
                            }
                        }

                        if (match != null) {
                            liveModel.dismissFeedItem(match, null);
                        }
                    }
                }
            }
        } else if (feedItem.getOfferStatus() == FastPassFeedItem.OfferStatus.ACTIVE) {
            feedItem.setHidden(false);

            adapterIndex = adapter.indexOfItem(feedItem);
            if (adapterIndex != RecyclerView.NO_POSITION) {
                adapter.notifyItemChanged(adapterIndex);
            }
        } else {
            // For any other unsuccessful response, an ActionButtonMenuItem is sent through
            // handleMenuAction. With DefaultFeedListener this registers the home page.
            handleMenuAction(getContext(), null, new FeedActionButtonsControl.ActionButtonMenuItem());
        }

        // The server's status text is shown when it is present. Otherwise a generic error toast
        // appears only when the status is neither FAILURE nor SUCCESS.
        if (!StringUtils.isBlank(offerResponse.getStatusDisplayText())) {
            ToastUtil.makeToastFromCharSequence(getContext(), offerResponse.getStatusDisplayText(), Toast.LENGTH_LONG).show();
        } else {
            if (offerResponse.getResponseStatus() == RespondToOfferResponse.ResponseStatus.FAILURE || offerResponse.getResponseStatus() == RespondToOfferResponse.ResponseStatus.SUCCESS) {
                // pass
            } else {
                ToastUtil.makeToastFromResource(getContext(), R.string.wp_home_feed_unspecified_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void setH2GErrorBannerVisibility(boolean visible) {
        if (visible) {
            this.h2gErrorBanner.setVisibility(VISIBLE);
            // While visible, the banner reports that it comes after the view tagged
            // ACCESSIBILITY_QUICKLINK_LAST_ITEM in screen reader order. The lookup runs each time
            // node info is built, so it finds whichever view holds that tag at that moment.
            ViewCompat.setAccessibilityDelegate(h2gErrorBanner, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);

                    info.setTraversalAfter(findRootView(h2gErrorBanner).findViewWithTag("ACCESSIBILITY_QUICKLINK_LAST_ITEM"));
                }
            });
        } else {
            this.h2gErrorBanner.setVisibility(GONE);
            // When hidden, the delegate is replaced with one that clears the traversal-after link.
            ViewCompat.setAccessibilityDelegate(h2gErrorBanner, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);

                    info.setTraversalAfter((View) null);
                }
            });
        }
    }

    private void initView() {
        // The layout is inflated without a parent and then added with MATCH_PARENT params, so the
        // layout's own root parameters are not used.
        FrameLayout rootView = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.wp_hmp_feed, null);
        this.addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        h2gErrorBanner = rootView.findViewById(R.id.wp_hmp_h2g_banner);
        h2gErrorBanner.setTag("ACCESSIBILITY_H2G_ERROR_BANNER");
        h2gErrorBanner.setBannerText(getResources().getString(R.string.wp_home_feed_h2g_toast_error));
        h2gErrorBanner.setListener(this);
        setH2GErrorBannerVisibility(false);

        this.recyclerView = rootView.findViewById(R.id.wp_home_recycler_view);

        // This view is passed three times; the adapter receives the listener roles that FeedView
        // implements.
        this.adapter = new FeedAdapter(this, this, this);
        layoutManager = new LinearLayoutManager(getContext());
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setAdapter(adapter);

        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When a scroll settles, the snap logic runs only for user scrolls. Otherwise the
                // end of a programmatic scroll would start a new snap.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!programmaticScroll) {
                        animateCollapseState(true);
                    }

                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    programmaticScroll = false;
                }

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (scrollSuppressed) {
                    scrollToTopIfPartial();
                    scrollSuppressed = false;
                    return;
                }

                super.onScrolled(recyclerView, dx, dy);

                // A positive dy means the content moved toward later items. That direction is
                // labelled UP.
                swipeDirection = (dy > 0) ? SwipeDirection.UP : SwipeDirection.DOWN;

                // update the size of the footer
                final android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateBottomSpacer();
                    }
                });

                notifyCollapseChanged();
            }
        });

    }

    /**
     * Values above 0.5 and below 1 scroll to position 1 through expandFeedScroll. Values up to 0.5
     * scroll to the top. A value of exactly 1 does nothing.
     */
    public void snapToNearestState() {
        float collapseValue = getCalculatedCollapseValue();
        if (collapseValue < 1 && collapseValue > 0.5) {
            expandFeedScroll();
        } else if (collapseValue <= 0.5) {
            scrollToTop();
        }
    }

    public void notifyCollapseChanged() {
        if (feedListener != null) {
            feedListener.onCollapseChanged(getCalculatedCollapseValue());
        }
    }

    @Override
    public void handleMenuAction(Context context, IPEPerson person, MenuItem2 menuItem) {
        if (feedListener != null) {
            feedListener.handleMenuAction(context, person, menuItem);
        }
    }

    /**
     * Fallback listener: it ignores collapse changes, announces scrolls by sending a focus
     * accessibility event, and routes links and menu actions through the deep link component.
     */
    public static class DefaultFeedListener implements FeedListener {

        @Override
        public void onCollapseChanged(float mockCollapseValue) {
            // pass
        }

        @Override
        public void announceScroll(FeedView feed) {
            feed.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }

        @Override
        public void onLinkSelected(Context context, IPEPerson remoteSubject, final String menuItemUri, String remoteOrgID) {
            IDeepLinkComponentAPI deepLinkApi = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
            if (remoteSubject != null && deepLinkApi != null) {

                Map<DeepLinkParam, String> queryParams = new HashMap<>();
                queryParams.put(DeepLinkParam.WprId, remoteSubject.getIdentifier());
                if (!StringUtils.isBlank(remoteOrgID)) { queryParams.put(DeepLinkParam.RemoteOrgId, remoteOrgID);}

                final Map<DeepLinkParam, String> finalQueryParams = queryParams;

                Set<DeepLinkOption> options = new HashSet<>();
                options.add(DeepLinkOption.SwitchPersonContext);

                // The app review link first shows a warning dialog, and routing happens only when
                // OK is pressed. The cast requires the context to be an AppCompatActivity. If the
                // application API is missing, nothing is shown or routed.
                if (StringUtils.sameUrlIgnoringScheme(menuItemUri, DeepLinkFeatureIdentifier.MOBILE_APP_REVIEW.getFeatureString())) {

                    final IApplicationComponentAPI applicationApi = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);

                    if (applicationApi == null) {
                        return;
                    }

                    String body =
                            context.getResources().getString(R.string.wp_app_review_warning_message_p1, context.getResources().getString(R.string.wp_app_review_android_store_name))
                            + "\n\n" + context.getResources().getString(R.string.wp_app_review_warning_message_p2, applicationApi.getAppLabel(context))
                            + "\n\n" + context.getResources().getString(R.string.wp_app_review_warning_message_p3);

                    AlertUtil.AlertDialogFragment alertDialogFragment = AlertUtil.create(context, null, context.getResources().getString(R.string.wp_core_generic_warning), body, false);
                    alertDialogFragment.setOkButton(context, (dialog, which) -> launchDeepLink(deepLinkApi, context, menuItemUri, finalQueryParams, options, dialog, which));
                    alertDialogFragment.show(((androidx.appcompat.app.AppCompatActivity) context).getSupportFragmentManager(), null);
                } else {
                    deepLinkApi.routeDeepLink(context, menuItemUri, finalQueryParams, options);
                }
            }
        }

        private static void launchDeepLink(IDeepLinkComponentAPI deepLinkApi, Context context, String menuItemUri, Map<DeepLinkParam, String> deepLinkQueryParams, Set<DeepLinkOption> deepLinkOptions, DialogInterface dialog, int which) {
            deepLinkApi.routeDeepLink(context, menuItemUri, deepLinkQueryParams, deepLinkOptions);
        }

        private void navigateToHomePage(Context context) {
            IHomePageComponentAPI homePageComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
            if (homePageComponentAPI != null) {
                homePageComponentAPI.registerHomePage(context);
            }
        }

        @Override
        public void handleMenuAction(Context context, IPEPerson remoteSubject, MenuItem2 menuItem) {
            if (menuItem instanceof FeedActionButtonsControl.ActionButtonMenuItem) {
                navigateToHomePage(context);
            } else {
                onLinkSelected(context, remoteSubject, menuItem.getLaunchUri(), null);
            }
        }
    }

    @Override
    public void onBannerClicked() {
        // The plural form of the title follows the number of unlinked organizations in the org popup.
        String title = getResources().getQuantityString(R.plurals.wp_home_feed_h2g_error_title, liveModel.getUnlinkedOrgs().size());

        // The popup is shown only when the context is an AppCompatActivity, because the fragment
        // manager is taken from it.
        DialogFragment dialog = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.HappyTogetherOrgPopup, IH2GOrgPopupComponentAPI.class).showOrgPopup(liveModel.getUnlinkedOrgs(), title, false);
        androidx.fragment.app.FragmentManager manager = null;
        if (getContext() instanceof AppCompatActivity) {
            manager = ((AppCompatActivity) getContext()).getSupportFragmentManager();
        }

        if (manager != null) {
            dialog.show(manager, "h2g_error");
        }
    }

    @Override
    public void onItemDismissed(Object subjects, Object feedItem) {
        // Called by the model after a dismissal. The untyped arguments are cast to the subject
        // list and the removed item.
        refreshFeedItem((List<Subject>) subjects, (FeedItem) feedItem);
    }

    @Override
    public void handlePostResponse(Object postItem, AbstractFeedItem feedItem) {
        // Only fast pass items with an offer response are handled. Other combinations are ignored.
        if (feedItem instanceof FastPassFeedItem) {
            if (postItem instanceof RespondToOfferResponse) {
                handleOfferResponse((FastPassFeedItem) feedItem, (RespondToOfferResponse) postItem);
            }
        }
    }

    @Override
    public void handlePostFailure(AbstractFeedItem feedItem) {
        // On failure, the error toast is shown, the cell's loading indicator is hidden if its row
        // is on screen, and the row is rebound so it shows its current state.
        if (feedItem instanceof FastPassFeedItem) {
            ToastUtil.makeToastFromResource(getContext(), R.string.wp_home_feed_unspecified_error, Toast.LENGTH_LONG).show();

            int index = adapter.indexOfItem(feedItem);
            View view = layoutManager.findViewByPosition(index);
            if (view != null) {
                ViewGroup itemContainer = view.findViewById(R.id.wp_feed_item_content);
                // The cell is expected to be the first child of the row's content container.
                if (itemContainer.getChildCount() > 0) {
                    View child = itemContainer.getChildAt(0);
                    if (child instanceof FastPassFeedCell) {
                        FastPassFeedCell feedCell = (FastPassFeedCell) child;
                        feedCell.hideLoading();
                    }
                }
            }
            if (index != RecyclerView.NO_POSITION) {
                adapter.notifyItemChanged(index);
            }


        }
    }

    public FeedLiveModel getLiveModel() {
        return liveModel;
    }

    public boolean getReadyForDisplay() {
        return readyForDisplay;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void expandFeedScroll() {
        // Does nothing when the feed is already fully collapsed.
        if (getCalculatedCollapseValue() < 1) {
            RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(getContext()) {
                @Override
                protected int getVerticalSnapPreference() {
                    return SNAP_TO_START;
                }
            };
            smoothScroller.setTargetPosition(1);
            programmaticScroll = true;

            // drastically increase padding size so we can scroll far enough down
            adapter.updateFooterHeight((int)UiUtil.dpToPx(getContext(), 3000), recyclerView);
            layoutManager.startSmoothScroll(smoothScroller);
        }
    }

    public void scrollToTop() {
        // Marked as programmatic so the idle state after this scroll does not snap again.
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(getContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }
        };
        smoothScroller.setTargetPosition(0);
        programmaticScroll = true;
        layoutManager.startSmoothScroll(smoothScroller);
    }

    public void scrollToTopIfPartial() {
        if (getCalculatedCollapseValue() < 1) {
            scrollToTop();
        }
    }

    @Override
    public void onChanged(Object data) {
        updateFeedContent((List<Subject>) data);
    }

    @Override
    public void onDismissClicked() {
        setH2GErrorBannerVisibility(false);

        liveModel.setFeedRefreshing(true);

        if (AccessibilityUtil.isScreenReaderActive(getContext())) {
            scrollToTop();
            feedListener.announceScroll(this);
        }
    }

    public void setFullyCollapsedOffset(int offset) {
        fullyCollapsedOffset = offset;
    }

    /**
     * Before the view is ready, the offset is only recorded and applied later by
     * setReadyForDisplay. An unchanged offset is ignored.
     */
    public void setFullyExpandedOffset(int offset) {
        if (!readyForDisplay) {
            pendingExpandedOffset = offset;
            return;
        }

        if (fullyExpandedOffset == offset || adapter == null) {
            // nothing to do
            return;
        }

        // A larger offset counts as a DOWN swipe, so the snap below needs a collapse value above
        // 0.8 to collapse. A smaller offset needs only 0.2. The snap runs without animation.
        SwipeDirection dir = offset > fullyExpandedOffset ? SwipeDirection.DOWN : SwipeDirection.UP;
        fullyExpandedOffset = offset;
        adapter.updateSpacerHeights(fullyExpandedOffset, fullyCollapsedOffset);
        swipeDirection = dir;

        animateCollapseState(false);
    }

    /**
     * Sizes the footer so the content is tall enough to scroll to the collapsed position. Footer
     * height equals the view height minus the collapsed offset minus the measured cell heights
     * from position 2 up to the row before last. The spacers at 0 and 1 and the footer in the last
     * position are excluded. Example: 1800 - 200 - 900 gives a footer of 700.
     */
    private void updateBottomSpacer() {
        int minimumScrollNeeded = getMeasuredHeight();

        int firstItem = layoutManager.findFirstVisibleItemPosition();
        int lastItem = layoutManager.findLastVisibleItemPosition();

        int totalHeightOfFeedItems = 0;

        // only update this procedure if the scroll position is at the top or second item
        if (firstItem == 0 || firstItem == 1) {

            // only update if the last visible item is near the end of the list
            if (lastItem >= adapter.getItemCount() - 2) {

                // ignore the spacer
                for (int i = 2; i < adapter.getItemCount() - 1; i++) {
                    // Holders that are not currently laid out return null and add nothing to the
                    // total.
                    RecyclerView.ViewHolder currentView = recyclerView.findViewHolderForAdapterPosition(i);
                    if (currentView != null && currentView instanceof FeedItemViewHolder) {
                        FeedItemViewHolder itemHolder = (FeedItemViewHolder) currentView;

                        if (itemHolder.getCell() != null) {
                            totalHeightOfFeedItems += itemHolder.getCell().getMeasuredHeight();
                        }
                    }
                }

                minimumScrollNeeded = minimumScrollNeeded - fullyCollapsedOffset - totalHeightOfFeedItems;
            } else {
                minimumScrollNeeded = 0;
            }
        } else {
            // scrolled past the first two items: no extra footer space
            minimumScrollNeeded = 0;
        }
        adapter.updateFooterHeight(minimumScrollNeeded, recyclerView);
    }

    public void setReadyForDisplay(boolean readyForDisplay) {
        // Calls before bind, when there is no live model, and repeated values are ignored.
        if (this.readyForDisplay == readyForDisplay || liveModel == null) {
            return;
        }

        this.readyForDisplay = readyForDisplay;
        if (pendingExpandedOffset > 0) {
            setFullyExpandedOffset(pendingExpandedOffset);
        }

        // Cached data is pushed here because updateFeedContent ignored it while the view was not
        // ready.
        LiveData<List<Subject>> liveData = liveModel.getFeedLiveData(getContext(), userContext);
        if (liveData != null && liveData.getValue() != null && liveData.getValue().size() > 0) {
            updateFeedContent(liveData.getValue());
        }
    }

    public void updateFeedContent(List<Subject> value) {
        // The checks run in order: model still loading, then patient features loading, then
        // patient features failed. Each one shows its own state and stops. A null patient counts
        // as UNKNOWN and passes through.
        if (liveModel.getLoadingStatus() == LiveModel.LoadingStatus.LOADING) {
            adapter.showLoadingState(true);
            return;
        }

        if ((liveModel.getPatient() != null ? liveModel.getPatient().getFeatureLoadStatus() : IAuthenticationComponentAPI.FeatureLoadStatus.UNKNOWN) == IAuthenticationComponentAPI.FeatureLoadStatus.LOADING) {
            showLoadingState();
            return;
        }

        if ((liveModel.getPatient() != null ? liveModel.getPatient().getFeatureLoadStatus() : IAuthenticationComponentAPI.FeatureLoadStatus.UNKNOWN) == IAuthenticationComponentAPI.FeatureLoadStatus.FAILED) {
            showProxyFeatureError(liveModel.getPatient());
            return;
        }

        // The refresh request is cleared even when the view is not ready. In that case the
        // subjects are applied later from setReadyForDisplay.
        liveModel.setRefreshRequested(false);

        if (!readyForDisplay) {
            return;
        }

        if (value != null) {
            adapter.setSubjects(getContext(), value, liveModel.getPatient());
        }

        // The banner is shown only when there are unlinked organizations and no refresh is in
        // progress.
        if (liveModel.getUnlinkedOrgs() != null && liveModel.getUnlinkedOrgs().size() > 0 && !liveModel.isFeedRefreshing()) {
            setH2GErrorBannerVisibility(true);

            // When a wp_top_level frame exists, the banner is moved out of this view into that
            // frame and keeps its FrameLayout params. After the move, its parent is that frame.
            ViewGroup rootLayout = findTopLevelFrame(this);
            if (rootLayout != null) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) h2gErrorBanner.getLayoutParams();
                ((ViewGroup) h2gErrorBanner.getParent()).removeView(h2gErrorBanner);
                rootLayout.addView(h2gErrorBanner, layoutParams);
            }

            if (liveModel.getUnlinkedOrgs().size() > 0) {
                ((PEOrganizationInfo) liveModel.getUnlinkedOrgs().get(0)).getOrganizationName();
            }

            String bannerTitle = getResources().getString(R.string.wp_home_feed_h2g_toast_error);
            h2gErrorBanner.setBannerText(bannerTitle);
        } else {
            setH2GErrorBannerVisibility(false);
        }

        // Every successful update ends by scrolling to the top.
        scrollToTop();
    }

    public void refreshFeedItem(List<Subject> value, FeedItem feedItem) {
        // The adapter reports whether the removed item was the last one left. Only then, with a
        // screen reader on, does the feed return to the top and announce it.
        boolean wasLastRemaining = adapter.removeFeedItem(value, feedItem);
        if (wasLastRemaining && AccessibilityUtil.isScreenReaderActive(getContext())) {
            scrollToTop();
            feedListener.announceScroll(this);
        }
    }

    public void resetAdapter() {
        if (adapter != null) {
            adapter.refreshItems();
        }
    }

    @Override
    public void onLinkSelected(Context context, IPEPerson remoteSubject, final String menuItemUri, String remoteOrgID) {
        if (feedListener != null) {
            feedListener.onLinkSelected(context, remoteSubject, menuItemUri, remoteOrgID);
        }
    }

    public void performItemAction(FeedItem feedItem, @Nullable String reason) {
        // Set before the dismissal so the scroll caused by removing the row is consumed by
        // onScrolled and does not count as a user swipe.
        scrollSuppressed = true;
        liveModel.dismissFeedItem(feedItem, reason);
    }

    /**
     * Binds the feed to an owner.
     * @param owner The owner to bind to.
     * @param fullyCollapsedOffset The derived collapsed offset
     * @param fullyExpandedOffset The derived expanded offset
     * @param liveModel A live model for this specific instance of the feed
     */
    public void bind(LifecycleOwner owner, UserContext userContext, int fullyCollapsedOffset, int fullyExpandedOffset, FeedLiveModel liveModel, FeedListener feedListener) {
        // The offsets and adapter hooks are set before liveModel is assigned and observed.
        // setReadyForDisplay does nothing until liveModel is non-null.
        this.fullyCollapsedOffset = fullyCollapsedOffset;
        this.fullyExpandedOffset = fullyExpandedOffset;
        adapter.updateSpacerHeights(fullyExpandedOffset, fullyCollapsedOffset);
        this.userContext = userContext;
        this.feedListener = feedListener;

        adapter.setUserContext(userContext);
        adapter.setHomepageHelper(this);

        adapter.setCellPostListener(this);

        this.liveModel = liveModel;

        LiveData<List<Subject>> liveData = liveModel.getFeedLiveData(getContext(), this.userContext);
        // This view is registered as the observer, so every new value goes through onChanged and
        // then updateFeedContent.
        liveData.observe(owner, this);

        // Data the model already holds is applied at once. updateFeedContent still stops short of
        // the adapter until the view is ready.
        if (liveData.getValue() != null && liveData.getValue().size() > 0) {
            updateFeedContent(liveData.getValue());
        }
    }
}

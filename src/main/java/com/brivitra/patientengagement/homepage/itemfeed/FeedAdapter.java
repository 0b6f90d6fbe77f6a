/*
 * Supplies a RecyclerView with a flat list of homepage feed items. In the data state the list
 * holds two spacers, then for each subject an optional person header followed by that subject's
 * items or a zero-state placeholder, then optional explore-more and linked-accounts rows, and a
 * footer spacer last. getItemViewType assigns view types lazily per item class, and
 * onCreateViewHolder reads that class back to learn which cell layout to inflate into a shared
 * wrapper. On bind, each cell finds its owning person by scanning upward for the nearest
 * PersonFeedItem, which sets the side-bar color and edges, and gets an accessibility delegate that
 * chains reading order from cell to cell through view tags.
 */
package com.brivitra.patientengagement.homepage.itemfeed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.homepage.MenuActionHandler;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.AbstractFeedCell;
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.FeedItemViewHolder;
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.exploremore.ExploreMoreGroupFeedCell;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.Subject;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore.ExploreMoreGroupItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ErrorFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FastPassFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.LoadingFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.PersonFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.SpacerFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ZeroStateFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.linkedaccounts.LinkedAccountsFeedItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FeedAdapter extends RecyclerView.Adapter {
    /**
     * Backing list for every adapter position. setSubjects, showLoadingState and showError rebuild
     * it wholesale, and removeFeedItem edits it in place.
     */
    private List<AbstractFeedItem> items;
    /**
     * View type ids are indexes into this list. It only ever grows, so an id keeps meaning the
     * same item class for the adapter's lifetime.
     */
    private List<Class<? extends AbstractFeedItem>> viewTypeClasses;
    /**
     * Held weakly and passed to every FeedItemViewHolder created in onCreateViewHolder.
     */
    private WeakReference<FeedView> feedView;
    /**
     * The two spacers sit at positions 0 and 1 in every rebuilt state, and updateSpacerHeights
     * splits one height between them.
     */
    private SpacerFeedItem topSpacerItem;
    private SpacerFeedItem bottomSpacerItem;
    private MenuActionHandler homepageHelper;
    private FastPassFeedItem.IFeedCellPostResponseListener cellPostListener;
    /**
     * Fallback owner for rows with no PersonFeedItem above them, and for explore-more and
     * linked-accounts rows. Only setSubjects sets it.
     */
    private IPEPerson currentPerson;
    /**
     * Added as the last row by every rebuild and found by identity in updateFooterHeight.
     */
    private SpacerFeedItem footerItem;
    private LoadingFeedItem loadingItem;
    /**
     * Passed to Subject.findPerson. It stays null until setUserContext is called.
     */
    private UserContext userContext;

    public FeedAdapter(MenuActionHandler homepageHelper, FastPassFeedItem.IFeedCellPostResponseListener cellPostListener, FeedView feedView) {
        viewTypeClasses = new ArrayList<>();
        this.homepageHelper = homepageHelper;
        this.cellPostListener = cellPostListener;

        this.feedView = new WeakReference<>(feedView);

        items = new ArrayList<>();
        topSpacerItem = new SpacerFeedItem();
        bottomSpacerItem = new SpacerFeedItem();
        loadingItem = new LoadingFeedItem();
        footerItem = new SpacerFeedItem();

        // We start out with a loading state:
        showLoadingState(true);
    }

    /**
     * Out-of-range positions give false because getItem returns null there, so bindCell can probe
     * position - 1 and position + 1 at the list edges. No side bar is shown unless the list holds
     * some PersonFeedItem.
     */
    private boolean isSideBarShown(int position) {
        if (!hasPersonItem()) {
            return false;
        }

        AbstractFeedItem item = getItem(position);

        if (item == null) {
            return false;
        }

        if (!item.shouldShowSideBar()) {
            return false;
        }

        return true;
    }

    /**
     * The person is set on the holder before the item is bound, so the cell can read it during
     * binding. The second and third arguments to updateSideBar are true when the neighbour above,
     * or below, shows no side bar. That means this cell starts or ends a run of cells that show
     * one.
     */
    public void bindCell(FeedItemViewHolder holder, final int position) {
        holder.setPerson(getPersonForPosition(position));
        // Binding and side-bar failures are caught separately and only printed. A failing bind
        // still gets its side bar, and a failing side bar still gets its accessibility setup.
        try {
            holder.bindItem(getItem(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            int sideBarColor = getPersonColor(holder.itemView.getContext(), position);
            holder.updateSideBar(isSideBarShown(position),
                    !isSideBarShown(position - 1),
                    !isSideBarShown(position + 1),
                    sideBarColor);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Tags each cell with its adapter position so the next cell's delegate can find it with
        // findViewWithTag.
        holder.itemView.setTag("ACCESSIBILITY_FEED_" + position);
        ViewCompat.setAccessibilityDelegate(holder.itemView, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // Position 2 is the first row after the two spacers. It is read after the error
                // banner's dismiss control when that banner is visible, and otherwise after the
                // last quick link. Every other cell is read after the cell tagged with the
                // previous position. A new delegate is installed on every bind, so the captured
                // position always matches the latest binding.
                if (position == 2) {
                    if (hasAccessibilityErrorBanner(FeedAdapter.this, holder.itemView)) {
                        View nextView = getFeedRootView(FeedAdapter.this, holder.itemView).findViewWithTag("ACCESSIBILITY_H2G_ERROR_BANNER_DISMISS");
                        info.setTraversalAfter(nextView);
                    } else {
                        View nextView = getFeedRootView(FeedAdapter.this, holder.itemView).findViewWithTag("ACCESSIBILITY_QUICKLINK_LAST_ITEM");
                        info.setTraversalAfter(nextView);
                    }
                } else {
                    View nextView = getFeedRootView(FeedAdapter.this, holder.itemView).findViewWithTag("ACCESSIBILITY_FEED_" + (position - 1));
                    info.setTraversalAfter(nextView);
                }
            }
        });
    }

    /**
     * Gets the root view of the feed
     * @param view The main content view of the feed card
     * @return The true root view of the feed
     */
    static View getFeedRootView(FeedAdapter adapter, View view) {
        return adapter.findRootView(view);
    }

    /**
     * Determines whether or not an accessibility error banner is being used in the feed
     * @param feedView The top container view of the feed
     * @return True if an accessibility error banner is being used, false otherwise
     */
    static boolean hasAccessibilityErrorBanner(FeedAdapter adapter, View feedView) {
        return adapter.hasErrorBanner(feedView);
    }

    /**
     * Black is used when getPersonForPosition yields null, for example before setSubjects has set
     * currentPerson.
     */
    private int getPersonColor(Context context, int position) {
        IPEPerson person = getPersonForPosition(position);
        if (person != null) {
            return person.getColor(context);
        }

        return Color.BLACK;
    }

    /**
     * Walks upward from position to the nearest PersonFeedItem and returns its person.
     * Explore-more and linked-accounts rows stop the walk at once, and so does running below index
     * 0; both cases fall back to currentPerson. A null item from an out-of-range index counts as
     * an ordinary type, and the walk continues upward. Example: with a PersonFeedItem at 2 and
     * rows of other types at 3 and 4, position 4 checks 4 and 3, then returns the person at 2.
     */
    private IPEPerson getPersonForPosition(int position) {
        while (true) {
            AbstractFeedItem item = getItem(position);
            if (item instanceof PersonFeedItem) {
                return ((PersonFeedItem)item).getPerson();
            } else if (item instanceof ExploreMoreGroupItem || item instanceof LinkedAccountsFeedItem) {
                //Explore More/Linked Accounts events do not have a subject/person
                //Use the current person as the default (we will return this at the end of the loop)
            } else {
                //For all other types, look for the next person above us (until we get to the top)
                position--;
                if (position >=0) {
                    continue;
                }
            }
            // Reached either from the explore-more/linked-accounts branch or once position has
            // dropped below 0.
            break;
        }

        return this.currentPerson;
    }

    /**
     * Finds and returns the root view of the feed given a child in the feed
     * @param view Some child view within the feed
     */
    private View findRootView(View view) {
        // View.getRootView already returns the topmost ancestor, so this recurses at most once. It
        // stops when a view is its own root.
        if (view.getRootView() != null && view.getRootView() != view) {
            return findRootView(view.getRootView());
        }
        return view;
    }

    /**
     * Linear scan that returns true at the first PersonFeedItem. setSubjects adds its person
     * headers only when there are several subjects or a screen reader is active.
     */
    private boolean hasPersonItem() {
        if (items == null) {
            return false;
        }

        for (AbstractFeedItem item :
                items) {
            /*
                Items that are shown within the feed for a given person should use the PersonFeedItem
                class as their root class if they want to retrieve color info
            */
            if (item instanceof PersonFeedItem) {
                return true;
            }
        }
        return false;
    }


    /**
     * Determines whether or not an accessibility error banner is being used in the feed
     * @param feedView The top container view of the feed
     * @return True if an accessibility error banner is being used, false otherwise
     */
    private boolean hasErrorBanner(View feedView) {
        View rootView = findRootView(feedView);
        View errorBannerView = rootView.findViewWithTag("ACCESSIBILITY_H2G_ERROR_BANNER");
        // True only when the tagged banner exists in the hierarchy and is VISIBLE. A GONE or
        // INVISIBLE banner counts as absent.
        return errorBannerView == null ? false : errorBannerView.getVisibility() == View.VISIBLE ? true : false;
    }

    @Override
    public FeedItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is an index handed out by getItemViewType. RecyclerView asks for a position's
        // type before creating a holder of that type, so the class is already registered here.
        Class<? extends AbstractFeedItem> viewHolderClass = viewTypeClasses.get(viewType);
        try {
            // A throwaway item is created only to ask which cell layout its class uses. The class
            // therefore needs a public no-argument constructor, and any reflection failure is
            // caught below and ends in null.
            AbstractFeedItem itemInstance = viewHolderClass.getConstructor().newInstance();
            int resourceId = itemInstance.getViewHolderLayoutId();
            // A layout id of 0 means the class has no cell, and the method falls through to return
            // null.
            if (resourceId != 0) {
                // Every cell is wrapped in the shared feed-item layout and placed inside that
                // layout's content FrameLayout.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_hmp_feed_item, parent, false);
                FrameLayout feedItemContent = view.findViewById(R.id.wp_feed_item_content);
                AbstractFeedCell cell = null;
                // Inflated with the content frame as parent so it gets matching layout params, but
                // not attached yet. It is added only after its type is checked.
                View cellView = LayoutInflater.from(parent.getContext()).inflate(resourceId, feedItemContent, false);
                if (cellView instanceof AbstractFeedCell) {
                    cell = (AbstractFeedCell) cellView;
                }

                // Explore-more cells get a full general margin on top only. All other cells get a
                // quarter margin on top and a half margin below.
                if (cellView instanceof ExploreMoreGroupFeedCell) {
                    feedItemContent.setPadding(0, cellView.getResources().getDimensionPixelSize(R.dimen.wp_general_margin), 0, 0);
                } else {
                    feedItemContent.setPadding(0, cellView.getResources().getDimensionPixelSize(R.dimen.wp_general_margin_quarter), 0, cellView.getResources().getDimensionPixelSize(R.dimen.wp_general_margin_half));
                }

                // If the inflated root is not an AbstractFeedCell, the wrapper is dropped and null
                // is returned.
                if (cell != null) {
                    feedItemContent.addView(cellView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                    final FeedItemViewHolder holder = new FeedItemViewHolder(view, cell, homepageHelper, cellPostListener, feedView);
                    // The cell keeps a weak back-reference to its holder. ConversationFeedCell,
                    // for example, reads the holder's person through it while binding.
                    cell.setContainerViewHolder(holder);
                    return holder;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Remove the given feed item from the feed if the feed item exists in the adapter's list.
     * The method provides a list of subjects in order to create a corresponding empty state feed
     * item in place of the feed item that is being removed.
     * @param subjects the list of subjects to construct the zerostate feed item with
     * @param feedItem the feed item to be removed from the adapter
     * @return true if the feed item existed in the list and was removed, false otherwise
     */
    public boolean removeFeedItem(List<Subject> subjects, FeedItem feedItem) {
        if (items == null) {
            return false;
        }

        // The lookup uses equals, so an equal but different instance also matches.
        int position = items.indexOf(feedItem);
        if (position != -1) {
            items.remove(position);
            // The row that slid into the freed slot and the row above it are re-bound, so bindCell
            // recomputes their side-bar edges against their new neighbours.
            notifyItemRemoved(position);
            if (position < items.size()) {
                notifyItemChanged(position);
            }
            // The previous row is refreshed only when it sits at index 1 or above.
            if (position - 1 > 0) {
                notifyItemChanged(position - 1);
            }

            // Example: with rows [spacer, spacer, header A (total 1), X, footer], removing X at 3
            // re-binds the footer (now at 3) and header A at 2. The owner of row 2 is A. If A's
            // subject lists no feed items, a ZeroStateFeedItem is inserted at 3 and A's total
            // becomes 0.
            if (position - 1 > 0) {
                int newCount = 0;
                IPEPerson deletedItemsOwner = getPersonForPosition(position - 1);
                for (Subject subject: subjects
                     ) {
                    // Owners are matched by reference, not by equals. newCount stays 0 when no
                    // subject matches, and when several subjects match, the last one's count wins.
                    IPEPerson testPerson = subject.findPerson(userContext);
                    if (testPerson == deletedItemsOwner) {
                        newCount = subject.getFeedItems().size();
                        if (newCount == 0) {
                            items.add(position, new ZeroStateFeedItem(subject.getZeroStateIconKey()));
                            notifyItemInserted(position);
                        }
                    }
                }

                // Only a header directly above the removed slot gets its total updated. Headers
                // further up keep their old count.
                if (hasPersonItem() && items.get(position - 1) instanceof PersonFeedItem) {
                    PersonFeedItem personFeedItem = (PersonFeedItem) items.get(position - 1);
                    personFeedItem.setFeedTotal(newCount);
                    notifyItemChanged(position - 1);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Negative heights are clamped to 0. footerHeight stays -1 unless the footer row has a
     * laid-out holder, in which case that view's layout-param height is compared too. Example:
     * stored height 0, on-screen height 120, new height -5. The height becomes 0, which matches
     * the stored value but not 120, so the footer is re-bound. The new height is stored even when
     * the footer is not in the list.
     */
    public void updateFooterHeight(int height, RecyclerView recyclerView) {
        height = Math.max(0, height);
        int footerHeight = -1;
        int footerItemPosition = items.indexOf(footerItem);
        RecyclerView.ViewHolder footerViewHolder;
        if (footerItemPosition != -1 && (footerViewHolder = recyclerView.findViewHolderForAdapterPosition(footerItemPosition)) != null && footerViewHolder.itemView != null) {
            footerHeight = footerViewHolder.itemView.getLayoutParams().height;
        }
        if (height != footerItem.getHeight() || (footerHeight != -1 && height != footerHeight)) {
            footerItem.setHeight(height);
            if (footerItemPosition != -1) {
                notifyItemChangedAt(footerItemPosition);
            }
        }
    }

    public void setHomepageHelper(MenuActionHandler homepageHelper) {
        this.homepageHelper = homepageHelper;
    }

    public void setCellPostListener(FastPassFeedItem.IFeedCellPostResponseListener cellPostListener) {
        this.cellPostListener = cellPostListener;
    }

    /**
     * Rebuilds the list for the data state, then notifies a full data-set change. The spacers come
     * first, so the first row after them is position 2, which bindCell's accessibility ordering
     * relies on.
     */
    public void setSubjects(Context context, List<Subject> subjects, IPEPerson currentPerson) {
        this.currentPerson = currentPerson;
        items.clear();
        items.add(topSpacerItem);
        items.add(bottomSpacerItem);
        for (Subject subject : subjects) {
            boolean isMe = this.currentPerson.getIdentifier().equals(subject.getAccountId());
            // findPerson receives the userContext last set through setUserContext, or null if that
            // setter has not been called.
            IPEPerson person = subject.findPerson(userContext);

            // A person header is added only when there are several subjects or a screen reader is
            // active, and only if the person resolves. Its total is the subject's feed-item count,
            // or 0 when that list is null. With a single subject and no screen reader there is no
            // header, and getPersonForPosition falls back to currentPerson.
            if ((subjects.size() > 1 || AccessibilityUtil.isScreenReaderActive(context)) && person != null) {
                items.add(new PersonFeedItem(person, subject.getFeedItems() != null ? subject.getFeedItems().size() : 0));
            }

            // A null or empty item list becomes one ZeroStateFeedItem, so each subject contributes
            // at least one row.
            if (subject.getFeedItems() != null && subject.getFeedItems().size() > 0) {
                items.addAll(subject.getFeedItems());
            } else {
                ZeroStateFeedItem zeroStateFeedItem = new ZeroStateFeedItem(subject.getZeroStateIconKey());
                items.add(zeroStateFeedItem);
            }
        }

        // Only the first subject's explore-more item is used.
        if (subjects.size() > 0 && subjects.get(0).getExploreMoreItem() != null) {
            items.add(subjects.get(0).getExploreMoreItem());
        }

        // The linked-accounts row needs a context. It is skipped when context is null or when
        // fromSubjects returns null.
        if (context != null) {
            LinkedAccountsFeedItem linkedAccountsFeedItem = LinkedAccountsFeedItem.Companion.fromSubjects(context, subjects);
            if (linkedAccountsFeedItem != null) {
                items.add(linkedAccountsFeedItem);
            }
        }

        // The footer goes last so updateFooterHeight can find it by identity.
        items.add(footerItem);
        refreshItems();
    }

    /**
     * The two spacers together take up topsize. Example: topsize 300 and bottomsize 80 give the
     * top spacer 220 and the bottom spacer 80.
     */
    public void updateSpacerHeights(int topsize, int bottomsize) {
        topSpacerItem.setHeight(topsize - bottomsize);
        bottomSpacerItem.setHeight(bottomsize);
        notifyItemChangedAt(items.indexOf(topSpacerItem));
        notifyItemChangedAt(items.indexOf(bottomSpacerItem));
    }

    public void setUserContext(UserContext userContext) {
        this.userContext = userContext;
    }

    /**
     * Replaces everything with the loading row between the spacers and the footer. It notifies
     * only when isCustomAdapter is true; otherwise refreshing the RecyclerView is left to the
     * caller.
     */
    void showLoadingState(boolean isCustomAdapter) {
        items.clear();
        items.add(topSpacerItem);
        items.add(bottomSpacerItem);
        items.add(loadingItem);
        items.add(footerItem);
        if (isCustomAdapter) {
            refreshItems();
        }
    }

    /**
     * Same layout as the loading state, with a new feature-failure error row that carries the
     * subtitle, and it always notifies.
     */
    void showError(String subtitle) {
        items.clear();
        items.add(topSpacerItem);
        items.add(bottomSpacerItem);
        items.add(new ErrorFeedItem(ErrorFeedItem.ErrorType.featureFailure, subtitle));
        items.add(footerItem);
        refreshItems();
    }

    @Override
    public int getItemViewType(int position) {
        // Ids are handed out in order of first appearance. If positions are queried in order in
        // the loading state, SpacerFeedItem gets 0 and LoadingFeedItem gets 1. Both spacers and
        // the footer share one id because they share a class.
        Class<? extends AbstractFeedItem> clazz = getItem(position).getClass();
        int typeId = viewTypeClasses.indexOf(clazz);
        if (typeId < 0) {
            viewTypeClasses.add(clazz);
            typeId = viewTypeClasses.size() - 1;
        }
        return typeId;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast matches the holder type that onCreateViewHolder returns.
        bindCell((FeedItemViewHolder) holder, position);
    }

    /**
     * Returns null outside 0..size-1. isSideBarShown and getPersonForPosition depend on this to
     * probe neighbours and to walk past the top.
     */
    public AbstractFeedItem getItem(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }

        return null;
    }

    /**
     * Returns -1 when the item is absent, compared by equals, or when the list is null.
     */
    public int indexOfItem(final AbstractFeedItem item) {
        if (items != null) {
            return items.indexOf(item);
        }

        return -1;
    }

    /**
     * Full refresh in which every row rebinds and recomputes its side bar and accessibility links.
     */
    public void refreshItems() {
        notifyDataSetChanged();
    }

    public void notifyItemChangedAt(int position) {
        notifyItemChanged(position);
    }

}

/*
 * Lays out and shows the selected person's quick-link menu items from a MenusLiveModel as child
 * buttons. Data arrives through bind and setSelectedPerson, which both lead to bindQuickLinks. It
 * rebuilds the buttons only when their count changes, binds each one, and re-runs layout with the
 * last values given to setMetrics. setMetrics places each button twice: once in rows sized from
 * the expanded quick-link size, where the tallest item fixes each row's height, and once along a
 * single-row arc sized from the small size. updateHeight then reports the resulting height to the
 * listener. Nothing is laid out until setMetrics has been called at least once, and setOffset
 * forwards a progress value to every button and also steers the first button's accessibility
 * traversal.
 */
package com.brivitra.patientengagement.homepage.menu.quicklink;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.model.LiveModel;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.homepage.HeaderLayoutUtil;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.menu.webservice.MenusLiveModel;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QuickLinksView extends FrameLayout implements View.OnLayoutChangeListener {

    /**
     * Child buttons in item order; index i matches the i-th menu item and xPositions[i] in
     * computeLayout.
     */
    private List<QuickLinkButton> buttons = new ArrayList<>();
    private MenusLiveModel liveModel;
    private QuickLinksListener listener;
    /**
     * Last height computed by updateHeight, before the inset is subtracted; used to skip repeat
     * notifications.
     */
    private float lastBottom;
    private IPEPerson selectedPerson;
    private UserContext userContext;
    /**
     * Last values passed to setMetrics, kept so refreshLayout can redo layout after data or size
     * changes; null until the first setMetrics call.
     */
    private Metrics metrics;
    /**
     * Listener of the fade-out currently running, or null, kept so a cancelled fade-out can still
     * be finished.
     */
    private Animation.AnimationListener animationListener;
    /**
     * Field initializers run after the FrameLayout constructor, so getContext() already returns
     * the context here.
     */
    private float spacing = HeaderLayoutUtil.getGeneralMargin(getContext());
    /**
     * Last value passed to setOffset; read when accessibility info for the first button is built.
     */
    private float offset = 0f;
    private RecyclerView recyclerView;

    public QuickLinksView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public QuickLinksView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }


    private class Metrics {
        private float topOffset, bottomOffset, arcHeight;

        private Metrics(float topOffset, float bottomOffset, float arcHeight) {
            this.topOffset = topOffset;
            this.bottomOffset = bottomOffset;
            this.arcHeight = arcHeight;
        }
    }



    /**
     * Result of computeLayout: the item width (possibly shrunk), the row count, and the left x of
     * each item by index.
     */
    private class RowLayout {
        private float itemWidth;
        private int rowCount;
        private float[] xPositions;

        private RowLayout(float itemWidth, float[] xPositions, int rowCount) {
            this.itemWidth = itemWidth;
            this.xPositions = xPositions;
            this.rowCount = rowCount;
        }
        private float widthOf() {
            return itemWidth;
        }
        private int countOf() {
            return rowCount;
        }
        private float[] positionsOf() {
            return xPositions;
        }
    }

    /**
     * Chooses items per row and a row count for the current button count, then returns the item
     * width and each item's left x. It uses getMeasuredWidth, so results depend on the view having
     * been measured; with allowMultipleRows false, every item goes in one row.
     */
    private RowLayout computeLayout(float itemWidth, boolean allowMultipleRows) {
        float containerWidth = getMeasuredWidth();
        int itemCount = buttons.size();
        int itemsPerRow;
        int rowCount;
        if (allowMultipleRows) {
            // Fits as many items as the width allows, counting each at 80% of its width plus one
            // spacing, with at least 2 and otherwise at most itemCount; e.g. width 1000, spacing
            // 20 and itemWidth 100 give floor(980 / 100) = 9, capped to 7 for 7 items.
            itemsPerRow = Math.max(2, Math.min(itemCount, (int)Math.floor((containerWidth - spacing) / (spacing + 0.8f * itemWidth))));
            int highestFittingItemsPerRow = itemsPerRow;
            // Prefer a row size that divides the items evenly
            while (itemCount % itemsPerRow != 0 && itemsPerRow > 1) {
                itemsPerRow--;
            }
            // No even split above 1 exists, so restart from the widest fitting size and look for
            // one where a single extra item would divide evenly, stopping at 2; e.g. 7 items with
            // 4 fitting: 4, 3 and 2 fail, 8 % 4 == 0 picks 4, giving rows of 4 and 3.
            if (itemsPerRow == 1 && itemCount > 1) {
                itemsPerRow = highestFittingItemsPerRow;
                while ((itemCount + 1) % itemsPerRow != 0 && itemsPerRow > 2) {
                    itemsPerRow--;
                }
            }
            rowCount = (int)Math.ceil(itemCount / (float) itemsPerRow);
        } else {
            itemsPerRow = itemCount;
            rowCount = 1;
        }

        // Shrinks items when the row plus one spacing on each outer edge overflows; e.g. 7 items
        // of 150 with spacing 20 in width 1000 need 1050 + 160 = 1210, so each becomes (1000 -
        // 160) / 7 = 120.
        if (itemWidth * itemsPerRow + spacing * (itemsPerRow + 1) > containerWidth) {
            itemWidth = (containerWidth - spacing * (itemsPerRow + 1)) / itemsPerRow;
        }

        int xOffset = HeaderLayoutUtil.getInsetSmall(getContext());
        float[] xPositions = new float[itemCount];
        // Left edge that centres a full row with spacing only between items; for the example
        // above, (1000 - 7 * 120 - 6 * 20) / 2 = 20.
        float xStartOffset = ((containerWidth - (itemsPerRow * itemWidth)) - spacing * (itemsPerRow - 1)) / 2;
        for (int i = 0; i < rowCount; i++) {
            float rowStartPadding = 0;
            if (i == rowCount - 1) {
                int lastRowMod = itemCount % itemsPerRow;
                if (lastRowMod != 0) {
                    // Centers an incomplete last row
                    float padding = (itemsPerRow - lastRowMod) * itemWidth + (itemsPerRow - lastRowMod) * spacing;
                    rowStartPadding = padding / 2;
                }
            }
            for (int j = 0; j < itemsPerRow; j++) {
                int itemIndex = i * itemsPerRow + j;
                if (itemIndex < itemCount) {
                    // Each slot advances by one item width plus one spacing, and the small inset
                    // is subtracted from every x.
                    xPositions[itemIndex] = rowStartPadding + xStartOffset + spacing * j + j * itemWidth - xOffset;
                }
            }
        }
        return new RowLayout(itemWidth, xPositions, rowCount);
    }

    /**
     * Climbs getRootView until it returns null or the view itself, so tag lookups can reach views
     * outside this one.
     */
    private View findTopmostView(View view) {
        if (view.getRootView() != null && view.getRootView() != view) {
            return findTopmostView(view.getRootView());
        } else {
            return view;
        }
    }

    // Vertical position on an arc for an item at the given horizontal distance from the center
    private float computeArcY(float offset, float w, float h, float a) {
        // Since sin(acos(t)) equals sqrt(1 - t²), the arc part is a * sqrt(1 - (offset / h)²),
        // which is a at the centre and 0 at distance h, so offset / h must stay within -1..1. With
        // one button, w / 0 in float is Infinity for positive w, so the general margin is used.
        // The offset parameter hides the field of the same name.
        return (float)((Math.sin(Math.acos(offset / h)) * a) - w + Math.min(HeaderLayoutUtil.getGeneralMargin(getContext()), w / (buttons.size() - 1)));
    }

    private void initView() {
        // Starts hidden; animateVisibility(true) makes it visible.
        setVisibility(View.INVISIBLE);
        // Registers itself so onLayoutChange can redo layout when the size changes.
        this.addOnLayoutChangeListener(this);
    }

    private void bindQuickLinks(IPEPerson person, UserContext userContext) {
        // Items are looked up by the person's identifier; a null result unbinds every existing
        // button but keeps them as children.
        MenuItem[] menuItems = liveModel.getQuickLinks(person.getIdentifier());
        if (menuItems != null) {
            List<MenuItem> menuItemList = new ArrayList<>(Arrays.asList(menuItems));
            // Makes the button count equal the item count before binding by index.
            setupQuicklinkButtons(menuItemList.size());
            for (int i = 0; i < buttons.size(); i++) {
                if (i < menuItemList.size()) {
                    // Every item gets order -1 and the selected person's color.
                    QuickLinkItem quickLinkItem = new QuickLinkItem(menuItemList.get(i), -1, person.getColor(getContext()));
                    buttons.get(i).bind(quickLinkItem);
                } else {
                    buttons.get(i).unbind();
                }
            }
        } else {
            for (QuickLinkButton button : buttons) {
                button.unbind();
            }
        }
        // Re-runs layout with the stored metrics; this does nothing if setMetrics has not been
        // called yet.
        refreshLayout();
    }

    /**
     * Places every button in one row along an arc using the small quick-link size; each button's
     * distance from the container centre sets its vertical position through computeArcY.
     */
    private void layoutButtons(float offsetPixels, float arcHeightPixels) {
        RowLayout layout = computeLayout(HeaderLayoutUtil.getQuicklinkMenuSmallSize(getContext()), false);
        float containerWidth = getMeasuredWidth();
        for (int i = 0; i < buttons.size(); i++) {
            float itemWidthCenter = layout.positionsOf()[i] + layout.widthOf() / 2;
            // Positive for items left of centre and negative to the right; the arc formula squares
            // it, so only the distance matters.
            float x = containerWidth / 2 - itemWidthCenter;
            // The arc value is shifted down by half an item width before being passed to
            // setStartFrame.
            float topOffsetPixels = computeArcY(x, layout.widthOf(), offsetPixels, arcHeightPixels) + layout.widthOf() / 2;
            buttons.get(i).setStartFrame(layout.positionsOf()[i], topOffsetPixels, layout.widthOf());
        }
    }

    /**
     * Places buttons in rows using the expanded size plus text padding on both sides, allowing
     * several rows only on tall screens. Each row is measured first, and then every button in it
     * gets the row's tallest height.
     */
    private void layoutRows(float topOffsetPx) {
        // Removes the same small inset from the top that computeLayout removes from each x.
        topOffsetPx -= HeaderLayoutUtil.getInsetSmall(getContext());
        RowLayout layout = computeLayout(HeaderLayoutUtil.getQuicklinkMenuExpandedSize(getContext()) + getResources().getDimensionPixelSize(R.dimen.wp_quicklink_text_padding) * 2, HeaderLayoutUtil.isTallScreen());
        int itemCount = buttons.size();
        int rowCount = layout.countOf();
        // Recovers the row size from the counts; e.g. 7 items in 2 rows gives ceil(3.5) = 4, the
        // same size computeLayout used for the positions.
        int itemsPerRow = (int) Math.ceil((float)itemCount / rowCount);

        for (int i = 0; i < rowCount; i++) {
            float maxItemHeight = 0;
            for (int j = 0; j < itemsPerRow; j++) {
                int index = i * itemsPerRow + j;
                if (index < itemCount) {
                    buttons.get(index).measureStartFrame(layout.positionsOf()[index], topOffsetPx, layout.widthOf());
                    float itemHeight = buttons.get(index).getStartFrameHeight();
                    if (itemHeight > maxItemHeight) {
                        maxItemHeight = itemHeight;
                    }
                }
            }
            for (int j = 0; j < itemsPerRow; j++) {
                int index = i * itemsPerRow + j;
                if (index < itemCount) {
                    buttons.get(index).setStartFrameHeight(maxItemHeight);
                }
            }
            // The next row starts below the tallest item plus half the content margin.
            topOffsetPx += maxItemHeight + HeaderLayoutUtil.getContentMarginHalf(getContext());
        }
    }

    /**
     * Rebuilds child buttons only when the count changes; new buttons take the current
     * recyclerView and listener fields, so those setters reach buttons made later.
     */
    private void setupQuicklinkButtons(int numButtons) {
        // Same count: the buttons are kept, and bindQuickLinks rebinds them in place.
        if (buttons.size() == numButtons) {
            return;
        }
        for (QuickLinkButton button : buttons) {
            button.unbind();
            removeView(button);
        }
        buttons.clear();

        for (int i = 0; i < numButtons; i++) {
            QuickLinkButton button = new QuickLinkButton(getContext());
            button.button.setRecyclerView(recyclerView);
            button.setFeatureSelectionListener(listener);
            buttons.add(button);
            addView(button, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }

        // Chains accessibility traversal: the first button follows a tagged header view, and each
        // later button follows the one before it.
        if (buttons.size() > 0) {
            ViewCompat.setAccessibilityDelegate(buttons.get(0).button, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    // Checked when node info is built, not when the delegate is set. A positive
                    // offset uses the COLLAPSED tag; zero or a negative offset uses the EXPANDED
                    // one.
                    if (offset > 0) {
                        info.setTraversalAfter(findTopmostView(QuickLinksView.this).findViewWithTag("ACCESSIBILITY_HEADER_LAST_ITEM_COLLAPSED"));
                    } else {
                        info.setTraversalAfter(findTopmostView(QuickLinksView.this).findViewWithTag("ACCESSIBILITY_HEADER_LAST_ITEM_EXPANDED"));
                    }
                }
            });
            for (int i = 1; i < buttons.size(); i++) {
                // Copied into a final local so each anonymous delegate captures its own
                // predecessor index.
                final int previous = i - 1;
                ViewCompat.setAccessibilityDelegate(buttons.get(i).button, new AccessibilityDelegateCompat() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        info.setTraversalAfter(buttons.get(previous).button);
                    }
                });
            }
            // Only the last button is tagged; a rebuild creates new buttons and tags the new last
            // one.
            buttons.get(buttons.size() - 1).button.setTag("ACCESSIBILITY_QUICKLINK_LAST_ITEM");
        }
    }

    /**
     * Stores the offset for the accessibility delegate and passes it to every button as progress.
     */
    public void setOffset(float offset) {
        this.offset = offset;
        for (QuickLinkButton button : buttons) {
            button.setProgress(offset);
        }
    }

    /**
     * Takes the largest start-frame bottom, never less than the quick-link width, and reports it
     * minus the small inset. Without notify it reports only when the value differs from
     * lastBottom; either way lastBottom is updated when it reports.
     */
    public void updateHeight(boolean notify) {
        float h = 0;
        for (QuickLinkButton button : buttons) {
            h = Math.max(button.getStartFrameBottom(), h);
        }
        h = Math.max(h, HeaderLayoutUtil.getQuicklinkWidth(getContext()));
        if (notify || lastBottom != h) {
            lastBottom = h;
            if (listener != null) {
                listener.onHeightChanged(h - HeaderLayoutUtil.getInsetSmall(getContext()));
            }
        }
    }

    /**
     * Requires setSelectedPerson to have stored a person first; any status other than LOADING or
     * FAILED counts as loaded.
     */
    public boolean isFeatureLoaded() {
        return selectedPerson.getFeatureLoadStatus() != IAuthenticationComponentAPI.FeatureLoadStatus.LOADING
                && selectedPerson.getFeatureLoadStatus() != IAuthenticationComponentAPI.FeatureLoadStatus.FAILED;
    }

    /**
     * Binds at once only when a person is already selected and the model's quick-link menus hold a
     * value; otherwise a later setSelectedPerson binds.
     */
    public void bind(Context context, UserContext userContext, MenusLiveModel liveModel) {

        this.liveModel = liveModel;
        this.userContext = userContext;

        if (selectedPerson != null && this.liveModel != null && this.liveModel.getQuickLinkMenus(context, userContext) != null && this.liveModel.getQuickLinkMenus(context, userContext).getValue() != null) {
            bindQuickLinks(selectedPerson, this.userContext);
        }
    }

    /**
     * Fades the view in or out over 300 ms, after first ending any animation still running.
     */
    public void animateVisibility(boolean visibility) {
        // Showing is refused when there is no model or its loading failed; hiding always proceeds.
        if (visibility && (liveModel == null || liveModel.getLoadingStatus() == LiveModel.LoadingStatus.FAILURE)) return;
        if (getAnimation() != null && !getAnimation().hasEnded()) {
            // Detaching the listener before cancel and then calling it directly means a cut-off
            // fade-out still sets the view invisible.
            getAnimation().setAnimationListener(null);
            getAnimation().cancel();
            if (animationListener != null) {
                animationListener.onAnimationEnd(getAnimation());
            }
        }
        animationListener = null;
        // Animates only when visibility actually changes, so repeated calls with the same value
        // start nothing.
        if (visibility && getVisibility() != View.VISIBLE) {
            AlphaAnimation a = new AlphaAnimation(0f, 1f);
            a.setDuration(300);
            // Set visible before starting so the fade-in is drawn.
            setVisibility(View.VISIBLE);
            this.startAnimation(a);
        } else if (!visibility && getVisibility() != View.INVISIBLE) {
            AlphaAnimation a = new AlphaAnimation(1f, 0f);
            a.setDuration(300);
            // Kept in the field so a later call that cancels this fade-out can finish it.
            a.setAnimationListener(animationListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hides only once the fade-out completes.
                    setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            this.startAnimation(a);
        }
    }

    /**
     * Lays out rows from topOffset first, then the arc from bottomOffset and arcHeight; with no
     * buttons, layout is skipped. Height is reported only while visible, and only if it changed.
     */
    public void setMetrics(float topOffset, float bottomOffset, float arcHeight) {
        metrics = new Metrics(topOffset, bottomOffset, arcHeight);
        if (buttons.size() != 0) {
            layoutRows(metrics.topOffset);
            layoutButtons(metrics.bottomOffset, metrics.arcHeight);
        }
        if (getVisibility() == VISIBLE) {
            updateHeight(false);
        }
    }

    /**
     * Redoes layout only when width or height changed, not on a pure move, and only once a model,
     * person and user context exist and the model has a quick-link menu value.
     */
    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (Math.abs(left - right) != Math.abs(oldLeft-oldRight) || Math.abs(bottom - top) != Math.abs(oldBottom - oldTop)) {
            if (liveModel != null && selectedPerson != null && userContext != null && liveModel.getQuickLinkMenus(getContext(), userContext) != null && liveModel.getQuickLinkMenus(getContext(), userContext).getValue() != null) {
                refreshLayout();
            }
        }
    }

    /**
     * Reapplies the last metrics; this is a no-op before the first setMetrics.
     */
    public void refreshLayout() {
        if (metrics != null) {
            setMetrics(metrics.topOffset, metrics.bottomOffset, metrics.arcHeight);
        }
    }

    /**
     * The listener goes to existing buttons here and to new ones in setupQuicklinkButtons; it also
     * receives onHeightChanged.
     */
    public void setQuickLinksListener(QuickLinksListener listener) {
        this.listener = listener;
        for (QuickLinkButton button : buttons) {
            button.setFeatureSelectionListener(this.listener);
        }
    }

    /**
     * Stored for buttons created later and pushed to the inner button of each existing one.
     */
    public void setRecyclerView(RecyclerView view) {
        this.recyclerView = view;
        for (QuickLinkButton button : buttons) {
            button.button.setRecyclerView(view);
        }
    }

    public void setSelectedPerson(IPEPerson person) {
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // When the application API exists and reports no patient, the call is ignored and any
        // earlier person stays selected; a missing API does not block it.
        if (applicationComponentAPI != null && !applicationComponentAPI.hasPatient()) {
            return;
        }
        this.selectedPerson = person;
        // Without a model the person is only stored, and bind does the binding later.
        if (liveModel != null) {
            bindQuickLinks(person, this.userContext);
        }
    }
}

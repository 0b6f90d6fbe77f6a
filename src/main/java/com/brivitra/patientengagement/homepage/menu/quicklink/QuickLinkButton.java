/*
 * Animates a quick-link shortcut between an expanded tile and a small collapsed button as a
 * progress value runs from 0 to 1. Callers set the start frame with measureStartFrame, the end
 * frame with setStartFrame, and then drive setProgress. applyProgress interpolates this view's
 * margins and size and the inner button's icon size, corner radius and text alpha from those
 * frames. refresh reapplies the current progress along with the bound item's label and tinted
 * icon, and clicks are passed on to the MenuActionHandler.
 */
package com.brivitra.patientengagement.homepage.menu.quicklink;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView;
import com.brivitra.patientengagement.core.ui.buttons.ButtonOrientation;
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority;
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.homepage.HeaderLayoutUtil;
import com.brivitra.patientengagement.homepage.MenuActionHandler;
import com.brivitra.patientengagement.homepage.R;

public class QuickLinkButton extends FrameLayout implements View.OnClickListener {
    protected QuickLinkItem item;

    protected IImageDataSource iconSource;

    protected CoreButton button;

    private MenuActionHandler featureSelectionListener;

    /**
     * Clamped to 0..1 by setProgress; 0 is the expanded start frame and 1 the collapsed end frame.
     */
    protected float progress;
    private float startFrameWidth;
    private float startFrameHeight;
    private float endFrameWidth;
    private float endFrameHeight;

    private int startX;
    private int startY;

    private int endX;
    private int endY;

    /**
     * Read from resources in initView, then replaced by setStartFrame.
     */
    private int smallIconSize;
    private int smallSize;
    private int framePadding;
    private int expandedIconSize;

    public QuickLinkButton(Context context) {
        super(context);
        initView(context);
    }

    public QuickLinkButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public QuickLinkButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * For example, progress 0.5 between 10 and 31 gives 20.5, which rounds to 21.
     */
    protected static int lerpRounded(float progress, int start, int end) {
        return Math.round(lerp(progress, start, end));
    }

    protected static float lerp(float progress, float start, float end) {
        return start + ((end - start) * progress);
    }

    private void initView(Context context) {
        button = new CoreButton(context);
        button.setType(CoreButton.ButtonType.SQUARE_SHORTCUT);
        button.setPriority(ButtonPriority.SECONDARY);
        button.setOrientation(ButtonOrientation.VERTICAL);
        button.setTone(ButtonTone.CUSTOM);
        button.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        button.setTextSize(HeaderLayoutUtil.getQuicklinkTextSize(context));
        addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Lets the button draw outside this frame's bounds and padding while it moves and resizes.
        setClipToPadding(false);
        setClipChildren(false);
        framePadding = HeaderLayoutUtil.getInsetSmall(context);
        setPadding(framePadding, framePadding, framePadding, framePadding);

        smallSize = getResources().getDimensionPixelSize(R.dimen.wp_quicklink_menu_small);
        expandedIconSize = (getResources().getDimensionPixelSize(R.dimen.wp_quicklink_menu_expanded_icon));
        smallIconSize = getResources().getDimensionPixelSize(R.dimen.wp_quicklink_menu_small_icon);
        // Runs before any frame is set, so progress and locations are still zero here.
        refresh();
    }

    private void applyProgress(float progress) {
        int toX = lerpRounded(progress, startX, endX);
        int toY = lerpRounded(progress, startY, endY);

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        // The button's own padding is subtracted so that its content, not its edge, lands on the
        // interpolated point.
        int marginX = toX - button.getPaddingStart();
        int top = toY - button.getPaddingTop();

        float w = lerp(progress, startFrameWidth, endFrameWidth);
        float h = lerp(progress, startFrameHeight, endFrameHeight);

        // Layout params are null until the view has a parent; then only icon, radius and text
        // alpha change.
        if (lp != null) {
            lp.topMargin = top;
            lp.width = Math.round(w);
            lp.height = Math.round(h);
            lp.setMarginStart(marginX);
            setLayoutParams(lp);
        }

        // Shrinks from expanded to small; with 48 and 32, progress 0.5 gives 40.
        int value = lerpRounded(progress, expandedIconSize, smallIconSize);
        button.setIconSize(value);
        float radiusToDisplay = HeaderLayoutUtil.getMenuIconSize(getContext());
        float smallRadius = (smallSize + HeaderLayoutUtil.getGeneralMargin(getContext())) / 2F;

        // The text fades out over the first third of the progress
        float alphaProgress = progress * 3;
        // Progress 0.2 gives 0.6 and text alpha 0.4; from progress 1/3 on, the text is fully
        // transparent.
        if (alphaProgress > 1) alphaProgress = 1;

        button.setCornerRadiusOverride(lerp(progress, radiusToDisplay, smallRadius));
        button.setTextAlpha(1.0f - alphaProgress);
    }

    public void setProgress(float progress) {
        if (progress < 0)
            progress = 0;
        if (progress > 1)
            progress = 1;

        this.progress = progress;
        applyProgress(progress);
    }

    public void setStartFrame(float startY, float startX, float startFrameSize) {
        // The frame given here sets the end location and end size, the collapsed state shown at
        // progress 1.
        setEndLocation((int) startY, (int) startX - (int) startFrameSize / 2);
        // Padding is added on both sides, so a frame size of 40 with padding 8 gives a 56 by 56
        // end frame.
        endFrameHeight = endFrameWidth = framePadding + framePadding + startFrameSize;

        // The collapsed button and icon sizes follow the given frame size
        smallSize = Math.round(startFrameSize);
        // For example, size 40 and a general margin of 4 give a 32 px icon.
        smallIconSize = smallSize - (HeaderLayoutUtil.getGeneralMargin(getContext()) * 2);
    }

    public void measureStartFrame(float startX, float startY, float startFrameWidth) {
        setStartLocation((int) startX, (int) startY);
        // The button is measured at its current icon size, so the gap to the expanded size is
        // added to the height below.
        int sizeDifference = expandedIconSize - button.getIconSize();
        int widthSpec = MeasureSpec.makeMeasureSpec((int) startFrameWidth, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        button.measure(widthSpec, heightSpec);

        this.startFrameWidth = startFrameWidth + (framePadding + framePadding);
        // Height is measured button height plus padding on both sides plus the icon size gap; the
        // width is taken as given.
        this.startFrameHeight = button.getMeasuredHeight() + (framePadding + framePadding) + sizeDifference;
    }

    public float getStartFrameBottom() {
        // Bottom edge of the expanded frame, found by adding its height to its start Y.
        return getStartLocationFrameY() + getStartFrameHeight();
    }

    public float getStartFrameHeight() {
        return startFrameHeight;
    }

    public float getStartLocationFrameY() {
        return startY;
    }

    public void setStartLocation(int x, int y) {
        this.startX = x;
        this.startY = y;
        refresh();
    }

    public void setEndLocation(int x, int y) {
        this.endX = x;
        this.endY = y;
        refresh();
    }

    protected void refresh() {
        applyProgress(progress);
        // The label is set only when an item with a menu item is bound; otherwise the current text
        // stays.
        if (item != null && item.getMenuItem() != null) {
            button.setText(item.getMenuItem().getDisplayText().toString());
        }
        if (iconSource != null) {
            // The loaded icon is tinted with the bound item's color; with no item it is returned
            // untinted.
            button.setImageSource(iconSource, false, new ImageLoaderImageView.IImageProcessor() {
                @Override
                public Drawable process(BitmapDrawable drawable) {
                    if (item != null && drawable != null) {
                        UiUtil.applyColorFilter(drawable, item.getColor());
                    }
                    return drawable;
                }
            });
        }
    }

    public void bind(QuickLinkItem quickLink) {
        this.item = quickLink;

        // The quick link's menu item is used directly here, so it must not be null.
        iconSource = quickLink.getMenuItem().getIcon(getContext());

        button.setOnClickListener(this);

        refresh();
    }

    public void unbind() {
        item = null;

        // The click listener stays on the button, but onClick does nothing once item is null.
        button.setText("");
        iconSource = null;
        button.setPriority(ButtonPriority.SECONDARY);
    }

    @Override
    public void onClick(View view) {
        // Clicks are passed on only with a listener and a bound menu item; the item's menu item
        // goes to the handler with a null second argument.
        if (featureSelectionListener != null && this.item != null && this.item.getMenuItem() != null) {
            featureSelectionListener.handleMenuAction(view.getContext(), null, this.item.getMenuItem());
        }
    }

    public void setFeatureSelectionListener(MenuActionHandler featureSelectionListener) {
        this.featureSelectionListener = featureSelectionListener;
    }

    public void setStartFrameHeight(float startFrameHeight) {
        this.startFrameHeight = startFrameHeight;
    }
}

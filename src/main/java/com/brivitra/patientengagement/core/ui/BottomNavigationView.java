/*
 * Builds a row of equally weighted tab buttons, one per NavigationItem, and keeps exactly one of
 * them highlighted. populate inflates one item view per entry and wraps it in a
 * NavigationItemViewHolder, which paints the icon, label and count badge. A tap on an unselected
 * item goes from the holder's onClick to this view's onNavigationItemClick. That method first
 * tells the external listener, then animates the old item out of and the new item into the
 * selected state. setItemCount rewrites a badge after populate has run and does nothing before it.
 */
package com.brivitra.patientengagement.core.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import java.util.ArrayList;
import java.util.List;

public class BottomNavigationView extends LinearLayout implements INavigationItemClickListener {

    /**
     * External receiver of item clicks. It is optional: onNavigationItemClick checks for null
     * before forwarding.
     */
    INavigationItemClickListener listener;
    /**
     * Raw list of NavigationItemViewHolder objects in the order they were added. It stays null
     * until populate runs, which is what setItemCount checks for.
     */
    List items;

    /**
     * Owns one inflated item view and its NavigationItem, and tracks whether that item is
     * currently selected. The selected flag is what lets updateSelection animate only on a real
     * change of state.
     */
    protected class NavigationItemViewHolder implements View.OnClickListener {

        private NavigationItem item;

        private View itemView;
        private ImageLoaderImageView icon;
        private TextView label;
        private TextView countView;

        private boolean selected;
        private int activeColor;
        private int inactiveColor;
        private boolean tintText;

        private INavigationItemClickListener listener;

        /**
         * The listener passed here is the enclosing BottomNavigationView, so clicks go back
         * through it and not straight to the external listener.
         */
        public NavigationItemViewHolder(NavigationItem item, View itemView, boolean selected, int activeColor, int inactiveColor, boolean enableRipple, boolean tintText, int iconSize, INavigationItemClickListener listener) {
            this.item = item;
            this.itemView = itemView;
            this.selected = selected;
            this.listener = listener;
            this.activeColor = activeColor;
            this.inactiveColor = inactiveColor;
            this.tintText = tintText;

            // The icon is forced to a square of iconSize pixels before anything is drawn into it.
            icon = itemView.findViewById(R.id.wp_icon);
            ViewGroup.LayoutParams params = icon.getLayoutParams();
            params.width = iconSize;
            params.height = iconSize;
            icon.setLayoutParams(params);

            label = itemView.findViewById(R.id.wp_label);
            countView = itemView.findViewById(R.id.wp_count);

            // The ripple takes the active color, so the press feedback matches the selected tint.
            if (enableRipple) {
                ColorStateList rippleColors = ColorStateList.valueOf(this.activeColor);
                itemView.setBackground(new RippleDrawable(rippleColors, null, null));
            }

            itemView.setOnClickListener(this);
            AccessibilityUtil.setAccessibilityRole(itemView, AccessibilityUtil.Role.BUTTON);

            // bind paints the icon for the stored state, and updateSelection then repaints it for
            // the real state. The false argument means the initial state is applied with no
            // animation.
            bind();
            updateSelection(this.selected, false);
        }

        /**
         * Static accessors that take the holder as an argument, used by the outer view and by the
         * animator callbacks.
         */
        static boolean isSelected(NavigationItemViewHolder holder) {
            return holder.selected;
        }

        static ImageLoaderImageView getIcon(NavigationItemViewHolder holder) {
            return holder.icon;
        }

        static TextView getLabel(NavigationItemViewHolder holder) {
            return holder.label;
        }

        static NavigationItem getItem(NavigationItemViewHolder holder) {
            return holder.item;
        }

        public NavigationItem getItem() {
            return item;
        }

        /**
         * Public selection changes always animate, unlike the constructor's first paint.
         */
        public void setSelected(boolean selected) {
            updateSelection(selected, true);
        }

        /**
         * Steps the label's text size over 300 ms in pixel units. getDimension returns pixels, so
         * COMPLEX_UNIT_PX keeps the sizes from being scaled a second time.
         */
        private void animateTextSize(float oldSize, float newSize) {
            ValueAnimator anim = ValueAnimator.ofFloat(oldSize, newSize);
            anim.setDuration(300);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float animatedValue = (float) animation.getAnimatedValue();
                    getLabel(NavigationItemViewHolder.this).setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, animatedValue);
                }
            });
            anim.start();
        }

        /**
         * Moves the icon vertically by animating its top margin. The cast needs the icon's parent
         * in the item layout to be a RelativeLayout.
         */
        private void animateTopMargin(float oldMargin, float newMargin) {
            ValueAnimator anim = ValueAnimator.ofFloat(oldMargin, newMargin);
            anim.setDuration(300);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float animatedValue = (float) animation.getAnimatedValue();
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getIcon(NavigationItemViewHolder.this).getLayoutParams();
                    layoutParams.topMargin = (int) animatedValue;
                    getIcon(NavigationItemViewHolder.this).setLayoutParams(layoutParams);
                }
            });
            anim.start();
        }

        /**
         * Animation runs only when animate is true and the state actually flips, for example a
         * selected item being deselected. Without animation, text size and margin are left as they
         * are and only the colors change.
         */
        public void updateSelection(boolean newSelectionState, boolean animate) {
            int secondaryColor = UiUtil.resolveColor(label.getContext(), android.R.attr.textColorSecondary);
            if (newSelectionState) {
                if(animate && !selected) {
                    animateTextSize(label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_text_size_inactive),
                            label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_text_size_active));

                    animateTopMargin(label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_top_padding_inactive),
                            label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_top_padding_active));
                }
                // With tintText set, the label uses the theme's secondary text color in both
                // states, and only the icon shows the selection.
                label.setTextColor(tintText ? secondaryColor : activeColor);
                updateIcon(activeColor);
            } else {
                if(animate && selected) {
                    animateTextSize(label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_text_size_active),
                            label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_text_size_inactive));

                    animateTopMargin(label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_top_padding_active),
                            label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_top_padding_inactive));
                }
                label.setTextColor(tintText ? secondaryColor : inactiveColor);
                updateIcon(inactiveColor);
            }
            // Updated last, because the checks above compare against the previous state.
            selected = newSelectionState;
        }

        /**
         * A fixed Drawable takes precedence over an image source, and each is tinted with the
         * given color. With neither, the icon is cleared.
         */
        private void updateIcon(final int color) {
            if (NavigationItem.getIcon(item) != null) {
                Drawable d = NavigationItem.getIcon(item);
                UiUtil.applyColorFilter(d, color);
                icon.setImage(d);
            } else if (NavigationItem.getImageSource(item) != null) {
                // For loaded images the tint is applied in the processor to the delivered bitmap,
                // not to a drawable held by the item.
                icon.loadImage(NavigationItem.getImageSource(item), null, null, null, new ImageLoaderImageView.IImageProcessor() {
                    @Override
                    public Drawable process(BitmapDrawable image) {
                        UiUtil.applyColorFilter(image, color);
                        return image;
                    }
                });
            } else {
                icon.setImage(null);
            }
        }

        /**
         * Repaints everything from the item's current data: icon tint for the stored selection,
         * title, accessibility text and badge.
         */
        private void bind() {
            updateIcon(selected ? activeColor : inactiveColor);

            label.setText(NavigationItem.getTitle(item));

            // When the content description is blank, the title is read by accessibility services
            // instead.
            if (!StringUtils.isBlank(NavigationItem.getContentDescription(item))) {
                itemView.setContentDescription(NavigationItem.getContentDescription(item));
            } else {
                itemView.setContentDescription(NavigationItem.getTitle(item));
            }

            // The badge appears only for positive counts. For example, 3 shows "3", while 0 or a
            // negative number hides it. INVISIBLE keeps its layout space, so the label and icon do
            // not shift.
            if (NavigationItem.getCount(item) > 0) {
                countView.setVisibility(VISIBLE);
                countView.setText("" + NavigationItem.getCount(item));
            } else {
                countView.setVisibility(INVISIBLE);
            }
        }

        @Override
        public void onClick(View view) {
            // Taps on the already selected item are ignored, so listeners are never told about a
            // reselect.
            if(!selected) {
                listener.onNavigationItemClick(NavigationItem.getItemId(item));
            }
        }

        /**
         * Writes the new count into the shared NavigationItem, then rebinds so the badge and icon
         * reflect it.
         */
        public void setCount(int count) {
            NavigationItem.setCount(item, count);
            bind();
        }
    }

    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setItems(List items, int startingItemId, int color) {
        // Shortcut for populate with the theme's tab bar color as the inactive color, ripple on,
        // text tinting off, and the standard icon size.
        populate(items, startingItemId, color, getContext().getResources().getColor(R.color.wp_TabBarItemColor), true, false, getContext().getResources().getDimensionPixelSize(R.dimen.wp_bottom_navigation_icon_size));
    }

    /**
     * Each call creates a new holder list and appends views to this layout. The holder whose id
     * equals startingItemId starts selected.
     */
    public void populate(List items, int startingItemId, int activeColor, int inactiveColor, boolean enableRipple, boolean tintText, int iconSize) {
        this.items = new ArrayList<>();

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Giving every child weight 1 splits the bar's width equally among the items.
        params.weight = 1;
        for (int i = 0; i < items.size(); i++) {
            View item = inflater.inflate(R.layout.wp_gen_bottom_navigation_item, this, false);
            addView(item, params);
            this.items.add(new NavigationItemViewHolder((NavigationItem)items.get(i), item, NavigationItem.getItemId((NavigationItem) items.get(i)) == startingItemId, activeColor, inactiveColor, enableRipple, tintText, iconSize,this));
        }
    }

    /**
     * Updates the badge of every holder whose item id matches, so duplicate ids all change. Does
     * nothing if populate has not run.
     */
    public void setItemCount(int itemId, int count) {
        if (items == null) {
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            if (NavigationItem.getItemId(((NavigationItemViewHolder)items.get(i)).getItem()) == itemId) {
                ((NavigationItemViewHolder)items.get(i)).setCount(count);
            }
        }
    }

    /**
     * The external listener hears about the click before the highlight moves.
     */
    @Override
    public void onNavigationItemClick(int itemId) {
        if (listener != null) {
            listener.onNavigationItemClick(itemId);
        }

        // Only the two items whose state changes are touched. For example, with ids 1, 2 and 3 and
        // item 1 selected, a click on 3 deselects 1, selects 3 and leaves 2 alone. An id that
        // matches no item just clears the current selection.
        for (int i = 0; i < items.size(); i++) {
            if (NavigationItemViewHolder.isSelected((NavigationItemViewHolder)items.get(i)) && NavigationItem.getItemId(NavigationItemViewHolder.getItem((NavigationItemViewHolder)items.get(i))) != itemId) {
                ((NavigationItemViewHolder)items.get(i)).setSelected(false);
            } else if (!NavigationItemViewHolder.isSelected((NavigationItemViewHolder)items.get(i)) && NavigationItem.getItemId(NavigationItemViewHolder.getItem((NavigationItemViewHolder)items.get(i))) == itemId) {
                ((NavigationItemViewHolder)items.get(i)).setSelected(true);
            }
        }
    }

    public void setListener(INavigationItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Plain data for one tab: an id, a title, a badge count, an optional accessibility text, and
     * either a Drawable or an image source for the icon.
     */
    public static class NavigationItem {


        private Drawable icon;
        private IImageDataSource imageSource;
        private String title;
        private String contentDescription;
        private int count;
        private int itemId;


        /**
         * Icon is loaded from the image source, and the content description is supplied by the
         * caller.
         */
        public NavigationItem(int itemId, IImageDataSource imageSource, String title, int count, String contentDescription) {
            this.itemId = itemId;
            this.imageSource = imageSource;
            this.title = title;
            this.count = count;
            this.contentDescription = contentDescription;
        }

        /**
         * Icon is a ready Drawable. The content description is empty, so bind decides whether the
         * title is used in its place.
         */
        public NavigationItem(int itemId, Drawable icon, String title, int count) {
            this.itemId = itemId;
            this.icon = icon;
            this.title = title;
            this.count = count;
            this.contentDescription = "";
        }

        /**
         * Static accessors taking the item as an argument, used by the holder. setCount is the
         * only mutator, and it is used for badge updates.
         */
        static int getCount(NavigationItem item) {
            return item.count;
        }

        static String getContentDescription(NavigationItem item) {
            return item.contentDescription;
        }

        static int getItemId(NavigationItem item) {
            return item.itemId;
        }

        static IImageDataSource getImageSource(NavigationItem item) {
            return item.imageSource;
        }

        static Drawable getIcon(NavigationItem item) {
            return item.icon;
        }

        static String getTitle(NavigationItem item) {
            return item.title;
        }

        static void setCount(NavigationItem item, int count) {
            item.count = count;
        }
    }

}

/*
 * Builds a bar of equally weighted navigation tabs, each inflated from one item layout and wrapped
 * in a NavItemView that binds an icon, label and badge count. A tap goes from the tab's click
 * handler to this view's onItemSelected, which first notifies the external listener and then flips
 * tab states so only tabs with the tapped tag stay selected. Selection changes animate label size
 * and icon top margin between inactive and active dimensions and recolor the icon and label. The
 * tint color is read as each tab is built, so setTintColor should come before setItems.
 */
package com.brivitra.patientengagement.todo.shared;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom Navigation View to be used by ToDo lists
 */

public class BottomNavigationView extends LinearLayout implements SelectionListener {

    /**
     * NavItemView objects in the order given to setItems; null until setItems runs, which
     * setBadgeCount guards against.
     */
    private List items;
    /**
     * -1 means no tint, so the ripple and selected-tab coloring are skipped; since packed colors
     * are signed ints, opaque white (0xFFFFFFFF) also equals -1 and is treated the same way.
     */
    private int tintColor = -1;
    private SelectionListener listener;

    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the items in the Navigation View, and selects the one given by the initialSelection
     * @param items NavItems to add to the BottomNavigationView
     * @param initialSelection integer tag of the NavItem that should be selected at the start
     */
    public void setItems(List<NavItem> items, int initialSelection){
        this.items = new ArrayList();
        LayoutInflater inflater = (LayoutInflater)getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Weight 1 on every tab splits the bar's width evenly, so with three items each takes a
        // third.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.weight = 1;
        for(int i = 0; i < items.size(); i++){
            View view = inflater.inflate(R.layout.wp_todo_bottom_navigation_item, this, false);
            this.addView(view, params);
            // Every item whose tag equals initialSelection starts selected, and a tag matching
            // none leaves all unselected. This view is passed as each tab's listener, which routes
            // clicks back to onItemSelected.
            this.items.add(new NavItemView(items.get(i), view, NavItem.getTag(items.get(i)) ==
                    initialSelection, this));
        }
    }

    /**
     * Sets the item count shown near an icon in the bottom navigation bar
     * @param tag the integer tag identifying the NavItem to set
     * @param count the count to display near the icon
     */
    public void setBadgeCount(int tag, int count){
        // Before setItems there is nothing to update and the call is ignored; every tab with the
        // matching tag gets the new count.
        if(items != null){
            for(int i = 0; i < items.size(); i++){
                if(NavItem.getTag(((NavItemView)(items.get(i))).getItem()) == tag){
                    ((NavItemView)(items.get(i))).setCount(count);
                }
            }
        }
    }

    /**
     * Reached from a tab click; the external listener is told even when the tapped tab is already
     * selected. Tabs already in the right state are skipped so they do not re-animate: with tabs
     * 1, 2, 3 and 1 selected, tapping 3 deselects 1, leaves 2 alone and selects 3.
     */
    @Override
    public void onItemSelected(int tag) {
        if(listener != null){
            listener.onItemSelected(tag);
        }
        for(int i = 0; i < items.size(); i++){
            if(((NavItemView)items.get(i)).selected &&
                    (NavItem.getTag(((NavItemView)items.get(i)).getItem()) != tag)) {
                ((NavItemView)(items.get(i))).setSelected(false);
            } else if(!((NavItemView)items.get(i)).selected &&
                    (NavItem.getTag(((NavItemView)items.get(i)).getItem()) == tag)){
                ((NavItemView)(items.get(i))).setSelected(true);
            }
        }
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Read when each tab is built, for its ripple, and on each later selection change, so calling
     * it after setItems leaves existing ripples unchanged.
     */
    public void setTintColor(int tintColor) { this.tintColor = tintColor; }

    /**
     * Represents a view in the bottom navigation bar
     */
    protected class NavItemView implements View.OnClickListener {

        private NavItem item;
        private boolean selected;
        private SelectionListener listener;

        private ImageView icon;
        private TextView label;
        private TextView count;

        NavItemView(NavItem item, View view, boolean selected, SelectionListener listener){
            this.item = item;
            this.selected = selected;
            this.listener = listener;
            icon = view.findViewById(R.id.wp_icon);
            label = view.findViewById(R.id.wp_label);
            count = view.findViewById(R.id.wp_count);
            if(tintColor != -1) {
                ColorStateList rippleColor = ColorStateList.valueOf(tintColor);
                view.setBackground(new android.graphics.drawable.RippleDrawable(rippleColor, null, null));
            }
            view.setOnClickListener(this);
            bindData();
            // Applies colors without animation; label size and icon margin keep their layout
            // values until the first animated change.
            updateSelected(selected, false);
        }

        /**
         * Values are pixels, matching what getDimension returns and the COMPLEX_UNIT_PX unit set
         * on each frame; the label resizes over 300 ms.
         */
        private void animateTextSize(float start, float end) {
            ValueAnimator animator = ValueAnimator.ofFloat(start, end);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float)animation.getAnimatedValue();
                    label.setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
                }
            });
            animator.start();
        }

        /**
         * Moves the icon by rewriting its top margin each frame; the value is truncated to whole
         * pixels, and the cast requires the icon's parent in the item layout to be a
         * RelativeLayout.
         */
        private void animateTopMargin(float start, float end) {
            ValueAnimator animator = ValueAnimator.ofFloat(start, end);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float)animation.getAnimatedValue();
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) icon.getLayoutParams();
                    params.topMargin = (int)value;
                    icon.setLayoutParams(params);
                }
            });
            animator.start();
        }

        /**
         * A positive count shows the badge pulled toward the icon by three quarters of its
         * measured width, so a 40 px badge gets margin end -30 px; before the first measure pass
         * the width is 0 and so is the margin. Zero or negative counts hide the badge with
         * INVISIBLE, which keeps its space in the layout.
         */
        private void bindData(){
            icon.setImageDrawable(NavItem.getIcon(item));
            label.setText(NavItem.getLabel(item));
            if(NavItem.getCount(item) > 0){
                ViewGroup.MarginLayoutParams params = (RelativeLayout.LayoutParams) count.getLayoutParams();
                params.setMarginEnd(-3*count.getMeasuredWidth() / 4);
                count.setLayoutParams(params);
                count.setVisibility(VISIBLE);
                count.setText("" + NavItem.getCount(item));
            } else {
                count.setVisibility(INVISIBLE);
            }
        }

        NavItem getItem(){
            return item;
        }

        public void setSelected(boolean selected){
            updateSelected(selected, true);
        }

        /**
         * Animates only on a real transition, judged against the flag before it is overwritten at
         * the end, so that assignment must stay last. Selected tabs take the tint for label and
         * icon only when one is set; unselected tabs always use the tab bar item color.
         */
        void updateSelected(boolean selected, boolean shouldAnimate){
            if(selected) {
                if (shouldAnimate && !this.selected) {
                    animateTextSize(label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_text_size_inactive),
                            label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_text_size_active));
                    animateTopMargin(label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_top_padding_inactive),
                            label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_top_padding_active));
                }
                if(tintColor != -1) {
                    label.setTextColor(tintColor);
                    icon.setImageDrawable(ToDoUtils.DrawableTintUtils.tintDrawable(NavItem.getIcon(item), tintColor));
                }
            } else {
                if (shouldAnimate && this.selected) {
                    animateTextSize(label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_text_size_active),
                            label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_text_size_inactive));
                    animateTopMargin(label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_top_padding_active),
                            label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_top_padding_inactive));
                }
                int color = ContextCompat.getColor(getContext(), R.color.wp_TabBarItemColor);
                label.setTextColor(color);
                icon.setImageDrawable(ToDoUtils.DrawableTintUtils.tintDrawable(NavItem.getIcon(item), color));
            }
            this.selected = selected;
        }

        /**
         * Writes into the same NavItem object that was passed to setItems, then rebinds icon,
         * label and badge.
         */
        void setCount(int count){
            NavItem.setCount(item, count);
            bindData();
        }

        @Override
        public void onClick(View v) {
            listener.onItemSelected(NavItem.getTag(item));
        }
    }

    /**
     * Represents an item to be added to the BottomNavigationView
     */
    public static class NavItem{

        private int tag;
        private Drawable icon;
        private String label;
        private int count;

        /**
         * Creates a new NavItem
         * @param tag integer identifying this NavItem
         * @param icon Drawable containing the icon to display in the navigation bar
         * @param label String label to display in the navigation bar
         * @param count Initial notification count to display, if any
         */
        public NavItem(int tag, Drawable icon, String label, int count){
            this.tag = tag;
            this.icon = icon;
            this.label = label;
            this.count = count;
        }

        static int getCount(NavItem item){
            return item.count;
        }

        static Drawable getIcon(NavItem item){
            return item.icon;
        }

        static int getTag(NavItem item){
            return item.tag;
        }

        static String getLabel(NavItem item){
            return item.label;
        }

        static void setCount(NavItem item, int count){
            item.count = count;
        }
    }
}

/*
 * Draws a row of equal-width text segments with end caps and keeps one selected, colored inversely
 * to the rest: the selected one is filled with the tint and labeled in the off color. Stroke and
 * text size are fixed when segments are built, so their setters should precede setSegments.
 * Touches are handled only after enableTouch; a touched segment goes to setSelection, which
 * recolors and tells the SelectionHandler of a change, so a handler must be set before the first
 * change.
 */
package com.brivitra.patientengagement.todo.shared;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.brivitra.patientengagement.todo.R;

import java.util.ArrayList;
import java.util.List;

public class SegmentedControl extends LinearLayout implements View.OnTouchListener {

    private SelectionHandler handler;
    /**
     * SegmentView objects in display order; a segment's index here is its selection value.
     */
    private List segments;
    /**
     * textSize is in sp, the default unit of TextView.setTextSize.
     */
    private int textSize = 14, selectedColor = Color.rgb(0, 128, 255), offColor = Color.rgb(233, 233, 233);
    private int selection = 0;

    public SegmentedControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        segments = new ArrayList();
    }

    /**
     * Resets every segment to the unselected look, then inverts the one at newIndex.
     */
    private void updateColors(int newIndex){
        for(SegmentView segment : (List<SegmentView>)segments) {
            GradientDrawable background = (GradientDrawable)segment.getBackground();
            background.setColor(offColor);
            segment.setTextColor(selectedColor);
        }
        GradientDrawable background = (GradientDrawable)((SegmentView)segments.get(newIndex)).getBackground();
        background.setColor(selectedColor);
        ((SegmentView)segments.get(newIndex)).setTextColor(offColor);
    }

    /**
     * Runs once: it returns unchanged if segments already exist or fewer than two labels are
     * given. Two labels get only the end caps; three or more add middle pieces.
     */
    public void setSegments(List<String> segmentText){
        if(segments.size() != 0){
            return;
        } else if(segmentText.size() < 2) {
            return;
        }
        for(int i = 0; i < segmentText.size(); i++) {
            SegmentView segment = new SegmentView(getContext());
            Configuration config = getContext().getResources().getConfiguration();

            Drawable drawable;
            // The -2 px side margins make neighbours overlap by 4 px, equal to the stroke width,
            // so adjacent borders merge into one line.
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f);
            params.setMargins(-2, 0, -2,0);
            segment.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            segment.setPadding(0, 15, 0, 15);
            segment.setTextSize(textSize);
            segment.setText(segmentText.get(i));
            segment.setTextColor(selectedColor);
            if (i == 0) {
                // In right-to-left layouts the first segment sits at the right, so the cap
                // drawables swap ends.
                if(config.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
                    drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.wp_segmented_control_left_segment, null);
                } else {
                    drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.wp_segmented_control_right_segment, null);
                }
            } else if (i == segmentText.size() - 1) {
                if(config.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
                    drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.wp_segmented_control_right_segment, null);
                } else {
                    drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.wp_segmented_control_left_segment, null);
                }
            } else {
                drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.wp_segmented_control_mid_segment, null);
            }
            segment.setLayoutParams(params);
            segment.setBackground(drawable);
            // The cast requires each segment drawable to be a shape drawable (GradientDrawable).
            GradientDrawable backDrawable = (GradientDrawable)segment.getBackground();
            backDrawable.setStroke(4, selectedColor);
            if(i == selection){
                backDrawable.setColor(selectedColor);
                segment.setTextColor(offColor);
            }
            addView(segment);
            segment.setFocusable(true);
            segments.add(segment);
        }
    }

    public void disableTouch(){
        this.setOnTouchListener(null);
        for(SegmentView segment : (List<SegmentView>)segments){
            segment.setOnTouchListener(null);
        }
    }

    public void enableTouch(){
        this.setOnTouchListener(this);
        for(SegmentView segment : (List<SegmentView>)segments){
            segment.setOnTouchListener(this);
        }
    }

    public int getSelection() {
        return selection;
    }

    /**
     * Any touch event on a segment, including the first down, selects it, so selection happens on
     * press rather than release; touches on the container itself match no segment and return
     * false.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        this.performClick();
        for(int i = 0; i < segments.size(); i++) {
            if(((SegmentView)segments.get(i)) == v){
                setSelection(i);
                ((SegmentView)segments.get(i)).performClick();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean performClick(){
        super.performClick();
        return true;
    }

    public void setHandler(SelectionHandler handler) {
        this.handler = handler;
    }

    public void setOffColor(int offColor) {
        this.offColor = offColor;
    }

    /**
     * Colors refresh on every call, but the handler hears only real changes: with selection 0,
     * setSelection(2) notifies with 2, and a second setSelection(2) only recolors. An index
     * outside the segment list throws from the list lookup.
     */
    public void setSelection(int selection) {
        updateColors(selection);
        if(this.selection != selection) {
            this.handler.onSegmentSelected(selection);
        }
        this.selection = selection;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTintColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public interface SelectionHandler{
        void onSegmentSelected(int selectedIndex);
    }

    /**
     * onTouchEvent reports an event as handled only when callOnClick finds a click listener to
     * run.
     */
    private class SegmentView extends AppCompatTextView {

        public SegmentView(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            return callOnClick();
        }

        @Override
        public boolean performClick(){
            return super.performClick();
        }
    }
}

/*
 * A FrameLayout whose only child is a floating CoreButton, pinned to the bottom-end corner with a
 * double-padding margin on every side. Text, click listener and scroll targets are forwarded to
 * that button. setOnClickListener is overridden so taps land on the button rather than on the
 * whole frame. RecyclerView and NestedScrollView targets go to CoreButton, while a ListView only
 * gets a blank footer.
 */
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

/**
 * The main action of a scrolling screen, floating over its bottom end. It shrinks to its icon
 * while the content scrolls down and grows back at the top.
 */
public class BottomButton extends FrameLayout {
    private final CoreButton button;

    public BottomButton(Context context) {
        this(context, null);
    }

    public BottomButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The button is built in code, not inflated, so the layout's attributes reach it only
        // through the copy of android:text below.
        button = new CoreButton(context);
        button.setType(CoreButton.ButtonType.FLOATING);
        int margin = getResources().getDimensionPixelSize(R.dimen.wp_general_padding_double);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        params.setMargins(margin, margin, margin, margin);
        addView(button, params);
        // The layout's word for the action, where it names one.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.text});
        // getText gives null when the layout sets no android:text, and setText is then skipped.
        if (a.getText(0) != null) {
            setText(a.getText(0).toString());
        }
        // Returns the TypedArray to the system pool, so it must not be read after this.
        a.recycle();
    }

    public void setText(String text) {
        button.setText(text);
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        button.setRecyclerView(recyclerView);
    }

    public void setScrollView(NestedScrollView scrollView) {
        button.setScrollView(scrollView);
    }

    /**
     * Ends the list with blank space of the given height, so that its last rows can scroll out from
     * under the button.
     */
    public void attachToListView(ListView listView, int bottomPadding) {
        View space = new View(listView.getContext());
        space.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, bottomPadding));
        // Passing false makes the footer unselectable, so the blank space doesn't react to taps or
        // focus.
        listView.addFooterView(space, null, false);
    }
}

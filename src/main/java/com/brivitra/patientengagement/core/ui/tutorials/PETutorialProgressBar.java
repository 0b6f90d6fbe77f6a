/*
 * Shows one 24dp dot per tutorial step in a horizontal row and marks one dot as selected. setSize
 * rebuilds the dots, and setSelection clamps the index and toggles each dot's selected state. Each
 * real change of selection refreshes the spoken description, which is built from the index and the
 * dot count.
 */
package com.brivitra.patientengagement.core.ui.tutorials;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.utilities.UiUtil;

/**
 * A row of progress dots that marks the currently selected tutorial step.
 */
public class PETutorialProgressBar extends LinearLayout {
    /**
     * Index of the selected dot. It stays -1 until a selection is made, so the description reads
     * position 0 at first.
     */
    private int selection = -1;

    public PETutorialProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PETutorialProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.HORIZONTAL);
        // Makes the whole row focusable so it can take focus as one unit and have its content
        // description read.
        setFocusable(true);
    }

    public void updateContentDescription() {
        Context context = getContext();
        if (context != null) {
            // Formats the label with a 1-based position and the dot count. For example, selection
            // 1 with 4 dots passes 2 and 4.
            setContentDescription(
                    context.getString(R.string.wp_core_tutorials_progress_accessibility_label,
                            selection + 1,
                            getChildCount()));
        }
    }

    public int getSelection() {
        return selection;
    }

    public void setSelection(int position) {
        // Asking for the current position returns at once, so dots and description are touched
        // only on a real change.
        if (position == selection) {
            return;
        }

        // Out-of-range positions are clamped by recursing with the nearest valid index. For
        // example, 7 with 3 dots becomes setSelection(2), and -3 becomes setSelection(0).
        if (position < 0) {
            setSelection(0);
        } else if (position >= getChildCount()) {
            setSelection(getChildCount() - 1);
        } else {
            selection = position;
            for (int i = 0; i < getChildCount(); ++i) {
                // Clears every other dot so that only the chosen one stays selected.
                getChildAt(i).setSelected(i == position);
            }
            updateContentDescription();
        }
    }

    public void setSize(int size) {
        // Old dots are dropped first, so calling this again replaces the row rather than appending
        // to it.
        removeAllViews();

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater == null) {
            return;
        }

        for (int i = 0; i < size; ++i) {
            RelativeLayout frame = new RelativeLayout(getContext());
            frame.setLayoutParams(
                    new LinearLayout.LayoutParams((int) UiUtil.dpToPx(getContext(), 24),
                            (int) UiUtil.dpToPx(getContext(), 24)));
            // Each frame is tagged with its own index.
            frame.setTag(i);
            frame.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            // Inflating with the frame as parent but without attaching gives the dot layout params
            // suited to the frame. The frame's own addView then attaches it.
            frame.addView(inflater.inflate(R.layout.wp_tutorial_progress_dot, frame, false));
            addView(frame);
        }
    }
}

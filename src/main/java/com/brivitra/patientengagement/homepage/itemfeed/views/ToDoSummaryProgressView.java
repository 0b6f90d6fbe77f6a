/*
 * Inflates a progress bar and a text view, and in setProgress shows done out of total tasks on the
 * bar with the caller's text beside it.
 */
package com.brivitra.patientengagement.homepage.itemfeed.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivitra.patientengagement.homepage.R;

/**
 * A bar of the to-do tasks done so far, with the summary's completion text.
 */
public class ToDoSummaryProgressView extends LinearLayout {
    private ProgressBar progressBar;
    private TextView completedText;

    public ToDoSummaryProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.wp_hmp_feed_summary_progress, this, true);
        progressBar = findViewById(R.id.wp_todo_progress_progress_bar);
        completedText = findViewById(R.id.wp_todo_progress_fraction_text);
    }

    public void setProgress(int doneTasks, int totalTasks, String text) {
        // Negative totals become 0 and done is clamped to the range 0 to total, so 7 done of 5
        // shows a full bar and -2 done shows an empty one.
        progressBar.setMax(Math.max(totalTasks, 0));
        progressBar.setProgress(Math.min(Math.max(doneTasks, 0), Math.max(totalTasks, 0)));
        completedText.setText(text);
    }
}

package com.brivitra.patientengagement.testresults.views;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.testresults.R;

/**
 * The ViewHolder for the post text item for the {@link RecyclerView}
 * in the testresults list screen.
 */
public class PostTextViewHolder extends RecyclerView.ViewHolder {

    /**
     * Post text row; it has no click handling.
     */
    private final TextView postTextView;

    /**
     * Constructs a new instance of PostTextViewHolder with the given
     * inflated view.
     * @param view The inflated view.
     */
    public PostTextViewHolder(@NonNull final View view) {
        super(view);
        postTextView = view.findViewById(R.id.wp_testresults_posttext);
    }

    /**
     * Binds the correct data to the view.
     */
    public void bind(final String postTextString) {
        // Called on every bind so recycled holders show the current text.
        postTextView.setText(postTextString);
    }
}

/*
 * Lays out a provider comment as a fixed-size photo on the left and a column on the right holding
 * the provider's name above the comment text. The constructor builds the views once, and bind
 * fills them from a comment; bind can be called again to show another comment.
 */
package epic.mychart.android.library.testresults.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.testresults.TestComment;

/**
 * A comment shown as said by its provider: the provider's photo and name beside the text.
 */
public class TestResultDetailItemSpoken extends LinearLayout {
    private final ProviderImageView photo;
    private final TextView name;
    private final TextView text;

    public TestResultDetailItemSpoken(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        int padding = (int) context.getResources().getDimension(R.dimen.wp_general_margin);
        setPadding(padding, padding, padding, padding);
        // The photo is square because both its width and its height use this one dimension.
        int size = (int) context.getResources().getDimension(R.dimen.wp_testdetail_provider_photo_size);
        photo = new ProviderImageView(context);
        addView(photo, new LayoutParams(size, size));

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(VERTICAL);
        // Padding on the left only, which leaves a margin-wide gap between the photo and the text.
        column.setPadding(padding, 0, 0, 0);
        name = new TextView(context);
        name.setTextAppearance(R.style.WP_Text_Subhead_Secondary);
        text = new TextView(context);
        text.setTextAppearance(R.style.WP_Text_Body);
        column.addView(name);
        column.addView(text);
        // Zero width with weight 1 gives the column all the width the photo leaves, so long text
        // wraps instead of running past the edge.
        addView(column, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        // Top gravity lines the photo up with the first line of text when the column is taller
        // than the photo.
        setGravity(Gravity.TOP);
    }

    public void bind(TestComment comment) {
        photo.loadImage(comment, comment.getProviderName());
        name.setText(comment.getProviderName());
        text.setText(comment.getText());
    }
}

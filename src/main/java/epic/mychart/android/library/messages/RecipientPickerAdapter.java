/*
 * Adapts message recipients to single-choice rows from wp_single_choice_list_provider_item, each
 * showing the recipient's name in a checked text view and, when provider photos are enabled, the
 * recipient's photo. BaseViewHolderAdapter gets a holder through getViewHolder and fills it
 * through bindViewHolder, which hands off to bindRecipient.
 */
package epic.mychart.android.library.messages;

import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customadapters.BaseViewHolderAdapter;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.images.ProviderPhotoFeature;

import java.util.List;

/**
 * Adapter for RecipientPicker
 */
public class RecipientPickerAdapter extends BaseViewHolderAdapter<MessageRecipient> {

    public RecipientPickerAdapter(Context context, List<MessageRecipient> items) {
        super(context, R.layout.wp_single_choice_list_provider_item, items);
    }

    @Override
    protected Object getViewHolder(View view) {
        // Reuses a holder stored as the view's tag; without one, a new holder is built by looking
        // up both child views.
        ViewHolder holderObj = (ViewHolder)view.getTag();
        if (holderObj == null) {
            holderObj = new ViewHolder();
            holderObj.imageView = (ProviderImageView)view.findViewById(R.id.wp_provider_image);
            holderObj.textView = (CheckedTextView)view.findViewById(R.id.wp_checked_textview);
        }
        return holderObj;
    }

    @Override
    protected void bindViewHolder(int position, MessageRecipient item, Object holderObj, Context context) {
        bindRecipient(position, item, holderObj, context);
    }

    /**
     * holderObj must be a ViewHolder produced by getViewHolder, or the cast throws.
     */
    protected void bindRecipient(int position, MessageRecipient recipient, Object holderObj, Context context) {
        ViewHolder holder = (ViewHolder)holderObj;

        //Set recipient name
        holder.textView.setText(recipient.getDisplayName());

        //Set ProviderImageView, only if provider photos are on
        if (ProviderPhotoFeature.isProviderPhotosEnabled()) {
            // Visibility is set on every bind so that a recycled row does not keep the previous
            // recipient's photo state.
            holder.imageView.setVisibility(View.VISIBLE);
            holder.imageView.loadImage(recipient, recipient.getDisplayName());
        }
        else {
            holder.imageView.setVisibility(View.GONE);
        }
    }

    private class ViewHolder {
        public ProviderImageView imageView;
        public CheckedTextView textView;
    }
}

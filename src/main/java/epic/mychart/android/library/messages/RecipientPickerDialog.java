/*
 * Shows message recipients in an alert dialog and, when one is chosen, records the selection
 * through SingleChoiceSelector and loads that recipient's photo into a separate ProviderImageView.
 * The dialog is built on the first showDialog call and shown again on later calls. Tapping a row
 * selects it and dismisses the dialog.
 */
package epic.mychart.android.library.messages;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.customviews.SingleChoiceSelector;

/**
 * Handles the picking of a message recipient and updating the UI to show the selected recipient
 */
public class RecipientPickerDialog extends SingleChoiceSelector<MessageRecipient> {
    private ProviderImageView providerImage;

    public RecipientPickerDialog(TextView textView, int titleResId, ProviderImageView imageView) {
        super(textView, titleResId);
        providerImage = imageView;
    }

    //region SingleChoiceSelector
    @Override
    protected int getItemCount() {
        return items.size();
    }

    @Override
    protected String getItemText(int position) {
        return items.get(position).getDisplayName();
    }

    @Override
    public void showDialog(Activity activity, View view) {
        // The adapter, title and initially checked index are fixed when the dialog is first built;
        // later calls only show it again.
        if (dialog == null) {
        //Create the adapter and alert dialog
        RecipientPickerAdapter adapter = new RecipientPickerAdapter(activity, items);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(titleResId));
        builder.setSingleChoiceItems(adapter, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Selection runs before dismiss, so the photo load starts before the dialog
                // closes.
                selectItem(which);
                dialog.dismiss();
            }
        });

        dialog = builder.create();
        dialog.setOwnerActivity(activity);
        }

        dialog.show();
    }

    @Override
    public void selectItem(int position) {
        // The superclass records the selection first. The photo is loaded only for an index inside
        // the item range, so -1 or an out-of-range index leaves the current photo unchanged.
        super.selectItem(position);
        if (position >= 0 && position < getItemCount()) {
            MessageRecipient recipient = items.get(position);
            providerImage.loadImage(recipient, recipient.getDisplayName());
        }
    }
    //endregion

    public ProviderImageView getProviderImage() {
        return providerImage;
    }
}

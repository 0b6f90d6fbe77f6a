/*
 * Binds each MedicationForRefill in the given list to a reused row showing its product name,
 * common name, refill text, a selection checkbox and a comment control. When the session has the
 * 2017 med-level-comments feature and the item is refillable, tapping the comment control opens a
 * dialog. Its accept button calls saveComment, which stores the text as the item's subtext and
 * updates the views of the row that was tapped. getView rebuilds the comment views from the
 * subtext each time it binds a row, so the comment belongs to the item rather than to the row, and
 * it survives scrolling and view reuse.
 */
package epic.mychart.android.library.medications;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.messages.MaxLengthToastFilter;
import epic.mychart.android.library.utilities.SessionState;
import epic.mychart.android.library.utilities.StringValidator;

import java.util.ArrayList;

/** Manages the state of the list of {@link MedicationForRefill}s. */
public class MedicationRefillAdapter extends ArrayAdapter
{
    /**
     * Used to inflate layouts, get system services and look up strings. It is the same context
     * passed to the superclass, which getContext() returns.
     */
    private final Context context;
    /**
     * The list handed to the superclass. getView reads from it by position and casts each entry to
     * MedicationForRefill, so it must hold only that type.
     */
    private final ArrayList items;

    public MedicationRefillAdapter(Context context, int textViewResourceId, ArrayList items) {
        super(context, textViewResourceId, items);
        this.items = items;
        this.context = context;
    }

    // Show an alert dialog so the user can enter a comment for a particular medication
    private void showCommentPopup(final RefillRowHolder holder, final MedicationForRefill medicationForRefill)
    {
        // The popup view is inflated with a null parent because it is attached to the dialog later
        // through setView, not to a view group.
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.wp_med_refill_comment_popup, null);
        final EditText commentEntry = (EditText)(v.findViewById(R.id.medicationrefill_commententry));

        // Limit comments to 500 characters
        InputFilter[] filters = new InputFilter[]{new CharacterSetInputFilter(context), new MaxLengthToastFilter(context, 500, context.getString(R.string.wp_medicationrefill_refillCommentsMaxlength, String.valueOf(500)))};
        // setFilters replaces any filters the layout set, so the character-set check and the
        // 500-character cap are both applied here, in that order. The cap's toast message shows
        // the limit as text, for example "500".
        commentEntry.setFilters(filters);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The title is built by formatting the medication's product name into the title string.
        builder.setTitle(context.getString(R.string.wp_medicationrefill_addCommentPopupTitle, medicationForRefill.getProductName(context)))
                .setView(v)
                .setPositiveButton(R.string.wp_medicationrefill_addCommentPopupAcceptButtonLabel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        // The field is read only when the accept button is pressed. The dismiss
                        // button has a null listener, so cancelling leaves the existing subtext
                        // unchanged.
                        saveComment(holder, medicationForRefill, commentEntry.getText().toString());
                    }
                })
                .setNegativeButton(R.string.wp_medicationrefill_addCommentPopupDismissButtonLabel, null);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // Prefill a comment if there is one defined already
        if (!StringValidator.isEmpty(medicationForRefill.getSubtext()))
        {
            // An existing comment is written into the field, so accepting without editing saves
            // the same text again.
            commentEntry.setText(medicationForRefill.getSubtext());
        }

        commentEntry.requestFocus();
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the soft keyboard for the field that was just focused, so the
        // user can type at once.
        imm.showSoftInput(commentEntry, InputMethodManager.SHOW_IMPLICIT);
    }

    // Save the comment entered in the popup so that it is linked with the correct medication
    private void saveComment(RefillRowHolder holder, MedicationForRefill medToUpdate, String entryText)
    {
        // A null item does nothing, and the row's views are left as they were.
        if (medToUpdate != null)
        {
            // Blank input, including whitespace only such as "   ", counts as removing the
            // comment: the subtext becomes "" and the row falls back to the "add comment" label.
            if (!StringUtils.isBlank(entryText))
            {
                // Update the comment field
                medToUpdate.setSubtext(entryText);

                // Update the button text to reflect that a comment exists for this medication
                holder.addCommentButton.setText(R.string.wp_medicationrefill_editCommentButtonLabel);

                // The row shows the comment inside a formatted string, and this text view becomes
                // visible only while a non-blank comment exists.
                holder.enteredCommentText.setText(context.getString(R.string.wp_medicationrefill_commentText, medToUpdate.getSubtext()));
                holder.enteredCommentText.setVisibility(View.VISIBLE);
            }
            else
            {
                // Blank entry. Remove the comment and show "add comment"
                medToUpdate.setSubtext("");
                holder.addCommentButton.setText(R.string.wp_medicationrefill_addCommentButtonLabel);
                holder.enteredCommentText.setVisibility(View.GONE);
                // The hidden text is also cleared, so no stale comment remains in the reused row.
                holder.enteredCommentText.setText("");
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // Rows are reused. The holder is created once per inflated row and stored as its tag, and
        // each later bind reads it back. Every field below is set again on each bind because a
        // reused row still shows the previous item.
        View v = convertView;
        final RefillRowHolder holder;
        if (v == null)
        {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.wp_med_refill_row, parent, false);
            holder = new RefillRowHolder();
            holder.medicationName = v.findViewById(R.id.medicationrefillrow_text);
            holder.detailText = v.findViewById(R.id.medicationrefillrow_detailedText);
            holder.refillsRemainingText = v.findViewById(R.id.medicationrefillrow_refillsRemaining);
            holder.selectCheckBox = v.findViewById(R.id.medicationrefillrow_selectCheckBox);
            holder.addCommentButton = v.findViewById(R.id.medicationrefillrow_addCommentButton);
            holder.enteredCommentText = v.findViewById(R.id.medicationrefillrow_enteredCommentText);
            v.setTag(holder);
        } else
        {
            holder = (RefillRowHolder)v.getTag();
        }

        // The comment control takes the theme's branded bar tint colour on each bind.
        holder.addCommentButton.setTextColor(ContextProvider.getCurrentTheme().getBrandedColor(context, IPETheme.BrandedColor.BAR_TINT_COLOR));
        final MedicationForRefill medicationForRefill = (MedicationForRefill)items.get(position);
        holder.medicationName.setText(medicationForRefill.getProductName(getContext()));

        if (!StringUtils.isBlank(medicationForRefill.getCommonName()))
        {
            holder.detailText.setVisibility(View.VISIBLE);
            holder.detailText.setText(medicationForRefill.getCommonName());
        }
        else
        {
            holder.detailText.setVisibility(View.GONE);
        }

        if (!StringUtils.isBlank(medicationForRefill.getRefillText()))
        {
            holder.refillsRemainingText.setVisibility(View.VISIBLE);
            holder.refillsRemainingText.setText(medicationForRefill.getRefillText());
        }
        else
        {
            holder.refillsRemainingText.setVisibility(View.GONE);
        }

        // The checkbox reflects isRefillable() when the row is bound. This adapter sets no
        // listener on it, so the checked state is not written back to the item here.
        holder.selectCheckBox.setChecked(medicationForRefill.isRefillable());

        // comments are only available when the medication level comments feature is present
        if (SessionState.hasFeatures2017(AuthenticateResponse.Available2017Features.MED_LEVEL_COMMENTS))
        {
            // A new click listener is installed on each bind. The tapped row therefore always
            // opens the popup for the item it currently shows, and saveComment updates this row's
            // holder.
            final RefillRowHolder clickHolder = holder;

            holder.addCommentButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showCommentPopup(clickHolder, medicationForRefill);
                }
            });

            // The comment control is shown only for refillable items. The label reads "edit" or
            // "add" depending on whether the item already has a non-empty subtext.
            if (medicationForRefill.isRefillable())
            {
                holder.addCommentButton.setVisibility(View.VISIBLE);
                if (!StringValidator.isEmpty(medicationForRefill.getSubtext()))
                {
                    // A comment has been left with this medication
                    holder.addCommentButton.setText(getContext().getString(R.string.wp_medicationrefill_editCommentButtonLabel));
                    holder.enteredCommentText.setText(getContext().getString(R.string.wp_medicationrefill_commentText, medicationForRefill.getSubtext()));
                    holder.enteredCommentText.setVisibility(View.VISIBLE);
                }
                else
                {
                    // No comment was left with this medication
                    holder.addCommentButton.setText(getContext().getString(R.string.wp_medicationrefill_addCommentButtonLabel));
                    holder.enteredCommentText.setVisibility(View.GONE);
                }
            }
            else
            {
                // Hide the comment button
                holder.addCommentButton.setText(getContext().getString(R.string.wp_medicationrefill_addCommentButtonLabel));
                holder.enteredCommentText.setVisibility(View.GONE);
                // Non-refillable rows reset the label to "add" and hide both comment views, so a
                // reused row does not show another item's comment.
                holder.addCommentButton.setVisibility(View.GONE);
            }
        }
        else
        {
            // Comments are unavailable, hide the comment views
            holder.enteredCommentText.setVisibility(View.GONE);
            // Without the feature, both comment views stay hidden, even though a click listener
            // may remain from an earlier bind.
            holder.addCommentButton.setVisibility(View.GONE);
        }

        // The row position is stored as the comment control's tag. Nothing in this adapter reads
        // it back.
        holder.addCommentButton.setTag(position);

        return v;
    }

    /**
     * Caches the row's child views, so each bind avoids repeating findViewById lookups.
     */
    static class RefillRowHolder
    {
        TextView medicationName;
        TextView detailText;
        TextView refillsRemainingText;
        CheckBox selectCheckBox;
        TextView addCommentButton;
        TextView enteredCommentText;
    }
}

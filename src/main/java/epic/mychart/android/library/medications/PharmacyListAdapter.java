/*
 * Shows Pharmacy items as radio-button rows. It can add one extra last row that holds an EditText
 * for typing a pharmacy name. The selected index and the typed text are kept exclusive: setting an
 * index clears the typed text, and submitting typed text with Enter or Done sets the index to -1.
 * The adapter keeps a reference to the first free-text EditText it builds, and hasFreeText,
 * clearFreeText, commitFreeText and getFreeTextPharmacy all act on that view until reset drops it.
 */
package epic.mychart.android.library.medications;

import android.content.Context;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;

import java.util.ArrayList;

/**
 * Manages the state of the list of {@link Pharmacy}s in the pharmacy selection dialog.
 */
public class PharmacyListAdapter extends ArrayAdapter {
    /**
     * Position of the checked pharmacy row, where -1 means none is checked.
     */
    private int selectedIndex;
    /**
     * When true, one extra row follows the pharmacies, at position items.size().
     */
    private boolean showFreeTextRow;
    /**
     * The free-text EditText. It is null until that row is first built, and again after reset.
     */
    private EditText freeTextField;
    /**
     * Set to true when the user presses Enter or Done in the free-text field. commitFreeText and
     * reset clear it.
     */
    private boolean freeTextSubmitted;

    private final Context context;
    private final ArrayList items;


    public PharmacyListAdapter(Context context, int textViewResourceId, ArrayList items, int initialSelectedIndex, boolean showFreeTextRow) {
        super(context, textViewResourceId, items);
        this.context = context;
        this.items = items;
        this.selectedIndex = initialSelectedIndex;
        this.showFreeTextRow = showFreeTextRow;
    }

    @Override
    public int getCount() {
        // For example, 3 pharmacies with the extra row give a count of 4: positions 0 to 2 are
        // pharmacies and position 3 is the free-text row.
        if (showFreeTextRow) {
            return items.size() + 1;
        }
        return items.size();
    }

    @Override
    public int getViewTypeCount() {
        // Two view types let the list reuse a free-text row only in the free-text slot, and a
        // pharmacy row only in a pharmacy slot.
        if (showFreeTextRow) {
            return 2;
        }
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position just past the last pharmacy is the free-text type. getCount only
        // reaches that position when showFreeTextRow is true.
        if (position == items.size()) {
            return 1;
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        int itemViewType = getItemViewType(position);

        switch (itemViewType) {
            case 0:  // Pharmacy
                view = getPharmacyView(position, view, parent);
                break;
            case 1:  // Free text pharmacy
                view = getFreeTextView(view, parent);
                break;
        }

        return view;
    }

    private View getPharmacyView(int position, View view, ViewGroup parent) {
        PharmacyRowHolder holder;
        View v = view;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.wp_med_pharmacy_row, parent, false);
            holder = new PharmacyRowHolder();
            holder.nameText = v.findViewById(R.id.medicationpharmacyrow_text);
            holder.detailText = v.findViewById(R.id.medicationpharmacyrow_detailedText);
            holder.hoursText = v.findViewById(R.id.medicationpharmacyrow_hours);
            holder.selectRadioButton = v.findViewById(R.id.medicationpharmacyrow_selectRadioButton);
            v.setTag(holder);
        } else {
            holder = (PharmacyRowHolder) v.getTag();
        }

        Pharmacy pharmacy = (Pharmacy) items.get(position);
        holder.nameText.setText(pharmacy.getName());
        String hours = pharmacy.getHours();
        String address = pharmacy.getAddress();

        if (StringUtils.isBlank(hours)) {
            hours = context.getString(R.string.wp_medicationrefill_noPharmacyHour);
        }

        // A pharmacy with an empty id is a user-entered one. It shows a fixed label instead of its
        // address, and its hours are hidden, so the "no hours" fallback applies only to listed
        // pharmacies.
        if (!pharmacy.isIdEmpty()) {
            if (!StringUtils.isBlank(address)) {
                holder.detailText.setVisibility(View.VISIBLE);
                holder.detailText.setText(address);
            } else {
                holder.detailText.setVisibility(View.GONE);
            }
            holder.hoursText.setVisibility(View.VISIBLE);
            holder.hoursText.setText(hours);
        } else {
            // Free text pharmacy row
            holder.detailText.setText(R.string.wp_medicationrefill_userPharmacy);
            holder.detailText.setVisibility(View.VISIBLE);
            holder.hoursText.setVisibility(View.GONE);
        }
        // Only the row at selectedIndex is checked. After clearSelection sets -1, no radio button
        // is checked.
        holder.selectRadioButton.setChecked(position == this.selectedIndex);

        return v;

    }

    private View getFreeTextView(View view, ViewGroup parent) {
        View v = view;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The root of the free-text layout is the EditText itself, which is why the view is
            // cast directly below.
            v = vi.inflate(R.layout.wp_med_pharmacy_free_text_row, parent, false);
        }
        // The editor listener and the input filter are attached only when no field is stored yet.
        // Later binds return the given view without attaching them again.
        if (freeTextField == null) {
            freeTextField = (EditText) v;
            freeTextField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Hardware Enter arrives with a key event, while the keyboard's Done action
                    // may arrive with a null event, so both cases are checked.
                    if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                        freeTextSubmitted = true;
                        String text = v.getText().toString();
                        if (text.length() > 0) {
                            // Clearing the selection and then calling notifyDataSetChanged redraws
                            // the pharmacy rows with every radio button unchecked. The typed text
                            // is then written back into the field.
                            clearSelection();
                            PharmacyListAdapter.this.notifyDataSetChanged();
                            freeTextField.setText(text);
                        }
                    }
                    // Returning false leaves the action unconsumed, so the system's default
                    // handling for the key or action still runs.
                    return false;
                }
            });

            freeTextField.setFilters(new InputFilter[]{new CharacterSetInputFilter(context)});
        }
        return v;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public boolean hasFreeText() {
        // Whitespace-only text counts as having no free text.
        return freeTextField != null && !StringUtils.isBlank(freeTextField.getText());
    }

    /**
     * Erases any free text from the text field.
     */
    public void clearFreeText() {
        if (freeTextField != null) {
            freeTextField.getText().clear();
        }
    }

    /**
     * If the user has submitted free text, clears the list selection and keeps the typed text.
     */
    public void commitFreeText() {
        // Acts only after the user has submitted with Enter or Done. Non-empty text then clears
        // the selection, but notifyDataSetChanged is not called, so the radio buttons redraw only
        // when the list next refreshes.
        if (freeTextField != null && freeTextSubmitted) {
            String text = freeTextField.getText().toString();
            if (text.length() > 0) {
                clearSelection();
                freeTextField.setText(text);
            }
        } else {
            // Without a field, or without a submit, this only sets the submitted flag to false.
            freeTextSubmitted = false;
        }

    }

    /**
     * Removes any selected state of the list items.
     */
    public void clearSelection() {
        selectedIndex = -1;
    }

    public void setSelectedIndex(int index) {
        // No notifyDataSetChanged is called here, so the radio buttons update only when the list
        // is next redrawn.
        selectedIndex = index;

        // selecting a pharmacy clears any free text
        clearFreeText();
    }

    public void reset() {
        // Drops the stored field, so the next free-text bind adopts the view it is given and
        // attaches the listener and filter to it.
        freeTextField = null;
        freeTextSubmitted = false;
    }

    public Pharmacy getFreeTextPharmacy() {
        // Builds a Pharmacy from the typed text, which is the shape of a user-entered pharmacy.
        // Blank text gives null.
        if (freeTextField != null && !StringUtils.isBlank(freeTextField.getText()))
            return new Pharmacy(freeTextField.getText().toString());

        return null;
    }

    /**
     * Caches the pharmacy row's child views, so each bind avoids repeating findViewById lookups.
     */
    static class PharmacyRowHolder {
        TextView nameText;
        TextView detailText;
        TextView hoursText;
        RadioButton selectRadioButton;
    }
}

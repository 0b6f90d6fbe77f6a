/*
 * Binds a TextView to a single-choice AlertDialog and keeps the two in step. The text view first
 * shows the title resource; showDialog builds the dialog's rows from getItemText, with the row at
 * selectedIndex checked. A tap in the dialog goes through selectItem, which records the index and
 * writes that row's text into the text view; then the listener is called and the dialog is
 * dismissed. The dialog is built once and reused until setItems drops it, so its rows and checked
 * row are fixed when it is built. Subclasses can change the rows by overriding getItemCount and
 * getItemText.
 */
package epic.mychart.android.library.customviews;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick one item from a list in a dialog opened from a text view, which then shows
 * the picked item.
 */
public class SingleChoiceSelector<T> {
    protected final TextView textView;
    protected final int titleResId;
    /**
     * Holds a copy made in setItems, so later changes to the caller's list do not reach the
     * selector.
     */
    protected List<T> items = new ArrayList<>();
    /**
     * -1 means nothing is picked; showDialog passes it as the checked row, and -1 checks no row.
     */
    protected int selectedIndex = -1;
    /**
     * Null until the first showDialog, and null again after setItems; otherwise the same dialog is
     * shown each time.
     */
    protected AlertDialog dialog;
    private View.OnClickListener onItemSelectedListener;

    public SingleChoiceSelector(TextView textView, int titleResId) {
        this.textView = textView;
        this.titleResId = titleResId;
        // Until an item is picked, the text view shows the prompt.
        textView.setText(titleResId);
    }

    public TextView getTextView() {
        return textView;
    }

    public View getView() {
        return textView;
    }

    public void setItems(List<T> items) {
        this.items = new ArrayList<>(items);
        // Dropping the dialog makes the next showDialog rebuild the rows from the new list.
        // selectedIndex is kept, so it may now point at a different item, or past the end of a
        // shorter list.
        dialog = null;
    }

    protected int getItemCount() {
        return items.size();
    }

    protected String getItemText(int position) {
        // String.valueOf turns a null item into the text "null" rather than throwing.
        return String.valueOf(items.get(position));
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Picks the item and shows it in the text view; an index out of range clears the pick.
     */
    public void selectItem(int position) {
        // An index out of range resets selectedIndex but leaves the text view as it was. For
        // example, with 3 items, selectItem(1) shows item 1, and a later selectItem(3) sets -1
        // while the text view still shows item 1.
        if (position >= 0 && position < getItemCount()) {
            selectedIndex = position;
            textView.setText(getItemText(position));
        } else {
            selectedIndex = -1;
        }
    }

    public void setSelectedIndex(int position) {
        selectItem(position);
    }

    /**
     * The listener is told each time the user picks an item.
     */
    public void setOnItemSelectedListener(View.OnClickListener listener) {
        onItemSelectedListener = listener;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        setOnItemSelectedListener(listener);
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void showDialog(Activity activity, View view) {
        // The rows are read only here. A later selectItem call from code does not move the checked
        // row of a dialog that is being reused.
        if (dialog == null) {
            String[] texts = new String[getItemCount()];
            for (int i = 0; i < texts.length; i++) {
                texts[i] = getItemText(i);
            }
            dialog = new AlertDialog.Builder(activity)
                    .setTitle(titleResId)
                    .setSingleChoiceItems(texts, selectedIndex, (picked, which) -> {
                        // The index is recorded before the listener runs, so the listener can read
                        // getSelectedIndex. The listener gets the text view as its clicked view.
                        selectItem(which);
                        if (onItemSelectedListener != null) {
                            onItemSelectedListener.onClick(textView);
                        }
                        picked.dismiss();
                    })
                    .create();
            // Ties the dialog to the activity that first showed it; later calls reuse it even when
            // they pass another activity.
            dialog.setOwnerActivity(activity);
        }
        dialog.show();
    }

    public void show(Activity activity, View view) {
        showDialog(activity, view);
    }
}

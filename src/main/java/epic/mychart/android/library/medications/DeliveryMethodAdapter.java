/*
 * Binds a list of DeliveryMethod rows into delivery-method item views using the holder pattern of
 * ViewHolderArrayAdapter. createViewHolder caches a row's views once, and bindViewHolder casts
 * each row and hands it to bindDeliveryMethod. One address, fixed at construction, is shown under
 * every method except pickup. selectedPosition decides which row is checked.
 */
package epic.mychart.android.library.medications;

import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customadapters.ViewHolderArrayAdapter;

import java.util.List;

/**
 * An Adapter for binding delivery methods to views.
 */
public class DeliveryMethodAdapter extends ViewHolderArrayAdapter {
    /**
     * Shared by all rows; a blank value hides the address line for every method.
     */
    private String address;
    /**
     * List position of the checked row; a value that matches no position leaves every row
     * unchecked.
     */
    private int selectedPosition;

    public DeliveryMethodAdapter(Context context, List list,
                                 String address, int selectedPosition) {
        super(context, R.layout.wp_med_delivery_method_item, list);
        this.address = address;
        this.selectedPosition = selectedPosition;
    }

    @Override
    protected Object createViewHolder(View view) {
        ViewHolder vh = new ViewHolder();
        vh.container = view.findViewById(R.id.wp_deliverymethod_container);
        // Held as a TextView here but cast to CheckedTextView when bound, so the layout must use a
        // CheckedTextView for this id.
        vh.nameView = (TextView)view.findViewById(R.id.wp_deliverymethod_name);
        vh.addressView = (TextView)view.findViewById(R.id.wp_deliverymethod_address);
        return vh;
    }

    @Override
    protected void bindViewHolder(int pos, Object row, Object holderObj, Context context) {
        bindDeliveryMethod(pos, (DeliveryMethod) row, holderObj, context);
    }

    /**
     * Sets the position of the selected delivery method.
     * @param pos The position of the selected delivery method.
     */
    public void setSelectedPosition(int pos) {
        // Only stores the position; rows show the change the next time they are bound.
        selectedPosition = pos;
    }

    /**
     * Binds the given delivery method to its row views and marks it checked if it is selected.
     */
    protected void bindDeliveryMethod(int pos, DeliveryMethod row, Object holderObj, Context context) {
        ViewHolder holder = (ViewHolder)holderObj;
        String deliveryName = MedicationDisplayUtils.getDeliveryMethodText(getContext(), row.getDeliveryMethodType());
        // A method whose display text is blank hides its whole row, but its checked state is still
        // set afterwards.
        if (!StringUtils.isBlank(deliveryName) ) {
            holder.container.setVisibility(View.VISIBLE);
            holder.nameView.setText(deliveryName);
            if (row.getDeliveryMethodType() != DeliveryMethod.DeliveryMethodType.Pickup
                    && !StringUtils.isBlank(this.address)) {

                holder.addressView.setVisibility(View.VISIBLE);
                holder.addressView.setText(address);
            } else {
                holder.addressView.setVisibility(View.GONE);
            }
        } else {
            holder.container.setVisibility(View.GONE);
        }
        ((CheckedTextView)holder.nameView).setChecked(selectedPosition == pos);
    }

    private static class ViewHolder {
        View container;
        TextView nameView;
        TextView addressView;
    }
}

/*
 * Turns one medications reply into a single mixed list of objects shown by a RecyclerView: a
 * String is a section header, a medication or linked group is a card, and the placeholder and
 * footer enum constants stand for themselves. buildItems fills the list and stores the
 * confidential-medication settings; getItemViewType maps each entry's runtime class to an int,
 * onCreateViewHolder inflates the matching layout, and bindItem fills it. A given-medications
 * section with more than five entries keeps the extras hidden while collapsed, tracked by
 * collapsedStartIndex and hiddenCount, and onToggle flips that state.
 */
package com.brivitra.patientengagement.medications.viewadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.medications.R;
import com.brivitra.patientengagement.medications.models.EncounterSpecificLinkedMedicationsGroup;
import com.brivitra.patientengagement.medications.models.EncounterSpecificMedication;
import com.brivitra.patientengagement.medications.models.service.GetEncounterSpecificMedicationsResponse;
import com.brivitra.patientengagement.medications.views.AdditionalMedsButtonHolder;
import com.brivitra.patientengagement.medications.views.LinkedMedicationsHolder;
import com.brivitra.patientengagement.medications.views.MedicationHolder;
import com.brivitra.patientengagement.medications.views.MedicationsBaseHolder;
import com.brivitra.patientengagement.medications.views.PlaceholderHolder;
import com.brivitra.patientengagement.medications.views.SectionHeaderHolder;
import com.brivitra.patientengagement.medications.views.ToggleListener;

import java.util.ArrayList;
import java.util.List;

public class EncounterSpecificMedicationsRecyclerViewAdapter extends RecyclerView.Adapter implements ToggleListener {
    private IComponentHost componentHost;
    private Fragment fragment;
    /**
     * Mixed entries in display order, hidden ones included; each entry's class decides its row's
     * view type.
     */
    private List items;
    /**
     * Stays null when the encounter has no organization; passed to header and footer holders.
     */
    private IPETheme theme;
    private EncounterContext encounterContext;
    /**
     * Index in items of the first given medication past the fifth; while collapsed, adapter
     * positions at or after it shift by hiddenCount.
     */
    private int collapsedStartIndex;
    /**
     * Number of given medications beyond five; getItemCount leaves them out while collapsed.
     */
    private int hiddenCount;
    /**
     * Starts true, so the extra given medications begin hidden.
     */
    private boolean collapsed;
    private boolean highlightConfMeds;
    private List proxiesWhoCantAccessConfMeds;

    public EncounterSpecificMedicationsRecyclerViewAdapter(Context context, EncounterContext inpEncounterContext, GetEncounterSpecificMedicationsResponse inpResponse,
                                                           IComponentHost inpComponentHost, Fragment inpFragment) {
        this.items = new ArrayList();
        this.collapsedStartIndex = 0;
        this.hiddenCount = 0;
        this.collapsed = true;
        this.componentHost = inpComponentHost;
        this.fragment = inpFragment;
        this.encounterContext = inpEncounterContext;
        // Without an organization the theme is left null rather than dereferenced.
        if (this.encounterContext.getOrganization() != null) {
            this.theme = this.encounterContext.getOrganization().getTheme();
        }

        // Runs last because buildItems reads encounterContext for the patient.
        this.applyResponse(context, inpResponse);
    }

    @Override
    public int getItemCount() {
        // Example: 20 items with hiddenCount 3 report 17 while collapsed and 20 when expanded.
        return this.items.size() - (this.collapsed ? this.hiddenCount : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // While collapsed, skip over the hidden given medications
        if (this.collapsed && position >= this.collapsedStartIndex) {
            position += this.hiddenCount;
        }

        // Example: collapsedStartIndex 6 and hiddenCount 3 turn adapter position 6 into items
        // index 9, the entry right after the hidden ones.
        Object item = this.items.get(position);
        if (item instanceof String) {
            return EncounterSpecificMedicationsRecyclerViewAdapter.EncounterSpecificMedicationsViewType.toInt(EncounterSpecificMedicationsRecyclerViewAdapter.EncounterSpecificMedicationsViewType.SECTION_HEADER);
        } else if (item instanceof EncounterSpecificMedication) {
            return EncounterSpecificMedicationsRecyclerViewAdapter.EncounterSpecificMedicationsViewType.toInt(EncounterSpecificMedicationsRecyclerViewAdapter.EncounterSpecificMedicationsViewType.MEDICATION_CARD_CELL);
        } else if (item instanceof EncounterSpecificLinkedMedicationsGroup) {
            return EncounterSpecificMedicationsRecyclerViewAdapter.EncounterSpecificMedicationsViewType.toInt(EncounterSpecificMedicationsRecyclerViewAdapter.EncounterSpecificMedicationsViewType.LINKED_MEDICATION_CARD_CELL);
        } else {
            // Placeholder and footer entries are the enum constants themselves and report their
            // own value; any other class gives UNKNOWN.
            return item instanceof EncounterSpecificMedicationsRecyclerViewAdapter.EncounterSpecificMedicationsViewType ? EncounterSpecificMedicationsRecyclerViewAdapter.EncounterSpecificMedicationsViewType.toInt((EncounterSpecificMedicationsRecyclerViewAdapter.EncounterSpecificMedicationsViewType)item) : EncounterSpecificMedicationsRecyclerViewAdapter.EncounterSpecificMedicationsViewType.toInt(EncounterSpecificMedicationsRecyclerViewAdapter.EncounterSpecificMedicationsViewType.UNKNOWN);
        }
    }

    @Override
    public void onToggle() {
        this.collapsed = !this.collapsed;
        // Removing or inserting exactly the hidden range at collapsedStartIndex keeps the
        // RecyclerView's positions in step with getItemCount and the shifted lookups.
        if (this.collapsed) {
            this.notifyItemRangeRemoved(this.collapsedStartIndex, this.hiddenCount);
        } else {
            this.notifyItemRangeInserted(this.collapsedStartIndex, this.hiddenCount);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder returns only MedicationsBaseHolder instances, so the cast holds for
        // holders built by this adapter.
        this.bindItem((MedicationsBaseHolder)holder, position);
    }

    /**
     * Binds only when holder class and item class agree; a mismatch, such as an UNKNOWN row given
     * a header holder with a non-String item, leaves the holder unbound. The footer receives
     * hiddenCount as text together with the current collapsed state.
     */
    public void bindItem(MedicationsBaseHolder holder, int position) {
        // While collapsed, skip over the hidden given medications
        if (this.collapsed && position >= this.collapsedStartIndex) {
            position += this.hiddenCount;
        }

        Object _item = this.items.get(position);
        if (holder instanceof SectionHeaderHolder && _item instanceof String) {
            // Only the entry at items index 0 is bound without top padding.
            boolean showTopPadding = position != 0;
            ((SectionHeaderHolder)holder).bind((String)this.items.get(position), showTopPadding);
        } else if (holder instanceof MedicationHolder && _item instanceof EncounterSpecificMedication) {
            EncounterSpecificMedication med = (EncounterSpecificMedication)_item;
            MedicationHolder medHolder = (MedicationHolder)holder;
            medHolder.bind(new MedicationHolder.MedicationData(med, this.highlightConfMeds, this.proxiesWhoCantAccessConfMeds));

            // Inline education is attached only when isAvailable holds, after the regular data
            // bind.
            if (med.isAvailable()) {
                medHolder.bindInlineEducation(med, this.componentHost, this.encounterContext, this.fragment);
            }
        } else if (holder instanceof LinkedMedicationsHolder && _item instanceof EncounterSpecificLinkedMedicationsGroup) {
            LinkedMedicationsHolder linkedHolder = (LinkedMedicationsHolder)holder;
            linkedHolder.setComponentContext(this.componentHost, this.fragment, this.encounterContext);
            linkedHolder.bind(new LinkedMedicationsHolder.LinkedGroupData((EncounterSpecificLinkedMedicationsGroup)this.items.get(position), this.highlightConfMeds, this.proxiesWhoCantAccessConfMeds));
        } else if (holder instanceof PlaceholderHolder) {
            ((PlaceholderHolder)holder).bind("");
        } else if (holder instanceof AdditionalMedsButtonHolder) {
            ((AdditionalMedsButtonHolder)holder).bindWithCollapsed(String.valueOf(this.hiddenCount), this.collapsed);
        }

    }

    @Override
    public MedicationsBaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Ints with no matching constant come back as UNKNOWN.
        EncounterSpecificMedicationsViewType cellViewType = EncounterSpecificMedicationsRecyclerViewAdapter.EncounterSpecificMedicationsViewType.fromInt(viewType);
        // The switch uses ordinal, which equals each constant's value because they are declared in
        // value order 0 to 5; UNKNOWN, ordinal 0, falls to default and gets a section header
        // holder.
        switch (cellViewType.ordinal()) {
            case 1:
            default:
                View sectionHeaderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_med_encounterspecific_sectionheader, parent, false);
                return new SectionHeaderHolder(sectionHeaderView, this.theme, parent.getContext());
            case 2:
                View specificCard = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_med_encounterspecific_standard_cell, parent, false);
                return new MedicationHolder(specificCard, parent.getContext());
            case 3:
                View linkedCard = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_med_encounterspecific_linked_cell, parent, false);
                return new LinkedMedicationsHolder(linkedCard, parent.getContext());
            case 4:
                View _placeholderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_med_encounterspecific_placeholder_cell, parent, false);
                return new PlaceholderHolder(_placeholderView, parent.getContext());
            case 5:
                View additionalMedsButtonView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_med_encounterspecific_additional_medications_button_footer, parent, false);
                // The footer holder gets this adapter as its ToggleListener.
                return new AdditionalMedsButtonHolder(additionalMedsButtonView, this.theme, parent.getContext(), this);
        }
    }

    public void applyResponse(Context context, GetEncounterSpecificMedicationsResponse response) {
        // Pulls all five lists and both confidential-medication settings from the reply; the list
        // getters return the reply's own lists.
        this.buildItems(context, response.getMedications(), response.getLinkedMedications(), response.getPrnMedications(), response.getLinkedPrnMedications(), response.getHighlightConfMeds(), response.getProxiesWhoCantAccessConfMeds(), response.getGivenMedications());
    }

    public void buildItems(Context context, ArrayList medications, ArrayList linkedMedications, ArrayList prnMedications, ArrayList linkedPrnMedications, boolean highlightConfMeds, List proxiesWhoCantAccessConfMeds, List givenMedications) {
        // Replaces the list; collapsedStartIndex and hiddenCount are set only when a given section
        // exceeds five entries and otherwise keep their earlier values.
        this.items = new ArrayList();
        boolean showGivenMedicationsFirst = false;
        IPEPatient patient = this.encounterContext.getPatient();
        if (patient != null) {
            String nowContextId = patient.getNowContextId();
            // Given medications go first only when the patient's now-context id equals "2"; a null
            // patient or id puts them last.
            showGivenMedicationsFirst = nowContextId != null && nowContextId.equals("2");
        }

        // Given medications beyond the first five stay hidden behind the footer button until expanded
        if (showGivenMedicationsFirst && !givenMedications.isEmpty()) {
            this.items.add(context.getResources().getString(R.string.wp_medications_given_meds_header));
            if (givenMedications.size() > 5) {
                // Example: header at index 0 and 8 given medications give collapsedStartIndex 6,
                // items size 9 after addAll, hiddenCount 3, and the footer at index 9.
                this.collapsedStartIndex = this.items.size() + 5;
                this.items.addAll(givenMedications);
                this.hiddenCount = this.items.size() - this.collapsedStartIndex;
                // The footer follows the hidden entries, so while collapsed it lands at adapter
                // position collapsedStartIndex.
                this.items.add(EncounterSpecificMedicationsRecyclerViewAdapter.EncounterSpecificMedicationsViewType.ADDITIONAL_MEDICATIONS_FOOTER_BUTTON);
            } else {
                this.items.addAll(givenMedications);
            }
        }

        // The upcoming header is always added; the placeholder appears when both standard and
        // linked lists are empty, whatever the as-needed lists hold.
        this.items.add(context.getResources().getString(R.string.wp_medications_upcoming_meds_header));
        if (medications.isEmpty() && linkedMedications.isEmpty()) {
            this.items.add(EncounterSpecificMedicationsRecyclerViewAdapter.EncounterSpecificMedicationsViewType.PLACEHOLDER_CELL);
        } else {
            this.items.addAll(medications);
            this.items.addAll(linkedMedications);
        }

        // The as-needed section, header included, appears only when either as-needed list has
        // entries.
        if (!prnMedications.isEmpty() || !linkedPrnMedications.isEmpty()) {
            this.items.add(context.getResources().getString(R.string.wp_medications_as_needed_meds_header));
            this.items.addAll(prnMedications);
            this.items.addAll(linkedPrnMedications);
        }

        if (!showGivenMedicationsFirst && !givenMedications.isEmpty()) {
            this.items.add(context.getResources().getString(R.string.wp_medications_given_meds_header));
            if (givenMedications.size() > 5) {
                // Same collapse rule at the end of the list: a given header at index 3 and 7 given
                // medications give collapsedStartIndex 9 and hiddenCount 2.
                this.collapsedStartIndex = this.items.size() + 5;
                this.items.addAll(givenMedications);
                this.hiddenCount = this.items.size() - this.collapsedStartIndex;
                this.items.add(EncounterSpecificMedicationsRecyclerViewAdapter.EncounterSpecificMedicationsViewType.ADDITIONAL_MEDICATIONS_FOOTER_BUTTON);
            } else {
                this.items.addAll(givenMedications);
            }
        }

        // Stored after the list is built and read by bindItem for medication and linked rows.
        this.highlightConfMeds = highlightConfMeds;
        this.proxiesWhoCantAccessConfMeds = proxiesWhoCantAccessConfMeds;
    }

    /**
     * Row kinds with fixed int values, used as RecyclerView view types.
     */
    private static enum EncounterSpecificMedicationsViewType {
        UNKNOWN(0),
        SECTION_HEADER(1),
        MEDICATION_CARD_CELL(2),
        LINKED_MEDICATION_CARD_CELL(3),
        PLACEHOLDER_CELL(4),
        ADDITIONAL_MEDICATIONS_FOOTER_BUTTON(5);

        private final int value;

        private EncounterSpecificMedicationsViewType(int inpValue) {
            this.value = inpValue;
        }

        static int toInt(EncounterSpecificMedicationsViewType type) {
            return type.value;
        }

        /**
         * Any int outside 1 to 5, including 0, maps to UNKNOWN.
         */
        static EncounterSpecificMedicationsViewType fromInt(int inpValue) {
            switch (inpValue) {
                case 1:
                    return SECTION_HEADER;
                case 2:
                    return MEDICATION_CARD_CELL;
                case 3:
                    return LINKED_MEDICATION_CARD_CELL;
                case 4:
                    return PLACEHOLDER_CELL;
                case 5:
                    return ADDITIONAL_MEDICATIONS_FOOTER_BUTTON;
                default:
                    return UNKNOWN;
            }
        }
    }
}

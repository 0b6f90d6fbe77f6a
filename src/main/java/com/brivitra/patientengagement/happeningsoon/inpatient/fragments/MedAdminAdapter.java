/*
 * Shows a medication-administration event as RecyclerView rows built from a list of sections, each
 * holding ViewHolderType markers rather than data. buildItems makes the header section first, then
 * one section for the event's own medications and one per linked medication group. Every lookup
 * (view type, medication, group, indent) walks those sections by running row count to map a
 * position back to its marker. getMedicationAt and getLinkedGroupAt recover the data by replaying
 * the order buildItems used, so a change there must be matched in those walks. setEventDetails
 * rebuilds the sections and refreshes the list.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.inpatient.interfaces.MedAdminEventListener;
import com.brivitra.patientengagement.happeningsoon.inpatient.interfaces.ProviderClickListener;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEvent;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientMedAdminEventDetails;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientMedAdminEventDetails.LinkedMedicationsGroup;
import com.brivitra.patientengagement.happeningsoon.inpatient.views.HiddenMedicationsViewHolder;
import com.brivitra.patientengagement.happeningsoon.inpatient.views.InpatientMedAdminViewHolder;
import com.brivitra.patientengagement.happeningsoon.inpatient.views.LinkedMedicationsHeaderViewHolder;
import com.brivitra.patientengagement.happeningsoon.views.EventDetailsViewHolder;

import java.util.ArrayList;

public class MedAdminAdapter extends RecyclerView.Adapter {

    /**
     * Rows in section 0: 1 for HEADER, or 2 when HIDDEN_MED_HEADER is also shown; getMedicationAt
     * starts counting from here.
     */
    private int headerItemCount;
    private InpatientMedAdminEventDetails eventDetails;
    /**
     * Section objects in display order; section 0 is always the header section.
     */
    private ArrayList sections;
    private ProviderClickListener actionListener;
    /**
     * Used to resolve linked group titles from their order link type.
     */
    private Context context;
    private EncounterContext encounterContext;
    private InpatientEvent event;
    private IComponentHost mComponentHost;
    private Fragment mFragment;

    /**
     * Builds sections at once, so a null eventDetails still yields the single header row.
     */
    MedAdminAdapter(@Nullable EncounterContext encounterContext, @Nullable InpatientMedAdminEventDetails eventDetails, Context context, InpatientEvent event, ProviderClickListener actionListener, IComponentHost componentHost, Fragment fragment) {
        this.encounterContext = encounterContext;
        this.eventDetails = eventDetails;
        this.context = context;
        this.event = event;
        this.actionListener = actionListener;
        this.mComponentHost = componentHost;
        this.mFragment = fragment;
        buildItems();
    }

    /**
     * Markers stored in sections; getItemViewType maps four of them to the ints that
     * onCreateViewHolder tests.
     */
    private enum ViewHolderType {
        HEADER,
        HIDDEN_MED_HEADER,
        MED_INFO,
        ORDERING_PROVIDER,
        STATUS,
        LINKED_MEDICATIONS_HEADER
    }

    /**
     * One run of consecutive rows; isGroup marks rows from a linked medication group and is read
     * by isGroupAt and shouldIndent.
     */
    private class Section {
        private String title;
        private ArrayList items;
        private Boolean isGroup;

        Section(@Nullable String title, @NonNull ArrayList items, @Nullable Boolean isGroup) {
            this.title = title;
            this.items = items;
            this.isGroup = isGroup;
        }

        Boolean getIsGroup() {
            return isGroup;
        }

        ArrayList getItems() {
            return items;
        }
    }

    /**
     * Adds exactly one MED_INFO row per medication and ignores the instance itself;
     * getMedicationAt relies on this one-to-one match to find a row's medication.
     */
    private void addMedicationItem(@NonNull InpatientMedAdminEventDetails.MedicationInstance medInstance, @NonNull ArrayList medInstanceItems) {
        medInstanceItems.add(ViewHolderType.MED_INFO);
    }

    /**
     * Rebuilds from scratch, so repeated calls never duplicate rows.
     */
    private void buildItems() {
        sections = new ArrayList();
        ArrayList headerItems = new ArrayList<>();
        headerItems.add(ViewHolderType.HEADER);
        // The hidden-medications row appears only when details are loaded and the highlight flag
        // is set.
        if (eventDetails != null && eventDetails.isHighlightConfMeds()) {
            headerItems.add(ViewHolderType.HIDDEN_MED_HEADER);
        }
        headerItemCount = headerItems.size();
        sections.add(new Section(null, headerItems, false));
        if (eventDetails == null) {
            // Details have not been loaded. No details to display!
            return;
        }
        if (eventDetails.getMedications() != null) {
            ArrayList byItems = new ArrayList<>();
            for (InpatientMedAdminEventDetails.MedicationInstance medInstance : eventDetails.getMedications()) {
                addMedicationItem(medInstance, byItems);
            }
            // Empty lists add no section, so every section after the header has at least one row.
            if (byItems.size() > 0){
                sections.add(new Section(null, byItems, false));
            }
        }
        if (eventDetails.getLinkedMedications() != null) {
            for (InpatientMedAdminEventDetails.LinkedMedicationsGroup linkedMedicationsGroup : eventDetails.getLinkedMedications()) {
                if (linkedMedicationsGroup.getMedications() != null) {
                    ArrayList linkedMedsItems = new ArrayList<>();
                    for (InpatientMedAdminEventDetails.MedicationInstance medInstance : linkedMedicationsGroup.getMedications()) {
                        addMedicationItem(medInstance, linkedMedsItems);
                    }
                    // A group gets a header row only when it has an order link type; this is the
                    // same test hasGroupHeader applies, which getLinkedGroupAt uses to skip groups
                    // without one.
                    if (linkedMedsItems.size() > 0) {
                        String groupTitle = null;
                        if (linkedMedicationsGroup.getOrderLinkType() != null) {
                            groupTitle = linkedMedicationsGroup.getOrderLinkType().getName(context);
                            linkedMedsItems.add(0, ViewHolderType.LINKED_MEDICATIONS_HEADER);
                        }
                        sections.add(new Section(groupTitle, linkedMedsItems, true));
                    }
                }
            }
        }
    }

    /**
     * Finds the section holding position by running totals: with section sizes 1, 2 and 3,
     * position 2 gives totals 1 and then 3, so the second section is chosen.
     */
    private Boolean isGroupAt(int position) {
        int count = 0;
        for (Section sec : (ArrayList<Section>) sections){
            count += sec.getItems().size();
            if (count > position) {
                return sec.getIsGroup();
            }
        }
        throw new IllegalStateException("Unable to determine IsGroup for position");
    }

    /**
     * Skips section 0 and counts from 1, so after the header section's k rows the positions are
     * off by the header count. Groups are matched by the order of their header rows, and groups
     * that have no header row are skipped when the group index advances.
     */
    private LinkedMedicationsGroup getLinkedGroupAt (int position) {
        int count = 0;
        LinkedMedicationsGroup linkedMedicationsGroupToReturn = null;
        int currentGroupIndex = 0;
        for (int i = 1; i < sections.size(); i++) {
            Section sec = (Section) sections.get(i);
            for (ViewHolderType type : (ArrayList<ViewHolderType>) sec.getItems()) {
                if (type == ViewHolderType.LINKED_MEDICATIONS_HEADER) {
                    // Assumes the header rows appear in the same order as
                    // getLinkedMedicationsGroups(). Groups without a header row are skipped.
                    while (!hasGroupHeader(eventDetails.getLinkedMedications().get(currentGroupIndex))) {
                        ++currentGroupIndex;
                    }
                    linkedMedicationsGroupToReturn = eventDetails.getLinkedMedications().get(currentGroupIndex);
                    ++currentGroupIndex;
                }
                count = count + 1;
                if (position == count) {
                    return linkedMedicationsGroupToReturn;
                }
            }
        }
        return linkedMedicationsGroupToReturn;
    }

    /**
     * Must stay in step with buildItems: a group has a header row only with a non-null order link
     * type and at least one medication.
     */
    private boolean hasGroupHeader(LinkedMedicationsGroup group) {
        return group.getOrderLinkType() != null && group.getMedications() != null
                && !group.getMedications().isEmpty();
    }

    /**
     * Flattens all medications in the order buildItems emitted MED_INFO rows, top-level first and
     * then each group, and walks rows from headerItemCount, taking the next medication at each
     * MED_INFO row. With one header row and medications A and B, position 1 gives A and position 2
     * gives B; a group header row returns the last medication passed.
     */
    private InpatientMedAdminEventDetails.MedicationInstance getMedicationAt(int position) {
        int count = headerItemCount;
        InpatientMedAdminEventDetails.MedicationInstance medicationToReturn = null;
        int currentMedicationIndex = 0;
        // copy so the event details' own medication list is not modified
        ArrayList allMedications = new ArrayList<>();
        if (eventDetails.getMedications() != null) {
            allMedications.addAll(eventDetails.getMedications());
        }
        if (eventDetails.getLinkedMedications() != null) {
            for (LinkedMedicationsGroup linkedMedicationsGroup : eventDetails.getLinkedMedications()) {
                if (linkedMedicationsGroup.getMedications() != null) {
                    allMedications.addAll(linkedMedicationsGroup.getMedications());
                }
            }
        }
        for (int i = 1; i < sections.size(); i++) {
            Section sec = (Section) sections.get(i);
            for (int j = 0; j < sec.getItems().size(); j++) {
                ViewHolderType type = (ViewHolderType) sec.getItems().get(j);
                if (type == ViewHolderType.MED_INFO) {
                    medicationToReturn = (InpatientMedAdminEventDetails.MedicationInstance) allMedications.get(currentMedicationIndex);
                    ++currentMedicationIndex;
                }
                if (position == count) {
                    return medicationToReturn;
                }
                count = count + 1;
            }
        }
        return medicationToReturn;
    }

    /**
     * Header rows and the first row after them are never indented. In a group section the first
     * two rows are not indented and later ones are: a group whose header sits at position 3
     * indents from position 5. A non-group section indents its rows only when it has more than
     * one.
     */
    private Boolean shouldIndent(int position) {
        if (position < headerItemCount + 1) {
            return false;
        }
        int count = 0;
        for (Section sec : (ArrayList<Section>) sections) {
            int newCount = count + sec.getItems().size();
            if (newCount > position) {
                if (sec.getIsGroup()) {
                    return position > count + 1;
                } else {
                    return sec.getItems().size() > 1;
                }
            }
            count = newCount;
        }
        // Only reached for positions past the last row.
        return true;
    }

    @Override
    public int getItemCount() {
        // Sum of all section sizes, so it matches the positions the lookups walk.
        int count = 0;
        for (Section sec : (ArrayList<Section>) sections) {
            count += sec.getItems().size();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int count = 0;
        for (Section sec : (ArrayList<Section>) sections) {
            count += sec.getItems().size();
            if (count > position) {
                // The row's index within its section is position minus the rows in earlier
                // sections.
                ViewHolderType medAdminItemType = (ViewHolderType) sec.getItems().get(position - (count - sec.getItems().size()));

                // These ints must equal the ones onCreateViewHolder tests; ORDERING_PROVIDER and
                // STATUS have no mapping here.
                switch (medAdminItemType) {
                    case MED_INFO:
                        return 1;
                    case HEADER:
                        return 0;
                    case LINKED_MEDICATIONS_HEADER:
                        return 4;
                    case HIDDEN_MED_HEADER:
                        return 5;
                    default:
                        break;
                }
            }
        }
        // shouldn't ever get here
        throw new IllegalStateException("Unable to determine viewtype for position");
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The theme stays null when there is no organization context or organization.
        ContextProvider contextProvider = ContextProvider.getInstance();
        OrganizationContext orgContext = contextProvider.getOrganizationContext();
        IPEOrganization org = null;
        if (orgContext != null) {
            org = orgContext.getOrganization();
        }
        IPETheme theme = null;
        if (org != null) {
            theme = org.getTheme();
        }
        holder.itemView.setBackgroundColor(holder.itemView.getResources().getColor(R.color.wp_White));
        // Dispatches by holder class rather than view type; the medication holder must also
        // implement MedAdminEventListener for this cast to succeed.
        if (holder instanceof InpatientMedAdminViewHolder) {
            MedAdminEventListener listener = (MedAdminEventListener) holder;
            // Each of these three helpers walks all sections again, so binding one medication row
            // takes time in proportion to the total row count.
            InpatientMedAdminEventDetails.MedicationInstance med = getMedicationAt(position);
            Boolean isGroup = isGroupAt(position);
            Boolean shouldIndent = shouldIndent(position);
            // configure the viewholder
            listener.bindMedicationInstance(med, encounterContext, isGroup, theme, actionListener, shouldIndent, eventDetails);
            ((InpatientMedAdminViewHolder) holder).setupInlineEducation(med, mComponentHost, encounterContext, mFragment);
        }
        if (holder instanceof EventDetailsViewHolder) {
            ((EventDetailsViewHolder) holder).bind(event);
        }
        if (holder instanceof LinkedMedicationsHeaderViewHolder) {
            ((LinkedMedicationsHeaderViewHolder) holder).bindGroup(getLinkedGroupAt(position), theme);
        }
        // This holder is only created when eventDetails was non-null with the highlight flag set,
        // so eventDetails is set here.
        if (holder instanceof HiddenMedicationsViewHolder) {
            ((HiddenMedicationsViewHolder) holder).bind(eventDetails.isHighlightConfMeds(), eventDetails.getProxiesWhoCantAccessConfMeds(), theme);
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                         int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Tests the ints returned by getItemViewType: 0 header, 5 hidden-medications header, 1
        // medication, 4 group header.
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.event_details_header_view_holder, parent, false);
            return new EventDetailsViewHolder(view);
        } else if (viewType == 5) {
            View view = inflater.inflate(R.layout.event_details_med_admin_hidden_header, parent, false);
            return new HiddenMedicationsViewHolder(view);
        } else if (viewType == 1) {
            View view = inflater.inflate(R.layout.event_details_med_admin_info, parent, false);
            return new InpatientMedAdminViewHolder(view);
        } else if (viewType == 4) {
            View view = inflater.inflate(R.layout.event_details_section_header, parent, false);
            return new LinkedMedicationsHeaderViewHolder(view);
        } else {
            throw new IllegalArgumentException("Invalid Viewtype");
        }
    }

    /**
     * Replaces the details and rebuilds all sections, so headerItemCount and every position lookup
     * reflect the new data.
     */
    public void setEventDetails(InpatientMedAdminEventDetails eventDetails) {
        this.eventDetails = eventDetails;
        buildItems();
        this.notifyDataSetChanged();
    }

}

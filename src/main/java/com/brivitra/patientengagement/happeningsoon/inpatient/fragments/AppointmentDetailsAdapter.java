/*
 * Turns one inpatient event's appointment or surgery details into a flat list of typed rows and
 * shows them in a RecyclerView. rebuildItems puts a header row first, then appends titled sections
 * of procedure, provider and instruction rows. It runs from the constructor and again from each
 * details setter, so the list follows the latest details. onCreateViewHolder picks a layout and
 * holder class from the row's int view type. onBindViewHolder casts the holder back by that same
 * type and fills it from the row's ListItem, using the organization theme read from the shared
 * ContextProvider.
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
import com.brivitra.patientengagement.happeningsoon.inpatient.interfaces.ProviderClickListener;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientAppointmentEventDetails;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEvent;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEventDetailsAppointmentProcedure;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEventDetailsProvider;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEventDetailsSurgicalProcedure;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientSurgeryEventDetails;
import com.brivitra.patientengagement.happeningsoon.inpatient.views.InstructionsViewHolder;
import com.brivitra.patientengagement.happeningsoon.inpatient.views.LinkedMedicationsHeaderViewHolder;
import com.brivitra.patientengagement.happeningsoon.inpatient.views.ProcedureViewHolder;
import com.brivitra.patientengagement.happeningsoon.inpatient.views.ProviderViewHolder;
import com.brivitra.patientengagement.happeningsoon.views.EventDetailsViewHolder;

import java.util.ArrayList;

public class AppointmentDetailsAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * Only one of these drives the list: when both are set, rebuildItems uses appointmentDetails
     * and ignores surgeryDetails.
     */
    private InpatientAppointmentEventDetails appointmentDetails;
    private InpatientSurgeryEventDetails surgeryDetails;
    private IComponentHost mComponentHost;
    private Fragment mFragment;

    /**
     * Holds ListItem rows in display order; stays null when the constructor gets a null context,
     * until a setter rebuilds it.
     */
    private ArrayList items;
    private ProviderClickListener actionListener;
    private EncounterContext encounterContext;
    /**
     * Bound to the header row on every bind of position 0.
     */
    private InpatientEvent event;

    /**
     * With a null context no list is built here, so getItemCount reports 0 until
     * setAppointmentDetails or setSurgeryDetails runs rebuildItems.
     */
    AppointmentDetailsAdapter(@Nullable EncounterContext encounterContext, Context context, InpatientEvent event, ProviderClickListener actionListener, IComponentHost componentHost, Fragment fragment) {
        this.encounterContext = encounterContext;
        this.context = context;
        this.event = event;
        this.actionListener = actionListener;
        mComponentHost = componentHost;
        mFragment = fragment;
        if (context != null) {
            rebuildItems();
        }
    }

    /**
     * The int values are the RecyclerView view types returned by getItemViewType and tested in
     * onCreateViewHolder and onBindViewHolder, so they must stay distinct.
     */
    private enum ViewHolderType {
        HEADER(0),
        SECTION(1),
        PROCEDURE(2),
        PROCEDURE_NOTE(3),
        PROVIDER(4),
        INSTRUCTIONS(5);

        private int value;

        ViewHolderType(int value){
            this.value = value;

        }

        int getValue(){ return this.value; }
    }

    /**
     * One display row: viewType says which of the other fields is filled, and each factory method
     * below sets only that field, leaving the rest null or 0.
     */
    private static class ListItem {
        int viewType;
        int titleRes;
        InpatientEventDetailsAppointmentProcedure procedure;
        InpatientEventDetailsSurgicalProcedure surgicalProcedure;
        InpatientEventDetailsProvider provider;
        String procedureNote;
        String plainInstruction;
        String richInstruction;

        static ListItem createHeaderItem() {
            ListItem listItem = new ListItem();
            listItem.viewType = ViewHolderType.HEADER.getValue();
            return listItem;
        }

        static ListItem createSectionItem(int titleRes) {
            ListItem listItem = new ListItem();
            listItem.viewType = ViewHolderType.SECTION.getValue();
            listItem.titleRes = titleRes;
            return listItem;
        }

        static ListItem createAppointmentProcedureItem(InpatientEventDetailsAppointmentProcedure procedure) {
            ListItem listItem = new ListItem();
            listItem.viewType = ViewHolderType.PROCEDURE.getValue();
            listItem.procedure = procedure;
            return listItem;
        }

        /**
         * Shares the PROCEDURE type with appointment procedures; onBindViewHolder tells them apart
         * by which of procedure and surgicalProcedure is non-null.
         */
        static ListItem createSurgicalProcedureItem(InpatientEventDetailsSurgicalProcedure surgicalProcedure) {
            ListItem listItem = new ListItem();
            listItem.viewType = ViewHolderType.PROCEDURE.getValue();
            listItem.surgicalProcedure = surgicalProcedure;
            return listItem;
        }

        /**
         * Used for visit-type names when there are no procedures; it gets its own type but the
         * same ProcedureViewHolder, which then only shows the name.
         */
        static ListItem createProcedureNoteItem(String procedureNote) {
            ListItem listItem = new ListItem();
            listItem.viewType = ViewHolderType.PROCEDURE_NOTE.getValue();
            listItem.procedureNote = procedureNote;
            return listItem;
        }

        static ListItem createProviderItem(InpatientEventDetailsProvider provider) {
            ListItem listItem = new ListItem();
            listItem.viewType = ViewHolderType.PROVIDER.getValue();
            listItem.provider = provider;
            return listItem;
        }

        /**
         * The text goes into exactly one of two fields, so the bind step can choose HTML or plain
         * rendering by which one is non-null.
         */
        static ListItem createInstructionItem(String plainText, boolean richText) {
            ListItem listItem = new ListItem();
            listItem.viewType = ViewHolderType.INSTRUCTIONS.getValue();
            if (richText) {
                listItem.richInstruction = plainText;
            } else {
                listItem.plainInstruction = plainText;
            }
            return listItem;
        }
    }

    /**
     * Appends appointment sections after the header in the order procedures, providers,
     * instructions, each with a title row only when it has content. For example, 2 procedures, 1
     * provider, patient notes and HTML instructions give 8 rows here, 9 with the header.
     */
    private void addAppointmentItems() {
        if (appointmentDetails.hasProcedures()) {
            items.add(ListItem.createSectionItem(R.string.wp_happening_soon_appointment_details_procedures));
            for (InpatientEventDetailsAppointmentProcedure procedure : appointmentDetails.getProcedures()) {
                items.add(ListItem.createAppointmentProcedureItem(procedure));
            }
        } else if (appointmentDetails.hasVisitTypeNames()) {
            items.add(ListItem.createSectionItem(R.string.wp_happening_soon_appointment_details_procedures));
            for (String procedureNote : appointmentDetails.getVisitTypeNames()) {
                items.add(ListItem.createProcedureNoteItem(procedureNote));
            }
        }

        if (appointmentDetails.hasProviders()) {
            items.add(ListItem.createSectionItem(R.string.wp_happening_soon_appointment_details_providers));
            // Rows come from getUniqueProviders rather than the raw provider list.
            for (InpatientEventDetailsProvider provider : appointmentDetails.getUniqueProviders()) {
                items.add(ListItem.createProviderItem(provider));
            }
        }

        if (appointmentDetails.hasInstructions() || appointmentDetails.hasPatientNotes()) {
            items.add(ListItem.createSectionItem(R.string.wp_happening_soon_appointment_details_instructions));
            // Patient notes, always plain text, come before the instructions row.
            if (appointmentDetails.hasPatientNotes()) {
                items.add(ListItem.createInstructionItem(appointmentDetails.getPatientNotes(), false));
            }
            if (appointmentDetails.hasInstructions()) {
                // HTML instructions win over plain ones; if hasInstructions is true but both
                // getters return null, this branch adds no instruction row after the title.
                if (appointmentDetails.getInstructionsHTML() != null) {
                    items.add(ListItem.createInstructionItem(appointmentDetails.getInstructionsHTML(), true));
                } else if (appointmentDetails.getInstructions() != null) {
                    items.add(ListItem.createInstructionItem(appointmentDetails.getInstructions(), false));
                }
            }
        }
    }

    /**
     * Same layout as addAppointmentItems but with surgical procedure rows, no visit-type fallback
     * and no patient notes; instructions still prefer HTML over plain text.
     */
    private void addSurgeryItems() {
        if (surgeryDetails.hasProcedures()) {
            items.add(ListItem.createSectionItem(R.string.wp_happening_soon_appointment_details_procedures));
            for (InpatientEventDetailsSurgicalProcedure procedure : surgeryDetails.getProcedures()) {
                items.add(ListItem.createSurgicalProcedureItem(procedure));
            }
        }

        if (surgeryDetails.hasProviders()) {
            items.add(ListItem.createSectionItem(R.string.wp_happening_soon_appointment_details_providers));
            for (InpatientEventDetailsProvider provider : surgeryDetails.getUniqueProviders()) {
                items.add(ListItem.createProviderItem(provider));
            }
        }

        if (surgeryDetails.hasInstructions()) {
            items.add(ListItem.createSectionItem(R.string.wp_happening_soon_appointment_details_instructions));
            if (surgeryDetails.hasInstructions()) {
                if (surgeryDetails.getInstructionsHTML() != null) {
                    items.add(ListItem.createInstructionItem(surgeryDetails.getInstructionsHTML(), true));
                } else if (surgeryDetails.getInstructions() != null) {
                    items.add(ListItem.createInstructionItem(surgeryDetails.getInstructions(), false));
                }
            }
        }
    }

    /**
     * Replaces the list rather than appending, so calling it again never duplicates rows; the
     * header row is added even before any details arrive, giving a one-row list.
     */
    private void rebuildItems() {
        items = new ArrayList();
        items.add(ListItem.createHeaderItem());

        // Appointment details take precedence: surgery rows are built only while
        // appointmentDetails is null.
        if (appointmentDetails != null) {
            addAppointmentItems();
        } else if (surgeryDetails != null) {
            addSurgeryItems();
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Returning 0 while items is null keeps RecyclerView from asking for any row before the
        // first build.
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // -1 matches no ViewHolderType; it is only returned while items is null, when getItemCount
        // already reports no rows.
        if (items != null) {
            return ((ListItem)items.get(position)).viewType;
        } else {
            return -1;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The theme stays null when there is no organization context or organization; only section
        // title rows use it.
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
        // Sets the row background on every bind, whatever the view type.
        holder.itemView.setBackgroundColor(holder.itemView.getResources().getColor(R.color.wp_White));
        // Each branch's cast must match the holder onCreateViewHolder created for the same type,
        // or a ClassCastException follows.
        int viewType = ((ListItem) items.get(position)).viewType;
        if (viewType == ViewHolderType.HEADER.getValue()) {
            ((EventDetailsViewHolder) holder).bind(event);
        } else if (viewType == ViewHolderType.SECTION.getValue()) {
            String sectionTitle = holder.itemView.getContext().getString(((ListItem)items.get(position)).titleRes);
            ((LinkedMedicationsHeaderViewHolder) holder).bindHeader(sectionTitle, theme);
        } else if (viewType == ViewHolderType.PROCEDURE.getValue()) {
            ProcedureViewHolder procedureViewHolder = (ProcedureViewHolder) holder;
            InpatientEventDetailsAppointmentProcedure procedure = ((ListItem)items.get(position)).procedure;
            InpatientEventDetailsSurgicalProcedure surgicalProcedure = ((ListItem)items.get(position)).surgicalProcedure;
            // A PROCEDURE row has only one of these set, so one pair of bind calls runs; inline
            // education is wired before the procedure text is bound.
            if (procedure != null) {
                procedureViewHolder.bindInlineEducation(procedure, mComponentHost, encounterContext, mFragment);
                procedureViewHolder.bindAppointmentProcedure(procedure);
            }
            if (surgicalProcedure != null) {
                procedureViewHolder.bindInlineEducation(surgicalProcedure, mComponentHost, encounterContext, mFragment);
                procedureViewHolder.bindSurgicalProcedure(surgicalProcedure);
            }
        } else if (viewType == ViewHolderType.PROCEDURE_NOTE.getValue()) {
            String procedureName = ((ListItem)items.get(position)).procedureNote;
            ((ProcedureViewHolder) holder).setProcedureName(procedureName);
        } else if (viewType == ViewHolderType.PROVIDER.getValue()) {
            InpatientEventDetailsProvider provider = ((ListItem)items.get(position)).provider;
            ((ProviderViewHolder) holder).bind(provider, encounterContext, actionListener);
        } else if (viewType == ViewHolderType.INSTRUCTIONS.getValue()) {
            ListItem listItem = ((ListItem)items.get(position));
            InstructionsViewHolder instructionsViewHolder = (InstructionsViewHolder) holder;
            // HTML rendering takes the encounter context; plain text does not.
            if (listItem.richInstruction != null) {
                instructionsViewHolder.showHtmlInstructions(listItem.richInstruction, encounterContext);
            } else if (listItem.plainInstruction != null) {
                instructionsViewHolder.showPlainInstructions(listItem.plainInstruction);
            }
        } else {
            // Reached only for a view type that no ListItem factory produces.
            throw new IllegalArgumentException("Invalid Viewtype");
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                         int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == ViewHolderType.HEADER.getValue()) {
            View view = inflater.inflate(R.layout.event_details_header_view_holder, parent, false);
            return new EventDetailsViewHolder(view);
        } else if (viewType == ViewHolderType.SECTION.getValue()) {
            View view = inflater.inflate(R.layout.event_details_section_header, parent, false);
            return new LinkedMedicationsHeaderViewHolder(view);
        } else if (viewType == ViewHolderType.PROCEDURE.getValue() || viewType == ViewHolderType.PROCEDURE_NOTE.getValue()) {
            View view = inflater.inflate(R.layout.event_details_appointment_procedure, parent, false);
            return new ProcedureViewHolder(view);
        } else if (viewType == ViewHolderType.PROVIDER.getValue()) {
            View view = inflater.inflate(R.layout.event_details_appointment_provider, parent, false);
            return new ProviderViewHolder(view);
        } else if (viewType == ViewHolderType.INSTRUCTIONS.getValue()) {
            View view = inflater.inflate(R.layout.event_details_appointment_instructions_view_holder, parent, false);
            return new InstructionsViewHolder(view);
        } else {
            throw new IllegalArgumentException("Invalid Viewtype");
        }
    }

    /**
     * Rebuilds the whole list from the new details; appointment details set here also hide any
     * surgery details set earlier.
     */
    void setAppointmentDetails(InpatientAppointmentEventDetails appointmentDetails) {
        this.appointmentDetails = appointmentDetails;
        rebuildItems();
        this.notifyDataSetChanged();
    }

    /**
     * Has no visible effect while appointmentDetails is non-null, since rebuildItems prefers it.
     */
    void setSurgeryDetails(InpatientSurgeryEventDetails surgeryDetails) {
        this.surgeryDetails = surgeryDetails;
        rebuildItems();
        this.notifyDataSetChanged();
    }

}

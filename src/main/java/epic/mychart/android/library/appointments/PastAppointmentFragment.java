/*
 * Shows the visit summary of one past appointment, which is passed in through the fragment
 * arguments. newInstance parcels the appointment into the arguments. onCreateView inflates the
 * layout, caches the widgets and reads the appointment back, and onViewCreated then runs bindData.
 * bindData fills the header (visit type, provider, department, dates, external organizations) and
 * picks one body: a see-website message, one clickable row per AVS PDF, or sections in the order
 * getSectionTypes returns. The host context must implement PastAppointmentListener, which onAttach
 * checks, and PDF row clicks reach the host by index.
 */
package epic.mychart.android.library.appointments;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.AvsPdf;
import epic.mychart.android.library.appointments.Models.PastAppointment;
import epic.mychart.android.library.appointments.Models.Vitals;
import epic.mychart.android.library.fragments.HostedFragment;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.medications.Medication;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.utilities.ColorUtil2;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.SessionState;
import epic.mychart.android.library.utilities.TemperatureUtil;
import epic.mychart.android.library.utilities.TextViewUtil;

import java.util.List;

/**
 * A fragment that shows the visit summary of a past appointment.
 */
public class PastAppointmentFragment extends HostedFragment {
    /**
     * A PastAppointmentListener interface to handle click events for the fragment.
     */
    public interface PastAppointmentListener {
        /**
         * Indicates that an AVS PDF has been clicked.
         * @param index Index of the AVS PDF in list
         */
        void onAvsPdfClick(int index);
    }

    /**
     * Bundle key that newInstance writes and onCreateView reads; both sides must use this same key
     * or the appointment is never found.
     */
    private final static String APPOINTMENT_KEY = "epic.mychart.android.library.appointments$appointment";
    /**
     * Read from the arguments in onCreateView and left null when the key is absent; bindData then
     * hides the whole scroll container.
     */
    private PastAppointment pastAppointment;
    private NestedScrollView scrollContainer;
    private TextView visitTypeText;
    private TextView dateText;
    private TextView providerNameText;
    private TextView departmentNameText;
    private LinearLayout visitSummaryContainer;
    /**
     * Host context cast in onAttach and cleared in onDetach; only the AVS PDF row clicks use it.
     */
    private PastAppointmentListener listener;
    private ImageView externalIcon;
    private TextView externalOrgText;

    /**
     * Get an instance of PastAppointmentFragment.
     * @param appointment An appointment to be read
     * @return A PastAppointmentFragment.
     */
    public static PastAppointmentFragment newInstance(Appointment appointment) {
        // Setup the arguments.
        Bundle args = new Bundle();
        args.putParcelable(APPOINTMENT_KEY, appointment);

        // Add the arguments to create the fragment.
        PastAppointmentFragment fragment = new PastAppointmentFragment();
        // Arguments are kept across fragment recreation, so the appointment is restored from the
        // arguments rather than held in a constructor.
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the listener fails here at attach time, with a
            // message naming the host and the required interface.
            listener = (PastAppointmentListener) context;
        } catch (ClassCastException ex) {
            throw new ClassCastException(context.toString() + " must implement " + PastAppointmentListener.class.getName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.wp_apt_avs_notes_fragment, container, false);

        // Define some widgets
        scrollContainer = rootView.findViewById(R.id.wp_PastAppointment_Parent);
        visitTypeText = rootView.findViewById(R.id.wp_PastAppointment_VisitType);
        dateText = rootView.findViewById(R.id.wp_PastAppointment_Date);
        providerNameText = rootView.findViewById(R.id.wp_PastAppointment_ProviderName);
        departmentNameText = rootView.findViewById(R.id.wp_PastAppointment_DepartmentName);
        visitSummaryContainer = rootView.findViewById(R.id.wp_PastAppointment_VisitSummary);
        externalIcon = rootView.findViewById(R.id.wp_PastAppointment_ExtIcon);
        externalOrgText = rootView.findViewById(R.id.wp_PastAppointment_ExtOrg);

        //get arguments
        Bundle args = getArguments();
        if (args != null && args.containsKey(APPOINTMENT_KEY)) {
            pastAppointment = args.getParcelable(APPOINTMENT_KEY);
        }

        // Branded background is applied only when a theme is active; otherwise the layout's own
        // colors stay.
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            rootView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            scrollContainer.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindData();
    }

    /**
     * Fills every view once they exist; needs both the appointment and a context, and otherwise
     * hides the scroll container so nothing half-filled shows.
     */
    private void bindData() {
        Context context = getContext();
        if (pastAppointment != null && context != null) {
            scrollContainer.setVisibility(View.VISIBLE);

            //visit type
            String visitTypeText = pastAppointment.isPastAdmission() ?
                pastAppointment.getHospitalVisitDisplay().getString(context) :
                pastAppointment.getTypeDisplay().getString(context);
            // Admissions show the hospital-visit display text; every other appointment shows its
            // type display text.
            TextViewUtil.setText(this.visitTypeText, visitTypeText);

            //provider
            Provider provider = pastAppointment.getPrimaryProvider();
            // A missing primary provider gives an empty name rather than skipping the view.
            String providerNameString = provider != null ? provider.getName() : "";
            TextViewUtil.setText(providerNameText, providerNameString);

            //dept name
            String departmentNameString = pastAppointment.isPastAdmission() ?
                    pastAppointment.getLocationName() : provider != null ? provider.getDepartmentName() : "";
            // Admissions use the location name; other visits use the provider's department, or an
            // empty string when there is no provider.
            TextViewUtil.setText(departmentNameText, departmentNameString);

            //date
            String date = "";
            // Each admission date line is added only when that date exists. The newline is added
            // only if an admission line came first. With both dates the text has two lines. With
            // only a discharge date it has one line and no leading newline.
            if (pastAppointment.isPastAdmission()) {
                if (pastAppointment.getAdmissionDate() != null) {
                    date += context.getString(
                        R.string.wp_appointment_admission_date_string,
                        DateUtil.formatDateType(context, pastAppointment.getAdmissionDate(), DateUtil.DateFormatType.LONG)
                    );
                }

                if (pastAppointment.getDischargeDate() != null) {
                    if (!StringUtils.isBlank(date)) {
                        date += "\n";
                    }
                    date += context.getString(
                        R.string.wp_appointment_discharged_date_string,
                        DateUtil.formatDateType(context, pastAppointment.getDischargeDate(), DateUtil.DateFormatType.LONG)
                    );
                }
            } else {
                // Appointments without a time show the long date alone; timed ones show the medium
                // date with the time.
                DateUtil.DateFormatType dateFormatType = pastAppointment.isTimeNull() ?
                        DateUtil.DateFormatType.LONG : DateUtil.DateFormatType.MEDIUM_DATE_AND_TIME;
                date = DateUtil.formatDateType(context, pastAppointment.getAdjustedDateTime(), dateFormatType);
            }
            TextViewUtil.setText(dateText, date);

            // external org
            if (!SessionState.hasFeatures2017(AuthenticateResponse.Available2017Features.H2G_ENABLED) || !pastAppointment.getPrimaryOrganizationInfo().isExternal()) {
                // Hide the external org views if H2G is not supported or if the organization is not external.
                externalIcon.setVisibility(View.GONE);
                externalOrgText.setVisibility(View.GONE);
            } else {
                // Reached only when the H2G feature is on and the primary organization is
                // external. A null list leaves both views with their layout visibility.
                List<OrganizationInfo> organizationInfoList = pastAppointment.getOrganizationInfoList();
                if (organizationInfoList != null) {
                    // Show external org info only if there is an organization list to show.
                    externalIcon.setVisibility(View.VISIBLE);
                    externalOrgText.setVisibility(View.VISIBLE);
                    StringBuilder orgNames = new StringBuilder();
                    // Names are joined with a newline between them and none after the last: three
                    // organizations A, B, C give "A\nB\nC".
                    for (int i = 0; i < organizationInfoList.size(); i++) {
                        orgNames.append(organizationInfoList.get(i).getOrganizationName());
                        if (i != organizationInfoList.size() - 1) {
                            orgNames.append("\n");
                        }
                    }
                    externalOrgText.setText(orgNames.toString());
                    // The logo comes from the primary organization, not from the entries of the
                    // list.
                    CommunityUtil.loadOrganizationLogo(getContext(), pastAppointment.getPrimaryOrganizationInfo(), externalIcon);
                }
            }

            // Header text colors are themed here; section headers are themed separately as each
            // section is built.
            IPETheme theme = ContextProvider.getCurrentTheme();
            if (theme != null) {
                this.visitTypeText.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
                providerNameText.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            }

            // Exactly one body is built. Without displayable details, only the see-website text
            // appears. A non-empty PDF list shows PDF rows only and no sections. For example, an
            // ED visit without PDFs gets the see-website text.
            if (!hasDisplayableDetails(pastAppointment)) {
                addSeeWebsiteItem(visitSummaryContainer);
            } else if (pastAppointment.getAvsPdfs() != null && pastAppointment.getAvsPdfs().size() > 0) {
                addAvsPdfItems();
            } else {
                addSectionsByType();
            }
        } else {
            scrollContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Any non-empty PDF list counts as displayable. Without one, only visits that are neither ED
     * visits, surgeries nor admissions have details to show.
     */
    private boolean hasDisplayableDetails(PastAppointment pastAppt) {
        if (pastAppt.getAvsPdfs() != null && pastAppt.getAvsPdfs().size() > 0) {
            return true;
        }
        return !pastAppt.isEdVisit() && !pastAppt.isSurgery() && !pastAppt.isPastAdmission();
    }


    /**
     * A plain section is the clickable form with no image and a null listener, so it has no click
     * handler.
     */
    private void addTextSection(LayoutInflater inflater, ViewGroup parent, String headerText, String detailText) {
        addClickableSection(inflater, parent, headerText, detailText, null, null);
    }

    /**
     * The listener is set on the detail container that addSectionContainer returns, so only the
     * item area responds to taps.
     */
    private void addClickableSection(LayoutInflater inflater, ViewGroup parent, String headerText, String detailText, Drawable image, View.OnClickListener listener) {
        LinearLayout itemContainer = addSectionContainer(inflater, parent, headerText, image);
        itemContainer.setOnClickListener(listener);
        addDetailItem(inflater, itemContainer, detailText);
    }

    /**
     * The items are shown through toString, so any list type works. Calling size requires a
     * non-null list.
     */
    private void addListSection(LayoutInflater inflater, ViewGroup parent, String headerText, List items) {
        LinearLayout itemContainer = addSectionContainer(inflater, parent, headerText, null);
        int size = items.size();
        if (size > 0) {
            // Every item after the first gets a separator before it, whether or not that item's
            // text is then shown: n items give n-1 separators.
            for (int i = 0; i < size; i++) {
                if (i != 0) {
                    itemContainer.addView(inflater.inflate(R.layout.wp_thin_separator, parent, false));
                }

                String text = items.get(i).toString();
                if (!StringUtils.isBlank(text)) {
                    addDetailItem(inflater, itemContainer, text);
                }
            }
        } else {
            // An empty list still shows its header plus one detail item, which addDetailItem turns
            // into the no-data text.
            addDetailItem(inflater, itemContainer, "");
        }
    }

    /**
     * Builds a section shell. A null header hides the header view and a null image hides the image
     * view. The shell is added to parent before returning, and callers put their items into the
     * returned inner container.
     */
    private LinearLayout addSectionContainer(LayoutInflater inflater, ViewGroup parent, String headerText, Drawable image) {
        View sectionViewHolder = inflater.inflate(R.layout.wp_apt_past_appointment_section, parent, false);

        TextView headerTextView = sectionViewHolder.findViewById(R.id.PastAppointment_SectionHeader);
        if (headerText != null) {
            headerTextView.setText(headerText);
        } else {
            headerTextView.setVisibility(View.GONE);
        }

        ImageView imageView = sectionViewHolder.findViewById(R.id.wp_item_image);
        if (image != null) {
            imageView.setImageDrawable(image);
        } else {
            imageView.setVisibility(View.GONE);
        }

        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            headerTextView.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }

        parent.addView(sectionViewHolder);
        return sectionViewHolder.findViewById(R.id.wp_appointment_detail_item_container);
    }

    /**
     * itemText must be non-null because length is called on it. An empty string shows the no-data
     * text in the muted vital-label color.
     */
    private void addDetailItem(LayoutInflater inflater, LinearLayout parent, String itemText) {
        TextView textView = (TextView) inflater.inflate(R.layout.wp_apt_past_detail_item, parent, false);
        if (itemText.length() > 0) {
            textView.setText(itemText);
        } else {
            textView.setText(R.string.wp_pastappointment_nodata);
            textView.setTextColor(ColorUtil2.getColor(getResources(), R.color.wp_PastAppointments_VitalLabelsTextColor));
        }
        parent.addView(textView);
    }


    /**
     * Adds nothing when the fragment has no activity, for example once detached, because the
     * inflater comes from the activity.
     */
    private void addSeeWebsiteItem(ViewGroup parent) {
        //return if the activity is null
        Activity activity = getActivity();
        if (activity == null)
            return;

        LayoutInflater inflater = activity.getLayoutInflater();
        TextView textView = (TextView) inflater.inflate(R.layout.wp_apt_past_detail_item, parent, false);
        textView.setText(R.string.wp_pastappointment_seewebsite);
        parent.addView(textView);
    }

    /**
     * Sections appear in the order getSectionTypes returns, and each type adds one section. The
     * reason, diagnosis and medication lists are sized directly, so they must be non-null.
     */
    private void addSectionsByType() {
        //return if the activity is null
        Activity activity = getActivity();
        if (activity == null)
            return;

        LayoutInflater inflater = activity.getLayoutInflater();

        List<PastAppointment.SectionType> sectionTypeList = pastAppointment.getSectionTypes();
        for (PastAppointment.SectionType sectionType : sectionTypeList) {
            switch (sectionType) {
                case PatientInstructions: {
                    String title = getString(R.string.wp_pastappointment_patientinstructions);
                    addTextSection(inflater, visitSummaryContainer, title, pastAppointment.getPatientInstructionText());
                    break;
                }
                case FollowUp: {
                    String title = getString(R.string.wp_pastappointment_followupinstructions);
                    addTextSection(inflater, visitSummaryContainer, title, pastAppointment.getFollowUpInstructions());
                    break;
                }
                case Vitals: {
                    addVitalsSection(inflater, visitSummaryContainer);
                    break;
                }
                case ReasonForVisit: {
                    int count = pastAppointment.getReasons().size();
                    // The plural form follows the list size: one reason picks the singular title,
                    // and zero or several pick the forms the resource defines for those counts.
                    String title = getResources().getQuantityString(R.plurals.wp_pastappointment_reasons, count);
                    addListSection(inflater, visitSummaryContainer, title, pastAppointment.getReasons());
                    break;
                }
                case Diagnosis: {
                    int count = pastAppointment.getDiagnoses().size();
                    String title = getResources().getQuantityString(R.plurals.wp_pastappointment_diagnosis, count);
                    addListSection(inflater, visitSummaryContainer, title, pastAppointment.getDiagnoses());
                    break;
                }
                case Medications: {
                    int count = pastAppointment.getMedications().size();
                    String title = getResources().getQuantityString(R.plurals.wp_pastappointment_medications, count);
                    addMedicationsSection(inflater, visitSummaryContainer, title, pastAppointment.getMedications());
                    break;
                }
            }
        }
    }

    /**
     * Adds one clickable row per PDF. Each row has no header and uses the PDF's toString as its
     * text.
     */
    private void addAvsPdfItems() {
        // Return if the activity is null.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Set the icons.
        final Drawable icon = ContextCompat.getDrawable(getActivity(), R.drawable.wp_icon_statements);
        // The icon is tinted once and then shared by every row in the loop below.
        UiUtil.tintWithThemeColor(getContext(), icon);

        LayoutInflater inflater = activity.getLayoutInflater();

        // Loop through the list of AVS PDF's.
        List<AvsPdf> avsPdfs = pastAppointment.getAvsPdfs();
        for (int i = 0; i < avsPdfs.size(); i++) {
            // Each pass gets its own final copy of the position, so every row reports its own
            // index rather than the final loop value.
            final int index = i;
            AvsPdf pdf = avsPdfs.get(index);
            addClickableSection(inflater, visitSummaryContainer, null, pdf.toString(), icon, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Forwards to the host set in onAttach; the index matches the position in
                    // getAvsPdfs.
                    listener.onAvsPdfClick(index);
                }
            });
        }
    }

    /**
     * Returns true at the first medication with a warning; an empty list gives false.
     */
    private boolean containsWarnings(List<Medication> meds) {
        for (Medication med : meds) {
            if (med.hasWarning()) {
                return true;
            }
        }
        return false;
    }

    private void addMedicationsSection(LayoutInflater inflater, ViewGroup parent, String headerText, List<Medication> items) {
        // The whole section is skipped unless the MEDSREVIEW account check passes for the current
        // user.
        if (!SessionState.isAccountAt("MEDSREVIEW", SessionState.getCurrentUserIndex())) {
            return;
        }
        boolean containsWarnings = containsWarnings(items);
        if (!containsWarnings) {
            // Without any warnings the medications use the generic list layout, each shown through
            // toString.
            addListSection(inflater, parent, headerText, items);
            return;
        }

        View medsViewHolder = inflater.inflate(R.layout.wp_apt_past_medications, parent, false);

        TextView headerTextView = medsViewHolder.findViewById(R.id.PastAppointment_MedicationsHeader);
        headerTextView.setText(headerText);
        // The holder is attached before it is filled; the warning message applies to the whole
        // list.
        parent.addView(medsViewHolder);

        TextView warningsMessageView = medsViewHolder.findViewById(R.id.wp_pastappointment_warningsholder);
        warningsMessageView.setText(R.string.wp_pastappointment_duplicatemedswarning);

        LinearLayout itemContainer = medsViewHolder.findViewById(R.id.wp_appointment_meds_item_container);
        for (int i = 0; i < items.size(); i++) {
            if (i != 0) {
                itemContainer.addView(inflater.inflate(R.layout.wp_thin_separator, parent, false));
            }

            Medication med = items.get(i);
            String text = med.toString();
            // Only a medication with a warning and non-empty text gets the warning row. A
            // medication with a warning but empty text falls through to addDetailItem, which shows
            // the no-data text.
            if (med.hasWarning() && text.length() > 0) {
                View warningsView = inflater.inflate(R.layout.wp_apt_past_detail_item_warning, itemContainer, false);
                TextView warningTextView = warningsView.findViewById(R.id.wp_PastAppointment_Section_Item_Warning_Text);

                warningTextView.setText(text);
                itemContainer.addView(warningsView);
            } else {
                addDetailItem(inflater, itemContainer, text);
            }
        }

        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            headerTextView.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
    }

    private void addVitalsSection(LayoutInflater inflater, ViewGroup parent) {
        Vitals data = this.pastAppointment.getVitals();

        // The two-argument inflate attaches the layout to parent and returns parent itself, so the
        // lookups below search the whole visit summary container.
        View sectionViewHolder = inflater.inflate(R.layout.wp_apt_pastappointment_vitals, parent);

        TextView headerTextView = sectionViewHolder.findViewById(R.id.wp_appointment_past_vitals_header);
        // The header's plural form follows the number of vitals recorded.
        headerTextView.setText(getResources().getQuantityString(R.plurals.wp_pastappointment_vitals, data.countVitals()));

        TextView noDataView = sectionViewHolder.findViewById(R.id.PastAppointment_VitalsNoData);
        View dataView = sectionViewHolder.findViewById(R.id.PastAppointment_Vitals);
        TextView bpTextView = sectionViewHolder.findViewById(R.id.PastAppointment_BPText);
        TextView pulseTextView = sectionViewHolder.findViewById(R.id.PastAppointment_PulseText);
        TextView tempTextView = sectionViewHolder.findViewById(R.id.PastAppointment_TempText);
        TextView respTextView = sectionViewHolder.findViewById(R.id.PastAppointment_RespirationText);
        TextView heightTextView = sectionViewHolder.findViewById(R.id.PastAppointment_HeightText);
        TextView weightTextView = sectionViewHolder.findViewById(R.id.PastAppointment_WeightText);

        // With at least one vital, every field is shown and each blank one reads as no reading.
        // Temperature is formatted before the blank check.
        if (data.hasAnyVital()) {
            noDataView.setVisibility(View.GONE);
            dataView.setVisibility(View.VISIBLE);

            bpTextView.setText(valueOrNoReading(data.getBloodPressure()));
            pulseTextView.setText(valueOrNoReading(data.getPulse()));
            tempTextView.setText(valueOrNoReading(TemperatureUtil.formatTemperature(data.getTemperature())));
            respTextView.setText(valueOrNoReading(data.getResp()));
            heightTextView.setText(valueOrNoReading(data.getHeight()));
            weightTextView.setText(valueOrNoReading(data.getWeight()));

        } else {
            // No vitals recorded: hide the vitals view and style the "no data" text.
            dataView.setVisibility(View.GONE);
            noDataView.setTextColor(ColorUtil2.getColor(getResources(), R.color.wp_PastAppointments_VitalLabelsTextColor));
        }

        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            // The themed background is set on the data view even when that view is hidden.
            dataView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            headerTextView.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
    }

    /**
     * Null or blank values become the no-reading text. getContext must be non-null here, which
     * holds because bindData checks the context before building sections.
     */
    private String valueOrNoReading(String value) {
        return StringUtils.isBlank(value) ? getContext().getString(R.string.wp_pastappointment_vital_noreading) : value;
    }
}

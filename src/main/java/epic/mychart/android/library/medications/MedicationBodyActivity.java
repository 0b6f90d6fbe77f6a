package epic.mychart.android.library.medications;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.AuditUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.dialogs.AlertDialogs;
import epic.mychart.android.library.general.AuditLogEntry;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.ActivityUtil;
import epic.mychart.android.library.utilities.ColorUtil2;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.TextViewUtil;

import java.util.Date;

/**
 * Shows the details of a single medication.
 */
public class MedicationBodyActivity extends TitledMyChartActivity
{
    private Medication currentMedication;
    private boolean canRefill;
    private TextView prescribedDateText;
    private ProviderImageView prescriberImageView;
    private TextView refillsText;
    private View pharmacyLayout;
    private LinearLayout warningsHolder;
    private int iconSize;
    private TextView receivedFromText;
    private ImageView externalDataIcon;
    private boolean isAdmittedForMedRefill;
    private boolean isH2GEnabled;

    public static Intent createIntent(Context oContext, String sTitle, int iImageResID) {
        return null;
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.wp_med_medication_body;
    }

    @Override
    protected boolean onRetainedState(Object retainedState)
    {
        return false;
    }

    @Override
    public void onInitialize(Bundle savedInstanceState)
    {
        super.onInitialize(savedInstanceState);

        // The extras bundle must carry a parcelable under "Medication"; without it the
        // organization check below dereferences null.
        currentMedication = getIntent().getExtras().getParcelable("Medication");

        // A medication refill is possible only if refills are allowed and the account has the refill feature.
        canRefill = Session.isRxRefillAllowed() && Session.isCurrentAccount("MEDSREFILL");

        // A missing flag reads as false, so callers that are not in the admitted refill flow need
        // not set it.
        isAdmittedForMedRefill = getIntent().getExtras().getBoolean(".medications.MedicationBodyActivity#isAdmittedForMedRefill");
        isH2GEnabled = Session.hasFeatures2017(AuthenticateResponse.Available2017Features.H2G_ENABLED);

        // Ensure that there is always an OrganizationInfo, defaulting to a non-external organization.
        if (currentMedication.getOrganization() == null)
        {
            OrganizationInfo oi = new OrganizationInfo();
            oi.setExternal("false");
            currentMedication.setOrganization(oi);
        }

        // Don't allow server handled refills for medications from an external organization.
        if (isH2GEnabled && currentMedication.getOrganization().isExternal())
        {
            canRefill = false;
        }

        TextViewUtil.logAudit(new AuditLogEntry(AuditUtil.LogType.Medication, AuditUtil.CommandActionType.Get, "medication details"));

        // The dimension is read once and then reused for every tinted icon this screen draws.
        iconSize = (int) getResources().getDimension(R.dimen.wp_textview_icon_size);
    }

    @Override
    protected boolean hasRequiredData() {
        // Everything shown comes with the intent's medication; nothing is fetched.
        return currentMedication != null;
    }

    @Override
    protected void onSaveContent(Bundle outState) {

    }

    @Override
    protected void onRestoreContent(Bundle savedInstanceState) {

    }

    @Override
    protected boolean isContentReady() {
        return false;
    }

    @Override
    protected Object getRetainedState() {
        return null;
    }

    @Override
    protected void onInitialize() {

    }

    public void onRefreshContent() {

    }

    @Override
    protected void onContentReady()
    {
        // The title is the medications list feature name rather than the product name, which goes
        // in its own header view.
        setTitle(BaseFeatureType.MEDICATIONS_LIST.getName(this));

        // Get all of the page fields
        warningsHolder = (LinearLayout) findViewById(R.id.wp_medicationbody_warningsholder);
        prescribedDateText = (TextView) findViewById(R.id.wp_medicationbody_prescribeddate);
        prescriberImageView = (ProviderImageView) findViewById(R.id.wp_medicationbody_prescriberimage);
        refillsText = (TextView) findViewById(R.id.wp_medicationbody_refills);
        pharmacyLayout = findViewById(R.id.wp_medicationbody_pharmacylayout);
        receivedFromText = (TextView) findViewById(R.id.wp_medication_received_from);
        externalDataIcon = (ImageView)findViewById(R.id.wp_external_data_icon);
        IPETheme theme = ContextProvider.getCurrentTheme();
        if(theme != null){
            findViewById(R.id.wp_medicationbody_container).setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        // Fill out the page fields from the medication
        bindMedication(currentMedication);
    }

    /**
     * Fills the product, common name, rx number, source, refills, pharmacy and status sections.
     * Refills and pharmacy are bound before the status, because a pending update or a future start
     * date hides the pharmacy layout afterwards, and that hiding must win.
     */
    private void bindMedication(Medication selectedMedication)
    {
        TextView productNameText = (TextView) findViewById(R.id.wp_medicationbody_productname);
        productNameText.setText(MedicationDisplayUtils.getMedicationDisplayName(selectedMedication, this));

        // Add the common name, if one is provided
        String sCommonName = MedicationDisplayUtils.getMedicationSubtext(selectedMedication, this);
        TextView commonNameText = (TextView) findViewById(R.id.wp_medicationbody_commonname);
        if (!StringUtils.isBlank(sCommonName))
        {
            commonNameText.setText(sCommonName);
        }
        else
        {
            commonNameText.setVisibility(View.GONE);
        }

        // Add the rx number
        String sRxNumberText = selectedMedication.getPrescriptionNumber();
        TextView rxNumberTextView = (TextView) findViewById(R.id.wp_medicationbody_prescriptionnumber);
        // When the prescription number is blank the view is hidden, so the formatted label never
        // shows an empty number.
        TextViewUtil.setLabelOrHide(rxNumberTextView, sRxNumberText, getString(R.string.wp_medicationbody_rxlabel, sRxNumberText));

        // This reads the organization from the field rather than the parameter; both point to the
        // same object only because the only caller passes currentMedication.
        bindExternalSource(currentMedication.getOrganization());

        bindRefills(selectedMedication);
        bindPharmacy(selectedMedication);

        // Load the page theme
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null)
        {
            productNameText.setTextColor(theme.getBrandedColor(this, IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }

        // This must run after bindPharmacy, because a pending update or a future start date hides
        // pharmacyLayout afterwards.
        bindMedicationStatus(selectedMedication);
    }

    /**
     * Binds appropriate messaging and warnings for the status of this medication.
     * @param selectedMedication The medication being shown.
     */
    private void bindMedicationStatus(Medication selectedMedication)
    {
        // Get the inflater so we can dynamically add any warnings
        LayoutInflater inflater = getLayoutInflater();

        // Get the views we may end up hiding or showing
        View instructionsView = findViewById(R.id.wp_medicationbody_instructionscard);
        View priorAuthHelp = findViewById(R.id.wp_medicationbody_priorauthhelp);

        // If we have a pend update for this medication, really the only thing we should be showing is the warning about that.
        if (selectedMedication.hasPendingUpdate())
        {
            // With a pending update, instructions and the prescriber card are hidden and no author
            // or date text is bound. Only the warning and any duplicate warning remain.
            pharmacyLayout.setVisibility(View.GONE);
            instructionsView.setVisibility(View.GONE);
            findViewById(R.id.wp_medicationbody_prescribercard).setVisibility(View.GONE);

            String sPendingUpdateText = getString(R.string.wp_medicationbody_pendUpdateWarning);
            String sPendingUpdateExplanation = getString(R.string.wp_medicationbody_pendUpdateHelp);
            View inflatedPendUpdateView = createWarningView(inflater, sPendingUpdateText, sPendingUpdateExplanation);

            warningsHolder.addView(inflatedPendUpdateView);
        }
        else
        {
            // If the user hasn't started taking it yet, warn them
           boolean isActive = selectedMedication.isActive();
            // The warning needs an inactive medication whose start date is strictly after the
            // current time. A null start date never warns.
            if (!isActive && selectedMedication.getStartDate() != null &&
                    selectedMedication.getStartDate().after(new Date()))
            {
                pharmacyLayout.setVisibility(View.GONE);
                View startDateView = createWarningView(inflater, getString(R.string.wp_medicationbody_futureStartDateWarning, DateUtil.formatDate(this, selectedMedication.getStartDate(), DateUtil.DateFormatType.LONG)), null);
                warningsHolder.addView(startDateView);
            }

            // Show the See Instructions text, if provided
            TextView instructions = (TextView) findViewById(R.id.wp_medicationbody_instructions);
            // If the instruction text from MedicationUtil is blank, the whole card is hidden
            // instead of showing it empty.
            TextViewUtil.setCardTextOrHide(findViewById(R.id.wp_medicationbody_instructionscard), instructions, MedicationDisplayUtils.getOrderInstructions(selectedMedication, this));

            // Add flag for any prior auth warnings
            if (selectedMedication.hasPriorAuthWarning())
            {
                priorAuthHelp.setVisibility(View.VISIBLE);
            }

            // Get the date the order was authorized
            Date authorizedDate = null;
            if (selectedMedication.getAuthorizedDate() != null)
            {
                authorizedDate = selectedMedication.getAuthorizedDate();
            }

            // Bind the authorized date and provider image or just documented by without date info
            if (selectedMedication.getAuthorType() != null)
            {
                switch (selectedMedication.getAuthorType())
                {
                    // Patient-reported medications show a "documented by" line with no approval
                    // date, even when an authorized date exists.
                    case kWPMedReportedPatient:
                        prescribedDateText.setText(getString(R.string.wp_medicationbody_documented_by, selectedMedication.getAuthorName()));
                        bindPrescriberImage(prescriberImageView);
                        break;
                    default:
                        bindApprovedDate(authorizedDate);
                }
            }
            else
            {
                bindApprovedDate(authorizedDate);
            }

        }

        // Check for a duplicate medication and show a warning
        if (selectedMedication.isPossibleDuplicate())
        {
            // The wording depends on H2G because with it enabled duplicates may come from
            // community sources. The explanation is the same either way.
            String sDuplicateText = getString(isH2GEnabled ? R.string.wp_medicationbody_community_possibleduplicate_warning : R.string.wp_medicationbody_possibleduplicate_warning);
            String sDuplicateExplanation = getString(R.string.wp_medicationbody_possibleduplicate_explanation);
            View duplicateView = createWarningView(inflater, sDuplicateText, sDuplicateExplanation);
            warningsHolder.addView(duplicateView);
        }
    }

    private void openRefillList() {
        Intent i = new Intent(this, MedRefillListActivity.class);
        i.putExtra("SelectMedication", currentMedication);
        startActivity(i);
    }

    /**
     * Binds the refills text, its sub-text and the refill button. If there is no sub-text and
     * MedicationUtil.j returns false, the whole container is hidden and the button is never
     * configured.
     */
    private void bindRefills(Medication medication) {
        // Fill out the refills text
        View refillsContainer = findViewById(R.id.wp_medicationbody_refilltextcontainer);
        TextView moreInfoRefills = (TextView) findViewById(R.id.wp_medicationbody_refills_subtext);

        // Compute suppress more info button value
        String subText = MedicationDisplayUtils.getRefillText(medication, this);
        boolean hasSubText = !StringUtils.isBlank(subText);
        // The third argument is true only when refilling is allowed and there is no sub-text. The
        // returned flag decides whether the sub-text sits under the refills text or replaces it.
        boolean shouldSuppressMoreInfoButton = MedicationDisplayUtils.applyRefillButtonState(refillsText, medication, !hasSubText && canRefill, this, isAdmittedForMedRefill);

        // Setting sub-text if sub-text is not blank
        if (hasSubText)
        {
            // If suppressed, set the sub-text (text under Refills text)
            if (shouldSuppressMoreInfoButton)
            {
                moreInfoRefills.setVisibility(View.VISIBLE);
                moreInfoRefills.setText(subText);
            }
            else
            {
                // Otherwise the sub-text replaces the refills text
                refillsText.setText(subText);

                // ...and set the refills text color.
                if (MedicationDisplayUtils.isZeroRefills(medication) || (medication.hasRefillAlert() && medication.getRefillAlert() != null))
                {
                    refillsText.setTextColor(ColorUtil2.getColor(this, R.color.wp_notification));
                }
                else
                {
                    // Otherwise, set to normal color
                    refillsText.setTextColor(ColorUtil2.getColor(this, R.color.wp_refilltextcolor));
                }
            }
        }
        else if (!shouldSuppressMoreInfoButton)
        {
            refillsContainer.setVisibility(View.GONE);
            return;
        }

        // Apply theme settings
        final View refillsFrame = findViewById(R.id.wp_medicationbody_refillsframe);
        TextView refillButtonText = (TextView) findViewById(R.id.wp_medicationbody_refillbutton_text);

        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null)
        {
            refillButtonText.setTextColor(theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR));
        }

        // Hide the refill button if refills aren't allowed or the medication is from an external organization
        if (!canRefill || currentMedication.getOrganization().isExternal())
        {
            refillsFrame.setVisibility(View.GONE);
        }
        else
        {
            // Disable the refill button if the patient is admitted or the medication can't be refilled
            PatientAccess context = Session.getCurrentPatientAccess();
            // A null patient access counts as not admitted.
            boolean contextModeAdmitted = context != null && context.isAdmitted();

            // When disabled, both the frame and the text are disabled and given the disabled icon
            // tint, so the onRefillButtonClick handler does not react.
            if (contextModeAdmitted || this.isAdmittedForMedRefill || !medication.canRequestRefill())
            {
                refillButtonText.setText(CustomStrings.resolveString(this, CustomStrings.StringType.RX_REFILL_BUTTON_TEXT_DISABLED));
                ActivityUtil.setTintedIcon(this, refillButtonText, R.drawable.wp_icon_refresh_alt, iconSize, ColorUtil2.getColor(this, R.color.wp_DisabledButtonColor));
                refillsFrame.setEnabled(false);
                refillButtonText.setEnabled(false);
            }
            else
            {
                refillButtonText.setText(CustomStrings.resolveString(this, CustomStrings.StringType.RX_REFILL_BUTTON_TEXT_ENABLED));
                // Without a theme the enabled icon is not set here, so whatever icon the layout
                // defines stays.
                if (theme != null)
                {
                    int tintColor = theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR);
                    ActivityUtil.setTintedIcon(this, refillButtonText, R.drawable.wp_icon_refresh_alt, iconSize, tintColor);
                }
                refillsFrame.setEnabled(true);
                refillButtonText.setEnabled(true);
            }
        }
    }

    private void bindExternalSource(OrganizationInfo organizationInfo)
    {
        // After onInitialize fills in a default organization this is not null for the current
        // medication, so the guard covers other callers only.
        if (organizationInfo == null)
        {
            return;
        }

        // Set the external text
        if (organizationInfo.isExternal())
        {
            receivedFromText.setText(organizationInfo.getOrganizationName());
            receivedFromText.setVisibility(View.VISIBLE);
            externalDataIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            receivedFromText.setVisibility(View.GONE);
            externalDataIcon.setVisibility(View.GONE);
        }

    }

    /**
     * Binds the pharmacy name, phone and address. The layout is hidden when there is no pharmacy
     * or none of the three fields has a value.
     */
    private void bindPharmacy(Medication medication)
    {
        // Get the pharmacy information
        final Pharmacy pharmacy = medication.getPharmacy();
        if (pharmacy != null)
        {
            // Get the pharmacy name
            String sPharmacyName = pharmacy.getName();
            TextView pharmacyName = (TextView) findViewById(R.id.wp_medicationbody_pharmacyname);
            TextViewUtil.setTextOrHide(pharmacyName, sPharmacyName);

            // Bind the phone text and call button
            TextView pharmacyPhone = (TextView) findViewById(R.id.wp_medicationbody_pharmacyphone);
            View pharmacyCallButton = findViewById(R.id.wp_medicationbody_pharmacycallbutton);
            TextView pharmacyCallText = (TextView) pharmacyCallButton.findViewById(R.id.wp_medicationbody_pharmacycalltext);
            final String phoneNumber = pharmacy.getPhone();
            if (!StringUtils.isBlank(phoneNumber))
            {
                // Apply formatting
                IPETheme theme = ContextProvider.getCurrentTheme();
                if (theme != null)
                {
                    int color = theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR);
                    ActivityUtil.setTintedIcon(this, pharmacyCallText, R.drawable.wp_icon_call, iconSize, color);
                }

                // Add onclick listener to call the pharmacy
                pharmacyPhone.setText(phoneNumber);
                pharmacyPhone.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        ActivityUtil.handleClick(view);
                        // This uses the number captured when binding, not one re-read from the
                        // pharmacy on click.
                        TextViewUtil.callPhone(MedicationBodyActivity.this, phoneNumber);
                    }
                });

                // Add onclick listener to call the pharmacy
                pharmacyCallButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        ActivityUtil.handleClick(view);
                        TextViewUtil.callPhone(MedicationBodyActivity.this, phoneNumber);
                    }
                });
            }
            // If there is no phone number hide the view and the button
            else
            {
                pharmacyPhone.setVisibility(View.GONE);
                pharmacyCallButton.setVisibility(View.GONE);
            }

            // Bind the address text and directions button
            TextView pharmacyAddress = (TextView) findViewById(R.id.wp_medicationBody_pharmacydirection);
            View pharmacyDirectionsButton = findViewById(R.id.wp_medicationbody_pharmacydirectionbutton);
            TextView pharmacyDirectionsText = (TextView) pharmacyDirectionsButton.findViewById(R.id.wp_medicationbody_pharmacydirectiontext);
            final String address = pharmacy.getAddress();
            if (!StringUtils.isBlank(address))
            {
                // Apply formatting
                IPETheme theme = ContextProvider.getCurrentTheme();
                if (theme != null)
                {
                    int color = theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR);
                    ActivityUtil.setTintedIcon(this, pharmacyDirectionsText, R.drawable.wp_icon_directions, iconSize, color);
                }

                // Add onclick listener to get directions to the pharmacy
                pharmacyAddress.setText(TextUtils2.formatAddress(address));
                pharmacyAddress.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        ActivityUtil.handleClick(view);
                        // The raw address goes to directions, while the displayed text is the
                        // formatted version.
                        TextViewUtil.openDirections(MedicationBodyActivity.this, pharmacy.getAddress(), view);
                    }
                });

                // Add onclick listener to get directions to the pharmacy
                pharmacyDirectionsButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        ActivityUtil.handleClick(view);
                        TextViewUtil.openDirections(MedicationBodyActivity.this, pharmacy.getAddress(), view);
                    }
                });
            }
            // If there is no address hide the view and the button
            else
            {
                pharmacyAddress.setVisibility(View.GONE);
                pharmacyDirectionsButton.setVisibility(View.GONE);
            }

            // Hide the container itself if all details are missing
            if (StringUtils.isBlank(sPharmacyName) && pharmacyAddress.getVisibility() == View.GONE && pharmacyPhone.getVisibility() == View.GONE)
            {
                pharmacyLayout.setVisibility(View.GONE);
            }
        }
        // Otherwise there is no pharmacy info, so hide that entire container
        else
        {
            pharmacyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * With a null date the label falls back to an "approved by" line with no date. Either way the
     * prescriber image is bound next.
     */
    private void bindApprovedDate(Date date)
    {
        if (date != null)
        {
            // Format the date as desired
            String authoredLabel = getString(R.string.wp_medicationbody_approved_on_date,
                    DateUtil.formatDate(this, date, DateUtil.DateFormatType.LONG), currentMedication.getAuthorName());
            prescribedDateText.setText(authoredLabel);
        }
        else
        {
            prescribedDateText.setText(getString(R.string.wp_medicationbody_approved_by, currentMedication.getAuthorName()));
        }

        bindPrescriberImage(prescriberImageView);
    }

    private void bindPrescriberImage(ProviderImageView prescriberImage)
    {
        if (ProviderImageView.isLoadable(currentMedication))
        {
            prescriberImage.setVisibility(View.VISIBLE);
            prescriberImage.loadImage(currentMedication, currentMedication.getAuthorName());
        }
        else
        {
            prescriberImage.setVisibility(View.GONE);
        }
    }


    /**
     * Creates a warning card optionally showing an info icon to show more txt.
     *
     * @param inflater the inflater to use to save memory and prevent multiple inflations
     * @param warning the warning message
     * @param help if provided this help message will be shown in a dialog when the warning is clicked
     *
     * @return the created view
     */
    private View createWarningView(LayoutInflater inflater, String warning, final String help)
    {
        // Get the warning, inflated into our layout
        final CardView createdWarningView = (CardView) inflater.inflate(R.layout.wp_med_body_warnings, warningsHolder, false);

        // Get the elements we need from this warning
        TextView warningText = (TextView) createdWarningView.findViewById(R.id.wp_medicationbody_warningtext);

        // If a help string was provided, then add the help icon indicating to the user that more info is available
        if (!StringUtils.isBlank(help))
        {
            SpannableStringBuilder sb = new SpannableStringBuilder();
            Drawable infoDrawable = ColorUtil2.getDrawable(this, R.drawable.wp_icon_help);
            int size = getResources().getDimensionPixelSize(R.dimen.wp_general_row_icon_small_size);
            infoDrawable.setBounds(0, 0, size, size);
            UiUtil.applyColorFilter(infoDrawable, ColorUtil2.getColor(this, R.color.wp_text_tertiary));
            ImageSpan iconImageSpan = new ImageSpan(infoDrawable, ImageSpan.ALIGN_BASELINE);
            // Two spaces are appended and the icon span covers only the last one, so the first
            // space stays as a visible gap between the text and the icon.
            sb.append(warning);
            sb.append("  ");
            // Flags of 0 give the span default flags; the span covers index length-1 to length,
            // the final space.
            sb.setSpan(iconImageSpan, sb.length() - 1, sb.length(), 0);
            warningText.setText(sb);

            // Set up onclick to display the help dialog
            createdWarningView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    AlertDialogs.showMessageText(MedicationBodyActivity.this, help);
                }
            });
        }
        else
        {
            // Without help text the card gets no click listener, so tapping it does nothing.
            warningText.setText(warning);
        }

        return createdWarningView;
    }

    /**
     * Public with a View parameter, matching the signature for an onClick handler declared in the
     * layout. The disabled state set in bindRefills stops it from firing.
     */
    public void onRefillButtonClick(View view)
    {
        ActivityUtil.handleClick(view);
        openRefillList();
    }
}

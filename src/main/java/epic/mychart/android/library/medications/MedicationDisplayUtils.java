package epic.mychart.android.library.medications;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.ColorUtil2;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.SessionState;
import epic.mychart.android.library.utilities.StringValidator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A utility class with common static display helper methods for medications
 */
public final class MedicationDisplayUtils
{
    // private constructor prevents this class from ever being instantiated
    private MedicationDisplayUtils()
    {
    }

    /**
     * Types without a case here give an empty string; a null type throws NullPointerException from
     * the switch.
     */
    public static String getDeliveryMethodText(Context context, DeliveryMethod.DeliveryMethodType deliveryMethodType)
    {
        String method;
        switch (deliveryMethodType)
        {
            case Pickup:
                method = context.getResources().getString(R.string.wp_medicationrefill_deliveryMethodPickUp);
                break;
            case Mail:
                method = context.getResources().getString(R.string.wp_medicationrefill_deliveryMethodMailOrder);
                break;
            case Courier:
                method = context.getResources().getString(R.string.wp_medicationrefill_deliveryMethodCourier);
                break;
            default:
                method = "";
                break;
        }

        return method;
    }

    /**
     * Convenience method for building the name of a medication for display
     * given the current language and feature set.
     *
     * @param medication The medication to pull the name information from
     * @param context    The current application context
     * @return The medication's name string
     */
    @Nullable
    public static String getMedicationDisplayName(@NonNull Medication medication, @NonNull Context context)
    {
        String medicationName = "";

        // The friendly name is used only when the list has at least two entries; with exactly one,
        // the display name is used instead.
        if (SessionState.hasFeatures2016(AuthenticateResponse.Available2016Features.PATIENT_FRIENDLY_NAME) && (medication.getPatientFriendlyNames().size() > 1))
        {
            // use the first entry of the patient friendly name list
            medicationName = getPatientFriendlyName(medication.getPatientFriendlyNames(), 0, context);
        }

        // If they don't have a patient friendly name, or don't have the 2016 features
        if (StringUtils.isBlank(medicationName))
        {
            // fall back to the name field
            medicationName = medication.getDisplayName();
        }

        // if that isn't there, then use the more general "name" field
        if (StringUtils.isBlank(medicationName))
        {
            // May still return the raw name even if it is blank or null, which is why the method
            // is Nullable.
            medicationName = medication.getName();
        }

        return medicationName;
    }


    @Nullable
    public static String getOrderInstructions(@Nullable Medication med, @NonNull Context context)
    {
        // A null medication or empty instructions give an empty string, not null.
        if (med != null && !StringValidator.isEmpty(med.getInstructions()))
        {
            if (med.isAnticoagulation())
            {
                // anticoagulation orders wrap the instructions in their own string format
                return context.getString(R.string.wp_medications_anticoagulation_order_instructions, med.getInstructions());
            }
            else
            {
                return med.getInstructions();
            }
        }
        return "";
    }

    @Nullable
    public static String getMedicationSubtext(@Nullable Medication medication, @NonNull Context context)
    {
        String medicationSubtext = "";
        // Checks context for null despite the NonNull annotation; either null gives an empty
        // string.
        if (medication != null && context != null)
        {
            if (SessionState.hasFeatures2016(AuthenticateResponse.Available2016Features.PATIENT_FRIENDLY_NAME))
            {
                // use the second entry of the patient friendly name list
                medicationSubtext = getPatientFriendlyName(medication.getPatientFriendlyNames(), 1, context);
            }

            // If they don't have a patient friendly name, or don't have the 2016 features
            if (StringUtils.isBlank(medicationSubtext))
            {
                // generate using the commonName and dosage fields
                String commonName = medication.getCommonName();
                String dosage = medication.getDosage();

                // if it has a common name
                if (!StringUtils.isBlank(commonName))
                {
                    // and a dosage
                    if (!StringUtils.isBlank(dosage))
                    {
                        // combine them
                        medicationSubtext = String.format(context.getString(R.string.wp_medications_subtext_commonnamewithdosage),
                                commonName, dosage);
                    }
                    else
                    {
                        // if it just has a common name, use that
                        medicationSubtext = String.format(context.getString(R.string.wp_medications_subtext_commonname), commonName);
                    }
                }
                else if (!StringUtils.isBlank(dosage))
                {
                    // just dosage
                    medicationSubtext = dosage;
                }
            }
        }

        return medicationSubtext;
    }

    /**
     * @param medication The medication for which to get the refill text
     * @param context    The current application context
     * @return The fully-formatted "REFILL" text; including the expired state, refill numbers, and custom free text
     */
    @Nullable
    public static String getRefillText(@Nullable Medication medication, @NonNull Context context)
    {
        String refillText = "";

        if (medication != null && context != null)
        {
            // pull the refills string
            String numRefills = medication.getRefillsRemaining();

            // preferentially format the expired state's display using the expired date if we have it
            if (medication.isExpired() && medication.getExpirationDate() != null)
            {
                Object[] formatObjects = {DateUtil.formatDateType(context, medication.getExpirationDate(), DateUtil.DateFormatType.LONG)};
                refillText = context.getString(R.string.wp_medicationbody_prescription_expired, formatObjects);
            }
            // they may not have given us a refill string
            else if (StringUtils.isBlank(numRefills))
            {
                refillText = "";
            }
            else
            {
                // is their number of refills something we can process
                boolean processRefillNumber = TextUtils.isDigitsOnly(numRefills);
                if (processRefillNumber)
                {
                    try
                    {
                        // try to parse the number
                        int numRefillsInt = Integer.parseInt(numRefills);

                        if (numRefillsInt == 0) // no refills remaining
                        {
                            refillText = CustomStrings.resolveString(context, CustomStrings.StringType.RX_REFILL_BODY_NO_REFILLS_REMAINING);
                        }
                        else if (numRefillsInt == 1)
                        {
                            refillText = CustomStrings.resolveString(context, CustomStrings.StringType.RX_REFILL_BODY_ONE_REFILL_REMAINING);
                        }
                        else
                        {

                            HashMap<String, String> map = new HashMap<>();
                            // For example "3" is passed as NumberOfRefills "3" and substituted
                            // into the multiple-refills string.
                            map.put("NumberOfRefills", String.valueOf(numRefillsInt));
                            refillText = CustomStrings.resolveStringWithPlaceholders(context, CustomStrings.StringType.RX_REFILL_BODY_MULTIPLE_REFILL_REMAINING, map);
                        }
                    }
                    catch (NumberFormatException e)
                    {
                        // the number could not be parsed as an int
                        HashMap<String, String> map = new HashMap<>();
                        map.put("RefillText", numRefills);
                        // Only the custom-string branch below uses map; the free-text format
                        // receives numRefills directly.
                        if (numRefills.matches(".*\\d+.*"))
                        {
                            // has digits in it, show it as free text refills
                            refillText = context.getString(R.string.wp_medicationbody_freetext_refills, numRefills);
                        } // no digits in it - use custom string REFILL_BODY_REFILL_PREFIX
                        else
                        {
                            refillText = StringUtils.getOrganizationCustomString(context, IPEOrganization.OrganizationCustomString.RX_REFILL_BODY_REFILL_PREFIX, map);
                        }
                    }
                }
                else
                {
                    // can't parse it - use custom string REFILL_BODY_REFILL_PREFIX
                    HashMap<String, String> map = new HashMap<>();
                    map.put("RefillText", numRefills);
                    refillText = StringUtils.getOrganizationCustomString(context, IPEOrganization.OrganizationCustomString.RX_REFILL_BODY_REFILL_PREFIX, map);
                }
            }
        }

        return refillText;
    }

    /**
     * Retrieves a patient-friendly name from the given list, formatted according to its caption type.
     *
     * @param patientFriendlyNames The list of encoded names to pick the name from
     * @param index                The index of the name to retrieve
     * @param context              The current application context
     * @return The name string fetched from the array of names if it exists, otherwise null
     */
    @Nullable
    public static String getPatientFriendlyName(@NonNull ArrayList<PatientFriendlyName> patientFriendlyNames, int index, @NonNull Context context)
    {
        // if we actually got this many
        if (index < patientFriendlyNames.size())
        {
            // index must not be negative; only the upper bound is checked, and a negative value
            // makes get throw.
            PatientFriendlyName nameDisplay = patientFriendlyNames.get(index);

            // if it's a common name
            if (nameDisplay.getCaptionType().equals("1"))
            {
                // format it as a common name
                return context.getString(R.string.wp_medications_common_name, nameDisplay.getText());
            }
            // if it's a generic name
            else if (nameDisplay.getCaptionType().equals("2"))
            {
                // format it as a generic name
                return context.getString(R.string.wp_medications_generic_name, nameDisplay.getText());
            }
            else // any other caption type
            {
                return nameDisplay.getText();
            }
        }

        // Null when the list has no entry at index, e.g. index 1 with a single entry.
        return null;
    }

    /**
     * Only ReadyForDispense and Dispensed use the refill color; every other status uses dark text.
     */
    private static int getRefillTextColor(Medication medication)
    {
        // set the color based on the refill state
        switch (medication.getRefillStatus())
        {
            default:
                return R.color.wp_general_dark_text_color;
            case kWPMedRefillReadyForDispense:
            case kWPMedRefillDispensed:
                return R.color.wp_refilltextcolor;
        }
    }

    /**
     * Every status not listed, including any added later, falls to "fill in progress".
     */
    private static int getRefillInfoText(Medication medication)
    {
        // set the refillInfo text based on the refill state
        switch (medication.getRefillStatus())
        {
            // Fill in progress
            default:
                return R.string.wp_medicationrefill_refillInfoTextFillInProgress;

            // Wait for provider approval
            case kWPMedRefillSent:
                return R.string.wp_medicationrefill_refillInfoTextWaitForApproval;

            // Ready for Pickup
            case kWPMedRefillReadyForDispense:
            case kWPMedRefillDispensed:
                return R.string.wp_medicationrefill_refillInfoTextReadyForPickup;
        }
    }

    /**
     * @param medication The medication to test for.
     * @return True if the number of refills left is 0, otherwise false.
     */
    public static boolean isZeroRefills(Medication medication)
    {
        // True only for an all-digit string that parses to 0, such as "0" or "000"; blank,
        // non-numeric or overflowing values give false.
        boolean isZeroRefills = false;
        String numRefills = medication.getRefillsRemaining();
        if (StringUtils.isBlank(numRefills))
        {
            isZeroRefills = false;
        }
        else if (TextUtils.isDigitsOnly(numRefills))
        {
            try
            {
                int nRefill = Integer.parseInt(numRefills);
                if (nRefill == 0)
                {
                    isZeroRefills = true;
                }
            }
            catch (NumberFormatException exception)
            {
                isZeroRefills = false;
            }
        }

        return isZeroRefills;
    }

    /**
     * Applies the given refill button and associated state to a TextView; depending on the given parameters, the displayed string will change.
     *
     * @param refillButton    the button to apply the state to; this button does not have to have text and drawable attributes already set.
     * @param medication      the medication to apply the display state for
     * @param enabled         whether the button is that of something which is refillable; this should be false if the button text should not be set to disabled when there is a display state
     * @param context         the current application context
     * @param overrideAdmited whether or not to override the admitted check
     * @return true if there is a state to display on the button; this will not depend on the medication being in an enabled state - it simply depends on whether there is a display state to apply
     */
    public static boolean applyRefillButtonState(@NonNull TextView refillButton,
                                                 @NonNull Medication medication,
                                                 boolean enabled,
                                                 @NonNull Context context,
                                                 boolean overrideAdmited)
    {
        // set the default color
        int finalColor = R.color.wp_general_dark_text_color;
        // The button may be reused, so text, padding and drawables are cleared before any new
        // state is applied.
        String buttonString = "";

        // clear out state
        refillButton.setText("");
        refillButton.setCompoundDrawablePadding(0);
        refillButton.setCompoundDrawablesRelative(null, null, null, null);


        // Are they admitted and not trying to refill stuff from an external organization
        PatientAccess currentPatientAccess = SessionState.getCurrentPatientAccess();
        // Checked first, so the admitted message outranks pending and requested states;
        // overrideAdmited forces this branch, and external organizations always skip it.
        if (((currentPatientAccess != null && currentPatientAccess.isAdmitted()) || overrideAdmited) && !medication.getOrganization().isExternal())
        {
            buttonString = CustomStrings.resolveString(context, CustomStrings.StringType.RX_REFILL_ERROR_ADMITTED);
            finalColor = R.color.wp_DisabledButtonColor;
        }
        else if (medication.isPendingAuthorization())
        {
            buttonString = context.getString(R.string.wp_medicationbody_pendAuthorizationStatus);
        }
        // if they sent a request, and we have an updated status from that request, then that is it
        else if (medication.isRefillRequested())
        {
            // if it's been dispensed or is ready for dispense, add the checkmark to indicate it
            if ((medication.getRefillStatus() == Medication.WPMedicationRefillStatus.kWPMedRefillReadyForDispense) || (medication.getRefillStatus() == Medication.WPMedicationRefillStatus.kWPMedRefillDispensed))
            {
                float wpMedPickupCheckmarkSize = context.getResources().getDimension(R.dimen.wp_med_pickup_checkmark_size);

                int size = Math.round(wpMedPickupCheckmarkSize);
                Drawable checkmark = ColorUtil2.getDrawableById(context, R.drawable.wp_messagetask_complete);
                checkmark.setBounds(0, 0, size, size);

                // Half padding separates the checkmark from the status text; it was set to 0 above
                // for every other state.
                refillButton.setCompoundDrawablePadding(Math.round(context.getResources().getDimension(R.dimen.wp_general_padding_half)));
                refillButton.setCompoundDrawablesRelativeWithIntrinsicBounds(checkmark, null, null, null);
            }

            buttonString = context.getString(getRefillInfoText(medication));
            finalColor = getRefillTextColor(medication);
        }
        else
        {
            // otherwise show the enabled refill text if it can be refilled
            if (enabled && medication.canRequestRefill() && !medication.getOrganization().isExternal())
            {
                buttonString = CustomStrings.resolveString(context, CustomStrings.StringType.RX_REFILL_BUTTON_TEXT_ENABLED);
            }
        }

        // if nothing is displayed or refilling is disabled for this medication,
        // then set it to be disabled with the custom string disabled state
        if (enabled && (StringUtils.isBlank(buttonString) || medication.isRefillDisabled()))
        {
            buttonString = CustomStrings.resolveString(context, CustomStrings.StringType.RX_REFILL_BUTTON_TEXT_DISABLED);
            finalColor = R.color.wp_DisabledButtonColor;
        }

        // With blank text the button keeps the empty text set above and its previous color.
        if (!StringUtils.isBlank(buttonString))
        {
            refillButton.setText(buttonString);
            refillButton.setTextColor(ColorUtil2.getColor(context, finalColor));
        }

        // True exactly when text was written to the button, whatever the value of enabled.
        return !StringUtils.isBlank(buttonString);
    }
}

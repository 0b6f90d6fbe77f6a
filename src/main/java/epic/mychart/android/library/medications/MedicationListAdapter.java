/*
 * Fills each medication card in a list with the medication's name, subtext, refill line, warning
 * text, info icon and refill button. createViewHolder looks up and styles a card's child views
 * only when its root view carries no holder yet. bindView casts the item and hands it to
 * bindMedication, which sets every field on each bind. The refill and warning branches read the
 * refill flag, the read-only flag and the patient access captured when the adapter is built.
 * Tapping a refill button stores the whole list in SessionState and then opens
 * MedRefillListActivity for the tapped medication.
 */
package epic.mychart.android.library.medications;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.ColorUtil2;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.SessionState;
import epic.mychart.android.library.utilities.StreamUtils;
import epic.mychart.android.library.utilities.StringValidator;

import java.util.Date;
import java.util.List;

/**
 * Adapter that formats the medication cards of a list view.
 */
class MedicationListAdapter extends epic.mychart.android.library.customadapters.ViewHolderListAdapter {
    /**
     * Set from showRefillButton in the constructor. A refill button is shown only when this is
     * true, the medication is refillable, the patient is not admitted and the list is not
     * read-only.
     */
    private final boolean allowRefill;
    /**
     * Captured once in the constructor, so a later change of the current patient is not seen by
     * this adapter. Every check below treats null as not admitted.
     */
    private PatientAccess patientAccess;
    /**
     * The same list handed to the superclass. It is passed to SessionState when a refill button is
     * tapped, so the refill screen can work from it.
     */
    private List medications;
    private final boolean readOnly;

    /**
     * Caches a card's child views so that bindMedication does not look them up again. It is read
     * back from the root view's tag in createViewHolder.
     */
    private class ViewHolder {
        View refillButton;
        ImageView infoIcon;
        TextView medNameText;
        TextView dosageText;
        TextView refillText;
        TextView instructionText;
    }

    /**
     * @param theContext          Context to use
     * @param theMedications      The list of medications to display
     * @param showRefillButton    Whether we should allow the option to refill the medication or not
     * @param theIsReadOnlyAccess Whether the list is in read only access mode or not.
     */
    MedicationListAdapter(final Context theContext, final List theMedications, final boolean showRefillButton, final boolean theIsReadOnlyAccess) {
        // The card layout id is passed to the superclass together with the medication list.
        super(theContext, R.layout.wp_med_card, theMedications);

        allowRefill = showRefillButton;
        medications = theMedications;
        patientAccess = SessionState.getCurrentPatientAccess();
        readOnly = theIsReadOnlyAccess;
    }

    @Override
    protected Object createViewHolder(View theRootView) {
        // A root view that already has a holder in its tag reuses it. Only a root view without one
        // gets its children looked up and its refill button styled.
        ViewHolder aHolder = (ViewHolder) theRootView.getTag();
        if (aHolder == null) {
            aHolder = new ViewHolder();
            aHolder.infoIcon = (ImageView) theRootView.findViewById(R.id.wp_medicationitem_infoicon);
            aHolder.medNameText = (TextView) theRootView.findViewById(R.id.wp_medicationitem_mednametext);
            aHolder.dosageText = (TextView) theRootView.findViewById(R.id.wp_medicationitem_meddosagetext);
            aHolder.refillText = (TextView) theRootView.findViewById(R.id.wp_medicationitem_medrefilltext);
            aHolder.instructionText = (TextView) theRootView.findViewById(R.id.wp_medicationitem_instructiontext);
            aHolder.refillButton = theRootView.findViewById(R.id.wp_medicationitem_button);

            // The refill button's label and icon tint do not depend on any medication, so they are
            // set once per new holder here rather than on every bind.
            TextView aRefillText = (TextView) aHolder.refillButton.findViewById(R.id.wp_medicationitem_buttontext);
            aRefillText.setText(CustomStrings.resolveString(aRefillText.getContext(), CustomStrings.StringType.RX_REFILL_BUTTON_DESCRIPTION_SINGLE));
            IPETheme aTheme = ContextProvider.getCurrentTheme();
            // Without a current theme, the label keeps its layout colour and the icon stays
            // untinted.
            if (aTheme != null) {
                aRefillText.setTextColor(aTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
                ImageView aRefillIcon = (ImageView) aHolder.refillButton.findViewById(R.id.wp_medicationitem_buttonicon);
                Drawable icon = aRefillIcon.getDrawable();
                UiUtil.tintWithThemeColor(getContext(), icon);
            }
        }
        return aHolder;
    }

    @Override
    protected void bindView(int thePosition, Object theItem, Object theHolderObject, Context theContext) {
        Medication aMedication = (Medication) theItem;
        // Every item is expected to be a Medication; any other item type fails this cast.
        bindMedication(thePosition, aMedication, theHolderObject, theContext);
    }

    protected void bindMedication(int thePosition, final Medication theMedication, Object theHolderObject, final Context theContext) {
        ViewHolder aHolder = (ViewHolder) theHolderObject;

        // A new listener is set on every bind, so a recycled card always refills the medication it
        // currently shows.
        aHolder.refillButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // save off our list for later reference
                SessionState.setMedicationList(medications);

                // launch the refill activity
                Intent aIntent = new Intent(theContext, MedRefillListActivity.class);
                // The refill screen receives the tapped medication under the SelectMedication key.
                aIntent.putExtra("SelectMedication", theMedication);
                theContext.startActivity(aIntent);
            }
        });

        //Medication name
        aHolder.medNameText.setText(MedicationDisplayUtils.getMedicationDisplayName(theMedication, theContext));

        //Dosage text
        String aStartEndText;
        // Stays false when the start date is hidden or missing, so such medications never get the
        // future-start warning.
        boolean aIsFutureMed = false;

        if (!theMedication.isStartDateHidden() && theMedication.getStartDate() != null) {
            // Compares against the current moment. For example, a start date of tomorrow sets the
            // flag, which later hides the refill button and adds the future-start text.
            aIsFutureMed = theMedication.getStartDate().after(new Date());
        }
        // An empty subtext collapses the dosage line with GONE instead of leaving a blank gap.
        aStartEndText = MedicationDisplayUtils.getMedicationSubtext(theMedication, context);
        if (!StringValidator.isEmpty(aStartEndText)) {
            aHolder.dosageText.setText(aStartEndText);
            aHolder.dosageText.setVisibility(View.VISIBLE);
        } else {
            aHolder.dosageText.setVisibility(View.GONE);
        }

        //Refill text
        if ((patientAccess == null || !patientAccess.isAdmitted()) && (!readOnly) && MedicationDisplayUtils.applyRefillButtonState(aHolder.refillText, theMedication, false, theContext, readOnly)) {
            // Reached only when the patient is not admitted, the list is not read-only and
            // applyRefillButtonState, which was given refillText, returned true. In that case only
            // the visibility is set here; otherwise the refill line is built from getRefillText.
            aHolder.refillText.setVisibility(View.VISIBLE);
        } else {
            // aStartEndText is reused here to hold the refill text.
            aStartEndText = MedicationDisplayUtils.getRefillText(theMedication, context);
            if (!StringValidator.isEmpty(aStartEndText)) {
                aHolder.refillText.setText(aStartEndText);
                // For admitted patients or read-only lists, the refill text takes the dosage
                // line's current colour.
                if ((patientAccess != null && patientAccess.isAdmitted()) || readOnly) {
                    aHolder.refillText.setTextColor(aHolder.dosageText.getCurrentTextColor());
                } else if (MedicationDisplayUtils.isZeroRefills(theMedication) || theMedication.hasRefillRequest() && theMedication.getRefillRequest() != null) {
                    // Used for zero refills or for an existing refill request. Because && binds
                    // tighter than ||, the null check on getRefillRequest applies only to the
                    // hasRefillRequest condition.
                    aHolder.refillText.setTextColor(ColorUtil2.getColor(context, R.color.wp_notification));
                } else {
                    aHolder.refillText.setTextColor(ColorUtil2.getColor(context, R.color.wp_refilltextcolor));
                }
                aHolder.refillText.setVisibility(View.VISIBLE);
            } else {
                aHolder.refillText.setVisibility(View.GONE);
            }
        }

        //InfoText
        aHolder.instructionText.setVisibility(View.GONE);
        // Any of the three flags shows the warning icon and the instruction block. The branches
        // below are tried in the order pending update, future start, possible duplicate. So a
        // pending future medication gets only the pending text, while the duplicate warning is
        // still appended in all three branches.
        if (theMedication.isPendingUpdate() || aIsFutureMed || theMedication.isPossibleDuplicate()) {
            StringBuilder aTextToShow = new StringBuilder();
            aHolder.infoIcon.setImageResource(R.drawable.wp_icon_warning);
            aHolder.infoIcon.setVisibility(View.VISIBLE);
            // The content description is empty when only the duplicate flag is set, because
            // getStatusDescription has no text for that case.
            aHolder.infoIcon.setContentDescription(getStatusDescription(aIsFutureMed, theMedication.isPendingUpdate(), theMedication.getStartDate()));

            aHolder.instructionText.setVisibility(View.VISIBLE);
            if (theMedication.isPendingUpdate()) {
                // Pending updates and future starts always hide the refill button, even when
                // refills would otherwise be allowed.
                aHolder.refillButton.setVisibility(View.GONE);

                aTextToShow.append(theContext.getString(R.string.wp_medicationbody_pendUpdateWarning));

                if (theMedication.isPossibleDuplicate()) {
                    // A blank line separates the duplicate warning from the warning before it.
                    aTextToShow.append("\n\n");
                    aTextToShow.append(theContext.getString(R.string.wp_medicationbody_possibleduplicate_warning));
                }
            } else if (aIsFutureMed) {
                aHolder.refillButton.setVisibility(View.GONE);

                aTextToShow.append(theContext.getString(R.string.wp_medicationbody_futureStartDateWarning, DateUtil.formatDateType(theContext, theMedication.getStartDate(), DateUtil.DateFormatType.LONG)));
                if (theMedication.isPossibleDuplicate()) {
                    aTextToShow.append("\n\n");
                    aTextToShow.append(theContext.getString(R.string.wp_medicationbody_possibleduplicate_warning));
                }
            } else if (theMedication.isPossibleDuplicate()) {
                // In the duplicate-only case, the warning comes first, then a blank line, then any
                // order instructions. If there are no instructions, the trailing separator is
                // removed by the trim below.
                aTextToShow.append(theContext.getString(R.string.wp_medicationbody_possibleduplicate_warning));
                aTextToShow.append("\n\n");

                // Same four-part refill rule as in the no-warning branch below.
                if (allowRefill && theMedication.isRefillable() && !(patientAccess != null && patientAccess.isAdmitted()) && !readOnly) {
                    aHolder.refillButton.setVisibility(View.VISIBLE);
                } else {
                    aHolder.refillButton.setVisibility(View.GONE);
                }

                String aAdditionalText = MedicationDisplayUtils.getOrderInstructions(theMedication, getContext());
                if (!StringValidator.isEmpty(aAdditionalText)) {
                    aTextToShow.append(aAdditionalText);
                }
            }

            // Trimming removes any leading or trailing blank lines left by the appends above.
            aHolder.instructionText.setText(aTextToShow.toString().trim());
        } else {
            // Hands the order instructions to StreamUtils, which sets both the text and the
            // visibility; the view was set to GONE above first.
            StreamUtils.setTextAndVisibility(aHolder.instructionText, MedicationDisplayUtils.getOrderInstructions(theMedication, getContext()));

            aHolder.infoIcon.setVisibility(View.GONE);
            if (allowRefill && theMedication.isRefillable() && !(patientAccess != null && patientAccess.isAdmitted()) && !readOnly) {
                aHolder.refillButton.setVisibility(View.VISIBLE);
            } else {
                aHolder.refillButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Pending update wins over future start, matching the branch order in bindMedication. If
     * neither applies, an empty string is returned. Reads the adapter's context field.
     */
    private String getStatusDescription(boolean aIsFutureMed, boolean aIsPendingUpdate, Date aStartDate) {
        if (aIsPendingUpdate) {
            return context.getString(R.string.wp_medications_pendinghhupatecondesc);
        } else if (aIsFutureMed) {
            return context.getString(R.string.wp_medications_futurestartdatecondesc, DateUtil.formatDateType(context, aStartDate, DateUtil.DateFormatType.LONG));
        } else {
            return "";
        }
    }

}

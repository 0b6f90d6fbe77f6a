/*
 * Shows the refillable medications from the session as a checkable list and sends the checked ones
 * to MedRefillActivity. onInitialize(Bundle) builds the MedicationForRefill list, putting the
 * medication passed as SelectMedication first and pre-checked, and may go straight to review when
 * only one entry exists. onInitialize() reads that list to wire up the ListView, the Next button
 * and the theme background. The refillable flag on each entry is the shared selection state: row
 * clicks set it, save and restore copy it by position, and submitRefills() reads it to build the
 * intent extras.
 */
package epic.mychart.android.library.medications;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.android.material.appbar.AppBarLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customviews.CustomButton;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity to display the list of medications a user can request to refill
 */
public class MedRefillListActivity extends TitledMyChartActivity
        implements AdapterView.OnItemClickListener
{
    /**
     * One entry per refillable session medication, in display order. An entry's index is both its
     * adapter position and its slot in the saved boolean array.
     */
    private ArrayList<MedicationForRefill> medicationRefills;
    /**
     * Read from the session's MED_LEVEL_COMMENTS feature. It decides whether checked rows show
     * comment controls and whether a lone medication auto-advances.
     */
    private boolean medLevelComments;
    /**
     * Medication received in the SelectMedication extra. The session medication equal to it is
     * placed first and pre-checked.
     */
    private Medication selectedMedication;
    private RelativeLayout container;
    private CustomButton nextButton;

    /**
     * Bundle key for the per-position checked flags written in onSaveContent and read in
     * onRestoreContent.
     */
    private final String selectedListKey = "ParcelSelectedList";


    //region Internal Methods
    private void setNextButtonEnabled(boolean enabled)
    {
        nextButton.setPseudoEnabled(enabled);
    }

    /**
     * Check if at least one medication is selected
     * @return True if at least one medication is selected
     */
    private boolean hasSelectedRefills()
    {
        // isRefillable here is the user's checked state, set by setRefillable on toggle. The loop
        // returns at the first checked entry, and an empty list gives false.
        for (MedicationForRefill refill : medicationRefills)
        {
            if (refill.isRefillable())
            {
                return true;
            }
        }
        return false;
    }

    private void submitRefills()
    {
        // IDs and comments are added together for checked entries only, so index i in each list
        // refers to the same medication.
        ArrayList medicationIDs = new ArrayList(medicationRefills.size());
        ArrayList comments = new ArrayList(medicationRefills.size());

        // Check whether all selected medications share the same pharmacy
        ArrayList pharmacies = new ArrayList(medicationRefills.size());
        // Starts true and is cleared by any checked entry with a null pharmacy or a blank ID, or
        // by a second pharmacy that contains() (Pharmacy.equals) finds distinct. For example,
        // pharmacies A then A stay single with A's ID, A then none is not single, and A then B is
        // not single with both listed.
        boolean shouldUseSinglePharmacy = true;
        String pharmacyId = null;
        for (MedicationForRefill refill : medicationRefills)
        {
            if (!refill.isRefillable())
            {
                continue;
            }
            medicationIDs.add(refill.getMedicationId());
            comments.add(refill.getSubtext()); // Subtext holds the custom comment
            Pharmacy pharmacy = refill.getPharmacy();
            if (pharmacy == null || StringUtils.isBlank(pharmacy.getId()))
            {
                shouldUseSinglePharmacy = false;
            }
            else if (pharmacies.isEmpty())
            {
                pharmacyId = pharmacy.getId();
                pharmacies.add(pharmacy);
            }
            else if (!pharmacies.contains(pharmacy))
            {
                shouldUseSinglePharmacy = false;
                pharmacies.add(pharmacy);
            }
        }

        // With nothing checked, no activity starts and the "no medications selected" message is
        // shown instead.
        if (medicationIDs.size() > 0)
        {
            Intent refillReviewIntent = new Intent(MedRefillListActivity.this, MedRefillActivity.class);
            refillReviewIntent.putExtra("MedicationIDsList", medicationIDs);
            refillReviewIntent.putExtra("RefillCommentsList", comments);
            // The distinct pharmacy list is sent whenever anything is checked. CommonPharmacyID is
            // added only when every checked entry shares one pharmacy.
            refillReviewIntent.putExtra("FillPharmacies", pharmacies);
            if (shouldUseSinglePharmacy)
            {
                // Use a single pharmacy
                refillReviewIntent.putExtra("CommonPharmacyID", pharmacyId);
            }
            startActivity(refillReviewIntent);
        }
        else
        {
            showMessage(R.string.wp_medicationrefill_noMedsSelected);
        }
    }
    //endregion


    //region Events
    @Override
    public void onInitialize(Bundle bundle)
    {
        super.onInitialize(bundle);

        Bundle args = getIntent().getExtras();
        if (args != null)
        {
            // Stays null when the intent has no extras, in which case nothing is pre-checked by
            // selection.
            selectedMedication = args.getParcelable("SelectMedication");
        }

        List sessionMedications = Session.getMedicationList();
        // Size is only the initial capacity. Medications whose canRefill() is false are skipped,
        // so the list may be shorter or empty.
        medicationRefills = new ArrayList(sessionMedications.size());
        medLevelComments = Session.hasFeatures2017(AuthenticateResponse.Available2017Features.MED_LEVEL_COMMENTS);
        // Create the MedicationForRefill objects
        for (Medication medication : (List<Medication>) sessionMedications)
        {
            if (medication.canRefill())
            {
                MedicationForRefill medRefill = new MedicationForRefill(medication, this);
                // Matching relies on Medication.equals against the parcelled copy from the extras.
                if (selectedMedication != null && selectedMedication.equals(medication))
                {
                    // Check this one since it was selected from the medication list page
                    medRefill.setRefillable(true);
                    // Inserting at index 0 shows the pre-selected medication at the top.
                    medicationRefills.add(0, medRefill);
                }
                else
                {
                    medicationRefills.add(medRefill);
                }
            }
        }

        // A lone refillable medication is checked however the page was reached.
        if (medicationRefills.size() == 1)
        {
            // Automatically go to the refill review page since there is only one refillable medication
            MedicationForRefill refill = medicationRefills.get(0);
            refill.setRefillable(true);

            // Don't automatically advance if there is only one refillable medication and med-level comments are available
            if (!medLevelComments)
            {
                // Starts MedRefillActivity during initialization, since the single entry is now
                // checked and submitRefills finds it.
                submitRefills();
            }
        }
    }

    @Override
    protected void onInitialize()
    {
        setTitle(CustomStrings.resolveString(this, CustomStrings.StringType.RX_REFILL_LIST_HEADER));

        container = (RelativeLayout)findViewById(R.id.medicationrefilllist_container);

        // Set up our Next button with listener
        nextButton = (CustomButton)findViewById(R.id.medicationrefilllist_nextButton);
        nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onNextButtonClick(view);
            }
        });

        // onInitialize() dereferences medicationRefills, so the list must already have been built.
        // With zero entries, the empty message replaces both the list and the Next button.
        if (medicationRefills.size() == 0)
        {
            // Show the empty text
            TextView emptyText = (TextView)findViewById(R.id.medicationrefilllist_empty);
            emptyText.setText(CustomStrings.resolveString(this, CustomStrings.StringType.RX_REFILL_LIST_EMPTY_MESSAGE));
            emptyText.setVisibility(View.VISIBLE);

            // Hide the list
            findViewById(R.id.medicationrefilllist_list).setVisibility(View.GONE);

            // Hide the next button
            nextButton.setVisibility(View.GONE);
        }
        else
        {
            MedicationRefillAdapter adapter = new MedicationRefillAdapter(this, R.layout.wp_med_refill_row, medicationRefills);
            ListView list = (ListView)findViewById(R.id.medicationrefilllist_list);
            list.setAdapter(adapter);
            list.setOnItemClickListener(this);
            // Turns on nested scrolling so the ListView can pass scroll events to a
            // nested-scrolling parent.
            list.setNestedScrollingEnabled(true);
            list.startNestedScroll(View.SCROLL_AXIS_NONE);

            // Only enable the next button if there is one med already checked
            // i.e. The user clicked this page from the Med List page with a medication pre-selected
            setNextButtonEnabled(hasSelectedRefills());
        }
        // When no theme is available, the layout's own background is kept.
        IPETheme theme = ContextProvider.getCurrentTheme();
        if(theme != null)
        {
            container.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
    }

    @Override
    protected void onRestoreContent(Bundle savedInstanceState)
    {
        // The saved flags are applied only when the array length equals the current list size. If
        // the session list changed between save and restore, the selection set during
        // initialization stays.
        if (medicationRefills != null && medicationRefills.size() > 0)
        {
            // Restore the selected medications list
            boolean[] selectedList = savedInstanceState.getBooleanArray(selectedListKey);
            if (selectedList != null && selectedList.length == medicationRefills.size())
            {
                for (int i = 0; i < selectedList.length; ++i)
                {
                    MedicationForRefill refill = medicationRefills.get(i);
                    refill.setRefillable(selectedList[i]);
                }
            }
        }
    }

    @Override
    protected void onSaveContent(Bundle outState)
    {
        if (medicationRefills != null && medicationRefills.size() > 0)
        {
            // Save the selected medications list
            boolean[] selectedList = new boolean[medicationRefills.size()];
            // Flags are stored by list position, matching the order built in onInitialize, so
            // restore can map them back by index.
            for (int i = 0; i < medicationRefills.size(); ++i)
            {
                selectedList[i] = medicationRefills.get(i).isRefillable();
            }

            outState.putBooleanArray(selectedListKey, selectedList);
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View child, int position, long id)
    {
        // Toggle the checkbox of the clicked row
        CheckBox selectCheckBox = (CheckBox)child.findViewById(R.id.medicationrefillrow_selectCheckBox);
        // The checkbox is toggled first, and its new checked state then decides the model flag and
        // which controls are visible.
        selectCheckBox.toggle();

        TextView addCommentButton = (TextView)child.findViewById(R.id.medicationrefillrow_addCommentButton);
        TextView enteredCommentText = (TextView)child.findViewById(R.id.medicationrefillrow_enteredCommentText);
        // position indexes medicationRefills directly, because the adapter was built on this same
        // list.
        MedicationForRefill refill = medicationRefills.get(position);
        if (refill != null)
        {
            // Set the refillable flag
            if (selectCheckBox.isChecked())
            {
                refill.setRefillable(true);
                setNextButtonEnabled(true);

                // Comment controls appear only for checked rows when med-level comments are
                // enabled. An existing comment's text box is shown only if the comment is
                // non-empty.
                if (medLevelComments)
                {
                    addCommentButton.setVisibility(View.VISIBLE);
                    // If comment text exists, show the text box
                    if (!TextUtils2.isEmpty(refill.getSubtext()))
                    {
                        enteredCommentText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    addCommentButton.setVisibility(View.GONE);
                    enteredCommentText.setVisibility(View.GONE);
                }
            }
            else
            {
                refill.setRefillable(false);

                // Disable next button if none are checked
                setNextButtonEnabled(hasSelectedRefills());

                addCommentButton.setVisibility(View.GONE);
                enteredCommentText.setVisibility(View.GONE);
            }
        }
    }

    public void onNextButtonClick(View view)
    {
        submitRefills();
    }
    //endregion


    //region Lifecycle methods
    @Override
    protected int getLayoutResId() { return R.layout.wp_med_refill_list; }

    /**
     * These overrides report no required data, no ready content and no retained state, so the page
     * works only from the session list loaded in onInitialize.
     */
    @Override
    protected boolean hasRequiredData() { return false; }

    @Override
    protected boolean isContentReady() { return false; }

    @Override
    protected void onContentReady() {}

    @Override
    protected void onNoContent() {}

    @Override
    protected Object getRetainedState() { return null; }

    @Override
    protected boolean onRetainedState(Object state) { return false; }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        super.onOffsetChanged(appBarLayout, verticalOffset);
        if(container != null && appBarLayout != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
            // The bottom margin is the app bar's measured height plus its offset, and the offset
            // is zero or negative while collapsing. For example, a height of 200 and an offset of
            // -50 give a margin of 150, so the margin shrinks as the bar scrolls away.
            layoutParams.setMargins(0, 0, 0, appBarLayout.getMeasuredHeight() + verticalOffset);
            container.requestLayout();
        }
    }
    //endregion
}

/*
 * Renders one surgical case from a SurgicalCaseItemViewModel as an optional header, a list of
 * procedures separated by thin dividers, and an optional block of instructions. The layout is
 * inflated once, at construction. setViewModel then fills the three areas and can be called again
 * on the same view, because the procedure area is cleared first.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Keep;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.SurgicalCaseItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.SurgicalInstructionsViewModel;
import epic.mychart.android.library.appointments.ViewModels.SurgicalProcedureViewModel;
import epic.mychart.android.library.shared.ViewModels.SectionHeaderViewModel;
import epic.mychart.android.library.shared.Views.SectionHeaderView;

import java.util.List;

public class CaseView extends LinearLayout {
    private SectionHeaderView headerView;
    private LinearLayout proceduresContainer;
    private PatientInstructionView instructionsView;

    @Keep
    public CaseView(Context context){
        super(context);
        initViews();
    }

    public CaseView(Context context, AttributeSet attrs){
        super(context,attrs);
        initViews();
    }

    public CaseView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context,attrs,defStyleAttr);
        initViews();
    }

    /**
     * Runs from every constructor, so the three child references are set before setViewModel is
     * first called.
     */
    private void initViews() {
        inflate(getContext(), R.layout.wp_apt_future_appointment_surgical_case, this);

        headerView = findViewById(R.id.wp_header_view);
        proceduresContainer = findViewById(R.id.wp_procedures_container);
        instructionsView = findViewById(R.id.wp_instructions_view);
    }

    /**
     * caseViewModel must be non-null, because getHeader is called on it directly.
     */
    public void setViewModel(SurgicalCaseItemViewModel caseViewModel) {
        SectionHeaderViewModel headerViewModel = caseViewModel.getHeader();
        // A missing header hides the header view instead of leaving content from an earlier
        // binding visible.
        if (headerViewModel == null) {
            headerView.setVisibility(GONE);
        } else {
            headerView.setVisibility(VISIBLE);
            headerView.setViewModel(headerViewModel);
        }

        // Cleared before adding so that a second call does not append procedures to those of the
        // previous case.
        proceduresContainer.removeAllViews();
        List<SurgicalProcedureViewModel> procedureViewModels = caseViewModel.getProcedures();
        if (procedureViewModels != null) {
            // A separator goes before every procedure except the first. For three procedures the
            // container holds P1, separator, P2, separator, P3, which is five children; a single
            // procedure gets no separator.
            boolean firstProcedure = true;
            for (SurgicalProcedureViewModel procedureViewModel : procedureViewModels) {
                if (!firstProcedure) {
                    // The separator is inflated without a parent and added at full width. Its
                    // height is the dimension resource in pixels, rounded to an int.
                    proceduresContainer.addView(inflate(getContext(), R.layout.wp_thin_separator, null),
                            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    Math.round(getContext().getResources().getDimension(R.dimen.wp_separator_height))));
                }
                CaseProcedureView procedureView = new CaseProcedureView(getContext());
                procedureView.setViewModel(procedureViewModel);
                proceduresContainer.addView(procedureView);
                firstProcedure = false;
            }
        }

        // The nested case info drives the instructions view. When it is null the view is hidden,
        // much as the header is.
        SurgicalInstructionsViewModel instructionsViewModel = caseViewModel.getNestedCaseInfo();
        if (instructionsViewModel == null) {
            instructionsView.setVisibility(GONE);
        } else {
            instructionsView.setVisibility(VISIBLE);
            instructionsView.setViewModel(instructionsViewModel);
        }
    }
}

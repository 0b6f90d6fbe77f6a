/*
 * Lists the future instructions from a FutureInstructionsViewModel under a header label, with one
 * PatientInstructionView per instruction. setViewModel binds the header text and the instruction
 * list to this view. Each list change clears the layout and rebuilds it, spacing every item with a
 * top margin. Other GetReadyItemViewModel types are ignored.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.GetReadyItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.FutureInstructionsViewModel;
import epic.mychart.android.library.appointments.ViewModels.SurgicalInstructionsViewModel;
import epic.mychart.android.library.customobjects.DisplayText;

import java.util.List;

public class CompositePatientInstructionsView extends LinearLayout implements ListDetailBindable {
    private TextView headerLabel;
    private LinearLayout instructionsLayout;

    @Keep
    public CompositePatientInstructionsView(Context context) {
        super(context);
        initViews();
    }

    public CompositePatientInstructionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CompositePatientInstructionsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * The layout is inflated and its two children looked up once, before any binding uses them.
     */
    private void initViews() {
        inflate(getContext(), R.layout.wp_composite_patient_instructions_view, this);

        headerLabel = findViewById(R.id.wp_header_label);
        instructionsLayout = findViewById(R.id.wp_instructions_linear_layout);
    }

    @Override
    public void setViewModel(GetReadyItemViewModel appointmentViewModel) {
        // Other view model types return before unregistering, so an earlier binding stays active.
        if (!(appointmentViewModel instanceof FutureInstructionsViewModel)) {
            return;
        }

        FutureInstructionsViewModel futureInstructionsViewModel = (FutureInstructionsViewModel) appointmentViewModel;

        // Earlier bindings for this view are unregistered before headerText and instructionItems
        // are bound.
        PEBindingManager.unregister(this);

        futureInstructionsViewModel.headerText.bind(this, new IPEChangeEventListener<CompositePatientInstructionsView, DisplayText>() {
            @Override
            public void onChange(CompositePatientInstructionsView sender, DisplayText oldHeaderText, DisplayText newHeaderText) {
                updateHeaderText(sender, oldHeaderText, newHeaderText);
            }

            public void updateHeaderText(CompositePatientInstructionsView innerSender, DisplayText oldHeaderText, DisplayText newHeaderText) {
                // A null header text sets null on the label, which clears the text shown.
                innerSender.headerLabel.setText(newHeaderText == null ? null : newHeaderText.getText(innerSender.getContext()));
            }
        });

        futureInstructionsViewModel.instructionItems.bind(this, new IPEChangeEventListener<CompositePatientInstructionsView, List<SurgicalInstructionsViewModel>>() {
            @Override
            public void onChange(CompositePatientInstructionsView sender, List<SurgicalInstructionsViewModel> oldInstructions, List<SurgicalInstructionsViewModel> newInstructions) {
                updateInstructions(sender, oldInstructions, newInstructions);
            }

            public void updateInstructions(CompositePatientInstructionsView innerSender, List<SurgicalInstructionsViewModel> oldInstructions, List<SurgicalInstructionsViewModel> newInstructions) {
                // oldInstructions is ignored. Every change removes all items and adds the new list
                // in order.
                innerSender.instructionsLayout.removeAllViews();

                // A null list leaves the layout empty, as an empty list would.
                if (newInstructions == null) {
                    return;
                }

                for (SurgicalInstructionsViewModel instructionsViewModel : newInstructions) {
                    PatientInstructionView instructionView = new PatientInstructionView(innerSender.getContext());
                    instructionView.setViewModel(instructionsViewModel);

                    // Each item, the first included, gets full width, content height and a top
                    // margin of the general margin dimension in rounded pixels. Three items
                    // therefore produce three equal gaps, including one above the first item.
                    LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    layoutParams.topMargin = Math.round(innerSender.getContext().getResources().getDimension(R.dimen.wp_general_margin));

                    // Padding is removed from each instruction view so that the spacing between
                    // items comes from the margin.
                    instructionView.clearPadding();
                    innerSender.instructionsLayout.addView(instructionView, layoutParams);
                }
            }
        });
    }
}

/*
 * Shows a header label and a block of instructions bound to a SurgicalInstructionsViewModel
 * through two observables. The constructors inflate the layout and cache its views. setViewModel
 * drops earlier bindings, then binds the header to the label and the instructions item to the web
 * view container or the plain text view. At most one of those two instruction views is visible at
 * a time.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.GetReadyItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.SurgicalInstructionsViewModel;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customviews.InlineWebViewContainer;
import epic.mychart.android.library.utilities.TextViewUtil;

/**
 * Displays a header and instructions. The instructions are shown either as HTML in a web view
 * or as plain text in a text view, depending on the bound instructions item.
 */
public class PatientInstructionView extends LinearLayout implements ListDetailBindable {
    private LinearLayout root;
    private TextView headerLabel;
    private InlineWebViewContainer webViewContainer;
    /**
     * Shown only for non-primary instructions; webViewContainer handles the primary, HTML case.
     */
    private TextView plainTextView;

    /**
     * Entry point for generic list binding. Any other GetReadyItemViewModel subtype is ignored.
     */
    @Override
    public void setViewModel(GetReadyItemViewModel appointmentViewModel) {
        // Casting first makes Java choose the SurgicalInstructionsViewModel overload, so this call
        // does not recurse into itself.
        if (appointmentViewModel instanceof SurgicalInstructionsViewModel) {
            SurgicalInstructionsViewModel vm = (SurgicalInstructionsViewModel) appointmentViewModel;
            setViewModel(vm);
        }
    }

    @Keep
    public PatientInstructionView(Context context) {
        super(context);
        initViews();
    }

    public PatientInstructionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void setViewModel(SurgicalInstructionsViewModel viewModel) {
        // Unregistering first stops a reused view from also reacting to the observables of a view
        // model it showed before.
        PEBindingManager.unregister(this);

        viewModel.header.bindTarget(this, new IPEChangeEventListener<PatientInstructionView, DisplayText>() {
            @Override
            public void onChange(PatientInstructionView patientInstructionView, DisplayText oldValue, DisplayText newValue) {
                updateInstructionText(patientInstructionView, oldValue, newValue);
            }
            void updateInstructionText(PatientInstructionView current, DisplayText oldValue, DisplayText newValue) {
                // A null DisplayText passes null text to the header label.
                TextViewUtil.setText(current.headerLabel, (newValue == null ? null : newValue.getText(current.getContext())));
            }
        });
        viewModel.instructions.bindTarget(this, new IPEChangeEventListener<PatientInstructionView, SurgicalInstructionsViewModel.InstructionsItem>() {
            @Override
            public void onChange(PatientInstructionView patientInstructionView, SurgicalInstructionsViewModel.InstructionsItem oldValue, SurgicalInstructionsViewModel.InstructionsItem newValue) {
                updateInstructionVisibility(patientInstructionView, oldValue, newValue);
            }
            void updateInstructionVisibility(PatientInstructionView current, SurgicalInstructionsViewModel.InstructionsItem oldValue, SurgicalInstructionsViewModel.InstructionsItem newValue) {
                // A missing item, missing text or blank text hides both instruction views. For
                // example, whitespace-only text leaves only the header showing.
                if (newValue == null || newValue.text == null || StringUtils.isBlank(newValue.text.getText(current.getContext()))) {
                    current.plainTextView.setVisibility(View.GONE);
                    current.webViewContainer.setVisibility(View.GONE);
                } else {
                    String instructionText = newValue.text.getText(current.getContext());
                    // isPrimary selects HTML rendering in the web view container; otherwise the
                    // same string goes to the text view as plain text.
                    if(newValue.isPrimary) {
                        current.plainTextView.setVisibility(View.GONE);
                        current.webViewContainer.setVisibility(View.VISIBLE);
                        current.webViewContainer.loadHtml(instructionText);
                    } else {
                        current.plainTextView.setVisibility(View.VISIBLE);
                        current.webViewContainer.setVisibility(View.GONE);
                        current.plainTextView.setText(instructionText);
                    }
                }
            }
        });
    }

    public PatientInstructionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View this_ = View.inflate(getContext(), R.layout.wp_apt_item_instructions, this);
        root = this_.findViewById(R.id.wp_root);
        headerLabel = this_.findViewById(R.id.wp_header_label);
        webViewContainer = this_.findViewById(R.id.wp_html_instruction_web_view);
        plainTextView = this_.findViewById(R.id.wp_plain_text_instructions_text_view);
    }

    public void clearPadding() {
        // Zeroes the padding on all four sides of the inflated root only; nothing in this view
        // restores it afterwards.
        root.setPadding(0,0,0,0);
    }
}

/*
 * Shows one surgical procedure: its name, a surgeon label and, when available, the surgeon's
 * photo. Unlike the observer-bound views, setViewModel reads each value once from the
 * SurgicalProcedureViewModel, so the view changes only when setViewModel is called again.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.SurgicalProcedureViewModel;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.images.ProviderImageSource;
import epic.mychart.android.library.utilities.TextViewUtil;

/**
 * A view that displays the future case procedure data
 */
public class CaseProcedureView extends LinearLayout {
    private TextView procedureNameView;
    private TextView procedureDetailView;
    private ProviderImageView surgeonPhotoView;

    @Keep
    public CaseProcedureView(Context context) {
        super(context);
        initViews();
    }

    public CaseProcedureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CaseProcedureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflates with this layout as parent and caches the three children that setViewModel writes
     * to; this must run before any binding.
     */
    private void initViews() {
        View.inflate(getContext(), R.layout.wp_apt_future_appointment_surgical_case_details, this);

        procedureNameView = findViewById(R.id.wp_future_appointment_procedure_name);
        procedureDetailView = findViewById(R.id.wp_future_appointment_procedure_detail);
        surgeonPhotoView = findViewById(R.id.wp_future_appointment_primary_surgeon_photo);
    }

    public void setViewModel(SurgicalProcedureViewModel viewModel) {
        Context context = getContext();
        // The detail line shows the surgeon label, not the surgeon name; the name is used only for
        // the photo.
        TextViewUtil.setTextOrHide(procedureNameView, viewModel.getProcedureName(context));
        TextViewUtil.setTextOrHide(procedureDetailView, viewModel.getSurgeonLabel(context));
        ProviderImageSource source = viewModel.getSurgeonImage();
        String name = viewModel.getSurgeonName(context);
        // With no image source the photo is hidden. With a source, a missing name becomes an empty
        // string, so loadImage always receives a non-null name.
        if (source == null) {
            surgeonPhotoView.setVisibility(GONE);
        } else {
            surgeonPhotoView.setVisibility(VISIBLE);
            if (name == null) {
                name = "";
            }
            surgeonPhotoView.loadImage(source, name);
        }
    }
}

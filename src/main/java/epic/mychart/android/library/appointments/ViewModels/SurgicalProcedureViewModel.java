/*
 * Holds display values for one surgical procedure: its name, a surgeon label and name, and an
 * optional surgeon image. The constructor fills them from the procedure and its provider. The
 * getters resolve the DisplayText values with a Context, and the public setters can overwrite any
 * value afterward.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.SurgicalProcedure;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customobjects.DisplayText.LiteralText;
import epic.mychart.android.library.customobjects.DisplayText.ResourceText;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.images.ProviderImageSource;
import epic.mychart.android.library.sharedmodel.Provider;

public class SurgicalProcedureViewModel {

    private DisplayText surgeonLabel;
    private DisplayText surgeonName;
    private DisplayText procedureName;
    private ProviderImageSource surgeonImage;

    /**
     * The procedure name is always set, even when getName is blank.
     */
    public SurgicalProcedureViewModel(final SurgicalProcedure procedure) {
        setProcedureName(new LiteralText(procedure.getName()));

        final Provider provider = procedure.getProvider();

        // The surgeon label and name are set only for a non-blank provider name; otherwise they
        // stay null and the getters return null.
        final String providerName = provider == null ? null : provider.getName();
        if (!StringUtils.isBlank(providerName)) {
            setSurgeonLabel(new ResourceText(R.string.wp_appointment_primary_surgeon_for_procedure, providerName));
            setSurgeonName(new LiteralText(providerName));

            // The image needs both a named provider and ProviderImageView.isLoadable; the provider
            // itself is the image source.
            if (ProviderImageView.isLoadable(provider)) {
                setSurgeonImage(provider);
            }
        }
    }

    /**
     * Returns null when no label was set; otherwise it resolves the resource with the provider
     * name as argument.
     */
    public String getSurgeonLabel(final Context context) {
        return surgeonLabel == null ? null : surgeonLabel.getText(context);
    }

    public String getProcedureName(final Context context) {
        return procedureName == null ? null : procedureName.getText(context);
    }

    public ProviderImageSource getSurgeonImage() {
        return surgeonImage;
    }

    public String getSurgeonName(final Context context) {
        return surgeonName == null ? null : surgeonName.getText(context);
    }

    public void setSurgeonLabel(final DisplayText surgeonLabel) {
        this.surgeonLabel = surgeonLabel;
    }

    public void setProcedureName(final DisplayText procedureName) {
        this.procedureName = procedureName;
    }

    public void setSurgeonImage(final ProviderImageSource surgeonImage) {
        this.surgeonImage = surgeonImage;
    }

    public void setSurgeonName(final DisplayText surgeonName) {
        this.surgeonName = surgeonName;
    }
}

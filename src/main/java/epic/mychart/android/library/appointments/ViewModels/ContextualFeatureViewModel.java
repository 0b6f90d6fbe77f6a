/*
 * Presents one contextual feature of an appointment as a detail item: the title as details, the
 * feature details as message, and a button built from the image label, image and unread flag.
 * notifyFeatureSelected builds the appointment's CSN and key parameters, which are null when
 * either value is blank. It then hands them, with the feature, to the selection callback if one is
 * set.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText.LiteralText;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.springboard.FeatureParameter;

import java.util.List;

public class ContextualFeatureViewModel extends FutureDetailItemViewModel {
    private final Appointment appointment;
    private final CustomFeature feature;
    private FeatureSelectionCallback listener;

    ContextualFeatureViewModel(Appointment appointment, CustomFeature feature, FeatureSelectionCallback listener, boolean unread) {
        this.listener = listener;
        this.appointment = appointment;
        this.feature = feature;

        setDetails(new LiteralText(feature.getTitle()));
        setMessage(new LiteralText(feature.getDetails()));

        setButton(new IconTextButtonViewModel(new LiteralText(feature.getImageLabel()), feature.getImage(), unread));
    }

    public void notifyFeatureSelected() {
        List<FeatureParameter> parameters = ContextualFeatureListViewModel.buildDataParams(appointment);
        if (listener != null) {
            listener.onFeatureSelected(feature, parameters);
        }
    }

    public interface FeatureSelectionCallback {
        void onFeatureSelected(CustomFeature feature, List<FeatureParameter> parameters);
    }
}

/*
 * Fills a detail item with the visit guide title, message and button when shouldShowVisitGuide
 * passes for the GetReadyViewModel's appointment. Button clicks are forwarded to an optional
 * listener. load leaves the item untouched when the guide should not show. setListener accepts
 * only a VisitGuideActionListener and ignores other objects.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.utilities.ListUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;
import epic.mychart.android.library.utilities.Session;

public class VisitGuideViewModel extends FutureDetailItemViewModel implements GetReadyItemViewModel {

    public interface VisitGuideActionListener {
        void onVisitGuideSelected();
    }
    private VisitGuideActionListener listener;

    public static boolean shouldShowVisitGuide(GetReadyViewModel v) {
        // Do not show visit guide for unapproved surgical cases (IP or LD)
        if (v.appointment.isHospitalVisit() && v.appointment.getProcedureCount() == 0) {
            return false;
        }

        // Do not show visit guide for connected care appointments.
        if (v.appointment.isExternalOrganization()) {
            return false;
        }

        // All three must hold: the PATIENTVISITGUIDE account setting, the 2017 visit guide
        // feature, and a PVG on any component appointment or on the appointment itself. Components
        // are checked first.
        return Session.isCurrentAccount("PATIENTVISITGUIDE") &&
               Session.hasFeatures2017(AuthenticateResponse.Available2017Features.VISIT_GUIDE) &&
                (ListUtil.anyMatch(v.appointment.getComponentAppointments(), new ListUtil.IConditionalPredicate() {
                    @Override
                    public boolean apply(Object o) {
                        return ((Appointment) o).hasPvg();
                    }
                }) || v.appointment.hasPvg());
    }

    @Override
    public void setListener (Object listener) {
        if (listener instanceof VisitGuideActionListener) {
            this.listener = (VisitGuideActionListener)listener;
        }
    }

    @Override
    public void load(GetReadyViewModel v) {
        if (!shouldShowVisitGuide(v)) {
            return;
        }

        // Resets the item's state and shows its button before the text and button content are set.
        restoreState();
        showButtonState();
        setDetails(new DisplayText.ResourceText(R.string.wp_future_appointment_visit_guide_detail_title));
        setMessage(new DisplayText.ResourceText(R.string.wp_future_appointment_visit_guide_detail_message));
        IconTextButtonViewModel iconTextButtonViewModel = new IconTextButtonViewModel(
                new DisplayText.ResourceText(R.string.wp_future_appointment_view_visit_guide_button_title),
                R.drawable.wp_icon_appointments_pvg);

        setButton(iconTextButtonViewModel);
    }

    public void onVisitGuideClicked () {
        // A click without a bound listener does nothing.
        if (listener != null) {
            listener.onVisitGuideSelected();
        }
    }
}

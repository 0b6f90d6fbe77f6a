/*
 * Fills a get-ready detail item that offers a hardware test for telemedicine appointments carrying
 * a hardware test id, and sends the button press to a HardwareTestListener. load stores the
 * appointment only when the test applies, so startHardwareTest does nothing before such a load.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;

public class HardwareTestViewModel extends FutureDetailItemViewModel implements GetReadyItemViewModel {

    private Appointment appointment;
    private HardwareTestListener listener;

    public interface HardwareTestListener {
        void onHardwareTest(Appointment appointment);
    }

    @Override
    public void setListener(Object listener) {
        if (listener instanceof HardwareTestListener) {
            this.listener = (HardwareTestListener) listener;
        }
    }

    @Override
    public void load(GetReadyViewModel container) {
        // Check whether a hardware test applies
        if (!canShowHardwareTest(container)) return;

        // When the check fails, nothing is set: details, message, button and appointment all keep
        // any earlier values.
        this.appointment = container.appointment;

        setDetails(new DisplayText.ResourceText(R.string.wp_hardware_test_header));
        setMessage(new DisplayText.ResourceText(R.string.wp_hardware_test_content));

        IconTextButtonViewModel buttonViewModel = new IconTextButtonViewModel(
                new DisplayText.ResourceText(R.string.wp_hardware_test_button),
                Integer.valueOf(R.drawable.wp_video_visit_button_prefix)
        );
        setButton(buttonViewModel);
    }

    public void startHardwareTest() {
        if (appointment == null) return;
        if (listener == null) return;

        listener.onHardwareTest(appointment);
    }

    public static boolean canShowHardwareTest(GetReadyViewModel readyViewModel) {
        return canRunHardwareTest(readyViewModel.appointment);
    }

    /**
     * Both conditions must hold, so a telemedicine appointment without a hardware test id gets no
     * item.
     */
    public static boolean canRunHardwareTest(Appointment appointment) {
        return appointment.isTelemedicine() && appointment.hasHardwareTestFdiId();
    }

}

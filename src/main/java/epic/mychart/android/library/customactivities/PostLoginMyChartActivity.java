/*
 * Base for screens seen after login. Each resume runs the parent's resume steps before asking
 * IdleTimeoutManager to fire any pending timeout, and checkAppointmentLocation makes the inherited
 * resume-time location check callable from outside.
 */
package epic.mychart.android.library.customactivities;

import epic.mychart.android.library.timer.IdleTimeoutManager;

/**
 * A screen shown to a logged-in user.
 */
public abstract class PostLoginMyChartActivity extends TitledMyChartActivity {

    /**
     * Lets the appointment arrival monitoring check the patient's location (the springboard does when it shows).
     */
    public void checkAppointmentLocation() {
        onResumeLocationCheck();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An idle timeout that passed while the app was in the background is delivered now.
        IdleTimeoutManager.fireTimeout();
    }
}

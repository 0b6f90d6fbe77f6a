/*
 * Holds the bindable state of an appointment banner. Subclasses fill the protected DisplayText
 * content, visibility and padding fields in bindContent, then call refresh to push them into the
 * public observables that views bind to. refresh first maps the banner purpose to an icon and
 * branded colors through the theme captured by setAppointment, so colors appear only after an
 * appointment has been set. Primary and secondary taps go to a BannerListener with the current
 * appointment.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customobjects.MyChartManager;

/**
 * Base view model for an appointment banner.
 */
public abstract class BannerViewModel {

    /**
     * Picks the icon and color scheme in applyPurposeColors; each value maps to one icon drawable
     * and one background color.
     */
    public enum BannerPurpose {
        SUCCESS,
        INFORMATIONAL,
        WARNING,
        CRITICAL
    }

    /**
     * Interface for handling primary and secondary action interactions from the banner
     */
    public interface BannerListener {
        void onPrimaryAction(Appointment appointment);
        void onSecondaryAction(Appointment appointment);
    }

    // Observables for binding
    public final PEChangeObservable headerText = new PEChangeObservable(null);
    public final PEChangeObservable bodyText = new PEChangeObservable(null);
    /**
     * Starts FALSE, so the banner stays hidden until refresh publishes isVisible as true.
     */
    public final PEChangeObservable visibility = new PEChangeObservable(Boolean.FALSE);
    public final PEChangeObservable footerText = new PEChangeObservable(null);
    public final PEChangeObservable topPadding = new PEChangeObservable(0);
    public final PEChangeObservable bottomPadding = new PEChangeObservable(0);
    /**
     * The icon and the three color observables are written only by applyPurposeColors, not
     * directly by refresh, and they stay 0 until both a purpose and a theme are present.
     */
    public final PEChangeObservable iconResId = new PEChangeObservable(0);
    public final PEChangeObservable tintColor = new PEChangeObservable(0);
    public final PEChangeObservable backgroundColor = new PEChangeObservable(0);
    public final PEChangeObservable textColor = new PEChangeObservable(0);

    // Dynamic content (DisplayText abstractions)
    protected DisplayText headerContent = null;
    protected DisplayText bodyContent = null;
    protected DisplayText footerContent = null;

    // Non-observable helpers
    protected boolean isVisible = false;
    /**
     * These are local copies that refresh publishes; changing them alone does not update the bound
     * observables.
     */
    protected int topPaddingValue = 0;
    protected int bottomPaddingValue = 0;
    protected BannerPurpose purpose = null;
    protected BannerListener listener;
    protected Appointment appointment;
    /**
     * Captured from ContextProvider on each setAppointment call; while it is null,
     * applyPurposeColors returns without setting anything.
     */
    public IPETheme theme;

    public void setAppointment(Appointment appointment) {
        this.appointment = appointment;
        // Reading the theme again here means a theme change takes effect on the next appointment
        // update followed by refresh.
        this.theme = ContextProvider.getCurrentTheme();
    }

    /**
     * Subclasses should bind actual data into the display text fields above.
     */
    public abstract void bindContent();

    /**
     * Refresh the observables with current local values after binding content (and theming).
     */
    protected void refresh() {
        // Apply theme-based colors if purpose provided
        applyPurposeColors(purpose);

        // Text, visibility and padding are pushed every time, even when color application was
        // skipped because the theme or purpose was null.
        headerText.setValue(headerContent);
        bodyText.setValue(bodyContent);
        visibility.setValue(isVisible);
        footerText.setValue(footerContent);
        topPadding.setValue(topPaddingValue);
        bottomPadding.setValue(bottomPaddingValue);
    }

    /**
     * Applies icon, colors for background, text, and tint based on purpose using theme.
     */
    protected void applyPurposeColors(BannerPurpose currentPurpose) {
        if (theme == null) {
            return;
        }

        if (currentPurpose == null) {
            return;
        }

        // All six colors are read up front, whichever purpose is chosen; wp_Black and the error
        // text color come from app resources rather than from the theme.
        Context context = MyChartManager.applicationContext;
        int positiveBg = theme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BACKGROUND_COLOR);
        int informationalBg = theme.getBrandedColor(context, IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR);
        int warningBg = theme.getBrandedColor(context, IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR);
        int negativeBg = theme.getBrandedColor(context, IPETheme.BrandedColor.NEGATIVE_BACKGROUND_COLOR);

        int positiveText = theme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_TEXT_COLOR);
        int tint = theme.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR);

        int wpBlack = context.getResources().getColor(R.color.wp_Black);
        int errorTextColor = context.getResources().getColor(R.color.wp_ErrorTextColor);

        switch (currentPurpose) {
            // Only INFORMATIONAL sets tintColor, using the theme tint for both the icon and the
            // text; the other purposes leave tintColor at its previous value, which is 0 if it was
            // never set.
            case SUCCESS:
                iconResId.setValue(R.drawable.wp_icon_circle_check_outline);
                backgroundColor.setValue(positiveBg);
                textColor.setValue(positiveText);
                break;
            case INFORMATIONAL:
                iconResId.setValue(R.drawable.wp_icon_info);
                tintColor.setValue(tint);
                backgroundColor.setValue(informationalBg);
                textColor.setValue(tint);
                break;
            case WARNING:
                iconResId.setValue(R.drawable.announcements_alert);
                backgroundColor.setValue(warningBg);
                textColor.setValue(wpBlack);
                break;
            case CRITICAL:
                iconResId.setValue(R.drawable.wp_abnormal);
                backgroundColor.setValue(negativeBg);
                textColor.setValue(errorTextColor);
                break;
        }
    }

    /**
     * Sets the listener for banner events.
     */
    public void setListener(Object o) {
        // Objects that are not a BannerListener are ignored, and any earlier listener stays in
        // place.
        if (o instanceof BannerListener) {
            this.listener = (BannerListener) o;
        }
    }

    /**
     * Handle new appointment state events
     */
    public void onAppointmentEvent(AppointmentViewState state) {
        // Does not call bindContent or refresh, so the observables keep their old values until
        // those run.
        this.setAppointment(state.appointment);
    }
}

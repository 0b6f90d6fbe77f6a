package epic.mychart.android.library.api.classes;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.locales.PELocale;
import com.brivitra.patientengagement.core.session.IPEPerson;

import epic.mychart.android.library.api.interfaces.listeners.IWPMonitoredAppointmentArrivalListener;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.LocaleUtil;

import java.util.Locale;

/**
 * API for performing high level configuration and queries regarding the MyChart(R) library.
 */
@Deprecated
public class WPAPIMyChartLibrary extends MyChartManager {
    /**
     * Null means no override, so getMainActivityIntent falls back to the base implementation.
     */
    private Class mainActivityClass = null;
    private Class idleTimeoutActivityClass = null;
    private IWPMonitoredAppointmentArrivalListener appointmentArrivalListener;
    /**
     * A separate flag is needed because a null idleTimeoutActivityClass after
     * setIdleTimeoutActivityClass(null) is a deliberate override, not "unset".
     */
    private boolean idleTimeoutOverridden = false;

    /*
    Private constructor--WPAPIMyChartLibrary instances should be initialized through the static
    initializeMyChartLibrary method.
    */
    private WPAPIMyChartLibrary() {}


    /**
     * Gets the WPAPIMyChartLibrary instance, if one exists. To create a WPAPIMyChartLibrary,
     * use initializeMyChartLibrary(), which will produce an exception if one is already instantiated.
     * @return The WPAPIMyChartLibrary object, or null if one is not instantiated.
     */
    public static WPAPIMyChartLibrary getMyChartLibrary() {
        // The shared sMyChartManager may hold another MyChartManager subclass, in which case this
        // accessor reports null instead of throwing a ClassCastException.
        if (sMyChartManager != null && sMyChartManager instanceof WPAPIMyChartLibrary) {
            return (WPAPIMyChartLibrary) sMyChartManager;
        }
        return null;
    }

    /**
     * Initializes the MyChart library with the provided Application object. Note that this method
     * will throw an exception if an instance of the library already exists.
     * @param application The Application object, from which we initialize the MyChart library.
     */
    public static void initializeMyChartLibrary(Application application) throws Exception {
        // Any existing manager blocks creation, even one that is not a WPAPIMyChartLibrary, so
        // only one library instance can ever be initialized.
        if (sMyChartManager != null) {
            throw new Exception("The MyChart Library is already initialized");
        }
        // The instance is published to sMyChartManager before init runs, so if init throws, the
        // half-initialized instance stays registered and a retry will still fail.
        sMyChartManager = new WPAPIMyChartLibrary();
        ((WPAPIMyChartLibrary) sMyChartManager).init(application);
    }

    /**
     * Gets whether screenshots for MyChart activities are allowed
     * @return True if screenshots are allowed; false otherwise
     * @throws Exception if the MyChartLibrary is not initialized
     */
    public static boolean isScreenshotEnabled() throws Exception {
        // Goes through the base getMyChartManager, so it works for whichever MyChartManager
        // subclass is registered, not only this class.
        return MyChartManager.getMyChartManager().isScreenshotEnabledInternal();
    }

    /**
     * Sets whether screenshots for MyChart activities are allowed
     * @param activity The current activity
     * @param enabled True if screenshots should be allowed; false if they should be prohibited
     * @throws Exception if the MyChartLibrary is not initialized, or if subclasses don't support
     * modifying the flags
     */
    public static void setScreenshotEnabled(Activity activity, boolean enabled) throws Exception {
        MyChartManager.getMyChartManager().setScreenshotEnabledInternal(activity, enabled);
    }

    /**
     * Protected accessor for the existing WPAPIMonitoredAppointmentArrivalListener. This will return the internal
     * IWPMonitoredAppointmentArrivalListener if it has been set via {@link #setAppointmentArrivalListener(IWPMonitoredAppointmentArrivalListener)},
     * otherwise it defers to the base implementation.
     *
     * @return The listener to use for handling 'arrive' gesture from the in-app
     * notification.
     */
    @Override
    protected IWPMonitoredAppointmentArrivalListener getAppointmentArrivalListener() {
        // An explicitly set listener takes priority; setting null restores the base behaviour.
        if (appointmentArrivalListener == null) {
            return super.getAppointmentArrivalListener();
        }
        return appointmentArrivalListener;
    }

    /**
     * Returns the formatter Locale we should override to use if a value is set for it.
     *
     * @return If a value is defined, returns the Locale we've chosen to override MyChart's
     * current formatter Locale with; otherwise returns null.
     */
    public Locale getFormatterLocaleOverride() {
        PELocale locale = LocaleUtil.getFormatterOverrideLocale();
        // Null from LocaleUtil means no override is stored and is passed through as null.
        return locale == null ? null : locale.toJavaLocale();
    }

    @Override
    public Class<? extends Activity> getIdleTimeoutActivityClass() {
        // Only the flag decides; once overridden, a null class is returned as is rather than the
        // default.
        if (!idleTimeoutOverridden) {
            return super.getIdleTimeoutActivityClass();
        }

        return idleTimeoutActivityClass;
    }

    /**
     * Returns the locale we should override to use if a value is set for it.
     *
     * @return If a value is defined, returns the locale we've chosen to override MyChart's
     * current locale with; otherwise returns null.
     */
    public Locale getLanguageLocaleOverride() {
        PELocale locale = LocaleUtil.getStoredLocaleOverride();
        return locale == null ? null : locale.toJavaLocale();
    }

    /**
     * Protected accessor for the Android main Activity. This will return an Intent for the Class set via
     * {@link #setMainActivityClass(Class)}, otherwise it defers to the base implementation.
     *
     * @return the Intent for the main Activity of the host app.
     */
    @Override
    protected Intent getMainActivityIntent(Context context, boolean shouldShowSelectUserActivity, IPEPerson user) {
        // The override ignores shouldShowSelectUserActivity and user and always builds a plain
        // Intent for the set class.
        if (mainActivityClass != null) {
            return new Intent(context, mainActivityClass);
        }
        return super.getMainActivityIntent(context, shouldShowSelectUserActivity, user);
    }

    /**
     * Returns the Locale that MyChart is using for formatters (dates, times, numbers, etc.).
     *
     * @return The Locale that MyChart is using for formatters.
     */
    public Locale getMyChartFormatterLocale() {
        // Unlike the override getters, this assumes LocaleUtil always yields a formatter locale
        // and does not check for null.
        return LocaleUtil.getFormatterPELocale().toJavaLocale();
    }

    /**
     * Returns the locale that MyChart is currently using for localized language.
     *
     * @return The Locale that MyChart is currently using.
     */
    public Locale getMyChartLanguageLocale() {
        return LocaleUtil.getCurrentJavaLocale();
    }

    /**
     * The listener for handling the 'arrive' notification gesture.
     *
     * @param listener The handler for arrivals.
     */
    public void setAppointmentArrivalListener(IWPMonitoredAppointmentArrivalListener listener) {
        this.appointmentArrivalListener = listener;
    }

    /**
     * Set a Locale to use as an override for the MyChart one for formatters (dates, times, numbers, etc.).
     *
     * @param locale Locale to override the MyChart one for formatters. Pass null to remove any current
     * formatter override Locale and use the MyChart one instead.
     * @param context Context in which this is called; not used.
     */
    public void setFormatterLocaleOverride(Context context, Locale locale) {
        // Null clears the formatter override. No locale is applied here, unlike
        // setLanguageLocaleOverride.
        if (locale != null) {
            LocaleUtil.updateFormatterOverride(PELocale.fromJavaLocale(locale));
        } else {
            LocaleUtil.updateFormatterOverride(null);
        }
    }

    /**
     * Sets an override to the {@link Activity} which should display the Idle Timeout message
     * when the user is temporarily logged out.
     *
     * @param activityClass A new class which extends the default Idle Timeout Activity to use
     * when the inactivity timer expires. If none is set, the default will be used.
     */
    public void setIdleTimeoutActivityClass(Class<? extends Activity> activityClass) {
        idleTimeoutActivityClass = activityClass;
        // Set even when activityClass is null, so a null argument overrides the default with null;
        // use useDefaultIdleTimeoutActivityClass to restore it.
        idleTimeoutOverridden = true;
    }

    /**
     * Set a Locale to use as an override for the MyChart one and applies the current locale.
     *
     * @param locale Locale to override the MyChart one. Pass null to remove any current override Locale
     * and use the MyChart one instead.
     */
    public void setLanguageLocaleOverride(Context context, Locale locale) {
        if (locale != null) {
            LocaleUtil.updateLocaleOverride(PELocale.fromJavaLocale(locale));
        } else {
            LocaleUtil.updateLocaleOverride(null);
        }
        // Applied after the override is stored so that the new or cleared override takes effect at
        // once in the given context.
        LocaleUtil.applyCurrentLocale(context);
    }

    /**
     * Sets an override to the main Activity of the host app for MyChart to interact with
     * during authentication. Generally can be the same Activity which is listed as launchable
     * in the AndroidManifest.xml. See: {@link #getMainActivityIntent(Context, boolean, IPEPerson)}.
     *
     * @param activityClass The Class of the new main Activity.
     */
    public void setMainActivityClass(Class<? extends Activity> activityClass) {
        this.mainActivityClass = activityClass;
    }

    /**
     * Sets the idle timeout activity class back to the default {@link Activity}.
     */
    public void useDefaultIdleTimeoutActivityClass() {
        this.idleTimeoutActivityClass = null;
        // Clearing the flag is what restores the base class; clearing the field alone would leave
        // a null override.
        this.idleTimeoutOverridden = false;
    }
}

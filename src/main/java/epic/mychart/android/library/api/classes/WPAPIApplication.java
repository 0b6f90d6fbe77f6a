package epic.mychart.android.library.api.classes;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.locales.PELocale;
import com.brivitra.patientengagement.core.session.IPEPerson;

import epic.mychart.android.library.api.interfaces.listeners.IWPMonitoredAppointmentArrivalListener;
import epic.mychart.android.library.api.interfaces.listeners.IWPProminentDisclosureListener;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.LocaleUtil;

import java.util.Locale;

/**
 * Convenience class for application-level operations.
 */
public class WPAPIApplication extends MyChartManager {

    private Class mainActivityClass = null;
    private Class idleTimeoutActivityClass = null;
    private boolean useCustomIdleTimeoutActivity = false;
    private IWPMonitoredAppointmentArrivalListener appointmentArrivalListener;
    private IWPProminentDisclosureListener prominentDisclosureListener;

    private WPAPIApplication() {

    }

    /**
     * This static method must be called from your Application's onCreate method
     * @param app The Application
     * @throws Exception if the application is already initialized
     */
    public static void initializeApplication(Application app) throws Exception {
        // Initialization is single-shot. A second call throws instead of replacing the shared
        // manager.
        if (MyChartManager.sMyChartManager != null) {
            throw new Exception("The application is already initialized");
        }

        // The singleton is assigned before init runs, so code reached during init can already find
        // it through getApplication.
        MyChartManager.sMyChartManager = new WPAPIApplication();

        MyChartManager.sMyChartManager.init(app);
    }

    /**
     * Retrieves the current application, or null if not initialized
     * @return The current application
     */
    public static WPAPIApplication getApplication() {
        // Returns null both before initialization and when the shared manager is some other
        // MyChartManager subclass.
        return MyChartManager.sMyChartManager instanceof WPAPIApplication
                ? ((WPAPIApplication) MyChartManager.sMyChartManager)
                : null;
    }

    /**
     *  This method determines if screenshot is enabled
     * @throws Exception - If the MyChartManager cannot be retrieved
     */
    public static boolean isScreenshotEnabled() throws Exception {
        return getMyChartManager().isScreenshotEnabledInternal();
    }

    /**
     * This method enables or disables the ability to take screenshots on the given activity.
     *
     * @param activity The activity to which this status will apply to
     * @param enableScreenshot True if screenshots will be permitted within this activity, false if not
     * @throws Exception  - If the MyChartManager cannot be retrieved
     */
    public static void setScreenshotEnabled(Activity activity, boolean enableScreenshot) throws Exception {
        getMyChartManager().setScreenshotEnabledInternal(activity, enableScreenshot);
    }

    @Override
    protected Intent getMainActivityIntent(Context context, boolean bShouldFinish, IPEPerson person) {
        // A custom main activity ignores bShouldFinish and person, and builds a plain explicit
        // intent.
        if (this.mainActivityClass != null) {
           return new Intent(context, mainActivityClass);
        }
        return super.getMainActivityIntent(context, bShouldFinish, person);
    }

    /**
     * The application will launch this activity when the user times out. If not set a default activity will be launched.
     * @param idleTimeoutActivityClass The activity to launch on session timeout
     */
    public void setIdleTimeoutActivityClass(Class<? extends Activity> idleTimeoutActivityClass) {
        this.idleTimeoutActivityClass = idleTimeoutActivityClass;
        // The flag, not the class field, decides the override, so setting null here still returns
        // null instead of the default.
        this.useCustomIdleTimeoutActivity = true;
    }

    /**
     * Sets the default idle timeout activity class.
     */
    public void useDefaultIdleTimeoutActivityClass() {
        this.idleTimeoutActivityClass = null;
        this.useCustomIdleTimeoutActivity = false;
    }

    @Override
    public Class<? extends Activity> getIdleTimeoutActivityClass() {
        // The override applies only after setIdleTimeoutActivityClass.
        // useDefaultIdleTimeoutActivityClass restores the superclass value.
        if (this.useCustomIdleTimeoutActivity) {
            return this.idleTimeoutActivityClass;
        }
        return super.getIdleTimeoutActivityClass();
    }

    /**
     * Sets the activity used for the main activity intent. If not set a default activity will be launched.
     * @param mainActivityClass The main activity to launch
     */
    public void setMainActivityClass(Class<? extends Activity> mainActivityClass) {
        this.mainActivityClass = mainActivityClass;
    }

    /**
     * Sets the IWPMonitoredAppointmentArrivalListener
     */
    public void setAppointmentArrivalListener(IWPMonitoredAppointmentArrivalListener listener) {
        this.appointmentArrivalListener = listener;
    }

    /**
     * Sets the Prominent Disclosure Listener
     * @param prominentDisclosureListener The class that will handle the prominent disclosure
     */
    public void setProminentDisclosureListener(IWPProminentDisclosureListener prominentDisclosureListener) {
        this.prominentDisclosureListener = prominentDisclosureListener;
    }

    public Locale getCurrentLocale() {
        return LocaleUtil.getCurrentJavaLocale();
    }

    public Locale getCurrentLocaleOverride() {
        // Returns null when no override is stored, so callers can tell an override apart from the
        // effective locale.
        PELocale override = LocaleUtil.getStoredLocaleOverride();
        if (override != null) {
            return override.toJavaLocale();
        } else {
            return null;
        }
    }

    /**
     * Gets the formatter locale.
     */
    public Locale getFormatterLocale() {
        return LocaleUtil.getFormatterPELocale().toJavaLocale();
    }

    public Locale getFormatterLocaleOverride() {
        PELocale override = LocaleUtil.getFormatterOverrideLocale();
        if (override != null) {
            return override.toJavaLocale();
        } else {
            return null;
        }
    }

    /**
     * Passing null clears the stored override. The locale is reapplied to the context in either
     * case.
     */
    public void setCurrentLocaleOverride(Context context, Locale locale) {
        if (locale != null) {
            PELocale peLocale = PELocale.fromJavaLocale(locale);
            LocaleUtil.updateLocaleOverride(peLocale);
        } else {
            LocaleUtil.updateLocaleOverride(null);
        }
        LocaleUtil.applyCurrentLocale(context);
    }

    /**
     * Updates the formatter locale override, or clears it when the locale is null.
     */
    public void setFormatterLocaleOverride(Locale locale) {
        // Unlike setCurrentLocaleOverride, this only stores the value and applies nothing to a
        // context.
        if (locale != null) {
            PELocale peLocale = PELocale.fromJavaLocale(locale);
            LocaleUtil.updateFormatterOverride(peLocale);
        } else {
            LocaleUtil.updateFormatterOverride(null);
        }
    }

    @Override
    protected IWPMonitoredAppointmentArrivalListener getAppointmentArrivalListener() {
        // A listener set on this application takes precedence. Otherwise the superclass listener
        // is used.
        if (this.appointmentArrivalListener != null) {
            return this.appointmentArrivalListener;
        }

        return super.getAppointmentArrivalListener();
    }

    /**
     * Gets the Prominent Disclosure Listener
     * @return The class that will handle the prominent disclosure
     */
    public IWPProminentDisclosureListener getProminentDisclosureListener() {
        return prominentDisclosureListener;
    }

}

package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.locales.PELocale;

import java.util.Locale;

/**
 * Static methods for determining language or locale of strings.
 */
public class LocaleUtil {

    /**
     * Gets the default locale for the app language.
     *
     * @return The default locale for the app language.
     */
    public static PELocale getDefaultLocale() {
        // Each accessor falls back to English (US) when no application component is registered, so
        // callers never need a null check on the API.
        IApplicationComponentAPI applicationAPI = (IApplicationComponentAPI) ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationAPI != null) {
            return applicationAPI.getCurrentLocale();
        } else {
            return PELocale.getEnglishUsLocale();
        }
    }

    /**
     * Gets the fallback locale for the app language.
     *
     * @return The fallback locale for the app language.
     */
    public static PELocale getFallbackLocale() {
        IApplicationComponentAPI applicationAPI = (IApplicationComponentAPI) ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationAPI != null) {
            return applicationAPI.getSupportedLocale();
        } else {
            return PELocale.getEnglishUsLocale();
        }
    }

    /**
     * Gets the locale to use for the organization.
     *
     * @return The locale to use for the organization.
     */
    public static PELocale getOrganizationLocale() {
        IApplicationComponentAPI applicationAPI = (IApplicationComponentAPI) ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationAPI != null) {
            return applicationAPI.getLocaleForRegion();
        } else {
            return PELocale.getEnglishUsLocale();
        }
    }

    /**
     * Return the resources for the default English (US) locale.
     *
     * @param context The context
     * @return The resources for the default English (US) locale
     */
    public static Resources getEnglishUsResources(Context context) {
        // Always builds English (US) resources regardless of the user's language.
        return createResourcesForLocale(context, PELocale.getEnglishUsLocale());
    }

    /**
     * Return the current locale
     *
     * @return Locale
     */
    public static Locale getCurrentLocale() {
        IApplicationComponentAPI applicationAPI = (IApplicationComponentAPI) ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationAPI != null) {
            // Despite the method name, this returns the application's fallback locale converted to
            // a Java locale.
            return  applicationAPI.getFallbackLocale().toJavaLocale();
        } else {
            return  PELocale.getEnglishUsLocale().toJavaLocale();
        }
    }

    /**
     * Creates the resources for a given locale.
     *
     * @param context   The context
     * @param peLocale The pe locale
     * @return The resources for the given PELocale
     */
    public static Resources createResourcesForLocale(Context context, PELocale peLocale) {
        // The existing configuration is copied so that only the locale changes and the shared
        // Resources are left untouched.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        // The script tag is parsed as a BCP 47 language tag; a malformed tag yields an
        // undetermined locale rather than throwing.
        configuration.setLocale(Locale.forLanguageTag(peLocale.getCode()));
        return context.createConfigurationContext(configuration).getResources();
    }

    /**
     * Determines if the month comes before the day in dates
     *
     * @return true, if the month comes first, else false
     */
    public static boolean isMonthFirstDateFormat() {
        // Defaults to month first when no MyChart Ref component is registered; only an API reporting
        // a day-first format makes it false.
        boolean isMonthFirstDateFormat = true;
        IMyChartRefComponentAPI myChartRefAPI = (IMyChartRefComponentAPI) ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (myChartRefAPI != null && !myChartRefAPI.isMonthFirstDateFormat()) {
            isMonthFirstDateFormat = false;
        }
        return isMonthFirstDateFormat;
    }

    /**
     * Determines if the app is in a right to left locale.
     * @param context The context.
     * @return boolean of if the app is a right to left locale.
     */
    public static boolean isRightToLeft(Context context) {
        // A null context or resources gives left-to-right.
        if (context != null && context.getResources() != null) {
            return context.getResources().getBoolean(R.bool.wp_is_right_to_left);
        }

        return false;
    }

    /**
     * Gets the user locale for the app language.
     *
     * @return The user locale for the app language.
     */
    public static PELocale getUserLocale() {
        IApplicationComponentAPI applicationAPI = (IApplicationComponentAPI) ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationAPI != null) {
            return applicationAPI.getDefaultLocale();
        } else {
            return PELocale.getEnglishUsLocale();
        }
    }

    /**
     * Gets the device's preferred locale, whatever the app's language.
     *
     * @return The first locale in the device's list of preferred locales.
     */
    public static Locale getDeviceLocale() {
        return LocaleList.getDefault().get(0);
    }
}

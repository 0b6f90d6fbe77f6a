package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Interface to interact with My Chart Now component
 */
public interface IMyChartNowComponentAPI extends IComponentAPI {

    /**
     * Set the boolean to indicate if My Chart Now is enabled or not
     *
     * @param proxyEnabled status of My Chart Now
     */
    void setMyChartNowEnabled(boolean proxyEnabled);

    /**
     * Notify if My Chart Now is enabled.
     *
     * @return True if My Chart Now is enabled or false if not
     */
    boolean isMyChartNowEnabled();

    /**
     * Resets My Chart Now.
     */
    void resetMyChartNow();

    /**
     * Same as {@link #resetMyChartNow()}.
     */
    default void reset() {
        resetMyChartNow();
    }

    /**
     * Same as {@link #setMyChartNowEnabled(boolean)}.
     */
    default void setEnabled(boolean enabled) {
        setMyChartNowEnabled(enabled);
    }

    /**
     * Notify if My Chart Now is enabled for the given patient context
     *
     * @param patientContext The current {@link PatientContext} object
     * @return {@link ComponentAccessResult}
     */
    ComponentAccessResult getMyChartNowAccess(PatientContext patientContext);

    /**
     * Returns the URL of the My Chart Now onboarding video.
     *
     * @return the URL of the My Chart Now onboarding video.
     */
    String getVideoUrl();

    /**
     * Returns the item feed theme to use for My Chart Now.
     * @return the item feed theme to use for My Chart Now.
     */
    IMyChartNowItemFeedTheme getItemFeedTheme(String accountKey);

    /**
     * Create and return a Fragment embedded view of the MyChartNow Feed for the patient context.
     *
     * @param patientContext current {@link PatientContext} object
     * @return a {@link Fragment} that can show My Chart Now activities.
     */
    Fragment getMyChartNowFragment(PatientContext patientContext);

    /**
     * Create and return a Fragment embedded view of the MyChartNow list for the patient context.
     *
     * @param patientContext current {@link PatientContext} object
     * @return a {@link Fragment} that can show My Chart Now activities
     */
    Fragment getMyChartNowListFragment(PatientContext patientContext);

    /**
     * Create and return a Fragment embedded view of the details of current selected item on MyChartNow.
     *
     * @param patientContext current {@link PatientContext} object
     * @return a {@link Fragment} that can navigate to the details of the selected item from list.
     */
    Fragment getMyChartNowDetailFragment(PatientContext patientContext);

    /**
     * Create and return a Fragment embedded view of any webUrl for the current patient context.
     *
     * @param patientContext current {@link PatientContext} object
     * @param webUrl webUrl to load.
     * @return a {@link Fragment} that can navigate to the webUrl.
     */
    Fragment getMyChartNowItemFragment(PatientContext patientContext, final String webUrl, boolean showNativeHeader);

    /**
     * Loads a single My Chart Now item for the patient context.
     *
     * @param context current {@link Context} reference
     * @param patientContext current {@link PatientContext} reference
     * @param itemKey key of the item
     * @param listener listener to call when the request completes
     */
    void loadMyChartNowItem(Context context, PatientContext patientContext, String itemKey, OnWebServiceCompleteListener listener);

    /**
     * Create a context switcher for My Chart Now.
     *
     * @param encounterContext current {@link EncounterContext} reference
     * @param myChartNowKey the My Chart Now key
     * @return a {@link IMyChartNowSwitcher} instance
     */
    IMyChartNowSwitcher createContextSwitcher(EncounterContext encounterContext, String myChartNowKey);

    /**
     * Create and return an {@link Intent} to launch for MyChartNow activity.
     *
     * @param context current {@link Context} instance
     * @param queryParameters Query parameters for building My Chart Now URL.
     * @return {@link Intent} to launch My Chart Now
     */
    Intent createMyChartNowIntent(Context context, Map<String, String> queryParameters);

    /**
     * Build the URL for the My Chart Now activity.
     *
     * @param queryParameters Query parameters for MyChartNow URL
     * @return the URL to the MyChartNow activity
     */
    String buildMyChartNowUrl(Map queryParameters);

    /**
     * Load the My Chart Now activities for the given PatientContext with a listener for when
     * they've finished loading.
     *
     * @param patientContext The {@link PatientContext} reference for activities to load for
     * @param onMyChartNowActivitiesLoaded The listener to call when the activities load is complete
     */
    void loadMyChartNowActivities(PatientContext patientContext, final OnMyChartNowActivitiesLoaded onMyChartNowActivitiesLoaded);

    /**
     * Return the last retrieved My Chart Now activities.
     *
     * @return list of cached activities.
     */
    List getMyChartNowItems();

    /**
     * Return the activity label for a My Chart Now item
     *
     * @param context The {@link Context} to use for resolving strings
     * @param activityName The name of the My Chart Now item to get an activity label for
     * @return The activity label.
     */
    CharSequence getActivityLabel(Context context, String activityName);

    /**
     * Return the count of unread items for a My Chart Now item
     *
     * @param activityName The name of the My Chart Now item
     * @return The unread items count
     */
    int getUnreadCount(String activityName);

    /**
     *
     * Return the activities of a particular patient encounter
     *
     * @param encounter {@link IPEEncounter} reference for activities to load for
     * @return ArrayList of activities for the provided patient encounter
     */
    ArrayList getEncounterActivities(IPEEncounter encounter);

    /**
     * Show the My Chart Now item for a provided patient encounter
     *
     * @param context The current context
     * @param encounter The patient encounter to lookup in the activity feed
     * @param activityId The ID corresponding to the activity in the feed item
     */
    void showMyChartNowForEncounter(Context context, EncounterContext encounter, String activityId);

    /**
     * Client listener interface that can notify a client when the My Chart Now activities
     * have finished loading.
     *
     */
    interface OnMyChartNowActivitiesLoaded {

        /**
         * Called when My Chart Now activities have been loaded.
         *
         * @param myChartNowActivities The list of activities for a patient
         */
        void myChartNowActivitiesLoaded(List myChartNowActivities);

        /**
         * Called when My Chart Now activities are not loaded due to an error.
         *
         * @param errorType The error type
         */
        void myChartNowActivitiesError(int errorType);
    }

    /**
     * Defines different ways to change the My Chart Now context.
     *
     */
    enum MyChartNowSwitcherContext {
        /** When My Chart Now is showing the patient's activities **/
        Patient,
        /** When My Chart Now is showing an encounter's activities **/
        Encounter
    }

    /**
     * Used for an implementer to receive updates when the context switches.
     *
     */
    interface OnMyChartNowContextSwitchListener {
        /**
         * Called when the My Chart Now view switches context.
         *
         * @param myChartNowContext The current {@link MyChartNowSwitcherContext} the context has switched to
         */
        void onContextSwitched(MyChartNowSwitcherContext myChartNowContext);
    }

    /**
     * Defines the My Chart Now item feed visual configuration
     */
    interface IMyChartNowItemFeedTheme {

        /**
         * Gets the background drawable to use for the My Chart Now feed
         * @param context The {@link Context} to use for obtaining theme attributes
         * @return A Drawable to use as the background for the My Chart Now feed
         */
        Drawable getBackgroundDrawable(Context context);

        /**
         * Gets the title color to use for the cards in My Chart Now
         *
         * @return The title color to use for My Chart Now cards
         */
        int getTitleColor();

        /**
         * Gets the divider color to use for the My Chart Now activity feed
         *
         * @param context The {@link Context} to use for obtaining theme attributes
         * @return divider color to use for My Chart Now activity feed
         */
        int getDividerColor(Context context);

        /**
         * Gets the header text color to use for My Chart Now
         *
         * @return The header text color to use for My Chart Now
         */
        int getHeaderColor(Context context);

        /**
         * Gets the subtitle color to use for the cards in My Chart Now
         *
         * @return The subtitle color to use for My Chart Now cards
         */
        int getSubtitleColor();

        /**
         * Gets the accent color to use for My Chart Now
         *
         * @return The accent color to use for My Chart Now
         */
        int getAccentColor();

        /**
         * Gets the corner radius of the My Chart Now cards
         *
         * @return The corner radius of the My Chart Now cards
         */
        int getCornerRadius();

        /**
         * Gets the elevation of the My Chart Now cards
         *
         * @return The elevation of the My Chart Now cards
         */
        int getElevation();
    }

    /**
     * Interface for the My Chart Now context switch view
     */
    interface IMyChartNowSwitcher {

        /**
         * Gets the current context the view is switched to
         *
         * @return The current context the view is switched to
         */
        MyChartNowSwitcherContext getSwitcherContext();

        /**
         * Gets the {@link Fragment} referencing the my chart now view.
         *
         * @return The fragment referenced by the my chart now view.
         */
        Fragment getFragment();
    }

    /**
     * A widget that can be refreshed by its owner.
     */
    interface AutoRefreshWidgette {
        /**
         * Refreshes the widget.
         */
        void refreshWidget();
    }

    /**
     * Owner of a widget that can be refreshed.
     */

    interface AutoRefreshOwner {
        /**
         * The owner keeps the widget it is given so it can later call refreshWidget on it.
         */
        void setAutoRefreshWidget(AutoRefreshWidgette widget);
    }
}

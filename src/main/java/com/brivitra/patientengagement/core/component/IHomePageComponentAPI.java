package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

/**
 * Contract for the home page component. Access, status and eligibility are separate checks, each
 * returning its own ComponentAccessResult. The home page offers several ways to render: a native
 * layout, a view hosted by a fragment, or a web fragment.
 */
public interface IHomePageComponentAPI extends IComponentAPI {

    /**
     * Registers the home page.
     *
     * @param context The current Activity Context
     */
    void registerHomePage(Context context);

    /**
     * Initializes the home page.
     *
     * @param context The current Activity Context
     */
    void initHomePage(Context context);

    /**
     * Refreshes the home page.
     *
     * @param context The current Activity Context
     */
    void refreshHomePage(Context context);

    /**
     * @param userContext The current User Context
     * @return Gets status of home page.
     */
    ComponentAccessResult getHomePageStatus(UserContext userContext);

    /**
     * @param userContext The current User Context
     * @return Whether the user may access the home page or not
     */
    ComponentAccessResult getHomePageAccess(UserContext userContext);

    /**
     * Same as {@link #getHomePageAccess(UserContext)}.
     */
    default ComponentAccessResult getAccessResult(UserContext userContext) {
        return getHomePageAccess(userContext);
    }

    /**
     * Determine whether the home page should be shown.
     *
     * @param context     The current Context
     * @param userContext The current User Context
     * @return Whether the home page should be shown or not
     */
    boolean shouldShowHomePage(Context context, UserContext userContext);

    /**
     * @return Whether the user is eligible to access the home page or not
     */
    ComponentAccessResult getHomePageEligibility(UserContext userContext);

    /**
     * @return A new instance of a view to show as the main layout for your app's home page.
     */
    View createHomePageLayout(Context context, FragmentActivity activity, UserContext userContext);

    /**
     * Binds data to your view.
     */
    void bindHomePageView(View view, UserContext userContext, IPEPerson ipePerson);

    /**
     * @return The homepage title
     */
    String getHomePageTitle(PatientContext patientContext, Context context);

    /**
     * Same as {@link #getHomePageTitle(PatientContext, Context)}, the title of the shortcut personalization.
     */
    default String getChangeShortcutsTitle(PatientContext patientContext, Context context) {
        return getHomePageTitle(patientContext, context);
    }

    /**
     * @return A fragment to show as an overlay on the home page.
     */
    Fragment getHomePageOverlayFragment(UserContext userContext, HomepageOverlayType overlayType, IPEPerson ipePerson);

    /**
     * Creates a new view that can be used to show the homepage
     * @return A new instance of a view to show as the main layout for your app's home page.
     */
    View createHomePageView(Context context, Fragment callbackFragment, UserContext userContext);

    /**
     * Creates an instance of the web fragment to show the home page.
     */
    MyChartWebViewFragment getHomePageWebFragment(UserContext userContext, PatientContext patientContext, Context context);

    /**
     * For home page overlay to render
     */
    public enum HomepageOverlayType {
        /**
         * NONE (id 0) is also what fromId returns for any id it does not know. Keep 0 reserved for
         * the "no overlay" meaning.
         */
        NONE(0),
        /**
         * Lets the implementation choose which overlay to show, unlike the explicit overlay types
         * below.
         */
        USE_DEFAULT_LOGIC(1),
        PROXY_SPLASH_SCREEN(2),
        ONBOARDING_SCREEN(3),
        ;

        /**
         * The ids are stable integers, so an overlay type can be passed as an int and recovered
         * with fromId. Changing an id breaks any value already stored under the old one.
         */
        HomepageOverlayType(int id) {
            this._id = id;
        }

        /**
         * This is a linear scan over values(). An unknown id falls back to NONE instead of
         * throwing. For example, fromId(3) gives ONBOARDING_SCREEN, while fromId(7) or fromId(-1)
         * gives NONE. If two constants share an id, the one declared first wins.
         */
        public static HomepageOverlayType fromId(int id) {
            for (HomepageOverlayType t : values()) {
                if (t.getId() == id) {
                    return t;
                }
            }
            return NONE;
        }

        public int getId() {
            return _id;
        }

        private int _id;
    }

}

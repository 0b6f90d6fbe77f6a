/*
 * Defines the three health summary tabs in the declaration order Allergies, Immunizations,
 * HealthIssues. Each constant supplies its icon, label, query parameter, enabled check and page
 * fragment. isEnabled passes a per-type key to Session.isCurrentAccount, getFromQueryParameter
 * maps a "tab" parameter back to a constant, and getOrderedValues gives the tab order for the
 * layout direction.
 */
package epic.mychart.android.library.healthsummary;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.Session;

/**
 * Enum to describe the types of health summaries
 */
public enum HealthSummaryType {
    Allergies {
        @Override
        int getIcon() {
            return R.drawable.wp_allergies_icon;
        }

        @Override
        String getText(Context context) {
            return context.getString(R.string.wp_healthsummary_allergiestitle);
        }

        @Override
        public String getURLQueryParameter() {
            return "allergies";
        }

        @Override
        boolean isEnabled() {
            return Session.isCurrentAccount("ALLERGIES");
        }

        @Override
        BaseHealthSummaryFragment makeFragment(Context context) {
            return new AllergyListFragment();
        }
    },
    Immunizations {
        @Override
        int getIcon() {
            return R.drawable.wp_immunizations_icon;
        }

        @Override
        Fragment makeFragment(Context context) {
            // When the server supports the immunizations feature and both contexts are built, this
            // returns a web view fragment in "immunizations" mode, titled with the tab text.
            // Otherwise it returns the native ImmunizationsFragment.
            if (Session.getServer().isFeatureAvailable(SupportedFeature.MO_IMMUNIZATIONS)) {
                UserContext userContext = ContextProvider.getInstance().createUserContext(Session.getServer(),
                        Session.getAuthenticateResponse());

                PatientContext patientContext = ContextProvider.getInstance().createPatientContext(
                        Session.getServer(),
                        Session.getAuthenticateResponse(),
                        Session.getPatientAccess(Session.getCurrentUserIndex()));

                // If either context is null, the web view cannot be built, so the native fragment
                // is used.
                if (patientContext != null && userContext != null) {

                    MyChartWebArgs args = new MyChartWebArgs(
                            userContext,
                            patientContext,
                            IMMUNIZATIONS_MO_MODE,
                            null);
                    args.setTitle(getText(context));

                    return MyChartWebViewFragment.newInstance(
                            args,
                            null,
                            null,
                            MyChartWebViewFragment.ButtonStyle.NONE);
                } else {
                    return new ImmunizationsFragment();
                }
            } else {
                return new ImmunizationsFragment();
            }
        }

        @Override
        public String getURLQueryParameter() {
            return IMMUNIZATIONS_MO_MODE;
        }

        @Override
        String getText(Context context) {
            return context.getString(R.string.wp_healthsummary_immunizationstitle);
        }

        @Override
        boolean isEnabled() {
            return Session.isCurrentAccount("IMMUNIZATIONS");
        }

        // The same string serves as the web view mode and the query parameter, so
        // tab=immunizations selects this tab.
        private static final String IMMUNIZATIONS_MO_MODE = "immunizations";
    },
    HealthIssues {
        @Override
        int getIcon() {
            return R.drawable.wp_health_issues_icon;
        }

        @Override
        String getText(Context context) {
            return context.getString(R.string.wp_healthsummary_healthissuestitle);
        }

        @Override
        public String getURLQueryParameter() { return "healthissues"; }

        @Override
        boolean isEnabled() {
            return Session.isCurrentAccount("HEALTHISSUES");
        }

        @Override
        BaseHealthSummaryFragment makeFragment(Context context) {
            return new HealthIssuesFragment();
        }
    };

    /**
     * Returns the icons for each tab
     * @return
     */
    abstract int getIcon();

    /**
     * Returns text for each tab
     * @param context
     * @return
     */
    abstract String getText(Context context);

    /**
     * Returns the fragment to us as each tab
     * @param context
     * @return
     */
    abstract Fragment makeFragment(Context context);

    /**
     * Gets the URL query parameter associated with this type
     * @return
     */
    public abstract String getURLQueryParameter();

    /**
     * Returns a value indicating if the given enumeration item is enabled
     * @return
     */
    abstract boolean isEnabled();

    /**
     * Returns a definition type found based on the given string
     * @return
     */
    public static HealthSummaryType getFromQueryParameter(String search) {
        for (HealthSummaryType t : HealthSummaryType.values()) {
            // The match is exact and case-sensitive, so "Allergies" does not match "allergies". A
            // null or unknown search returns null.
            if (t.getURLQueryParameter().equals(search)) {
                return t;
            }
        }
        return null;
    }

    /**
     * Returns the values of this enumeration in an order that takes into account the current operational mode.
     * @return
     */
    public static HealthSummaryType[] getOrderedValues(boolean isRightToLeft) {
        // values() returns a fresh array on each call, so swapping in place does not change the
        // enum's own order.
        HealthSummaryType[] tempValues = values();
        if (isRightToLeft) {
            // Swaps mirrored pairs up to half the length. With 3 values, only positions 0 and 2
            // swap, giving HealthIssues, Immunizations, Allergies.
            for (int i = 0; i < (tempValues.length / 2); i++) {
                HealthSummaryType temp = tempValues[i];
                tempValues[i] = tempValues[(tempValues.length - i) - 1];
                tempValues[(tempValues.length - i) - 1] = temp;
            }
        }
        return tempValues;
    }
}

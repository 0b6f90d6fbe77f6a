/*
 * Routes a deep-linked appointment. setUpPages sets pastVisit when a query parameter is named
 * "dat", then hands the intent to AppointmentAfterVisitSummaryActivity and finishes. Otherwise the
 * adapter shows a single FutureAppointmentFragment page. The adapter reads pastVisit, so it must
 * be set before the pager first asks for its count.
 */
package epic.mychart.android.library.appointments;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import epic.mychart.android.library.webapp.Parameter;

/**
 * The screen that the deep links to one appointment open (BaseFeatureType FUTURE_APPOINTMENT and
 * PAST_APPOINTMENT). An upcoming visit shows one page, its details, which read the link's
 * "queryparameters" from this activity's intent. A past visit's link carries its "dat"; its
 * summary has its own screen, which loads it by that parameter.
 */
public class AppointmentDetailsPagerActivity extends AppointmentPagerActivity {
    private boolean pastVisit;

    @Override
    void setUpPages() {
        ArrayList<Parameter> parameters = getIntent().getParcelableArrayListExtra("queryparameters");
        if (parameters != null) {
            for (Parameter parameter : parameters) {
                // The match ignores case, and |= keeps the flag true once any parameter matches,
                // for example one named "DAT"; a missing extra leaves the visit upcoming.
                pastVisit |= "dat".equalsIgnoreCase(parameter.getName());
            }
        }
        if (pastVisit) {
            // The copied intent keeps the query parameters for the summary screen.
            startActivity(new Intent(getIntent()).setClass(this, AppointmentAfterVisitSummaryActivity.class));
            finish();
        }
    }

    @Override
    FragmentStatePagerAdapter createPagerAdapter() {
        return new FragmentStatePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                // No pages while redirecting.
                return pastVisit ? 0 : 1;
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                return FutureAppointmentFragment.newInstance();
            }
        };
    }

    @Override
    int getInitialPageIndex() {
        return 0;
    }
}

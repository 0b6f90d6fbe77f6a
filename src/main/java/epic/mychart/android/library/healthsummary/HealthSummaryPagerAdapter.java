/*
 * Builds one page fragment per enabled health summary type, in the order HealthSummaryType gives
 * for the isCDAEnabled flag.
 */
package epic.mychart.android.library.healthsummary;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class HealthSummaryPagerAdapter extends FragmentPagerAdapter {
    private final List fragments = new ArrayList(3);

    public HealthSummaryPagerAdapter(Context context, FragmentManager fm, boolean isCDAEnabled) {
        super(fm);

        // Disabled types are skipped, so the page count and positions depend on the flags. getItem
        // index i is the i-th enabled type in this order.
        for (HealthSummaryType healthSummaryType : HealthSummaryType.getOrderedValues(isCDAEnabled)) {
            if (healthSummaryType.isEnabled()) {
                fragments.add(healthSummaryType.makeFragment(context));
            }
        }
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int i) {
        return (Fragment) fragments.get(i);
    }
}

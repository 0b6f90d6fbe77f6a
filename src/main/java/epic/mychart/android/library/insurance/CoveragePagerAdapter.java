package epic.mychart.android.library.insurance;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * A pager adapter for a coverages view pager.
 *  Holds a single page with the coverage id card.
 */
public class CoveragePagerAdapter extends FragmentPagerAdapter {

    private final String coverageId;
    private final String coverageIdCard;

    public CoveragePagerAdapter(FragmentManager fragmentManager, String coverageId, String coverageIdCard) {
        super(fragmentManager);
        this.coverageId = coverageId;
        this.coverageIdCard = coverageIdCard;
    }

    @Override
    public int getCount() {
        // Always one page: the pager holds just the id card of a single coverage.
        return 1;
    }

    @Override
    public Fragment getItem(int index) {
        // The index is ignored because only one page exists.
        return CoverageIdCardFragment.newInstance(coverageId, coverageIdCard);
    }
}

package epic.mychart.android.library.insurance;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.f0;

/**
 * A pager adapter for a coverages view pager.
 *  Holds a single page with the coverage id card.
 */
public class CoveragePagerAdapter extends f0 {

    private final String coverageId;
    private final String coverageIdCard;

    public CoveragePagerAdapter(FragmentManager fragmentManager, String coverageId, String coverageIdCard) {
        super(fragmentManager);
        this.coverageId = coverageId;
        this.coverageIdCard = coverageIdCard;
    }

    @Override
    public int e() {
        // Always one page: the pager holds just the id card of a single coverage.
        return 1;
    }

    @Override
    public Fragment u(int index) {
        // The index is ignored because only one page exists.
        return CoverageIdCardFragment.newInstance(coverageId, coverageIdCard);
    }
}

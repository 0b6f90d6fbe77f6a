/*
 * Builds one pager page per community medication entry. Each page is a MedicationsFragment2 given
 * its own entry, the total page count and the shared failed-organization list, so a page can tell
 * whether it is one of several tabs and whether its organization failed.
 */
package epic.mychart.android.library.medications;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class CommunityMedicationsPagerAdapter extends FragmentPagerAdapter {
    private List communityMedications;
    private List failedOrgs;

    public CommunityMedicationsPagerAdapter(FragmentManager fm, List communityMedications, List failedOrgs) {
        super(fm);
        this.communityMedications = communityMedications;
        this.failedOrgs = failedOrgs;
    }

    @Override
    public int getCount() {
        return communityMedications.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Positions map directly onto communityMedications, so the page order follows the list
        // order.
        CommunityMedication communityMedication = (CommunityMedication)communityMedications.get(position);
        return MedicationsFragment2.newInstance(communityMedication, getCount(), failedOrgs);
    }
}

/*
 * Supplies a fixed number of pages, set at construction; each page is a springboard fragment built
 * from the patient access entry that Session.getPatientAccess returns for that page's position.
 */
package epic.mychart.android.library.springboard;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import epic.mychart.android.library.utilities.Session;

public class CountedFragmentPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    private int count;

    public CountedFragmentPagerAdapter(int len, FragmentManager fragmentManager) {
        super(fragmentManager);
        count = len;
    }

    @Override
    public int getCount() { return count; }

    @Override
    public Fragment getItem(int position) { return PatientSpringboardFragment.newInstance(Session.getPatientAccess(position)); }
}

/*
 * Pages through a list of goals, creating a GoalItemFragment for each position as the
 * FragmentStatePagerAdapter asks for it.
 */
package epic.mychart.android.library.springboard;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import epic.mychart.android.library.clinical.Goal;

import java.util.List;

/**
 * Manages displaying goal items
 */

public class GoalPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
    private final List goals;

    public GoalPagerAdapter(FragmentManager fragmentManager, List goals) {
        super(fragmentManager);
        this.goals = goals;
    }

    @Override
    public int getCount() {
        return goals.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Every element of goals must be a Goal, or this cast throws ClassCastException.
        return GoalItemFragment.newInstance((Goal) goals.get(position));
    }

}

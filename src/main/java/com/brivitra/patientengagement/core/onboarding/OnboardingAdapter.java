/*
 * Feeds onboarding page fragments to a ViewPager in the order they were added; nothing is ever
 * removed, and getItem throws for a position outside the list.
 */
package com.brivitra.patientengagement.core.onboarding;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class OnboardingAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();

    public OnboardingAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * Pages must be added before the pager asks for its count.
     */
    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }
}

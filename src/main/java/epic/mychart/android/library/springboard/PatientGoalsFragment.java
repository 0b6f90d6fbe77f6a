/*
 * Shows a patient's goals in a swipeable pager under a themed title, with a row of indicator dots
 * when there are two or more goals. newInstance packs the goals into the fragment arguments, and
 * onCreate unpacks them into the goals list, reversing it for right-to-left layouts. onViewCreated
 * hands that list to the pager adapter and picks the starting page so the first goal shows first
 * in either direction. A page listener keeps the filled dot and the indicator's spoken description
 * in step with the selected page.
 */
package epic.mychart.android.library.springboard;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.fragments.HostedFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * A fragment for displaying a patient's goals
 */
public class PatientGoalsFragment extends HostedFragment {
    /**
     * Bundle key under which newInstance stores the goal list and onCreate reads it back.
     */
    private static final String ARG_GOALS = ".springboard.WPPatientGoalsFragment#goals";

    /**
     * Set in onCreate from the resource flag; it decides list order, start page and which dot is
     * filled first.
     */
    private boolean isLeftToRight;
    /**
     * Goals in display order, reversed in right-to-left layouts; its size drives the dot count and
     * the accessibility text.
     */
    private final ArrayList goals = new ArrayList<>(5);

    /**
     * @param goalNum the 1-based number of the goal
     * @return text to describe the goal at the given index
     */
    private CharSequence getGoalAccessibilityText(int goalNum) {
        // Formats the resource string with the goal number and the total, e.g. goal 2 of 5 goals
        // passes 2 and 5.
        return getContext().getString(R.string.wp_fragment_goals_accessibility, goalNum, goals.size());
    }

    /**
     * @param goals the goals for a patient
     * @return a new instance of the fragment
     */
    public static PatientGoalsFragment newInstance(Collection goals) {
        PatientGoalsFragment fragment = new PatientGoalsFragment();

        Bundle args = new Bundle();
        // Copies the collection into an ArrayList because the bundle stores parcelable lists only
        // as ArrayList.
        args.putParcelableArrayList(ARG_GOALS, new ArrayList<>(goals));
        fragment.setArguments(args);

        return fragment;
    }

    public PatientGoalsFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isLeftToRight = !getResources().getBoolean(R.bool.wp_is_right_to_left);

        // Fills the list only while it is empty, so running onCreate again on the same instance
        // does not append the goals twice.
        if (goals.isEmpty()) {
            Bundle args = getArguments();
            if (args != null) {
                ArrayList goalList = args.getParcelableArrayList(ARG_GOALS);
                goals.addAll(goalList);
                // Reversing puts the first goal on the last page: goals A, B, C become C, B, A,
                // and the pager later starts at index 2.
                if (!isLeftToRight) {
                    Collections.reverse(goals);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wp_spr_patient_goals_fragment, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Find the title and background to theme
        final TextView titleView = (TextView) view.findViewById(R.id.wp_fragment_pt_goals_title);
        final ViewPager pager = (ViewPager) view.findViewById(R.id.wp_fragment_pt_goals_pager);

        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            titleView.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            titleView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        GoalPagerAdapter pagerAdapter = new GoalPagerAdapter(getChildFragmentManager(),
                goals);
        pager.setAdapter(pagerAdapter);
        // Initialize the pager to the start position based on the layout direction
        if (isLeftToRight) {
            pager.setCurrentItem(0, false);
        } else if (pagerAdapter.getCount() > 0) {
            pager.setCurrentItem(pagerAdapter.getCount() - 1, false);
        }

        // Insert the indicator dots
        if (goals.size() > 1) {
            final LinearLayout indicator = (LinearLayout) view.findViewById(R.id.wp_fragment_pt_goals_indicator);
            indicator.setVisibility(View.VISIBLE);
            Resources resources = getResources();
            // Dimensions come back as float pixels and are rounded to whole pixels for the layout
            // params.
            final int indMargin = Math.round(resources.getDimension(R.dimen.wp_fragment_pt_goals_indicator_dot_margin));
            int indSide = Math.round(resources.getDimension(R.dimen.wp_fragment_pt_goals_indicator_dot_side));
            for (int i = 0; i < goals.size(); i++) {
                ImageView dot = new ImageView(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indSide, indSide);
                params.setMargins(indMargin, indMargin, indMargin, indMargin);
                dot.setLayoutParams(params);

                // The dot filled at first matches the start page: index 0 left-to-right, the last
                // index right-to-left.
                dot.setImageResource((isLeftToRight && i == 0) || (!isLeftToRight && i == goals.size() - 1) ?
                        R.drawable.wp_dot_indicator_full_bk : R.drawable.wp_dot_indicator_empty_bk);
                if (theme != null) {
                    dot.setColorFilter(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
                }
                indicator.addView(dot);
            }

            // The description starts at goal 1 because the start page holds the first goal in
            // either direction.
            indicator.setContentDescription(getGoalAccessibilityText(1));
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

                // Marks the dot of the given page as the current one
                @Override
                public void onPageSelected(int position) {
                    indicator.setVisibility(View.VISIBLE);

                    // Dot index equals pager position, so only the selected page's dot is drawn
                    // full and every other dot is reset to empty.
                    for (int i = 0; i < indicator.getChildCount(); i++) {
                        if (i == position) {
                            ((ImageView) indicator.getChildAt(i)).setImageResource(R.drawable.wp_dot_indicator_full_bk);
                        } else {
                            ((ImageView) indicator.getChildAt(i)).setImageResource(R.drawable.wp_dot_indicator_empty_bk);
                        }
                    }

                    // Reports the position as a 1-based number, e.g. position 0 reads as goal 1 of
                    // goals.size().
                    indicator.setContentDescription(getGoalAccessibilityText(position + 1));
                }

                @Override
                public void onPageScrollStateChanged(int pos) {}
            });

        }
    }
}

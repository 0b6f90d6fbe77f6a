/*
 * Renders one patient goal as a card showing a reading, the goal description and a date line. The
 * Goal given to newInstance travels through the fragment arguments and is read back in onCreate,
 * which must run before onCreateView uses it. onCreateView picks a layout by goal type and turns
 * the first reading into text through readingValueText. It colors that text by compliance and
 * builds one accessibility description, which formatBloodPressureText rewrites for blood pressure
 * goals. For one layout, a global-layout listener caps the reading label's width relative to the
 * row.
 */
package epic.mychart.android.library.springboard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.clinical.Goal;
import epic.mychart.android.library.clinical.Reading;
import epic.mychart.android.library.fragments.HostedFragment;
import epic.mychart.android.library.utilities.ColorUtil2;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.TextViewUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GoalItemFragment extends HostedFragment {

    /**
     * Read from the arguments in onCreate; onCreateView requires it to be set.
     */
    private Goal goal;

    /**
     * Storing the goal as a Parcelable argument lets the framework restore it when it recreates
     * the fragment; the key must match the one read in onCreate.
     */
    public static GoalItemFragment newInstance(Goal goal) {
        GoalItemFragment fragment = new GoalItemFragment();
        Bundle args = new Bundle();
        args.putParcelable(".springboard.WPPatientGoalFragment#ARG_GOAL", goal);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            goal = args.getParcelable(".springboard.WPPatientGoalFragment#ARG_GOAL");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When goals are turned off, no view is created and the fragment shows nothing.
        if (!TextViewUtil.isGoalsEnabled()){
            return null;
        }
        View view;
        //create view
        if (goal.getGoalType() == Goal.GoalType.BLOOD_PRESSURE
                || goal.getGoalType() == Goal.GoalType.WEIGHT
                || goal.getGoalType() == Goal.GoalType.RESULT_COMPONENT) {
            // Blood pressure, weight and result component goals use this layout together with the
            // reading width cap; every other goal type uses the layout in the else branch.
            view = inflater.inflate(R.layout.wp_spr_patient_goals_item_fragment, container, false);
            //resize the reading width
            LinearLayout rootView = view.findViewById(R.id.wp_fragment_pt_goals_item_root);
            TextView readingLabel = view.findViewById(R.id.wp_fragment_pt_goals_reading);
            // The listener is registered on the root's tree observer and is not removed here, so
            // the cap is applied again on every later layout pass.
            GlobalLayoutWidthListener layoutListener = new GlobalLayoutWidthListener(rootView, readingLabel);
            ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(layoutListener);
        } else {
            view = inflater.inflate(R.layout.wp_spr_patient_goals_vertical_item_fragment, container, false);
        }

        // Stays null when the goal has no readings, which leads to the no-reading label, an empty
        // description and the no-progress date below.
        Reading readingToDisplay = null;
        //get the most recent reading available
        if (goal.getReadings().size() > 0){
            // Only the list's first element is shown.
            readingToDisplay = (Reading) goal.getReadings().get(0);
        }

        //get reading text
        String readingText = readingValueText(readingToDisplay);

        //get description text based on reading info
        String descriptionText;
        if (StringUtils.isBlank(readingText)) {
            descriptionText = "";
        } else if (goal.getComplianceType() != Goal.ComplianceType.NUMERIC) {
            descriptionText = getContext().getString(R.string.wp_springboard_goal_status, readingText);
        } else {
            descriptionText = getContext().getString(R.string.wp_springboard_goal_last_reading, readingText);
        }

        //set reading text
        TextView readingLabel = view.findViewById(R.id.wp_fragment_pt_goals_reading);
        // Only a compliant reading with text gets the theme's tint color, and every other case,
        // including no reading at all, is drawn in black. With no current theme, a compliant label
        // keeps the color from its layout.
        if (readingToDisplay != null && readingText != null && Reading.ComplianceClassEnum.COMPLIANT.equals(readingToDisplay.getComplianceClass())) {
            IPETheme theme = ContextProvider.getCurrentTheme();
            if (theme != null) {
                readingLabel.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
            }
        } else {
            readingLabel.setTextColor(ColorUtil2.getColor(getResources(),R.color.wp_Black));
        }
        // Falls back to the no-reading string when readingValueText produced no text.
        String displayReading = TextUtils2.isEmpty(readingText) ? getString(R.string.wp_fragment_pt_goal_noreading) : readingText;
        readingLabel.setText(StringUtils.toDisplayText(displayReading));

        //set description text
        String goalText = goal.getDescription(getContext());
        TextView goalLabel = view.findViewById(R.id.wp_fragment_pt_goals_text);
        goalLabel.setText(goalText);

        //set date - fall back to no progress yet!
        String date;
        // A reading without a date is treated the same as having no reading when building the date
        // line.
        if (readingToDisplay != null && readingToDisplay.getDate() != null) {
            date = getContext().getString(R.string.wp_springboard_goal_date, DateUtil.formatDateType(getContext(), readingToDisplay.getDate(), DateUtil.DateFormatType.DATE));
        } else {
            //no date or none entered
            date = getContext().getString(R.string.wp_springboard_goal_no_progress_yet);
        }
        TextView dateLabel = view.findViewById(R.id.wp_fragment_pt_goals_date);
        dateLabel.setText(date);

        // Goals other than blood pressure reuse the visible texts unchanged for the content
        // description.
        String accessibilityGoalDescription = goalText;
        String accessibilityDescriptionText = descriptionText;
        if (goal.getGoalType() == Goal.GoalType.BLOOD_PRESSURE) {
            //for accessibility, spell out blood pressure readings such as "120/80"
            accessibilityGoalDescription = formatBloodPressureText(goalText);
            accessibilityDescriptionText = formatBloodPressureText(descriptionText);
        }

        // The whole card is announced as a single content description, built from the description
        // text, the goal text and the date in that order.
        view.setContentDescription(getContext().getString(R.string.wp_springboard_goal_accessibility_string, accessibilityDescriptionText, accessibilityGoalDescription, date));

        return view;
    }

    /**
     * Returns null when there is no reading or its value is empty. Numeric goals show the raw
     * value. Other goals map the codes 0 to 4 to not on track, on track, improving, no change and
     * worsening. Any other value falls back to the reading's value title, so a value of "7" yields
     * getValueTitle().
     */
    private String readingValueText(Reading reading) {
        String text = null;
        if (reading != null && !TextUtils2.isEmpty(reading.getValue())) {
            if (goal.getComplianceType() == Goal.ComplianceType.NUMERIC) {
                text = reading.getValue();
            } else if (goal.getComplianceType() != Goal.ComplianceType.NUMERIC) {
                if ("0".equals(reading.getValue())) {
                    text = getString(R.string.wp_fragment_pt_goals_not_on_track);
                } else if ("1".equals(reading.getValue())) {
                    text = getString(R.string.wp_fragment_pt_goals_on_track);
                } else if ("2".equals(reading.getValue())) {
                    text = getString(R.string.wp_fragment_pt_goals_improving);
                } else if ("3".equals(reading.getValue())) {
                    text = getString(R.string.wp_fragment_pt_goals_no_change);
                } else if ("4".equals(reading.getValue())) {
                    text = getString(R.string.wp_fragment_pt_goals_worsening);
                } else {
                    text = reading.getValueTitle();
                }
            } else {
                text = reading.getValue();
            }
        }
        return text;
    }

    /**
     * for accessibility, replace systolic/diastolic pairs such as "120/80" with their spoken form
     */
    private String formatBloodPressureText(String input) {
        // Matches runs of digits joined by a slash. For example, in "Keep below 140/90" the match
        // is "140/90", which is split into "140" and "90" and passed as the two arguments of the
        // accessibility string.
        Pattern systolicDiastolicPattern = Pattern.compile("[0-9]+/[0-9]+");
        Matcher matcher = systolicDiastolicPattern.matcher(input);
        while (matcher.find()) {
            String foundString = matcher.group();
            String formattedText;
            String[] systolicDiastolic = foundString.split("/");
            formattedText = getContext().getString(R.string.wp_shared_bp_accessibility_text, systolicDiastolic[0], systolicDiastolic[1]);
            // replaceFirst reads the match as a regex, but digits and a slash have no special
            // meaning, so the first literal occurrence is replaced. The matcher keeps scanning the
            // original input, not the rewritten one.
            input = input.replaceFirst(matcher.group(), formattedText);
        }
        return input;
    }

    /**
     * Limits the reading label to 35% of the layout's width once the layout has been measured.
     */
    private class GlobalLayoutWidthListener implements ViewTreeObserver.OnGlobalLayoutListener{

        private TextView readingView;
        private LinearLayout layout;

        public GlobalLayoutWidthListener(LinearLayout layout, TextView readingView) {
            this.layout = layout;
            this.readingView = readingView;
        }

        @Override
        public void onGlobalLayout() {
            // For example, a 1000 px wide layout caps the reading at 350 px; the int cast
            // truncates, so a 999 px layout gives 349 px.
            int width = (int)(0.35 * layout.getWidth());
            readingView.setMaxWidth(width);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}

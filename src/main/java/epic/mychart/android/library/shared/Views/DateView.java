/*
 * Shows a date as separate month, day and year text views whose order follows the locale. The
 * layout is chosen before inflation. Arabic locales get day-month-year; otherwise the first letter
 * of the medium date pattern picks month-first, day-first or year-first, with month-first as the
 * default. All three texts take the theme tint when a theme exists. setViewModel copies
 * preformatted strings from a DateViewModel.
 */
package epic.mychart.android.library.shared.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.locales.FormatterUtil;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.shared.ViewModels.DateViewModel;
import epic.mychart.android.library.utilities.DateUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * View that displays a date's month, day and year, ordered to match the region's date format.
 */
public class DateView extends LinearLayout {
    private TextView monthView;
    private TextView dayView;
    private TextView yearView;

    public DateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflates and configures the views
     */
    private void initViews() {
        // Every layout variant must define all three ids looked up below, because the fields are
        // used at once with no null checks.
        View view = View.inflate(getContext(), getDateOrder(), this);

        monthView = view.findViewById(R.id.wp_date_view_month);
        yearView = view.findViewById(R.id.wp_date_view_year);
        dayView = view.findViewById(R.id.wp_date_view_day);
        // The day is forced visible whatever the inflated layout's default visibility is.
        dayView.setVisibility(VISIBLE);

        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            int borderColor = theme.getBrandedColor(getContext(),
                    IPETheme.BrandedColor.TINT_COLOR);
            monthView.setTextColor(borderColor);
            dayView.setTextColor(borderColor);
            yearView.setTextColor(borderColor);
        }
    }

    /**
     * Flips the day and month based on region
     */
    private int getDateOrder() {
        if (FormatterUtil.isArabicLocale()) {
            return R.layout.wp_general_card_date_dmy;
        }

        // Used when the format is not a SimpleDateFormat, the pattern is blank, or the pattern
        // starts with any other letter.
        int pattern = R.layout.wp_general_card_date_mdy;
        DateFormat dateFormat = DateUtil.getFormat(DateUtil.DateFormatStringType.MEDIUM_DATE);

        if (dateFormat instanceof SimpleDateFormat) {
            String dateFormatPattern = ((SimpleDateFormat) dateFormat).toPattern();

            if (!StringUtils.isBlank(dateFormatPattern)) {
                // Lowercasing makes M and m both mean month-first. For example, the pattern MMM d,
                // y starts with m and picks month-day-year, while d MMM y picks day-month-year.
                String firstLetter = dateFormatPattern.substring(0, 1).toLowerCase();
                switch (firstLetter) {
                    case "m":
                        pattern = R.layout.wp_general_card_date_mdy;
                        break;
                    case "d":
                        pattern = R.layout.wp_general_card_date_dmy;
                        break;
                    case "y":
                        pattern = R.layout.wp_general_card_date_ymd;
                        break;
                    default:
                        break;
                }
            }
        }

        return pattern;
    }

    public String getDayText() {
        return dayView.getText().toString();
    }

    public String getMonthText() {
        return monthView.getText().toString();
    }

    /**
     * Set the view model from a DateViewModel
     * @param viewModel The DateViewModel to use
     */
    public void setViewModel(DateViewModel viewModel) {
        monthView.setText(viewModel.getMonthText());
        // Accessibility reads the full month name, while the visible text is the short form.
        monthView.setContentDescription(viewModel.getContentDescription());
        dayView.setText(viewModel.getDayText());
        yearView.setText(viewModel.getYearText());
    }
}

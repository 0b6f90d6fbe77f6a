/*
 * Binds a COVID test result to the shared status row: Detected shows red text and a red-tinted
 * test icon, NotDetected uses the default color, Pending or Unknown hides the row, and the result
 * date becomes the subtext.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestResult;
import com.brivitra.patientengagement.infectioncontrol.utilities.InfectionControlUtilities;

public class HxTestStatusRow extends HxStatusRow {
    public HxTestStatusRow(Context context) {
        super(context);
    }

    public HxTestStatusRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HxTestStatusRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * If the status matches none of the cases, primaryText stays null and setStatus shows only the
     * date.
     */
    public void bindTestResult(CovidTestResult result) {
        String primaryText = null;
        Integer color = null;
        Integer icon = R.drawable.status_test_result;
        switch (result.getStatus()) {
            case Detected:
                primaryText = getResources().getString(R.string.wp_infection_control_covid_hx_test_detected);
                color = InfectionControlUtilities.WARNING_RED_COLOR;
                break;
            case NotDetected:
                primaryText = getResources().getString(R.string.wp_infection_control_covid_hx_test_not_detected);
                break;
            case Pending:
            case Unknown:
                // Returns before setStatus, so the row's text and icon are left unchanged.
                setVisibility(View.GONE);
                return;
        }
        // The date uses the same medium month, date, year style as the screening row.
        super.setStatus(primaryText,
                DateUtil.formatDate(result.getResultDate(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR), icon,
                color);
    }
}

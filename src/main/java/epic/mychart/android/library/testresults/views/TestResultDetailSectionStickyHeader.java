package epic.mychart.android.library.testresults.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.interfaces.TestResultSectionListener;

import java.lang.ref.WeakReference;

/**
 * Sticky header view for section headers in the test result detail view. The header contains an icon with an abnormal
 * indicator, a section name and optional section units.
 */
public class TestResultDetailSectionStickyHeader extends LinearLayout {
    private ImageView abnormalIcon;
    private TextView sectionName;
    private TextView sectionUnits;
    /**
     * Held weakly; it is null until setListener is called, since the XML constructor takes no
     * listener.
     */
    private WeakReference<TestResultSectionListener> listener;

    public TestResultDetailSectionStickyHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        View v = View.inflate(getContext(), getLayoutId(), this);
        abnormalIcon = (ImageView)v.findViewById(R.id.wp_testdetail_abnormal_icon);
        sectionName = (TextView)v.findViewById(R.id.wp_testdetail_section_name);
        sectionUnits = (TextView)v.findViewById(R.id.wp_testdetail_section_units);

        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            sectionName.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyListener();
            }
        });
    }

    /**
     * Only the null reference is checked; get() returns null once the listener has been garbage
     * collected.
     */
    private void notifyListener() {
        if (listener != null) {
            listener.get().onSectionHeaderTapped(this);
        }
    }

    private int getLayoutId() {
        return R.layout.wp_tes_test_detail_section_sticky_header;
    }

    /**
     * Sets the section name and units for the header.
     *
     * @param name The section name
     * @param units The section units
     * @param isAbnormal The abnormal indicator for the section
     */
    public void setSectionNameAndUnits(String name, String units, boolean isAbnormal) {
        if (!isAbnormal) {
            abnormalIcon.setVisibility(View.GONE);
        }
        else {
            abnormalIcon.setVisibility(View.VISIBLE);
        }

        sectionName.setText(name);

        if (StringUtils.isBlank(units)) {
            sectionUnits.setVisibility(View.GONE);
        }
        else {
            sectionUnits.setText(units);
            sectionUnits.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the section name for the header without setting any units
     *
     * @param name The section name
     * @param isAbnormal The abnormal indicator for the section
     */
    public void setSectionName(String name, boolean isAbnormal) {
        // Passing null units hides any units left from an earlier section.
        setSectionNameAndUnits(name, null, isAbnormal);
    }

    /**
     * Sets the listener for this section.
     *
     * @param listener The listener for this section
     */
    public void setListener(TestResultSectionListener listener) {
        this.listener = new WeakReference<>(listener);
    }
}

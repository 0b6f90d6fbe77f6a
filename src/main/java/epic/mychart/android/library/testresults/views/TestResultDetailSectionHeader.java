package epic.mychart.android.library.testresults.views;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.interfaces.TestResultSectionListener;

import java.lang.ref.WeakReference;

/**
 * Individual section header for the test result detail view. The header contains an icon with an abnormal indicator,
 * and a section name.
 */
public class TestResultDetailSectionHeader extends LinearLayout {
    private ImageView abnormalIcon;
    private TextView sectionName;
    /**
     * Held weakly; it is null until a listener is passed in or set.
     */
    private WeakReference<TestResultSectionListener> listener;

    public TestResultDetailSectionHeader(Context context, TestResultSectionListener listener) {
        super(context);
        if (listener != null) {
            this.listener = new WeakReference<>(listener);
        }
        initView();
    }

    public TestResultDetailSectionHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        View v = View.inflate(getContext(), getLayoutId(), this);
        abnormalIcon = (ImageView)v.findViewById(R.id.wp_testdetail_abnormal_icon);
        sectionName = (TextView)v.findViewById(R.id.wp_testdetail_section_name);

        // The whole header is clickable and reports itself to the listener. When no listener is
        // held, the tap is ignored.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Only the null reference is checked here; get() returns null once the
                    // listener has been garbage collected.
                    listener.get().onSectionHeaderTapped(TestResultDetailSectionHeader.this);
                }
            }
        });
    }

    private int getLayoutId() {
        return R.layout.wp_tes_test_detail_section_header;
    }

    /**
     * Sets the section name for the header.
     *
     * @param name The spannable string containing the section name
     * @param isAbnormal The abnormal indicator for the section
     */
    public void setSpannableSectionName(SpannableStringBuilder name, boolean isAbnormal) {
        // The icon is only ever hidden here, never shown again, so calling this with false first
        // and then true leaves it hidden.
        if (!isAbnormal) {
            abnormalIcon.setVisibility(View.GONE);
        }
        sectionName.setText(name, TextView.BufferType.SPANNABLE);
    }

    /**
     * Sets the section name for the header.
     *
     * @param name The section name
     * @param isAbnormal The abnormal indicator for the section
     */
    public void setSectionName(CharSequence name, boolean isAbnormal) {
        if (!isAbnormal) {
            abnormalIcon.setVisibility(View.GONE);
        }
        // The text appearance is set before the themed colour, because setting an appearance would
        // otherwise replace the colour.
        sectionName.setTextAppearance(getContext(), R.style.WP_Text_Callout_Header);

        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            sectionName.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
        sectionName.setText(name);
    }

    /**
     * Gets the current visibility of the abnormal icon.
     *
     * @return the visibility of the abnormal icon
     */
    public int getAbnormalVisibility() {
        return abnormalIcon.getVisibility();
    }

    /**
     * Gets the current text of the name.
     *
     * @return The section name as a CharSequence
     */
    public CharSequence getSectionName() {
        return sectionName.getText();
    }

    /**
     * Sets the listener for this section.
     *
     * @param listener The listener for this section
     */
    public void setListener(TestResultSectionListener listener) {
        // Replaces any listener passed to the constructor. Passing null stores a reference to
        // null, which is not the same as leaving the field null.
        this.listener = new WeakReference<>(listener);
    }

    /**
     * Sets the max lines impacting the text view
     * @param maxLines maximum number of lines for the section name
     */
    public void setMaxLines(int maxLines) {
        sectionName.setMaxLines(maxLines);
    }
}

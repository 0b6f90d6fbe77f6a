/*
 * Binds a menu group header: on each bind it finds its child views lazily, tints the content
 * header background with a translucent form of the person's color, and sets black header text plus
 * an accessibility description built from that text. bind must run after the layout's children are
 * inflated, because lookups use findViewById on this view.
 */
package com.brivitra.patientengagement.homepage.menu.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.homepage.R;

public class MenuHeaderView extends LinearLayout {
    private TextView _headerText;
    private View _contentHeader;

    public MenuHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void findViews() {
        _headerText = (TextView) findViewById(R.id.wp_menu_header_text);
        _contentHeader = findViewById(R.id.wp_content_header);
    }

    public void bind(DisplayTextSource displayTextSource, IPEPerson person) {
        // _headerText alone serves as the "views already found" flag for both fields, so lookups
        // happen on the first bind only.
        if (_headerText == null) {
            findViews();
        }
        int menuColor =  person.getColor(getContext());

        // Alpha 76 of 255 is about 30% opacity, e.g. menuColor 0xFF3366CC becomes 0x4C3366CC.
        _contentHeader.setBackgroundColor(Color.argb(76, Color.red(menuColor),
                Color.green(menuColor), Color.blue(menuColor)));
        _headerText.setText(displayTextSource.getDisplayText());
        _headerText.setTextColor(_headerText.getContext().getResources().getColor(R.color.wp_Black));
		// The description formats the text set just above into the resource string, so it must
		// follow setText.
		_headerText.setContentDescription(_headerText.getContext().getResources().getString(
                R.string.wp_homepage_accessibility_menu_group,
                _headerText.getText()));
    }

    public interface DisplayTextSource {
        CharSequence getDisplayText();
    }
}

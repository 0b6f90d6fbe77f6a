/*
 * Binds one menu row from a MenuRowItem: a title, an optional subtext, an icon tinted with the
 * person's color, and a spacer shown below every row but the last. Child views are found on the
 * first bindItem and reused after that. Each visibility is set on both branches, so a row can be
 * rebound to a different item without keeping state from the previous one.
 */
package com.brivitra.patientengagement.homepage.menu.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.menu.MenuItem2;

public class MenuRowView extends LinearLayout {

	private TextView _titleText;
	private TextView _subText;
	private ImageLoaderImageView _iconView;
	private View _spacerView;

	public MenuRowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MenuRowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void findViews() {
		_titleText = (TextView) findViewById(R.id.wp_menu_row_text);
		_iconView = (ImageLoaderImageView) findViewById(R.id.wp_menu_row_image);
		_spacerView = findViewById(R.id.wp_menu_row_spacer);
        _subText = (TextView) findViewById(R.id.wp_menu_row_subtext);
	}

	public void bindItem(MenuRowItem menuItem, boolean isLastRow, final IPEPerson person){

		// _titleText doubles as the flag that all four child views have been looked up.
		if(_titleText == null) {
			findViews();
		}
		_titleText.setText(menuItem.getDisplayText());
		// A blank subtext is GONE so it takes no space. Otherwise it is made VISIBLE again, which
		// undoes an earlier bind that hid it.
		if(StringUtils.isBlank(menuItem.getSubDisplayText())){
			_subText.setVisibility(View.GONE);
		}else{
			_subText.setVisibility(View.VISIBLE);
			_subText.setText(menuItem.getSubDisplayText());
		}
		IImageDataSource iconNetworkSource = menuItem.getIcon(_iconView.getContext());
		// A null source means no icon. INVISIBLE keeps the icon's layout space, so the title does
		// not shift between rows with and without icons.
		if (iconNetworkSource == null) {
			_iconView.setVisibility(View.INVISIBLE);
		} else {
			_iconView.setVisibility(View.VISIBLE);
			// The processor recolors the loaded bitmap in place with the person's color before it
			// is shown. That is why person is final: the anonymous class captures it.
			_iconView.loadImage(iconNetworkSource, null, null, null, new ImageLoaderImageView.IImageProcessor() {
				@Override
				public Drawable process(BitmapDrawable originalDrawable) {
					UiUtil.applyColorFilter(originalDrawable, person.getColor(MenuRowView.this.getContext()));
					return originalDrawable;
				}
			});
		}
		// The spacer separates rows, so the last row drops it entirely with GONE.
		_spacerView.setVisibility(isLastRow ? View.GONE : View.VISIBLE);

	}

	/**
	 * bindItem reads only the text, subtext and icon. getIcon may return null to mean "no icon".
	 */
	public interface MenuRowItem{
		CharSequence getDisplayText();
		CharSequence getSubDisplayText();
		IImageDataSource getIcon(Context c);
		String getMatchedDescription();
		MenuItem2 getFeature();
	}
}

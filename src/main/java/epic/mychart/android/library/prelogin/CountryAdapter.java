/*
 * Backs a list of country strings with rows that each show a name and a flag. getView fills a row
 * from the layout also given to the superclass, looking up the name and flag resource through
 * TextViewUtil.
 */
package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.TextViewUtil;

import java.util.ArrayList;

/**
 * The adapter for the list of Countries, showing each country's
 * flag and name.
 * 
 *
 */
public class CountryAdapter extends ArrayAdapter<String> {
	private final Context context;
	private final ArrayList countries;
	
	public CountryAdapter(Context context, ArrayList countries) {
		super(context, R.layout.wp_web_server_countries, countries);
		
		this.context = context;
		this.countries = countries;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each call inflates a new row and ignores convertView, so rows are never reused. With
		// attachToRoot false, parent supplies layout params without the row being added to it.
		View rowView = vi.inflate(R.layout.wp_web_server_countries, parent, false);
		
		TextView textView = (TextView) rowView.findViewById(R.id.wp_countryLabel);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.wp_countryFlag);
		// countries is a raw ArrayList, so each element is cast here and must be a String, or a
		// ClassCastException is thrown.
		String country = (String) countries.get(position);

		textView.setText(TextViewUtil.getCountryName(country));
		imageView.setImageResource(TextViewUtil.getCountryFlagResource(country));
		
		return rowView;
	}

}

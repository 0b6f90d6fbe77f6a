/*
 * Merges several section adapters into one list, with a header row built here from each section's
 * key. Every position lookup walks the sections in insertion order. Each section spans its item
 * count plus one header row, and that span is subtracted until the position falls inside a
 * section. Keys are kept twice: as map keys, and in a parallel list indexed by section number for
 * header titles. sectionDetails supplies the optional info popup behind a header.
 */
package epic.mychart.android.library.customadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.sharedcontrol.CommunityDataSourceDialogFragment;
import epic.mychart.android.library.utilities.ActivityUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

//Combines several section adapters into one list, each section preceded by a header

@SuppressWarnings({"WeakerAccess", "SuspiciousMethodCalls"})
public class LocationListAdapter extends BaseAdapter {
    // Maps each section key to its BaseAdapter. A LinkedHashMap is used so iteration follows
    // addSection order, which every position lookup relies on.
    private final Map sections;
    private final List sectionKeys;
    private final boolean useSingleViewType;
    // Maps each section key to a List shown in the info popup. A header gets its info icon and
    // click handler only when its list is non-empty.
    private final Map sectionDetails;
    private Context context;

    /**
     * Creates an empty LocationListAdapter
     *
     * @param useSingleViewType A value indicating whether or not this adapter should register
     *                          only one view type.
     */
    public LocationListAdapter(Context context, boolean useSingleViewType) {
        this.context = context;
        sectionKeys = new ArrayList<>();
        sections = new LinkedHashMap<>(2);
        this.useSingleViewType = useSingleViewType;
        sectionDetails = new LinkedHashMap<>();
    }

    /**
     * Creates an empty LocationListAdapter with the default setting to
     * use a single view type.
     */
    public LocationListAdapter(Context context) {
        this(context, true);
    }

    @Override public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Adds a section to this adapter
     *
     * @param key    The unique key that identifies the section
     * @param adapter The section's adapter
     */
    public void addSection(String key, BaseAdapter adapter) {
        // Keys are expected to be unique. Re-adding a key replaces the adapter at its old map
        // position but appends the key again to sectionKeys, so header titles fetched by index
        // would no longer match the map.
        sections.put(key, adapter);
        sectionKeys.add(key);
    }

    /**
     * Empties this adapter of all items
     */
    public void clearSections() {
        sectionKeys.clear();
        sections.clear();
    }

    // Each section counts its items plus one header, so sections of 2 and 3 items give 3 + 4 = 7.
    @Override public int getCount() {
        int total = 0;
        for (Object o : sections.values()) {
            Adapter adapter = (Adapter) o;
            total += adapter.getCount() + 1;
        }
        return total;
    }

    // Example with sections of 2 and 3 items: pos 4 is past the first span of 3, which leaves pos
    // 1, so the call returns the second adapter's item 0. A header position returns the section
    // key itself, and a position past the end returns null.
    @Override public Object getItem(int pos) {
        for (Object sectionObj : sections.keySet()) {
            if (pos == 0)
                return sectionObj;

            Adapter adapter = (Adapter) sections.get(sectionObj);
            int size = adapter.getCount() + 1;

            if (pos < size)
                return adapter.getItem(pos - 1);

            pos -= size;
        }
        return null;
    }

    @Override public long getItemId(int pos) {
        return pos;
    }

    // Headers are type 0, and each section's item types are shifted past those of earlier
    // sections. With a first section of 2 types and a second of 1, first-section items get 1 or 2
    // and second-section items get 3, which matches getViewTypeCount of 4. With a single view
    // type, every item is type 1.
    @Override public int getItemViewType(int position) {
        int type = 1;
        for (Object o : sections.values()) {
            BaseAdapter adapter = (BaseAdapter) o;
            if (position == 0)
                return 0;

            int size = adapter.getCount() + 1;

            if (position < size)
                return useSingleViewType ? 1 : type + adapter.getItemViewType(position - 1);

            // otherwise jump into next section
            position -= size;
            type += adapter.getViewTypeCount();
        }
        return -1;
    }

    // sectionPos counts the sections already passed, so createHeaderView can fetch the matching
    // key from sectionKeys. Item rows pass convertView straight to their section's adapter.
    @Override public View getView(int position, View convertView, ViewGroup parent) {
        int sectionPos = 0;
        for (Object o : sections.values()) {
            BaseAdapter adapter = (BaseAdapter) o;

            //The first position of each section is its header
            if (position == 0) {
                return createHeaderView(convertView, parent, sectionPos);
            }

            int size = adapter.getCount() + 1;

            if (position < size)
                return adapter.getView(position - 1, convertView, parent);

            // otherwise jump into next section
            position -= size;
            sectionPos += 1;
        }
        return null;
    }

    @Override
    public int getViewTypeCount() {
        if (useSingleViewType) {
            //One view type for headers, One of all other views
            return 2;
        } else {
            int total = 1; // this one is for the header view type

            for (Object o : sections.values()) {
                BaseAdapter adapter = (BaseAdapter) o;
                total += adapter.getViewTypeCount();
            }
            return total;
        }
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        // True only when no section has been added. A section with zero items still counts and
        // still shows its header.
        return sectionKeys.isEmpty();
    }


    /** Section headers are disabled; items defer to their section's adapter */
    @Override
    public boolean isEnabled(int position) {
        for (Object sectionObj : sections.keySet()) {
            if (position == 0)
                return false;

            BaseAdapter adapter = (BaseAdapter) sections.get(sectionObj);
            int size = adapter.getCount() + 1;

            if (position < size)
                return adapter.isEnabled(position - 1);

            position -= size;
        }
        return false;
    }

    @Override
    public void notifyDataSetChanged() {
        for (Object o : sections.values()) {
            BaseAdapter adapter = (BaseAdapter) o;
            adapter.notifyDataSetChanged();
        }
        super.notifyDataSetChanged();
    }

    //Creates the header view for the given section
    private View createHeaderView(View convertView, ViewGroup parent, int section) {
        // A new header is inflated on every call; convertView is not reused for headers.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.wp_section_header, parent, false);
        final String sectionKey = (String)(sectionKeys.get(section));
        TextView headerTitle = layout.findViewById(R.id.wp_section_header_title);
        headerTitle.setText(sectionKey);

        // Both checks are needed: a key with no entry, or with an empty list, leaves the icon
        // untouched and the header without a click handler.
        if (this.sectionDetails.get(sectionKey) != null && ((List) this.sectionDetails.get(sectionKey)).size() > 0){
            ImageView infoIcon = layout.findViewById(R.id.wp_section_header_icon);
            infoIcon.setVisibility(View.VISIBLE);

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showInfoPopup(sectionKey, view);
                }
            });

            // With no current theme, the icon keeps its inflated colour.
            final IPETheme theme = ContextProvider.getCurrentTheme();
            if (theme != null) {
                //Tint the info icon with the theme's header text color
                infoIcon.setColorFilter(theme.getBrandedColor(parent.getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            }
        }

        if(context.getResources().getBoolean(R.bool.wp_is_right_to_left)) {
            headerTitle.setTextDirection(View.TEXT_DIRECTION_RTL);
        }

        ActivityUtil.applyHeaderTheme(headerTitle);
        return layout;
    }

    private void showInfoPopup(String key, View view) {
        final String dialogTitle = context.getString(R.string.wp_community_apt_popup_title);
        CommunityDataSourceDialogFragment tooltipPopup =
                CommunityDataSourceDialogFragment.newInstance((List) this.sectionDetails.get(key), dialogTitle);
        // The constructor's context must be a FragmentActivity, or this cast throws
        // ClassCastException when a header is tapped.
        FragmentManager fragmentManager = ((FragmentActivity)context).getSupportFragmentManager();
        tooltipPopup.show(fragmentManager, "OrganizationInfoPopup");
    }
}

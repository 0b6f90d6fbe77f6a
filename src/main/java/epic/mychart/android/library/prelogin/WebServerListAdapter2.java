/*
 * Presents web servers in an expandable list, with each map key as a group heading and its servers
 * as that group's children. The constructor copies the map into two parallel lists, groupTitles
 * and groupChildren, where index i in both refers to the same group. Every getter below indexes
 * into these lists. Keys are sorted with a locale-aware collator, and keys whose server lists are
 * empty get no group.
 */
package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import epic.mychart.android.library.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A expandable list adapter class for the web server list activity.
 */
public class WebServerListAdapter2 extends BaseExpandableListAdapter {
	// The Context for this list.
	private final Context context;
	private final WebServerListItemBinder itemBinder;

	// The layout (w/ sub elements) to use for each list item
	private final int layoutResId;

	// Lists that store the list of child and group titles.
	private final List groupChildren = new ArrayList<ArrayList<WebServer>>();
	private final List groupTitles = new ArrayList<String>();

	public WebServerListAdapter2(Context c, Map<String, List<WebServer>> webServers) {
		context = c;
		layoutResId = R.layout.wp_web_server_list_item;
		itemBinder = new WebServerListItemBinder();

		// Copying the keys into a list lets them be sorted below instead of kept in the map's own
		// iteration order.
		ArrayList<String> keys = new ArrayList(webServers.keySet());

		Collator textCollator = Collator.getInstance(Locale.getDefault());
		textCollator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
		// Canonical decomposition makes precomposed and combined accent forms compare equal.
		// SECONDARY strength counts accent differences but ignores case, so "clinic" and "Clinic"
		// tie while "cafe" sorts apart from "café".
		textCollator.setStrength(Collator.SECONDARY);

		Collections.sort(keys, textCollator);

		for(String currentKey: keys) {
			List<WebServer> servers = webServers.get(currentKey);

			// Skipping empty lists keeps a heading from appearing with no children. A null list
			// value for a key would throw a NullPointerException here.
			if (!servers.isEmpty()) {
				// The index is read before adding, so the new child list and its title land at the
				// same position x in both lists.
				int x = groupChildren.size();
				groupChildren.add(new ArrayList<WebServer>());
				groupTitles.add(currentKey);

				for (WebServer currentServer: servers) {
					((ArrayList<WebServer>) groupChildren.get(x)).add(currentServer);
				}
			}
		}
	}

	public Object getChild(int groupPosition, int childPosition) {
		return ((ArrayList<WebServer>)groupChildren.get(groupPosition)).get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		// The child ID comes from the server's hashCode. hasStableIds returns false, so these IDs
		// need not persist across data changes.
		return ((ArrayList<WebServer>)groupChildren.get(groupPosition)).get(childPosition).hashCode();
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
		View returnView = view;

		// Inflate the layout
		if (returnView == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with a null parent means the layout root's XML layout params are not
			// applied, unlike the group view.
			returnView = vi.inflate(layoutResId, null);
		}

		// Get the web server details
		WebServer currentWebServer = ((ArrayList<WebServer>)groupChildren.get(groupPosition)).get(childPosition);

		// Filling the row's fields is left to itemBinder, which also receives the child position.
		itemBinder.bindView(childPosition, returnView, currentWebServer);

		return returnView;
	}

	public int getChildrenCount(int groupPosition) {
		return ((ArrayList<WebServer>) groupChildren.get(groupPosition)).size();
	}

	public Object getGroup(int groupPosition) {
		return groupTitles.get(groupPosition);
	}

	public int getGroupCount() {
		return groupTitles.size();
	}

	public long getGroupId(int groupPosition) {
		return ((String) groupTitles.get(groupPosition)).hashCode();
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View returnView = convertView;

		if (returnView == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			returnView = vi.inflate(R.layout.wp_expandable_list_group, parent, false);

			TextView tv = returnView.findViewById(R.id.ExpandableListGroup_Title);
			// Storing the title TextView as the tag lets recycled group views skip findViewById.
			returnView.setTag(tv);
		}

		// Set the new text
		((TextView) returnView.getTag()).setText((String) groupTitles.get(groupPosition));

		//Right-align the text if the user is using a right-to-left language
		if (context.getResources().getBoolean(R.bool.wp_is_right_to_left)) {
			((TextView)returnView.getTag()).setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		}

		return returnView;
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every server row is selectable, so taps on children are delivered to the list's click
		// listener.
		return true;
	}

}

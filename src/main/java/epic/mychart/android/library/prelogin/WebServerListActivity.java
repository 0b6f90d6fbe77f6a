/*
 * Follows the load-then-show flow of PreLoginMyChartActivity. hasRequiredData reports whether
 * servers have been grouped yet, onNoContent loads them from PhonebookCache and groups them by
 * display country name, and onContentReady hides the loading view and fills the expandable list
 * with every group open. Tapping an organization puts it in the result intent under Extra_AddOrgId
 * and closes the activity.
 */
package epic.mychart.android.library.prelogin;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.PreLoginMyChartActivity;
import epic.mychart.android.library.customobjects.ServerList;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.prelogin.phonebook.PhonebookCache;
import epic.mychart.android.library.utilities.TextViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the organizations of the phonebook by country, for adding one to the saved organizations.
 * The chosen organization goes back to {@link PreferredProvidersActivity} as the result.
 */
public class WebServerListActivity extends PreLoginMyChartActivity {
    /**
     * The key's text names PreferredProvidersActivity, so it must stay the same as the key that
     * activity reads the result from.
     */
    static final String Extra_AddOrgId = "epic.mychart.android.library.prelogin.PreferredProvidersActivity.Extra_addorgid";

    private ExpandableListView serverList;
    private View loadingView;
    /**
     * Keys are the display country names returned by TextViewUtil; this map keeps no order of its
     * own.
     */
    private final Map<String, List<WebServer>> serversByCountry = new HashMap<>();

    @Override
    protected int getLayoutResId() {
        return R.layout.wp_web_servers;
    }

    @Override
    protected void onInitialize() {
        serverList = findViewById(R.id.wp_web_servers_list);
        loadingView = findViewById(R.id.wp_web_servers_loading);
        setTitle(R.string.wp_prelogin_selected_organization_list_title);
        serverList.setOnChildClickListener((parent, view, groupPosition, childPosition, id) -> {
            Intent data = new Intent();
            // The cast relies on the adapter returning WebServer objects as its children.
            data.putExtra(Extra_AddOrgId, (WebServer) parent.getExpandableListAdapter().getChild(groupPosition, childPosition));
            setResult(Activity.RESULT_OK, data);
            finish();
            return true;
        });
    }

    @Override
    protected boolean hasRequiredData() {
        // The map is empty until the first load has grouped servers, so an empty phonebook also
        // counts as missing data.
        return !serversByCountry.isEmpty();
    }

    @Override
    protected void onNoContent() {
        PhonebookCache.loadServers(this, new PhonebookCache.Listener() {
            @Override
            public void onServersLoaded(ServerList servers, boolean isOffline) {
                // Clearing first keeps a repeated load from adding every server a second time.
                serversByCountry.clear();
                for (WebServer server : (ArrayList<WebServer>) servers.getServers()) {
                    // Groups by the display name rather than the raw country value, so any values
                    // that give the same name share one group. computeIfAbsent creates a country's
                    // list when its first server is added.
                    serversByCountry.computeIfAbsent(TextViewUtil.getCountryName(server.getCountry()), country -> new ArrayList<>()).add(server);
                }
                // onContentReady is called directly here once grouping is done, even when the
                // server list was empty.
                onContentReady();
            }

            @Override
            public void onError(ServerResponse error) {
                showServerError(error);
            }
        });
    }

    @Override
    protected void onContentReady() {
        // Hiding the loading view here means it stays visible until the servers have loaded.
        loadingView.setVisibility(View.GONE);
        // A new adapter is built from the map on each call, so it always shows the latest
        // grouping.
        WebServerListAdapter2 adapter = new WebServerListAdapter2(this, serversByCountry);
        serverList.setAdapter(adapter);
        // Every country is expanded so all organizations are visible without tapping a group
        // first.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            serverList.expandGroup(i);
        }
    }
}

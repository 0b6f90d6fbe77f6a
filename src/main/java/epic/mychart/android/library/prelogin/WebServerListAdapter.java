package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customadapters.CustomArrayAdapter;
import epic.mychart.android.library.customobjects.MyChartManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;

/**
 * Array adapter for displaying web servers. Can optionally perform filtering logic.
 *
 */
public class WebServerListAdapter extends CustomArrayAdapter {

    private final Context context;
    private final boolean filterEnabled;
    private final ArrayList<WebServer> items;
    private final ArrayList<WebServer> originalItems;
    private final WebServerListItemBinder itemBinder;


    // Associated states for each two-digit territory number
    private static final String[] territoryStates = new String[]{"territories", "massachusetts",
            "massachusetts,rhode island", "maine,new hampshire", "maine", "massachusetts,vermont",
            "connecticut,new york", "new jersey", "new jersey", "military", "new york", "new york",
            "new york", "new york", "new york", "pennsylvania", "pennsylvania",
            "pennsylvania", "pennsylvania", "delaware,pennsylvania",
            "washington dc,maryland,virginia", "maryland", "virginia", "virginia", "virginia,west virginia",
            "west virginia", "west virginia", "north carolina", "north carolina",
            "south carolina", "georgia", "georgia", "florida", "florida",
            "florida", "alabama", "alabama", "tennessee", "mississippi,tennessee",
            "georgia,mississippi", "kentucky", "kentucky", "kentucky", "ohio",
            "ohio", "ohio", "indiana", "indiana", "michigan", "michigan", "iowa",
            "iowa", "iowa", "wisconsin", "wisconsin", "minnesota", "minnesota",
            "south dakota", "north dakota", "montana", "illinois", "illinois", "illinois",
            "missouri", "missouri", "missouri", "kansas", "kansas",
            "nebraska", "nebraska", "louisiana", "arkansas", "arkansas,louisiana",
            "oklahoma,texas", "oklahoma", "texas", "texas", "texas", "texas", "texas",
            "colorado", "colorado", "wyoming", "idaho,wyoming", "utah", "arizona", "arizona",
            "new mexico", "nevada,new mexico,texas", "nevada", "california", "california",
            "california", "california", "california", "california", "california,hawaii",
            "oregon", "washington", "alaska,washington"};

    
    /**
     * The items list passed in is mutated in place by filtering, reordering and replaceItems. When
     * filtering is on, a copy is kept as the unfiltered source.
     */
    public WebServerListAdapter(Context context, ArrayList<WebServer> items, boolean filterEnabled) {
        super(context, R.layout.wp_web_server_list_item, items);
        
        this.items = items;
        this.originalItems = filterEnabled ? new ArrayList<>(this.items) : null;
        this.context = context;
        this.filterEnabled = filterEnabled;
        this.itemBinder = new WebServerListItemBinder();
    }

    /**
     * Replaces the contents of the list with the contents of the provided collection.
     * @param newItems The new list of items to be included.
     */
    public void replaceItems(ArrayList<WebServer> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @SuppressWarnings("unchecked")
    @Override
    public Filter getFilter() {
        if (!filterEnabled) {
            return null;
        }
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults oReturn = new FilterResults();
                LinkedHashSet<WebServer> results = new LinkedHashSet<>();
                // A blank query restores every original item, in the original order.
                if (StringUtils.isBlank(constraint.toString())) {
                    results.addAll(originalItems);
                } else {
                    // The query is trimmed and uppercased with a fixed locale, so matching does
                    // not vary with the device language.
                    String filterQuery = constraint.toString().trim().toUpperCase(Locale.US);

                    filterByQuery(filterQuery, results);
                }
                oReturn.values = results;
                oReturn.count = results.size();
                // A LinkedHashSet keeps the order of the ranks and drops servers already added.
                return oReturn;
            }

            /**
             * Filters display results based off given query. The query may be a territory number or
             * a search term matched against each web server.
             *
             * @param query Capitalized query used to filter display list.
             * @param results A LinkedHashSet containing ranked results of the search query in the order
             *                from highest to lowest ranking.
             */
            private void filterByQuery(String query, LinkedHashSet<WebServer> results) {
                // Check if query given is a territory number
                try {
                    int queryNum = Integer.parseInt(query);

                    // Filter by territory if query is valid territory number
                    if (queryNum > 0 &&
                            query.length() > 1 && query.length() < 6) {
                        filterByTerritory(Integer.parseInt(query.substring(0, 2)), results);
                    } else {
                        // Otherwise filter by search rank
                        filterByName(query, results);
                    }
                } catch (NumberFormatException e) {
                    // Otherwise filter by search rank
                    filterByName(query, results);
                }
            }

            /**
             * Filters the web server list based off of state territory matching.
             *
             * @param territoryIndex First two digits of the territory number
             * @param results The results of the filter in a LinkedHashSet to preserve rank.
             */
            private void filterByTerritory(int territoryIndex, LinkedHashSet<WebServer> results) {
                String[] states = territoryStates[territoryIndex].split(",");
                for(WebServer server : originalItems) {
                    boolean atLeastOneMatch = false;
                    if (server.getLocations() != null) {
                        for(String location : server.getLocations()) {
                            String stateLocation = location.toLowerCase(Locale.US);
                            for (String state : states) {
                                if (state.equals(stateLocation)) {
                                    atLeastOneMatch = true;
                                    results.add(server);
                                    break;
                                }
                            }
                            if (atLeastOneMatch) {
                                break;
                            }
                        }
                    }
                }
            }

            /**
             * Filters the web server list by search rank. Exact matches are shown first, then
             * full word matches, then partial word matches.
             *
             * @param query Query being searched for
             * @param results The results of the filter in a LinkedHashSet to preserve rank.
             */
            private void filterByName(String query, LinkedHashSet<WebServer> results) {
                // Collect results in three lists based on the search rank
                ArrayList<WebServer> firstWordMatch = new ArrayList<>();
                ArrayList<WebServer> lastWordMatch = new ArrayList<>();
                ArrayList<WebServer> otherWordMatch = new ArrayList<>();

                // Rank each organization against the query
                WebServer.CustomerSearchRank matchRank = WebServer.CustomerSearchRank.NO_MATCH;
                for (WebServer server : originalItems) {
                    matchRank = server.getCustomerSearchRank(query);
                    switch (matchRank) {
                        case EXACT_MATCH:
                            firstWordMatch.add(server);
                            break;
                        case FULL_WORD_MATCH:
                            lastWordMatch.add(server);
                            break;
                        // No break follows, so this falls through to NO_MATCH, which only breaks.
                        case PARTIAL_WORD_MATCH:
                            otherWordMatch.add(server);
                        case NO_MATCH:
                        default:
                            break;
                    }
                }

                results.addAll(firstWordMatch);
                results.addAll(lastWordMatch);
                results.addAll(otherWordMatch);
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                items.clear();

                if (results != null && results.values != null) {
                    items.addAll((LinkedHashSet<WebServer>) results.values);
                }
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        View view = v;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.wp_web_server_list_item, null);
        }

        WebServer item = items.get(position);
        bindItemView(position, item, view);

        return view;
    }

    @Override
    protected void populateView(int position, Object item, View view) {
        // Bind data to view 
        bindItemView(position, (WebServer) item, view);
    }

    public void endDrag() {
        itemBinder.setSelectedOrgId("");
    }

    /**
     * Moves an item by repeated adjacent swaps, so every item between the two indices shifts by
     * one. A move into a pinned first slot is ignored.
     */
    public void moveItem(int currentIndex, int goalIndex) {
        // The first position is fixed in branded apps
        if (MyChartManager.isBrandedApp() && goalIndex == 0) {
            return;
        }
        // The first position is fixed when a custom web server is configured
        if (!MyChartManager.isBrandedApp() &&
                WebServer.getCustomServerType() == WebServer.CustomServerType.CUSTOM_SERVER_WEBSERVER &&
                goalIndex == 0) {
            return;
        }

        int directionToSwap = 1;
        if (currentIndex > goalIndex) {
            directionToSwap = -1;
        }

        // For example, moving 1 to 4 swaps (1,2), (2,3), then (3,4).
        for (int offset = 0; Math.abs(offset) < Math.abs(goalIndex - currentIndex); offset += directionToSwap) {
            Collections.swap(items, currentIndex + offset, currentIndex + offset + directionToSwap);
        }
        notifyDataSetChanged();
    }

    /**
     * When filtering is off, originalItems is null.
     */
    public void setOriginalItems(Collection<WebServer> originalOrganizationsCollection) {
        originalItems.clear();
        originalItems.addAll(originalOrganizationsCollection);
    }

    public void startDrag(int position) {
        itemBinder.setSelectedOrgId(items.get(position).getOrgId());
    }

    public void setEditMode(boolean isOn) {
        itemBinder.setEditMode(isOn);
    }

    /**
     * Binding the pinned first row triggers another dataset refresh.
     */
    protected void bindItemView(int position, WebServer item, View convertView) {
        itemBinder.bindView(position, convertView, item);

        if (MyChartManager.isBrandedApp() && position == 0) {
            notifyDataSetChanged();
        }
        else if (!MyChartManager.isBrandedApp() &&
                WebServer.getCustomServerType() == WebServer.CustomServerType.CUSTOM_SERVER_WEBSERVER &&
                position == 0) {
            notifyDataSetChanged();
        }
    }

}

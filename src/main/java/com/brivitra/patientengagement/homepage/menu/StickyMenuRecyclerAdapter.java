/*
 * Turns menu data into sections for a sticky-header list. buildSections wraps each MenuItem2 of
 * each group in a row item and makes one MenuSection per group. showSearchResults replaces all
 * sections with a single one whose header gives the result count or says nothing matched. Each
 * section binds its header and rows with the person. A tapped row logs a MENU_SELECTED audit event
 * carrying the section query, then passes the item to the action handler. MenuViewType maps
 * headers to view type 0 and rows to 1.
 */
package com.brivitra.patientengagement.homepage.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.ui.stickyheader.StickyHeaderAdapter;
import com.brivitra.patientengagement.homepage.MenuActionHandler;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.audit.HomePageMenuAuditEvent;
import com.brivitra.patientengagement.homepage.audit.HomePageMenuAuditEventUtils;
import com.brivitra.patientengagement.homepage.audit.HomePageMenuSearchItem;
import com.brivitra.patientengagement.homepage.menu.views.MenuHeaderView;
import com.brivitra.patientengagement.homepage.menu.views.MenuRowView;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An adapter that takes a list of MenuGroups and places them and their children into a RecyclerView
 */
public class StickyMenuRecyclerAdapter extends StickyHeaderAdapter {

    /**
     * Leaves context, action handler and person unset.
     */
    @Deprecated
    public StickyMenuRecyclerAdapter() {
    }

    private MenuActionHandler actionHandler;
    private IPEPerson person;

    StickyMenuRecyclerAdapter(Context context, MenuActionHandler actionHandler, IPEPerson person) {
        super(context);
        this.actionHandler = actionHandler;
        this.person = person;
    }


    /**
     * Every element must be a MenuGroup. The list is cast unchecked, so any other element fails in
     * the loop below. MenuView passes its filtered group list here.
     */
    void buildSections(List searchResults) {
        List<Section> sections = new ArrayList<>();
        //noinspection unchecked
        List<MenuGroup> menuGroups = searchResults;
        for (MenuGroup menuGroup : menuGroups) {
            List<MenuRowView.MenuRowItem> rowItems = new ArrayList<>();
            for (MenuItem2 menuFeature : menuGroup.getMenuItems()) {
                final MenuItem2 feature = menuFeature;
                rowItems.add(new MenuRowView.MenuRowItem() {
                    @Override
                    public CharSequence getDisplayText() {
                        return feature.getDisplayText();
                    }

                    @Override
                    public CharSequence getSubDisplayText() {
                        // Browsing rows have no sub text or matched description, so a tap audits a
                        // null description.
                        return null;
                    }

                    @Override
                    public String getMatchedDescription() {
                        return null;
                    }

                    @Override
                    public MenuItem2 getFeature() {
                        return feature;
                    }

                    @Override
                    public IImageDataSource getIcon(Context context) {
                        return getFeature().getIcon(context);
                    }
                });
            }
            // The group itself is the header text source. The query defaults to "" through the
            // four-argument constructor.
            Section section = new MenuSection(menuGroup, rowItems, actionHandler, person);
            sections.add(section);
        }
        // Replaces any previous sections, including search results.
        setSections(sections);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // An unrecognized id maps to UNKNOWN and reaches the default branch, which throws.
        MenuViewType menuViewType = MenuViewType.fromViewId(viewType);

        switch(menuViewType) {
            case HEADER:
                view = inflater.inflate(R.layout.wp_hmp_menu_header,parent,false);
                // Headers and rows share one holder class; the section checks the view type when
                // binding.
                return new MenuViewHolder(view);
            case ROW:
                view = inflater.inflate(R.layout.wp_hmp_menu_row,parent,false);
                return new MenuViewHolder(view);
            default:
                throw new RuntimeException("Invalid Menu View Type");
        }

    }

    @Override
    protected View createHeaderView(Context context) {
        // Inflated with no parent for the floating header copy. onBindStickyHeader below leaves it
        // unchanged.
        return LayoutInflater.from(context).inflate(R.layout.wp_hmp_menu_header, null, false);
    }

    @Override
    protected void onBindStickyHeader(int i, View headerView) {}

    public static class MenuViewHolder extends RecyclerView.ViewHolder {

        MenuViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Turns the header String into a CharSequence for the lambda below.
     */
    private static CharSequence asCharSequence(String s) {
        return s;
    }

    public void showSearchResults(Context context, List results, String search){
        //search results override any existing sections
        List<MenuRowView.MenuRowItem> resultRows;
        final String headerText;
        // Example: 3 results give the plural header with count 3 and a typed copy of the rows.
        // Null or 0 results give the no-results header and null rows, which getContentCount counts
        // as 0.
        if(results == null || results.size() == 0) {
            headerText = context.getResources().getString(R.string.wp_home_menu_search_no_results_found);
            resultRows = null;
        } else {
            headerText = context.getResources().getQuantityString(R.plurals.wp_home_menu_search_results_found, results.size(), results.size());
            // Copied unchecked, so each element must be a MenuRowItem for binding to work.
            resultRows = new ArrayList<>(results);
        }

        // The search text becomes the section query, which each tap audits.
        setSections(Collections.singletonList((Section) new MenuSection(
                () -> asCharSequence(headerText),
                resultRows,
                actionHandler,
                person,
                search))); //all search results are shown in a single section
    }

    public static class MenuSection extends StickyHeaderAdapter.Section {
        private MenuHeaderView.DisplayTextSource header;
        private List<MenuRowView.MenuRowItem> rows;
        private MenuActionHandler actions;
        private IPEPerson person;
        /**
         * Query sent with the tap audit event; "" for browsing sections.
         */
        private String query = "";

        MenuSection(MenuHeaderView.DisplayTextSource header, List<MenuRowView.MenuRowItem> rows, MenuActionHandler actions,
                    IPEPerson person) {
            this(header, rows, actions, person, "");
        }

        MenuSection(MenuHeaderView.DisplayTextSource header, List<MenuRowView.MenuRowItem> rows, MenuActionHandler actions,
                    IPEPerson person, final String query) {
            this.header = header;
            this.rows = rows;
            this.actions = actions;
            this.person = person;
            this.query = query;
        }

        @Override
        public void onHeaderAttached(View headerView) {
            super.onHeaderAttached(headerView);
            // Only MenuHeaderView instances are bound; other header views are left as they are.
            if(headerView instanceof MenuHeaderView) {
                ((MenuHeaderView)headerView).bind(header, person);
            }
        }

        @Override
        public int getHeaderViewType() {
            return MenuViewType.HEADER.getViewId();
        }

        @Override
        public int getContentCount() {
            // A null row list counts as zero rows.
            return rows != null ? rows.size() : 0;
        }

        @Override
        public int getItemViewType(int contentPosition) {
            return MenuViewType.ROW.getViewId();
        }

        @Override
        public boolean isShownWhenEmpty() {
            return true;
        }

        @Override
        public boolean hasHeader() {
            return true;
        }

        @Override
        public void onBindHeader(RecyclerView.ViewHolder headerViewHolder) {
            super.onBindHeader(headerViewHolder);
            if (headerViewHolder.itemView instanceof MenuHeaderView) {
                ((MenuHeaderView)headerViewHolder.itemView).bind(header, person);
            }
        }

        @Override
        public void onBindItem(RecyclerView.ViewHolder itemViewHolder, final int contentPosition) {
            if (itemViewHolder.itemView instanceof MenuRowView) {
                final MenuRowView.MenuRowItem row = rows.get(contentPosition);
                // Example: with 4 rows, only position 3 passes true.
                boolean isLastRow = contentPosition==getContentCount()-1;
                ((MenuRowView)itemViewHolder.itemView).bindItem(row, isLastRow, person);
                // Reset on every bind, so a recycled view acts on the row it now shows.
                itemViewHolder.itemView.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // The audit is logged before the action runs, using the row's feature id
                        // and matched description.
                        HomePageMenuSearchItem searchHomePageMenuItem = new HomePageMenuSearchItem(row.getFeature().getId(),row.getMatchedDescription());
                        HomePageMenuAuditEventUtils.INSTANCE.logEvent(new HomePageMenuAuditEvent(HomePageMenuAuditEvent.MenuActionType.MENU_SELECTED, query,searchHomePageMenuItem));
                        actions.handleMenuAction(v.getContext(),
                                null,
                                row.getFeature());

                    }
                });
            }
        }
    }

    /**
     * Ids must match what sections return from getHeaderViewType and getItemViewType. UNKNOWN (-1)
     * is only the lookup fallback.
     */
    private enum MenuViewType {
        UNKNOWN(-1),
        HEADER(0),
        ROW(1);

        /**
         * Linear scan over the constants, returning UNKNOWN when no id matches.
         */
        public static MenuViewType fromViewId(int id) {
            for(MenuViewType type : MenuViewType.values()) {
                if(type.getViewId() == id) {
                    return type;
                }
            }

            return UNKNOWN;
        }

        private int _viewId;

        public int getViewId() {
            return this._viewId;
        }

        MenuViewType(int viewId) {
            this._viewId = viewId;
        }
    }
}

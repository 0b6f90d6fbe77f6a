/*
 * Turns a CareTeamProviderList into one flat RecyclerView list of section header strings and
 * provider items. setCareTeamList builds the items in a fixed order: in-room, then standard care
 * team, then RTLS. Pinned providers are removed from the later sections so none appears twice.
 * getItemViewType tells headers from providers by whether the item is a String. On a grid layout,
 * a span lookup makes each header fill a whole row. Header text switches to the proxy wording with
 * the patient's nickname when one is available.
 */
package com.brivitra.patientengagement.careteam.viewadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.models.CareTeamProviderList;
import com.brivitra.patientengagement.careteam.views.ListItemViewHolder;
import com.brivitra.patientengagement.careteam.views.ProviderListItemViewHolder;
import com.brivitra.patientengagement.careteam.views.SectionHeaderViewHolder;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ProviderListAdapter extends RecyclerView.Adapter {

    /**
     * Items is a list of either Strings or IListableProviders.
     * If it is a String, the String is the text of a section header.
     * If it is a IListableProvider, it is a provider.
     */
    private List items;
    private CareTeamProviderList careTeamList;
    /**
     * Header and item view types must differ, since getItemViewType and onCreateViewHolder tell
     * rows apart by these values.
     */
    private static int headerViewType = 0;
    private static int itemViewType = 1;
    private final PatientContext patientContext;
    private final View.OnClickListener clickListener;
    private final Context context;
    /**
     * Stays null unless the constructor receives a GridLayoutManager, in which case no span lookup
     * is ever set.
     */
    private GridLayoutManager layoutManager;

    public ProviderListAdapter(
            final PatientContext patientContext,
            final View.OnClickListener clickListener,
            final RecyclerView.LayoutManager layoutManager,
            final Context context) {
        this.patientContext = patientContext;
        this.clickListener = clickListener;
        this.items = new ArrayList();
        this.context = context;
        this.layoutManager = null;
        if(layoutManager instanceof GridLayoutManager){
            this.layoutManager = (GridLayoutManager) layoutManager;
        }
    }

    private void configureSpanSizes() {
        if (layoutManager == null || careTeamList == null) return;
        // Replaces any earlier lookup, and it reads items at call time, so it follows each new
        // item list.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                //Show headers on their own row.
                if (careTeamList != null && items.get(position) instanceof String) {
                    // Example: with a span count of 3, a header takes all 3 columns and each
                    // provider takes 1, so three providers share a row.
                    return layoutManager.getSpanCount();
                }
                return 1;
            }
        });
    }

    private String getHeaderText(int headerProxyResourceId, int headerResourceId) {
        String patientNickname = null;
        // The nickname is only used for a proxy viewer with a patient set, and only if it is not
        // blank; otherwise the plain header string is returned.
        boolean hasPatientNickname = patientContext.isPatientProxy() && patientContext.getPatient() != null;

        if (hasPatientNickname) {
            patientNickname = patientContext.getPatient().getNickname();
            hasPatientNickname = !StringUtils.isBlank(patientNickname);
        }

        if (hasPatientNickname) {
            // The proxy string receives the nickname as its format argument.
            return context.getString(headerProxyResourceId, patientNickname);
        } else {
            return context.getString(headerResourceId);
        }
    }

    private String getRtlsHeader() {
        return getHeaderText(
                R.string.wp_care_team_list_providers_added_via_rtls_header_proxy,
                R.string.wp_care_team_list_providers_added_via_rtls_header);
    }

    private String getInRoomHeader() {
        return getHeaderText(
                R.string.wp_care_team_list_providers_currently_in_room_header_proxy,
                R.string.wp_care_team_list_providers_currently_in_room_header);
    }

    private String getStandardHeader() {
        return getHeaderText(
                R.string.wp_care_team_list_providers_standard_care_team_header_proxy,
                R.string.wp_care_team_list_providers_standard_care_team_header);
    }

    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == headerViewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_careteam_sectionheader, parent, false);
            return new SectionHeaderViewHolder(view);
        } else if (viewType == itemViewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_careteam_providerlist_item, parent, false);
            view.setOnClickListener(clickListener);
            // The item holder gets the list's filter flag, or true when no list has been set yet.
            if (careTeamList != null)
                return new ProviderListItemViewHolder(view, careTeamList.isFilterOn());
            else
                return new ProviderListItemViewHolder(view, true);
        } else {
            // Only the two view types returned by getItemViewType are expected here.
            throw new IllegalArgumentException("Unexpected viewType parameter");
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof String ? headerViewType : itemViewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder this adapter creates is a ListItemViewHolder, so the cast holds.
        bindItem((ListItemViewHolder) holder, position);
    }

    public void setCareTeamList(CareTeamProviderList careTeamList){
        this.careTeamList = careTeamList;
        // A fresh list is built on each call, so anyone holding the list from an earlier getItems
        // keeps the old contents.
        this.items = new ArrayList();
        if (this.careTeamList != null) {
            ArrayList pinnedProviders = this.careTeamList.getPinnedProviders();
            ArrayList providers = this.careTeamList.excludePinned(careTeamList.getVisibleProviders());
            ArrayList primaryProviders = this.careTeamList.excludePinned(careTeamList.getPrimaryProviders());
            // Example: 2 pinned, 3 visible of which 1 is pinned, and no primary gives in-room
            // header, 2 pinned, standard header, 2 visible, for 6 items.
            boolean hasPinned = !pinnedProviders.isEmpty();
            boolean hasStandardCareTeam = !providers.isEmpty();
            boolean hasRtls = !primaryProviders.isEmpty();

            if (hasPinned) {
                this.items.add(getInRoomHeader());
                this.items.addAll(pinnedProviders);
            }
            if (hasStandardCareTeam) {
                // The standard header only shows when another section is present; on its own, the
                // section is listed without a header.
                if (hasPinned || hasRtls) {
                   this.items.add(getStandardHeader());
                }
                this.items.addAll(providers);
            }
            if (hasRtls) {
                this.items.add(getRtlsHeader());
                this.items.addAll(primaryProviders);
            }

            if (this.layoutManager != null) {
                this.configureSpanSizes();
            }
        }
        // Runs even when the list is null, which leaves the adapter empty.
        this.notifyDataSetChanged();
    }

    public List getItems() {
        // Returns the adapter's own list, not a copy.
        return items;
    }

    public void bindItem(ListItemViewHolder holder, int position) {
        // The holder receives either a header String or a provider, matching the view type chosen
        // for this position.
        holder.bind(items.get(position), patientContext);
    }
}

/*
 * Feeds a ViewPager2 with one OrgFragment per organization, in list order, followed by an optional
 * AddOrgFragment page. It gives each organization ID a stable long item ID that stays recorded in
 * _orgIds across list replacements. getItemId and containsItem translate between pages and those
 * IDs, so the pager can decide which fragments to keep or recreate after setOrgs.
 */
package com.brivitra.patientengagement.authentication.login.utilities;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.brivitra.patientengagement.authentication.login.fragments.AddOrgFragment;
import com.brivitra.patientengagement.authentication.login.fragments.OrgFragment;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrgViewPagerAdapter extends FragmentStateAdapter {
    private List<OrganizationLogin> _orgs = null;
    /**
     * Entries are added but never removed, so an organization that leaves and later returns gets
     * its old ID back.
     */
    private final Map<String, Long> _orgIds = new HashMap<>();
    private boolean _showAddOrg;

    public OrgViewPagerAdapter(@NonNull Fragment hostFragment, boolean showAddOrg) {
        super(hostFragment);
        _showAddOrg = showAddOrg;
    }

    @Override
    public boolean containsItem(long itemId) {
        // The reverse lookup scans every entry; IDs are unique because getIdForOrg always
        // allocates one above the highest. The add page's ID -1 is never stored, so
        // containsItem(-1) returns false.
        String orgId = null;
        for (final String key : _orgIds.keySet()) {
            if (_orgIds.get(key) == itemId) {
                orgId = key;
            }
        }

        boolean containsItem = false;
        // An ID counts as present only if its organization is still in the current list, so
        // fragments for removed organizations are not kept.
        if (orgId != null && _orgs != null) {
            for (OrganizationLogin org : _orgs) {
                if (StringUtils.equalsNullSafe(org.getOrgId(), orgId)) {
                    containsItem = true;
                    break;
                }
            }
        }
        return containsItem;
    }

    public boolean containsOrg(String orgId) {
        int position = getPositionOfOrg(orgId);
        return position > -1;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        OrganizationLogin org = getOrgAtPosition(position);
        if (org == null) {
            return new AddOrgFragment();
        } else {
            // The first page receives true, marking position 0 for the fragment.
            return OrgFragment.getInstance(org, position == 0);
        }
    }

    @Override
    public int getItemCount() {
        if (_orgs == null) {
            return _showAddOrg ? 1 : 0;
        } else {
            // The add page, when shown, is counted as one extra position after the last
            // organization.
            return _orgs.size() + (_showAddOrg ? 1 : 0);
        }
    }

    @Override
    public long getItemId(int position) {
        OrganizationLogin org = getOrgAtPosition(position);
        if (org == null) {
            return -1;
        } else {
            return getIdForOrg(org);
        }
    }

    private long getIdForOrg(OrganizationLogin org) {
        //Check if we already have an ID for this org
        if (_orgIds.containsKey(org.getOrgId())) {
            return _orgIds.get(org.getOrgId());
        }

        //Otherwise, we need to get the next ID that's one higher than the current highest ID
        long nextId = 0;
        for (final String key : _orgIds.keySet()) {
            if (_orgIds.get(key) >= nextId) {
                nextId = _orgIds.get(key) + 1;
            }
        }
        _orgIds.put(org.getOrgId(), nextId);
        return nextId;
    }

    public OrganizationLogin getOrgAtPosition(int position) {
        if (_orgs == null) {
            return null;
        } else if (position < _orgs.size()) {
            return _orgs.get(position);
        } else { //This is the AddOrg fragment
            return null;
        }
    }

    public int getPositionOfOrg(String orgId) {
        if (_orgs == null) {
            return -1;
        } else {
            for (int i = 0; i < _orgs.size(); i++) {
                // Returns the first exact match, or -1 when the list is null or has no such ID.
                if (_orgs.get(i).getOrgId().equals(orgId)) {
                    return i;
                }
            }

            return -1;
        }
    }

    public void setOrgs(List<OrganizationLogin> orgs) {
        _orgs = orgs;
        notifyDataSetChanged();
    }

    public void setShowAddOrg(boolean showAddOrg) {
        // Unlike setOrgs, this does not call notifyDataSetChanged itself.
        _showAddOrg = showAddOrg;
    }
}

/*
 * Feeds the picker's RecyclerView from a list of TimeZoneInfo objects, one TimeZoneRowViewHolder
 * per item. The fragment replaces the list through setTimeZones, both when the list loads and on
 * each search, and reads it back through getTimeZones to narrow a search. During binding, the
 * adapter works out how many leading rows carry the recommended or preferred header and flags the
 * row at that index as the start of the other zones.
 */
package com.brivitra.patientengagement.todo.reminders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.TimeZoneInfo;

import java.util.ArrayList;
import java.util.Iterator;

//Adapter that maps time zone object to TimeZoneRowViewHolder
public class TimeZoneSelectionAdapter extends RecyclerView.Adapter {

    /**
     * Raw list of TimeZoneInfo; setTimeZones replaces it by reference rather than copying it.
     */
    private ArrayList timeZones = new ArrayList();
    private TimeZoneSelectionFragment fragment;

    public TimeZoneSelectionAdapter(TimeZoneSelectionFragment timeZoneSelectionFragment) {
        this.fragment = timeZoneSelectionFragment;
    }

    /**
     * True when any item in the current list is flagged recommended; the linear scan stops at the
     * first match.
     */
    private boolean hasCurrentItem() {
        Iterator iterator = this.timeZones.iterator();

        TimeZoneInfo timeZone;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            timeZone = (TimeZoneInfo) iterator.next();
        } while (!timeZone.isRecommended());

        return true;
    }

    /**
     * Compares the zone the picker opened with against the recommended zone the fragment found, or
     * its default fallback.
     */
    private boolean isInitialSameAsCurrent() {
        return this.fragment.getInitialTimeZone().equals(this.fragment.getSelectedTimeZone());
    }

    /**
     * Same scan as hasCurrentItem, but for the preferred flag.
     */
    private boolean hasSelectedItem() {
        Iterator iterator = this.timeZones.iterator();

        TimeZoneInfo timeZone;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            timeZone = (TimeZoneInfo) iterator.next();
        } while (!timeZone.isPreferred());

        return true;
    }

    @Override
    public int getItemCount() {
        return this.timeZones.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindTimeZone((TimeZoneRowViewHolder)holder, position);
    }

    public ArrayList getTimeZones() {
        return this.timeZones;
    }

    public void bindTimeZone(TimeZoneRowViewHolder viewHolder, int index) {
        TimeZoneInfo timeZone = (TimeZoneInfo) this.timeZones.get(index);
        int headerCount;
        if (this.isInitialSameAsCurrent()) {
            // When initial equals current, the first-row flag goes to index 1 if the list has both
            // a recommended and a preferred item, and to index 0 otherwise.
            int checkPosition = this.hasSelectedItem() && this.hasCurrentItem() ? 1 : 0;

            viewHolder.bind(timeZone, index == checkPosition);
        } else {
            // Otherwise each flag counts as one row: with both present, headerCount is 2 and index
            // 2 is flagged; with neither present, index 0 is flagged.
            headerCount = 0;
            if (this.hasSelectedItem()) {
                ++headerCount;
            }

            if (this.hasCurrentItem()) {
                ++headerCount;
            }

            viewHolder.bind(timeZone, index == headerCount);
        }

    }

    @Override
    public TimeZoneRowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_cpn_time_zone_selection_row, parent, false);
        return new TimeZoneRowViewHolder(view, this.fragment);
    }

    public void setTimeZones(ArrayList timeZones) {
        this.timeZones = timeZones;
    }
}

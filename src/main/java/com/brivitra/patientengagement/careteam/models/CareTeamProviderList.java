/*
 * Sorts a set of care team providers into the groups a care team screen shows: a main list, a
 * primary list of providers added via RTLS or previously in the room, and a pinned list of those
 * there now. The constructor splits the source array once and picks a sort option. After that,
 * refreshVisibleProviders rebuilds the visible list from the main list using the current mode and
 * flags, then re-sorts all three lists. Each setter stores its value and calls
 * refreshVisibleProviders, so the lists always reflect the latest flags and sort option. The list
 * getters return copies, so callers cannot change the internal lists.
 */
package com.brivitra.patientengagement.careteam.models;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class CareTeamProviderList {

    /**
     * Only consulted in outpatient mode, where false drops providers the user has chosen to hide.
     */
    private boolean showHiddenProviders = false;
    /**
     * In encounter-specific mode, false limits the visible list to current or featured providers,
     * while true falls through to the other display rules.
     */
    private boolean filterOn = false;
    /**
     * Main list the visible list is built from; in encounter mode it excludes providers placed in
     * the primary list.
     */
    private ArrayList allProviders = new ArrayList<>();
    private ArrayList primaryProviders = new ArrayList<>();
    private ArrayList visibleProviders = new ArrayList<>();
    /**
     * A pinned provider is also in either the main or the primary list, which is why callers
     * filter with excludePinned before showing sections together.
     */
    private ArrayList pinnedProviders = new ArrayList<>();
    private ProviderSortOption sortOption;
    /**
     * Never null after construction, because a null argument is replaced with an empty array.
     */
    private final IListableProvider[] sourceProviders;

    CareTeamProviderList(Context context, IListableProvider[] listableProviders) {
        if(listableProviders == null) {
            listableProviders = new IListableProvider[0];
        }
        sourceProviders = listableProviders;
        // Only the first element's type is checked and every element is then cast, so once the
        // first is an EncounterSpecificListableProvider the whole array must hold that type.
        if (sourceProviders.length > 0 && sourceProviders[0] instanceof EncounterSpecificListableProvider) {
            for (IListableProvider provider: sourceProviders) {
                EncounterSpecificListableProvider encounterSpecificListableProvider = (EncounterSpecificListableProvider) provider;

                // Providers added via RTLS, or no longer current but previously in the room, go to the primary list.
                boolean providerWasInRoom = !encounterSpecificListableProvider.isCurrent() &&
                        encounterSpecificListableProvider.getLastInRoom() != null;
                // Example: a provider that is not current but has a last-in-room value goes to
                // primary, while a current provider not added via RTLS goes to the main list;
                // either can also be pinned below.
                if (encounterSpecificListableProvider.wasAddedViaRtls() || providerWasInRoom) {
                    primaryProviders.add(provider);
                } else {
                    allProviders.add(provider);
                }
                if (encounterSpecificListableProvider.isThereNow()) {
                    pinnedProviders.add(provider);
                }
            }
        } else {
            allProviders = new ArrayList<>(Arrays.asList(sourceProviders));
        }

        // Sort options come from the first provider, and the default is the first option it
        // returns.
        ArrayList sortOptions = getSortOptions(context);
        if (sortOptions.size() > 0) {
            sortOption = (ProviderSortOption) sortOptions.get(0);
        } else {
            // Fallback when no options exist: the comparator calls every pair equal, and because
            // Collections.sort is stable the lists keep their source order.
            sortOption = new ProviderSortOption(0, "", new Comparator() {
                @Override
                public int compare(Object o, Object t1) {
                    return compareProviders((IListableProvider) o, (IListableProvider) t1);
                }

                public int compareProviders(IListableProvider a, IListableProvider b) {
                    return 0;
                }
            });
        }

        // Must run after sortOption is set, because the sorting step reads it.
        refreshVisibleProviders();
    }

    /**
     * @return  True if all of the encounter-specific providers in this list are current.
     */
    private boolean allEncounterSpecificComplete() {
        // Providers of other types are skipped, and an empty array yields true.
        for (IListableProvider provider : sourceProviders) {
            if (provider instanceof EncounterSpecificListableProvider) {
                EncounterSpecificListableProvider encounterSpecificProvider = (EncounterSpecificListableProvider) provider;
                if (!encounterSpecificProvider.isCurrent()) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Clears and refills the visible list, so it can be called any number of times; the primary
     * and pinned lists are not rebuilt here, only re-sorted in place.
     */
    public void refreshVisibleProviders() {
        visibleProviders.clear();
        // Encounter mode takes priority: when it applies and the filter is off, hidden flags are
        // never consulted.
        if (isEncounterSpecificMode() && !isFilterOn()) {
            //Show only current and featured providers
            for (IListableProvider provider : (ArrayList<IListableProvider>) allProviders) {
                if(provider instanceof EncounterSpecificListableProvider) {
                    EncounterSpecificListableProvider encounterSpecificListableProvider = (EncounterSpecificListableProvider) provider;
                    if(encounterSpecificListableProvider.isCurrent() || encounterSpecificListableProvider.isFeatured()){
                        visibleProviders.add(provider);
                    }
                } else {
                    visibleProviders.add(provider);
                }
            }
        } else if (hasOutpatientProviders() && !isShowHiddenProviders()) {
            //Don't show providers the user has chosen to hide
            for (IListableProvider provider : (ArrayList<IListableProvider>) allProviders) {
                if(provider instanceof OutpatientProvider){
                    OutpatientProvider outpatientProvider = (OutpatientProvider) provider;
                    if(!outpatientProvider.isHidden()){
                        visibleProviders.add(provider);
                    }
                } else {
                    visibleProviders.add(provider);
                }
            }
        } else {
            // Replaces the field with a new copy instead of filling the cleared list, so the sort
            // below leaves allProviders in its own order.
            visibleProviders = new ArrayList(allProviders);
        }

        //Sort each list by the selected sort option.
        Collections.sort(visibleProviders, ProviderSortOption.getComparator(sortOption));
        Collections.sort(primaryProviders, ProviderSortOption.getComparator(sortOption));
        Collections.sort(pinnedProviders, ProviderSortOption.getComparator(sortOption));
    }

    /**
     * @return true if this list consists of OutpatientProviders and any of them can be hidden.
     */
    public boolean hasOutpatientProviders() {
        if (sourceProviders.length > 0) {
            // Tests the array's runtime type, not its elements: an IListableProvider[] holding
            // only OutpatientProvider objects returns false here.
            if (sourceProviders instanceof OutpatientProvider[]) {
                for (IListableProvider provider : sourceProviders) {
                    OutpatientProvider outpatientProvider = (OutpatientProvider) provider;
                    if(outpatientProvider.canHideProvider()){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean isEncounterSpecificMode() {
        // True only when the array's runtime type is EncounterSpecificListableProvider[] and at
        // least one provider is not current; once every provider is current, the other display
        // rules apply.
        return sourceProviders.length > 0 && !allEncounterSpecificComplete() && sourceProviders instanceof EncounterSpecificListableProvider[];
    }

    /**
     * @param providers set of providers.
     * @return a list of the providers from the argument list that are not pinned.
     */
    public ArrayList excludePinned(ArrayList providers) {
        ArrayList providersWithoutPinned = new ArrayList<>();
        ArrayList pinnedList = getPinnedProviders();

        for (IListableProvider provider : (ArrayList<IListableProvider>) providers) {
            // contains compares with equals, so any provider equal to a pinned one is dropped.
            if(!pinnedList.contains(provider))
                providersWithoutPinned.add(provider);
        }
        return providersWithoutPinned;
    }

    /**
     * Returns a copy, so callers may change the result without affecting this object.
     */
    public ArrayList getPinnedProviders() {
        return new ArrayList<>(pinnedProviders);
    }

    public ArrayList getPrimaryProviders() {
        return new ArrayList<>(primaryProviders);
    }

    public ArrayList getVisibleProviders() {
        return new ArrayList<>(visibleProviders);
    }

    public ProviderSortOption getSortOption() {
        return sortOption;
    }

    public ArrayList getSortOptions(Context context) {
        // Options come only from the first provider, and only for these two array types; any other
        // array gives an empty list.
        if (sourceProviders.length > 0 && (sourceProviders instanceof EncounterSpecificListableProvider[] || sourceProviders instanceof OutpatientProvider[])) {
            return sourceProviders[0].getSortOptions(context);
        } else {
            return new ArrayList();
        }
    }

    public ArrayList getSortOptionNames(Context context) {
        ArrayList sortOptions = getSortOptions(context);
        // Names are added in the same order as the options, so an index into the names matches the
        // same index into getSortOptions.
        ArrayList sortOptionNames = new ArrayList();
        for (ProviderSortOption sortOption : (ArrayList<ProviderSortOption>) sortOptions) {
            sortOptionNames.add(sortOption.getName());
        }

        return sortOptionNames;
    }

    public boolean hasEncounterSpecificSelection() {
        boolean hasEncounterSpecificSelection = false;
        // Stops at the first encounter-specific provider with a last-in-room value; other provider
        // types are ignored.
        for (IListableProvider provider : sourceProviders) {
            if (provider instanceof EncounterSpecificListableProvider) {
                EncounterSpecificListableProvider encounterSpecificListableProvider = (EncounterSpecificListableProvider) provider;
                if(encounterSpecificListableProvider.getLastInRoom() != null) {
                    hasEncounterSpecificSelection = true;
                    break;
                }
            }
        }
        return hasEncounterSpecificSelection;
    }

    public boolean hasAnyProviders() {
        // Checks the visible and primary lists after filtering; the pinned list is not checked on
        // its own.
        return getVisibleProviders().size() > 0 || getPrimaryProviders().size() > 0;
    }

    public void setShowHiddenProviders(boolean showHiddenProviders) {
        this.showHiddenProviders = showHiddenProviders;
        refreshVisibleProviders();
    }

    public void setFilterOn(boolean filterOn) {
        this.filterOn = filterOn;
        refreshVisibleProviders();
    }

    /**
     * Like the other setters, this triggers a full refresh so the new comparator is applied to all
     * three lists at once.
     */
    public void setSortOption(ProviderSortOption sortOption) {
        this.sortOption = sortOption;
        refreshVisibleProviders();
    }

    public boolean isShowHiddenProviders() {
        return showHiddenProviders;
    }

    public boolean isFilterOn() {
        return filterOn;
    }

    /**
     * Pairs an id and a display name with the comparator used to order providers; outside this
     * class, the comparator is reachable only through the package-level getComparator.
     */
    public static class ProviderSortOption {
        private final int id;
        private final String name;
        private final Comparator comparator;

        ProviderSortOption(int id, String name, Comparator comparator) {
            this.name = name;
            this.id = id;
            this.comparator = comparator;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        static Comparator getComparator(ProviderSortOption sortOption) {
            // sortOption must not be null, or this throws NullPointerException.
            return sortOption.comparator;
        }
    }
}

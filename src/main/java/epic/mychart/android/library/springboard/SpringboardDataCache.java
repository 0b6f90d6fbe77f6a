package epic.mychart.android.library.springboard;

import android.util.SparseArray;

import epic.mychart.android.library.campaigns.CampaignsService;
import epic.mychart.android.library.clinical.ClinicalInfoService;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextViewUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Caches the springboard's care team, goals and campaigns per organization and notifies
 * pending callbacks once all of them are available.
 */
public final class SpringboardDataCache {
    /**
     * A callback interface that any class may implement to monitor when data has been loaded.
     */
    public interface DataCallback {
        /**
         * Called when Springboard data has been finished loading.
         *
         * @param goals      The list of goals to display.
         * @param providers  The list of Providers to display.
         * @param campaigns  The list of campaigns to display.
         * @param failedOrgs The organizations whose care team failed to load.
         * @param animate    {@code true} when delivered after loading; {@code false} when served from the cache.
         */
        void onDataLoaded(List goals, List providers, List campaigns, List failedOrgs, boolean animate);
    }

    /**
     * All maps are keyed by patient index. A key that is present, even with an empty list, counts as
     * loaded; only a missing key starts a load.
     */
    private static final SparseArray<List> careTeamMap = new SparseArray<>();
    private static final SparseArray<List> failedOrgsMap = new SparseArray<>();
    private static final SparseArray<List> goalsMap = new SparseArray<>();
    private static final SparseArray<List> campaignsMap = new SparseArray<>();
    /**
     * Callbacks wait here until care team, goals and campaigns are all cached for their patient index;
     * then the entry is removed.
     */
    private static final Map<Integer, List<DataCallback>> pendingCallbacks = new ConcurrentHashMap<>();


    private SpringboardDataCache() {
        // prevent instantiation
    }

    // region storeCampaigns
    /**
     * Stores the given campaigns in the {@link SparseArray} mapping with the given {@code patientIndex}.
     *
     * @param patientIndex           The index of the current patient.
     * @param campaignsResult The actual campaigns data to store.
     */
    static void storeCampaigns(final int patientIndex, final List campaignsResult) {
        putCampaigns(patientIndex, campaignsResult);
    }
    // endregion

    // region storeCareTeam
    /**
     * Stores the given care team in the {@link SparseArray} mapping with the given {@code patientIndex}.
     *
     * @param patientIndex      The index of the current patient.
     * @param providers  The list of providers to store.
     * @param failedOrgs The organizations whose care team failed to load.
     */
    static void storeCareTeam(final int patientIndex, final List providers, final List failedOrgs) {
        putCareTeam(patientIndex, providers, failedOrgs);
    }
    // endregion

    // region storeGoals
    /**
     * Stores the given goals in the {@link SparseArray} mapping with the given {@code patientIndex}.
     *
     * @param patientIndex  The index of the current patient.
     * @param goals  The list of goals to store.
     * @param canStartNew Passed through from the goals callback; not stored.
     */
    static void storeGoals(final int patientIndex, final List goals, final boolean canStartNew) {
        putGoals(patientIndex, goals, canStartNew);
    }
    // endregion

    // region addCallback
    /**
     * Adds a DataCallback to the list of pending callbacks.
     *
     * @param patientIndex    The index of the current patient.
     * @param callback The callback to add to the list of pending callbacks.
     * @return {@code true} if the callback was added; {@code false} if it was already pending.
     */
    private static boolean addPendingCallback(int patientIndex, DataCallback callback) {
        // Creates the list on first use. The check and the put are two steps, so callers on two
        // threads could race.
        if (pendingCallbacks.get(patientIndex) == null) {
            pendingCallbacks.put(patientIndex, new ArrayList<DataCallback>());
        }
        boolean canAdd = true;
        for (DataCallback existingCallback : pendingCallbacks.get(patientIndex)) {
            // Duplicates are found by equals, so the same callback waits only once per patient index and
            // does not trigger extra loads.
            if (callback.equals(existingCallback)) {
                canAdd = false;
                break;
            }
        }
        if (canAdd) {
            pendingCallbacks.get(patientIndex).add(callback);
        }
        return canAdd;
    }
    // endregion

    // region put methods
    /**
     * Caches campaign data.
     *
     * @param patientIndex     The index of the current patient.
     * @param campaigns The set of campaigns associated with the patient index.
     */
    @SuppressWarnings({"unchecked"})
    private synchronized static void putCampaigns(int patientIndex, List campaigns) {
        // While the feature is disabled, results are dropped and pending callbacks are never
        // notified.
        if (TextViewUtil.isFeatureEnabled()) {
            campaignsMap.put(patientIndex, campaigns);
            notifyListeners(patientIndex);
        }
    }

    /**
     * Caches {@link epic.mychart.android.library.sharedmodel.Provider provider} data.
     *
     * @param patientIndex      The index of the current patient.
     * @param providers  The set of providers associated with the patient index.
     * @param failedOrgs The organizations whose care team failed to load.
     */
    @SuppressWarnings({"unchecked"})
    private synchronized static void putCareTeam(int patientIndex, List providers, List failedOrgs) {
        if (TextViewUtil.isFeatureEnabled()) {
            careTeamMap.put(patientIndex, providers);
            failedOrgsMap.put(patientIndex, failedOrgs);
            notifyListeners(patientIndex);
        }
    }

    /**
     * Caches goal data.
     *
     * @param patientIndex    The index of the current patient.
     * @param goals    The set of goals associated with the patient index.
     * @param canStartNew Not stored.
     */
    @SuppressWarnings({"unchecked"})
    private synchronized static void putGoals(int patientIndex, List goals, boolean canStartNew) {
        if (TextViewUtil.isFeatureEnabled()) {
            goalsMap.put(patientIndex, goals);
            notifyListeners(patientIndex);
        }
    }
    // endregion

    // region public remove methods
    /**
     * Removes the cached campaigns for the given patient index from the {@link #campaignsMap}.
     *
     * @param patientIndex    The index of the current patient.
     */
    public static void removeCampaigns(int patientIndex) {
        if (hasCampaigns(patientIndex)) {
            // Only campaigns are cleared, so the next fetchAll reloads campaigns alone and then
            // notifies its callback.
            campaignsMap.remove(patientIndex);
        }
    }

    /**
     * Removes all data from the {@link #careTeamMap} cache.
     */
    public static void clearCareTeam() {
        // Failed organizations are left behind for the patient index and are replaced when the care team
        // is stored again.
        careTeamMap.clear();
    }
    // endregion

    // region getter methods
    public static List getCampaigns(int patientIndex) {
        if (!hasCampaigns(patientIndex)) {
            return null;
        }
        return campaignsMap.get(patientIndex);
    }

    /**
     * Retrieves the list of providers from the {@link #careTeamMap}.
     *
     * @param patientIndex The index of the current patient.
     * @return The cached providers, or {@code null} if none are cached for the patient index.
     */
    private static List getCareTeam(int patientIndex) {
        if (!hasCareTeam(patientIndex)) {
            return null;
        }
        return careTeamMap.get(patientIndex);
    }

    private static List getFailedOrgs(int patientIndex) {
        if (!hasFailedOrgs(patientIndex)) {
            return null;
        }
        return failedOrgsMap.get(patientIndex);
    }

    private static List getGoals(int patientIndex) {
        if (!hasGoals(patientIndex)) {
            return null;
        }
        return goalsMap.get(patientIndex);
    }
    // endregion

    // region has/contains methods
    private static boolean hasCampaigns(int patientIndex) {
        return campaignsMap.indexOfKey(patientIndex) >= 0;
    }

    private static boolean hasCareTeam(int patientIndex) {
        return careTeamMap.indexOfKey(patientIndex) >= 0;
    }

    private static boolean hasFailedOrgs(int patientIndex) {
        return failedOrgsMap.indexOfKey(patientIndex) >= 0;
    }

    private static boolean hasGoals(int patientIndex) {
        return goalsMap.indexOfKey(patientIndex) >= 0;
    }
    // endregion

    // region fetchAll
    /**
     * Fetches all the springboard item data for the {@code patientIndex}. If any one of the springboard
     * items' data is not in the cache, then load the data. The caller will listen for when the
     * data has been loaded.
     *
     * @param patientIndex          The index of the current patient.
     * @param filteredItems  The list of currently filtered item types.
     * @param dataCallback   The class that will want to know when the data has finished loading.
     */
    public static void fetchAll(int patientIndex, List filteredItems, DataCallback dataCallback) {
        // A filtered care team is cached as empty before the check, so it never blocks delivery or
        // starts a load.
        if (BaseFeatureType.isFeatureFiltered(BaseFeatureType.CARE_TEAM, filteredItems)) {
            putCareTeam(patientIndex, Collections.emptyList(), Collections.emptyList());
        }

        if (hasCareTeam(patientIndex) && hasGoals(patientIndex) && hasCampaigns(patientIndex)) {
            // Everything is cached, so the callback runs at once with animate false and is never
            // queued.
            dataCallback.onDataLoaded(getGoals(patientIndex), getCareTeam(patientIndex), getCampaigns(patientIndex), getFailedOrgs(patientIndex), false);
        } else if (addPendingCallback(patientIndex, dataCallback)) {
            if (!hasCareTeam(patientIndex)) {
                loadCareTeam(patientIndex);
            }

            if (!hasGoals(patientIndex)) {
                loadGoals(patientIndex);
            }

            if (!hasCampaigns(patientIndex)) {
                loadCampaigns(patientIndex);
            }
        }
    }
    // endregion

    // region notifyListeners
    /**
     * Notifies the {@link DataCallback#onDataLoaded(List, List, List, List, boolean)} method for
     * every {@link #pendingCallbacks pending callback}.
     *
     * @param patientIndex The index of the current patient.
     */
    private static void notifyListeners(int patientIndex) {
        // make sure all the cached data is available
        if (hasCareTeam(patientIndex) && hasGoals(patientIndex) && hasCampaigns(patientIndex)) {
            // remove all the pending callbacks, if any exist
            List<DataCallback> callbacks = pendingCallbacks.remove(patientIndex);
            // make sure the list isn't null
            if (callbacks != null) {
                // notify each callback
                for (DataCallback callback : callbacks) {
                    if (callback == null) {
                        continue; // skip nulls for safety
                    }

                    // One failing callback must not stop the others from getting the data.
                    try {
                        callback.onDataLoaded(getGoals(patientIndex), getCareTeam(patientIndex), getCampaigns(patientIndex), getFailedOrgs(patientIndex), true);
                    } catch (Exception e) {
                        // ignore failures of individual callbacks
                    }
                }
            }
        }
    }

    // endregion

    // region clearAll
    /**
     * Clears out all the cached springboard data.
     */
    public static void clearAll() {
        careTeamMap.clear();
        goalsMap.clear();
        campaignsMap.clear();
        // Pending callbacks are kept; they are only notified after all three kinds of data are
        // stored again.
        failedOrgsMap.clear();
    }
    // endregion

    // region load methods
    /**
     * Loads campaign data from the web service.
     *
     * @param patientIndex All data matches the specified patient index.
     */
    private static void loadCampaigns(final int patientIndex) {
        if (CampaignsService.isCampaignsFeatureAvailable()) {
            CampaignsService.getCampaigns(patientIndex, new CampaignsService.CampaignsListener() {
                @Override
                public void onLoadCampaignsCompleted(List campaigns) {
                    storeCampaigns(patientIndex, campaigns);
                }

                @Override
                public void onLoadCampaignsFailed() {
                    // A failure is cached as an empty list so the other data can still be
                    // delivered; it is not retried until removed.
                    storeCampaigns(patientIndex, Collections.emptyList());
                }
            });
        } else {
            // With the feature unavailable the empty result is stored at once, which can notify
            // callbacks during fetchAll.
            putCampaigns(patientIndex, Collections.emptyList());
        }
    }

    /**
     * Loads {@link epic.mychart.android.library.sharedmodel.Provider provider} data from the web
     * service.
     *
     * @param patientIndex All data matches the specified patient index.
     */
    private static void loadCareTeam(final int patientIndex) {
        if (ClinicalInfoService.isProviderWidgetEnabled(Session.getPatientAccess(patientIndex))) {
            ClinicalInfoService.fetchCareTeam(patientIndex, new ClinicalInfoService.CareTeamCallback() {
                @Override
                public void onGetCareTeam(List careTeamResult, List failedOrgs) {
                    storeCareTeam(patientIndex, careTeamResult, failedOrgs);
                }

                @Override
                public void onNotGetCareTeam() {
                    // A failure is stored as an empty care team with no failed organizations.
                    storeCareTeam(patientIndex, Collections.emptyList(), Collections.emptyList());
                }
            });
        } else {
            putCareTeam(patientIndex, Collections.emptyList(), Collections.emptyList());
        }
    }

    /**
     * Loads goal data from the web service.
     *
     * @param patientIndex All data matches the specified patient index.
     */
    private static void loadGoals(final int patientIndex) {
        if (ClinicalInfoService.isGoalsReviewEnabled(Session.getPatientAccess(patientIndex))) {
            ClinicalInfoService.fetchGoals(patientIndex, "", new ClinicalInfoService.GoalsCallback() {
                @Override
                public void onGetGoals(List goals, boolean canStartNew) {
                    // canStartNew is passed on but the cache does not keep it.
                    storeGoals(patientIndex, goals, canStartNew);
                }

                @Override
                public void onNotGetGoals() {
                    storeGoals(patientIndex, Collections.emptyList(), false);
                }
            });
        } else {
            putGoals(patientIndex, Collections.emptyList(), false);
        }
    }
    // endregion
}

/*
 * Serves as the MyChart Now entry point that other modules call. It allows fragment creation only
 * when the patient has a now context ID, turns parameter maps into deep-link URLs and intents, and
 * answers activity and label lookups from NowContextID. Data loads go through loadInfoWithRefresh,
 * which either serves a cached NowInfo younger than one minute or runs the current-context web
 * service and caches its result. loadMyChartNowActivities and loadMyChartNowItem build on that
 * load: the first turns the encounter's permitted features into activity descriptors, and the
 * second finds one feature's display name. Both report web-service failures through their own
 * listeners, as a null title or a numeric error value, rather than passing the exception on.
 */
package com.brivitra.patientengagement.mychartnow;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.session.BedsideContext;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.mychartnow.fragments.NowSwitcherFragment;
import com.brivitra.patientengagement.mychartnow.fragments.MyChartNowClassicFragment;
import com.brivitra.patientengagement.mychartnow.fragments.MyChartNowFragment;
import com.brivitra.patientengagement.mychartnow.fragments.MyChartNowFullscreenFragment;
import com.brivitra.patientengagement.mychartnow.models.EncounterReason;
import com.brivitra.patientengagement.mychartnow.models.Feature;
import com.brivitra.patientengagement.mychartnow.models.MyChartNowFeatureType;
import com.brivitra.patientengagement.mychartnow.models.NowContextID;
import com.brivitra.patientengagement.mychartnow.models.NowEncounter;
import com.brivitra.patientengagement.mychartnow.models.NowInfo;
import com.brivitra.patientengagement.mychartnow.models.NowContextItemFeedTheme;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Component entry point for MyChart Now. It holds the per-patient cache of NowInfo responses, an
 * enabled flag and the onboarding video URL. The cache is a plain HashMap with no locking, so it
 * assumes calls and web-service callbacks share one thread.
 */
public class MyChartNowComponentAPI implements IMyChartNowComponentAPI {
    /**
     * Set by setVideoUrl and emptied again by resetMyChartNow; getVideoUrl returns it unchanged.
     */
    private String videoUrl;
    /**
     * Starts false and changes only through setMyChartNowEnabled. Nothing else in this class reads
     * it, so it does not gate loading or fragment creation.
     */
    private boolean enabledFlag;
    /**
     * Keyed by PatientContext. Lookups therefore depend on that type's equals and hashCode, and
     * the cache map is cleared only by resetMyChartNow.
     */
    private final HashMap infoCache;

    /**
     * Starts with an empty cache, disabled, and an empty video URL, which is the same URL state
     * that resetMyChartNow restores.
     */
    public MyChartNowComponentAPI() {
        infoCache = new HashMap();
        enabledFlag = false;
        videoUrl = "";
    }

    /**
     * Returns an empty list, not null, when the info, its encounter, the bedside context or the
     * feature list is missing. Before the bedside context is built, the encounter is registered
     * with ContextProvider for this organization, user and patient. A feature is kept only if its
     * activity type grants security for that bedside context and maps to a non-null descriptor.
     * Order follows the feature list, and two features of the same type give two entries.
     */
    private ArrayList describeActivities(NowInfo nowInfo, PatientContext context) {
        ArrayList activities = new ArrayList();
        NowEncounter encounter = nowInfo != null ? nowInfo.getEncounter() : null;
        if (encounter != null) {
            ContextProvider.getInstance().setEncounters(context.getOrganization(), context.getUser(), context.getPatient(), Collections.singletonList(encounter));
            BedsideContext bedsideContext = ContextProvider.getInstance().createBedsideContext(context.getOrganization(), context.getUser(), context.getPatient(), encounter);
            if (bedsideContext != null) {

                List<Feature> featureList = encounter.getFeatures();
                if (featureList != null) {
                    for (Feature feature : featureList) {
                        if (feature != null) {
                            MyChartNowFeatureType type = feature.getActivityType();
                            if (type != null && type.hasSecurityForEncounter(bedsideContext)) {
                                String descriptor = MyChartNowFeatureType.getFeatureActivityDescriptor(feature.getActivityType());
                                if (descriptor != null) {
                                    activities.add(descriptor);
                                }
                            }
                        }
                    }
                }
            }
        }
        return activities;
    }

    /**
     * Expiry is checked lazily here: an expired entry is removed on read and reported as a miss.
     * For example, an entry stamped at t = 0 ms is still returned at t = 60,000 ms and is removed
     * at t = 60,001 ms. A live entry that holds null info also comes back as null, and
     * loadInfoWithRefresh treats that as a miss.
     */
    private NowInfo getCachedNowInfo(PatientContext patientContext) {
        if (patientContext == null) {
            return null;
        }
        Object cached = infoCache.get(patientContext);
        if (cached instanceof CachedNowInfo) {
            if (((CachedNowInfo) cached).isExpired()) {
                infoCache.remove(patientContext);
            } else {
                return ((CachedNowInfo) cached).getInfo();
            }
        }
        return null;
    }

    /**
     * A blank or missing mode counts as supported. Matching ignores case, so "WB_Education" lowers
     * to "wb_education" and passes, while any mode outside the six listed returns false.
     */
    private static Boolean isSupportedMode(String mode) {
        if (StringUtils.isBlank(mode)) {
            return true;
        }
        switch (mode.toLowerCase()) {
            case "telehealth": {
                return true;
            }
            case "wb_education": {
                return true;
            }
            case "wb_questionnaires": {
                return true;
            }
            case "wb_messages": {
                return true;
            }
            case "wb_continuingcare": {
                return true;
            }
            case "wb_tvvideovisit": {
                return true;
            }
            default: {
                return false;
            }
        }
    }

    @Override
    public CharSequence getActivityLabel(Context context, String nowContextId) {
        // An unknown context ID gives a null label rather than an exception.
        NowContextID contextID = NowContextID.getValueFromString(nowContextId);
        return contextID == null ? null : contextID.getOtherActivityListTitle(context);
    }

    @Override
    public int getUnreadCount(String activity) {
        // An activity string that NowContextID cannot map yields 0; otherwise the value comes from
        // that ID's getIcon.
        NowContextID contextID = NowContextID.getValueFromString(activity);
        if (contextID == null) {
            return 0;
        } else {
            return contextID.getIcon();
        }
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * Each store creates a new entry stamped with the current time, so a fresh load restarts the
     * one-minute window even when an older entry exists. A null NowInfo is stored too, and later
     * reads of it count as misses.
     */
    private void cacheInfo(PatientContext patientContext, NowInfo nowInfo) {
        CachedNowInfo cachedNowInfo = (CachedNowInfo) infoCache.get(patientContext);
        if (cachedNowInfo != null) {
            infoCache.remove(patientContext);
        }

        infoCache.put(patientContext, new CachedNowInfo(nowInfo));
    }

    @Override
    public boolean isMyChartNowEnabled() {
        return enabledFlag;
    }

    @Override
    public ArrayList<String> getEncounterActivities(IPEEncounter encounter) {
        ArrayList<String> strings = new ArrayList();

        // Anything that is not a NowEncounter, including null, yields an empty list. Otherwise
        // each reason's name is taken in the order the reasons are listed.
        List<EncounterReason> reasons = encounter instanceof NowEncounter ? (ArrayList<EncounterReason>)((NowEncounter)encounter).getEncounterReasons() : new ArrayList();
        strings = (ArrayList)reasons.stream()
            .map(r -> getReasonName(r))
            .collect(Collectors.toCollection(ArrayList::new));

        return strings;
    }

    private static String getReasonName(EncounterReason r) {
        return r.getName();
    }

    @Override
    public void loadMyChartNowItem(Context context, PatientContext patientContext, String activity, OnWebServiceCompleteListener onWebServiceCompleteListener) {
        // With a null context or a null activity the listener is never called, so callers must not
        // wait on it in that case.
        if (patientContext != null && activity != null) {

            PatientContext contextForLookup = patientContext;
            // An EncounterContext is reduced to a plain patient context built from the same
            // organization, user and patient. This way neither the load nor its cache key carries
            // the encounter.
            if (patientContext instanceof EncounterContext) {
                contextForLookup = ContextProvider.getInstance().createPatientContext(patientContext.getOrganization(), patientContext.getUser(), patientContext.getPatient());
            }

            final PatientContext finalLookupContext = contextForLookup;
            // The activity string is converted once, before the load; the callback compares each
            // feature's type against this value by identity.
            final MyChartNowFeatureType featureType = MyChartNowFeatureType.enumFromActivity(activity);

            loadInfo(contextForLookup, new OnWebServiceCompleteListener<NowInfo>() {
                @Override
                public void onWebServiceComplete(NowInfo info) {

                    if (info == null || info.getEncounter() == null) {
                        onWebServiceCompleteListener.onWebServiceComplete(null);
                    } else {
                        // The first feature whose activity type matches wins, and its display name
                        // is resolved with the reduced patient context. If no feature matches, the
                        // listener gets null.
                        for (Feature f : info.getEncounter().getFeatures()) {
                            if (f.getActivityType() == featureType) {
                                String title = f.getDisplayName(context, finalLookupContext);
                                onWebServiceCompleteListener.onWebServiceComplete(title);
                                return;
                            }
                        }
                        onWebServiceCompleteListener.onWebServiceComplete(null);
                    }

                }
            }, new OnWebServiceErrorListener() {
                @Override
                public void onWebServiceError(WebServiceFailedException e) {
                    // A failed load is reported as a null title, the same result as a missing
                    // encounter or feature, so callers cannot tell these cases apart.
                    onWebServiceCompleteListener.onWebServiceComplete(null);
                }
            }
);
        }
    }

    @Override
    public Intent createMyChartNowIntent(Context context, Map<String, String> nowParameters) {
        // Returns null when the context is null, when the parameters yield no supported URL, or
        // when the deep-link component is not registered. Otherwise the deep-link component builds
        // the intent from the URL.
        if (context == null) {
            return null;
        }
        String url = buildMyChartNowUrl(nowParameters);
        if (url == null) {
            return null;
        }
        IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        if (deepLinkComponentAPI == null) {
            return null;
        }
        return deepLinkComponentAPI.buildDeepLinkIntent(url, context);
    }

    @Override
    public IMyChartNowComponentAPI.IMyChartNowSwitcher createContextSwitcher(EncounterContext encounterContext, String activity) {
        // The activity string is mapped to a feature type before the switcher fragment is created
        // for the encounter.
        return NowSwitcherFragment.newInstance(encounterContext, MyChartNowFeatureType.enumFromActivity(activity));
    }

    @Override
    public String getVideoUrl() {
        return this.videoUrl;
    }

    @Override
    public ComponentAccessResult getMyChartNowAccess(PatientContext patientContext) {
        // Access depends only on the patient having a non-blank now context ID. A null context or
        // patient is checked first and reported as not authenticated. The four fragment getters
        // below use this result and return null unless access is allowed.
        if (patientContext == null || patientContext.getPatient() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        String contextID = patientContext.getPatient().getNowContextId();
        if (StringUtils.isBlank(contextID)) {
            return ComponentAccessResult.MISSING_SECURITY;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public Fragment getMyChartNowFragment(PatientContext patientContext) {
        if (getMyChartNowAccess(patientContext) != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        } else {
            return MyChartNowFragment.getInstance(patientContext);
        }
    }

    @Override // com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI
    public IMyChartNowComponentAPI.IMyChartNowItemFeedTheme getItemFeedTheme(String groupTypeString) {
        // Builds a new theme object on every call from the raw group type string.
        return new NowContextItemFeedTheme(groupTypeString);
    }

    @Override
    public void setMyChartNowEnabled(boolean enabled) {
        this.enabledFlag = enabled;
    }

    @Override
    public String buildMyChartNowUrl(Map map) {
        // A non-blank redirecturi is used as the URL directly. Without one, only mode "telehealth"
        // (in any case) produces a URL, as an FDI deep link built from the other parameters. In
        // both paths the mode in the original map must also pass isSupportedMode. So a map with
        // redirecturi set and mode "foo" returns null, while one with redirecturi set and no mode
        // returns the redirect URI.
        if (map == null) {
            return null;
        }
        String url = (String) map.get("redirecturi");
        if (StringUtils.isBlank(url)) {
            // Working on a copy lets mode be dropped from the deep-link parameters without
            // changing the caller's map, which the final mode check still reads.
            HashMap params = new HashMap(map);
            String mode = (String) params.get("mode");
            params.remove("mode");
            DeepLinkFeatureIdentifier identifier = null;
            if ("telehealth".equalsIgnoreCase(mode)) {
                identifier = DeepLinkFeatureIdentifier.FDI;
            }
            if (identifier == null) {
                return null;
            }
            IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
            if (deepLinkComponentAPI == null) {
                return null;
            }
            url = deepLinkComponentAPI.createDeepLink(identifier, params).getUrl();
        }
        if (isSupportedMode((String) map.get("mode"))) {
            return url;
        }
        return null;
    }

    public void loadInfo(PatientContext patientContext, final OnWebServiceCompleteListener onWebServiceCompleteListener, OnWebServiceErrorListener onWebServiceErrorListener) {
        // Cache-first form of loadInfoWithRefresh.
        loadInfoWithRefresh(false, patientContext, onWebServiceCompleteListener, onWebServiceErrorListener);
    }

    /**
     * On a cache hit the listener is called synchronously, before this method returns; otherwise
     * it is called when the web service completes. forceRefresh only skips the cache read, and the
     * fresh result is still cached. Failures go straight to the error listener and leave any
     * existing entry in place.
     */
    public void loadInfoWithRefresh(Boolean forceRefresh, PatientContext patientContext, final OnWebServiceCompleteListener onWebServiceCompleteListener, OnWebServiceErrorListener onWebServiceErrorListener) {
        NowInfo nowInfo = null;
        if (!forceRefresh) {
            nowInfo = getCachedNowInfo(patientContext);
        }
        if (nowInfo != null) {
            onWebServiceCompleteListener.onWebServiceComplete(nowInfo);
            return;
        }
        NowWebServiceProvider.getInstance().createCurrentContextService(patientContext, true).setCompleteListener(new OnWebServiceCompleteListener<NowInfo>() { // from class: com.brivitra.patientengagement.mychartnow.MyChartNowComponentAPI.1
            @Override // com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener
            public void onWebServiceComplete(NowInfo nowInfo2) {
                // The result is cached under the context that was passed in, before the caller's
                // listener runs, so a load started from inside that listener finds it in the
                // cache.
                MyChartNowComponentAPI.this.cacheInfo(patientContext, nowInfo2);
                onWebServiceCompleteListener.onWebServiceComplete(nowInfo2);
            }
        }).setErrorListener(onWebServiceErrorListener).run();
    }

    @Override // com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI
    public void loadMyChartNowActivities(final PatientContext patientContext, final IMyChartNowComponentAPI.OnMyChartNowActivitiesLoaded onMyChartNowActivitiesLoaded) {
        // A missing patient or user returns a null result at once, with no request. A successful
        // load returns a list even when there is no encounter.
        if (patientContext == null || patientContext.getPatient() == null || patientContext.getUser() == null) {
            onMyChartNowActivitiesLoaded.myChartNowActivitiesLoaded(null);
        } else {
            loadInfo(patientContext, new OnWebServiceCompleteListener<NowInfo>() { // from class: com.brivitra.patientengagement.mychartnow.MyChartNowComponentAPI.2
                @Override // com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener
                public void onWebServiceComplete(NowInfo nowInfo) {
                    onMyChartNowActivitiesLoaded.myChartNowActivitiesLoaded(MyChartNowComponentAPI.this.describeActivities(nowInfo, patientContext));
                }
            }, new OnWebServiceErrorListener() { // from class: com.brivitra.patientengagement.mychartnow.MyChartNowComponentAPI.3
                @Override // com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener
                public void onWebServiceError(WebServiceFailedException ex) {
                    // The error value is the context ID's generic error message when the patient's
                    // now context ID is non-blank and recognized, and 0 otherwise.
                    String id = patientContext.getPatient().getNowContextId();
                    NowContextID contextID = null;
                    int errText = 0;

                    if (!StringUtils.isBlank(id)) {
                        contextID = NowContextID.getValueFromString(id);
                    }
                    if (contextID != null) {
                        errText = contextID.getGenericErrorMessage();
                    }

                    onMyChartNowActivitiesLoaded.myChartNowActivitiesError(errText);
                }
            });
        }
    }

    @Override // com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI
    public Fragment getMyChartNowListFragment(PatientContext patientContext) {
        if (getMyChartNowAccess(patientContext) != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        return MyChartNowClassicFragment.getInstance(patientContext);
    }

    @Override // com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI
    public Fragment getMyChartNowDetailFragment(PatientContext patientContext) {
        if (getMyChartNowAccess(patientContext) != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        return MyChartNowFullscreenFragment.getInstance(patientContext);
    }

    @Override // com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI
    public Fragment getMyChartNowItemFragment(PatientContext patientContext, String deepLinkUrl, boolean isAnimated) {
        if (getMyChartNowAccess(patientContext) != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        return MyChartNowFullscreenFragment.newInstanceWithDeepLink(patientContext, deepLinkUrl, isAnimated);
    }

    @Override // com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI
    public List<String> getMyChartNowItems() {
        // Lists the string form of every NowContextID except None, in the enum's declaration
        // order.
        List<NowContextID> contextIDs = Arrays.asList(NowContextID.values());
        ArrayList nowItems = new ArrayList();
        for (NowContextID contextID : contextIDs) {
            if (contextID != NowContextID.None) {
                nowItems.add(NowContextID.getStringFromValue(contextID));
            }
        }
        return nowItems;
    }

    @Override // com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI
    public synchronized void showMyChartNowForEncounter(Context context, EncounterContext encounterContext, String activityId) {
        Intent intent = new Intent("com.brivitra.patientengagement.mychartnow.broadcast.IMyChartNowComponentAPI#ACTION_BADGE_INVALIDATED");
        intent.putExtra("IMyChartNowComponentAPI#EXTRA_BADGE_INVALIDATED_ENCOUNTER_CONTEXT", encounterContext);
        intent.putExtra("IMyChartNowComponentAPI#EXTRA_BADGE_INVALIDATED_ACTIVITY", activityId);
        BroadcastManager.sendBroadcast(context, intent);
    }

    /**
     * Clears all cached NowInfo and the video URL, so the next load always goes to the server.
     */
    @Override
    public void resetMyChartNow() {
        infoCache.clear();
        setVideoUrl("");
    }

    /**
     * Unlike getCachedNowInfo, this check leaves an expired entry in the map. A null context
     * always needs a refresh.
     */
    public Boolean needsRefresh(PatientContext patientContext) {
        if (patientContext == null) {
            return true;
        }
        CachedNowInfo cachedNowInfo = (CachedNowInfo) infoCache.get(patientContext);
        if (cachedNowInfo == null || cachedNowInfo.isExpired()) {
            return true;
        }
        return false;
    }

    /**
     * Pairs a NowInfo with the wall-clock time the entry was created. Entries are never changed
     * after creation; cacheInfo replaces them with new ones.
     */
    private class CachedNowInfo {
        private final NowInfo info;
        private final Long timestamp = System.currentTimeMillis();

        CachedNowInfo(NowInfo nowInfo) {
            this.info = nowInfo;
        }

        NowInfo getInfo() {
            return this.info;
        }

        // Cached entries are valid for one minute.
        boolean isExpired() {
            // The comparison is strictly greater than 60,000 ms, so an entry exactly one minute
            // old is still valid.
            return System.currentTimeMillis() - this.timestamp.longValue() > 60000;
        }
    }
}

/*
 * Keeps the home page feed as LiveData. getFeedLiveData registers two broadcast receivers and
 * starts the first load, loadFeed fetches through a FeedServiceApi and filters the response, and
 * publishFeed orders subjects by person, drops those the current user can't reach and sets the
 * value. The inherited _loadingStatus is shared by every path: LOADING blocks a second load,
 * CANCELED makes late callbacks return, and SUCCESS gates explore-more auditing. Dismissing an
 * item edits the current list in place, notifies observers and then handles or sends the item's
 * action.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.brivitra.patientengagement.authentication.login.models.ValueDefaults;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IMessagingComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.model.LiveModel;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.EmptyResponse;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore.AuditExploreMoreViewServices;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore.ExploreMoreGroupItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore.ExploreMoreItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ErrorFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.NotificationPreferencesFeedItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * Holds the home page feed and its loading state, reloading it when the feed-invalidated or
 * patient-accesses broadcast arrives. A refresh that comes in while feedData.hasActiveObservers() is false is
 * queued and runs on the next onFeedChanged.
 */
public class FeedLiveModel extends LiveModel implements ItemFeedLiveData.FeedChangeListener {

    /**
     * Created on first use by loadFeedLiveData or publishFeed; whether it has active observers
     * decides if a broadcast reloads at once or only queues a refresh.
     */
    private ItemFeedLiveData feedData;
    /**
     * Set by queueFeedRefresh and read by onFeedChanged; loadFeed clears it, so a load started by
     * any path also discards the queued one.
     */
    private boolean pendingRefresh;
    /**
     * Unlinked organizations reported with the last feed response; null until the first one
     * arrives, and compared with each new list to decide whether feedRefreshing stays set.
     */
    private List<PEOrganizationInfo> unlinkedOrgs;
    /**
     * Set from outside through setFeedRefreshing and cleared by the feed callback when the
     * unlinked organizations differ from the previous response.
     */
    private boolean feedRefreshing = false;
    /**
     * Ordering inputs for sortSubjectsByPerson, set only by updatePatient; while either is null,
     * publishFeed keeps the feed in its given order.
     */
    private List<IPEPerson> persons;
    private IPEPerson patient;
    /**
     * When true, the next patient-accesses broadcast with active observers loads at once and then
     * clears this flag.
     */
    private boolean refreshRequested = false;
    /**
     * User context the queued refresh reloads with; a later queue overwrites it.
     */
    private UserContext pendingRefreshUserContext;
    /**
     * Set when a patient-accesses broadcast is queued rather than loaded; cleared when a feed
     * response completes.
     */
    private boolean refreshedWhileLoading = false;

    /**
     * Null means not registered; getHomePageInvalidatedReceiver fills it and
     * unregisterInvalidatedReceiver clears it.
     */
    private BroadcastReceiver homePageInvalidatedReceiver;

    /**
     * Same null-means-unregistered rule, managed by getPatientAccessesUpdatedBroadcastReceiver and
     * resetPatientAccessesUpdatedBroadcastReceiver.
     */
    private BroadcastReceiver patientAccessesReceiver;

    public FeedLiveModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Starts one feed fetch and handles its three callbacks; silentRefresh allows one automatic
     * reload when the returned subjects don't line up with the user's people. The guard checks
     * only LOADING, so after SUCCESS, FAILURE or CANCELED a new load can start, including the
     * reload made from inside the complete callback.
     */
    private void loadFeed(Context context, UserContext userContext, FeedServiceApi feedApi, boolean silentRefresh) {
        if (_loadingStatus == LoadingStatus.LOADING) {
            // If already loading, don't create a duplicate request
            return;
        }

        pendingRefresh = false;
        pendingRefreshUserContext = null;
        _loadingStatus = LoadingStatus.LOADING;

        // Shows an empty feed while the request runs, replacing any earlier list.
        feedData.setValue(new LinkedList<Subject>());
        GetItemFeedRequest request = buildFeedRequest(context, userContext);
        // Each response path checks CANCELED first, so if cancelLoading runs during the request,
        // the error feed it published stays.
        feedApi.fetchFeed(userContext, request, new OnWebServiceCompleteListener<GetMixedItemFeedResponse>() {
                    @Override
                    public void onWebServiceComplete(GetMixedItemFeedResponse data) {
                        if (_loadingStatus == LoadingStatus.CANCELED) {
                            // If loading was canceled while the request was running, let it get canceled
                            return;
                        }

                        // Set before filtering, so a reload started below is not blocked by the
                        // LOADING guard.
                        _loadingStatus = LoadingStatus.SUCCESS;

                        List<Subject> subjects = data.getSubjects();
                        if (subjects != null) {
                            // Clean out any null subjects or feed items from the list
                            for (int i = subjects.size() - 1; i >= 0; i--) {
                                if (subjects.get(i) == null) {
                                    subjects.remove(i);
                                } else {
                                    for (int j = subjects.get(i).getFeedItems().size() - 1; j >= 0; j--) {
                                        if (subjects.get(i).getFeedItems().get(j) == null) {
                                            subjects.get(i).getFeedItems().remove(j);
                                        }
                                    }
                                }
                            }
                        } else {
                            // A missing subject list is treated as an empty feed.
                            subjects = new ArrayList<>();
                        }

                        refreshedWhileLoading = false;
                        // Drop subjects that don't belong to one of the user's people
                        if (userContext != null) {
                            List<IPEPerson> feedAccessedPersons = userContext.getPersonList();
                            // feedAccessedPersons is the same list isSubjectHidden reads from
                            // userContext, so a subject stays only if its account matches one of
                            // the people or it has no account ID.
                            subjects.removeIf(subject -> isSubjectHidden(feedAccessedPersons, userContext, subject));

                            // Example: three people but two subjects after filtering is a
                            // mismatch; an invalidation broadcast (silent) reloads with
                            // silentRefresh false, and if that response is still short,
                            // cancelLoading shows the error feed. An empty person list removes
                            // every subject, so zero against zero passes.
                            if (feedAccessedPersons != null && subjects.size() != feedAccessedPersons.size()) {
                                // The subjects don't match the user's people, so reload once
                                // or give up and show the error feed.
                                if (silentRefresh) {
                                    loadFeed(context, userContext, feedApi, false);
                                } else {
                                    cancelLoading();
                                }
                                return;
                            }
                        }

                        publishFeed(subjects);
                    }
                },
                new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(WebServiceFailedException e) {
                        if (_loadingStatus == LoadingStatus.CANCELED) {
                            // If loading was canceled while the request was running, let it get canceled
                            return;
                        }

                        // A null exception, as DefaultFeedServiceApi passes when the home page
                        // feature is off, still ends here and shows the error feed.
                        _loadingStatus = LoadingStatus.FAILURE;
                        if (e != null && e.getException() != null) {
                            e.getException().printStackTrace();
                        }
                        showErrorFeed();
                    }
                },
                new FeedDataCallback() {
                    @Override
                    public void onFeedLoaded(List<PEOrganizationInfo> unlinkedOrgs) {
                        if (_loadingStatus == LoadingStatus.CANCELED) {
                            // If loading was canceled while the request was running, let it get canceled
                            return;
                        }

                        // feedRefreshing is cleared when either list is null or when any newly
                        // reported organization ID is missing from the previous list; an identical
                        // or shrinking list leaves it as is. Example: previous A, B and new A, C
                        // clears it at C; new B alone does not.
                        if (unlinkedOrgs == null || FeedLiveModel.this.unlinkedOrgs == null) {
                            feedRefreshing = false;
                        } else {
                            for (PEOrganizationInfo unlinkedOrg : unlinkedOrgs) {
                                boolean orgMatchFound = false;
                                for (PEOrganizationInfo knownOrg : FeedLiveModel.this.unlinkedOrgs) {
                                    if (knownOrg.getOrganizationID().equals(unlinkedOrg.getOrganizationID())) {
                                        orgMatchFound = true;
                                    }
                                }
                                if (!orgMatchFound) {
                                    feedRefreshing = false;
                                    break;
                                }
                            }
                        }
                        // Stored after the comparison so the next response is compared against
                        // this one.
                        FeedLiveModel.this.unlinkedOrgs = unlinkedOrgs;
                    }
                });
    }

    /**
     * Gathers device and account details for the request from optional component APIs; each
     * missing API leaves its default: no recent login methods (so both login flags are false), a
     * null device ID, no biometrics support, and empty label and deep-link strings.
     */
    private GetItemFeedRequest buildFeedRequest(Context context, UserContext userContext) {
        List<IMyChartRefComponentAPI.SecondaryLoginMethod> recentOrgs = new ArrayList<>();
        IMyChartRefComponentAPI myChartRefApi = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        String javascriptDeviceID = null;
        boolean isBiometricSupported = false;
        if (myChartRefApi != null) {
            recentOrgs = myChartRefApi.getRecentOrgs(context);
            javascriptDeviceID = myChartRefApi.getDeviceId(context);
            isBiometricSupported = myChartRefApi.isBiometricsSupported();
        }

        IApplicationComponentAPI appAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        String appLabel = "";
        if (appAPI != null) {
            appLabel = appAPI.getAppLabel(context);
        }

        IMyChartNowComponentAPI myChartNowAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
        String myChartNowDeepLinking = "";
        if (myChartNowAPI != null) {
            // Items are joined with commas, e.g. items a and b become a,b.
            myChartNowDeepLinking = TextUtils.join(",", myChartNowAPI.getMyChartNowItems());
        }

        String websiteShortName = "";
        if (userContext != null && userContext.getOrganization() != null) {
            websiteShortName = userContext.getOrganization().getWebsiteName();
        }

        IMessagingComponentAPI messagingAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
        PatientContext patientContext = null;
        // Only the first patient of the user context decides proxy restriction.
        if (userContext != null && userContext.getPatients() != null && userContext.getPatients().size() > 0) {
            IPEPatient patient = userContext.getPatients().get(0);
            patientContext = ContextProvider.getInstance().createPatientContext(userContext.getOrganization(), userContext.getUser(), patient);
        }
        boolean isProxyAccessRestricted = false;
        if (messagingAPI != null && patientContext != null) {
            // Any result other than ACCESS_ALLOWED counts as restricted; without the messaging API
            // or a patient the flag stays false.
            isProxyAccessRestricted = messagingAPI.getMessagingAccess(patientContext) != ComponentAccessResult.ACCESS_ALLOWED;
        }

        GetItemFeedRequest request = new GetItemFeedRequest(
                context,
                recentOrgs.contains(IMyChartRefComponentAPI.SecondaryLoginMethod.PASSCODE),
                recentOrgs.contains(IMyChartRefComponentAPI.SecondaryLoginMethod.BIOMETRIC),
                myChartNowDeepLinking,
                websiteShortName,
                javascriptDeviceID,
                isBiometricSupported,
                isProxyAccessRestricted,
                appLabel);
        return request;
    }

    private void onPatientAccessesUpdated(Context context, UserContext userContext) {
        // When feedData.hasActiveObservers() is false the refresh is queued for onFeedChanged. When a refresh was
        // requested it loads at once; otherwise it queues and marks refreshedWhileLoading.
        if (feedData == null || !feedData.hasActiveObservers()) {
            queueFeedRefresh(context, userContext);
        } else {
            if (refreshRequested) {
                loadFeed(context, userContext, new DefaultFeedServiceApi(), false);
                // Cleared even when loadFeed returned early because a load was already running, so
                // the request is used up either way.
                refreshRequested = false;
            } else {
                queueFeedRefresh(context, userContext);
                refreshedWhileLoading = true;
            }
        }
    }

    /**
     * Builds a context for the organization's first user; returns null when there is no
     * organization context, organization or user, which makes publishFeed skip its access filter.
     */
    private UserContext getCurrentUserContext() {
        ContextProvider provider = ContextProvider.getInstance();
        OrganizationContext orgContext = provider.getOrganizationContext();
        IPEOrganization organization = null;
        List<IPEUser> users = null;
        if (orgContext != null) {
            organization = orgContext.getOrganization();
            users = orgContext.getUsers();
        }

        if (organization == null || users == null || users.size() <= 0) {
            // Can't load feed without an organization and user
            return null;
        }

        return provider.createUserContext(organization, users.get(0));
    }

    /**
     * True when the user has a person list and none of its people matches the subject. With an
     * empty non-null list every subject counts as inaccessible, including one with no account ID;
     * a null list keeps all subjects.
     */
    private static boolean isSubjectInaccessible(UserContext context, @NonNull Subject subject) {
        return context.getPersonList() != null
                && context.getPersonList().stream().noneMatch(person -> isSubjectMatchingPerson(subject, person));
    }

    /**
     * Same test as isSubjectInaccessible, but enabled by feedAccessedPersons while matching
     * against the context's list; loadFeed passes that same list, so the two agree there.
     */
    private static boolean isSubjectHidden(List<IPEPerson> feedAccessedPersons, UserContext context, @NonNull Subject subject) {
        return feedAccessedPersons != null
                && context.getPersonList().stream().noneMatch(person -> isSubjectMatchingPerson(subject, person));
    }

    /**
     * A subject with no account ID matches every person; otherwise the identifier must equal the
     * account ID exactly, with case counted, unlike the case-insensitive match in
     * sortSubjectsByPerson.
     */
    private static boolean isSubjectMatchingPerson(@NonNull Subject subject, IPEPerson person) {
        return subject.getAccountId() == null || Objects.equals(person.getIdentifier(), subject.getAccountId());
    }

    /**
     * Only records the refresh; nothing loads until onFeedChanged runs, and the context argument
     * is not kept.
     */
    private void queueFeedRefresh(Context context, UserContext userContext) {
        pendingRefresh = true;
        pendingRefreshUserContext = userContext;
    }

    /**
     * Publishes the error feed at once; CANCELED makes the running request's callbacks return
     * without touching the feed, and a later loadFeed can still start because its guard only
     * checks LOADING.
     */
    public void cancelLoading() {
        _loadingStatus = LoadingStatus.CANCELED;
        showErrorFeed();
    }

    /**
     * Synchronized like the receiver getters so creating and clearing the field don't interleave.
     */
    private synchronized void unregisterInvalidatedReceiver() {
        if (homePageInvalidatedReceiver != null) {
            BroadcastManager.unregister(getApplication(), homePageInvalidatedReceiver);
            homePageInvalidatedReceiver = null;
        }
    }

    /**
     * Builds a one-subject feed with no account ID holding a single error item, then goes through
     * publishFeed, so it is ordered and filtered like a real feed.
     */
    private void showErrorFeed() {
        List<FeedItem> errorFeedItems = new ArrayList<>();
        errorFeedItems.add(new ErrorFeedItem(ErrorFeedItem.ErrorType.feedFailure));
        Subject subjectCard = new Subject(null, errorFeedItems);
        List<Subject> subjectCards = new ArrayList<>();
        subjectCards.add(subjectCard);

        publishFeed(subjectCards);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Both receivers are unregistered so broadcasts stop reaching a cleared model.
        unregisterInvalidatedReceiver();
        resetPatientAccessesUpdatedBroadcastReceiver();
    }

    /**
     * Default FeedServiceApi; the unlinked organizations go to feedDataCallback before the main
     * listener, so unlinkedOrgs is up to date when the feed is handled.
     */
    private class DefaultFeedServiceApi implements FeedServiceApi {

        @Override
        public void fetchFeed(
                UserContext userContext,
                GetItemFeedRequest request,
                final OnWebServiceCompleteListener listener,
                OnWebServiceErrorListener errorListener,
                final FeedDataCallback feedDataCallback) {
            // With no organization or the home page feature off, the error listener gets null and
            // no request is sent.
            if (userContext.getOrganization() == null || !userContext.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE)) {
                errorListener.onWebServiceError(null);
            } else {
                final WebService webService = (WebService) ItemFeedWebServices.getService().createGetItemFeedRequest(userContext, request);
                webService.setCompleteListener(new OnWebServiceCompleteListener<GetMixedItemFeedResponse>() {
                    @Override
                    public void onWebServiceComplete(GetMixedItemFeedResponse data) {
                        feedDataCallback.onFeedLoaded(webService.getUnlinkedOrganizations());
                        listener.onWebServiceComplete(data);
                    }
                }).setErrorListener(errorListener).run();
            }

        }

        /**
         * Sends the action for a deep link as the organization's first user, switched to a patient
         * context when the person is a patient. Nothing is sent, and no listener is called, when
         * the organization context or its users are missing or the home page feature is off.
         */
        @Override
        public void performItemAction(IPEPerson person, String deepLink, OnWebServiceCompleteListener<EmptyResponse> listener, OnWebServiceErrorListener errorListener, FeedItem feedItem) {
            ContextProvider provider = ContextProvider.getInstance();
            OrganizationContext orgContext = provider.getOrganizationContext();
            if (orgContext == null || orgContext.getUsers() == null) {
                // No user? Can't perform an action.
                return;
            }

            // Use the organization's first user
            UserContext userContext = provider.createUserContext(orgContext.getOrganization(), orgContext.getUsers().get(0));
            if (userContext.getOrganization() != null && userContext.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE)) {
                if (person instanceof IPEPatient) {
                    userContext = provider.createPatientContext(userContext.getOrganization(), userContext.getUser(), (IPEPatient) person);
                }
                String itemIdentifier = "";
                // The identifier is the deep link with the scheme prefix cut off, e.g. the prefix
                // followed by abc gives abc; a link without the prefix sends an empty identifier.
                String b64Prefix = "epichttp://";
                if (deepLink.startsWith(b64Prefix)) {
                    itemIdentifier = deepLink.substring(b64Prefix.length());
                }
                // When the item has no such information, the action is sent as not external with
                // an empty organization ID.
                boolean isExternal = feedItem.getCareEverywhereInformation() != null && feedItem.getCareEverywhereInformation().isExternal();
                String orgID = feedItem.getCareEverywhereInformation() != null ? feedItem.getCareEverywhereInformation().getOrganizationID() : "";
                WebService webService = (WebService) ItemFeedWebServices.getService().createActionRequest(userContext, itemIdentifier, isExternal, orgID);
                webService.setCompleteListener(listener).setErrorListener(errorListener).run();
            }
        }

        /**
         * Records that a group's explore-more items were viewed, when the explore-more auditing
         * feature is available. Only non-blank encrypted IDs are sent, and the request runs even
         * if none remain. A person that is not an IPEUser is cast to IPEPatient and audited
         * through a patient context.
         */
        public void auditExploreMore(IPEPerson person, ExploreMoreGroupItem exploreMoreGroupItem) {
            if (person == null || exploreMoreGroupItem == null) {
                return;
            }
            ContextProvider provider = ContextProvider.getInstance();
            OrganizationContext orgContext = provider.getOrganizationContext();
            if (orgContext == null || orgContext.getOrganization() == null || (orgContext.getUsers() == null || orgContext.getUsers().size() <= 0)) {
                return;
            }
            UserContext userContext = provider.createUserContext(orgContext.getOrganization(), orgContext.getUsers().get(0));
            if (userContext == null || userContext.getOrganization() == null || !userContext.getOrganization().isFeatureAvailable(SupportedFeature.EXPLORE_MORE_AUDITING)) {
                return;
            }
            ArrayList<String> cctIds = new ArrayList<>();
            for (ExploreMoreItem exploreMoreItem : exploreMoreGroupItem.getExploreMoreItems()) {
                if (!StringUtils.isBlank(exploreMoreItem.getEncryptedCctId())) {
                    cctIds.add(exploreMoreItem.getEncryptedCctId());
                }
            }
            AuditExploreMoreViewRequest request = new AuditExploreMoreViewRequest(cctIds);
            if (person instanceof IPEUser) {
                AuditExploreMoreViewServices.getService().auditExploreMoreView(userContext, request).run();
            } else {
                PatientContext patientContext = provider.createPatientContext(orgContext.getOrganization(), userContext.getUser(), (IPEPatient) person);
                AuditExploreMoreViewServices.getService().auditExploreMoreViewForPatient(patientContext, request).run();
            }
        }

    }

    public boolean isFeedRefreshing() {
        return feedRefreshing;
    }

    public List<PEOrganizationInfo> getUnlinkedOrgs() {
        return unlinkedOrgs;
    }

    public void setFeedRefreshing(boolean feedRefreshing) {
        this.feedRefreshing = feedRefreshing;
    }

    public void setRefreshRequested(boolean refreshRequested) {
        this.refreshRequested = refreshRequested;
    }

    /**
     * Registers both receivers on the first call only, and each keeps the userContext passed at
     * that time; later calls with another context don't change what broadcasts reload with. The
     * feed itself loads only if feedData doesn't exist yet.
     */
    public LiveData<List<Subject>> getFeedLiveData(Context context, UserContext userContext) {
        if (homePageInvalidatedReceiver == null) {
            BroadcastManager.register(getApplication(), getHomePageInvalidatedReceiver(userContext), "com.brivitra.patientengagement.homepage.broadcast.FeedLiveModel#ACTION_HOME_PAGE_FEED_INVALIDATED");
        }
        if (patientAccessesReceiver == null) {
            BroadcastManager.register(getApplication(), getPatientAccessesUpdatedBroadcastReceiver(userContext), "patientAccessesUpdated");
        }

        return loadFeedLiveData(context, userContext, new DefaultFeedServiceApi());
    }

    /**
     * Loads only when it creates feedData, so repeated calls return the same LiveData without
     * refetching; if publishFeed created feedData first, no load starts here.
     */
    public LiveData<List<Subject>> loadFeedLiveData(Context context, UserContext userContext, FeedServiceApi feedServiceApi) {
        if (feedData == null) {
            feedData = new ItemFeedLiveData(this);
            loadFeed(context, userContext, feedServiceApi, false);
        }
        return feedData;
    }

    /**
     * Removes the item from the current list in place, without setValue, then notifies observers
     * directly.
     */
    public void dismissFeedItem(FeedItem feedItem, String dismissUrl) {
        if (feedItem == null || feedData == null || feedData.getValue() == null) {
            // Nothing to do - no feed data set.
            return;
        }
        Subject matchingSubject = null;
        for (Subject subject : feedData.getValue()) {
            List<FeedItem> subjectItems = subject.getFeedItems();
            if (subjectItems != null && subjectItems.remove(feedItem)) {
                // Only the first subject holding the item is changed
                matchingSubject = subject;
                break;
            }
        }
        if (matchingSubject == null) {
            return;
        }

        // Every observer registered on feedData is cast to FeedInvalidationListener, so each must
        // implement it; cleared weak references are skipped.
        for (WeakReference<FeedInvalidationListener> obsRef : feedData.getObservers()) {
            FeedInvalidationListener observer = (FeedInvalidationListener) obsRef.get();
            if (observer != null) {
                observer.onItemDismissed(feedData.getValue(), feedItem);
            }

        }

        ContextProvider provider = ContextProvider.getInstance();
        OrganizationContext orgContext = provider.getOrganizationContext();

        // A blank dismissUrl removes the item locally only. Otherwise the organization context
        // must exist with at least one user, whose context picks the subject's person for the
        // action.
        if (!StringUtils.isBlank(dismissUrl)) {

            performFeedItemAction(matchingSubject.findPerson(provider.createUserContext(orgContext.getOrganization(), orgContext.getUsers().get(0))), feedItem, dismissUrl, new DefaultFeedServiceApi());
        }
    }

    /**
     * Three topic IDs are handled on the device and return without a web request; any other topic
     * sends the action through feedServiceApi with listeners that ignore the outcome.
     */
    private void performFeedItemAction(IPEPerson person, FeedItem feedItem, String dismissUrl, FeedServiceApi feedServiceApi) {
        switch (feedItem.getTopicId()) {
            case 701: {
                IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
                if (myChartRefComponentAPI != null) {
                    myChartRefComponentAPI.clearOrgCache();
                }
                return;
            }
            case 43: {
                IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
                if (myChartRefComponentAPI != null) {
                    myChartRefComponentAPI.setBiometricsEnabled(true);
                }
                return;
            }
            case 15: {
                IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
                // Acts only for a notification-preferences item dismissed with this exact confirm
                // link; other links for this topic do nothing.
                if (myChartRefComponentAPI != null && feedItem instanceof NotificationPreferencesFeedItem && dismissUrl.equals("epichttp://notificationPreferences/confirmAction")) {
                    NotificationPreferencesFeedItem preferencesFeedItem = (NotificationPreferencesFeedItem) feedItem;
                    myChartRefComponentAPI.startDownloadTask(preferencesFeedItem.getEmail(), preferencesFeedItem.getPhone());
                }
                return;
            }
            default: {
                feedServiceApi.performItemAction(person, dismissUrl, new OnWebServiceCompleteListener<EmptyResponse>() {
                    @Override
                    public void onWebServiceComplete(EmptyResponse data) {
                        // No action needed
                    }
                }, new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(WebServiceFailedException e) {
                        // Errors are ignored
                    }
                }, feedItem);
                return;
            }
        }
    }

    @Override
    public void onFeedChanged() {
        // Runs the refresh queued while feedData.hasActiveObservers() was false.
        if (pendingRefresh) {
            loadFeed(getApplication(), pendingRefreshUserContext, new DefaultFeedServiceApi(), false);
        }
    }

    /**
     * Skips when both old and new patient are set and their identifiers are the same reference
     * (==); otherwise stores both and republishes the current list so its order follows the new
     * patient.
     */
    public void updatePatient(IPEPerson patient, List<IPEPerson> persons) {
        if (Boolean.valueOf(this.patient != null && patient != null && this.patient.getIdentifier() == patient.getIdentifier())) {
            return;
        }
        this.patient = patient;
        this.persons = persons;
        if (feedData != null && feedData.getValue() != null) {
            publishFeed(feedData.getValue());
        }
    }

    /**
     * Orders, filters and sets the feed, then audits explore-more for the first subject. The audit
     * runs only after a successful load with a patient whose features are partially or fully
     * loaded, so the error feed, published under FAILURE or CANCELED, is never audited.
     */
    public void publishFeed(List<Subject> feed) {
        if (feedData == null) {
            this.feedData = new ItemFeedLiveData(this);
        }

        // When patient or persons is null, the same list object comes back, so the removeIf below
        // edits the caller's list.
        List<Subject> orderedFeed = sortSubjectsByPerson(patient, persons, feed);
        UserContext userContext = getCurrentUserContext();
        if (userContext != null) {
            // Make sure user still has access to all subjects
            orderedFeed.removeIf(subject -> isSubjectInaccessible(userContext, subject));
        }
        feedData.setValue(orderedFeed);
        if (feedData.getValue().size() > 0 && _loadingStatus == LoadingStatus.SUCCESS && patient != null
                && (patient.getFeatureLoadStatus() == IAuthenticationComponentAPI.FeatureLoadStatus.PARTIALLY_LOADED
                || patient.getFeatureLoadStatus() == IAuthenticationComponentAPI.FeatureLoadStatus.FULLY_LOADED)) {
            // After sorting, the first subject is the selected patient's whenever one matches.
            new DefaultFeedServiceApi().auditExploreMore(patient, feedData.getValue().get(0).getExploreMoreItem());
        }
    }

    /**
     * Sorts persons in place, then takes, for each person, the first subject whose account ID
     * equals the identifier ignoring case, removing it from feed; unmatched subjects follow in
     * their original order, and the selected patient's subject moves to the front. Example:
     * persons Me, Zed, Amy (Me first) sort to Me, Amy, Zed; feed Zed, Me, none, Amy becomes Me,
     * Amy, Zed, none; with Amy selected the result is Amy, Me, Zed, none.
     */
    public static List<Subject> sortSubjectsByPerson(IPEPerson patientID, List<IPEPerson> persons, List<Subject> feed) {
        if (patientID == null || persons == null) {
            return feed;
        }
        persons.sort((person1, person2) -> comparePersons(persons, person1, person2));
        List<Subject> sorted = new ArrayList<>();
        for (IPEPerson person : persons) {
            for (Subject subject : feed) {
                if (subject.getAccountId() != null && subject.getAccountId().equalsIgnoreCase(person.getIdentifier())) {
                    sorted.add(subject);
                    feed.remove(subject);
                    break;
                }
            }
        }
        if (feed.size() > 0) {
            sorted.addAll(feed);
        }
        int index = -1;
        for (int i = 0; i < sorted.size(); ++i) {
            if (sorted.get(i).getAccountId() != null && sorted.get(i).getAccountId().equalsIgnoreCase(patientID.getIdentifier())) {
                index = i;
                break;
            }
        }
        // Index 0 is already first and -1 means no subject matches the selected patient, so
        // neither moves anything.
        if (index > 0) {
            Subject selectedPerson = sorted.get(index);
            sorted.remove(index);
            sorted.add(0, selectedPerson);
        }
        return sorted;
    }

    /**
     * Puts the person matching the list's first entry ahead of others, then orders by nickname
     * ignoring case, with a null nickname treated as empty.
     */
    private static int comparePersons(List<IPEPerson> persons, @NonNull IPEPerson person1, @NonNull IPEPerson person2) {
        if (Objects.equals(person1.getIdentifier(), persons.get(0).getIdentifier())) {
            return -1;
        }
        if (Objects.equals(person2.getIdentifier(), persons.get(0).getIdentifier())) {
            return 1;
        }
        String patientName1 = person1.getNickname();
        String patientName2 = person2.getNickname();
        patientName1 = (String) ValueDefaults.firstNonNull(patientName1, "");
        patientName2 = (String) ValueDefaults.firstNonNull(patientName2, "");
        return patientName1.compareToIgnoreCase(patientName2);
    }

    /**
     * fetchFeed reports through the three callbacks; loadFeed accepts a null exception in the
     * error listener and a null unlinked-organization list.
     */
    public interface FeedServiceApi {
        void fetchFeed(UserContext userContext, GetItemFeedRequest request, OnWebServiceCompleteListener listener, OnWebServiceErrorListener errorListener, FeedDataCallback feedDataCallback);

        void performItemAction(IPEPerson person, String deepLink, OnWebServiceCompleteListener<EmptyResponse> listener, OnWebServiceErrorListener errorListener, FeedItem feedItem);
    }

    public interface FeedDataCallback {
        void onFeedLoaded(List<PEOrganizationInfo> unlinkedOrganizations);
    }

    /**
     * dismissFeedItem casts every feedData observer to this type and passes it the current list
     * and the removed item.
     */
    public interface FeedInvalidationListener extends Observer {
        void onItemDismissed(Object feed, Object dismissedItem);
    }

    public boolean isRefreshedWhileLoading() {
        return refreshedWhileLoading;
    }

    public IPEPerson getPatient() {
        return patient;
    }

    /**
     * Creates the receiver once; it captures the userContext of the first call and ignores intents
     * with no action or another action.
     */
    private synchronized BroadcastReceiver getPatientAccessesUpdatedBroadcastReceiver(UserContext userContext) {
        if (patientAccessesReceiver == null) {
            patientAccessesReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action == null) {
                        return;
                    }
                    if (action.equals("patientAccessesUpdated")) {
                        onPatientAccessesUpdated(context, userContext);
                    }
                }
            };
        }
        return patientAccessesReceiver;
    }


    /**
     * Same pattern as the patient-accesses receiver, for the feed-invalidated action.
     */
    private synchronized BroadcastReceiver getHomePageInvalidatedReceiver(UserContext userContext) {
        if (homePageInvalidatedReceiver == null) {
            homePageInvalidatedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action == null) {
                        return;
                    }
                    if (action.equals("com.brivitra.patientengagement.homepage.broadcast.FeedLiveModel#ACTION_HOME_PAGE_FEED_INVALIDATED")) {
                        onFeedInvalidated(context, userContext);
                    }
                }
            };
        }
        return homePageInvalidatedReceiver;
    }

    /**
     * Loads with silentRefresh true, so a person-count mismatch gets one more load before the
     * error feed; without active observers it only queues.
     */
    private void onFeedInvalidated(Context context, UserContext userContext) {
        if (feedData == null || !feedData.hasActiveObservers()) {
            queueFeedRefresh(context, userContext);
        } else {
            loadFeed(context, userContext, new DefaultFeedServiceApi(), true);
        }
    }

    /**
     * Unregisters and clears the field so a later getFeedLiveData registers a fresh receiver.
     */
    private synchronized void resetPatientAccessesUpdatedBroadcastReceiver() {
        if (patientAccessesReceiver != null) {
            BroadcastManager.unregister(getApplication(), patientAccessesReceiver);
            patientAccessesReceiver = null;
        }
    }
}

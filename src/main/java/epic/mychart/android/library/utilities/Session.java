/*
 * Keeps the state of a signed-in session in one static, process-wide map of string keys to wrapped
 * values, and offers typed getters, setters and derived checks over it. onInitialLoginCompleted
 * wipes the map and fills it from the login response. setPatientAccesses and updatePatientAccesses
 * store the list of patient accesses and mirror it into ContextProvider, and switchUser changes
 * the current index that the current-patient lookups read. Keys are upper-cased before use, and
 * keys starting with "keep_" outlive a user switch while the rest (flowsheet caches, the
 * medication list, the current index) are dropped. Index -1 means the logged-in user; 0 and up
 * index the patient-access list.
 */
package epic.mychart.android.library.utilities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.brivitra.patientengagement.authentication.login.models.ValueDefaults;
import com.brivitra.patientengagement.authentication.models.SessionTicket;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.locales.PELocale;
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.AuditUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.api.interfaces.IWPPerson;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.AuditLogBuffer;
import epic.mychart.android.library.general.AuditLogEntry;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.general.ServerColors;
import epic.mychart.android.library.general.TermsConditionsEnum;
import epic.mychart.android.library.healthlinks.ExternalAccountInfo;
import epic.mychart.android.library.healthlinks.GoogleFitSyncJobManager;
import epic.mychart.android.library.prelogin.PreloginActions;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.springboard.SpringboardDataCache;
import epic.mychart.android.library.timer.IdleTimeoutManager;
import epic.mychart.android.library.timer.SessionIdleTimer;
import epic.mychart.android.library.trackmyhealth.FlowsheetRowWithReadings;
import epic.mychart.android.library.webapp.LoginTokenHelper;
import epic.mychart.android.library.webapp.WebSessionUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

public class Session {
    /**
     * Every key is upper-cased with Locale.US on put, lookup and removal, so "keep_trusted" and
     * "KEEP_Trusted" reach the same entry and the result does not vary with the device locale.
     * Values sit inside an ObjectHolder and getValue unwraps them.
     */
    private static final Map sessionValues = new HashMap<>();

    /**
     * Package-private; all state and members are static, so no instance is needed to use the
     * session.
     */
    Session() {}

    /**
     * Returns 0 when nothing is stored under the key or the stored value is not an Integer.
     */
    static int getDefaultColor() {
        Object value = getValue("keep_defaultcolor");
        if (value instanceof Integer) {
            return (Integer) value;
        }
        return 0;
    }

    /**
     * Returns "" rather than null when no brand name was stored.
     */
    public static String getBrandName() {
        String name = (String) getValue("keep_mychartbrandname");
        return name == null ? "" : name;
    }

    /**
     * The mixed-case key still maps to KEEP_ALLOWRXREFILL, the same entry onInitialLoginCompleted
     * writes; false when the value is absent or not a Boolean.
     */
    public static boolean isRxRefillAllowed() {
        Object value = getValue("Keep_allowRxRefill");
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return false;
    }

    /**
     * Both keys start with keep_, so they survive switchUser, but clearValues at login removes
     * them. The colors are rebuilt from the context and server on every call.
     */
    public static void setServer(Context context, WebServer webServer) {
        put("keep_.utilities.Session#KEY_SERVER", webServer);
        put("keep_.utilities.Session#KEY_SERVERCOLORS", new ServerColors(context, webServer));
    }

    public static void setCommunityConsentStatus(CommunityUtil.CommunityConsentStatus status) {
        put("keep_communityconsentstatus", status);
    }

    /**
     * The value is true only when the login used the TOKEN auth type (see
     * onInitialLoginCompleted); false when absent.
     */
    public static boolean isLoggedInWithSaml() {
        Object value = getValue("keep_userloggedinwithsaml");
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return false;
    }

    public static boolean isNonProductionWarningShown() {
        Object value = getValue("keep_showNonProductionWarning");
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return false;
    }

    /**
     * Stored from isAllowTrustedDevices only when the login response carried a two-factor status;
     * otherwise this reports false.
     */
    public static boolean isTrusted() {
        Object value = getValue("keep_trusted");
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return false;
    }

    /**
     * Absent keys yield null. Callers cast the result to a fixed type, so each key has to be put
     * with the type its getter expects.
     */
    private static Object getValue(String key) {
        if (containsKey(key)) {
            ObjectHolder holder = (ObjectHolder) sessionValues.get(key.toUpperCase(Locale.US));
            return holder != null ? holder.getValue() : null;
        }
        return null;
    }

    /**
     * Wraps the value in a new holder and replaces any earlier entry under the same upper-cased
     * key. Returns true when an entry was replaced: put("keep_user", a) then put("KEEP_USER", b)
     * returns true and leaves b stored.
     */
    public static boolean put(String key, Object value) {
        ObjectHolder objHolder = new ObjectHolder(value);
        return sessionValues.put(key.toUpperCase(Locale.US), objHolder) != null;
    }

    public static boolean requiresCopyrightLink() {
        Object value = getValue("keep_requiresCopyrightLink");
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return false;
    }

    /**
     * Uses the same upper-casing as put, so the check ignores case.
     */
    public static boolean containsKey(String key) {
        return sessionValues.containsKey(key.toUpperCase(Locale.US));
    }

    /**
     * Tests the upper-cased key's prefix: "keep_user" and "Keep_allowRxRefill" both count as keep
     * keys, while "iLocalUserIndex" and ".utilities.Session#KEY_MEDICATIONLIST" do not.
     */
    private static boolean isNotKeepKey(Map.Entry entry) {
        return !((String) entry.getKey()).toUpperCase(Locale.US).startsWith("KEEP_");
    }

    /**
     * Asks ContextProvider on each call with the stored server and login response, either of which
     * may be null before login or after clearValues.
     */
    public static UserContext getUserContext() {
        return ContextProvider.getInstance().createUserContext(getWebServer(), getAuthenticateResponse());
    }

    /**
     * Also passes the current patient access, which is null while the current index is -1.
     */
    public static PatientContext getPatientContext() {
        return ContextProvider.getInstance().createPatientContext(getWebServer(), getAuthenticateResponse(), getCurrentPatientAccess());
    }

    /**
     * False for a null access or a null service-area collection; otherwise a case-insensitive
     * match, so allowed areas ["abc"] match "ABC".
     */
    private static boolean matchesAccount(String serviceArea, PatientAccess patientAccess) {
        if (patientAccess == null) {
            return false;
        }
        Collection<String> allowedServiceAreas = patientAccess.getAllowedServiceAreas();
        if (allowedServiceAreas == null) {
            return false;
        }
        return containsIgnoreCase(allowedServiceAreas, serviceArea);
    }

    /**
     * Linear scan that stops at the first item equal to the value ignoring case.
     */
    private static boolean containsIgnoreCase(Collection<String> collection, String value) {
        for (String item : collection) {
            if (item.equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * When the user is a patient (isSelfAccount false), updatePatientAccesses puts the user's own
     * record at 0, so 0 is not a proxy and every other index is. When isSelfAccount is true
     * nothing is prepended and 0 counts as a proxy too. Any non-zero index returns true, -1
     * included, which is why switchUser checks for values above -1 before calling this.
     */
    public static boolean isProxyIndex(int index) {
        return index != 0 || Session.isSelfAccount();
    }

    /**
     * The map built by setUpcomingApptLinks, keyed by feature id; null when it was never set.
     */
    public static HashMap getUpcomingApptLinks() {
        return (HashMap) getValue("keep_upcomingApptLinks");
    }

    /**
     * Does nothing when there is no access at the index, which includes -1.
     */
    static void setPatientPhotoUri(int index, Uri uri) {
        PatientAccess patient = getPatientAccess(index);

        if (patient != null) {
            patient.setPhotoUri(uri);
        }
    }

    /**
     * Called by switchUser to drop every entry without the keep_ prefix: the current index, the
     * flowsheet caches and the medication list. The per-patient caches therefore start empty for
     * the next patient.
     */
    private static void removeNonKeepEntries() {
        sessionValues.entrySet().removeIf(entry -> isNotKeepKey((Map.Entry) entry));
    }

    /**
     * Removes only the four flowsheet caches; the getters that create maps lazily build empty ones
     * on their next call.
     */
    public static void clearFlowsheetData() {
        removeValue(".utilities.Session#KEY_FLOWSHEET_READINGS");
        removeValue(".utilities.Session#KEY_FLOWSHEET_READINGS_FULL_MAP");
        removeValue(".utilities.Session#KEY_FLOWSHEET_LAST_READINGS");
        removeValue(".utilities.Session#KEY_FLOWSHEET_ADJUSTED_ROWS");
    }

    /**
     * Defaults to NoStatus when no status was stored.
     */
    public static CommunityUtil.CommunityConsentStatus getCommunityConsentStatus() {
        Object value = getValue("keep_communityconsentstatus");
        return value != null ? (CommunityUtil.CommunityConsentStatus) value : CommunityUtil.CommunityConsentStatus.NoStatus;
    }

    /**
     * False when the value is absent or not a Boolean.
     */
    public static boolean isFinlandEnv() {
        Object value = getValue("keep_finlandEnv");
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return false;
    }

    /**
     * Mapping function for computeIfAbsent in getAdjustedRows; the key is not used, and each
     * flowsheet gets its own new list.
     */
    private static List newAdjustedRows(String key) {
        return new ArrayList();
    }

    /**
     * Ends any loading still marked as in progress: LOADING becomes FAILED and PARTIALLY_LOADED
     * becomes FULLY_LOADED, and other statuses are left alone. The list goes back to
     * ContextProvider even when nothing changed, but the patientAccessesUpdated broadcast is sent
     * only when at least one status changed. Returns quietly when there is no user context or no
     * patient list.
     */
    public static void refreshFeatureLoadStatus(Context context) {
        if (getUserContext() != null) {
            boolean wasUpdated = false;
            List<IPEPatient> patients = getUserContext().getPatients();
            if (patients == null) return;

        /*
            Reset any loading patient statuses to failure, because they are no longer loading.
         */

            for (IPEPatient patient : patients) {
                IAuthenticationComponentAPI.FeatureLoadStatus loadStatus = patient.getFeatureLoadStatus();
                if (loadStatus == IAuthenticationComponentAPI.FeatureLoadStatus.LOADING) {
                    wasUpdated = true;
                    patient.updateFeatureLoadStatus(IAuthenticationComponentAPI.FeatureLoadStatus.FAILED);
                } else if (loadStatus == IAuthenticationComponentAPI.FeatureLoadStatus.PARTIALLY_LOADED) {
                    wasUpdated = true;
                    patient.updateFeatureLoadStatus(IAuthenticationComponentAPI.FeatureLoadStatus.FULLY_LOADED);
                }
            }
            ContextProvider.getInstance().setPatients(getWebServer(), getAuthenticateResponse(), patients);

            if (wasUpdated) {
                BroadcastManager.sendLocalBroadcast(context, new Intent("patientAccessesUpdated"));
            }
        }
    }

    /**
     * A null set means no restriction and matches any patient, while an empty set matches none.
     * Each string is passed to matchesPatient as a service area, so a match needs a PatientAccess
     * whose allowed service areas contain that string, ignoring case.
     */
    private static boolean matchesSet(Set<String> accounts, IWPPatient patient) {
        if (accounts == null) return true;

        for (String account : accounts) {
            if (matchesPatient(account, patient)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Always false while the current index is -1, since there is no access to compare.
     */
    public static boolean isCurrentAccount(String serviceArea) {
        return matchesAccount(serviceArea, getCurrentPatientAccess());
    }

    /**
     * With the medications feature bit set, exactly one of this and canUseWebAppMedications is
     * true; with the bit clear, both are false.
     */
    public static boolean hasNativeMedications() {
        return !canUseWebApp() && hasMedicationsFeature();
    }

    /**
     * Checks only the first person whose identifier equals the argument, and is true only when
     * that person's account id type is REL_ID. Returns false for a null identifier, a missing user
     * context or person list, or no match. switchUser uses it to choose the audit text.
     */
    public static boolean isRelationshipAccount(String identifier) {
        UserContext userContext = getUserContext();
        if (userContext == null || identifier == null) return false;

        List<IPEPerson> ipePeople = userContext.getPersonList();
        if (ipePeople == null) return false;

        for (IPEPerson person : ipePeople) {
            if (person.getIdentifier().equals(identifier)) {
                return Objects.equals(person.getAccountIDType(), IAuthenticationComponentAPI.IDType.REL_ID);
            }
        }
        return false;
    }

    /**
     * Returns null when no readings map exists yet or nothing is stored for this flowsheet, unlike
     * the other flowsheet getters, which create empty entries.
     */
    public static List getFlowsheetReadings(String flowsheetId) {
        Object readingsObj = getValue(".utilities.Session#KEY_FLOWSHEET_READINGS");
        if (readingsObj == null) {
            return null;
        }

        Map readings = (Map) readingsObj;
        return (List) readings.get(flowsheetId);
    }

    /**
     * Creates and stores the readings map on first use, then replaces any list under flowsheetId.
     * The key has no keep_ prefix, so switchUser drops all readings.
     */
    public static void setFlowsheetReadings(String flowsheetId, List readingsList) {
        Object readingsObj = getValue(".utilities.Session#KEY_FLOWSHEET_READINGS");
        if (readingsObj == null) {
            readingsObj = new HashMap();
            put(".utilities.Session#KEY_FLOWSHEET_READINGS", readingsObj);
        }

        Map readings = (Map) readingsObj;
        readings.remove(flowsheetId);
        readings.put(flowsheetId, readingsList);
    }

    /**
     * Accepts -1, the logged-in user, up to count minus one: with 3 accesses, -1, 0, 1 and 2 are
     * valid and 3 is not.
     */
    public static boolean isValidIndex(int index) {
        return index >= -1 && index < Session.getPatientAccesses().size();
    }

    /**
     * Index -1 yields null, since the logged-in user has no entry in the access list.
     */
    public static Bitmap getPatientPhoto(Context context, int index) {
        PatientAccess patient = getPatientAccess(index);

        if (patient != null) {
            return patient.getPhoto(context, false, (IImageLoaderListener) null);
        } else {
            return null;
        }
    }

    /**
     * Mapping function for getFlowsheetLastReadings; each flowsheet gets its own empty map.
     */
    private static Map newReadingsMap(String key) {
        return new HashMap();
    }

    /**
     * Returns UNKNOWN when there is no user context, no patient list or no patient with an
     * identifier equal to the argument, and also when the matching patient's status is null. The
     * first match wins.
     */
    public static IAuthenticationComponentAPI.FeatureLoadStatus getFeatureLoadStatus(String identifier) {
        if (getUserContext() == null) {
            return IAuthenticationComponentAPI.FeatureLoadStatus.UNKNOWN;
        }

        List<IPEPatient> patients = getUserContext().getPatients();
        if (patients == null) {
            return IAuthenticationComponentAPI.FeatureLoadStatus.UNKNOWN;
        }
        for (IPEPatient patient : patients) {
            if (patient.getIdentifier().equals(identifier)) {
                return ValueDefaults.firstNonNull(patient.getFeatureLoadStatus(true), IAuthenticationComponentAPI.FeatureLoadStatus.UNKNOWN);
            }
        }

        return IAuthenticationComponentAPI.FeatureLoadStatus.UNKNOWN;
    }


    /**
     * Stored under a keep_ key, so the flag survives switchUser.
     */
    public static void setRefreshAllHomeAlerts(boolean refreshAll) {
        put("keep_Refresh_All_Home_Alerts", refreshAll);
    }

    public static void clearPatientPhotoUri(int index) {
        setPatientPhotoUri(index, null);
    }

    /**
     * Treats a missing value as false.
     */
    public static boolean isRefreshAllHomeAlerts() {
        Object refreshAll = getValue("keep_Refresh_All_Home_Alerts");
        return refreshAll != null && (Boolean) refreshAll;
    }

    /**
     * Negative and too-large indexes both yield null, so -1 never reaches the list; any exception
     * from get also yields null.
     */
    public static PatientAccess getPatientAccess(int index) {
        ArrayList<PatientAccess> sPatients = getPatientAccesses();
        if (sPatients.size() > index && index >= 0) {
            try {
                return sPatients.get(index);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * True only when a login response is stored and its isPatient() is false; false before login
     * and after clearUser.
     */
    public static boolean isSelfAccount() {
        AuthenticateResponse authenticateResponse = getAuthenticateResponse();
        return authenticateResponse != null && !authenticateResponse.isPatient();
    }

    /**
     * Returns a new empty list when none is stored. That list is not put back, so adding to it
     * does not change the session.
     */
    public static ArrayList<PatientAccess> getPatientAccesses() {
        Object value = getValue("keep_sPatientAccess");

        if (value != null) {
            return (ArrayList<PatientAccess>) value;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Returns -1 for anything that is not a PatientAccess, including the user's
     * AuthenticateResponse, and for an access not in the list; indexOf matches by equals.
     */
    public static int indexOfPatient(IWPPatient patient) {
        if (!(patient instanceof PatientAccess)) {
            return -1;
        }
        return getPatientAccesses().indexOf(patient);
    }

    /**
     * False for -1 or any index without an access.
     */
    public static boolean isAccountAt(String serviceArea, int index) {
        return matchesAccount(serviceArea, getPatientAccess(index));
    }

    /**
     * Keys each feature by getFdiId and skips features whose id is null or empty; a later feature
     * with the same id overwrites an earlier one. The whole map is replaced and kept under a keep_
     * key, so it survives switchUser.
     */
    public static void setUpcomingApptLinks(List<CustomFeature> upcomingApptFeatures) {
        HashMap<String, CustomFeature> upcomingApptLinks = new HashMap<>();
        for (CustomFeature cf : upcomingApptFeatures) {
            if (cf.getFdiId() != null && !"".equals(cf.getFdiId())) {
                upcomingApptLinks.put(cf.getFdiId(), cf);
            }
        }
        put("keep_upcomingApptLinks", upcomingApptLinks);
    }

    /**
     * Creates the outer map on first call and an empty inner map the first time a flowsheet id is
     * asked for, so the result is never null and callers fill it in place.
     */
    public static Map getFlowsheetReadingsFullMap(String flowsheetId) {
        Map fullMap = (Map) getValue(".utilities.Session#KEY_FLOWSHEET_READINGS_FULL_MAP");
        if (fullMap == null) {
            fullMap = new HashMap();
            put(".utilities.Session#KEY_FLOWSHEET_READINGS_FULL_MAP", fullMap);
        }
        return (Map) fullMap.computeIfAbsent(flowsheetId, key -> newFullReadingsMap((String) key));
    }

    /**
     * Does nothing when the index is unchanged: no audit entries, no cache wipe, no web-session
     * call. Otherwise it logs leaving the old proxy context, wipes non-keep entries, stores the
     * new index, logs the new context, resets the now component, clears cached external account
     * info, and opens the web session for the new index.
     */
    public static void switchUser(Context context, int whichUser) {
        final int oldIndex = getCurrentUserIndex();
        if (oldIndex == whichUser) {
            return;
        }
        // The check for values above -1 matters because isProxyIndex(-1) is true; leaving the
        // user's own context logs no proxy exit.
        if (oldIndex > -1  && Session.isProxyIndex(oldIndex)) {
            StreamUtils.addAuditLogEntry(new AuditLogEntry(AuditUtil.LogType.ProxyExit, AuditUtil.CommandActionType.Get, "Leaving proxy context"));
        }
        // Has to run before the new index is stored, because iLocalUserIndex has no keep_ prefix
        // and would be removed with the other entries.
        removeNonKeepEntries();
        put("iLocalUserIndex", whichUser);
        if (whichUser > -1) {
            // Read after the new index is stored, so this is the new account's id; a relationship
            // account is logged as "Relationship_ID=<id>", any other as "WPR_ID: <id>".
            String acctId = getCurrentAccountId();
            String accountString = Session.isRelationshipAccount(acctId)
                    ? String.format("Relationship_ID=%s", acctId)
                    : String.format("WPR_ID: %s", acctId);

            StreamUtils.addAuditLogEntry(new AuditLogEntry(AuditUtil.LogType.SwitchContext, AuditUtil.CommandActionType.Get, accountString, true));
            if (Session.isProxyIndex(whichUser)) {
                StreamUtils.addAuditLogEntry(new AuditLogEntry(AuditUtil.LogType.ProxyEnter, AuditUtil.CommandActionType.Get, "Entering proxy context"));
            }
        }

        IMyChartNowComponentAPI myChartNowComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
        if (myChartNowComponentAPI != null) {
            myChartNowComponentAPI.resetMyChartNow();
        }

        // Clear the cached external account info when switching users.
        ExternalAccountInfo.setCurrent(null);
        // A user restricted to proxy-subject access gets showWebSession, any other user
        // resumeWebSession; both receive the new index.
        if (Session.getAuthenticateResponse() != null && Session.getAuthenticateResponse().isRestrictedToProxySubjectAccess()) {
            WebSessionUtil.showWebSession(context, getCurrentUserIndex());
        } else {
            WebSessionUtil.resumeWebSession(context, getCurrentUserIndex());
        }
    }

    /**
     * Returns a new empty list when none is stored; it is not put back.
     */
    public static ArrayList getMedicationList() {
        ArrayList medicationList = (ArrayList) getValue(".utilities.Session#KEY_MEDICATIONLIST");
        if (medicationList == null) {
            medicationList =  new ArrayList<>();
        }
        return medicationList;
    }

    /**
     * Defaults to -1, the logged-in user, when no index is stored, as after clearValues or before
     * setPatientAccesses.
     */
    public static int getCurrentUserIndex() {
        Integer curIndex = (Integer) getValue("iLocalUserIndex");
        return curIndex != null ? curIndex : -1;
    }

    /**
     * True for the default index -1, per isProxyIndex.
     */
    public static boolean isCurrentProxy() {
        return isProxyIndex(getCurrentUserIndex());
    }

    /**
     * Returns "" when none is stored; login stores a username only when it is not blank.
     */
    public static String getPatientUsername() {
        String username = (String) getValue("keep_sPatientUsername");
        return (username == null) ? "" : username;
    }

    public static void setMedicationList(List list) {
        put(".utilities.Session#KEY_MEDICATIONLIST", list);
    }

    /**
     * Rebuilds the access list from server data while keeping the same person selected. Returns
     * without change when the 2024 patient-access-updates bit is clear and a passcode is set on
     * the ref component, or when no login response is stored. When the user is a patient, the
     * user's own record goes first and every other access moves up by one.
     */
    public static void updatePatientAccesses(List<com.brivitra.patientengagement.authentication.login.models.PatientAccess> newPatientAccesses, Context context) {
        IMyChartRefComponentAPI refApi = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (!hasFeatures2024(AuthenticateResponse.Available2024Features.PATIENT_ACCESS_UPDATES) && refApi != null && refApi.isPasscodeSet(context)) {
            return;
        }

        AuthenticateResponse response = getAuthenticateResponse();
        if (response == null) {
            return;
        }

        String currentAccountId = getCurrentAccountId();

        // partialHash is both the next list position and the index handed to each new
        // PatientAccess. Example: a patient user with new accesses A and B gives [self, A at 1, B
        // at 2]; if the current account id equals B's, the current index becomes 2. With no match
        // the stored index is left unchanged, and with several matches the last one wins.
        int partialHash = 0;
        List<PatientAccess> perAccess = new ArrayList<>();
        if (response.isPatient()) {
            perAccess.add((PatientAccess) response.getPatient());
            partialHash++;
        }
        for (com.brivitra.patientengagement.authentication.login.models.PatientAccess newPatientAccess : newPatientAccesses) {
            if (Objects.equals(newPatientAccess.getAccountID(), currentAccountId)) {
                put("iLocalUserIndex", partialHash);
            }
            perAccess.add(new PatientAccess(newPatientAccess, partialHash));
            partialHash++;
        }
        // Read before the new list is put, so notifyPatientChanges compares the previous list with
        // the new one.
        ArrayList<PatientAccess> oldPatientAccesses = getPatientAccesses();
        put("keep_sPatientAccess", perAccess);
        ArrayList<IPEPatient> icPatients = new ArrayList<>(perAccess);
        // ContextProvider gets the same list before the web session is updated, so
        // updateWebSession builds its contexts from the new patients.
        ContextProvider.getInstance().setPatients(getWebServer(), response, icPatients);
        updateWebSession(context);

        notifyPatientChanges(context, oldPatientAccesses, perAccess);
    }

    /**
     * The answer depends on whether the logged-in user is a self account.
     */
    public static boolean canUseWebApp() {
        return LoginTokenHelper.isNppMobileOptimizedJumpAvailable(isSelfAccount());
    }

    /**
     * A null set matches any index; an index without an access, such as -1, matches only when the
     * set is null.
     */
    public static boolean matchesPatientAt(Set<String> accounts, int index) {
        return matchesSet(accounts, getPatientAccess(index));
    }

    /**
     * Null until setServer runs, and again after clearValues.
     */
    public static WebServer getWebServer() {
        return (WebServer) getValue("keep_.utilities.Session#KEY_SERVER");
    }

    /**
     * Null when nothing is stored or the stored value is not a SessionTicket.
     */
    public static SessionTicket getSessionTicket() {
        return getValue("keep_sTicket") instanceof SessionTicket ? (SessionTicket) getValue("keep_sTicket") : null;
    }

    /**
     * Returns "" before login or after clearUser.
     */
    public static String getUserAccountId() {
        AuthenticateResponse authenticateResponse = getAuthenticateResponse();
        return authenticateResponse != null ? authenticateResponse.getAccountId() : "";
    }

    /**
     * In app review mode a fixed name is returned whatever is stored; otherwise the stored website
     * name or "".
     */
    public static String getWebsiteName() {
        if (MyChartManager.isAppReviewModeEnabled()) {
            return "MOBILECUR";
        }

        String name = (String) getValue("keep_websitename");
        return name == null ? "" : name;
    }

    /**
     * Only an IWPPatient can qualify. For a self account any patient passes, even one not in the
     * list; otherwise it has to be a PatientAccess at index 1 or above. Example: a non-self user
     * with list [self, A]: A is at 1 and passes, the user's own record at 0 does not.
     */
    public static boolean isPatientAccessible(IWPPerson person) {
        return person instanceof IWPPatient
                && (Session.isSelfAccount() || Session.indexOfPatient((IWPPatient) person) > 0);

    }

    /**
     * While the current index is -1 this matches only a null set.
     */
    public static boolean matchesCurrentPatient(Set<String> accounts) {
        return matchesSet(accounts, getCurrentPatientAccess());
    }

    /**
     * Falls back to the light theme when no server colors are stored, as before setServer or after
     * clearValues.
     */
    public static int getThemeResource2() {
        ServerColors colors = getServerColors();
        return colors == null ? R.style.MyChartTheme_Light : colors.getTheme().getThemeResource();
    }

    /**
     * Replaces the list outright, without matching the previous selection or sending broadcasts,
     * and prepends nothing: indexes follow the input order from 0. The current index is reset to
     * -1 for a self account and 0 otherwise.
     */
    public static void setPatientAccesses(List<com.brivitra.patientengagement.authentication.login.models.PatientAccess> patientAccesses) {
        List<PatientAccess> perAccess = new ArrayList<>();
        int partialHash = 0;
        for (com.brivitra.patientengagement.authentication.login.models.PatientAccess patientAccess : patientAccesses) {
            perAccess.add(new PatientAccess(patientAccess, partialHash));
            partialHash++;
        }
        put("iLocalUserIndex", isSelfAccount() ? -1 : 0);
        put("keep_sPatientAccess", perAccess);
        // ContextProvider is cleared for this server before being given the single logged-in user
        // and the new list, so nothing from an earlier login stays behind for it.
        ContextProvider.getInstance().clear(getWebServer());
        List users = new ArrayList<>();
        users.add(getAuthenticateResponse());
        ContextProvider.getInstance().setUsers(getWebServer(), users);
        ArrayList<IPEPatient> icPatients = new ArrayList<>(perAccess);
        ContextProvider.getInstance().setPatients(getWebServer(), getAuthenticateResponse(), icPatients);
    }

    /**
     * Mapping function for getFlowsheetReadingsFullMap; each flowsheet gets its own empty map.
     */
    private static Map newFullReadingsMap(String key) {
        return new HashMap();
    }

    /** The account of the logged-in user (not of the patient being viewed). */
    public static String getAccountId() {
        return getUserAccountId();
    }

    /** The patient being viewed. */
    public static PatientAccess getPatientAccess() {
        return getCurrentPatientAccess();
    }

    /**
     * Uses the current index, so -1 yields the logged-in user's account id.
     */
    public static String getCurrentAccountId() {
        return getAccountId(getCurrentUserIndex());
    }

    /**
     * Resolves an id string to a person: the logged-in user by the checks below, else the first
     * access whose account id or encrypted identifier equals it, else null.
     */
    public static IWPPerson findPerson(String idString) {
        // "-1", the user's account ID or the user's encrypted identifier all resolve to the
        // logged-in user.
        if ("-1".equals(idString) || getUserAccountId().equals(idString) || getEncryptedIdentifier(-1).equals(idString)) {
            // Handle the self / device owner case
            return getAuthenticateResponse();
        }
        for (PatientAccess type : getPatientAccesses()) {
            if (type.getAccountId().equals(idString) || type.getEncryptedIdentifier().equals(idString)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Returns "" for -1, an out-of-range index, a null entry or a blank nickname, and also when no
     * list is stored.
     */
    public static String getPatientNickname(int index) {
        List<PatientAccess> patientAccessList = (List<PatientAccess>) getValue("keep_sPatientAccess");

        if (patientAccessList != null && index >= 0 && patientAccessList.size() > index && patientAccessList.get(index) != null) {
            String nickname = patientAccessList.get(index).getNickname();
            if (!StringUtils.isBlank(nickname)) {
                return nickname;
            }
        }
        return "";
    }

    /**
     * Wraps the login response in a new PatientAccess on every call; the wrapper is not stored in
     * the session.
     */
    public static IWPPatient getUserAsPatient() {
        return new PatientAccess(getAuthenticateResponse());
    }

    /**
     * The counterpart of hasNativeMedications; see there.
     */
    public static boolean canUseWebAppMedications() {
        return canUseWebApp() && hasMedicationsFeature();
    }

    /**
     * Null while the current index is -1 or past the end of the list.
     */
    public static PatientAccess getCurrentPatientAccess() {
        return getPatientAccess(getCurrentUserIndex());
    }

    /**
     * Null before login and after clearUser or clearValues.
     */
    public static AuthenticateResponse getAuthenticateResponse() {
        Object value = getValue("keep_user");
        return (AuthenticateResponse) value;
    }

    /**
     * Counts the stored list directly; 0 when none is stored.
     */
    public static int getPatientAccessCount() {
        Object value = getValue("keep_sPatientAccess");
        if (value instanceof List) {
            return ((List) value).size();
        }
        return 0;
    }

    /**
     * A fresh buffer is stored at each login, so entries from an earlier session are gone.
     */
    static AuditLogBuffer getAuditLog() {
        return (AuditLogBuffer) getValue("keep_auditLog");
    }

    public static boolean isUsingBluetoothBeacons() {
        Object value = getValue("keep_isUsingBluetoothBeacons");
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return false;
    }

    /**
     * Index -1 yields the logged-in user's encrypted identifier.
     */
    public static String getCurrentEncryptedIdentifier() {
        int index = getCurrentUserIndex();
        return Session.getEncryptedIdentifier(index);
    }

    /**
     * Returns "" while the current index is -1, since getNameAt has no name for the user.
     */
    public static String getCurrentName() {
        return getNameAt(getCurrentUserIndex());
    }

    /**
     * The list is created on first use by getAdjustedRows; rows are appended and duplicates are
     * kept.
     */
    public static void addAdjustedRow(String flowsheetId, FlowsheetRowWithReadings adjustedRow) {
        getAdjustedRows(flowsheetId).add(adjustedRow);
    }

    /**
     * A PatientAccess is checked against its own allowed service areas and the logged-in user
     * against the login response's; null and other person types return false.
     */
    public static boolean isAccountForPerson(String serviceArea, IWPPerson person) {
        if (person == null) return false;
        if (person instanceof PatientAccess) {
            return matchesAccount(serviceArea, (PatientAccess) person);
        } else if (person instanceof AuthenticateResponse) {
            AuthenticateResponse user = (AuthenticateResponse) person;
            return containsIgnoreCase(user.getAllowedServiceAreas(), serviceArea);
        }
        return false;
    }

    public static String getCurrentNickname() {
        return getPatientNickname(getCurrentUserIndex());
    }

    /**
     * Returns the logged-in user when there is no access at the current index, as at -1.
     */
    public static IWPPerson getCurrentPerson() {
        return getCurrentPatientAccess() == null ? getAuthenticateResponse() : getCurrentPatientAccess();
    }

    /**
     * True only after the stored response is marked two-factor verified. Login stores it with that
     * flag cleared, so this is false right after login, and false when no response is stored.
     */
    public static boolean isAuthenticated() {
        return Optional.ofNullable(getAuthenticateResponse())
                .map(AuthenticateResponse::isTwoFactorVerified).orElse(false);

    }

    public static void clearMedicationList() {
        removeValue(".utilities.Session#KEY_MEDICATIONLIST");
    }

    /**
     * Returns true when an entry existed under the upper-cased key.
     */
    public static boolean removeValue(String key) {
        return sessionValues.remove(key.toUpperCase(Locale.US)) != null;
    }

    /**
     * Removes every entry, keep_ ones included, unlike the wipe in switchUser.
     */
    public static void clearValues() {
        sessionValues.clear();
    }

    /**
     * Index -1 returns "" explicitly; other indexes read the stored list directly.
     */
    private static String getNameAt(int index) {
        if (index == -1) {
            return "";
        }
        List<PatientAccess> sPatients = (List<PatientAccess>) getValue("keep_sPatientAccess");
        if (sPatients != null && sPatients.size() > index && sPatients.get(index) != null) {
            return sPatients.get(index).getName();
        }
        return "";
    }

    /**
     * Anything that is not a PatientAccess, such as the user's AuthenticateResponse, never
     * matches.
     */
    public static boolean matchesPatient(String serviceArea, IWPPatient patient) {
        if (patient instanceof PatientAccess) {
            return matchesAccount(serviceArea, (PatientAccess) patient);
        }
        return false;
    }

    public static boolean hasProviderPhotos() {
        return hasFeatures2016(AuthenticateResponse.Available2016Features.PROVIDER_PHOTOS);
    }

    /**
     * Index -1 reads the login response; a missing response or access yields "".
     */
    public static String getEncryptedIdentifier(int index) {
        if (index == -1) {
            AuthenticateResponse response = getAuthenticateResponse();
            return response != null ? response.getEncryptedIdentifier() : "";
        }

        PatientAccess patient = getPatientAccess(index);
        return patient != null ? patient.getEncryptedIdentifier() : "";
    }

    /**
     * All bits of the feature's value have to be set. Example: stored 10 (binary 1010) with
     * feature 2 (0010) gives 10 & 2 = 2, true; feature 5 (0101) gives 0, false; feature 6 (0110)
     * gives 2, not 6, false. A missing value is false.
     */
    public static boolean hasFeatures2024(AuthenticateResponse.Available2024Features feature) {
        Long features = (Long) getValue("keep_features2024");

        return features != null && (features & feature.getValue()) == feature.getValue();
    }

    /**
     * Finishes a login in order: global settings from the phonebook entry, locale setup, then a
     * full wipe and refill of the session, timer and cache resets, deletion of leftover files, and
     * saving of server settings. The steps before clearValues touch other classes only; the steps
     * after it rebuild the map.
     */
    public static void onInitialLoginCompleted(Context context,
                                 com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse response,
                                 IAuthenticationComponentAPI.IPhonebookEntry iPhonebookEntry,
                                 IAuthenticationComponentAPI.LoginRequest.AuthType authType) {
        final AuthenticateResponse authenticateResponse = new AuthenticateResponse(response);

        MyChartManager.setServerUrl(iPhonebookEntry.getUrl());
        // An entry that is not a WebServer skips organization, locale and allowed-host setup.
        WebServer webServer = iPhonebookEntry instanceof WebServer ? (WebServer) iPhonebookEntry : null;
        if (webServer != null) {
            MyChartManager.setOrganization(webServer);
        }
        MyChartManager.setLoginIdLabel(iPhonebookEntry.getUsernameHintText());
        MyChartManager.setLoginPasswordLabel(iPhonebookEntry.getPasswordHintText());

        CustomStrings.setCurrentKey(iPhonebookEntry.getOrgId());
        if (webServer != null) {
            // The server's primary locale is applied only when it is not blank and the response
            // has the MOBILESERVERLOCALESETTINGS security point.
            if (!StringUtils.isBlank(authenticateResponse.getServerPrimaryLocale())
                    && authenticateResponse.hasSecurityPoint("MOBILESERVERLOCALESETTINGS")) {
                webServer.setPrimaryLocale(PELocale.fromTag(authenticateResponse.getServerPrimaryLocale()));
            }

            String defaultLocale = authenticateResponse.getDefaultLocale();
            List<String> allowedLocales = authenticateResponse.getAllowedLocales();
            // The default and allowed locales are used only when the default is not blank, the
            // allowed list is not empty and the same security point is present; otherwise both are
            // passed as null. The saved locale is applied afterwards, so it sees the new settings.
            if (!StringUtils.isBlank(defaultLocale)
                    && allowedLocales != null && !allowedLocales.isEmpty()
                    && authenticateResponse.hasSecurityPoint("MOBILESERVERLOCALESETTINGS")) {
                webServer.initLocaleSettings(context,
                        PELocale.fromTag(defaultLocale),
                        PELocale.Companion.fromTags(allowedLocales));
            } else {
                webServer.initLocaleSettings(context,null, null);
            }

            LocaleUtil.applySavedLocale(context);
        }

        MyChartManager.setRedirectToHomeUrl(authenticateResponse.getHomeUrl());

        // Wipes everything; every session value must be put after this line.
        Session.clearValues();
        // The server and colors stored by setServer are among the removed values, so getWebServer
        // returns null until setServer runs again, and the current index falls back to -1.
        Session.put("keep_websitename", iPhonebookEntry.getWebsiteName());

        // Cleared before storing, so isAuthenticated stays false until the two-factor step sets
        // the flag.
        authenticateResponse.setTwoFactorVerified(false);
        Session.put("keep_user", authenticateResponse);
        Session.put("keep_auditLog", new AuditLogBuffer());
        if (!StringUtils.isBlank(authenticateResponse.getAuthUsername())) {
            Session.put("keep_sPatientUsername", authenticateResponse.getAuthUsername());
        }
        Session.put("keep_communityconsentstatus", authenticateResponse.getCommunityConsentStatus());
        Session.put("keep_userloggedinwithsaml", authType == IAuthenticationComponentAPI.LoginRequest.AuthType.TOKEN);
        Session.put("keep_sTicket", authenticateResponse.getSessionTicket());
        // The terms text is upper-cased and has to name a TermsConditionsEnum constant; valueOf
        // throws IllegalArgumentException for any other text.
        Session.put("keep_login_termsconditions", TermsConditionsEnum.valueOf(authenticateResponse.getShowTerms().toUpperCase(Locale.US)));
        Session.put("Keep_allowRxRefill", authenticateResponse.isAllowRxRefill2());

        // Each year's feature bitmask goes under its own keep_ key, where the matching hasFeatures
        // method tests bits.
        Session.put("keep_features2011", authenticateResponse.getAvailable2011Features());
        Session.put("keep_features2012", authenticateResponse.getAvailable2012Features());
        Session.put("keep_features2013", authenticateResponse.getAvailable2013Features());
        Session.put("keep_features2014", authenticateResponse.getAvailable2014Features());
        Session.put("keep_features2015", authenticateResponse.getAvailable2015Features());
        Session.put("keep_features2016", authenticateResponse.getAvailable2016Features());
        Session.put("keep_features2017", authenticateResponse.getAvailable2017Features());
        Session.put("keep_features2018", authenticateResponse.getAvailable2018Features());
        Session.put("keep_features2019", authenticateResponse.getAvailable2019Features());
        Session.put("keep_features2020", authenticateResponse.getAvailable2020Features());
        Session.put("keep_features2021", authenticateResponse.getAvailable2021Features());
        Session.put("keep_features2022", authenticateResponse.getAvailable2022Features());
        Session.put("keep_features2023", authenticateResponse.getAvailable2023Features());
        Session.put("keep_features2024", authenticateResponse.getAvailable2024Features());
        Session.put("keep_showNonProductionWarning", authenticateResponse.isShowNonProductionWarning());

        Session.put("keep_finlandEnv", authenticateResponse.isFinlandEnv());
        Session.put("keep_isUsingBluetoothBeacons", authenticateResponse.isUsingBluetoothBeacons());
        Session.put("keep_requiresCopyrightLink", authenticateResponse.requiresCopyrightLink());
        // Two-factor values are stored only when the response has a two-factor status, and masked
        // contacts only when not blank, so an absent key means no value.
        if (authenticateResponse.getTwoFactorStatus() != null) {
            Session.put("keep_status", authenticateResponse.getTwoFactorStatus());
            Session.put("keep_allowed", authenticateResponse.getTwoFactorAllowedDestinations());
            Session.put("keep_trusted", authenticateResponse.isAllowTrustedDevices());

            if (!StringUtils.isBlank(authenticateResponse.getMaskedEmail())) {
                Session.put("keep_maskedemail", authenticateResponse.getMaskedEmail());
            }
            if (!StringUtils.isBlank(authenticateResponse.getMaskedPhone())) {
                Session.put("keep_maskedphone", authenticateResponse.getMaskedPhone());
            }
        }

        // The device idle timeout and the ticket timeout both come from the new response.
        IdleTimeoutManager.setTimeoutMillis(authenticateResponse.getDeviceTimeout());
        SessionIdleTimer.setCustomTimeoutMillis(authenticateResponse.getTicketTimeout());
        SpringboardDataCache.clearAll();
        AlertManager.getInstance().clearAll();
        // Files a previous login left behind (temporary and cache files, including those shared
        // with other apps) are deleted.
        FileUtil.clearTemporaryFiles(context);

        // The response is read back from the session; allowed hosts are set only when a WebServer
        // entry was given.
        AuthenticateResponse authResponse = Session.getAuthenticateResponse();
        if (authResponse != null && webServer != null) {
            webServer.setItems(authResponse.getAllowedHosts());
        }
        PreloginActions.saveWebServerSettings(context, webServer);

        // Update the saved context.
        PreloginActions.updateContextUser(webServer, authResponse);
        PreloginActions.setInterconnectUrl();

        // Affiliate branding is set only when the 2019 bit is on; it reads the feature values
        // stored just above.
        if (Session.hasFeatures2019(AuthenticateResponse.Available2019Features.H2GAffiliateBranding)) {
            PreloginActions.setAffiliateBrandingWebsite();
        }

        // Uses the key set by CustomStrings.setCurrentKey earlier in this method.
        GoogleFitSyncJobManager.updateServerUrlForOrg(context, CustomStrings.getCurrentKey(), MyChartManager.getUrlForWebServices());
    }

    /**
     * Removes only the login response; afterwards isAuthenticated and isSelfAccount are false and
     * the user-level getters fall back to their defaults.
     */
    public static void clearUser() {
        removeValue("keep_user");
    }

    /**
     * Creates the outer map and the flowsheet's inner map on first use, so the result is never
     * null.
     */
    public static Map getFlowsheetLastReadings(String flowsheetId) {
        Map lastReadingsMap = (Map) getValue(".utilities.Session#KEY_FLOWSHEET_LAST_READINGS");
        if (lastReadingsMap == null) {
            lastReadingsMap = new HashMap();
            put(".utilities.Session#KEY_FLOWSHEET_LAST_READINGS", lastReadingsMap);
        }

        return (Map) lastReadingsMap.computeIfAbsent(flowsheetId, key -> newReadingsMap((String) key));
    }


    public static boolean hasMedicationsFeature() {
        return hasFeatures2019(AuthenticateResponse.Available2019Features.MO_MEDICATIONS);
    }

    /**
     * Creates the outer map and the flowsheet's list on first use, so the result is never null and
     * addAdjustedRow can append to it.
     */
    public static List getAdjustedRows(String flowsheetId) {
        Map adjustedRows = (Map) getValue(".utilities.Session#KEY_FLOWSHEET_ADJUSTED_ROWS");
        if (adjustedRows == null) {
            adjustedRows = new HashMap();
            put(".utilities.Session#KEY_FLOWSHEET_ADJUSTED_ROWS", adjustedRows);
        }
        return (List) adjustedRows.computeIfAbsent(flowsheetId, key -> newAdjustedRows((String) key));
    }

    /**
     * Same bit test as hasFeatures2024, over the 2014 bitmask.
     */
    public static boolean hasFeatures2014(AuthenticateResponse.Available2014Features feature) {
        Long features = (Long) getValue("keep_features2014");

        return features != null && (features & feature.getValue()) == feature.getValue();
    }

    public static boolean hasFeatures2015(AuthenticateResponse.Available2015Features feature) {
        Long features = (Long) getValue("keep_features2015");

        return features != null && (features & feature.getValue()) == feature.getValue();
    }

    public static boolean hasFeatures2016(AuthenticateResponse.Available2016Features feature) {
        Long features = (Long) getValue("keep_features2016");

        return features != null && (features & feature.getValue()) == feature.getValue();
    }

    public static boolean hasFeatures2017(AuthenticateResponse.Available2017Features feature) {
        Long features = (Long) getValue("keep_features2017");

        return features != null && (features & feature.getValue()) == feature.getValue();
    }

    public static boolean hasFeatures2018(AuthenticateResponse.Available2018Features feature) {
        Long features = (Long) getValue("keep_features2018");

        return features != null && (features & feature.getValue()) == feature.getValue();
    }

    public static boolean hasFeatures2019(AuthenticateResponse.Available2019Features feature) {
        Long features = (Long) getValue("keep_features2019");

        return features != null && (features & feature.getValue()) == feature.getValue();
    }

    public static boolean hasFeatures2020(AuthenticateResponse.Available2020Features feature) {
        Long features = (Long) getValue("keep_features2020");

        return features != null && (features & feature.getValue()) == feature.getValue();
    }

    public static boolean hasFeatures2021(AuthenticateResponse.Available2021Features feature) {
        Long features = (Long) getValue("keep_features2021");

        return features != null && (features & feature.getValue()) == feature.getValue();
    }

    public static boolean hasFeatures2022(AuthenticateResponse.Available2022Features feature) {
        Long features = (Long) getValue("keep_features2022");

        return features != null && (features & feature.getValue()) == feature.getValue();
    }

    public static boolean hasFeatures2023(AuthenticateResponse.Available2023Features feature) {
        Long features = (Long) getValue("keep_features2023");

        return features != null && (features & feature.getValue()) == feature.getValue();
    }

    public static boolean hasH2GActions() {
        return hasFeatures2019(AuthenticateResponse.Available2019Features.H2GActions);
    }

    /**
     * Index -1 reads the login response; a missing response or access yields "".
     */
    public static String getAccountId(int index) {
        if (index == -1) {
            AuthenticateResponse response = getAuthenticateResponse();
            return response != null ? response.getAccountId() : "";
        }

        PatientAccess patient = getPatientAccess(index);
        return patient != null ? patient.getAccountId() : "";
    }

    /**
     * Chooses broadcasts by comparing the lists position by position. Both null sends nothing; one
     * null sends only patientAccessesUpdated; different sizes send both. For equal sizes, a
     * differing identifier sets both flags and stops, a differing load status sets the status
     * flag, and a differing nickname or full name sets the name flag. Example: same two patients
     * with only the second nickname changed sends both; only a load status changed sends
     * patientAccessesUpdated alone.
     */
    private static void notifyPatientChanges(Context context, List<PatientAccess> oldPatientAccesses, List<PatientAccess> newPatientAccesses) {
        // Notify listeners of any patientAccess changes.
        if (oldPatientAccesses == null && newPatientAccesses == null) return;

        // Starts true so the one-list-null case still reports a status change; the equal-size
        // branch resets it before comparing.
        boolean changedStatus = true;
        boolean changedNickname = false;
        if (oldPatientAccesses == null || newPatientAccesses == null) {
            // One of the lists is null.
        } else if (oldPatientAccesses.size() != newPatientAccesses.size()) {
            changedNickname = true;
        } else {
            changedStatus = false;

            for (int i = 0; i < oldPatientAccesses.size(); i++) {
                PatientAccess oldAccess = oldPatientAccesses.get(i);
                PatientAccess newAccess = newPatientAccesses.get(i);

                if (!oldAccess.getIdentifier().equals(newAccess.getIdentifier())) {
                    // One of the patients isn't the same between the lists.
                    changedStatus = true;
                    changedNickname = true;
                    break;
                }

                if (!oldAccess.getFeatureLoadStatus(true).equals(newAccess.getFeatureLoadStatus(true))) {
                    changedStatus = true;
                }
                if (!Objects.equals(oldAccess.getNickname(), newAccess.getNickname())) {
                    changedNickname = true;
                }
                if (!Objects.equals(oldAccess.getFullname(), newAccess.getFullname())) {
                    changedNickname = true;
                }
            }
        }

        if (changedStatus || changedNickname) {
            BroadcastManager.sendLocalBroadcast(context, new Intent("patientAccessesUpdated"));
        }

        if (changedNickname) {
            BroadcastManager.sendLocalBroadcast(context, new Intent("com.brivitra.patientengagement.personalization.broadcast.IPersonalizationComponentAPI#ACTION_PERSONAL_PREFERENCES_UPDATED"));
        }
    }

    public static ServerColors getServerColors() {
        return (ServerColors) getValue("keep_.utilities.Session#KEY_SERVERCOLORS");
    }

    /**
     * Pushes the new user and patient contexts only when no user web session exists; an existing
     * session is left as it is.
     */
    private static void updateWebSession(Context context) {
        if (!WebSessionManager.hasUserSession()) {
            WebSessionManager.updateSessionState(context, getUserContext(), getPatientContext(), WebSessionManager.getEncounterContext());
        }
    }

    /*
     * The names callers use for the members above.
     */

    public static WebServer getServer() {
        return getWebServer();
    }

    public static WebServer getCurrentOrganization() {
        return getWebServer();
    }

    public static WebServer getOrganization() {
        return getWebServer();
    }

    public static void setWebServer(Context context, WebServer webServer) {
        setServer(context, webServer);
    }

    public static String getOrganizationName() {
        WebServer webServer = getWebServer();
        return webServer != null ? webServer.getOrganizationName() : "";
    }

    public static String getAppDisplayName() {
        return getBrandName();
    }

    /**
     * The key is stored as given, so the value survives switchUser only when the key starts with
     * keep_.
     */
    public static void keepValue(String key, Object value) {
        put(key, value);
    }

    public static AuthenticateResponse getCurrentUser() {
        return getAuthenticateResponse();
    }

    public static AuthenticateResponse getUser() {
        return getAuthenticateResponse();
    }

    public static String getUsername() {
        return getPatientUsername();
    }

    public static int getCurrentPatientIndex() {
        return getCurrentUserIndex();
    }

    public static int getCurrentAccountIndex() {
        return getCurrentUserIndex();
    }

    public static PatientAccess getCurrentPatient() {
        return getCurrentPatientAccess();
    }

    public static PatientAccess getCurrentAccount() {
        return getCurrentPatientAccess();
    }

    public static PatientAccess getPatient() {
        return getCurrentPatientAccess();
    }

    public static PatientAccess getPatient(int index) {
        return getPatientAccess(index);
    }

    public static PatientContext getCurrentPatientContext() {
        return getPatientContext();
    }

    public static String getRegardingText() {
        return getCurrentName();
    }

    /**
     * Null when no session ticket is stored.
     */
    public static String getSessionId() {
        SessionTicket ticket = getSessionTicket();
        return ticket != null ? ticket.getValue() : null;
    }

    /**
     * Means two-factor verified, not merely that a login response is stored.
     */
    public static boolean isLoggedIn() {
        return isAuthenticated();
    }

    public static boolean isProxy() {
        return isCurrentProxy();
    }

    /**
     * Who is logged in, as the org prefix and patient username that key this person's data on
     * the device ({@link ThisDevice#getStorageKeyPrefix()}); empty when nobody is.
     */
    public static String getPhoneId() {
        // Empty until two-factor verification completes and a server is stored.
        if (!isLoggedIn() || getServer() == null) {
            return "";
        }
        return ThisDevice.getStorageKeyPrefix();
    }

    /** Pre- and post-visit information is the server's Visit Guide feature. */
    public static boolean isPrePostVisitEnabled() {
        return hasFeatures2017(AuthenticateResponse.Available2017Features.VISIT_GUIDE);
    }

    public static boolean isSelf() {
        return isSelfAccount();
    }

    /**
     * The same condition switchUser uses to choose showWebSession over resumeWebSession.
     */
    public static boolean isRestrictedUser() {
        AuthenticateResponse response = getAuthenticateResponse();
        return response != null && response.isRestrictedToProxySubjectAccess();
    }

    public static boolean isExternalOrganizationEnabled() {
        return hasFeatures2017(AuthenticateResponse.Available2017Features.H2G_ENABLED);
    }

    /**
     * Whether the current patient, or the user when no patient access is selected, has the
     * security point.
     */
    public static boolean hasSecurityPoint(String securityPoint) {
        // A current patient access without the point yields false without checking the user; the
        // user is consulted only when there is no access at the current index.
        PatientAccess patientAccess = getCurrentPatientAccess();
        if (patientAccess != null) {
            return patientAccess.hasSecurityPoint(securityPoint);
        }
        AuthenticateResponse response = getAuthenticateResponse();
        return response != null && response.hasSecurityPoint(securityPoint);
    }

    /**
     * A null access yields false.
     */
    public static boolean hasSecurityPoint(String securityPoint, PatientAccess patientAccess) {
        return patientAccess != null && patientAccess.hasSecurityPoint(securityPoint);
    }

    public static boolean isFeatureAvailable(String securityPoint) {
        return hasSecurityPoint(securityPoint);
    }

    public static boolean isFeatureAvailable(String securityPoint, PatientAccess patientAccess) {
        return hasSecurityPoint(securityPoint, patientAccess);
    }

    /**
     * Index -1 or an index past the end yields false, since there is no access to check.
     */
    public static boolean isFeatureAvailable(String securityPoint, int patientIndex) {
        return hasSecurityPoint(securityPoint, getPatientAccess(patientIndex));
    }

    public static boolean hasFlag(String securityPoint) {
        return hasSecurityPoint(securityPoint);
    }

    public static boolean isFeatureEnabled(String securityPoint) {
        return hasSecurityPoint(securityPoint);
    }

    public static boolean isFeatureAvailable(AuthenticateResponse.Available2017Features feature) {
        return hasFeatures2017(feature);
    }

    public static boolean is2018FeatureAvailable(AuthenticateResponse.Available2018Features feature) {
        return hasFeatures2018(feature);
    }

    public static boolean is2024FeatureAvailable(AuthenticateResponse.Available2024Features feature) {
        return hasFeatures2024(feature);
    }

    public static boolean getFeatureLookup(AuthenticateResponse.Available2020Features feature) {
        return hasFeatures2020(feature);
    }

    public static ArrayList getMedications() {
        return getMedicationList();
    }

    public static void setMedications(List list) {
        setMedicationList(list);
    }

    public static void onMedicationsExit() {
        clearMedicationList();
    }

    /**
     * Unlike canLoadWebMedications, this skips the medications feature check.
     */
    public static boolean isWebMedicationsEnabled() {
        return canUseWebApp();
    }

    public static boolean canLoadWebMedications() {
        return canUseWebAppMedications();
    }

    public static boolean isRefillSelectionEnabled() {
        return isRxRefillAllowed();
    }
}

package epic.mychart.android.library.springboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import epic.mychart.android.library.alerts.AlertType;
import epic.mychart.android.library.api.interfaces.IWPDeepLink;
import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.api.interfaces.IWPPerson;
import epic.mychart.android.library.general.DeepLink;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextUtils2;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public enum BaseFeatureType{
    ;

    public abstract String getName(Context context);
    public abstract void setName(String name);
    public abstract Drawable getDefaultIcon(Context context);
    public abstract Set<String> getSecurityPointStrings();
    public abstract AlertType[] getAlertTypes();
    public abstract String customizeFeatureString();
    public abstract boolean isServerSupported();
    public abstract void addToSpringboard(String activityDescriptor, List<SpringboardFeature> features, Map<String, Integer> badgeCounts, Set<BaseFeatureType> availableFeatures);
    public abstract Class<? extends AppCompatActivity> getActivityClass();

    private static final EnumSet<BaseFeatureType> ALL_FEATURES = EnumSet.allOf(BaseFeatureType.class);
    private static final Map<BaseFeatureType, Bitmap> WEB_ICON_MAP = new EnumMap<>(BaseFeatureType.class);

    /**
     * @return An {@link Intent} that starts component activity corresponding to this feature
     * or null if no component exists.
     */
    @Nullable
    public Intent getComponentIntent(Context context, PatientContext patientContext){
        return null;
    }

    public boolean isComponentFeature(){
        return false;
    }

    public final boolean isFeatureEnabled(){
        // Uses the person currently held by the session, so the result can change after the
        // session switches person.
        return isFeatureEnabled(Session.getCurrentPerson());
    }

    public boolean isFeatureEnabled(IWPPerson person) {
        // Server support is checked first, and security is consulted only when the server supports
        // the feature.
        return isServerSupported() && isSecurityEnabled(person);
    }

    /**
     * Determines whether a feature's enable by determining whether any one of the current person's security points
     * matches ANY instance of the security point(s) specified by getSecurityPointStrings()
     *
     * Note that if no security points are specified, this method will return true, meaning that the feature will be
     * automatically enabled.
     *
     * @return True if at least one security point is enabled, OR if no security points are specified.
     */
    public final boolean isSecurityEnabled(){
        return isSecurityEnabled(Session.getCurrentPerson());
    }

    /**
     * Determines whether a feature is security enabled by determining whether any one of the patient's security points
     * matches ANY instance of the security point(s) specified by getSecurityPointStrings()
     *
     * Note that if no security points are specified, this method will return true, meaning that the feature will be
     * automatically enabled.
     *
     * @return True if at least one security point is enabled, OR if no security points are specified.
     */
    public boolean isSecurityEnabled(IWPPerson person) {
        Set<String> securityPointStrings = getSecurityPointStrings();
        // One matching security point is enough to enable the feature; the remaining points are
        // not checked.
        for (String securityPointString : securityPointStrings) {
            if(Session.isAccountForPerson(securityPointString, person)) { return true; }
        }
        // Reached only when no security point matched. An empty set enables the feature, while a
        // non-empty set with no match disables it.
        return securityPointStrings.isEmpty();
    }

    public void modifyIntent(Intent intent, Context context){
    }

    /**
     * @return An {@link Intent} that starts component activity corresponding to this feature
     * or null if no component exists.
     * @param activityDescriptor - A String describing an associated activity.
     */
    @Nullable
    public Intent getComponentIntent(Context context, PatientContext patientContext, @Nullable String activityDescriptor){
        // By default the descriptor is ignored. Overrides can use it to pick a different
        // component.
        return getComponentIntent(context, patientContext);
    }

    /**
     * @return Returns True if this feature can be represented by a component.
     */
    public boolean isComponentFeature(@Nullable String activityDescriptor){
        return isComponentFeature();
    }

    @Nullable
    public String getActivityDescriptor(){ return null; }

    /**
     * Gets the component intent for this feature, routed by the given deep link's URL if there is one.
     *
     * @param context Context used to create the intent.
     * @param patientContext PatientContext to be put into the intent bundle.
     * @param deepLink The deeplink to route to. If this is null, the default feature route will be used instead.
     * @return An {@link Intent} that starts component activity corresponding to this feature
     * or null if no component exists.
     */
    @Nullable
    public Intent getComponentIntent(Context context, PatientContext patientContext, @Nullable DeepLink deepLink)
    {
        // With no deep link, this uses the two-argument overload. Otherwise the link's URL is
        // passed as the activity descriptor.
        if (deepLink == null) {
            return getComponentIntent(context, patientContext);
        } else {
            return getComponentIntent(context, patientContext, deepLink.getUrl());
        }
    }

    /**
     * Determines whether a feature is available on the server and for the person passed in.
     * Default implementation defers to isFeatureEnabled(person), ignoring the deep link.
     * Subclasses need to override this if they wish to more specifically hide or show the feature.
     *
     * @param person The person used to determine security on the feature.
     * @param deeplink The DeepLink  to which the client is being directed.
     * @return True if the feature is available, false otherwise.
     */
    public boolean isFeatureEnabled(IWPPerson person, @Nullable IWPDeepLink deeplink)
    {
        return isFeatureEnabled(person);
    }

    /**
     * Creates an EncounterContext from the given PatientContext for use in creating the correct intent
     * @param patientContext The PatientContext to use a a template to create the EncounterContext
     * @param nowEncounterCSN The csn associated with the EncounterContext.
     * @return The EncounterContext derived from patientContext and associated with nowEncounterCSN.
     */
    @Nullable
    static EncounterContext resolveEncounterContext(PatientContext patientContext, @Nullable String nowEncounterCSN){
        return getEncounterContext(patientContext, nowEncounterCSN);
    }

    /**
     * Returns the associated CSN from the now encounter link.
     * @param url The URL from which to find the now encounter csn.
     * @return The associated CSN if found, else null.
     */
    @Nullable
    static String resolveNowEncounterCSN(String url){
        return getNowEncounterCSN(url);
    }

    /**
     * Set of the given security point strings.
     *
     * @return a set of security point strings to consider when evaluating a security point
     */
    static Set resolveSecurityPoints(String[] securityPoints) {
        return getSecurityPoints(securityPoints);
    }

    public static Set<BaseFeatureType> filterAvailableFeatures(Set<BaseFeatureType> features){
        // A new set is always returned and the input set is left unchanged. This filter checks
        // only server support, not the person's security points.
        Set<BaseFeatureType> filteredFeatures = new HashSet<>(features.size());
        for(BaseFeatureType feature : features){
            if(feature.isServerSupported()){
                filteredFeatures.add(feature);
            }
        }
        return filteredFeatures;
    }

    public static Set<BaseFeatureType> filterEnabledFeatures(IWPPatient patient, Set<BaseFeatureType> features){
        // Both server support and the patient's security are required here, through
        // isFeatureEnabled(IWPPerson).
        Set<BaseFeatureType> filteredFeatures = new HashSet<>(features.size());
        for(BaseFeatureType feature : features){
            if(feature.isFeatureEnabled(patient)){
                filteredFeatures.add(feature);
            }
        }
        return filteredFeatures;
    }

    /**
     * Determines if the url has showUserInfoInTitleBar set
     *
     * @param url
     *            A string representing the URL that is being checked
     */
    static boolean shouldShowUserInfo(String url)
    {
        return shouldShowUserInfoInTitleBar(url);
    }

    /**
     * Get a mapping of strings used in configuration file for customizing feature names to the
     * corresponding feature.
     */

    public static Map<String, BaseFeatureType> getAllCustomFeatureMap(){
        Map<String, BaseFeatureType> allFeatures = new HashMap<>();
        for(BaseFeatureType featureType : BaseFeatureType.values()) {
            String customIdentifier = featureType.customizeFeatureString();
            if (!TextUtils2.isEmpty(customIdentifier)) {
                // Features with a null or empty custom string are left out. If two features share
                // a string, the one later in values() order wins.
                allFeatures.put(customIdentifier, featureType);
            }
        }

        return allFeatures;
    }

    /**
     * @return A list containing all of the BaseFeatureTypes in the order of default springboard.
     */
    public static List<BaseFeatureType> getAllTypesInOrder(){
        // This is the default springboard order. Types left out of this list never appear in the
        // default ordering.
        return Arrays.asList(
                TEST_RESULTS_LIST,
                MESSAGES_LIST,
                APPOINTMENTS_LIST,
                COVID_STATUS,
                SCHEDULE_APPOINTMENT,
                WEB_SCHEDULE_APPOINTMENT,
                MEDICATIONS_LIST,
                TODO,
                ONMYWAY,
                MY_DOCUMENTS,
                HEALTH_REMINDERS_LIST,
                HEALTH_SUMMARY,
                BILLING_ACCOUNTS_LIST,
                PREMIUM_BILLING,
                PATIENT_ESTIMATES,
                LETTERS,
                QUESTIONNAIRES,
                TRACK_MY_HEALTH,
                SHARE_EVERYWHERE,
                INSURANCE_LEGACY,
                QUICKSCHEDULE,
                EVISIT,
                SYMPTOMCHECKER,
                EDUCATION,
                WELCOME_WIZARD);
    }

    private static EncounterContext getEncounterContext(PatientContext patientContext, String nowEncounterCSN){
        // The organization, user and patient all come from patientContext, so it must not be null.
        // The CSN may be null.
        return ContextProvider.getInstance().createBedsideContextForEncounterId(
                patientContext.getOrganization(), patientContext.getUser(), patientContext.getPatient(), nowEncounterCSN);
    }

    public static Set<BaseFeatureType> getFeatureSet() {
        // Returns a fresh copy, so callers can add or remove features without changing
        // ALL_FEATURES.
        return EnumSet.copyOf(ALL_FEATURES);
    }

    @Nullable
    private static String getNowEncounterCSN(String url){
        String searchCSN = "nowEncounterCSN";
        try {
            // Both the URL and the parameter name are lowercased, so "nowEncounterCSN" matches in
            // any letter case, but a returned CSN is lowercase as well. Uri.parse throws
            // UnsupportedOperationException on an opaque URI such as "mailto:x", and that case
            // yields null instead of failing.
            return Uri.parse(url.toLowerCase()).getQueryParameter(searchCSN.toLowerCase());
        } catch(UnsupportedOperationException e){
            return null;
        }
    }

    /**
     * Creates the set of security points from the given security point strings
     *
     * @param securityPointsStrs
     * @return Set of security point strings
     */
    private static Set<String> getSecurityPoints(String... securityPointsStrs) {
        Set<String> securityPoints = new HashSet<>();
        // Duplicate strings collapse into a single entry. An empty array gives an empty set, which
        // isSecurityEnabled treats as enabled.
        Collections.addAll(securityPoints, securityPointsStrs);
        return securityPoints;
    }

    /**
     * Checks if the given feature was filtered.
     * @param feature The feature to check.
     * @param filteredFeatures A list of feature identifiers which were filtered.
     * @return True if the feature was filtered, false otherwise
     */
    static boolean isFeatureFiltered(BaseFeatureType feature, @Nullable List<String> filteredFeatures){
        // A feature with no activity descriptor is never treated as filtered, and neither is any
        // feature when the list is null.
        if(filteredFeatures != null && feature.getActivityDescriptor() != null)
        {
            return filteredFeatures.contains(feature.getActivityDescriptor());
        }
        return false;
    }

    /**
     * Merges webManagerClass and webManagerArgs from source into destination bundle
     * @param source source bundle
     * @param destination destination bundle to be merged with source
     * @return destination merged bundle
     */
    public static Bundle mergeExistingWebManagerArgsIntoNewBundle(@NonNull Bundle source, @NonNull Bundle destination){
        // Only the manager class and manager args keys are copied. If the source lacks one of
        // them, null is written over any value the destination already had.
        destination.putSerializable("MyChartWebViewFragment.KEY_MANAGER_CLASS", source.getSerializable("MyChartWebViewFragment.KEY_MANAGER_CLASS"));
        destination.putBundle("MyChartWebViewFragment.KEY_MANAGER_ARGS", source.getBundle("MyChartWebViewFragment.KEY_MANAGER_ARGS"));
        return destination;
    }

    /**
     * Takes the url from a deeplink, and determines whether the flag for showing the org
     * name and the user's name is set.
     * @param url  A String which will be used to extract the query parameters from.
     *
     * @return A boolean which represents whether the query parameter is present and has a value of 1.
     */
    private static boolean shouldShowUserInfoInTitleBar(String url)
    {
        if(url == null) { return false;}

        Uri uri = Uri.parse(url);
        String showUserInfoInTitleBar = uri.getQueryParameter("showUserInfoInTitleBar");
        if(TextUtils2.isEmpty(showUserInfoInTitleBar))
        {
            return false;
        }

        // Only the exact value "1" turns the flag on; "true", "yes" or "2" all return false, and a
        // missing or empty parameter was already handled above.
        return "1".equals(showUserInfoInTitleBar);
    }

    public static void resetAllFeatures() {
        // Clearing the web icons makes getIcon fall back to getDefaultIcon, and passing null to
        // setName drops any custom name for every feature.
        WEB_ICON_MAP.clear();
        for (BaseFeatureType type : EnumSet.allOf(BaseFeatureType.class)) {
            type.setName(null);
        }
    }

    public int makeBadgeNum(Map<String, Integer> badgeCounts) {
        int badgeNum = 0;
        AlertType[] alerts = getAlertTypes();
        // getAlertTypes is called again for the loop, so an override must return the same non-null
        // array on each call. Entries that are null or AlertType.NONE never add to the badge.
        if (alerts != null) {
            for (AlertType alert : getAlertTypes()) {
                if (alert != null && !alert.equals(AlertType.NONE)) {
                    if (badgeCounts.containsKey(alert.getTypeString())) {
                        Integer alertCount = badgeCounts.get(alert.getTypeString());
                        // A key mapped to a null count adds 0. For example, counts of 2 and 3 for
                        // two listed alert types give a badge of 5.
                        badgeNum += alertCount == null ? 0 : alertCount;
                    }
                }
            }
        }

        return badgeNum;
    }

    public Bitmap getBitmap() {
        return WEB_ICON_MAP.get(this);
    }

    public Drawable getIcon(Context context) {
        Bitmap icon = getBitmap();
        // A web icon from putWebIcon takes precedence over the default icon. A new drawable is
        // built on every call.
        if (icon != null) {
            return new BitmapDrawable(context.getResources(), icon);
        }
        return getDefaultIcon(context);
    }

    public void putWebIcon(Bitmap bmp) {
        // The icon map is static and keyed by feature, so a later call replaces the earlier bitmap
        // for all users of this feature. EnumMap is not synchronized.
        WEB_ICON_MAP.put(this, bmp);
    }
}

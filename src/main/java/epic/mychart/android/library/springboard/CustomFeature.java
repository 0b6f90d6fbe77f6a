package epic.mychart.android.library.springboard;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.Toast;

import com.brivitra.patientengagement.core.extensibility.interfaces.IExtensibilityWebServiceListener;
import com.brivitra.patientengagement.core.mychartweb.DirectUrlArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.utilities.IntentUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.appointments.Models.FeatureDetails;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customactivities.TitledWebViewActivity;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.DeepLink;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.DeepLinkRouter;
import epic.mychart.android.library.images.ImageSource;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.utilities.UrlUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/*
 * Represents a custom feature.
 */

public class CustomFeature extends FeatureItem2 implements IParcelable, PatientFilteredFeature, ImageSource, IExtensibilityWebServiceListener
{
    private String url;
    private WPFeatureType featureType = WPFeatureType.UNKNOWN;
    private String packageName = "";
    private String className = "";
    private final ArrayList<String> securityPoints;
    private ArrayList<String> allowedHosts = new ArrayList<>();
    private FeatureResultListener resultListener;
    private Drawable icon = null;
    private Bitmap image = null;
    private boolean iconLoaded = false;
    private int imageVersion;
    private String imageUrl;
    private String details;
    private String imageLabel;
    private String webMode;
    private BaseFeatureType activityType;
    private boolean hidden;
    private String fdiId;
    private boolean required;
    private WPFeatureType resolvedType = WPFeatureType.UNKNOWN;
    private GetExtensibleLinkResponse.LaunchMode launchMode = GetExtensibleLinkResponse.LaunchMode.Internal;
    private HashMap<String, String> extras = new HashMap<>();
    private Activity activity;
    private boolean showConfirmDialog;
    private String name;
    private String fdiUrl;
    private String subtitle;
    private String secondaryUrl;
    private boolean webRtcEnabled;
    private String appStoreUrl;
    private boolean useTitledActivity;
    private boolean popupWarning;
    private String description;
    private String relayHost;

    /**
     * Enum used to denote the type of feature
     */
    public enum WPFeatureType
    {
        APP(0), WEB(1), STANDARD(2), INTERNAL(3), FDI(4), CONTEXTUAL_FDI(5), WEB_MODE_JUMP(6), EPIC_HTTP_JUMP(7), UNKNOWN(-1);

        private int mValue;
        private WPFeatureType(int value)
        {
            mValue = value;
        }

        public int getValue()
        {
            return mValue;
        }

        public static WPFeatureType getEnum(int type)
        {
            for (WPFeatureType item : WPFeatureType.values())
            {
                if (item.getValue() == type)
                {
                    return item;
                }
            }
            return UNKNOWN;
        }
    }

    public interface FeatureResultListener {
        void onFinished(boolean showServerErrorToast);
        void onLaunched();
    }

    public static final Parcelable.Creator<CustomFeature> CREATOR = new Parcelable.Creator<CustomFeature>()
    {
        @Override
        public CustomFeature createFromParcel(Parcel in)
        {
            return new CustomFeature(in);
        }

        @Override
        public CustomFeature[] newArray(int size)
        {
            return new CustomFeature[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on one side without the other shifts every later read.
     */
    protected CustomFeature(Parcel in)
    {
        super(in);
        url = in.readString();
        // valueOf throws IllegalArgumentException for a name that is not a constant. writeToParcel
        // always writes featureType.name(), so the name must be a current WPFeatureType constant.
        featureType = WPFeatureType.valueOf(in.readString());
        packageName = in.readString();
        className = in.readString();
        securityPoints = in.createStringArrayList();
        allowedHosts = in.createStringArrayList();
        imageVersion = in.readInt();
        imageUrl = in.readString();
        details = in.readString();
        imageLabel = in.readString();
        webMode = in.readString();

        // An empty string stands for a null activityType, matching the "" written by
        // writeToParcel. A blank value leaves activityType null.
        String activityTypeName = in.readString();
        if (!StringUtils.isBlank(activityTypeName))
        {
            activityType = BaseFeatureType.valueOf(activityTypeName);
        }

        hidden = (in.readByte() != 0);
        fdiId = in.readString();
        // required travels as a one-element boolean array, so it must be read into an array of
        // length 1 to match writeBooleanArray.
        boolean[] temp = new boolean[1];
        in.readBooleanArray(temp);
        required = temp[0];
        resolvedType = WPFeatureType.valueOf(in.readString());
        launchMode = GetExtensibleLinkResponse.LaunchMode.valueOf(in.readString());
        //noinspection unchecked
        extras = (HashMap)in.readSerializable();
        name = in.readString();
        fdiUrl = in.readString();
        subtitle = in.readString();
        appStoreUrl = in.readString();
        description = in.readString();
        secondaryUrl = in.readString();
    }

    /**
     * Starts with an empty title and position 0. Both lists start empty, and parseSecurityPoints
     * and parseAllowedHosts append to them.
     */
    public CustomFeature()
    {
        super("", 0);
        securityPoints = new ArrayList<>(0);
        allowedHosts = new ArrayList<>(0);
    }

    /**
     * Creates a feature from only the ID. Mostly useful for fetching details for a known FDI ID.
     *
     * @param fdiId The ID of the FDI of which to send a request to WebApp for more details.
     * @return A feature object that can be launched to retrieve details from WebApp.
     */
    public static CustomFeature fromUrl(String fdiId, boolean required)
    {
        return create(fdiId, required, null, null, null);
    }

    /**
     * Creates a feature from the FDI ID, name (title) and description.
     *
     * @param fdiId The ID of the FDI of which to send a request to WebApp for more details.
     * @param fdiName Name of the FDI; only null if we just want to open the
     *                feature data without displaying on Mobile Springboard
     * @param fdiDescription Description of the FDI
     * @return A feature object that can be launched to retrieve details from WebApp.
     */
    public static CustomFeature createWithLabels(String fdiId, boolean required, String fdiName, String fdiUrl, String fdiSubtitle, String fdiDescription)
    {
        return createFdi(fdiId, required, fdiName, fdiUrl, fdiSubtitle, fdiDescription, null, null);
    }

    /**
     * Creates a feature from the FDI ID, name (title), URL and subtitle
     *
     * @param fdiId The ID of the FDI of which to send a request to WebApp for more details.
     * @param fdiName Name of the FDI; only null if we just want to open the
     *                feature data without displaying on Mobile Springboard
     * @param fdiSubtitle Subtitle of the FDI
     * @return A feature object that can be launched to retrieve details from WebApp.
     */
    public static CustomFeature create(String fdiId, boolean required, String fdiName, String fdiUrl, String fdiSubtitle)
    {
        return createWithLabels(fdiId, required, fdiName, fdiUrl, fdiSubtitle, null);
    }

    /**
     * Creates an FDI Feature object that contains the specified data.
     *
     * @param fdiId The ID of the FDI of which to send a request to WebApp for more details.
     * @param fdiName Name of the FDI; only null if we just want to open the
     *                feature data without displaying on Mobile Springboard
     * @param fdiUrl URL of the FDI
     * @param fdiSubtitle Brief subtitle or description text of the feature
     * @param fdiDescription Long description text of the feature
     * @param fdiSecondaryUrl Secondary URL for the feature
     * @param fdiRelayHost Hostname to pass to WebApp as a host we are communicating with
     * @return A feature object filled with the specified data.
     */
    public static CustomFeature createFdi(String fdiId, boolean required, String fdiName, String fdiUrl, String fdiSubtitle, String fdiDescription, String fdiSecondaryUrl, String fdiRelayHost)
    {
        CustomFeature feature = new CustomFeature();
        feature.fdiId = fdiId;
        feature.required = required;
        feature.featureType = WPFeatureType.FDI;
        feature.name = fdiName;
        feature.fdiUrl = fdiUrl;
        feature.subtitle = fdiSubtitle;
        feature.description = fdiDescription;
        feature.secondaryUrl = fdiSecondaryUrl;
        feature.relayHost = fdiRelayHost;

        return feature;
    }

    /**
     * Creates a feature from the specified Feature Details object
     *
     * @param details A FeatureDetails object to build the CustomFeature from
     * @param fdiRequired Whether the FDI is required or not
     * @return A CustomFeature instance
     */
    public static CustomFeature fromFeatureDetails(FeatureDetails details, boolean fdiRequired)
    {
        CustomFeature feature = new CustomFeature();
        feature.fdiId = details.getFeatureId();
        feature.required = fdiRequired;
        feature.featureType = WPFeatureType.FDI;
        feature.imageUrl = details.getIcon();
        feature.setTitle(details.getLabel());
        return feature;
    }

    /**
     * Creates an FDI feature object for the FDI with the given ID and secondary URL.
     *
     * @param fdiId The ID of the FDI
     * @return A feature object for the FDI with the input ID.
     */
    public static CustomFeature fromFdi(String fdiId, boolean required, String secondaryUrl)
    {
        return createFdi(fdiId, required, null, null, null, null, secondaryUrl, null);
    }

    /**
     * Always returns a new list, and never the input list itself. Null or empty input gives an
     * empty list. Branded apps keep every feature. Otherwise INTERNAL features are dropped.
     */
    public static List filterVisible(List<CustomFeature> features)
    {
        if(features == null || features.isEmpty())
        {
            return new ArrayList();
        }
        if (MyChartManager.isBrandedApp())
        {
            return new ArrayList(features);
        }
        List filteredFeatures = new ArrayList();
        for(CustomFeature feature : features)
        {
            if(feature.getFeatureType() != WPFeatureType.INTERNAL)
            {
                filteredFeatures.add(feature);
            }
        }
        return filteredFeatures;
    }

    private void setLaunchMode(GetExtensibleLinkResponse.LaunchMode launchMode)
    {
        this.launchMode = launchMode;
    }

    /**
     * Sets the package name (used when launching App type Features).
     */
    private void setPackageName(String packageName)
    {
        this.packageName = packageName;
    }

    private void setImageVersion(int imageVersion)
    {
        this.imageVersion = imageVersion;
    }

    /**
     * Parses a comma-delimited string of Security Point values into an ArrayList.
     */
    private void parseSecurityPoints(String securityPoints)
    {
        // Appends to the entries already present. Blank pieces are skipped and the rest are
        // trimmed. For example, "A, ,B " adds [A, B]. A null argument throws NullPointerException.
        String[] secPoints = securityPoints.split(",");
        for (String securityPoint : secPoints)
        {
            if (!StringUtils.isBlank(securityPoint))
            {
                this.securityPoints.add(securityPoint.trim());
            }
        }
    }

    /**
     * Parses a comma-delimited string of allowed hosts into an ArrayList. Only applicable when featureType == WEB.
     */
    private void parseAllowedHosts(String rawString)
    {
        // Same rules as parseSecurityPoints: entries are appended, trimmed, and blank pieces are
        // skipped.
        String[] splitAllowedHosts = rawString.split(",");
        for (String allowedHost : splitAllowedHosts)
        {
            if (!StringUtils.isBlank(allowedHost))
            {
                this.allowedHosts.add(allowedHost.trim());
            }
        }
    }

    public boolean isRequired()
    {
        return required;
    }

    public boolean isHidden()
    {
        return hidden;
    }

    private void setResolvedType(WPFeatureType resolvedType)
    {
        this.resolvedType = resolvedType;
    }

    private void resetResolvedType()
    {
        resolvedType = WPFeatureType.UNKNOWN;
    }

    /**
     * Finds the associated BaseFeatureType for the provided string.
     */
    private static BaseFeatureType findBaseFeatureType(String typeString)
    {
        if (!StringUtils.isBlank(typeString))
        {
            BaseFeatureType foundFeatureType = (BaseFeatureType) BaseFeatureType.getAllCustomFeatureMap().get(typeString);
            if (foundFeatureType != null)
            {
                return foundFeatureType;
            }
        }
        return null;
    }

    public boolean isValid()
    {
        // Every type except STANDARD needs both a title and an image key (the image URL). Without
        // either, the feature is invalid whatever its type.
        if (getFeatureType() != WPFeatureType.STANDARD &&
                (StringUtils.isBlank(getTitle()) || StringUtils.isBlank(getImageKey())))
        {
            return false;
        }
        switch (featureType)
        {
            // web and deeplink should be based in the url for validation
            case WEB:
            case EPIC_HTTP_JUMP:
                return !TextUtils2.isEmpty(url) ? true: false;
            // For app type feature, a valid CustomFeature object will either have
            // a defined package or a url that is an absolute URI with a non-http scheme
            case APP:
                return !TextUtils2.isEmpty(packageName) || isAbsoluteUri(url) ? true : false;
            case INTERNAL:
                return !(TextUtils2.isEmpty(packageName) || TextUtils2.isEmpty(className)) ? true : false;
            case FDI:
                return !TextUtils2.isEmpty(fdiId) ? true: false;
            case WEB_MODE_JUMP:
                return !TextUtils2.isEmpty(webMode) ? true: false;
            case STANDARD:
                return activityType != null ? true : false;
            default:
                return false;
        }
    }

    /**
     *  Checks to see if the given string is a URI that has an absolute scheme other than http or https.
     *
     * @param str the String to check
     * @return True if the string is an absolute URI, false if it is blank, an http or https URL, or not an absolute URI
     */
    private boolean isAbsoluteUri(String str)
    {
        String lowercaseUrl = StringUtils.toLowerNullSafe(str);
        if (StringUtils.isBlank(lowercaseUrl))
        {
            return false;
        }
        if (lowercaseUrl.startsWith("http://") || lowercaseUrl.startsWith("https://"))
        {
            return false;
        }
        return str.matches("[a-zA-Z]([a-zA-Z]|\\d|\\+|-|\\.)*://.*");
    }

    public void launchInActivity(Activity activity, Intent intent)
    {
        launchIntent(activity, intent, false);
    }

    private void launchIntent(Activity activity, Intent intent, boolean featureLaunched)
    {
        if(activity == null)
        {
            return;
        }
        TextViewUtil.launchFeatureIntent(activity, intent, getTitle(), false, 423, getFeatureType(), featureLaunched, appStoreUrl);
    }

    /**
     * Launches the given feature.
     *
     * @param feature The CustomFeature to launch.
     * @param activity The activity that wants to launch this feature.
     * @param intent The intent that will launch the feature.
     * @param featureLaunched Whether the feature was already "launched" earlier.
     */
    static void launchFeature(CustomFeature feature, Activity activity, Intent intent, boolean featureLaunched)
    {
        feature.launchIntent(activity, intent, featureLaunched);
    }

    /**
     * Sets the appStoreUrl.
     *
     * @param appStoreUrl The appStoreUrl to set for this app.
     */
    private void setAppStoreUrl(String appStoreUrl)
    {
        this.appStoreUrl = appStoreUrl;
    }

    /**
     * Sets the bitmap image for this custom feature.
     * @param image The image to set for this feature.
     */
    public void setImage(Bitmap image)
    {
        this.image = image;
    }

    public void setImageLabel(String imageLabel)
    {
        this.imageLabel = imageLabel;
    }

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    /**
     * Sets whether we should use titled activity (with any approprate webmode params).
     */
    public void setUseTitledActivity(boolean useTitledActivity)
    {
        this.useTitledActivity = useTitledActivity;
    }

    /**
     * Sets whether requires WebRtc.
     */
    public void setRequiresWebRtc(boolean requiresWebRtc)
    {
        this.webRtcEnabled = requiresWebRtc;
        // useTitledActivity only ever switches on here. Passing false leaves an earlier true in
        // place, and setPopupWarning behaves the same way.
        this.useTitledActivity = this.useTitledActivity || requiresWebRtc;
    }

    /**
     * Launches this action.
     */
    public void launch(Activity activity, final List<FeatureParameter> requiredFdiIds, final OrganizationInfo currentOrg)
    {
        launchWithListener(activity, requiredFdiIds, currentOrg, null);
    }

    /**
     * Launches this action.
     */
    public void launchWithListener(Activity activity,final List<FeatureParameter> requiredFdiIds,
                                   final OrganizationInfo currentOrg, FeatureResultListener listener)
    {
        launchWithOptions(activity, requiredFdiIds, currentOrg, listener, false);
    }

    /**
     * Sets whether to show a popup warning for embedded WebRtc.
     */
    public void setPopupWarning(boolean showPopupWarning)
    {
        this.popupWarning = showPopupWarning;
        this.useTitledActivity = this.useTitledActivity || showPopupWarning;
    }

    /**
     * Launches this action.
     */
    public void launchWithOptions(Activity activity, final List<FeatureParameter> requiredFdiIds,
                                   final OrganizationInfo currentOrg, FeatureResultListener listener, boolean showConfirmDialog)
    {
        // These fields are kept for onWebServiceComplete and onWebServiceError, which read them
        // when the request finishes. A later launch overwrites the listener and activity of an
        // earlier one that is still pending.
        resultListener = listener;
        this.activity = activity;
        this.showConfirmDialog = showConfirmDialog;
        // This feature is both the subject of the request and its listener, so the result comes
        // back to onWebServiceComplete or onWebServiceError on this object.
        ExtensibilityService.sendFeatureRequest(activity, this, this, requiredFdiIds, currentOrg);
    }

    /**
     * Generates and returns the correct intent for this action.
     */
    @Override
    public Intent createIntent(Context context) {
        Intent intent = null;

        switch (featureType) {
            case APP:
                intent = createAppIntent(context);
                break;
            case WEB:
                intent = createWebIntent(context);
                break;
            case INTERNAL:
                try {
                    // packageName and className together must form a fully qualified class name in
                    // this app. If the class is missing, the intent stays null.
                    Class<?> featureClass = Class.forName(packageName + "." + className);
                    intent = new Intent(context, featureClass);
                }
                catch (ClassNotFoundException e) {
                    // could not find class
                }
                break;
            case WEB_MODE_JUMP:
                intent = createWebModeJumpIntent(context);
                break;
            case EPIC_HTTP_JUMP:
                // The BaseFeatureType is resolved from the url, and the title is appended to it.
                BaseFeatureType resolvedFeatureType = DeepLinkRouter.resolveFeatureType(url);
                url = url + "&title=" + getTitle();
                intent = DeepLinkManager.getIntentForFeature(context, resolvedFeatureType, new DeepLink(url));
                break;
            case FDI:
            case CONTEXTUAL_FDI:
                // resolvedType is set only while onWebServiceComplete runs, and it is reset there
                // after the intent is built. Called at any other time, FDI types fall through and
                // return null.
                if (resolvedType == WPFeatureType.WEB)
                {
                    intent = createWebIntent(context);
                }
                else if (resolvedType == WPFeatureType.APP)
                {
                    intent = createAppIntent(context);
                }
                break;
        }

        return intent;
    }

    private void addAllowedHosts(List<String> allowedHosts)
    {
        if(allowedHosts != null)
        {
            this.allowedHosts.addAll(allowedHosts);
        }
    }

    private void addAllowedHost(String allowedHost)
    {
        UrlUtil.addHostToList(allowedHost, allowedHosts);
    }

    /**
     * Generates and returns the correct intent for App type.
     */
    private Intent createAppIntent(Context context)
    {
        Intent appIntent;
        if (!StringUtils.isBlank(packageName))
        {
            appIntent = TextViewUtil.createAppLaunchIntent(context, packageName, className);
            for (Map.Entry<String, String> extra : extras.entrySet()) {
                appIntent.putExtra(extra.getKey(), extra.getValue());
            }
        }
        else {
            appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        return appIntent;
    }

    /**
     * Generates and returns the correct intent for Web type.
     */
    private Intent createWebIntent(Context context)
    {
        Intent webIntent;
        if (launchMode == GetExtensibleLinkResponse.LaunchMode.External || launchMode ==
                GetExtensibleLinkResponse.LaunchMode.Popup) //Popup also launches an external browser
        {
            // External and Popup both open the url in another app. FLAG_ACTIVITY_NEW_TASK replaces
            // any flags already on the intent.
            webIntent = IntentUtil.createViewIntentFromString(url);
            webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        else if (useTitledActivity)
        {
            webIntent = createTitledWebViewIntent(context);
        }
        else
        {
            // The in-app web view is limited to allowedHosts, so the resolved domain must be added
            // before this runs.
            webIntent = ComponentActivity.makeIntent(context,
                    MyChartWebViewFragment.newInstance(new DirectUrlArgs(url, allowedHosts, null,
                            Session.getUserContext()), null, null,
                            MyChartWebViewFragment.ButtonStyle.CLOSE));
        }
        return webIntent;
    }

    private Intent createTitledWebViewIntent(Context context)
    {
        Intent intent = TitledWebViewActivity.makeIntent(context, url, allowedHosts);
        // setFlags replaces any flags set by makeIntent. setPackage keeps the intent inside this
        // app.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setPackage(context.getPackageName());

        // Add any webmode params to the intent.
        intent.putExtra("is WebRTC", webRtcEnabled);
        intent.putExtra("show popup warning for embedded WebRTC", popupWarning);
        intent.putExtra("open links externally", true);

        return intent;
    }

    /**
     * Generates and returns the correct intent for Web Mode Jump type.
     */
    private Intent createWebModeJumpIntent(Context context)
    {
        return CustomWebModeJumpActivity.makeIntent(context, getTitle(), webMode);
    }

    @Override
    public boolean isAvailableFor(IWPPatient patient)
    {
        // With no security points, the feature is available to every patient.
        if (securityPoints.isEmpty())
        {
            return true;
        }
        ArrayList<String> allowPatientSecurityPoints = new ArrayList<>();
        ArrayList<String> denyPatientSecurityPoints = new ArrayList<>();

        for (String securityPoint : securityPoints)
        {
            // Any point containing "deny", in any case, is a deny point. The rest are allow
            // points.
            if (securityPoint.toLowerCase().contains("deny"))
            {
                denyPatientSecurityPoints.add(securityPoint);
            }
            else
            {
                allowPatientSecurityPoints.add(securityPoint);
            }
        }

        // If there are no allowPatientSecurityPoints, just assume true. We'll match it up with a deny if necessary.
        boolean availableForPatient = allowPatientSecurityPoints.size() == 0;

        for (String securityPoint: allowPatientSecurityPoints)
        {
            if(Session.matchesPatient(TextUtils2.toUpperInvariant(securityPoint), patient))
            {
                availableForPatient = true;
                break;
            }
        }

        // Deny runs last and wins. With points "A, DENY_B", a patient matching both is
        // unavailable. A patient matching only A is available.
        for (String securityPoint: denyPatientSecurityPoints)
        {
            if(Session.matchesPatient(TextUtils2.toUpperInvariant(securityPoint), patient))
            {
                availableForPatient = false;
                break;
            }
        }

        return availableForPatient;
    }

    /**
     * Returns the image key (the image URL) for this feature.
     */
    @Override
    public String getImageKey()
    {
        return imageUrl;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public String getDetails()
    {
        return details;
    }

    public WPFeatureType getFeatureType()
    {
        return featureType;
    }

    public void setFeatureType(WPFeatureType featureType)
    {
        this.featureType = featureType;
    }

    public String getDescription()
    {
        return description;
    }

    public String getName()
    {
        return name;
    }

    public String getFdiUrl()
    {
        return fdiUrl;
    }

    @Override
    public Drawable getIcon(Context context)
    {
        // The icon is cached only once it is non-null. If the app icon lookup fails, it is tried
        // again on the next call.
        if (icon == null)
        {
            PackageManager pm = context.getPackageManager();
            if (image != null)
            {
                icon = new BitmapDrawable(context.getResources(), image);
            }
            if (icon == null && featureType == WPFeatureType.APP)
            {
                try {
                    // getApplicationIcon throws when the package is not installed. That is the
                    // usual failure here, and it leaves the icon null.
                    icon = pm.getApplicationIcon(packageName);
                }
                catch (Exception e)
                {
                    // The application icon could not be loaded, so just ignore it
                }
            }
        }
        return icon;
    }

    public String getFdiId()
    {
        return fdiId;
    }

    public String getSubtitle()
    {
        return subtitle;
    }

    public String getSecondaryUrl()
    {
        return secondaryUrl;
    }

    public void setFdi(String fdiId, boolean required)
    {
        this.fdiId = fdiId;
        this.required = required;
    }

    /**
     * Extracts the package and class name from the provided url.
     * Throws and AssertionError if the package name is not found in the URL.
     */
    private void parsePackageUrl(String url)
    {
        // Clears className and extras first, so values from an earlier response never carry over.
        // For example, "package=com.x&class=Main&k=v" gives packageName "com.x", className "Main"
        // and extras {k=v}.
        className = "";
        extras.clear();
        if (StringUtils.isBlank(url))
        {
            throw new AssertionError("Invalid URL as a package.");
        }

        String[] params = url.split("&");
        // An empty array only happens when url is made of '&' characters alone, because split
        // drops trailing empty strings.
        if (params.length == 0)
        {
            throw new AssertionError("The Package is missing in the URL.");
        }

        String[] packageNameArray = params[0].split("=");
        if (packageNameArray.length != 2 || !TextUtils2.cleanString(packageNameArray[0]).equals("package"))
        {
            throw new AssertionError("The URL for package is not in a correct format.");
        }
        packageName = packageNameArray[1];
        this.resolvedType = WPFeatureType.APP;

        if (params.length == 1)
        {
            return;
        }

        // The "class=" entry is recognised only as the second parameter. In any other position it
        // is treated as an ordinary extra.
        int startIndex = params.length > 1 && TextUtils2.cleanString(params[1]).startsWith("class=") ? 2 : 1;

        if (startIndex == 2)
        {
            String className = params[1];
            String[] classNameArray = className.split("=");
            if (classNameArray.length != 2)
            {
                throw new AssertionError("The URL for package is not in a correct format.");
            }
            this.className = classNameArray[1];
        }

        for (int i = startIndex; i < params.length; i++)
        {
            String[] extra = params[i].split("=");
            // Extras without exactly one '=' are dropped silently, for example "flag" or "a=b=c".
            if (extra.length == 2) extras.put(extra[0], extra[1]);
        }
    }

    @Override
    public void onWebServiceComplete(com.brivitra.patientengagement.core.extensibility.models.GetExtensibleLinkResponse extensibleLinkResponse)
    {
        String url = extensibleLinkResponse.getUrl();
        // Append the relay host to the URL
        if (!StringUtils.isBlank(extensibleLinkResponse.getUrl()))
        {
            url = WebUtil.appendQueryParamWithEncoding(extensibleLinkResponse.getUrl(),
                    "relay", relayHost, true);
        }

        // The raw url is used for parsing and launching. cleanUrl is only used for the prefix test
        // and for the allowed host.
        String cleanUrl = TextUtils2.cleanString(url);

        if (cleanUrl.startsWith("package="))
        {
            parsePackageUrl(url);
        }
        else if (isAbsoluteUri(url))
        {
            setUrl(url);
            setAppStoreUrl(extensibleLinkResponse.getAppStoreUrl());
            setResolvedType(WPFeatureType.APP);
        }
        else
        {
            String domain = UrlUtil.ensureHttpPrefix(cleanUrl);
            setResolvedType(WPFeatureType.WEB);

            // A missing launch mode falls back to External, not to Internal, the field's initial
            // value.
            setLaunchMode(extensibleLinkResponse.getLaunchMode() != null ? GetExtensibleLinkResponse.LaunchMode.getEnum(extensibleLinkResponse.getLaunchMode().getValue()) : GetExtensibleLinkResponse.LaunchMode.External);

            setUrl(UrlUtil.ensureHttpPrefix(url));
            addAllowedHosts(extensibleLinkResponse.getAllowedHosts());
            // The response's own host is always allowed, in addition to any hosts the server
            // lists.
            addAllowedHost(domain);
            setRequiresWebRtc(extensibleLinkResponse.isWebRTC());
        }
        Intent intent = null;
        // The intent must be built before resetResolvedType, because createIntent picks the FDI
        // branch from resolvedType.
        if (activity != null)
        {
            intent = createIntent(activity);
        }

        // An FDI web link that opens in-app is launched without the confirmation dialog, even when
        // one was requested.
        if (showConfirmDialog && featureType == WPFeatureType.FDI && resolvedType == WPFeatureType.WEB && launchMode == GetExtensibleLinkResponse.LaunchMode.Internal)
        {
            showConfirmDialog = false;
        }

        // Resets resolvedType so a later createIntent on this object cannot reuse this response's
        // resolution.
        resetResolvedType();

        if (intent != null && activity != null)
        {
            if (showConfirmDialog && featureType != WPFeatureType.INTERNAL)
            {
                showLaunchConfirmDialog(activity, intent, this, resultListener);
            }
            else
            {
                // The third argument tells the launcher whether a listener will be notified
                // through onLaunched.
                launchIntent(activity, intent, resultListener != null);
                if (resultListener != null)
                {
                    resultListener.onLaunched();
                }
            }
        }
        else
        {
            // A missing intent or activity is reported as a failure and asks the listener to show
            // the server error toast.
            if (resultListener != null)
            {
                resultListener.onFinished(true);
            }
        }
    }

    private void showLaunchConfirmDialog(final Activity activity, final Intent intent, final CustomFeature feature, final FeatureResultListener listener)
    {
        // The dismiss listener also fires after a positive click. The flag stops onFinished from
        // following a launch that has already happened.
        final AtomicBoolean handled = new AtomicBoolean(false);
        MyChartWebViewFragment.showConfirmationDialog(activity, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                handled.set(true);
                launchFeature(feature, activity, intent, true);
                if (listener != null)
                {
                    listener.onLaunched();
                }
            }
        }, new DialogInterface.OnClickListener()
        {
            // A negative click does nothing itself. The dismissal that follows reports
            // onFinished(false), which means no error toast.
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        }, new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        if (listener != null && !handled.get())
                        {
                            listener.onFinished(false);
                        }
                    }
                });
    }

    @Override
    public void onWebServiceError(WebServiceFailedException wsfe) {
        // without a result listener, show a Toast
        if (resultListener == null)
        {
            if (activity != null)
            {
                Toast.makeText(activity, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
            }
        }
        else // otherwise, report the failure to the result listener
        {
            resultListener.onFinished(true);
        }
    }

    /**
     * Parses the data within the Feature Details node into this CustomFeature.
     * @param parser Parser to get the data from
     * @param parentTag Represents the "FeatureDetails" node. The CustomFeature data resides within this element.
     * @throws IOException, XmlPullParserException
     */
    @Override
    public void parseXml(XmlPullParser parser, String parentTag) throws IOException, XmlPullParserException
    {
        int eventType = parser.next();
        while (XmlUtil.isInElement(parser, eventType, parentTag))
        {
            // Several tag names map to the same field, for example "featurename" and "name".
            // Unknown tags are skipped.
            switch (TextUtils2.cleanString(XmlUtil.getLocalName(parser)))
            {
                case "featurename":
                case "name":
                    setTitle(parser.nextText().trim());
                    break;
                case "featureimage":
                case "imageurl":
                    setImageUrl(parser.nextText().trim());
                    break;
                case "imageversion": {

                    String versionValue = parser.nextText().trim();
                    int version = 0;
                    if (!TextUtils2.isEmpty(versionValue))
                    {
                        // Integer.valueOf throws NumberFormatException for non-numeric text. An
                        // empty value means version 0.
                        version = Integer.valueOf(versionValue);
                    }
                    setImageVersion(version);
                    break;
                }
                case "uri":
                    setUrl(parser.nextText().trim());
                    break;
                case "details":
                    details = parser.nextText().trim();
                    break;
                case "appstoreurl":
                    appStoreUrl = parser.nextText().trim();
                    break;
                case "type":
                    // The type tag applies only while the type is UNKNOWN. A type set earlier,
                    // such as FDI from a factory or STANDARD from "hide", is kept.
                    if (featureType == WPFeatureType.UNKNOWN)
                    {
                        // Unrecognised numbers map to UNKNOWN. Non-numeric text throws
                        // NumberFormatException.
                        setFeatureType(WPFeatureType.getEnum(Integer.valueOf(parser.nextText().trim())));
                    }
                    break;
                case "package":
                    setPackageName(parser.nextText().trim());
                    break;
                case "classname":
                    className = parser.nextText().trim();
                    break;
                case "alert":
                    setBadgeCount(Integer.valueOf(parser.nextText().trim()));
                    break;
                case "securitypoints":
                    parseSecurityPoints(parser.nextText().trim());
                    break;
                case "allowedhosts":
                    parseAllowedHosts(parser.nextText().trim());
                    break;
                case "hide":
                    // Only the exact text "1" hides the feature. A hidden feature becomes
                    // STANDARD, so isValid then depends on activityType.
                    this.hidden = parser.nextText().trim().equals("1");
                    if (this.hidden)
                    {
                        featureType = WPFeatureType.STANDARD;
                    }
                    break;
                case "imagelabel":
                    this.imageLabel = parser.nextText().trim();
                    break;
                case "activity":
                    String activityString = parser.nextText().trim();
                    if (!activityString.isEmpty())
                    {
                        activityType = findBaseFeatureType(TextUtils2.cleanString(activityString));
                    }
                    break;
                case "webmode":
                    this.webMode = parser.nextText().trim();
                    break;
                case "fdiid":
                    fdiId = parser.nextText().trim();
                    break;
                default: //Don't need this tag value
                    break;
            }
            eventType = parser.next();
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        super.writeToParcel(parcel, flags);
        parcel.writeString(url);
        parcel.writeString(featureType.name());
        parcel.writeString(packageName);
        parcel.writeString(className);
        parcel.writeStringList(securityPoints);
        parcel.writeStringList(allowedHosts);
        parcel.writeInt(imageVersion);
        parcel.writeString(imageUrl);
        parcel.writeString(details);
        parcel.writeString(imageLabel);
        parcel.writeString(webMode);

        // A null activityType is written as "", which the parcel constructor reads back as null.
        if (activityType != null)
        {
            parcel.writeString(activityType.name());
        }
        else
        {
            parcel.writeString("");
        }

        parcel.writeByte((byte) (hidden ? 1 : 0));

        parcel.writeString(fdiId);
        // Written as a one-element array to match the read in the parcel constructor.
        parcel.writeBooleanArray(new boolean[] {required});
        parcel.writeString(resolvedType.name());
        parcel.writeString(launchMode.name());
        parcel.writeSerializable(extras);
        parcel.writeString(name);
        parcel.writeString(fdiUrl);
        parcel.writeString(subtitle);
        parcel.writeString(appStoreUrl);
        parcel.writeString(description);
        parcel.writeString(secondaryUrl);
    }

    public void setUrl(String url)
    {
        this.url = url;
    }
    public String getImageLabel()
    {
        return imageLabel;
    }

    /**
     * @return The BaseFeatureType that should be used with this custom feature. If this is null,
     * then no BaseFeatureType was found and the custom feature either has a different way of
     * knowing which BaseFeatureType it is tied to, or it is invalid.
     */
    public BaseFeatureType getActivityType()
    {
        return activityType;
    }

    public Bitmap getImage()
    {
        return image;
    }
}

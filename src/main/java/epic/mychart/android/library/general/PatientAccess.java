/*
 * Holds one patient account the signed-in user can open, built from a login model, an authenticate
 * response, XML or a Parcel. It answers the patient and to-do interfaces from the stored fields.
 * Names fall back from nickname to name to legal name. Photos come from a memoized bitmap that is
 * decoded from a Uri or a Base64 string, and then go through the shared image loader cache. Bubble
 * and text colors come from the server branding when the organization supports the home page, and
 * otherwise from a fallback keyed by account ID. Equality and hashing use only the account ID, so
 * accounts loaded from different sources still match.
 */
package epic.mychart.android.library.general;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.brivitra.patientengagement.authentication.login.models.ValueDefaults;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.FeatureLoadStatus;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.IDType;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.images.PersonPhotoDataSource;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.brivitra.patientengagement.todo.component.IPEToDoPatient;

import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.api.interfaces.IWPPersonPhotoListener;
import epic.mychart.android.library.api.interfaces.IWPUser;
import epic.mychart.android.library.custominterfaces.XmlItemParser;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.ActivityUtil;
import epic.mychart.android.library.utilities.AppPreferences;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StreamUtils;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The same object serves as patient, XML item and Parcelable, so every field set by one input path
 * must also be handled by writeToParcel and the Parcel constructor to survive a process boundary.
 */
public class PatientAccess implements IWPPatient, IPEToDoPatient, XmlItemParser, Parcelable
{
    private String accountId;
    private String encryptedAccountId;
    private IDType accountIdType;
    private Set<String> disabledFeatures;
    private Set<String> enabledFeatures;
    private String homeUrl;
    private boolean admitted;
    private boolean inED;
    private String name;
    private String legalName;
    private boolean needsDataFromHomeDeployment;
    private AccessStatus status;
    private String tillDateText;
    private Date tillDate;
    /**
     * Stays -1 only from the no-argument constructor or a null authenticate response. The response
     * constructor sets 0, and the login constructor takes the caller's index.
     */
    private int patientIndex = -1;
    /**
     * Empty means there is no inline photo. loadPhotoBitmap skips decoding when this is empty, and
     * it is not written to the Parcel.
     */
    private String photoBase64 = "";
    private Uri photoUri = null;
    /**
     * Memoized decode of photoUri or photoBase64. Anything that changes the photo source must null
     * it, or loadPhotoBitmap keeps returning the old image.
     */
    private Bitmap photoBitmap;
    private String nickname;
    private List<String> allowedServiceAreas = new ArrayList<>();
    private String nowContextId;
    private String nowContextName;
    private boolean careCompanionEnrolled;
    private int colorIndex;
    private String photoBlobResourceTicket;
    private FeatureLoadStatus featureLoadStatus;

    //Indicates whether this patient is the caller's self-proxy
    private boolean selfProxy;
    private boolean launchedForThisContext;
    public boolean isSelfProxy() {return selfProxy;}


    @Override
    public String getNowContextId() {
        return nowContextId;
    }

    @Override
    public void setNowContextId(String nowContextId) {
        this.nowContextId = nowContextId;
    }

    @Override
    public FeatureLoadStatus getFeatureLoadStatus() {
        // Reads the live status that Session keeps per account ID and reports UNKNOWN when Session
        // has none. The featureLoadStatus field is consulted only through the boolean overload.
        return ValueDefaults.firstNonNull(Session.getFeatureLoadStatus(accountId), FeatureLoadStatus.UNKNOWN);
    }

    @Override
    public String getNickname() {
        // A nickname of null or "" falls through to getFullname, so callers always get some name
        // when one is known.
        if (!TextUtils2.isEmpty(nickname)) {
            return nickname;
        }
        return getFullname();
    }

    @Override
    public Bitmap getPhoto(Context context, boolean useFallbackPhotoIfEmpty, final IWPPersonPhotoListener photoListener) {
        // Adapts the public photo listener onto the image loader listener. A null photoListener
        // still starts the load, but the results are dropped.
        return getPhoto(context, useFallbackPhotoIfEmpty, new IImageLoaderListener() {
            @Override
            public void onImageLoaded(BitmapDrawable bitmapDrawable, IImageDataSource imageDataSource) {
                if (photoListener != null) {
                    photoListener.onBitmapLoaded(bitmapDrawable.getBitmap());
                }
            }

            @Override
            public void onImageLoadFailed(IImageDataSource imageDataSource) {
                if (photoListener != null) {
                    photoListener.onBitmapFailedToLoad();
                }
            }
        });
    }

    @Override
    public Bitmap getPhoto(final Context context, boolean useFallbackPhotoIfEmpty, final IImageLoaderListener imageLoaderListener) {
        if (imageLoaderListener != null) {
            // The data source carries the server blob ticket and any locally decoded bitmap. The
            // loader reports the result through the callback, while the method itself returns
            // whatever createPhotoBitmap finds in the cache now.
            ImageLoader.loadImage(context, new PersonPhotoDataSource(this, photoBlobResourceTicket, loadPhotoBitmap(context)), new IImageLoaderListener() {
                @Override
                public void onImageLoaded(BitmapDrawable bitmapDrawable, IImageDataSource imageDataSource) {
                    imageLoaderListener.onImageLoaded(bitmapDrawable, imageDataSource);
                }

                @Override
                public void onImageLoadFailed(IImageDataSource imageDataSource) {
                    // On failure with fallback requested, an avatar with no photo is built from
                    // the patient's color and nickname at 150dp and reported as a successful load.
                    // The caller therefore never sees the failure.
                    if (useFallbackPhotoIfEmpty) {
                        int profilePictureSize = (int) (UiUtil.dpToPx(context, 150));

                        Bitmap finalImage =
                                UiUtil.createAvatarBitmap(
                                        context,
                                        null,
                                        PatientAccess.this.getColor(context),
                                        PatientAccess.this.getNickname(),
                                        profilePictureSize);

                            imageLoaderListener.onImageLoaded(new BitmapDrawable(context.getResources(), finalImage), imageDataSource);
                    }
                    else {
                        imageLoaderListener.onImageLoadFailed(imageDataSource);
                    }
                }
            });
        }
        // Runs whether or not a listener was given, so callers without a listener get only the
        // cached image, possibly wrapped as an avatar.
        return createPhotoBitmap(context, useFallbackPhotoIfEmpty);
    }

    @Override
    public IAuthenticationComponentAPI.FeatureLoadStatus getFeatureLoadStatus(boolean useStoredFeatureLoadStatus) {
        if (useStoredFeatureLoadStatus) {
            // True reads the value last stored through a constructor or updateFeatureLoadStatus.
            // False reads the Session copy instead, so the two can differ.
            return ValueDefaults.firstNonNull(featureLoadStatus, FeatureLoadStatus.UNKNOWN);
        } else {
            return getFeatureLoadStatus();
        }
    }

    @Override
    public Bitmap getPhoto(final Context context, final IImageLoaderListener imageLoaderListener) {
        return getPhoto(context, true, imageLoaderListener);
    }

    @Override
    public void updateFeatureLoadStatus(FeatureLoadStatus featureLoadStatus) {
        this.featureLoadStatus = featureLoadStatus;
    }

    @Override
    public IDType getAccountIDType() {
        return ValueDefaults.firstNonNull(accountIdType, IDType.UNKNOWN);
    }

    @Override
    public String getNickname(Context context, boolean withRefusalText) {
        String nickname = null;
        if(withRefusalText) {
            // Only this branch asks PatientDisplayNames for the name. If it returns null or "", or
            // if refusal text was not requested, the plain nickname chain is used.
            nickname = PatientDisplayNames.getDisplayName(context, this, true);
        }
        return StringUtils.isNullOrEmpty(nickname) ? getNickname() : nickname;
    }

    @Override
    public void updateNickname(String nickname) {
        this.nickname = nickname;
    }

    @Override
    public void updatePhoto(Bitmap photo) {
        // A null photo also blanks photoBase64 so loadPhotoBitmap cannot decode the old inline
        // photo again. The ticket is dropped in every case, so later data sources no longer point
        // at the server blob.
        this.photoBitmap = photo;
        if (this.photoBitmap == null) {
            this.photoBase64 = "";
        }

        this.photoBlobResourceTicket = null;
    }

    @Override
    public void updateColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    @Override
    public boolean isCareCompanionEnrolled() {
        return careCompanionEnrolled;
    }

    /**
     * @return The service areas allowed for this patient account
     */
    public List<String> getAllowedServiceAreas()
    {
        return allowedServiceAreas;
    }

    /**
     * @return The list of features that are currently enabled for this patient account
     */
    public Set<String> getEnabledFeatures()
    {
        return enabledFeatures;
    }

    /**
     * @return The home URL for this patient account
     */
    public String getHomeUrl()
    {
        return homeUrl;
    }

    /**
     * @return The legal name of the patient account holder
     */
    public String getLegalName()
    {
        // Never returns null, which lets getFullname and the name fallbacks compare against ""
        // safely.
        return legalName == null ? "" : legalName;
    }

    /**
     * @return The till date of the patient's access, formatted for display.
     */
    public String getTillDateDisplayString(Context context)
    {
        return formatTillDate(context, DateUtil.DateFormatType.FULL);
    }

    /**
     * @return The till date of the patient's access, formatted with the given format.
     */
    public String formatTillDate(Context context, DateUtil.DateFormatType dateFormat)
    {
        String tillDateDisplayString;
        // A parsed ISO date wins and is formatted for the locale. Without it the raw server text
        // is shown as is, and with neither the result is "".
        if (tillDate != null)
        {
            tillDateDisplayString = DateUtil.formatDateType(context, tillDate, dateFormat);
        } else
        {
            tillDateDisplayString = tillDateText == null ? "" : tillDateText;
        }

        return tillDateDisplayString;
    }

    /**
     * @return The status of the patient's MyChart account access.
     */
    public AccessStatus getStatus()
    {
        return status;
    }

    /**
     * @return The index of the patient account
     */
    @Override
    public int getPatientIndex()
    {
        return patientIndex;
    }

    /**
     * Gets the photo that the server sent for the patient. Tries to load the photo into a bitmap from a Uri, then from a Base64 string
     * @param context The current Context
     * @return a Bitmap of the patient's photo. Will be null if the photo wasn't able to be loaded.
     */
    private Bitmap loadPhotoBitmap(Context context) {
        // Returns the memo first. Otherwise a Uri takes precedence over Base64, and the result is
        // stored back into photoBitmap. It stays null when neither source is set.
        if (photoBitmap != null) {
            return photoBitmap;
        }

        if (photoUri != null) {
            // Load bitmap from Uri
            photoBitmap = StreamUtils.loadBitmap(context, photoUri);
        } else if (!TextUtils2.isEmpty(this.photoBase64)) {
            // Load bitmap from Base64 string
            byte[] bytes = Base64.decode(this.photoBase64, Base64.DEFAULT);
            // decodeByteArray returns null for bytes that are not an image, so the memo stays null
            // and the next call tries again.
            photoBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }

        return photoBitmap;
    }

    /**
     * Gets the patient's image from the image cache, optionally drawn as a complete profile picture.
     * @param context The current Context
     * @param useCompletePhoto True if the complete profile picture should be created, false if not
     * @return A patient Bitmap. May be null if the patient doesn't have a photo.
     */
    private Bitmap createPhotoBitmap(Context context, boolean useCompletePhoto) {
        // Looks up only the loader's cache and never waits on a network load. With
        // useCompletePhoto the result, possibly null, is wrapped into a 150dp avatar with the
        // patient's color and nickname.
        Bitmap photoBitmap = ImageLoader.getCachedImage(new PersonPhotoDataSource(this, this.photoBlobResourceTicket, loadPhotoBitmap(context)));

        if (useCompletePhoto) {
            int profilePictureSize = (int)(UiUtil.dpToPx(context, 150));

            photoBitmap = UiUtil.createAvatarBitmap(
                    context,
                    photoBitmap,
                    getColor(context),
                    getNickname(),
                    profilePictureSize);
        }

        return photoBitmap;
    }

    /**
     * Deletes any photo that has been cached for this particular account.
     */
    private void clearCachedPhoto() {
        // Remove the stored photo for this account
        AppPreferences.remove(StreamUtils.getPhotoKey(accountId));
    }

    /**
     * Clears any cached photo for this PatientAccess
     */
    public void invalidatePhoto() {
        // Clears the memo so the next load re-reads photoUri or photoBase64. The cache entry is
        // removed through a data source built from this patient alone, with no ticket or bitmap.
        photoBitmap = null;
        ImageLoader.removeCachedImage(new PersonPhotoDataSource(this, null, null));
    }

    public void setPhotoUri(Uri pictureUri) {
        // Blanking photoBase64 means that clearing the Uri later leaves no inline photo to fall
        // back on. The invalidate makes the new Uri take effect on the next load.
        this.photoUri = pictureUri;
        this.photoBase64 = "";
        invalidatePhoto(); // Clear any cached image for this patient
    }

    /**
     * @return Whether this PatientAccess has been launched for this context
     */
    public boolean isLaunchedForThisContext()
    {
        return launchedForThisContext;
    }

    /**
     * @return Whether this PatientAccess admitted or not
     */
    @Override
    public boolean isAdmitted() { return admitted; }

    /**
     * @return Whether this patient is in the emergency department
     */
    @Override
    public boolean isInED()
    {
        return inED;
    }

    /**
     * @return Whether this patient has any allowed service areas
     */
    public boolean hasAllowedServiceAreas()
    {
        return allowedServiceAreas.size() > 0;
    }

    /**
     * @return The patient's name
     */
    @Override
    public String getName()
    {
        return name == null ? "" : name;
    }


    /**
     * @return The patient's name, or the legal name if the name is empty
     */
    @Override
    public String getFullname()
    {
        // Example: a name of "" with a legal name of "Pat Lee" gives "Pat Lee". A name of "Pat"
        // gives "Pat".
        return !StringUtils.isNullOrEmpty(getName())? getName() : getLegalName();
    }

    @Override
    public String getWPRID() {
        return getAccountId();
    }

    @Override
    public String getIdentifier() {
        return getWPRID();
    }

    @Override
    public String getEncryptedIdentifier() {
        return encryptedAccountId == null ? "" : encryptedAccountId;
    }

    /**
     * Returns the patient's bubble color.
     *
     * @param context The current {@link Context}.
     * @return The computed color.
     */
    @Override
    public int getColor(Context context) {
        int ret;

        OrganizationContext organizationContext = ContextProvider.getInstance().getOrganizationContext();
        // Server branding is used only when all four checks pass: an organization context, an
        // organization, home page support and a web server. Otherwise the color comes from the
        // account ID alone.
        if (organizationContext != null && organizationContext.getOrganization() != null
                && organizationContext.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE) && Session.getWebServer() != null) {
            // We confirmed that this organization supports home page.
            // Get the color if the color index is valid.
            // otherwise
            // get the color for the patient
            ret = Session.getWebServer().getBrandingConfig().getColorForIndex(context, colorIndex);
            // A 0 from getColorForIndex is treated as no color for that index, so the branding's
            // per-patient default is used instead.
            if (ret == 0) {
                ret = Session.getWebServer().getBrandingConfig().getDefaultColor(context, this);
            }
        } else {
            // Server colors are not used for the organization (or we don't know). Fallback.
            ret = ActivityUtil.getFallbackColor(context, getAccountId());
        }
        return ret;
    }

    /**
     * Returns the text color that should be used to contrast against the patient's
     * bubble color.
     *
     * @param context The current {@link Context}.
     * @return The computed color.
     */
    @Override
    public int getTextColor(Context context) {
        int ret;

        OrganizationContext organizationContext = ContextProvider.getInstance().getOrganizationContext();
        // Uses the same gate as getColor, so the text color always comes from the same source as
        // the bubble color it must contrast with.
        if (organizationContext != null && organizationContext.getOrganization() != null
                && organizationContext.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE) && Session.getWebServer() != null) {
            // We confirmed that this organization supports home page.
            // Get the color if the color index is valid.
            // otherwise
            // get the color for the patient
            ret = Session.getWebServer().getBrandingConfig().getTextColorForIndex(context, colorIndex);
            if (ret == 0) {
                ret = Session.getWebServer().getBrandingConfig().getDefaultTextColor(context, this);
            }
        } else {
            // No organization or we don't want theme colored homepage bubbles.
            ret = MyChartBrandingConfiguration.getTextColorFor(ActivityUtil.getFallbackColor(context, getAccountId()));
        }
        return ret;
    }

    public PatientAccess() {
        // Empty strings here keep getters and equals safe. The feature sets are left null, though,
        // and writeToParcel turns them into empty arrays.
        accountId = "";
        encryptedAccountId = "";
        disabledFeatures = null;
        enabledFeatures = null;
        homeUrl = "";
        admitted = false;
        inED = false;
        name = "";
        legalName = "";
        needsDataFromHomeDeployment = false;

        status = AccessStatus.ACTIVE;
        tillDateText = null;
        tillDate = null;

        selfProxy = false;
        careCompanionEnrolled = false;

        nowContextId = null;
        nowContextName = "";

        needsDataFromHomeDeployment = false;
        launchedForThisContext = false;

        featureLoadStatus = FeatureLoadStatus.UNKNOWN;
        accountIdType = IDType.UNKNOWN;
    }

    /**
     * Creates a PatientAccess object using the server's response to an AuthenticateRequest
     * @param authenticateResponse A server response to an AuthenticateRequest that this object is created from.
     */
    public PatientAccess(AuthenticateResponse authenticateResponse)
    {
        // A null response leaves every field at its initializer value: patientIndex -1,
        // photoBase64 "", an empty service area list, and null or false elsewhere.
        if (authenticateResponse == null)
        {
            return;
        }

        accountId = authenticateResponse.getAccountId();
        disabledFeatures = authenticateResponse.getDisabledFeatures();
        enabledFeatures = authenticateResponse.getEnabledFeatures();
        homeUrl = authenticateResponse.getHomeUrl();
        admitted = authenticateResponse.isAdmitted();
        inED = authenticateResponse.isInED();
        name = authenticateResponse.getName();
        legalName = authenticateResponse.getLegalName();
        needsDataFromHomeDeployment = false;

        status = AccessStatus.ACTIVE;
        tillDateText = null;
        tillDate = null;

        // Accounts from an authenticate response always get index 0.
        patientIndex = 0;
        photoBase64 = authenticateResponse.getPhotoBase64();
        nickname = authenticateResponse.getNickname();
        allowedServiceAreas = authenticateResponse.getAllowedServiceAreas();
        nowContextId = authenticateResponse.getNowContextId();
        nowContextName = authenticateResponse.getNowContextName();
        careCompanionEnrolled = authenticateResponse.isCareCompanionEnrolled();
        colorIndex = authenticateResponse.getColorIndex();

        featureLoadStatus = authenticateResponse.getFeatureLoadStatus();
        accountIdType = authenticateResponse.getAccountIDType();
    }

    public PatientAccess(com.brivitra.patientengagement.authentication.login.models.PatientAccess patientAccess, int patientIndex) {
        this.accountId = patientAccess.getAccountID();
        this.encryptedAccountId = patientAccess.getEncryptedAccountID();
        // The features are copied into new sets, so this path always leaves non-null sets, even
        // when the feature information or either list is missing.
        disabledFeatures = new HashSet<>();
        enabledFeatures = new HashSet<>();

        if (patientAccess.getFeatureInformation() != null) {
            if (patientAccess.getFeatureInformation().getDisabledFeatures() != null) {
                disabledFeatures.addAll(patientAccess.getFeatureInformation().getDisabledFeatures());
            }

            if (patientAccess.getFeatureInformation().getEnabledFeatures() != null) {
                enabledFeatures.addAll(patientAccess.getFeatureInformation().getEnabledFeatures());
            }
        }

        featureLoadStatus = patientAccess.getFeatureLoadStatus();
        accountIdType = patientAccess.getAccountIDType();
        homeUrl = patientAccess.getHomeURL();
        admitted = patientAccess.isAdmitted();
        inED = patientAccess.isInED();
        name = patientAccess.getName();
        legalName = patientAccess.getLegalName();
        needsDataFromHomeDeployment = patientAccess.isNeedsDataFromHomeDeployment();
        // The status is lower-cased before lookup. A missing status passes "" to fromValue.
        status = AccessStatus.fromValue(patientAccess.getStatus() != null ? patientAccess.getStatus().toLowerCase() : "");
        tillDateText = patientAccess.getTillDate();
        tillDate = DateUtil.parseDate(patientAccess.getTillDateISO(), DateUtil.DateFormatType.SERVER_DATE);
        this.patientIndex = patientIndex;
        photoBase64 = patientAccess.getPhotoBase64();
        photoBlobResourceTicket = patientAccess.getPhotoBlobResourceTicket();
        // The login model's display name becomes the nickname. nowContextName is not set by this
        // constructor and stays null until written to a Parcel, where it becomes "".
        nickname = patientAccess.getDisplayName();
        if (patientAccess.getAllowedServiceAreas() != null) {
            // Arrays.asList wraps the server array as a fixed-size list. With no array, the
            // initial empty ArrayList is kept.
            allowedServiceAreas = Arrays.asList(patientAccess.getAllowedServiceAreas());
        }
        nowContextId = patientAccess.getNowContextID();
        careCompanionEnrolled = patientAccess.isCareCompanionEnrolled();
        colorIndex = patientAccess.getColorIndex();
        selfProxy = patientAccess.isSelfProxy();
        launchedForThisContext = patientAccess.isLaunchedForThisContext();
    }

    protected PatientAccess(Parcel in) {
        // Photo data is not parceled except for the Uri, so a restored instance must load its
        // photo again from the Uri or the cache.
        photoBase64 = "";
        photoUri = null;
        // Reads must follow writeToParcel field for field in the same order. A single added or
        // reordered write shifts every later read.
        accountId = in.readString();
        homeUrl = in.readString();
        name = in.readString();
        legalName = in.readString();
        tillDateText = in.readString();

        long tillDateVal = in.readLong();
        // -1 is the marker writeToParcel uses for a missing tillDate, so tillDate stays null here.
        if (tillDateVal != -1) {
            tillDate = new Date(tillDateVal);
        }

        // writeToParcel always writes an enum name, with null mapped to ACTIVE, so valueOf
        // receives a valid constant.
        status = AccessStatus.valueOf(in.readString());

        enabledFeatures = new HashSet<>(Arrays.asList(in.createStringArray()));
        disabledFeatures = new HashSet<>(Arrays.asList(in.createStringArray()));
        nickname = in.readString();
        patientIndex = in.readInt();
        String uriString = in.readString();
        photoUri = !TextUtils2.isEmpty((uriString)) ? Uri.parse(uriString) : null;
        // Appends into the initializer's empty ArrayList, which is why that field must be
        // initialized before this line.
        in.readStringList(allowedServiceAreas);
        // The length must equal the six booleans written, and the indexes follow the same order as
        // the array in writeToParcel.
        boolean[] readBooleans = new boolean[6];
        in.readBooleanArray(readBooleans);
        admitted = readBooleans[0];
        needsDataFromHomeDeployment = readBooleans[1];
        selfProxy = readBooleans[2];
        inED = readBooleans[3];
        careCompanionEnrolled = readBooleans[4];
        launchedForThisContext = readBooleans[5];
        nowContextId = in.readString();
        nowContextName = in.readString();
        colorIndex = in.readInt();
        // The ordinals written by writeToParcel are turned back into constants through fromValue,
        // so both sides must agree on the numbering.
        featureLoadStatus = FeatureLoadStatus.fromValue(in.readInt());
        accountIdType = IDType.fromValue(in.readInt());
        encryptedAccountId = in.readString();
    }

    @Override
    public void parseXml(XmlPullParser parser, String startTag) throws IOException, XmlPullParserException {
        int eventType = parser.next();
        String tagName;

        // Walks events until the parser leaves the element named by startTag. Each case consumes
        // its own text or child list before the next parser.next().
        while (XmlUtil.isInElement(parser, eventType, startTag))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                tagName = TextUtils2.cleanString(XmlUtil.getLocalName(parser));

                // The case labels are lower case, so a tag matches only when cleanString yields
                // that exact lower-case form.
                switch (tagName)
                {
                    case "accountid":
                        accountId = parser.nextText();
                        break;
                    case "disabledfeatures":
                        disabledFeatures = new HashSet<>();
                        // Each feature list replaces the previous set rather than merging into it.
                        XmlUtil.readStringList(parser, eventType, disabledFeatures, "DisabledFeatures");
                        break;
                    case "enabledfeatures":
                        enabledFeatures = new HashSet<>();
                        XmlUtil.readStringList(parser, eventType, enabledFeatures, "EnabledFeatures");
                        break;
                    case "homeurl":
                        homeUrl = parser.nextText();
                        break;
                    case "isadmitted":
                        admitted = Boolean.parseBoolean(parser.nextText());
                        break;
                    case "isined":
                        inED = Boolean.parseBoolean(parser.nextText());
                        break;
                    case "name":
                        name = parser.nextText();
                        break;
                    case "legalname":
                        legalName = parser.nextText();
                        break;
                    case "needsdatafromhomedeployment":
                        needsDataFromHomeDeployment = Boolean.parseBoolean(parser.nextText());
                        break;
                    case "status":
                        String statusString = parser.nextText();
                        // Both an empty status and one that fromValue rejects with an exception
                        // become ACTIVE, so a bad value never aborts the parse.
                        if (TextUtils2.isEmpty(statusString))
                        {
                            status = AccessStatus.ACTIVE;
                        } else
                        {
                            try
                            {
                                status = AccessStatus.fromValue(statusString);
                            } catch (Exception ex)
                            {
                                status = AccessStatus.ACTIVE;
                            }
                        }
                        break;
                    case "tilldate":
                        tillDateText = parser.nextText();
                        break;
                    case "tilldateiso":
                        tillDate = DateUtil.parseDate(parser.nextText(), DateUtil.DateFormatType.SERVER_DATE);
                        break;
                    case "photo":
                        photoBase64 = parser.nextText();
                        // A new photo was received, so clear the old one
                        if (!StringUtils.isNullOrEmpty(photoBase64))
                        {
                            clearCachedPhoto();
                        }

                        break;
                    case "displayname":
                        // HTML is stripped from the display name before it becomes the nickname
                        // shown to users.
                        nickname = TextUtils2.stripHtml(parser.nextText());
                        break;
                    case "allowedserviceareas":
                        // Unlike the feature sets, the service areas are appended to the existing
                        // list, so parsing the same XML twice would add duplicate entries.
                        XmlUtil.readStringList(parser, eventType, allowedServiceAreas, "allowedserviceareas");
                        break;
                    case "nowcontextid":
                        nowContextId = parser.nextText();
                        break;
                    case "colorindex":
                        // Text that is not an integer throws NumberFormatException out of
                        // parseXml.
                        colorIndex = Integer.parseInt(parser.nextText());
                        break;
                    case "isselfproxy":
                        selfProxy = Boolean.parseBoolean(parser.nextText());
                        break;
                    case "iscarecompanionenrolled":
                        careCompanionEnrolled = Boolean.parseBoolean(parser.nextText());
                        break;
                    default:
                        // Unknown tag, ignore it
                        break;
                }
            }
            eventType = parser.next();
        }
    }

    /**
     * same accountId same object
     */
    @Override
    public boolean equals(Object obj) {
        if(this == obj)
            return true;
        if(!( obj instanceof PatientAccess))
            return false;

        // getAccountId maps null to "", so two accounts with no ID compare equal.
        return ((PatientAccess) obj).getAccountId().equals(getAccountId());
    }

    /**
     * System hashCode
     */
    @Override
    public int hashCode() {
        // Uses the same key as equals. Example: an ID of "" hashes to 403 + 0 = 403.
        return 31*13 + getAccountId().hashCode();// 31 & 13 are prime
    }

    @Override
    public String toString()
    {
        StringBuilder accountStringBuilder = new StringBuilder();
        // Builds an XML-like fragment with the ID, home URL, name, status and both feature lists,
        // each feature on its own tab-indented line.
        accountStringBuilder.append("<AccountID>").append(accountId).append("</AccountID>\n");
        accountStringBuilder.append("<HomeURL>").append(homeUrl).append("</HomeURL>\n");
        accountStringBuilder.append("<Name>").append(name).append("</Name>\n");
        accountStringBuilder.append("<Status>").append(status).append("</Status>\n");
        accountStringBuilder.append("<DisabledFeatures>\n");
        for (String feature : disabledFeatures)
        {
            accountStringBuilder.append("\t<Feature>").append(feature).append("</Feature>\n");
        }
        accountStringBuilder.append("</DisabledFeatures>\n");
        accountStringBuilder.append("<EnabledFeatures>\n");
        for (String feature : enabledFeatures)
        {
            accountStringBuilder.append("\t<Feature>").append(feature).append("</Feature>\n");
        }
        accountStringBuilder.append("</EnabledFeatures>");

        return accountStringBuilder.toString();
    }

    /**
     * @return The account ID of the current patient
     */
    @Override
    public String getAccountId() {
        return accountId == null ? "" : accountId;
    }

    /**
     * @return The alerts for the current PatientAccess
     */
    @Override
    public List getAlerts() {
        return AlertManager.getInstance().getAlerts(this);
    }

    /**
     * @return The web service URL for the specified UrlType, or null if the type is not Interconnect.
     */
    @Override
    public String getWebServiceUrl(UrlType urlType) {
        if (urlType == UrlType.Interconnect) {
            return MyChartManager.getUrlForWebServices(this);
        }
        else {
            return null;
        }
    }

    /**
     * @param featureId The ID of the feature
     * @return Whether the current patient has access to the feature given by the featureId
     */
    @Override
    public boolean hasSecurityPoint(String featureId) {
        // The ID is upper-cased before lookup, so "abc" matches a stored "ABC" but a stored "abc"
        // is never found.
        return this.getEnabledFeatures().contains(featureId.toUpperCase());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(accountId);
        out.writeString(homeUrl);
        out.writeString(name);
        out.writeString(legalName);
        out.writeString(tillDateText);
        out.writeLong(tillDate == null ? -1 : tillDate.getTime());

        // The local copy keeps the field unchanged while guaranteeing a non-null name for the
        // Parcel constructor's valueOf.
        AccessStatus status = this.status;
        if(status == null)
            status = AccessStatus.ACTIVE;
        out.writeString(status.name());

        // A null feature set, as the default constructor leaves it, is written as an empty array.
        out.writeStringArray(enabledFeatures == null ? new String[0] : enabledFeatures.toArray(new String[enabledFeatures.size()]));
        out.writeStringArray(disabledFeatures == null ? new String[0] : disabledFeatures.toArray(new String[disabledFeatures.size()]));
        out.writeString(nickname);
        out.writeInt(patientIndex);
        // A null Uri is written as "", which the Parcel constructor turns back into null.
        out.writeString(photoUri == null ? "" : photoUri.toString());
        out.writeStringList(allowedServiceAreas);
        out.writeBooleanArray(new boolean[] {
                admitted,
                needsDataFromHomeDeployment,
                selfProxy,
                inED,
                careCompanionEnrolled,
                launchedForThisContext
        });
        out.writeString(nowContextId);
        // A null context name is written as "", so a restored instance never has a null
        // nowContextName.
        out.writeString(nowContextName == null ? "" :nowContextName);
        out.writeInt(colorIndex);
        // The ordinal is written with UNKNOWN standing in for null, so the read side always gets a
        // valid number.
        out.writeInt(ValueDefaults.firstNonNull(featureLoadStatus, FeatureLoadStatus.UNKNOWN).ordinal());
        out.writeInt(ValueDefaults.firstNonNull(accountIdType, IDType.UNKNOWN).ordinal());
        out.writeString(encryptedAccountId);
    }

    /**
     * The required Parcelable factory. It delegates to the protected Parcel constructor, which
     * reads in writeToParcel order.
     */
    public static final Creator<PatientAccess> CREATOR = new Creator<PatientAccess>() {
        @Override
        public PatientAccess createFromParcel(Parcel in) {
            return new PatientAccess(in);
        }

        @Override
        public PatientAccess[] newArray(int size) {
            return new PatientAccess[size];
        }
    };

    /**
     * Gets the PatientAccess to be treated as an IWPPatient
     */
    @Override
    public IWPPatient asPatient() {
        return this;
    }

    /**
     * Gets the ProxyUser object for this patient
     */
    @Override
    public IWPUser asUser() {
        // A patient account is never a user, so callers must handle null here.
        return null;
    }

    /**
     * Sets the patient's nickname
     */
    public void setNickname(String value)
    {
        this.nickname = value;
    }

    /**
     * @return Whether the current patient is a proxy subject
     */
    @Override
    public boolean isProxySubject() {
        return Session.isPatientAccessible(this);
    }

    //region Names callers use
    public AccessStatus getAccessStatus() {
        return getStatus();
    }

    /** When access ends, for display. */
    public String getExpirationText(Context context) {
        return getTillDateDisplayString(context);
    }

    public String getAccessExpirationText(Context context) {
        return getTillDateDisplayString(context);
    }

    /** The nickname, or the full name if there is none. */
    public String getDisplayName(Context context) {
        return getNickname(context, false);
    }

    /**
     * Whether the patient chose not to share their record. The allowed service areas are what a
     * patient shares, not a refusal, and the patient accesses carry no refusals: none is refused.
     */
    public boolean hasRefusal() {
        return !getRefusals().isEmpty();
    }

    public boolean isAccessRefused() {
        return hasRefusal();
    }

    public List<String> getRefusals() {
        return java.util.Collections.<String>emptyList();
    }

    /** Whether this is the user's own record (not a proxy subject), or the user's self-proxy. */
    public boolean isSelf() {
        // Example: a non-proxy index gives true. A proxy index gives true only when selfProxy is
        // set, so a proxy subject who is not the user gives false.
        return !Session.isProxyIndex(getPatientIndex()) || isSelfProxy();
    }
    //endregion
}

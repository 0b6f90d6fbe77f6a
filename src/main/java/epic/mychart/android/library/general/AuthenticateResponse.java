/*
 * Holds the signed-in user's account data, copied field by field from the authentication service's
 * login response or rebuilt from an Android Parcel. It answers the user-facing interfaces it
 * implements: names, colours, photos, tokens and feature checks. Where the session has a patient
 * record, it defers to that patient from SessionState; otherwise it falls back to its own fields.
 * Feature availability is kept two ways: as string sets of enabled and disabled features, and as
 * yearly 64-bit masks whose bits are named by the nested Available*Features enums. writeToParcel
 * and the Parcel constructor must read and write the same fields in the same order.
 */
package epic.mychart.android.library.general;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.authentication.login.models.ValueDefaults;
import com.brivitra.patientengagement.authentication.models.SessionTicket;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.images.PersonPhotoDataSource;
import com.brivitra.patientengagement.core.inlineeducation.InlineEducationContextProvider;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.api.interfaces.IWPPersonPhotoListener;
import epic.mychart.android.library.api.interfaces.IWPUser;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.timer.IdleTimeoutManager;
import epic.mychart.android.library.timer.SessionIdleTimer;
import epic.mychart.android.library.utilities.ActivityUtil;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.MyChartHttpClient;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.SessionState;
import epic.mychart.android.library.utilities.StringValidator;
import epic.mychart.android.library.utilities.ThisDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * User information built from the login authentication response.
 */
public class AuthenticateResponse
        implements Parcelable, IWPUser, IPEUser
{
    /**
     * Android uses this to rebuild instances from a Parcel. createFromParcel hands the whole read
     * to the Parcel constructor, so any change to the field order belongs there and in
     * writeToParcel together.
     */
    public static final Creator<AuthenticateResponse> CREATOR = new Creator<AuthenticateResponse>()
    {
        @Override
        public AuthenticateResponse createFromParcel(Parcel in)
        {
            return new AuthenticateResponse(in);
        }

        @Override
        public AuthenticateResponse[] newArray(int size)
        {
            return new AuthenticateResponse[size];
        }
    };
    /**
     * Feature names from the response's feature information. Both sets start empty and stay empty
     * when the response has none. The 200 is only an initial capacity, not a limit.
     */
    private final Set disabledFeatures = new HashSet(200);
    /**
     * Checked by hasSecurityPoint. The getters return this live set itself, so a caller's changes
     * to it show up in every later check.
     */
    private final Set enabledFeatures = new HashSet(200);

    private String accountId;
    private String homeUrl;
    private String name;
    private String legalName;
    private String showTerms;
    /**
     * Ticket taken from the login response. isLoggedIn reads only whether it is non-null.
     */
    private SessionTicket ticket;
    private long ticketTimeout;
    private long deviceTimeout;
    /**
     * Each availableYYYYFeatures long is a bit mask. A feature is on when its bit from the
     * matching Available*Features enum is set in the value.
     */
    private long available2011Features;
    private long available2012Features;
    private long available2013Features;
    private long available2014Features;
    private long available2015Features;
    private long available2016Features;
    private long available2017Features;
    private long available2018Features;
    private long available2019Features;
    private long available2020Features;
    private long available2021Features;
    private long available2022Features;
    private long available2023Features;
    private long available2024Features;
    private boolean readOnlyServer;
    private boolean admitted;
    private boolean allowRxRefill;
    private boolean showNonProductionWarning;
    private boolean inED;
    private boolean finlandEnv;
    private boolean careCompanionEnrolled;
    private boolean canRedirectToPasswordReset;
    private boolean maxPasswordResetTriesReached;
    private boolean usingBluetoothBeacons;
    private boolean launchedForUserContext;
    private String displayName;
    private String brandingConfigurationUrl;
    private String bannerLogoFileName;
    private boolean restrictedToProxySubject;
    private String samlToken;
    private boolean requiresCopyrightLink;
    private String defaultLocale;
    private String serverPrimaryLocale;
    private IAuthenticationComponentAPI.FeatureLoadStatus featureLoadStatus;
    private IAuthenticationComponentAPI.IDType accountIdType;
    /**
     * The response constructor never sets this, so it is false unless read back from slot 14 of
     * the parcelled boolean array.
     */
    private boolean extraFlag;
    private String encryptedAccountId;
    private boolean twoFactorVerified;
    private com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse.TicketEncryptionMethod ticketEncryptionMethod;
    private TwoFactorAuthenticationStatus twoFactorStatus;
    private String twoFactorAllowedDestinations;
    private boolean allowTrustedDevices;
    private String maskedEmail;
    private String maskedPhone;
    /**
     * Starts as NoStatus, but a parcel that wrote null reads it back as null, so readers must
     * handle both.
     */
    private CommunityUtil.CommunityConsentStatus communityConsentStatus = CommunityUtil.CommunityConsentStatus.NoStatus;
    private ArrayList allowedServiceAreas = new ArrayList();
    private String nowContextID;
    private ArrayList allowedHosts = new ArrayList();
    private String ssoUsernameForCache;
    /**
     * Defaults to true for the no-argument constructor. getPatient only looks up a patient access
     * while this is true.
     */
    private boolean isPatient = true;
    /**
     * Base64 text of the user's photo. An empty string means there is no embedded photo, and
     * decodePhoto then returns null.
     */
    private String photoBase64 = "";
    private String photoBlobResourceTicket;
    private int colorIndex;
    /**
     * Decoded photo or a photo set through updatePhoto. It is not written to the parcel, so after
     * recreation it is decoded again from photoBase64.
     */
    private Bitmap cachedPhoto;
    private String authUsername;
    private ArrayList allowedLocales = new ArrayList();

    //region Constructor
    public AuthenticateResponse()
    {
    }

    /**
     * Copies the login response into local fields. It also sets the shared
     * InlineEducationContextProvider, so building an instance changes global state. Nested
     * collections that may be null are skipped, but getShowTerms() and getTwoFactorStatus() are
     * dereferenced with no null check.
     */
    public AuthenticateResponse(com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse response)
    {
        super();

        // With no feature information, both feature sets stay empty and allowRxRefill stays false.
        if (response.getFeatureInformation() != null) {
            if (response.getFeatureInformation().getDisabledFeatures() != null) {
                disabledFeatures.addAll(response.getFeatureInformation().getDisabledFeatures());
            }

            if (response.getFeatureInformation().getEnabledFeatures() != null) {
                enabledFeatures.addAll(response.getFeatureInformation().getEnabledFeatures());
            }
        }

        accountId = response.getAccountID();
        encryptedAccountId = response.getEncryptedAccountID();
        homeUrl = response.getHomeUrl();
        name = response.getName();
        legalName = response.getLegalName();
        // Stored as the enum constant's name, so getShowTerms returns text such as the constant's
        // identifier, not the enum.
        showTerms = response.getShowTerms().name();
        ticket = response.getTicket();
        ticketTimeout = response.getTicketTimeout();
        deviceTimeout = response.getDeviceTimeout();
        isPatient = response.isPatient();
        readOnlyServer = response.isReadOnlyServer();
        admitted = response.isAdmitted();
        inED = response.isInED();
        if (response.getFeatureInformation() != null) {
            allowRxRefill = response.getFeatureInformation().isAllowRxRefill();
        }
        showNonProductionWarning = response.isShowNonProductionWarning();
        available2011Features = response.getAvailable2011Features();
        available2012Features = response.getAvailable2012Features();
        available2013Features = response.getAvailable2013Features();
        available2014Features = response.getAvailable2014Features();
        available2015Features = response.getAvailable2015Features();
        available2016Features = response.getAvailable2016Features();
        available2017Features = response.getAvailable2017Features();
        available2018Features = response.getAvailable2018Features();
        available2019Features = response.getAvailable2019Features();
        available2020Features = response.getAvailable2020Features();
        available2021Features = response.getAvailable2021Features();
        available2022Features = response.getAvailable2022Features();
        available2023Features = response.getAvailable2023Features();
        available2024Features = response.getAvailable2024Features();
        // Every fresh login starts with the second factor unverified. Only setTwoFactorVerified or
        // a parcel restore can make it true.
        twoFactorVerified = false;
        ticketEncryptionMethod = response.getMethod();
        // Maps through the numeric code rather than by type. A code this enum lacks becomes
        // Unknown (see getEnum), which isFullyAuthenticated treats as needing no second factor.
        twoFactorStatus = TwoFactorAuthenticationStatus.getEnum(response.getTwoFactorStatus().getValue());
        twoFactorAllowedDestinations = response.getTwoFactorAllowedDestinations();
        allowTrustedDevices = response.isAllowTrustedDevices();
        maskedEmail = response.getMaskedEmail();
        maskedPhone = response.getMaskedPhone();
        displayName = response.getDisplayName();
        communityConsentStatus = CommunityUtil.CommunityConsentStatus.getEnum(response.getCommunityConsentStatus());
        finlandEnv = response.isFinlandEnv();
        // Response arrays are appended to the lists created with the fields. A null array leaves
        // the list empty instead of null.
        if (response.getAllowedServiceAreas() != null) {
            allowedServiceAreas.addAll(Arrays.asList(response.getAllowedServiceAreas()));
        }
        nowContextID = response.getNowContextID();
        if (response.getAllowedHosts() != null) {
            allowedHosts.addAll(Arrays.asList(response.getAllowedHosts()));
        }
        ssoUsernameForCache = response.getSsoUsernameForCache();
        careCompanionEnrolled = response.isCareCompanionEnrolled();
        brandingConfigurationUrl = response.getMyChartBrandingConfigurationUrl();
        photoBase64 = response.getPhotoBase64();
        photoBlobResourceTicket = response.getPhotoBlobResourceTicket();
        colorIndex = response.getColorIndex();
        canRedirectToPasswordReset = response.canRedirectToPasswordReset();
        maxPasswordResetTriesReached = response.isMaxPasswordResetTriesReached();
        usingBluetoothBeacons = response.isUsingBluetoothBeacons();
        authUsername = response.getAuthUsername();
        restrictedToProxySubject = response.getIsRestrictedToProxySubject();
        samlToken = response.getSamlToken();
        requiresCopyrightLink = response.requiresCopyrightLink();
        if (response.getAllowedLocales() != null) {
            allowedLocales.addAll(Arrays.asList(response.getAllowedLocales()));
        }
        defaultLocale = response.getDefaultLocale();
        serverPrimaryLocale = response.getServerPrimaryLocale();
        bannerLogoFileName = response.getBannerLogoFileName();
        // This call runs on both branches, so every login sets the enabled education types.
        // Missing flags pass an empty list rather than leaving the earlier setting alone.
        if (response.getEducationContentSourceFlags() != null) {
            InlineEducationContextProvider.getInstance().setEnabledTypes(Arrays.asList(response.getEducationContentSourceFlags()));
        } else {
            InlineEducationContextProvider.getInstance().setEnabledTypes(new ArrayList<>());
        }
        launchedForUserContext = response.getLaunchedForTheUserContext();
        featureLoadStatus = response.getFeatureLoadStatus();
        accountIdType = response.getAccountIDType();
    }
    //endregion

    //region Parcelable Methods & Constructor
    public AuthenticateResponse(Parcel in)
    {
        // writeToParcel writes each set's size before the array itself. The size lets this side
        // allocate an array of exactly that length, which readStringArray(String[]) needs before
        // it can fill it.
        String[] temp = new String[in.readInt()];
        in.readStringArray(temp);
        disabledFeatures.clear();
        Collections.addAll(disabledFeatures, temp);

        temp = new String[in.readInt()];
        in.readStringArray(temp);
        enabledFeatures.clear();
        Collections.addAll(enabledFeatures, temp);

        // From here every read must match writeToParcel's write order exactly. Moving or adding
        // one read shifts every later field.
        accountId = in.readString();
        homeUrl = in.readString();
        name = in.readString();
        legalName = in.readString();
        showTerms = in.readString();

        // The SessionTicket class loader is passed so the nested Parcelable can be found when
        // unmarshalling.
        ticket = in.readParcelable(SessionTicket.class.getClassLoader());
        ticketTimeout = in.readLong();
        deviceTimeout = in.readLong();
        available2011Features = in.readLong();
        available2012Features = in.readLong();
        available2013Features = in.readLong();
        available2014Features = in.readLong();
        available2015Features = in.readLong();
        available2016Features = in.readLong();
        available2017Features = in.readLong();
        available2018Features = in.readLong();
        available2019Features = in.readLong();
        available2020Features = in.readLong();
        available2021Features = in.readLong();
        available2022Features = in.readLong();
        available2023Features = in.readLong();
        available2024Features = in.readLong();

        // The method is written with toString() and read back with valueOf(). The round trip only
        // works while toString() returns the constant's name.
        setTicketEncryptionMethod(com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse.TicketEncryptionMethod.valueOf(in.readString()));

        // Fifteen flags travel as one array. The slot numbers below must match their positions in
        // the bools array in writeToParcel (for example, slot 12 is restrictedToProxySubject and
        // slot 14 is extraFlag).
        boolean[] booleans = new boolean[15];
        in.readBooleanArray(booleans);

        isPatient = booleans[0];
        readOnlyServer = booleans[1];
        admitted = booleans[2];
        allowRxRefill = booleans[3];
        showNonProductionWarning = booleans[4];
        inED = booleans[5];
        finlandEnv = booleans[6];
        careCompanionEnrolled = booleans[7];
        canRedirectToPasswordReset = booleans[8];
        maxPasswordResetTriesReached = booleans[9];
        usingBluetoothBeacons = booleans[10];
        launchedForUserContext = booleans[11];
        displayName = in.readString();
        brandingConfigurationUrl = in.readString();
        bannerLogoFileName = in.readString();

        // readStringList fills the list instance created at field initialisation, so these lists
        // are never null after a restore.
        in.readStringList(allowedServiceAreas);
        nowContextID = in.readString();
        in.readStringList(allowedHosts);
        colorIndex = in.readInt();
        // This read and those at slots 13 and 14 come from the boolean array read earlier. They
        // are placed here only to mirror the field layout, and they consume nothing more from the
        // parcel.
        restrictedToProxySubject = booleans[12];

        samlToken = in.readString();
        requiresCopyrightLink = booleans[13];

        in.readStringList(allowedLocales);
        defaultLocale = in.readString();
        serverPrimaryLocale = in.readString();
        // The writer stores ordinal() of the value, or of UNKNOWN when the field is null. This
        // side decodes that integer with fromValue.
        featureLoadStatus = IAuthenticationComponentAPI.FeatureLoadStatus.fromValue(in.readInt());
        accountIdType = IAuthenticationComponentAPI.IDType.fromValue(in.readInt());
        extraFlag = booleans[14];
        encryptedAccountId = in.readString();
        authUsername = in.readString();
        maskedEmail = in.readString();
        maskedPhone = in.readString();
        // Written as 1 or 0 rather than in the boolean array, so this single int must stay in this
        // position.
        allowTrustedDevices = in.readInt() != 0;
        twoFactorAllowedDestinations = in.readString();
        String consentStatus = in.readString();
        // A null consent status survives the round trip as null; any other value is restored
        // through valueOf of its name.
        communityConsentStatus = consentStatus == null ? null : CommunityUtil.CommunityConsentStatus.valueOf(consentStatus);
        ssoUsernameForCache = in.readString();
        photoBase64 = in.readString();
        photoBlobResourceTicket = in.readString();
        String twoFactor = in.readString();
        twoFactorStatus = twoFactor == null ? null : TwoFactorAuthenticationStatus.valueOf(twoFactor);
        // Restored here, unlike the response constructor, so a user who passed the second factor
        // keeps that state across a parcel round trip.
        twoFactorVerified = in.readInt() != 0;
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        // The write order here is the contract the Parcel constructor reads by. Each set is
        // written as a count followed by the string array.
        parcel.writeInt(disabledFeatures.size());
        //noinspection unchecked
        final String[] announcementArray = (String[]) disabledFeatures.toArray(new String[disabledFeatures.size()]);
        parcel.writeStringArray(announcementArray);

        parcel.writeInt(enabledFeatures.size());
        //noinspection unchecked
        final String[] enabledFeaturesArray =
                (String[]) enabledFeatures.toArray(new String[enabledFeatures.size()]);
        parcel.writeStringArray(enabledFeaturesArray);

        parcel.writeString(accountId);
        parcel.writeString(homeUrl);
        parcel.writeString(name);
        parcel.writeString(legalName);
        parcel.writeString(showTerms);
        parcel.writeParcelable(ticket, flags);
        parcel.writeLong(ticketTimeout);
        parcel.writeLong(deviceTimeout);
        parcel.writeLong(available2011Features);
        parcel.writeLong(available2012Features);
        parcel.writeLong(available2013Features);
        parcel.writeLong(available2014Features);
        parcel.writeLong(available2015Features);
        parcel.writeLong(available2016Features);
        parcel.writeLong(available2017Features);
        parcel.writeLong(available2018Features);
        parcel.writeLong(available2019Features);
        parcel.writeLong(available2020Features);
        parcel.writeLong(available2021Features);
        parcel.writeLong(available2022Features);
        parcel.writeLong(available2023Features);
        parcel.writeLong(available2024Features);

        // This is dereferenced with no null check, so writeToParcel needs a ticketEncryptionMethod
        // to have been set.
        parcel.writeString(getTicketEncryptionMethod().toString());

        // The array order fixes each flag's slot index: 0 isPatient through 11
        // launchedForUserContext, then 12 restrictedToProxySubject, 13 requiresCopyrightLink, 14
        // extraFlag.
        boolean[] bools = {isPatient, readOnlyServer, admitted, allowRxRefill, showNonProductionWarning, inED, finlandEnv, careCompanionEnrolled, canRedirectToPasswordReset, maxPasswordResetTriesReached, usingBluetoothBeacons, launchedForUserContext, restrictedToProxySubject, requiresCopyrightLink, extraFlag};
        parcel.writeBooleanArray(bools);

        parcel.writeString(displayName);
        parcel.writeString(brandingConfigurationUrl);
        parcel.writeString(bannerLogoFileName);

        parcel.writeStringList(allowedServiceAreas);
        parcel.writeString(nowContextID);
        parcel.writeStringList(allowedHosts);
        parcel.writeInt(colorIndex);

        parcel.writeString(samlToken);

        parcel.writeStringList(allowedLocales);
        parcel.writeString(defaultLocale);
        parcel.writeString(serverPrimaryLocale);
        // A null status or ID type is written as UNKNOWN's ordinal, so the reader always gets an
        // integer.
        parcel.writeInt(ValueDefaults.firstNonNull(featureLoadStatus, IAuthenticationComponentAPI.FeatureLoadStatus.UNKNOWN).ordinal());
        parcel.writeInt(ValueDefaults.firstNonNull(accountIdType, IAuthenticationComponentAPI.IDType.UNKNOWN).ordinal());

        parcel.writeString(encryptedAccountId);
        parcel.writeString(authUsername);
        parcel.writeString(maskedEmail);
        parcel.writeString(maskedPhone);
        parcel.writeInt(allowTrustedDevices ? 1 : 0);
        parcel.writeString(twoFactorAllowedDestinations);
        // Enums are written by name(), with null kept as null. The reader maps null back to null
        // and other names through valueOf.
        parcel.writeString(communityConsentStatus == null ? null : communityConsentStatus.name());
        parcel.writeString(ssoUsernameForCache);
        parcel.writeString(photoBase64);
        parcel.writeString(photoBlobResourceTicket);
        parcel.writeString(twoFactorStatus == null ? null : twoFactorStatus.name());
        parcel.writeInt(twoFactorVerified ? 1 : 0);
    }
    //endregion

    private void setTicketEncryptionMethod(com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse.TicketEncryptionMethod method)
    {
        ticketEncryptionMethod = method;
    }

    /**
     * Each constant's value is a single bit of the matching yearly mask. For example, if
     * getAvailable2014Features() is 0x12, then PatientEnteredFlowsheets (0x2) and Insurance (0x10)
     * are on and the others are off.
     */
    public enum Available2014Features
    {
        CustomFeatures(0x1),
        PatientEnteredFlowsheets(0x2),
        GetMedications(0x4),
        AutoWaitList(0x8),
        Insurance(0x10),
        GoogleFitMultiRow(0x20);

        final long _value;

        Available2014Features(long value)
        {
            _value = value;
        }

        public long getValue()
        {
            return _value;
        }
    }

    public enum Available2015Features
    {
        MobileOptimizedWeb(0x1),
        CheckMessageReply(0x2),
        NonPatientBilling(0x4);

        final long _value;

        Available2015Features(long value)
        {
            _value = value;
        }

        public long getValue()
        {
            return _value;
        }
    }

    /**
     * The values skip some bits (0x40 and 0x80 are absent), so a constant's ordinal is not its bit
     * position. Use getValue() for the mask. For example, 0x300 means PROVIDER_PHOTOS and
     * GET_PREFERENCES are both on.
     */
    public enum Available2016Features
    {
        PUSH_NOTIFICATIONS(0x1),
        CLINICAL_INFO(0x2),
        PREFERENCES_EDIT(0x4),
        ALERTS(0x8),
        SPLIT_MESSAGES(0x10),
        TEST_RESULTS_LIST(0x20),
        PROVIDER_PHOTOS(0x100),
        GET_PREFERENCES(0x200),
        PATIENT_FRIENDLY_NAME(0x400);

        final long _value;

        Available2016Features(long value)
        {
            _value = value;
        }

        public long getValue()
        {
            return _value;
        }
    }

    /**
     * This set starts at 0x2, with no constant for bit 0x1. TICKET_SCHEDULING is written without
     * the L suffix but still widens to a long mask of 0x80000.
     */
    public enum Available2017Features
    {
        MESSAGE_VIEWERS(0x2L),
        GEOLOCATION_SIGNIN(0x4L),
        VISIT_GUIDE(0x8L),
        APPOINTMENT_FDI_LINKS(0x10L),
        H2G_ENABLED(0x20L),
        PASSWORD_SERVICES(0x40L),
        EXTERNALBILLINGPAGE(0x80L),
        CARETEAM_SCHEDULING(0x100L),
        PATIENT_ESTIMATES(0x200L),
        MARK_HMTOPIC_COMPLETE(0x800L),
        MED_LEVEL_COMMENTS(0x1000L),
        MYC3_PERSONALIZATION(0x2000L),
        TODO(0x4000L),
        EVISIT(0x8000L),
        CAMPAIGNS(0x10000L),
        SHARE_EVERYWHERE(0x20000L),
        GOOGLE_FIT(0x40000L),
        TICKET_SCHEDULING(0x80000);

        final long _value;

        Available2017Features(long value)
        {
            _value = value;
        }

        public long getValue()
        {
            return _value;
        }
    }

    /**
     * Bit masks for the 2018 yearly value. Bits 0x800 and 0x2000 have no constant here, so a
     * response setting them affects no check made through this enum.
     */
    public enum Available2018Features
    {
        LOGOUT(0x1L),
        SENT_MESSAGES(0x2L),
        MO_BILLING(0x4L),
        COMMUNITY_MANAGE_EXTERNAL_ACCOUNTS(0x8L),
        MYC3_NOTIFICATION_SETTINGS(0x10L),
        ON_MY_WAY(0x20L),
        MO_SYMPTOMCHECKER(0x40L),
        RECENT_ENCOUNTER_ALERT(0x80L),
        MO_LETTERS(0x100L),
        WEB_ONLY_ALERT_JUMP(0x200L),
        TREATMENT_TEAM(0x400L),
        EDUCATION(0x1000L),
        HAPPENING_SOON(0x4000L),
        NEW_EMAIL_VALIDATE_API(0x8000L),
        PHARMACY_FILTERING(0x10000L),
        ENCOUNTER_PROBLEM_LIST(0x20000L),
        NPP_MOBILE_OPTIMIZED_JUMP(0x40000L),
        ENCOUNTERSPECIFIC_MEDICATIONS(0x80000L),
        ENABLE_SECONDARY_LOGIN_WITHOUT_PASSWORD(0x100000L),
        XORG_TELEHEALTH(0x200000L),
        MO_HAPPYTOGETHER(0x400000L),
        MO_PREMIUM_BILLING(0x800000L),
        MO_DIRECT_URL(0x1000000L),
        MYCVC_TIMEZONE_CUSTOMIZATION(0x2000000L);

        final long _value;

        Available2018Features(long value)
        {
            _value = value;
        }

        public long getValue()
        {
            return _value;
        }
    }

    /**
     * Bit masks for the 2019 yearly value. TREATMENT_TEAM also exists in the 2018 enum with a
     * different bit, so a check must pair each constant with its own year's mask.
     */
    public enum Available2019Features
    {
        SCREENINGS(0x1L),
        HomePage(0x2L),
        TwoFactorOptIn(0x4L),
        MO_MY_DOCUMENTS(0x8L),
        MO_MEDICATIONS(0x10L),
        HMScheduling(0x20L),
        CUSTOMER_SERVICE_MESSAGES(0x40L),
        PANEL_APPOINTMENTS(0x80L),
        Patient_Created_Task(0x100L),
        PushNotificationDeepLink(0x200L),
        TODO_PROGRESS(0x400L),
        NewCommunityConnectionAlert(0x800L),
        H2GActions(0x1000L),
        MYC3_TASK_TYPE_NOTIFICATIONS(0x2000L),
        H2GPPR2D2(0x4000L),
        UPCOMING_ED_VISITS(0x10000L),
        TREATMENT_TEAM(0x20000L),
        GENERIC_MO_JUMP(0x40000L),
        PAST_ADMISSIONS(0x80000L),
        H2GAffiliateBranding(0x100000L),
        H2GPP_ASYN_LOADING(0x200000L),
        UseHomePage(0x400000L);

        final long _value;

        Available2019Features(long value)
        {
            _value = value;
        }

        public long getValue()
        {
            return _value;
        }
    }

    public enum Available2020Features
    {
        MO_MESSAGES(0x1L),
        MO_SHORTCUT_PERSONALIZATION(0x2L),
        EXPLORE_MORE_AUDITING(0x4L),
        COVID_STATUS(0x8L),
        MO_CONTACT_VERIFICATION(0x10L),
        MO_TO_DO_CHANGE_DETAILS(0x20L),
        BRANDING_PATHS_LOOKUP(0x80L),
        TO_DO_PERSISTENT_QUESTIONNAIRES(0x200L);

        final long _value;

        Available2020Features(long value)
        {
            _value = value;
        }

        public long getValue()
        {
            return _value;
        }
    }

    public enum Available2021Features
    {
        TO_DO_PATIENT_CREATED_TASK_SECURITY_POINTS(0x0001L),
        UPCOMING_ORDERS(0x0008L),
        HP_REMOVE_FUN_ICONS(0x0010L),
        HOW_TO_VIDEOS(0x0020L),
        MO_PERSONAL_INFORMATION(0x0040L),
        MO_TO_DO(0x0100L),
        MO_IMMUNIZATIONS(0x0200L),
        MO_EDUCATION(0x0400L),
        COVID_PDF(0x0800L),
        PRELOGIN_COVID(0x1000L),
        EMMI_EDUCATION(0x2000L),
        COVID_REGISTRY_QUERY(0x8000L),
        HOME_PAGE_MENU_AUDIT(0x10000L),
        APPLE_WATCH_SNOWFLAKE(0x20000L),
        COVID_VACCINE_RECONCILIATION(0x40000L),
        COVID_TEST_RESULTS(0x100000L),
        COVID_CREDENTIALS_HOW_TO_VIDEO(0x400000L),
        COVID_STATUS_ALWAYS_ON(0x800000L);

        final long _value;

        Available2021Features(long value)
        {
            _value = value;
        }

        public long getValue()
        {
            return _value;
        }
    }

    /**
     * The wide hex literals are still plain single-bit longs; the leading zeros do not change
     * their value.
     */
    public enum Available2022Features
    {
        MO_TEST_RESULTS(0x0000000001L),
        H2GPP_WORKFLOW_UPDATE(0x0000000002L),
        ENCOUNTER_SUMMARY_PDF_DOWNLOAD(0x0000000004L),
        MO_EDUCATION_IP(0x0000000008L),
        APPOINTMENT_REQUESTS(0x0000000010L),
        H2G_COVID_VACCINE_SYNC(0x0000000020L),
        MSG_TYPE_SPECIFIC_SUBTOPICS(0x0000000040L),
        MO_COMMUNICATION_PREFERENCES(0x0000000100L),
        NEW_BDSD_QNR_SECURITY(0x0000000200L),
        ACCOUNT_DEACTIVATION(0x0000000800L),
        FEATURE_LIBRARY(0x0000001000L),
        ARRIVAL_EVENT_AUDIT(0x0000002000L),
        FEATURE_USAGE_LOGGING(0x0000004000L),
        MO_APPOINTMENT_ARRIVAL(0x0000008000L),
        MO_PROVIDER_DETAILS(0x0000010000L),
        TWO_FACTOR_INFO_FOR_LOGIN(0x0000040000L),
        SELF_REPORTED_CLINICAL_UPDATES(0x0000080000L);

        final long _value;

        Available2022Features(long value) {
            _value = value;
        }

        public long getValue() {
            return _value;
        }
    }

    public enum Available2023Features
    {
        MO_APPOINTMENT_TICKET_DECLINE(0x0000000010L),
        BDSD_MO_TEST_RESULTS(0x0000000040L),
        PERSONAL_NOTES(0x0000000100L),
        MO_PROVIDER_FINDER(0x0000000200L),
        NPP_FDI_LINK(0x0000010000L);

        final long _value;

        Available2023Features(long value) {
            _value = value;
        }

        public long getValue() {
            return _value;
        }
    }

    public enum Available2024Features
    {
        MO_TRACK_MY_HEALTH(0x000000000001L),
        MYCHART_CENTRAL(0x000000000004L),
        HEALTH_CONNECT(0x000000000010L),
        PAST_VISIT_DETAILS(0x000000000020L),
        MO_PAPERLESS_SETTINGS(0x000000000040L),
        REMOTE_PROXY_ACCESS(0x000000000080L),
        EXPANDED_HOMEPAGE_SHORTCUTS(0x000000000100L),
        PATIENT_ACCESS_UPDATES(0x000000000400L),
        MO_HEALTH_SUMMARY(0x000000000800L),
        OIDC_FEDERATED_LOGOUT(0x000000001000L),
        SECONDARY_LOGIN_OFF_SWITCH(0x000000002000L),
        VISITS_LIST_SECURITY(0x000000004000L),
        SHOULD_USE_ORG_LOGO_CE(0x000000008000L),
        MO_SHARE_EVERYWHERE(0x000000010000L),
        MYCHART_CENTRAL_ON(0x000000080000L),
        MYCHART_CENTRAL_DTC(0x000000100000L),
        DRIVING_DIRECTIONS_CONSENT_ENABLED(0x000000200000L),
        DECLUTTERED_QNR_NAVIGATION_BUTTONS(0x000000800000L);

        final long _value;

        Available2024Features(long value) {
            _value = value;
        }

        public long getValue() {
            return _value;
        }
    }

    /**
     * Uses no context and no alias, so it follows the same fallback chain as the two-argument form
     * with those inputs.
     */
    @Override
    public String getNickname()
    {
        return getNickname(null, false);
    }

    @Override
    public Bitmap getPhoto(Context context, boolean useFallback, final IWPPersonPhotoListener listener)
    {
        // Adapts the public photo listener to the internal image-loader callback. The listener
        // gets the raw Bitmap on success or a plain failure call. The return value is the same
        // bitmap produced synchronously by the main getPhoto.
        return getPhoto(context, useFallback, new IImageLoaderListener()
        {
            @Override
            public void onImageLoaded(@NonNull BitmapDrawable avatarBitmap, @NonNull IImageDataSource dataSource)
            {
                // A null listener is allowed. The adapter is still passed down, so the
                // asynchronous load runs and its result is simply dropped.
                if (listener != null)
                {
                    listener.onBitmapLoaded(avatarBitmap.getBitmap());
                }
            }

            @Override
            public void onImageLoadFailed(@NonNull IImageDataSource dataSource)
            {
                if (listener != null)
                {
                    listener.onBitmapFailedToLoad();
                }
            }
        });
    }

    /**
     * With a patient in context, the patient's nickname wins. Otherwise the chain is displayName,
     * then getFullname, which falls to name and then legalName, and finally "" because
     * getLegalName never returns null.
     */
    @Override
    public String getNickname(Context context, boolean showUserAlias)
    {
        IPEPatient patient = getPatient();

        // Without a patient in context, fall back to the display name and then the full name.
        String nickname;
        //noinspection ConstantConditions,ConstantConditions,ConstantConditions
        if (patient != null)
        {
            nickname = patient.getNickname(context, showUserAlias);
        }
        else
        {
            nickname = displayName;

            if (StringUtils.isBlank(nickname))
            {
                nickname = getFullname();
            }
        }
        return nickname;
    }

    @Override
    public Bitmap getPhoto(Context context, IImageLoaderListener listener)
    {
        // This overload always asks for the initials avatar fallback.
        return getPhoto(context, true, listener);
    }

    /**
     * Works on two tracks. With a listener, it starts an asynchronous load through ImageLoader
     * that reports later. In every case it also returns a bitmap at once, built from whatever is
     * cached, or null when there is nothing and no fallback is requested.
     */
    @Override
    public Bitmap getPhoto(final Context context,
                           final boolean useFallback,
                           final IImageLoaderListener listener)
    {
        if (listener != null)
        {
            // The data source carries both the blob ticket and any decoded embedded photo. The
            // loader can use either, depending on how PersonPhotoDataSource resolves them.
            ImageLoader.loadImage(
                    context,
                    new PersonPhotoDataSource(this, photoBlobResourceTicket, decodePhoto()),
                    new IImageLoaderListener()
                    {
                        @Override
                        public void onImageLoaded(@NonNull BitmapDrawable initialsBitmap, @NonNull IImageDataSource dataSource)
                        {
                            listener.onImageLoaded(initialsBitmap, dataSource);
                        }

                        @Override
                        public void onImageLoadFailed(@NonNull IImageDataSource dataSource)
                        {
                            // On failure with the fallback on, the listener still gets a success
                            // call, carrying a 150dp avatar made from this user's colour and
                            // nickname. So the caller sees onImageLoaded even though the photo
                            // failed.
                            if (useFallback)
                            {
                                int avatarSize = (int)UiUtil.dpToPx(context, 150);
                                Bitmap avatarBitmap = UiUtil.createAvatarBitmap(context, null, getColor(context), getNickname(), avatarSize);
                                listener.onImageLoaded(new BitmapDrawable(context.getResources(), avatarBitmap), dataSource);
                            }
                            else
                            {
                                listener.onImageLoadFailed(dataSource);
                            }
                        }
                    }
            );
        }

        // Runs even when a listener was given, so callers can show a cached or avatar image while
        // the asynchronous load is still going.
        return buildPhotoBitmap(context, useFallback);
    }

    /**
     * Decodes photoBase64 once and keeps the result in cachedPhoto. If the text is empty, it
     * returns null.
     */
    private Bitmap decodePhoto()
    {
        if (cachedPhoto != null)
        {
            return cachedPhoto;
        }

        // Create the photo bitmap, and cache it.
        if (!StringValidator.isEmpty(photoBase64))
        {
            // Malformed Base64 makes Base64.decode throw IllegalArgumentException, which reaches
            // the caller.
            byte[] photoData = Base64.decode(photoBase64, Base64.DEFAULT);
            // decodeByteArray returns null for bytes it cannot decode. cachedPhoto then stays
            // null, so the next call decodes again.
            cachedPhoto = BitmapFactory.decodeByteArray(photoData, 0, photoData.length);
        }

        return cachedPhoto;
    }

    /**
     * Gets whatever ImageLoader already holds for this user without starting a load. With the
     * fallback on, the result goes through createAvatarBitmap with a 150dp size, which receives
     * the cached photo, possibly null, to build the image.
     */
    private Bitmap buildPhotoBitmap(@NonNull Context context, boolean useFallback)
    {
        PersonPhotoDataSource dataSource = new PersonPhotoDataSource(this, photoBlobResourceTicket, decodePhoto());
        Bitmap photoBitmap = ImageLoader.getCachedBitmap(dataSource);

        if (useFallback)
        {
            int avatarSize = (int)UiUtil.dpToPx(context, 150);
            photoBitmap = UiUtil.createAvatarBitmap(context, photoBitmap, getColor(context), getNickname(), avatarSize);
        }

        return photoBitmap;
    }

    public void setTwoFactorVerified(boolean twoFactorVerified)
    {
        this.twoFactorVerified = twoFactorVerified;
    }

    public boolean isShowNonProductionWarning()
    {
        return showNonProductionWarning;
    }

    public String getBannerLogoFileName()
    {
        return bannerLogoFileName;
    }

    public int getColorIndex()
    {
        return colorIndex;
    }

    public CommunityUtil.CommunityConsentStatus getCommunityConsentStatus()
    {
        return communityConsentStatus;
    }

    public String getDefaultLocale()
    {
        return defaultLocale;
    }

    public long getDeviceTimeout()
    {
        return deviceTimeout;
    }

    /**
     * Returns the same live set as getDisabledFeatures, not a copy.
     */
    public Set getDisabledFeatures2()
    {
        return disabledFeatures;
    }

    public Set getEnabledFeatures2()
    {
        return enabledFeatures;
    }

    public String getHomeUrl()
    {
        return homeUrl;
    }

    public String getLegalName()
    {
        // Null becomes "". This is what lets getFullname and getNickname end on "" instead of
        // null.
        return legalName == null ? "" : legalName;
    }

    public String getMaskedEmail()
    {
        return maskedEmail;
    }

    public String getMaskedPhone()
    {
        return maskedPhone;
    }

    public String getBrandingConfigurationUrl()
    {
        return brandingConfigurationUrl;
    }

    public TwoFactorAuthenticationStatus getTwoFactorStatus()
    {
        return twoFactorStatus;
    }

    @Override
    public IWPPatient asPatient()
    {
        // Null when the user is not a patient or no access is at index 0. A non-null result must
        // be an IWPPatient, or the cast throws ClassCastException.
        return (IWPPatient)getPatient();
    }

    @Override
    public IWPUser asUser()
    {
        return this;
    }

    public boolean isAllowTrustedDevices()
    {
        return allowTrustedDevices;
    }

    public String getLegalNameOrName()
    {
        // Uses legalName unless it is null or blank. The fallback is the raw name field, which can
        // itself be null.
        return !StringUtils.isBlank(legalName) ? legalName : name;
    }

    public ArrayList getAllowedLocales()
    {
        return allowedLocales;
    }

    public ArrayList getAllowedHosts()
    {
        return allowedHosts;
    }

    public ArrayList getAllowedServiceAreas()
    {
        return allowedServiceAreas;
    }

    String getPhotoBase64()
    {
        return photoBase64;
    }

    public String getAuthUsername() {
        return authUsername;
    }

    public long getAvailable2011Features()
    {
        return available2011Features;
    }

    public com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse.TicketEncryptionMethod getTicketEncryptionMethod()
    {
        return ticketEncryptionMethod;
    }

    public long getAvailable2012Features()
    {
        return available2012Features;
    }

    @Override
    public IAuthenticationComponentAPI.IDType getAccountIDType()
    {
        // Never returns null: a missing type is reported as UNKNOWN, the same value writeToParcel
        // stores for null.
        return ValueDefaults.firstNonNull(accountIdType, IAuthenticationComponentAPI.IDType.UNKNOWN);
    }

    @Override
    public String getAccountId()
    {
        return accountId == null ? "" : accountId;
    }

    @Override
    public String getAppID()
    {
        return MyChartManager.getAppId();
    }

    @Override
    public int getColor(Context currentContext)
    {
        // The colour is chosen in order. First the patient's own colour. Then, when a server is
        // known, the branding colour for colorIndex, where a result of 0 means no colour and leads
        // to the branding default for this user. Otherwise a colour derived from the account id.
        int color = 0;
        IPEPatient patient = getPatient();

        if (patient != null)
        {
            color = patient.getColor(currentContext);
        }
        else if (SessionState.getServer() != null)
        {
            int colorIdentifier = SessionState.getServer().getBrandingConfig().getPersonColor(currentContext, colorIndex);

            if (colorIdentifier == 0)
            {
                color = SessionState.getServer().getBrandingConfig().getDefaultUserColor(currentContext, this);
            }
            else
            {
                color = colorIdentifier;
            }
        }
        else
        {
            // getAccountId returns "" for a null id, so this branch always passes a non-null
            // identifier.
            color = ActivityUtil.getColorForIdentifier(currentContext, getAccountId());
        }

        return color;
    }

    @Override
    public String getCommandLocaleString()
    {
        return LocaleUtil.getInstance().getCommandLocaleString();
    }

    @Override
    public String getDeviceID()
    {
        return ThisDevice.getDeviceId();
    }

    @Override
    public String getEncryptedIdentifier()
    {
        // Null becomes "", like getAccountId.
        return encryptedAccountId == null ? "" : encryptedAccountId;
    }

    @Override
    public IAuthenticationComponentAPI.FeatureLoadStatus getFeatureLoadStatus()
    {
        return ValueDefaults.firstNonNull(featureLoadStatus, IAuthenticationComponentAPI.FeatureLoadStatus.UNKNOWN);
    }

    /**
     * Prefers the patient's full name, then a non-blank name, then the legal name, which is ""
     * when missing.
     */
    @Override
    public String getFullname()
    {
        IPEPatient patient = getPatient();

        //noinspection ConstantConditions,ConstantConditions,ConstantConditions
        if (patient != null)
        {
            return patient.getFullname();
        }
        else if (!StringUtils.isBlank(getName()))
        {
            return getName();
        }
        else
        {
            return getLegalName();
        }
    }

    @Override
    public String getIdentifier()
    {
        return getAccountId();
    }

    /**
     * Null becomes "", so getFullname's blank check also covers a missing name.
     */
    @Override
    public String getName()
    {
        return name == null ? "" : name;
    }

    String getNowContextId()
    {
        return nowContextID;
    }

    /**
     * Non-patient users always get null. For patients, the result is whatever SessionState holds
     * at access index 0, which may also be null.
     */
    @Override
    public IPEPatient getPatient()
    {
        IPEPatient patient = null;
        if (isPatient())
        {
            patient = SessionState.getPatientAccess(0);
        }
        return patient;
    }

    @Override
    public int getTextColor(Context currentContext)
    {
        // Follows the same three-step order as getColor, using the text-colour branding lookups.
        int color = 0;
        IPEPatient patient = getPatient();

        if (patient != null)
        {
            color = patient.getTextColor(currentContext);
        }
        else if (SessionState.getServer() != null)
        {
            int colorIdentifier = SessionState.getServer().getBrandingConfig().getPersonTextColor(currentContext, colorIndex);

            if (colorIdentifier == 0)
            {
                color = SessionState.getServer().getBrandingConfig().getDefaultUserTextColor(currentContext, this);
            }
            else
            {
                color = colorIdentifier;
            }
        }
        else
        {
            color = ActivityUtil.getColorForIdentifier(currentContext, getAccountId());

            // With no patient and no server, the text colour is derived from the account-id colour
            // so it contrasts with that background.
            color = MyChartBrandingConfiguration.getTextColorForBackground(color);
        }

        return color;
    }

    @Override
    public String getToken(TokenType tokenType)
    {
        // Only TokenType.MyChart is served, from the HTTP client's current auth token. Every other
        // token type gets null.
        if (tokenType == TokenType.MyChart)
        {
            return MyChartHttpClient.getAuthToken();
        }

        return null;
    }

    @Override
    public String getUsername()
    {
        return authUsername;
    }

    @Override
    public String getWebServiceUrl(UrlType urlType)
    {
        // Only the Interconnect URL type gets a value; any other type returns null.
        if (urlType == UrlType.Interconnect)
        {
            return MyChartManager.getUrlForWebServices();
        }

        return null;
    }

    public long getAvailable2013Features()
    {
        return available2013Features;
    }

    @Override
    public boolean hasSecurityPoint(String securityPoint)
    {
        // securityPoint must be non-null. It is upper-cased before lookup, so it only matches set
        // entries that are already stored in upper case.
        return getEnabledFeatures2().contains(securityPoint.toUpperCase());
    }

    public long getAvailable2014Features()
    {
        return available2014Features;
    }

    boolean isAdmitted()
    {
        return admitted;
    }

    public boolean isInED()
    {
        return inED;
    }

    @Override
    public boolean isProxySubject()
    {
        // This user object never reports itself as a proxy subject; see isProxy for the
        // access-count check.
        return false;
    }

    @Override
    public boolean isRestrictedToProxySubjectAccess()
    {
        return restrictedToProxySubject;
    }

    @Override
    public boolean isTimeout()
    {
        // Reads the global idle timer, so every user object gives the same answer.
        return IdleTimeoutManager.isTimeoutElapsed();
    }

    public String getServerPrimaryLocale()
    {
        return serverPrimaryLocale;
    }

    public long getAvailable2015Features()
    {
        return available2015Features;
    }

    public String getShowTerms()
    {
        return showTerms;
    }

    public long getAvailable2016Features()
    {
        return available2016Features;
    }

    public String getSsoUsernameForCache()
    {
        return ssoUsernameForCache;
    }

    public long getAvailable2017Features()
    {
        return available2017Features;
    }

    public SessionTicket getSessionTicket()
    {
        return ticket;
    }

    public long getAvailable2018Features()
    {
        return available2018Features;
    }

    public long getTicketTimeout()
    {
        return ticketTimeout;
    }

    public String getTwoFactorAllowedDestinations()
    {
        return twoFactorAllowedDestinations;
    }

    public long getAvailable2019Features()
    {
        return available2019Features;
    }

    public boolean isAllowRxRefill2()
    {
        return allowRxRefill;
    }

    @Override
    public void setToken(String newToken, TokenType tokenType)
    {
        // A blank or null token is ignored. So is any token type other than TokenType.MyChart.
        if (!StringUtils.isBlank(newToken))
        {
            if (tokenType == TokenType.MyChart)
            {
                // Updates the ticket held by SessionState, not this object's ticket field.
                SessionTicket ticket = SessionState.getSessionTicket();

                if (ticket != null)
                {
                    ticket.updateTicket(newToken);
                    // The idle timer restarts only after the ticket is actually updated. A missing
                    // session ticket leaves both the ticket and the timer untouched.
                    SessionIdleTimer.startDefaultTimer();
                }
            }
        }
    }

    public long getAvailable2020Features()
    {
        return available2020Features;
    }

    boolean isCareCompanionEnrolled()
    {
        return careCompanionEnrolled;
    }

    public long getAvailable2021Features()
    {
        return available2021Features;
    }

    public boolean isFinlandEnv()
    {
        return finlandEnv;
    }

    @Override
    public void updateColorIndex(int newColorIndex)
    {
        // Changes only the stored index. getColor and getTextColor read it only when no patient is
        // in context.
        colorIndex = newColorIndex;
    }

    @Override
    public void updateNickname(String newNickname)
    {
        // Changes displayName, which getNickname uses only when no patient is in context.
        displayName = newNickname;
    }

    @Override
    public void updatePhoto(Bitmap newPhoto)
    {
        // Replaces the decoded photo directly, so decodePhoto returns it without touching
        // photoBase64.
        cachedPhoto = newPhoto;

        if (newPhoto == null)
        {
            // Clearing the Base64 text when the photo is removed stops decodePhoto from rebuilding
            // the old photo from it.
            photoBase64 = "";
        }

        // Drops the blob ticket and evicts the loader's cached image for this user. Later getPhoto
        // calls then rebuild from the new state instead of showing the old photo.
        photoBlobResourceTicket = null;
        ImageLoader.evictFromCache(new PersonPhotoDataSource(this, null, null));
    }

    public long getAvailable2022Features()
    {
        return available2022Features;
    }

    public boolean isTwoFactorVerified() {
        return twoFactorVerified;
    }

    public long getAvailable2023Features()
    {
        return available2023Features;
    }

    // region Launched For User Context
    /*
     * Whether the login response marked this session as launched for the user's own context.
     */
    public boolean isLaunchedForUserContext()
    {
        return launchedForUserContext;
    }
    // endregion

    public enum TwoFactorAuthenticationStatus
    {
        /**
         * Numeric codes sent by the server. getEnum matches on these values, not on ordinals.
         */
        Unknown(0),
        CodeSent(1),
        NotRequired(2),
        NoDestinations(3),
        InvalidDestination(4),
        Disabled(5),
        MustChooseDestination(6),
        CouldNotObtainLock(7),
        EnrollmentRequired(8);

        private final int _value;

        TwoFactorAuthenticationStatus(int value)
        {
            _value = value;
        }

        /**
         * A linear search over the constants. For example, getEnum(6) returns
         * MustChooseDestination, while getEnum(-1) or getEnum(9) returns Unknown.
         */
        public static TwoFactorAuthenticationStatus getEnum(int value)
        {
            for (TwoFactorAuthenticationStatus status : TwoFactorAuthenticationStatus.values())
            {
                if (status.getValue() == value)
                {
                    return status;
                }
            }

            // Return unknown status if an invalid value is returned
            return Unknown;
        }

        public int getValue()
        {
            return _value;
        }
    }

    public boolean isPatient()
    {
        return isPatient;
    }

    public boolean isUsingBluetoothBeacons()
    {
        return usingBluetoothBeacons;
    }

    public long getAvailable2024Features()
    {
        return available2024Features;
    }

    public boolean requiresCopyrightLink() {
        return requiresCopyrightLink;
    }

    //region Names callers use
    /** Set when the login ends (logout or time-out); not kept in a parcel. */
    private transient boolean expired;

    /**
     * Returns the same live set as getEnabledFeatures2.
     */
    public Set getEnabledFeatures()
    {
        return enabledFeatures;
    }

    public Set getDisabledFeatures()
    {
        return disabledFeatures;
    }

    /**
     * Returns the same field as getBrandingConfigurationUrl.
     */
    public String getBrandingUrl()
    {
        return brandingConfigurationUrl;
    }

    /**
     * Returns exactly what getFullname returns, with no extra formatting.
     */
    public String getFormattedName()
    {
        return getFullname();
    }

    /** The response carries no name for the MyChart Now context; only its id. */
    public String getNowContextName()
    {
        return "";
    }

    /**
     * Only the in-memory flag changes. Being transient and absent from writeToParcel, it reads
     * false again after a parcel round trip.
     */
    public void setExpired(boolean expired)
    {
        this.expired = expired;
    }

    public boolean isExpired()
    {
        return expired;
    }

    /**
     * Holds a session ticket. The end of every login marks the response expired
     * (PreloginActions.resetSessionState), so that flag can't tell a live session.
     */
    public boolean isLoggedIn()
    {
        return ticket != null;
    }

    /**
     * Whether no second factor is still owed: either it was verified or the server asks for none.
     */
    public boolean isFullyAuthenticated()
    {
        // Returns false only when unverified and the status is CodeSent, NoDestinations,
        // InvalidDestination, MustChooseDestination, CouldNotObtainLock or EnrollmentRequired. For
        // example, CodeSent with twoFactorVerified false gives false, and true after
        // setTwoFactorVerified(true).
        return twoFactorVerified
                || twoFactorStatus == null
                || twoFactorStatus == TwoFactorAuthenticationStatus.Unknown
                || twoFactorStatus == TwoFactorAuthenticationStatus.NotRequired
                || twoFactorStatus == TwoFactorAuthenticationStatus.Disabled;
    }

    /** Whether the user may see only one patient (their own record, or a single subject). */
    public boolean isSinglePatientAccount()
    {
        // A null access list counts as a single-patient account, as do lists of zero or one
        // entries.
        List accesses = Session.getPatientAccesses();
        return accesses == null || accesses.size() <= 1;
    }

    /** Whether the user acts for someone else: has no own record, or sees more than one patient. */
    public boolean isProxy()
    {
        // For example, a patient with two accesses gives true, a patient with one access gives
        // false, and a non-patient gives true whatever the access count.
        return !isPatient() || !isSinglePatientAccount();
    }
    //endregion
}

/*
 * Describes one organization's server: its identity, base URL, login hints, raw option strings,
 * images, branding and locale settings, and the saved-username preferences kept per organization.
 * parseXml fills an instance from an XML entry. loadServer builds one from the app's branding
 * resources and caches it in a static field that the override setters clear. createCustomServer
 * makes one from the custom server URL saved in preferences. Many getters turn options entries
 * into typed values on first read and cache them, so options must be in place before those getters
 * run. Instances travel through a Parcel whose write and read orders must match.
 */
package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.authentication.login.utilities.BiometricUtils;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.images.ICacheableImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.locales.AndroidDeviceLocaleSettings;
import com.brivitra.patientengagement.core.locales.Language;
import com.brivitra.patientengagement.core.locales.LocaleSettings;
import com.brivitra.patientengagement.core.locales.PELocale;
import com.brivitra.patientengagement.core.locales.ServerLocaleSourceReader;
import com.brivitra.patientengagement.core.mychartweb.ImmutableListUtils;
import com.brivitra.patientengagement.core.search.ISearchable;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.classes.WPAPIUserManager;
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.custominterfaces.XmlItemParser;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.DefaultTheme;
import epic.mychart.android.library.general.MyChartBrandingConfiguration;
import epic.mychart.android.library.general.ServerColors;
import epic.mychart.android.library.locales.PhonebookLocaleSourceReader;
import epic.mychart.android.library.locales.StaticLocaleSourceReader;
import epic.mychart.android.library.utilities.ActivityUtil;
import epic.mychart.android.library.utilities.AppPreferences;
import epic.mychart.android.library.utilities.ColorUtil2;
import epic.mychart.android.library.utilities.SecondaryLoginUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.ThisDevice;
import epic.mychart.android.library.utilities.UrlUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Stores information about a web server, including its name, location, and other useful such.
 */
public class WebServer implements IParcelable, XmlItemParser, IPEOrganization, IPETheme, IAuthenticationComponentAPI.IPhonebookEntry, ISearchable {

    /**
     * Locale used only to format dates and times; set from the branded formatter override or the
     * FORMATTERLOCALEOVERRIDE option, and null when neither supplies one.
     */
    private PELocale formatterLocale;
    private String orgId;
    private String organizationName;
    private String websiteName;

    private String myChartBrandName;
    private String url;
    private String imageHandle;
    private String usernameHint;
    private String passwordHint;
    private String loginConfigUrl;
    private String websiteBrandingUrl;

    /**
     * Kind of custom server the saved preference points at: none when the custom server switch is
     * off or no URL is saved, a phonebook when the URL's last path segment ends in .xml, otherwise
     * a single web server.
     */
    public enum CustomServerType {
        CUSTOM_SERVER_NONE,
        CUSTOM_SERVER_WEBSERVER,
        CUSTOM_SERVER_PHONEBOOK
    }

    /**
     * Result of matchRank; NO_MATCH covers empty search text, an empty compared value, or search
     * words that do not occur in the compared value.
     */
    enum CustomerSearchRank {
        NO_MATCH,
        EXACT_MATCH,
        FULL_WORD_MATCH,
        PARTIAL_WORD_MATCH
    }

    // Overrides applied when the branded server is built
    private static String urlOverride;
    /**
     * The overrides are static, so they apply to the next branded server that loadServer builds;
     * each setter accepts a value only while the user manager reports NOT_AUTHENTICATED.
     */
    private static String orgIdOverride;
    private static String websiteNameOverride;

    /**
     * Raw comma-separated location text; setLocations turns null or blank input into "", and
     * getLocations splits, trims, drops empty entries and sorts it on each call.
     */
    private String locations;
    private PELocale primaryLocale;
    private LocaleSettings localeSettings;
    private String supportPhone;
    private String supportEmail;
    private String faqUrl;

    private String dxoId;
    private String country;
    /**
     * Both arrays stay null until first read. They then hold the pipe-split MNEMONICS or
     * FKAMNEMONICS option, or a one-element array holding "" when the option is absent.
     */
    private String[] mnemonics = null;
    private String[] fkaMnemonics = null;

    private String loginUrl;

    /**
     * Cache filled by getLoginImageUrl; null means not yet resolved.
     */
    private String loginImageUrl = null;

    private String brandLogoUrl;

    /**
     * The four bitmaps are dropped by cleanUp and are not written to the Parcel, so an unparceled
     * instance starts without them.
     */
    private Bitmap loginBanner;

    private Bitmap banner;

    private Bitmap actionBarLogo;

    private Bitmap headerBackground;
    /**
     * Null until getAllowedHosts parses PRELOGINALLOWEDHOSTS, or set directly by loadServer from
     * the branding host array.
     */
    private ArrayList allowedHosts;
    private boolean preloginBuild;

    /**
     * Raw option strings keyed by upper-case names such as SIGNUPURL or LOGINBGCOLOR. The lazily
     * cached fields below are derived from it, so replacing the map after they are computed does
     * not refresh them.
     */
    private HashMap options = new HashMap();

    /**
     * String list carried through the Parcel with writeStringList and readStringList; this class
     * only stores and returns it.
     */
    private ArrayList items = new ArrayList();

    /**
     * Filled by the first call to getSamlLoginCookiesToPersist that finds it empty, and returned
     * directly, so callers share this one list.
     */
    private final ArrayList samlCookiesToPersist = new ArrayList();

    /**
     * These four caches stay null until their getters first read the matching option; the Boolean
     * lets null mean not yet parsed.
     */
    private Boolean disableSecondaryLogin;
    private String disableUsernamePasswordLogin;
    private String samlLoginSecondaryMethod;
    private String samlCookieDomain;

    /**
     * Cached DEFAULTCOLOR value, null until getDefaultColor runs.
     */
    private Integer defaultColor;

    /**
     * Null until the matching getter reads its option. After that each holds the resolved URL, or
     * "" when the option is absent.
     */
    private String signupUrl;
    private String passwordRecoveryUrl;
    private String usernameRecoveryUrl;

    /**
     * Defaults used when neither the XML options nor the branding resources set these flags.
     */
    private boolean useNewHomepage = false;
    private boolean loadHomepageMenus = true;
    private boolean turnOffReviewCard = false;
    private boolean turnOffOnboardingSecondaryLogin = false;
    /**
     * For both colors 0 means not yet resolved, and the getters then read LOGINBGCOLOR or
     * THEMECOLOR or fall back to white. loadServer and createCustomServer assign them directly.
     */
    private int loginBackgroundColor = 0;
    private int themeColor = 0;
    /**
     * Replaced through setBrandingConfiguration; it is written to and read from the Parcel as a
     * Serializable, so its class has to stay serializable.
     */
    private MyChartBrandingConfiguration brandingConfig = new MyChartBrandingConfiguration();

    /**
     * Lets the platform rebuild instances from a Parcel; createFromParcel goes through the Parcel
     * constructor, which reads fields in writeToParcel's order.
     */
    public static final Parcelable.Creator<WebServer> CREATOR = new Parcelable.Creator<WebServer>() {
        @Override
        public WebServer createFromParcel(Parcel source) {
            return new WebServer(source);
        }

        @Override
        public WebServer[] newArray(int size) {
            return new WebServer[size];
        }
    };

    /**
     * Branded server cached by loadServer; the override setters set it back to null so the next
     * loadServer call rebuilds it.
     */
    private static WebServer instance = null;

    /**
     * Default constructor.
     */
    public WebServer() {
    }

    /**
     * Both overloads map the interface's string type to the local CustomStrings type and resolve
     * it from resources; no field of this server is consulted.
     */
    @Override
    public String getCustomString(Context context, OrganizationCustomString type) {
        return CustomStrings.resolveString(context, CustomStrings.StringType.getStringType(type));
    }

    @Override
    public String getCustomString(Context context, OrganizationCustomString type, Map placeholderMap) {
        return CustomStrings.resolveStringWithPlaceholders(context, CustomStrings.StringType.getStringType(type), placeholderMap);
    }

    /**
     * Constructor where the MyChart data is set from a Parcel. Parcel must be read in the same
     * order it was written out in writeToParcel().
     *
     * @param source Parcel to be read to set the MyChart data.
     */
    public WebServer(Parcel source) {
        // Each read must match the write in writeToParcel in type and position. A new field has to
        // go at the same place in both, or every later read is shifted.
        orgId = source.readString();
        organizationName = source.readString();
        websiteName = source.readString();
        myChartBrandName = source.readString();
        url = source.readString();
        imageHandle = source.readString();
        usernameHint = source.readString();
        passwordHint = source.readString();
        // Goes through setLocations so a null string from the Parcel becomes "".
        setLocations(source.readString());
        // The map written with writeSerializable comes back as a HashMap; the lazy caches derived
        // from it start empty and are recomputed from it.
        options = (HashMap) source.readSerializable();
        source.readStringList(items);

        // The array length must equal the three values written. loadHomepageMenus is not among
        // them and comes back at its default of true.
        boolean[] boolArr = new boolean[3];
        source.readBooleanArray(boolArr);
        useNewHomepage = boolArr[0];
        turnOffReviewCard = boolArr[1];
        turnOffOnboardingSecondaryLogin = boolArr[2];

        // Fields outside this sequence, such as dxoId, country, allowedHosts, the locales, colors
        // and bitmaps, keep their declared defaults after unparceling.
        loginConfigUrl = source.readString();
        websiteBrandingUrl = source.readString();
        brandingConfig = (MyChartBrandingConfiguration) source.readSerializable();
    }

    @Override
    public IPETheme getTheme() {
        return this;
    }

    /**
     * Setter for the `options` field.
     *
     * @param map A map of keys and values extracted from the XML for this object.
     */
    private void setOptions(HashMap map) {
        // Replaces the whole map without clearing values already cached from the previous one.
        options = map;
    }

    /**
     * Setter for the `country` field.
     *
     * @param attr A string value from the XML for this object.
     */
    private void setCountry(String attr) {
        country = attr;
    }

    /**
     * Setter for the `faqUrl` field.
     *
     * @param attr A string value from the XML for this object.
     */
    private void setFaqUrl(String attr) {
        faqUrl = attr;
    }

    /**
     * Setter for the `preloginBuild` field.
     *
     * @param attr Whether or not this is a prelogin build
     */
    private void setPreloginBuild(boolean attr) {
        preloginBuild = attr;
    }

    /**
     * Returns the server last built by loadServer, or null if none was built yet or an override
     * setter has cleared it.
     */
    public static WebServer getInstance() {
        return instance;
    }

    /**
     * Setter method for the `imageHandle` ivar.
     *
     * @param attr A string handle.
     */
    private void setImageHandle(String attr) {
        // A handle starting with "./" is rebased onto the phonebook host when the custom server is
        // a phonebook; any other value, "" included, is stored as given.
        imageHandle = resolveRelativeUrl(attr);
    }

    /**
     * Ignored unless the user manager reports NOT_AUTHENTICATED. Otherwise the id is stored and
     * the cached branded server is dropped so that loadServer applies it. A server already handed
     * out keeps its old id.
     */
    public static void setOrgIdOverride(String orgId) {
        if (WPAPIUserManager.getAuthenticationStatus() != WPAPIAuthenticationStatus.NOT_AUTHENTICATED) {
            return;
        }

        WebServer.orgIdOverride = orgId;
        WebServer.instance = null;
    }

    /**
     * Same guard and cache reset as the org id override; resolveServerUrl returns this value ahead
     * of any other source, so getServerUrl changes too.
     */
    public static void setUrlOverride(String url) {
        if (WPAPIUserManager.getAuthenticationStatus() != WPAPIAuthenticationStatus.NOT_AUTHENTICATED) {
            return;
        }

        WebServer.urlOverride = url;
        WebServer.instance = null;
    }

    public static CustomServerType getCustomServerType() {
        MyChartManager mcm;
        // A failure to obtain the manager is treated as no custom server instead of being thrown
        // to the caller.
        try {
            mcm = MyChartManager.getMyChartManager();
        } catch (Exception e) {
            return CustomServerType.CUSTOM_SERVER_NONE;
        }
        // The switch is checked before the saved URL, so a leftover URL has no effect while custom
        // servers are disabled.
        if (!mcm.isCustomServerEnabled()) {
            return CustomServerType.CUSTOM_SERVER_NONE;
        }

        return getCustomServerTypeFromUrl(AppPreferences.getDefaultString(MyChartManager.sPrefKeyCustomServerUrl));
    }

    /**
     * A non-blank override wins over the Branding_WebsiteName resource the next time loadServer
     * builds the server.
     */
    public static void setWebsiteNameOverride(String websiteName) {
        if (WPAPIUserManager.getAuthenticationStatus() != WPAPIAuthenticationStatus.NOT_AUTHENTICATED) {
            return;
        }
        WebServer.websiteNameOverride = websiteName;
        WebServer.instance = null;
    }

    /**
     * Only the last path segment is examined, lower-cased with the US locale. For example a path
     * ending in "servers.XML" gives PHONEBOOK, one ending in "rest" gives WEBSERVER, and a blank
     * URL gives NONE.
     */
    public static CustomServerType getCustomServerTypeFromUrl(String url) {
        if (StringUtils.isBlank(url)) {
            return CustomServerType.CUSTOM_SERVER_NONE;
        }
        String lastPath = Uri.parse(url).getLastPathSegment();
        if (!StringUtils.isBlank(lastPath) && lastPath.toLowerCase(Locale.US).endsWith(".xml")) {
            return CustomServerType.CUSTOM_SERVER_PHONEBOOK;
        }
        return CustomServerType.CUSTOM_SERVER_WEBSERVER;
    }

    /**
     * Setter method for the `loadHomepageMenus` iVar.
     *
     * @param attr A boolean.
     */
    private void setLoadHomepageMenus(boolean attr) {
        loadHomepageMenus = attr;
    }

    /**
     * Setter method for the `locations` instance variable.
     *
     * @param attr A string.
     */
    private void setLocations(String attr) {
        locations = StringUtils.isBlank(attr) ? "" : attr;
    }

    /**
     * Sets the login config URL.
     *
     * @param attr The login config URL.
     */
    private void setLoginConfigUrl(String attr) {
        loginConfigUrl = attr;
    }

    /**
     * Setter method for the `usernameHint` ivar.
     *
     * @param attr A string value from the XML for this object.
     */
    private void setUsernameHint(String attr) {
        usernameHint = attr;
    }

    /**
     * Setter method for the `passwordHint` ivar.
     *
     * @param attr A string value from the XML for this object.
     */
    private void setPasswordHint(String attr) {
        passwordHint = attr;
    }

    /**
     * Setter method for the `myChartBrandName` ivar.
     *
     * @param attr A string value from the XML for this object.
     */
    private void setMyChartBrandName(String attr) {
        myChartBrandName = attr;
    }

    /**
     * Same result as resolveServerUrl; no built server instance is needed.
     */
    public static String getServerUrl(Context context){
        return resolveServerUrl(context);
    }

    /**
     * Setter method for the `organizationName` ivar.
     *
     * @param organizationName A string value from the XML for this object.
     */
    private void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    /**
     * Setter for the `supportEmail` field.
     *
     * @param attr A string value from the XML for this object.
     */
    private void setSupportEmail(String attr) {
        supportEmail = attr;
    }

    /**
     * Setter for the `supportPhone` field.
     *
     * @param attr A string value from the XML for this object.
     */
    private void setSupportPhone(String attr) {
        supportPhone = attr;
    }

    /**
     * Setter method for the `url` ivar.
     *
     * @param attr A string value from the XML for this object.
     */
    private void setServerUrl(String attr) {
        // Passes through resolveRelativeUrl, so a "./" value from a phonebook entry becomes an
        // absolute URL when it is parsed.
        url = resolveRelativeUrl(attr);
    }

    private String getSaveUsernamePreferenceKey() {
        // Fixed prefix plus org id. Java concatenates a null id as "null", so servers without an
        // id share one key.
        return "Preference_SaveUsername" + getOrgId();
    }

    /**
     * Setter method for useNewHomepage.
     *
     * @param value A string that represents a boolean value. Value will be false unless
     *              the String case-insensitive evaluates to "true".
     */
    private void parseUseNewHomepage(String value) {
        // A blank value leaves the flag unchanged. Otherwise Boolean.parseBoolean applies, so
        // "TRUE" gives true and "1" or "yes" give false.
        if (StringUtils.isBlank(value)) return;
        setUseNewHomepage(Boolean.parseBoolean(value));
    }

    /**
     * Creates a preference key for saving the username for this organization.
     *
     * @return The preference key.
     */
    private String getUserNamePreferenceKey() {
        // Built like the save-username key with a different prefix; reset, getDisplayName,
        // getSavedUsername and saveUsername all use it.
        return "Preference_UserName" + getOrgId();
    }

    /**
     * Setter method for the `useNewHomepage` iVar.
     *
     * @param attr A boolean.
     */
    private void setUseNewHomepage(boolean attr) {
        useNewHomepage = attr;
    }

    /**
     * Sets the URL for the website's branding.
     *
     * @param attr The branding URL.
     */
    private void setWebsiteBrandingUrl(String attr) {
        websiteBrandingUrl = attr;
    }

    /**
     * Setter method for the `websiteName` ivar.
     *
     * @param attr A string value from the XML for this object.
     */
    private void setWebsiteName(String attr) {
        websiteName = attr;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setDxoId(String dxoId) {
        this.dxoId = dxoId;
    }

    public void setBanner(Bitmap bitmap) {
        banner = bitmap;
    }

    void setLoginBanner(Bitmap bitmap) {
        loginBanner = bitmap;
    }

    /**
     * This static accessor allows access to WebServers built with the branded app
     *
     * @param context A context reference used to read the branding resources.
     */
    public static WebServer loadServer(Context context) {
        //Prevent reloading the server multiple times;
        if (instance != null) {
            // Repeated calls get the cached server. Overrides take effect later only because their
            // setters clear this cache.
            return instance;
        }

        Resources res = context.getResources();

        // Non-branded apps get null and nothing is cached, so each call repeats this check.
        if (MyChartManager.isBrandedApp()) {
            WebServer server = new WebServer();

            // The org id resource is trimmed. A non-blank override wins over it, and an empty
            // resource falls back to the fixed id below.
            String orgId = context.getString(R.string.Branding_OrganizationID).trim();

            //Use the org id override if it's available
            if (!StringUtils.isBlank(WebServer.orgIdOverride)) {
                server.setOrgId(WebServer.orgIdOverride);
            } else {
                // fall back to a fixed org id when none is configured
                server.setOrgId(orgId.isEmpty() ? "self-submitted" : orgId);
            }
            server.setOrganizationName(context.getString(R.string.Branding_OrganizationName).trim());
            server.setMyChartBrandName(context.getString(R.string.Branding_MyChartBrandName).trim());

            // The banner drawable is cast to BitmapDrawable, so it has to be a bitmap resource;
            // the same bitmap object serves as both banner and login banner.
            Bitmap bitmap = ((BitmapDrawable) ColorUtil2.getDrawable(context, R.drawable.branding_login_banner)).getBitmap();
            server.setBanner(bitmap);
            server.setLoginBanner(bitmap);
            server.setImageHandle("");
            server.setUsernameHint(context.getString(R.string.Branding_Login_UsernameHint).trim());
            server.setPasswordHint(context.getString(R.string.Branding_Login_PasswordHint).trim());
            // The URL comes from resolveServerUrl, so an override or a custom web server URL
            // replaces the branding URL here as well.
            server.setServerUrl(resolveServerUrl(context));

            // Without an override or a non-empty resource, websiteName stays null.
            String branded_websiteName = context.getString(R.string.Branding_WebsiteName).trim();
            //Use the websiteName override if it's available
            if (!StringUtils.isBlank(websiteNameOverride)) {
                server.setWebsiteName(websiteNameOverride);
            } else if (!TextUtils2.isEmpty(branded_websiteName)) {
                server.setWebsiteName(branded_websiteName);
            }

            HashMap options = new HashMap();
            // loginUrl is set on the field and mirrored into options as ANDROIDCUSTOMLOGIN, so it
            // can be read through getLoginUrl and as an option.
            server.loginUrl = context.getString(R.string.Branding_Login_URL).trim();
            options.put("ANDROIDCUSTOMLOGIN", server.loginUrl);

            // Read the array from the Branding_Login_AllowedHosts array then convert it to an ArrayList.
            String[] brandingAllowedHosts = res.getStringArray(R.array.Branding_Login_AllowedHosts);
            // allowedHosts is filled here directly, so getAllowedHosts returns this list instead
            // of parsing PRELOGINALLOWEDHOSTS. That also means the "." phonebook substitution is
            // not applied for branded builds.
            ArrayList<String> al = new ArrayList<>(brandingAllowedHosts.length);
            Collections.addAll(al, brandingAllowedHosts);
            server.allowedHosts = al;
            if (al.size() > 0) {
                //Add them to the options as a comma-separated list
                StringBuilder sb = new StringBuilder(al.get(0));
                // For hosts ["a.org", "b.org", "c.org"] the loop builds "a.org,b.org,c.org"; an
                // empty array leaves the option out.
                int j = 1;
                while (j < al.size()) {
                    sb.append(",");
                    sb.append(al.get(j));
                    j++;
                }
                options.put("PRELOGINALLOWEDHOSTS", sb.toString());
            }

            // Each of the three branding flags becomes a "true" option only when set. An absent
            // key is read as false by isSecondaryLoginEnabled, isUsernamePasswordLoginDisabled and
            // isSamlLoginSecondaryMethod.
            boolean disableSecondary = context.getResources().getBoolean(R.bool.Branding_Disable_Secondary_Login);
            if (disableSecondary) {
                options.put("DISABLESECONDARYLOGIN", "true");
            }

            boolean disableUsernamePassword = context.getResources().getBoolean(R.bool.Branding_Disable_Username_Password_Login);
            if (disableUsernamePassword) {
                options.put("DISABLEUSERNAMEPASSWORDLOGIN", "true");
            }

            boolean samlIsSecondary = context.getResources().getBoolean(R.bool.Branding_SAML_Login_Is_Secondary_Method);
            if (samlIsSecondary) {
                options.put("SAMLLOGINISSECONDARYMETHOD", "true");
            }

            // Blank URLs are skipped, so getSignupUrl and the two recovery getters return "" for
            // them.
            String signupUrl = context.getString(R.string.Branding_Signup_URL).trim();
            if (signupUrl.length() > 0) {
                options.put("SIGNUPURL", signupUrl);
            }

            String passwordRecoveryUrl = context.getString(R.string.Branding_Recover_Password_URL).trim();
            if (passwordRecoveryUrl.length() > 0) {
                options.put("PASSWORDRECOVERYURL", passwordRecoveryUrl);
            }

            String usernameRecoveryUrl = context.getString(R.string.Branding_Recover_Username_URL).trim();
            if (usernameRecoveryUrl.length() > 0) {
                options.put("USERNAMERECOVERYURL", usernameRecoveryUrl);
            }

            // Force the color opaque; fall back to white when the color resource is missing
            try {
                // OR-ing with 0xFF000000 sets the alpha byte, so a resource color 0x00336699
                // becomes 0xFF336699, stored as "ff336699" by Integer.toHexString. The result can
                // never be 0, so getLoginBackgroundColor returns it without reading the option.
                server.loginBackgroundColor = res.getColor(R.color.Branding_LoginBackground) | 0xFF000000;
            } catch (Resources.NotFoundException e) {
                server.loginBackgroundColor = Color.WHITE;
            }
            options.put("LOGINBGCOLOR", Integer.toHexString(server.loginBackgroundColor));

            try {
                // As with the login background, the opaque theme color is non-zero, so
                // getThemeColor and setBrandingConfiguration use it directly.
                server.themeColor = res.getColor(R.color.Branding_ThemeColor) | 0xFF000000;
            } catch (Resources.NotFoundException e) {
                server.themeColor = Color.WHITE;
            }
            options.put("THEMECOLOR", Integer.toHexString(server.themeColor));

            // Options are installed before the locale steps and flag setters below.
            server.setOptions(options);

            // Missing or empty branding locale strings fall back to the en-US code inside the
            // helper getters before fromTag sees them.
            server.setPrimaryLocale(PELocale.fromTag(server.getServerPrimaryLocale(context)));
            // Null unless the app is branded and the override resource is non-empty; in that case
            // formatterLocale stays unset.
            String formatterLocale = server.getFormatterLocaleOverride(context);
            if (formatterLocale != null) {
                server.setFormatterLocale(PELocale.fromTag(formatterLocale));
            }
            // Because of the helpers' en-US fallbacks, an empty resource yields a single en-US
            // entry rather than an empty list.
            String defaultLocale = server.getBrandedDefaultLocale(context);
            PELocale fallbackLocale = PELocale.fromTag(defaultLocale);
            List<String> allowedLocaleStrings = server.getBrandedAllowedLocales(context);
            List<PELocale> allowedLocales = PELocale.fromTags(allowedLocaleStrings);

            //Safe locale settings
            if (!StringUtils.isBlank(fallbackLocale.getCode()) && !allowedLocales.isEmpty()) {
                // Without this call the server has no LocaleSettings, and the locale getters
                // return their en-US defaults or null.
                server.initLocaleSettings(context, fallbackLocale, allowedLocales);
            }

            //homepage overrides
            server.setUseNewHomepage(context.getResources().getBoolean(R.bool.Branding_Use_New_Homepage));
            // These values come from bool resources; getBoolean throws Resources.NotFoundException
            // if a resource is missing.
            server.setLoadHomepageMenus(context.getResources().getBoolean(R.bool.Branding_Load_Homepage_Menus));
            server.setTurnOffReviewCard(context.getResources().getBoolean(R.bool.Branding_Turn_Off_Mobile_App_Review_Card));

            // Onboarding overrides
            server.setTurnOffOnboardingSecondaryLogin(context.getResources().getBoolean(R.bool.Branding_Turn_Off_Onboarding_Secondary_Login));

            //Auto login overrides
            String loginConfigUrl = context.getResources().getString(R.string.Branding_Login_Config_File_Url);

            // A blank config URL leaves loginConfigUrl null.
            if (!StringUtils.isBlank(loginConfigUrl)) {
                server.setLoginConfigUrl(loginConfigUrl);
            }

            server.setPreloginBuild(context.getResources().getBoolean(R.bool.Branding_Has_Prelogin_Build));


            //Website branding xml url
            String brandingXmlUrl = context.getResources().getString(R.string.Branding_Login_Website_Branding_Url);
            if (!StringUtils.isBlank(brandingXmlUrl)) {
                server.setWebsiteBrandingUrl(brandingXmlUrl);
            }

            //Support contact info
            String supportPhone = StringUtils.getStringEscaped(context, R.string.Branding_Support_Phone_Number).trim();
            // The phone number is read with getStringEscaped, unlike email and FAQ. Each value is
            // set only when non-blank, so hasSupportContactInfo reflects what the branding
            // supplies.
            if (!StringUtils.isBlank(supportPhone)) {
                server.setSupportPhone(supportPhone);
            }

            String supportEmail = context.getResources().getString(R.string.Branding_Support_Email_Address).trim();
            if (!StringUtils.isBlank(supportEmail)) {
                server.setSupportEmail(supportEmail);
            }

            // The FAQ URL is not trimmed before the blank check, unlike phone and email.
            String faqUrl = context.getResources().getString(R.string.Branding_FAQ_URL);
            if (!StringUtils.isBlank(faqUrl)) {
                server.setFaqUrl(faqUrl);
            }

            // Cached only after the whole build completes; an exception part-way leaves instance
            // null, and the next call starts over.
            WebServer.instance = server;
            return server;
        }

        return null;
    }

    public static WebServer createCustomServer(Context context, String serverName, String usernameHint, String passwordHint) {
        // Refused in branded apps, where loadServer supplies the server.
        if (MyChartManager.isBrandedApp()) {
            // Doesn't apply
            return null;
        }

        WebServer result = new WebServer();
        // Every custom server gets this same org id, so their saved-username keys, equals and
        // hashCode coincide.
        result.setOrgId("CUSTOMSERVERORGID");

        Bitmap bitmap = ((BitmapDrawable) ColorUtil2.getDrawable(context, R.drawable.branding_login_banner)).getBitmap();
        result.setBanner(bitmap);
        result.setLoginBanner(bitmap);
        result.setImageHandle("");
        result.setOrganizationName(serverName);
        result.setMyChartBrandName(serverName);
        result.setUsernameHint(usernameHint);
        result.setPasswordHint(passwordHint);
        // The saved URL passes through resolveRelativeUrl. locations is then set to getUrl's
        // result, which lets getCustomerSearchRank match the URL text.
        result.setServerUrl(AppPreferences.getDefaultString(MyChartManager.sPrefKeyCustomServerUrl));
        result.setCountry("US");
        result.setLocations(result.getUrl());

        HashMap options = new HashMap();
        // Color.parseColor turns the #RRGGBB literal into an opaque ARGB int with alpha 0xFF,
        // which is written to options in hex. No theme color is set, so getThemeColor falls back
        // to white.
        result.loginBackgroundColor = Color.parseColor("#F5EDEF");
        options.put("LOGINBGCOLOR", Integer.toHexString(result.loginBackgroundColor));
        result.setOptions(options);
        return result;
    }

    /**
     * Ranks how well the string matches this server's names, locations and mnemonics.
     *
     * @param string The search text.
     * @return The first rank other than NO_MATCH, or the rank of the last compared value.
     */
    CustomerSearchRank getCustomerSearchRank(String string) {
        CustomerSearchRank rank;

        // Values are tried in a fixed order: organization name, brand name, raw locations text,
        // then each mnemonic. The first rank other than NO_MATCH wins, even if a later value would
        // rank differently.
        rank = matchRank(string, getOrganizationName());
        if (rank != CustomerSearchRank.NO_MATCH) {
            return rank;
        }

        rank = matchRank(string, getMyChartBrandName());
        if (rank != CustomerSearchRank.NO_MATCH) {
            return rank;
        }

        rank = matchRank(string, locations);
        if (rank != CustomerSearchRank.NO_MATCH) {
            return rank;
        }

        // getMnemonics yields [""] when the option is missing, so the loop still runs once and
        // matchRank returns NO_MATCH for the empty value.
        String[] mnemonics = this.getMnemonics();
        for (String mnemonic : mnemonics) {
            rank = matchRank(string, mnemonic);
            if (rank != CustomerSearchRank.NO_MATCH) {
                return rank;
            }
        }
        return rank;
    }

    private static CustomerSearchRank matchRank(String string, String against) {
        // If either string is empty the result is NO_MATCH at once.
        if (!TextUtils2.isEmpty(string) && !TextUtils2.isEmpty(against)) {
            // If there is more than one substring, the function looks for the exact match
            String[] arr = string.split(" ");

            // Check for exact match
            if (arr.length == 1 || !against.toUpperCase(Locale.US).contains(string.toUpperCase(Locale.US))) {
                // Reached for one-word text, or for several words that do not occur together in
                // against. The upper-cased words are tried in order and the first hit decides. For
                // "nor" against "North Clinic" there is no whole-word hit, but "NORTH CLINIC"
                // contains "NOR", giving PARTIAL_WORD_MATCH. A single word can never give
                // EXACT_MATCH: "north" gives FULL_WORD_MATCH.
                String[] stringArr = string.toUpperCase(Locale.US).split(" ");

                for (String s : stringArr) {

                    // This checks to see if a substring has a word boundary
                    Pattern pattern = Pattern.compile("(?i)\\b" + Pattern.quote(s) + "\\b");
                    // Pattern.quote keeps characters such as "." or "+" literal, and (?i) makes
                    // the word-boundary match case-insensitive, so "clinic" matches "North Clinic"
                    // as a full word.
                    if (pattern.matcher(against).find()) {
                        return CustomerSearchRank.FULL_WORD_MATCH;
                    } else {
                        // Fall back to a plain containment check
                        if (against.toUpperCase(Locale.US).contains(s)) {
                            // Plain substring fallback on the upper-cased value, so a word inside
                            // a longer word still counts as a partial match.
                            return CustomerSearchRank.PARTIAL_WORD_MATCH;
                        }
                    }
                }

                // None of the words occurs anywhere in against.
                return CustomerSearchRank.NO_MATCH;
            }

            // Only multi-word text gets here. For "north clinic" against "North Clinic Health" the
            // whole text occurs ignoring case, so the result is EXACT_MATCH.
            return CustomerSearchRank.EXACT_MATCH;
        }
        return CustomerSearchRank.NO_MATCH;
    }

    /**
     * Check if this is the current organization
     *
     * @param organization Organization check
     * @return true if the currently logged in user is a part of the provided organization
     */
    public static boolean isCurrentOrg(String organization) {
        // With no server in the session there is no current org, whatever organization is passed.
        if (Session.getServer() == null) {
            return false;
        }

        // An empty organization matches any current server.
        if (TextUtils2.isEmpty(organization)) {
            return true;
        }

        // Compared with equalsBeforeDash, whose rule is defined in StringUtils.
        return StringUtils.equalsBeforeDash(Session.getServer().getOrgId(), organization);
    }

    /**
     * Get the url for the server.
     *
     * @param context The app context.
     * @return The URL override if set, else the custom server URL for a custom web server, else the branded URL.
     */
    public static String resolveServerUrl(Context context) {
        // Precedence: URL override, then the saved URL when it points at a single web server, then
        // the branding URL resource. A phonebook custom URL falls through to the branding
        // resource.
        if (!StringUtils.isBlank(urlOverride)) {
            return urlOverride;
        } else {
            if (getCustomServerType() == CustomServerType.CUSTOM_SERVER_WEBSERVER) {
                return AppPreferences.getDefaultString(MyChartManager.sPrefKeyCustomServerUrl);
            } else {
                return context.getString(R.string.Branding_URL).trim();
            }
        }
    }

    private String resolveRelativeUrl(String url) {
        // Only values starting with "./" are rebased, and only while the custom server type is
        // phonebook; every other input, null included, is returned unchanged.
        if (url != null && url.startsWith("./") && getCustomServerType() == CustomServerType.CUSTOM_SERVER_PHONEBOOK) {
            String phoneURL = AppPreferences.getDefaultString(MyChartManager.sPrefKeyCustomServerUrl);
            Uri phone = Uri.parse(phoneURL);
            Uri relative = Uri.parse(url);
            // The relative URI keeps its path, query and fragment, and takes scheme and authority
            // from the saved phonebook URL. Resources named relative to a phonebook therefore
            // resolve against its host.
            Uri.Builder newURI = relative.buildUpon();
            newURI.scheme(phone.getScheme());
            newURI.authority(phone.getAuthority());
            return newURI.build().toString();
        }

        return url;
    }

    @Override
    public Collection getAllowedHosts() {
        // The parse runs once. After it allowedHosts is non-null, possibly empty, so later changes
        // to the option are not picked up.
        if (allowedHosts == null) {
            allowedHosts = new ArrayList(0);
            String prelogin = (String) getOptions().getOrDefault("PRELOGINALLOWEDHOSTS", "");
            if (!StringUtils.isBlank(prelogin)) {
                // For "a.org, . ,  ,b.org" on a phonebook custom server, the blank entry is
                // skipped, "." becomes the phonebook URL's host, and the result is ["a.org", host,
                // "b.org"]. On any other server type "." is kept as is.
                String[] allowedHostArray = prelogin.split(",");
                ArrayList<String> al = new ArrayList<>(allowedHostArray.length);

                for (String str : allowedHostArray) {
                    if (!StringUtils.isBlank((str))) {
                        String server = str.trim();
                        if (server.equals(".") && getCustomServerType() == CustomServerType.CUSTOM_SERVER_PHONEBOOK) {
                            Uri phone = Uri.parse(AppPreferences.getDefaultString(MyChartManager.sPrefKeyCustomServerUrl));
                            server = phone.getHost().trim();
                        }
                        al.add(server);
                    }
                }
                // If the option is blank, allowedHosts stays the empty list created above.
                allowedHosts = al;
            }
        }
        return allowedHosts;
    }

    /**
     * Getter method for the `supportEmail` instance var
     *
     * @return The string specified on the server.
     */
    @Override
    public String getSupportEmail() {
        return supportEmail;
    }

    @Override
    public boolean isPreloginBuild() {
        return preloginBuild;
    }

    /**
     * Getter method for the `supportPhone` instance var
     *
     * @return The string specified on the server.
     */
    @Override
    public String getSupportPhone() {
        return supportPhone;
    }

    /**
     * Getter method for the `faqUrl` instance var
     *
     * @return The string specified on the server.
     */
    @Override
    public String getFaqUrl() {
        return faqUrl;
    }

    /**
     * This method allows the LocaleSettings to be exposed, then managed separately from WebServer.
     *
     * @param settings The LocaleSettings to be stored by this WebServer instance.
     */
    public void setLocaleSettings(LocaleSettings settings) {
        localeSettings = settings;
    }

    /**
     * This method exposes the current locale settings.
     *
     * @return A LocaleSettings instance.
     */
    public LocaleSettings getLocaleSettings() {
        return localeSettings;
    }

    public boolean hasLocaleSettings() {
        return localeSettings != null;
    }

    /**
     * This method returns the fallback locale for this server. This value is extracted from a
     * LocaleSettings instance if one exists, or it just defaults to en-US.
     *
     * @return A PELocale representing the locale to be used as a fallback when necessary.
     */
    public PELocale getFallbackLocale() {
        return localeSettings == null ? PELocale.getEnglishUsLocale() : localeSettings.getDefaultLocale();
    }

    /**
     * These locales are used specifically for formatting dates and times.
     *
     * @param locale A PELocale to be used for formatting only.
     */
    public void setFormatterLocale(PELocale locale) {
        formatterLocale = locale;
    }

    /**
     * These locales are used specifically for formatting dates and times.
     *
     * @return A PELocale to be used for formatting only.
     */
    public PELocale getFormatterLocale() {
        return formatterLocale;
    }

    /**
     * Returns the current locale from the locale settings.
     *
     * @return A PELocale representing the app's current locale. If there are no LocaleSettings,
     * falls back to the en-US locale.
     */
    public PELocale getCurrentLocale() {
        if (localeSettings == null) {
            return PELocale.getEnglishUsLocale();
        }
        return localeSettings.getCurrentLocale();
    }

    /**
     * This method returns the locale that best matches the specified preferences.
     *
     * @param context           A context reference.
     * @param preferredLocales  A List of PELocale objects to match against.
     * @return A PELocale object, or null if this WebServer has no LocaleSettings service.
     */
    public PELocale findLocale(Context context, List<PELocale> preferredLocales) {
        return localeSettings == null ? null : localeSettings.resolveLocale(context, preferredLocales);
    }

    /**
     * Returns the locales offered by the locale settings, or an empty list if there are none.
     *
     * @param context A context reference.
     * @return A list of locales.
     */
    public List getAvailableLocales(Context context) {
        if (localeSettings == null) {
            return new ArrayList();
        }
        return localeSettings.getAllowedLocales(context);
    }

    /**
     * The primary locale for the associated server.
     *
     * @return A PELocale.
     */
    public PELocale getPrimaryLocale() {
        return primaryLocale;
    }

    /**
     * The primary locale for the associated server.
     *
     * @param locale The PELocale to set as primary.
     */
    public void setPrimaryLocale(PELocale locale) {
        primaryLocale = locale;
    }

    /** Refreshes the locale settings, if any, for the given context. */
    public void refreshLocaleSettings(Context context) {
        if (localeSettings != null) {
            localeSettings.updateLocale(context);
        }
    }

    /**
     * Returns the OrgID of this server.
     *
     * @return The Org ID.
     */
    @Override
    public String getOrgId() {
        return orgId;
    }

    /**
     * Returns the organization name of this server.
     *
     * @return The organization name.
     */
    @Override
    public String getOrganizationName() {
        return organizationName;
    }

    /**
     * Returns the public name of this server, as used in the MyChart UI.
     *
     * @return The public name of this server.
     */
    @Override
    public String getMyChartBrandName() {
        return myChartBrandName;
    }

    /**
     * Returns the sorted, trimmed, non-empty locations of this server.
     *
     * @return The locations.
     */
    public String[] getLocations() {
        // Null or blank text gives an empty array rather than [""].
        if (StringUtils.isBlank(locations)) {
            return new String[]{};
        }
        // " WI, TX, ,CA" gives ["CA", "TX", "WI"]. Sorting uses String's natural order, so
        // upper-case letters sort before lower-case, and a new array is built on every call.
        return Arrays.stream(locations.split(","))
                .map(String::trim)
                .filter(s -> !s.isEmpty())
                .sorted()
                .toArray(String[]::new);
    }

    /**
     * The locations of this server (for US servers its states), as a list.
     *
     * @return The sorted, trimmed, non-empty locations.
     */
    public java.util.List<String> getLocationsArray() {
        // Arrays.asList wraps the array in a fixed-size list; add and remove throw
        // UnsupportedOperationException.
        return Arrays.asList(getLocations());
    }

    @Override
    public String getDxoId() {
        return dxoId;
    }

    @Override
    public String getLoginUrl() {
        return this.loginUrl;
    }

    @Override
    public String getLoginConfigUrl() {
        return loginConfigUrl;
    }

    public String getBackgroundImage() {
        return getBrandingConfig().getBackgroundImageUrl();
    }

    public String getCountry() {
        // A missing or blank country reads as "US".
        if (!StringUtils.isBlank(country)) {
            return country;
        }

        return "US";
    }

    @Override
    public String getImageUrl() {
        return this.getLoginImageUrl();
    }

    @Override
    public ArrayList getSearchStrings() {
        ArrayList list = new ArrayList();
        list.add(getOrganizationName());
        // The brand name is left out when it equals the standard app name resource, ignoring case;
        // this reads through the static applicationContext.
        if (!MyChartManager.applicationContext.getString(R.string.wp_standard_app_name_name).equalsIgnoreCase(getMyChartBrandName())) {
            list.add(getMyChartBrandName());
        }
        // Both mnemonic arrays are added whole, so an absent option puts an empty string into the
        // list.
        list.addAll(Arrays.asList(getMnemonics()));
        list.addAll(Arrays.asList(getFkaMnemonics()));
        return list;
    }

    @Override
    public String getBackgroundImageUrl() {
        return getBackgroundImage();
    }

    @Override
    public String getBaseImageUrlPath() {
        return this.getBrandingConfig().getBaseImageUrl();
    }

    @Override
    public String getIdentifier() {
        return orgId;
    }

    public String getLoginImageUrl() {
        // Cached after the first call. LOGINIMAGEURL wins over imageHandle, and either one is then
        // resolved against the phonebook host. If both are null, the cache stays null and the
        // lookup repeats on the next call.
        if (loginImageUrl == null) {
            String url;
            if (this.getOptions().containsKey("LOGINIMAGEURL")) {
                url = (String) this.getOptions().get("LOGINIMAGEURL");
            } else {
                url = getImageHandle();
            }
            this.loginImageUrl = url;
            this.loginImageUrl = resolveRelativeUrl(loginImageUrl);
        }

        return this.loginImageUrl;
    }

    @Override
    public String getDisplayName() {
        // The username saved under this org's preference key, or "" when none; the same value
        // getSavedUsername returns.
        return AppPreferences.getString(getUserNamePreferenceKey(), "");
    }

    @Override
    public String getWebsiteName() {
        // App review mode replaces the stored name with a fixed value, as getUrl does with the
        // URL.
        if (MyChartManager.isAppReviewModeEnabled()) return "MOBILECUR";
        return websiteName;
    }

    public String getUsernameHint(Context context) {
        String hint = usernameHint;
        // A blank or null hint falls back to the localized default resource; getUsernameHintText
        // returns the raw stored value instead.
        if (StringUtils.isBlank(hint)) {
            hint = context.getString(R.string.wp_login_username);
        }
        return hint;
    }

    public String getPasswordHint(Context context) {
        String hint = passwordHint;
        if (StringUtils.isBlank(hint)) {
            hint = context.getString(R.string.wp_login_password);
        }
        return hint;
    }

    public HashMap getOptions() {
        return options;
    }

    public void setItems(ArrayList list) {
        items = list;
    }

    public ArrayList getItems() {
        return items;
    }

    @Override
    public boolean isBiometricLoginAvailable(Context context) {
        // Short-circuits: a null context returns false before BiometricUtils is called, and the
        // per-org fingerprint check runs only when the device supports biometrics.
        return context != null && BiometricUtils.isBiometricAvailable(context) &&
                ThisDevice.hasFingerprint(getOrgId());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must mirror the Parcel constructor exactly.
        dest.writeString(orgId);
        dest.writeString(organizationName);
        dest.writeString(websiteName);
        dest.writeString(myChartBrandName);
        dest.writeString(url);
        dest.writeString(imageHandle);
        dest.writeString(usernameHint);
        dest.writeString(passwordHint);
        dest.writeString(locations);
        dest.writeSerializable(options);
        dest.writeStringList(items);

        // Packed into one array; the reader expects exactly three entries in this order.
        dest.writeBooleanArray(new boolean[]{useNewHomepage, turnOffReviewCard, turnOffOnboardingSecondaryLogin});

        dest.writeString(loginConfigUrl);
        dest.writeString(websiteBrandingUrl);
        dest.writeSerializable(brandingConfig);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Identity is the org id alone. Two servers with the same id are equal even if URL or
        // names differ, and two with null ids are equal.
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (getClass() != o.getClass()) {
            return false;
        }
        WebServer other = (WebServer) o;
        if (getOrgId() == null) {
            if (other.getOrgId() != null) {
                return false;
            }
        } else if (!getOrgId().equals(other.getOrgId())) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Matches equals by using only orgId, with 0 for null, so a null id hashes to 31.
        String id = this.orgId;
        return 31 + (id == null ? 0 : id.hashCode());
    }

    /**
     * Returns a bitmap of the organization logo.
     *
     * @return A bitmap of the organization logo.
     */
    public Bitmap getBanner() {
        return banner;
    }

    /**
     * Returns the image handle of this server.
     *
     * @return The image handle string.
     */
    public String getImageHandle() {
        return imageHandle;
    }

    /**
     * Getter method for the `signupUrl` instance var
     */
    public String getSignupUrl() {
        if (signupUrl == null) {
            // An absent option caches "", which is non-null, so the option is read only once; a
            // "./" value is rebased onto the phonebook host. The two recovery getters work the
            // same way.
            signupUrl = (String) options.getOrDefault("SIGNUPURL", "");
            signupUrl = resolveRelativeUrl(signupUrl);
        }
        return signupUrl;
    }

    /**
     * Getter method for the `passwordRecoveryUrl` instance var
     */
    public String getPasswordRecoveryUrl() {
        if (passwordRecoveryUrl == null) {
            passwordRecoveryUrl = (String) options.getOrDefault("PASSWORDRECOVERYURL", "");
            passwordRecoveryUrl = resolveRelativeUrl(passwordRecoveryUrl);
        }
        return passwordRecoveryUrl;
    }

    /**
     * Getter method for the `usernameRecoveryUrl` instance var
     */
    public String getUsernameRecoveryUrl() {
        if (usernameRecoveryUrl == null) {
            usernameRecoveryUrl = (String) options.getOrDefault("USERNAMERECOVERYURL", "");
            usernameRecoveryUrl = resolveRelativeUrl(usernameRecoveryUrl);
        }
        return usernameRecoveryUrl;
    }

    /**
     * Returns the base url of this server.
     *
     * @return The base url of this server.
     */
    @Override
    public String getUrl() {
        // In app review mode the fixed review endpoint is returned and url is ignored.
        if (MyChartManager.isAppReviewModeEnabled()) return "https://mobilepreview.example/Interconnect-mobilecur/WCF/Vendor.Mobile/Mobile.svc/rest";

        // A null or blank url gives ""; any other value goes through UrlUtil.normalizeServerUrl.
        if (StringUtils.isBlank(url)) {
            return "";
        }

        return UrlUtil.normalizeServerUrl(url);
    }

    @Override
    public String getPasswordHintText() {
        return this.passwordHint;
    }

    @Override
    public String getAllowedLanguages() {
        // ALLOWEDLANGUAGES, DEFAULTLANGUAGE and FORMATTERLOCALE are returned as raw strings; only
        // a missing key, or one mapped to null, selects the default code.
        String allowedLanguages = (String) this.getOptions().get("ALLOWEDLANGUAGES");
        if (allowedLanguages == null) {
            return Language.getDefault().getCode();
        }
        return allowedLanguages;
    }

    @Override
    public String getDefaultLanguage() {
        String defaultLanguage = (String) this.getOptions().get("DEFAULTLANGUAGE");
        if (defaultLanguage == null) {
            return Language.getDefault().getCode();
        }
        return defaultLanguage;
    }

    @Override
    public String getFormatterLocaleString() {
        // Unlike getFormatterLocale, which returns the parsed field, this reads the raw option and
        // falls back to the en-US code.
        String locale = (String) this.getOptions().get("FORMATTERLOCALE");
        if (locale == null) {
            return PELocale.getEnglishUsLocale().getCode();
        }
        return locale;
    }

    @Override
    public void clearSecondaryLoginMethods(Context context) {
        SecondaryLoginUtil.clearOrgLoginData(context, this.getOrgId());
    }

    @Override
    public void reset() {
        // Removes only the saved username; the save-username choice survives until
        // clearSaveUsername.
        AppPreferences.remove(this.getUserNamePreferenceKey());
    }

    public void clearSaveUsername() {
        AppPreferences.remove(this.getSaveUsernamePreferenceKey());
    }

    /**
     * Forgets the username saved for this organization and the choice to save it.
     */
    public void clearSavedData() {
        // Removes both keys, so afterwards isSecure reads false and getSavedUsername returns "".
        clearSaveUsername();
        reset();
    }

    /**
     * Lets go of the images loaded for this organization.
     */
    public void cleanUp() {
        // actionBarLogo and headerBackground reload from resources on next access; banner and
        // loginBanner stay null until set again.
        banner = null;
        loginBanner = null;
        actionBarLogo = null;
        headerBackground = null;
    }

    @Override
    public int getBarTextColor(Context context) {
        return getBrandingConfig().getBrandedColor(context, BrandedColor.BAR_TEXT_COLOR);
    }

    @Override
    public int getBarTintColor(Context context) {
        // A branding override wins; otherwise ServerColors computes the tint from this server.
        // getStatusBarTintColor follows the same pattern.
        Integer color = getBrandingConfig().getBrandedColorOverride(context, BrandedColor.BAR_TINT_COLOR);
        if (color != null) {
            return color;
        }

        return new ServerColors(context, this).getBarTintColor();
    }

    @Override
    public boolean hasSupportContactInfo() {
        // True when any one of email, phone or FAQ URL is non-blank.
        return !StringUtils.isBlank(getSupportEmail()) || !StringUtils.isBlank(getSupportPhone()) || !StringUtils.isBlank(getFaqUrl());
    }

    @Override
    public boolean isSecure() {
        // Reads the save-username choice stored by setSaveUsernameEnabled, defaulting to false for
        // an org that never set it.
        return AppPreferences.getBooleanOrDefault(this.getSaveUsernamePreferenceKey(), false);
    }

    @Override
    public void setSaveUsernameEnabled(boolean enabled) {
        AppPreferences.setBoolean(this.getSaveUsernamePreferenceKey(), enabled);
    }

    @Override
    public void saveUsername(String username) {
        // Stores the username only when saving is enabled; otherwise nothing happens and any
        // earlier value stays.
        if (isSecure()) {
            AppPreferences.setString(this.getUserNamePreferenceKey(), username);
        }
    }

    @Override
    public boolean isUsernamePasswordLoginEnabled() {
        return !isUsernamePasswordLoginDisabled();
    }

    @Override
    public boolean isSamlLoginSecondaryMethod() {
        if (this.samlLoginSecondaryMethod == null) {
            // Cached after the first read, with an absent key cached as "false". True values are
            // "1", "true", "android" and "both", the last three ignoring case, so "0", "ios" or
            // "yes" read as false.
            this.samlLoginSecondaryMethod = (String) this.options.getOrDefault("SAMLLOGINISSECONDARYMETHOD", "false");
        }

        return this.samlLoginSecondaryMethod != null && (this.samlLoginSecondaryMethod.equals("1") || this.samlLoginSecondaryMethod.equalsIgnoreCase("true") || this.samlLoginSecondaryMethod.equalsIgnoreCase("android") || this.samlLoginSecondaryMethod.equalsIgnoreCase("both"));
    }

    public boolean isSecondaryLoginEnabled() {
        if (this.disableSecondaryLogin == null) {
            // DISABLESECONDARYLOGIN is read once. "1" disables, and any other integer such as "0"
            // or "2" enables. Non-numeric text goes through Boolean.parseBoolean, so "true"
            // disables and "yes" enables.
            String disableSecondary = (String) this.options.get("DISABLESECONDARYLOGIN");
            if (disableSecondary != null) {
                try {
                    //0 or 1
                    int intAsBool = Integer.parseInt(disableSecondary);
                    this.disableSecondaryLogin = intAsBool == 1;
                } catch (NumberFormatException e) {
                    //true or false
                    this.disableSecondaryLogin = Boolean.parseBoolean(disableSecondary);
                }
            } else {
                // A missing key leaves secondary login enabled.
                this.disableSecondaryLogin = false;
            }
        }

        return !this.disableSecondaryLogin;
    }

    public boolean isUsernamePasswordLoginDisabled() {
        //Turns off disabling of username/password login for App Review
        if (MyChartManager.isAppReviewModeEnabled()) {
            // App review mode keeps username and password login available whatever the option
            // says, without touching the cache.
            return false;
        }

        if (this.disableUsernamePasswordLogin == null) {
            // getOrDefault returns null only when the key is present with a null value, which the
            // next check turns into false.
            this.disableUsernamePasswordLogin = (String) this.options.getOrDefault("DISABLEUSERNAMEPASSWORDLOGIN", "false");
        }

        if (this.disableUsernamePasswordLogin == null) {
            return false;
        }

        // Same accepted values as isSamlLoginSecondaryMethod: "1", or "true", "android" or "both"
        // in any case.
        return this.disableUsernamePasswordLogin.equals("1") || this.disableUsernamePasswordLogin.equalsIgnoreCase("true") || this.disableUsernamePasswordLogin.equalsIgnoreCase("android") || this.disableUsernamePasswordLogin.equalsIgnoreCase("both");
    }

    @Override
    public String getUsernameHintText() {
        return this.usernameHint;
    }

    @Override
    public void clearBiometricLogin(Context context) {
        SecondaryLoginUtil.clearOrgSecondaryLoginState(context, getOrgId());
    }

    @Override
    public void clearPasscodeLogin(Context context) {
        SecondaryLoginUtil.clearOrgLoginPreferences(context, this.getOrgId());
    }

    @Override
    public String getWebsiteBrandingUrl() {
        return websiteBrandingUrl;
    }

    public Integer getDefaultColor() {
        if (defaultColor == null) {
            if (this.getOptions().containsKey("DEFAULTCOLOR")) {
                // Integer.valueOf parses decimal text, so "16777215" works, but a hex form such as
                // "#FFFFFF" throws NumberFormatException out of this getter. A missing key caches
                // 0.
                defaultColor = Integer.valueOf((String) this.getOptions().get("DEFAULTCOLOR"));
            } else {
                defaultColor = 0;
            }
        }

        return defaultColor;
    }

    @Override
    public void getBrandLogo(Context context, IImageLoaderListener listener, boolean invert) {
        // Without a logo URL, the bundled action bar logo is wrapped and passed to the listener
        // synchronously, with null as the second argument. Otherwise ImageLoader loads the URL
        // through a lambda that captures the string.
        if (StringUtils.isBlank(getBrandLogoUrl())) {
            listener.onImageLoaded(new BitmapDrawable(context.getResources(), getActionBarLogo(context, invert)), null);
        } else {
            String logoUrl = getBrandLogoUrl();
            ImageLoader.loadImage(context, (ICacheableImageDataSource) () -> logoUrl, listener);
        }
    }

    @Override
    public void getBrandHeader(Context context, IImageLoaderListener listener) {
        // Same shape as getBrandLogo: a blank background image URL uses the bundled header bitmap
        // synchronously; otherwise the URL is loaded.
        if (StringUtils.isBlank(getBackgroundImage())) {
            listener.onImageLoaded(new BitmapDrawable(context.getResources(), getHeaderBackground(context)), null);
        } else {
            String backgroundUrl = getBackgroundImage();
            ImageLoader.loadImage(context, (ICacheableImageDataSource) () -> backgroundUrl, listener);
        }
    }

    @Override
    public boolean getHasAcordexLicense() {
        // A null branding configuration reads as no license.
        MyChartBrandingConfiguration brandingConfig = this.getBrandingConfig();
        if (brandingConfig == null) {
            return false;
        }
        return brandingConfig.hasAcordexLicense();
    }

    @Override
    public Bitmap getLogo() {
        return this.getBanner();
    }

    public String getBrandLogoUrl() {
        if (brandLogoUrl == null) {
            // The first call caches BRANDLOGOURL, or "" when absent.
            brandLogoUrl = (String) this.getOptions().getOrDefault("BRANDLOGOURL", "");
        }
        // Runs on every call and reads the session's authenticate response each time. When the
        // base image URL and the banner logo file name are both non-blank, their plain
        // concatenation replaces the cached value, e.g. "…/img/" plus "logo.png".
        if (!StringUtils.isBlank(this.getBrandingConfig().getBaseImageUrl()) && !StringUtils.isBlank(Session.getAuthenticateResponse().getBannerLogoFileName())) {
            brandLogoUrl = this.getBrandingConfig().getBaseImageUrl() + Session.getAuthenticateResponse().getBannerLogoFileName();
        }
        return brandLogoUrl;
    }

    public boolean isLoadHomepageMenus() {
        return loadHomepageMenus;
    }

    /**
     * Returns the mnemonics for this server, if any.
     *
     * @return The mnemonics, as an array of strings.
     */
    public String[] getMnemonics() {
        if (mnemonics == null) {
            if (this.getOptions().containsKey("MNEMONICS")) {
                // Split on "|", escaped because split takes a regex, so "ABC|DEF" gives ["ABC",
                // "DEF"]. The cached array is returned directly, so callers share it.
                mnemonics = ((String) this.getOptions().get("MNEMONICS")).split("\\|");
            } else {
                // The one-element [""] placeholder lets loops and Arrays.asList callers skip null
                // checks.
                mnemonics = new String[]{""};
            }
        }

        return mnemonics;
    }

    /**
     * Returns the fkaMnemonics for this server, if any.
     *
     * @return The fkaMnemonics, as an array of strings.
     */
    public String[] getFkaMnemonics() {
        if (fkaMnemonics == null) {
            if (this.getOptions().containsKey("FKAMNEMONICS")) {
                fkaMnemonics = ((String) this.getOptions().get("FKAMNEMONICS")).split("\\|");
            } else {
                fkaMnemonics = new String[]{""};
            }
        }

        return fkaMnemonics;
    }

    @Override
    public boolean isLocked() {
        // Locked means the device holds a passcode for this org id.
        return ThisDevice.hasPasscodeFor(this.getOrgId());
    }

    @Override
    public boolean isBiometricLoginEnabled(Context context) {
        return ThisDevice.isBiometricEnabled(this.getOrgId());
    }

    @Override
    public String getSavedUsername() {
        return AppPreferences.getString(this.getUserNamePreferenceKey(), "");
    }

    /**
     * @return Whether the organization's PATIENTONLY option is on ("1" or "true").
     */
    public boolean isPatientOnly() {
        String patientOnly = (String) this.getOptions().getOrDefault("PATIENTONLY", "");
        // Only "1" or a case-insensitive "true" count; a missing key reads "" and gives false.
        return "1".equals(patientOnly) || "true".equalsIgnoreCase(patientOnly);
    }

    /**
     * @return Whether the shortcuts of the home page can be changed on this server.
     */
    public boolean supportsShortcutEditing() {
        return isFeatureAvailable(SupportedFeature.MO_SHORTCUT_PERSONALIZATION);
    }

    public String getServerPrimaryLocale(Context context) {
        // An empty resource falls back to the en-US code; getBrandedDefaultLocale does the same
        // for the default locale.
        String locale = context.getString(R.string.Branding_ServerPrimaryLocale).trim();
        if (TextUtils2.isEmpty(locale)) return PELocale.getEnglishUsLocale().getCode();
        return locale;
    }

    public String getBrandedDefaultLocale(Context context) {
        String locale = context.getString(R.string.Branding_DefaultLocale).trim();
        if (TextUtils2.isEmpty(locale)) return PELocale.getEnglishUsLocale().getCode();
        return locale;
    }

    public List<String> getBrandedAllowedLocales(Context context) {
        String allowedLocalesString = context.getString(R.string.Branding_AllowedLocales).trim();
        // Splits the trimmed resource on commas without trimming each entry, so "en-US,es" gives
        // ["en-US", "es"]. An empty resource splits to [""], which the check below replaces with a
        // single en-US entry.
        List<String> locales = ImmutableListUtils.toUnmodifiableList(allowedLocalesString.split(","));
        if (locales.size() == 1 && locales.get(0).isEmpty()) {
            locales = ObjectLists.wrapInList(PELocale.getEnglishUsLocale().getCode());
        }
        return locales;
    }

    /**
     * This method accesses the string from resources which specifies an override to the server's
     * formatter locale. Returns null when the app is not branded or no override is set.
     *
     * @param context A context reference.
     * @return A locale.
     */
    public String getFormatterLocaleOverride(Context context) {
        String locale = null;
        // Non-branded apps get null here, so for them parseXml's FORMATTERLOCALEOVERRIDE option is
        // the only way to set formatterLocale.
        if (MyChartManager.isBrandedApp()) {
            locale = context.getString(R.string.Branding_FormatterLocaleOverride).trim();
            if (TextUtils2.isEmpty(locale)) {
                locale = null;
            }
        }
        return locale;
    }

    public void initLocaleSettings(Context context, PELocale locale, List<PELocale> allowedLocales) {

        try {
            // A debug preference widens the allowed locales to the supported locales plus the
            // unspecified one; any exception here is swallowed.
            boolean debugLocalesFeatureEnabled = AppPreferences.getDefaultBoolean(MyChartManager.sPrefKeyAllowAllLocales);

            if (debugLocalesFeatureEnabled) {
                allowedLocales = PELocale.getSupportedLocales();
                allowedLocales.add(PELocale.Companion.getUnspecifiedLocale());
            }
        } catch (Exception e) {
            // Do nothing
        }
        // A null locale or an empty allowed list selects the phonebook reader, which is given this
        // server; otherwise the fixed locale and list are used. Either way a new LocaleSettings
        // combines the reader with the device's locale settings and replaces any earlier one.
        ServerLocaleSourceReader localeSettingsServerReader = locale == null || allowedLocales.isEmpty() ?
                new PhonebookLocaleSourceReader(this) :
                new StaticLocaleSourceReader(locale, allowedLocales);
        AndroidDeviceLocaleSettings deviceLocaleSettings = new AndroidDeviceLocaleSettings();
        setLocaleSettings(new LocaleSettings(context, localeSettingsServerReader, deviceLocaleSettings));
    }

    @Override
    public int getBrandedColor(Context context, BrandedColor brandColor) {
        return getBrandingConfig().getBrandedColor(context, brandColor);
    }

    @Override
    public boolean shouldSuppressHomepageOnboarding(Context context) {
        // Only self-submitted apps consult the resource; all others get false.
        if (!MyChartManager.isSelfSubmittedApp()) return false;
        return context.getResources().getBoolean(R.bool.Branding_Suppress_Homepage_Onboarding);
    }

    @Override
    public boolean shouldTurnOffToDoTheme(Context context) {
        if (!MyChartManager.isBrandedApp()) {
            return false;
        }

        // Looked up by name at run time, so a branded build without this bool resource gets id 0
        // and returns false instead of throwing.
        int shouldTurnOffToDoThemeResource = context.getResources().getIdentifier(
                "Branding_Turn_Off_Todo_Theme",
                "bool",
                context.getPackageName()
        );

        if (shouldTurnOffToDoThemeResource == 0) {
            return false;
        }

        return context.getResources().getBoolean(shouldTurnOffToDoThemeResource);
    }

    public Bitmap getActionBarLogo(Context context, boolean invert) {
        // Loaded once and cached. For non-branded apps, invert picks the dark or light logo only
        // on that first load; later calls return the cached bitmap whatever invert is.
        if (actionBarLogo == null) {
            if (MyChartManager.isBrandedApp()) {
                actionBarLogo = ((BitmapDrawable) context.getDrawable(R.drawable.branding_actionbar_logo)).getBitmap();
            } else {
                actionBarLogo = ((BitmapDrawable) context.getDrawable(invert ? R.drawable.wp_actionbar_logo_dark : R.drawable.wp_actionbar_logo_light)).getBitmap();
            }
        }
        return actionBarLogo;
    }

    public Bitmap getHeaderBackground(Context context) {
        if (headerBackground == null) {
            // Cached after the first load; the drawable has to be a BitmapDrawable for the cast.
            headerBackground = ((BitmapDrawable) ColorUtil2.getDrawable(context, R.drawable.branding_header_background)).getBitmap();
        }
        return headerBackground;
    }

    public MyChartBrandingConfiguration getBrandingConfig() {
        return brandingConfig;
    }

    public void setBrandingConfiguration(MyChartBrandingConfiguration config) {
        brandingConfig = config;
        // Copies this server's resolved theme color into the new configuration, so the options or
        // the branded theme color must already be in place; a null config throws here.
        this.brandingConfig.setThemeColor(getThemeColor());
    }

    @Override
    public int getResolvedLoginBackgroundColor(Context context) {
        // ServerColors computes this from the server on each call.
        return new ServerColors(context, this).getLoginBackgroundColor();
    }

    @Override
    public int getStatusBarTintColor(Context context) {
        Integer color = getBrandingConfig().getBrandedColorOverride(context, BrandedColor.STATUS_BAR_TINT_COLOR);
        if (color != null) {
            return color;
        }

        return new ServerColors(context, this).getStatusBarColor();
    }

    @Override
    public int getNeutralButtonColor(Context context) {
        // Neutral button colors come from the shared default theme, not from this server's
        // branding configuration.
        return DefaultTheme.getInstance().getBrandedColor(context, IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR);
    }

    @Override
    public int getBarButtonColor(Context context) {
        return getBrandingConfig().getBrandedColor(context, IPETheme.BrandedColor.BAR_BUTTON_COLOR);
    }

    @Override
    public int getNeutralButtonTextColor(Context context) {
        return DefaultTheme.getInstance().getBrandedColor(context, IPETheme.BrandedColor.NEUTRAL_BUTTON_TEXT_COLOR);
    }

    public boolean isTurnOffOnboardingSecondaryLogin() {
        return turnOffOnboardingSecondaryLogin;
    }

    public boolean isUseNewHomepage() {
        return useNewHomepage;
    }

    public boolean isSelfSubmittedHomepage() {
        // All three must hold: a self-submitted app, HOME_PAGE available in the session, and the
        // server's useNewHomepage flag.
        return (MyChartManager.isSelfSubmittedApp() &&
                isFeatureAvailable(SupportedFeature.HOME_PAGE) &&
                useNewHomepage);
    }

    public boolean isTurnOffReviewCard() {
        return turnOffReviewCard;
    }

    /**
     * Setter method for turnOffReviewCard.
     *
     * @param value A string that represents a boolean value. Value will be false unless
     *              the String case-insensitive evaluates to "true".
     */
    public void parseTurnOffReviewCard(String value) {
        // Same parsing as parseUseNewHomepage: a blank value leaves the flag alone; otherwise
        // Boolean.parseBoolean applies, so "1" gives false.
        if (StringUtils.isBlank(value)) return;
        setTurnOffReviewCard(Boolean.parseBoolean(value));
    }

    /**
     * Setter method for the `turnOffReviewCard` iVar.
     *
     * @param attr A boolean.
     */
    public void setTurnOffReviewCard(boolean attr) {
        turnOffReviewCard = attr;
    }

    public void setTurnOffOnboardingSecondaryLogin(boolean turnOffOnboardingSecondaryLogin) {
        this.turnOffOnboardingSecondaryLogin = turnOffOnboardingSecondaryLogin;
    }

    public int getLoginBackgroundColor() {
        // 0 doubles as not resolved, so an option that parses to 0 is parsed again on each call.
        if (loginBackgroundColor == 0) {
            if (this.getOptions().containsKey("LOGINBGCOLOR")) {
                loginBackgroundColor = ActivityUtil.parseColor((String) this.getOptions().get("LOGINBGCOLOR"));
            } else {
                loginBackgroundColor = Color.WHITE;
            }
        }

        return loginBackgroundColor;
    }

    public int getThemeColor() {
        if (themeColor == 0) {
            // Same 0-as-unresolved rule as getLoginBackgroundColor, with white as the fallback.
            if (this.getOptions().containsKey("THEMECOLOR")) {
                themeColor = ActivityUtil.parseColor((String) this.getOptions().get("THEMECOLOR"));
            } else {
                themeColor = Color.WHITE;
            }
        }

        return themeColor;
    }

    @Override
    public void parseXml(XmlPullParser parser, String elementName) throws IOException, XmlPullParserException {
        // Reads events until XmlUtil.isInsideElement reports the end of elementName. Only start
        // tags are handled, and tag names are compared ignoring case.
        for (int eventType = parser.next(); XmlUtil.isInsideElement(parser, eventType, elementName); eventType = parser.next()) {
            if (eventType == XmlPullParser.START_TAG) {
                String tagName = XmlUtil.getTagName(parser);
                // OrgID and DxoID are separate ifs ahead of the else-if chain; tags matching no
                // branch are skipped.
                if (tagName.equalsIgnoreCase("OrgID")) {
                    setOrgId(parser.nextText());
                }
                if (tagName.equalsIgnoreCase("DxoID")) {
                    setDxoId(parser.nextText());
                }
                if (tagName.equalsIgnoreCase("country")) {
                    setCountry(parser.nextText());
                } else if (tagName.equalsIgnoreCase("name")) {
                    setOrganizationName(parser.nextText());
                } else if (tagName.equalsIgnoreCase("MyChartBrandName")) {
                    setMyChartBrandName(parser.nextText());
                } else if (tagName.equalsIgnoreCase("locations")) {
                    setLocations(parser.nextText());
                } else if (tagName.equalsIgnoreCase("url")) {
                    setServerUrl(parser.nextText());
                } else if (tagName.equalsIgnoreCase("imageHandle")) {
                    setImageHandle(parser.nextText());
                } else if (tagName.equalsIgnoreCase("loginIDlabel")) {
                    setUsernameHint(parser.nextText());
                } else if (tagName.equalsIgnoreCase("loginPWlabel")) {
                    setPasswordHint(parser.nextText());
                } else if (tagName.equalsIgnoreCase("ArrayOfOptions")) {
                    // Fills the options map passed in. The derived flags below are applied at
                    // once, while the lazy getters read the map later.
                    XmlUtil.readKeyValueMap("ArrayOfOptions", "key", "value", parser, options);
                    // Each flag is applied only when its key is present, and the parse helpers
                    // also ignore blank values, so a blank option keeps the default.
                    if (options.containsKey("USENEWHOMEPAGE")) {
                        parseUseNewHomepage((String) options.get("USENEWHOMEPAGE"));
                    }
                    if (options.containsKey("TURNOFFARCARD")) {
                        parseTurnOffReviewCard((String) options.get("TURNOFFARCARD"));
                    }
                    if (options.containsKey("TURNOFFONBOARDINGSECONDARYLOGIN")) {
                        String turnOffOnboarding = (String) options.get("TURNOFFONBOARDINGSECONDARYLOGIN");
                        if (!StringUtils.isBlank(turnOffOnboarding)) {
                            setTurnOffOnboardingSecondaryLogin(Boolean.parseBoolean(turnOffOnboarding));
                        }
                    }
                    // Support contact options overwrite the fields without the blank check that
                    // loadServer applies.
                    if (options.containsKey("SUPPORTPHONENUMBER")) {
                        setSupportPhone((String) options.get("SUPPORTPHONENUMBER"));
                    }
                    if (options.containsKey("SUPPORTEMAILADDRESS")) {
                        setSupportEmail((String) options.get("SUPPORTEMAILADDRESS"));
                    }
                    if (options.containsKey("FAQURL")) {
                        setFaqUrl((String) options.get("FAQURL"));
                    }
                    // A non-empty FORMATTERLOCALEOVERRIDE sets formatterLocale straight from the
                    // server data.
                    if (options.containsKey("FORMATTERLOCALEOVERRIDE")
                            && !TextUtils2.isEmpty((CharSequence) options.get("FORMATTERLOCALEOVERRIDE"))) {
                        setFormatterLocale(PELocale.fromTag((String) options.get("FORMATTERLOCALEOVERRIDE")));
                    }
                } else if (tagName.equalsIgnoreCase("WebsiteName")) {
                    setWebsiteName(parser.nextText());
                } else if (tagName.equalsIgnoreCase("loginConfigUrl")) {
                    setLoginConfigUrl(parser.nextText());
                } else if (tagName.equalsIgnoreCase("hasPreloginBuild")) {
                    // Boolean.parseBoolean gives true for "true" in any case, and false for
                    // anything else, "1" included.
                    setPreloginBuild(Boolean.parseBoolean(parser.nextText()));
                } else if (tagName.equalsIgnoreCase("websiteBrandingUrl")) {
                    setWebsiteBrandingUrl(parser.nextText());
                }
            }
        }
    }

    @Override
    public boolean isFeatureAvailable(SupportedFeature feature) {
        // The answer comes from the current session's feature flags, grouped by year, not from
        // this server's options. A feature with no case falls to the default and reads as
        // unavailable.
        switch (feature) {
            case SHARE_EVERYWHERE:
                return Session.hasFeatures2017(AuthenticateResponse.Available2017Features.SHARE_EVERYWHERE);
            case MYC3_NOTIFICATION_SETTINGS:
                return Session.hasFeatures2018(AuthenticateResponse.Available2018Features.MYC3_NOTIFICATION_SETTINGS);
            case PATIENT_FRIENDLY_NAME:
                return Session.hasFeatures2016(AuthenticateResponse.Available2016Features.PATIENT_FRIENDLY_NAME);
            case PATIENT_ENTERED_FLOWSHEETS:
                return Session.hasFeatures2014(AuthenticateResponse.Available2014Features.PatientEnteredFlowsheets);
            case TO_DO:
                return Session.hasFeatures2017(AuthenticateResponse.Available2017Features.TODO);
            case MYC3_PERSONALIZATION:
                return Session.hasFeatures2017(AuthenticateResponse.Available2017Features.MYC3_PERSONALIZATION);
            case MARK_HMTOPIC_COMPLETE:
                return Session.hasFeatures2017(AuthenticateResponse.Available2017Features.MARK_HMTOPIC_COMPLETE);
            case MOBILE_OPTIMIZED_WEB:
                return Session.hasFeatures2015(AuthenticateResponse.Available2015Features.MobileOptimizedWeb);
            case MYC3_TIMEZONE_CUSTOMIZATION:
                return Session.hasFeatures2018(AuthenticateResponse.Available2018Features.MYCVC_TIMEZONE_CUSTOMIZATION);
            case HOME_PAGE:
                // HOME_PAGE also needs either the session's UseHomePage flag or this server's
                // useNewHomepage setting, so a branded or XML flag can turn it on when the session
                // allows the home page.
                return Session.hasFeatures2019(AuthenticateResponse.Available2019Features.HomePage) && (
                        Session.hasFeatures2019(AuthenticateResponse.Available2019Features.UseHomePage)
                        || isUseNewHomepage());
            case PROBLEM_LIST:
                return Session.hasFeatures2018(AuthenticateResponse.Available2018Features.ENCOUNTER_PROBLEM_LIST);
            case ENCOUNTERSPECIFIC_MEDICATIONS:
                return Session.hasFeatures2018(AuthenticateResponse.Available2018Features.ENCOUNTERSPECIFIC_MEDICATIONS);
            case EDUCATION:
                return Session.hasFeatures2018(AuthenticateResponse.Available2018Features.EDUCATION);
            case PROVIDER_PHOTOS:
                return Session.hasFeatures2016(AuthenticateResponse.Available2016Features.PROVIDER_PHOTOS);
            case HAPPY_TOGETHER:
                return Session.hasFeatures2017(AuthenticateResponse.Available2017Features.H2G_ENABLED);
            case HAPPENING_SOON:
                return Session.hasFeatures2018(AuthenticateResponse.Available2018Features.HAPPENING_SOON);
            case TEST_RESULTS:
                return Session.hasFeatures2016(AuthenticateResponse.Available2016Features.TEST_RESULTS_LIST);
            case CLINICAL_INFO:
                return Session.hasFeatures2016(AuthenticateResponse.Available2016Features.CLINICAL_INFO);
            case TREATMENT_TEAM:
                return Session.hasFeatures2018(AuthenticateResponse.Available2018Features.TREATMENT_TEAM);
            case CARETEAM_SCHEDULING:
                return Session.hasFeatures2017(AuthenticateResponse.Available2017Features.CARETEAM_SCHEDULING);
            case MO_DIRECT_URL:
                return Session.hasFeatures2018(AuthenticateResponse.Available2018Features.MO_DIRECT_URL);
            case NPP_MOBILE_OPTIMIZED_WEB:
                return Session.hasFeatures2018(AuthenticateResponse.Available2018Features.NPP_MOBILE_OPTIMIZED_JUMP);
            case TWO_FACTOR_OPT_IN:
                return Session.hasFeatures2019(AuthenticateResponse.Available2019Features.TwoFactorOptIn);
            case HM_SCHEDULING:
                return Session.hasFeatures2019(AuthenticateResponse.Available2019Features.HMScheduling);
            case PATIENT_CREATED_TASK:
                return Session.hasFeatures2019(AuthenticateResponse.Available2019Features.Patient_Created_Task);
            case TO_DO_PROGRESS:
                return Session.hasFeatures2019(AuthenticateResponse.Available2019Features.TODO_PROGRESS);
            case H2G_ACTIONS:
                // H2G actions are checked through a dedicated session method rather than a year
                // flag.
                return Session.hasH2GActions();
            case MYC3_TASK_TYPE_NOTIFICATIONS:
                return Session.hasFeatures2019(AuthenticateResponse.Available2019Features.MYC3_TASK_TYPE_NOTIFICATIONS);
            case TREATMENT_TEAM_2019:
                return Session.hasFeatures2019(AuthenticateResponse.Available2019Features.TREATMENT_TEAM);
            case PANEL_APPOINTMENTS:
                return Session.hasFeatures2019(AuthenticateResponse.Available2019Features.PANEL_APPOINTMENTS);
            case MO_MESSAGES:
                return Session.hasFeatures2020(AuthenticateResponse.Available2020Features.MO_MESSAGES);
            case MO_SHORTCUT_PERSONALIZATION:
                return Session.hasFeatures2020(AuthenticateResponse.Available2020Features.MO_SHORTCUT_PERSONALIZATION);
            case EXPLORE_MORE_AUDITING:
                return Session.hasFeatures2020(AuthenticateResponse.Available2020Features.EXPLORE_MORE_AUDITING);
            case COVID_STATUS:
                return Session.hasFeatures2020(AuthenticateResponse.Available2020Features.COVID_STATUS);
            case MO_TO_DO_CHANGE_DETAILS:
                return Session.hasFeatures2020(AuthenticateResponse.Available2020Features.MO_TO_DO_CHANGE_DETAILS);
            case BRANDING_PATHS_LOOKUP:
                return Session.hasFeatures2020(AuthenticateResponse.Available2020Features.BRANDING_PATHS_LOOKUP);
            case TO_DO_PERSISTENT_QUESTIONNAIRES:
                return Session.hasFeatures2020(AuthenticateResponse.Available2020Features.TO_DO_PERSISTENT_QUESTIONNAIRES);
            case TO_DO_PATIENT_CREATED_TASK_SECURITY_POINTS:
                return Session.hasFeatures2021(AuthenticateResponse.Available2021Features.TO_DO_PATIENT_CREATED_TASK_SECURITY_POINTS);
            case UPCOMING_ORDERS:
                return Session.hasFeatures2021(AuthenticateResponse.Available2021Features.UPCOMING_ORDERS);
            case HP_REMOVE_FUN_ICONS:
                return Session.hasFeatures2021(AuthenticateResponse.Available2021Features.HP_REMOVE_FUN_ICONS);
            case HOW_TO_VIDEOS:
                return Session.hasFeatures2021(AuthenticateResponse.Available2021Features.HOW_TO_VIDEOS);
            case MO_PERSONAL_INFORMATION:
                return Session.hasFeatures2021(AuthenticateResponse.Available2021Features.MO_PERSONAL_INFORMATION);
            case LAUNCH_PREVENTIVE_CARE_FOR_HEALTH_MAINT:
                // Reuses the 2019 HomePage flag without the extra conditions applied to HOME_PAGE.
                return Session.hasFeatures2019(AuthenticateResponse.Available2019Features.HomePage);
            case MO_TO_DO:
                return Session.hasFeatures2021(AuthenticateResponse.Available2021Features.MO_TO_DO);
            case MO_EDUCATION:
                return Session.hasFeatures2021(AuthenticateResponse.Available2021Features.MO_EDUCATION);
            case MO_EDUCATION_IP:
                return Session.hasFeatures2022(AuthenticateResponse.Available2022Features.MO_EDUCATION_IP);
            case COVID_PDF:
                return Session.hasFeatures2021(AuthenticateResponse.Available2021Features.COVID_PDF);
            case MO_IMMUNIZATIONS:
                return Session.hasFeatures2021(AuthenticateResponse.Available2021Features.MO_IMMUNIZATIONS);
            case PRELOGIN_COVID_STATUS:
                return Session.hasFeatures2021(AuthenticateResponse.Available2021Features.PRELOGIN_COVID);
            case EMMI_EDUCATION:
                return Session.hasFeatures2021(AuthenticateResponse.Available2021Features.EMMI_EDUCATION);
            case HOME_PAGE_MENU_AUDIT:
                return Session.hasFeatures2021(AuthenticateResponse.Available2021Features.HOME_PAGE_MENU_AUDIT);
            case COVID_REGISTRY_QUERY:
                return Session.hasFeatures2021(AuthenticateResponse.Available2021Features.COVID_REGISTRY_QUERY);
            case COVID_VACCINE_RECONCILIATION:
                return Session.hasFeatures2021(AuthenticateResponse.Available2021Features.COVID_VACCINE_RECONCILIATION);
            case COVID_STATUS_ALWAYS_ON:
                return Session.hasFeatures2021(AuthenticateResponse.Available2021Features.COVID_STATUS_ALWAYS_ON);
            case COVID_TEST_RESULTS:
                return Session.hasFeatures2021(AuthenticateResponse.Available2021Features.COVID_TEST_RESULTS);
            case COVID_CREDENTIALS_HOW_TO_VIDEO:
                return Session.hasFeatures2021(AuthenticateResponse.Available2021Features.COVID_CREDENTIALS_HOW_TO_VIDEO);
            case ENCOUNTER_SUMMARY_PDF_DOWNLOAD:
                return Session.hasFeatures2022(AuthenticateResponse.Available2022Features.ENCOUNTER_SUMMARY_PDF_DOWNLOAD);
            case H2G_COVID_VACCINE_SYNC:
                return Session.hasFeatures2022(AuthenticateResponse.Available2022Features.H2G_COVID_VACCINE_SYNC);
            case MO_COMMUNICATION_PREFERENCES:
                return Session.hasFeatures2022(AuthenticateResponse.Available2022Features.MO_COMMUNICATION_PREFERENCES);
            case NEW_BDSD_QNR_SECURITY:
                return Session.hasFeatures2022(AuthenticateResponse.Available2022Features.NEW_BDSD_QNR_SECURITY);
            case ACCOUNT_DEACTIVATION:
                return Session.hasFeatures2022(AuthenticateResponse.Available2022Features.ACCOUNT_DEACTIVATION);
            case FEATURE_LIBRARY:
                return Session.hasFeatures2022(AuthenticateResponse.Available2022Features.FEATURE_LIBRARY);
            case ARRIVAL_EVENT_AUDIT:
                return Session.hasFeatures2022(AuthenticateResponse.Available2022Features.ARRIVAL_EVENT_AUDIT);
            case MO_APPOINTMENT_ARRIVAL:
                return Session.hasFeatures2022(AuthenticateResponse.Available2022Features.MO_APPOINTMENT_ARRIVAL);
            case FEATURE_USAGE_LOGGING:
                return Session.hasFeatures2022(AuthenticateResponse.Available2022Features.FEATURE_USAGE_LOGGING);
            case PATIENT_ESTIMATES:
                return Session.hasFeatures2017(AuthenticateResponse.Available2017Features.PATIENT_ESTIMATES);
            case MO_TEST_RESULTS:
                return Session.hasFeatures2022(AuthenticateResponse.Available2022Features.MO_TEST_RESULTS);
            case BDSD_MO_TEST_RESULTS:
                return Session.hasFeatures2023(AuthenticateResponse.Available2023Features.BDSD_MO_TEST_RESULTS);
            case MO_PROVIDER_DETAILS:
                return Session.hasFeatures2022(AuthenticateResponse.Available2022Features.MO_PROVIDER_DETAILS);
            case TWO_FACTOR_INFO_FOR_LOGIN:
                return Session.hasFeatures2022(AuthenticateResponse.Available2022Features.TWO_FACTOR_INFO_FOR_LOGIN);
            case MO_MY_DOCUMENTS:
                return Session.hasFeatures2019(AuthenticateResponse.Available2019Features.MO_MY_DOCUMENTS);
            case SELF_REPORTED_CLINICAL_UPDATES:
                return Session.hasFeatures2022(AuthenticateResponse.Available2022Features.SELF_REPORTED_CLINICAL_UPDATES);
            case MO_APPOINTMENT_TICKET_DECLINE:
                return Session.hasFeatures2023(AuthenticateResponse.Available2023Features.MO_APPOINTMENT_TICKET_DECLINE);
            case MO_PROVIDER_FINDER:
                return Session.hasFeatures2023(AuthenticateResponse.Available2023Features.MO_PROVIDER_FINDER);
            case PERSONAL_NOTES:
                return Session.hasFeatures2023(AuthenticateResponse.Available2023Features.PERSONAL_NOTES);
            case NPP_FDI_LINK:
                return Session.hasFeatures2023(AuthenticateResponse.Available2023Features.NPP_FDI_LINK);
            case MYCHART_CENTRAL:
                return Session.hasFeatures2024(AuthenticateResponse.Available2024Features.MYCHART_CENTRAL);
            case MO_TRACK_MY_HEALTH:
                return Session.hasFeatures2024(AuthenticateResponse.Available2024Features.MO_TRACK_MY_HEALTH);
            case HEALTH_CONNECT:
                return Session.hasFeatures2024(AuthenticateResponse.Available2024Features.HEALTH_CONNECT);
            case MO_PAPERLESS_SETTINGS:
                return Session.hasFeatures2024(AuthenticateResponse.Available2024Features.MO_PAPERLESS_SETTINGS);
            case MO_PAST_VISIT_DETAILS:
                return Session.hasFeatures2024(AuthenticateResponse.Available2024Features.PAST_VISIT_DETAILS);
            case REMOTE_PROXY_ACCESS:
                return Session.hasFeatures2024(AuthenticateResponse.Available2024Features.REMOTE_PROXY_ACCESS);
            case EXPANDED_HOMEPAGE_SHORTCUTS:
                return Session.hasFeatures2024(AuthenticateResponse.Available2024Features.EXPANDED_HOMEPAGE_SHORTCUTS);
            case MO_HEALTH_SUMMARY:
                return Session.hasFeatures2024(AuthenticateResponse.Available2024Features.MO_HEALTH_SUMMARY);
            case PATIENT_ACCESS_UPDATES:
                return Session.hasFeatures2024(AuthenticateResponse.Available2024Features.PATIENT_ACCESS_UPDATES);
            case OIDC_FEDERATED_LOGOUT:
                return Session.hasFeatures2024(AuthenticateResponse.Available2024Features.OIDC_FEDERATED_LOGOUT);
            case SHOULD_USE_ORG_LOGO_CE:
                return Session.hasFeatures2024(AuthenticateResponse.Available2024Features.SHOULD_USE_ORG_LOGO_CE);
            case MYCHART_CENTRAL_DTC:
                return Session.hasFeatures2024(AuthenticateResponse.Available2024Features.MYCHART_CENTRAL_DTC);
            case MO_SHARE_EVERYWHERE:
                return Session.hasFeatures2024(AuthenticateResponse.Available2024Features.MO_SHARE_EVERYWHERE);
            case MYCHART_CENTRAL_ON:
                return Session.hasFeatures2024(AuthenticateResponse.Available2024Features.MYCHART_CENTRAL_ON);
            case DRIVING_DIRECTIONS_CONSENT_ENABLED:
                return Session.hasFeatures2024(AuthenticateResponse.Available2024Features.DRIVING_DIRECTIONS_CONSENT_ENABLED);
            case DECLUTTERED_QNR_NAVIGATION_BUTTONS:
                return Session.hasFeatures2024(AuthenticateResponse.Available2024Features.DECLUTTERED_QNR_NAVIGATION_BUTTONS);
            default:
                return false;
        }
    }


    @Override
    public ArrayList getSamlLoginCookiesToPersist() {
        // Parsed while the list is empty: "a, b" gives ["a", "b"]. A blank or absent option leaves
        // the list empty, so the option is looked up again on the next call.
        if (this.samlCookiesToPersist.isEmpty()) {
            String cookies = (String) this.options.getOrDefault("SAMLLOGINCOOKIESTOPERSIST", "");
            if (!StringUtils.isBlank((cookies))) {
                ArrayList<String> cookiesList = new ArrayList<>(Arrays.asList(cookies.split(",")));

                for (String cookie : cookiesList) {
                    this.samlCookiesToPersist.add(cookie.trim());
                }
            }
        }

        return this.samlCookiesToPersist;
    }

    @Override
    public String getSamlLoginDomainToUseForCookiesToPersist() {
        // Cached after the first read; a missing key caches "".
        if (this.samlCookieDomain == null) {
            this.samlCookieDomain = (String) this.options.getOrDefault("SAMLLOGINDOMAINTOUSEFORCOOKIESTOPERSIST", "");
        }

        return this.samlCookieDomain;
    }


}

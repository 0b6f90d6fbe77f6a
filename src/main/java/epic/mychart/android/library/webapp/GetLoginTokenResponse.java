/*
 * Holds the parsed reply to a login token request: the URL to open, the allowed hosts, single
 * sign-on parameters and whether they are posted, a mobile printing flag and organization details.
 * parseXml fills the fields from the response element, and the LoginTokenInfo methods expose them,
 * turning the sign-on parameters into an encoded query string. writeToParcel and the Parcel
 * constructor carry the object between components and must keep the same field order.
 */
package epic.mychart.android.library.webapp;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * {@link IParcelable} response of a call to GetMyChartLoginToken
 *
 */
public class GetLoginTokenResponse implements IParcelable, LoginTokenHelper.LoginTokenInfo {

    /**
     * Final and filled in place, so the list returned by getAllowedHosts is the same object that
     * later parses and Parcel reads update.
     */
    private final List<String> allowedHosts = new ArrayList<>();

    /**
     * Starts as an empty string, and parseXml also stores an empty string when TextUtils2.isEmpty
     * holds for the parsed text.
     */
    private String redirectUrl = "";
    private void setRedirectUrl(String redirectUrl) { this.redirectUrl = redirectUrl; }
    public String getRedirectUrl() { return redirectUrl; }

    private final List<Parameter> ssoParams = new ArrayList<>();
    /**
     * Copies the items into the existing list instead of replacing it, so the list returned by
     * getSsoParams stays the same object.
     */
    private void setSsoParams(List<Parameter> ssoParams) {
        this.ssoParams.clear();
        this.ssoParams.addAll(ssoParams);
    }
    public List<Parameter> getSsoParams() { return ssoParams; }

    private boolean ssoPost;
    @Override
    public boolean isSsoPost() { return ssoPost; }
    private void setSsoPost(boolean ssoPost) { this.ssoPost = ssoPost; }

    private boolean supportMobilePrinting;
    public boolean isSupportMobilePrinting() { return supportMobilePrinting; }
    private void setSupportMobilePrinting(boolean supportMobilePrinting) { this.supportMobilePrinting = supportMobilePrinting; }

    private OrganizationInfo organizationInfo;
    public OrganizationInfo getOrganizationInfo() { return organizationInfo; }

    // <editor-fold defaultstate="collapsed" desc="Implementation of LoginTokenInfo">
    @Override
    public List getAllowedHosts()
    {
        return allowedHosts;
    }
    @Override
    public String getMyChartUrl()
    {
        return redirectUrl;
    }
    @Override
    public String getUriEncodedSsoPostData()
    {
        // Joins URI-encoded name=value pairs with '&'; for example, (a b, 1) and (c, 2) give
        // "a%20b=1&c=2", and an empty list gives "".
        return Parameter.toQueryString(getSsoParams());
    }
    //</editor-fold>

    public GetLoginTokenResponse()
    {
        super();
    }

    //<editor-fold desc="Parcelable">
    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Parcelable.Creator<GetLoginTokenResponse> CREATOR = new Parcelable.Creator<GetLoginTokenResponse>()
    {

        @Override
        public GetLoginTokenResponse createFromParcel(Parcel in)
        {
            return new GetLoginTokenResponse(in);
        }

        @Override
        public GetLoginTokenResponse[] newArray(int size)
        {
            return new GetLoginTokenResponse[size];
        }

    };

    /**
     * A Parcel is read back by position, so this order (hosts, SSO flag, URL, SSO parameters) must
     * match the reads in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeStringList(allowedHosts);
        // The flag goes out as a one-element array, which the constructor reads back into an array
        // of length one.
        out.writeBooleanArray(new boolean[]{ssoPost});
        out.writeString(redirectUrl);
        out.writeList(ssoParams);
    }

    /**
     * Instantiates a new {@link GetLoginTokenResponse} object from a {@link Parcel}.
     * @param in The {@link Parcel} containing the data to be instantiated.
     */
    public GetLoginTokenResponse(Parcel in)
    {
        in.readStringList(allowedHosts);
        boolean[] ssoPostArr = new boolean[1];
        in.readBooleanArray(ssoPostArr);
        ssoPost = ssoPostArr[0];
        redirectUrl = in.readString();
        // Parameter's class loader lets the list entries be rebuilt as Parameter objects.
        in.readList(ssoParams, Parameter.class.getClassLoader());
    }
    //</editor-fold>

    //<editor-fold desc="XML Parsing">
    @Override
    public void parseXml(XmlPullParser parser, String namespace) throws IOException, XmlPullParserException
    {
        // Reads events until XmlUtil.isInElement reports the end of the element; only start tags
        // are examined.
        int next = parser.next();
        while (XmlUtil.isInElement(parser, next, namespace))
        {
            if (next == XmlPullParser.START_TAG)
            {
                // Lower-casing with Locale.US keeps a device locale such as Turkish from changing
                // how 'I' lowercases and breaking matches; unmatched tags are skipped.
                switch (XmlUtil.getLocalName(parser).toLowerCase(Locale.US))
                {

                    case "allowedhosts":
                    {
                        // Clearing first means a repeated AllowedHosts element replaces the hosts
                        // read so far instead of adding to them.
                        allowedHosts.clear();
                        XmlUtil.readStringList(parser, next, allowedHosts, "AllowedHosts");
                        break;
                    }
                    case "redirecturl":
                    {
                        String rawRedirectUrl = parser.nextText();
                        setRedirectUrl(TextUtils2.isEmpty(rawRedirectUrl) ? "" : rawRedirectUrl);
                        break;
                    }
                    case "ssoparams":
                    {
                        setSsoParams(XmlUtil.parseResultFromParser(parser, "Parameter", "SSOParams", Parameter.class).getItems());
                        break;
                    }
                    case "isssopost":
                    {
                        String rawIsSsoPost = parser.nextText();
                        // Empty text gives false; otherwise Boolean.valueOf is true only for
                        // "true" in any letter case, so "yes" or "1" give false.
                        setSsoPost(TextUtils2.isEmpty(rawIsSsoPost) ? false : Boolean.valueOf(rawIsSsoPost));
                        break;
                    }
                    case "supportmobileprinting":
                    {
                        setSupportMobilePrinting(Boolean.parseBoolean(parser.nextText()));
                        break;
                    }
                    case "organizationinfo":
                    {
                        OrganizationInfo organizationInfo = new OrganizationInfo();
                        organizationInfo.parseXml(parser, "OrganizationInfo");
                        // The field changes only after the nested parse returns, so if that parse
                        // throws, the earlier OrganizationInfo stays.
                        this.organizationInfo = organizationInfo;
                        break;
                    }
                }
            }
            next = parser.next();
        }
    }
    //</editor-fold>
}

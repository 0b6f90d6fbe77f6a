/*
 * Models a message recipient that can be filled in three ways: from a messaging component
 * provider, from a Parcel, or by parseXml reading the child elements of a named element.
 * loadDetails builds a combined name-and-organization string from the organization,
 * setOrganization discards it, and getDisplayName hands the work to MessageUtil. matches compares
 * two recipients by id and organization. The ProviderImageSource methods give image loading the
 * trimmed id, the photo URL and a cache key. Writing to and reading from a Parcel walk the fields
 * in the same order.
 */
package epic.mychart.android.library.messages;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.component.IMessagingComponentAPI;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.images.ImageCache;
import epic.mychart.android.library.images.ProviderImageSource;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A provider or pool that a message can be sent to or came from (a WPMessageRecipient, or the To
 * and From of a message).
 */
public class MessageRecipient implements IParcelable, ProviderImageSource {

    private String id;
    private String wprId;
    private String name;
    private String photoUrl;
    private boolean idEncrypted;
    private boolean photoOnBlob;
    private OrganizationInfo organization;
    private String nameWithOrganization;

    public MessageRecipient() {
    }

    /**
     * Only the id, name, photo URL, encryption flag and organization come from the provider;
     * wprId, photoOnBlob and the combined name keep their defaults, and organization stays null
     * when the provider has none.
     */
    public MessageRecipient(IMessagingComponentAPI.IMessageProvider provider) {
        id = provider.getId();
        name = provider.getName();
        photoUrl = provider.getPhotoUrl();
        idEncrypted = provider.isIdEncrypted();
        if (provider.getPEOrganizationForMessage() != null) {
            organization = new OrganizationInfo(provider.getPEOrganizationForMessage());
        }
    }

    /**
     * Must read in exactly the order writeToParcel writes: four strings, two int flags, the
     * organization, then the combined name. One field out of place would shift every value after
     * it.
     */
    public MessageRecipient(Parcel in) {
        id = in.readString();
        wprId = in.readString();
        name = in.readString();
        photoUrl = in.readString();
        // The flags travel as 1 or 0, and any value other than 1 reads back as false.
        idEncrypted = in.readInt() == 1;
        photoOnBlob = in.readInt() == 1;
        organization = in.readParcelable(OrganizationInfo.class.getClassLoader());
        nameWithOrganization = in.readString();
    }

    public String getId() {
        return id;
    }

    /** The recipient's own patient record (WPR) id, when the recipient is a MyChart account. */
    public String getWprId() {
        return wprId;
    }

    public String getName() {
        return name;
    }

    public boolean isIdEncrypted() {
        return idEncrypted;
    }

    @Override
    public OrganizationInfo getOrganization() {
        return organization;
    }

    public void setOrganization(OrganizationInfo organization) {
        this.organization = organization;
        // The combined name depends on the organization, so it is dropped here and stays null
        // until loadDetails runs again.
        nameWithOrganization = null;
    }

    /**
     * Prepares what the picker shows: for a recipient at an external organization, the name
     * followed by the organization's name.
     */
    public void loadDetails(Context context) {
        // For example, a name "Smith" at an external organization named "Clinic" is formatted into
        // the resource string with both values. An internal organization, a missing one or a blank
        // organization name leaves the combined name null.
        if (organization != null && organization.isExternal() && !StringUtils.isBlank(organization.getOrganizationName())) {
            nameWithOrganization = context.getString(R.string.wp_message_recipient_name_with_org, name, organization.getOrganizationName());
        } else {
            nameWithOrganization = null;
        }
    }

    /** The name with the organization, once loadDetails has made one; null otherwise. */
    public String getNameWithOrganization() {
        return nameWithOrganization;
    }

    public String getDisplayName() {
        return MessageUtil.getDisplayName(this);
    }

    public String getDisplayName(Context context) {
        // This overload rebuilds the combined name first, so the result reflects the current
        // organization even after setOrganization.
        loadDetails(context);
        return getDisplayName();
    }

    /** Same recipient: equal ids (trimmed, any case) at the same organization (or one unknown). */
    public boolean matches(MessageRecipient other) {
        // A blank own id never matches, not even another blank id, and a null id on the other side
        // is compared as "". For example, " ab12 " matches "AB12".
        if (other == null || StringUtils.isBlank(id) || !id.trim().equalsIgnoreCase(other.getId() == null ? "" : other.getId().trim())) {
            return false;
        }
        OrganizationInfo otherOrg = other.getOrganization();
        // The organizations rule out a match only when both have non-blank ids that differ
        // ignoring case. A missing organization or a blank organization id on either side counts
        // as the same organization.
        return organization == null || otherOrg == null
                || StringUtils.isBlank(organization.getOrganizationID()) || StringUtils.isBlank(otherOrg.getOrganizationID())
                || organization.getOrganizationID().equalsIgnoreCase(otherOrg.getOrganizationID());
    }

    //region ProviderImageSource
    @Override
    public String getProviderId() {
        // A null id becomes "", so the cache key is never built from null.
        return id == null ? "" : id.trim();
    }

    @Override
    public String getImageKey() {
        return photoUrl;
    }

    @Override
    public String getCacheKey() {
        // The key is built from both the trimmed id and the organization, not from the id alone.
        return ImageCache.providerKeyFor(getProviderId(), getOrganization());
    }

    @Override
    public boolean isBlobTicket() {
        return photoOnBlob;
    }
    //endregion

    @Override
    public String toString() {
        return getDisplayName();
    }

    //region IParcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(wprId);
        out.writeString(name);
        out.writeString(photoUrl);
        out.writeInt(idEncrypted ? 1 : 0);
        out.writeInt(photoOnBlob ? 1 : 0);
        out.writeParcelable(organization, flags);
        out.writeString(nameWithOrganization);
    }

    public static final Parcelable.Creator<MessageRecipient> CREATOR = new Parcelable.Creator<MessageRecipient>() {
        @Override
        public MessageRecipient createFromParcel(Parcel in) {
            return new MessageRecipient(in);
        }

        @Override
        public MessageRecipient[] newArray(int size) {
            return new MessageRecipient[size];
        }
    };

    @Override
    public void parseXml(XmlPullParser parser, String elementName) throws IOException, XmlPullParserException {
        // Reads events until XmlUtil reports that the parser has left elementName. Each start tag
        // is matched by its local name lowercased with Locale.US, so matching does not depend on
        // the device's language.
        int event = parser.next();
        while (XmlUtil.isInElement(parser, event, elementName)) {
            if (event == XmlPullParser.START_TAG) {
                switch (XmlUtil.getLocalName(parser).toLowerCase(Locale.US)) {
                    // Both tag names fill id, so whichever appears later in the element wins.
                    case "id":
                    case "objectid":
                        id = parser.nextText();
                        break;
                    case "wprid":
                        wprId = parser.nextText();
                        break;
                    case "name":
                        name = parser.nextText();
                        break;
                    case "photourl":
                        photoUrl = parser.nextText();
                        break;
                    case "isidencrypted":
                        // parseBoolean gives true only for "true" in any case; any other text,
                        // including empty text, gives false.
                        idEncrypted = Boolean.parseBoolean(parser.nextText());
                        break;
                    case "hasphotoonblob":
                        photoOnBlob = Boolean.parseBoolean(parser.nextText());
                        break;
                    // The nested organization is parsed by OrganizationInfo under its own tag
                    // name, so it stops at that element's end and this loop continues after it.
                    // Tags not listed in this switch are ignored.
                    case "orginfo":
                    case "organization":
                        OrganizationInfo org = new OrganizationInfo();
                        org.parseXml(parser, XmlUtil.getLocalName(parser));
                        organization = org;
                        break;
                }
            }
            event = parser.next();
        }
    }
    //endregion
}

package epic.mychart.android.library.campaigns;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.ServerList;
import epic.mychart.android.library.images.CacheableImage;
import epic.mychart.android.library.images.ImageCache;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Contains the information for a campaign.
 *
 * Campaigns are a general purpose way to make messages on the home screen.
 */
public class CampaignCard implements IParcelable, CacheableImage {
    private List buttons = new ArrayList<>();
    private String title = ""; // The title for the campaign.
    private String text = ""; // The main text for the campaign.
    private String imageUrl = ""; // The URL of the image for the campaign.
    private String campaignId = ""; // The ID for the campaign.

    // Scheduling campaigns have to keep track of several values.
    private boolean wasRequested = false;
    private boolean wasScheduled = false;

    private Date actionLinkLastClickedDate; // The date when the action link was last clicked.

    /**
     * Required parcelable creator.
     */
    public static final Parcelable.Creator<CampaignCard> CREATOR = new Parcelable.Creator<CampaignCard>() {
        public CampaignCard createFromParcel(Parcel in) {
            return new CampaignCard(in);
        }

        public CampaignCard[] newArray(int size) {
            return new CampaignCard[size];
        }
    };

    /**
     * Gets the action button for this campaign.
     *
     * @return
     *      The action button for this campaign.
     */
    public @Nullable CampaignButton getActionButton()
    {
        for (CampaignButton button : (List<CampaignButton>) this.getButtons()) {
            if (button.getActionType() != CampaignButton.ActionButtonType.NONE) {
                return button;
            }
        }

        return null;
    }

    /**
     * Gets the date when the action link was last clicked.
     *
     * @return
     *      The date when the action link was last clicked.
     */
    public Date getActionLinkLastClickedDate()
    {
        return this.actionLinkLastClickedDate;
    }

    /**
     * Gets the buttons associated with this campaign.
     *
     * @return
     *      The buttons associated with this campaign.
     */
    public List getButtons()
    {
        return buttons;
    }

    /**
     * Gets the unique image key by which this cacheable image is identified.
     *
     * @return The actual image key.
     */
    @Override
    public String getImageKey() {
        return imageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Gets the ID associated with this campaign.
     *
     * @return
     *      The ID associated with this campaign.
     */
    public String getCampaignId()
    {
        return campaignId;
    }

    /**
     * Gets the existing unique prefix that's used to store the image.
     *
     * @return A string that will be used as the starting folder within the cache.
     */
    @Override
    public String getCacheKey()
    {
        return ImageCache.getOrgKey(getCampaignId());
    }

    /**
     * Gets the information button for this campaign.
     *
     * @return
     *      The information button for this campaign.
     */
    public @Nullable CampaignButton getInfoButton()
    {
        for (CampaignButton button : (List<CampaignButton>) this.getButtons()) {
            if (button.getInfoType() != CampaignButton.InfoButtonType.NONE) {
                return button;
            }
        }

        return null;
    }

    /**
     * Gets the text associated with this campaign.
     *
     * @return
     *      The text associated with this campaign.
     */
    public String getText()
    {
        return text;
    }

    /**
     * Gets the title associated with this campaign.
     *
     * @return
     *      The title associated with this campaign.
     */
    public String getTitle()
    {
        return this.title;
    }

    /**
     * Gets whether or not this campaign has an action button of type CampaignButton.ActionButtonType.HYPERLINK.
     *
     * @return
     *      Whether or not this campaign has an action button of type CampaignButton.ActionButtonType.HYPERLINK.
     */
    public boolean isHyperlinkAvailable()
    {
        CampaignButton button = this.getActionButton();

        if (button == null) { return false; }

        // A null action type here would throw NullPointerException in the switch.
        switch (button.getActionType()) {
            case HYPERLINK:
                // A hyperlink counts as available only once a last-clicked date has been recorded.
                return this.getActionLinkLastClickedDate() != null;

            case NONE:
            default:
                return false;
        }
    }

    /**
     * Gets whether or not this campaign has an action button of type CampaignButton.ActionButtonType.SCHEDULING.
     *
     * @return
     *      Whether or not this campaign has an action button of type CampaignButton.ActionButtonType.SCHEDULING.
     */
    public boolean isSchedulingAvailable()
    {
        CampaignButton button = this.getActionButton();

        if (button == null) { return false; }

        // A null action type here would throw NullPointerException in the switch.
        switch (button.getActionType()) {
            case SCHEDULING:
                // A scheduling action is available only after the campaign was requested or
                // scheduled.
                return this.isWasRequested() || this.isWasScheduled();

            case NONE:
            default:
                return false;
        }
    }

    /**
     * Gets whether or not this campaign was requested.
     *
     * @return
     *      Whether or not this campaign was requested.
     */
    public boolean isWasRequested()
    {
        return wasRequested;
    }

    /**
     * Gets whether or not this campaign was scheduled.
     *
     * @return
     *      Whether or not this campaign was scheduled.
     */
    public boolean isWasScheduled()
    {
        return wasScheduled;
    }

    /**
     * Explicitly deserialize this object from the xml returned by the server. The current xml node should be the
     * start of this object.
     *
     * Implemented as part of the IParcelable interface.
     * @throws XmlPullParserException
     */
    @Override
    public void parseXml(XmlPullParser parser, String itemName) throws IOException, XmlPullParserException {
        int nextEvent = parser.next();

        while (XmlUtil.isInElement(parser, nextEvent, itemName)) {
            switch (nextEvent) {
                case XmlPullParser.START_TAG:
                    String localName = TextUtils2.cleanString(XmlUtil.getLocalName(parser));

                    switch (localName) {
                        case "buttons":
                            // Clear the existing buttons.
                            this.buttons.clear();

                            ServerList serverList = XmlUtil.parseResultFromParser(parser, "CampaignButton", "Buttons", CampaignButton.class);
                            if (serverList != null) {
                                this.buttons.addAll(serverList.getItems());
                            }
                            break;

                        case "title":
                            setTitle(parser.nextText());
                            break;

                        case "text":
                            setText(parser.nextText());
                            break;

                        case "campaignid":
                            setCampaignId(parser.nextText());
                            break;

                        case "wasrequested":
                            setWasRequested(Boolean.parseBoolean(parser.nextText()));
                            break;

                        case "wasscheduled":
                            setWasScheduled(Boolean.parseBoolean(parser.nextText()));
                            break;

                        case "actionlinklastclickeddate":
                            // The date is expected in ISO 8601 format.
                            this.setActionLinkLastClickedDate(DateUtil.parseDate(parser.nextText(), DateUtil.DateFormatType.ISO_8601));
                            break;

                        case "imageurl":
                            this.setImageUrl(parser.nextText());
                            break;
                    }

                    break;
            }

            nextEvent = parser.next();
        }
    }

    /**
     * No-args constructor.
     */
    public CampaignCard() {
    }

    /**
     * Constructor for use by the CREATOR to read this object from a parcel.
     *
     * @param in
     *      The parcel to read from.
     */
    public CampaignCard(Parcel in) {
        this.title = in.readString();
        this.text = in.readString();
        this.imageUrl = in.readString();
        this.campaignId = in.readString();

        // Buttons are appended to the list the field initializer already created, so the list is
        // never null after unparcelling.
        in.readList(this.buttons, CampaignButton.class.getClassLoader());

        // The array length must equal the written length of 2, or readBooleanArray fails.
        boolean[] wasFlags = new boolean[2];
        in.readBooleanArray(wasFlags);

        this.wasScheduled = wasFlags[0];
        this.wasRequested = wasFlags[1];

        long dateMilliseconds = in.readLong();
        if (dateMilliseconds > 0) {
            this.actionLinkLastClickedDate = new Date(dateMilliseconds);
        }
    }

    private void setCampaignId(String campaignId)
    {
        this.campaignId = campaignId;
    }

    private void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    private void setText(String text)
    {
        this.text = text;
    }

    private void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * Sets whether or not this campaign was requested by the logged in user.
     *
     * @param wasRequested
     *      Whether or not this campaign was requested by the logged in user.
     */
    public void setWasRequested(boolean wasRequested)
    {
        this.wasRequested = wasRequested;
    }

    /**
     * Sets whether or not this campaign was scheduled by the logged in user.
     *
     * @param wasScheduled
     *      Whether or not this campaign was scheduled by the logged in user.
     */
    public void setWasScheduled(boolean wasScheduled)
    {
        this.wasScheduled = wasScheduled;
    }

    /**
     * Sets the action link last clicked date.
     *
     * @param actionLinkLastClickedDate
     *      The date when the action link was last clicked.
     */
    public void setActionLinkLastClickedDate(Date actionLinkLastClickedDate)
    {
        this.actionLinkLastClickedDate = actionLinkLastClickedDate;
    }

    /**
     * Writes the required fields of this object into a {@link Parcel}.
     *
     * @param dest
     *      The parcel to write to.
     * @param flags
     *      Optional flags.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.text);
        dest.writeString(this.imageUrl);
        dest.writeString(this.campaignId);

        dest.writeList(this.buttons);

        // Index 0 is wasScheduled and index 1 is wasRequested; the constructor reads them in that
        // order.
        boolean[] wasFlags = new boolean[]{ this.wasScheduled, this.wasRequested };
        dest.writeBooleanArray(wasFlags);

        // -1 stands for no date; the reader only builds a Date for values greater than 0, so an
        // epoch-or-earlier date is also read back as null.
        dest.writeLong(this.actionLinkLastClickedDate == null ? -1L : this.actionLinkLastClickedDate.getTime());
    }
}

package epic.mychart.android.library.campaigns;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Contains the information for a single button as part of a Campaign.
 *
 * Campaigns are a general purpose way to make messages on the home screen.
 */
public class CampaignButton implements IParcelable
{
    /**
     * Required parcelable creator.
     */
    public static final Parcelable.Creator<CampaignButton> CREATOR = new Parcelable.Creator<CampaignButton>()
    {
        public CampaignButton createFromParcel(Parcel in)
        {
            return new CampaignButton(in);
        }

        public CampaignButton[] newArray(int size)
        {
            return new CampaignButton[size];
        }
    };
    // Values of CampaignButton.ActionType
    public enum ActionButtonType
    {
        NONE(0),
        HYPERLINK(1),
        SCHEDULING(2);

        private int _value;

        ActionButtonType(int value)
        {
            _value = value;
        }

        /**
         * Gets the ActionButtonType associated with an int value.
         *
         * @param value
         *      The int value corresponding to the type.
         *
         * @return
         *      The corresponding ActionButtonType or null if not found.
         */
        public static @Nullable ActionButtonType toActionButtonType(int value)
        {
            for (ActionButtonType type : ActionButtonType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }

            return null;
        }

        /**
         * Gets the value associated with this enum value.
         *
         * @return
         *      The value associated with this enum value.
         */
        public int getValue()
        {
            return _value;
        }
    }
    // Values of CampaignButton.InfoButton
    public enum InfoButtonType
    {
        NONE(0),
        HYPERLINK(1),
        POPUP(2);

        private int _value;

        InfoButtonType(int value)
        {
            _value = value;
        }

        /**
         * Gets the InfoButtonType associated with an int value.
         *
         * @param value
         *      The int value corresponding to the type.
         *
         * @return
         *      The corresponding InfoButtonType or null if not found.
         */
        public static @Nullable InfoButtonType toInfoButtonType(int value)
        {
            for (InfoButtonType type : InfoButtonType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }

            return null;
        }

        /**
         * Gets the value associated with this enum value.
         *
         * @return
         *      The value associated with this enum value.
         */
        public int getValue()
        {
            return _value;
        }
    }

    private String label = ""; // The text to be displayed as the label for the button.
    private String tooltip = ""; // The tooltip for the button.
    private String destinationUrl = ""; // The URL associated with the button.
    private ActionButtonType actionType; // The action type the button should show.
    private InfoButtonType infoType;
    /**
     * -1 marks "no numeric reason for visit"; getReasonForVisit and the parser rely on it.
     */
    private int schedulingReasonForVisit = -1; // The visit type associated with this button.
    private String schedulingWorkflow = ""; // The scheduling workflow to display.
    private String campaignSchedulingReasonForVisit = ""; // The visit type associated with this button.

    /**
     * Gets the type of action the button should take.
     *
     * @return
     *      The type of action the button should take.
     */
    public ActionButtonType getActionType()
    {
        return actionType;
    }

    /**
     * Gets the visit type associated with this button.
     *
     * @return
     *      The string containing the reason for visit.
     */
    public String getReasonForVisit()
    {
        if (!TextUtils2.isEmpty(campaignSchedulingReasonForVisit)) {
            return campaignSchedulingReasonForVisit;
        }
        else if (schedulingReasonForVisit != -1) {
            return String.valueOf(schedulingReasonForVisit);
        }

        return "";
    }

    /**
     * Gets the URL associated with this button.
     *
     * @return
     *      The destination URL associated with this button.
     */
    public String getDestinationUrl()
    {
        return destinationUrl;
    }

    /**
     * Gets the type of info the button shows.
     *
     * @return
     *      The type of info the button shows.
     */
    public InfoButtonType getInfoType()
    {
        return this.infoType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public CampaignButton() { } 

    /**
     * Explicitly deserialize this object from the xml returned by the server. The current xml node should be the
     * start of this object.
     *
     * Implemented as part of the IParcelable interface.
     * @throws XmlPullParserException
     */
    @Override
    public void parseXml(XmlPullParser parser, String itemName) throws IOException, XmlPullParserException {
        // Events are consumed until XmlUtil.isInElement reports the end of itemName; unknown child
        // tags are skipped.
        int nextEvent = parser.next();

        while (XmlUtil.isInElement(parser, nextEvent, itemName)) {
            switch (nextEvent) {
                case XmlPullParser.START_TAG:
                    // Tag names are matched in lower case after cleaning, so the cases below must
                    // stay lower case.
                    String localName = TextUtils2.cleanString(XmlUtil.getLocalName(parser));

                    switch (localName) {
                        case "label":
                            this.setLabel(parser.nextText());
                            break;

                        case "tooltip":
                            this.setTooltip(parser.nextText());
                            break;

                        case "actiontype":
                            // A non-numeric value falls back to NONE, but a numeric value with no
                            // matching type leaves the action type null.
                            try {
                                this.setActionType(ActionButtonType.toActionButtonType(Integer.valueOf(parser.nextText())));
                            }
                            catch(NumberFormatException ex) {
                                this.setActionType(ActionButtonType.NONE);
                            }
                            break;

                        case "infotype":
                            // Same rule as actiontype: unparseable text gives NONE, an unknown
                            // number gives null.
                            try {
                                this.setInfoType(InfoButtonType.toInfoButtonType(Integer.valueOf(parser.nextText())));
                            }
                            catch(NumberFormatException ex) {
                                this.setInfoType(InfoButtonType.NONE);
                            }
                            break;

                        case "destinationurl":
                            this.setDestinationUrl(parser.nextText());
                            break;

                        case "schedulingreasonforvisit":
                            // Empty text leaves the default of -1, which getReasonForVisit treats
                            // as unset. Non-numeric text is not caught here and propagates as
                            // NumberFormatException.
                            String reasonForVisitText = parser.nextText();
                            if (!TextUtils2.isEmpty(reasonForVisitText)) {
                                this.setSchedulingReasonForVisit(Integer.parseInt(reasonForVisitText));
                            }
                            break;

                        case "schedulingworkflow":
                            this.setSchedulingWorkflow(parser.nextText());
                            break;

                        case "campaignschedulingreasonforvisit":
                            this.setCampaignSchedulingReasonForVisit(parser.nextText());
                            break;
                    }

                    break;
            }

            nextEvent = parser.next();
        }
    }

    /**
     * Gets the text to display on this button.
     *
     * @return
     *      The text to display on this button.
     */
    public String getLabel()
    {
        return label;
    }

    /**
     * Gets the scheduling workflow associated with this button.
     *
     * @return
     *      The scheduling workflow associated with this button.
     */
    public String getSchedulingWorkflow()
    {
        return schedulingWorkflow;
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
        dest.writeString(this.label);
        dest.writeString(this.tooltip);
        dest.writeString(this.destinationUrl);
        // A null type is written as 0, the value of NONE, so the parcel always holds a known int.
        dest.writeInt(this.actionType == null ? 0 : this.actionType.getValue());
        dest.writeInt(this.infoType == null ? 0 : this.infoType.getValue());
        dest.writeInt(this.schedulingReasonForVisit);
        dest.writeString(this.schedulingWorkflow);
        dest.writeString(this.campaignSchedulingReasonForVisit);
    }

    /**
     * Constructor for use by the CREATOR to read this object from a parcel.
     *
     * @param in
     *      The parcel to read from.
     */
    public CampaignButton(Parcel in)
    {
        this.label = in.readString();
        this.tooltip = in.readString();
        this.destinationUrl = in.readString();
        // A stored 0 comes back as NONE, so a null action type written as 0 is read back as NONE
        // rather than null.
        this.actionType = ActionButtonType.toActionButtonType(in.readInt());
        this.infoType = InfoButtonType.toInfoButtonType(in.readInt());
        this.schedulingReasonForVisit = in.readInt();
        this.schedulingWorkflow = in.readString();
        this.campaignSchedulingReasonForVisit = in.readString();
    }

    private void setActionType(ActionButtonType actionType)
    {
        this.actionType = actionType;
    }

    private void setCampaignSchedulingReasonForVisit(String campaignSchedulingReasonForVisit)
    {
        this.campaignSchedulingReasonForVisit = campaignSchedulingReasonForVisit;
    }

    private void setDestinationUrl(String destinationUrl)
    {
        this.destinationUrl = destinationUrl;
    }

    private void setInfoType(InfoButtonType infoType)
    {
        this.infoType = infoType;
    }

    private void setLabel(String label)
    {
        this.label = label;
    }

    private void setSchedulingReasonForVisit(int schedulingReasonForVisit) {
        this.schedulingReasonForVisit = schedulingReasonForVisit;
    }

    private void setSchedulingWorkflow(String schedulingWorkflow)
    {
        this.schedulingWorkflow = schedulingWorkflow;
    }

    private void setTooltip(String tooltip)
    {
        this.tooltip = tooltip;
    }
}

package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.ItemList;
import epic.mychart.android.library.customobjects.ServerList;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.SoapRequestBuilder;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * LinkedAppointments is a data container for a list of LinkedAppointments.
 *
 */
public class LinkedAppointments implements IParcelable
{
    private boolean allowComments;
    private ItemList appointments;
    private boolean cancelReasonRequired;
    private ItemList cancelReasons;

    public static final Creator<LinkedAppointments> CREATOR = new Creator<LinkedAppointments>(){
        @Override
        public LinkedAppointments createFromParcel(Parcel in)
        {
            return new LinkedAppointments(in);
        }

        @Override
        public LinkedAppointments[] newArray(int size)
        {
            return new LinkedAppointments[size];
        }
    };

    /**
     * The default constructor for LinkedAppointments
     */
    public LinkedAppointments()
    {

    }

    /**
     * Creates a Linked Appointments from a parcel. This is used so that Appointment List can be passed across applications and memory layers
     * Simply a wrapper for getting the information.
     * @param in The parcel to be unwrapped
     */
    public LinkedAppointments(Parcel in)
    {
        // The read order is the two flags (allowComments, cancelReasonRequired), then the
        // appointments bundle, then the cancel reasons bundle, matching writeToParcel.
        boolean[] booleans = new boolean[2];
        in.readBooleanArray(booleans);
        setAllowComments(booleans[0]);
        setCancelReasonRequired(booleans[1]);
        setAppointments(new ItemList(in.readBundle()));
        setCancelReasons(new ItemList(in.readBundle()));
    }

    /**
     * Builds a request to get the linked appointments
     * @param dat The value sent as "Dat"
     * @param orgInfo orgInfo
     * @return The built request
     */
    public static String buildLinkedAppointmentsRequest (String dat, OrganizationInfo orgInfo) throws IOException
    {
        SoapRequestBuilder requestGenerator = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2018_Service);

        requestGenerator.startRequest();

        requestGenerator.writeStartTag("GetLinkedAppointmentsRequest");
        requestGenerator.writeElement("Dat", dat);
        // IsExternal and OrganizationId are sent only when orgInfo is given; otherwise the request
        // carries only Dat.
        if (orgInfo != null) {
            requestGenerator.writeElement("IsExternal", String.valueOf(orgInfo.isExternal()));
            requestGenerator.writeElement("OrganizationId", orgInfo.getOrganizationID());
        }
        requestGenerator.writeEndTag("GetLinkedAppointmentsRequest");

        requestGenerator.endRequest();

        return requestGenerator.toString();
    }

    /**
     * Gets whether the user can comment on the item
     * @return True if the user can comment, false otherwise.
     */
    public boolean isAllowComments() { return allowComments; }

    /**
     * Gets a list of cancellation reasons
     * @return The cancellation reasons
     */
    public ServerList getCancelReasons() { return cancelReasons; }

    /**
     * Gets the list of appointments
     * @return The list of appointments
     */
    public ServerList getAppointments () { return appointments; }

    /**
     * The method necessary for the interface.
     * @return 0
     */
    @Override
    public int describeContents() { return 0; }

    /**
     * Gets whether the cancellation reason is required
     * @return True if the cancellation reason is required, false otherwise
     */
    public boolean isCancelReasonRequired() { return cancelReasonRequired; }

    /**
     * Sets whether to allow comments
     * @param allowComments Whether to allow comments
     */
    public void setAllowComments(boolean allowComments) { this.allowComments = allowComments; }

    /**
     * Sets whether a cancellation reason is required
     * @param cancelReasonRequired Whether a cancellation reason is required
     */
    public void setCancelReasonRequired (boolean cancelReasonRequired) { this.cancelReasonRequired = cancelReasonRequired; }

    /**
     * Sets a list of cancellation reasons
     * @param cancelReasons The cancellation reasons
     */
    public void setCancelReasons(ItemList cancelReasons) { this.cancelReasons = cancelReasons; }

    /**
     * Sets the list of appointments
     * @param appointments The list of appointments
     */
    public void setAppointments (ItemList appointments) { this.appointments = appointments; }

    /**
     * Writes a parcel out of the data in the current object.
     * @param dest The parcel to output to.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both lists are written as Bundles after the flags. Each list must be non-null here,
        // since toBundle is called on it directly.
        dest.writeBooleanArray(new boolean[]{allowComments, cancelReasonRequired });
        dest.writeBundle((appointments.toBundle()));
        dest.writeBundle((cancelReasons.toBundle()));
    }

    /**
     * Parses information from XML
     * @param xpp The XML Pull Parser that has the information parsed from XML
     * @param endTag The ending XML tag.
     */
    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException
    {
        int eventType = xpp.next();
        while(XmlUtil.isInElement(xpp, eventType, endTag))
        {
            if(eventType == XmlPullParser.START_TAG)
            {
                String name = XmlUtil.getLocalName(xpp);
                if(name.equalsIgnoreCase("AllowComments"))
                {
                    setAllowComments(Boolean.parseBoolean(xpp.nextText()));
                }
                else if(name.equalsIgnoreCase("Appointments"))
                {
                    // Each appointment item is read from an "Appointment" element until the
                    // closing "Appointments" tag.
                    appointments = XmlUtil.parseCustomObject(xpp, "Appointment", "Appointments", Appointment.class);
                }
                else if(name.equalsIgnoreCase("CancelReasonRequired"))
                {
                    setCancelReasonRequired(Boolean.parseBoolean(xpp.nextText()));
                }
                else if(name.equalsIgnoreCase("CancelReasons"))
                {
                    // Cancel reasons arrive as "WPObject" items inside "CancelReasons".
                    cancelReasons = XmlUtil.parseCustomObject(xpp, "WPObject", "CancelReasons", CancelReason.class);
                }
            }
            eventType = xpp.next();
        }
    }
}

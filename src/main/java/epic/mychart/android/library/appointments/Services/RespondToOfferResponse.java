/*
 * Holds the server's answer after an offer is responded to: the appointment, whether redirecting
 * is allowed, the offer's status and the status of the response itself. parseXml fills these
 * fields from XML. writeToParcel and the Parcel constructor carry them across Android parcels, and
 * both must handle the same fields in the same order.
 */
package epic.mychart.android.library.appointments.Services;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.Offer;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Model object representing the response to responding to the offer.
 */

public class RespondToOfferResponse implements IParcelable
{
    /**
     * Stays null until a canredirect element is parsed; parceling writes null as false, so it
     * reads back as false.
     */
    private Boolean canRedirect;
    private Offer.OfferStatus offerStatus;
    private OfferResponseStatus responseStatus;
    /**
     * Created once in the default constructor and filled in place by parseXml, so the instance
     * from getAppointment shows whatever was parsed into it.
     */
    private final Appointment appointment;

    /** {@inheritDoc}*/
    @Override
    public int describeContents()
    {
        return 0;
    }

    /** {@inheritDoc}*/
    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        // Writes the appointment, then a one-element boolean array, then the offer status code,
        // then the response status code. The Parcel constructor reads them back in exactly this
        // order, so changing only one side misreads every field after the change.
        parcel.writeParcelable(appointment, i);
        parcel.writeBooleanArray(new boolean[] {Boolean.TRUE.equals(canRedirect)});
        // A null status is written as -1. For the response status this reads back as Unknown,
        // whose value is -1, so a null responseStatus becomes Unknown after a round trip.
        parcel.writeInt(offerStatus == null ? -1 : offerStatus.getValue());
        parcel.writeInt(responseStatus != null ? responseStatus.getValue() : -1);
    }

    /**
     * Returns the appointment of the response
     */
    public Appointment getAppointment()
    {
        return appointment;
    }

    public RespondToOfferResponse()
    {
        appointment = new Appointment();
    }

    /**
     * Creates the response from the given parcel.
     *
     * @param parcel The parcel holding the response.
     */
    public RespondToOfferResponse(Parcel parcel)
    {
        // Uses Appointment's class loader so the nested parcelable can be rebuilt.
        appointment = parcel.readParcelable(Appointment.class.getClassLoader());
        boolean[] temp = new boolean[1];
        parcel.readBooleanArray(temp);
        canRedirect = temp[0];
        offerStatus = Offer.OfferStatus.valueOf(parcel.readInt());
        responseStatus = OfferResponseStatus.valueOf(parcel.readInt());
    }

    /**
     * Android uses this creator to rebuild responses from parcels; newArray only allocates an
     * empty array of the requested size.
     */
    public static final Parcelable.Creator<RespondToOfferResponse> CREATOR = new Parcelable.Creator<RespondToOfferResponse>()
    {
        @Override
        public RespondToOfferResponse createFromParcel(Parcel parcel)
        {
            return new RespondToOfferResponse(parcel);
        }

        @Override
        public RespondToOfferResponse[] newArray(int i)
        {
            return new RespondToOfferResponse[i];
        }
    };

    public Offer.OfferStatus getOfferStatus()
    {
        return offerStatus;
    }

    public OfferResponseStatus getResponseStatus()
    {
        return responseStatus;
    }

    @Override
    public void parseXml(XmlPullParser xpp, String parentName) throws IOException, XmlPullParserException
    {

        // Reads the current event without advancing, so the event the parser is on when called is
        // examined first.
        int event = xpp.getEventType();
        while (XmlUtil.isInElement(xpp, event,parentName))
        {
            switch(event)
            {
                case XmlPullParser.START_TAG:

                    String tagName = XmlUtil.getLocalName(xpp).toLowerCase(Locale.US);

                    if(tagName.equals("appointment"))
                    {
                        // Delegates to Appointment's own parser, filling the existing appointment
                        // instance rather than replacing it.
                        appointment.parseXml(xpp,"Appointment");
                    }
                    else if (tagName.equals("canredirect"))
                    {
                        // Boolean.valueOf gives true only for "true" in any letter case; any other
                        // text, including an empty element, gives false.
                        canRedirect = Boolean.valueOf(xpp.nextText());
                    }
                    else if(tagName.equals("offerstatus"))
                    {
                        try
                        {
                            // Non-numeric text falls back to Error; a number is mapped by
                            // Offer.OfferStatus.valueOf.
                            offerStatus = Offer.OfferStatus.valueOf(Integer.parseInt(xpp.nextText()));
                        }
                        catch (NumberFormatException e)
                        {
                            offerStatus = Offer.OfferStatus.Error;
                        }
                    }
                    else if(tagName.equals("status"))
                    {
                        try
                        {
                            // Non-numeric text becomes Unknown here, and a number with no matching
                            // status also becomes Unknown through valueOf below; for example "2"
                            // gives Pending and "7" gives Unknown.
                            responseStatus = OfferResponseStatus.valueOf(Integer.parseInt(xpp.nextText()));
                        }
                        catch (NumberFormatException e)
                        {
                            responseStatus = OfferResponseStatus.Unknown;
                        }
                    }
                    break;
            }
            event = xpp.next();
        }
    }

    public enum OfferResponseStatus {
        Unknown(-1),
        Failure(0),
        Success(1),
        Pending(2);

        private final int value;

        OfferResponseStatus(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }

        /**
         * Linear search by code over all constants; any code not listed returns Unknown, and -1
         * matches Unknown itself.
         */
        static OfferResponseStatus valueOf(int value)
        {
            for (OfferResponseStatus status : values()) {
                if (status.getValue() == value) return status;
            }
            return Unknown;
        }
    }
}

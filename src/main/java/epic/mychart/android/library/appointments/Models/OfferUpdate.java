package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.appointments.Services.RespondToOfferResponse;

/**
 * Aggregates the parts of an offer update:
 * - response to the offer
 * - offer
 * - Any message about what happened
 *
 */
public class OfferUpdate implements Parcelable
{
    public static final Creator<OfferUpdate> CREATOR = new Creator<OfferUpdate>() {
        @Override
        public OfferUpdate createFromParcel(Parcel source) {
            return new OfferUpdate(source);
        }

        @Override
        public OfferUpdate[] newArray(int size) {
            return new OfferUpdate[size];
        }
    };
    public RespondToOfferResponse response;
    public Offer offer;
    public String note;

    /**
     * The default constructor for an OfferUpdate
     */
    public OfferUpdate(){}

    /**
     * Creates a new OfferUpdate from the given Parcel.
     * This is used so that OfferUpdate can be passed across applications and memory layers
     * @param in The parcel to unwrap.
     */
    public OfferUpdate(Parcel in)
    {
        // The read order must mirror writeToParcel: response, then offer, then note. Each nested
        // Parcelable may come back null if it was written as null.
        this.response = in.readParcelable(RespondToOfferResponse.class.getClassLoader());
        this.offer = in.readParcelable(Offer.class.getClassLoader());
        this.note = in.readString();
    }

    /**
     * This method is necessary for the Parcelable interface.
     * @return 0
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes this object to a parcel
     * @param parcel The parcel to create and write to
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Nested objects are written with writeParcelable, so null values are allowed and come
        // back as null.
        parcel.writeParcelable(this.response, i);
        parcel.writeParcelable(this.offer, i);
        parcel.writeString(this.note);
    }
}

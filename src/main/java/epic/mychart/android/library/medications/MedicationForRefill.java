/*
 * Wraps a Medication for the refill flow. Its common name and refill text are taken once from
 * MedicationDisplayUtils when the object is built, while the product name, pharmacy and ID are
 * read from the wrapped medication on each call. It travels between components as a Parcelable:
 * writeToParcel and the Parcel constructor must keep the same field order, and CREATOR calls that
 * constructor.
 */
package epic.mychart.android.library.medications;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class for holding medication data for refills
 */
public class MedicationForRefill implements Parcelable {


    private String commonName;
    private String refillText;
    private String subtext;
    private boolean refillable;
    private Medication medication;

    /**
     * Subtext starts as an empty string rather than null, so it holds text until setSubtext
     * replaces it.
     */
    public MedicationForRefill(Medication medication, Context context)
    {
        this.medication = medication;
        setCommonName(MedicationDisplayUtils.getMedicationSubtext(medication, context));
        setRefillText(MedicationDisplayUtils.getRefillText(medication, context));
        setSubtext("");
    }

    /**
     * Not cached: the display name is rebuilt from the medication on every call, using the context
     * passed in.
     */
    public String getProductName(Context context)
    {
        return MedicationDisplayUtils.getMedicationDisplayName(medication, context);
    }

    public String getCommonName() {
        return commonName;
    }

    public String getRefillText() {
        return refillText;
    }

    public Pharmacy getPharmacy() {
        return medication.getPharmacy();
    }

    public String getMedicationId()
    {
        return medication.getId();
    }

    public String getSubtext()
    {
        return subtext;
    }

    public boolean isRefillable() {
        return refillable;
    }

    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    public void setRefillText(String refillText)
    {
        this.refillText = refillText;
    }

    public void setSubtext(String subtext)
    {
        this.subtext = subtext;
    }

    public void setRefillable(boolean refillable) {
        this.refillable = refillable;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        // The write order is commonName, refillText, medication, subtext. The Parcel constructor
        // reads in exactly this order, so any change here must be mirrored there.
        parcel.writeString(commonName);
        parcel.writeString(refillText);
        parcel.writeParcelable(medication, i);
        parcel.writeString(subtext);
    }

    public MedicationForRefill(Parcel parcel)
    {
        this.commonName = parcel.readString();
        this.refillText = parcel.readString();
        // This class's loader is used to rebuild the nested Medication.
        this.medication = parcel.readParcelable(getClass().getClassLoader());
        this.subtext = parcel.readString();
    }

    public static final Creator<MedicationForRefill> CREATOR = new Creator<MedicationForRefill>() {

        @Override
        public MedicationForRefill createFromParcel(Parcel parcel) {
            return new MedicationForRefill(parcel);
        }

        @Override
        public MedicationForRefill[] newArray(int size) {
            return new MedicationForRefill[size];
        }
    };

}

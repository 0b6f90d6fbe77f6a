/*
 * Carries the data needed to perform one self-arrival check-in and passes it between Android
 * components as a Parcelable. Values come either from the public constructor or from a Parcel
 * through CREATOR. writeToParcel and the private Parcel constructor must handle the same fields in
 * the same order. The monitored appointment travels as its encrypted JSON string, and an empty
 * string stands for none. getSelfArrivalMechanism and isCheckInValid derive decisions from the
 * stored flags.
 */
package epic.mychart.android.library.location.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.api.enums.WPAPIAppointmentSelfArrivalMechanism;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.TextUtils2;

import java.util.Date;

/**
 * Data for performing a self-arrival checkin.
 */
public class CheckInData implements Parcelable
{
    private String csn;
    private boolean selfArrivalConfirmed;
    private Date checkInTime;
    private PatientAccess patient;
    /**
     * These three flags decide the mechanism, with precedence bluetooth, then user-initiated, then
     * geolocation. Only geolocationEnabled can make isCheckInValid return true.
     */
    private boolean bluetoothBeaconsEnabled;
    private boolean geolocationEnabled;
    private boolean userInitiated;
    private MonitoredForArrivalAppointment monitoredAppointment;

    public MonitoredForArrivalAppointment getMonitoredAppointment()
    {
        return monitoredAppointment;
    }

    public String getCsn()
    {
        return csn;
    }

    public Date getCheckInTime()
    {
        return checkInTime;
    }

    public PatientAccess getPatient()
    {
        return patient;
    }

    public boolean isBluetoothBeaconsEnabled()
    {
        return bluetoothBeaconsEnabled;
    }

    public boolean isSelfArrivalConfirmed()
    {
        return selfArrivalConfirmed;
    }

    public boolean isUserInitiated()
    {
        return userInitiated;
    }

    /**
     * userInitiated comes before geolocationEnabled here, which differs from the field order, so
     * callers passing positional booleans must follow this signature.
     */
    public CheckInData(String csn, boolean selfArrivalConfirmed, Date checkInTime, PatientAccess patient, boolean bluetoothBeaconsEnabled, boolean userInitiated, boolean geolocationEnabled, MonitoredForArrivalAppointment monitoredAppointment)
    {
        this.csn = csn;
        this.selfArrivalConfirmed = selfArrivalConfirmed;
        this.checkInTime = checkInTime;
        this.patient = patient;
        this.bluetoothBeaconsEnabled = bluetoothBeaconsEnabled;
        this.userInitiated = userInitiated;
        this.geolocationEnabled = geolocationEnabled;
        this.monitoredAppointment = monitoredAppointment;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: csn, time, patient, a
     * four-element boolean array, then the appointment string. Any change on one side must be
     * mirrored on the other.
     */
    private CheckInData(Parcel in)
    {
        this.csn = in.readString();
        this.checkInTime = (Date)in.readSerializable();
        this.patient = in.readParcelable(PatientAccess.class.getClassLoader());
        // The array has four slots because writeToParcel always writes four booleans, in the order
        // bluetooth, geolocation, userInitiated, selfArrivalConfirmed.
        boolean[] booleans = new boolean[4];
        in.readBooleanArray(booleans);
        this.bluetoothBeaconsEnabled = booleans[0];
        this.geolocationEnabled = booleans[1];
        this.userInitiated = booleans[2];
        this.selfArrivalConfirmed = booleans[3];
        String encryptedData = in.readString();
        // writeToParcel writes "" when there is no appointment, so null or empty here restores a
        // null appointment rather than trying to decrypt.
        if (StringUtils.isNullOrEmpty(encryptedData))
        {
            this.monitoredAppointment = null;
        }
        else
        {
            this.monitoredAppointment = new MonitoredForArrivalAppointment(encryptedData);
        }
    }

    /**
     * Leaves every field null or false, so isCheckInValid returns false and
     * getSelfArrivalMechanism returns GEOLOCATION.
     */
    public CheckInData()
    {
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * @return Mechanism for checking in.
     */
    public WPAPIAppointmentSelfArrivalMechanism getSelfArrivalMechanism()
    {
        // Checked in order, so bluetooth wins when several flags are set; for example, bluetooth
        // and userInitiated both true gives BLUETOOTH_BEACONS.
        if(isBluetoothBeaconsEnabled())
        {
            return WPAPIAppointmentSelfArrivalMechanism.BLUETOOTH_BEACONS;
        }
        else if(isUserInitiated())
        {
            return WPAPIAppointmentSelfArrivalMechanism.USER_INITIATED;
        }
        else
        {
            return WPAPIAppointmentSelfArrivalMechanism.GEOLOCATION;
        }
    }

    /**
     * Returns true only when geolocation is enabled and the appointment exists with non-empty
     * orgId and firstUserId. With geolocation off the result is false whatever the appointment
     * holds.
     */
    public boolean isCheckInValid()
    {
        if(geolocationEnabled && (getMonitoredAppointment() == null || TextUtils2.isEmpty(getMonitoredAppointment().getOrgId()) || TextUtils2.isEmpty(getMonitoredAppointment().getFirstUserId())))
        {
            return false;
        }

        return geolocationEnabled;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.csn);
        dest.writeSerializable(this.checkInTime);
        dest.writeParcelable(this.patient, flags);
        dest.writeBooleanArray(new boolean[]{bluetoothBeaconsEnabled, geolocationEnabled, userInitiated, selfArrivalConfirmed});
        // A null appointment is written as "" rather than null, so the reader always finds a
        // string in this slot.
        if(monitoredAppointment != null)
        {
            dest.writeString(monitoredAppointment.toEncryptedString());
        }
        else
        {
            dest.writeString("");
        }
    }

    public static final Creator<CheckInData> CREATOR = new Creator<CheckInData>()
    {
        @Override
        public CheckInData createFromParcel(Parcel in)
        {
            return new CheckInData(in);
        }

        @Override
        public CheckInData[] newArray(int size)
        {
            return new CheckInData[size];
        }
    };
}

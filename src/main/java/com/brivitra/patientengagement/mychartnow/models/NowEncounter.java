/*
 * Models the current encounter as returned to the app. It holds a context ID, contact identifiers,
 * department and location, start and end instants, reasons, features and a web service URI. Gson
 * fills it, and it is passed between components as a Parcelable. Through IPEEncounter it exposes
 * its identifiers, description and URL to shared code, and it gathers the patient's encounter
 * alerts that Feature.getBadgeCount counts. Display strings, icons and greetings are delegated to
 * the NowContextID value, which gives empty text, 0 or null when that value is missing.
 */
package com.brivitra.patientengagement.mychartnow.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.alerts.IPEAlert;
import com.brivitra.patientengagement.core.alerts.IPEEncounterAlert;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NowEncounter implements IPEEncounter, Parcelable
{
    @SerializedName("NowContextID")
    private NowContextID _nowContextID;
    @SerializedName("ContactSerialNumber")
    private String _contactSerialNumber;
    @SerializedName("DepartmentName")
    private String _departmentName;
    @SerializedName("LocationName")
    private String _locationName;
    @SerializedName("StartInstant")
    private Date _startInstant;
    @SerializedName("EndInstant")
    private Date _endInstant;
    @SerializedName("EncounterReasons")
    private ArrayList<EncounterReason> _encounterReasons;
    /**
     * Deserialization keeps only features whose activity type is set. Lists restored from a parcel
     * are not filtered again.
     */
    @JsonAdapter(FeatureAdapterFactory.class)
    @SerializedName("Features")
    private ArrayList<Feature> _features;
    @SerializedName("EncounterURI")
    private String _encounterUri;
    @SerializedName("UniqueContactIdentifier")
    private String _uniqueContactIdentifier;
    @SerializedName("DepartmentID")
    private String _departmentId;

    /**
     * Supplies the list adapter only for ArrayList<Feature>. For a raw ArrayList, or one with any
     * other element type, create returns null.
     */
    class FeatureAdapterFactory implements TypeAdapterFactory{

        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type){
            java.lang.reflect.Type t = type.getType();
            if(type.getRawType() == ArrayList.class && t instanceof ParameterizedType){
                Type[] typeArgs = ((ParameterizedType) t).getActualTypeArguments();
                // Comparing by identity works because the type argument of ArrayList<Feature> is
                // the Feature class object itself.
                if (typeArgs[0] != TypeToken.get(Feature.class).getType())
                {
                    return null;
                }
                // Each element is still read by Gson's own adapter for Feature, so the serialized
                // names declared on Feature apply unchanged.
                TypeAdapter<Feature> featureAdapter = gson.getAdapter(Feature.class);
                return (TypeAdapter<T>)createFeatureListAdapter(featureAdapter);
            }
            return null;
        }

        // Reads a feature list, dropping features without an activity type
        private TypeAdapter createFeatureListAdapter(final TypeAdapter<Feature> featureAdapter){
            return new TypeAdapter<ArrayList<Feature>>()
            {
                @Override
                public ArrayList<Feature> read(JsonReader in) throws IOException
                {
                    // A JSON null gives a null list rather than an empty one, so callers of
                    // getFeatures must allow for both.
                    if (in.peek() == JsonToken.NULL)
                    {
                        in.nextNull();
                        return null;
                    }

                    ArrayList<Feature> list = new ArrayList<>();
                    in.beginArray();
                    // For example, an array holding a feature with a known activity, a null entry
                    // and a feature without Activity yields a list of one.
                    while (in.hasNext()) {
                        Feature feature = featureAdapter.read(in);
                        if(feature != null && feature.getActivityType() != null){
                            list.add(feature);
                        }
                    }
                    in.endArray();
                    return list;
                }

                @Override
                public void write(JsonWriter out, ArrayList<Feature> value) throws IOException
                {
                    // Writing does not filter, so every feature in the list is written, including
                    // any without an activity.
                    if(value == null){
                        out.nullValue();
                    }else{
                        out.beginArray();
                        for (Feature f: value) {
                            featureAdapter.write(out, f);
                        }
                        out.endArray();
                    }
                }
            };
        }
    }

    /**
     * Reads fields in the same order writeToParcel writes them. Changing one side alone corrupts
     * every field after the change.
     */
    private NowEncounter(Parcel in)
    {
        int nowContextOrdinal = in.readInt();
        if (nowContextOrdinal == -1)
        {
            _nowContextID = null;
        }
        else
        {
            _nowContextID = NowContextID.values()[nowContextOrdinal];
        }
        _contactSerialNumber = in.readString();
        _departmentName = in.readString();
        _locationName = in.readString();
        // Long.MIN_VALUE marks a null date, so a date whose time is exactly Long.MIN_VALUE also
        // comes back null.
        long startInstantTime = in.readLong();
        if (startInstantTime == Long.MIN_VALUE)
        {
            _startInstant = null;
        }
        else
        {
            _startInstant = new Date(startInstantTime);
        }
        long endInstantTime = in.readLong();
        if (endInstantTime == Long.MIN_VALUE)
        {
            _endInstant = null;
        }
        else
        {
            _endInstant = new Date(endInstantTime);
        }
        // A list written as null comes back as null, not empty.
        _encounterReasons = in.createTypedArrayList(EncounterReason.CREATOR);
        _features = in.createTypedArrayList(Feature.CREATOR);
        _encounterUri = in.readString();
        _uniqueContactIdentifier = in.readString();
        _departmentId = in.readString();
    }

    NowEncounter(){

    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(_nowContextID == null ? -1 : _nowContextID.ordinal());
        dest.writeString(_contactSerialNumber);
        dest.writeString(_departmentName);
        dest.writeString(_locationName);
        dest.writeLong(_startInstant == null ? Long.MIN_VALUE : _startInstant.getTime());
        dest.writeLong(_endInstant == null ? Long.MIN_VALUE : _endInstant.getTime());
        dest.writeTypedList(_encounterReasons);
        dest.writeTypedList(_features);
        dest.writeString(_encounterUri);
        dest.writeString(_uniqueContactIdentifier);
        dest.writeString(_departmentId);
    }

    @Nullable
    @Override
    public List getEncounters(IPEPatient patient)
    {
        // Requires a non-null patient with a non-null alert list. Each call returns a new list
        // holding only the encounter alerts, in the patient's order; the alerts are not matched
        // against this encounter.
        List<IPEAlert> alerts = patient.getAlerts();
        ArrayList<IPEEncounterAlert> encounterAlertArrayList = new ArrayList<>();
        for (IPEAlert alert : alerts)
        {
            if (alert instanceof IPEEncounterAlert)
            {
                encounterAlertArrayList.add((IPEEncounterAlert) alert);
            }
        }
        return encounterAlertArrayList;
    }

    @NonNull
    @Override
    public String getContactSerialNumber()
    {
        // Returns the UniqueContactIdentifier value. getContactId and getIdentifier return the
        // separate ContactSerialNumber field instead.
        return _uniqueContactIdentifier;
    }

    @Override
    public String getDescription()
    {
        return NowContextID.getStringFromValue(_nowContextID);
    }

    /**
     * The encounter's kind is its now context ID, for example "2" for the emergency department.
     */
    @Override
    public String getEncounterType()
    {
        return getDescription();
    }

    /**
     * getIdentifier gives the encounter's contact serial number.
     */
    @Override
    public String getIdentifierType()
    {
        return "CSN";
    }

    @Override
    public String getContactId()
    {
        return _contactSerialNumber;
    }

    @Override
    public String getDepartmentID()
    {
        return _departmentId;
    }

    /**
     * Returns the stored list itself, so changes made through it change this encounter.
     */
    public ArrayList getEncounterReasons()
    {
        return _encounterReasons;
    }

    /**
     * Returns empty text when the end instant, the context ID or the context is missing. Otherwise
     * the context ID does the formatting.
     */
    public CharSequence getEndDateString(Context context)
    {
        if (_endInstant == null)
        {
            return "";
        }
        else if (_nowContextID != null && context != null)
        {
            return _nowContextID.getEndDateString(context, _endInstant);
        }
        else
        {
            return "";
        }
    }

    /**
     * Also the stored list, which may be null when the JSON or parcel held null.
     */
    public ArrayList<Feature> getFeatures()
    {
        return _features;
    }

    /**
     * 0 means no icon, since 0 is never a valid Android resource id.
     */
    public int getIconRes()
    {
        if (_nowContextID != null)
        {
            return _nowContextID.getIcon();
        }
        return 0;
    }

    @Override
    public String getIdentifier()
    {
        return _contactSerialNumber;
    }

    @Override
    public String getWebServiceUrl(UrlType urlType)
    {
        // The same encounter URI is returned for every URL type; urlType is not consulted.
        return _encounterUri;
    }

    public String getLocationName()
    {
        return _locationName;
    }

    public NowContextID getNowContextId()
    {
        return _nowContextID;
    }

    /**
     * A missing context ID gives empty text here, unlike the welcome texts below, which return
     * null.
     */
    public CharSequence getShortDescription(Context context, PatientContext patientContext)
    {
        if (_nowContextID != null)
        {
            return _nowContextID.getShortDescription(context, patientContext);
        }
        else
        {
            return "";
        }
    }

    public CharSequence getStartDateString(Context context)
    {
        if (_startInstant == null)
        {
            return "";
        }
        else if (_nowContextID != null && context != null)
        {
            return _nowContextID.getStartDateString(context, _startInstant);
        }
        else
        {
            return "";
        }
    }

    public static final Creator<NowEncounter> CREATOR = new Creator<NowEncounter>()
    {
        @Override
        public NowEncounter createFromParcel(Parcel in)
        {
            return new NowEncounter(in);
        }

        @Override
        public NowEncounter[] newArray(int size)
        {
            return new NowEncounter[size];
        }
    };

    /**
     * Returns null when there is no context ID, so callers must handle null. Otherwise the context
     * ID builds the text and receives this encounter as well.
     */
    public CharSequence getWelcomeGreeting(Context context, PatientContext patientContext)
    {
        if (_nowContextID == null)
        {
            return null;
        }
        return _nowContextID.getWelcomeGreeting(context, patientContext, this);
    }

    public CharSequence getWelcomeHeader(Context context, PatientContext patientContext)
    {
        if (_nowContextID == null)
        {
            return null;
        }
        return _nowContextID.getWelcomeHeader(context, patientContext, this);
    }
}

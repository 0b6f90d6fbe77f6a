/*
 * Bundles the user, patient and optional encounter contexts, a URL, a parameter list, an optional
 * title and organization info so they travel between Android components as one Parcelable. All the
 * public constructors end in the six-argument one, which fills in defaults. CREATOR rebuilds an
 * instance through the private Parcel constructor, which must read fields in exactly the order
 * writeToParcel writes them.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

import java.util.ArrayList;
import java.util.List;

public class MyChartWebArgs implements Parcelable {

    public static final Creator<MyChartWebArgs> CREATOR = new Creator<MyChartWebArgs>() {
        @Override
        public MyChartWebArgs createFromParcel(Parcel in) {
            return new MyChartWebArgs(in);
        }

        @Override
        public MyChartWebArgs[] newArray(int size) {
            return new MyChartWebArgs[size];
        }
    };
    private final UserContext userContext;
    private final PatientContext patientContext;
    private final EncounterContext encounterContext;
    private final String url;
    private final List parameters;
    private final PEOrganizationInfo organizationInfo;
    /**
     * The only mutable field; it stays null unless setTitle is called, and it is carried through
     * the parcel.
     */
    private String title = null;

    /**
     * The shorter constructors pass null for the encounter context and a fresh PEOrganizationInfo
     * when none is given.
     */
    public MyChartWebArgs(UserContext userContext, PatientContext patientContext, String url, List parameters) {
        this(userContext, patientContext, null, url, parameters, new PEOrganizationInfo());
    }

    public MyChartWebArgs(UserContext userContext, PatientContext patientContext, EncounterContext encounterContext, String url, List parameters) {
        this(userContext, patientContext, encounterContext, url, parameters, new PEOrganizationInfo());
    }

    public MyChartWebArgs(UserContext userContext, PatientContext patientContext, String url, List parameters, PEOrganizationInfo organizationInfo) {
        this(userContext, patientContext, null, url, parameters, organizationInfo);
    }

    public MyChartWebArgs(UserContext userContext, PatientContext patientContext, EncounterContext encounterContext, String url, List parameters, PEOrganizationInfo organizationInfo) {
        this.userContext = userContext;
        this.patientContext = patientContext;
        this.encounterContext = encounterContext;
        this.url = url;
        // A null list becomes an empty ArrayList, so getParameters and addParameter never see
        // null. A non-null list is kept as the same object, so later changes the caller makes to
        // it show up here.
        if (parameters != null) {
            this.parameters = parameters;
        } else {
            this.parameters = new ArrayList<>();
        }
        this.organizationInfo = organizationInfo;
    }

    /**
     * Reads the three contexts, then url, title, parameters and organization info, mirroring
     * writeToParcel. Changing either side alone shifts every later field.
     */
    private MyChartWebArgs(Parcel in) {
        userContext = in.readParcelable(UserContext.class.getClassLoader());
        patientContext = in.readParcelable(PatientContext.class.getClassLoader());
        encounterContext = in.readParcelable(EncounterContext.class.getClassLoader());
        url = in.readString();
        title = in.readString();
        // Parameters are read into a new ArrayList with Parameter.CREATOR, so after unparcelling
        // the list is always a mutable ArrayList.
        ArrayList<Parameter> parameters = new ArrayList<>();
        in.readTypedList(parameters, Parameter.CREATOR);
        if (!parameters.isEmpty()) {
            this.parameters = parameters;
        } else {
            this.parameters = new ArrayList<>();
        }
        organizationInfo = in.readParcelable(PEOrganizationInfo.class.getClassLoader());
    }

    void addParameter(Parameter parameter) {
        parameters.add(parameter);
    }

    public EncounterContext getEncounterContext() {
        return encounterContext;
    }

    public String getUrl() {
        return url;
    }

    public PEOrganizationInfo getOrganizationInfo() {
        return organizationInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the internal list itself, so changes through it alter these args.
     */
    public List<Parameter> getParameters() {
        return parameters;
    }

    public PatientContext getPatientContext() {
        return patientContext;
    }

    public UserContext getUserContext() {
        return userContext;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(userContext, flags);
        dest.writeParcelable(patientContext, flags);
        dest.writeParcelable(encounterContext, flags);
        dest.writeString(url);
        dest.writeString(title);
        // writeTypedList needs every element of parameters to be a Parameter.
        dest.writeTypedList(parameters);
        dest.writeParcelable(organizationInfo, flags);
    }
}

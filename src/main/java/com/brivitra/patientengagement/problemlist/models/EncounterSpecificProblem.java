package com.brivitra.patientengagement.problemlist.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.inlineeducation.InlineEducationContextProvider;
import com.google.gson.annotations.SerializedName;

/**
 * Represents a Problem belonging to a single encounter.
 */
public class EncounterSpecificProblem implements Parcelable, IInlineEducationSource
{
    /**
     * Field names must match the server's JSON keys, because Gson fills these final fields
     * directly through the annotations and does not call the constructor.
     */
    @SerializedName("ID")
    private final String _problemId;
    @SerializedName("Name")
    private final String _name;
    @SerializedName("IsPrincipal")
    private final boolean _principal;
    @SerializedName("IsResolved")
    private final boolean _resolved;
    @SerializedName("HasEducationSource")
    private final boolean _hasEducationSource;

    @Override
    public String getDescription() {
        // Always empty, so any description shown for inline education has to come from somewhere
        // other than this problem.
        return "";
    }

    @Override
    public boolean isAvailable() {
        // Education is offered when diagnoses education is switched on app-wide or when the server
        // flagged this problem as having its own source, so either one alone is enough.
        return InlineEducationContextProvider.getInstance().isTypeEnabled(getType()) || _hasEducationSource;
    }

    @Override
    public String getId() {
        return _problemId;
    }

    @Override
    public InlineEducationContextProvider.InlineEducationType getType() {
        return InlineEducationContextProvider.InlineEducationType.DIAGNOSES;
    }

    /**
     * Relation of problem to encounter
     * true: Reason for the encounter (principal)
     * false: Other problem(s) for the encounter (secondary)
     * @return true only if the problem is the reason for the visit
     */
    public boolean isPrincipal() {
        return _principal;
    }

    /**
     * @return the name of the problem
     */
    public String getName() {
        return _name;
    }

    /**
     * Creates an encounter specific problem.
     * @param problemID Id
     * @param name Name
     * @param principal Principal
     * @param resolved Resolved
     * @param hasEducationSource Has Education Source
     */
    public EncounterSpecificProblem(String problemID, String name, boolean principal, boolean resolved, boolean hasEducationSource) {
        _problemId = problemID;
        _name = name;
        _principal = principal;
        _resolved = resolved;
        _hasEducationSource = hasEducationSource;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the parcel constructor exactly, since a parcel
        // has no field names, only sequence.
        dest.writeString(_problemId);
        dest.writeString(_name);
        // Booleans travel as one byte each, 1 for true and 0 for false, and are read back as true
        // for any nonzero byte.
        dest.writeByte((byte) (_principal ? 1: 0 ));
        dest.writeByte((byte) (_resolved ? 1: 0 ));
        dest.writeByte((byte) (_hasEducationSource ? 1: 0 ));

    }

    public static final Creator<EncounterSpecificProblem> CREATOR = new Creator<EncounterSpecificProblem>() {
        @Override
        public EncounterSpecificProblem createFromParcel(Parcel in) {
            return new EncounterSpecificProblem(in);
        }

        @Override
        public EncounterSpecificProblem[] newArray(int size) {
            return new EncounterSpecificProblem[size];
        }
    };

    /**
     * Builds a EncounterSpecificProblem from a parcel
     * @param in the parcel to read from
     */
    private EncounterSpecificProblem(Parcel in) {
        // Reads in the same order that writeToParcel wrote: id, name, then the principal, resolved
        // and education flags.
        _problemId = in.readString();
        _name = in.readString();
        _principal = in.readByte() != 0;
        _resolved = in.readByte() != 0;
        _hasEducationSource =  in.readByte() != 0;

    }
}

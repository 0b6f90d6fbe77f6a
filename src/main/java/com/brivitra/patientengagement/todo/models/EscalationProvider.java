/*
 * Holds a provider the user can pick for escalation, either filled by Gson from the JSON keys in
 * the SerializedName annotations or built locally from an id and one organization. Display text is
 * derived on demand: getSpecialtyName searches roles, then specialties, then departments, and
 * getDisplayRoleName reads role relationships and PCP types. writeToParcel and the Parcel
 * constructor must keep the same field order, because only four flags, the name, the id and the
 * four lists are carried across.
 */
package com.brivitra.patientengagement.todo.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.Category;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.R;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a provider that can be chosen by the user to escalate an item to.
 */
public class EscalationProvider implements Parcelable {
    @SerializedName("HasPhotoOnBlob")
    private boolean _hasPhotoOnBlob;
    @SerializedName("IsPCP")
    private boolean _isPcp;
    @SerializedName("CanDirectSchedule")
    private boolean _canDirectSchedule;
    @SerializedName("CanRequestAppointment")
    private boolean _canRequestAppointment;
    @SerializedName("CanMessage")
    private boolean _canMessage;

    @SerializedName("Name")
    private String _name;
    @SerializedName("ObjectID")
    private String _id;
    @SerializedName("PcpType")
    private String _pcpType;
    /**
     * The Parcel constructor's readList calls append into these lists, so the lists must already
     * exist when that constructor body runs; the field initializers create them first.
     */
    @SerializedName("ProviderRoles")
    private List<RoleInfo> _providerRoles = new ArrayList<>();

    @SerializedName("orgInfo")
    private final List<OrganizationInfo> _orgInfo = new ArrayList<>();
    @SerializedName("Specialties")
    private ArrayList<Specialty> _specialties = new ArrayList<>(1);
    @SerializedName("Departments")
    private List<Department> _departments = new ArrayList<>();

    @SerializedName("PhotoURL")
    private String _photoUrl;
    @SerializedName("OOCEndDate")
    private String _oocEndDate;

    private String label;
    /**
     * Not mapped to JSON; it is set by the local constructor or restored as the fourth parcel
     * flag.
     */
    private boolean isAvailable;

    /**
     * Builds a provider without JSON. Text fields start as empty strings rather than null, and all
     * capability flags stay false. The given organization becomes the single entry in the org
     * list, and so the primary one.
     */
    public EscalationProvider(String id, PEOrganizationInfo orgInfo, boolean isAvailable) {
        super();
        _id = id;
        _pcpType = "";
        _name = "";
        _photoUrl = "";
        _oocEndDate = "";
        this.isAvailable = isAvailable;

        _orgInfo.add(new OrganizationInfo(orgInfo));
    }

    public EscalationProvider(Parcel parcel) {
        // The array length of 4 and the index order must match the array built in writeToParcel;
        // Parcel.readBooleanArray rejects an array of a different length.
        boolean[] booleanArray = new boolean[4];
        parcel.readBooleanArray(booleanArray);
        _canDirectSchedule = booleanArray[0];
        _canRequestAppointment = booleanArray[1];
        _canMessage = booleanArray[2];
        isAvailable = booleanArray[3];

        // Only the name, id and the lists travel through the parcel; photo URL, PCP fields and
        // label come back null or false after unparceling.
        _name = parcel.readString();
        _id = parcel.readString();

        // Lists are read in the order they were written: roles, orgs, specialties, departments.
        parcel.readList(_providerRoles, RoleInfo.class.getClassLoader());
        parcel.readList(_orgInfo, OrganizationInfo.class.getClassLoader());
        parcel.readList(_specialties, Category.class.getClassLoader());
        parcel.readList(_departments, Department.class.getClassLoader());
    }

    public boolean canMessage() {
        return _canMessage;
    }

    public String getId() {
        return _id;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getOocEndDate() {
        return _oocEndDate;
    }

    public List<OrganizationInfo> getOrgInfo() {
        return _orgInfo;
    }

    /**
     * The first org entry is treated as primary. An empty list gives null, which
     * isPrimaryOrgEnabled treats as not enabled.
     */
    public OrganizationInfo getPrimaryOrgInfo() {
        if (getOrgInfo().size() > 0) {
            return getOrgInfo().get(0);
        } else {
            return null;
        }
    }

    public String getName() {
        return _name;
    }

    public String getPcpType() {
        return _pcpType;
    }

    private List<RoleInfo> getProviderRoles() {
        return _providerRoles;
    }

    public String getPhotoUrl() {
        return _photoUrl;
    }

    private ArrayList<Specialty> getSpecialties() {
        return _specialties;
    }

    private List<Department> getDepartments() {
        return _departments;
    }

    /**
     * Returns the first non-blank specialty title it finds, checking each provider role's
     * specialty, then the top-level specialties list, then each department's specialty. For
     * example, a provider with no roles, one specialty with a blank title and one department whose
     * specialty has a title gets the department's title. Returns an empty string when nothing
     * matches, so callers can display the result without null checks.
     */
    public CharSequence getSpecialtyName() {
        List<RoleInfo> roleInfo = getProviderRoles();
        if (roleInfo != null && roleInfo.size() > 0) {
            for (RoleInfo provRole : roleInfo) {
                Specialty specialty = provRole.getSpecialty();
                if (specialty != null && !StringUtils.isBlank(specialty.getTitle())) {
                    return specialty.getTitle();
                }
            }
        }

        List<Specialty> specialties = getSpecialties();
        if (specialties != null && specialties.size() > 0) {
            for(Specialty specialty : specialties) {
                if (specialty != null && !StringUtils.isBlank(specialty.getTitle())) {
                    return specialty.getTitle();
                }
            }
        }

        List<Department> departments = getDepartments();
        if (departments != null && departments.size() > 0) {
            for (Department department : departments) {
                Specialty specialty = department.getSpecialty();
                if (specialty != null && !StringUtils.isBlank(specialty.getTitle())) {
                    return specialty.getTitle();
                }
            }
        }

        // Just return empty here.
        return "";
    }

    /**
     * Walks the roles in order and returns from the first role that yields text. A non-blank
     * relationship title wins; otherwise a PCP type with value "1" gives the localized PCP label,
     * and any other PCP type gives its name if that is not blank. A role with neither is skipped,
     * and an empty string comes back when no role yields text.
     */
    public CharSequence getDisplayRoleName(Context context) {
        List<RoleInfo> roleInfo = getProviderRoles();
        if (roleInfo != null && roleInfo.size() > 0) {
            for (RoleInfo provRole : roleInfo) {
                if (provRole.getRelationship() != null && !StringUtils.isBlank(provRole.getRelationship().getTitle())) {
                    return provRole.getRelationship().getTitle();
                } else if (provRole.getPcpType() != null) {
                    if ("1".equals(provRole.getPcpType().getValue())) {
                        return context.getString(R.string.wp_todo_change_provider_pcp);
                    } else if (!StringUtils.isBlank(provRole.getPcpType().getName())) {
                        return provRole.getPcpType().getName();
                    }
                }
            }
        }

        // Just return empty here.
        return "";
    }

    public boolean hasPhotoOnBlob() {
        return _hasPhotoOnBlob;
    }

    /**
     * True only when a primary org exists and its external flag is set.
     */
    public boolean isPrimaryOrgEnabled() {
        OrganizationInfo primaryOrg = getPrimaryOrgInfo();
        return primaryOrg != null && primaryOrg.getExternal();
    }

    public boolean isPcp() {
        return _isPcp;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The flag order here defines the indices the Parcel constructor reads. Adding a flag
        // means changing both array sizes and both orders together.
        boolean[] booleanArray = new boolean[]{
            _canDirectSchedule,
            _canRequestAppointment,
            _canMessage,
            isAvailable,
        };
        parcel.writeBooleanArray(booleanArray);

        parcel.writeString(_name);
        parcel.writeString(_id);

        // The list order must match the readList calls in the Parcel constructor.
        parcel.writeList(_providerRoles);
        parcel.writeList(_orgInfo);
        parcel.writeList(_specialties);
        parcel.writeList(_departments);
    }

    public static final Parcelable.Creator<EscalationProvider> CREATOR = new Parcelable.Creator<EscalationProvider>() {
        public EscalationProvider createFromParcel(Parcel in) {
            return new EscalationProvider(in);
        }

        public EscalationProvider[] newArray(int size) {
            return new EscalationProvider[size];
        }
    };
}

/*
 * Models an outpatient care-team provider that is filled from JSON through Gson field names and
 * passed between Android components as a Parcelable. The nested Category subclasses, RoleInfo and
 * Department hold role, PCP type and specialty data, which getRolesText, getSpecialtyDisplayName,
 * getPcpType and isPcp read to label and sort the provider. Three maps from organization to
 * provider ID, together with boolean flags, decide whether messaging, direct scheduling or
 * appointment requests are offered and which organization and ID each one uses. The copyFor
 * methods build copies retargeted to one of those actions. writeToParcel and the Parcel
 * constructor must handle the fields in the same order.
 */
package com.brivitra.patientengagement.careteam.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.enums.ProviderCareTeamStatus;
import com.brivitra.patientengagement.core.component.IAppointmentComponentAPI;
import com.brivitra.patientengagement.core.component.IMessagingComponentAPI;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class OutpatientProvider extends BaseParcelableProvider implements IListableProvider,
        IAppointmentComponentAPI.IAppointmentProvider, IMessagingComponentAPI.IMessageProvider {

    /**
     * Android reads this static field to rebuild instances from a Parcel; it delegates to the
     * private Parcel constructor.
     */
    public static final Parcelable.Creator<OutpatientProvider> CREATOR = new Parcelable.Creator<OutpatientProvider>() {
        @Override
        public OutpatientProvider createFromParcel(Parcel in) {
            return new OutpatientProvider(in);
        }

        @Override
        public OutpatientProvider[] newArray(int size) {
            return new OutpatientProvider[size];
        }
    };
    /**
     * Set on each call to getSortOptions and read by the name, role and specialty comparators,
     * so they depend on that call having run first.
     */
    private transient Collator collator;

    /**
     * Shared ID and name pair behind the relationship, PCP type and specialty entries. In the
     * parcel the ID string comes first and the name second, and the constructor must read them in
     * that order.
     */
    private abstract static class Category implements Parcelable {
        @SerializedName("Value")
        final String _id;
        @SerializedName("Name")
        final String _name;

        private Category(Parcel in) {
            _id = in.readString();
            _name = in.readString();
        }

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(_id);
            dest.writeString(_name);
        }
    }

    /**
     * One entry of the provider's role list. Any of its three parts may be null, so every reader
     * in this class checks before dereferencing. Parcel order is relationship, then PCP type, then
     * specialty.
     */
    private static class RoleInfo implements Parcelable {
        public static final Creator<RoleInfo> CREATOR = new Creator<RoleInfo>() {
            @Override
            public RoleInfo createFromParcel(Parcel in) {
                return new RoleInfo(in);
            }

            @Override
            public RoleInfo[] newArray(int size) {
                return new RoleInfo[size];
            }
        };
        @SerializedName("Relationship")
        private final Relationship _relationship;
        @SerializedName("PCPType")
        private final PCPType _pcpType;
        @SerializedName("Specialty")
        private final Specialty _specialty;

        private RoleInfo(Parcel in) {
            _relationship = in.readParcelable(Relationship.class.getClassLoader());
            _pcpType = in.readParcelable(PCPType.class.getClassLoader());
            _specialty = in.readParcelable(Specialty.class.getClassLoader());
        }

        /**
         * Returns the raw field, which is null when the entry has no PCP type.
         */
        static PCPType pcpTypeOf(RoleInfo roleInfo) {
            return roleInfo._pcpType;
        }

        static Specialty specialtyOf(RoleInfo roleInfo) {
            return roleInfo._specialty;
        }

        static Relationship relationshipOf(RoleInfo roleInfo) {
            return roleInfo._relationship;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(_relationship, flags);
            dest.writeParcelable(_pcpType, flags);
            dest.writeParcelable(_specialty, flags);
        }
    }

    private static class Relationship extends Category {
        public static final Creator<Relationship> CREATOR = new Creator<Relationship>() {
            @Override
            public Relationship createFromParcel(Parcel in) {
                return new Relationship(in);
            }

            @Override
            public Relationship[] newArray(int size) {
                return new Relationship[size];
            }
        };

        private Relationship(Parcel in) {
            super(in);
        }
    }

    private static class PCPType extends Category {
        public static final Creator<PCPType> CREATOR = new Creator<PCPType>() {
            @Override
            public PCPType createFromParcel(Parcel in) {
                return new PCPType(in);
            }

            @Override
            public PCPType[] newArray(int size) {
                return new PCPType[size];
            }
        };

        private PCPType(Parcel in) {
            super(in);
        }
    }

    private static class Specialty extends Category {
        public static final Creator<Specialty> CREATOR = new Creator<Specialty>() {
            @Override
            public Specialty createFromParcel(Parcel in) {
                return new Specialty(in);
            }

            @Override
            public Specialty[] newArray(int size) {
                return new Specialty[size];
            }
        };

        private Specialty(Parcel in) {
            super(in);
        }
    }

    /**
     * Department entry. Only its specialty is read, as the last fallback in
     * getSpecialtyDisplayName. Parcel order is ID, name, specialty.
     */
    private static class Department implements Parcelable {
        public static final Parcelable.Creator<Department> CREATOR = new Parcelable.Creator<Department>() {
            @Override
            public Department createFromParcel(Parcel in) {
                return new Department(in);
            }

            @Override
            public Department[] newArray(int size) {
                return new Department[size];
            }
        };
        @SerializedName("ID")
        private final String _id;
        @SerializedName("Name")
        private final String _name;
        @SerializedName("Specialty")
        private final Specialty _specialty;

        private Department(Parcel in) {
            _id = in.readString();
            _name = in.readString();
            _specialty = in.readParcelable(Department.class.getClassLoader());
        }

        static Specialty specialtyOf(Department department) {
            return department._specialty;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(_id);
            dest.writeString(_name);
            dest.writeParcelable(_specialty, flags);
        }
    }

    /**
     * May be null or empty. getRolesText, getPcpType and isPcp scan every entry, while
     * getSpecialtyDisplayName looks only at element 0.
     */
    @SerializedName("ProviderRoles")
    private final RoleInfo[] _roles;

    @SerializedName("Specialties")
    private final Specialty[] _specialties;

    @SerializedName("Departments")
    private final Department[] _departments;

    /**
     * These capability flags act only as fallbacks. canMessage, canRequestAppointment and
     * hasDirectScheduling return true whenever the matching organization map is non-empty, and
     * read their flag only when that map is null or empty.
     */
    @SerializedName("CanMessage")
    private final boolean _canMessage;

    @SerializedName("CanRequestAppointment")
    private final boolean _canRequestAppointment;

    @SerializedName("IsNewSchedulingEnabled")
    private final boolean _isNewSchedulingEnabled;

    @SerializedName("HasNoProviderRecord")
    private final boolean _hasNoProviderRecord;

    @SerializedName("CanDirectSchedule")
    private final boolean _canDirectSchedule;

    @SerializedName("CanViewProviderDetails")
    private final boolean _canViewProviderDetails;

    @SerializedName("CanHideProvider")
    private final boolean _canHideProvider;

    /**
     * The only field with a setter. It may be null after parsing; writeToParcel then writes
     * NoStatus, so after a parcel round trip it comes back as fromValue of NoStatus's value.
     */
    @SerializedName("ProviderCareTeamStatus")
    private ProviderCareTeamStatus _providerCareTeamStatus;

    @SerializedName("HasAccessToCommCenter")
    private boolean _hasAccessToCommCenter;


    /**
     * Each of the three maps pairs an organization with the provider ID to use there. The first
     * entry the iterator yields supplies both the organization and the ID for that action, so the
     * paired getters agree as long as the map is not changed between calls. The maps start as
     * empty HashMaps so the Parcel constructor can fill them.
     */
    @JsonAdapter(GsonUtil.ListToMapAdapter.class)
    @SerializedName("MessageOrgsWithProvIDs")
    private Map<OrganizationInfo, String> _messageOrgsWithProvIDs = new HashMap<>();


    @JsonAdapter(GsonUtil.ListToMapAdapter.class)
    @SerializedName("DirectScheduleOrgsWithProvIDs")
    private Map<OrganizationInfo, String> _directScheduleOrgsWithProvIDs = new HashMap<>();


    @JsonAdapter(GsonUtil.ListToMapAdapter.class)
    @SerializedName("RequestAppointmentOrgsWithProvIDs")
    private Map<OrganizationInfo, String> _requestAppointmentOrgsWithProvIDs = new HashMap<>();

    /**
     * Shallow copy: the arrays and maps are shared by reference with the source, so changing a map
     * through the copy also changes the original. The copyFor methods then call setProviderId and
     * setOrganizations on the copy only.
     */
    private OutpatientProvider(OutpatientProvider provider) {
        super(provider);
        _roles = provider._roles;
        _specialties = provider._specialties;
        _departments = provider._departments;
        _canMessage = provider._canMessage;
        _canRequestAppointment = provider._canRequestAppointment;
        _isNewSchedulingEnabled = provider._isNewSchedulingEnabled;
        _hasNoProviderRecord = provider._hasNoProviderRecord;
        _canDirectSchedule = provider._canDirectSchedule;
        _canViewProviderDetails = provider._canViewProviderDetails;
        _canHideProvider = provider._canHideProvider;
        _providerCareTeamStatus = provider._providerCareTeamStatus;
        _hasAccessToCommCenter = provider._hasAccessToCommCenter;
        _messageOrgsWithProvIDs = provider._messageOrgsWithProvIDs;
        _directScheduleOrgsWithProvIDs = provider._directScheduleOrgsWithProvIDs;
        _requestAppointmentOrgsWithProvIDs = provider._requestAppointmentOrgsWithProvIDs;

    }

    /**
     * Reads the fields in the exact order writeToParcel writes them, after the base class has read
     * its own part; a change on one side must be made on the other. Each boolean travels as one
     * byte, and any nonzero byte means true.
     */
    private OutpatientProvider(Parcel in) {
        super(in);
        _roles = in.createTypedArray(RoleInfo.CREATOR);
        _specialties = in.createTypedArray(Specialty.CREATOR);
        _departments = in.createTypedArray(Department.CREATOR);
        _canMessage = in.readByte() != 0;
        _canRequestAppointment = in.readByte() != 0;
        _isNewSchedulingEnabled = in.readByte() != 0;
        _hasNoProviderRecord = in.readByte() != 0;
        _canDirectSchedule = in.readByte() != 0;
        _canViewProviderDetails = in.readByte() != 0;
        _canHideProvider = in.readByte() != 0;
        // The status travels as the single byte produced by getValue and is mapped back through
        // fromValue.
        _providerCareTeamStatus = ProviderCareTeamStatus.fromValue(in.readByte());
        _hasAccessToCommCenter = in.readByte() != 0;

        // The field initializers have already created these maps as empty HashMaps before this
        // body runs, so readMap fills them in place.
        in.readMap(_messageOrgsWithProvIDs, OrganizationInfo.class.getClassLoader());
        in.readMap(_directScheduleOrgsWithProvIDs, OrganizationInfo.class.getClassLoader());
        in.readMap(_requestAppointmentOrgsWithProvIDs, OrganizationInfo.class.getClassLoader());
    }

    /**
     * Builds four sort options (relevance, name, role and specialty), each pairing a menu item ID
     * with a localized label and a comparator, and builds a new list on every call. The
     * comparators are anonymous inner classes that read this instance's collator field, so calling
     * the method again on the same object also changes the collator used by comparators it
     * returned earlier.
     */
    @Override
    public ArrayList getSortOptions(final Context context) {
        ArrayList<CareTeamProviderList.ProviderSortOption> providerSortOptions = new ArrayList<>();
        // The locale is read on each call, so options built after a locale change sort by the new
        // locale.
        collator = Collator.getInstance(LocaleUtil.getCurrentLocale());
        // Canonical decomposition makes a precomposed accented letter compare equal to its base
        // letter plus combining mark. Secondary strength ignores case but not accents: "anne" and
        // "Anne" compare as 0, while "anne" and "anné" do not.
        collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
        collator.setStrength(Collator.SECONDARY);
        providerSortOptions.add(new CareTeamProviderList.ProviderSortOption(R.id.wp_careteam_providerlist_filter_menu_sortby_relevance_item,
                context.getResources().getString(R.string.wp_care_team_sorting_relevance_option),
                new Comparator<IListableProvider>() {
                    @Override
                    public int compare(IListableProvider o1, IListableProvider o2) {
                        // Returning 0 for every pair leaves the order untouched only if the caller
                        // sorts stably, as Collections.sort does.
                        return 0; // Relevance keeps the list's order
                    }
                }));
        providerSortOptions.add(new CareTeamProviderList.ProviderSortOption(R.id.wp_careteam_providerlist_filter_menu_sortby_name_item,
                context.getResources().getString(R.string.wp_care_team_sorting_name_option),
                new Comparator<IListableProvider>() {
                    @Override
                    public int compare(IListableProvider o1, IListableProvider o2) {
                        return collator.compare(o1.getName(), o2.getName());
                    }
                }));
        providerSortOptions.add(new CareTeamProviderList.ProviderSortOption(R.id.wp_careteam_providerlist_filter_menu_sortby_role_item,
                context.getResources().getString(R.string.wp_care_team_sorting_role_option),
                new Comparator<IListableProvider>() {
                    @Override
                    public int compare(IListableProvider o1, IListableProvider o2) {
                        String role1 = o1.getRolesText(context);
                        String role2 = o2.getRolesText(context);

                        // Example: role1 "Cardiologist" and a blank role2 give -1, so the provider
                        // with a role comes first. When both roles are blank or both are
                        // non-blank, the collator decides and the name breaks ties.
                        if (!StringUtils.isBlank(role1)
                                && StringUtils.isBlank(role2)) { // Blanks go at the end
                            return -1;
                        } else if (StringUtils.isBlank(role1)
                                && !StringUtils.isBlank(role2)) { // Blanks go at the end
                            return 1;
                        }

                        int result = collator.compare(role1, role2);
                        if (result == 0) { // Fallback to name if roles are same
                            result = collator.compare(o1.getName(), o2.getName());
                        }

                        return result;
                    }
                }));
        providerSortOptions.add(new CareTeamProviderList.ProviderSortOption(R.id.wp_careteam_providerlist_filter_menu_sortby_specialty_item,
                context.getResources().getString(R.string.wp_care_team_sorting_specialty_option),
                new Comparator<IListableProvider>() {
                    @Override
                    public int compare(IListableProvider o1, IListableProvider o2) {
                        // Specialty is only available on OutpatientProvider, so any pair that
                        // includes another IListableProvider is ordered by name alone.
                        if (o1 instanceof OutpatientProvider && o2 instanceof OutpatientProvider) {
                            OutpatientProvider op1 = (OutpatientProvider) o1;
                            OutpatientProvider op2 = (OutpatientProvider) o2;
                            String specialty1 = op1.getSpecialtyDisplayName();
                            String specialty2 = op2.getSpecialtyDisplayName();

                            if (!StringUtils.isBlank(specialty1)
                                    && StringUtils.isBlank(specialty2)) { // Blanks go at the end
                                return -1;
                            } else if (StringUtils.isBlank(specialty1)
                                    && !StringUtils.isBlank(specialty2)) { // Blanks go at the end
                                return 1;
                            }

                            int result = collator.compare(specialty1, specialty2);
                            if (result == 0) { // Fallback to name if specialty is same
                                result = collator.compare(o1.getName(), o2.getName());
                            }

                            return result;
                        } else {
                            return collator.compare(o1.getName(), o2.getName());
                        }
                    }
                }));
        return providerSortOptions;
    }

    public ProviderCareTeamStatus getProviderCareTeamStatus(){ return _providerCareTeamStatus; }

    @Override
    public String getRolesText(Context context) {
        if (_roles != null) {
            for (RoleInfo role : _roles) {
                if (RoleInfo.pcpTypeOf(role) != null
                        && RoleInfo.pcpTypeOf(role)._id != null
                        && RoleInfo.pcpTypeOf(role)._id.equals("1")) { // PCP
                    return context.getResources().getString(R.string.wp_care_team_roles_pcp);
                } else if (RoleInfo.relationshipOf(role) != null // Relationship type is the most descriptive or general type
                            && !StringUtils.isBlank(RoleInfo.relationshipOf(role)._name)) {
                    return RoleInfo.relationshipOf(role)._name;
                } else if (RoleInfo.pcpTypeOf(role) != null // Then pcp type
                        && !StringUtils.isBlank(RoleInfo.pcpTypeOf(role)._name)) {
                    return RoleInfo.pcpTypeOf(role)._name;
                }
            }
        }
        return "";
    }

    /**
     * Tries three sources and consults only element 0 of each array: the first role's specialty
     * name, then the first entry of _specialties, then the first department's specialty. A missing
     * or blank name at any step moves on to the next source. Returns "" when none applies, and the
     * specialty comparator sorts that last.
     */
    public String getSpecialtyDisplayName() {
        if (_roles != null && _roles.length > 0
                && RoleInfo.specialtyOf(_roles[0]) != null
                && !StringUtils.isBlank(RoleInfo.specialtyOf(_roles[0])._name)) {
            return RoleInfo.specialtyOf(_roles[0])._name;
        } else if (_specialties != null && _specialties.length > 0
                && !StringUtils.isBlank(_specialties[0]._name)) {
            return _specialties[0]._name;
        } else if (_departments != null && _departments.length > 0
                && Department.specialtyOf(_departments[0])!= null
                && !StringUtils.isBlank(Department.specialtyOf(_departments[0])._name)) {
            return Department.specialtyOf(_departments[0])._name;
        }
        return "";
    }

    public boolean hasAccessToCommCenter(){
        return _hasAccessToCommCenter;
    }

    public boolean hasNoProviderRecord(){
        return _hasNoProviderRecord;
    }

    /**
     * Creates a new OutpatientProvider out of this object to be used for Direct Scheduling.
     * Falls back to the appointment request org and provider id, and is just a copy if neither applies.
     * @return A new OutpatientProvider
     */
    public OutpatientProvider copyForDirectSchedule() {
        OutpatientProvider copy = new OutpatientProvider(this);
        // If provider can be directly scheduled, use its direct schedule org and provider id.
        if (copy.hasDirectScheduling()) {
            // The ID and organization come from the same first map entry, or from getId and
            // getOrganization when only the flag enabled the action.
            copy.setProviderId(copy.getDirectScheduleProviderId());
            copy.setOrganizations(new OrganizationInfo[]{copy.getDirectScheduleOrganization()});
        } else if (copy.canRequestAppointment()) {
            copy.setProviderId(copy.getRequestAppointmentProviderId());
            copy.setOrganizations(new OrganizationInfo[]{copy.getRequestAppointmentOrganization()});
        }
        return copy;
    }

    /**
     * Creates a new OutpatientProvider out of this object to be used for Messages.
     * @return A new OutpatientProvider
     */
    public OutpatientProvider copyForMessage() {
        OutpatientProvider copy = new OutpatientProvider(this);
        // Set the org and provider id used for messaging.
        copy.setProviderId(copy.getMessageProviderId());
        copy.setOrganizations(new OrganizationInfo[] {copy.getMessageOrganization()});

        return copy;
    }

    public boolean isOrganizationExternal() {
        return getOrganization().isExternal();
    }

    public boolean isHidden() {
        // A null status counts as not hidden.
        return _providerCareTeamStatus == ProviderCareTeamStatus.Hidden;
    }

    public boolean isNewSchedulingEnabled(){ return _isNewSchedulingEnabled; }

    public void setProviderCareTeamStatus(ProviderCareTeamStatus status){
        _providerCareTeamStatus = status;
    }

    @Override
    public int describeContents() { return 0; }

    public boolean hasDirectScheduling() {
        // A non-empty map overrides the flag. Examples: one map entry with _canDirectSchedule
        // false gives true; an empty map with the flag true gives true; a null or empty map with
        // the flag false gives false.
        return (null != _directScheduleOrgsWithProvIDs && _directScheduleOrgsWithProvIDs.size() > 0) ? true : _canDirectSchedule;
    }

    @Override
    public String getId() {
        return getProviderID();
    }

    @Override
    public Date getOutOfContactEndDate() {
        return null;
    }

    @Override
    public PEOrganizationInfo getPEOrganizationForMessage() {
        // Falls back to the main organization when messaging is off. A null organization is
        // replaced by an empty one, so the five field reads below always have an object to call.
        OrganizationInfo org = canMessage() ? getMessageOrganization() : getOrganization();
        if (org == null) {
            org = new OrganizationInfo();
        }
        return new PEOrganizationInfo(org.getOrganizationID(), org.getOrganizationName(), org.getLogoUrl(), org.getLinkStatus(), org.isExternal());

    }

    @Override
    public String getPcpType() {
        if (null == _roles) {
            return "";
        }
        for (RoleInfo role : _roles) {
            if (RoleInfo.pcpTypeOf(role) != null
                    && RoleInfo.pcpTypeOf(role)._id != null) { // First PCP type in our list is taken
                return RoleInfo.pcpTypeOf(role)._id;
            }
        }
        return "";
    }

    @Override
    public String getPhotoUrl() {
        return getImageURL();
    }

    public boolean canMessage() {
        return (null != _messageOrgsWithProvIDs && _messageOrgsWithProvIDs.size() > 0) ? true : _canMessage;
    }

    public boolean canRequestAppointment(){ return (null != _requestAppointmentOrgsWithProvIDs && _requestAppointmentOrgsWithProvIDs.size() > 0) ? true : _canRequestAppointment; }

    @Override
    public boolean isIdEncrypted() {
        return false;
    }

    @Override
    public boolean isPcp(){
        if (null == _roles) {
            return false;
        }
        for (RoleInfo role : _roles) {
            if (RoleInfo.pcpTypeOf(role) != null
                    && RoleInfo.pcpTypeOf(role)._id != null
                    && RoleInfo.pcpTypeOf(role)._id.equals("1")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isProviderIdEncrypted(){
        return false;
    }

    /**
     * Returns the raw flag, which can be false while hasDirectScheduling is true because the
     * direct-schedule map is non-empty.
     */
    public boolean canDirectSchedule() { return _canDirectSchedule; }

    public boolean canHideProvider() { return _canHideProvider; }

    public boolean canViewProviderDetails() {return _canViewProviderDetails; }

    /**
     * Three outcomes: a new empty OrganizationInfo when direct scheduling is off; the first key
     * the map's iterator yields when the map is non-empty; otherwise the main organization,
     * because only the flag enabled the action. getDirectScheduleProviderId reads the value of
     * that same entry.
     */
    public OrganizationInfo getDirectScheduleOrganization() {
        if (!hasDirectScheduling()) {
            return new OrganizationInfo();
        }
        if (null != _directScheduleOrgsWithProvIDs && _directScheduleOrgsWithProvIDs.size() > 0) {
            return _directScheduleOrgsWithProvIDs.entrySet().iterator().next().getKey();
        }
        return getOrganization();

    }

    /**
     * Same three outcomes as getDirectScheduleOrganization, driven by canMessage and the messaging
     * map.
     */
    public OrganizationInfo getMessageOrganization() {
        if (!canMessage()) {
            return new OrganizationInfo();
        }
        if (null != _messageOrgsWithProvIDs && _messageOrgsWithProvIDs.size() > 0) {
            return _messageOrgsWithProvIDs.entrySet().iterator().next().getKey();
        }
        return getOrganization();

    }

    /**
     * Same three outcomes as getDirectScheduleOrganization, driven by canRequestAppointment and
     * the appointment-request map.
     */
    public OrganizationInfo getRequestAppointmentOrganization(){
        if (!canRequestAppointment()) {
            return new OrganizationInfo();
        }
        if (null != _requestAppointmentOrgsWithProvIDs && _requestAppointmentOrgsWithProvIDs.size() > 0) {
            return _requestAppointmentOrgsWithProvIDs.entrySet().iterator().next().getKey();
        }
        return getOrganization();
    }

    /**
     * Picks the organization in the same priority as copyForDirectSchedule: direct scheduling,
     * then appointment request, then the main organization. A null result becomes an empty
     * OrganizationInfo before conversion.
     */
    public PEOrganizationInfo getPEOrganizationForScheduling() {
        OrganizationInfo orgForScheduling;
        if(hasDirectScheduling()){
            orgForScheduling = getDirectScheduleOrganization();
        }else if(canRequestAppointment()){
            orgForScheduling = getRequestAppointmentOrganization();
        }else {
            orgForScheduling = getOrganization();
        }
        if (orgForScheduling == null) {
            orgForScheduling = new OrganizationInfo();
        }

        return new PEOrganizationInfo(orgForScheduling.getOrganizationID(), orgForScheduling.getOrganizationName(), orgForScheduling.getLogoUrl(), orgForScheduling.getLinkStatus(), orgForScheduling.isExternal());
    }

    /**
     * Returns null when direct scheduling is off, the value of the first map entry when the map is
     * non-empty, and otherwise getId, the main provider ID.
     */
    public String getDirectScheduleProviderId() {
        if(!hasDirectScheduling()) {
            return null;
        }
        if (null != _directScheduleOrgsWithProvIDs && _directScheduleOrgsWithProvIDs.size() > 0) {
            return _directScheduleOrgsWithProvIDs.entrySet().iterator().next().getValue();
        }
        return getId();

    }

    /**
     * Same rule as getDirectScheduleProviderId, driven by canMessage and the messaging map.
     */
    public String getMessageProviderId() {
        if(!canMessage()) {
            return null;
        }
        if (null != _messageOrgsWithProvIDs && _messageOrgsWithProvIDs.size() > 0) {
            return _messageOrgsWithProvIDs.entrySet().iterator().next().getValue();
        }
        return getId();
    }

    /**
     * Same rule as getDirectScheduleProviderId, driven by canRequestAppointment and the
     * appointment-request map.
     */
    public String getRequestAppointmentProviderId() {
        if(!canRequestAppointment()) {
            return null;
        }
        if (null != _requestAppointmentOrgsWithProvIDs && _requestAppointmentOrgsWithProvIDs.size() > 0) {
            return _requestAppointmentOrgsWithProvIDs.entrySet().iterator().next().getValue();
        }
        return getId();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor: base class fields, the three typed
        // arrays, seven boolean bytes, the status byte, the comm-center byte, then the message,
        // direct-schedule and request-appointment maps.
        super.writeToParcel(dest, flags);
        dest.writeTypedArray(_roles, flags);
        dest.writeTypedArray(_specialties, flags);
        dest.writeTypedArray(_departments, flags);
        dest.writeByte((byte) (_canMessage ? 1 : 0));
        dest.writeByte((byte) (_canRequestAppointment ? 1 : 0));
        dest.writeByte((byte) (_isNewSchedulingEnabled ? 1 : 0));
        dest.writeByte((byte) (_hasNoProviderRecord ? 1 : 0));
        dest.writeByte((byte) (_canDirectSchedule ? 1 : 0));
        dest.writeByte((byte) (_canViewProviderDetails ? 1 : 0));
        dest.writeByte((byte) (_canHideProvider ? 1 : 0));
        // A null status is written as NoStatus so that getValue has an object to call; the reader
        // cannot tell it apart from an explicit NoStatus.
        ProviderCareTeamStatus safeProviderCareTeamStatus = (_providerCareTeamStatus != null ? _providerCareTeamStatus: ProviderCareTeamStatus.NoStatus);
        dest.writeByte((byte) safeProviderCareTeamStatus.getValue());
        dest.writeByte((byte) (_hasAccessToCommCenter ? 1 : 0));

        // Parcel writes each key and value with writeValue, so OrganizationInfo keys must be a
        // type Parcel can write; the reader rebuilds them with OrganizationInfo's class loader.
        dest.writeMap(_messageOrgsWithProvIDs);
        dest.writeMap(_directScheduleOrgsWithProvIDs);
        dest.writeMap(_requestAppointmentOrgsWithProvIDs);
    }
}

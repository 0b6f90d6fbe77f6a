/*
 * Holds one provider's record and answers display and permission questions about it. The record is
 * filled from XML through parseXml, from a Parcel, from Gson through the @SerializedName fields,
 * from an IWPProvider, or by copying another Provider. For messaging, direct scheduling and
 * appointment requests, a non-empty organization-to-provider-id map turns the action on whatever
 * its flag says, and the map's first entry supplies the id and organization. copyForMessage and
 * copyForDirectSchedule build copies with that id and organization swapped in. writeToParcel and
 * the Parcel constructor must handle fields in exactly the same order. Equality, hashing and the
 * first step of sorting depend only on the id.
 */
package epic.mychart.android.library.sharedmodel;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.component.IAppointmentComponentAPI;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.core.component.IMessagingComponentAPI;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.interfaces.IWPProvider;
import epic.mychart.android.library.clinical.RoleInfo;
import epic.mychart.android.library.clinical.VisitType;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.custominterfaces.NamedXmlItem;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.images.ImageCache;
import epic.mychart.android.library.images.ProviderImageSource;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.XmlUtil;
import epic.mychart.android.library.utilities.TextUtils2;

import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Provider implements IParcelable, NamedXmlItem, Comparable<Provider>, IWPProvider, ProviderImageSource, IAppointmentComponentAPI.IAppointmentProvider,
        IMessagingComponentAPI.IMessageProvider
{
    /**
     * Gson maps the serialized names "0" and "1" to these constants. fromValue, parseXml and the
     * parcel byte use the same numeric codes.
     */
    public enum ProviderCareTeamStatus {
        @SerializedName("0")
        NoStatus(0),
        @SerializedName("1")
        Hidden(1);

        private int _value;

        ProviderCareTeamStatus(int value) {
            _value = value;
        }

        /**
         * Linear search over the constants by code, so 0 gives NoStatus and 1 gives Hidden. Any
         * other code, such as 5, returns null rather than throwing, and isCareTeamHidden then
         * reads null as not hidden.
         */
        public static ProviderCareTeamStatus fromValue(int value) {
            for (ProviderCareTeamStatus status : values()) {
                if (status.getValue() == value) {
                    return status;
                }
            }
            return null;
        }

        public int getValue() {
            return _value;
        }
    }

    //region fields
    private static final String DEPARTMENT = "Department";

    //region XML Field Names
    private static final String LOCAL_ADDRESS = "address";
    /**
     * Lower-case local names for the switch in parseXml. That method lowercases each start tag
     * with Locale.US before matching, so "CanMessage", "canMessage" and "CANMESSAGE" all hit the
     * same case.
     */
    private static final String LOCAL_CAN_MESSAGE = "canmessage";
    private static final String LOCAL_DEPARTMENT = "department";
    private static final String LOCAL_DEPARTMENT_IDS = "departmentids";
    private static final String LOCAL_DEPARTMENT_NAME = "departmentname";
    private static final String LOCAL_HAS_NO_PROVIDER_RECORD = "hasnoproviderrecord";
    private static final String LOCAL_ID = "id";
    private static final String LOCAL_INFO_BLURB_URL = "infoblurburl";
    private static final String LOCAL_IS_PCP = "ispcp";
    private static final String LOCAL_IS_NEW_SCHEDULING_ENABLED = "isnewschedulingenabled";
    private static final String LOCAL_LANGUAGES = "languages";
    private static final String LOCAL_NAME = "name";
    private static final String LOCAL_OBJECT_ID = "objectid";
    private static final String LOCAL_OOC_END_DATE = "oocenddate";
    private static final String LOCAL_ORGANIZATIONS = "organizations";
    private static final String LOCAL_ORG_INFO = "orginfo";
    private static final String LOCAL_PCP_TYPE = "pcptype";
    private static final String LOCAL_PHONE = "phone";
    private static final String LOCAL_PHOTO_URL = "photourl";
    private static final String LOCAL_PROVIDER_CARE_TEAM_STATUS = "providercareteamstatus";
    private static final String LOCAL_PROVIDER_ROLES = "providerroles";
    private static final String LOCAL_SCHEDULABLE_VISIT_TYPES = "schedulablevisittypes";
    private static final String LOCAL_SEX = "sex";
    private static final String LOCAL_SPECIALTIES = "specialties";
    private static final String LOCAL_TYPE = "type";
    private static final String LOCAL_WEB_PAGE_URL = "webpageurl";
    private static final String LOCAL_WAIT_TIME_SECONDS = "waittimeseconds";
    private static final String LOCAL_HAS_PHOTO_ON_BLOB = "hasphotoonblob";
    private static final String LOCAL_HAS_ACCESS_TO_COMMCENTER = "hasaccesstocommcenter";
    private static final String LOCAL_CAN_REQUEST_APPOINTMENT = "canrequestappointment";
    private static final String LOCAL_CAN_DIRECT_SCHEDULE = "candirectschedule";
    private static final String LOCAL_CAN_REQUEST_CUSTOM_APPOINTMENT = "canrequestcustomappointment";
    private static final String LOCAL_DEPARTMENTS = "departments";
    private static final String LOCAL_MESSAGE_ORGS_W_PROV_IDS = "messageorgswithprovids";
    private static final String LOCAL_DIRECT_SCHEDULE_ORGS_W_PROV_IDS = "directscheduleorgswithprovids";
    private static final String LOCAL_REQUEST_APPT_ORGS_W_PROV_IDS = "requestappointmentorgswithprovids";
    //endregion

    //region Parcel Indices
    private static final int INDEX_CAN_MESSAGE = 3;
    /**
     * Positions inside the single boolean array that writeToParcel writes and the Parcel
     * constructor reads. Each index must equal the position of its flag in the array literal in
     * writeToParcel, from pcp at 0 through idEncrypted at 10.
     */
    private static final int INDEX_IS_PCP = 0;
    private static final int INDEX_HAS_NO_PROVIDER_RECORD = 5;
    private static final int INDEX_SHOULD_STRIP_NAME = 6;
    private static final int INDEX_IS_NEW_SCHEDULING_ENABLED = 7;
    private static final int INDEX_HAS_PROVIDER_IMAGE_ON_BLOB = 8;
    /**
     * Length of the boolean array the Parcel constructor allocates. It must equal the number of
     * flags written, currently eleven, because Parcel.readBooleanArray needs the destination
     * length to match what was written.
     */
    private static final int NUMBER_OF_BOOLEANS_PARCELED = 11;
    private static final int INDEX_CAN_REQUEST_APPOINTMENT = 2;
    private static final int INDEX_CAN_DIRECT_SCHEDULE = 1;
    private static final int INDEX_CAN_REQUEST_CUSTOM_APPOINTMENT = 4;
    private static final int INDEX_HAS_ACCESS_TO_COMMCENTER = 9;
    private static final int INDEX_ID_ENCRYPTED = 10;
    //endregion

    private final ArrayList departmentIds = new ArrayList();
    private boolean pcp;
    @SerializedName("ObjectID")
    private String _id = "";
    /**
     * When true, getName passes the stored name through StringUtils.stripHtml. The raw value stays
     * in _name and is parceled unchanged.
     */
    private boolean shouldStripName = false;
    private boolean idEncrypted = false;

    @SerializedName("Name")
    private String _name = "";
    @SerializedName("PhotoURL")
    private String _photoUrl = "";
    /**
     * Final and filled in place. parseXml calls sex.parseXml on this same object, so every
     * constructor must give it a value.
     */
    private final Category sex;
    private final ArrayList languages = new ArrayList(1);
    @SerializedName("Specialties")
    private final ArrayList<Category> _specialties = new ArrayList<>(1);
    private String departmentName = "";
    private String phone = "";
    private String pcpType = "";
    private String outOfContactEndDate = "";
    private String address = "";

    @SerializedName("CanDirectSchedule")
    private boolean _canDirectSchedule = false;
    @SerializedName("CanRequestAppointment")
    private boolean _canRequestAppointment = false;
    @SerializedName("CanMessage")
    private boolean _canMessage = false;
    private boolean canRequestCustomAppointment = false;
    private boolean hasNoProviderRecord = false;
    @SerializedName("IsNewSchedulingEnabled")
    private boolean _isNewSchedulingEnabled = false;
    @SerializedName("ProviderRoles")
    private List<RoleInfo> _providerRoles = new ArrayList<>();
    private List schedulableVisitTypes = new ArrayList();
    @SerializedName("Departments")
    private List<Department> _departments = new ArrayList<>();

    private String infoBlurbUrl = "";
    private String webPageUrl = "";

    @SerializedName("orgInfo")
    private final List<OrganizationInfo> _orgInfo = new ArrayList<>();

    /**
     * Final like sex. parseXml fills it through department.parseXml. The copy constructor takes
     * the other provider's instance, and a parcel may yield null, which is why getDisplayAddress,
     * getDepartmentName and getLocation check for null.
     */
    private final Department department;

    @JsonAdapter(GsonUtil.ListToMapAdapter.class)
    @SerializedName("MessageOrgsWithProvIDs")
    private Map<OrganizationInfo, String> _messageOrgsWithProvIDs = new HashMap<>();
    @JsonAdapter(GsonUtil.ListToMapAdapter.class)
    @SerializedName("DirectScheduleOrgsWithProvIDs")
    private Map<OrganizationInfo, String> _directScheduleOrgsWithProvIDs = new HashMap<>();
    @JsonAdapter(GsonUtil.ListToMapAdapter.class)
    @SerializedName("RequestAppointmentOrgsWithProvIDs")
    private Map<OrganizationInfo, String> _requestAppointmentOrgsWithProvIDs = new HashMap<>();
    @SerializedName("HasPhotoOnBlob")
    private boolean _hasProviderImageOnBlob;
    @SerializedName("HasAccessToCommCenter")
    private boolean _hasAccessToCommCenter;
    /**
     * When non-empty, getPhotoUrl returns this instead of _photoUrl. Only the full-argument
     * constructor sets it, and it is carried through parcels and copies.
     */
    private String photoUrlOverride;
    @SerializedName("ProviderCareTeamStatus")
    private ProviderCareTeamStatus _providerCareTeamStatus;
    /**
     * Stays 0 unless parseXml meets a waittimeseconds element. It is not parceled.
     */
    private int waitTimeSeconds;
    private ProviderType providerType;
    //endregion

    //region Private Enum (ProviderType)
    private enum ProviderType
    {
        /**
         * ERROR is what valueOf(int) and setProviderType fall back to when a code is unmatched or
         * unparsable.
         */
        ERROR(-1),
        UNKNOWN(0),
        PROVIDER(1),
        RESOURCE(2),
        CLASS(3);

        private int value;

        /**
         * Overloads the enum's built-in valueOf(String) with a lookup by numeric code. For
         * example, 2 gives RESOURCE and 7 gives ERROR, so this never returns null.
         */
        public static ProviderType valueOf(int value)
        {
            for (ProviderType providerType : ProviderType.values())
            {
                if (providerType.getValue() == value)
                {
                    return providerType;
                }
            }

            return ERROR;
        }

        ProviderType(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }
    }
    //endregion

    //region Constructors
    public Provider()
    {
        // Empty objects let parseXml fill both final fields in place. Every constructor has to
        // assign them, since they are final.
        sex = new Category();
        department = new Department();
    }

    /**
     * Used when the name may carry HTML markup. Everything else starts empty, as in the
     * no-argument constructor.
     */
    public Provider(boolean shouldStripName)
    {
        this();
        this.shouldStripName = shouldStripName;
    }

    /**
     * Builds a provider from flat values. The organization list is reduced to exactly one
     * OrganizationInfo built from isChampusOrg. The role list is reduced to exactly one RoleInfo
     * whose PCP-type and specialty categories carry only the given names. getSpecialtyText and
     * getRoleText therefore read specialtyName and pcpTypeName from that single role.
     */
    public Provider(String id, String name, String photoUrl, String overridePhotoUrl, String outOfContactEndDate, boolean canMessage, boolean shouldStripName, boolean hasProviderImageOnBlob, boolean isPcp, String pcpType, boolean isChampusOrg, String pcpTypeName, String specialtyName, boolean isIdEncrypted)
    {
        this();

        setId(id);
        setName(name);
        setPhotoUrl(photoUrl);
        this.photoUrlOverride = overridePhotoUrl;
        setOutOfContactEndDate(outOfContactEndDate);
        this._canMessage = canMessage;
        this.shouldStripName = shouldStripName;
        this._hasProviderImageOnBlob = hasProviderImageOnBlob;
        this.pcp = isPcp;
        setPcpType(pcpType);

        OrganizationInfo orgInfo = new OrganizationInfo(isChampusOrg);
        this._orgInfo.clear();
        this._orgInfo.add(orgInfo);

        Category pcpTypeCat = new Category();
        pcpTypeCat.setName(pcpTypeName);

        Category specialty = new Category();
        specialty.setName(specialtyName);

        RoleInfo roleInfo = new RoleInfo(pcpTypeCat, specialty);
        this._providerRoles.clear();
        this._providerRoles.add(roleInfo);

        setIdEncrypted(isIdEncrypted);
    }

    /**
     * Does not chain to this(), so it creates sex and department itself because both fields are
     * final. The single organization comes from the source's PEOrganizationInfo for messaging.
     */
    public Provider(IWPProvider iProv)
    {
        sex = new Category();
        department = new Department();

        _id = iProv.getId();
        _name = iProv.getName();
        pcpType = iProv.getPcpType();
        pcp = iProv.isPcp();

        // Stick a format string here, because the getOutOfContactEndDate() returns an object and the variable is a string.
        outOfContactEndDate = DateUtil.formatWithPattern(iProv.getOutOfContactEndDate(), "yyyy-MM-dd");
        _photoUrl = iProv.getPhotoUrl();

        _orgInfo.clear();
        _orgInfo.add(new OrganizationInfo(iProv.getPEOrganizationForMessage()));
    }

    //endregion

    public Provider(Provider provider)
    {
        // The lists are copied into this instance's own lists, so later setOrgInfo calls on either
        // provider leave the other's organizations alone. sex, department and the three
        // organization maps are assigned by reference, so the copy and the original share those
        // objects.
        this.departmentIds.addAll(provider.departmentIds);
        this._id = provider._id;
        this.pcp = provider.pcp;
        this._canDirectSchedule = provider._canDirectSchedule;
        this._canRequestAppointment = provider._canRequestAppointment;
        this._canMessage = provider._canMessage;
        this._name = provider._name;
        this._photoUrl = provider._photoUrl;
        this.sex = provider.sex;
        this.departmentName = provider.departmentName;
        this.pcpType = provider.pcpType;
        this.department = provider.department;
        this.photoUrlOverride = provider.photoUrlOverride;
        this._providerRoles.addAll(provider._providerRoles);
        this._specialties.addAll(provider._specialties);
        this.phone = provider.phone;
        this.address = provider.address;
        this.idEncrypted = provider.idEncrypted;
        this.shouldStripName = provider.shouldStripName;
        this._hasProviderImageOnBlob = provider._hasProviderImageOnBlob;
        this._orgInfo.addAll(provider._orgInfo);
        this._providerCareTeamStatus = provider._providerCareTeamStatus;
        this._messageOrgsWithProvIDs = provider._messageOrgsWithProvIDs;
        this._directScheduleOrgsWithProvIDs = provider._directScheduleOrgsWithProvIDs;
        this._requestAppointmentOrgsWithProvIDs = provider._requestAppointmentOrgsWithProvIDs;
    }

    /**
     * Reads back in exactly the order writeToParcel wrote. Any field added, removed or reordered
     * on one side must change on the other too, or every later read is misaligned.
     */
    public Provider(Parcel parcel)
    {
        parcel.readStringList(departmentIds);
        _id = parcel.readString();
        boolean[] booleans = new boolean[NUMBER_OF_BOOLEANS_PARCELED];
        // The eleven flags come back as one array and are unpacked by the INDEX_ positions. These
        // must match the literal order in writeToParcel.
        parcel.readBooleanArray(booleans);
        pcp = booleans[INDEX_IS_PCP];
        _canDirectSchedule = booleans[INDEX_CAN_DIRECT_SCHEDULE];
        _canRequestAppointment = booleans[INDEX_CAN_REQUEST_APPOINTMENT];
        _canMessage = booleans[INDEX_CAN_MESSAGE];
        canRequestCustomAppointment = booleans[INDEX_CAN_REQUEST_CUSTOM_APPOINTMENT];
        hasNoProviderRecord = booleans[INDEX_HAS_NO_PROVIDER_RECORD];
        shouldStripName = booleans[INDEX_SHOULD_STRIP_NAME];
        _isNewSchedulingEnabled = booleans[INDEX_IS_NEW_SCHEDULING_ENABLED];
        _hasProviderImageOnBlob = booleans[INDEX_HAS_PROVIDER_IMAGE_ON_BLOB];
        _hasAccessToCommCenter = booleans[INDEX_HAS_ACCESS_TO_COMMCENTER];
        idEncrypted = booleans[INDEX_ID_ENCRYPTED];
        _name = parcel.readString();
        _photoUrl = parcel.readString();
        sex = parcel.readParcelable(Category.class.getClassLoader());
        departmentName = parcel.readString();
        phone = parcel.readString();
        pcpType = parcel.readString();
        outOfContactEndDate = parcel.readString();
        address = parcel.readString();
        parcel.readTypedList(languages, Category.CREATOR);
        parcel.readTypedList(_specialties, Category.CREATOR);
        department = parcel.readParcelable(Department.class.getClassLoader());
        photoUrlOverride = parcel.readString();
        parcel.readList(_providerRoles, RoleInfo.class.getClassLoader());
        parcel.readList(schedulableVisitTypes, VisitType.class.getClassLoader());
        parcel.readList(_departments, Department.class.getClassLoader());
        infoBlurbUrl = parcel.readString();
        webPageUrl = parcel.readString();
        parcel.readList(_orgInfo, OrganizationInfo.class.getClassLoader());
        // The status was written as a single byte. fromValue turns 0 into NoStatus, 1 into Hidden
        // and any other code into null.
        _providerCareTeamStatus = ProviderCareTeamStatus.fromValue(parcel.readByte());
        parcel.readMap(_messageOrgsWithProvIDs, OrganizationInfo.class.getClassLoader());
        parcel.readMap(_directScheduleOrgsWithProvIDs, OrganizationInfo.class.getClassLoader());
        parcel.readMap(_requestAppointmentOrgsWithProvIDs, OrganizationInfo.class.getClassLoader());
    }

    /**
     * Any failure, such as null, "", "abc" or "3000000000" (which overflows int), leaves the wait
     * time at 0 instead of aborting the XML parse.
     */
    private void parseWaitTimeSeconds(String waitTimeSeconds)
    {
        try {
            this.waitTimeSeconds = Integer.parseInt(waitTimeSeconds);
        } catch (Exception e) {
            this.waitTimeSeconds = 0;
        }
    }
    //endregion

    //region Private getters && setters

    private List getProviderRoles()
    {
        return _providerRoles;
    }

    private ArrayList getSpecialties()
    {
        return _specialties;
    }

    @SuppressWarnings("UnusedDeclaration")
    private void setDepartmentName(String departmentName)
    {
        this.departmentName = departmentName;
    }

    @SuppressWarnings("UnusedDeclaration")
    private void setId(String id)
    {
        this._id = id;
    }

    @SuppressWarnings("UnusedDeclaration")
    private void setIdEncrypted(boolean idEncrypted)
    {
        this.idEncrypted = idEncrypted;
    }

    /**
     * Boolean.parseBoolean accepts only "true" in any letter case. "1", "yes", an empty string or
     * null all store false.
     */
    @SuppressWarnings("UnusedDeclaration")
    private void setPcp(String pcp)
    {
        this.pcp = Boolean.parseBoolean(pcp);
    }

    @SuppressWarnings("UnusedDeclaration")
    private void setName(String name)
    {
        this._name = name;
    }

    @SuppressWarnings("UnusedDeclaration")
    private void setOutOfContactEndDate(String outOfContactEndDate)
    {
        this.outOfContactEndDate = outOfContactEndDate;
    }

    /**
     * Reads the children of one map element up to its closing tag, named by localName with case
     * ignored, or to the end of the document. Each key element is parsed as a new
     * OrganizationInfo, and each following value element's text is stored under the most recent
     * key. For example, key A, value P1, key B, value P2 gives {A: P1, B: P2}. An existing map is
     * cleared first, so a repeated element replaces earlier entries rather than merging.
     */
    @SuppressWarnings("UnusedDeclaration")
    private Map parseOrgsWithProvIds(String localName, String local_key, String local_value, XmlPullParser parser, Map mMap) throws IOException, XmlPullParserException
    {
        if (mMap == null)
        {
            mMap = new HashMap();
        }
        else
        {
            mMap.clear();
        }
        // The parser starts on the map's own start tag, so stepping once moves inside it before
        // the loop tests for the closing tag.
        int eventType = parser.next();
        // Placeholder key. A value element that appears before any key element is stored under
        // this empty OrganizationInfo.
        OrganizationInfo orgInfo = new OrganizationInfo();
        while ((eventType != XmlPullParser.END_TAG || !XmlUtil.getLocalName(parser).equalsIgnoreCase(localName)) && eventType != XmlPullParser.END_DOCUMENT)
        {
            if (eventType == XmlPullParser.START_TAG && XmlUtil.getLocalName(parser).equalsIgnoreCase(local_key))
            {
                orgInfo = new OrganizationInfo();
                orgInfo.parseXml(parser, local_key);
            }
            else if (eventType == XmlPullParser.START_TAG && XmlUtil.getLocalName(parser).equalsIgnoreCase(local_value))
            {
                mMap.put(orgInfo, parser.nextText());
            }
            eventType = parser.next();
        }
        return mMap;
    }

    @SuppressWarnings("UnusedDeclaration")
    private void setPcpType(String pcpType)
    {
        this.pcpType = pcpType;
    }

    private List getDepartments()
    {
        return _departments;
    }

    @SuppressWarnings("UnusedDeclaration")
    private void setPhotoUrl(String _photoUrl)
    {
        this._photoUrl = _photoUrl;
    }

    /**
     * Parses the numeric type code. "1" gives PROVIDER, an unmatched number such as "9" gives
     * ERROR through valueOf, and text such as "x" throws NumberFormatException, which is caught
     * and also gives ERROR.
     */
    private void setProviderType(String value)
    {
        try
        {
            providerType = ProviderType.valueOf(Integer.parseInt(value));
        }
        catch (Exception ex)
        {
            providerType = ProviderType.ERROR;
        }
    }
    //endregion

    //region Public Methods

    /**
     * Returns the direct schedule organization when direct scheduling is available
     */
    public OrganizationInfo getDirectScheduleOrganization()
    {
        // When the action is unavailable this returns a new empty OrganizationInfo, never null.
        // The id getter returns null in the same case.
        if (!isDirectScheduleAvailable())
        {
            return new OrganizationInfo();
        }
        if (_directScheduleOrgsWithProvIDs != null && _directScheduleOrgsWithProvIDs.size() > 0)
        {
            // if the map has a org use it
            return _directScheduleOrgsWithProvIDs.entrySet().iterator().next().getKey();
        }
        else
        {
            // otherwise use the primary org
            return getOrganization();
        }
    }

    /**
     * Returns the messaging organization when messaging is available
     */
    public OrganizationInfo getMessageOrganization()
    {
        if (!isMessageAvailable())
        {
            return new OrganizationInfo();
        }
        if (_messageOrgsWithProvIDs != null && _messageOrgsWithProvIDs.size() > 0)
        {
            // if the map has a org use it
            return _messageOrgsWithProvIDs.entrySet().iterator().next().getKey();
        }
        else
        {
            // otherwise use the primary org
            return getOrganization();
        }
    }

    public OrganizationInfo getRequestAppointmentOrganization()
    {
        // Same pattern as the direct schedule and message organization getters: an empty
        // OrganizationInfo when unavailable, otherwise the map's first key, otherwise the first
        // entry in _orgInfo.
        if (!isRequestAppointmentAvailable())
        {
            return new OrganizationInfo();
        }

        if (_requestAppointmentOrgsWithProvIDs != null && !_requestAppointmentOrgsWithProvIDs.isEmpty())
        {
            return _requestAppointmentOrgsWithProvIDs.entrySet().iterator().next().getKey();
        }
        else
        {
            // Fall back to the primary org
            return getOrganization();
        }
    }

    /**
     * Returns the field itself, not a copy, so callers that modify the list change this provider's
     * organizations. getOrganization reads its first element.
     */
    public List getOrgInfo()
    {
        return _orgInfo;
    }

    public String getPhone()
    {
        return phone;
    }

    /**
     * Returns the direct schedule provider for when the can schedule option is available
     */
    public String getDirectScheduleProviderId()
    {
        // Returns null when direct scheduling is unavailable. Otherwise it returns the value of
        // the same first map entry whose key getDirectScheduleOrganization returns, or the primary
        // id when the map is empty but the flag is set.
        if (!isDirectScheduleAvailable())
        {
            return null;
        }

        if (_directScheduleOrgsWithProvIDs != null && _directScheduleOrgsWithProvIDs.size() > 0)
        {
            // if the map has a org use it
            return _directScheduleOrgsWithProvIDs.entrySet().iterator().next().getValue();
        }
        else
        {
            // otherwise use the primary provider id
            return getId();
        }
    }

        /**
         * Returns the providerId to use as the recipient when using Message Mode.
         * Depending on the availability of a {@link Provider#_messageOrgsWithProvIDs}, may return the Provider's primary Id.
         */
    public String getMessageProviderId()
    {
        // Null when messaging is unavailable. copyForMessage stores this result as the copy's id
        // whatever it is.
        if (!isMessageAvailable())
        {
            return null;
        }
        if (_messageOrgsWithProvIDs != null && _messageOrgsWithProvIDs.size() > 0)
        {
            // if the map has a org use it
            return _messageOrgsWithProvIDs.entrySet().iterator().next().getValue();
        }
        else
        {
            // otherwise use the primary provider id
            return getId();
        }
    }

    public String getRequestAppointmentProviderId()
    {
        // Null when requesting an appointment is unavailable. Otherwise it returns the first map
        // entry's id, falling back to getId when only the flag is set.
        if (!isRequestAppointmentAvailable())
        {
            return null;
        }

        if (_requestAppointmentOrgsWithProvIDs != null && !_requestAppointmentOrgsWithProvIDs.isEmpty())
        {
            return _requestAppointmentOrgsWithProvIDs.entrySet().iterator().next().getValue();
        }
        else
        {
            // Fall back to the primary provider id
            return getId();
        }
    }

    /**
     * Tries three sources in a fixed order and returns the first non-blank name: each role's
     * specialty, then the specialties list, then each department's specialty. For example, if the
     * roles carry no specialty names but the second specialty category is named, that name wins
     * over any department. If no source has a name, this returns an empty string, never null.
     */
    public CharSequence getSpecialtyText()
    {
        List roles = getProviderRoles();
        if (roles != null && roles.size() > 0)
        {
            for (RoleInfo role : (List<RoleInfo>) roles)
            {
                Category specialty = role.getSpecialty();
                if (specialty != null && !StringUtils.isBlank(specialty.getName()))
                {
                    return specialty.getName();
                }
            }
        }

        List specialties = getSpecialties();
        if (specialties != null && specialties.size() > 0)
        {
            for (Category category : (List<Category>) specialties)
            {
                if (category != null && !StringUtils.isBlank(category.getName()))
                {
                    return category.getName();
                }
            }
        }

        List departments = getDepartments();
        if (departments != null && departments.size() > 0)
        {
            for (Department dept : (List<Department>) departments)
            {
                Category specialty = dept.getSpecialty();
                if (specialty != null && !StringUtils.isBlank(specialty.getName()))
                {
                    return specialty.getName();
                }
            }
        }
        return "";
    }

    public CharSequence getRoleText(Context context)
    {

        // Checks roles in list order. For each role, a non-blank relationship name wins. Otherwise
        // a PCP type whose value is "1" gives the localized wp_provider_pcp string, and otherwise
        // the PCP type's own non-blank name is used. A role with none of these is skipped, and
        // when no role yields text the result is "".
        List roles = getProviderRoles();
        if (roles != null && roles.size() > 0)
        {
            for (RoleInfo role : (List<RoleInfo>) roles)
            {
                if (role.getRelationship() != null && !StringUtils.isBlank(role.getRelationship().getName()))
                {
                    return role.getRelationship().getName();
                }
                else if (role.getPcpType() != null)
                {
                    if ("1".equals(role.getPcpType().getValue()))
                    {
                        return context.getString(R.string.wp_provider_pcp);
                    }
                    else if (!StringUtils.isBlank(role.getPcpType().getName()))
                    {
                        return role.getPcpType().getName();
                    }
                }
            }
        }

        return "";
    }

    /**
     * Returns whether direct scheduling is available, either through the org map or the direct schedule flag.
     */
    public boolean isDirectScheduleAvailable()
    {
        // The map takes precedence. A map with one entry and _canDirectSchedule false still
        // returns true, and the flag is consulted only when the map is null or empty.
        if (_directScheduleOrgsWithProvIDs != null && _directScheduleOrgsWithProvIDs.size() > 0)
        {
            return true;
        }
        else
        {
            return _canDirectSchedule;
        }
    }

    public boolean hasAccessToCommCenter()
    {
        return _hasAccessToCommCenter;
    }

    /**
     * Returns a direct schedule version of the provider which will have the correct Id and correct org
     */
    public Provider copyForDirectSchedule()
    {
        // The copy gets its own organization list, so setOrgInfo below changes only the copy.
        Provider directScheduleProvider = new Provider(this);
        List orgs = new ArrayList();
        // Direct scheduling is preferred. An appointment request is the fallback, and when neither
        // is available the copy keeps the original id and organizations unchanged.
        if (directScheduleProvider.isDirectScheduleAvailable())
        {
            directScheduleProvider.setProviderId(directScheduleProvider.getDirectScheduleProviderId());
            orgs.add(directScheduleProvider.getDirectScheduleOrganization());
            directScheduleProvider.setOrgInfo(orgs);
        }
        else if (directScheduleProvider.isRequestAppointmentAvailable())
        {
            directScheduleProvider.setProviderId(directScheduleProvider.getRequestAppointmentProviderId());
            orgs.add(directScheduleProvider.getRequestAppointmentOrganization());
            directScheduleProvider.setOrgInfo(orgs);
        }
        return directScheduleProvider;
    }

    /**
     * Returns a copy of the provider for messaging which has the correct Id and correct org
     */
    public Provider copyForMessage()
    {
        Provider messageProvider = new Provider(this);
        // Always replaces the id. When messaging is unavailable, getMessageProviderId returns
        // null, so the copy's id becomes null and its organization list holds one empty
        // OrganizationInfo.
        messageProvider.setProviderId(messageProvider.getMessageProviderId());
        List orgs = new ArrayList();
        orgs.add(messageProvider.getMessageOrganization());
        messageProvider.setOrgInfo(orgs);
        return messageProvider;
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written by writeToParcel, so the standard Parcelable answer is
        // 0.
        return 0;
    }

    public boolean isExternalOrganization()
    {
        // False when the organization list is empty, since getOrganization then returns null.
        if(getOrganization() != null)
        {
            return getOrganization().isExternal();
        }

        return false;
    }

    @Override
    public boolean equals(Object o)
    {
        if(o == this)
        {
            return true;
        }
        else if(!(o instanceof Provider))
        {
            return false;
        }
        else
        {
            // Equality depends only on the id, so two records with different names or
            // organizations but the same id are equal. hashCode uses the same id to stay
            // consistent with this.
            return ((Provider) o).getId().equals(this.getId());
        }
    }

    public boolean isCareTeamHidden()
    {
        // A null status, as after Gson or XML input without the field, counts as not hidden.
        return _providerCareTeamStatus == ProviderCareTeamStatus.Hidden;
    }
    //endregion

    //region Public getters && setters
    @Override
    public boolean isIdEncrypted()
    {
        return idEncrypted;
    }

    @Override
    public String getProviderId()
    {
        // The id after TextUtils2.trimOrEmpty, so it can differ from getId by surrounding
        // whitespace. getCacheKey builds on this form.
        return TextUtils2.trimOrEmpty(getId());
    }

    @Override
    public String getId()
    {
        return _id;
    }

    @Override
    public String getName()
    {
        // Stripping happens on every call rather than once at parse time, so _name always keeps
        // the original text.
        return shouldStripName ? StringUtils.stripHtml(_name) : _name;
    }

    @Override
    public OrganizationInfo getOrganization()
    {
        // The first organization counts as the primary one. With an empty list this returns null,
        // which callers such as isExternalOrganization and getPEOrganizationForMessage check for.
        if (getOrgInfo().size() > 0)
        {
            return (OrganizationInfo) getOrgInfo().get(0);
        }
        return null;
    }

    @Override
    public String getPhotoUrl()
    {
        // An override photo URL takes precedence. _photoUrl is used only when the override is null
        // or empty.
        return !TextUtils2.isEmpty(photoUrlOverride) ? photoUrlOverride : _photoUrl;
    }

    @Override
    public Date getOutOfContactEndDate()
    {
        // Parsed from the stored string on every call with the SERVER_DATE format.
        return DateUtil.parseDate(outOfContactEndDate, DateUtil.DateFormatType.SERVER_DATE);
    }

    @Override
    public PEOrganizationInfo getPEOrganizationForMessage()
    {
        // Prefers the messaging organization when messaging is available, and otherwise uses the
        // primary organization. Null, from an empty organization list, becomes an empty
        // OrganizationInfo so the PEOrganizationInfo below can always be built.
        OrganizationInfo orgInfo = isMessageAvailable() ? getMessageOrganization() : getOrganization();
        if (orgInfo == null)
        {
            orgInfo = new OrganizationInfo();
        }

        return new PEOrganizationInfo(orgInfo.getOrganizationID(), orgInfo.getOrganizationName(), orgInfo.getLogoUrl(), orgInfo.getLinkStatus(), orgInfo.isExternal());
    }

    @Override
    public String getPcpType()
    {
        return pcpType;
    }

    @Override
    public String getImageKey()
    {
        // Includes the override URL through getPhotoUrl, so setting an override changes which
        // image is fetched.
        return getPhotoUrl();
    }

    @Override
    public String getCacheKey()
    {
        // Keyed by the trimmed provider id plus the primary organization, which may be null. A
        // copy from copyForMessage or copyForDirectSchedule with a swapped id or organization
        // therefore gets its own cache key.
        return ImageCache.providerKeyFor(getProviderId(), getOrganization());
    }

    @Override
    public boolean isBlobTicket()
    {
        return _hasProviderImageOnBlob;
    }

    @Override
    public int hashCode()
    {
        // Matches equals by hashing only the id.
        return getId().hashCode();
    }

    @Override
    public boolean isPcp()
    {
        return pcp;
    }

    public boolean isNewSchedulingEnabled()
    {
        return _isNewSchedulingEnabled;
    }

    public boolean isMessageAvailable()
    {
        // A non-empty messaging map wins over the _canMessage flag. For example, an empty map with
        // _canMessage true returns true, and one map entry with _canMessage false also returns
        // true.
        if (_messageOrgsWithProvIDs != null && _messageOrgsWithProvIDs.size() > 0)
        {
            return true;
        }
        else
        {
            return _canMessage;
        }
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public boolean isRequestAppointmentAvailable()
    {
        // Same rule as the other two availability checks: a non-empty map makes the action
        // available, and otherwise _canRequestAppointment decides.
        if (_requestAppointmentOrgsWithProvIDs != null && _requestAppointmentOrgsWithProvIDs.size() > 0)
        {
            return true;
        }
        else
        {
            return _canRequestAppointment;
        }
    }

    public boolean canDirectSchedule()
    {
        // Only the raw flag. Unlike isDirectScheduleAvailable and canSchedule, this ignores the
        // direct schedule organization map.
        return this._canDirectSchedule;
    }
    //endregion

    //region Comparable Methods
    @Override
    public int compareTo(Provider another)
    {
        // Providers with the same id sort together as 0. Otherwise PCPs come first, and providers
        // on the same side of that split are ordered by name.
        if (equals(another))
        {
            return 0;
        }
        if (pcp && !another.isPcp())
        {
            return -1;
        }
        if (another.isPcp() && !pcp)
        {
            return 1;
        }
        // Canonical decomposition makes precomposed and combining-accent spellings of a name
        // compare equal. SECONDARY strength ignores case but not accents, so "smith" and "Smith"
        // compare as 0 while "Emile" and "Émile" do not.
        Collator collator = Collator.getInstance(LocaleUtil.getCurrentJavaLocale());
        collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
        collator.setStrength(Collator.SECONDARY);
        return collator.compare(getName(), another.getName());
    }
    //endregion

    public String getDisplayAddress()
    {
        // Tries the department's display address, then the department's address text, and only
        // then the plain address field. A blank value at one step moves to the next.
        if (department != null)
        {
            if (!StringUtils.isBlank(department.getDisplayAddress()))
            {
                return department.getDisplayAddress();
            }
            else if (department.getAddress() != null && !StringUtils.isBlank(department.getAddress().toString()))
            {
                return department.getAddress().toString();
            }

        }

        return address;
    }

    public Department getDepartment()
    {
        return department;
    }

    public void setOrgInfo(List orgInfo)
    {
        // Replaces the contents of the same final list in place, so a list reference obtained
        // earlier from getOrgInfo sees the new organizations.
        _orgInfo.clear();
        _orgInfo.addAll(orgInfo);

    }

    public ArrayList getDepartmentIds()
    {
        return departmentIds;
    }

    public String getDepartmentName()
    {
        // If we have a department object, use that name, if the name is valid
        // (otherwise, default to the value stored in the DepartmentName tag)
        if (department != null && !StringUtils.isBlank(department.getName()))
        {
            return department.getName();
        }

        return this.departmentName;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    //region IParcelable Methods
    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // The write order here is the read order in the Parcel constructor. Both sides must change
        // together.
        out.writeStringList(departmentIds);
        out.writeString(_id);
        // The order in this literal defines the INDEX_ constants, and its length must equal
        // NUMBER_OF_BOOLEANS_PARCELED.
        out.writeBooleanArray(new boolean[]{
            pcp,
            _canDirectSchedule,
            _canRequestAppointment,
            _canMessage,
            canRequestCustomAppointment,
            hasNoProviderRecord,
            shouldStripName,
            _isNewSchedulingEnabled,
            _hasProviderImageOnBlob,
            _hasAccessToCommCenter,
            idEncrypted,
        });
        out.writeString(_name);
        out.writeString(_photoUrl);
        out.writeParcelable(sex, flags);
        out.writeString(departmentName);
        out.writeString(phone);
        out.writeString(pcpType);
        out.writeString(outOfContactEndDate);
        out.writeString(address);
        out.writeTypedList(languages);
        out.writeTypedList(_specialties);
        out.writeParcelable(department, flags);
        out.writeString(photoUrlOverride);
        out.writeList(_providerRoles);
        out.writeList(schedulableVisitTypes);
        out.writeList(_departments);
        out.writeString(infoBlurbUrl);
        out.writeString(webPageUrl);
        out.writeList(_orgInfo);
        // A null status is written as NoStatus (0), so only the codes 0 and 1 ever reach the
        // reader's fromValue from this writer.
        byte status = (byte) (_providerCareTeamStatus == null ? ProviderCareTeamStatus.NoStatus.getValue() : _providerCareTeamStatus.getValue());
        out.writeByte(status);
        out.writeMap(_messageOrgsWithProvIDs);
        out.writeMap(_directScheduleOrgsWithProvIDs);
        out.writeMap(_requestAppointmentOrgsWithProvIDs);
    }

    /**
     * Standard Parcelable factory. It delegates to the Parcel constructor, so reading stays in
     * step with writeToParcel.
     */
    public static final Parcelable.Creator<Provider> CREATOR = new Parcelable.Creator<Provider>()
    {
        @Override
        public Provider createFromParcel(Parcel in)
        {
            return new Provider(in);
        }

        @Override
        public Provider[] newArray(int size)
        {
            return new Provider[size];
        }
    };
    //endregion

    public void setProviderId(String id)
    {
        // Public counterpart of setId. copyForMessage and copyForDirectSchedule use it to put the
        // per-action id on a copy.
        _id = id;
    }

    @Override
    public void parseXml(XmlPullParser parser, String elemName) throws IOException, XmlPullParserException
    {
        // Called with the parser on the element's start tag. Stepping once moves inside, and the
        // loop then runs until XmlUtil.isInElement reports the end of elemName.
        int eventType = parser.next();
        while (XmlUtil.isInElement(parser, eventType, elemName))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                // Tags without a case are passed over, and the loop keeps stepping through their
                // children, so a nested tag whose name matches a case would still be read.
                switch (XmlUtil.getLocalName(parser).toLowerCase(Locale.US))
                {
                    // Both id and objectid set the same field, so whichever comes later in the
                    // document wins.
                    case LOCAL_ID:
                    case LOCAL_OBJECT_ID:
                        setId(parser.nextText());
                        break;
                    case LOCAL_NAME:
                        setName(parser.nextText());
                        break;
                    case LOCAL_SEX:
                        sex.parseXml(parser, "Sex");
                        break;
                    case LOCAL_SPECIALTIES:
                        // List fields such as specialties, languages, roles, visit types and
                        // departments append to what is already there. Parsing into the same
                        // object twice therefore produces duplicates, while orginfo and
                        // organizations replace the list through setOrgInfo.
                        _specialties.addAll(XmlUtil.parseResultFromParser(parser, "Specialty", "Specialties", Category.class).getItems());
                        break;
                    case LOCAL_DEPARTMENT_NAME:
                        setDepartmentName(StringUtils.stripHtml(parser.nextText()));
                        break;
                    case LOCAL_TYPE:
                        setProviderType(parser.nextText());
                        break;
                    case LOCAL_PHOTO_URL:
                        setPhotoUrl(parser.nextText());
                        break;
                    case LOCAL_IS_PCP:
                        setPcp(parser.nextText());
                        break;
                    case LOCAL_PCP_TYPE:
                        setPcpType(parser.nextText());
                        break;
                    case LOCAL_PHONE:
                        setPhone(parser.nextText());
                        break;
                    case LOCAL_OOC_END_DATE:
                        setOutOfContactEndDate(parser.nextText());
                        break;
                    case LOCAL_CAN_MESSAGE:
                        _canMessage = Boolean.parseBoolean(parser.nextText());
                        break;
                    case LOCAL_CAN_REQUEST_CUSTOM_APPOINTMENT:
                        this.canRequestCustomAppointment = Boolean.parseBoolean(parser.nextText());
                        break;
                    case LOCAL_HAS_NO_PROVIDER_RECORD:
                        this.hasNoProviderRecord = Boolean.parseBoolean(parser.nextText());
                        break;
                    case LOCAL_LANGUAGES:
                        this.languages.addAll(XmlUtil.parseResultFromParser(parser, "Language", "Languages", Category.class).getItems());
                        break;
                    case LOCAL_DEPARTMENT_IDS:
                        XmlUtil.readStringList(parser, eventType, departmentIds, "DepartmentIDs");
                        break;
                    case LOCAL_ADDRESS:
                        setAddress(parser.nextText());
                        break;
                    case LOCAL_PROVIDER_ROLES:
                        _providerRoles.addAll(XmlUtil.parseResultFromParser(parser, "RoleInfo", "ProviderRoles", RoleInfo.class).getItems());
                        break;
                    case LOCAL_SCHEDULABLE_VISIT_TYPES:
                        this.schedulableVisitTypes.addAll(XmlUtil.parseResultFromParser(parser, "VisitType", "SchedulableVisitTypes", VisitType.class).getItems());
                        break;
                    case LOCAL_CAN_DIRECT_SCHEDULE:
                        _canDirectSchedule = Boolean.parseBoolean(parser.nextText());
                        break;
                    case LOCAL_CAN_REQUEST_APPOINTMENT:
                        _canRequestAppointment = Boolean.parseBoolean(parser.nextText());
                        break;
                    case LOCAL_DEPARTMENTS:
                        this._departments.addAll(XmlUtil.parseResultFromParser(parser, DEPARTMENT, "Departments", Department.class).getItems());
                        break;
                    case LOCAL_ORG_INFO:
                        setOrgInfo(XmlUtil.parseResultFromParser(parser, "OrganizationInfo", "orgInfo", OrganizationInfo.class).getItems());
                        break;
                    case LOCAL_ORGANIZATIONS:
                        setOrgInfo(XmlUtil.parseResultFromParser(parser, "OrganizationInfo", "Organizations", OrganizationInfo.class).getItems());
                        break;
                    case LOCAL_DEPARTMENT:
                        // department (singular) fills the existing Department object in place,
                        // while departments (plural) above adds to the separate _departments list.
                        department.parseXml(parser, DEPARTMENT);
                        break;
                    case LOCAL_INFO_BLURB_URL:
                        this.infoBlurbUrl = parser.nextText();
                        break;
                    case LOCAL_WEB_PAGE_URL:
                        this.webPageUrl = parser.nextText();
                        break;
                    case LOCAL_IS_NEW_SCHEDULING_ENABLED:
                        this._isNewSchedulingEnabled = Boolean.parseBoolean(parser.nextText());
                        break;
                    case LOCAL_HAS_PHOTO_ON_BLOB:
                        this._hasProviderImageOnBlob = Boolean.parseBoolean(parser.nextText());
                        break;
                    case LOCAL_MESSAGE_ORGS_W_PROV_IDS:
                        // The current map is passed in so it can be cleared and reused. The
                        // returned map is stored because a null field is replaced by a new
                        // HashMap.
                        _messageOrgsWithProvIDs = parseOrgsWithProvIds("MessageOrgsWithProvIDs", "key", "value", parser, _messageOrgsWithProvIDs);
                        break;
                    case LOCAL_DIRECT_SCHEDULE_ORGS_W_PROV_IDS:
                        _directScheduleOrgsWithProvIDs = parseOrgsWithProvIds("DirectScheduleOrgsWithProvIDs", "key", "value", parser, _directScheduleOrgsWithProvIDs);
                        break;
                    case LOCAL_REQUEST_APPT_ORGS_W_PROV_IDS:
                        _requestAppointmentOrgsWithProvIDs = parseOrgsWithProvIds("RequestAppointmentOrgsWithProvIDs", "key", "value", parser, _requestAppointmentOrgsWithProvIDs);
                        break;
                    case LOCAL_HAS_ACCESS_TO_COMMCENTER:
                        this._hasAccessToCommCenter = Boolean.parseBoolean(parser.nextText());
                        break;
                    case LOCAL_PROVIDER_CARE_TEAM_STATUS:
                        // Numeric codes, as in @SerializedName, go through fromValue (null when
                        // unknown); other text uses the enum's built-in valueOf, which matches the
                        // constant name such as "Hidden" and throws IllegalArgumentException
                        // out of parseXml for anything else.
                        String careTeamStatus = parser.nextText();
                        // At most nine digits keep Integer.parseInt within int range. For example,
                        // "1" gives Hidden and "7" gives null, while a ten-digit code fails the
                        // match and goes to valueOf instead.
                        this._providerCareTeamStatus = careTeamStatus.matches("-?\\d{1,9}") ? ProviderCareTeamStatus.fromValue(Integer.parseInt(careTeamStatus)) : ProviderCareTeamStatus.valueOf(careTeamStatus);
                        break;
                    case LOCAL_WAIT_TIME_SECONDS:
                        parseWaitTimeSeconds(parser.nextText());
                        break;
                    // LOCAL_HAS_NO_PROVIDER_RECORD Handled above
                }
            }
            eventType = parser.next();
        }
    }

    //region Names callers use
    /** The provider's department, or an empty one (no time zone, no address) if none is known. */
    public Department getLocation() {
        // Unlike getDepartment, this never returns null, so callers can use the result directly.
        return department != null ? department : new Department();
    }

    public String getLocationDetail() {
        return getDisplayAddress();
    }

    public boolean isExternal() {
        return isExternalOrganization();
    }

    public boolean isHidden() {
        return isCareTeamHidden();
    }

    public CharSequence getSpecialty() {
        return getSpecialtyText();
    }

    public CharSequence getProviderType(Context context) {
        return getRoleText(context);
    }

    public boolean canMessage() {
        return isMessageAvailable();
    }

    /**
     * Reports overall direct scheduling availability, including the organization map, not the raw
     * flag that canDirectSchedule returns.
     */
    public boolean canSchedule() {
        return isDirectScheduleAvailable();
    }

    public boolean canRequestAppointment() {
        return isRequestAppointmentAvailable();
    }

    /**
     * Returns only the parsed IsNewSchedulingEnabled flag and does not consult the scheduling maps
     * or flags.
     */
    public boolean allowsScheduling() {
        return isNewSchedulingEnabled();
    }

    /** Messages to a provider of another organization go through that organization's website. */
    public boolean usesWebMessaging() {
        return isExternalOrganization();
    }

    /** This provider with the id and organization to address a message to. */
    public Provider getMessageRecipient() {
        return copyForMessage();
    }

    /** This provider with the id and organization to schedule with. */
    public Provider getSchedulingProvider() {
        return copyForDirectSchedule();
    }

    /**
     * Both this and getOrganizations return the live organization list itself, as getOrgInfo does.
     */
    public List getOrganizationList() {
        return getOrgInfo();
    }

    public List getOrganizations() {
        return getOrgInfo();
    }
    //endregion
}

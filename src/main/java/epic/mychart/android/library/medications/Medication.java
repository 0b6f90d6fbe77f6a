/*
 * Holds one medication parsed from XML and passed between screens as a Parcelable. parseXml fills
 * the fields from child elements matched by lowercase tag name. The parcel constructor and
 * writeToParcel share a fixed layout, so both must change together. That layout is a 17-string
 * array, three dates, two enum codes, a 14-flag array, then the optional pharmacy, the
 * organization and the friendly names. The refill rules combine the flags into canRefill,
 * canRequestRefill and hasWarning. The ProviderImageSource methods point image loading at the
 * prescriber's photo. Equality and hashing use only the id.
 */
package epic.mychart.android.library.medications;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.images.ImageCache;
import epic.mychart.android.library.images.ProviderImageSource;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A medication on the patient's list (or on a visit, or in a refill response): its names and
 * instructions, its prescriber, its pharmacy and what can be done about refilling it. The
 * prescriber's photo is its image.
 */
public class Medication implements IParcelable, ProviderImageSource {

    /** Where a refill request for the medication stands. */
    public enum WPMedicationRefillStatus {
        /**
         * The numbers are the refill status codes used in the XML and in parcels.
         */
        kWPMedRefillNone(0),
        kWPMedRefillSent(1),
        kWPMedRefillReadyForDispense(2),
        kWPMedRefillDispensed(3);

        private final int value;

        WPMedicationRefillStatus(int value) {
            this.value = value;
        }

        /** An unknown value counts as no refill. */
        public static WPMedicationRefillStatus getEnum(int value) {
            for (WPMedicationRefillStatus status : values()) {
                if (status.value == value) {
                    return status;
                }
            }
            return kWPMedRefillNone;
        }

        public int getValue() {
            return value;
        }
    }

    /** Who put the medication on the list. */
    public enum WPMedicationAuthorType {
        kWPMedReportedProvider(0),
        kWPMedReportedPatient(1);

        private final int value;

        WPMedicationAuthorType(int value) {
            this.value = value;
        }

        /** Null for an unknown value. */
        public static WPMedicationAuthorType getEnum(int value) {
            for (WPMedicationAuthorType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Most strings start empty, so their getters do not return null for elements the XML omits.
     * refillAlert and refillRequest start null instead.
     */
    private String id = "";
    private String orderId = "";
    private String name = "";
    private String displayName = "";
    private String commonName = "";
    private String dosage = "";
    private String instructions = "";
    private String prescriptionNumber = "";
    private String refillsRemaining = "";
    private String refillComment = "";
    private String refillAlert;
    private String refillRequest;
    private String status = "";
    private String lastUpdateInstant = "";
    private String authorName = "";
    private String authorId = "";
    private String authorPhotoUrl = "";
    /**
     * Dates stay null when their elements are absent. The parcel stores a null date as -1.
     */
    private Date startDate;
    private Date expirationDate;
    private Date authorizedDate;
    /**
     * Defaults to no refill and is only ever set through getEnum, so it is never null.
     */
    private WPMedicationRefillStatus refillStatus = WPMedicationRefillStatus.kWPMedRefillNone;
    private WPMedicationAuthorType authorType;
    private boolean startDateHidden;
    /**
     * Active by default, so a medication whose XML has no isActive element counts as active. The
     * other flags default to false.
     */
    private boolean active = true;
    private boolean expired;
    private boolean anticoagulation;
    private boolean refillable;
    private boolean refillDisabled;
    private boolean refillPending;
    private boolean refillRequested;
    private boolean pendingAuthorization;
    private boolean pendingUpdate;
    private boolean possibleDuplicate;
    private boolean priorAuthWarning;
    private boolean authorPhotoOnBlob;
    private Pharmacy pharmacy;
    private OrganizationInfo organization;
    /**
     * Created here so the parcel constructor can read into it and parseXml can clear it.
     */
    private ArrayList<PatientFriendlyName> patientFriendlyNames = new ArrayList<>();

    public Medication() {
    }

    public Medication(Parcel in) {
        // The array length must equal the 17 strings writeToParcel writes, and the indexes follow
        // that same order.
        String[] strings = new String[17];
        in.readStringArray(strings);
        id = strings[0];
        orderId = strings[1];
        name = strings[2];
        displayName = strings[3];
        commonName = strings[4];
        dosage = strings[5];
        instructions = strings[6];
        prescriptionNumber = strings[7];
        refillsRemaining = strings[8];
        refillComment = strings[9];
        refillAlert = strings[10];
        refillRequest = strings[11];
        status = strings[12];
        lastUpdateInstant = strings[13];
        authorName = strings[14];
        authorId = strings[15];
        authorPhotoUrl = strings[16];
        // The three dates come in start, expiration, authorized order, each stored as a long with
        // -1 for null.
        startDate = readDate(in);
        expirationDate = readDate(in);
        authorizedDate = readDate(in);
        refillStatus = WPMedicationRefillStatus.getEnum(in.readInt());
        // A -1 written for a null author type comes back as null.
        authorType = WPMedicationAuthorType.getEnum(in.readInt());
        // There are 14 flags: the 13 booleans in the order of writeToParcel's array, then whether
        // a pharmacy follows.
        boolean[] flags = new boolean[14];
        in.readBooleanArray(flags);
        startDateHidden = flags[0];
        active = flags[1];
        expired = flags[2];
        anticoagulation = flags[3];
        refillable = flags[4];
        refillDisabled = flags[5];
        refillPending = flags[6];
        refillRequested = flags[7];
        pendingAuthorization = flags[8];
        pendingUpdate = flags[9];
        possibleDuplicate = flags[10];
        priorAuthWarning = flags[11];
        authorPhotoOnBlob = flags[12];
        boolean hasPharmacy = flags[13];
        // The pharmacy is in the parcel only when the last flag is set. Reading it regardless
        // would shift every later value.
        if (hasPharmacy) {
            pharmacy = in.readParcelable(Pharmacy.class.getClassLoader());
        }
        organization = in.readParcelable(OrganizationInfo.class.getClassLoader());
        in.readTypedList(patientFriendlyNames, PatientFriendlyName.CREATOR);
    }

    /**
     * Example: a stored -1 gives null, and 86,400,000 gives the Date one day after the epoch.
     */
    private static Date readDate(Parcel in) {
        long time = in.readLong();
        return time == -1 ? null : new Date(time);
    }

    private static void writeDate(Parcel out, Date date) {
        out.writeLong(date == null ? -1 : date.getTime());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeStringArray(new String[]{id, orderId, name, displayName, commonName, dosage, instructions,
                prescriptionNumber, refillsRemaining, refillComment, refillAlert, refillRequest, status,
                lastUpdateInstant, authorName, authorId, authorPhotoUrl});
        writeDate(out, startDate);
        writeDate(out, expirationDate);
        writeDate(out, authorizedDate);
        out.writeInt(refillStatus.getValue());
        // -1 marks a null author type, since no constant stands for "none".
        out.writeInt(authorType == null ? -1 : authorType.value);
        // The order here must match the flag indexes in the parcel constructor. The last entry
        // records whether a pharmacy is written next.
        out.writeBooleanArray(new boolean[]{startDateHidden, active, expired, anticoagulation, refillable,
                refillDisabled, refillPending, refillRequested, pendingAuthorization, pendingUpdate,
                possibleDuplicate, priorAuthWarning, authorPhotoOnBlob, pharmacy != null});
        if (pharmacy != null) {
            out.writeParcelable(pharmacy, flags);
        }
        // The organization may be null here. writeParcelable then writes a null marker, and the
        // constructor reads null back.
        out.writeParcelable(organization, flags);
        out.writeTypedList(patientFriendlyNames);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Medication> CREATOR = new Parcelable.Creator<Medication>() {
        @Override
        public Medication createFromParcel(Parcel in) {
            return new Medication(in);
        }

        @Override
        public Medication[] newArray(int size) {
            return new Medication[size];
        }
    };

    //region Refill rules

    /** Whether the medication may be put on a refill request at all. */
    public boolean canRefill() {
        return refillable && !refillDisabled;
    }

    /**
     * Whether a new refill can be asked for now: it must be refillable, and no request, update
     * or authorization may be waiting already.
     */
    public boolean canRequestRefill() {
        // Example: refillable true, refillDisabled false and refillPending true gives canRefill
        // true but canRequestRefill false.
        return canRefill() && !refillPending && !refillRequested && !pendingAuthorization && !pendingUpdate;
    }

    /** A duplicate or a pending change is worth a warning wherever the medication is listed. */
    public boolean hasWarning() {
        // A pending update counts both as a warning here and as a block on new refill requests in
        // canRequestRefill.
        return possibleDuplicate || pendingUpdate;
    }
    //endregion

    //region Getters
    public String getId() {
        return id;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getCommonName() {
        return commonName;
    }

    public String getDosage() {
        return dosage;
    }

    public String getInstructions() {
        return instructions;
    }

    public String getPrescriptionNumber() {
        return prescriptionNumber;
    }

    /** The refills left as the server gives them: usually a number, sometimes free text. */
    public String getRefillsRemaining() {
        return refillsRemaining;
    }

    public String getRefillComment() {
        return refillComment;
    }

    public boolean hasRefillAlert() {
        return !TextUtils2.isEmpty(refillAlert);
    }

    public String getRefillAlert() {
        return refillAlert;
    }

    public boolean hasRefillRequest() {
        return !TextUtils2.isEmpty(refillRequest);
    }

    public String getRefillRequest() {
        return refillRequest;
    }

    public String getStatus() {
        return status;
    }

    public String getLastUpdateInstant() {
        return lastUpdateInstant;
    }

    public String getAuthorName() {
        return authorName;
    }

    public WPMedicationAuthorType getAuthorType() {
        return authorType;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public Date getAuthorizedDate() {
        return authorizedDate;
    }

    public WPMedicationRefillStatus getRefillStatus() {
        return refillStatus;
    }

    public boolean isStartDateHidden() {
        return startDateHidden;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isExpired() {
        return expired;
    }

    public boolean isAnticoagulation() {
        return anticoagulation;
    }

    public boolean isRefillable() {
        return refillable;
    }

    public boolean isRefillDisabled() {
        return refillDisabled;
    }

    public boolean isRefillPending() {
        return refillPending;
    }

    public boolean isRefillRequested() {
        return refillRequested;
    }

    public boolean isPendingAuthorization() {
        return pendingAuthorization;
    }

    public boolean isPendingUpdate() {
        return pendingUpdate;
    }

    /**
     * Reads the same field as isPendingUpdate; both names return the same value.
     */
    public boolean hasPendingUpdate() {
        return pendingUpdate;
    }

    public boolean isPossibleDuplicate() {
        return possibleDuplicate;
    }

    public boolean hasPriorAuthWarning() {
        return priorAuthWarning;
    }

    public Pharmacy getPharmacy() {
        return pharmacy;
    }

    public ArrayList<PatientFriendlyName> getPatientFriendlyNames() {
        return patientFriendlyNames;
    }

    @Override
    public OrganizationInfo getOrganization() {
        // A null organization gives a new empty OrganizationInfo on every call. It is not stored,
        // so changes to it are lost, but getCacheKey always gets a non-null value.
        return organization == null ? new OrganizationInfo() : organization;
    }
    //endregion

    //region Setters
    public void setOrganization(OrganizationInfo organization) {
        this.organization = organization;
    }

    /**
     * Same as setOrganization. Passing null brings back the empty-organization fallback in
     * getOrganization.
     */
    public void setOrganizationInfo(OrganizationInfo organization) {
        setOrganization(organization);
    }

    public void setLastUpdateInstant(String lastUpdateInstant) {
        this.lastUpdateInstant = lastUpdateInstant;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setRefillPending(boolean refillPending) {
        this.refillPending = refillPending;
    }

    public void setRefillComment(String refillComment) {
        this.refillComment = refillComment;
    }

    /**
     * Sets refillDisabled, which makes canRefill and canRequestRefill false until it is cleared.
     */
    public void setDisabled(boolean disabled) {
        this.refillDisabled = disabled;
    }
    //endregion

    //region ProviderImageSource (the prescriber)
    @Override
    public String getProviderId() {
        // Trimmed, so spaces around the id in the XML do not change the id or the cache key below.
        return TextUtils2.trimOrEmpty(authorId);
    }

    @Override
    public String getImageKey() {
        return authorPhotoUrl;
    }

    @Override
    public String getCacheKey() {
        // Built from the trimmed prescriber id and the organization, which is never null here even
        // when none was set.
        return ImageCache.providerKeyFor(getProviderId(), getOrganization());
    }

    @Override
    public boolean isBlobTicket() {
        // Comes from the authorPhotoOnBlob element and is false when that element is absent.
        return authorPhotoOnBlob;
    }
    //endregion

    /** Same medication: same id. */
    @Override
    public boolean equals(Object other) {
        // Null and empty ids are treated alike, so a medication with id null equals one with id
        // "". No other field is compared.
        return other instanceof Medication && TextUtils2.nullToEmpty(id).equals(TextUtils2.nullToEmpty(((Medication) other).id));
    }

    @Override
    public int hashCode() {
        // Uses the same null-to-empty id as equals, so equal medications hash alike.
        return TextUtils2.nullToEmpty(id).hashCode();
    }

    /** The name to list the medication under. */
    @Override
    public String toString() {
        // Example: displayName "" and name "Aspirin" gives "Aspirin".
        return TextUtils2.isEmpty(displayName) ? TextUtils2.nullToEmpty(name) : displayName;
    }

    @Override
    public void parseXml(XmlPullParser parser, String endTag) throws IOException, XmlPullParserException {
        // Reads events until XmlUtil says the element named by endTag has ended, acting only on
        // start tags.
        int event = parser.next();
        while (XmlUtil.isInElement(parser, event, endTag)) {
            if (event == XmlPullParser.START_TAG) {
                // Lowercasing with Locale.US makes the tag match case-insensitive and independent
                // of the device's locale.
                String tag = XmlUtil.getLocalName(parser).toLowerCase(Locale.US);
                switch (tag) {
                    case "id": id = parser.nextText(); break;
                    case "orderid": orderId = parser.nextText(); break;
                    case "name": name = parser.nextText(); break;
                    case "displayname": displayName = parser.nextText(); break;
                    case "commonname": commonName = parser.nextText(); break;
                    case "dosage": dosage = parser.nextText(); break;
                    // Carriage returns are removed from the instructions before they are stored.
                    case "instructions": instructions = TextUtils2.removeCarriageReturns(parser.nextText()); break;
                    case "prescriptionnumber": prescriptionNumber = parser.nextText(); break;
                    case "refillsremaining": refillsRemaining = parser.nextText().trim(); break;
                    case "refillcomment": refillComment = parser.nextText(); break;
                    case "refillalert": refillAlert = parser.nextText(); break;
                    case "refillrequest": refillRequest = parser.nextText(); break;
                    case "status": status = parser.nextText(); break;
                    case "lastupdateinstant": lastUpdateInstant = parser.nextText(); break;
                    case "authorname": authorName = parser.nextText(); break;
                    case "authorid": authorId = parser.nextText(); break;
                    case "authorphotourl": authorPhotoUrl = parser.nextText(); break;
                    // Boolean.parseBoolean accepts only "true" in any case, so "1", "yes" or an
                    // empty element all read as false.
                    case "authorphotoonblob": authorPhotoOnBlob = Boolean.parseBoolean(parser.nextText()); break;
                    // A non-numeric author type becomes -1, which getEnum turns into null.
                    case "authortype": authorType = WPMedicationAuthorType.getEnum(parseInt(parser.nextText(), -1)); break;
                    case "startdate": startDate = DateUtil.parseDate(parser.nextText()); break;
                    case "expirationdate": expirationDate = DateUtil.parseDate(parser.nextText()); break;
                    case "authorizeddate": authorizedDate = DateUtil.parseDate(parser.nextText()); break;
                    // A non-numeric refill status falls back to 0, which is kWPMedRefillNone.
                    case "refillstatus": refillStatus = WPMedicationRefillStatus.getEnum(parseInt(parser.nextText(), 0)); break;
                    case "isstartdatehidden": startDateHidden = Boolean.parseBoolean(parser.nextText()); break;
                    case "isactive": active = Boolean.parseBoolean(parser.nextText()); break;
                    case "isexpired": expired = Boolean.parseBoolean(parser.nextText()); break;
                    case "isanticoagulation": anticoagulation = Boolean.parseBoolean(parser.nextText()); break;
                    case "isrefillable": refillable = Boolean.parseBoolean(parser.nextText()); break;
                    case "isrefilldisabled": refillDisabled = Boolean.parseBoolean(parser.nextText()); break;
                    case "isrefillpending": refillPending = Boolean.parseBoolean(parser.nextText()); break;
                    case "isrefillrequested": refillRequested = Boolean.parseBoolean(parser.nextText()); break;
                    case "ispendingauthorization": pendingAuthorization = Boolean.parseBoolean(parser.nextText()); break;
                    case "ispendingupdate": pendingUpdate = Boolean.parseBoolean(parser.nextText()); break;
                    case "ispossibleduplicate": possibleDuplicate = Boolean.parseBoolean(parser.nextText()); break;
                    case "haspriorauthwarning": priorAuthWarning = Boolean.parseBoolean(parser.nextText()); break;
                    case "pharmacy":
                        // A new Pharmacy parses until this same pharmacy element ends, so its
                        // child tags never reach this switch.
                        pharmacy = new Pharmacy();
                        pharmacy.parseXml(parser, XmlUtil.getLocalName(parser));
                        break;
                    case "patientfriendlynames":
                        // Cleared first, so a repeated element replaces the names instead of
                        // adding to them.
                        patientFriendlyNames.clear();
                        patientFriendlyNames.addAll(XmlUtil.parseResultFromParser(parser, "PatientFriendlyName", "PatientFriendlyNames", PatientFriendlyName.class).getItems());
                        break;
                }
            }
            // After nextText the parser sits on the element's end tag, so this step moves past it
            // before the next check.
            event = parser.next();
        }
    }

    /**
     * Example: " 3 " gives 3, and "three" gives the fallback.
     */
    private static int parseInt(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}

/*
 * Models one health condition that is read from an XML response and passed between Android
 * components as a Parcelable. parseXml walks the child elements of the current element and fills
 * the ID, name, noted date, update status, code list and organization list through the setters.
 * Only selectPrimaryCode and the Parcel constructor assign the primary code, so selectPrimaryCode
 * has to run after parsing. getInlineEducationSource returns a view over this object whose methods
 * reread its fields on every call, so later changes show through. Parcel writes and reads use one
 * fixed field order.
 */
package epic.mychart.android.library.healthsummary;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.inlineeducation.InlineEducationContextProvider;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents an health issue
 */
public class HealthIssue implements IParcelable, IHealthSummaryPatientUpdate {
    /**
     * Set only by parseXml or setIssueId; it is written to the parcel, so a copy recreated
     * from a Parcel keeps the ID.
     */
    private String issueId; // ID
    /**
     * Defaults to the epoch, so getNoteDate is non-null unless setNoteDate is given null. The
     * Parcel constructor changes this default instance in place instead of replacing it.
     */
    private Date noteDate = new Date(0); // date_noted
    /**
     * Name of the health condition
     */
    private String name; // name
    /**
     * Kept when the XML has no status element.
     */
    private UpdateStatus status = UpdateStatus.RECONCILED;
    private List<HealthIssueCode> codes; // codelist
    /**
     * Stays null until selectPrimaryCode finds a valid code on an external issue, or until a
     * parceled value is restored.
     */
    private HealthIssueCode primaryCode; // selected from code list
    /**
     * Starts as an empty list, so isExternal returns false before any parsing.
     */
    private List<OrganizationInfo> organizations = new ArrayList<>(); // OrgInfo

    /**
     * Empty constructor
     */
    public HealthIssue() {
    }

    /**
     * Constructor to recreate from Parcel
     *
     * @param in
     */
    public HealthIssue(Parcel in) {
        // Reads must follow the exact order of writeToParcel: name, time, ID, status, codes,
        // primary code, organizations. Moving one step on either side shifts every field read
        // after it.
        name = in.readString();
        long noteDateTime = in.readLong();
        // -1 is the marker for a null date. In that case noteDate keeps its epoch default, so a
        // null date comes back as the epoch, not null.
        if (noteDateTime != -1) {
            noteDate.setTime(noteDateTime);
        }
        issueId = in.readString();
        status = (UpdateStatus) in.readValue(HealthIssue.class.getClassLoader());
        codes = in.readArrayList(HealthIssueCode.class.getClassLoader());
        primaryCode = (HealthIssueCode) in.readValue(HealthIssueCode.class.getClassLoader());
        organizations = in.readArrayList(OrganizationInfo.class.getClassLoader());
    }

    @Override
    public UpdateStatus getUpdateStatus() {
        return status;
    }

    /**
     * Gets the note date
     *
     * @return
     */
    public Date getNoteDate() {
        return noteDate;
    }

    /**
     * Gets the health issue ID
     *
     * @return
     */
    public String getIssueId() {
        return issueId;
    }

    /**
     * Gets the organization info
     *
     * @return
     */
    public List<OrganizationInfo> getOrganizations() {
        return organizations;
    }

    /**
     * Gets the name of the health issue
     *
     * @return
     */
    public String getName() {
        return name;
    }

    /**
     * Returns true if the real health issue data is external
     *
     * @return True if external
     */
    public boolean isExternal() {
        // Only the first organization decides. For example, a list of [external, internal] makes
        // the issue external.
        if (getOrganizations().size() > 0) {
            return (getOrganizations().get(0)).isExternal();
        } else {
            return false;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        // Writes the -1 marker that the Parcel constructor checks for.
        dest.writeLong(noteDate == null ? -1 : noteDate.getTime());
        dest.writeString(issueId);
        dest.writeValue(status);
        dest.writeList(codes);
        dest.writeValue(primaryCode);
        dest.writeList(organizations);
    }

    @Override
    public void parseXml(XmlPullParser parser, String namespace) throws IOException, XmlPullParserException {
        // Parse the child elements of the health issue
        for (int eventType = parser.next(); XmlUtil.isInElement(parser, eventType, namespace); eventType = parser.next()) {
            // Only start tags are handled. Their text and any end tags are consumed by nextText or
            // by the nested list parsers, and the loop stops once XmlUtil reports it has left the
            // issue element.
            if (eventType == XmlPullParser.START_TAG) {
                // Tag names are matched after lowercasing with Locale.US. Unknown tags are
                // skipped.
                switch (XmlUtil.getLocalName(parser).toLowerCase(Locale.US)) {
                    case "id":
                        setIssueId(parser.nextText());
                        break;
                    case "name":
                        setName(parser.nextText());
                        break;
                    case "datenoted":
                    // Both DateNoted and Date fill the same field. If both appear, the later one
                    // wins.
                    case "date":
                        setNoteDate(DateUtil.parseDate(parser.nextText()));
                        break;
                    case "status":
                        // Non-numeric status text makes Integer.parseInt throw
                        // NumberFormatException, which escapes parseXml.
                        setStatus(UpdateStatus.fromInt(Integer.parseInt(parser.nextText())));
                        break;
                    case "codelist":
                        // Parses the nested list of Code elements and replaces any earlier list. A
                        // repeated CodeList element keeps only the last one.
                        setCodes(XmlUtil.parseResultFromParser(parser, "Code",
                                "CodeList", HealthIssueCode.class).getList());
                        break;
                    case "orginfo":
                        setOrganizations(XmlUtil.parseResultFromParser(parser, "OrganizationInfo",
                                "orgInfo", OrganizationInfo.class).getList());
                        break;
                }
            }
        }
    }

    /**
     * Selects the code that shall be used when mapping IEC Id
     */
    public void selectPrimaryCode() {
        // Internal issues, and issues without codes, return early and leave primaryCode as it was.
        // That includes a value restored from a parcel.
        if (codes == null || codes.size() == 0 || !isExternal()) {
            return;
        }

        // The first valid code wins. For codes [non-primary, primary with code "123" and system
        // 2], the second code is chosen. If no code is valid, primaryCode is left unchanged.
        for (HealthIssueCode code : codes) {
            if (code.isValid()) {
                primaryCode = code;
                break;
            }
        }
    }

    /**
     * Gets the InlineEducation information to be used in a click-listener.
     *
     * @return
     */
    public IInlineEducationSource getInlineEducationSource() {
        // Each method calls back into this issue at call time, so the returned object reflects
        // later setter calls.
        return new IInlineEducationSource() {
            @Override
            public boolean isAvailable() {
                // An external issue needs a primary code or a name, and an internal issue needs an
                // ID or a name. After that, availability depends on whether the provider enables
                // the type from getType. For example, an external issue with no primary code but
                // the name "Asthma" gets KEYWORD_DIAGNOSES and is shown only if that type is
                // enabled.
                if (isExternal() && getPrimaryCode(HealthIssue.this) == null && StringUtils.isBlank(getName())) {
                    return false;
                }
                if (!isExternal() && StringUtils.isBlank(getIssueId()) && StringUtils.isBlank(getName())) {
                    return false;
                }
                return InlineEducationContextProvider.getInstance().isTypeEnabled(getType());
            }

            @Override
            public String getId() {
                return getIssueId();
            }

            @Override
            public InlineEducationContextProvider.InlineEducationType getType() {
                // Reads as (internal with an ID) or (external with a primary code). Everything
                // else, such as an internal issue with only a name, falls back to keyword lookup.
                if ((!isExternal() && !StringUtils.isBlank(getIssueId())) || isExternal() && getPrimaryCode(HealthIssue.this) != null) {
                    return InlineEducationContextProvider.InlineEducationType.DIAGNOSES;
                }
                return InlineEducationContextProvider.InlineEducationType.KEYWORD_DIAGNOSES;
            }

            @Override
            public String getDescription() {
                if (StringUtils.isBlank(getName())) {
                    return "";
                }

                // Include the code in the description, if able
                if (getPrimaryCode(HealthIssue.this) != null) {
                    // Joins the name, code and code system with carets. For example, name
                    // "Asthma", code "123" and system 2 give "Asthma^123^2".
                    return getName() + "^" + getPrimaryCode(HealthIssue.this).getCode() + "^" + getPrimaryCode(HealthIssue.this).getCodeSystem();
                }

                // An internal issue that has an ID and no primary code gets an empty description.
                // External issues, and issues without an ID, fall back to the plain name.
                if (isExternal() || StringUtils.isBlank(getIssueId())) {
                    return getName();
                }
                return "";
            }
        };
    }

    /**
     * Package-private static accessor that the anonymous education source uses to read the field.
     */
    static HealthIssueCode getPrimaryCode(HealthIssue issue) {
        return issue.primaryCode;
    }

    public void setNoteDate(Date noteDate) {
        this.noteDate = noteDate;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCodes(List<HealthIssueCode> codes) { this.codes = codes; }

    public void setOrganizations(List<OrganizationInfo> organizations) {
        this.organizations = organizations;
    }

    public void setStatus(UpdateStatus status) {
        this.status = status;
    }

    /**
     * Creator for parcelable
     */
    public static final Parcelable.Creator<HealthIssue> CREATOR = new Parcelable.Creator<HealthIssue>() {
        @Override
        public HealthIssue createFromParcel(Parcel source) {
            // Android calls this to rebuild instances, and it hands all the reading work to the
            // Parcel constructor.
            return new HealthIssue(source);
        }

        @Override
        public HealthIssue[] newArray(int size) {
            return new HealthIssue[size];
        }
    };
}

/*
 * Extends the test result header with the full detail of one result: lists of comments,
 * components, transcriptions, addenda, specimens, scans and recipients, plus narrative text and a
 * set of boolean flags. parseXml fills it from a result element through one switch on cleaned tag
 * names, and writeToParcel and the Parcel constructor carry it across a Parcel, each calling the
 * header's version first so the header fields lead. As an inline education source it uses its
 * organization to decide whether the result is external, which sets its education type, its
 * description and the rules in isAvailable. Setting the organization also passes it down to the
 * comments already in the list.
 */
package epic.mychart.android.library.testresults;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.inlineeducation.InlineEducationContextProvider;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.XmlItemParser;
import epic.mychart.android.library.customobjects.ItemList;
import epic.mychart.android.library.customobjects.ServerList;
import epic.mychart.android.library.messages.MessageRecipient;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TestResultDetail extends TestResultHeader implements XmlItemParser, IInlineEducationSource
{
    /**
     * Every list starts as an empty ItemList, so writeToParcel can call toBundle on each one even
     * when parseXml met no matching element.
     */
    private ItemList comments = new ItemList(0);
    private ItemList components = new ItemList(0);
    private String resultNote;
    private boolean hasScans;
    private boolean isEcg;
    private boolean showFlag;
    private boolean hasRtfComponents;
    private boolean hasEducationSource;
    private boolean shouldUseCustomReport;
    private boolean hasAccessToCommCenter;
    private ItemList recipients = new ItemList(0);
    private String impression;
    private String narrative;
    private String htmlNarrativeImpression;
    private ItemList transcriptions = new ItemList(0);
    private ItemList htmlTranscriptions = new ItemList(0);
    private ItemList addenda = new ItemList(0);
    private ItemList htmlAddenda = new ItemList(0);
    private ItemList specimens = new ItemList(0);
    private String fdiid;
    private ItemList scans = new ItemList(0);
    private String encryptedOrderId;
    private String warningMessage;

    /**
     * Rebuilds each object through the Parcel constructor, which reads the header part first
     * through super(in).
     */
    public static final Parcelable.Creator<TestResultDetail> CREATOR = new Parcelable.Creator() {
        public TestResultDetail createFromParcel(Parcel in) {
            return new TestResultDetail(in);
        }

        public TestResultDetail[] newArray(int size) {
            return new TestResultDetail[size];
        }
    };

    //region Constructors
    public TestResultDetail()
    {
    }

    /**
     * Reads the TestResultHeader fields first through its Parcel constructor, then this class's own
     * fields.
     */
    public TestResultDetail(Parcel in)
    {
        super(in);
        // Eight slots, one per boolean in the array writeToParcel writes; readBooleanArray needs
        // both lengths to match.
        boolean[] parcelFlags = new boolean[8];

        // Each list comes back from the Bundle that ItemList.toBundle produced, read with this
        // class's loader so the item classes inside can be resolved. Every read in this
        // constructor must follow the order and type of the matching write in writeToParcel.
        comments = new ItemList(in.readBundle(getClass().getClassLoader()));
        components = new ItemList(in.readBundle(getClass().getClassLoader()));
        in.readBooleanArray(parcelFlags);
        hasScans = parcelFlags[0];
        isEcg = parcelFlags[1];
        showFlag = parcelFlags[2];
        hasRtfComponents = parcelFlags[3];
        hasEducationSource = parcelFlags[4];
        shouldUseCustomReport = parcelFlags[5];
        hasAccessToCommCenter = parcelFlags[6];
        // Slot 7 is the header's hideDetails, restored through the protected setter; this value
        // replaces the copy the header read earlier in the Parcel.
        setHideDetails(parcelFlags[7]);
        impression = in.readString();
        narrative = in.readString();
        htmlNarrativeImpression = in.readString();

        recipients = new ItemList(in.readBundle(getClass().getClassLoader()));
        resultNote = in.readString();
        transcriptions = new ItemList(in.readBundle(getClass().getClassLoader()));
        htmlTranscriptions = new ItemList(in.readBundle(getClass().getClassLoader()));
        addenda = new ItemList(in.readBundle(getClass().getClassLoader()));
        htmlAddenda = new ItemList(in.readBundle(getClass().getClassLoader()));
        // Preview fields are protected header fields, written again after the header's own copy.
        previewBody = in.readString();
        previewName = in.readString();
        previewProviderPhotoUrl = in.readString();
        specimens = new ItemList(in.readBundle(getClass().getClassLoader()));
        fdiid = in.readString();
        // Scans, the encrypted order id and the warning message are the last fields read; any new
        // field written after warningMessage must be read after it here.
        scans = new ItemList(in.readBundle(getClass().getClassLoader()));
        encryptedOrderId = in.readString();
        warningMessage = in.readString();
    }
    //endregion

    public boolean hasAccessToCommCenter()
    {
        return hasAccessToCommCenter;
    }

    public boolean hasScans()
    {
        return hasScans;
    }

    public boolean isEcg()
    {
        return isEcg;
    }

    public boolean shouldUseCustomReport()
    {
        return shouldUseCustomReport;
    }

    /**
     * Stores the organization on the header, then sets it on each comment currently in the list.
     * Only comments present at the time of the call receive it, so during parseXml an organization
     * element handles only comments parsed before it.
     */
    @Override
    public void setOrganization(OrganizationInfo organization)
    {
        super.setOrganization(organization);
        ServerList comments = getComments();
        if (comments != null)
        {
            // The cast relies on parseXml filling the comments list only with TestComment items.
            ArrayList<TestComment> items = (ArrayList<TestComment>) comments.getItems();
            for (TestComment comment : items)
            {
                comment.setOrganization(organization);
            }
        }
    }

    @Override
    public boolean isAvailable() {
        // With no organization the result is never available.
        if (getOrganization() == null)
        {
            return false;
        }
        // The suppression is there because the warning check cannot tell that this second
        // getOrganization call returns the value just checked for null.
        @SuppressWarnings("ConstantConditions")
        boolean isExternal = getOrganization().isExternal();

        // External results are keyed by name, internal ones by object id; a blank key makes the
        // result unavailable.
        if (isExternal && StringUtils.isBlank(getName()))
        {
            return false;
        }
        else if (!isExternal && StringUtils.isBlank(getObjectId()))
        {
            return false;
        }
        InlineEducationContextProvider educationProvider = InlineEducationContextProvider.getInstance();
        // Available when the provider enables this result's education type, or, for internal
        // results only, when the server set hasEducationSource. Example: an internal result with
        // object id "12", its type disabled and hasEducationSource true gives true; the same
        // result from an external organization gives false unless KEYWORD_LAB_RESULTS is enabled.
        return educationProvider.isTypeEnabled(getType()) || (!isExternal && hasEducationSource);
    }

    @Override
    public String getId() {
        // Never returns null: a missing object id becomes the empty string.
        return getObjectId() != null ? getObjectId() : "";
    }

    @Override
    public InlineEducationContextProvider.InlineEducationType getType() {
        // External organizations map to keyword lab results; anything else, including no
        // organization at all, maps to plain lab results.
        if (getOrganization() != null && getOrganization().isExternal())
        {
            return InlineEducationContextProvider.InlineEducationType.KEYWORD_LAB_RESULTS;
        }
        else
        {
            return InlineEducationContextProvider.InlineEducationType.LAB_RESULTS;
        }
    }

    //! Returns true if at least one non-blank html addendum exists
    public boolean hasHtmlAddenda()
    {
        // Counts the list as present only if at least one addendum has non-blank text; because
        // getText trims, a list whose texts are all whitespace gives false. hasAddenda,
        // hasTranscriptions and hasHtmlTranscriptions scan their lists the same way.
        if (htmlAddenda != null && htmlAddenda.hasItems())
        {
            // The cast relies on parseXml building htmlAddenda only from TestResultAddenda items.
            ArrayList<TestResultAddenda> addendaList = (ArrayList<TestResultAddenda>) htmlAddenda.getItems();
            for (TestResultAddenda addendum : addendaList)
            {
                if (!StringUtils.isBlank(addendum.getText()))
                {
                    return true;
                }
            }
        }

        return false;
    }

    //! Returns true if at least one non-blank html transcription exists
    public boolean hasHtmlTranscriptions()
    {
        if (htmlTranscriptions != null && htmlTranscriptions.hasItems())
        {
            // The cast relies on parseXml building htmlTranscriptions only from TestTranscription
            // items.
            ArrayList<TestTranscription> transcriptionList = (ArrayList<TestTranscription>) htmlTranscriptions.getItems();
            for (TestTranscription transcription : transcriptionList)
            {
                if (!StringUtils.isBlank(transcription.getText()))
                {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    //! Returns true if at least one non-blank addendum exists
    public boolean hasAddenda()
    {
        if (addenda != null && addenda.hasItems())
        {
            ArrayList<TestResultAddenda> addendaList = (ArrayList<TestResultAddenda>) addenda.getItems();
            for (TestResultAddenda addendum : addendaList)
            {
                if (!StringUtils.isBlank(addendum.getText()))
                {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public String getDescription()
    {
        String testDescription = "";
        // Only external results describe themselves, by their name; internal ones and results with
        // no organization return the empty string. The name can be null if none was parsed, but
        // isAvailable already rejects an external result with a blank name.
        if (getOrganization() != null && getOrganization().isExternal())
        {
            testDescription = getName();
        }

        return testDescription;
    }

    //! Returns true if at least one non-blank transcription exists
    public boolean hasTranscriptions()
    {
        if (transcriptions != null && transcriptions.hasItems())
        {
            ArrayList<TestTranscription> transcriptionList = (ArrayList<TestTranscription>) transcriptions.getItems();
            for (TestTranscription transcription : transcriptionList)
            {
                if (!StringUtils.isBlank(transcription.getText()))
                {
                    return true;
                }
            }
        }

        return false;
    }

    //region Getters
    //! Returns a list of Test Result Addenda objects.
    public ServerList getAddenda()
    {
        // These getters return the stored ItemList itself as a ServerList, so changes made through
        // it reach this object.
        return addenda;
    }

    //! Returns a list of Test Comment objects.
    public ServerList getComments()
    {
        return comments;
    }

    //! Returns a list of Test Component objects.
    public ServerList getComponents()
    {
        return components;
    }

    //! Returns the encrypted order ID of the test.
    public String getEncryptedOrderId()
    {
        return encryptedOrderId;
    }

    //! Returns the FDIID identifier.
    public String getFdiid()
    {
        return fdiid;
    }

    //! Returns a list of Test Result Addenda objects in HTML form.
    public ServerList getHtmlAddenda()
    {
        return htmlAddenda;
    }

    //! Returns the HTML narrative impression.
    public String getHtmlNarrativeImpression()
    {
        return htmlNarrativeImpression;
    }

    //! Returns a list of Test Transcription objects in HTML form.
    public ServerList getHtmlTranscriptions()
    {
        return htmlTranscriptions;
    }

    //! Returns the impression.
    public String getImpression()
    {
        return impression;
    }

    //! Gets the narrative.
    public String getNarrative()
    {
        return narrative;
    }

    //! Returns a list of message recipients.
    public ServerList getRecipients()
    {
        return recipients;
    }

    //! Returns a result note of the Test Result.
    public String getResultNote()
    {
        return resultNote;
    }

    //! Returns a list of Test Scan objects.
    public ServerList getScans()
    {
        return scans;
    }

    public ServerList getSpecimens()
    {
        return specimens;
    }

    public String getWarningMessage() {
        return warningMessage;
    }
    //endregion

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // Header fields are written first, so the constructor's super(in) reads them back before
        // this class's fields; every write below must keep the order and type of the matching read
        // there.
        super.writeToParcel(out, flags);
        out.writeBundle(comments.toBundle());
        out.writeBundle(components.toBundle());
        // Each flag's position fixes the index it is read from, with hideDetails last at index 7;
        // adding a flag means growing the constructor's array as well.
        boolean[] parcelFlags = new boolean[] {hasScans, isEcg, showFlag, hasRtfComponents, hasEducationSource, shouldUseCustomReport, hasAccessToCommCenter, isHideDetails()};
        out.writeBooleanArray(parcelFlags);
        out.writeString(impression);
        out.writeString(narrative);
        out.writeString(htmlNarrativeImpression);
        out.writeBundle(recipients.toBundle());
        out.writeString(resultNote);
        out.writeBundle(transcriptions.toBundle());
        out.writeBundle(htmlTranscriptions.toBundle());
        out.writeBundle(addenda.toBundle());
        out.writeBundle(htmlAddenda.toBundle());
        // The preview fields go out a second time at this point, after the header's copy, and the
        // constructor reads them back at the same point.
        out.writeString(previewBody);
        out.writeString(previewName);
        out.writeString(previewProviderPhotoUrl);
        out.writeBundle(specimens.toBundle());
        out.writeString(fdiid);
        out.writeBundle(scans.toBundle());
        out.writeString(encryptedOrderId);
        out.writeString(warningMessage);
    }

    @Override
    public void parseXml(XmlPullParser xpp, String namespace) throws IOException, XmlPullParserException
    {
        int eventType = xpp.next();
        while (XmlUtil.isInElement(xpp, eventType, namespace))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                // Each child tag name goes through TextUtils2.cleanString before the switch, whose
                // cases are all lowercase; tags with no case are skipped, and the loop ends once
                // isInElement reports the parser has left the element.
                String tagName = TextUtils2.cleanString(XmlUtil.getLocalName(xpp));
                switch(tagName)
                {
                    case "objectid":
                        setObjectId(xpp.nextText());
                        break;
                    case "name":
                        setName(xpp.nextText());
                        break;
                    case "dat":
                        setDat(xpp.nextText());
                        break;
                    case "isabnormal":
                        // Boolean.parseBoolean returns true only for the text "true" in any case,
                        // so empty or other text gives false.
                        setAbnormal(Boolean.parseBoolean(xpp.nextText()));
                        break;
                    case "hasscans":
                        hasScans = Boolean.parseBoolean(xpp.nextText());
                        break;
                    case "isresulttimenull":
                        setResultTimeNull(Boolean.parseBoolean(xpp.nextText()));
                        break;
                    case "showflag":
                        showFlag = Boolean.parseBoolean(xpp.nextText());
                        break;
                    case "shouldusecustomreport":
                        shouldUseCustomReport = Boolean.parseBoolean(xpp.nextText());
                        break;
                    case "orderedby":
                        setOrderedBy(xpp.nextText());
                        break;
                    case "impression":
                        // Impression, narrative and result note lose their carriage returns, while
                        // htmlNarrativeImpression is stored as received.
                        impression = TextUtils2.removeCarriageReturns(xpp.nextText());
                        break;
                    case "narrative":
                        narrative = TextUtils2.removeCarriageReturns(xpp.nextText());
                        break;
                    case "htmlnarrativeimpression":
                        htmlNarrativeImpression = xpp.nextText();
                        break;
                    case "resultdate":
                        setResultDate(DateUtil.parseDate(xpp.nextText()));
                        break;
                    case "resultnote":
                        resultNote = TextUtils2.removeCarriageReturns(xpp.nextText());
                        break;
                    case "previewbody":
                        setPreviewBody(xpp.nextText());
                        break;
                    case "previewname":
                        setPreviewName(xpp.nextText());
                        break;
                    case "previewproviderphotourl":
                        setPreviewProviderPhotoUrl(xpp.nextText());
                        break;
                    case "read":
                        setRead(Boolean.parseBoolean(xpp.nextText()));
                        break;
                    case "status":
                        setStatus(xpp.nextText());
                        break;
                    case "organization":
                        // A fresh OrganizationInfo is parsed and passed to this class's
                        // setOrganization, which also sets it on any comments already parsed.
                        OrganizationInfo organization = new OrganizationInfo();
                        organization.parseXml(xpp, "Organization");
                        setOrganization(organization);
                        break;
                    case "hidedetails":
                        setHideDetails(Boolean.parseBoolean(xpp.nextText()));
                        break;
                    case "components":
                        components = XmlUtil.parseCustomObject(xpp, "Component", "Components", TestComponent.class);
                        break;
                    case "addenda":
                        // Addenda and HtmlAddenda both hold Addendum children and both become
                        // TestResultAddenda lists; only the wrapper element differs, as with
                        // Transcriptions and HtmlTranscriptions.
                        addenda = XmlUtil.parseCustomObject(xpp, "Addendum", "Addenda", TestResultAddenda.class);
                        break;
                    case "htmladdenda":
                        htmlAddenda = XmlUtil.parseCustomObject(xpp, "Addendum", "HtmlAddenda", TestResultAddenda.class);
                        break;
                    case "recipients":
                        // Recipient children are named WPMessageRecipient but are built as
                        // MessageRecipient items.
                        recipients = XmlUtil.parseCustomObject(xpp, "WPMessageRecipient", "Recipients", MessageRecipient.class);
                        break;
                    case "transcriptions":
                        transcriptions = XmlUtil.parseCustomObject(xpp, "Transcription", "Transcriptions", TestTranscription.class);
                        break;
                    case "htmltranscriptions":
                        htmlTranscriptions = XmlUtil.parseCustomObject(xpp, "Transcription", "HtmlTranscriptions", TestTranscription.class);
                        break;
                    case "comments":
                        comments = XmlUtil.parseCustomObject(xpp, "Comment", "Comments", TestComment.class);
                        break;
                    case "fdiid":
                        fdiid = xpp.nextText();
                        break;
                    case "scans":
                        scans = XmlUtil.parseCustomObject(xpp, "Scan", "Scans", TestScan.class);
                        break;
                    case "isecg":
                        isEcg = Boolean.parseBoolean(xpp.nextText());
                        break;
                    case "haseducationsource":
                        hasEducationSource = Boolean.parseBoolean(xpp.nextText());
                        break;
                    case "hasaccesstocommcenter":
                        hasAccessToCommCenter = Boolean.parseBoolean(xpp.nextText());
                        break;
                    case "specimens":
                        specimens = XmlUtil.parseCustomObject(xpp, "Specimen", "Specimens", TestSpecimen.class);
                        break;
                    case "encryptedorderid":
                        encryptedOrderId = xpp.nextText();
                        break;
                    case "hasrtfcomponents":
                        hasRtfComponents = Boolean.parseBoolean(xpp.nextText());
                        break;
                    case "warningmessage":
                        warningMessage = xpp.nextText();
                        break;
                }
            }
            eventType = xpp.next();
        }
    }
}

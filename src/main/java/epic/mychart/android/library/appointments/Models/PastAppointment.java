/*
 * Holds a finished visit's details on top of the base Appointment fields: diagnoses, follow-up
 * text, medications, orders, reasons, section order, vitals, visit summary PDFs, ED and admission
 * flags, an admission date and a location name. Instances are filled in one of two ways. parseXml
 * walks one XML element and sends each recognized child tag to a setter or to a nested object's
 * parser. The Parcel constructor reads back what writeToParcel wrote after the superclass's own
 * fields. The two Parcel methods share a fixed field order, so a field added to one must be added
 * at the same position in the other.
 */
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.medications.Medication;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PastAppointment extends Appointment
{
    /**
     * Lets Android rebuild a PastAppointment, or an array of them, from a Parcel; createFromParcel
     * hands the Parcel to the Parcel constructor.
     */
    public static final Parcelable.Creator<PastAppointment> CREATOR = new Parcelable.Creator<PastAppointment>()
    {
        @Override
        public PastAppointment createFromParcel(Parcel in)
        {
            return new PastAppointment(in);
        }

        @Override
        public PastAppointment[] newArray(int size)
        {
            return new PastAppointment[size];
        }
    };
    /**
     * With the default constructor, diagnoses, medications and orders start null; parseXml
     * replaces them with empty lists before appending parsed children.
     */
    private List<Diagnosis> diagnoses;
    private String followUpInstructions;
    private List<Medication> medications;
    private List<Order> orders;
    private List<String> reasons;
    /**
     * Display order of visit summary sections, built from a comma-separated string of numeric
     * codes; it can hold null entries for codes that SectionType does not define.
     */
    private ArrayList<SectionType> sectionTypes;
    private Vitals vitals;
    private List<AvsPdf> avsPdfs;
    private boolean edVisit;
    private boolean pastAdmission;
    // Admission date of the appointment
    private Date admissionDate;
    /**
     * Backs getLocationName and setLocationName, and is filled from the locationname tag during
     * parsing.
     */
    private String locationName2;

    /**
     * Leaves every list, vitals and the date null; reasons, avsPdfs and vitals stay null even
     * after parseXml unless their tags appear.
     */
    public PastAppointment()
    {

    }

    public PastAppointment(Parcel in)
    {
        // The superclass reads its fields first, matching writeToParcel, which calls
        // super.writeToParcel before writing this class's fields.
        super(in);

        diagnoses = new ArrayList<>();
        in.readTypedList(diagnoses, Diagnosis.CREATOR);
        followUpInstructions = in.readString();

        medications = new ArrayList<>();
        in.readTypedList(medications, Medication.CREATOR);

        orders = new ArrayList<>();
        in.readTypedList(orders, Order.CREATOR);

        reasons = new ArrayList<>();
        in.readStringList(reasons);

        sectionTypes = new ArrayList<>();
        // Section types were written with writeList, so each enum constant is read back with this
        // class loader.
        in.readList(sectionTypes, SectionType.class.getClassLoader());

        // Can come back null, because writeToParcel writes whatever vitals holds, including null.
        vitals = in.readParcelable(Vitals.class.getClassLoader());

        avsPdfs = new ArrayList<>();
        in.readTypedList(avsPdfs, AvsPdf.CREATOR);

        // Both flags travel as one two-element boolean array: index 0 is edVisit and index 1 is
        // pastAdmission.
        boolean[] boolArray = new boolean[2];
        in.readBooleanArray(boolArray);
        edVisit = boolArray[0];
        pastAdmission = boolArray[1];

        long admissionMSecs = in.readLong();
        // writeToParcel stores -1 for a missing date, so only positive millisecond values become a
        // Date; a date at or before the epoch (0 or less) also reads back as null.
        if (admissionMSecs > 0)
        {
            admissionDate = new Date(admissionMSecs);
        }

        locationName2 = in.readString();
    }

    /**
     * Turns a comma-separated list of codes into SectionType values, kept in the given order. For
     * example, "1,5,x,9" splits into four parts: 1 and 5 map to ReasonForVisit and Medications,
     * "x" throws NumberFormatException and is skipped, and 9 matches no constant, so null is
     * added. The result is [ReasonForVisit, Medications, null]. An empty string splits into one
     * empty part, which fails to parse and leaves an empty list. Codes with spaces around them,
     * such as " 5", also fail to parse and are dropped.
     */
    private void parseSectionTypes(String avsOrder)
    {
        sectionTypes = new ArrayList<>();
        String[] secList = avsOrder.split(",");

        for (String sType : secList)
        {
            try
            {
                int sTypeInt = Integer.parseInt(sType);
                sectionTypes.add(SectionType.getEnum(sTypeInt));
            }
            catch (NumberFormatException e)
            {
                // ignore
            }
        }
    }

    /**
     * Maps the numeric section codes used in the section order string to named sections; each
     * constant is identified by its stored number, not its ordinal.
     */
    public enum SectionType
    {
        ReasonForVisit(1),
        Diagnosis(2),
        PatientInstructions(3),
        FollowUp(4),
        Medications(5),
        Vitals(6);

        private int _value;

        /**
         * Initializes it with its numeric section value.
         *
         * @param value the enum value
         */
        SectionType(int value)
        {
            _value = value;
        }

        /**
         * Searches all constants in turn for a matching number. It returns null instead of
         * throwing when none matches, as with getEnum(0) or getEnum(7).
         */
        public static SectionType getEnum(int sectionTypeValue)
        {
            for (SectionType value : values())
            {
                if (value.getValue() == sectionTypeValue)
                {
                    return value;
                }
            }
            return null;
        }

        public int getValue()
        {
            return _value;
        }
    }

    public Date getAdmissionDate()
    {
        return admissionDate;
    }

    public ArrayList<SectionType> getSectionTypes()
    {
        return sectionTypes;
    }

    public List<AvsPdf> getAvsPdfs()
    {
        return avsPdfs;
    }

    public List<Diagnosis> getDiagnoses()
    {
        return diagnoses;
    }

    public String getFollowUpInstructions()
    {
        return followUpInstructions;
    }

    public String getLocationName()
    {
        return locationName2;
    }

    public List<Medication> getMedications()
    {
        return medications;
    }

    public List<String> getReasons()
    {
        return reasons;
    }

    public Vitals getVitals()
    {
        return vitals;
    }

    public boolean isEdVisit()
    {
        return edVisit;
    }

    public boolean isPastAdmission()
    {
        return pastAdmission;
    }

    public void setAdmissionDate(Date date)
    {
        admissionDate = date;
    }

    public void setAvsPdfs(List<AvsPdf> pdfs)
    {
        avsPdfs = pdfs;
    }


    public void setDiagnoses(List<Diagnosis> diagnoses)
    {
        this.diagnoses = diagnoses;
    }

    public void setFollowUpInstructions(String followUpInstructions)
    {
        this.followUpInstructions = followUpInstructions;
    }

    public void setEdVisit(boolean isEdVisit)
    {
        edVisit = isEdVisit;
    }

    public void setPastAdmission(boolean status)
    {
        pastAdmission = status;
    }

    public void setLocationName(String locationName)
    {
        locationName2 = locationName;
    }

    public void setMedications(List<Medication> medications)
    {
        this.medications = medications;
    }

    public void setOrders(List<Order> orders)
    {
        this.orders = orders;
    }

    public void setReasons(List<String> reasons)
    {
        this.reasons = reasons;
    }

    public void setVitals(Vitals vitals)
    {
        this.vitals = vitals;
    }

    /**
     * Writes the superclass fields first, then this class's fields in exactly the order the Parcel
     * constructor reads them. Changing only one side shifts every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);

        dest.writeTypedList(diagnoses);
        dest.writeString(followUpInstructions);

        dest.writeTypedList(medications);
        dest.writeTypedList(orders);
        dest.writeStringList(reasons);
        dest.writeList(sectionTypes);
        dest.writeParcelable(vitals, flags);
        dest.writeTypedList(avsPdfs);

        boolean[] boolArray = new boolean[2];
        boolArray[0] = edVisit;
        boolArray[1] = pastAdmission;
        dest.writeBooleanArray(boolArray);

        // -1 marks a missing date; the reader treats any value of 0 or less as no date.
        long admissionMSecs = admissionDate == null ? -1 : admissionDate.getTime();
        dest.writeLong(admissionMSecs);

        dest.writeString(locationName2);
    }

    /**
     * Reads the children of the element named encName one event at a time, for as long as
     * XmlUtil.isInElement returns true. Each START_TAG name is compared case-insensitively against
     * the known tags. A matching tag is read either as text through nextText or by passing the
     * parser to a nested object's parseXml.
     */
    @Override
    public void parseXml(XmlPullParser parser, String encName) throws IOException, XmlPullParserException
    {
        // Fresh lists are needed because the Diagnosis, Medication and Order branches append to
        // them; after the default constructor these fields are null.
        setMedications(new ArrayList<Medication>());
        setOrders(new ArrayList<Order>());

        setDiagnoses(new ArrayList<Diagnosis>());

        // An empty string yields an empty section list, so the field is non-null even when no
        // Avs_order tag appears.
        parseSectionTypes("");

        int eventType = parser.next();
        while (XmlUtil.isInElement(parser, eventType, encName))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                String name = XmlUtil.getLocalName(parser);
                if (name.equalsIgnoreCase("CancelDirectAllowed"))
                {
                    // Boolean.valueOf gives true only for the text "true" in any letter case; any
                    // other text gives false. The same holds for every flag tag below.
                    setCancelDirectAllowed(Boolean.valueOf(parser.nextText()));
                }
                else if (name.equalsIgnoreCase("CancelRequestAllowed"))
                {
                    setCancelRequestAllowed(Boolean.valueOf(parser.nextText()));
                }
                else if (name.equalsIgnoreCase("CancelRequestSent"))
                {
                    setCancelDirectAllowed(Boolean.valueOf(parser.nextText()));
                }
                else if (name.equalsIgnoreCase("ConfirmStatus"))
                {
                    setConfirmStatus(AppointmentConfirmStatus.getEnum(parser.nextText()));
                }
                else if (name.equalsIgnoreCase("Dat"))
                {
                    setAppointmentKey(parser.nextText());
                }
                else if (name.equalsIgnoreCase("Date"))
                {
                    setDateTime(DateUtil.parseIsoDate(parser.nextText()));
                }
                else if (name.equalsIgnoreCase("IsClinicalInformationAvailable"))
                {
                    setClinicalInformationAvailable(Boolean.valueOf(parser.nextText()));
                }
                else if (name.equalsIgnoreCase("IsClinicalNoteAvailable"))
                {
                    setClinicalNoteAvailable(Boolean.valueOf(parser.nextText()));
                }
                else if (name.equalsIgnoreCase("IsNotesOnly"))
                {
                    setNotesOnly(Boolean.valueOf(parser.nextText()));
                }
                else if (name.equalsIgnoreCase("IsEDVisit"))
                {
                    setEdVisit(Boolean.valueOf(parser.nextText()));
                }
                else if (name.equalsIgnoreCase("IsSurgery"))
                {
                    setSurgery(Boolean.valueOf(parser.nextText()));
                }
                else if (name.equalsIgnoreCase("IsTimeNull"))
                {
                    setTimeNull(Boolean.valueOf(parser.nextText()));
                }
                else if (name.equalsIgnoreCase("PatientInstruction"))
                {
                    setPatientInstruction(TextUtils2.removeCarriageReturns(parser.nextText()));
                }
                else if (name.equalsIgnoreCase("Provider"))
                {
                    // Provider, Diagnosis, Medication, Order, Vitals and orgInfo children are each
                    // handed to that object's own parseXml, with the tag name as its enclosing
                    // element.
                    Provider provider = new Provider(true);
                    provider.parseXml(parser, "Provider");
                    setPrimaryProvider(provider);
                }
                else if (name.equalsIgnoreCase("SurgeryTimeOfDay"))
                {
                    setSurgeryTimeOfDay(parser.nextText());
                }
                else if (name.equalsIgnoreCase("VisitType"))
                {
                    parseVisitType(parser);
                }
                else if (name.equalsIgnoreCase("Diagnosis"))
                {
                    // Diagnoses accumulate: each Diagnosis tag adds one entry to the list created
                    // at the top of this method.
                    Diagnosis diagnosis = new Diagnosis();
                    diagnosis.parseXml(parser, "Diagnosis");
                    diagnoses.add(diagnosis);
                }
                else if (name.equalsIgnoreCase("FollowUpInstructions"))
                {
                    setFollowUpInstructions(TextUtils2.removeCarriageReturns(parser.nextText()));
                }
                else if (name.equalsIgnoreCase("Medication"))
                {
                    Medication medication = new Medication();
                    medication.parseXml(parser, "Medication");
                    medications.add(medication);
                }
                else if (name.equalsIgnoreCase("Order"))
                {
                    Order order = new Order();
                    order.parseXml(parser, "Order");
                    orders.add(order);
                }
                else if (name.equalsIgnoreCase("Reasons"))
                {
                    // Reasons are replaced rather than appended, so a later Reasons tag overwrites
                    // an earlier one.
                    List<String> reasons = new ArrayList<>();
                    XmlUtil.readStringList(parser, eventType, reasons, "Reasons");
                    setReasons(reasons);
                }
                else if (name.equalsIgnoreCase("Vitals"))
                {
                    Vitals vitals = new Vitals();
                    vitals.parseXml(parser, "Vitals");
                    setVitals(vitals);
                }
                else if (name.equalsIgnoreCase("Avs_order"))
                {
                    // The tag's text, for example "1,2,6", replaces the empty section list set at
                    // the start.
                    parseSectionTypes(parser.nextText());
                }
                else if (name.equalsIgnoreCase("AvsPdfs"))
                {
                    List<AvsPdf> pdfList = new ArrayList<>();
                    // The parsed AvsPdf results are copied into a new list, which then replaces
                    // any earlier avsPdfs value.
                    pdfList.addAll(XmlUtil.parseResultFromParser(parser, "AvsPdf", "AvsPdfs", AvsPdf.class).getResultList());
                    setAvsPdfs(pdfList);
                }
                else if (name.equalsIgnoreCase("hasmoavs"))
                {
                    setHasMoAvs(Boolean.valueOf(parser.nextText()));
                }
                else if (name.equalsIgnoreCase("csn"))
                {
                    setCsn(parser.nextText());
                }
                else if (name.equalsIgnoreCase("ispastadmission"))
                {
                    setPastAdmission(Boolean.valueOf(parser.nextText()));
                }
                else if (name.equalsIgnoreCase("admissiondateiso"))
                {
                    setAdmissionDate(DateUtil.parseIsoDate(parser.nextText()));
                }
                else if (name.equalsIgnoreCase("dischargedateiso"))
                {
                    setDischargeDate(DateUtil.parseIsoDate(parser.nextText()));
                }
                else if (name.equalsIgnoreCase("locationname"))
                {
                    setLocationName(parser.nextText());
                }
                else if (name.equalsIgnoreCase("orginfo"))
                {
                    OrganizationInfo orgInfo = new OrganizationInfo();
                    orgInfo.parseXml(parser, "orgInfo");
                    setOrganizationInfo(orgInfo);
                }
                else if (name.equalsIgnoreCase("hasexternalapptdetailssecurity"))
                {
                    setHasExternalApptDetailsSecurity(Boolean.valueOf(parser.nextText()));
                }
                else if (name.equalsIgnoreCase("hasexternalvisitsummarysecurity"))
                {
                    setHasExternalVisitSummarySecurity(Boolean.valueOf(parser.nextText()));
                }
                else if (name.equalsIgnoreCase("hasexternaladmissionssecurity"))
                {
                    setHasExternalAdmissionsSecurity(Boolean.valueOf(parser.nextText()));
                }
            }

            // Moves to the next event after a branch has run. Tags that match no branch, and their
            // text, are stepped over one event at a time by this call.
            eventType = parser.next();
        }
    }
}

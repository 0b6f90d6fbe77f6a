package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.sharedmodel.Questionnaire;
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
 * Represents information about a specific case surgery.
 */

public class SurgicalCase implements IParcelable
{

    /**
     * Builds cases from a Parcel; the field order must match writeToParcel.
     */
    public static final Parcelable.Creator<SurgicalCase> CREATOR = new Parcelable.Creator<SurgicalCase>()
    {
        @Override
        public SurgicalCase createFromParcel(Parcel source)
        {
            return new SurgicalCase(source);
        }

        @Override
        public SurgicalCase[] newArray(int size)
        {
            return new SurgicalCase[size];
        }
    };
    private Date date;
    private String csn = "";
    private String name = "";
    private String dateString = "";
    private String patientInstructions = "";
    private String plainPatientInstructions = "";
    private List<SurgicalProcedure> procedures = new ArrayList<>();
    private List<Questionnaire> questionnaires = new ArrayList<>();
    private String surgeryTime = "";
    private String timeOfDay = "";

    /**
     * Create a SurgicalCase from a Parcel.
     *
     * @param in The Parcel representing the SurgicalCase
     */
    public SurgicalCase(Parcel in)
    {
        // Field order must match writeToParcel: csn, name, surgeryTime, the formatted date, both
        // instruction strings, timeOfDay, procedures, then questionnaires.
        csn = in.readString();
        name = in.readString();
        surgeryTime = in.readString();
        // surgeryTime is read first because it decides which date format the next string was
        // written in; a blank time means a date-only value.
        if (!StringUtils.isBlank(surgeryTime))
        {
            date = DateUtil.parseDate(in.readString(), DateUtil.DateFormatType.SERVER_WITH_TIMEZONE);
        }
        else
        {
            date = DateUtil.parseDate(in.readString(), DateUtil.DateFormatType.SERVER_DATE);
        }

        patientInstructions = in.readString();
        plainPatientInstructions = in.readString();
        timeOfDay = in.readString();
        // Appends into the lists already created at field initialisation, so they are never null
        // after reading.
        in.readTypedList(procedures, SurgicalProcedure.CREATOR);
        in.readTypedList(questionnaires, Questionnaire.CREATOR);
    }

    public SurgicalCase() {}

    /**
     * Returns the CSN of this case.
     *
     * @return The CSN of this case
     */
    public String getCsn()
    {
        return csn;
    }

    /**
     * Returns the date and time of this case, parsed from the date and the surgery time
     * on first use.
     *
     * @return The Date of this case
     */
    public Date getDate()
    {
        // The date is built on first use from dateString and surgeryTime, because the XML supplies
        // them as separate elements, and is then cached. Changing either string after the first
        // call has no effect.
        if (date == null)
        {
            String dateInput;
            DateUtil.DateFormatType dateFormat;

            // Combine the date with the surgery time when one is present
            if (StringUtils.isBlank(surgeryTime))
            {
                dateInput = dateString;
                dateFormat = DateUtil.DateFormatType.SERVER_DATE;
            }
            else
            {
                // For example "2020-01-02" and "10:00-05:00" join as "2020-01-02T10:00-05:00".
                dateInput = dateString + "T" + surgeryTime;
                dateFormat = DateUtil.DateFormatType.SERVER_WITH_TIMEZONE;
            }
            // Removes the space between the date and time that may interfere with proper
            // parsing of the combined date and time
            dateInput = dateInput.replace(" ", "");
            date = DateUtil.parseDate(dateInput, dateFormat);
        }
        return date;
    }

    /**
     * Returns the case patient instructions for this case, including HTML markup.
     *
     * @return The case patient instructions including HTML markup
     */
    public String getPatientInstructions()
    {
        return patientInstructions;
    }

    /**
     * Returns the case patient instructions for this case, without HTML markup.
     *
     * @return The case patient instructions without HTML markup
     */
    public String getPlainPatientInstructions()
    {
        return plainPatientInstructions;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Returns the procedures for this case.
     *
     * @return The procedures for this case
     */
    public List<SurgicalProcedure> getProcedures()
    {
        return this.procedures;
    }

    /**
     * Returns the questionnaires for this case.
     *
     * @return The questionnaires for this case
     */
    public List<Questionnaire> getQuestionnaires()
    {
        return this.questionnaires;
    }

    /**
     * Returns the surgery time for this case.
     *
     * @return The surgery time for this case
     */
    public String getSurgeryTime()
    {
        return surgeryTime;
    }

    /**
     * Returns the time of day for this case.
     *
     * @return The time of day for this case
     */
    public String getTimeOfDay()
    {
        return timeOfDay;
    }

    /**
     * Writes the SurgicalCase to a Parcel
     *
     * @param dest  The Parcel to write the case to
     * @param flags Check Parcelable flags for more information about this field
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(csn);
        dest.writeString(name);
        dest.writeString(surgeryTime);

        // The date is written in the format chosen by surgeryTime so that the constructor, which
        // checks the same condition, parses it back with the matching format.
        if (!StringUtils.isBlank(surgeryTime))
        {
            // This uses getDate() so a case never asked for its date still builds and writes it.
            dest.writeString(DateUtil.formatDateType(null, getDate(), DateUtil.DateFormatType.SERVER_WITH_TIMEZONE));
        }
        else
        {
            dest.writeString(DateUtil.formatDateType(null, getDate(), DateUtil.DateFormatType.SERVER_DATE));
        }
        dest.writeString(patientInstructions);
        dest.writeString(plainPatientInstructions);
        dest.writeString(timeOfDay);

        dest.writeTypedList(procedures);
        dest.writeTypedList(questionnaires);
    }

    @Override
    public void parseXml(XmlPullParser parser, String encName) throws IOException, XmlPullParserException
    {
        int eventType = parser.next();
        while (XmlUtil.isInElement(parser, eventType, encName))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                // Tag names are lowercased with a fixed locale so that matching does not depend on
                // the device language.
                String name = XmlUtil.getLocalName(parser).toLowerCase(Locale.US);
                switch (name)
                {
                    case "csn":
                        csn = parser.nextText();
                        break;
                    case "name":
                        this.name = parser.nextText();
                        break;
                    case "dateiso":
                        dateString = parser.nextText();
                        break;
                    case "patientinstructions":
                        patientInstructions = parser.nextText();
                        break;
                    case "plainpatientinstructions":
                        this.plainPatientInstructions = parser.nextText();
                        break;
                    case "procedures":
                        // Replaces the list with the parsed result instead of adding to it.
                        procedures = XmlUtil.parseResultFromParser(parser, "Procedure", "Procedures", SurgicalProcedure.class).getResultList();
                        break;
                    case "questionnaires":
                        questionnaires = XmlUtil.parseResultFromParser(parser, "Questionnaire", "Questionnaires", Questionnaire.class).getResultList();
                        break;
                    case "surgerytime":
                        this.surgeryTime = parser.nextText();
                        break;
                    case "timeofday":
                        this.timeOfDay = parser.nextText();
                        break;
                }
            }
            eventType = parser.next();
        }
    }
}

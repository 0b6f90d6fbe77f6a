/*
 * Holds one page of flowsheet readings from the server. It also carries the paging fields
 * hasMoreData and nextEndInstant, plus the raw dates and instants string lists. parseXml fills it
 * from XML. writeToParcel writes dates, then a two-element boolean array (success, hasMoreData),
 * then instants, then nextEndInstant as epoch milliseconds, then readings. The Parcel constructor
 * reads back in exactly that order.
 */
package epic.mychart.android.library.trackmyhealth;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A DataContract for responses returned when getting {@link epic.mychart.android.library.trackmyhealth.FlowsheetReading} information
 *
 */
public class GetReadingsResponse implements IParcelable {

    public GetReadingsResponse() {
        readings = new ArrayList<FlowsheetReading>();
    }

    public GetReadingsResponse(Parcel in) {
        // The final readings list is created here, and readList below appends into it.
        readings = new LinkedList<FlowsheetReading>(); // initialize so we don't get NullPointerExceptions
        // dates is already initialised by its field initializer, so readList appends into that
        // final list.
        in.readList(dates, String.class.getClassLoader());
        // Length must match the two booleans written in writeToParcel.
        boolean[] temp = new boolean[2];
        in.readBooleanArray(temp);
        success = temp[0];
        hasMoreData = temp[1];
        in.readList(instants, String.class.getClassLoader());
        // Rebuilt from the milliseconds written by writeToParcel.
        nextEndInstant = new Date(in.readLong());
        in.readList(readings, FlowsheetReading.class.getClassLoader());
    }

    @SuppressWarnings("unchecked")
    private void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
    }

    private void setNextEndInstant(Date date) {
        this.nextEndInstant = date;
    }

    /**
     * Clears and refills the existing final list instead of replacing it, so a list obtained from
     * getReadings stays the live one.
     */
    private void setReadings(List<FlowsheetReading> readings) {
        this.readings.clear();
        this.readings.addAll(readings);
    }

    private void setSuccess(boolean source) {
        success = source;
    }

    /*package*/ Date getNextEndInstant() {
        return nextEndInstant;
    }
    private Date nextEndInstant;

    /*package*/ List<FlowsheetReading> getReadings() { return readings; }
    /**
     * Final, so its contents change only through setReadings or the Parcel constructor.
     */
    private final List<FlowsheetReading> readings;
    private final List<String> dates = new ArrayList<String>();
    private final List<String> instants = new ArrayList<String>();

    /*package*/ boolean getHasMoreData() {return hasMoreData;}
    private boolean hasMoreData;

    /*package*/ boolean getSuccess() {
        return success;
    }
    private boolean success;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(dates);
        // Order here must match the Parcel constructor.
        dest.writeBooleanArray(new boolean[]{success, hasMoreData});
        dest.writeList(instants);
        dest.writeLong(nextEndInstant.getTime());
        dest.writeList(readings);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void parseXml(XmlPullParser parser, String tag) throws IOException, XmlPullParserException
    {
        int event;
        do {
            event = parser.next();
            if(event == XmlPullParser.START_TAG) {
                switch (TextUtils2.cleanString(XmlUtil.getLocalName(parser))) {
                    case "status":
                        setSuccess("SUCCESS".equalsIgnoreCase(parser.nextText()));
                        break;
                    case "hasmoredata":
                        // Boolean.valueOf is true only for "true" in any case; empty or other text
                        // gives false.
                        setHasMoreData(Boolean.valueOf(parser.nextText()));
                        break;
                    case "nextendinstant":
                        String dateString = parser.nextText();
                        // A blank value leaves nextEndInstant unchanged, which is null on a fresh
                        // instance.
                        if (!StringUtils.isBlank(dateString)) {
                            setNextEndInstant(DateUtil.parseInstant(dateString));
                        }
                        break;
                    case "readings":
                        // Collects each "FlowsheetReading" element until the "Readings" end tag,
                        // then replaces the current readings with them.
                        List<FlowsheetReading> response = XmlUtil.parseResultFromParser(parser, "FlowsheetReading", "Readings", FlowsheetReading.class).getResults();
                        setReadings(response);
                        break;
                    case "dates":
                        // Appends each string to dates until the "Dates" end tag; earlier entries
                        // are kept.
                        XmlUtil.readStringList(parser, event, dates, "Dates");
                        break;
                    case "instants":
                        XmlUtil.readStringList(parser, event, instants, "Instants");
                        break;
                    default:
                        break;
                }
            }
        }while (XmlUtil.isInElement(parser, event, tag));
    }

    public static final Parcelable.Creator<GetReadingsResponse> CREATOR = new Parcelable.Creator<GetReadingsResponse>() {
        public GetReadingsResponse createFromParcel(Parcel in) {
            return new GetReadingsResponse(in);
        }

        public GetReadingsResponse[] newArray(int size) {
            return new GetReadingsResponse[size];
        }
    };
}

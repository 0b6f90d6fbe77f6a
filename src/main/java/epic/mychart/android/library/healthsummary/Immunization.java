/*
 * Holds one immunization, meaning its name, id and list of dates, filled either by parsing an XML
 * element or by reading it back from a Parcel. writeToParcel and the Parcel constructor must
 * handle the same fields in the same order: name, id, date count, then the dates as millisecond
 * longs. The inline education source built from it reads the current name and id each time it is
 * asked.
 */
package epic.mychart.android.library.healthsummary;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.inlineeducation.InlineEducationContextProvider;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Immunization extends HealthSummaryItem implements IParcelable {

    /**
     * Raw list of Date values; writeToParcel casts each entry to Date.
     */
    private List dates;
    private String name;
    private String immId;

    /**
     * Empty constructor
     */
    public Immunization(){
        // Starting with an empty list lets writeToParcel call dates.size() on an object that was
        // never parsed.
        this.dates = new ArrayList(0);
    }

    public Immunization(Parcel in){
        this.name = in.readString();
        this.immId = in.readString();
        // The count written by writeToParcel sizes the array, because readLongArray needs an array
        // whose length matches the written one.
        long[] dateArray = new long[in.readInt()];

        in.readLongArray(dateArray);

        this.dates = new ArrayList(dateArray.length);
        for(long l : dateArray){
            this.dates.add(new Date(l));
        }
    }

    /**
     * List of type Date
     * @return A List of Date objects
     */
    public List getDates() {
        return dates;
    }

    /**
     * Returns the ImmId Value
     * @return String value of the ImmId
     */
    public String getImmId() {
        return immId;
    }

    public IInlineEducationSource getInlineEducationSource() {
        return new IInlineEducationSource() {
            @Override
            public boolean isAvailable() {
                // Unavailable when both the name and the id are blank. Otherwise availability
                // depends on whether the provider enables the immunizations type.
                if (StringUtils.isBlank(getName()) && StringUtils.isBlank(getImmId())){
                    return false;
                }
                return InlineEducationContextProvider.getInstance().isTypeEnabled(getType());
            }

            @Override
            public String getId() {
                return getImmId() != null ? getImmId() : "";
            }

            @Override
            public InlineEducationContextProvider.InlineEducationType getType() {
                return InlineEducationContextProvider.InlineEducationType.IMMUNIZATIONS;
            }

            @Override
            public String getDescription() {
                // The name is given as the description only when there is no id, so an item with
                // an id has an empty description.
                return StringUtils.isBlank(getImmId()) ? getName() : "";
            }
        };
    }

    
    /**
     * Sets the list of dates
     * @param dates List of type Date
     */
    public void setDates(List dates) {
        this.dates = dates;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Sets the ImmId value
     * @param immId value to set
     */
    public void setImmId(String immId) {
        this.immId = immId;
    }

    /**
     * Sets the current name
     * @param name value to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the current value of the name field
     * @return String value of the name field
     */
    public String getName() {
        return name;
    }

    public static final Parcelable.Creator<Immunization> CREATOR = new Parcelable.Creator<Immunization>(){
        @Override
        public Immunization createFromParcel(Parcel parcel) {
            return new Immunization(parcel);
        }

        @Override
        public Immunization[] newArray(int i){
            return new Immunization[i];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.name);
        // A null id is written as an empty string, so after a round trip through a Parcel immId is
        // empty rather than null. The blank checks in the education source treat both alike.
        parcel.writeString(this.immId == null ? "" : this.immId);
        // The count is written before the array so the Parcel constructor can size its array.
        parcel.writeInt(this.dates.size());

        long[] dateArray = new long[this.dates.size()];
        int index = 0;
        for(Object o : this.dates){
            dateArray[index] = ((Date)o).getTime();
            index++;
        }
        parcel.writeLongArray(dateArray);
    }

    /**
     * Parses the members of an immunization from XML.
     * @param tag The parser
     * @param namespace The name of the enclosing element
     * @throws java.io.IOException
     * @throws XmlPullParserException
     */
    @Override
    public void parseXml(XmlPullParser tag, String namespace) throws IOException, XmlPullParserException {
        // Reads events until XmlUtil.isInElement reports leaving the element named by namespace.
        // Tag names are compared in lower case, so Name, Dates and ImmId all match, and unknown
        // tags are ignored.
        int eventType = tag.next();
        while( XmlUtil.isInElement( tag, eventType, namespace )){
            if( eventType == XmlPullParser.START_TAG) {
                switch (StringUtils.toLowerNullSafe(XmlUtil.getLocalName(tag))) {
                    case "name":
                        this.setName(tag.nextText());
                        break;
                    case "dates":
                        List<Date> dates = new ArrayList<>();
                        // Collects the text of each dateTime child, parsed by DateUtil, until
                        // isInElement reports leaving the Dates element. The collected list
                        // replaces any dates set earlier.
                        while(XmlUtil.isInElement(tag, eventType, "Dates")){
                            if(eventType == XmlPullParser.START_TAG && XmlUtil.getLocalName(tag).equalsIgnoreCase("dateTime")){
                                dates.add(DateUtil.parseDateTimeString(tag.nextText()));
                            }
                            eventType = tag.next();
                        }
                        this.setDates(dates);
                        break;
                    case "immid":
                        this.setImmId(tag.nextText());
                        break;
                }
            }
            eventType = tag.next();
        }
    }
}

/*
 * Holds one set of vital-sign readings as display strings, filled from XML by parseXml or restored
 * from a Parcel. writeToParcel and the Parcel constructor must list the seven fields in the same
 * order. hasAnyVital and countVitals let callers decide whether there is anything to show and how
 * much.
 */
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Vitals implements IParcelable {
    /**
     * Every field starts as an empty string, which hasAnyVital and countVitals treat as a missing
     * reading.
     */
    private String bloodPressure = "", height = "", pulse = "", resp = "", temperature = "", temperatureSource = "", weight = "";

    public Vitals() {
    }

    public String getBloodPressure() {
        return bloodPressure;
    }

    public String getHeight() {
        return height;
    }

    public String getPulse() {
        return pulse;
    }

    public String getResp() {
        return resp;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getWeight() {
        return weight;
    }

    /**
     * Checks six fields and leaves out temperatureSource, so a source on its own does not count as
     * a vital.
     */
    public boolean hasAnyVital() {
        return !bloodPressure.isEmpty()
                || !height.isEmpty()
                || !pulse.isEmpty()
                || !resp.isEmpty()
                || !temperature.isEmpty()
                || !weight.isEmpty();
    }

    /**
     * Counts the same six fields that hasAnyVital checks, so the result runs from 0 to 6. For
     * example, with only pulse "72" and weight "70 kg" set, the result is 2.
     */
    public int countVitals() {
        int count = 0;
        if (!bloodPressure.isEmpty()) { count++; }
        if (!height.isEmpty()) { count++; }
        if (!pulse.isEmpty()) { count++; }
        if (!resp.isEmpty()) { count++; }
        if (!temperature.isEmpty()) { count++; }
        if (!weight.isEmpty()) { count++; }
        return count;
    }

    public void setBloodPressure(String bloodPressure) {
        this.bloodPressure = bloodPressure;
    }

    public void setHeight(String height){
        this.height = height;
    }

    public void setPulse(String pulse) {
        this.pulse = pulse;
    }

    public void setResp(String resp) {
        this.resp = resp;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public void setTemperatureSource(String temperatureSource) {
        this.temperatureSource = temperatureSource;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public static final Parcelable.Creator<Vitals> CREATOR = new Parcelable.Creator<Vitals>() {
        public Vitals createFromParcel(Parcel in) {
            return new Vitals(in);
        }

        public Vitals[] newArray(int size) {
            return new Vitals[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or reordering a field on
     * one side only would shift every later value into the wrong field.
     */
    public Vitals(Parcel in) {
        bloodPressure = in.readString();
        height = in.readString();
        pulse = in.readString();
        resp = in.readString();
        temperature = in.readString();
        temperatureSource = in.readString();
        weight = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bloodPressure);
        dest.writeString(height);
        dest.writeString(pulse);
        dest.writeString(resp);
        dest.writeString(temperature);
        dest.writeString(temperatureSource);
        dest.writeString(weight);
    }

    /**
     * Child names are compared with equalsIgnoreCase, and unknown children are skipped. Each match
     * consumes its text through nextText, and the loop ends once XmlUtil.isInElement returns false
     * for endTag.
     */
    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException {
        String tag;
        int eventType = xpp.next();
        while(XmlUtil.isInElement(xpp, eventType, endTag)) {
            if(eventType == XmlPullParser.START_TAG) {
                tag = XmlUtil.getLocalName(xpp);
                if (tag.equalsIgnoreCase("BloodPressure")) {
                    setBloodPressure(xpp.nextText());
                } else if (tag.equalsIgnoreCase("Height")) {
                    setHeight(xpp.nextText());
                } else if (tag.equalsIgnoreCase("Pulse")) {
                    setPulse(xpp.nextText());
                } else if (tag.equalsIgnoreCase("Resp")) {
                    setResp(xpp.nextText());
                } else if (tag.equalsIgnoreCase("Temperature")) {
                    setTemperature(xpp.nextText());
                } else if (tag.equalsIgnoreCase("TemperatureSource")) {
                    setTemperatureSource(xpp.nextText());
                } else if (tag.equalsIgnoreCase("Weight")) {
                    setWeight(xpp.nextText());
                }
            }
            eventType = xpp.next();
        }
    }
}

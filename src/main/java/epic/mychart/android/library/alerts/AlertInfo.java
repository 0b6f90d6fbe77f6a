/*
 * Stores alert detail strings under integer codes. The values come either from parseXml, which
 * reads a list of keyvalueofintstring key/value pairs, or from unparceling an instance written
 * earlier. Callers read them through the AlertInfoKey enum, whose integer value is the key into
 * the sparse map. The Parcelable path writes and reads only the values field, so a parceled copy
 * carries the same pairs as the original.
 */
package epic.mychart.android.library.alerts;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.SparseStringArray;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An object for feeding data into alert formats.
 */
public class AlertInfo implements IParcelable {
    /**
     * Maps integer key codes to strings; final, and the public constructor creates it empty so
     * parseXml can add to it directly.
     */
    private final SparseStringArray values;

    public AlertInfo() {
        values = new SparseStringArray();
    }

    /**
     * Restores the map from the parcel; it must mirror writeToParcel, which writes this one
     * parcelable and nothing else.
     */
    protected AlertInfo(Parcel in) {
        values = in.readParcelable(SparseStringArray.class.getClassLoader());
    }

    /**
     * Lets Android rebuild an AlertInfo from a parcel through the protected constructor.
     */
    public static final Parcelable.Creator<AlertInfo> CREATOR = new Parcelable.Creator<AlertInfo>() {
        @Override
        public AlertInfo createFromParcel(Parcel in) {
            return new AlertInfo(in);
        }

        @Override
        public AlertInfo[] newArray(int size) {
            return new AlertInfo[size];
        }
    };

    public String getProviderName() {
        return get(AlertInfoKey.PROVIDER_NAME);
    }

    public String getSubject() {
        return get(AlertInfoKey.SUBJECT);
    }

    public String get(AlertInfoKey key) {
        // Looks up by the enum's integer code, so get(SUBJECT) reads key 7 and
        // get(APP_FORMATTED_DATE) reads key -10.
        return values != null ? values.get(key.getIntValue()) : null;
    }

    public boolean isEmpty() {
        return values.size() == 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the map; what is written here must match the single read in the parcel
        // constructor.
        dest.writeParcelable(this.values, flags);
    }

    @Override
    public void parseXml(XmlPullParser parser, String tagName) throws IOException, XmlPullParserException {
        // Moves past the enclosing element's opening tag so the loop starts on its first child
        // event.
        int event = parser.next();
        // Runs until the parser leaves the element named tagName; only keyvalueofintstring start
        // tags are acted on, and every other event is passed over.
        while (XmlUtil.isInElement(parser, event, tagName)) {
            switch(event) {
                case XmlPullParser.START_TAG:
                    String element = TextUtils2.cleanString(XmlUtil.getLocalName(parser));
                    switch(element) {
                        case "keyvalueofintstring": {
                            // These defaults fail the store check below, so a pair that lacks its
                            // key or its value is dropped.
                            int key = -1;
                            String value = "";

                            // The key must be the very next event after the pair's start tag; any
                            // other event leaves this pair unread.
                            event = parser.next();
                            if (event == XmlPullParser.START_TAG) {
                                element = TextUtils2.cleanString(XmlUtil.getLocalName(parser));
                                // Integer.valueOf throws NumberFormatException for non-numeric key
                                // text, and that exception ends the parse.
                                if (element.equals("key")) {
                                    //We found the key
                                    key = Integer.valueOf(parser.nextText());
                                }
                                // Skips the key's end tag and any text up to the next start tag,
                                // which is expected to be value, or up to the end of the document.
                                do {
                                    event = parser.next();
                                } while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT);
                                if (event == XmlPullParser.START_TAG) {
                                    element = TextUtils2.cleanString(XmlUtil.getLocalName(parser));
                                    if (element.equals("value")) {
                                        //We found the value
                                        value = StringUtils.stripHtml(parser.nextText());
                                    }
                                }
                            }

                            // Keeps only non-negative keys with non-empty values; for example key
                            // 7 with text Hi is stored as SUBJECT, while key -10 is never taken
                            // from XML.
                            if (key > -1 && !TextUtils2.isEmpty(value)) {
                                values.put(key, value);
                            }
                            break;
                        }
                    }
                    break;
            }
            // Steps to the next event; after nextText the parser sits on that element's end tag,
            // so this moves beyond it.
            event = parser.next();
        }
    }

    /**
     * Represents the different key values that alert info can contain.
     */
    public enum AlertInfoKey {
        /**
         * Each number is the key used in the values map; the negative codes, such as
         * APP_FORMATTED_DATE at -10, never come from parseXml, which stores only keys above -1.
         */
        UNKNOWN(0),
        KEY(1),
        NAME(2),
        DATETIME_ISO(3),
        PROVIDER_NAME(4),
        DESCRIPTION(5),
        VISIT_TYPE(6),
        SUBJECT(7),
        DEPARTMENT(8),
        DUE_DATETIME_ISO(9),
        OVERRIDE(10),
        QNR_AVAILABLE_DATE_ISO(11),
        IS_DOT_NET(12),
        TELEMEDICINE_CAN_BEGIN(13),
        SMS_ACTIVE(14),
        ALL_EMAIL_ENABLED(15),
        ALL_TEXT_ENABLED(16),
        EMAIL(17),
        PHONE(18),
        NotificationPreferencesCauses(19),
        NUMBER_OF_DAY(100),
        ACCOUNT(101),
        ACCOUNT_NAME(102),
        GUARANTOR_COUNT(103),
        AMOUNT_DUE(104),
        CREDIT_CARD_LAST_FOUR(105),
        CREDIT_CARD_BRAND(106),
        NUMBER_OF_QNR_DUE_SOON(107),
        IS_OVERDUE(200),
        VIDEO_VISIT_REMOTE_ORGANIZATION_NAME(300),
        VIDEO_VISIT_REMOTE_ORGANIZATION_ID(301),
        APP_FORMATTED_DATE(-10),
        APP_WEBONLY_PATIENT_COUNT(-20),
        APP_WEBONLY_PATIENT_NAMES(-21),
        NOW_ENCOUNTER_CSN(400),
        NUMBER_OF_ENCOUNTER_ALERTS(401),
        IS_USER_INITIATED_ARRIVAL_ALLOWED(500);

        /**
         * Integer key for this constant, fixed when the enum is loaded.
         */
        private final int _value;

        AlertInfoKey(int value) {
            _value = value;
        }

        /**
         * @return The corresponding integer value.
         */
        int getIntValue() {
            // Package-private, so only code in this package turns a key into its map index.
            return _value;
        }
    }
}

/*
 * Holds one block of terms-and-conditions text, which is filled either by parsing XML or by
 * reading it back from a Parcel. parseXml steps the parser forward by one token and keeps that
 * token's text with carriage returns removed. writeToParcel and the Parcel constructor must stay
 * in step, since each handles only the single string. CREATOR rebuilds instances through the
 * Parcel constructor.
 */
package epic.mychart.android.library.prelogin;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.TextUtils2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TermsConditions implements IParcelable
{

    private String text;

    ////// GETTERS AND SETTERS //////
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }


    @Override
    public String toString() {
        return getText();
    }


    @Override
    public void parseXml(XmlPullParser parser, String prefix) throws IOException, XmlPullParserException {
        // Expects the parser to sit on the element's start tag, so that a single next() moves it
        // onto the text content.
        parser.next();
        setText(TextUtils2.removeCarriageReturns(parser.getText()));
    }

    /// PARCELABLE ///

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(text);
    }

    public TermsConditions() {}

    public TermsConditions(Parcel in)
    {
        text = in.readString();
    }

    public static final Parcelable.Creator<TermsConditions> CREATOR
            = new Parcelable.Creator<TermsConditions>() {
        public TermsConditions createFromParcel(Parcel in) {
            return new TermsConditions(in);
        }

        public TermsConditions[] newArray(int size) {
            return new TermsConditions[size];
        }
    };

}

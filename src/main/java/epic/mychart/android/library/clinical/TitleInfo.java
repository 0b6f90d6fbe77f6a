/*
 * Holds the pattern, item and two targets that Goal.getDescription uses to build a goal's display
 * text. parseXml fills them from child elements, and the Parcel constructor reads them in the
 * order writeToParcel writes them, starting with pattern.
 */
package epic.mychart.android.library.clinical;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DictionaryCache;
import epic.mychart.android.library.utilities.StringValidator;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A class representing a Title.
 */
public class TitleInfo implements IParcelable
{
    /**
     * All four stay null until parsed or unparceled. Goal.getDescription switches on pattern,
     * using target1 for "gte", target2 for "lte", and both for "gtlt".
     */
    private String item;
    private String pattern;
    private String target1;
    private String target2;

    @Override
    public int describeContents()
    {
        return 0;
    }

    public String getItem()
    {
        return item;
    }

    public String getPattern()
    {
        return pattern;
    }

    public String getTarget1()
    {
        return target1;
    }

    public String getTarget2()
    {
        return target2;
    }

    public TitleInfo()
    {
        // Default constructor
    }

    /**
     * Parcel order is pattern, item, target1, target2, which differs from the field declaration
     * order, so both sides must change together.
     */
    public TitleInfo(Parcel in)
    {
        pattern = in.readString();
        item = in.readString();
        target1 = in.readString();
        target2 = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(pattern);
        dest.writeString(item);
        dest.writeString(target1);
        dest.writeString(target2);
    }

    public static final Parcelable.Creator<TitleInfo> CREATOR
            = new Parcelable.Creator<TitleInfo>() {
        @Override
        public TitleInfo createFromParcel(Parcel in) {
            return new TitleInfo(in);
        }

        @Override
        public TitleInfo[] newArray(int size) {
            return new TitleInfo[size];
        }
    };

    /**
     * Reads events until DictionaryCache.isInElement reports the end of parentElement. On start
     * tags it matches the cleaned local name against the four lowercase child names and takes each
     * one's text with nextText; unknown children and non-start events are skipped.
     */
    @Override
    public void parseXml(XmlPullParser xpp, String parentElement) throws IOException, XmlPullParserException
    {
        int eventType = xpp.next();
        while (DictionaryCache.isInElement(xpp, eventType, parentElement))
        {
            switch (eventType)
            {
                case XmlPullParser.START_TAG:
                    switch (StringValidator.cleanString(DictionaryCache.getLocalName(xpp)))
                    {
                        case "pattern":
                            pattern = xpp.nextText();
                            break;
                        case "item":
                            item = xpp.nextText();
                            break;
                        case "target1":
                            target1 = xpp.nextText();
                            break;
                        case "target2":
                            target2 = xpp.nextText();
                            break;
                    }
                    break;
            }

            eventType = xpp.next();
        }
    }
}

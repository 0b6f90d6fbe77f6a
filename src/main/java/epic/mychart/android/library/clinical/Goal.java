/*
 * Holds one clinical goal parsed from server XML and carries it between Android components as a
 * Parcelable. parseXml fills the fields from child elements. It hands Readings to DictionaryCache
 * with the Reading class, TitleInfo to its own parser, and Notes to
 * DictionaryCache.readStringList. The Parcel constructor must read fields in the same order
 * writeToParcel writes them. getDescription builds display text from the TitleInfo pattern and
 * targets, and the nested GoalType and ComplianceType enums map server integer codes to constants,
 * falling back to GENERAL and CUSTOM.
 */
package epic.mychart.android.library.clinical;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DictionaryCache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A class representing a Clinical Goal.
 */
public class Goal implements IParcelable
{
    /**
     * Stays an empty string when no GoalID element is parsed, and is the first value written to
     * the parcel.
     */
    private String goalId = "";
    /**
     * Starts as GENERAL, the same constant toGoalType returns for unknown codes, so a missing,
     * blank or unmatched GoalType all end up as GENERAL.
     */
    private GoalType goalType = GoalType.GENERAL;
    /**
     * Final list of Reading objects: parsing and unparceling fill it in place rather than
     * replacing it, and getReadings hands out this same instance.
     */
    private final List readings = new ArrayList();
    private String title = "";
    /**
     * Stays null until a TitleInfo element is parsed or a parcel supplies one; getDescription
     * dereferences it without a check.
     */
    private TitleInfo titleInfo;
    /**
     * Starts as CUSTOM, matching the fallback of toComplianceType for unknown codes.
     */
    private ComplianceType complianceType = ComplianceType.CUSTOM;
    /**
     * Note texts, cleared and refilled from a Notes element and parceled with writeStringList.
     */
    private final List notes = new ArrayList();

    /**
     * Chooses a localized template by the TitleInfo pattern and fills it with the item and
     * targets. It requires titleInfo and its pattern to be non-null, since a switch on a null
     * String throws NullPointerException. For example, pattern "gtlt" with item "Weight", target1
     * "150" and target2 "180" formats wp_goal_gtlt with those three values.
     */
    public String getDescription(Context context) {
        String item = getTitleInfo().getItem();
        // A null or empty item falls back to the goal type's localized name, so a WEIGHT goal with
        // no item uses wp_goal_type_weight.
        if (StringUtils.isNullOrEmpty(item))
        {
            item = getGoalType().getName(context);
        }

        String pattern = getTitleInfo().getPattern();
        switch (pattern)
        {
            case "eq":
                return StringUtils.getStringEscaped(context,
                        R.string.wp_goal_eq,
                        item,
                        getTitleInfo().getTarget1());
            case "neq":
                return StringUtils.getStringEscaped(context,
                        R.string.wp_goal_neq,
                        item,
                        getTitleInfo().getTarget1());
            case "gt":
                return StringUtils.getStringEscaped(context,
                        R.string.wp_goal_gt,
                        item,
                        getTitleInfo().getTarget1());
            // The single-bound "lt" case passes target2, as does "lte"; "eq", "neq", "gt" and
            // "gte" pass target1, and the range patterns pass both targets in order.
            case "lt":
                return StringUtils.getStringEscaped(context,
                        R.string.wp_goal_lt,
                        item,
                        getTitleInfo().getTarget2());
            case "gte":
                return StringUtils.getStringEscaped(context,
                        R.string.wp_goal_gte,
                        item,
                        getTitleInfo().getTarget1());
            case "lte":
                return StringUtils.getStringEscaped(context,
                        R.string.wp_goal_lte,
                        item,
                        getTitleInfo().getTarget2());
            case "gtlt":
                return StringUtils.getStringEscaped(context,
                        R.string.wp_goal_gtlt,
                        item,
                        getTitleInfo().getTarget1(),
                        getTitleInfo().getTarget2());
            case "gtelt":
                return StringUtils.getStringEscaped(context,
                        R.string.wp_goal_gtelt,
                        item,
                        getTitleInfo().getTarget1(),
                        getTitleInfo().getTarget2());
            case "gtlte":
                return StringUtils.getStringEscaped(context,
                        R.string.wp_goal_gtlte,
                        item,
                        getTitleInfo().getTarget1(),
                        getTitleInfo().getTarget2());
            case "gtelte":
                return StringUtils.getStringEscaped(context,
                        R.string.wp_goal_gtelte,
                        item,
                        getTitleInfo().getTarget1(),
                        getTitleInfo().getTarget2());
            // Any pattern not listed above shows the plain title text instead of a template.
            default:
                return getTitle();
        }
    }

    public ComplianceType getComplianceType()
    {
        return complianceType;
    }

    public GoalType getGoalType() {
        return goalType;
    }

    /**
     * Returns the field itself, so changes a caller makes to the list show up in this goal and in
     * what it later writes to a parcel.
     */
    public List getReadings()
    {
        return readings;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public Goal()
    {
        // Default constructor
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Enum codes pass through
     * toGoalType and toComplianceType, so an integer with no matching constant becomes GENERAL or
     * CUSTOM.
     */
    @SuppressWarnings("unchecked")
    public Goal(Parcel in)
    {
        goalId = in.readString();
        goalType = GoalType.toGoalType(in.readInt());
        // Appends into the existing final list, using Reading's class loader so the parceled
        // Reading objects can be recreated.
        in.readList(readings, Reading.class.getClassLoader());
        title = in.readString();
        titleInfo = in.readParcelable(TitleInfo.class.getClassLoader());
        complianceType = ComplianceType.toComplianceType(in.readInt());
        in.readStringList(notes);
    }

    public String getTitle()
    {
        return title;
    }

    public TitleInfo getTitleInfo()
    {
        return titleInfo;
    }

    /**
     * Enums are written by their server codes from getValue, not by ordinal, so the constructor
     * above decodes them with the same lookup used for XML.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(goalId);
        dest.writeInt(goalType.getValue());
        dest.writeList(readings);
        dest.writeString(title);
        dest.writeParcelable(titleInfo, flags);
        dest.writeInt(complianceType.getValue());
        dest.writeStringList(notes);
    }

    public static final Parcelable.Creator<Goal> CREATOR
            = new Parcelable.Creator<Goal>() {
        @Override
        public Goal createFromParcel(Parcel in) {
            return new Goal(in);
        }

        @Override
        public Goal[] newArray(int size) {
            return new Goal[size];
        }
    };

    /**
     * Steps past the opening tag and keeps reading events while DictionaryCache.isInElement
     * reports the parser is still inside parentElement. Only START_TAG events are acted on. Child
     * names are lowercased null-safely before matching, unknown children are skipped, and a field
     * whose element never appears keeps its default.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void parseXml(XmlPullParser xpp, String parentElement) throws IOException, XmlPullParserException
    {
        int eventType = xpp.next();
        while (DictionaryCache.isInElement(xpp, eventType, parentElement))
        {
            switch (eventType)
            {
                case XmlPullParser.START_TAG:
                    switch(StringUtils.toLowerNullSafe(DictionaryCache.getLocalName(xpp))) {
                        case "goalid":
                            goalId = xpp.nextText();
                            break;
                        case "goaltype":
                            // Trimmed text: blank text leaves the default, while non-numeric text
                            // makes Integer.valueOf throw NumberFormatException out of parseXml.
                            // For example " 3 " becomes WEIGHT.
                            String goalTypeStr = xpp.nextText().trim();
                            if (!StringUtils.isNullOrEmpty(goalTypeStr))
                            {
                                goalType = GoalType.toGoalType(Integer.valueOf(goalTypeStr));
                            }
                            break;
                        case "readings":
                            // Clearing first means a repeated Readings element replaces the
                            // earlier readings instead of adding to them.
                            readings.clear();
                            readings.addAll(DictionaryCache.parseResultFromParser(xpp, "Reading", "Readings", Reading.class).getList());
                            break;
                        case "title":
                            title = xpp.nextText();
                            break;
                        case "titleinfo":
                            // The new TitleInfo reads its own children up to the closing TitleInfo
                            // tag before it is assigned here, so this loop resumes after that
                            // element.
                            TitleInfo info = new TitleInfo();
                            info.parseXml(xpp, "TitleInfo");
                            titleInfo = info;
                            break;
                        case "compliancetype":
                            String complianceTypeStr = xpp.nextText().trim();
                            if (!StringUtils.isNullOrEmpty(complianceTypeStr))
                            {
                                complianceType = ComplianceType.toComplianceType(Integer.valueOf(complianceTypeStr));
                            }
                            break;
                        case "notes":
                            // Cleared first so that only the strings from the last Notes element
                            // remain.
                            notes.clear();
                            DictionaryCache.readStringList(xpp, eventType, notes, "Notes");
                            break;
                    }
                    break;
            }
            eventType = xpp.next();
        }
    }

    /**
     * The type of Goal
     */
    public enum GoalType
    {
        /**
         * Each constant pairs a server code with its own getName override that returns a localized
         * display name.
         */
        DIET(1) {
            @Override
            public String getName(Context context) {
                return context.getString(R.string.wp_goal_diet);
            }
        },
        EXERCISE(2) {
            @Override
            public String getName(Context context) {
                return context.getString(R.string.wp_goal_type_exercise);
            }
        },
        WEIGHT(3) {
            @Override
            public String getName(Context context) {
                return context.getString(R.string.wp_goal_type_weight);
            }
        },
        BLOOD_PRESSURE(4) {
            @Override
            public String getName(Context context) {
                return context.getString(R.string.wp_goal_type_bloodpressure);
            }
        },
        RESULT_COMPONENT(5) {
            @Override
            public String getName(Context context) {
                return context.getString(R.string.wp_goal_type_resultcomponent);
            }
        },
        PATIENT_STATED(6) {
            @Override
            public String getName(Context context) {
                return context.getString(R.string.wp_goal_type_patientstated);
            }
        },
        CONTINGENCY(7) {
            @Override
            public String getName(Context context) {
                return context.getString(R.string.wp_goal_type_contingency);
            }
        },
        GENERAL(8) {
            @Override
            public String getName(Context context) {
                return context.getString(R.string.wp_goal_type_general);
            }
        };

        public abstract String getName(Context context);
        public int getValue()
        {
            return _value;
        }

        final int _value;

        GoalType(int value)
        {
            _value = value;
        }

        /**
         * Linear scan over the constants; a code with no match, such as 0 or 9, yields GENERAL
         * rather than null or an exception.
         */
        public static GoalType toGoalType(int val)
        {
            for (GoalType type : GoalType.values())
            {
                if (type.getValue() == val)
                {
                    return type;
                }
            }

            return GENERAL;
        }
    }

    /**
     * Maps server compliance codes to constants; the codes are 1, 2, 3 and 99.
     */
    public enum ComplianceType
    {
        NUMERIC(1),
        TRACK(2),
        IMPROVE(3),
        CUSTOM(99);

        public int getValue()
        {
            return _value;
        }

        final int _value;

        ComplianceType(int value)
        {
            _value = value;
        }

        /**
         * Returns the constant whose code equals val, so 2 gives TRACK, and any unmatched code
         * such as 4 gives CUSTOM.
         */
        public static ComplianceType toComplianceType(int val)
        {
            for (ComplianceType type : ComplianceType.values())
            {
                if (type.getValue() == val)
                {
                    return type;
                }
            }

            return CUSTOM;
        }
    }
}

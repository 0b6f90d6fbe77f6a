/*
 * Holds one allergy parsed from the health summary XML and carries it between components as a
 * Parcelable. parseXml fills the fields from child elements. The parcel constructor and
 * writeToParcel must read and write the same fields in the same order. AllergyType turns the
 * numeric kind into an icon and a spoken label. getInlineEducationSource wraps the live object, so
 * its answers follow whatever the fields hold when it is asked.
 */
package epic.mychart.android.library.healthsummary;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.inlineeducation.InlineEducationContextProvider;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An allergy on the patient's health summary: what the patient is allergic to, its kind, the
 * reactions it causes and the organizations that report it.
 */
public class Allergy implements IParcelable, IHealthSummaryPatientUpdate {

    /** The kind of allergen, which picks the row's icon and spoken label. */
    public enum AllergyType {
        /**
         * The first number is the kind's code in the XML and in parcels. DEFAULT has no spoken
         * label, so its label is 0.
         */
        DEFAULT(0, R.drawable.wp_allergy_default, 0),
        DRUG(1, R.drawable.wp_allergy_drug, R.string.wp_allergy_type_drug),
        FOOD(2, R.drawable.wp_allergy_food, R.string.wp_allergy_type_food),
        ENVIRONMENT(3, R.drawable.wp_allergy_environment, R.string.wp_allergy_type_environment),
        PLANT(4, R.drawable.wp_allergy_plant, R.string.wp_allergy_type_plant),
        ANIMAL(5, R.drawable.wp_allergy_animal, R.string.wp_allergy_type_animal),
        CHEMICAL(6, R.drawable.wp_allergy_chemical, R.string.wp_allergy_type_chemical),
        SYSTEMIC(7, R.drawable.wp_allergy_systemic, R.string.wp_allergy_type_systemic);

        private final int value;
        private final int icon;
        private final int label;

        AllergyType(int value, int icon, int label) {
            this.value = value;
            this.icon = icon;
            this.label = label;
        }

        /** An unknown value is the default kind. */
        public static AllergyType fromValue(int value) {
            for (AllergyType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return DEFAULT;
        }

        public int iconResource() {
            return icon;
        }

        /** The spoken label of the kind, or 0 when it has none. */
        public int accessibilityLabel() {
            return label;
        }
    }

    /**
     * The fields start with defaults, so an allergy whose XML lacks elements still has a kind, a
     * RECONCILED status and empty lists.
     */
    private String allergyId;
    private String name;
    private AllergyType allergyType = AllergyType.DEFAULT;
    private UpdateStatus status = UpdateStatus.RECONCILED;
    private List<String> reactions = new ArrayList<>();
    private List<OrganizationInfo> orgInfos = new ArrayList<>();

    public Allergy() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: two strings, the kind code, the status
     * code, the reactions, then the organizations. Any change must be made on both sides.
     */
    public Allergy(Parcel in) {
        allergyId = in.readString();
        name = in.readString();
        // An unknown kind code read back becomes DEFAULT rather than failing.
        allergyType = AllergyType.fromValue(in.readInt());
        status = UpdateStatus.fromInt(in.readInt());
        // Reads into the lists already created by the field initializers, which run before this
        // constructor body.
        in.readStringList(reactions);
        in.readTypedList(orgInfos, OrganizationInfo.CREATOR);
    }

    public String getAllergyId() {
        return allergyId;
    }

    public String getName() {
        return name;
    }

    public AllergyType getAllergyType() {
        return allergyType;
    }

    public List<String> getReactions() {
        return reactions;
    }

    public List<OrganizationInfo> getOrgInfos() {
        return orgInfos;
    }

    /** Whether another organization reports the allergy; the first organization decides. */
    public boolean isExternalSource() {
        // With no organizations the allergy counts as not external. Organizations after the first
        // are never consulted.
        return !orgInfos.isEmpty() && orgInfos.get(0).isExternal();
    }

    @Override
    public UpdateStatus getUpdateStatus() {
        return status;
    }

    /** Education is looked up by the allergy's id, or by its name when it has none. */
    public IInlineEducationSource getInlineEducationSource() {
        // The anonymous source calls the getters each time, so it reflects later changes to the
        // allergy rather than a snapshot.
        return new IInlineEducationSource() {
            @Override
            public boolean isAvailable() {
                // Education is available only when there is a name or an id to look it up by and
                // ALLERGIES education is turned on.
                if (StringUtils.isBlank(getName()) && StringUtils.isBlank(getAllergyId())) {
                    return false;
                }
                return InlineEducationContextProvider.getInstance().isTypeEnabled(getType());
            }

            @Override
            public String getId() {
                // Null ids and names become empty strings, so the education source never hands out
                // null.
                return getAllergyId() != null ? getAllergyId() : "";
            }

            @Override
            public InlineEducationContextProvider.InlineEducationType getType() {
                return InlineEducationContextProvider.InlineEducationType.ALLERGIES;
            }

            @Override
            public String getDescription() {
                return getName() != null ? getName() : "";
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(allergyId);
        dest.writeString(name);
        // The kind's code is written, not its ordinal, so reordering the constants does not change
        // what a parcel holds.
        dest.writeInt(allergyType.value);
        dest.writeInt(status.getStatus());
        dest.writeStringList(reactions);
        dest.writeTypedList(orgInfos);
    }

    public static final Parcelable.Creator<Allergy> CREATOR = new Parcelable.Creator<Allergy>() {
        @Override
        public Allergy createFromParcel(Parcel source) {
            return new Allergy(source);
        }

        @Override
        public Allergy[] newArray(int size) {
            return new Allergy[size];
        }
    };

    @Override
    public void parseXml(XmlPullParser parser, String namespace) throws IOException, XmlPullParserException {
        // Reads child start tags until XmlUtil reports that the parser has left the element named
        // by the second argument. Tag names are matched case-insensitively.
        for (int eventType = parser.next(); XmlUtil.isInElement(parser, eventType, namespace); eventType = parser.next()) {
            if (eventType == XmlPullParser.START_TAG) {
                switch (XmlUtil.getLocalName(parser).toLowerCase(Locale.US)) {
                    case "id":
                        allergyId = parser.nextText();
                        break;
                    case "name":
                        name = parser.nextText();
                        break;
                    case "type":
                        // A non-numeric type falls back to DEFAULT, the same as an unknown code.
                        try {
                            allergyType = AllergyType.fromValue(Integer.parseInt(parser.nextText().trim()));
                        } catch (NumberFormatException e) {
                            allergyType = AllergyType.DEFAULT;
                        }
                        break;
                    case "status":
                        status = UpdateStatus.fromInt(Integer.parseInt(parser.nextText().trim()));
                        break;
                    case "reactions":
                        // Clearing first means a repeated Reactions element replaces the reactions
                        // rather than appending to them.
                        reactions.clear();
                        XmlUtil.readStringList(parser, eventType, reactions, "Reactions");
                        break;
                    case "orginfo":
                        // The parsed list replaces the old one outright instead of being merged
                        // into it.
                        orgInfos = XmlUtil.parseResultFromParser(parser, "OrganizationInfo", "orgInfo", OrganizationInfo.class).getList();
                        break;
                }
            }
        }
    }
}

/*
 * Carries the result of a message viewers request: a list of MessageViewer entries, a viewer
 * setting, a confidentiality setting, and the account IDs of the signed-in user and of the current
 * patient. The no-argument constructor seeds the two IDs from Session, and parseXml can then
 * replace them and fill the other fields from the XML response. getSortedViewers uses the two IDs
 * to order a copy of the list, with the user first, then the patient, then everyone else. The
 * whole state moves through a Parcel in one fixed order.
 */
package epic.mychart.android.library.messages;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetMessageViewersResponse implements IParcelable {
    private ArrayList viewers;
    private MessageViewerSetting viewerSetting;
    private ConfidentialitySetting confidentialitySetting;
    private String userWpr;
    private String patientWpr;

    public enum MessageViewerSetting {
        UNSPECIFIED(-1),
        NO_VIEWERS(0),
        ALL_VIEWERS(1);

        private final int type;

        MessageViewerSetting(int type) {
            this.type = type;
        }

        /**
         * Linear search over the constants by their integer code: 1 gives ALL_VIEWERS, and a code
         * that matches nothing, such as 7, falls back to NO_VIEWERS, so UNSPECIFIED comes only
         * from -1.
         */
        public static MessageViewerSetting toMessageViewerSetting(int value) {
            for (MessageViewerSetting type : MessageViewerSetting.values()) {
                if (type.getType() == value) {
                    return type;
                }
            }

            // Has NO_VIEWERS as default
            return NO_VIEWERS;
        }

        public int getType() {
            return type;
        }
    }

    public enum ConfidentialitySetting {
        UNSPECIFIED(-1),
        NO(0),
        YES(1);

        private final int type;

        ConfidentialitySetting(int type) {
            this.type = type;
        }

        /**
         * Same lookup as for the viewer setting: 1 gives YES, -1 gives UNSPECIFIED, and an
         * unmatched code such as 5 falls back to NO.
         */
        public static ConfidentialitySetting toConfidentialitySetting(int value) {
            for (ConfidentialitySetting type : ConfidentialitySetting.values()) {
                if (type.getType() == value) {
                    return type;
                }
            }

            // Has NO as default
            return NO;
        }

        public int getType() {
            return type;
        }
    }

    public enum MessageViewerDisplayMode {
        HIDE,
        SPECIFIC_NAMES,
        GENERIC
    }

    /**
     * Reads in the order writeToParcel writes: typed viewer list, viewer setting code,
     * confidentiality code, user ID, patient ID. The codes go back through the lookup methods, so
     * a code with no match comes back as that enum's default constant.
     */
    public GetMessageViewersResponse(Parcel in) {
        viewers = new ArrayList(0);
        in.readTypedList(viewers, MessageViewer.CREATOR);
        viewerSetting = MessageViewerSetting.toMessageViewerSetting(in.readInt());
        confidentialitySetting = ConfidentialitySetting.toConfidentialitySetting(in.readInt());
        userWpr = in.readString();
        patientWpr = in.readString();
    }

    public GetMessageViewersResponse() {
        viewers = new ArrayList(0);
        userWpr = Session.getUserAccountId();
        // patientWpr stays null when Session has no current patient access.
        patientWpr = Session.getCurrentPatientAccess() == null ? null : Session.getCurrentPatientAccess().getAccountId();
    }

    /**
     * Gets the confidentiality setting for the message.
     *
     * @return The confidentiality setting for the message.
     */
    public ConfidentialitySetting getConfidentialitySetting() {
        return confidentialitySetting;
    }

    /**
     * Gets the wpr ID of the selected patient.
     *
     * @return The wpr ID of the selected patient.
     */
    public String getPatientWpr() {
        return patientWpr;
    }

    /**
     * Gets the viewer setting for the message.
     *
     * @return The viewer setting for the message.
     */
    public MessageViewerSetting getViewerSetting() {
        return viewerSetting;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Gets the wpr ID of the authenticated user.
     *
     * @return The wpr ID of the authenticated user.
     */
    public String getUserWpr() {
        return userWpr;
    }

    /**
     * Gets a list of sorted viewers for this response.
     *
     * @return Returns a list of sorted viewers.
     */
    public ArrayList getSortedViewers() {
        return sortViewers(viewers, userWpr, patientWpr);
    }

    /**
     * Scores a viewer 2 when its ID equals the user's ID, otherwise 1 when it equals the patient's
     * ID, otherwise 0; because the user check comes first, a viewer whose ID matches both scores
     * 2.
     */
    private static int computeViewerScore(MessageViewer item, String userWpr, String patientWpr) {
        if (TextUtils2.areEqual(item.getId(), userWpr)) {
            return 2;
        }
        if (TextUtils2.areEqual(item.getId(), patientWpr)) {
            return 1;
        }
        return 0;
    }

    static int scoreViewer(MessageViewer viewer, String userWpr, String patientWpr) {
        return computeViewerScore(viewer, userWpr, patientWpr);
    }

    /**
     * Sorts a new list copied from the input, so the caller's list keeps its order. The comparator
     * subtracts the first viewer's score from the second's, which gives descending scores: with
     * A=0, B=2 and C=1 the result is B, C, A. Collections.sort is stable, so viewers with equal
     * scores keep their input order.
     */
    public static ArrayList sortViewers(ArrayList viewers, final String userWpr, final String patientWpr) {
        ArrayList copyViewers = new ArrayList(viewers);
        Collections.sort(copyViewers, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                MessageViewer viewer1 = (MessageViewer) o1;
                MessageViewer viewer2 = (MessageViewer) o2;

                return scoreViewer(viewer2, userWpr, patientWpr) - scoreViewer(viewer1, userWpr, patientWpr);
            }
        });
        return copyViewers;
    }

    public static final Parcelable.Creator<GetMessageViewersResponse> CREATOR = new Parcelable.Creator<GetMessageViewersResponse>() {
        @Override
        public GetMessageViewersResponse createFromParcel(Parcel in) {
            return new GetMessageViewersResponse(in);
        }

        @Override
        public GetMessageViewersResponse[] newArray(int size) {
            return new GetMessageViewersResponse[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(viewers);
        // Both settings must be non-null here because they are written as their getType codes; in
        // the shown code they are set only by parseXml or the parcel constructor.
        dest.writeInt(viewerSetting.getType());
        dest.writeInt(confidentialitySetting.getType());
        dest.writeString(userWpr);
        dest.writeString(patientWpr);
    }

    @Override
    public void parseXml(XmlPullParser parser, String parentTag) throws IOException, XmlPullParserException {
        int eventType = parser.next();
        while (XmlUtil.isInElement(parser, eventType, parentTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String localName = XmlUtil.getLocalName(parser);

                // A viewers element replaces the contents of the existing list with the
                // MessageViewer items parsed from it, so if the element repeats, only the items
                // from the last one remain.
                if (localName.equalsIgnoreCase("viewers")) {
                    viewers.clear();
                    viewers.addAll(XmlUtil.parseResultFromParser(parser, "MessageViewer", "Viewers", MessageViewer.class).getItems());
                } else if (localName.equalsIgnoreCase("ViewerSetting")) {
                    // The element text is parsed as an integer and mapped through the lookup, so a
                    // code with no matching constant becomes NO_VIEWERS; the confidentiality
                    // setting below works the same way and falls back to NO.
                    viewerSetting = MessageViewerSetting.toMessageViewerSetting(Integer.valueOf(parser.nextText()));
                } else if (localName.equalsIgnoreCase("ConfidentialitySetting")) {
                    confidentialitySetting = ConfidentialitySetting.toConfidentialitySetting(Integer.valueOf(parser.nextText()));
                } else if (localName.equalsIgnoreCase("UserWPR")) {
                    userWpr = parser.nextText();
                } else if (localName.equalsIgnoreCase("PatientWPR")) {
                    patientWpr = parser.nextText();
                }
            }

            eventType = parser.next();
        }
    }
}

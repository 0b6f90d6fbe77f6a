/*
 * Describes one tappable action on a feed card: the target URI, its label, an optional icon key
 * and id, and a numeric type code. The type is always stored as an int, whether Gson fills it from
 * the UriType key or a constructor converts an ActionUriType. getType maps it back to the enum on
 * every read, so an unrecognised code comes back as UNKNOWN instead of failing.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.google.gson.annotations.SerializedName;

public class Action {
    @SerializedName("UriDisplayText")
    private String _displayText;

    @SerializedName("UriIconKey")
    private String _uriIconKey;

    @SerializedName("UriId")
    private String _id;

    @SerializedName("UriType")
    private int _uriType;

    @SerializedName("Uri")
    private String _uri;

    /**
     * This constructor leaves the icon key and id null, while the four-argument constructor sets
     * the id to an empty string.
     */
    public Action(String uri, String displayText, ActionUriType uriType) {
        _uri = uri;
        _displayText = displayText;
        _uriType = ActionUriType.getValue(uriType);
    }

    public Action(String uri, String displayText, ActionUriType uriType, String iconKey) {
        _uri = uri;
        _displayText = displayText;
        _uriType = ActionUriType.getValue(uriType);
        _uriIconKey = iconKey;
        _id = "";
    }

    public String getDisplayText() {
        return _displayText;
    }

    public String getIconKey() {
        return _uriIconKey;
    }

    public String getId() {
        return _id;
    }

    public ActionUriType getType() {
        return ActionUriType.getTypeForInt(_uriType);
    }

    public String getUri() {
        return _uri;
    }

    public enum ActionUriType {
        UNKNOWN(-1),
        REDIRECT(0),
        INVISIBLE_POST(1),
        SOFT_POST(2),
        HARD_POST(3),
        FDI(4),
        PATIENT_SWITCH(998),
        RELOAD(999);

        private final int _value;

        private ActionUriType(int value) {
            _value = value;
        }

        static int getValue(ActionUriType actionUriType) {
            return actionUriType._value;
        }

        /**
         * Uses a linear search over all constants. An unmatched code such as 5 returns UNKNOWN,
         * and since UNKNOWN holds -1, passing -1 also yields UNKNOWN.
         */
        public static ActionUriType getTypeForInt(int typeInt) {
            for (ActionUriType t : ActionUriType.values()) {
                if (t._value == typeInt) {
                    return t;
                }
            }
            return UNKNOWN;
        }
    }
}

package epic.mychart.android.library.prelogin;

/**
 * Enumerates the possible options for a secondary login method
 */
public enum SecondaryLoginMethod {
    /**
     * Unknown secondary login method
     */
    UNKNOWN(0),

    /**
     * Secondary login method will be a passcode
     */
    PASSCODE(1),

    /**
     * Secondary login method will be a biometric
     */
    BIOMETRIC(2);

    private int _value;

    /**
     * _value is the int code that toSecondaryLoginMethod matches against.
     */
    SecondaryLoginMethod(int value) {
        _value = value;
    }

    /**
     * Converts an int to a SecondaryLoginMethod
     * @param value  The int to convert
     * @return  The SecondaryLoginMethod
     */
    public static SecondaryLoginMethod toSecondaryLoginMethod(int value) {
        for (SecondaryLoginMethod method : values()) {
            if (method.getIntValue() == value) {
                return method;
            }
        }

        return UNKNOWN;
    }

    int getIntValue() {
        return _value;
    }
}

/*
 * Maps each paperless billing status to the number the server uses, and getEnum reads the server's
 * text back into a status.
 */
package epic.mychart.android.library.billing;

import java.util.Locale;

/**
 * Whether the patient gets paper statements, is signed up for paperless billing, or has a sign-up
 * waiting to take effect.
 */
public enum PaperlessStatus {
    NotSignedUp(0),
    SignedUp(1),
    Pending(2);

    /**
     * The server's number for this status, which the sign-up request sends.
     */
    private final int value;

    PaperlessStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Reads the server's value: its number or its name (any case). Anything else is null.
     */
    public static PaperlessStatus getEnum(String text) {
        if (text == null) {
            return null;
        }
        // Surrounding spaces are ignored, so " 2 " matches Pending.
        String trimmed = text.trim();
        for (PaperlessStatus status : values()) {
            // Locale.US keeps the lower-casing the same on every device locale. For example,
            // "signedup" gives SignedUp, while "3" matches nothing and gives null.
            if (String.valueOf(status.value).equals(trimmed) || status.name().toLowerCase(Locale.US).equals(trimmed.toLowerCase(Locale.US))) {
                return status;
            }
        }
        return null;
    }
}

/*
 * An InputFilter that refuses any edit touching the protected tail of the text. Android calls
 * filter for each change; returning null accepts the change, while returning the text being
 * replaced leaves the text as it was.
 */
package epic.mychart.android.library.messages;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps the quoted original message at the end of a reply from being edited: a change that reaches
 * into the last protectedLength characters is dropped, while text can still be typed up to them.
 */
public class OriginalMessageInputFilter implements InputFilter {
    private final int protectedLength;

    public OriginalMessageInputFilter(int protectedLength) {
        this.protectedLength = protectedLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // For example, with text of length 100 and protectedLength 30, an edit ending at 71 or
        // later is refused, while one ending at 70 goes through.
        if (dend > dest.length() - protectedLength) {
            // Keep what is there
            return dest.subSequence(dstart, dend);
        }
        return null;
    }
}

package epic.mychart.android.library.messages;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.widget.Toast;

/**
 * This InputFilter shows a Toast when the value would exceed the maxLength, and otherwise
 * filters like a regular {@link InputFilter.LengthFilter} with the same limit.
 */
public class MaxLengthToastFilter extends InputFilter.LengthFilter
{
    private final int maxLength;
    private Toast toast;

    public MaxLengthToastFilter(Context context, int maxLength, String toastText)
    {
        super(maxLength);
        this.maxLength = maxLength;
        toast = Toast.makeText(context, toastText, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        // Net change in length: inserted characters minus replaced ones. Typing 3 characters over
        // a 1-character selection in a 10-character field gives 2, so 12.
        int keep = (end - start) - (dend - dstart);
        int length = dest.length() + keep;

        // Deletions (an empty source) never show the toast; one reused Toast means repeated shows
        // do not stack.
        if (length > maxLength && toast != null && (end - start) != 0)
        {
            toast.show();
        }

        // The parent filter still truncates the input; the toast only tells the user.
        return super.filter(source, start, end, dest, dstart, dend);
    }
}

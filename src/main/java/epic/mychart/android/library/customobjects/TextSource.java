/*
 * Single-method interface that resolves its text against the Context each call receives.
 */
package epic.mychart.android.library.customobjects;

import android.content.Context;

/**
 * Something that gives a displayable text for a context, such as a {@link DisplayText}.
 */
public interface TextSource {
    String getText(Context context);
}

/*
 * Supplies what an icon button shows: its label and an icon, resolved through a Context or given
 * as a bitmap, and whether it is marked unread.
 */
package epic.mychart.android.library.shared.ViewModels;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Display data of a button with an icon and a text.
 */
public interface IconButtonViewModel {
    String getText(Context context);

    Drawable getIconDrawable(Context context);

    Bitmap getIconBitmap();

    boolean isUnread();
}

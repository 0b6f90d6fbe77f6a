package epic.mychart.android.library.springboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * Anything that can go in the springboard implements this interface
 */
interface SpringboardFeature{

    /**
     * Gets the title for the feature.
     * @return The title.
     */
    String getTitle();

    /**
     * Gets the icon for the feature.
     * @param context The context.
     * @return The icon drawable, or null if there is is no icon for this feature.
     */
    Drawable getIcon(Context context);

    /**
     * Gets the number of new items in this feature
     * @return The count of new items.
     */
    int getBadgeCount();

    /**
     * Creates the intent to launch for this feature.
     * @return The intent.
     */
    Intent createIntent(Context context);
}

/*
 * Callback pair that reports either the loaded bitmap or a failure for a person photo load.
 */
package epic.mychart.android.library.api.interfaces;

import android.graphics.Bitmap;

public interface IWPPersonPhotoListener {
    void onBitmapFailedToLoad();

    void onBitmapLoaded(Bitmap bitmap);
}

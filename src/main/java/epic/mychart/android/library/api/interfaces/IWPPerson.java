/*
 * Describes a person who can be viewed as a patient or as a user. It exposes name, nickname,
 * account id, colors, a proxy-subject flag and photo loading that reports back through a listener.
 */
package epic.mychart.android.library.api.interfaces;

import android.content.Context;
import android.graphics.Bitmap;

public interface IWPPerson {
    IWPPatient asPatient();

    IWPUser asUser();

    String getAccountId();

    int getColor(Context context);

    String getName();

    String getNickname();

    Bitmap getPhoto(Context context, boolean forceLoad, IWPPersonPhotoListener listener);

    int getTextColor(Context context);

    boolean isProxySubject();
}

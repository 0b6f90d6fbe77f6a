/*
 * Defines the patient side of a person by joining the person, patient and patient-index contracts
 * into one type, restating their members with @Override. It holds no state. Its one behavior is a
 * default text color that ignores the context it is given. Implementations supply identifiers, a
 * nickname that can include the full name, photo loading through an image listener, web service
 * URLs for each URL type, security-point checks, and setters for nickname, photo, color index and
 * context id.
 */
package epic.mychart.android.library.api.interfaces;

import android.content.Context;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import java.util.List;

public interface IWPPatient extends IWPPerson, IPEPatient, IPEPatientIndex {
    @Override
    List getAlerts();

    @Override
    String getEncryptedIdentifier();

    @Override
    String getFullname();

    @Override
    String getIdentifier();

    @Override
    String getNickname(Context context, boolean includeFullName);

    @Override
    String getNowContextId();

    @Override
    int getPatientIndex();

    @Override
    Bitmap getPhoto(Context context, IImageLoaderListener listener);

    @Override
    Bitmap getPhoto(Context context, boolean forceLoad, IImageLoaderListener listener);

    // Black text by default
    @Override
    default int getTextColor(Context context) {
        // Implementations that don't override this method return this same value for every
        // context.
        return -16777216;
    }

    @Override
    String getWPRID();

    @Override
    String getWebServiceUrl(UrlType urlType);

    @Override
    boolean hasSecurityPoint(String securityPoint);

    @Override
    boolean isAdmitted();

    @Override
    boolean isInED();

    @Override
    void setNowContextId(String nowContextId);

    @Override
    void updateColorIndex(int colorIndex);

    @Override
    void updateNickname(String nickname);

    @Override
    void updatePhoto(Bitmap photo);
}

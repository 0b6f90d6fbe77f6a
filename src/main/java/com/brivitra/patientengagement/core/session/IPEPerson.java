package com.brivitra.patientengagement.core.session;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

/**
 * This Interface defines the public methods and objects that represent a person. Objects that represent a Patient or User must implement this interface.
 */
public interface IPEPerson {

    /**
     * Returns the Identifier of the Person (User or Patient).
     */
    String getIdentifier();

    /**
     * Returns the full name of the Person.
     */
    String getFullname();

    /**
     * Returns the Person's Preferred Name (a.k.a Nickname).
     */
    String getNickname();

    /**
     * Returns the Person's Preferred Name (a.k.a Nickname).
     */
    String getNickname(Context context, boolean shouldMiddleTruncate);

    /**
     * Returns the photo associated to the Patient/User.
     */
    Bitmap getPhoto(Context context, IImageLoaderListener listener);

    /**
     * Returns the photo associated to the Patient/User. The Boolean provides a way to load a default image if there is no user image set or if there is a failure to load the actual image.
     */
    Bitmap getPhoto(Context context, boolean loadDefaultImageOnFailure, IImageLoaderListener listener);

    /**
     * Returns the Web Service URL for the given URL type.
     */
    String getWebServiceUrl(UrlType type);

    /**
     * Sets the nickname of the User/Patient.
     */
    void updateNickname(String nickname);

    /**
     * Sets the photo of the User/patient.
     */
    void updatePhoto(Bitmap bitmap);

    /**
     * Sets the color of the User/Patient. Used to differentiate the two profiles.
     */
    void updateColorIndex(int colorIndex);

    /**
     * Returns the color to be used to differentiate the User/Patient from other Users/Patients.
     */
    int getColor(Context context);

    /**
     * Return the text color to be used next along with getColor, between multiple patient icons.
     */
    default int getTextColor(Context context) {
        // Black is the default for every person whose implementation does not choose a text color
        // to contrast with getColor.
        return Color.BLACK;
    }

    /**
     * The encrypted identifier
     */
    String getEncryptedIdentifier();

    /**
     * Implementations that do not track loading report UNKNOWN.
     */
    default IAuthenticationComponentAPI.FeatureLoadStatus getFeatureLoadStatus() { return IAuthenticationComponentAPI.FeatureLoadStatus.UNKNOWN; }

    /**
     * Implementations that do not know the account ID type report UNKNOWN.
     */
    default IAuthenticationComponentAPI.IDType getAccountIDType() { return IAuthenticationComponentAPI.IDType.UNKNOWN; }
}

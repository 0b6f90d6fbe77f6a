package com.brivitra.patientengagement.authentication.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse;
import com.brivitra.patientengagement.authentication.utilities.RestrictedAccessSession;
import com.brivitra.patientengagement.core.alerts.IPEAlert;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.ErrorUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import java.util.List;

/**
 * Patient view for a restricted access session, read from the login response; edits are not
 * supported.
 */
public class RestrictedAccessPatient implements IPEPatient, IPEPatientIndex {
    private AuthenticateResponse _authResponse;
    private IAuthenticationComponentAPI.IPhonebookEntry _phonebookEntry;
    private Bitmap _photoBitmap;
    private String _wprID;

    public RestrictedAccessPatient(AuthenticateResponse authResponse, IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry){
        _authResponse = authResponse;
        _phonebookEntry = phonebookEntry;
        // The account ID is captured once, so getIdentifier and getWPRID always return the same
        // value.
        _wprID = authResponse.getAccountID();
    }

    /**
     * Asks the hosting application for the FeatureLoadStatus of this patient.
     * @return A report of the FeatureLoadStatus for this patient, or UNKNOWN if there is no hosting application.
     */
    @NonNull
    @Override
    public IAuthenticationComponentAPI.FeatureLoadStatus getFeatureLoadStatus() {
        IAuthenticationComponentHostingApplication application = IAuthenticationComponentHostingApplication.getInstance();
        if ( application == null )
        {
            return IAuthenticationComponentAPI.FeatureLoadStatus.UNKNOWN;
        }
        else {
            // The hosting application owns the status; this patient only reads it.
            return application.getFeatureLoadStatusForPatient(getIdentifier());
        }
    }

    /**
     * @param status The status to update this patient to.
     */
    @Override
    public void updateFeatureLoadStatus(@NonNull IAuthenticationComponentAPI.FeatureLoadStatus status) {
        // no op. we don't want to be setting anything in terms of FeatureLoadStatus
        return;
    }

    /**
     * @param shouldRefresh Should we refresh this value if we are able to.
     * @return Always UNKNOWN for this patient.
     */
    @NonNull
    @Override
    public IAuthenticationComponentAPI.FeatureLoadStatus getFeatureLoadStatus(boolean shouldRefresh) {
        // this is not implemented in this class
        // we do not know the feature load status of this patient when it's created this way
        return IAuthenticationComponentAPI.FeatureLoadStatus.UNKNOWN;
    }

    @NonNull
    @Override
    public IAuthenticationComponentAPI.IDType getAccountIDType() {
        // The ID type is always reported as UNKNOWN here, unlike RestrictedAccessUser, which reads
        // it from the response.
        return IAuthenticationComponentAPI.IDType.UNKNOWN;
    }

    @Override
    @Nullable
    public List<? extends IPEAlert> getAlerts() {
        // Stub: no alerts; returns null rather than an empty list.
        ErrorUtil.throwIfApplicationDisabled();
        return null;
    }

    @Override
    public int getColor(@NonNull Context context) {
        int color;
        IPETheme theme = RestrictedAccessSession.getInstance().getTheme();
        if (theme != null) {
            IPETheme.BrandedColor primaryColor;
            // Pull the correct color for the tile without worrying about people who have no color selected
            switch (_authResponse.getColorIndex()) {
                case 2: primaryColor = IPETheme.BrandedColor.PERSON_COLOR_2; break;
                case 3: primaryColor = IPETheme.BrandedColor.PERSON_COLOR_3; break;
                case 4: primaryColor = IPETheme.BrandedColor.PERSON_COLOR_4; break;
                case 5: primaryColor = IPETheme.BrandedColor.PERSON_COLOR_5; break;
                case 6: primaryColor = IPETheme.BrandedColor.PERSON_COLOR_6; break;
                case 7: primaryColor = IPETheme.BrandedColor.PERSON_COLOR_7; break;
                default: primaryColor = IPETheme.BrandedColor.PERSON_COLOR_1;
            }
            color = theme.getBrandedColor(context, primaryColor);
        } else {
            // Fixed fallback color used when the session has no theme.
            color = Color.parseColor("#258cdb");
        }
        return color;
    }

    @NonNull
    @Override
    public String getEncryptedIdentifier() {
        return _authResponse.getEncryptedAccountID();
    }

    @NonNull
    @Override
    public String getFullname() {
        // Falls back to the legal name when the preferred name is blank.
        if(!StringUtils.isBlank(_authResponse.getName())){
            return _authResponse.getName();
        }
        return _authResponse.getLegalName();
    }

    @NonNull
    @Override
    public String getIdentifier() {
        return _wprID;
    }

    /**
     * Gets the NOW context ID for this patient
     */
    @Nullable
    @Override
    public String getNowContextId() {
        return _authResponse.getNowContextID();
    }

    @NonNull
    @Override
    public String getNickname() {
        // A blank display name falls back to getFullname, which in turn may fall back to the legal
        // name.
        if(!StringUtils.isBlank(_authResponse.getDisplayName())) {
            return _authResponse.getDisplayName();
        }else {
            return getFullname();
        }
    }

    @NonNull
    @Override
    public String getNickname(@NonNull Context context, boolean shouldReplacePronouns) {
        // Returns null even though the method is marked NonNull; callers should use getNickname()
        // instead.
        ErrorUtil.throwIfApplicationDisabled();
        return null;
    }

    @Override
    public int getPatientIndex() {
        // 0 for the account's own patient record, -1 otherwise.
        return _authResponse.isPatient() ? 0 : -1;
    }

    @Override
    @Nullable
    public Bitmap getPhoto(@NonNull Context context, @Nullable IImageLoaderListener imageLoaderListener) {
        // The one-argument form always allows the generated default avatar.
        return getPhoto(context, true, imageLoaderListener);
    }

    @Override
    @Nullable
    public Bitmap getPhoto(@NonNull Context context, boolean allowDefaultAvatarPhoto, @Nullable IImageLoaderListener imageLoaderListener) {
        if(imageLoaderListener != null) {
            // The listener gets the image at once, and the bitmap is built a second time for the
            // return value.
            imageLoaderListener.onImageLoaded(new BitmapDrawable(context.getResources(), getPhotoBitmap(context, allowDefaultAvatarPhoto)), null);
        }
        return getPhotoBitmap(context, allowDefaultAvatarPhoto);
    }

    /**
     * Responsible for providing the photo bitmap or a generated avatar built from it
     * @param allowDefaultAvatarPhoto Build an avatar from the photo, color and nickname of this patient
     */
    private Bitmap getPhotoBitmap(@NonNull Context context, boolean allowDefaultAvatarPhoto) {
        Bitmap photoBitmap;
        if (allowDefaultAvatarPhoto) {
            // The avatar is 150dp wide, turned into pixels for the screen density, e.g. 450px at a
            // density of 3.
            int photoWidthDpi = (int) UiUtil.dpToPx(context, 150.0f);
            // The photo may be null here; the avatar is then built from the color and nickname
            // alone.
            photoBitmap = UiUtil.createAvatarBitmap(context, getPhotoBitmap(), getColor(context), getNickname(), photoWidthDpi);
        } else {
            photoBitmap = getPhotoBitmap();
        }
        return photoBitmap;
    }

    /**
     * Gets the photo bitmap stored locally
     */
    private Bitmap getPhotoBitmap() {
        // Caches the decoded photo so the base64 string is decoded only once.
        if (_photoBitmap != null) {
            return _photoBitmap;
        }

        // If not, try constructing one from our base64 string.
        if (!StringUtils.isBlank(_authResponse.getPhotoBase64())) {
            byte[] decodedBytes = Base64.decode(_authResponse.getPhotoBase64(), Base64.DEFAULT);
            // decodeByteArray returns null for bytes it can't decode, so nothing is cached and
            // decoding is tried again on the next call.
            _photoBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        }

        return _photoBitmap;
    }

    @Override
    public int getTextColor(@NonNull Context context) {
        int textColor;
        IPETheme theme = RestrictedAccessSession.getInstance().getTheme();
        if (theme != null) {
            IPETheme.BrandedColor textColorName;
            // Pull the correct color for the text without worrying about people who have no color selected
            switch (_authResponse.getColorIndex()) {
                case 2: textColorName = IPETheme.BrandedColor.PERSON_TEXT_COLOR_2; break;
                case 3: textColorName = IPETheme.BrandedColor.PERSON_TEXT_COLOR_3; break;
                case 4: textColorName = IPETheme.BrandedColor.PERSON_TEXT_COLOR_4; break;
                case 5: textColorName = IPETheme.BrandedColor.PERSON_TEXT_COLOR_5; break;
                case 6: textColorName = IPETheme.BrandedColor.PERSON_TEXT_COLOR_6; break;
                case 7: textColorName = IPETheme.BrandedColor.PERSON_TEXT_COLOR_7; break;
                default: textColorName = IPETheme.BrandedColor.PERSON_TEXT_COLOR_1;
            }
            textColor = theme.getBrandedColor(context, textColorName);
        } else {
            textColor = Color.parseColor("#3a9be5");
        }
        return textColor;

    }

    @NonNull
    @Override
    public String getWPRID() {
        return _wprID;
    }

    @Nullable
    @Override
    public String getWebServiceUrl(UrlType urlType) {
        // Only Interconnect URLs are known; the response's home URL wins over the phonebook URL.
        if (urlType == UrlType.Interconnect) {
            if (!StringUtils.isBlank(_authResponse.getHomeUrl())) {
                return _authResponse.getHomeUrl();
            } else {
                return _phonebookEntry.getUrl();
            }
        } else {
            return null;
        }
    }

    @Override
    public boolean hasSecurityPoint(@NonNull String s) {
        // Security points are matched exactly against the response's enabled feature list.
        return _authResponse.getFeatureInformation().getEnabledFeatures().contains(s);
    }

    /**
     * [Inpatient] Determines if the patient is currently admitted.
     *
     * @return true if the patient is currently admitted, false otherwise.
     */
    @Override
    public boolean isAdmitted() {
        return _authResponse.isAdmitted();
    }

    /**
     * [Inpatient] Determines if the patient is currently in the Emergency Department
     *
     * @return true if the patient is currently in the Emergency Department, false otherwise.
     */
    @Override
    public boolean isInED() {
        return _authResponse.isInED();
    }


    @Override
    public void setNowContextId(String nowContextId) {
        // Stub: setters only check whether the application is disabled and keep no state.
        ErrorUtil.throwIfApplicationDisabled();
    }

    @Override
    public void updateColorIndex(int colorIndex) {
        ErrorUtil.throwIfApplicationDisabled();
    }

    @Override
    public void updateNickname(String nickname) {
        ErrorUtil.throwIfApplicationDisabled();
    }

    @Override
    public void updatePhoto(Bitmap photo) {
        ErrorUtil.throwIfApplicationDisabled();
    }
}

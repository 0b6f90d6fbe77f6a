/*
 * Holds a provider photo that Gson reads from JSON, either as a Base64 string or as raw bytes,
 * along with a blob resource ticket, and turns that photo into a drawable for display.
 */
package com.brivitra.patientengagement.core.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

/**
 * POJO model used for deserialization of the response from the provider photo web service
 */
class ProviderBlobPhotoResponse {

    @SerializedName("ProviderPhotoBase64")
    private String _providerPhotoBase64;

    @SerializedName("ProviderPhoto")
    private byte[] _providerPhoto;

    @SerializedName("BlobResourceTicket")
    private String _blobResourceTicket;

    /**
     * The Base64 string takes priority over the raw bytes. The method returns null when neither is
     * set, or when the bytes do not decode to an image, because BitmapFactory returns null in that
     * case.
     */
    BitmapDrawable getPhotoDrawable(Context context) {
        byte[] data = null;
        if (!StringUtils.isBlank(_providerPhotoBase64)) {
            data = Base64.decode(_providerPhotoBase64, Base64.DEFAULT);
        } else if (_providerPhoto != null) {
            data = _providerPhoto;
        } else {
            return null;
        }

        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            return null;
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public String getBlobResourceTicket() {
        return _blobResourceTicket;
    }

    public void setProviderPhoto(byte[] providerPhoto){
        _providerPhoto = providerPhoto;
    }

    public boolean hasPhoto() {
        // A zero-length byte array counts as no photo here; getPhotoDrawable would return null for
        // it anyway, because such data decodes to no bitmap.
        return (_providerPhoto != null && _providerPhoto.length > 0) || !StringUtils.isBlank(_providerPhotoBase64);
    }
}

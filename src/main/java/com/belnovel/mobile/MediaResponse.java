/*
 * Gson fills the media field from the reply's "media" key, and it stays null when that key is
 * absent.
 */
package com.belnovel.mobile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belnovel.mobile.record.Media;

/**
 * Server answer to an image upload.
 */
class MediaResponse {
    @Expose @SerializedName("media")
    Media media;
}

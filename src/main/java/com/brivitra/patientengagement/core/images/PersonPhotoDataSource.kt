/*
 * Describes a person's photo for the image cache, keyed by the person's identifier with a
 * "person:" prefix.
 */
package com.brivitra.patientengagement.core.images

import android.graphics.Bitmap

import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.core.utilities.StringUtils

class PersonPhotoDataSource(
    private val person: IPEPerson,
    val blobResourceTicket: String?,
    val localResource: Bitmap?
) : ICacheableImageDataSource {

    override fun getImageURL(): String {
        return "person:" + person.getIdentifier()
    }

    fun hasImageOnBlob(): Boolean {
        // A photo counts as stored on the blob only when the ticket is non-blank.
        return !StringUtils.isBlank(blobResourceTicket)
    }

}

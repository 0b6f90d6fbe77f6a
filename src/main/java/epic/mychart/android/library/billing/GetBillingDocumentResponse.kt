/*
 * Holds a billing document result mapped through Gson SerializedName keys: inline Data bytes, a
 * file extension, a blob resource ticket used for a second fetch, and a decrypted document ID.
 */
package epic.mychart.android.library.billing

import com.google.gson.annotations.SerializedName

/**
 * Response holding a billing document, either as raw data or as a ticket for fetching it.
 */
class GetBillingDocumentResponse(
    @SerializedName("Data") val data: ByteArray?,
    @SerializedName("FileExtension") val fileExtension: String?,
    @SerializedName("BlobResourceTicket") val blobResourceTicket: String?,
    @SerializedName("DecryptedDocID") val decryptedDocID: String?
) {

    /**
     * Equality looks only at blobResourceTicket, so responses with different data but the same
     * ticket, including two null tickets, are equal.
     */
    override fun equals(other: Any?): Boolean {
        return other is GetBillingDocumentResponse
                && blobResourceTicket == other.blobResourceTicket
    }

    override fun hashCode(): Int {
        // A null ticket hashes to 0 through Kotlin's nullable hashCode, which stays consistent
        // with equals.
        return blobResourceTicket.hashCode()
    }

    override fun toString(): String {
        // contentToString lists every byte, so the string grows with the document size.
        return "GetBillingDocumentResponse(data=${data?.contentToString()}, fileExtension=" +
                "$fileExtension, blobResourceTicket=$blobResourceTicket, decryptedDocID=${decryptedDocID})"
    }
}

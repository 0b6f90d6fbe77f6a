package epic.mychart.android.library.testresults;

import com.google.gson.annotations.SerializedName;

/**
 * Response object for blob download web service
 */
public final class GetBlobScanResponse {
    @SerializedName("BlobResourceTicket")
    private String _blobResourceTicket;

    /**
     * Gson maps the "Data" field to a byte array. May be null if the field is absent.
     */
    @SerializedName("Data")
    private byte[] _data;

    @SerializedName("FileExtension")
    private String _fileExtension;

    /**
     * Returns the blob resource ticket
     * @return String The blob resource ticket
     */
    public String getBlobResourceTicket() {
        return _blobResourceTicket;
    }

    /**
     * Returns the byte array data of the blob
     * @return byte[] The data of the blob
     */
    public byte[] getData() {
        return _data;
    }

    /**
     * Gets the file extension of the blob
     * @return The file extension of the blob
     */
    public String getFileExtension() {
        return _fileExtension;
    }
}

package epic.mychart.android.library.personalize;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;

import epic.mychart.android.library.utilities.StreamUtils;

import java.io.ByteArrayOutputStream;

/**
 * An object used to represent a personal photo for serialization.
 */
class PersonalPhoto
{
    @SerializedName("Data")
    private int[] _data;

    @SerializedName("FileType")
    private String _fileType;

    //This keeps a copy of the bitmap, so getBitmap always returns the same instance.
    private transient Bitmap bitmap;

    /**
     * Creates a PersonalPhoto from a Bitmap
     */
    PersonalPhoto(Bitmap bitmap)
    {
        this.bitmap = bitmap;
        this._fileType = "JPG";
        if (bitmap != null)
        {
            ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
            // Compresses at JPEG quality 50, which matches the fixed "JPG" file type set above.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArray);
            byte[] image = byteArray.toByteArray();
            StreamUtils.closeQuietly(byteArray);

            this._data = new int[image.length];
            for (int pos = 0; pos < image.length; pos++)
            {
                // Masks each signed byte to 0-255, so a byte of -1 is sent as 255 rather than -1.
                _data[pos] = image[pos] & 0xFF;
            }
        }
    }

    public Bitmap getBitmap()
    {
        return bitmap;
    }
}

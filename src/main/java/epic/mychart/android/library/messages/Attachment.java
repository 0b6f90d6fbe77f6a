package epic.mychart.android.library.messages;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;
import com.google.gson.annotations.SerializedName;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.AttachmentSource;
import epic.mychart.android.library.utilities.StreamUtils;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Message attachment built three ways: from a local AttachmentSource, from a Parcel, or from
 * server XML. Local attachments carry URIs; remote ones carry raw or Base64 bytes.
 */
public class Attachment implements IParcelable {
    /**
     * Represents the type of the Attachment.
     */
    public enum AttachmentType {
        UNKNOWN(-1),
        IMAGE(0),
        VIDEO(1),
        PDF(2);

        private int _value;

        private AttachmentType(int value) {
            _value = value;
        }

        /**
         * Looks up a type by its numeric value; any value with no match, including one outside -1
         * to 2, yields UNKNOWN.
         */
        public static AttachmentType getEnum(int value) {
            for (AttachmentType type : AttachmentType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }

            return AttachmentType.UNKNOWN;
        }


        public int getValue() {
            return _value;
        }
    }

    /**
     * Compared after cleanString and trim, so entries must stay in the form cleanString produces;
     * "JPG" only matches if cleanString lowercases it.
     */
    private static final String[] imageExtensions = {"jpg", "jpeg", "png", "bmp", "bmpf"};
    private static final String[] videoExtensions = {"mov", "mp4", "3gp", "3gpp"};
    private static final String[] pdfExtensions = {"pdf"};

    @SerializedName("Label")
    private String _label;
    @SerializedName("Data")
    private byte[] _data;
    @SerializedName("BlobResourceTicket")
    private String _blobResourceTicket;
    @SerializedName("FileExtension")
    private String _extension;
    @SerializedName("DcsId")
    private String _dcsId;
    // Base 64 encoded attachment data.
    private String base64Data;

    private String filePath;
    private boolean isLocal = false;
    private Uri contentUri;
    private Uri uri;
    private AttachmentType type = AttachmentType.UNKNOWN;
    private Bitmap bitmap;

    public Attachment() {
    }

    /**
     * The extension is set after the type is copied from the source, and setExtension recomputes
     * the type, so the extension wins over source.getType().
     */
    public Attachment(Context context, AttachmentSource source) {
        isLocal = true;
        type = source.getType();
        contentUri = source.getContentUri();
        setUri(source.getUri(context));
        setExtension(source.getExtension());
        _label = source.getLabel();
        filePath = source.getFilePath();
    }

    /**
     * Read order must match writeToParcel exactly: label, path, extension, local flag, then either
     * the two URIs or the data length, bytes, Base64 string and DcsId.
     */
    protected Attachment(Parcel in) {
        _label = in.readString();
        filePath = in.readString();
        // The type is not parcelled; it is rebuilt here from the extension.
        setExtension(in.readString());
        boolean[] boolArray = new boolean[1];
        in.readBooleanArray(boolArray);
        isLocal = boolArray[0];
        if (isLocal) {
            contentUri = in.readParcelable(Uri.class.getClassLoader());
            setUri(in.readParcelable(Uri.class.getClassLoader()));
        } else {
            // The length written first sizes the array so readByteArray gets a matching buffer.
            _data = new byte[in.readInt()];
            in.readByteArray(_data);
            base64Data = in.readString();
            _dcsId = in.readString();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_label);
        dest.writeString(filePath);
        dest.writeString(_extension);
        // Written as a one-element array because the read side expects a boolean array of length
        // 1.
        dest.writeBooleanArray(new boolean[]{isLocal});
        if (isLocal) {
            dest.writeParcelable(contentUri, flags);
            dest.writeParcelable(uri, flags);
        } else {
            // Null data is written as an empty array, the same as clearData leaves it, which
            // parcels as length 0.
            byte[] data = _data == null ? new byte[0] : _data;
            dest.writeInt(data.length);
            dest.writeByteArray(data);
            // A blank Base64 string is written as "" so the reader always gets a string back.
            dest.writeString(StringUtils.isBlank(base64Data) ? "" : base64Data);
            dest.writeString(_dcsId);
        }
    }

    private void clearData() {
        _data = new byte[0];
    }

    /**
     * Helper function determining if the specified file extension belongs to an image.
     *
     * @param extension The file extension to check.
     * @return True if the extension belongs to an image, false otherwise.
     */
    private boolean isImageExtension(String extension) {
        String cleanExtension = TextUtils2.cleanString(extension).trim();

        for (String imageExtension : imageExtensions) {
            if (cleanExtension.equals(imageExtension)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Helper function determining if the specified file extension belongs to a pdf.
     *
     * @param extension The file extension to check.
     * @return True if the extension belongs to a pdf, false otherwise.
     */
    private boolean isPdfExtension(String extension) {
        String cleanExtension = TextUtils2.cleanString(extension).trim();

        for (String pdfExtension : pdfExtensions) {
            if (cleanExtension.equals(pdfExtension)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Helper function determining if the specified file extension belongs to a video.
     *
     * @param extension  The file extension to check.
     * @return True if the extension belongs to a video, false otherwise.
     */
    private boolean isVideoExtension(String extension) {
        String cleanExtension = TextUtils2.cleanString(extension).trim();

        for (String videoExtension : videoExtensions) {
            if (cleanExtension.equals(videoExtension)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Sets the Uri of the attachment.
     * @param uri The Uri of the attachment.
     */
    private void setUri(Uri uri) {
        this.uri = uri;
    }

    /**
     * Sets the label of the Attachment.
     *
     * @param label The label of the attachment.
     */
    public void setLabel(String label) {
        _label = label;
    }

    /**
     * Sets the file path of the attachment.
     *
     * @param filePath The file path of the attachment.
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Saves the attachment to the local cache.
     * @param context   The current application context.
     */
    public void saveToCacheFile(Context context) {
        // Only images and videos are cached; PDF and UNKNOWN keep their data in memory and no file
        // path is set.
        if ((getType() == AttachmentType.VIDEO) || (getType() == AttachmentType.IMAGE)) {
            // Separators in the label are replaced so the name cannot point into a subdirectory.
            // For example, label "a/b" with extension "JPG" gives "a_b.jpg".
            String fileName = (getLabel() + "." + getExtension().toLowerCase()).replace(File.separatorChar, '_');
            File file = FileUtil.getFile(context, FileUtil.FileType.MYCHART_INTERNAL_CACHE, fileName);
            file.deleteOnExit();

            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(file);
                // Write failures are swallowed, so the path below is still set even if the file is
                // incomplete.
                fileOutputStream.write(getData());
            } catch (Exception e) {
            } finally {
                StreamUtils.closeQuietly(fileOutputStream);
            }
            setFilePath(file.getAbsolutePath());

            // Load the bitmap from the saved file before the raw data is cleared
            getBitmap(context);
            // Must run after getBitmap: the bitmap is built from the file, and afterwards getData
            // returns an empty array unless Base64 data is present.
            clearData();
        }
    }

    /**
     * Gets the blob resource ticket of the attachment.
     *
     * @return The blob resource ticket of the attachment.
     */
    public String getBlobResourceTicket() {
        return _blobResourceTicket;
    }

    /**
     * Gets the Uri of the attachment.
     *
     * @return Returns the Uri of the attachment.
     */
    Uri getUri() {
        return uri;
    }

    /**
     * Gets the data associated with the attachment.
     * @return Returns an array containing all of the data associated with the attachment.
     */
    public byte[] getData() {
        // Base64 data takes priority over raw bytes; it is decoded again on every call, so each
        // call returns a fresh array.
        if (!TextUtils2.isEmpty(base64Data)) {
            return Base64.decode(base64Data, Base64.DEFAULT);
        } else {
            return _data;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Gets the ID associated with the attachment.
     *
     * @return Returns the ID of the attachment.
     */
    public String getDcsId() {
        return _dcsId;
    }

    /**
     * Gets the extension of the attachment.
     *
     * @return Returns the extension of the attachment.
     */
    public String getExtension() {
        return _extension;
    }

    /**
     * Gets the file name of the attachment.
     *
     * @return Returns the file name of the attachment.
     */
    public String getFileName() {
        // Throws if filePath is null. With no '/', the whole path is returned; "/c/x.jpg" gives
        // "x.jpg".
        int lastIndex = filePath.lastIndexOf('/');
        if (lastIndex < 0) {
            return filePath;
        } else {
            return filePath.substring(lastIndex + 1);
        }
    }

    /**
     * Gets the content Uri of the attachment.
     *
     * @return Returns the content Uri of the attachment.
     */
    public Uri getContentUri() {
        return contentUri;
    }

    /**
     * Gets the label of the attachment.
     *
     * @return Returns the label of the attachment.
     */
    public String getLabel() {
        return _label;
    }

    /**
     * Gets the file path of the attachment.
     *
     * @return Returns the file path of the attachment.
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * Gets the bitmap associated with the attachment.
     *
     * @param context   The current application context.
     * @return Returns the bitmap associated with the attachment.
     */
    Bitmap getBitmap(Context context) {
        // The bitmap is cached after the first load. For a type other than IMAGE or VIDEO it
        // returns null and nothing is cached.
        if (bitmap == null) {
            switch (type) {
                case IMAGE:
                    bitmap = StreamUtils.loadImageBitmap(context, filePath);
                    break;
                case VIDEO:
                    bitmap = StreamUtils.loadVideoThumbnail(filePath);
                    break;
                default:
                    return null;
            }
        }

        return bitmap;
    }

    /**
     * Gets the type of the attachment.
     *
     * @return Returns the type of the attachment.
     */
    public AttachmentType getType() {
        return type;
    }

    /**
     * Sets the data for the attachment. The {@code base64Data} field is set to {@code null}.
     *
     * @param data The data for the attachment.
     */
    public void setData(byte[] data) {
        // Clears the Base64 data, because getData would otherwise keep returning it instead of
        // these bytes.
        base64Data = null;
        _data = data;
    }

    /**
     * Sets the attachment extension and attachment type.
     * @param extension The attachment extension.
     */
    public void setExtension(String extension) {
        _extension = extension;

        // This is for setting the AttachmentType
        if (isImageExtension(extension)) {
            type = AttachmentType.IMAGE;
        } else if (isVideoExtension(_extension)) {
            type = AttachmentType.VIDEO;
        } else if (isPdfExtension(_extension)) {
            type = AttachmentType.PDF;
        } else {
            type = AttachmentType.UNKNOWN;
        }
    }

    public static final Parcelable.Creator<Attachment> CREATOR = new Parcelable.Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };

    @Override
    public void parseXml(XmlPullParser parser, String parentTag) throws IOException, XmlPullParserException {
        // Reads child elements until the parent closes. Tag names are matched after cleanString,
        // so the cases must be in that cleaned form; unknown tags are skipped.
        int eventType = parser.next();
        while (XmlUtil.isInElement(parser, eventType, parentTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String localName = TextUtils2.cleanString(XmlUtil.getLocalName(parser));

                switch (localName) {
                    case "label":
                        _label = parser.nextText();
                        break;
                    case "data":
                        _data = StreamUtils.parseByteData(parser.nextText());
                        break;
                    case "fileextension":
                        setExtension(parser.nextText());
                        break;
                    case "dcsid":
                        _dcsId = parser.nextText();
                        break;
                    case "base64data":
                        base64Data = parser.nextText();
                        break;
                }
            }

            eventType = parser.next();
        }
    }
}

package epic.mychart.android.library.messages;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The settings for the attachments for a message.
 */
public class AttachmentSettings implements IParcelable {
    /**
     * Server-sent lists of allowed extensions plus limits on count and size. A limit that fails to
     * parse is stored as 0.
     */
    private final List imageExtensions;
    private final List videoExtensions;
    private int maximumAllowed;
    private long maximumImageSize;
    private long maximumVideoSize;

    public AttachmentSettings(){
        imageExtensions = new ArrayList<String>();
        videoExtensions = new ArrayList<String>();
    }

    /**
     * Read order must match writeToParcel: the two lists, then count, image size and video size.
     */
    protected AttachmentSettings(Parcel in) {
        imageExtensions = in.createStringArrayList();
        videoExtensions = in.createStringArrayList();

        maximumAllowed = in.readInt();
        maximumImageSize = in.readLong();
        maximumVideoSize = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(imageExtensions);
        dest.writeStringList(videoExtensions);
        dest.writeInt(maximumAllowed);
        dest.writeLong(maximumImageSize);
        dest.writeLong(maximumVideoSize);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AttachmentSettings> CREATOR = new Parcelable.Creator<AttachmentSettings>() {
        @Override
        public AttachmentSettings createFromParcel(Parcel in) {
            return new AttachmentSettings(in);
        }

        @Override
        public AttachmentSettings[] newArray(int size) {
            return new AttachmentSettings[size];
        }
    };

    /**
     * True if the message is allowed to have attached images.
     *
     * @return True if the message is allowed to have attached images.
     */
    public boolean hasImageExtensions(){
        return imageExtensions.size() > 0;
    }

    /**
     * True if the message is allowed to have attached videos.
     *
     * @return True if the message is allowed to have attached videos.
     */
    public boolean hasVideoExtensions(){
        return videoExtensions.size() > 0;
    }

    /**
     * Gets the image extensions allowed.
     *
     * @return Returns the image extensions allowed.
     */
    public List getImageExtensions() {
        return imageExtensions;
    }

    /**
     * Gets the video extensions allowed.
     *
     * @return Returns the video extensions allowed.
     */
    public List getVideoExtensions() {
        return videoExtensions;
    }

    /**
     * Gets the maximum number of attachments allowed.
     *
     * @return Returns the maximum number of attachments allowed.
     */
    public int getMaximumAllowed() {
        return maximumAllowed;
    }

    /**
     * Gets the maximum bytes of data a single image attachment is allowed to have.
     *
     * @return Returns the maximum bytes of data a single image attachment is allowed to have.
     */
    public long getMaximumImageSize() {
        return maximumImageSize;
    }

    /**
     * Gets the maximum bytes of data a single video attachment is allowed to have.
     *
     * @return Returns the maximum bytes of data a single video attachment is allowed to have.
     */
    public long getMaximumVideoSize() {
        return maximumVideoSize;
    }

    /**
     * Compares by MIME type, not by text, so extensions with the same MIME type match each other.
     * An extension with no known MIME type is always rejected. Throws if extension is null.
     */
    private boolean isExtensionAllowed(String extension, List allowedExtensions) {

        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String type = mimeTypeMap.getMimeTypeFromExtension(extension.toLowerCase(Locale.US));

        if (type != null) {
            for (Object item : allowedExtensions) {
                if (TextUtils.equals(mimeTypeMap.getMimeTypeFromExtension( ((String) item).toLowerCase(Locale.US)), type)){
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Determines if it is valid to attach an image with a particular extension.
     *
     * @param extension The image extension.
     * @return Returns true if the image with the specified extension can be attached to a message, false otherwise.
     */
    public boolean isImageExtensionAllowed(String extension) {
        return isExtensionAllowed(extension, imageExtensions);
    }

    /**
     * Determines if it is valid to attach a video with a particular extension.
     *
     * @param extension The video extension.
     * @return Returns true if the video with the specified extension can be attached to a message, false otherwise.
     */
    public boolean isVideoExtensionAllowed(String extension) {
        return isExtensionAllowed(extension, videoExtensions);
    }

    /**
     * Sets the maximum number of attachments allowed for a single message.
     *
     * @param maximumAllowed The maximum number of attachments.
     */
    public void setMaximumAllowed(int maximumAllowed) {
        this.maximumAllowed = maximumAllowed;
    }

    /**
     * Sets the maximum data size, in bytes, that an image attachment can be.
     *
     * @param maximumImageSize The maximum data size allowed for image attachments.
     */
    public void setMaximumImageSize(long maximumImageSize) {
        this.maximumImageSize = maximumImageSize;
    }

    /**
     * Sets the maximum data size, in bytes, that a video attachment can be.
     *
     * @param maximumVideoSize The maximum data size allowed for video attachments.
     */
    public void setMaximumVideoSize(long maximumVideoSize) {
        this.maximumVideoSize = maximumVideoSize;
    }


    @Override
    public void parseXml(XmlPullParser parser, String parentTag) throws IOException, XmlPullParserException {
        int eventType = parser.next();
        while (XmlUtil.isInElement(parser, eventType, parentTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String localName = XmlUtil.getLocalName(parser);

                // Tag names are matched ignoring case.
                if(localName.equalsIgnoreCase("MaximumAllowed")){
                    try{
                        setMaximumAllowed(Integer.parseInt(parser.nextText()));
                    } catch(NumberFormatException e){
                        setMaximumAllowed(0);
                    }
                } else if(localName.equalsIgnoreCase("MaximumImageSize")){
                    try{
                        setMaximumImageSize(Long.parseLong(parser.nextText()));
                    } catch(NumberFormatException e){
                        setMaximumImageSize(0);
                    }
                } else if(localName.equalsIgnoreCase("MaximumVideoSize")){
                    try{
                        setMaximumVideoSize(Long.parseLong(parser.nextText()));
                    } catch(NumberFormatException e){
                        setMaximumVideoSize(0);
                    }
                } else if(localName.equalsIgnoreCase("AllowedImageExtensions")){
                    XmlUtil.readStringList(parser, eventType,
                            imageExtensions, "AllowedImageExtensions");
                } else if(localName.equalsIgnoreCase("AllowedVideoExtensions")){
                    XmlUtil.readStringList(parser, eventType,
                            videoExtensions, "AllowedVideoExtensions");

                    // The exact-case "3GP" is matched here, because lastIndexOf uses equals; a
                    // lowercase "3gp" does not add "3GPP". The MIME check above may already treat
                    // both alike.
                    if (videoExtensions.lastIndexOf("3GP") > -1){
                        // Also allow 3GPP whenever 3GP is allowed
                        videoExtensions.add("3GPP");
                    }
                }
            }
            eventType = parser.next();
        }
    }
}

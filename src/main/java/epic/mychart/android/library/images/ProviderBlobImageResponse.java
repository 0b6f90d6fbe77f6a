/*
 * Holds the parsed reply of the provider photo request: a blob ticket, raw photo bytes and a
 * base64 photo string, all read from XML by parseXml. ImageLoader2 checks hasImage and the ticket
 * to decide whether to fetch bytes, may set them with setImageBytes, and then calls
 * toBitmapDrawable. Parcelling writes the byte length, the bytes and the base64 string, in that
 * order; the ticket is not parcelled.
 */
package epic.mychart.android.library.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parsed response of the provider photo blob request.
 */
public class ProviderBlobImageResponse implements IParcelable {
    /**
     * Blob resource ticket; when present without an inline photo, the loader fetches the bytes
     * with it.
     */
    private String ticket;

    private byte[] imageBytes;

    private String base64Photo;

    public static final Parcelable.Creator<ProviderBlobImageResponse> CREATOR = new Parcelable.Creator<ProviderBlobImageResponse>() {
        @Override
        public ProviderBlobImageResponse createFromParcel(Parcel src) {
            return new ProviderBlobImageResponse(src);
        }

        @Override
        public ProviderBlobImageResponse[] newArray(int size) {
            return new ProviderBlobImageResponse[size];
        }
    };

    /**
     * Reads fields in the order writeToParcel writes them: length, bytes, then the base64 string.
     */
    public ProviderBlobImageResponse(Parcel src) {
        int imageBytesSize = src.readInt();
        imageBytes = new byte[imageBytesSize];
        src.readByteArray(imageBytes);
        base64Photo = src.readString();
    }

    public ProviderBlobImageResponse() {
    }

    public String getTicket(){
        return ticket;
    }

    public BitmapDrawable toBitmapDrawable(Context context) {
        byte[] imageBytesToUse;
        // The base64 photo takes precedence over raw bytes when both are set.
        if (!TextUtils2.isEmpty(base64Photo)) {
            imageBytesToUse = Base64.decode(base64Photo, Base64.DEFAULT);
        } else {
            imageBytesToUse = imageBytes;
        }
        // If the bytes are not a decodable image, BitmapFactory returns null and the drawable
        // wraps no bitmap.
        Bitmap srcBmp = BitmapFactory.decodeByteArray(imageBytesToUse, 0, imageBytesToUse.length);
        return new BitmapDrawable(context.getResources(), srcBmp);
    }

    public boolean hasImage() {
        // True when the raw bytes are non-empty or the base64 string is non-blank; the ticket does
        // not count.
        return (imageBytes != null && imageBytes.length > 0) || !StringUtils.isBlank(base64Photo);
    }

    public void setImageBytes(byte[] imageBytes) {
        this.imageBytes = imageBytes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Requires imageBytes to be set, since its length is written first and read back to size
        // the array.
        parcel.writeInt(imageBytes.length);
        parcel.writeByteArray(imageBytes);
        parcel.writeString(base64Photo);
    }

    @Override
    public void parseXml(XmlPullParser xpp, String stopAt) throws IOException, XmlPullParserException {
        // Loops until the parser leaves the stopAt element; other tags are skipped, and a tag that
        // never appears leaves its field null.
        for (int eventType = xpp.next(); XmlUtil.isInElement(xpp, eventType, stopAt); eventType = xpp.next()) {
            if (eventType == XmlPullParser.START_TAG) {
                switch (XmlUtil.getLocalName(xpp)) {
                    case "BlobResourceTicket":
                        this.ticket = xpp.nextText();
                        break;
                    case "ProviderPhoto":
                        this.imageBytes = TextViewUtil.toBytes(xpp.nextText());
                        break;
                    case "ProviderPhotoBase64":
                        this.base64Photo = xpp.nextText();
                        break;
                }
            }
        }
    }
}

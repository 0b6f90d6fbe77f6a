package com.brivitra.patientengagement.core.mychartweb;

import android.app.DownloadManager.Request;
import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.CookieManager;
import android.webkit.URLUtil;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.session.OrganizationContext;

/**
 * The arguments that can be used to download a file through the Android DownloadManager.
 */
public class FileDownloadArgs implements Parcelable {

    /**
     * Required by Parcelable to rebuild instances from a parcel.
     */
    public static final Creator<FileDownloadArgs> CREATOR = new Creator<FileDownloadArgs>() {
        public FileDownloadArgs createFromParcel(Parcel parcel) {
            return new FileDownloadArgs(parcel);
        }

        public FileDownloadArgs[] newArray(int size) {
            return new FileDownloadArgs[size];
        }
    };

    private Uri uri;
    private String userAgent;
    private String contentDisposition;
    private String mimeType;
    /**
     * Kept through parceling only; createDownloadRequest does not use it.
     */
    private long contentLength;

    /**
     * Creates an instance of FileDownloadArgs
     *
     * @param uri The URI of the file to be downloaded.
     * @param userAgent The user agent of the client that will make the request.
     * @param contentDisposition  Content disposition received from HTTP response header
     * @param mimeType The mime type of the file to be downloaded.
     * @param contentLength The content length received from HTTP response header.
     */
    public FileDownloadArgs(Uri uri, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        this.uri = uri;
        this.userAgent = userAgent;
        this.contentDisposition = contentDisposition;
        this.mimeType = mimeType;
        this.contentLength = contentLength;
    }

    private FileDownloadArgs(Parcel parcel) {
        // Uri is itself Parcelable, so its class loader is needed to read it back.
        uri = parcel.readParcelable(Uri.class.getClassLoader());
        userAgent = parcel.readString();
        contentDisposition = parcel.readString();
        mimeType = parcel.readString();
        contentLength = parcel.readLong();
    }

    /**
     * Creates an instance of a Download Request with the FileDownloadArgs properties set.
     *
     * @param context Context, used to apply the MyChart brand name to the request notification.
     * @param organizationContext The organization context, used to apply the MyChart brand name to the request notification.
     *
     * @return the DownloadManager Request with the necessary properties set on it.
     */
    public Request createDownloadRequest(Context context, OrganizationContext organizationContext) {
        // Set up DownloadManager properties.
        Request request = new Request(uri);
        // Sends the WebView's cookies for this url so the download runs in the same signed-in
        // session. The uri must be non-null here.
        request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(uri.toString()));
        request.addRequestHeader("User-Agent", userAgent);
        // Notification stays visible during the download and after it completes.
        request.setNotificationVisibility(Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The description is set only when the organization is known, since it needs the brand
        // name.
        if (organizationContext != null && organizationContext.getOrganization() != null) {
            request.setDescription(context.getString(R.string.wp_core_mychartweb_download_description, organizationContext.getOrganization().getMyChartBrandName()));
        }
        // Derives a file name for the notification title from the url, content disposition and
        // mime type.
        request.setTitle(URLUtil.guessFileName(uri.toString(), contentDisposition, mimeType));
        request.setMimeType(mimeType);
        return request;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The field order here must match the parcel constructor.
        parcel.writeParcelable(uri, flags);
        parcel.writeString(userAgent);
        parcel.writeString(contentDisposition);
        parcel.writeString(mimeType);
        parcel.writeLong(contentLength);
    }

}

/*
 * Gathers the path, size in KB, upper-case extension and display name of a stored file when an
 * attachment source is built, then serves them through getters and several alias getters. Metadata
 * comes from a query on the file's Uri when that query returns a cursor, and otherwise from the
 * java.io.File itself. Uris are not cached: each call asks the StoredFile again, using the
 * application context kept at construction when no context is passed.
 */
package epic.mychart.android.library.customobjects;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import epic.mychart.android.library.messages.Attachment;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.TextUtils2;

import java.io.File;
import java.util.Locale;

/**
 * Object that represents file information for an attachment.
 */
public class AttachmentSource {
    /**
     * Constructor that saves file information from a StoredFile object.
     */
    public AttachmentSource(Context context, StoredFile storedFile) {
        setStoredFile(storedFile);
        // The application context is preferred so this object does not hold on to an Activity past
        // its life; the no-argument Uri getters use it later.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;

        // The caller's context is used for the query, and a null cursor sends the code to the
        // plain File branch.
        Cursor cursor = DeviceUtil.queryFileMetadata(storedFile.getFileUri(), context);

        if (cursor != null) {
            setPath(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)));
            // Integer division truncates, so 1536 bytes gives 1 and anything under 1024 bytes
            // gives 0.
            setSizeKb(cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE)) / 1024L);

            String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);

            // The display name is read only when the MIME type maps to an extension; otherwise
            // extension and display name keep their empty defaults.
            if (!TextUtils2.isEmpty(extension)) {
                setExtension(extension.toUpperCase(Locale.US));

                setDisplayName(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME)));
                if (TextUtils2.isEmpty(getDisplayName())) {
                    setDisplayName(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE)));
                }
            }

            // The cursor is closed only in this branch, after all columns have been read.
            cursor.close();
        } else {
            File file = storedFile.getFile();
            setPath(file.getPath());

            String fullName = file.getName();
            // The extension is the text after the last dot, so "scan.final.pdf" gives "PDF". A
            // name with no dot leaves the extension empty, and a name ending in a dot yields an
            // empty extension.
            int dot = fullName.lastIndexOf(".");
            setDisplayName(fullName);
            if (dot > -1 && dot < fullName.length()) {
                setExtension(fullName.substring(dot + 1).toUpperCase(Locale.US));
            }
            setSizeKb(file.length() / 1024L);
        }
    }

    private StoredFile storedFile;
    /** Kept to make the content Uri for callers that have no context at hand. */
    private final Context context;
    private String path = "";
    /**
     * Holds -1 until the constructor sets a size; both branches set it.
     */
    private long sizeKb = -1;
    private String extension = "";
    private String displayName = "";
    /**
     * Not derived from the file; it stays null until setAttachmentType is called.
     */
    private Attachment.AttachmentType attachmentType;

    private void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    private void setExtension(String extension) {
        this.extension = extension;
    }

    private void setStoredFile(StoredFile storedFile) {
        this.storedFile = storedFile;
    }

    private void setPath(String path) {
        this.path = path;
    }

    private void setSizeKb(long sizeKb) {
        this.sizeKb = sizeKb;
    }

    public Uri getUri(Context context) {
        return storedFile.getContentUri(context);
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getExtension() {
        return extension;
    }

    public String getPath() {
        return path;
    }

    public Uri getFileUri() {
        return storedFile.getFileUri();
    }

    public long getSizeKb() {
        return sizeKb;
    }

    public Attachment.AttachmentType getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(Attachment.AttachmentType attachmentType) {
        this.attachmentType = attachmentType;
    }

    //region Names callers use
    /** The FileProvider Uri of the file, made with the context given at construction. */
    public Uri getUri() {
        return getUri(context);
    }

    public Uri getContentUri() {
        return getUri(context);
    }

    public Attachment.AttachmentType getType() {
        return attachmentType;
    }

    public String getLabel() {
        return displayName;
    }

    public String getFilePath() {
        return path;
    }

    /** The size in KB, as {@link #getSizeKb()}. */
    public long getFileSize() {
        return sizeKb;
    }
    //endregion
}

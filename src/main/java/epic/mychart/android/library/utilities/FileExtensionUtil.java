package epic.mychart.android.library.utilities;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.MimeTypeMap;

/**
 * Utility for determining the file extension of a file located by a {@link Uri}.
 */
public final class FileExtensionUtil
{
    private FileExtensionUtil(){ }

    /**
     * Get the file extension for the file located by the given {@link Uri}.
     * Checks the mimetype of the file to determine the file extension.
     * Failing that, looks at the file name.
     * If all else fails, uses the original Uri passed in to extract the extension.
     * @param context the context used to query the content
     * @param uri the location of the file
     * @return the file extension, or an empty string if it could not be determined.
     */
    public static String getFileExtension(Context context, Uri uri)
    {
        // Starts empty so each fallback below can test it with isEmpty; the mime lookup may also
        // set it to null, which isEmpty covers.
        String fileExtension = "";
        Cursor cursor = DeviceUtil.getCursorForUri(uri, context);

        if (cursor != null)
        {
            // A cursor row whose provider has no mime_type column returns -1 here, so that lookup
            // is skipped.
            int columnIndex = cursor.getColumnIndex("mime_type");
            if (columnIndex >= 0)
            {
                String type = cursor.getString(columnIndex);
                fileExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
            }

            if (TextUtils2.isEmpty(fileExtension))
            {
                int fileNameColumnIndex = cursor.getColumnIndex("_display_name");
                if (fileNameColumnIndex >= 0)
                {
                    String fileName = cursor.getString(fileNameColumnIndex);
                    if (!TextUtils2.isEmpty(fileName))
                    {
                        int periodIndex = fileName.lastIndexOf(".");
                        // The period must be neither the first nor the last character, so
                        // ".bashrc" and "report." give no extension, while "a.pdf" gives "pdf".
                        if (periodIndex > 0 && periodIndex < fileName.length() - 1)
                        {
                            fileExtension = fileName.substring(periodIndex + 1);
                        }
                    }
                }
            }

            // The cursor is closed only on this path; an exception thrown above would leave it
            // open.
            cursor.close();
        }

        if (TextUtils2.isEmpty(fileExtension))
        {
            // The last fallback reads the extension from the Uri text itself, for Uris with no
            // queryable name or type.
            fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        }

        // cleanString turns a null from the lookups into a string that can be trimmed, so the
        // result is never null.
        return TextUtils2.cleanString(fileExtension).trim();
    }
}

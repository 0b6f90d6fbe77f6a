/*
 * Writes a Bitmap as a PNG file, either to a newly named file in the app's private files directory
 * or to a timestamp-named file in the shared DCIM folder. Both methods log errors instead of
 * throwing them, and flush and close their stream in a finally block.
 */
package com.belnovel.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

public class BitmapUtil {

    private static final String LOG_TAG = "Module7Interface";

    protected static final String FILE_OUTPUT_PREFIX = "vsnap";

    /**
     * Returns the saved file, or null when opening or compressing throws before the File object is
     * built.
     */
    public static File saveBitmapToPrivateStorage(Context context, Bitmap imageBitmap) {
        File imageFile = null;
        String imageFileName = "";
        FileOutputStream fileOutputStream = null;

        imageFileName = UUID.randomUUID().toString() + ".png";
        // Draws random UUID names until one is not among the app's existing private files, so no
        // existing file is overwritten.
        while (Arrays.asList(context.fileList()).contains(imageFileName))  {
            imageFileName = UUID.randomUUID().toString() + ".png";
        }

        try {
            fileOutputStream = context.getApplicationContext().openFileOutput(imageFileName , context.MODE_PRIVATE);
            // Quality 100 is passed, but PNG is lossless, so this setting does not change the
            // output.
            imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            imageFile = new File(context.getFilesDir(), imageFileName);
        } catch (Exception ee) {
            BelnovelLog.e(ee);
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                }
            } catch (Exception ee) {
                BelnovelLog.e(LOG_TAG, "silly out close error");
                BelnovelLog.e(ee);
            }
        }

        return imageFile;
    }

    public static void saveBitmapToStorage(Bitmap imageBitmap, String fileTimeStamp) {
        if (imageBitmap == null) {
            return;
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The whole PNG is encoded in memory first; the file is then opened and the bytes written
        // in one call.
        imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);

        // The name is vsnap-<fileTimeStamp>.png in the public DCIM folder; reusing a timestamp
        // overwrites the earlier file.
        File imageFile = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM),
                FILE_OUTPUT_PREFIX + "-" + fileTimeStamp + ".png");

        OutputStream outputStream = null;
        try {
            outputStream = new BufferedOutputStream(new FileOutputStream(imageFile));
            outputStream.write(bytes.toByteArray());
        } catch (Exception e) {
            BelnovelLog.e(e);
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }
            } catch (Exception ee) {
                BelnovelLog.e(LOG_TAG, "silly out close error");
                BelnovelLog.e(ee);
            }
        }
    }
}

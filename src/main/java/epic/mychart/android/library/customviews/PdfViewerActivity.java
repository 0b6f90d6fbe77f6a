/*
 * Writes PDF bytes to a fresh file in the app cache, then builds a ComponentActivity intent around
 * a PdfFragment pointing at that file's Uri and retargets it to this class. Any IOException while
 * creating or writing the file makes the builder return null, so callers must check for it. The
 * banner variant only chooses the title and then delegates.
 */
package epic.mychart.android.library.customviews;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brivitra.patientengagement.core.pdfviewer.PdfFragment;

import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.utilities.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows a PDF document in the PDF viewer, which deletes the document's file once it is shown.
 */
public class PdfViewerActivity extends ComponentActivity {

    /**
     * @return A new empty file for a PDF in the app's cache.
     */
    public static File createTempFile(Context context) throws IOException {
        // Each call makes a uniquely named file, for example document123.pdf, so concurrent
        // documents do not overwrite each other.
        return File.createTempFile("document", ".pdf", context.getCacheDir());
    }

    /**
     * @return An intent that shows the PDF, or null if it could not be written to a file.
     */
    public static Intent createIntent(Context context, byte[] pdfBytes, String title, boolean canShare, boolean canPrint, String documentId) {
        FileOutputStream stream = null;
        try {
            // The bytes are fully written before the intent referencing the file is built, so the
            // viewer never sees a partly written document.
            File file = createTempFile(context);
            stream = new FileOutputStream(file);
            stream.write(pdfBytes);
            Intent intent = ComponentActivity.createIntent(context, PdfFragment.newInstance(Uri.fromFile(file), title, true));
            // Replaces the class chosen by ComponentActivity.createIntent, so this activity opens
            // while keeping the fragment setup that call added.
            intent.setClass(context, PdfViewerActivity.class);
            return intent;
        } catch (IOException ex) {
            // A failure here is reported only as a null intent, and the cause is dropped.
            return null;
        } finally {
            // Runs on success and on failure alike, closing the stream after the bytes are written
            // or after the exception.
            StreamUtils.closeQuietly(stream);
        }
    }

    /**
     * @return An intent that shows the PDF with the banner text as its title.
     */
    public static Intent createIntentWithBanner(Context context, byte[] pdfBytes, String title, boolean canShare, boolean canPrint,
                                                String documentId, String banner) {
        // A null or empty banner falls back to the title. For example, banner "" with title
        // "Statement" gives "Statement", and banner "Updated" gives "Updated".
        return createIntent(context, pdfBytes, banner == null || banner.isEmpty() ? title : banner, canShare, canPrint, documentId);
    }
}

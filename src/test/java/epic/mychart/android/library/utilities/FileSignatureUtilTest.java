/*
 * Writes chosen bytes into temporary attachment files and checks FileSignatureUtil against them. A
 * file passes only when its leading bytes match the signature of one of the allowed type names,
 * and types with no known signature skip the check. The attachment helper builds each file fresh,
 * so the tests share no files.
 */
package epic.mychart.android.library.utilities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.file.FileUtil.FileType;

import epic.mychart.android.library.customobjects.AttachmentSource;
import epic.mychart.android.library.customobjects.StoredFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

/** The attachment check that a file's first bytes match an allowed type before it is sent. */
@RunWith(RobolectricTestRunner.class)
public class FileSignatureUtilTest {

    /**
     * FileOutputStream.write(int) keeps the low eight bits of each value, so values above 127 are
     * written as single bytes. The extension sets the file's claimed type.
     */
    private static AttachmentSource attachment(String extension, int... bytes) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StoredFile file = new StoredFile(context, FileType.MYCHART_EXTERNAL_TEMPORARY, extension);
        try (FileOutputStream out = new FileOutputStream(file.getFile())) {
            for (int b : bytes) {
                out.write(b);
            }
        }
        return new AttachmentSource(context, file);
    }

    @Test
    public void firstBytesMustMatchAnAllowedType() throws Exception {
        AttachmentSource png = attachment("png", 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A, 0);
        // The same bytes pass when PNG is in the allowed list and fail when only JPG is.
        assertTrue(FileSignatureUtil.hasValidSignature(png, Arrays.asList("JPG", "PNG")));
        assertFalse(FileSignatureUtil.hasValidSignature(png, Collections.singletonList("JPG")));

        // A renamed file keeps its real bytes: JPEG content called .png is no PNG.
        AttachmentSource renamed = attachment("png", 0xFF, 0xD8, 0xFF, 0xE0, 0, 0, 0, 0);
        assertFalse(FileSignatureUtil.hasValidSignature(renamed, Collections.singletonList("PNG")));

        // MP4's "ftyp" stands at byte 4, not at the start.
        AttachmentSource mp4 = attachment("mp4", 0, 0, 0, 0x18, 0x66, 0x74, 0x79, 0x70, 0x6D);
        assertTrue(FileSignatureUtil.hasValidSignature(mp4, Collections.singletonList("MP4")));
        // A four-byte file cannot hold the marker at byte 4, so it fails even though it begins
        // with those same four bytes.
        AttachmentSource shortFile = attachment("mp4", 0x66, 0x74, 0x79, 0x70);
        assertFalse(FileSignatureUtil.hasValidSignature(shortFile, Collections.singletonList("MP4")));
    }

    @Test
    public void typesWithoutKnownSignatureSkipTheCheck() throws Exception {
        // Skipping depends on the type alone: txt is skipped, while a gif is checked even though
        // it holds only three bytes.
        assertTrue(FileSignatureUtil.shouldSkipSignatureCheck(attachment("txt", 'h', 'i')));
        assertFalse(FileSignatureUtil.shouldSkipSignatureCheck(attachment("gif", 'G', 'I', 'F')));
    }
}

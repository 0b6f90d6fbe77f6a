/*
 * Stand-in for the device's PDF renderer (android.graphics.pdf.PdfRenderer, native on a phone), which
 * Robolectric does not have: a Robolectric shadow that reads the document's pages (how many, each one's
 * MediaBox size in points) from its file and draws each page as a plain white sheet. What is not a PDF
 * is refused with an IOException, as the device's renderer does. A job test that opens a PDF installs it (@Config(shadows = ...)).
 */
package epic.mychart.android.start;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(PdfRenderer.class)
public class DevicePdfRenderer {

    private static final Pattern OBJECT = Pattern.compile("\\d+\\s+\\d+\\s+obj(.*?)endobj", Pattern.DOTALL);
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
    private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[\\s*(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s*\\]");

    @RealObject
    private PdfRenderer real;
    /** Each page's width and height in points. */
    private final List<int[]> pages = new ArrayList<>();

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        // The descriptor stays the caller's to close.
        String pdf = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(), StandardCharsets.ISO_8859_1);
        if (!pdf.startsWith("%PDF-")) {
            throw new IOException("file not in PDF format or corrupted");
        }
        int[] inherited = size(pdf, new int[]{612, 792});
        Matcher object = OBJECT.matcher(pdf);
        while (object.find()) {
            if (PAGE.matcher(object.group(1)).find()) {
                pages.add(size(object.group(1), inherited));
            }
        }
    }

    private static int[] size(String text, int[] otherwise) {
        Matcher box = MEDIA_BOX.matcher(text);
        return box.find() ? new int[]{Math.round(Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1))),
                Math.round(Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2)))} : otherwise;
    }

    @Implementation
    protected int getPageCount() {
        return pages.size();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        // The platform renderer also throws IllegalStateException while another page is still
        // open; this stub allows several open pages at once.
        if (index < 0 || index >= pages.size()) {
            throw new IllegalArgumentException("Invalid page index");
        }
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class, ClassParameter.from(PdfRenderer.class, real),
                ClassParameter.from(int.class, index));
    }

    /**
     * This does nothing here, whereas the platform renderer closes the descriptor it was given and
     * throws if it is used after closing.
     */
    @Implementation
    protected void close() {
    }

    /** A page of the document: its size, drawn as a white sheet. */
    @Implements(PdfRenderer.Page.class)
    public static class DevicePage {
        private int index;
        private int[] size;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            this.index = index;
            this.size = ((DevicePdfRenderer) Shadow.extract(renderer)).pages.get(index);
        }

        @Implementation
        protected int getIndex() {
            return index;
        }

        @Implementation
        protected int getWidth() {
            return size[0];
        }

        @Implementation
        protected int getHeight() {
            return size[1];
        }

        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
            // The clip, transform and mode are ignored, and the page's content is never drawn,
            // only white.
            destination.eraseColor(Color.WHITE);
        }

        @Implementation
        protected void close() {
        }
    }
}

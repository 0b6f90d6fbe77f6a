package com.brivitra.patientengagement.pdfviewer.pdf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.opengl.GLES10;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;

import com.brivitra.patientengagement.pdfviewer.utilities.BitmapCache;
import com.brivitra.patientengagement.pdfviewer.utilities.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * This file represents a PDF on the local device. It is intended to be set in a PdfView via setPdfFile.
 * <p>
 * However, it can be used separately. Simply initialize with a file, and then call getPages(int, int) to get a Bitmap of an arbitrary page in the PDF.
 */
public class PdfFile {
    /**
     * Private copy of the source file in the cache directory. All rendering reads this copy, not
     * the caller's file.
     */
    private File tempFile;
    private int pageCount;
    private boolean passwordProtected;
    private BitmapCache cache;
    private Context context;

    /**
     * The page count is read from the copy right away. If the copy fails, the page count is 0 and
     * isValid returns false.
     */
    public PdfFile(Context context, File file) {
        try {
            tempFile = File.createTempFile("PDF", null, context.getCacheDir());
            FileUtils.copy(file, tempFile);
        } catch (IOException e) {
            // copy failures are ignored here
        }

        loadPageCount();
        cache = new BitmapCache();

        // context is assigned after loadPageCount. The synchronous getPages casts it to Activity
        // to read display metrics, so only an Activity context can render.
        this.context = context;
    }

    /**
     * Behaves like {@link PdfFile#getPages(int pageStart, int pageEnd)}, but runs asynchronously.
     *
     * @param pageStart The index of the page to start at.
     * @param pageEnd   The index of the page to finish at (exclusive).
     * @param listener  The listener to call when the pages are loaded, null if you don't care about the result.
     * @return The running task, or null if the range is empty or out of bounds.
     */
    public AsyncTask getPages(int pageStart, int pageEnd, OnPagesLoadListener listener) {
        // An empty range yields no task. Reversed bounds are swapped, so (5, 2) loads pages 2 to
        // 4.
        if (pageStart == pageEnd) {
            return null;
        } else if (pageStart > pageEnd) {
            return getPages(pageEnd, pageStart, listener);
        } else if (pageStart < 0 || pageStart >= pageCount || pageEnd > pageCount || !tempFile.exists()) {
            return null;
        }

        AsyncTask<Integer, Void, Bitmap[]> task = new AsyncTask<Integer, Void, Bitmap[]>() {
            @Override
            protected Bitmap[] doInBackground(Integer... integers) {
                // The synchronous overload is synchronized, so concurrent tasks render one at a
                // time.
                return PdfFile.this.getPages(integers[0], integers[1]);
            }

            @Override
            protected void onPostExecute(Bitmap[] bitmaps) {
                if (listener != null) {
                    listener.onPagesLoaded(bitmaps);
                }
            }
        };

        // Runs on AsyncTask's default executor. The listener is called on the main thread.
        return task.execute(pageStart, pageEnd);
    }

    /**
     * Load a range of pages in the PDFs.
     *
     * @param pageStart The index of the page to start at.
     * @param pageEnd   The index of the page to finish at (exclusive).
     * @return An array of bitmaps representing the pages in the PDF.
     */
    public synchronized Bitmap[] getPages(int pageStart, int pageEnd) {
        if (pageStart == pageEnd) {
            //If they are the same it doesn't make sense to return an array
            return null;
        } else if (pageStart > pageEnd) {
            return getPages(pageEnd, pageStart);
        } else if (pageStart < 0 || pageStart >= pageCount || pageEnd > pageCount) {
            return null;
        }

        // Slots stay null if rendering throws partway through, because the exception is swallowed
        // and the partial array is still returned.
        Bitmap[] result = new Bitmap[pageEnd - pageStart];

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)context)
                .getWindowManager()
                .getDefaultDisplay()
                .getMetrics(metrics);

        int maxTextureSize = maxTextureSize();

        // A fresh descriptor and renderer are opened for each call and always closed in finally.
        // Pages already in the cache still pay this cost.
        ParcelFileDescriptor fd = null;
        PdfRenderer renderer = null;

        try {
            fd = openDescriptor();
            renderer = openRenderer(fd);

            for (int i = 0; i < result.length; i++) {
                int page = i + pageStart;
                String name = pageKey(page);
                Bitmap bitmap = cache.get(name);
                if (bitmap == null) {
                    PdfRenderer.Page pdfPage = renderer.openPage(page);
                    // Pages are rendered at four times their size in PDF points. For example, a
                    // 612x792 page starts at 2448x3168 before clamping.
                    float scale = 4;
                    int[] renderedDimens = calculateSize(metrics, pdfPage, maxTextureSize, scale);
                    bitmap = Bitmap.createBitmap(renderedDimens[0], renderedDimens[1], Bitmap.Config.ARGB_8888);

                    // The bitmap is cached and reused across calls, so it must not be recycled by
                    // callers.
                    pdfPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

                    pdfPage.close();

                    cache.put(name, bitmap);
                }

                result[i] = bitmap;
            }
        } catch (Throwable ignored) {
        } finally {
            FileUtils.closeAutoCloseable(fd);
            FileUtils.closeAutoCloseable(renderer);
        }

        return result;
    }

    /**
     * The size is limited by comparing the pixel area with the texture limit. With a limit of
     * 4096, almost every page exceeds it and is fitted to the screen: landscape pages take the
     * screen width, and other pages take the screen height while keeping the aspect ratio.
     */
    private int[] calculateSize(DisplayMetrics metrics, PdfRenderer.Page page, int maxTextureSize, float factor) {
        int originalWidth = Math.round((float) page.getWidth() * factor);
        int originalHeight = Math.round((float) page.getHeight() * factor);
        int[] result = new int[2];

        int area = originalWidth * originalHeight;

        if (area > maxTextureSize) {
            float ratio = (float) originalWidth / (float) originalHeight;
            if (originalWidth > originalHeight) {
                result[0] = metrics.widthPixels;
                result[1] = Math.round((float) result[0] / ratio);
            } else {
                result[1] = metrics.heightPixels;
                result[0] = Math.round((float) result[1] * ratio);
            }
        }

        return result;
    }

    private String pageKey(int page) {
        // Pads to four digits, so page 7 becomes "PdfPage0007". This key is shared by getPages and
        // getPage.
        return String.format("PdfPage%04d", page);
    }

    /**
     * Queries the maximum texture size of the device's GPU through a temporary EGL context.
     * <p>
     * Falls back to 1024 when no config is found or the query returns 0, and never returns more than 4096.
     */
    private int maxTextureSize() {
        // Builds a throwaway 64x64 pbuffer context only to read GL_MAX_TEXTURE_SIZE, then tears it
        // down.
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        int[] vers = new int[2];
        egl.eglInitialize(dpy, vers);

        int[] configAttr = {
                EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
                EGL10.EGL_LEVEL, 0,
                EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                EGL10.EGL_NONE
        };

        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfig = new int[1];
        egl.eglChooseConfig(dpy, configAttr, configs, 1, numConfig);

        if (numConfig[0] == 0) {

            return 1024;
        }

        EGLConfig config = configs[0];
        int[] surfAttr = {
                EGL10.EGL_WIDTH, 64,
                EGL10.EGL_HEIGHT, 64,
                EGL10.EGL_NONE
        };
        EGLSurface surf = egl.eglCreatePbufferSurface(dpy, config, surfAttr);

        // This is the EGL_CONTEXT_CLIENT_VERSION attribute, which EGL10 does not declare. It
        // requests an OpenGL ES 1 context to match GLES10.
        final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
        int[] ctxAttrib = {
                EGL_CONTEXT_CLIENT_VERSION, 1,
                EGL10.EGL_NONE
        };
        EGLContext ctx = egl.eglCreateContext(dpy, config, EGL10.EGL_NO_CONTEXT, ctxAttrib);

        egl.eglMakeCurrent(dpy, surf, surf, ctx);

        int[] maxSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);

        // Releases the context before destroying it, so no current context is left pointing at
        // freed objects.
        egl.eglMakeCurrent(dpy, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroySurface(dpy, surf);
        egl.eglDestroyContext(dpy, ctx);
        egl.eglTerminate(dpy);

        if (maxSize[0] == 0) {
            // OpenGL error. Fallback.
            return 1024;
        } else if (maxSize[0] > 4096) {
            return 4096;
        } else {
            return maxSize[0];
        }
    }

    private PdfRenderer openRenderer(ParcelFileDescriptor fd) throws IOException {
        return new PdfRenderer(fd);
    }

    private ParcelFileDescriptor openDescriptor() throws FileNotFoundException {
        return ParcelFileDescriptor.open(tempFile, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    private void loadPageCount() {
        ParcelFileDescriptor fd = null;
        PdfRenderer renderer = null;
        try {
            fd = openDescriptor();
            renderer = openRenderer(fd);
            pageCount = renderer.getPageCount();
            passwordProtected = false;
        } catch (IOException e) {
            pageCount = 0;
        } catch (SecurityException e) {
            passwordProtected = true;
        } finally {
            FileUtils.closeAutoCloseable(fd);
            FileUtils.closeAutoCloseable(renderer);
        }
    }

    /**
     * Get a single page of the PDF.
     *
     * @param page The page index to load.
     * @return The requested page.
     */
    public Bitmap getPage(int page, boolean loadIfMissing) {
        // Checks the cache first. Without loadIfMissing, this never renders and returns null for
        // pages not yet loaded.
        String name = pageKey(page);
        Bitmap result = cache.get(name);
        if (result == null && loadIfMissing) {
            // Synchronous rendering, so it blocks the caller when the page is not cached.
            Bitmap[] pages = getPages(page, page + 1);
            if (pages == null) {
                return null;
            } else {
                result = pages[0];
            }
        }

        return result;
    }

    /**
     * Get the total number of pages, cached at initialization.
     *
     * @return the total number of pages in the document.
     */
    public int getPageCount() {
        return pageCount;
    }

    /**
     * Get whether the requested file is password protected.
     *
     * @return true if the renderer refused to open the file with a SecurityException.
     */
    public boolean isPasswordProtected() {
        return passwordProtected;
    }

    /**
     * Identifies whether the file is valid.
     *
     * It may not be valid if the pageCount is 0. This might happen if the file is not a PDF or if the PDF is password protected.
     *
     * @return true if the document has at least one page.
     */
    public boolean isValid() {
        // A password-protected file also returns false, because its page count is never read.
        return pageCount > 0;
    }
}

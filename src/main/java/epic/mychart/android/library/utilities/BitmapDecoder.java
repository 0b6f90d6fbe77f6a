package epic.mychart.android.library.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.EGL14;
import android.opengl.GLES10;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * A utility class for decoding bitmap images.
 */
public final class BitmapDecoder {

    private BitmapDecoder() {

    }

    /**
     * Decodes a sampled <code>Bitmap</code> from the stream.  Returns null if the width or height of the image
     * cannot be read.  In the event that <code>reqWidth</code> and <code>reqHeight</code> are 0 or negative,
     * computeSampleSize will be skipped.  The maximum texture size is also taken into account.
     *
     * @param is A {@link InputStream} object that we are attempting to create a <code>Bitmap</code> from. Stream needs to support resetting (i.e. is.markSupported()).
     * @param reqWidth The desired width of the image. Not-positive values skip computing a sample size.
     * @param reqHeight The desired height of the image. Not-positive values skip computing a sample size.
     * @param prevResult Specify a previous DecodeResult whose sample size should be reused.
     * @return A new DecodeResult object with the sample size and the decoded bitmap.  If the stream cannot be reset, the result holds only the sample size.
     * @throws IOException
     */
    public static DecodeResult decodeSampled(InputStream is, int reqWidth, int reqHeight, DecodeResult prevResult) throws IOException {
        // One Options object serves both the bounds-only pass and the real decode.
        BitmapFactory.Options options = new BitmapFactory.Options();

        // If there is already a calculated DecodeResult no need to do all of the calculations again.
        if (prevResult == null || !prevResult.isValid()) {
            // Setup for resetting the stream, if we are computing the sample size.
            boolean canReset = is.markSupported();
            if (canReset) {
                // The read limit is what available() reports at this point. The later reset()
                // returns the stream here so the same bytes can be decoded again.
                is.mark(is.available());
            }

            // Bounds-only decoding fills outWidth and outHeight without allocating pixels.
            // BitmapFactory leaves them at -1 when it cannot read the header.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);
            if (options.outHeight == -1) {
                return null;
            }

            int originalWidth = options.outWidth;
            if (originalWidth == -1) {
                return null;
            }

            // Calculate the inSampleSize to load the appropriate sized bitmap
            int sampleSize = 1;
            // If both requested sizes are zero or negative, the sample size stays 1. If only the
            // height is positive, starting from Integer.MAX_VALUE lets the min() below take the
            // height result.
            if (reqWidth > 0 || reqHeight > 0) {
                if (reqWidth > 0) {
                    sampleSize = computeSampleSize(originalWidth, reqWidth);
                }
                else {
                    // Set the sample size to the max int.
                    sampleSize = Integer.MAX_VALUE;
                }
                if (reqHeight > 0) {
                    sampleSize = Math.min(computeSampleSize(options.outHeight, reqHeight), sampleSize);
                }
            }

            // If texture size is greater than the max supported texture size for this device scale back the sample size.
            int maxTextureSize = queryMaxTextureSize();
            // Math.max lets the texture limit override the requested size. For example, a width of
            // 8000 with a limit of 2048 forces at least 4 (8000/4 = 2000).
            sampleSize = Math.max(computeSafeSampleSize(options.outWidth, maxTextureSize), sampleSize);
            sampleSize = Math.max(computeSafeSampleSize(options.outHeight, maxTextureSize), sampleSize);

            // Built before reset(), so the caller still gets the sample size when the stream
            // cannot be rewound. It can pass that result back in as prevResult.
            prevResult = new DecodeResult(sampleSize, null);
            // Attempt to reset the stream to the starting position; if that fails, return only the sample size.
            try {
                is.reset();
            }
            catch (IOException e) {
                return prevResult;
            }
            // Switch from the bounds-only pass to a real pixel decode.
            options.inJustDecodeBounds = false;
        }

        // When a valid prevResult is passed in, no bounds pass has run, and decoding starts from
        // the stream's current position.
        options.inSampleSize = prevResult.getSampleSize();
        return new DecodeResult(prevResult.getSampleSize(), BitmapFactory.decodeStream(is, null, options));
    }

    /**
     * Returns the maximum texture size allowed for this hardware.
     * Returns 1024 if unable to get the texture size.
     */
    private static int queryMaxTextureSize() {

        // A temporary 64x64 pbuffer surface and a GLES 1 context are created only so that
        // glGetIntegerv has a current context to query.
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        // Initialise
        int[] version = new int[2];
        egl.eglInitialize(display, version);


        int[] configAttributes = {
                EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
                EGL10.EGL_LEVEL, 0,
                EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                EGL10.EGL_NONE
        };

        // Query a single matching configuration
        EGLConfig[] configurationsList = new EGLConfig[1];
        int[] totalConfigurations = new int[1];
        egl.eglChooseConfig(display, configAttributes, configurationsList, 1, totalConfigurations);

        // No matching config means no context can be made, so the 1024 fallback is returned before
        // any surface or context exists.
        if (totalConfigurations[0] == 0) {
            return 1024;
        }
        EGLConfig config = configurationsList[0];

        int[] surfaceAttributes =
                {
                        EGL10.EGL_WIDTH, 64,
                        EGL10.EGL_HEIGHT, 64,
                        EGL10.EGL_NONE
                };
        EGLSurface surface = egl.eglCreatePbufferSurface(display, config, surfaceAttributes);

        int[] contextAttributes =
                {
                        EGL14.EGL_CONTEXT_CLIENT_VERSION, 1,
                        EGL10.EGL_NONE
                };
        EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, contextAttributes);

        egl.eglMakeCurrent(display, surface, surface, context);

        int[] maxSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);

        // The context is unbound before the surface and context are destroyed, and the display is
        // terminated last.
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);

        egl.eglDestroySurface(display, surface);
        egl.eglDestroyContext(display, context);

        egl.eglTerminate(display);

        // A value of 0 means the query did not fill the array; 1024 is used instead.
        return maxSize[0] == 0 ? 1024 : maxSize[0];
    }

    /**
     * Computes a sample size such that the requested floor is met.
     *
     * @param baseSize The size that we want to compute a sample size against.
     * @param floorSize The floor of how large the sample should be.  Must be > 0.
     * @return The sample size to fit the floor.
     */
    private static int computeSampleSize(int baseSize, int floorSize) {
        // Returns the largest power of two for which baseSize / sampleSize stays at or above
        // floorSize. For example, base 1000 and floor 200 give 4 (1000/4 = 250). It returns 1 when
        // baseSize is not larger than floorSize.
        int sampleSize = 1;
        if (floorSize > 0 && baseSize > floorSize) {
            int halfSize = baseSize / 2;
            while ((halfSize / sampleSize) >= floorSize) {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }

    /**
     * Computes a sample size such that the ceiling is not exceeded.
     *
     * @param baseSize The size that we want to compute a sample size against.
     * @param ceilingSize The ceiling that the sampled size should not exceed.  Should be > 0.
     * @return The sample size such that the ceiling is not exceeded.
     */
    private static int computeSafeSampleSize(int baseSize, int ceilingSize) {
        // Returns the smallest power of two for which baseSize / sampleSize is at most
        // ceilingSize. For example, base 5000 and ceiling 2048 give 4 (5000/4 = 1250). It returns
        // 1 when already within the ceiling or when the ceiling is not positive.
        int sampleSize = 1;

        if (ceilingSize > 0 && baseSize > ceilingSize) {
            while ((baseSize / sampleSize) > ceilingSize) {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }

    /**
     * Container class used to store key information about the result of decoding a Bitmap from a file.
     *
     * {@link #getSampleSize} : The power of two sample size that the caller should use for decoding.  Was used to scale the <code>Bitmap</code>.
     * {@link #getBitmap} : If {@link #hasBitmap} returns true then this will be the bitmap scaled to the sample size setting.
     * {@link #hasBitmap} : Returns true if a {@link Bitmap} has been decoded from the file.
     */
    public static class DecodeResult {
        private final int sampleSize;
        private final Bitmap bitmap;

        /**
         * Class for storing the sampleSize and the bitmap.
         *
         * @param sampleSize
         * @param bitmap
         */
        public DecodeResult(int sampleSize, Bitmap bitmap) {
            this.sampleSize = sampleSize;
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public int getSampleSize() {
            return sampleSize;
        }

        public boolean hasBitmap() {
            return bitmap != null;
        }

        /**
         * A result with a valid sample size but no bitmap can be passed back as prevResult to skip
         * the bounds pass.
         */
        public boolean isValid() {
            return sampleSize >= 1;
        }
    }
}

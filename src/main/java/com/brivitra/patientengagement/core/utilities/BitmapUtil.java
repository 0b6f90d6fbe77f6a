package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.drawable.VectorDrawable;
import android.opengl.GLES10;

import androidx.appcompat.content.res.AppCompatResources;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.color.ColorUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Static helpers for composing, decoding and scaling bitmaps; the class cannot be instantiated.
 */
public class BitmapUtil
{
    private BitmapUtil()
    {
    }

    public static Bitmap addNavigationLogo(Bitmap orgBitmap, IPETheme theme, Context context){

        int contrastColor = ColorUtil.getContrastingColor(context,
                theme.getBrandedColor(context, IPETheme.BrandedColor.BAR_TINT_COLOR));

        int whiteColor = context.getResources().getColor(R.color.wp_White);

        int resId = R.drawable.nav_epiclogoblack;

        if(contrastColor == whiteColor)
            resId = R.drawable.nav_epiclogowhite;

        Bitmap logoBitmap = BitmapFactory.decodeResource(context.getResources(),resId);
        // decodeResource returns null for a vector drawable, so in that case the logo is rendered
        // through VectorDrawable.
        if (logoBitmap == null)
        {
            VectorDrawable vectorDrawable = (VectorDrawable) AppCompatResources.getDrawable(context,resId);
            logoBitmap = BitmapUtilExtensions.Companion.toBitmap(vectorDrawable);
        }

        // The source image is scaled to the logo height, so the combined bitmap is exactly as tall
        // as the logo.
        Bitmap bitmap = scaleToHeight(orgBitmap, logoBitmap.getHeight());
        // DENSITY_NONE stops the canvas from rescaling the image by density when it is drawn.
        bitmap.setDensity(Bitmap.DENSITY_NONE);

        int width1 = bitmap.getWidth() + logoBitmap.getWidth();
        int height1 = logoBitmap.getHeight();
        Bitmap canvasBitmap1 = logoBitmap;
        Bitmap canvasBitmap2 = bitmap;

        // In a left-to-right layout the image comes first and the logo follows; in right-to-left
        // the logo leads.
        if(!context.getResources().getBoolean(R.bool.wp_is_right_to_left)){
            canvasBitmap1 = bitmap;
            canvasBitmap2 = logoBitmap;
        }

        Bitmap resultBitmap = Bitmap.createBitmap(width1,height1, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(canvasBitmap1, 0, 0, null);
        canvas.drawBitmap(canvasBitmap2, canvasBitmap1.getWidth(), 0, null);

        return resultBitmap;
    }



    public static Bitmap decodeSquareBitmap(byte[] bytes, int size)
    {
        return decodeBitmapWithin(bytes, size, size);
    }

    private static Bitmap decodeBitmapWithin(byte[] bytes, final int width, final int height)
    {
        ImageDecoder.Source imageSource = ImageDecoder.createSource(ByteBuffer.wrap(bytes));
        ImageDecoder.OnHeaderDecodedListener listener = new ImageDecoder.OnHeaderDecodedListener()
        {
            @Override
            public void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source)
            {
                // Integer division rounds down, so the sample size is the smaller whole power that
                // still keeps the image at or above the bounds. For a 4000x3000 image and size
                // 1000, the ratios are 4 and 3, giving 4.
                int widthHeightRatio = info.getSize().getWidth() / width;
                int heightWidthRatio = info.getSize().getHeight() / height;
                int sampleSize = Math.max(widthHeightRatio, heightWidthRatio);
                if(sampleSize < 1)
                {
                    sampleSize = 1; /* Sample size less than 1 is not valid. */
                }
                decoder.setTargetSampleSize(sampleSize);
            }
        };

        Bitmap bitmap;
        try
        {
            bitmap = ImageDecoder.decodeBitmap(imageSource, listener);
        }
        catch (IOException e)
        {
            // A decode failure yields null rather than an exception.
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Creates a bitmap from a given stream, but first attempts to choose an inSampleSize based on the requested dimensions.
     * Note: If the requested dimensions exceed the maximum texture size, it's maximum texture size is used instead.
     * <p>If you want to handle the {@link IOException} yourself, check the {@link DecodedBitmap#isSampled()} property to verify if the bitmap was decoded sufficiently.
     * @param stream the stream to decode from
     * @param maxWidth the preferred max width (min 1; pass 0 for unbounded)
     * @param maxHeight the preferred max height (min 1; pass 0 for unbounded)
     * @param currentDecodedBitmap the current decoded bitmap (may be null)
     * @return a decoded bitmap (inside a wrapper). If a sample size was determined previously, the same sample size is reused.
     * The bitmap will only be missing if unable to reset the stream.
     * @throws IOException if the input stream was not able to be read
     */
    public static DecodedBitmap decodeIntoBitmap(InputStream stream, int maxWidth, int maxHeight, BitmapUtil.DecodedBitmap currentDecodedBitmap)
            throws IOException
    {
        BitmapFactory.Options options = new BitmapFactory.Options();

        DecodedBitmap decodedBitmap;
        // Bounds and sample size are computed only on the first pass. A previous result with a
        // sample size of at least 1 is reused, and the stream is decoded directly.
        if (currentDecodedBitmap == null || !currentDecodedBitmap.isSampled())
        {
            if (stream.markSupported())
            {
                // Marking with available() assumes the bounds pass reads no further than what is
                // currently buffered; if it reads past that, the reset below can fail.
                stream.mark(stream.available());
            }
            options.inJustDecodeBounds = true;         //We just want to get the dimensions of the image
            BitmapFactory.decodeStream(stream, null, options);

            if (options.outHeight == -1)
            {
                return null;                              //couldn't get image height. Abort.
            }
            if (options.outWidth == -1)
            {
                return null;                              //couldn't get image width. Abort.
            }

            /* Get max sample size. */
            int maxSampleSize = 1;
            if (maxWidth > 0 || maxHeight > 0)
            {
                // For each bounded dimension this takes the largest power of two that keeps the
                // image no smaller than the bound. With both bounded, the smaller one wins, so
                // neither side drops below its bound. For example, width 4000 with a bound of 1000
                // gives 4.
                maxSampleSize = (maxWidth > 0) ? computeSampleSizeCeil(options.outWidth, maxWidth) : Integer.MAX_VALUE;
                if (maxHeight > 0)
                {
                    int sampleSize = computeSampleSizeCeil(options.outHeight, maxHeight);
                    maxSampleSize = Math.min(sampleSize, maxSampleSize);
                }
            }

            /* Compare max texture size and choose the biggest sample size. */
            int maxTextureSize = queryMaxTextureSize();
            // The floor sample size forces each side down to at most the texture limit. Taking the
            // maximum lets the texture limit override a preferred size that would be too large to
            // draw.
            int maxSampleSizeW = computeSampleSizeFloor(options.outWidth, maxTextureSize);
            int maxSampleSizeH = computeSampleSizeFloor(options.outHeight, maxTextureSize);
            int sampleSize = Math.max(maxSampleSizeW, maxSampleSize);
            sampleSize = Math.max(maxSampleSizeH, sampleSize);

            decodedBitmap = new DecodedBitmap(sampleSize, null);

            try
            {
                stream.reset();
            }
            catch (IOException e) /* Unable to reset, best we have is the computed decodedBitmap. */
            {
                // Returns a wrapper with no bitmap but a valid sample size, so a caller can reopen
                // the stream and pass it back.
                return decodedBitmap;
            }
            options.inJustDecodeBounds = false;
        }
        else
        {
            decodedBitmap = currentDecodedBitmap;
        }

        options.inSampleSize = decodedBitmap.getSampleSize();
        Bitmap sampledBitmap = BitmapFactory.decodeStream(stream, null, options);

        return new DecodedBitmap(decodedBitmap.getSampleSize(), sampledBitmap);
    }

    /**
     * @return Returns the maximum texture size.
     */
    private static int queryMaxTextureSize()
    {
        // Creates a throwaway 64x64 pbuffer and GL ES 1 context only to read GL_MAX_TEXTURE_SIZE,
        // then tears everything down in reverse order.
        int maxSize = 0;
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        egl.eglInitialize(display, new int[2]);

        int[] configAttr = {
                EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
                EGL10.EGL_LEVEL, 0,
                EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                EGL10.EGL_NONE
        };

        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfig = new int[1];
        egl.eglChooseConfig(display, configAttr, configs, 1, numConfig);
        if (numConfig[0] == 0)
        {
            // TROUBLE! No config found.
        }
        else
        {
            EGLConfig config = configs[0];

            int[] surfAttr = {
                    EGL10.EGL_WIDTH, 64,
                    EGL10.EGL_HEIGHT, 64,
                    EGL10.EGL_NONE
            };

            EGLSurface surf = egl.eglCreatePbufferSurface(display, config, surfAttr);

            // 0x3098 is EGL_CONTEXT_CLIENT_VERSION from EGL 1.3, which the EGL10 interface does
            // not define.
            final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;  /* missing in EGL10 */
            int[] ctxAttrib = {
                    EGL_CONTEXT_CLIENT_VERSION, 1,
                    EGL10.EGL_NONE
            };

            EGLContext ctx = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, ctxAttrib);
            egl.eglMakeCurrent(display, surf, surf, ctx);

            int[] maxSizeArray = new int[1];
            GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSizeArray, 0);
            maxSize = maxSizeArray[0];

            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            egl.eglDestroySurface(display, surf);
            egl.eglDestroyContext(display, ctx);
            egl.eglTerminate(display);
        }
        // If no value could be queried, 1024 is used; the result is always clamped to at most
        // 4096.
        if (maxSize == 0)
        {
            maxSize = 1024;
        }
        else if (maxSize > 4096)
        {
            // Cap the texture size at 4096
            maxSize = 4096;
        }
        return maxSize;
    }

    /**
     * Discover the maximum power of 2 sample size of an image resulting from being reduced by at-most the given maximum size.
     * @param currentSize the current size
     * @param maxSize the maximum size
     * @return the maximum power of 2 sample size (min 1) that will reduce the given current size to at-most the given maximum size
     */
    private static int computeSampleSizeCeil(final int currentSize, final int maxSize)
    {
        int scale = 1;
        if (maxSize > 0 && currentSize > maxSize)
        {
            // Halving first yields the largest power of two whose result stays at or above
            // maxSize. For 3000 with a max of 1000: 1500/1 and 1500/2 are at least 1000? No, 1500
            // is and 750 is not, so the scale is 2, which gives 1500.
            int relativeSize = currentSize / 2;
            while ((relativeSize / scale) >= maxSize)
            {
                scale *= 2;
            }
        }
        return scale;
    }

    /**
     * Discover the maximum power of 2 sample size of an image resulting from being reduced by at-least the given maximum size.
     * @param currentSize the current size
     * @param maxSize the maximum size
     * @return the maximum power of 2 sample size (min 1) that will reduce the given current size to at-least the given maximum size
     */
    private static int computeSampleSizeFloor(final int currentSize, final int maxSize)
    {
        int scale = 1;
        if (maxSize > 0 && currentSize > maxSize)
        {
            // For 5000 with a max of 4096, 5000/1 is over the limit and 5000/2 = 2500 is not, so
            // the scale is 2.
            while ((currentSize / scale) > maxSize)
            {
                scale *= 2;
            }
        }
        return scale;
    }

    /**
     * Returns a bitmap with the proper scaled size to fit within the given target bounds.
     * A dimension for the bitmap will either be equal to the target bounds, or smaller. The original aspect ratio will remain.
     * @param bitmap original bitmap (may be null, in which case null is returned)
     * @param targetWidth the max width
     * @param targetHeight the max height
     * @return a bitmap with a new scale that will fit within the dimensions specified
     */
    public static Bitmap scaleToFit(Bitmap bitmap, int targetWidth, int targetHeight)
    {
        // A zero target is returned unscaled to avoid dividing by zero. Using the smaller ratio
        // means the larger scale-up wins, so with a width target of 1 the height governs.
        if (bitmap != null && targetWidth != 0 && targetHeight != 0)
        {
            float widthRatio = (float) bitmap.getWidth() / targetWidth;
            float heightRatio = (float) bitmap.getHeight() / targetHeight;
            float scale = Math.min(widthRatio, heightRatio);
            int newWidth = (int) (bitmap.getWidth() / scale);
            int newHeight = (int) (bitmap.getHeight() / scale);
            bitmap = scaleBitmap(bitmap, newWidth, newHeight);
        }
        return bitmap;
    }

    /**
     * Returns the scaled bitmap with the given height, and width proportional to the given height (based on the given bitmap).
     * @param bitmap original bitmap as source (may be null, in which case null is returned)
     * @param height the new height
     * @return a bitmap after being scaled proportional to the given height
     */
    public static Bitmap scaleToHeight(Bitmap bitmap, int height)
    {
        /* By passing 1 as our target width, this will scale our bitmap's width to match the proportion of our bitmap's height. */
        return scaleToFit(bitmap, 1, height);
    }

    /**
     * Returns a scaled bitmap with the given width and height.
     * @param bitmap original bitmap (may be null, in which case null is returned)
     * @param width new width
     * @param height new height
     * @return a scaled bitmap
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height)
    {
        return (bitmap == null) ? bitmap : Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Container for a decoded bitmap, with added information about its decoding parameters.
     */
    public static class DecodedBitmap
    {
        /**
         * The sample size used to decode the bitmap.
         */
        private final int sampleSize;
        private final Bitmap bitmap;

        public DecodedBitmap(int sampleSize, Bitmap bitmap)
        {
            this.sampleSize = sampleSize;
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap()
        {
            return bitmap;
        }

        int getSampleSize()
        {
            return sampleSize;
        }

        public boolean hasBitmap()
        {
            return bitmap != null;
        }

        /**
         * @return true if the sample size is at least 1 (even if the bitmap is null)
         */
        public boolean isSampled()
        {
            // The constructor does not check the value, so a sample size of 0 or less marks the
            // result as not sampled, and the next decode recomputes it.
            return sampleSize >= 1;
        }
    }
}

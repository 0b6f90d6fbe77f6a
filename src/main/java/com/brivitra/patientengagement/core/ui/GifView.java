/*
 * Draws animated GIFs decoded as Movie objects, picking the frame from the uptime clock on every
 * draw. Decoded movies are cached by raw resource id, and the loading and playing methods share
 * that one cache. Playing takes a movie from the cache and records the start time and loop count.
 * onDraw then keeps asking for frames until getPlayTime has used up the loops. stopGif clears only
 * the current movie, while release also empties the cache.
 */
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import java.io.InputStream;

/**
 * Plays an animated GIF from a raw resource, scaled to fit the view. Resources can be loaded ahead
 * of time so that switching animations doesn't wait for decoding.
 */
public class GifView extends View {

    /**
     * A footer animation sits on the bottom edge of the view; any other sits on the top edge.
     */
    public boolean isFooter;

    /**
     * Decoded movies keyed by raw resource id; filled by loadMovie and emptied only by release.
     */
    private final SparseArray<Movie> movies = new SparseArray<>();
    /**
     * The movie onDraw shows; null draws nothing.
     */
    private Movie movie;
    /**
     * Uptime when the current loop began; getPlayTime moves it forward by whole durations each
     * time a loop ends.
     */
    private long startTime;
    /** -1 loops forever; otherwise the number of times left to start the animation again. */
    private int loopsRemaining;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayer();
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayer();
    }

    private void initLayer() {
        // Movie drawing needs a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Decodes the given raw GIF resources so they can be played without delay.
     */
    public void setGifResources(int[] resIds) {
        for (int resId : resIds) {
            loadMovie(resId);
        }
    }

    public void setResourceIds(int[] resIds) {
        setGifResources(resIds);
    }

    public void loadResources(int[] resIds) {
        setGifResources(resIds);
    }

    public void preloadGifs(int[] resIds) {
        setGifResources(resIds);
    }

    /**
     * A failed decode or an unreadable resource returns null and is not cached, so a later call
     * tries the resource again. playGif then gets a null movie and the view stays empty.
     */
    private Movie loadMovie(int resId) {
        Movie loaded = movies.get(resId);
        if (loaded == null) {
            try (InputStream stream = getResources().openRawResource(resId)) {
                loaded = Movie.decodeStream(stream);
            } catch (Exception e) {
                loaded = null;
            }
            if (loaded != null) {
                movies.put(resId, loaded);
            }
        }
        return loaded;
    }

    /**
     * Plays the GIF from its start.
     *
     * @param resId The raw resource of the GIF, loaded now if it wasn't already.
     * @param loops How many more times to play it after the first; -1 plays it forever. Once done,
     *              the last frame stays.
     */
    public void playGif(int resId, int loops) {
        movie = loadMovie(resId);
        loopsRemaining = loops;
        startTime = SystemClock.uptimeMillis();
        invalidate();
    }

    public void play(int resId, int loops) {
        playGif(resId, loops);
    }

    public void startAnimation(int resId, int loops) {
        playGif(resId, loops);
    }

    /**
     * Stops the animation and clears the view.
     */
    public void stopGif() {
        movie = null;
        invalidate();
    }

    public void stopAnimation() {
        stopGif();
    }

    /**
     * Stops the animation and drops every loaded GIF.
     */
    public void release() {
        stopGif();
        movies.clear();
    }

    /**
     * The position in the movie to show now, moving on to the next loop when one ends.
     */
    private int getPlayTime() {
        // For a duration of 1000 ms, a start at 0, a clock at 2500 and two loops left: the first
        // loop is over, loopsRemaining becomes 1, startTime moves to 2000 and the frame at 500 ms
        // is shown. Only one loop is counted per call, even when several durations have passed.
        int duration = movie.duration();
        // A movie with no duration always shows its first frame.
        if (duration <= 0) {
            return 0;
        }
        long playTime = SystemClock.uptimeMillis() - startTime;
        if (playTime < duration) {
            return (int) playTime;
        }
        // With no loops left the time is held at the end, which keeps the last frame on screen.
        if (loopsRemaining == 0) {
            return duration;
        }
        if (loopsRemaining > 0) {
            loopsRemaining--;
        }
        startTime += (playTime / duration) * duration;
        return (int) (playTime % duration);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A missing movie, or one with no size, is skipped; the size check also keeps the scale
        // below from dividing by zero.
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        // The smaller of the two scales keeps the whole frame visible.
        float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        // save and restoreToCount keep the translate and scale from carrying over to anything
        // drawn on the canvas afterwards.
        int saveCount = canvas.save();
        if (isFooter) {
            // For example, a 300 px tall view and a 100 px tall movie scaled by 2 leave 100 px
            // free, so the frame moves down 100 px to touch the bottom.
            canvas.translate(0, getHeight() - movie.height() * scale);
        }
        // The shift above is in view pixels, made before scaling; a 400 by 300 view and a 200 by
        // 100 movie give scales 2 and 3, and 2 is used.
        canvas.scale(scale, scale);
        movie.setTime(getPlayTime());
        movie.draw(canvas, 0f, 0f);
        canvas.restoreToCount(saveCount);
        // Keeps asking for frames while the animation still moves.
        if (loopsRemaining != 0 || SystemClock.uptimeMillis() - startTime < movie.duration()) {
            postInvalidateOnAnimation();
        }
    }
}

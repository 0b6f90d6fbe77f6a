package epic.mychart.android.library.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class GifView extends View {

    public interface GifListener {
    }

    private Map tags = new HashMap();
    private int loopsRemaining;
    private Movie movie;
    private long startTime;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayer();
    }

    public GifView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayer();
    }

    /**
     * Returns the playback position in the movie. A loop count of -1 loops forever;
     * once no loops remain, the movie stays at its end.
     */
    private int getPlayTime(boolean y) {
        long playTime = SystemClock.uptimeMillis() - this.startTime;
        if (playTime >= (long) this.movie.duration()) {
            // loopsRemaining of -1 means loop forever; any other value at or below zero keeps the
            // movie on its last frame.
            if (this.loopsRemaining <= 0 && this.loopsRemaining != -1) {
                return this.movie.duration();
            } else {
                if (this.loopsRemaining != -1) {
                    --this.loopsRemaining;
                }

                // Only one duration is subtracted, so a gap longer than two durations yields a
                // time past the end; the start is reset to now.
                playTime -= (long) this.movie.duration();
                this.startTime = SystemClock.uptimeMillis();
                return (int) playTime;
            }
        } else {
            return (int) playTime;
        }
    }

    private void initLayer() {
        // Movie drawing needs a software layer.
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (this.movie != null) {
            // Each value is the scale that fits that dimension. The smaller scale keeps the whole
            // frame visible.
            float scaleForHeight = (float) canvas.getHeight() / (float) this.movie.height();
            float scaleForWidth = (float) canvas.getWidth() / (float) this.movie.width();
            float scale = Math.min(scaleForWidth, scaleForHeight);
            canvas.save();
            canvas.scale(scale, scale);
            this.movie.setTime(this.getPlayTime(true));
            this.movie.draw(canvas, 0.0F, 0.0F);
            // Matches the scale applied above. invalidate then asks for another frame, so the view
            // keeps redrawing while a movie is set.
            canvas.restore();
            this.invalidate();
        }
    }

    public void setGifListener(GifListener listener) {
    }
}

/*
 * Plays the video path passed in the intent, with standard media controls, as soon as the activity
 * initializes. createIntentWithOptions puts only the path into the intent.
 */
package epic.mychart.android.library.customviews;

import android.content.Context;
import android.content.Intent;
import android.widget.MediaController;
import android.widget.VideoView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;

/**
 * Plays a video file.
 */
public class VideoPlayerActivity extends TitledMyChartActivity {
    /**
     * The key is qualified with the class name so it cannot clash with other extras on the same
     * intent.
     */
    private static final String EXTRA_PATH = "epic.mychart.android.library.customviews.VideoPlayerActivity#path";

    public static Intent createIntentWithOptions(Context context, String path, boolean canShare, boolean canSave, String documentId) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        return intent;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.wp_video_player;
    }

    @Override
    protected void onInitialize() {
        // findViewById returns null if the layout from getLayoutResId has no view with this id.
        VideoView videoView = findViewById(R.id.wp_video_player_video);
        videoView.setMediaController(new MediaController(this));
        // A missing extra gives a null path.
        videoView.setVideoPath(getIntent().getStringExtra(EXTRA_PATH));
        // VideoView starts playback once the video is prepared, so this can be called right after
        // the path is set.
        videoView.start();
    }
}

/*
 * Opens through an intent carrying a file path and a title as extras. On initialization the screen
 * sets that title and decodes the file into the layout's image view. The options variant uses the
 * file name as the title. Both builders accept share, save and document-id arguments that the
 * shown code does not put in the intent.
 */
package epic.mychart.android.library.customviews;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;

/**
 * Shows an image file full screen.
 */
public class PhotoViewerActivity extends TitledMyChartActivity {
    /**
     * Extra keys carry the class name so they cannot clash with extras set elsewhere.
     */
    private static final String EXTRA_PATH = "epic.mychart.android.library.customviews.PhotoViewerActivity#path";
    private static final String EXTRA_TITLE = "epic.mychart.android.library.customviews.PhotoViewerActivity#title";

    public static Intent createIntentWithOptions(Context context, String path, boolean canShare, boolean canSave, String documentId, String fileName) {
        // The file name is passed twice, once as the file name and once as the title.
        return createIntentWithTitle(context, path, canShare, canSave, documentId, fileName, fileName);
    }

    public static Intent createIntentWithTitle(Context context, String path, boolean canShare, boolean canSave, String documentId,
                                               String fileName, String title) {
        Intent intent = new Intent(context, PhotoViewerActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        intent.putExtra(EXTRA_TITLE, title);
        return intent;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.wp_photo_viewer;
    }

    @Override
    protected void onInitialize() {
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        ImageView imageView = findViewById(R.id.wp_photo_viewer_image);
        // BitmapFactory.decodeFile returns null when the path cannot be decoded, which leaves the
        // image view with no bitmap.
        imageView.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra(EXTRA_PATH)));
    }
}

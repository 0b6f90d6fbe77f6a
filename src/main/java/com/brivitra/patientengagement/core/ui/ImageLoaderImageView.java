package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Displays a resizable image provided by IImageDataSource.
 */
public class ImageLoaderImageView extends RelativeLayout implements IImageLoaderListener {

    /**
     * Notified when the image fails to load.
     */
    public interface IImageLoadingListener {
        /**
         * Called before the placeholder is shown, and only for failures from the current data
         * source.
         */
        void onLoadingFailed();
    }

    /**
     * Processes a loaded image before it is displayed. Receives a mutable copy of the loaded drawable.
     */
    public interface IImageProcessor {
        /**
         * The drawable passed in is a separate mutable copy, so changes made here do not affect
         * the loader's shared bitmap state.
         */
        Drawable process(BitmapDrawable image);
    }

    /** The width at which images are rendered. */
    private int maxWidth;
    /** Notified when an image fails to load. */
    private IImageLoadingListener loadingListener;
    /** The image to show in the event of a failure loading the primary image. */
    private Drawable placeholder;
    /** Offers application-specific tweaks to the image once it's loaded. */
    private IImageProcessor imageProcessor;
    /** Tracks whether the current image has loaded. */
    private boolean imageLoaded;

    /** The image data source. */
    private IImageDataSource dataSource;
    /** The view that displays the image. */
    private final ImageView imageView;
    /** The view that should show during loading. */
    private final android.widget.ProgressBar progressBar;

    public ImageLoaderImageView(Context context) {
        super(context);
        // Every constructor must create both views before initViews adds them.
        imageView = new ImageView(getContext());
        progressBar = new android.widget.ProgressBar(getContext());
        initViews();
    }

    public ImageLoaderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(getContext());
        progressBar = new android.widget.ProgressBar(getContext());
        initViews();
    }

    public ImageLoaderImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        imageView = new ImageView(getContext());
        progressBar = new android.widget.ProgressBar(getContext());
        initViews();
    }

    private void hideProgress() {
        progressBar.setVisibility(GONE);
    }

    private void initViews() {
        // One params object is shared by both children, so both fill this view.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        imageView.setLayoutParams(lp);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView);

        progressBar.setLayoutParams(lp);
        progressBar.setIndeterminate(true);
        addView(progressBar);
        // Starts invisible rather than gone. It is shown only while a load with progress runs.
        progressBar.setVisibility(INVISIBLE);
    }

    private void showProgress() {
        progressBar.setVisibility(VISIBLE);
    }

    private void applyMaxWidth() {
        if (maxWidth > 0) {
            Drawable currentDrawable = imageView.getDrawable();
            if (currentDrawable != null) {
                // Height follows the image's aspect ratio at the fixed width. For example, a
                // 400x200 image with maxWidth 300 gets height 150. A non-positive ratio, such as
                // from a drawable with no intrinsic size, skips resizing.
                float aspectRatio = (float) currentDrawable.getIntrinsicWidth() / currentDrawable.getIntrinsicHeight();
                if (aspectRatio > 0) {
                    float newHeight = maxWidth / aspectRatio;
                    imageView.setLayoutParams(new RelativeLayout.LayoutParams(maxWidth, (int) newHeight));
                }
            }
        }
    }

    /**
     * Attempts to load the provided image source into the view.
     * @param dataSource The data source from which to load the image.
     * @param patientContext Data corresponding to the current patient.
     * @param placeholder The image to show if the data source is missing or the load fails.
     * @param initialImage The image to show for the duration of the image load.
     * @param imageProcessor If provided, a function to call on the image after the image data source returns it and before it is drawn.
     */
    public void loadImage(IImageDataSource dataSource, PatientContext patientContext, final Drawable placeholder,
                          final Drawable initialImage, IImageProcessor imageProcessor) {
        loadImageWithProgress(dataSource, patientContext, placeholder, initialImage, imageProcessor, true);
    }

    /**
     * Attempts to load the provided image source into the view.
     * @param dataSource The data source from which to load the image.
     * @param patientContext Data corresponding to the current patient.
     * @param placeholder The image to show if the data source is missing or the load fails.
     * @param initialImage The image to show for the duration of the image load.
     * @param imageProcessor If provided, a function to call on the image after the image data source returns it and before it is drawn.
     * @param showProgress If we want to show a progress bar we should set this to true. Otherwise no progress bar will show.
     */
    public void loadImageWithProgress(IImageDataSource dataSource, PatientContext patientContext, final Drawable placeholder,
                          final Drawable initialImage, IImageProcessor imageProcessor, boolean showProgress) {
        imageView.setImageDrawable(initialImage);
        // The source must be stored before the load starts, because callbacks are matched against
        // it by identity to drop results from earlier requests.
        this.dataSource = dataSource;
        this.placeholder = placeholder;
        this.imageProcessor = imageProcessor;
        if (dataSource != null) {
            if (showProgress) {
                showProgress();
            }
            ImageLoader.loadImageForPatient(getContext(), dataSource, this, patientContext);
        } else {
            // A null source goes straight to the failure path, which matches because the stored
            // source is also null. That sets the placeholder and notifies the loading listener.
            onImageLoadFailed(dataSource);
        }
    }

    /** @return The drawable being rendered to the imageview. */
    public Drawable getDrawable() {
        // Same as getImage.
        return imageView.getDrawable();
    }

    public Drawable getImage() {
        return imageView.getDrawable();
    }

    /**
     * Method that is run if the image fails to load.  Will set the image to the placeholder and hide progress.
     * @param imageDataSource Source that failed to load
     */
    @Override
    public void onImageLoadFailed(IImageDataSource imageDataSource) {
        //Ignore stray call
        if (dataSource != imageDataSource) {
            // A result from a source that has since been replaced is dropped, so it cannot
            // overwrite the current image.
            return;
        }
        if (loadingListener != null) {
            loadingListener.onLoadingFailed();
        }
        hideProgress();
        imageView.setImageDrawable(placeholder);
    }

    @Override
    public void onImageLoaded(BitmapDrawable bitmap, IImageDataSource imageDataSource) {
        //Ignore stray call
        if (dataSource != imageDataSource) {
            return;
        }

        hideProgress();
        Drawable processedBitmap = bitmap;
        if (imageProcessor != null) {
            // The processor gets a mutated copy so the original cached drawable stays unchanged.
            processedBitmap = imageProcessor.process((BitmapDrawable)bitmap.getConstantState().newDrawable().mutate());
        }
        imageView.setImageDrawable(processedBitmap);
        imageLoaded = true;
        // Resize only after the final drawable is set, since its intrinsic size drives the height.
        applyMaxWidth();
    }

    /**
     * Displays the provided drawable directly and hides the progress bar.
     */
    public void setImage(Drawable drawable) {
        imageView.setImageDrawable(drawable);
        // This does not change dataSource, so a load still pending can later replace this image.
        hideProgress();
    }

    public void setLoadingListener(IImageLoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        // Before the first load the width is only stored, and it is applied when the image
        // arrives.
        if (imageLoaded) {
            applyMaxWidth();
        }
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        imageView.setScaleType(scaleType);
    }

}

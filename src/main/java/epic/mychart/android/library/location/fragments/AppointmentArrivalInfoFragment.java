package epic.mychart.android.library.location.fragments;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;

/**
 * Base fragment for the informational views of the self-arrival workflow
 */
public abstract class AppointmentArrivalInfoFragment extends Fragment {
    /**
     * View references are set in onCreateView and are only valid between then and view
     * destruction.
     */
    private View imageContainerView;
    private View circleView;
    private View contentContainerView;
    private TextView titleTextView;
    private TextView descriptionTextView;
    private CoreButton positiveButton;
    private CoreButton negativeButton;
    private CoreButton neutralButton;
    private ImageView primaryImageView;
    private ImageView overlayImageView;

    /**
     * This stays null when the host activity does not implement IComponentHost. Subclasses call it
     * without checking, apart from the onboarding fragment.
     */
    IComponentHost componentHost;

    /**
     * Attach this fragment to the IComponentHost
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Hosts that do not implement IComponentHost are tolerated here.
        if(context instanceof IComponentHost) {
            componentHost = (IComponentHost) context;
            componentHost.setFullscreen(false);
        }
    }

    /**
     * Set up the fragment then configure the text and buttons
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_apt_arrival_info_fragment, container, false);

        imageContainerView = view.findViewById(R.id.wp_image_container_view);
        circleView = view.findViewById(R.id.wp_circle_view);
        contentContainerView = view.findViewById(R.id.wp_content_container_view);

        titleTextView = view.findViewById(R.id.wp_title_text_view);
        descriptionTextView = view.findViewById(R.id.wp_description_text_view);
        positiveButton = view.findViewById(R.id.wp_positive_button);
        negativeButton = view.findViewById(R.id.wp_negative_button);
        neutralButton = view.findViewById(R.id.wp_neutral_button);

        primaryImageView = view.findViewById(R.id.wp_image_view);
        overlayImageView = view.findViewById(R.id.wp_overlay_image);

        // configureContent runs after every view lookup, because subclasses fill in and wire those
        // views. It may also finish the activity.
        setupActionBar();
        configureContent();

        // Theming runs after configureContent and only sets colours, so it does not override the
        // texts or button visibility.
        applyTheme(view);

        // Dim the circle view
        circleView.setAlpha(0.1f);

        return view;
    }

    /**
     * Set any text/labels of this fragment and setup any button onclick listeners
     */
    abstract void configureContent();

    /**
     * Apply styles derived from the session theme.
     */
    private void applyTheme(View view) {
        // Without a user context or organization, the layout's default colours are kept.
        if (getUserContext() == null || getUserContext().getOrganization() == null) {
            return;
        }

        IPETheme theme = getUserContext().getOrganization().getTheme();
        if (theme == null)
        {
            return;
        }

        view.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        imageContainerView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR));
        contentContainerView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        titleTextView.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
    }

    /**
     * Create and return a bundle containing the UserContext
     */
    static Bundle createArguments(UserContext userContext) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("userContext", userContext);
        return bundle;
    }

    /**
     * Update the action bar of the host activity to show the org's logo
     */
    private void setupActionBar() {
        // Only an AppCompat host exposes the support action bar that is customised here.
        if(!(getActivity() instanceof AppCompatActivity)) {
            return;
        }
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if(actionBar == null) {
            return;
        }
        // Configure the action bar's display options
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);

        // Display the org's logo
        actionBar.setDisplayShowHomeEnabled(true);
        // Without a user context or organization, no logo is shown, as in applyTheme.
        if (getUserContext() == null || getUserContext().getOrganization() == null) {
            return;
        }
        getUserContext().getOrganization().getBrandLogo(getContext(), new IImageLoaderListener() {
            @Override
            public void onImageLoadFailed(IImageDataSource imageDataSource) {

            }

            @Override
            public void onImageLoaded(final BitmapDrawable bitmapDrawable, IImageDataSource imageDataSource) {
                // getContext() returns null if the fragment is detached. We need to make sure we
                // have a non-null value so it doesn't crash the app.
                if (getContext() == null) {
                    return;
                }
                ImageView imageView = new ImageView(getContext());
                imageView.setImageDrawable(bitmapDrawable);
                actionBar.setCustomView(imageView);
                if (getAnnouncementResId() != -1) {
                    // The post delays the announcement until the logo view is attached, so the
                    // accessibility focus event has a target.
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                            imageView.announceForAccessibility(getResources().getString(getAnnouncementResId()));
                        }
                    });
                }
            }

        }, false);
    }

    /**
     * Get a user's UserContext
     */
    @Nullable
    UserContext getUserContext() {
        if(getArguments() == null || !getArguments().containsKey("userContext")) {
            return null;
        }

        return getArguments().getParcelable("userContext");
    }

    /**
     * Set the primary image in this fragment
     */
    void setPrimaryImage(@DrawableRes int resId) {
        primaryImageView.setImageResource(resId);
    }

    /**
     * Set the overlayed image when in the arrival info fragment
     */
    void setOverlayImage(@DrawableRes int resId)
    {
        overlayImageView.setImageResource(resId);
    }

    /**
     * -1 means no announcement; subclasses override this to announce once the logo loads.
     */
    public int getAnnouncementResId() {
        return -1;
    }

    void animateOverlayImage(@DrawableRes final int outgoingDrawable, @DrawableRes final int incomingDrawable) {
        overlayImageView.setImageResource(outgoingDrawable);
        // Shrinks the image to zero around a pivot at 70% of its width and height. The image is
        // swapped only when this shrink ends, and the new one then grows back with a bounce, 500
        // ms for each half.
        Animation anim = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.7f, Animation.RELATIVE_TO_SELF, 0.7f);
        anim.setDuration(500);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                overlayImageView.setImageResource(incomingDrawable);
                Animation bounce = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.7f, Animation.RELATIVE_TO_SELF, 0.7f);
                bounce.setDuration(500);
                bounce.setInterpolator(new BounceInterpolator());
                overlayImageView.setAnimation(bounce);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        overlayImageView.setAnimation(anim);
    }

    /**
     * Update the primary content views of the fragment
     *
     * @param title Determines the value of the top label
     * @param message  Determines the value of the description text
     * @param positiveLabel  Determines the value of the positive button
     * @param neutralLabel  Determines the value of the negative button
     * @param negativeLabel  Determines the value of the neutral button
     */
    void setTextContent(String title,
                        String message,
                        String positiveLabel,
                        String neutralLabel,
                        String negativeLabel) {
        titleTextView.setText(title);
        descriptionTextView.setText(message);

        if (StringUtils.isNullOrEmpty(positiveLabel)) {
            positiveButton.setVisibility(View.GONE);
        } else {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(positiveLabel);
        }
        // The neutralLabel parameter drives negativeButton, and negativeLabel drives
        // neutralButton, so callers must pass labels in the parameter order, not the button names.
        if (StringUtils.isNullOrEmpty(neutralLabel)) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(neutralLabel);
        }

        if (StringUtils.isNullOrEmpty(negativeLabel)) {
            neutralButton.setVisibility(View.GONE);
        } else {
            neutralButton.setVisibility(View.VISIBLE);
            neutralButton.setText(negativeLabel);
        }

        // Focus goes to the title so screen readers start from the top of the new content.
        titleTextView.requestFocus();
    }

    /**
     * Set the click listeners of the three primary buttons in the fragment
     *
     * @param onPositiveClickListener Function to call when the positive button is clicked
     * @param onNegativeClickListener Function to call when the negative button is clicked
     * @param onNeutralClickListener  Function to call when the neutral button is clicked
     */
    void setButtonListeners(View.OnClickListener onPositiveClickListener,
                            View.OnClickListener onNegativeClickListener,
                            View.OnClickListener onNeutralClickListener) {
        // A null listener simply leaves that button without a click handler.
        positiveButton.setOnClickListener(onPositiveClickListener);
        negativeButton.setOnClickListener(onNegativeClickListener);
        neutralButton.setOnClickListener(onNeutralClickListener);
    }
}

/*
 * Base class for one onboarding page: subclasses override the getters for title, description,
 * image, action title, button titles and primary button type, and the base builds and wires the
 * page around them. onCreateView inflates the page and looks for an OnboardingHostFragment parent,
 * whose OnboardingView becomes the page listener if none was set. It then runs setupPage and
 * configures the navigation bar from the arguments. Navigation clicks come back here and become
 * next, finish or back requests on the page listener. When a video key is present, the page
 * observes a shared VideoResponseViewModel and shows the play button once a non-blank URL arrives.
 */
package com.brivitra.patientengagement.core.onboarding;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.model.VideoResponse;
import com.brivitra.patientengagement.core.model.VideoResponseViewModel;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.EmbeddedVideoFragment;
import com.brivitra.patientengagement.core.utilities.StringUtils;

public abstract class OnboardingPageFragment extends Fragment implements IOnboardingNavigationListener, Observer<VideoResponse> {
    protected FrameLayout upperView;
    protected ImageView circleView;
    protected ImageView imageView;
    protected OnboardingTextContentView textContentView;
    protected OnboardingNavigationControlView navigationControlView;
    protected IComponentHost componentHost;

    protected UserContext userContext;
    /**
     * These defaults hold only when there are no arguments; otherwise readArguments overwrites all
     * of them, with false or null for missing keys.
     */
    protected boolean canGoBack = true;
    protected boolean isLast = false;
    protected String videoKey = "";

    protected IOnboardingPageFragmentListener pageListener;
    protected OnboardingHostFragment hostFragment;

    /**
     * Cleared after the first successful focus, so accessibility focus moves only once per
     * fragment instance.
     */
    private boolean needsHeaderFocus = true;
    /**
     * Empty until onChanged delivers a response; onPlayVideoClicked does nothing while it is
     * blank.
     */
    private String videoUrl = "";

    /**
     * Sets the user context, back and last flags only; the video key that readArguments also reads
     * is not put here.
     */
    protected static Bundle createArguments(UserContext userContext, boolean canGoBack, boolean isLast) {
        Bundle args = new Bundle();
        args.putParcelable("Onboarding_UserContext", userContext);
        args.putBoolean("Onboarding_CanGoBack", canGoBack);
        args.putBoolean("Onboarding_IsLast", isLast);

        return args;
    }

    @Override
    public void onActionClicked() {
        // Reserved for subclass
    }

    @Override
    public void onNextClicked() {
        // With no listener, next is ignored; on the last page next becomes finish with
        // shouldNotifyServer false.
        if (pageListener != null) {
            if (isLast) {
                pageListener.onFinish(false);
            } else {
                pageListener.next();
            }
        }
    }

    protected String getTitle() {
        return "";
    }

    /**
     * Exits without styling when there is no organization or theme, leaving the layout colors; the
     * 10% circle alpha is applied only on the themed path.
     */
    protected void applyTheme(View view) {
        if (userContext == null || userContext.getOrganization() == null) {
            return;
        }

        IPETheme theme = userContext.getOrganization().getTheme();

        if (theme == null) {
            return;
        }

        view.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        upperView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR));
        circleView.setAlpha(0.1f);
        textContentView.applyTheme(theme);
    }

    protected Drawable getImageDrawable() {
        return null;
    }

    protected String getDescription() {
        return "";
    }

    protected String getActionTitle() {
        return "";
    }

    /**
     * Runs from setupPage on every onCreateView, so a recreated view re-reads the same arguments.
     */
    public void readArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }

        userContext = args.getParcelable("Onboarding_UserContext");
        canGoBack = args.getBoolean("Onboarding_CanGoBack");
        isLast = args.getBoolean("Onboarding_IsLast");
        videoKey = args.getString("Onboarding_VideoKey");
    }

    @Override
    public void onBackClicked() {
        if (pageListener != null) {
            pageListener.onBack();
        }
    }

    protected String getCompleteButtonTitle() {
        return getResources().getString(R.string.wp_core_onboarding_complete);
    }

    protected String getNextButtonTitle() {
        return getResources().getString(R.string.wp_core_onboarding_next);
    }

    protected OnboardingNavigationControlView.OnboardingNavButtonType getPrimaryButtonType() {
        return OnboardingNavigationControlView.OnboardingNavButtonType.NEXT;
    }

    protected void onInflateContent(LayoutInflater inflater) {
        // Reserved for subclass
    }

    public void setComponentHost(IComponentHost componentHost) {
        this.componentHost = componentHost;
    }

    protected void applyImage() {
        imageView.setImageDrawable(getImageDrawable());
    }

    public void setPageListener(IOnboardingPageFragmentListener pageListener) {
        this.pageListener = pageListener;
    }

    /**
     * Focuses the title when the header's skip button is hidden, and the skip button otherwise.
     * Until the host, its view and the header all exist it does nothing and stays pending.
     */
    public void focusHeader() {
        if (needsHeaderFocus) {
            if (hostFragment != null && hostFragment.getOnboardingView() != null && hostFragment.getOnboardingView().getHeaderView() != null) {
                if (hostFragment.getOnboardingView().getHeaderView().isSkipHidden()) {
                    if (textContentView != null) {
                        textContentView.requestTitleFocus();
                    }
                } else {
                    hostFragment.getOnboardingView().getHeaderView().requestSkipFocus();
                }

                needsHeaderFocus = false;
            }
        }
    }

    /**
     * readArguments must come first because applyTheme reads the userContext it sets; focus runs
     * last, once text and image are in place.
     */
    public void setupPage(View rootView) {
        readArguments();
        setViewStrings();
        applyTheme(rootView);
        applyImage();
        focusHeader();
    }

    /**
     * Called for each LiveData emission while the view lifecycle is active; a null response keeps
     * the previous URL, and a blank URL leaves the play button as it was.
     */
    public void onChanged(VideoResponse videoResponse) {
        if (videoResponse == null) {
            return;
        }

        videoUrl = videoResponse.getVideoUrl();

        if (!StringUtils.isBlank(videoUrl)) {
            navigationControlView.showPlayButton();
        }
    }

    @Override
    public void onPlayVideoClicked() {
        // The video is shown as a dialog pushed through the host with ALERT navigation; without a
        // host the click is ignored.
        if (!StringUtils.isBlank(videoUrl) && componentHost != null) {
            DialogFragment embeddedVideoFragment = EmbeddedVideoFragment.newInstance(videoUrl);
            // STYLE_NO_TITLE with theme 0 drops the dialog title and keeps the default dialog
            // theme.
            embeddedVideoFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            componentHost.pushFragment(embeddedVideoFragment, NavigationType.ALERT);
            VideoResponseViewModel.trackVideoClosed("OnboardingVideoWelcomeMobile");
            VideoResponseViewModel.trackVideoOpened("OnboardingVideoWelcomeMobile");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wp_core_onboarding_page, container, false /*attachToRoot*/);
        upperView = (FrameLayout) rootView.findViewById(R.id.wp_upper_view);
        circleView = (ImageView) rootView.findViewById(R.id.wp_circle_view);
        imageView = (ImageView) rootView.findViewById(R.id.wp_image_view);
        textContentView = (OnboardingTextContentView) rootView.findViewById(R.id.wp_onboarding_text_content);
        navigationControlView = (OnboardingNavigationControlView) rootView.findViewById(R.id.wp_onboarding_navigation_control);

        // Runs before setupPage reads the arguments, so subclasses cannot rely on userContext,
        // isLast or canGoBack here.
        onInflateContent(inflater);

        if (getParentFragment() instanceof OnboardingHostFragment) {
            hostFragment = (OnboardingHostFragment) getParentFragment();
            // An explicitly set listener wins; otherwise the host's OnboardingView receives next,
            // back and finish.
            if (pageListener == null) {
                setPageListener(hostFragment.getOnboardingView());
            }
        }

        setupPage(rootView);

        // bind must come before setNextTitle, because bind resets the next text to its default.
        navigationControlView.bind(userContext, this);
        navigationControlView.setPrimaryButton(getPrimaryButtonType());
        if (isLast) {
            navigationControlView.setNextTitle(getCompleteButtonTitle());
        } else {
            navigationControlView.setNextTitle(getNextButtonTitle());
        }

        if (!canGoBack) {
            navigationControlView.hideBackButton();
        }

        // A blank action title leaves the action button as the layout set it; getActionTitle is
        // evaluated twice.
        if (!StringUtils.isBlank(getActionTitle())) {
            navigationControlView.setActionTitle(getActionTitle());
            navigationControlView.showActionButton();
        }

        if (!StringUtils.isBlank(videoKey)) {
            // The ViewModel is scoped to the activity, so all pages share one instance; observing
            // with the view lifecycle owner stops updates when this page's view is destroyed.
            VideoResponseViewModel infoVM = new ViewModelProvider(getActivity()).get(VideoResponseViewModel.class);
            infoVM.getVideoLiveData(userContext, videoKey).observe(getViewLifecycleOwner(), this);
        }

        return rootView;
    }

    protected void setViewStrings() {
        textContentView.setContent(getTitle(), getDescription());
    }

}

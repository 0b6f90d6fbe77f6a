/*
 * Builds and drives a home-page header made of a branded top bar, a menu button, a settings
 * shortcut, a profile image, a proxy switcher, a welcome message, and a background whose height
 * and gradient shrink as a collapse progress goes from 0 to 1. Construction inflates the layout,
 * applies the theme colours and starts fully expanded. bindContext and showPerson then supply the
 * user and the viewed person, which the menu, shortcut and welcome-message updates all read.
 * Tapping the profile image or the switcher slides a proxy selection window down over a blurred
 * snapshot of the listener's content view. Choices that come back through the callback methods
 * dismiss the window, but only after an access check on the viewed person. A ProxySelectionView
 * listener hears about layout, top-bar height and show/hide events; without one, the window never
 * opens.
 */
package com.brivitra.patientengagement.homepage.header;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Vibrator;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.graphics.ColorUtils;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.color.ColorUtil;
import com.brivitra.patientengagement.homepage.HeaderLayoutUtil;
import com.brivitra.patientengagement.homepage.HomePageComponentAPI;
import com.brivitra.patientengagement.homepage.MenuItemFactory;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.menu.MenuItem2;
import com.brivitra.patientengagement.homepage.menu.quicklink.QuickLinksListener;
import com.brivitra.patientengagement.homepage.menu.webservice.MenusLiveModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays the home page header. The header is repositioned through {@link #applyCollapse(float)}.
 */

public class HeaderView extends FrameLayout implements ProxySelectionCallbacks {

    /**
     * Last progress passed to applyCollapse, from 0 (expanded) to 1 (collapsed). The width-change
     * listener and setBackgroundCollapseHeightOverride re-apply it. animateHeaderVisibility reads
     * it to decide whether the welcome message joins the fade.
     */
    private float collapseProgress;
    /**
     * Only read when a new proxy selection window is built, so setting it does not affect a window
     * already open.
     */
    private MenusLiveModel menusModel;
    /**
     * Receives header events and supplies the content view captured behind the blur. Through
     * prepareToShowProxySelection it also decides whether the window may open.
     */
    private ProxySelectionView headerListener;
    /**
     * Must be set before the menu or shortcut button is tapped, because their click handlers call
     * it with no null check.
     */
    private QuickLinksListener quickLinksListener;
    private RelativeLayout contentLayout;
    private ImageView actionBarLogo;
    private HeaderBackgroundView headerBackground;
    private UserContext userContext;
    private IPEPerson person;

    private CollapsiblePersonImageView profileImage;
    private ImageView poweredByEpicImage;
    private CoreButton menuButton;
    private CoreButton shortcutSettingsButton;
    private FrameLayout proxySelectionContent;
    /**
     * Non-null from the moment a window is attached until its slide-out animation ends. Every "is
     * it showing" check in this class reads this field, so it stays non-null while the window
     * animates out.
     */
    private ProxySelectionWindow proxySelectionWindow;
    /**
     * Blur layer behind the window, created on open and removed at the end of its fade-out.
     */
    private BlurView blurView;
    /**
     * Running animation from animateHeaderVisibility, or null. applyCollapse cancels it so an
     * in-flight fade does not override a collapse update.
     */
    private AnimatorSet collapseAnimator;
    private ConstraintLayout proxySwitcher;
    private ConstraintLayout topBar;
    private View welcomeMessageHolder;
    private TextView welcomeMessage;
    /**
     * Set in the constructor from the theme and passed to the brand logo loader in bindContext; it
     * stays false when no organization theme was available.
     */
    private boolean isDarkHeader; // The colour of the logos

    /**
     * Null means the collapsed height falls back to the menu button size.
     */
    private Integer backgroundCollapsedHeightOverride = null;

    /**
     * Both constructors funnel into inflateViews, so every child lookup and listener exists before
     * any public method runs.
     */
    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateViews(context);
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateViews(context);
    }

    private void inflateViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated without a root, so the layout params are supplied explicitly when
        // it is added to this frame.
        contentLayout = (RelativeLayout) inflater.inflate(R.layout.wp_hmp_header_view, null);
        addView(contentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        headerBackground = contentLayout.findViewById(R.id.wp_header_background);
        profileImage = contentLayout.findViewById(R.id.wp_profile_image);
        poweredByEpicImage = contentLayout.findViewById(R.id.wp_powered_by_epic);
        actionBarLogo = contentLayout.findViewById(R.id.wp_actionbar_logo);
        proxySwitcher = contentLayout.findViewById(R.id.wp_proxy_switcher);
        topBar = contentLayout.findViewById(R.id.wp_header_top_bar);
        shortcutSettingsButton = contentLayout.findViewById(R.id.wp_shortcut_settings_button);
        proxySelectionContent = contentLayout.findViewById(R.id.wp_proxy_selection_content);
        menuButton = contentLayout.findViewById(R.id.wp_menu_button);
        welcomeMessageHolder = contentLayout.findViewById(R.id.wp_header_proxy_welcome_message_holder);
        welcomeMessage = contentLayout.findViewById(R.id.wp_header_proxy_welcome_message);

        menuButton.setTextViewVisibility(GONE);
        shortcutSettingsButton.setIcon(getResources().getDrawable(R.drawable.homepage_settings));
        shortcutSettingsButton.setTextViewVisibility(GONE);
        shortcutSettingsButton.setTag("ACCESSIBILITY_HEADER_LAST_ITEM_EXPANDED");
        welcomeMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, HeaderLayoutUtil.getWelcomeMessageTextSize(context));

        // The profile image and the switcher share one toggle, so either one opens or closes the
        // proxy window.
        profileImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleProxySelection();
            }
        });

        proxySwitcher.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleProxySelection();
            }
        });
        proxySwitcher.setTag("ACCESSIBILITY_HEADER_LAST_ITEM_COLLAPSED");
        AccessibilityUtil.setAccessibilityRole(proxySwitcher, AccessibilityUtil.Role.BUTTON);

        // Only when hosted directly by an AppCompatActivity: the action bar is hidden and the
        // window is laid out fullscreen behind a transparent status bar, so the header draws under
        // it.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) context;
            activity.getSupportActionBar().hide();
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // collapseProgress still holds its default 0 here, so the header starts fully expanded.
        applyCollapse(collapseProgress);
        // Update background gradient when the header's size changes
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only width changes matter: the welcome text may rewrap, moving the gradient
                // centre, and the listener is told so it can apply the new metrics.
                if (right - left != oldRight - oldLeft) {
                    headerBackground.setGradientLocationCenter(getHeaderLabelBottom() +
                            HeaderLayoutUtil.getGeneralMargin(getContext()));
                    if (headerListener != null) {
                        headerListener.onHeaderLayoutChanged();
                    }
                    applyCollapse(collapseProgress);
                }
            }
        });

        // lastHeight starts at 0, so the first non-zero layout reports the height, and later
        // layouts report only when it changes.
        topBar.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            private int lastHeight = 0;

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                       int oldTop, int oldRight, int oldBottom) {
                int height = bottom - top;
                if (lastHeight != height) {
                    lastHeight = height;
                    if (headerListener != null) {
                        headerListener.onTopBarHeightChanged(height);
                    }
                }
            }
        });

        // Theming runs only when an organization is already known at construction. Otherwise the
        // switcher keeps its default tint, the logo keeps the layout's image and isDarkHeader
        // stays false.
        OrganizationContext organizationContext = ContextProvider.getInstance().getOrganizationContext();
        if (organizationContext != null && organizationContext.getOrganization() != null) {
            int[] CC_STATES = new int[2];
            IPETheme theme = organizationContext.getOrganization().getTheme();
            int headerBackgroundColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR);
            int headerTextColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR);
            // Both tints are overlays picked by blendBrandedColor. On a colour that contrasts well
            // with white, they are white at alpha 26 and 51; otherwise they are black at alpha 115
            // and 89.
            CC_STATES[0] = blendBrandedColor(getContext(), headerBackgroundColor, .1f, .45f);
            CC_STATES[1] = blendBrandedColor(getContext(), headerBackgroundColor, .2f, .35f);
            int color = ColorUtil.getColorFromContext(getContext(), headerBackgroundColor);
            welcomeMessage.setTextColor(headerTextColor);
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_enabled}, // enabled
                    new int[]{android.R.attr.state_pressed}  // pressed
            };
            ColorStateList myList = new ColorStateList(states, CC_STATES);
            proxySwitcher.setBackgroundTintList(myList);
            topBar.setBackgroundColor(headerBackgroundColor);
            int wpWhiteColor = context.getResources().getColor(com.brivitra.patientengagement.core.R.color.wp_White);
            // Only an exact match with the core white counts as light. Any other resolved colour,
            // even near-white, selects the black logo and marks the header dark.
            int logoID = color == wpWhiteColor ? R.drawable.mychart_epiclogowhite : R.drawable.mychart_epiclogoblack;
            this.isDarkHeader = color != wpWhiteColor;
            poweredByEpicImage.setImageResource(logoID);
        }

        poweredByEpicImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Spins the powered-by logo one full turn about its own centre in 300 ms as tap
                // feedback; it changes no state.
                RotateAnimation rotate = new RotateAnimation(
                        0, 360,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setInterpolator(new androidx.interpolator.view.animation.FastOutSlowInInterpolator());
                rotate.setDuration(300);
                poweredByEpicImage.startAnimation(rotate);
            }
        });
    }

    /**
     * Toggles the Proxy Selector and vibrates the device
     */
    private void toggleProxySelection() {
        Vibrator vibrate = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // The 50 ms buzz is skipped on devices without a vibrator.
        if (vibrate.hasVibrator()) {
            vibrate.vibrate(50l);
        }
        if (proxySelectionWindow == null) {
            // When no window exists, the listener must be present and must agree before the window
            // opens.
            if (headerListener != null && headerListener.prepareToShowProxySelection()) {
                showProxySelection();
            }
        } else {
            // Taps are ignored while the window's open or close animation is still running, so a
            // quick double tap cannot start a dismissal on top of the slide-in or a second
            // slide-out.
            if (proxySelectionWindow.getAnimation() == null || proxySelectionWindow.getAnimation().hasEnded()) {
                dismissProxySelection(null);
            }
        }
    }

    /**
     * Shows the proxy selection window
     */
    private void showProxySelection() {
        // Reached only after headerListener was checked non-null, which matters because the blur
        // snapshot reads the listener's content view.
        blurView = new BlurView(getContext());
        // Index 0 places the blur under the inflated content layout, so the top bar and the window
        // draw above it.
        addView(blurView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Captures with radius 20 under a light overlay at alpha 175 of 255.
        blurView.captureBackground(headerListener.getContentView(), 20f, Color.argb(175, 250, 250, 250));
        // With a screen reader on, tapping the blur does not dismiss. Closing then goes through
        // the profile image, the switcher or the window's callbacks.
        if (!AccessibilityUtil.isScreenReaderActive(getContext())) {
            blurView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissProxySelection(null);
                }
            });
        }

        ObjectAnimator blurFade = ObjectAnimator.ofFloat(blurView, "alpha", 0f, 1f);
        blurFade.setDuration(200);
        blurFade.start();

        // The window reports choices back through this view's ProxySelectionCallbacks methods.
        proxySelectionWindow = new ProxySelectionWindow(getContext(), userContext, person, menusModel, this);
        final LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The padding pushes the window's content below the top bar, so the bar stays visible
        // above it.
        final int topPadding = getTopBarHeight() + HeaderLayoutUtil.getProxySelectionPaddingTop(getContext());
        proxySelectionWindow.setPadding(0, topPadding, 0, 0);
        proxySelectionContent.addView(proxySelectionWindow, layoutParams);

        Animation fade = new AlphaAnimation(0, 1);
        fade.setDuration(200);
        Animation slide = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Pop the screen down from off screen
                int startY = -(topPadding + proxySelectionWindow.getHeight());
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) proxySelectionContent.getLayoutParams();
                params.topMargin = (int) (startY * (1.0f - interpolatedTime));
                proxySelectionContent.setLayoutParams(params);
            }
        };
        slide.setDuration(200);
        // Passing true shares one interpolator, so the fade and the slide progress in step.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(fade);
        set.addAnimation(slide);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Focus and telling the listener wait until the window has finished sliding into
                // place.
                proxySelectionWindow.focusHeader();
                if (headerListener != null) {
                    headerListener.onProxySelectionShown();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        proxySelectionWindow.startAnimation(set);
    }

    /**
     * Applies the Menu model to the view
     *
     * @param model the model to apply
     */
    public void setMenu(MenusLiveModel model) {
        // Changing the model later does not update a window that is already open.
        this.menusModel = model;
    }

    /**
     * Updates the menu button
     */
    private void updateMenuButton(final IPEPerson person) {
        if (menuButton == null) {
            return;
        }
        // A patient context is built only for an IPEPatient. Other persons leave it null and fall
        // through to the self descriptions.
        PatientContext inspectedPatientContext = null;
        if (person instanceof IPEPatient) {
            inspectedPatientContext = ContextProvider.getInstance().createPatientContext(userContext.getOrganization(), userContext.getUser(), (IPEPatient) person);
        }
        String patientProxyName = null;
        if (inspectedPatientContext != null && inspectedPatientContext.isPatientProxy() && inspectedPatientContext.getPatient() != null) {
            patientProxyName = inspectedPatientContext.getPatient().getNickname(getContext(), true);
        }
        // Description precedence: the viewed proxy's nickname first, then the self-with-proxies
        // text when the person list has more than one entry, then the plain self text.
        if (!StringUtils.isBlank(patientProxyName)) {
            menuButton.setContentDescription(getResources().getString(R.string.wp_homepage_accessibility_view_all_menu_options_proxy, patientProxyName));
        } else if (userContext.getPersonList() != null && userContext.getPersonList().size() > 1) {
            menuButton.setContentDescription(getResources().getString(R.string.wp_homepage_accessibility_view_all_menu_options_self_with_proxies));
        } else {
            menuButton.setContentDescription(getResources().getString(R.string.wp_homepage_accessibility_view_all_menu_options));
        }
        // person must be non-null here, because getColor is called on it without a check.
        menuButton.setToneColorOverride(person.getColor(getContext()));
        final MenuItem2 menuItem = MenuItemFactory.createMoreMenuItem(getContext());
        IImageDataSource icon = menuItem.getIcon(getContext());
        if (icon != null) {
            menuButton.setImageSource(icon, true, null);
        }
        // The person is captured when the button is updated, so taps act on the person given to
        // the most recent update.
        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                quickLinksListener.handleMenuAction(HeaderView.this.getContext(), person, menuItem);
            }
        });
    }

    /**
     * Updates the shortcut button
     */
    private void updateShortcutButton(final IPEPerson person) {
        PatientContext patientContext = null;
        if (person instanceof IPEPatient) {
            patientContext = ContextProvider.getInstance().createPatientContext(userContext.getOrganization(), userContext.getUser(), (IPEPatient) person);
        }
        // The title is asked for with a patient context that is null for non-patient persons. If
        // the HomePage API is not registered, the previous description remains.
        HomePageComponentAPI homePageAPI = ((HomePageComponentAPI) ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.HomePage, HomePageComponentAPI.class));
        if (homePageAPI != null) {
            shortcutSettingsButton.setContentDescription(homePageAPI.getHomePageTitle(patientContext, getContext()));
        }
        shortcutSettingsButton.setIconColorOverride(person.getColor(getContext()));
        shortcutSettingsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh change-shortcuts item is created on each tap.
                quickLinksListener.handleMenuAction(HeaderView.this.getContext(), person, MenuItemFactory.createChangeShortcutsItem());
            }
        });
    }

    /**
     * Updates the welcome message by either showing the person's name, the proxy's name, or the logged in generic string
     *
     * @param person the person being viewed
     */
    private void updateWelcomeMessage(IPEPerson person) {
        // Also called with a null person from bindContext. instanceof is false for null, so that
        // call takes the self branch and greets the logged-in user.
        PatientContext inspectedPatientContext = null;
        if (person instanceof IPEPatient) {
            inspectedPatientContext = ContextProvider.getInstance().createPatientContext(userContext.getOrganization(), userContext.getUser(), (IPEPatient) person);
        }
        // The proxy case greets by the viewed patient's nickname and the self case by the user's.
        // Either one falls back to the plain greeting when the name is blank.
        if (inspectedPatientContext != null && inspectedPatientContext.isPatientProxy()) {
            String name = inspectedPatientContext.getPatient() != null ? inspectedPatientContext.getPatient().getNickname(getContext(), true) : null;
            if (StringUtils.isBlank(name)) {
                welcomeMessage.setText(R.string.wp_home_header_welcome);
            } else {
                welcomeMessage.setText(getResources().getString(R.string.wp_home_header_welcome_with_proxy, name));
            }
        } else {
            String name = userContext != null && userContext.getUser() != null ? userContext.getUser().getNickname(getContext(), true) : null;
            if (StringUtils.isBlank(name)) {
                welcomeMessage.setText(R.string.wp_home_header_welcome);
            } else {
                welcomeMessage.setText(getResources().getString(R.string.wp_home_header_welcome_with_name, name));
            }
        }
        // The new text may change its line count, so the gradient centre is recomputed from the
        // label bottom and the listener is told to re-read header metrics.
        headerBackground.setGradientLocationCenter(getHeaderLabelBottom() + HeaderLayoutUtil.getGeneralMargin(getContext()));
        if (headerListener != null) {
            headerListener.onHeaderLayoutChanged();
        }
    }

    /**
     * Returns the collapsed height of the header background.
     */
    private int getBackgroundCollapsedHeight() {
        // Example: with no override and a menu button size of 100, the background collapses to 100
        // px.
        return backgroundCollapsedHeightOverride != null ? backgroundCollapsedHeightOverride :
                HeaderLayoutUtil.getMenuButtonSize(getContext());
    }

    /**
     * These static helpers let other classes in this package reach the private copy helpers and
     * the listener.
     */
    static CoreButton copyMenuButton(HeaderView view, IPEPerson person) {
        return view.createMenuButtonCopy(person);
    }

    static CollapsiblePersonImageView copyPersonImage(HeaderView view, IPEPerson person) {
        return view.createPersonImageCopy(person);
    }

    static ProxySelectionView getHeaderListener(HeaderView view) {
        return view.headerListener;
    }

    /**
     * Creates a copy of the menu button tinted for the given person
     */
    private CoreButton createMenuButtonCopy(IPEPerson person) {
        // Copies the menu button's look but tones it with the given person's colour. It is added
        // to the same parent with the same layout params, so it sits over the original; the copy
        // gets no click listener.
        CoreButton copy = new CoreButton(getContext());
        copy.setIconColorOverride(menuButton.getIconColorOverride());
        copy.setOrientation(menuButton.getOrientation());
        copy.setIcon(menuButton.getIcon());
        copy.setIconSize(menuButton.getIconSize());
        copy.setType(menuButton.getType());
        copy.setTextViewVisibility(menuButton.getTextViewVisibility());
        copy.setTone(menuButton.getTone());
        copy.setToneColorOverride(person.getColor(getContext()));
        ViewGroup.LayoutParams params = menuButton.getLayoutParams();
        ((ViewGroup) menuButton.getParent()).addView(copy, params);
        return copy;
    }

    private void setPersonName(IPEPerson person) {
        // Sets only the switcher's spoken description, using the single-person wording when the
        // list has exactly one entry. userContext and its person list must be non-null here.
        if (userContext.getPersonList().size() == 1) {
            proxySwitcher.setContentDescription(getResources().getString(R.string.wp_homepage_accessibility_viewing_chart_single, person.getNickname(getContext(), true)));
        } else {
            proxySwitcher.setContentDescription(getResources().getString(R.string.wp_homepage_accessibility_viewing_chart, person.getNickname(getContext(), true)));
        }
    }

    /**
     * Creates a hidden copy of the patient image for the given person
     */
    private CollapsiblePersonImageView createPersonImageCopy(IPEPerson person) {
        // Starts fully transparent and shares the original's parent and layout params, so it can
        // be faded in exactly over the existing image.
        CollapsiblePersonImageView copy = new CollapsiblePersonImageView(getContext());
        copy.setPerson(person);
        copy.setAlpha(0f);
        ViewGroup.LayoutParams params = profileImage.getLayoutParams();
        ((ViewGroup) profileImage.getParent()).addView(copy, params);
        return copy;
    }

    private void applyTopMargin(final View view) {
        // Reassigning the params makes the toolbar-offset margin take effect on the next layout.
        MarginLayoutParams params = (MarginLayoutParams) view.getLayoutParams();
        params.topMargin = HeaderLayoutUtil.getToolbarOffset(getContext());
        view.setLayoutParams(params);
    }

    /**
     * Dismisses the Proxy Selection Screen
     */
    private void dismissProxySelection(Animation.AnimationListener listener) {
        // Passing false keeps the access check on, so this can return without closing anything.
        animateProxySelectionOut(listener, false);
    }

    private void animateProxySelectionOut(final Animation.AnimationListener listener, boolean bypassAccessCheck) {
        // With no window, the listener's end callback runs at once with a null animation, so a
        // caller's follow-up still happens.
        if (proxySelectionWindow == null) {
            if (listener != null) {
                listener.onAnimationEnd(null);
            }
        } else {
            if (!bypassAccessCheck) {
                // This flag is true only when the viewed person's identifier appears in the user's
                // person list. With no user context or no list it stays false, which blocks
                // dismissal; the viewed person must be non-null.
                boolean personIsInGracePeriod = false;
                if (userContext != null) {
                    List<IPEPerson> people = userContext.getPersonList();
                    if (people != null) {
                        String personId = person.getIdentifier();
                        for (IPEPerson candidate : people) {
                            if (candidate.getIdentifier().equals(personId)) {
                                personIsInGracePeriod = true;
                                break;
                            }
                        }
                    }
                }
                // Dismissal is refused while the viewed person is missing from the list or failed
                // to load, and the listener is not called. The toast gives the connection error
                // when the person was found but failed to load, and the lost-access text
                // otherwise.
                if (!personIsInGracePeriod || person.getFeatureLoadStatus() ==
                        IAuthenticationComponentAPI.FeatureLoadStatus.FAILED) {
                    ToastUtil.makeToastFromCharSequence(getContext(), getResources().getString(personIsInGracePeriod
                                    ? R.string.wp_home_remote_proxies_connection_error
                                    : R.string.wp_home_remote_proxies_lost_access_toast, person.getNickname()),
                            Toast.LENGTH_SHORT).show();
                    return; // Don't dismiss the proxy selection in this case
                }
            }
            if (headerListener != null) {
                headerListener.onProxySelectionHiding();
            }
            Animation fade = new AlphaAnimation(1, 0);
            fade.setDuration(200);
            // startY is the window's top margin plus its height, negated: the container offset
            // that puts the window fully above view. Example: margin 0 and height 400 give -400.
            final int startY = -(((LayoutParams) proxySelectionWindow.getLayoutParams()).topMargin + proxySelectionWindow.getHeight());

            Animation slide = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // Pop the screen up and off the screen
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) proxySelectionContent.getLayoutParams();
                    // Mirror of the slide-in. With startY -400 the container margin is 0 at time
                    // 0, -200 halfway and -400 at the end.
                    params.topMargin = (int) (startY * interpolatedTime);
                    proxySelectionContent.setLayoutParams(params);
                }
            };
            slide.setDuration(200);
            AnimationSet set = new AnimationSet(true);
            set.addAnimation(fade);
            set.addAnimation(slide);
            set.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Views are removed and the field cleared only after the slide-out. Until then
                    // isProxySelectionShown stays true and toggle taps are ignored.
                    proxySelectionContent.removeAllViews();
                    proxySelectionWindow = null;
                    if (headerListener != null) {
                        headerListener.onProxySelectionHidden();
                    }
                    if (listener != null) {
                        listener.onAnimationEnd(null);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            proxySelectionWindow.startAnimation(set);

            // The blur fades out on its own 200 ms animator in parallel with the window. The end
            // handler rechecks the field because it may already be null by then.
            if (blurView != null) {
                ObjectAnimator blurFade = ObjectAnimator.ofFloat(blurView, "alpha", 1f, 0f);
                blurFade.setDuration(200);
                blurFade.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (blurView != null) {
                            // The captured bitmaps are released before the blur view is detached.
                            blurView.releaseBitmaps();
                            removeView(blurView);
                        }
                        blurView = null;
                    }
                });
                blurFade.start();
            }
        }
    }

    /**
     * Returns a blended color based on a branded color using a standard blend
     *
     * @param context   the current context
     * @param color     the color to blend
     * @param lightRate the alpha fraction of the white overlay used when white contrasts well with the color
     * @param darkRate  the alpha fraction of the black overlay used otherwise
     * @return the updated color of lower opacity
     */
    private static int blendBrandedColor(final Context context, int color, final float lightRate, final float darkRate) {
        // Returns a translucent white or black overlay, not a mix with the given colour. White is
        // used when it contrasts with the colour above 3.3:1, otherwise black. Example: lightRate
        // 0.1 gives alpha round(25.5) = 26, and darkRate 0.45 gives round(114.75) = 115.
        int wpWhiteColor = context.getResources().getColor(com.brivitra.patientengagement.core.R.color.wp_White);
        int wpBlackColor = context.getResources().getColor(com.brivitra.patientengagement.core.R.color.wp_Black);
        double contrastRatio = ColorUtils.calculateContrast(color, wpWhiteColor);
        if (contrastRatio > 3.3) {
            return ColorUtils.setAlphaComponent(wpWhiteColor, Math.round(lightRate * 255f));
        } else {
            return ColorUtils.setAlphaComponent(wpBlackColor, Math.round(darkRate * 255f));
        }
    }

    /**
     * Hides the proxy selection if it is showing. If we hide the proxy selection, it will animate
     * out of view.
     *
     * @return true if the proxy selection is being hidden.
     */
    public boolean hideProxySelectionIfShowing() {
        // Returns true whenever a window exists, including one already animating out or one the
        // access check keeps open.
        if (proxySelectionWindow != null) {
            dismissProxySelection(null);

            return true;
        }

        return false;
    }

    /**
     * Shows the proxy selection if the proxy selection can be shown and if the proxy selection
     * is not already being shown.
     *
     * @return True if the proxy selection is now being shown. False otherwise.
     */
    public boolean showProxySelectionIfAvailable() {
        // Uses the same gate as the toggle but without vibration. It returns false while any
        // window exists, even one that is animating out.
        if (proxySelectionWindow == null && headerListener != null && headerListener.prepareToShowProxySelection()) {
            showProxySelection();

            return true;
        }
        return false;
    }

    public void hideProxySelectionIfVisible() {
        if (proxySelectionWindow != null) {
            dismissProxySelection(null);
        }
    }

    @Override
    public void onHeaderClicked() {
        // Still subject to the access check, so the window can stay open and show a toast instead.
        dismissProxySelection(null);
    }

    /**
     * @return true if the proxy selection window is showing
     */
    public boolean isProxySelectionShown() {
        return proxySelectionWindow != null;
    }

    /**
     * Displays the given {@link IPEPerson} and configures the available actions.
     */
    public void showPerson(IPEPerson person) {
        // userContext must already be bound, because setPersonName and the button updates read it
        // without a null check.
        this.person = person;
        profileImage.setPerson(person);
        setPersonName(person);
        updateMenuButton(person);
        updateShortcutButton(person);
        updateWelcomeMessage(person);
    }

    @Override
    public void handleMenuAction(final Context context, final IPEPerson person, final MenuItem2 item) {
        // Logout is recognised by a case-insensitive match of launch URIs against a freshly
        // created logout item, and it skips the access check. The listener is called straight
        // away, whether or not the window actually closes.
        animateProxySelectionOut(null, item.getLaunchUri().equalsIgnoreCase(
                MenuItemFactory.createLogoutItem(getContext()).getLaunchUri()));
        headerListener.handleMenuAction(context, person, item);
    }

    /**
     * Updates the accessibility of the menu.
     */
    public void updateMenuAccessibility() {
        // Moves accessibility focus to the menu button.
        AccessibilityUtil.focusForAccessibility(menuButton);
    }

    @Override
    public void onLinkSelected(Context context, IPEPerson person, String launchUri, String name) {
        // The listener is told at once, without waiting for the slide-out and even if the access
        // check keeps the window open.
        dismissProxySelection(null);
        headerListener.onLinkSelected(context, person, launchUri, name);
    }

    @Override
    public void onPersonSelected(final IPEPerson person) {
        // Computed before this.person is replaced, so it compares the new choice against the
        // previously viewed person.
        final boolean personChanged = !person.equals(this.person);
        // A person missing from the user's list is rejected with the lost-access toast. The check
        // is skipped when there is no user context or no list.
        if (userContext != null) {
            List<IPEPerson> people = userContext.getPersonList();
            if (people != null) {
                boolean personIsInGracePeriod = false;
                String personId = person.getIdentifier();
                for (IPEPerson candidate : people) {
                    if (candidate.getIdentifier().equals(personId)) {
                        personIsInGracePeriod = true;
                        break;
                    }
                }
                if (!personIsInGracePeriod) {
                    Toast.makeText(getContext(), getContext().getString(
                            R.string.wp_home_remote_proxies_lost_access_toast, person.getNickname()),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }

        // A failed load is rejected too. In both rejection cases the window stays open and nothing
        // else changes.
        if (person.getFeatureLoadStatus() == IAuthenticationComponentAPI.FeatureLoadStatus.FAILED) {
            ToastUtil.makeToastFromCharSequence(getContext(),
                    getResources().getString(R.string.wp_home_remote_proxies_connection_error,
                            person.getNickname()), Toast.LENGTH_SHORT).show();
            return;
        }

        // this.person is updated before dismissing, so the dismissal's access check tests the
        // newly chosen person, who has just passed the same checks.
        this.person = person;
        setPersonName(person);
        headerListener.onPersonSelected(person);
        updateWelcomeMessage(person);
        dismissProxySelection(new PersonRevealListener(this, person, personChanged));
    }

    public void bindContext(final UserContext context, final IPEPerson initialPerson) {
        // Both fields are set before showPerson runs, because its helpers read userContext. With a
        // null person only the welcome message is set; the buttons stay unconfigured.
        userContext = context;
        person = initialPerson;
        if (initialPerson != null) {
            showPerson(initialPerson);
        } else {
            updateWelcomeMessage(initialPerson);
        }
        // The brand logo stays hidden until its image loads, and a failed load leaves it hidden.
        // isDarkHeader comes from the constructor's theme check.
        actionBarLogo.setVisibility(INVISIBLE);
        if (context != null && context.getOrganization() != null) {
            final IPEOrganization organization = context.getOrganization();
            actionBarLogo.setContentDescription(organization.getMyChartBrandName());
            organization.getBrandLogo(getContext(), new IImageLoaderListener() {
                @Override
                public void onImageLoaded(BitmapDrawable drawable, IImageDataSource source) {
                    actionBarLogo.setVisibility(VISIBLE);
                    actionBarLogo.setImageDrawable(drawable);
                }

                @Override
                public void onImageLoadFailed(IImageDataSource source) {
                }
            }, this.isDarkHeader);
        }
    }


    public void animateHeaderVisibility(final boolean isVisible) {
        // Fades the background over 300 ms, plus the welcome message unless fully collapsed.
        // Cancelling the previous animator fires its cancel and end callbacks, which snap alpha,
        // set visibility and clear the field before the new set is assigned.
        final int finalVisibility = isVisible ? VISIBLE : INVISIBLE;
        final float initialAlpha = isVisible ? 0.f : 1.0f;
        final float finalAlpha = isVisible ? 1.0f : 0.f;
        // At progress 1 or more the welcome message is left out, because applyCollapse has already
        // faded it away.
        final boolean isControlBarVisible = collapseProgress < 1f;
        if (collapseAnimator != null) {
            collapseAnimator.cancel();
        }
        collapseAnimator = new AnimatorSet();
        ArrayList<Animator> animators = new ArrayList<>();
        animators.add(ObjectAnimator.ofFloat(headerBackground, "alpha", initialAlpha, finalAlpha));
        if (isControlBarVisible) {
            animators.add(ObjectAnimator.ofFloat(welcomeMessageHolder, "alpha", initialAlpha, finalAlpha));
        }
        collapseAnimator.playTogether(animators);
        collapseAnimator.setDuration(300);
        collapseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Views are made visible at the start so a fade-in can be seen; the end handler
                // then applies INVISIBLE for fade-outs.
                headerBackground.setVisibility(VISIBLE);
                if (isControlBarVisible) welcomeMessageHolder.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                headerBackground.setVisibility(finalVisibility);
                if (isControlBarVisible) welcomeMessageHolder.setVisibility(finalVisibility);
                HeaderView.this.collapseAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancel snaps to the target alpha, and the end callback that follows applies
                // the final visibility.
                headerBackground.setAlpha(finalAlpha);
                if (isControlBarVisible) welcomeMessageHolder.setAlpha(finalAlpha);
            }
        });
        collapseAnimator.start();
    }

    /**
     * Hides or shows the header controls, optionally using a crossfade animation
     */
    public void setHeaderControlsInvisible(final boolean invisible, final boolean animate) {
        final View[] BUTTONS_TO_HIDE = {poweredByEpicImage, proxySwitcher, menuButton, welcomeMessageHolder};
        // Without animation only visibility changes; alpha is left as it is.
        if (!animate) {
            for (int i = 0; i < BUTTONS_TO_HIDE.length; i++) {
                BUTTONS_TO_HIDE[i].setVisibility(invisible ? INVISIBLE : VISIBLE);
            }
        } else {
            // When animated, all four controls are made visible at the start alpha and faded
            // together over 500 ms. At the end, the final visibility stops hidden controls from
            // receiving touches.
            final float initialAlpha = invisible ? 1f : 0f;
            final float finalAlpha = invisible ? 0f : 1f;
            ArrayList<Animator> animators = new ArrayList<>();
            for (int i = 0; i < BUTTONS_TO_HIDE.length; i++) {
                BUTTONS_TO_HIDE[i].setVisibility(VISIBLE);
                BUTTONS_TO_HIDE[i].setAlpha(initialAlpha);
                animators.add(ObjectAnimator.ofFloat(BUTTONS_TO_HIDE[i], "alpha", initialAlpha, finalAlpha));
            }
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animators);
            animatorSet.setDuration(500);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    for (int i = 0; i < BUTTONS_TO_HIDE.length; i++) {
                        BUTTONS_TO_HIDE[i].setVisibility(invisible ? INVISIBLE : VISIBLE);
                    }
                }
            });
            animatorSet.start();
        }

        // Update the arrangement of the action bar's logo
        ConstraintSet constraints = new ConstraintSet();
        constraints.clone(topBar);
        constraints.clear(R.id.wp_actionbar_logo, ConstraintSet.START);
        constraints.clear(R.id.wp_actionbar_logo, ConstraintSet.END);
        if (invisible) {
            constraints.connect(R.id.wp_actionbar_logo, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            constraints.connect(R.id.wp_actionbar_logo, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        } else {
            constraints.connect(R.id.wp_actionbar_logo, ConstraintSet.START, R.id.wp_menu_spacer, ConstraintSet.END);
        }

        // beginDelayedTransition must run before applyTo, so the constraint change is captured and
        // animated over 300 ms.
        if (animate) {
            TransitionSet set = new AutoTransition().setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator());
            TransitionManager.beginDelayedTransition(topBar, set);
        }
        constraints.applyTo(topBar);
    }

    public int getExpandedHeight() {
        // Matches the background height at progress 0, which is the quicklink width, plus the top
        // bar.
        return HeaderLayoutUtil.getQuicklinkWidth(getContext()) + getTopBarHeight();
    }

    /**
     * @return The vertical position of the bottom of the header's section describing the current user
     */
    public int getHeaderLabelBottom() {
        // Measures the holder at most the header's measured width with an unspecified height (spec
        // 0), so the wrapping reflects the current width. Twice the general margin is then added.
        // Before the header itself is measured, that width is 0.
        welcomeMessageHolder.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST), 0);
        return welcomeMessageHolder.getMeasuredHeight() + (getResources().getDimensionPixelSize(R.dimen.wp_general_margin) * 2);
    }

    public View getPatientImage() {
        return profileImage;
    }

    /**
     * @return the height (in pixels) of the top bar containing the Epic logo, proxy names, and menu access.
     */
    public int getTopBarHeight() {
        applyTopMargin(menuButton); //Ensure that this measurement reflects the current screen layout before taking the new measurement
        // measure(0, 0) is unspecified in both directions, so this returns the bar's natural
        // height rather than its laid-out height.
        topBar.measure(0, 0);
        return topBar.getMeasuredHeight();
    }

    /**
     * Updates the header background height for the given collapse progress and fades out
     * the gradient and the welcome message.
     *
     * @param progress Collapse progress, from 0 (expanded) to 1 (fully collapsed)
     */
    public void applyCollapse(float progress) {
        // A collapse update overrides any running visibility fade; the cancel snaps that fade to
        // its target first.
        if (collapseAnimator != null) {
            collapseAnimator.cancel();
        }

        collapseProgress = progress;
        // Progress is not clamped. Example: quicklink width 300 and a collapsed height of 100 give
        // a shrink of 200, so progress 0.5 sets the height to 300 - 100 = 200 and progress 1 sets
        // it to 100.
        final int headerShrink = HeaderLayoutUtil.getQuicklinkWidth(getContext()) -
                getBackgroundCollapsedHeight();
        RelativeLayout.LayoutParams backgroundParam = (RelativeLayout.LayoutParams) headerBackground.getLayoutParams();
        backgroundParam.height = HeaderLayoutUtil.getQuicklinkWidth(getContext()) - (int) (headerShrink * progress);
        headerBackground.setLayoutParams(backgroundParam);
        applyTopMargin(menuButton);

        // The gradient alpha reaches 0 at progress 0.75 (1 - 4/3 × 0.75) and goes negative beyond
        // that; at 0.3 it is 0.6.
        float gradientAlpha = 1f - (4f / 3f * progress);
        headerBackground.setGradientAlpha(gradientAlpha);

        // The welcome alpha reaches 0 at progress 0.2 and is 0.5 at 0.1.
        welcomeMessageHolder.setAlpha(1 - (progress * 5f)); // fades out faster than the gradient
    }


    /**
     * Applies the given collapse progress.
     */
    @Keep
    public void setCollapse(float progress) {
        // @Keep stops code shrinking from stripping or renaming this setter, so a caller that
        // finds it by name at runtime still reaches it.
        applyCollapse(progress);
    }

    public void setHeaderListener(ProxySelectionView listener) {
        // Also reached by the window's callbacks, several of which call it without a null check.
        this.headerListener = listener;
    }

    public void setQuickLinksListener(QuickLinksListener quickLinksListener) {
        this.quickLinksListener = quickLinksListener;
    }

    /**
     * Sets the collapsed height of the header background .
     *
     * @param height The collapsed height of the background square.
     */
    public void setBackgroundCollapseHeightOverride(int height) {
        // Re-applied at once, so the new collapsed height shows at the current progress.
        backgroundCollapsedHeightOverride = height;
        applyCollapse(collapseProgress);
    }
}

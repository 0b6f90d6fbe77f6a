/*
 * Builds one expandable card row: it inflates its layout into itself, shows a bold header with
 * optional content lines and an icon, and can reveal a subtext section under the header. A toggle
 * arrow that is hidden from the start is the switch for the whole expand/collapse path, and it is
 * shown only once a simple subtext or a custom subtext view is bound. The visibility of
 * subtextSection holds the expanded state that toggleSubtext, setContent and the accessibility
 * description read. The showBanner* methods all end in showBannerFull, which fills an info banner
 * and forces the row open. Banner colors and icons, and the toggle tint, are applied only after
 * setTheme has supplied a theme.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.interfaces.CovidStatusCallbacks;
import com.brivitra.patientengagement.infectioncontrol.utilities.InfectionControlUtilities;

/**
 * This view is the full width row used behind each section header in
 * the status detail modal. It uses two styles that can be selected via
 * {@link #setContent(String, String, String, String, Integer, Integer)} or
 * {@link #setContentWithIcon(String, String, Integer, Integer)}
 *
 * This class only handles the bindings of the UI elements in the main row.
 * It provides callbacks for extending subclasses to specify the custom
 * subtexts that will be visible when the expansion arrow is clicked.
 */
public class StatusDetailRow extends LinearLayout {
    /**
     * Its elevation goes to 1 on expand and back to 0 on collapse, so an open row is raised.
     */
    private CardView card;
    private LinearLayout root;
    private LinearLayout primaryContent;
    protected TextView primaryText;
    private TextView secondaryText;
    private TextView tertiaryText;
    /**
     * Its visibility is the expanded state: GONE means collapsed, and toggleSubtext reads it to
     * pick the direction.
     */
    private LinearLayout subtextSection;
    private TextView simpleSubtext;
    private LinearLayout customSubtextHolder;
    private LinearLayout infoBanner;
    private LinearLayout infoBannerHolder;
    private ImageView infoBannerIcon;
    private ProgressBar infoBannerLoading;
    private LinearLayout infoBannerButtonHolder;
    protected TextView infoBannerTitle;
    private TextView infoBannerText;
    private CoreButton primaryButton;
    private CoreButton secondaryButton;
    protected ImageView icon;
    /**
     * Its visibility doubles as a flag. While it is GONE the row has no expandable content,
     * toggleSubtext does nothing, and the accessibility description leaves out the expanded or
     * collapsed state.
     */
    protected ImageView toggle;
    private ImageView externalDataIcon;
    protected CovidStatusCallbacks callback;
    protected PatientContext patientContext;
    /**
     * In this class it is read only by initViews, to decide whether root gets a LayoutTransition.
     */
    protected boolean isH2G;
    /**
     * Null until setTheme gets a non-null theme. While it is null, showBannerFull sets up the
     * banner's content but applies no style-specific color or icon.
     */
    protected IPETheme theme;

    /**
     * isH2G must be assigned before initViews runs, because initViews reads it to
     * decide whether to attach the layout transition.
     */
    public StatusDetailRow(Context context, PatientContext patientContext, CovidStatusCallbacks callback, boolean isH2G) {
        super(context);
        this.patientContext = patientContext;
        this.callback = callback;
        this.isH2G = isH2G;
        this.initViews(context);
    }

    /**
     * The XML constructors leave patientContext, callback and theme null and isH2G
     * false, so transitions are on and showBannerFull returns before any style colors until
     * setTheme is called.
     */
    public StatusDetailRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews(context);
    }

    public StatusDetailRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initViews(context);
    }

    /**
     * initViews calls this from the constructor. An override in a subclass in the same package
     * therefore runs before that subclass's own fields are assigned.
     */
    int getLayoutId() {
        return R.layout.covid_status_detail_row;
    }

    /**
     * Chooses the banner background color, icon and icon description in showBannerFull. WARNING is
     * the only style that leaves the title color as it was.
     */
    public enum BannerStyle {
        INFORMATIONAL,
        SUCCESS,
        WARNING,
    }

    /**
     * Hidden or empty texts still add their line break. For a header "Vaccination" with no content
     * texts and a hidden toggle, the result is "Vaccination\n\n". The expanded or collapsed phrase
     * is added only when the toggle is visible.
     */
    private String buildAccessibilityDescription(boolean isCollapsed) {
        String accessibilityText = primaryText.getText()
                + "\n" + secondaryText.getText()
                + "\n" + tertiaryText.getText();

        if (toggle.getVisibility() == View.GONE) {
            return accessibilityText;
        }

        if (isCollapsed) {
            accessibilityText += "\n" + getResources().getString(R.string.wp_core_ax_section_collapsed);
        } else {
            accessibilityText += "\n" + getResources().getString(R.string.wp_core_ax_section_expanded);
        }

        return accessibilityText;
    }

    private void initViews(Context context) {
        // Passing this as the root attaches the layout's children directly to this LinearLayout,
        // so every lookup below searches this view's own tree.
        View view = View.inflate(context, this.getLayoutId(), this);

        // Auto-animate any layout changes to this wrapper
        LayoutTransition transition = new LayoutTransition();
        // LayoutTransition leaves CHANGING disabled by default. Enabling it animates the resizing
        // of root's children as the subtext section appears or disappears.
        transition.enableTransitionType(LayoutTransition.CHANGING);

        root = view.findViewById(R.id.wp_covid_status_detail_row_root);
        if (!this.isH2G) {
            root.setLayoutTransition(transition);
        }

        card = view.findViewById(R.id.wp_covid_status_detail_row_card);
        primaryContent = view.findViewById(R.id.wp_covid_status_detail_row_primary_content);
        primaryText = view.findViewById(R.id.wp_covid_status_detail_row_primary_text);
        secondaryText = view.findViewById(R.id.wp_covid_status_detail_row_secondary_text);
        tertiaryText = view.findViewById(R.id.wp_covid_status_detail_row_tertiary_text);
        subtextSection = view.findViewById(R.id.wp_covid_status_detail_row_subtext_section);
        simpleSubtext = view.findViewById(R.id.wp_covid_status_detail_row_simple_subtext);
        customSubtextHolder = view.findViewById(R.id.wp_covid_status_detail_row_custom_subtext_holder);

        icon = view.findViewById(R.id.wp_covid_status_detail_row_icon);
        toggle = view.findViewById(R.id.wp_covid_status_detail_row_toggle);
        externalDataIcon = view.findViewById(R.id.wp_external_data_icon);

        infoBanner = view.findViewById(R.id.wp_covid_status_detail_row_info_banner);
        infoBannerHolder = view.findViewById(R.id.wp_covid_status_detail_row_info_banner_holder);
        infoBannerIcon = view.findViewById(R.id.wp_covid_status_detail_row_info_banner_icon);
        infoBannerLoading = view.findViewById(R.id.wp_covid_status_detail_row_info_banner_loading);
        infoBannerTitle = view.findViewById(R.id.wp_covid_status_detail_row_info_banner_title);
        infoBannerText = view.findViewById(R.id.wp_covid_status_detail_row_info_banner_text);
        infoBannerButtonHolder = view.findViewById(R.id.wp_covid_status_detail_row_info_banner_button_holder);
        primaryButton = view.findViewById(R.id.wp_covid_status_detail_row_info_banner_primary_button);
        secondaryButton = view.findViewById(R.id.wp_covid_status_detail_row_info_banner_secondary_button);

        // Rows start with no expansion. bindToggleListeners shows the arrow only when there is
        // subtext to reveal.
        toggle.setVisibility(View.GONE);
    }

    /**
     * Hands the organization captured by setOrg's click listener to InfectionControlUtilities to
     * display.
     */
    private void openOrganizationInfo(PEOrganizationInfo orgInfo, View clickedView) {
        InfectionControlUtilities.showInfectionControlInfo(getContext(), orgInfo);
    }

    private void onToggleClicked(View view) {
        toggleSubtext();
    }

    /**
     * Showing the toggle here is what lets toggleSubtext work. Both setContent and
     * setCustomSubtext call this. Each setOnClickListener call replaces the previous listener, so
     * calling it again does not stack handlers.
     */
    private void bindToggleListeners() {
        toggle.setVisibility(View.VISIBLE);
        root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSubtext();
            }
        });

        toggle.setOnClickListener(this::onToggleClicked);

        // Forces accessibility focus onto the primary text view and allows users to expand/collapse details.
        customSubtextHolder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus is moved to the header before the toggle runs, so it has a target outside
                // the holder that toggleSubtext may hide.
                primaryText.performAccessibilityAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_ACCESSIBILITY_FOCUS.getId(), null);
                toggleSubtext();
            }
        });
    }

    /**
     * Set the content for a detail row with the icon schema.
     *
     * @param headerText The bolded header in the first row
     * @param subtext    The text provided behind a down arrow to show additional
     *                   information about this row in a second tap
     * @param icon       An optional icon resource. The icon is hidden if null
     * @param color      An optional color for the text and/or icon. Uses the default
     *                   color if null
     */
    public void setContentWithIcon(String headerText,
                                   String subtext,
                                   Integer icon,
                                   Integer color) {
        // With null content text and null content subtext, both the secondary and the tertiary
        // line are hidden, which leaves just the header and icon.
        setContent(headerText, null, null, subtext, icon, color);
    }

    /**
     * Set the content for a detail row.
     *
     * @param headerText        The bolded header in the first row
     * @param contentText       The non-bolded text in the first row below the header
     * @param contentSubtext    The non-bolded text below the content text
     * @param subtext           The text provided behind a down arrow to show additional
     *                          information about this row in a second tap
     * @param icon              An optional icon resource. The icon is hidden if null
     * @param color             An optional color for the text and/or icon. Uses the default
     *                          color if null
     */
    public void setContent(String headerText,
                           String contentText,
                           String contentSubtext,
                           String subtext,
                           Integer icon,
                           Integer color) {
        primaryText.setText(headerText);
        // Reusing the current typeface keeps its font family and only adds the bold style.
        primaryText.setTypeface(primaryText.getTypeface(), Typeface.BOLD);
        secondaryText.setText(contentText);
        tertiaryText.setText(contentSubtext);
        simpleSubtext.setText(subtext);

        if (StringUtils.isBlank(contentText)) {
            secondaryText.setVisibility(GONE);
        }

        if (StringUtils.isBlank(contentSubtext)) {
            tertiaryText.setVisibility(GONE);
        }

        /*
         * For non-subclasses that *don't* do custom subtexts, still allow expanding
         * the row in-place to show the simple subtext
         */
        if (!StringUtils.isBlank(subtext)) {
            // A blank subtext leaves the toggle GONE, so the row cannot be expanded by tapping.
            bindToggleListeners();
        }

        if (icon != null) {
            this.icon.setImageResource(icon);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so the header text stays in the
            // same position whether or not there is an icon.
            this.icon.setVisibility(INVISIBLE);
        }

        // A null color keeps the colors set by the layout for both the header text and the icon.
        if (color != null) {
            primaryText.setTextColor(color);
            this.icon.setColorFilter(color);
        }

        // The subtext section may already be visible, for example after a banner was shown, so the
        // state is read rather than assumed to be collapsed.
        boolean isCollapsed = this.subtextSection.getVisibility() == GONE;
        primaryContent.setContentDescription(buildAccessibilityDescription(isCollapsed));
    }

    /**
     * The section is set GONE before the fade starts, so no fade-out is seen. The fade still
     * leaves alpha at 0, which lets the next expand fade in from 0 to 1. Clearing the listener
     * stops a listener left on the shared animator from firing. Unlike toggleSubtext, this does
     * not check the toggle.
     */
    public void collapseSubtext() {
        subtextSection.setVisibility(View.GONE);
        card.setCardElevation(0);
        subtextSection.animate().alpha(0).setDuration(400).setListener(null);
        toggle.animate().rotationX(0);

        String collapseText = getResources().getString(R.string.wp_core_ax_section_collapsed);
        primaryContent.setContentDescription(buildAccessibilityDescription(true));
        announceForAccessibility(collapseText);
    }

    public void hideInfoBanner() {
        infoBannerHolder.setVisibility(View.GONE);
    }

    /**
     * The animate flag affects only the arrow. false sets its 180-degree flip at once, and
     * showBannerFull relies on that. The section always fades toward alpha 1 over 400 ms.
     */
    public void expandSubtext(boolean animate) {
        subtextSection.setVisibility(View.VISIBLE);
        card.setCardElevation(1);
        subtextSection.animate().alpha(1).setDuration(400).setListener(null);
        if (animate) {
            toggle.animate().rotationX(180);
        } else {
            toggle.setRotationX(180);
        }

        String expandText = getResources().getString(R.string.wp_core_ax_section_expanded);
        primaryContent.setContentDescription(buildAccessibilityDescription(false));
        announceForAccessibility(expandText);
    }

    /**
     * Empty title and button text are blank, so showBannerFull hides the title, the primary button
     * and, with no secondary text, the whole button holder.
     */
    public void showBanner(String text, BannerStyle style) {
        showBannerWithButton("", text, "", null, style);
    }

    public void showBannerWithButton(String title, String text, String buttonText, OnClickListener primaryClick, BannerStyle style) {
        showBannerWithLoading(title, text, buttonText, primaryClick, style, false);
    }

    public void showBannerWithLoading(String title, String text, String buttonText, OnClickListener primaryClick, BannerStyle style, boolean showLoading) {
        showBannerFull(title, text, buttonText, primaryClick, null, null, style, showLoading);
    }

    public void showBannerWithTwoButtons(String title, String text, String buttonText, OnClickListener primaryClick, String secondaryButtonText, OnClickListener secondaryClick, BannerStyle style) {
        showBannerFull(title, text, buttonText, primaryClick, secondaryButtonText, secondaryClick, style, false);
    }

    /**
     * Each shorthand banner method ends here. The order is: show the holder and expand with no
     * arrow animation, set the icon or spinner, set the title and text, then the buttons, and
     * finally the style, but only when a theme is set. Example: buttonText "" with
     * secondaryButtonText "Retry" hides the primary button and shows both the secondary button and
     * its holder.
     */
    public void showBannerFull(String title, String text, String buttonText, OnClickListener primaryClick, String secondaryButtonText, OnClickListener secondaryClick, BannerStyle style, boolean showLoading) {
        infoBannerHolder.setVisibility(View.VISIBLE);
        expandSubtext(false);
        if (showLoading) {
            infoBannerIcon.setVisibility(View.GONE);
            infoBannerLoading.setVisibility(View.VISIBLE);
        } else {
            infoBannerIcon.setVisibility(View.VISIBLE);
            infoBannerLoading.setVisibility(View.GONE);
        }
        if (StringUtils.isBlank(title)) {
            infoBannerTitle.setVisibility(View.GONE);
        } else {
            infoBannerTitle.setVisibility(View.VISIBLE);
            infoBannerTitle.setText(title);
        }
        if (StringUtils.isBlank(text)) {
            infoBannerText.setVisibility(View.GONE);
        } else {
            infoBannerText.setVisibility(View.VISIBLE);
            infoBannerText.setText(text);
        }

        // Records whether the primary button was hidden, so the holder is hidden only when both
        // button texts are blank.
        boolean shouldHideButton = true;
        if (StringUtils.isBlank(buttonText)) {
            primaryButton.setVisibility(View.GONE);
        } else {
            shouldHideButton = false;
            primaryButton.setVisibility(View.VISIBLE);
            primaryButton.setText(buttonText);
            primaryButton.setOnClickListener(primaryClick);
        }
        if (StringUtils.isBlank(secondaryButtonText)) {
            secondaryButton.setVisibility(View.GONE);
            if (shouldHideButton) {
                infoBannerButtonHolder.setVisibility(View.GONE);
            } else {
                infoBannerButtonHolder.setVisibility(View.VISIBLE);
            }
        } else {
            secondaryButton.setVisibility(View.VISIBLE);
            secondaryButton.setText(secondaryButtonText);
            secondaryButton.setOnClickListener(secondaryClick);
            infoBannerButtonHolder.setVisibility(View.VISIBLE);
        }

        // Without a theme, the banner keeps whatever background color, icon and title color it
        // already had.
        if(theme == null) {
            return;
        }

        Drawable bannerBg = infoBanner.getBackground();
        // Only a GradientDrawable background can take a new fill color here. Any other background
        // is left unchanged.
        GradientDrawable gradientDrawable = bannerBg instanceof GradientDrawable ? (GradientDrawable) bannerBg : null;

        // style must be non-null at this point, because a switch on a null enum throws
        // NullPointerException.
        switch (style) {
            case SUCCESS:
                if (gradientDrawable != null) {
                    gradientDrawable.setColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.POSITIVE_BACKGROUND_COLOR));
                }
                infoBannerIcon.setImageResource(R.drawable.wp_icon_circle_check_outline);
                infoBannerIcon.setContentDescription(getResources().getString(R.string.wp_infection_control_success_banner_icon_accessibility_text));
                infoBannerTitle.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.POSITIVE_TEXT_COLOR));
                break;
            // No title color is set for WARNING, so the title keeps its previous color, which may
            // be left over from an earlier style.
            case WARNING:
                if (gradientDrawable != null) {
                    gradientDrawable.setColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
                }
                infoBannerIcon.setImageResource(R.drawable.warning_banner_icon);
                infoBannerIcon.setContentDescription(getResources().getString(R.string.wp_infection_control_warning_banner_icon_accessibility_text));
                break;
            case INFORMATIONAL:
                if (gradientDrawable != null) {
                    gradientDrawable.setColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR));
                }
                infoBannerIcon.setImageResource(R.drawable.information_circle_with_outline);
                infoBannerIcon.setContentDescription(getResources().getString(R.string.wp_infection_control_information_banner_icon_accessibility_text));
                infoBannerTitle.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
                break;
        }
    }


    /**
     * Does nothing until bindToggleListeners has shown the toggle. Expanding animates the arrow,
     * while collapsing always animates it back to 0.
     */
    public void toggleSubtext() {
        if (toggle.getVisibility() == GONE) {
            return;
        }

        if (subtextSection.getVisibility() == GONE) {
            expandSubtext(true);
        } else {
            collapseSubtext();
        }
    }

    /**
     * removeAllViews keeps at most one custom view in the holder. The toggle is bound even when
     * setContent got no subtext, because the custom view is itself the content to expand.
     */
    public void setCustomSubtext(View subtextView) {
        customSubtextHolder.removeAllViews();
        simpleSubtext.setVisibility(GONE);
        customSubtextHolder.addView(subtextView);

        bindToggleListeners();
    }

    /**
     * The external-data icon appears only for an organization marked external. The logo is loaded
     * only when ImageLoader allows it for the current organization context; otherwise the icon
     * keeps its layout drawable. Its description and click action both use orgInfo.
     */
    public void setOrg(PEOrganizationInfo orgInfo) {
        if (orgInfo == null || !orgInfo.isExternal()) {
            externalDataIcon.setVisibility(View.GONE);
        } else {
            if (ImageLoader.shouldUseOrgLogo(ContextProvider.getInstance().getOrganizationContext())) {
                ImageLoader.loadCircularPortrait(getContext(), orgInfo, externalDataIcon);
            }

            externalDataIcon.setContentDescription(getResources().getString(R.string.wp_community_outside_organization_name_label, orgInfo.getOrganizationName()));

            externalDataIcon.setVisibility(View.VISIBLE);
            externalDataIcon.setOnClickListener(view -> openOrganizationInfo(orgInfo, view));
        }
    }

    /**
     * A null theme is ignored and any earlier theme is kept. To get banner styling, call this
     * before the showBanner* methods.
     */
    public void setTheme(IPETheme theme) {
        if(theme == null) {
            return;
        }
        this.theme = theme;
        toggle.setColorFilter(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
    }
}

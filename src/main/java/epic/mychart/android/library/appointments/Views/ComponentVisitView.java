/*
 * Shows one visit of an appointment: title, primary and secondary time, duration, an early-arrival
 * icon, a calendar button, and a provider/department block inside a details container that can be
 * collapsed. setViewModel binds each observable of an AppointmentItemViewModel to one child view
 * and keeps the model for the click handlers. detailsExpanded is shared by the toggle button, the
 * hasHelper binding and the expand/collapse animations. While an accessibility service is on, the
 * details are forced open and the toggle is hidden. The view registers as an AccessibilityManager
 * listener at construction and on attach, and unregisters on detach, so it reacts when that state
 * changes.
 */
package epic.mychart.android.library.appointments.Views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentContactViewModel;
import epic.mychart.android.library.appointments.ViewModels.AppointmentItemViewModel;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;
import epic.mychart.android.library.utilities.TextViewUtil;

import java.util.Objects;

public class ComponentVisitView extends LinearLayout implements AccessibilityManager.AccessibilityStateChangeListener {
    private LinearLayout contentContainerParent;
    private TextView visitTitleLabel;
    private TextView primaryTimeLabel;
    private TextView secondaryTimeLabel;
    private TextView durationLabel;
    private ImageView earlyArrivalIconView;
    private LinearLayout detailsContainer;
    private LinearLayout toggleDetailsContainer;
    private CoreButton toggleDetailsButton;
    private CoreButton calendarButton;
    private ProviderDepartmentView providerDepartmentView;

    /**
     * Set by setViewModel and read by the click handlers and by the toggle-visibility logic. It
     * stays null until the first binding.
     */
    private AppointmentItemViewModel viewModel;

    // Details are expanded on initialization.
    private boolean detailsExpanded = true;

    @Keep
    public ComponentVisitView(Context context){
        super(context);
        initViews();
    }

    public ComponentVisitView(Context context, AttributeSet attrs){
        super(context,attrs);
        initViews();
    }

    public ComponentVisitView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context,attrs,defStyleAttr);
        initViews();
    }

    /**
     * Returns null when the system service is missing or is not an AccessibilityManager. Every
     * caller checks for this.
     */
    private AccessibilityManager getAccessibilityManager() {
        Object accManager = getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (accManager instanceof AccessibilityManager) {
            return (AccessibilityManager) accManager;
        }
        return null;
    }

    /**
     * Calculates the expanded height of the detailsContainer
     * @return the measured height of the details container
     */
    private int getExpandedHeightDetailsContainer() {
        // The width spec is exact at the parent's current width. If the parent has not been laid
        // out yet, that width is 0.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(contentContainerParent.getWidth(), View.MeasureSpec.EXACTLY);
        // Params are created if missing because their width is read on the next line.
        if (detailsContainer.getLayoutParams() == null) {
            detailsContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // getChildMeasureSpec removes the parent's horizontal padding. For example, a 1080 px
        // parent with 32 px padding on each side gives a MATCH_PARENT child an exact 1016 px.
        int measuredWidth = ViewGroup.getChildMeasureSpec(desiredWidth, contentContainerParent.getPaddingLeft() + contentContainerParent.getPaddingRight(), detailsContainer.getLayoutParams().width);
        // A height spec of 0 is UNSPECIFIED mode with size 0, so the container measures to its
        // full content height with no limit.
        detailsContainer.measure(measuredWidth, 0);
        return detailsContainer.getMeasuredHeight();
    }

    private void initViews() {
        inflate(getContext(), R.layout.wp_component_visit_view, this);

        contentContainerParent = findViewById(R.id.wp_content_container_parent);
        visitTitleLabel = findViewById(R.id.wp_visit_title_label);
        primaryTimeLabel = findViewById(R.id.wp_primary_time_label);
        secondaryTimeLabel = findViewById(R.id.wp_secondary_time_label);
        durationLabel = findViewById(R.id.wp_duration_label);
        earlyArrivalIconView = findViewById(R.id.wp_early_arrival_reason_button_image_view);
        detailsContainer = findViewById(R.id.wp_details_container);
        toggleDetailsContainer = findViewById(R.id.wp_toggle_details_button_container);
        toggleDetailsButton = findViewById(R.id.wp_toggle_details_button);
        calendarButton = findViewById(R.id.wp_calendar_button);
        providerDepartmentView = findViewById(R.id.wp_provider_department_view);

        // The icon drawable is tinted with the theme color once, at inflation.
        UiUtil.tintWithThemeColor(getContext(), earlyArrivalIconView.getDrawable());

        providerDepartmentView.resetElevation();
        providerDepartmentView.clearRootPadding();

        // A tap before setViewModel does nothing, because viewModel is still null.
        earlyArrivalIconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewModel != null) {
                    viewModel.addToCalendar(getContext());
                }
            }
        });

        calendarButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewModel != null) {
                    viewModel.openAppointment();
                }
            }
        });

        // The tap reads detailsExpanded. During an animated change that flag only flips on the
        // final frame, so a tap mid-animation acts on the previous state.
        toggleDetailsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detailsExpanded) {
                    collapseDetails(true);
                } else {
                    expandDetails(true);
                }
            }
        });

        // Listen for changes in accessibility, to handle TalkBack and other accessibility changes correctly.
        AccessibilityManager accessibilityManager = getAccessibilityManager();
        // Registration happens here and again in onAttachedToWindow. A view that is never attached
        // is still registered from construction.
        if (accessibilityManager != null) {
            accessibilityManager.addAccessibilityStateChangeListener(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listen again after a detach; adding the same listener twice keeps one entry.
        AccessibilityManager accessibilityManager = getAccessibilityManager();
        if (accessibilityManager != null) {
            accessibilityManager.addAccessibilityStateChangeListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stop listening, so the system service does not keep a discarded row alive.
        AccessibilityManager accessibilityManager = getAccessibilityManager();
        if (accessibilityManager != null) {
            accessibilityManager.removeAccessibilityStateChangeListener(this);
        }
        super.onDetachedFromWindow();
    }

    /**
     * A missing manager counts as disabled, so the toggle and animations behave as if no
     * accessibility service were running.
     */
    private boolean isAccessibilityEnabled() {
        AccessibilityManager accessibilityManager = getAccessibilityManager();
        if (accessibilityManager == null) {
            return false;
        }
        return accessibilityManager.isEnabled();
    }

    private void updateDetailsToggleVisibility() {
        // hasHelper must hold Boolean TRUE for the toggle to show. A null value or false hides it,
        // and so does a missing viewModel. The details container's own visibility is not changed
        // here.
        if (viewModel != null && viewModel.hasHelper.getValue() != null && viewModel.hasHelper.getValue()) {
            toggleDetailsContainer.setVisibility(VISIBLE);
        } else {
            toggleDetailsContainer.setVisibility(GONE);
        }
    }

    private void hideDetailsToggle() {
        // Expands without animation before hiding the toggle, so the details cannot stay collapsed
        // with no control left to open them.
        expandDetails(false);
        toggleDetailsContainer.setVisibility(GONE);
    }

    @Override
    public void onAccessibilityStateChanged(boolean enabled) {
        // With accessibility turned on, the details are forced open and the toggle disappears.
        if (enabled) {
            hideDetailsToggle();
        } else {
            // Update visibility of the details toggle container if we have a non-null observed
            // hasHelper value.
            updateDetailsToggleVisibility();
        }
    }

    /**
     * Collapses the details container, optionally animated.
     * @param animated whether to animate the collapse
     */
    public void collapseDetails(final boolean animated) {
        // This check means a caller asking for a collapse while accessibility is on gets an
        // immediate expand instead.
        if (isAccessibilityEnabled()) {
            // Keep the details expanded if accessibility is enabled
            expandDetails(false);
            return;
        }

        // Animate if applicable, otherwise simply set parameters.
        if (animated) {
            // Animates from the current pixel height rather than from the params value, which may
            // be WRAP_CONTENT or MATCH_PARENT.
            final ValueAnimator detailsAnimator = ValueAnimator.ofInt(detailsContainer.getHeight(), 0);

            detailsAnimator.addUpdateListener (new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int newHeight = (int) valueAnimator.getAnimatedValue();
                    detailsContainer.getLayoutParams().height = newHeight;
                    detailsContainer.requestLayout();

                    // The flag and the button label change only on the frame that reaches 0, which
                    // is the animation's last value.
                    if (newHeight == 0) {
                        detailsExpanded = false;
                        toggleDetailsButton.setText(getContext().getString(R.string.wp_generic_button_title_more_details));
                    }
                }
            });

            // Collapse and expand both run for 250 ms.
            detailsAnimator.setDuration(250);
            detailsAnimator.start();
        } else {
            // The non-animated path applies the collapsed state at once. This is the path each
            // stop uses when ComponentVisitSectionView builds it.
            detailsContainer.getLayoutParams().height = 0;
            detailsContainer.requestLayout();
            detailsExpanded = false;
            toggleDetailsButton.setText(getContext().getString(R.string.wp_generic_button_title_more_details));
        }
    }

    /**
     * Expands the details container, optionally animated.
     * @param animated whether to animate the expansion
     */
    public void expandDetails(final boolean animated) {
        // With accessibility on, or when no animation is wanted, the height becomes MATCH_PARENT
        // immediately. This path leaves the container's visibility as it is.
        if (isAccessibilityEnabled() || !animated) {
            // Skip the animation if accessibility is enabled
            detailsContainer.getLayoutParams().height = LayoutParams.MATCH_PARENT;
            detailsContainer.requestLayout();
            detailsExpanded = true;
            toggleDetailsButton.setText(getContext().getString(R.string.wp_generic_button_title_hide_details));
            return;
        }

        // The target height is measured before animating, because the container's height may be 0
        // while it is collapsed.
        final int expandedHeight = getExpandedHeightDetailsContainer();

        final ValueAnimator detailsAnimator = ValueAnimator.ofInt(0, expandedHeight);

        detailsAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int newHeight = (int) valueAnimator.getAnimatedValue();
                detailsContainer.getLayoutParams().height = newHeight;
                // Visibility is set on every frame because the hasHelper binding hides the
                // container while it is collapsed.
                detailsContainer.setVisibility(VISIBLE);
                detailsContainer.requestLayout();

                // Matches only on the final frame. For a target of 300 px the frames run from 0 up
                // to 300, and the state is committed when 300 arrives.
                if (newHeight == expandedHeight) {
                    detailsExpanded = true;
                    toggleDetailsButton.setText(getContext().getString(R.string.wp_generic_button_title_hide_details));

                    // Let the container wrap its content once fully expanded.
                    detailsContainer.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
                }
            }
        });

        detailsAnimator.setDuration(250);
        detailsAnimator.start();
    }

    /**
     * itemViewModel must be non-null, because its observables are dereferenced. The reference is
     * stored before binding so that click handlers which fire during or after binding see the new
     * model.
     */
    public void setViewModel(AppointmentItemViewModel itemViewModel) {
        viewModel = itemViewModel;

        // Drops earlier bindings for this view so that rebinding to another item does not leave
        // old listeners driving the same labels.
        PEBindingManager.unregister(this);

        // title is bound to the title label, and primaryTime to the primary time label below.
        itemViewModel.title.bind(this, new IPEChangeEventListener<ComponentVisitView, DisplayText>() {
            @Override
            public void onChange(ComponentVisitView sender, DisplayText oldText, DisplayText newText) {
                updateTitleLabel(sender, oldText, newText);
            }

            public void updateTitleLabel(ComponentVisitView innnerSender, DisplayText innerOldText, DisplayText innerNewText) {
                // A null DisplayText passes null to applyText, which lets that helper decide how
                // to show an empty title.
                TextViewUtil.applyText(innnerSender.visitTitleLabel, innerNewText == null ? null : innerNewText.getText(innnerSender.getContext()));
            }
        });

        itemViewModel.primaryTime.bind(this, new IPEChangeEventListener<ComponentVisitView, DisplayText>() {
            @Override
            public void onChange(ComponentVisitView sender, DisplayText oldText, DisplayText newText) {
                updatePrimaryTime(sender, oldText, newText);
            }

            public void updatePrimaryTime(ComponentVisitView innnerSender, DisplayText innerOldText, DisplayText innerNewText) {
                TextViewUtil.applyText(innnerSender.primaryTimeLabel, innerNewText == null ? null : innerNewText.getText(innnerSender.getContext()));
            }
        });

        // partTitle does not set visible text. It becomes the primary time label's content
        // description, which accessibility services read in place of the time text. A null value
        // clears it.
        itemViewModel.partTitle.bind(this, new IPEChangeEventListener<ComponentVisitView, DisplayText>() {
            @Override
            public void onChange(ComponentVisitView sender, DisplayText oldText, DisplayText newText) {
                updatePrimaryTimeDescription(sender, oldText, newText);
            }

            public void updatePrimaryTimeDescription(ComponentVisitView innnerSender, DisplayText innerOldText, DisplayText innerNewText) {
                innnerSender.primaryTimeLabel.setContentDescription(innerNewText == null ? null : innerNewText.getText(innnerSender.getContext()));
            }
        });

        itemViewModel.subtitle.bind(this, new IPEChangeEventListener<ComponentVisitView, DisplayText>() {
            @Override
            public void onChange(ComponentVisitView sender, DisplayText oldText, DisplayText newText) {
                updateSecondaryTime(sender, oldText, newText);
            }

            public void updateSecondaryTime(ComponentVisitView innnerSender, DisplayText innerOldText, DisplayText innerNewText) {
                TextViewUtil.applyText(innnerSender.secondaryTimeLabel, innerNewText == null ? null : innerNewText.getText(innnerSender.getContext()));
            }
        });

        itemViewModel.detail.bind(this, new IPEChangeEventListener<ComponentVisitView, DisplayText>() {
            @Override
            public void onChange(ComponentVisitView sender, DisplayText oldText, DisplayText newText) {
                updateDuration(sender, oldText, newText);
            }

            public void updateDuration(ComponentVisitView innnerSender, DisplayText innerOldText, DisplayText innerNewText) {
                TextViewUtil.applyText(innnerSender.durationLabel, innerNewText == null ? null : innerNewText.getText(innnerSender.getContext()));
            }
        });

        itemViewModel.helper.bind(this, new IPEChangeEventListener<ComponentVisitView, AppointmentContactViewModel>() {
            @Override
            public void onChange(ComponentVisitView sender, AppointmentContactViewModel oldHelper, AppointmentContactViewModel newHelper) {
                updateProviderDepartment(sender, oldHelper, newHelper);
            }

            public void updateProviderDepartment(ComponentVisitView innnerSender, AppointmentContactViewModel innerOldHelper, AppointmentContactViewModel innerNewHelper) {
                // A null helper leaves the provider/department view showing whatever it was last
                // given.
                if (innerNewHelper != null) {
                    innnerSender.providerDepartmentView.setViewModel(innerNewHelper);
                }
            }
        });

        itemViewModel.hasEarlyArrivalReason.bind(this, new IPEChangeEventListener<ComponentVisitView, Boolean>() {
            @Override
            public void onChange(ComponentVisitView sender, Boolean oldHasEarlyArrivalReason, Boolean newHasEarlyArrivalReason) {
                updateEarlyArrivalIcon(sender, oldHasEarlyArrivalReason, newHasEarlyArrivalReason);
            }

            public void updateEarlyArrivalIcon(ComponentVisitView innnerSender, Boolean innerOldHasEarlyArrivalReason, Boolean innerNewHasEarlyArrivalReason) {
                // The icon is shown only for Boolean TRUE. Null and false both hide it.
                innnerSender.earlyArrivalIconView.setVisibility(innerNewHasEarlyArrivalReason != null && innerNewHasEarlyArrivalReason ? VISIBLE : GONE);
            }
        });

        itemViewModel.hasHelper.bind(this, new IPEChangeEventListener<ComponentVisitView, Boolean>() {
            @Override
            public void onChange(ComponentVisitView obj, Boolean oldHasHelper, Boolean newHasHelper) {
                updateDetailsToggle(obj, oldHasHelper, newHasHelper);
            }

            public void updateDetailsToggle(ComponentVisitView sender, Boolean oldHasHelper, Boolean newHasHelper) {
                // The toggle shows only when there is a helper and accessibility is off. The
                // details container follows detailsExpanded, so a collapsed visit keeps it hidden.
                if (newHasHelper != null && newHasHelper) {
                    // The details toggle is visible if we have a helper and if
                    // accessibility is turned off
                    sender.toggleDetailsContainer.setVisibility(isAccessibilityEnabled() ? GONE : VISIBLE);

                    sender.detailsContainer.setVisibility(sender.detailsExpanded ? VISIBLE : GONE);
                } else {
                    // With no helper, the toggle and the details are both hidden, whatever the
                    // expanded state.
                    sender.toggleDetailsContainer.setVisibility(GONE);
                    sender.detailsContainer.setVisibility(GONE);
                }
            }
        });

        itemViewModel.calendarButton.bind(this, new IPEChangeEventListener<ComponentVisitView, IconTextButtonViewModel>() {
            @Override
            public void onChange(ComponentVisitView sender, IconTextButtonViewModel oldButton, IconTextButtonViewModel newButton) {
                updateCalendarButton(sender, oldButton, newButton);
            }

            public void updateCalendarButton(ComponentVisitView innnerSender, IconTextButtonViewModel innerOldButton, IconTextButtonViewModel innerNewButton) {
                if (innerNewButton == null) {
                    innnerSender.calendarButton.setVisibility(GONE);
                } else {
                    innnerSender.calendarButton.setVisibility(VISIBLE);
                    // requireNonNull throws a NullPointerException if the button model yields no
                    // text, instead of setting null text on the button.
                    innnerSender.calendarButton.setText(Objects.requireNonNull(innerNewButton.getText(ComponentVisitView.this.getContext())));
                    innnerSender.calendarButton.setIcon(innerNewButton.getIcon(ComponentVisitView.this.getContext()));
                }
            }
        });

        // Runs after all bindings so that hasHelper already holds its current value when
        // updateDetailsToggleVisibility reads it.
        if (isAccessibilityEnabled()) {
            hideDetailsToggle();
        } else {
            updateDetailsToggleVisibility();
        }
    }
}

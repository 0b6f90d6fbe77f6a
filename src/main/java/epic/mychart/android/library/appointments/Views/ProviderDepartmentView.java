/*
 * Shows a provider and department card for an appointment by binding each property of an
 * AppointmentContactViewModel to a label, button or image in the inflated layout. The constructors
 * inflate the layout and cache the child views, and setViewModel stores the view model and
 * registers one change listener per property. The detailsVisible property is state shared by three
 * places: onLayout sets it from whether the arrival instructions are cut short, a tap on the
 * instructions or the show-more button clears it, and its listener toggles the button and the
 * label's line limit. The call and map buttons appear only while their button view models are
 * non-null, and their click handlers forward to whichever view model is stored at click time.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.cardview.widget.CardView;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentContactViewModel;
import epic.mychart.android.library.appointments.ViewModels.AppointmentLoadCallbacks;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.images.ProviderImageSource;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;
import epic.mychart.android.library.utilities.TextViewUtil;

import java.util.Objects;

/**
 * View representing a healthcare provider and department for an appointment.
 */
public class ProviderDepartmentView extends FrameLayout implements WhileYouWaitBindable {
    /**
     * Set only by setViewModel, and only to an AppointmentContactViewModel; the click handlers and
     * expandInstructions do nothing while it is null.
     */
    private AppointmentContactViewModel viewModel;
    private CardView cardView; //The background card of this view.
    private TextView providerNameLabel; //Name of the provider.
    private TextView providerTypeLabel; //Provider title type, e.g. MA.
    private TextView departmentNameLabel; //The department name.
    private TextView departmentAddressLabel; //The department address.
    private TextView arrivalLocationLabel; //Arrival location label.
    private TextView arrivalInstructionsLabel; //Instructions to set the patient expectations.
    private CoreButton showMoreButton; //Button to show more of the arrival instructions
    private TextView departmentPhoneLabel; //The department phone to potentially call.
    private CoreButton callButton; //The button to call the department phone
    private CoreButton mapButton; //The button to show the department location
    private FrameLayout rootLayout;
    private ProviderImageView providerImageView; //The provider's image.

    /**
     * See {@link View#View(Context)}
     */
    @Keep
    public ProviderDepartmentView(Context context) {
        super(context);
        // Every constructor inflates the layout and looks up the child views at once, so the
        // fields are filled before setViewModel or onLayout can use them.
        initViews();
    }

    /**
     * See {@link View#View(Context, AttributeSet)}
     */
    public ProviderDepartmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * See {@link View#View(Context, AttributeSet, int)}
     */
    public ProviderDepartmentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Inflates the layout and finds all views.
     */
    private void initViews() {
        // Passing this as the root attaches the layout's children to this FrameLayout, so the
        // findViewById calls below search inside it.
        inflate(getContext(), R.layout.wp_provider_department_view, this);
        rootLayout = (FrameLayout) findViewById(R.id.wp_root);
        cardView = (CardView) findViewById(R.id.wp_card_view);
        providerNameLabel = (TextView) findViewById(R.id.wp_provider_name_label);
        providerTypeLabel = (TextView) findViewById(R.id.wp_provider_type_label);
        departmentNameLabel = (TextView) findViewById(R.id.wp_department_name_label);
        arrivalLocationLabel = (TextView) findViewById(R.id.wp_arrival_location_label);
        departmentAddressLabel = (TextView) findViewById(R.id.wp_department_address_label);
        arrivalInstructionsLabel = (TextView) findViewById(R.id.wp_arrival_instructions_label);
        showMoreButton = (CoreButton) findViewById(R.id.wp_arrival_instructions_showmorebutton);
        departmentPhoneLabel = (TextView) findViewById(R.id.wp_department_phone_label);
        providerImageView = (ProviderImageView) findViewById(R.id.wp_provider_image_view);
        callButton = (CoreButton) findViewById(R.id.wp_call_button);
        mapButton = (CoreButton) findViewById(R.id.wp_map_button);
    }

    /**
     * Hides the show more button and lets the arrivalInstructionsLabel use as many lines as it needs.
     */
    private void expandInstructions() {
        // Setting false makes the detailsVisible listener hide the show-more button and raise the
        // label's limit to Integer.MAX_VALUE lines, so the instructions show in full.
        if (viewModel != null) {
            viewModel.detailsVisible.setValue(false);
        }
    }

    /**
     * Resets the CardView elevation to 0dp.
     */
    public void resetElevation() {
        // View elevation is given in pixels; 0 removes the card's shadow.
        cardView.setElevation(0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Recomputed only when the bounds changed; a relayout at the same bounds keeps whatever
        // detailsVisible holds, including the expanded state set by a tap.
        if (changed) {
            // Example: blank instructions give false however the label is laid out; non-blank text
            // that UiUtil.isEllipsized reports as ellipsized gives true, which shows the show-more
            // button and keeps the 4-line limit.
            Boolean showMoreVisible = !StringUtils.isBlank(arrivalInstructionsLabel.getText()) && UiUtil.isEllipsized(arrivalInstructionsLabel);
            viewModel.detailsVisible.setValue(showMoreVisible);
        }
    }

    /**
     * Removes the padding of the root layout.
     */
    public void clearRootPadding() {
        rootLayout.setPadding(0, 0, 0, 0);
    }

    @Override
    public void setViewModel(AppointmentLoadCallbacks viewModel) {
        // Null or any other AppointmentLoadCallbacks fails the instanceof test and returns early,
        // leaving the earlier view model and its bindings in place.
        if (!(viewModel instanceof AppointmentContactViewModel)) {
            return;
        }
        final AppointmentContactViewModel contactViewModel = (AppointmentContactViewModel) viewModel;
        this.viewModel = contactViewModel;
        // Runs before any bind call, so the listeners below are registered only after
        // PEBindingManager.unregister has been called for this view.
        PEBindingManager.unregister(this);

        contactViewModel.providerName.bind(this, new IPEChangeEventListener<ProviderDepartmentView, DisplayText>() {
            @Override
            public void onChange(ProviderDepartmentView sender, DisplayText oldValue, DisplayText newValue) {
                // A null DisplayText passes null text on to TextViewUtil; otherwise the string is
                // resolved with the sender's Context.
                TextViewUtil.setLabelText(getProviderNameLabel(sender), newValue == null ? null : newValue.getString(sender.getContext()));
            }
        });

        contactViewModel.providerNote.bind(this, new IPEChangeEventListener<ProviderDepartmentView, DisplayText>() {
            @Override
            public void onChange(ProviderDepartmentView sender, DisplayText oldValue, DisplayText newValue) {
                TextViewUtil.setLabelText(getProviderTypeLabel(sender), newValue == null ? null : newValue.getString(sender.getContext()));
            }
        });

        contactViewModel.departmentName.bind(this, new IPEChangeEventListener<ProviderDepartmentView, DisplayText>() {
            @Override
            public void onChange(ProviderDepartmentView sender, DisplayText oldValue, DisplayText newValue) {
                TextViewUtil.setLabelText(getDepartmentNameLabel(sender), newValue == null ? null : newValue.getString(sender.getContext()));
            }
        });

        // addressText fills the arrival location label, while mapAddress below fills the
        // department address label.
        contactViewModel.addressText.bind(this, new IPEChangeEventListener<ProviderDepartmentView, DisplayText>() {
            @Override
            public void onChange(ProviderDepartmentView sender, DisplayText oldValue, DisplayText newValue) {
                TextViewUtil.setLabelText(getArrivalLocationLabel(sender), newValue == null ? null : newValue.getString(sender.getContext()));
            }
        });

        contactViewModel.mapAddress.bind(this, new IPEChangeEventListener<ProviderDepartmentView, DisplayText>() {
            @Override
            public void onChange(ProviderDepartmentView sender, DisplayText oldValue, DisplayText newValue) {
                TextViewUtil.setLabelText(getDepartmentAddressLabel(sender), newValue == null ? null : newValue.getString(sender.getContext()));
            }
        });

        contactViewModel.timeText.bind(this, new IPEChangeEventListener<ProviderDepartmentView, DisplayText>() {
            @Override
            public void onChange(final ProviderDepartmentView sender, DisplayText oldValue, DisplayText newValue) {
                // Each change replaces the instructions text and then reinstalls the show-more
                // title and both click listeners, so a tap on the label or on the button leads to
                // onShowMoreClicked.
                TextViewUtil.setLabelText(getArrivalInstructionsLabel(sender), newValue == null ? null : newValue.getString(sender.getContext()));
                getArrivalInstructionsLabel(sender).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onShowMoreClicked(sender);
                    }
                });

                getShowMoreButton(sender).setText(R.string.wp_generic_show_more);
                getShowMoreButton(sender).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onShowMoreClicked(sender);
                    }
                });
            }
        });

        contactViewModel.detailsVisible.observe(this, new IPEChangeEventListener<ProviderDepartmentView, Boolean>() {
            @Override
            public void onChange(ProviderDepartmentView sender, Boolean oldValue, Boolean newValue) {
                // Example: true shows the button and limits the label to 4 lines; false hides the
                // button and allows up to Integer.MAX_VALUE lines.
                getShowMoreButton(sender).setVisibility(newValue ? VISIBLE : GONE);
                getArrivalInstructionsLabel(sender).setMaxLines(newValue ? 4 : Integer.MAX_VALUE);
            }
        });

        contactViewModel.phoneNumber.bind(this, new IPEChangeEventListener<ProviderDepartmentView, DisplayText>() {
            @Override
            public void onChange(ProviderDepartmentView sender, DisplayText oldValue, DisplayText newValue) {
                TextViewUtil.setLabelText(getDepartmentPhoneLabel(sender), newValue == null ? null : newValue.getString(sender.getContext()));
            }
        });

        contactViewModel.callButton.bind(this, new IPEChangeEventListener<ProviderDepartmentView, IconTextButtonViewModel>() {
            @Override
            public void onChange(final ProviderDepartmentView sender, IconTextButtonViewModel oldValue, IconTextButtonViewModel newValue) {
                // A null button model hides the call button and removes its click listener, and
                // leaves accessibility handling of the phone label to the system with AUTO.
                if (newValue == null) {
                    getCallButton(sender).setOnClickListener(null);
                    getCallButton(sender).setVisibility(GONE);
                    getDepartmentPhoneLabel(sender).setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                } else {
                    getCallButton(sender).setVisibility(VISIBLE);
                    // requireNonNull throws NullPointerException when the button model returns no
                    // text.
                    getCallButton(sender).setText(Objects.requireNonNull(newValue.getText(getContext())));
                    getCallButton(sender).setIcon(newValue.getIconDrawable(getContext()));
                    // While the call button is shown the phone label is marked not important for
                    // accessibility; the button's description comes from callAccessibilityLabel.
                    getDepartmentPhoneLabel(sender).setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
                    getCallButton(sender).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Reads the stored view model when the button is tapped, so a later
                            // setViewModel changes the target without a new listener.
                            if (getViewModel(sender) != null)
                                getViewModel(sender).onCallClicked(sender.getContext());
                        }
                    });
                }
            }
        });


        contactViewModel.callAccessibilityLabel.bind(this, new IPEChangeEventListener<ProviderDepartmentView, DisplayText>() {
            @Override
            public void onChange(ProviderDepartmentView sender, DisplayText oldValue, DisplayText newValue) {
                // A null label clears the call button's content description.
                getCallButton(sender).setContentDescription(newValue == null ? null : newValue.getString(sender.getContext()));
            }
        });

        contactViewModel.mapButton.bind(this, new IPEChangeEventListener<ProviderDepartmentView, IconTextButtonViewModel>() {
            @Override
            public void onChange(final ProviderDepartmentView sender, IconTextButtonViewModel oldValue, IconTextButtonViewModel newValue) {
                if (newValue == null) {
                    getMapButton(sender).setVisibility(GONE);
                    getMapButton(sender).setOnClickListener(null);
                    // Unlike the call case, a missing map button marks the address label YES
                    // rather than AUTO.
                    getDepartmentAddressLabel(sender).setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
                } else {
                    getMapButton(sender).setVisibility(VISIBLE);
                    getMapButton(sender).setText(Objects.requireNonNull(newValue.getText(getContext())));
                    getMapButton(sender).setIcon(newValue.getIconDrawable(getContext()));
                    // The address label is kept out of accessibility while the map button is
                    // shown, and the button's description comes from mapAccessibilityLabel.
                    getDepartmentAddressLabel(sender).setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
                    getMapButton(sender).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (getViewModel(sender) != null)
                                getViewModel(sender).onMapClicked(sender.getContext());
                        }
                    });
                }

            }
        });

        contactViewModel.mapAccessibilityLabel.bind(this, new IPEChangeEventListener<ProviderDepartmentView, DisplayText>() {
            @Override
            public void onChange(ProviderDepartmentView sender, DisplayText oldValue, DisplayText newValue) {
                getMapButton(sender).setContentDescription(newValue == null ? null : newValue.getString(sender.getContext()));
            }
        });

        contactViewModel.providerImage.bind(this, new IPEChangeEventListener<ProviderDepartmentView, ProviderImageSource>() {
            @Override
            public void onChange(ProviderDepartmentView sender, ProviderImageSource oldValue, ProviderImageSource newValue) {
                if (newValue == null) {
                    // A null image source hides the image view entirely rather than showing a
                    // placeholder.
                    getProviderImageView(sender).setVisibility(GONE);
                } else {
                    getProviderImageView(sender).setVisibility(VISIBLE);
                    // Reads the stored view model's current providerName; if the view model or its
                    // value is null the name is null, and it is then passed on as an empty string.
                    String providerName = getViewModel(sender) == null ? null : getViewModel(sender).providerName.getValue() == null ? null : getViewModel(sender).providerName.getValue().getString(sender.getContext());
                    getProviderImageView(sender).setProviderImage(newValue, providerName == null ? "" : providerName);
                }
            }
        });
    }

    //region Getters
    static ProviderImageView getProviderImageView(ProviderDepartmentView sender) {
        // These static accessors let each listener reach the fields of the sender passed to it
        // rather than those of the enclosing instance.
        return sender.providerImageView;
    }

    static TextView getDepartmentPhoneLabel(ProviderDepartmentView sender) {
        return sender.departmentPhoneLabel;
    }

    static CoreButton getShowMoreButton(ProviderDepartmentView sender) {
        return sender.showMoreButton;
    }

    static TextView getArrivalInstructionsLabel(ProviderDepartmentView sender) {
        return sender.arrivalInstructionsLabel;
    }

    static TextView getArrivalLocationLabel(ProviderDepartmentView sender) {
        return sender.arrivalLocationLabel;
    }

    static TextView getDepartmentAddressLabel(ProviderDepartmentView sender) {
        return sender.departmentAddressLabel;
    }

    static TextView getProviderTypeLabel(ProviderDepartmentView sender) {
        return sender.providerTypeLabel;
    }

    static TextView getProviderNameLabel(ProviderDepartmentView sender) {
        return sender.providerNameLabel;
    }

    static CoreButton getCallButton(ProviderDepartmentView sender) {
        return sender.callButton;
    }

    static CoreButton getMapButton(ProviderDepartmentView sender) {
        return sender.mapButton;
    }

    static AppointmentContactViewModel getViewModel(ProviderDepartmentView sender) {
        return sender.viewModel;
    }

    static TextView getDepartmentNameLabel(ProviderDepartmentView sender) {
        return sender.departmentNameLabel;
    }

    static void onShowMoreClicked(ProviderDepartmentView sender) {
        // Shared by the label and show-more button click handlers installed in the timeText
        // listener.
        sender.expandInstructions();
    }

    //endregion
}

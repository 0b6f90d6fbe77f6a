/*
 * Shows an inpatient stay's location details (location name, arrival location, address, arrival
 * instructions and phone), plus call, map and calendar buttons, all driven by a
 * LocationDirectionsViewModel. The constructors inflate the layout and cache its child views.
 * setViewModel then registers one listener per view-model observable, and each listener either
 * writes its value into a label or shows, hides and wires a button. Button clicks go back through
 * the stored viewModel field, so taps act on whichever model was bound last. The address container
 * is recomputed whenever the address text or the directions button changes, so the section is
 * hidden when neither of them is visible.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentLoadCallbacks;
import epic.mychart.android.library.appointments.ViewModels.LocationDirectionsViewModel;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;
import epic.mychart.android.library.utilities.TextViewUtil;

import java.util.Objects;

/**
 * Renders location details for inpatient
 */
public class InpatientDetailsView extends FrameLayout implements WhileYouWaitBindable {

    /**
     * initViews fills these from the inflated layout. The NonNull annotations hold because every
     * constructor calls initViews before any other method can run.
     */
    @NonNull
    private TextView locationNameLabel;

    @NonNull
    private TextView arrivalLocationLabel;

    @NonNull
    private TextView addressLabel;

    @NonNull
    private TextView arrivalInstructionsLabel;

    @NonNull
    private TextView phoneLabel;

    @NonNull
    private CoreButton mapButton;

    @NonNull
    private CoreButton calendarButton;

    @NonNull
    private CoreButton callButton;

    @NonNull
    private LinearLayout addressInformationContainer;

    /**
     * Holds the last model accepted by setViewModel. The call, map and calendar click listeners
     * read it at tap time and do nothing while it is null.
     */
    @Nullable
    private LocationDirectionsViewModel viewModel;



    @Keep
    public InpatientDetailsView(Context context) {
        super(context);

        initViews();
    }

    public InpatientDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public InpatientDetailsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews();
    }


    private void initViews() {
        // Passing this as the root attaches the layout's views directly under this FrameLayout,
        // which lets findViewById below find them on this view.
        View.inflate(getContext(), R.layout.wp_apt_future_appointment_inpatient_location, this);

        // Each cast assumes the id exists in the inflated layout with this view type. A different
        // type throws ClassCastException here.
        locationNameLabel = (TextView) findViewById(R.id.wp_location_name_label);
        arrivalLocationLabel = (TextView) findViewById(R.id.wp_futureappointment_arrivallocation);
        addressLabel = (TextView) findViewById(R.id.wp_location_address_label);
        arrivalInstructionsLabel = (TextView) findViewById(R.id.wp_arrival_instructions_label);
        phoneLabel = (TextView) findViewById(R.id.wp_location_phone_label);
        mapButton = (CoreButton) findViewById(R.id.wp_map_button);
        calendarButton = (CoreButton) findViewById(R.id.wp_calendar_button);
        callButton = (CoreButton) findViewById(R.id.wp_call_button);
        addressInformationContainer = (LinearLayout) findViewById(R.id.wp_address_information_container);
    }

    /**
     * Based on visibility of map button or address field, determine if address section should be shown
     */
    private void updateAddressContainerVisibility() {
        // A view counts as shown only when it is VISIBLE; INVISIBLE and GONE both count as not
        // shown. For example, if the map button is GONE but the address label is VISIBLE, the
        // container stays VISIBLE. Only when both are not VISIBLE does the container become GONE.
        if (mapButton.getVisibility() == View.VISIBLE ||
                addressLabel.getVisibility() == View.VISIBLE) {
            addressInformationContainer.setVisibility(VISIBLE);
        } else {
            addressInformationContainer.setVisibility(GONE);
        }
    }

    @Override
    public void setViewModel(@Nullable final AppointmentLoadCallbacks viewModel) {
        // Any other callback type, and null, is ignored, which leaves the current listeners and
        // viewModel in place.
        if (!(viewModel instanceof LocationDirectionsViewModel)) {
            return;
        }
        final LocationDirectionsViewModel newViewModel = (LocationDirectionsViewModel) viewModel;
        this.viewModel = newViewModel;

        // This runs before the observe calls, so whatever it removes for this view cannot include
        // the listeners added below.
        PEBindingManager.unregister(this);
        // Each listener gets the view as o. A null DisplayText is passed on to TextViewUtil as
        // null text.
        newViewModel.locationName.observe(this, new IPEChangeEventListener<InpatientDetailsView, DisplayText>() {
            @Override
            public void onChange(InpatientDetailsView o, DisplayText oldValue, DisplayText newValue) {
                TextViewUtil.setText(o.locationNameLabel, newValue == null ? null : newValue.getText(o.getContext()));
            }
        });
        newViewModel.detailText.observe(this, new IPEChangeEventListener<InpatientDetailsView, DisplayText>() {
            @Override
            public void onChange(InpatientDetailsView o, DisplayText oldValue, DisplayText newValue) {
                TextViewUtil.setText(o.arrivalLocationLabel, newValue == null ? null : newValue.getText(o.getContext()));
            }
        });
        newViewModel.addressText.observe(this, new IPEChangeEventListener<InpatientDetailsView, DisplayText>() {
            @Override
            public void onChange(InpatientDetailsView o, DisplayText oldValue, DisplayText newValue) {
                TextViewUtil.setText(o.addressLabel, newValue == null ? null : newValue.getText(o.getContext()));
                // Re-run after every address update, so the section follows the label's current
                // visibility together with the map button's visibility.
                o.updateAddressContainerVisibility();
            }
        });
        newViewModel.timeText.observe(this, new IPEChangeEventListener<InpatientDetailsView, DisplayText>() {
            @Override
            public void onChange(InpatientDetailsView o, DisplayText oldValue, DisplayText newValue) {
                TextViewUtil.setText(o.arrivalInstructionsLabel, newValue == null ? null : newValue.getText(o.getContext()));
            }
        });
        newViewModel.phoneText.observe(this, new IPEChangeEventListener<InpatientDetailsView, DisplayText>() {
            @Override
            public void onChange(InpatientDetailsView o, DisplayText oldValue, DisplayText newValue) {
                TextViewUtil.setText(o.phoneLabel, newValue == null ? null : newValue.getText(o.getContext()));
            }
        });
        newViewModel.callButton.observe(this, new IPEChangeEventListener<InpatientDetailsView, IconTextButtonViewModel>() {
            @Override
            public void onChange(final InpatientDetailsView o, IconTextButtonViewModel oldValue, IconTextButtonViewModel newValue) {
                // A null button model hides the button and unhooks its listener. The phone label
                // then goes back to automatic accessibility importance, so a screen reader can
                // still reach the number.
                if (newValue == null) {
                    o.callButton.setOnClickListener(null);
                    o.callButton.setVisibility(GONE);
                    o.phoneLabel.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                } else {
                    o.callButton.setVisibility(VISIBLE);
                    // requireNonNull throws if the button model gives no text, so a non-null
                    // button model must supply text.
                    o.callButton.setText(Objects.requireNonNull(newValue.getText(getContext())));
                    o.callButton.setIcon(newValue.getIconDrawable(getContext()));
                    // While the button is shown, the label is excluded from accessibility, so the
                    // phone is presented through the button instead of being read twice.
                    o.phoneLabel.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
                    o.callButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The model is read when the tap happens instead of being captured, so
                            // a later setViewModel sends taps to the new model.
                            if (o.viewModel != null) {
                                o.viewModel.onPhoneClicked(o.getContext());
                            }
                        }
                    });
                }
            }
        });
        // The description is kept separate from the button's visible text. A null value clears it.
        newViewModel.callAccessibilityLabel.observe(this, new IPEChangeEventListener<InpatientDetailsView, DisplayText>() {
            @Override
            public void onChange(InpatientDetailsView o, DisplayText oldValue, DisplayText newValue) {
                o.callButton.setContentDescription(newValue == null ? null : newValue.getText(o.getContext()));
            }
        });
        newViewModel.directionsButton.observe(this, new IPEChangeEventListener<InpatientDetailsView, IconTextButtonViewModel>() {
            @Override
            public void onChange(final InpatientDetailsView o, IconTextButtonViewModel oldValue, IconTextButtonViewModel newValue) {
                // Unlike the call button, hiding the map button changes no label's accessibility
                // setting.
                if (newValue == null) {
                    o.mapButton.setVisibility(GONE);
                    o.mapButton.setOnClickListener(null);
                } else {
                    o.mapButton.setVisibility(VISIBLE);
                    o.mapButton.setText(Objects.requireNonNull(newValue.getText(getContext())));
                    o.mapButton.setIcon(newValue.getIconDrawable(getContext()));
                    o.mapButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (o.viewModel != null) {
                                o.viewModel.onDirectionsClicked(o.getContext());
                            }
                        }
                    });
                }
                // This runs in both branches, because showing or hiding the map button can flip
                // the address section on its own.
                o.updateAddressContainerVisibility();
            }
        });
        newViewModel.directionsAccessibilityLabel.observe(this, new IPEChangeEventListener<InpatientDetailsView, DisplayText>() {
            @Override
            public void onChange(InpatientDetailsView o, DisplayText oldValue, DisplayText newValue) {
                o.mapButton.setContentDescription(newValue == null ? null : newValue.getText(o.getContext()));
            }
        });
        // Calendar visibility does not feed the address container. Its click calls
        // onLocationClicked, which takes no context.
        newViewModel.calendarButton.observe(this, new IPEChangeEventListener<InpatientDetailsView, IconTextButtonViewModel>() {
            @Override
            public void onChange(final InpatientDetailsView o, IconTextButtonViewModel oldValue, IconTextButtonViewModel newValue) {
                if (newValue == null) {
                    o.calendarButton.setVisibility(GONE);
                    o.calendarButton.setOnClickListener(null);
                } else {
                    o.calendarButton.setVisibility(VISIBLE);
                    o.calendarButton.setText(Objects.requireNonNull(newValue.getText(getContext())));
                    o.calendarButton.setIcon(newValue.getIconDrawable(getContext()));
                    o.calendarButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (o.viewModel != null) {
                                o.viewModel.onLocationClicked();
                            }
                        }
                    });
                }
            }
        });
    }
}

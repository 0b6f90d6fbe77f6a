/*
 * Shows an appointment-related choice as a dialog whose rows are driven by an ActionViewModel that
 * each subclass supplies. onCreateDialog inflates the layout, looks up its views, colours them
 * from the current theme, loads the appointment stored in the fragment arguments into the view
 * model, and then binds the model's state observable. Each state change rewrites the title,
 * subtitle and rows. Subclasses build one view per state item through createDetailView and may
 * extend bindViewModel to subscribe to their own events. The view fields stay null until
 * onCreateDialog has looked them up, so binding has to come after those lookups.
 */
package epic.mychart.android.library.appointments.Views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.ViewModels.ActionViewModel;
import epic.mychart.android.library.appointments.ViewModels.ActionViewModel.ActionState;
import epic.mychart.android.library.utilities.UiUtil;

/**
 * Abstract base class for the Appointments component dialogs.
 */
public abstract class AppointmentSelectionDialog extends AppCompatDialogFragment {
    /**
     * Fixed at construction; each subclass's no-argument constructor passes a fresh model of the
     * type its casts expect.
     */
    private final ActionViewModel viewModel;

    private TextView titleLabel;
    private TextView subtitleLabel;
    private LinearLayout rowLayout;
    private ProgressBar loadingIndicator;
    private TextView closeButton;

    public AppointmentSelectionDialog(final ActionViewModel viewModel) {
        this.viewModel = viewModel;
    }

    protected abstract View createDetailView(Object item);
    protected abstract DismissListener getDismissListener();

    /**
     * Clears the model through reset, the same path onCreateDialog takes when the arguments hold
     * no appointment.
     */
    public void cancel() {
        viewModel.reset();
    }

    /**
     * Stores the appointment under the key that onCreateDialog reads back; a null appointment is
     * read back as null and leads to reset rather than load.
     */
    protected static Bundle createArguments(final Appointment appointment) {
        final Bundle args = new Bundle();
        args.putParcelable("ComponentAppointmentSelectionDialog.CompositeAppointmentsKey", appointment);
        return args;
    }

    public void selectAppointment(final Appointment appointment) {
        viewModel.load(appointment);
    }

    protected void bindViewModel(final ActionViewModel viewModel) {
        PEBindingManager.unregister(this);

        viewModel.stateObservable.bindTo(this, new IPEChangeEventListener<AppointmentSelectionDialog, ActionState>() {
            @Override
            public void onChange(@NonNull final AppointmentSelectionDialog dialog, @Nullable final ActionState oldValue, @Nullable final ActionState newValue) {
                // A change with no new value, or one that arrives while the fragment has no
                // context, leaves the views as they are.
                if (newValue == null || dialog.getContext() == null) {
                    return;
                }
                UiUtil.setTextOrHide(dialog.titleLabel, newValue.getHeader(dialog.getContext()));
                UiUtil.setTextOrHide(dialog.subtitleLabel, newValue.getSubtitle(dialog.getContext()));
                // Rows are rebuilt from scratch on every state change.
                dialog.rowLayout.removeAllViews();
                boolean needsSeparator = false;
                for (Object item : newValue.getItems()) {
                    // A separator goes before every item except the first, so three items give two
                    // separators and five children. While no activity is attached the separator is
                    // skipped, but the item itself is still added.
                    if (needsSeparator && dialog.getActivity() != null) {
                        final View separator = dialog.getActivity().getLayoutInflater().inflate(R.layout.wp_thin_separator, null);
                        // The separator height is the dimension resource rounded to whole pixels.
                        dialog.rowLayout.addView(separator, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(dialog.getContext().getResources().getDimension(R.dimen.wp_separator_height))));
                    }
                    needsSeparator = true;
                    final View detailView = dialog.createDetailView(item);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.weight = 1;
                    dialog.rowLayout.addView(detailView, layoutParams);
                }
                // When isExpanded is true the progress bar shows in place of the rows; otherwise
                // the rows show and the bar is hidden.
                if (newValue.isExpanded()) {
                    dialog.loadingIndicator.setVisibility(View.VISIBLE);
                    dialog.rowLayout.setVisibility(View.GONE);
                } else {
                    dialog.loadingIndicator.setVisibility(View.GONE);
                    dialog.rowLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        Bundle args = getArguments();
        // Without an activity or arguments the plain superclass dialog is returned, the layout is
        // not inflated and no binding is made.
        if (activity == null || args == null) {
            return super.onCreateDialog(savedInstanceState);
        }

        final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.wp_component_appointment_selection_dialog, null);
        this.titleLabel = (TextView)dialogView.findViewById(R.id.wp_title_label);
        this.subtitleLabel = (TextView)dialogView.findViewById(R.id.wp_subtitle_label);
        this.rowLayout = (LinearLayout)dialogView.findViewById(R.id.wp_row_linear_layout);
        this.loadingIndicator = (ProgressBar)dialogView.findViewById(R.id.wp_loading_indicator);
        this.closeButton = (TextView)dialogView.findViewById(R.id.wp_close_button);

        // Must follow the view lookups, because it colours those views.
        this.applyBrandedColors();

        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The model is loaded or reset before bindViewModel runs, and both steps need the view
        // fields set above.
        final Appointment appointment = args.getParcelable("ComponentAppointmentSelectionDialog.CompositeAppointmentsKey");
        if (appointment == null) {
            viewModel.reset();
        } else {
            viewModel.load(appointment);
        }
        bindViewModel(this.viewModel);
        return new AlertDialog.Builder(getActivity())
                .setView(dialogView)
                .create();
    }

    @Override
    public void onDismiss(final DialogInterface dialogInterface) {
        // The superclass handling runs first. The listener is then fetched from the subclass at
        // dismiss time and receives this dialog; a null listener is skipped.
        super.onDismiss(dialogInterface);
        final DismissListener dismissListener = getDismissListener();
        if (dismissListener != null) {
            dismissListener.onDismissed(this);
        }
    }

    /**
     * Listen for when the dialog is dismissed
     */
    public interface DismissListener {
        void onDismissed(AppointmentSelectionDialog dialog);
    }

    private void applyBrandedColors() {
        IPETheme theme = ContextProvider.getCurrentTheme();

        // With no current theme the layout keeps its own colours.
        if (theme == null) {
            return;
        }

        // The title and subtitle share the header text colour, and the close button takes the tint
        // colour.
        this.titleLabel.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        this.subtitleLabel.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        this.closeButton.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
    }
}

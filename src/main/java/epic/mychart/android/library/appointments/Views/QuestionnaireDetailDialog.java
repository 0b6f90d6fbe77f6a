/*
 * Dialog that lists questionnaire rows for an appointment and reports a chosen organization link
 * to a QuestionnaireDetailListener. It runs on a QuestionnaireSelectionViewModel created in the
 * no-argument constructor. The base class builds one row per state item through createDetailView
 * and binds state through bindViewModel, which this class redirects to also subscribe to
 * questionnaireEvents. Each event carries an OrganizationLink, whose text and organization are
 * passed to onOrganizationSelected. The same listener is notified when the dialog is dismissed.
 */
package epic.mychart.android.library.appointments.Views;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.mvvmObserver.IPEEventInfoListener;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.ViewModels.ActionViewModel;
import epic.mychart.android.library.appointments.ViewModels.AppointmentDetailsViewModel.OrganizationLink;
import epic.mychart.android.library.appointments.ViewModels.QuestionnaireDetailItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.QuestionnaireSelectionViewModel;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

public class QuestionnaireDetailDialog extends AppointmentSelectionDialog {

    /**
     * Held only in memory, not in the arguments, so an instance rebuilt through the default
     * constructor has no listener until setListener is called. The event handler reads this field
     * when an event fires.
     */
    private QuestionnaireDetailListener listener;

    // Default constructor required for instance recreation
    public QuestionnaireDetailDialog() {
        super(new QuestionnaireSelectionViewModel());
    }

    @NonNull
    public static QuestionnaireDetailDialog newInstance(@NonNull final Appointment appointment, @Nullable final QuestionnaireDetailListener listener) {
        QuestionnaireDetailDialog fragment = new QuestionnaireDetailDialog();
        fragment.setArguments(AppointmentSelectionDialog.createArguments(appointment));
        fragment.listener = listener;
        return fragment;
    }

    @Override
    protected DismissListener getDismissListener() {
        return listener;
    }

    @Override
    protected View createDetailView(Object item) {
        // Each state item is cast to QuestionnaireDetailItemViewModel.
        return createQuestionnaireDetailView((QuestionnaireDetailItemViewModel)item);
    }

    @Override
    protected void bindViewModel(final ActionViewModel viewModel) {
        // The cast holds because the constructor always supplies a
        // QuestionnaireSelectionViewModel.
        bindQuestionnaireViewModel((QuestionnaireSelectionViewModel)viewModel);
    }

    protected View createQuestionnaireDetailView(final QuestionnaireDetailItemViewModel viewModel) {
        QuestionnaireDetailView view = new QuestionnaireDetailView(getContext());
        view.setViewModel(viewModel);
        return view;
    }

    protected void bindQuestionnaireViewModel(final QuestionnaireSelectionViewModel viewModel) {
        // super.bindViewModel reaches the base state binding directly; calling bindViewModel here
        // would re-enter this class's override and recurse.
        super.bindViewModel(viewModel);

        viewModel.questionnaireEvents.bindEventTo(this, new IPEEventInfoListener<QuestionnaireDetailDialog, OrganizationLink>() {
            @Override
            public void onEventInfo(@NonNull final QuestionnaireDetailDialog questionnaireDetailDialog, @Nullable final OrganizationLink selectedLink) {
                // A link is forwarded only when a listener is set, the link is present and its
                // text is not blank by StringUtils.isBlank. Otherwise the event is dropped.
                if (listener != null && selectedLink != null && !StringUtils.isBlank(selectedLink.text)) {
                    listener.onOrganizationSelected(selectedLink.text, selectedLink.organization);
                }
            }
        });
    }

    public void setListener(@Nullable final QuestionnaireDetailListener listener) {
        this.listener = listener;
    }

    public interface QuestionnaireDetailListener extends DismissListener {
        void onOrganizationSelected(@NonNull final String text, @NonNull final OrganizationInfo orgInfo);
    }
}

/*
 * Detail row for video visit participants. It reuses FutureDetailItemView's binding and action
 * handling, and also forwards action clicks to the bound model when that model is a
 * FutureVisitParticipantsViewModel.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Keep;

import epic.mychart.android.library.appointments.ViewModels.FutureDetailItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.FutureVisitParticipantsViewModel;

public class VideoVisitParticipantsDetailView extends FutureDetailItemView {
    private FutureVisitParticipantsViewModel participantsViewModel;

    @Keep
    public VideoVisitParticipantsDetailView(Context context) {
        super(context);
    }

    public VideoVisitParticipantsDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoVisitParticipantsDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onActionClick() {
        // The base class action runs first, then the participants model is notified; with no
        // participants model bound, only the base action happens.
        super.onActionClick();
        if (participantsViewModel != null) {
            participantsViewModel.onParticipantsClicked();
        }
    }

    @Override
    public void setViewModel(FutureDetailItemViewModel viewModel) {
        super.setViewModel(viewModel);
        if (viewModel instanceof FutureVisitParticipantsViewModel) {
            participantsViewModel = (FutureVisitParticipantsViewModel) viewModel;
        }
    }
}

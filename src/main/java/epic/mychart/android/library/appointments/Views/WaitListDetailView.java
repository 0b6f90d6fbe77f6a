/*
 * Detail item view that adds a wait-list toggle to FutureDetailItemView: when the bound model is a
 * FutureWaitListViewModel, an action click also calls toggleWaitList on it.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Keep;

import epic.mychart.android.library.appointments.ViewModels.FutureDetailItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.FutureWaitListViewModel;

public class WaitListDetailView extends FutureDetailItemView {
    private FutureWaitListViewModel waitListViewModel;

    @Keep
    public WaitListDetailView(Context context) {
        super(context);
    }

    public WaitListDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaitListDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onActionClick() {
        // The base click handling runs before the toggle.
        super.onActionClick();

        if (waitListViewModel != null) {
            waitListViewModel.toggleWaitList();
        }
    }

    @Override
    public void setViewModel(FutureDetailItemViewModel viewModel) {
        super.setViewModel(viewModel);

        // Only a FutureWaitListViewModel is stored; any other model type leaves the field as it
        // was, which is null at first.
        if (viewModel instanceof FutureWaitListViewModel) {
            waitListViewModel = (FutureWaitListViewModel) viewModel;
        }
    }
}

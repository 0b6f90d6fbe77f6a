package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Keep;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.appointments.ViewModels.CountViewModel;
import epic.mychart.android.library.appointments.ViewModels.ItemMarker;

/**
 * A {@link FrameLayout} subclass that displays white space at the bottom of an appointments
 * details view. Its height is taken from the value observed on a {@link CountViewModel}.
 */
public class FooterSpacerItemView extends FrameLayout implements AppointmentDetailBindable {

    @Keep
    public FooterSpacerItemView(Context context) {
        super(context);
        init();
    }

    public FooterSpacerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FooterSpacerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

    /**
     * Sets the view model of this view to contain a {@link CountViewModel}.
     * @param viewModel the count view model to be used by this view
     */
    @Override
    public void setViewModel(ItemMarker viewModel) {
        if (!(viewModel instanceof CountViewModel)) {
            return;
        }

        CountViewModel countViewModel = (CountViewModel) viewModel;
        // Each call adds another observer without unregistering the earlier ones, and the height
        // follows the observed count.
        countViewModel.countObservable.observe(this, new IPEChangeEventListener<FooterSpacerItemView, Integer>() {
            @Override
            // Simple method to set height of spacer item
            public void onChange(FooterSpacerItemView sender, Integer oldValue, Integer newValue) {
                // A null count collapses the spacer to zero height.
                newValue = newValue == null ? 0 : newValue;
                ViewGroup.LayoutParams layoutParams = sender.getLayoutParams();
                // Without layout params, create new ones carrying only the height
                if (layoutParams == null) {
                    // Without existing params, plain ViewGroup params are created with full width
                    // and the count as the height in pixels.
                    sender.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, newValue));
                } else {
                    // Setting the params again after changing the height is what makes the view
                    // lay itself out at the new size.
                    layoutParams.height = newValue;
                    sender.setLayoutParams(layoutParams);
                }
            }
        });

    }
}

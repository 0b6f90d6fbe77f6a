package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Keep;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.GetReadyItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.ContextualFeatureHost;
import epic.mychart.android.library.appointments.ViewModels.ContextualFeatureListViewModel;
import epic.mychart.android.library.appointments.ViewModels.ContextualFeatureViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A view subclass that is used to display a collection of contextual feature cards using a
 * {@link ContextualFeatureListViewModel}.
 */
public class CustomFeatureSectionView extends LinearLayout implements ListDetailBindable, WaitItemBindable {

    @Keep
    public CustomFeatureSectionView(Context context) {
        super(context);
        setupLayout();
    }

    /**
     * If possible, sets the provided view model as the {@link ContextualFeatureListViewModel}
     * object from which to obtain information to represent contextual features in this view.
     * @param viewModel the {@link ContextualFeatureListViewModel} from which to obtain contextual
     *                  features to display in this view
     */
    @Override
    public void setViewModel(GetReadyItemViewModel viewModel) {
        if (!(viewModel instanceof ContextualFeatureListViewModel)) {
            return;
        }

        setViewModelCore((ContextualFeatureListViewModel) viewModel);
    }

    public CustomFeatureSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupLayout();
    }

    /**
     * If possible, sets the provided view model as the {@link ContextualFeatureListViewModel}
     * object from which to obtain information to represent contextual features in this view.
     * @param viewModel the {@link ContextualFeatureListViewModel} from which to obtain contextual
     *                  features to display in this view
     */
    @Override
    public void setViewModel(ContextualFeatureHost viewModel) {
        if (!(viewModel instanceof ContextualFeatureListViewModel)) {
            return;
        }

        setViewModelCore((ContextualFeatureListViewModel) viewModel);
    }

    public CustomFeatureSectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupLayout();
    }

    private void setupLayout() {
        setOrientation(VERTICAL);
    }

    /**
     * Both setViewModel overloads funnel here once the type check passes, so null or foreign view
     * models never reach this method.
     */
    private void setViewModelCore(ContextualFeatureListViewModel viewModel) {
        // Clears this view's earlier observers first, so rebinding does not leave an older list
        // still adding cards.
        PEBindingManager.unregister(this);

        viewModel.contextualFeatures.bind(this, new IPEChangeEventListener<CustomFeatureSectionView, List<ContextualFeatureViewModel>>() {
            @Override
            // Add/Remove views from the linear layout

            @SuppressWarnings("SuspiciousMethodCalls")
            public void onChange(CustomFeatureSectionView sender, List<ContextualFeatureViewModel> oldValue, List<ContextualFeatureViewModel> newValue) {
                // Remove all current views
                sender.removeAllViews();
                // An empty or null list leaves the section with no children at all, not even
                // separators.
                if (newValue == null || newValue.size() == 0) {
                    return;
                }
                // Separators go only between cards, so three features give card, separator, card,
                // separator, card.
                boolean featureBeforeMe = false;
                for (ContextualFeatureViewModel cvm : newValue) {
                    // For each feature on the list
                    // Add separator if there was a feature before me
                    if (featureBeforeMe) {
                        View separatorLayout = View.inflate(sender.getContext(), R.layout.wp_thin_separator, null);
                        // The dimension is rounded to whole pixels, so a value of 0.6px becomes a
                        // 1px separator.
                        int separatorHeight = Math.round(sender.getContext().getResources().getDimension(R.dimen.wp_separator_height));
                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, separatorHeight );
                        sender.addView(separatorLayout, layoutParams);
                    }

                    // Create and add the feature card
                    CustomFeatureDetailView feature = new CustomFeatureDetailView(getContext());
                    feature.setViewModel(cvm);
                    sender.addView(feature, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    // There is a feature on the list now
                    featureBeforeMe = true;
                }
            }
        });


    }
}

/*
 * Lists the item types for the While You Wait section. Its one constant pairs
 * CustomFeatureSectionView with ContextualFeatureListViewModel and shows it when hasAnyFeatures
 * accepts the AppointmentSummaryViewModel.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Views.CustomFeatureSectionView;
import epic.mychart.android.library.appointments.Views.WaitItemBindable;

/**
 * Defines the different types of item views that can display within While You Wait section of the Appointments Detail view.
 */
public enum WhileYouWaitItemType {

    CUSTOM_FEATURES {
        @Override
        public Class<? extends WaitItemBindable> getItemViewClass() {
            return CustomFeatureSectionView.class;
        }

        @Override
        public Class<? extends ContextualFeatureHost> getItemViewModelClass() {
            return ContextualFeatureListViewModel.class;
        }

        @Override
        public boolean shouldDisplayItem(AppointmentSummaryViewModel summaryViewModel) {
            return ContextualFeatureListViewModel.hasAnyFeatures(summaryViewModel);
        }
    };

    public abstract Class<? extends WaitItemBindable> getItemViewClass();

    public abstract Class<? extends ContextualFeatureHost> getItemViewModelClass();

    /**
     * Unlike the Get Ready items, this check receives an AppointmentSummaryViewModel, and the view
     * models must implement ContextualFeatureHost.
     */
    public abstract boolean shouldDisplayItem(AppointmentSummaryViewModel summaryViewModel);
}

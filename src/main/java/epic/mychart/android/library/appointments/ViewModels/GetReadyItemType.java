/*
 * Lists the items that can appear in the Get Ready section, each constant returning a list detail
 * view class, a GetReadyItemViewModel subclass and a display check. Every constant's
 * shouldDisplayItem calls a static method on the class its getItemViewModelClass returns, passing
 * the enclosing GetReadyViewModel unchanged, so the rule for showing an item sits with that item's
 * view model. The enum holds no state, and values() keeps the declaration order from ECHECKIN to
 * HARDWARE_TEST.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Views.AppointmentArrivalDetailView;
import epic.mychart.android.library.appointments.Views.CompositePatientInstructionsView;
import epic.mychart.android.library.appointments.Views.ConfirmationDetailView;
import epic.mychart.android.library.appointments.Views.CopayDetailView;
import epic.mychart.android.library.appointments.Views.CustomFeatureSectionView;
import epic.mychart.android.library.appointments.Views.EcheckinDetailView;
import epic.mychart.android.library.appointments.Views.HardwareTestView;
import epic.mychart.android.library.appointments.Views.ListDetailBindable;
import epic.mychart.android.library.appointments.Views.PatientInstructionView;
import epic.mychart.android.library.appointments.Views.QuestionnairesSectionView;
import epic.mychart.android.library.appointments.Views.VisitGuideDetailView;

/**
 * Defines the different types of item views that can display within Get Ready section of the Appointments Detail view.
 */
public enum GetReadyItemType {

    /**
     * Each item type pairs a list detail view with an GetReadyItemViewModel subclass and a
     * predicate evaluated against the enclosing Get Ready view model.
     */
    ECHECKIN {
        @Override
        public Class<? extends ListDetailBindable> getItemViewClass() {
            return EcheckinDetailView.class;
        }

        @Override
        public Class<? extends GetReadyItemViewModel> getItemViewModelClass() {
            return EcheckinDetailViewModel.class;
        }

        @Override
        public boolean shouldDisplayItem(GetReadyViewModel getReadyViewModel) {
            return EcheckinDetailViewModel.isEventEcheckinAvailable(getReadyViewModel);
        }
    },

    /**
     * The confirmation item uses AppointmentConfirmViewModel and appears only while canConfirm
     * accepts the Get Ready view model.
     */
    CONFIRMATION {
        @Override
        public Class<? extends ListDetailBindable> getItemViewClass() {
            return ConfirmationDetailView.class;
        }

        @Override
        public Class<? extends GetReadyItemViewModel> getItemViewModelClass() {
            return AppointmentConfirmViewModel.class;
        }

        @Override
        public boolean shouldDisplayItem(GetReadyViewModel getReadyViewModel) {
            return AppointmentConfirmViewModel.canConfirm(getReadyViewModel);
        }
    },

    COPAY {
        @Override
        public Class<? extends ListDetailBindable> getItemViewClass() {
            return CopayDetailView.class;
        }

        @Override
        public Class<? extends GetReadyItemViewModel> getItemViewModelClass() {
            return CopayDetailViewModel.class;
        }

        @Override
        public boolean shouldDisplayItem(GetReadyViewModel getReadyViewModel) {
            return CopayDetailViewModel.hasCopay(getReadyViewModel);
        }
    },

    /**
     * Questionnaires are shown by QuestionnairesSectionView over VisitListViewModel, and
     * VisitListViewModel.shouldShow gates them.
     */
    QUESTIONNAIRES {
        @Override
        public Class<? extends ListDetailBindable> getItemViewClass() {
            return QuestionnairesSectionView.class;
        }

        @Override
        public Class<? extends GetReadyItemViewModel> getItemViewModelClass() {
            return VisitListViewModel.class;
        }

        @Override
        public boolean shouldDisplayItem(GetReadyViewModel getReadyViewModel) {
            return VisitListViewModel.shouldShow(getReadyViewModel);
        }
    },

    /**
     * CustomFeatureSectionView and ContextualFeatureListViewModel are also used by
     * WhileYouWaitItemType. The view must therefore implement both ListDetailBindable and
     * WaitItemBindable, and the view model must fit both GetReadyItemViewModel and
     * ContextualFeatureHost, so changing either type hierarchy affects both enums. Here visibility
     * uses hasFdiLinks; there it uses hasAnyFeatures.
     */
    CUSTOM_FEATURES {
        @Override
        public Class<? extends ListDetailBindable> getItemViewClass() {
            return CustomFeatureSectionView.class;
        }

        @Override
        public Class<? extends GetReadyItemViewModel> getItemViewModelClass() {
            return ContextualFeatureListViewModel.class;
        }

        @Override
        public boolean shouldDisplayItem(GetReadyViewModel getReadyViewModel) {
            return ContextualFeatureListViewModel.hasFdiLinks(getReadyViewModel);
        }
    },

    VISIT_GUIDE {
        @Override
        public Class<? extends ListDetailBindable> getItemViewClass() {
            return VisitGuideDetailView.class;
        }

        @Override
        public Class<? extends GetReadyItemViewModel> getItemViewModelClass() {
            return VisitGuideViewModel.class;
        }

        @Override
        public boolean shouldDisplayItem(GetReadyViewModel getReadyViewModel) {
            return VisitGuideViewModel.shouldShowVisitGuide(getReadyViewModel);
        }
    },

    /**
     * Arrival detail item driven by FutureAppointmentGeoViewModel; isGeoEligible decides whether
     * it appears.
     */
    HELLO_PATIENT {
        @Override
        public Class<? extends ListDetailBindable> getItemViewClass() {
            return AppointmentArrivalDetailView.class;
        }

        @Override
        public Class<? extends GetReadyItemViewModel> getItemViewModelClass() {
            return FutureAppointmentGeoViewModel.class;
        }

        @Override
        public boolean shouldDisplayItem(GetReadyViewModel getReadyViewModel) {
            return FutureAppointmentGeoViewModel.isGeoEligible(getReadyViewModel);
        }
    },

    /**
     * PATIENT_INSTRUCTIONS and COMPOSITE_INSTRUCTIONS are separate items with their own views and
     * view models. SurgicalInstructionsViewModel is checked with hasInstructionsFor, and
     * FutureInstructionsViewModel with hasInstructions.
     */
    PATIENT_INSTRUCTIONS {
        @Override
        public Class<? extends ListDetailBindable> getItemViewClass() {
            return PatientInstructionView.class;
        }

        @Override
        public Class<? extends GetReadyItemViewModel> getItemViewModelClass() {
            return SurgicalInstructionsViewModel.class;
        }

        @Override
        public boolean shouldDisplayItem(GetReadyViewModel getReadyViewModel) {
            return SurgicalInstructionsViewModel.hasInstructionsFor(getReadyViewModel);
        }
    },

    COMPOSITE_INSTRUCTIONS {
        @Override
        public Class<? extends ListDetailBindable> getItemViewClass() {
            return CompositePatientInstructionsView.class;
        }

        @Override
        public Class<? extends GetReadyItemViewModel> getItemViewModelClass() {
            return FutureInstructionsViewModel.class;
        }

        @Override
        public boolean shouldDisplayItem(GetReadyViewModel getReadyViewModel) {
            return FutureInstructionsViewModel.hasInstructions(getReadyViewModel);
        }
    },

    /**
     * Hardware test item, gated by HardwareTestViewModel.canShowHardwareTest.
     */
    HARDWARE_TEST {
        @Override
        public Class<? extends ListDetailBindable> getItemViewClass() {
            return HardwareTestView.class;
        }

        @Override
        public Class<? extends GetReadyItemViewModel> getItemViewModelClass() {
            return HardwareTestViewModel.class;
        }

        @Override
        public boolean shouldDisplayItem(GetReadyViewModel getReadyViewModel) {
            return HardwareTestViewModel.canShowHardwareTest(getReadyViewModel);
        }
    },
    /**
     * The lone semicolon closes the constant list after a trailing comma, which Java allows, so a
     * new constant can be added above it without touching this line.
     */
    ;

    /**
     * The view class for the item, which must implement ListDetailBindable.
     */
    public abstract Class<? extends ListDetailBindable> getItemViewClass();

    /**
     * Returned as a Class object rather than an instance; it must extend GetReadyItemViewModel.
     */
    public abstract Class<? extends GetReadyItemViewModel> getItemViewModelClass();

    /**
     * Takes the enclosing GetReadyViewModel, not the appointment state, so items are chosen from
     * what that view model holds.
     */
    public abstract boolean shouldDisplayItem(GetReadyViewModel getReadyViewModel);

}

/*
 * Lists the sections of the future appointment details screen. Each constant binds a view class
 * implementing WhileYouWaitBindable, a view model class implementing AppointmentLoadCallbacks, and
 * a predicate over AppointmentViewState that decides whether the section appears. Every constant's
 * predicate calls a static method on the same class it returns from getSectionViewModelClass, so
 * the visibility rule for a section lives beside the view model that fills it. Classes are
 * returned rather than instances, so creating and binding the view and view model is up to the
 * caller. values() yields the constants in declaration order, from CANCELLED_INDICATOR through
 * JUST_SCHEDULED_BANNER.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Views.BannerView;
import epic.mychart.android.library.appointments.Views.BarcodeView;
import epic.mychart.android.library.appointments.Views.CancelledIndicatorView;
import epic.mychart.android.library.appointments.Views.CaseSectionView;
import epic.mychart.android.library.appointments.Views.ComponentVisitSectionView;
import epic.mychart.android.library.appointments.Views.FutureDetailsHeaderView;
import epic.mychart.android.library.appointments.Views.WhileYouWaitBindable;
import epic.mychart.android.library.appointments.Views.GetReadySectionView;
import epic.mychart.android.library.appointments.Views.InpatientDetailsView;
import epic.mychart.android.library.appointments.Views.LinkedOfferView;
import epic.mychart.android.library.appointments.Views.ProviderDepartmentView;
import epic.mychart.android.library.appointments.Views.TelehealthVisitModeBannerView;
import epic.mychart.android.library.appointments.Views.TimeAndWaitListView;
import epic.mychart.android.library.appointments.Views.UpcomingAppointmentArrivalView;
import epic.mychart.android.library.appointments.Views.VideoVisitBannerView;
import epic.mychart.android.library.appointments.Views.VideoVisitQueueTimeView;
import epic.mychart.android.library.appointments.Views.WhileYouWaitSectionView;

/**
 * Future-only details section types
 */

public enum FutureDetailsSectionType {
    /**
     * Pairs the cancelled indicator view with CancellationPromptViewModel, which supplies both the
     * content and the isCancellationRequested check.
     */
    CANCELLED_INDICATOR {
        @Override
        public Class<? extends WhileYouWaitBindable> getSectionViewClass() {
            return CancelledIndicatorView.class;
        }

        @Override
        public Class<? extends AppointmentLoadCallbacks> getSectionViewModelClass() {
            return CancellationPromptViewModel.class;
        }

        @Override
        public boolean shouldDisplaySection(AppointmentViewState event) {
            return CancellationPromptViewModel.isCancellationRequested(event);   // Cancelled indicator
        }
    },
    /**
     * Header section; AppointmentHeaderViewModel.isVisibleFor reads the whole view state, so a
     * change there alters whether the header appears.
     */
    HEADER {
        @Override
        public Class<? extends WhileYouWaitBindable> getSectionViewClass() {
            return FutureDetailsHeaderView.class;
        }

        @Override
        public Class<? extends AppointmentLoadCallbacks> getSectionViewModelClass() {
            return AppointmentHeaderViewModel.class;
        }

        @Override
        public boolean shouldDisplaySection(AppointmentViewState event) {
            return AppointmentHeaderViewModel.isVisibleFor(event);
        }
    },
    /**
     * VIDEO_VISIT and VISIT_MODE are separate sections with separate view models. The banner uses
     * VideoVisitStatusViewModel and shows only when isVideoVisitJoinable holds. VISIT_MODE uses
     * VideoVisitViewModel and isVisitModeSupported.
     */
    VIDEO_VISIT {
        @Override
        public Class<? extends WhileYouWaitBindable> getSectionViewClass() {
            return VideoVisitBannerView.class;
        }

        @Override
        public Class<? extends AppointmentLoadCallbacks> getSectionViewModelClass() {
            return VideoVisitStatusViewModel.class;
        }

        @Override
        public boolean shouldDisplaySection(AppointmentViewState event) {
            return VideoVisitStatusViewModel.isVideoVisitJoinable(event);
        }
    },
    VISIT_MODE {
        @Override
        public Class<? extends WhileYouWaitBindable> getSectionViewClass() {
            return TelehealthVisitModeBannerView.class;
        }

        @Override
        public Class<? extends AppointmentLoadCallbacks> getSectionViewModelClass() {
            return VideoVisitViewModel.class;
        }

        @Override
        public boolean shouldDisplaySection(AppointmentViewState event) {
            return VideoVisitViewModel.isVisitModeSupported(event);
        }
    },
    /**
     * Wait list offer section, shown while WaitListOfferViewModel.isActiveOfferFor reports an
     * offer for this state; its view class is LinkedOfferView.
     */
    WAIT_LIST_OFFER {
        @Override
        public Class<? extends WhileYouWaitBindable> getSectionViewClass() {
            return LinkedOfferView.class;
        }

        @Override
        public Class<? extends AppointmentLoadCallbacks> getSectionViewModelClass() {
            return WaitListOfferViewModel.class;
        }

        @Override
        public boolean shouldDisplaySection(AppointmentViewState event) {
            return WaitListOfferViewModel.isActiveOfferFor(event);
        }
    },
    /**
     * Barcode section, visible when BarcodeViewModel.isBarcodeVisible holds for the state.
     */
    BARCODE {
        @Override
        public Class<? extends WhileYouWaitBindable> getSectionViewClass() {
            return BarcodeView.class;
        }

        @Override
        public Class<? extends AppointmentLoadCallbacks> getSectionViewModelClass() {
            return BarcodeViewModel.class;
        }

        @Override
        public boolean shouldDisplaySection(AppointmentViewState event) {
            return BarcodeViewModel.isBarcodeVisible(event);
        }
    },
    TIME_AND_WAIT_LIST {
        @Override
        public Class<? extends WhileYouWaitBindable> getSectionViewClass() {
            return TimeAndWaitListView.class;
        }

        @Override
        public Class<? extends AppointmentLoadCallbacks> getSectionViewModelClass() {
            return AppointmentDetailViewModel.class;
        }

        @Override
        public boolean shouldDisplaySection(AppointmentViewState event) {
            return AppointmentDetailViewModel.isVisibleFor(event);
        }
    },
    /**
     * INPATIENT pairs InpatientDetailsView with LocationDirectionsViewModel, so its visibility
     * follows canShowLocation rather than any inpatient check in this enum.
     */
    INPATIENT {
        @Override
        public Class<? extends WhileYouWaitBindable> getSectionViewClass() {
            return InpatientDetailsView.class;
        }

        @Override
        public Class<? extends AppointmentLoadCallbacks> getSectionViewModelClass() {
            return LocationDirectionsViewModel.class;
        }

        @Override
        public boolean shouldDisplaySection(AppointmentViewState event) {
            return LocationDirectionsViewModel.canShowLocation(event);
        }
    },
    /**
     * Provider and department section; AppointmentContactViewModel supplies the content and
     * isContactInfoVisible decides visibility.
     */
    PROVIDER_DEPARTMENT {
        @Override
        public Class<? extends WhileYouWaitBindable> getSectionViewClass() {
            return ProviderDepartmentView.class;
        }

        @Override
        public Class<? extends AppointmentLoadCallbacks> getSectionViewModelClass() {
            return AppointmentContactViewModel.class;
        }

        @Override
        public boolean shouldDisplaySection(AppointmentViewState event) {
            return AppointmentContactViewModel.isContactInfoVisible(event);
        }
    },
    CASES {
        @Override
        public Class<? extends WhileYouWaitBindable> getSectionViewClass() {
            return CaseSectionView.class;
        }

        @Override
        public Class<? extends AppointmentLoadCallbacks> getSectionViewModelClass() {
            return SurgicalCasesViewModel.class;
        }

        @Override
        public boolean shouldDisplaySection(AppointmentViewState event) {
            return SurgicalCasesViewModel.shouldDisplaySurgicalCases(event);
        }
    },
    /**
     * GET_READY and WHILE_YOU_WAIT are container sections, each driven by its own section view
     * model and predicate. The item types shown inside them are listed by the GetReadyItemType and
     * WhileYouWaitItemType enums.
     */
    GET_READY {
        @Override
        public Class<? extends WhileYouWaitBindable> getSectionViewClass() {
            return GetReadySectionView.class;
        }

        @Override
        public Class<? extends AppointmentLoadCallbacks> getSectionViewModelClass() {
            return GetReadySectionViewModel.class;
        }

        @Override
        public boolean shouldDisplaySection(AppointmentViewState event) {
            return GetReadySectionViewModel.shouldDisplayGetReady(event);
        }
    },
    WHILE_YOU_WAIT {
        @Override
        public Class<? extends WhileYouWaitBindable> getSectionViewClass() {
            return WhileYouWaitSectionView.class;
        }

        @Override
        public Class<? extends AppointmentLoadCallbacks> getSectionViewModelClass() {
            return WhileYouWaitViewModel.class;
        }

        @Override
        public boolean shouldDisplaySection(AppointmentViewState event) {
            return WhileYouWaitViewModel.shouldDisplayWhileYouWait(event);
        }
    },
    /**
     * Component appointments use CompositeAppointmentListViewModel, whose shouldShow decides
     * whether ComponentVisitSectionView appears.
     */
    COMPONENT_APPOINTMENTS {
        @Override
        public Class<? extends WhileYouWaitBindable> getSectionViewClass() {
            return ComponentVisitSectionView.class;
        }

        @Override
        public Class<? extends AppointmentLoadCallbacks> getSectionViewModelClass() {
            return CompositeAppointmentListViewModel.class;
        }

        @Override
        public boolean shouldDisplaySection(AppointmentViewState event) {
            return CompositeAppointmentListViewModel.shouldShow(event);
        }
    },
    USER_INITIATED_ARRIVAL {
        @Override
        public Class<? extends WhileYouWaitBindable> getSectionViewClass() {
            return UpcomingAppointmentArrivalView.class;
        }

        @Override
        public Class<? extends AppointmentLoadCallbacks> getSectionViewModelClass() {
            return ArrivalBannerViewModel.class;
        }

        @Override
        public boolean shouldDisplaySection(AppointmentViewState event) {
            // Unlike every other constant here, this predicate pulls the appointment out of the
            // state itself, because isCheckInAllowed takes an Appointment rather than an
            // AppointmentViewState.
            Appointment appt = event.appointment;
            // A state with no appointment hides the section instead of passing null on.
            if (appt == null) {
                return false;
            }
            return ArrivalBannerViewModel.isCheckInAllowed(appt);
        }
    },
    /**
     * The queue time section is paired with AppointmentTimeLabelViewModel; isTimeLabelEnabledFor
     * decides its visibility.
     */
    VIDEO_VISIT_QUEUE_TIME {
        @Override
        public Class<? extends WhileYouWaitBindable> getSectionViewClass() {
            return VideoVisitQueueTimeView.class;
        }

        @Override
        public Class<? extends AppointmentLoadCallbacks> getSectionViewModelClass() {
            return AppointmentTimeLabelViewModel.class;
        }

        @Override
        public boolean shouldDisplaySection(AppointmentViewState event) {
            return AppointmentTimeLabelViewModel.isTimeLabelEnabledFor(event);
        }
    },
    /**
     * ECHECKIN_BANNER and JUST_SCHEDULED_BANNER share BannerView, so getSectionViewClass alone
     * does not identify a section. The two differ only in view model and predicate.
     */
    ECHECKIN_BANNER {
        @Override
        public Class<? extends WhileYouWaitBindable> getSectionViewClass() {
            return BannerView.class;
        }

        @Override
        public Class<? extends AppointmentLoadCallbacks> getSectionViewModelClass() {
            return VideoVisitBannerViewModel.class;
        }

        @Override
        public boolean shouldDisplaySection(AppointmentViewState event) {
            return VideoVisitBannerViewModel.canShowBannerFor(event);
        }
    },
    /**
     * Shown when JustScheduledBannerViewModel.isJustScheduled accepts event.appointment: the
     * appointment is not on demand, and it has just-scheduled details whose mode is not Unknown
     * and whose flag is set.
     */
    JUST_SCHEDULED_BANNER {
        @Override
        public Class<? extends WhileYouWaitBindable> getSectionViewClass() {
            return BannerView.class;
        }

        @Override
        public Class<? extends AppointmentLoadCallbacks> getSectionViewModelClass() {
            return JustScheduledBannerViewModel.class;
        }

        @Override
        public boolean shouldDisplaySection(AppointmentViewState event) {
            return JustScheduledBannerViewModel.isJustScheduledSection(event);
        }
    };

    /**
     * The view class shown for this section; it must implement WhileYouWaitBindable.
     */
    public abstract Class<? extends WhileYouWaitBindable> getSectionViewClass();

    /**
     * Returns a Class object, not an instance; the class must implement AppointmentLoadCallbacks,
     * as JustScheduledBannerViewModel does.
     */
    public abstract Class<? extends AppointmentLoadCallbacks> getSectionViewModelClass();

    /**
     * Decides from the passed AppointmentViewState whether this section appears. The constants
     * hold no fields, so the result depends only on that state and the static helpers called.
     */
    public abstract boolean shouldDisplaySection(AppointmentViewState event);
}

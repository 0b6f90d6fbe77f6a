/*
 * Builds the Get Ready section of an appointment screen. On each appointment event it checks
 * whether any configured Get Ready item applies, publishes a section header, and hands the
 * configuration and a GetReadyViewModel context to the nested item manager. The manager keeps one
 * entry per configured item type in an observable list, and creates, reloads or blanks each item's
 * view model; every item it creates gets this section as its listener. The callbacks this class
 * implements are passed on to a single GetReadyListener supplied by setListener, and until one is
 * supplied they are dropped.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.mvvmObserver.PEListObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.shared.ViewModels.SectionHeaderViewModel;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.springboard.FeatureParameter;

import java.util.ArrayList;
import java.util.List;

public class GetReadySectionViewModel
        implements AppointmentLoadCallbacks,
        EcheckinDetailViewModel.EcheckinListener,
        AppointmentConfirmViewModel.ConfirmListener,
        CopayDetailViewModel.CopayNavigator,
        VisitListViewModel.ActionListener,
        FutureAppointmentGeoViewModel.GeoActionListener,
        ContextualFeatureListViewModel.FeatureListListener,
        VisitGuideViewModel.VisitGuideActionListener,
        HardwareTestViewModel.HardwareTestListener{
    // Callbacks::AppointmentLoadCallbacks
    @Override
    public void setListener(Object listener) {
        // Only a GetReadyListener is kept. Any other object, including null, is ignored and the
        // previously stored listener stays in place.
        if (listener instanceof GetReadyListener) {
            this.listener = (GetReadyListener)listener;
        }
    }

    // Callbacks::AppointmentLoadCallbacks
    @Override
    public void onAppointmentEvent(final AppointmentViewState viewState) {
        // When no item type would display, the method returns before touching anything, so the
        // header and items published by an earlier event stay as they were.
        if (!shouldDisplayGetReady(viewState)) {
            return;
        }

        // Captured as a final local so the header text, which is resolved later against a Context,
        // can pick the e-visit wording.
        final boolean isEvisit = viewState.appointment.hasEVisit();

        // The header text is built lazily; the string resource is only resolved when a Context
        // asks for it, not at this point.
        DisplayText displayText = new DisplayText.CompositeText(new DisplayText.CompositeText.CompositeTextPart() {
            @Override
            public String getText(Context context) {
                if (isEvisit) {
                    // The e-visit title formats the custom e-visit name from CustomStrings into
                    // the resource string; otherwise the plain title is used.
                    String customEvisitName = CustomStrings.resolveString(context, CustomStrings.StringType.EVISIT_TITLE);
                    return context.getString(R.string.wp_future_appointment_get_ready_section_header_title_evisit, customEvisitName);
                }

                return context.getString(R.string.wp_future_appointment_get_ready_section_header_title);
            }
        });
        // A new SectionHeaderViewModel is published on every displayed event, even when the
        // wording has not changed.
        headerObservable.setValue(new SectionHeaderViewModel(displayText));

        // The configuration is looked up again here. The manager compares it by reference with its
        // last one to choose between a full rebuild and an in-place update.
        AppointmentDisplayConfiguration configuration = AppointmentDisplayConfiguration.displayConfigurationForAppointment(viewState.appointment);
        // Built the same way as in shouldDisplayGetReady, so the items are judged by the same
        // rules that decided to show the section.
        GetReadyViewModel getReadyContext = new GetReadyViewModel(viewState.appointment, viewState.isEvisitAvailable(),
                        viewState.isCheckinAvailable());
        GetReadyItemManager.updateItems(itemManager, configuration, getReadyContext);
    }

    /**
     * This callback and the ones below each forward to one GetReadyListener method with the same
     * arguments, and do nothing while no listener has been set.
     */
    @Override
    public void onGeoEnabled(DisplayText currentAction) {
        if (listener != null) {
            listener.onHeaderItemSelected(currentAction);
        }
    }

    @Override public void onGeoDisabled() {
        if (listener != null) {
            listener.onEcheckinRequested();
        }
    }

    @Override
    public void onStartEcheckin(Appointment appointment) {
        if (listener != null) {
            listener.onEcheckinDetailRequested(appointment);
        }
    }

    @Override
    public void onOrganizationSelected(String questionnaireCsn, OrganizationInfo organizationInfo) {
        if (listener != null) {
            listener.onGetReadyQuestionnaireSelected(questionnaireCsn, organizationInfo);
        }
    }

    @Override
    public void onViewCompleted(Appointment appointment) {
        if (listener != null) {
            listener.onAppointmentDetailRequested(appointment);
        }
    }

    @Override
    public void onConfirmError(ServerResponse response, Appointment appointment) {
        if (listener != null) {
            listener.onCopayAction(response, appointment);
        }
    }

    @Override
    public void openCopayPayment(Appointment appointment) {
        if (listener != null) {
            listener.onAppointmentAction(appointment);
        }
    }

    @Override
    public void openCopayList(Appointment appointment) {
        if (listener != null) {
            listener.onAppointmentMessage(appointment);
        }
    }

    @Override
    public void onViewDetails(Appointment appointment) {
        if (listener != null) {
            listener.onAppointmentCheckin(appointment);
        }
    }

    @Override
    public void onAppointmentSelected(Appointment appointment) {
        if (listener != null) {
            listener.onAppointmentReschedule(appointment);
        }
    }

    @Override
    public void onVisitGuideSelected() {
        if (listener != null) {
            listener.onGetReadyComplete();
        }
    }

    @Override
    public void onHardwareTest(Appointment appointment) {
        if (listener != null) {
            listener.onAppointmentCancel(appointment);
        }
    }

    @Override
    public void onContinueEvisit(Appointment appointment) {
        if (listener != null) {
            listener.onAppointmentDirections(appointment);
        }
    }

    // Implementation of ContextualFeatureListViewModel.FeatureListListener
    @Override
    public void onFeatureSelected(CustomFeature feature, List<FeatureParameter> parentFeatures) {
        if (listener != null) {
            listener.onGetReadyFeatureClicked(feature, parentFeatures);
        }
    }

    /**
     * Supplied through setListener. Each of the fourteen implemented callbacks above is routed to
     * a different one of these fourteen methods.
     */
    public interface GetReadyListener {
        void onHeaderItemSelected(DisplayText action);
        void onEcheckinRequested();
        void onEcheckinDetailRequested(Appointment appointment);
        void onGetReadyQuestionnaireSelected(String questionnaireCsn, OrganizationInfo organizationInfo);
        void onAppointmentDetailRequested(Appointment appointment);
        void onGetReadyComplete();
        void onGetReadyFeatureClicked(CustomFeature feature, List<FeatureParameter> parentFeatures);
        void onAppointmentAction(Appointment appointment);
        void onAppointmentMessage(Appointment appointment);
        void onAppointmentCheckin(Appointment appointment);
        void onAppointmentReschedule(Appointment appointment);
        void onAppointmentCancel(Appointment appointment);
        void onAppointmentDirections(Appointment appointment);
        void onCopayAction(ServerResponse response, Appointment appointment);
    }

    /**
     * Maintains the items of the Get Ready section.
     */
    public static class GetReadyItemManager {

        /**
         * A container representing a single item in the Get Ready section.
         */
        public static class GetReadyEntry {
            /**
             * viewModel is null when the type is configured but currently hidden, so the entry
             * still holds its position in the list.
             */
            public final GetReadyItemType itemType;
            public final GetReadyItemViewModel viewModel;

            /**
             * The constructor is private, so only code in this file can create entries.
             */
            private GetReadyEntry(GetReadyItemType type, GetReadyItemViewModel viewModel) {
                this.itemType = type;
                this.viewModel = viewModel;
            }
        }

        /**
         * After a full rebuild this list holds one entry per type in the configuration's ordered
         * Get Ready list, in that order. Observers see a reset on a rebuild and per-index sets on
         * an update.
         */
        public final PEListObservable<GetReadyEntry> itemsObservable;

        /**
         * Constructor.
         */
        public GetReadyItemManager() {
            itemsObservable = new PEListObservable<>(new ArrayList<GetReadyEntry>());
        }

        /**
         * Must run before updateItems; otherwise created items are given a null listener. The
         * section's constructor calls it right after creating the manager.
         */
        static void setParent(GetReadyItemManager itemManager, GetReadySectionViewModel parentViewModel) {
            itemManager.parentViewModel = parentViewModel;
        }

        /**
         * Entry point used by onAppointmentEvent. It delegates to the instance method, with the
         * manager passed explicitly.
         */
        static void updateItems(GetReadyItemManager itemManager, AppointmentDisplayConfiguration configuration, GetReadyViewModel itemContext) {
            itemManager.rebuildItems(configuration, itemContext);
        }

        private void rebuildItems(final AppointmentDisplayConfiguration config, GetReadyViewModel itemContext) {
            // Reference comparison: only the very same configuration object counts as unchanged.
            // An equal but distinct instance triggers a full rebuild.
            if (configuration == config) {
                updateExistingItems(config.getOrderedGetReadyItems(), itemContext);
            } else {
                configuration = config;
                List<GetReadyEntry> entries = new ArrayList<>();
                // One entry per configured type, so after a rebuild list index i matches the i-th
                // ordered type.
                for (GetReadyItemType type : config.getOrderedGetReadyItems()) {
                    GetReadyItemViewModel itemViewModel;
                    try {
                        // Reflective creation needs an accessible no-argument constructor. Any
                        // failure is rethrown as an Error rather than skipping the type.
                        itemViewModel = type.getItemViewModelClass().newInstance();
                    } catch (Exception e) {
                        throw new Error("Each FutureDetailItemViewModel should implement a constructor with no parameters");
                    }
                    // An instance is created for every type, but only displayed types are wired
                    // and loaded. Hidden types keep a null view model as a placeholder.
                    if (type.shouldDisplayItem(itemContext)) {
                        // The item is wired to the section before it loads, so it has its listener
                        // from the start.
                        itemViewModel.setListener(parentViewModel);
                        itemViewModel.load(itemContext);
                        entries.add(new GetReadyEntry(type, itemViewModel));
                    } else {
                        entries.add(new GetReadyEntry(type, null));
                    }
                }
                // reset swaps in the whole list in one step, after all entries have been built.
                itemsObservable.reset(entries);
            }
        }

        /**
         * Walks the existing entries by index rather than the type list, so it never adds or
         * removes entries. Example: with entries [A(view), B(null)], where A is now hidden and B
         * is shown, A becomes (A, null) and B gets a freshly created, loaded view model at index
         * 1.
         */
        private void updateExistingItems(List<GetReadyItemType> itemTypes, GetReadyViewModel itemContext) {
            for (int i = 0; i < itemsObservable.size(); i++) {
                GetReadyEntry entry = itemsObservable.get(i);
                if (entry == null) {
                    continue;
                }
                GetReadyItemType type = entry.itemType;
                GetReadyItemViewModel viewModel = entry.viewModel;
                // Entries whose type no longer appears in the passed list are left untouched.
                if (!itemTypes.contains(type)) {
                    continue;
                }

                if (type.shouldDisplayItem(itemContext)) {
                    if (viewModel == null) {
                        // The item should be displayed, but is null, so begin loading it
                        GetReadyItemViewModel itemViewModel;
                        try {
                            itemViewModel = type.getItemViewModelClass().newInstance();
                        } catch (Exception e) {
                            throw new Error("Each FutureDetailItemViewModel should implement a constructor with no parameters");
                        }
                        itemViewModel.setListener(parentViewModel);
                        itemViewModel.load(itemContext);
                        // set replaces only this index, so observers see a single-item change.
                        itemsObservable.set(i, new GetReadyEntry(type, itemViewModel));
                    } else {
                        // The item should be displayed and isn't null, so continue to load
                        viewModel.load(itemContext);
                    }
                } else {
                    // The item should not be displayed, so set it to null
                    itemsObservable.set(i, new GetReadyEntry(type, null));
                }
            }
        }

        /**
         * Set once by setParent and passed to every created item as its listener.
         */
        private GetReadySectionViewModel parentViewModel;

        /**
         * Last configuration used for a full rebuild. It is null at first, so the first
         * updateItems call with a configuration always rebuilds.
         */
        private AppointmentDisplayConfiguration configuration;
    }

    /**
     * Returns true as soon as any configured type reports it would display. It returns false when
     * none does, or when the configuration lists no types.
     */
    public static boolean shouldDisplayGetReady(AppointmentViewState viewState) {
        Appointment appointment = viewState.appointment;
        List<GetReadyItemType> getReadyItems = AppointmentDisplayConfiguration.displayConfigurationForAppointment(appointment).getOrderedGetReadyItems();
        GetReadyViewModel context = new GetReadyViewModel(appointment, viewState.isEvisitAvailable(), viewState.isCheckinAvailable());
        for (GetReadyItemType type : getReadyItems) {
            if (type.shouldDisplayItem(context)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Created in the constructor and linked back to this section there.
     */
    public final GetReadyItemManager itemManager;
    /**
     * Null until the first event that passes shouldDisplayGetReady.
     */
    public final PEChangeObservable<SectionHeaderViewModel> headerObservable;

    /**
     * Constructor.
     */
    public GetReadySectionViewModel() {
        headerObservable = new PEChangeObservable<>(null);
        itemManager = new GetReadyItemManager();

        // Links the manager back to this section so the items it creates report here.
        GetReadyItemManager.setParent(itemManager, this);
    }

    /**
     * Set through setListener and null until then; each forwarding method checks it.
     */
    private GetReadyListener listener;
}

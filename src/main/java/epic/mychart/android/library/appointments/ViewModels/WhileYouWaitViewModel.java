/*
 * Builds the While You Wait section. On each appointment event it checks whether any configured
 * item type applies, publishes a section header on itemsChangeObservable, and passes the
 * configuration and an AppointmentSummaryViewModel context to the nested item manager. The manager
 * keeps one entry per configured type, and creates, reloads through loadFeatures, or blanks each
 * ContextualFeatureHost; the hosts it creates are given this view model as their listener. Feature
 * selections arriving at onFeatureSelected are forwarded to a single WhileYouWaitListener once
 * setListener has stored one.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.mvvmObserver.PEListObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.shared.ViewModels.SectionHeaderViewModel;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.springboard.FeatureParameter;

import java.util.ArrayList;
import java.util.List;

public class WhileYouWaitViewModel implements AppointmentLoadCallbacks, ContextualFeatureListViewModel.FeatureListListener {
    /**
     * Receives the feature clicks forwarded by onFeatureSelected.
     */
    public interface WhileYouWaitListener {
        void onWhileYouWaitFeatureClicked(CustomFeature feature, List<FeatureParameter> featureList);
    }

    /**
     * An aggregate view model that maintains many different kinds of ContextualFeatureHost objects. Each object can be constructed from
     * an Appointment and its associated AppointmentDisplayConfiguration.
     */

    public static class WhileYouWaitItemManager {

        /**
         * A container representing a single item in the While You Wait section.
         */
        public static class WhileYouWaitEntry {
            /**
             * viewModel is null while the type is configured but hidden, which keeps its slot in
             * the list.
             */
            public final WhileYouWaitItemType itemType;
            public final ContextualFeatureHost viewModel;

            /**
             * The constructor is private, so only code in this file creates entries.
             */
            private WhileYouWaitEntry(WhileYouWaitItemType type, ContextualFeatureHost viewModel) {
                this.itemType = type;
                this.viewModel = viewModel;
            }
        }

        /**
         * After a rebuild, holds one entry per ordered While You Wait type. A rebuild resets the
         * list, and an update sets single indexes.
         */
        public final PEListObservable<WhileYouWaitEntry> itemsObservable;

        /**
         * Constructor.
         */
        public WhileYouWaitItemManager() {
            // Starts empty and is filled by the first rebuild.
            itemsObservable = new PEListObservable<>(new ArrayList<WhileYouWaitEntry>());
        }

        /**
         * Called by WhileYouWaitViewModel to notify the manager it's parent has changed.
         *
         * @param parentViewModel the parent WhileYouWaitViewModel.
         */
        static void setParent(WhileYouWaitItemManager itemManager, WhileYouWaitViewModel parentViewModel) {
            itemManager.parentViewModel = parentViewModel;
        }

        /**
         * Called by WhileYouWaitViewModel to update existing items with the appointment, or to rebuild the entire list if the
         * AppointmentDisplayConfiguration has changed.
         */
        static void updateItems(WhileYouWaitItemManager itemManager, AppointmentDisplayConfiguration configuration, AppointmentSummaryViewModel itemContext) {
            itemManager.rebuildItems(configuration, itemContext);
        }

        private void rebuildItems(final AppointmentDisplayConfiguration config, AppointmentSummaryViewModel itemContext) {
            // Reference comparison: only the same configuration object counts as unchanged, and
            // any other instance causes a full rebuild.
            if (configuration == config) {
                updateExistingItems(config.getOrderedWhileYouWaitItems(), itemContext);
            } else {
                configuration = config;
                List<WhileYouWaitEntry> entries = new ArrayList<>();
                // One entry per configured type, so list index i matches the i-th ordered type.
                for (WhileYouWaitItemType type : config.getOrderedWhileYouWaitItems()) {
                    ContextualFeatureHost itemViewModel;
                    try {
                        // Reflective creation needs an accessible no-argument constructor. Any
                        // failure is rethrown as an Error instead of skipping the type.
                        itemViewModel = type.getItemViewModelClass().newInstance();
                    } catch (Exception e) {
                        throw new Error("Each FutureDetailItemViewModel should implement a constructor with no parameters");
                    }
                    // Every type gets an instance, but only displayed types are linked and load
                    // features; hidden ones are stored with a null host.
                    if (type.shouldDisplayItem(itemContext)) {
                        itemViewModel.setListener(parentViewModel);
                        itemViewModel.loadFeatures(itemContext);
                        entries.add(new WhileYouWaitEntry(type, itemViewModel));
                    } else {
                        entries.add(new WhileYouWaitEntry(type, null));
                    }
                }
                // The whole list is replaced at once, after all entries are built.
                itemsObservable.reset(entries);
            }
        }

        /**
         * Walks the current entries by index, so it never adds or removes entries. Example: with
         * entries [X(host), Y(null)], where X is now hidden and Y is shown, X becomes (X, null)
         * and Y gets a new host that loads features at index 1.
         */
        private void updateExistingItems(List<WhileYouWaitItemType> itemTypes, AppointmentSummaryViewModel itemContext) {
            for (int i = 0; i < itemsObservable.size(); i++) {
                WhileYouWaitEntry entry = itemsObservable.get(i);
                if (entry == null) {
                    continue;
                }
                WhileYouWaitItemType type = entry.itemType;
                ContextualFeatureHost viewModel = entry.viewModel;
                // Entries whose type is no longer in the ordered list are left untouched.
                if (!itemTypes.contains(type)) {
                    continue;
                }

                if (type.shouldDisplayItem(itemContext)) {
                    if (viewModel == null) {
                        // The item should be displayed, but is null, so begin loading it
                        ContextualFeatureHost itemViewModel;
                        try {
                            itemViewModel = type.getItemViewModelClass().newInstance();
                        } catch (Exception e) {
                            throw new Error("Each FutureDetailItemViewModel should implement a constructor with no parameters");
                        }
                        itemViewModel.setListener(parentViewModel);
                        itemViewModel.loadFeatures(itemContext);
                        // Only this index is replaced, so observers see a single-item change.
                        itemsObservable.set(i, new WhileYouWaitEntry(type, itemViewModel));
                    } else {
                        // The item should be displayed and isn't null, so continue to load
                        viewModel.loadFeatures(itemContext);
                    }
                } else {
                    // The item should not be displayed, so set it to null
                    itemsObservable.set(i, new WhileYouWaitEntry(type, null));
                }
            }
        }

        /**
         * Null until setParent runs; every created host receives it as its listener.
         */
        private WhileYouWaitViewModel parentViewModel;

        /**
         * Null at first, so the first update with a configuration rebuilds.
         */
        private AppointmentDisplayConfiguration configuration;
    }

    /**
     * Returns true as soon as any configured type would display for a summary built from the
     * appointment, and false when none would or the list is empty.
     */
    public static boolean shouldDisplayWhileYouWait(AppointmentViewState viewState) {
        Appointment appointment = viewState.appointment;
        List<WhileYouWaitItemType> whileYouWaitItems = AppointmentDisplayConfiguration.displayConfigurationForAppointment(appointment).getOrderedWhileYouWaitItems();
        AppointmentSummaryViewModel context = new AppointmentSummaryViewModel(appointment);
        for (WhileYouWaitItemType type : whileYouWaitItems) {
            if (type.shouldDisplayItem(context)) {
                return true;
            }
        }
        return false;
    }

    public final WhileYouWaitItemManager itemManager;
    /**
     * Carries the section's header view model. It is null until the first event that passes
     * shouldDisplayWhileYouWait.
     */
    public final PEChangeObservable<SectionHeaderViewModel> itemsChangeObservable;

    /**
     * Constructor.
     */
    public WhileYouWaitViewModel() {
        itemManager = new WhileYouWaitItemManager();
        itemsChangeObservable = new PEChangeObservable<>(null);

        // Links the manager back here so the hosts it creates report feature clicks to this view
        // model.
        WhileYouWaitItemManager.setParent(itemManager, this);
    }

    // Implementation of AppointmentLoadCallbacks.
    @Override
    public void setListener(Object listener) {
        // Only a WhileYouWaitListener is stored. Null or any other object is ignored, and the
        // previous listener stays.
        if (listener instanceof WhileYouWaitListener) {
            this.listener = (WhileYouWaitListener) listener;
        }
    }

    // Implementation of AppointmentLoadCallbacks.
    @Override
    public void onAppointmentEvent(AppointmentViewState viewState) {
        // With nothing to show, the method returns early, so any header and items from an earlier
        // event remain.
        if (!shouldDisplayWhileYouWait(viewState)) {
            return;
        }

        // The header string is resolved only when a Context requests the text.
        DisplayText displayText = new DisplayText.CompositeText(new DisplayText.CompositeText.CompositeTextPart() {
            @Override
            public String getText(Context context2) {
                return context2.getString(R.string.wp_future_appointment_while_you_wait_header_title);
            }
        });

        itemsChangeObservable.setValue(new SectionHeaderViewModel(displayText));

        AppointmentDisplayConfiguration configuration = AppointmentDisplayConfiguration.displayConfigurationForAppointment(viewState.appointment);
        // Built the same way as in shouldDisplayWhileYouWait, so the items are judged by the same
        // rules that decided to show the section.
        AppointmentSummaryViewModel context = new AppointmentSummaryViewModel(viewState.appointment);
        WhileYouWaitItemManager.updateItems(itemManager, configuration, context);
    }

    // Implementation of ContextualFeatureListViewModel.FeatureListListener.
    @Override
    public void onFeatureSelected(CustomFeature feature, List<FeatureParameter> parentFeatures) {
        // Forwards the feature and its parent parameters unchanged; the click is dropped while no
        // listener is set.
        if (listener != null) {
            listener.onWhileYouWaitFeatureClicked(feature, parentFeatures);
        }
    }

    /**
     * Set through setListener and null until then.
     */
    private WhileYouWaitListener listener;
}

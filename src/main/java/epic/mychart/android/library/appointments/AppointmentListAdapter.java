/*
 * Shows appointment list data in a RecyclerView with sticky section headers. Sections turn each
 * ItemMarker into an AppointmentListItemType int. onCreateViewHolder maps that int back to a view
 * class and builds the view by reflection. The bind methods then hand the item to the view as its
 * view model. AppointmentListSection takes its rows and header from an attached
 * AppointmentListViewModelBase, FooterSection holds one spacer row, and RefreshingSection asks a
 * past appointments view model for the next page as placeholders are bound.
 */
package epic.mychart.android.library.appointments;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEListObservable;

import epic.mychart.android.library.appointments.Views.AppointmentDetailBindable;
import epic.mychart.android.library.appointments.ViewModels.AppointmentListItemType;
import epic.mychart.android.library.appointments.ViewModels.AppointmentListViewModelBase;
import epic.mychart.android.library.appointments.ViewModels.CountViewModel;
import epic.mychart.android.library.appointments.ViewModels.ItemMarker;
import epic.mychart.android.library.appointments.ViewModels.PastAppointmentsViewModel;
import epic.mychart.android.library.appointments.ViewModels.PlaceholderViewModel;
import epic.mychart.android.library.customadapters.StickyHeaderSectionAdapter.StickyHeaderAdapter;
import epic.mychart.android.library.shared.ViewModels.SectionHeaderViewModel;
import epic.mychart.android.library.shared.Views.SectionHeaderView;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

/**
 * Recycler view adapter for the appointment list
 */
public class AppointmentListAdapter extends StickyHeaderAdapter {

    public AppointmentListAdapter(Context context) {
        super(context);
    }

    /**
     * Only SectionHeaderView headers react to a click; any other header view is ignored.
     */
    @Override
    protected void onHeaderClicked(int sectionIndex, View headerView) {
        if (headerView instanceof SectionHeaderView) {
            ((SectionHeaderView) headerView).showOrganizationInfo();
        }
    }

    /**
     * viewType is the int a section returned from getRowViewType or getHeaderType. An unknown int,
     * or a failure during reflection, yields a bare View so RecyclerView still gets a holder. The
     * bind methods then skip that view, because it is not AppointmentDetailBindable.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AppointmentListItemType itemType = AppointmentListItemType.get(viewType);

        if (itemType == null) {
            Log.e("MyChartError","AppointmentListAdapter - invalid view type");
            return new AppointmentViewHolder(new View(parent.getContext()));
        }

        Class<?> viewClass = itemType.getViewClass();
        try {
            // The view class must declare a constructor taking a single Context. Anything thrown
            // here, including a ClassCastException when the class is not a View, lands in the
            // catch below.
            Constructor constructor = viewClass.getDeclaredConstructor(Context.class);
            View view = (View) constructor.newInstance(parent.getContext());
            // Rows fill the list's width and take the height their content needs.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new AppointmentViewHolder(view);
        } catch (Exception e) {
            Log.e("MyChartError","AppointmentListAdapter - classes that implement IAppointmentListItemView must extend from View and they must include the constructor that accepts a single Context parameter. This is needed for abstract instantiation via reflection.");
            return new AppointmentViewHolder(new View(parent.getContext()));
        }
    }

    /**
     * Headers made here are SectionHeaderViews, so the instanceof checks in onHeaderClicked,
     * onAttachView and onBindHeader pass for them.
     */
    @Override
    protected View createHeaderView(Context context) {
        return new SectionHeaderView(context);
    }

    /**
     * View holder used to implement our recycler view view holder
     */
    public static class AppointmentViewHolder extends RecyclerView.ViewHolder {

        AppointmentViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Section holding a single spacer item of a given height
     */
    public static class FooterSection extends ObservableSection {

        /**
         * The count observable carries the spacer height in pixels. It starts at 0 and the
         * constructor sets it before the row is shown.
         */
        private final CountViewModel spacerViewModel = new CountViewModel(0);

        public FooterSection(int heightInPixels) {
            // super needs a list, so it gets an empty one. The observe call below then replaces it
            // with a list holding only the spacer, so the section has exactly one row.
            super(new PEListObservable<>(new ArrayList<ItemMarker>()));

            spacerViewModel.countObservable.setValue(heightInPixels);
            PEListObservable items = new PEListObservable<ItemMarker>(new ArrayList<ItemMarker>() {{
                add(spacerViewModel);
            }});
            observe(items);
        }

        /**
         * Updates the same view model that is already in the list, so no row is added or removed.
         */
        public void setSpacerHeight(int heightInPixels) {
            spacerViewModel.countObservable.setValue(heightInPixels);
        }

        @Override
        public boolean hasHeader() {
            return false;
        }

        @Override
        public int getItemViewTypeFor(int itemIndex, Object item) {
            return getRowViewType(itemIndex, (ItemMarker)item);
        }

        @Override
        public void bindItem(RecyclerView.ViewHolder holder, int itemIndex, Object item) {
            bindRowViewHolder(holder, itemIndex, (ItemMarker)item);
        }

        /**
         * Every row here is FOOTER_SPACER, whatever its index or item.
         */
        public int getRowViewType(int sectionItemIndex, ItemMarker sectionItem) {
            return AppointmentListItemType.FOOTER_SPACER.intValue();
        }

        /**
         * A view that is not AppointmentDetailBindable, such as the bare fallback View, is skipped
         * without logging.
         */
        public void bindRowViewHolder(RecyclerView.ViewHolder holder, int sectionItemIndex,
                                            ItemMarker viewModel) {
            View itemView = holder.itemView;
            if (!(itemView instanceof AppointmentDetailBindable)) {
                return;
            }

            ((AppointmentDetailBindable) itemView).setViewModel(viewModel);
        }
    }

    /**
     * Recycler view section adapter that displays the appointment list items
     * of an AppointmentListViewModelBase
     */
    public static class AppointmentListSection extends ObservableSection {

        /**
         * Stays null until attachViewModel runs. While it is null, hasHeader returns false and the
         * header update does nothing.
         */
        protected AppointmentListViewModelBase viewModel;

        public AppointmentListSection() {
            this(new PEListObservable<>(new ArrayList<ItemMarker>()));
        }

        public AppointmentListSection(PEListObservable items) {
            super(items);
        }

        /**
         * The header's view model is the current value of changeObservable. When that value is
         * null, the header keeps whatever view model it already had.
         */
        private void updateHeaderViewModel(SectionHeaderView headerView) {
            if (viewModel == null) {
                return;
            }

            SectionHeaderViewModel sectionHeaderViewModel = (SectionHeaderViewModel) viewModel.changeObservable.getValue();
            if (sectionHeaderViewModel == null) {
                return;
            }

            headerView.setViewModel(sectionHeaderViewModel);
        }

        /**
         * Stores the view model first so that hasHeader and header binding can read it. The
         * section then follows its item list, and each changeObservable change calls refreshHeader
         * on this section. A null argument fails at itemsObservable.
         */
        public void attachViewModel(AppointmentListViewModelBase toAttach) {
            viewModel = toAttach;
            observe((PEListObservable) toAttach.itemsObservable);
            viewModel.changeObservable.addChangeListener(this, new IPEChangeEventListener<AppointmentListSection, SectionHeaderViewModel>() {
                @Override
                public void onChange(AppointmentListSection observingObject, SectionHeaderViewModel oldValue, SectionHeaderViewModel newValue) {
                    observingObject.refreshHeader();
                }
            });
        }

        @Override
        public void onAttachView(View view) {
            if (!(view instanceof SectionHeaderView) ) {
                return;
            }

            updateHeaderViewModel((SectionHeaderView) view);
        }

        @Override
        public int getHeaderType() {
            return AppointmentListItemType.SECTION_HEADER.intValue();
        }

        /**
         * Both conditions must hold. For example, a view model with an offer but no items shows no
         * header.
         */
        @Override
        public boolean hasHeader() {
            if (viewModel == null) {
                return false;
            }
            return viewModel.hasItems() && viewModel.hasOffer();
        }

        @Override
        public void onBindHeader(RecyclerView.ViewHolder holder) {
            View itemView = holder.itemView;
            if (!(itemView instanceof SectionHeaderView) ) {
                return;
            }

            updateHeaderViewModel((SectionHeaderView)itemView);
        }

        @Override
        public int getItemViewTypeFor(int itemIndex, Object item) {
            return getRowViewType(itemIndex, (ItemMarker)item);
        }

        @Override
        public void bindItem(RecyclerView.ViewHolder holder, int itemIndex, Object item) {
            bindRowViewHolder(holder, itemIndex, (ItemMarker)item);
        }

        /**
         * An item whose class has no matching AppointmentListItemType throws an Error rather than
         * falling back to a default row.
         */
        public int getRowViewType(int sectionItemIndex, ItemMarker sectionItem) {
            AppointmentListItemType itemViewType = AppointmentListItemType.typeForItemViewModel(sectionItem);
            if (itemViewType == null) {
                throw new Error("Unexpected AppointmentListItemViewModel type in getRowViewType in AppointmentListAdapterSection");
            }

            return itemViewType.intValue();
        }

        /**
         * Unlike FooterSection, a view that cannot be bound is logged as an error before being
         * skipped.
         */
        public void bindRowViewHolder(RecyclerView.ViewHolder holder, int sectionItemIndex,
                                            ItemMarker item) {
            View itemView = holder.itemView;
            if (itemView instanceof AppointmentDetailBindable) {
                ((AppointmentDetailBindable) itemView).setViewModel(item);
            } else {
                Log.e("MyChartError","AppointmentListAdapter - invalid view holder item view");
            }
        }
    }

    /**
     * Section that, when a placeholder item other than the first is bound,
     * requests feedback from a past appointments view model
     */
    public static class RefreshingSection extends AppointmentListSection {

        @Override
        public void bindItem(RecyclerView.ViewHolder holder, int itemIndex, Object item) {
            bindRowViewHolder(holder, itemIndex, (ItemMarker)item);
        }

        /**
         * For example, with a PastAppointmentsViewModel attached, binding a placeholder at index 3
         * requests the next page. Every later rebind of that row requests it again.
         */
        @Override
        public void bindRowViewHolder(RecyclerView.ViewHolder holder, int sectionItemIndex, ItemMarker viewModel) {
            // The row is always bound first; a next page request can only add to that.
            super.bindRowViewHolder(holder, sectionItemIndex, viewModel);
            if (viewModel instanceof PlaceholderViewModel) {
                // A placeholder at index 0 never asks for the next page; one further down does, and
                // only when the view model is a PastAppointmentsViewModel.
                if (sectionItemIndex != 0) {
                    if (this.viewModel instanceof PastAppointmentsViewModel) {
                        ((PastAppointmentsViewModel)this.viewModel).requestNextPage();
                    }
                }
            }
        }
    }
}

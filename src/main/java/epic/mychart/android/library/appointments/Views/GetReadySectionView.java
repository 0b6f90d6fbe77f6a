/*
 * Shows an optional section header above a vertical container of Get Ready items, with each item
 * wrapped so a thin separator sits beneath it. setViewModel clears earlier bindings, then observes
 * the header and binds the item list. A full list change rebuilds the container; insert, delete
 * and replace events splice child views at the positions given by PEIndexRange. Splicing relies on
 * child i of detailContainer standing for entry i of the list, and every path here keeps that
 * true, even for entries with no view model. Item views are created by reflection from each
 * entry's GetReadyItemType.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Keep;

import com.brivitra.patientengagement.core.model.PEIndexRange;
import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.IPEListEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentLoadCallbacks;
import epic.mychart.android.library.appointments.ViewModels.GetReadyItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.GetReadyItemType;
import epic.mychart.android.library.appointments.ViewModels.GetReadySectionViewModel;
import epic.mychart.android.library.shared.ViewModels.SectionHeaderViewModel;
import epic.mychart.android.library.shared.Views.SectionHeaderView;

import java.util.List;

/**
 * Section that shows Get Ready items under an optional header.  Each item is followed by a separator.
 */
public class GetReadySectionView extends LinearLayout implements WhileYouWaitBindable {
    private SectionHeaderView sectionHeader;
    /**
     * Holds exactly one ItemWithSeparator per list entry, in list order, including the hidden
     * ones.
     */
    private LinearLayout detailContainer;

    @Keep
    public GetReadySectionView(Context context) {
        super(context);
        initViews();
    }

    public GetReadySectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GetReadySectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Passing this as the root attaches the inflated layout directly, so the children are
        // found on this view.
        View.inflate(getContext(), R.layout.wp_get_ready_section_view, this);
        sectionHeader = (SectionHeaderView)findViewById(R.id.wp_section_header_view);
        detailContainer = (LinearLayout)findViewById(R.id.wp_detail_view_container);
    }

    /**
     * Models that are not GetReadySectionViewModel are ignored and keep any existing bindings.
     */
    @Override
    public void setViewModel(AppointmentLoadCallbacks viewModel) {
        // Any other model type is ignored, and the existing bindings are kept.
        if (!(viewModel instanceof GetReadySectionViewModel)) {
            return;
        }

        GetReadySectionViewModel getReadyViewModel = (GetReadySectionViewModel) viewModel;
        // Registrations from a previously bound model are removed before new ones are added, so
        // two models never drive the same children.
        PEBindingManager.unregister(this);

        getReadyViewModel.headerObservable.observe(this, new IPEChangeEventListener<GetReadySectionView, SectionHeaderViewModel>() {
            @Override
            public void onChange(GetReadySectionView sender, SectionHeaderViewModel oldValue, SectionHeaderViewModel newValue) {
                updateOrganization(sender, oldValue, newValue);
            }

            public void updateOrganization(GetReadySectionView sender, SectionHeaderViewModel oldValue, SectionHeaderViewModel newValue) {
                // A null header model hides the header; a non-null one shows it and binds it.
                if (newValue == null) {
                    sectionHeader.setVisibility(GONE);
                    return;
                }

                sectionHeader.setVisibility(VISIBLE);
                sectionHeader.setViewModel(newValue);
            }
        });

        getReadyViewModel.itemManager.itemsObservable.bindAndNotify(this, new IPEListEventListener<GetReadySectionView, GetReadySectionViewModel.GetReadyItemManager.GetReadyEntry>() {
            @Override
            public void onChange(GetReadySectionView sender, List<GetReadySectionViewModel.GetReadyItemManager.GetReadyEntry> oldList, List<GetReadySectionViewModel.GetReadyItemManager.GetReadyEntry> newList) {
                rebuildItems(sender, oldList, newList);
            }

            @Override
            public void onReplace(GetReadySectionView sender, List<GetReadySectionViewModel.GetReadyItemManager.GetReadyEntry> oldList, List<GetReadySectionViewModel.GetReadyItemManager.GetReadyEntry> newList, PEIndexRange oldRange, PEIndexRange newRange) {
                replaceItems(sender, oldList, newList, oldRange, newRange);
            }

            @Override
            public void onDelete(GetReadySectionView sender, List<GetReadySectionViewModel.GetReadyItemManager.GetReadyEntry> oldList, List<GetReadySectionViewModel.GetReadyItemManager.GetReadyEntry> newList, PEIndexRange range) {
                removeItems(sender, oldList, newList, range);
            }

            @Override
            public void onInsert(GetReadySectionView sender, List<GetReadySectionViewModel.GetReadyItemManager.GetReadyEntry> oldList, List<GetReadySectionViewModel.GetReadyItemManager.GetReadyEntry> newList, PEIndexRange range) {
                insertItems(sender, oldList, newList, range);
            }

            public void rebuildItems(GetReadySectionView view, List<GetReadySectionViewModel.GetReadyItemManager.GetReadyEntry> oldList,
                                     List<GetReadySectionViewModel.GetReadyItemManager.GetReadyEntry> newList) {
                // Discards every existing child and recreates one container per entry in newList;
                // an empty list leaves the container empty.
                view.detailContainer.removeAllViews();
                for (GetReadySectionViewModel.GetReadyItemManager.GetReadyEntry entry : newList) {
                    ListDetailBindable itemView = view.createItemView(entry.itemType);
                    ItemWithSeparator container = new ItemWithSeparator(view.getContext(), itemView);

                    GetReadyItemViewModel entryViewModel = entry.viewModel;
                    // An entry with no view model still gets a container, hidden with GONE, so
                    // child positions keep matching list indexes.
                    if (entryViewModel == null) {
                        container.setVisibility(GONE);
                    } else {
                        itemView.setViewModel(entryViewModel);
                    }

                    view.detailContainer.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }

            public void removeItems(GetReadySectionView view, List<GetReadySectionViewModel.GetReadyItemManager.GetReadyEntry> oldList,
                                     List<GetReadySectionViewModel.GetReadyItemManager.GetReadyEntry> newList, PEIndexRange range) {
                // The range end is exclusive and removal runs backwards, so removing a child never
                // shifts the ones still to be removed. For example, the range [2,5) removes
                // children 4, 3 and 2.
                for(int i = range.getEnd() - 1; i >= range.getStart(); i--) {
                    view.detailContainer.removeViewAt(i);
                }
            }

            public void insertItems(GetReadySectionView view, List<GetReadySectionViewModel.GetReadyItemManager.GetReadyEntry> oldList,
                                    List<GetReadySectionViewModel.GetReadyItemManager.GetReadyEntry> newList, PEIndexRange range) {
                // Insertion runs forwards, and each insert at i pushes later children right. For
                // start 1 and end 3, entries 1 and 2 of newList land at positions 1 and 2, ahead
                // of the children that were already there. Children before the start must already
                // match.
                for (int i = range.getStart(); i < range.getEnd(); i++) {
                    GetReadySectionViewModel.GetReadyItemManager.GetReadyEntry entry = newList.get(i);
                    ListDetailBindable itemView = view.createItemView(entry.itemType);
                    ItemWithSeparator container = new ItemWithSeparator(view.getContext(), itemView);

                    GetReadyItemViewModel entryViewModel = entry.viewModel;
                    if (entryViewModel == null) {
                        container.setVisibility(GONE);
                    } else {
                        itemView.setViewModel(entryViewModel);
                    }

                    view.detailContainer.addView(container, i, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }

            public void replaceItems(GetReadySectionView view, List<GetReadySectionViewModel.GetReadyItemManager.GetReadyEntry> oldList,
                                     List<GetReadySectionViewModel.GetReadyItemManager.GetReadyEntry> newList,
                                     PEIndexRange oldRange, PEIndexRange newRange) {
                // The old range is measured against the old list and the new range against the new
                // list. Both are assumed to start at the same position, so the old children are
                // cleared first and the new ones are then inserted forwards.
                for(int i = oldRange.getEnd() - 1; i >= oldRange.getStart(); i--) {
                    view.detailContainer.removeViewAt(i);
                }

                for (int i = newRange.getStart(); i < newRange.getEnd(); i++) {
                    GetReadySectionViewModel.GetReadyItemManager.GetReadyEntry entry = newList.get(i);
                    ListDetailBindable itemView = view.createItemView(entry.itemType);
                    ItemWithSeparator container = new ItemWithSeparator(view.getContext(), itemView);

                    GetReadyItemViewModel entryViewModel = entry.viewModel;
                    if (entryViewModel == null) {
                        container.setVisibility(GONE);
                    } else {
                        itemView.setViewModel(entryViewModel);
                    }

                    view.detailContainer.addView(container, i, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
        });
    }

    /**
     * The item's class must have a constructor taking only a Context. Any failure to find or call
     * it, including an exception thrown inside the constructor, is rethrown as an Error.
     */
    private ListDetailBindable createItemView(final GetReadyItemType itemType) {
        Class<? extends ListDetailBindable> itemClass = itemType.getItemViewClass();
        try {
            return itemClass.getDeclaredConstructor(Context.class).newInstance(getContext());
        } catch (Exception e) {
            throw new Error("GetReadySectionView - classes that implement IGetReadyItemView must extend from View and they must include the " +
                    "constructor that accepts a single Context parameter. This is needed for abstract instantiation via reflection.");
        }
    }

    /**
     * Vertical wrapper that stacks the item view with a separator below it, whose height is the
     * separator dimension rounded to whole pixels.
     */
    private static class ItemWithSeparator extends LinearLayout {
        private View separator;

        public ItemWithSeparator(Context context, ListDetailBindable item) {
            super(context);
            setOrientation(VERTICAL);

            View tempView = new View(context);
            // If the item is not a View, a blank View takes its place, so the wrapper still shows
            // a separator.
            View itemView = (View) (item instanceof View ? item : tempView);

            separator = View.inflate(context, R.layout.wp_thin_separator, null);
            this.addView(itemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            this.addView(separator, new LayoutParams(LayoutParams.MATCH_PARENT, Math.round(getResources().getDimension(R.dimen.wp_separator_height))));
        }
    }
}

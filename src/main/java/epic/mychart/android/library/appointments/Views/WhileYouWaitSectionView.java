/*
 * Shows a header and a vertical list of item views driven by a WhileYouWaitViewModel. setViewModel
 * binds the header to itemsChangeObservable and the item list to itemManager.itemsObservable. A
 * list change either rebuilds detailContainer or inserts, deletes and replaces children at the
 * indices that the change reports. Each entry becomes exactly one WaitItemSeparatorView in
 * detailContainer, even when it has no view model and is hidden, so child index i always matches
 * list index i. Item views are built by reflection from the class that each entry's item type
 * names.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.model.PEIndexRange;
import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.IPEListEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentLoadCallbacks;
import epic.mychart.android.library.appointments.ViewModels.WhileYouWaitItemType;
import epic.mychart.android.library.appointments.ViewModels.WhileYouWaitViewModel;
import epic.mychart.android.library.appointments.ViewModels.WhileYouWaitViewModel.WhileYouWaitItemManager.WhileYouWaitEntry;
import epic.mychart.android.library.shared.ViewModels.SectionHeaderViewModel;
import epic.mychart.android.library.shared.Views.SectionHeaderView;

import java.lang.reflect.Constructor;
import java.util.List;

public class WhileYouWaitSectionView extends LinearLayout implements WhileYouWaitBindable {
    private SectionHeaderView headerView;
    /**
     * Holds one wrapper per list entry, in list order; the index arithmetic in the list listeners
     * depends on that.
     */
    private LinearLayout detailContainer;

    @Keep
    public WhileYouWaitSectionView(final Context context) {
        super(context);
        initViews();
    }

    public WhileYouWaitSectionView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public WhileYouWaitSectionView(final Context context, final AttributeSet attrs, final int defStrAttr) {
        super(context, attrs, defStrAttr);
        initViews();
    }

    private void initViews() {
        // Passing this view as the root attaches the inflated layout to it and returns it, so the
        // lookups below search its new children.
        View rootView = View.inflate(getContext(), R.layout.wp_while_you_wait_section_view, this);

        headerView = (SectionHeaderView) rootView.findViewById(R.id.wp_section_header_view);
        detailContainer = (LinearLayout) rootView.findViewById(R.id.wp_detail_view_container);
    }


    /**
     * The below class is slightly awkward, but it encapsulates the logic for horizontal separators between each item so
     * that each item doesn't have to know anything about the item view that came before it or after it.
     */
    private static class WaitItemSeparatorView extends LinearLayout {
        private View separatorView;

        /**
         * Stacks the item view above a separator, so every item, the last one included, is
         * followed by a separator. Each wrapper therefore has two children.
         */
        public WaitItemSeparatorView(final Context context, final WaitItemBindable itemView) {
            super(context);
            setOrientation(VERTICAL);

            // We will add the item view to the top of the linear layout or an empty view to prevent null crashes if the itemView doesn't
            // extend from View.
            View emptyView = new View(context);
            // A bindable that is not a View is replaced by an empty View, so addView always
            // receives a View; the caller still passes the view model to the bindable.
            View topView = itemView instanceof View ? (View)itemView : emptyView;
            separatorView = View.inflate(context, R.layout.wp_thin_separator, null);

            addView(topView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The separator height is the dimension resource rounded to whole pixels.
            addView(separatorView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(getResources().getDimension(R.dimen.wp_separator_height))));
        }

    }

    /**
     * Instantiate the correct item view backed by WaitItemBindable.
     *
     * The WaitItemBindable returned is unknown to the caller... the caller will bind the item view with the itemViewModel
     * and add the view to the parent layout, but it will only have access to the WaitItemBindable interface.
     */
    private WaitItemBindable instantiateItemView(final WhileYouWaitItemType itemType) {
        // The item view class must declare a constructor that takes just a Context.
        final Class<? extends WaitItemBindable> itemViewClass = itemType.getItemViewClass();

        try {
            // Any failure to find or call the constructor, including an exception thrown inside
            // it, becomes an Error, which handlers that catch Exception do not intercept.
            Constructor<? extends WaitItemBindable> constructor = itemViewClass.getDeclaredConstructor(Context.class);
            return constructor.newInstance(getContext());
        } catch (Exception ex) {
            throw new Error("WhileYouWaitSectionView - classes that implement IWhileYouWaitItemView must extend from View and they must include the constructor that accepts a single Context parameter. This is needed for abstract instantiation via reflection.");
        }
    }


    @Override
    public void setViewModel(AppointmentLoadCallbacks viewModel) {
        // Other model types are ignored and any bindings already in place are kept, because this
        // return comes before the unregister call.
        if (!(viewModel instanceof WhileYouWaitViewModel)) {
            return;
        }

        final WhileYouWaitViewModel whileYouWaitViewModel = (WhileYouWaitViewModel)viewModel;


        PEBindingManager.unregister(this);

        whileYouWaitViewModel.itemsChangeObservable.bindTo(this, new IPEChangeEventListener<WhileYouWaitSectionView, SectionHeaderViewModel>() {

            @Override
            public void onChange(@NonNull final WhileYouWaitSectionView view, @Nullable final SectionHeaderViewModel oldVm, @Nullable final SectionHeaderViewModel newVm) {
                // A null header model hides the header; otherwise the header is shown and bound to
                // the new model.
                if (newVm == null) {
                    headerView.setVisibility(GONE);
                } else {
                    headerView.setVisibility(VISIBLE);
                    headerView.setViewModel(newVm);
                }
            }
        });

        whileYouWaitViewModel.itemManager.itemsObservable.bindListTo(this, new IPEListEventListener<WhileYouWaitSectionView, WhileYouWaitEntry>() {

            @Override
            public void onChange(@NonNull final WhileYouWaitSectionView view, @NonNull final List<WhileYouWaitEntry> oldList, @NonNull final List<WhileYouWaitEntry> newList) {
                // A full change clears the container and builds a wrapper for every entry in the
                // new list.
                view.detailContainer.removeAllViews();
                for (final WhileYouWaitEntry item : newList) {
                    final WaitItemBindable bindable = view.instantiateItemView(item.itemType);
                    final View detailView = new WaitItemSeparatorView(view.getContext(), bindable);

                    // An entry without a view model still gets a wrapper, hidden, which keeps
                    // container indices in step with the list; only entries that have a model are
                    // bound.
                    if (item.viewModel == null) {
                        detailView.setVisibility(GONE);
                    } else {
                        bindable.setViewModel(item.viewModel);
                    }

                    view.detailContainer.addView(detailView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }

            @Override
            public void onInsert(@NonNull final WhileYouWaitSectionView view, @NonNull final List<WhileYouWaitEntry> oldList, @NonNull final List<WhileYouWaitEntry> newList, @NonNull final PEIndexRange insertedRange) {
                // The range runs from its start up to, but not including, its end. Working upward,
                // each new wrapper lands at its own list index: inserting range 2 to 4 into three
                // children adds at 2 and then 3, and the old child at 2 moves to 4.
                for (int i = insertedRange.getStart(); i < insertedRange.getEnd(); i++) {
                    final WhileYouWaitEntry item = newList.get(i);
                    final WaitItemBindable bindable = view.instantiateItemView(item.itemType);
                    final View detailView = new WaitItemSeparatorView(view.getContext(), bindable);

                    if (item.viewModel == null) {
                        detailView.setVisibility(GONE);
                    } else {
                        bindable.setViewModel(item.viewModel);
                    }

                    view.detailContainer.addView(detailView, i, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }

            @Override
            public void onDelete(@NonNull final WhileYouWaitSectionView view, @NonNull final List<WhileYouWaitEntry> oldList, @NonNull final List<WhileYouWaitEntry> newList, @NonNull final PEIndexRange deletedRange) {
                // Delete needs to occur in reverse order to avoid reindexing insertions, etc following a deletion
                for (int i = deletedRange.getEnd() - 1; i >= deletedRange.getStart(); i--) {
                    // For example, deleting range 1 to 3 removes index 2 and then index 1. Working
                    // forward would remove 1 and then the old child at 3, which had slid down to
                    // 2.
                    view.detailContainer.removeViewAt(i);
                }
            }

            @Override
            public void onReplace(@NonNull final WhileYouWaitSectionView view, @NonNull final List<WhileYouWaitEntry> oldList, @NonNull final List<WhileYouWaitEntry> newList, @NonNull final PEIndexRange deletedRange, @NonNull final PEIndexRange insertedRange) {
                // Delete needs to occur in reverse order to avoid reindexing insertions for deleted items
                for (int i = deletedRange.getEnd() - 1; i >= deletedRange.getStart(); i--) {
                    // Removals use positions in the old list and all run before the insertions,
                    // which use positions in the new list.
                    view.detailContainer.removeViewAt(i);
                }

                // Insertion then follows onInsert, reading entries from newList and placing each
                // wrapper at its own index.
                for (int i = insertedRange.getStart(); i < insertedRange.getEnd(); i++) {
                    final WhileYouWaitEntry item = newList.get(i);
                    final WaitItemBindable bindable = view.instantiateItemView(item.itemType);
                    final View detailView = new WaitItemSeparatorView(view.getContext(), bindable);

                    if (item.viewModel == null) {
                        detailView.setVisibility(GONE);
                    } else {
                        bindable.setViewModel(item.viewModel);
                    }

                    view.detailContainer.addView(detailView, i, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
        });
    }
}

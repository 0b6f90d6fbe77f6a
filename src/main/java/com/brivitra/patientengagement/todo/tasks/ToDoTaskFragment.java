package com.brivitra.patientengagement.todo.tasks;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.GifView;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.ListItemModel;
import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.brivitra.patientengagement.todo.shared.GrowableRecyclerView;
import com.brivitra.patientengagement.todo.utilities.ToDoThemeUtil;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * A class that is responsible for loading the task data and displaying the correct data to the user
 * It is the fragment that will contain the list of tasks
 */
public class ToDoTaskFragment extends Fragment implements ToDoRecycleAdapter.ProgressChangeListener, ToDoRecycleAdapter.LinkListener {

    /**
     * Today's list, shown in recyclerView. It is null outside onAttach..onDetach:
     * getMainCompletedCount and hasVisibleTasks check for that, but most other methods assume it
     * exists.
     */
    private ToDoRecycleAdapter mainAdapter;
    /**
     * The future and overdue adapters are not attached to this fragment's list; navigateToFuture
     * and navigateToOverdue hand them to the child screens, and getFutureCount and getOverdueCount
     * read from them.
     */
    private ToDoRecycleAdapter futureAdapter;
    private ToDoRecycleAdapter overdueAdapter;

    private GrowableRecyclerView recyclerView;
    private Button reloadButton;
    private ToDoHostFragment hostFragment;

    private View loadingView;
    private View errorView;
    private ConstraintLayout emptyView;
    /**
     * Weak reference to the activity as IComponentHost, so the fragment holds no strong reference
     * to it; showErrorView checks that it is still set.
     */
    private WeakReference hostRef;

    /**
     * Set only by onTasksLoaded and cleared by resetToLoading and onViewCreated; refreshIfLoaded
     * redraws only while it is true.
     */
    private boolean dataLoaded = false;
    /**
     * True between onViewCreated and onDestroyView. onTasksLoaded and setFooterAnimationsVisible
     * do nothing while it is false, because the view fields are unbound or stale.
     */
    private boolean viewCreated = false;

    /**
     * The child screens most recently pushed by navigateToFuture and navigateToOverdue. They are
     * kept so that resetToLoading can reset them and onTasksLoaded can refresh or close them.
     */
    private ToDoFutureTaskFragment futureFragment;
    private ToDoOverdueTaskFragment overdueFragment;


    private View recyclerContainer;
    /**
     * Added to recyclerContainer's observer in onViewCreated and removed in onDestroyView.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private View futureContainer;
    private View overdueContainer;
    private GifView headerBaseAnimation;

    private GifView headerFeatureAnimation;

    private GifView footerFeatureAnimation;
    private ImageView footerImage;

    public static ToDoTaskFragment newInstance(PatientContext patientContext) {
        ToDoTaskFragment fragment = new ToDoTaskFragment();
        Bundle args = new Bundle();
        args.putParcelable("ToDoFragment_PatientContext", patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    private void markVisibleTasksViewed(){
        markTasksViewed(recyclerView);
    }

    /**
     * Collects the task instances visible in the given view and sends them to
     * ToDoHostFragment to be marked viewed.
     */
    private void markTasksViewed(RecyclerView recView){
        List<TaskInstance> instances = ToDoUtils.getVisibleTaskInstances(recView);
        // Calls the host only when at least one task instance is visible.
        if(instances.size() > 0){
            hostFragment.markTasksViewed(instances);
        }
    }

    /**
     * Updates the screen visibility.
     * The states are loading views, error views, empty views, and recycler views
     */
    private void updateVisibility() {

        //Update the toolbar title back to the normal header when the host fragment is on top
        if (hostFragment.getFragmentManager() != null){
            List<Fragment> fragments = hostFragment.getFragmentManager().getFragments();
            // The title is reset only when hostFragment is the last fragment in its manager. For
            // example, with the host at index 0 and an overdue screen at index 1, 0 != 1 and the
            // child's title stays.
            if(fragments.indexOf(hostFragment) == fragments.size() - 1){
                getActivity().setTitle(ToDoUtils.getToDoTitle(getContext()));
            }
        }

        // Hides every state first, then shows either the empty view or the list. The error view,
        // the reload button and the future and overdue containers stay hidden. This needs the view
        // fields from onViewCreated and the adapters from onAttach.
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        reloadButton.setVisibility(View.GONE);
        reloadButton.setEnabled(false);
        recyclerContainer.setVisibility(View.GONE);
        futureContainer.setVisibility(View.GONE);
        overdueContainer.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        if (mainAdapter.isEmpty()) {  // If there are no tasks today
            emptyView.setVisibility(View.VISIBLE);
        }
        else {
            // All three adapters are notified because they share the same task model.
            mainAdapter.notifyDataSetChanged();
            futureAdapter.notifyDataSetChanged();
            overdueAdapter.notifyDataSetChanged();
            recyclerContainer.setVisibility(View.VISIBLE);
        }

        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }

        // Refreshes the main adapter and re-tags the container, so the next layout logs the
        // visible tasks.
        onProgressChanged();
        hostFragment.refreshChangesState();

    }

    private void showReloadButton(){
        reloadButton.setVisibility(View.VISIBLE);
        reloadButton.setEnabled(true);
        // The theme colors are swapped for this button: its background uses the header text color
        // and its text uses the background color, both for the current time of day.
        reloadButton.setBackgroundColor(ToDoThemeUtil.getHeaderTextColor(getContext(), ToDoThemeUtil.getCurrentTimeOfDay()));
        reloadButton.setTextColor(ToDoThemeUtil.getBackgroundColor(getContext(), ToDoThemeUtil.getCurrentTimeOfDay()));
    }


    private void refreshIfLoaded() {
        if (dataLoaded) {
            updateVisibility();
        }
    }

    private PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey("ToDoFragment_PatientContext")) {
            return getArguments().getParcelable("ToDoFragment_PatientContext");
        }
        return null;
    }
    public void resetToLoading() {
        // Clearing dataLoaded first means the refreshIfLoaded call below leaves the loading state
        // in place until onTasksLoaded sets it again. Null checks let this run before the view
        // exists; the open child screens are reset as well.
        dataLoaded = false;

        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (recyclerContainer != null) {
            recyclerContainer.setVisibility(View.GONE);
        }

        if (overdueFragment != null) {
            overdueFragment.resetToLoading();
        }

        if (futureFragment != null) {
            futureFragment.resetToLoading();
        }

        refreshIfLoaded();
    }

    /**
     * isFuture is unboxed, so it must not be null.
     */
    public void showFutureTasksIf(Boolean isFuture){
        if(isFuture) {navigateToFuture();}
    }

    /**
     * Searches only today's adapter and needs onAttach to have run.
     */
    public void selectTaskByIds(String taskId, String taskInstant) {
        mainAdapter.onTaskSelectedByIds(taskId, taskInstant);
    }

    /**
     * Returns the completed count from today's adapter, and 0 once the adapter is cleared in
     * onDetach.
     */
    public int getMainCompletedCount(){
        // Returns 0 before onAttach and after onDetach.
        if(mainAdapter != null) {
            return mainAdapter.getCompletedCount();
        }
        return 0;
    }
    @Override
    public int getFutureCount(){
        return futureAdapter.getTaskCount();
    }

    @Override
    public int getOverdueCount() { return overdueAdapter.getOverdueTaskCount(); }

    @Override
    public void onProgressChanged() {
        if (mainAdapter != null) {
            mainAdapter.refreshAfterChange();
        }
        recyclerContainer.setTag(ViewTag.LOG_TASK);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast, because the adapters and showErrorView need the activity as IComponentHost.
        if (!(context instanceof IComponentHost)) {
            throw new RuntimeException(context.toString()
                    + " must implement IComponentHost");
        }




        hostRef = new WeakReference<IComponentHost>((IComponentHost) context);

        // Each adapter gets the same host, this fragment and the patient context, with different
        // flags per list, and each reports progress and link taps back here.
        mainAdapter = new ToDoRecycleAdapter(((IComponentHost) hostRef.get()), this, getPatientContext(), false, false, false, false,true);
        mainAdapter.setChangeListener(this);
        mainAdapter.setLinkListener(this);

        futureAdapter = new ToDoRecycleAdapter(((IComponentHost) hostRef.get()), this, getPatientContext(), true, true, false, true,false);
        futureAdapter.setChangeListener(this);
        futureAdapter.setLinkListener(this);

        overdueAdapter = new ToDoRecycleAdapter(((IComponentHost) hostRef.get()), this, getPatientContext(), true, false, true, true,false);
        overdueAdapter.setChangeListener(this);
        overdueAdapter.setLinkListener(this);

        Fragment parentFragment = getParentFragment();
        if (!(parentFragment instanceof ToDoHostFragment)) {
            throw new IllegalArgumentException(parentFragment.toString() + " must implement "
                    + ToDoHostFragment.class.getName());
        }
        // Most actions here (reload, title, accessibility, view logging, data requests) go through
        // this parent.
        hostFragment = (ToDoHostFragment) parentFragment;

        // Trigger a call to free up all the memory that the software was using previously.
        System.runFinalization();
        System.gc();


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        // Re-tags after a configuration change such as rotation, so the first layout afterwards
        // logs the visible tasks again.
        recyclerContainer.setTag(ViewTag.LOG_TASK);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the error view and the reload button are bound here; the other views are bound in
        // onViewCreated.
        View view = inflater.inflate(R.layout.wp_todo_task_fragment, container, false);

        errorView = view.findViewById(R.id.wp_error_view);

        reloadButton = view.findViewById(R.id.wp_todo_reload_button);

        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onReloadClick(view);
            }
        });

        view.setBackgroundColor(ToDoThemeUtil.getBackgroundColor(getContext(), ToDoThemeUtil.getCurrentTimeOfDay()));

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared first so that later data or animation calls are ignored while the view is torn
        // down.
        viewCreated = false;
        // The view is already detached here, so the listener is removed from the window's observer.
        requireActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);

        // Null checks cover a view that was destroyed before onViewCreated bound the animations.
        if (headerBaseAnimation != null) {
            headerBaseAnimation.release();
        }

        if (headerFeatureAnimation != null) {
            headerFeatureAnimation.release();
        }

        if (footerFeatureAnimation != null) {
            footerFeatureAnimation.release();
        }

        // Trigger a call to free up all the memory that the software was using previously.
        System.runFinalization();
        System.gc();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, getMainCompletedCount returns 0 and hasVisibleTasks returns false; other
        // callers would hit null.
        mainAdapter = null;
        futureAdapter = null;
        overdueAdapter = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on every resume so it returns after a child screen has changed it.
        setHasOptionsMenu(true);
        getActivity().setTitle(ToDoUtils.getToDoTitle(getContext()));
    }

    public void onReloadClick(View view) {
        // The button is disabled until showReloadButton enables it again, so repeated taps do not
        // start several reloads. The host is then asked, in order, to refresh changes, show
        // progress and reload the task data.
        if (view.getId() == R.id.wp_todo_reload_button) {
            reloadButton.setEnabled(false);
            hostFragment.refreshChanges();
            hostFragment.requestProgress();
            hostFragment.refreshTaskData();
        }
    }

    public void showErrorView() {
        // Every step is null-guarded, so this can run before the view exists or after the host is
        // gone. It shows the error view and the reload button and hides the loading view, the
        // empty view and the list.
        if (hostRef != null && hostRef.get() != null){
            ((IComponentHost) hostRef.get()).shouldRetryServiceError(null);
        }

        if (errorView != null){
            errorView.setVisibility(View.VISIBLE);
        }

        if (reloadButton != null){ showReloadButton(); }

        if(loadingView != null){loadingView.setVisibility(View.GONE);}
        if (emptyView != null){emptyView.setVisibility(View.GONE);}

        if (recyclerContainer != null){recyclerContainer.setVisibility(View.GONE);}




    }

    public void setFooterAnimationsVisible(boolean isVisible) {
        // Ignored until the view exists. Showing restarts both feature animations for the current
        // time of day; hiding only sets them GONE.
        if (!viewCreated) { return; }
        if (isVisible) {
            footerFeatureAnimation.setVisibility(View.VISIBLE);
            footerFeatureAnimation.play(ToDoThemeUtil.getFooterAnimation(ToDoThemeUtil.getCurrentTimeOfDay()), -1);

            headerFeatureAnimation.setVisibility(View.VISIBLE);
            headerFeatureAnimation.play(ToDoThemeUtil.getHeaderFeatureAnimation(ToDoThemeUtil.getCurrentTimeOfDay()), -1);

        }

        else {
            footerFeatureAnimation.setVisibility(View.GONE);


            headerFeatureAnimation.setVisibility(View.GONE);
        }
    }

    public void onTasksLoaded(ListItemModel taskModel) {
        // A null model, or a model that arrives with no view, is ignored and dataLoaded stays
        // false.
        if (taskModel == null || !viewCreated) { return; }

        dataLoaded = true;
        // All three adapters share this model, so counts and changes stay consistent between the
        // lists.
        mainAdapter.setTaskModel(taskModel);
        futureAdapter.setTaskModel(taskModel);
        overdueAdapter.setTaskModel(taskModel);

        if (overdueFragment != null && overdueFragment.isAdded()) {
            // An open overdue screen with nothing left to show is closed by popping the top back
            // stack entry. For example, if the new model has 0 overdue tasks, the screen closes;
            // otherwise it refreshes from the shared model.
            if (taskModel.getOverdueTaskCount() == 0) {
                getParentFragment().getFragmentManager().popBackStackImmediate();
            }
            else {
                overdueFragment.refreshTasks();
            }
        }

        if (futureFragment != null && futureFragment.isAdded()) {
            if (taskModel.getFutureTaskCount() == 0) {
                getParentFragment().getFragmentManager().popBackStackImmediate();
            }
            else {
                futureFragment.refreshTasks();
            }
        }


        // In full mode all items are shown and the host's bottom sheet flag is set. In recent-only
        // mode the flag is left untouched.
        if(!taskModel.shouldShowRecentOnly()){
            mainAdapter.showAllItems();
            hostFragment.setBottomSheetFlag(true);
        }
        else{
            mainAdapter.showRecentOnly();
        }
        // Runs last, so the adapters are notified after the display mode is chosen.
        updateVisibility();


    }
    @Override
    public void navigateToOverdue(){
        // Accessibility on the host is turned off while the overdue screen covers it;
        // setHostAccessibilityEnabled turns it back on.
        hostFragment.setAccessibilityEnabled(false);

        // A new screen is created on each call and shares overdueAdapter with this fragment. It is
        // added on top of the parent's frame and put on the back stack, so Back removes it and
        // reveals this list again.
        overdueFragment = ToDoOverdueTaskFragment.newInstance(getPatientContext());

        overdueFragment.setTaskAdapter(overdueAdapter);

        getParentFragment().getFragmentManager()
                .beginTransaction()
                .add(
                        R.id.wp_component_frame,
                        overdueFragment,
                        "ToDo.tasks.ToDoFutureTaskFragment"
                )
                .addToBackStack(null)
                .commit();

    }

    public void showLoading(){
        // Shows the loading view over whichever of the empty view or the list the main adapter's
        // state would show, and hides that one.
        loadingView.setVisibility(View.VISIBLE);

        if (mainAdapter.isEmpty()) { emptyView.setVisibility(View.GONE); }
        else { recyclerContainer.setVisibility(View.GONE); }

    }

    @Override
    public void navigateToFuture(){
        // Same flow as navigateToOverdue, using the future adapter and the future screen.
        hostFragment.setAccessibilityEnabled(false);

        futureFragment = ToDoFutureTaskFragment.newInstance(getPatientContext());

        futureFragment.setTaskAdapter(futureAdapter);

        getParentFragment().getFragmentManager()
                .beginTransaction()
                .add(
                        R.id.wp_component_frame,
                        futureFragment,
                        "ToDo.tasks.ToDoFutureTaskFragment"
                )
                .addToBackStack(null)
                .commit();

    }

    public boolean hasVisibleTasks(){
        if (mainAdapter == null) { return false; }
        // False before onAttach and after onDetach; otherwise reports the main adapter's own
        // loaded state.
        return mainAdapter.isDataLoaded();
    }

    @Override
    public void setHostAccessibilityEnabled(boolean enabled){
        hostFragment.setAccessibilityEnabled(enabled);
    }

    public void setCompletedVisible(boolean showCompleted){
        // Applied to all three lists, then redrawn; needs both the adapters and the view.
        mainAdapter.setShowCompleted(showCompleted);
        futureAdapter.setShowCompleted(showCompleted);
        overdueAdapter.setShowCompleted(showCompleted);
        updateVisibility();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = getContext();
        headerBaseAnimation = view.findViewById(R.id.headerBaseAnimation);
        // The base header animation plays at once. The feature and footer animations are only
        // loaded here and are started by setFooterAnimationsVisible.
        headerBaseAnimation.loadResources(new int[] {ToDoThemeUtil.getHeaderBaseAnimation(ToDoThemeUtil.getCurrentTimeOfDay())});
        headerBaseAnimation.play(ToDoThemeUtil.getHeaderBaseAnimation(ToDoThemeUtil.getCurrentTimeOfDay()), -1);

        headerFeatureAnimation = view.findViewById(R.id.headerFeatureAnimation);
        headerFeatureAnimation.loadResources(new int[] {ToDoThemeUtil.getHeaderFeatureAnimation(ToDoThemeUtil.getCurrentTimeOfDay())});

        footerFeatureAnimation = view.findViewById(R.id.footerFeatureAnimation);
        footerFeatureAnimation.loadResources(new int[] {ToDoThemeUtil.getFooterAnimation(ToDoThemeUtil.getCurrentTimeOfDay())});
        footerFeatureAnimation.isFooter = true;

        footerImage = view.findViewById(R.id.footerImage);
        // A footer drawable id of 0 means no drawable is set.
        if (context != null && ToDoThemeUtil.getFooterDrawable(ToDoThemeUtil.getCurrentTimeOfDay()) != 0) {
            footerImage.setImageDrawable(context.getDrawable(ToDoThemeUtil.getFooterDrawable(ToDoThemeUtil.getCurrentTimeOfDay())));
        }

        emptyView = view.findViewById(R.id.wp_todo_empty_view);
        TextView allSetTextView = view.findViewById(R.id.wp_todo_empty_all_set_text_view);
        TextView createTaskTextView = view.findViewById(R.id.wp_todo_empty_create_task_text_view);
        TextView noTasksTextView = view.findViewById(R.id.wp_todo_empty_no_tasks_text_view);
        ImageView wandIcon = view.findViewById(R.id.wp_todo_empty_wand_icon);
        int headerColor = ToDoThemeUtil.getHeaderTextColor(getContext(), ToDoThemeUtil.getCurrentTimeOfDay());

        allSetTextView.setTextColor(headerColor);
        noTasksTextView.setTextColor(headerColor);

        // The create-task hint and the wand icon appear only when the patient may create tasks as
        // self; otherwise both are hidden.
        if (ToDoUtils.canCreatePatientTasksAsSelf(getPatientContext())) {
            createTaskTextView.setTextColor(headerColor);
            if (context != null) {
                Drawable wandDrawable = context.getDrawable(R.drawable.wp_icon_starwand);
                if (wandDrawable != null) {
                    wandIcon.setImageDrawable(ToDoUtils.DrawableTintUtils.tintDrawable(wandDrawable, headerColor));
                }
            }
        }
        else {
            createTaskTextView.setVisibility(View.GONE);
            wandIcon.setVisibility(View.GONE);
        }

        loadingView = view.findViewById(R.id.wp_todo_loadingView);

        recyclerContainer = view.findViewById(R.id.wp_todo_recycler_container);
        recyclerContainer.bringToFront();
        futureContainer = view.findViewById(R.id.wp_future_container);
        overdueContainer = view.findViewById(R.id.wp_overdue_container);

        recyclerView = view.findViewById(R.id.wp_todo_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        recyclerView.setAdapter(mainAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Logging happens once each time scrolling settles, not on every scroll frame.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) { return; }

                ToDoTaskFragment.this.markVisibleTasksViewed();

            }
        });
        // The initial LOG_TASK tag makes the first completed layout log the visible tasks.
        recyclerContainer.setTag(ViewTag.LOG_TASK);
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A one-shot check: after handling, the tag becomes EMPTY, so later layouts do
                // nothing until onProgressChanged or onConfigurationChanged re-tags the container.
                // A hidden container still clears the tag without logging.
                if(recyclerContainer.getTag() == ViewTag.LOG_TASK){
                    if(recyclerContainer.getVisibility() == View.VISIBLE ){
                        ToDoTaskFragment.this.markVisibleTasksViewed();
                    }
                    recyclerContainer.setTag(ViewTag.EMPTY);
                }
            }
        };
        recyclerContainer.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        // dataLoaded is cleared so that refreshIfLoaded does nothing. The view then waits in its
        // initial state after getTodoData until onTasksLoaded supplies a model.
        dataLoaded = false;
        viewCreated = true;
        refreshIfLoaded();
        hostFragment.getTodoData();
    }
    /**
     * Stored as recyclerContainer's tag: LOG_TASK asks the layout listener to log the visible
     * tasks once, and EMPTY means nothing is pending.
     */
    public enum ViewTag{
        EMPTY(0),
        LOG_TASK(1);

        private final int value;
        ViewTag(int value){
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

}

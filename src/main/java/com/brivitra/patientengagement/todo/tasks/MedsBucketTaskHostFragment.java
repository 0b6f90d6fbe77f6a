package com.brivitra.patientengagement.todo.tasks;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.ListItemModel;
import com.brivitra.patientengagement.todo.models.MedsBucketTask;
import com.brivitra.patientengagement.todo.models.ToDoShared;

import java.util.List;

// Class to hold list fragments to manage the state of retained fragment
public class MedsBucketTaskHostFragment extends Fragment implements MedsBucketTaskFragment.Host {

    /**
     * Stays null until refreshBucket runs; a non-null value makes onStop report a result.
     */
    private Intent resultIntent;
    private ToDoBucketFragment retainedFragment;

    /**
     * The show-future flag is stored under a key that differs from the data key's prefix;
     * setUpRetainedFragment reads it back with the same key.
     */
    public static Fragment newInstance(PatientContext patientContext, MedsBucketTask bucketTask, boolean showFuture) {
        Fragment fragment = new MedsBucketTaskHostFragment();
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", patientContext);
        args.putParcelable("ToDo.tasks.MedsBucketTaskHostFragment.data", bucketTask);
        args.putBoolean("ToDo.tasks.MedBucketTaskHostFragment.showFuture", showFuture);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * @param intent Intent that had MedsBucketTask as an extra
     * @return MedsBucketTask obtained from the intent
     */
    public static MedsBucketTask getTaskFromIntent(Intent intent) {
        // Returns null when the extra is absent. The key matches the argument key and the extra
        // refreshBucket writes.
        if (intent.hasExtra("ToDo.tasks.MedsBucketTaskHostFragment.data")) {
            return (MedsBucketTask)(intent.getParcelableExtra("ToDo.tasks.MedsBucketTaskHostFragment.data"));
        }
        return null;
    }

    private void setUpRetainedFragment() {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // After recreation the existing retained fragment is found by tag, so the bucket is loaded
        // from the arguments only when it is created new.
        retainedFragment = (ToDoBucketFragment) fm.findFragmentByTag(".todo.MedsBucketRetainedFragment");
        if (retainedFragment == null) {
            retainedFragment = ToDoBucketFragment.newInstance(getPatientContext());
            if (getArguments() != null) {
                MedsBucketTask task = getArguments().getParcelable("ToDo.tasks.MedsBucketTaskHostFragment.data");
                retainedFragment.showBucket(task, getContext());
            }
        }

        boolean showFuture = false;
        if (getArguments() != null) {
            showFuture = getArguments().getBoolean("ToDo.tasks.MedBucketTaskHostFragment.showFuture");
        }

        // With no bucket, a service error is reported with a null argument and the activity
        // finishes; the activity must implement IComponentHost, or the cast throws.
        if (retainedFragment.getBucket() == null) {
            ((IComponentHost)getActivity()).shouldRetryServiceError(null);
            getActivity().finish();
        }

        // An existing list fragment is reused by tag, so recreation does not add a second one.
        MedsBucketTaskFragment medsBucketTaskFragment = (MedsBucketTaskFragment) fm.findFragmentByTag(MedsBucketTaskFragment.getFragmentTag());

        if (medsBucketTaskFragment == null) {
            medsBucketTaskFragment = MedsBucketTaskFragment.newInstance(getPatientContext(), showFuture);
        }
        if (!medsBucketTaskFragment.isAdded()) {
            transaction.add(R.id.wp_todo_medbucket_details_fragment, medsBucketTaskFragment, MedsBucketTaskFragment.getFragmentTag());
        }

        if (!retainedFragment.isAdded()) {
            // Added without a container, so the retained fragment has no view.
            transaction.add(retainedFragment, ".todo.MedsBucketRetainedFragment");
        }
        // Committing only when something was added avoids an empty transaction; executing at once
        // attaches both children before onCreate returns.
        if (!transaction.isEmpty()) {
            transaction.commit();
            fm.executePendingTransactions();
        }
    }

    private void ensureRetainedFragment() {
        if (retainedFragment == null) {
            // When the field is unset, the fragment is looked up by tag in this fragment's own
            // FragmentManager.
            retainedFragment = (ToDoBucketFragment)getFragmentManager().findFragmentByTag(".todo.MedsBucketRetainedFragment");
        }
    }

    @Override public MedsBucketTask getBucketTask() {
        ensureRetainedFragment();
        if (retainedFragment == null) {
            return null;
        }
        return retainedFragment.getBucket();
    }

    @Override
    public ListItemModel getTaskGroup() {
        ensureRetainedFragment();
        if (retainedFragment == null) {
            return null;
        }
        return retainedFragment.getTaskModel();
    }

    @Override
    public void submitTasks(List tasks) {
        // Passes the visible task instances on to the retained fragment.
        retainedFragment.logViewedTasks(tasks);
    }

    @Override
    public void refreshBucket() {
        // Each refresh replaces the earlier intent, which carries the current bucket under the key
        // getTaskFromIntent reads.
        resultIntent = new Intent();
        resultIntent.putExtra("ToDo.tasks.MedsBucketTaskHostFragment.data", getBucketTask());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.wp_todo_medscoach_title);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        // Setting up the children in onCreate makes the host data available before the child
        // builds its view.
        setUpRetainedFragment();
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing the menu hides every options item while this screen is shown.
        menu.clear();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_todo_medsbuckettaskhostfragment, container, false);

        View root = view.findViewById(R.id.wp_root);
        // The branded background is used only when the context, its organization and the theme are
        // all present; otherwise the layout's own background remains.
        if (getPatientContext() != null && getPatientContext().getOrganization() != null && getPatientContext().getOrganization().getTheme() != null) {
            root.setBackgroundColor(getPatientContext().getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();

        // resultIntent is not reset afterwards, so every later stop reports the same OK result
        // again.
        if (resultIntent != null) {
            Fragment hostFrag = getFragmentManager().findFragmentByTag("ToDo.tasks.ToDoHostFragment");
            if (hostFrag != null && hostFrag instanceof ToDoHostResultListener) {
                ((ToDoHostResultListener)hostFrag).onHostResult(ToDoShared.ToDoHostType.MEDS_BUCKET_TASK_HOST, ToDoShared.ToDoHostResultType.OK, resultIntent);
            }
        }
    }

    private PatientContext getPatientContext() {
        // Returns null when there are no arguments or no patient context key.
        if (getArguments() == null || !getArguments().containsKey("ToDo_PatientContext")) {
            return null;
        }

        return getArguments().getParcelable("ToDo_PatientContext");
    }
}

package com.brivitra.patientengagement.todo.changes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.ToDoChange;
import com.brivitra.patientengagement.todo.tasks.ToDoHostFragment;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

public class ToDoChangeDetailHostFragment extends Fragment {
    private ToDoChange change;
    private boolean viewedByUser;
    private ToDoChangeDetailFragment detailFragment;

    /**
     * Looks up an existing child by tag first, so a re-created host reuses the restored detail
     * fragment instead of adding a second one. A new fragment is built from the host's fields only
     * when none exists.
     */
    private void loadDetailFragment() {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        detailFragment = (ToDoChangeDetailFragment) fm.findFragmentByTag("ToDo.changes.ToDoChangeDetailFragment");

        if (detailFragment == null) {
            detailFragment = ToDoChangeDetailFragment.newInstance(getPatientContext(),change, viewedByUser);
        }

        if (!detailFragment.isAdded()) {
            trans.add(R.id.wp_todo_change_details_fragment_layout, detailFragment, "ToDo.changes.ToDoChangeDetailFragment");
        }

        // The transaction is committed only when an add was queued. It is then executed right
        // away, so the child is in place before the method returns.
        if ((!trans.isEmpty())) {
            trans.commit();
            fm.executePendingTransactions();

        }
    }

    /**
     * Uses its own argument keys for the change and the flag, but shares the patient-context key
     * with the detail fragment.
     */
    public static Fragment newInstance(PatientContext patientContext, ToDoChange change, boolean viewedByUser){
        Fragment fragment = new ToDoChangeDetailHostFragment();
        Bundle args = new Bundle();
        args.putParcelable("ToDo.changes.ToDoChangeDetailHostFragment.ToDoChange", change);
        args.putParcelable("ToDo_PatientContext", patientContext);
        args.putBoolean("ToDo.changes.ToDoChangeDetailHostFragment.ViewedByUser", viewedByUser);
        fragment.setArguments(args);
        return fragment;
    }

    private PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey("ToDo_PatientContext")) {
            return getArguments().getParcelable("ToDo_PatientContext");
        } else {
            return null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set title
        getActivity().setTitle(getResources().getString(R.string.wp_todo_changes_activity));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fields are read from the arguments only when not already set, and only then is the child
        // loaded. This order matters because loadDetailFragment builds the child from change and
        // viewedByUser.
        if (change == null) {
            Bundle args = getArguments();
            if (args != null) {
                change = args.getParcelable("ToDo.changes.ToDoChangeDetailHostFragment.ToDoChange");
                viewedByUser = args.getBoolean("ToDo.changes.ToDoChangeDetailHostFragment.ViewedByUser");
            }
        }
        loadDetailFragment();

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_todo_change_details_fragment, container, false);
        // The root background is branded only when the patient context, its organization and the
        // organization's theme are all present. Otherwise the layout's own background stays.
        if (getPatientContext() != null && getPatientContext().getOrganization() != null
                && getPatientContext().getOrganization().getTheme() != null) {
            view.findViewById(R.id.wp_root).setBackgroundColor(getPatientContext().getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().setTitle(ToDoUtils.getToDoTitle(getContext()));

        Fragment hostFrag = getFragmentManager().findFragmentByTag("ToDo.tasks.ToDoHostFragment");
        if (hostFrag != null && hostFrag instanceof ToDoHostFragment) {
            ((ToDoHostFragment) hostFrag).setAccessibilityEnabled(true);
        }
    }
}

/*
 * Hosts one child fragment, tagged CHILD_TAG, in a FrameLayout made in code, and acts as that
 * child's IComponentHost. The first view creation adds the fragment given to
 * wrapInComponentFragment. Later navigation either replaces that fragment, pushes a new one on the
 * child back stack, shows one as a dialog, or opens a new ComponentActivity.
 */
package epic.mychart.android.library.components;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

/**
 * A fragment that hosts a component's fragment, so the component can be shown inside any
 * activity. Drill-downs replace the hosted fragment; other navigation opens a
 * {@link ComponentActivity}.
 */
public class ComponentHostFragment extends Fragment implements IComponentHost {
    /**
     * Tag of the hosted child, used to find it again after recreation.
     */
    private static final String CHILD_TAG = "componentFragment";

    /**
     * Held only in memory, so after recreation it is null and the restored child is found by its
     * tag instead.
     */
    private Fragment initialFragment;
    private FrameLayout container;

    /**
     * @return A host fragment that shows the given fragment.
     */
    public static ComponentHostFragment wrapInComponentFragment(Fragment fragment) {
        ComponentHostFragment host = new ComponentHostFragment();
        host.initialFragment = fragment;
        return host;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        container = new FrameLayout(inflater.getContext());
        // A new id is generated on every view creation, so it differs from the id of the container
        // the child was restored into.
        container.setId(View.generateViewId());
        return container;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Fragment current = getChildFragmentManager().findFragmentByTag(CHILD_TAG);
        // On first creation the child is added with a plain commit.
        if (current == null && initialFragment != null) {
            getChildFragmentManager().beginTransaction().add(container.getId(), initialFragment, CHILD_TAG).commit();
        } else if (current != null && current.getId() != container.getId()) {
            // The container has a new id after recreation, so the restored fragment moves into it.
            getChildFragmentManager().beginTransaction().remove(current).commitNow();
            // The remove above is committed at once, so the fragment is detached before this add
            // puts it into the new container.
            getChildFragmentManager().beginTransaction().add(container.getId(), current, CHILD_TAG).commit();
        }
    }

    /**
     * This host shows neither a loading state nor error codes.
     */
    @Override
    public void setLoading(boolean isLoading) {
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showErrorCode(int errorCode) {
    }

    /**
     * Pushing is the same as navigating with no shared elements.
     */
    @Override
    public void pushFragment(Fragment fragment, NavigationType navigationType) {
        navigateTo(fragment, navigationType);
    }

    @Override
    public void navigateTo(Fragment fragment, NavigationType navigationType, Pair<View, String>... sharedElements) {
        switch (navigationType) {
            case DRILLDOWN:
            case REPLACEMENT:
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction()
                        .replace(container.getId(), fragment, CHILD_TAG);
                // Only a drill-down is added to the back stack, so back returns to the previous
                // child. A replacement cannot be undone with back.
                if (navigationType == NavigationType.DRILLDOWN) {
                    transaction.addToBackStack(null);
                }
                transaction.commit();
                break;
            // A dialog fragment is shown over the host under the child tag.
            case ALERT:
                if (fragment instanceof DialogFragment) {
                    ((DialogFragment) fragment).show(getChildFragmentManager(), CHILD_TAG);
                }
                break;
            // Any other navigation type opens the fragment in its own ComponentActivity.
            default:
                startActivity(ComponentActivity.createIntent(requireContext(), fragment));
                break;
        }
    }

    /**
     * Both failure hooks return false, so this host neither takes over a failed service call nor
     * retries it.
     */
    @Override
    public boolean handleServiceFailure(WebServiceFailedException exception) {
        return false;
    }

    @Override
    public boolean shouldRetryServiceError(WebServiceFailedException exception) {
        return false;
    }
}

package epic.mychart.android.library.fragments;

/**
 * The name some fragments use for the library's base fragment, {@link HostedFragment}.
 */
public abstract class BaseFragment extends HostedFragment {
}

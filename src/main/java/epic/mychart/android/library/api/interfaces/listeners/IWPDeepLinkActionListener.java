package epic.mychart.android.library.api.interfaces.listeners;

/**
 * A listener the host app registers for deep link actions.
 */
public interface IWPDeepLinkActionListener {
}

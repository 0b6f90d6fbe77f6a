package epic.mychart.android.library.deeplink;

/**
 * The deep link component registered with the component provider; it is
 * {@link epic.mychart.android.library.general.DeepLinkManager}.
 */
public class DeepLinkManager extends epic.mychart.android.library.general.DeepLinkManager {
}

/*
 * An AlertProvider for the given organization with neither callback, so the alert only informs the
 * user.
 */
package epic.mychart.android.library.deeplink;

/**
 * The alert provider of deep links from notifications of an organization.
 */
public class DeepLinkAlertProvider extends AlertProvider {
    public DeepLinkAlertProvider(String organizationId) {
        super(organizationId, null, null);
    }
}

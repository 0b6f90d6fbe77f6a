package epic.mychart.android.library.springboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport;
import com.brivitra.patientengagement.core.session.ContextProvider;

import epic.mychart.android.library.general.DeepLink;
import epic.mychart.android.library.utilities.Session;

import java.lang.reflect.Constructor;
import java.util.Map;

/**
 * Represents an item in the springboard backed by a {@link BaseFeatureType}.
 */
public class FeatureItem extends FeatureItem2 {

    private final BaseFeatureType featureType;

    FeatureItem(String title, BaseFeatureType featureType, Map filters) {
        // The badge count is fixed at construction from the filters; updateBadgeCount recomputes
        // it later.
        super(title, featureType.makeBadgeNum(filters));
        this.featureType = featureType;
    }

    /**
     * Gets the intent that can be used to launch the {@link FeatureItem}
     * @param context The context.
     * @param featureType The feature type to create the intent for
     * @return The intent.
     */
    public static Intent getIntent(Context context, BaseFeatureType featureType) {
        return getLaunchIntent(context, featureType, null);
    }

    /**
     * Retrieves the launch intent for a {@link DeepLink} for a springboard item.
     * @param context The context.
     * @param featureType The feature type to create the intent for
     * @param link   The DeepLink to invoke. Not required.
     * @return The constructed intent.
     */
    public static Intent getLaunchIntent(Context context, BaseFeatureType featureType, DeepLink link) {
        // With no link, the empty string is used as the URL when deciding whether this is a
        // component feature.
        String linkUrl = (link == null) ? "" : link.getUrl();

        Intent i;
        if (featureType.isComponentFeature(linkUrl)) {
            i = featureType.getComponentIntent(context, ContextProvider.getInstance()
                    .createPatientContext(Session.getServer(), Session.getAuthenticateResponse(), Session.getCurrentPatientAccess()), link);
        } else {
            // No component is specified, so this is a standard MyChart scenario
            i = new Intent(context, featureType.getActivityClass());
            try {
                // Needs a public no-argument constructor on the activity class; any failure is
                // caught and the extra is left unset.
                Constructor ctor = featureType.getActivityClass().getConstructor();
                // The activity class may be instantiated twice here only to check
                // remote-organization support.
                if (ctor.newInstance() instanceof IRemoteOrganizationSupport && ((IRemoteOrganizationSupport) ctor.newInstance()).isRemoteOrganizationSupported()) {
                    i.putExtra("hasH2GSupported", true);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Applies only to the standard activity path; component intents are returned
            // unmodified.
            featureType.modifyIntent(i, context);
        }

        return i;
    }

    @Override
    public Intent createIntent(Context context) {
        return FeatureItem.getIntent(context, featureType);
    }

    @Override
    public Drawable getIcon(Context context) {
        return featureType.getIcon(context);
    }

    BaseFeatureType getFeatureType() {
        return featureType;
    }
}

package epic.mychart.android.library.springboard;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.TextUtils2;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Given a context, list of features to display, map of views to their
 * associated features, and a list of filtered out features
 * separate class used to add either standard or custom features to the springboard
 */
public class SpringboardFeatureBuilder {

    /**
     * Used for enablement and availability checks; setPatient should be called before features are
     * added.
     */
    private IWPPatient patient;
    /**
     * Together with hiddenFeatures, records the standard types already handled by
     * addCustomFeatures, so that addStandardFeatures skips them.
     */
    private final Set<BaseFeatureType> addedFeatures = EnumSet.noneOf(BaseFeatureType.class);
    private final Set<BaseFeatureType> hiddenFeatures = EnumSet.noneOf(BaseFeatureType.class);

    /**
     * Adds the feature type of a standard feature to the springboard, using the feature's title
     * if it has one.
     * @param context the context
     * @param features list of features to be appended to
     * @param iconTextViewMap map of views to the features
     * @param enabledFeatures a set of BaseFeatureTypes that are enabled on the server
     * @param customFeature the feature to add
     */
    private void addFeatureToSpringboard(Context context, List<SpringboardFeature> features, Map iconTextViewMap, Set<BaseFeatureType> enabledFeatures, CustomFeature customFeature) {
        BaseFeatureType baseFeatureType = customFeature.getActivityType();
        if (baseFeatureType != null) {
            String overrideName = customFeature.getTitle();
            String name;
            if (!TextUtils2.isEmpty(overrideName)) {
                name = overrideName;
                // Writes the override title onto the feature type itself, so the new name stays on
                // that type after this call.
                baseFeatureType.setName(overrideName);
            } else {
                name = baseFeatureType.getName(context);
            }
            baseFeatureType.addToSpringboard(name, features, iconTextViewMap, enabledFeatures);
        }
    }

    /**
     * Determines if a feature has already been listed on the springboard, either added or hidden
     * @param featureType the type associated with a feature
     * @return if the corresponding feature and its hidden status has been handled
     */
    private boolean isFeatureListed(BaseFeatureType featureType) {
        // A hidden feature counts as listed too, so it cannot reappear through the standard
        // feature pass.
        return this.addedFeatures.contains(featureType) || this.hiddenFeatures.contains(featureType);
    }

    void addExtraFeatures(Context context, List<SpringboardFeature> features, Map iconTextViewMap) { }

    /**
     * Adds the given custom and standard features in the order they are listed
     * @param context the context
     * @param features the list of features that will be added to
     * @param iconTextViewMap the map of views to the features they represent
     */
    void addCustomFeatures(Context context, List<SpringboardFeature> features, Map iconTextViewMap, List<PatientFilteredFeature> customFeatures, List<String> filteredFeatures) {
        // Reset at the start of each run; addStandardFeatures depends on these sets, so it must
        // run after this method.
        this.addedFeatures.clear();
        this.hiddenFeatures.clear();
        // The set of enabled features (based on patient and server configuration)
        Set<BaseFeatureType> enabledFeatures = BaseFeatureType.filterEnabledFeatures(this.patient, BaseFeatureType.getFeatureSet());

        // Handle custom features, adding them at the position they're defined in the list.
        for (PatientFilteredFeature filteredFeature: customFeatures) {

            // Internal features are skipped unless the app is branded, and are not recorded as
            // listed.
            if(filteredFeature instanceof CustomFeature && ((CustomFeature) filteredFeature).getFeatureType() == CustomFeature.WPFeatureType.INTERNAL && !MyChartManager.isBrandedApp()) {
                continue;
            }

            // If the feature is a standard feature, check if it's hidden via a patient feature rule.
            // In all cases, add the feature to the list of "listed" features, regardless of hidden status. Don't allow the feature to be added lower in the list.
            if (filteredFeature instanceof CustomFeature && ((CustomFeature) filteredFeature).getFeatureType() == CustomFeature.WPFeatureType.STANDARD) {
                CustomFeature customizableFeature = (CustomFeature) filteredFeature;

                BaseFeatureType featureType = customizableFeature.getActivityType();
                if (featureType != null) {
                    if (StringUtils.isBlank(customizableFeature.getTitle())) {
                        // A blank title is filled with the type's default name, which changes the
                        // custom feature object permanently.
                        customizableFeature.setTitle(featureType.getName(context));
                    }

                    // A feature counts as hidden if its own hidden flag is set or the filter list
                    // excludes it; either way it is marked as listed.
                    boolean filteredOut = BaseFeatureType.isFeatureFiltered(featureType, filteredFeatures);

                    if (!(customizableFeature).isHidden() && !filteredOut) {
                        addFeatureToSpringboard(context, features, iconTextViewMap, enabledFeatures, customizableFeature);
                        this.addedFeatures.add(customizableFeature.getActivityType());
                    } else {
                        this.hiddenFeatures.add(customizableFeature.getActivityType());
                    }
                }
            } else {
                //custom feature
                if (filteredFeature.isAvailableFor(patient)) {
                    features.add(filteredFeature);
                }
            }
        }
    }

    /**
     * Adds standard features to the springboard
     * @param context the context
     * @param features the list of features that will be added to
     * @param iconTextViewMap the map of views to the features they represent
     */
    void addStandardFeatures(Context context, List<SpringboardFeature> features, Map iconTextViewMap, List<String> filteredFeatures) {
        // Features already handled by the custom pass are skipped, so each standard type appears
        // at most once, at its first position.
        Set<BaseFeatureType> featureSet = BaseFeatureType.getFeatureSet();
        Set<BaseFeatureType> enabledFeatures = BaseFeatureType.filterEnabledFeatures(this.patient, featureSet);
        // Handle all "standard" activities, in the order given by BaseFeatureType.
        List<BaseFeatureType> orderedFeatures = BaseFeatureType.getAllTypesInOrder();
        // Order comes from getAllTypesInOrder, so the remaining standard features follow any
        // custom ones in that fixed order.
        for (BaseFeatureType featureType: orderedFeatures) {
            if (this.isFeatureListed(featureType)) {
                continue;
            }
            boolean filteredOut = BaseFeatureType.isFeatureFiltered(featureType, filteredFeatures);
            if (filteredOut) {
                continue;
            }

            String name = featureType.getName(context);
            featureType.addToSpringboard(name, features, iconTextViewMap, enabledFeatures);
        }
    }

    public void setPatient(IWPPatient patient) {
        this.patient = patient;
    }
}

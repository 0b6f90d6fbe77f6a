/*
 * Names the feature by a constant of the nested enum, so a new feature key means adding a constant
 * there.
 */
package epic.mychart.android.library.api.alerts;

/**
 * An alert that introduces a new feature.
 */
public interface IWPNewFeatureAlert extends IWPAlert {

    /**
     * The features that have a new feature alert.
     */
    enum WPAPINewFeatureKey {
        FamilyAccess,
        HappyTogether
    }

    WPAPINewFeatureKey getNewFeatureKey();
}

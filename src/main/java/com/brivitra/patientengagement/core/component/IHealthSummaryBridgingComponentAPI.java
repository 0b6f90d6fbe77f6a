package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * Interface to interact with Health Summary bridging component
 */
public interface IHealthSummaryBridgingComponentAPI extends IComponentAPI {
    /**
     * Get instance of Health Summary Fragment
     *
     * @return The Health Summary Fragment
     */
    Fragment getHealthSummaryFragment(Context parentContext);
}

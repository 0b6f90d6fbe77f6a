/*
 * Passed to IComponentHost.pushFragment and navigateTo; each host chooses how to present each
 * value.
 */
package com.brivitra.patientengagement.core.component;

/**
 * How a component host shows a fragment that it is asked to navigate to.
 */
public enum NavigationType {
    DRILLDOWN,
    NEW_WORKFLOW,
    REPLACEMENT,
    ALERT,
    INFORMATION_POPOVER
}

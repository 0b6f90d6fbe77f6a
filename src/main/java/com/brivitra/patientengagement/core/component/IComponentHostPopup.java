/*
 * Adds explicit show and dismiss calls to the full IComponentHost contract.
 */
package com.brivitra.patientengagement.core.component;

/**
 * A component host shown as a popup, whose close control can be shown or hidden.
 */
public interface IComponentHostPopup extends IComponentHost {

    void showPopup();

    void dismissPopup();
}

/*
 * Callback that reports a navigation item click by its integer id.
 */
package com.brivitra.patientengagement.core.ui;

public interface INavigationItemClickListener {
    void onNavigationItemClick(int id);
}

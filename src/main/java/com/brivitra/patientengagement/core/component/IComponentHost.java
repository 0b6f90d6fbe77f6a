/*
 * Lets a component drive the screen that hosts it: show fragments, set titles, toggle loading and
 * hand over web service failures. Only six methods are abstract. The rest do nothing or return
 * false by default, so a host overrides just what it supports. closeComponent, launchComponent,
 * setComponentTitle and setHeaderExpanded only forward to showErrorCode, pushFragment, showMessage
 * and setProgressVisible. A host that overrides the method they forward to therefore serves
 * callers of either name.
 */
package com.brivitra.patientengagement.core.component;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

/**
 * An activity or fragment that hosts the fragments of components and carries out their navigation.
 */
public interface IComponentHost {

    /**
     * Shows or hides the host's loading state.
     */
    default void setLoading(boolean isLoading) {
    }

    /**
     * Shows the title of the component being hosted.
     */
    void showMessage(String message);

    /**
     * Closes the component shown in the fragment with the given id.
     */
    void showErrorCode(int fragmentId);

    /**
     * Shows the fragment in the way the navigation type asks for.
     */
    void pushFragment(Fragment fragment, NavigationType navigationType);

    /**
     * Shows the fragment in the way the navigation type asks for, with shared element transitions.
     */
    void navigateTo(Fragment fragment, NavigationType navigationType, Pair<View, String>... sharedElements);

    /**
     * @return Whether the host handled the failure of a web service.
     */
    boolean handleServiceFailure(WebServiceFailedException exception);

    /**
     * @return Whether the failed web service should be tried again.
     */
    boolean shouldRetryServiceError(WebServiceFailedException exception);

    /**
     * Does nothing by default, so a fullscreen request has no effect on a host that doesn't
     * override it.
     */
    default void setFullscreen(boolean isFullscreen) {
    }

    /**
     * Expands or collapses the host's header.
     */
    default void setProgressVisible(boolean isProgressVisible) {
    }

    /**
     * Defaults to false, so a host that doesn't override it is always reported as free.
     */
    default boolean isHostBusy() {
        return false;
    }

    /**
     * Defaults to false, so callers see no back step unless the host overrides this.
     */
    default boolean canNavigateBack() {
        return false;
    }

    default void onHostResumed() {
    }

    /**
     * Receives options for the host from the component it shows.
     */
    default void setHostOptions(Bundle options) {
    }

    /**
     * Same as {@link #showErrorCode(int)}.
     */
    default void closeComponent(int fragmentId) {
        showErrorCode(fragmentId);
    }

    /**
     * Same as {@link #pushFragment(Fragment, NavigationType)}.
     */
    default void launchComponent(Fragment fragment, NavigationType navigationType) {
        pushFragment(fragment, navigationType);
    }

    /**
     * Same as {@link #showMessage(String)}.
     */
    default void setComponentTitle(String title) {
        showMessage(title);
    }

    /**
     * Expands or collapses the host's header; hosts do this in {@link #setProgressVisible(boolean)}.
     */
    default void setHeaderExpanded(boolean isExpanded) {
        setProgressVisible(isExpanded);
    }
}

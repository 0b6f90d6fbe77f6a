/*
 * Application-wide services: context, task executor, session storage, and the current user's
 * component, which login and logout replace.
 */
package com.belnovel.mobile;

import android.content.Context;

import java.util.concurrent.ExecutorService;

interface AppComponent {
    Context getAppContext();

    ExecutorService getTaskExecutor();

    UserComponent getUserComponent();

    UserComponent.Builder getUserComponentBuilder();

    void loginUser(User user);

    void logoutUser();

    SessionStorage getAppStorage();
}

package com.belnovel.mobile;

import android.content.Context;

import java.util.concurrent.ExecutorService;

/** Application level module providing basic references required early on in the SDK life-cycle */
final class AppModule implements AppComponent {
    private final Context appContext;
    private Configuration configuration; //set once by initialize

    /**
     * The UserComponent used for most actions is cached
     * here as well as the Builder to create a new instance.
     */
    private UserComponent.Builder userComponentBuilder;
    private UserComponent userComponent;

    AppModule(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Only the first configuration is kept; later calls return without effect, even with a
     * different configuration.
     */
    void initialize(Configuration configuration) {
        if (this.configuration != null) {
            return;
        }

        this.configuration = configuration;

        //check if a user is logged in, then prep userComponent for them
        User savedUser = configuration.getSessionStorage().getStoredUser();
        // The builder is always prepared so a later login can bind a user, even when no stored
        // user exists now.
        userComponentBuilder = UserModule.builder().appComponent(this);
        if (savedUser != null) {
            userComponent = userComponentBuilder.bindUser(savedUser).build();
        }
    }

    @Override
    public Context getAppContext() {
        return appContext;
    }

    @Override
    public ExecutorService getTaskExecutor() {
        return configuration.getTaskExecutor();
    }

    @Override
    public UserComponent getUserComponent() {
        return userComponent;
    }

    @Override
    public UserComponent.Builder getUserComponentBuilder() {
        return userComponentBuilder;
    }

    @Override
    public void loginUser(User user) {
        // Logging out first clears stored session data, so the new user starts without the
        // previous user's session.
        if(userComponent != null){
            this.logoutUser();
        }

        //assign the user, and return the component
        userComponent = userComponentBuilder.bindUser(user).build();
        // The user is stored after the component is built, so a restart finds the same user.
        getAppStorage().storeUser(user);
    }

    @Override
    public void logoutUser() {
        // Safe before initialize: only the cached component is dropped when there is no
        // configuration. The stored user is removed too, so a later save cannot write it back.
        if(configuration != null) {
            configuration.getSessionStorage().removeStoredUser();
            configuration.getSessionStorage().clear();
        }
        userComponent = null;
    }

    @Override
    public SessionStorageImpl getAppStorage() {
        return configuration.getSessionStorage();
    }
}

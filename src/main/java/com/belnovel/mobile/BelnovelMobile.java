/*
 * Process-wide singleton that sets the SDK up once: it builds an AppModule from the application
 * context and a configuration, publishes it, then notifies registered listeners. Sessions, workers
 * and other components reach the module through getAppComponent, which stays null until that setup
 * has finished.
 */
package com.belnovel.mobile;

import android.content.Context;

import com.belnovel.common.BelnovelLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <p>Entry point of the Belnovel SDK. {@link #initialize(Context)} must run before a session is
 * used; the plug-in, the workers and the scanning service all call it, and only the first call has
 * an effect.</p>
 */
public final class BelnovelMobile {

    /**
     * Read and written only inside the synchronized getInstance, so concurrent first calls share
     * one object.
     */
    static BelnovelMobile instance;

    /**
     * Copy-on-write so initialize can iterate while another thread adds a listener, without a
     * ConcurrentModificationException.
     */
    private final List<BelnovelMobileListener> listeners = new CopyOnWriteArrayList<>();
    private AppModule appModule;

    private BelnovelMobile() {
    }

    public static synchronized BelnovelMobile getInstance() {
        if (instance == null) {
            instance = new BelnovelMobile();
        }
        return instance;
    }

    /**
     * The application context the SDK was initialized with; null before initialization.
     */
    public static Context getApplicationContext() {
        AppModule module = getInstance().appModule;
        return module != null ? module.getAppContext() : null;
    }

    /**
     * Uses the configuration the application provides when it implements
     * {@link Configuration.Provider}, otherwise the default one, then tells the listeners.
     */
    public void initialize(Context context) {
        // The check and the assignment share this lock, so two concurrent first calls build only
        // one module and the second returns at the check.
        synchronized (this) {
            if (appModule != null) {
                return;
            }
            // The application context is kept instead of the caller's, so no Activity or Service
            // is held for the life of the process.
            Context app = context.getApplicationContext();
            Configuration configuration = app instanceof Configuration.Provider
                    ? ((Configuration.Provider) app).provide()
                    : new Configuration.Builder(app).build();
            AppModule module = new AppModule(app);
            module.initialize(configuration);
            // Published only after module.initialize returns; if it throws, appModule stays null
            // and a later call tries again.
            appModule = module;
        }
        BelnovelLog.i("Belnovel SDK initialized");
        // Listeners run outside the lock, on the calling thread, and only for the call that did
        // the setup; a listener added after that point is never told.
        for (BelnovelMobileListener listener : listeners) {
            listener.onInitialized();
        }
    }

    AppComponent getAppComponent() {
        return appModule;
    }

    public void addListener(BelnovelMobileListener listener) {
        listeners.add(listener);
    }

    /**
     * Told once the SDK has been initialized.
     */
    public interface BelnovelMobileListener {
        void onInitialized();
    }
}

package com.belnovel.mobile;

import android.content.Context;

import com.belnovel.common.BelnovelLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <p>Defines custom service interactions to be carried out instead of the defaults during execution of the Belnovel SDK.</p>
 *
 */
@SuppressWarnings("unused")
public final class Configuration {
    private final SessionStorageImpl sessionStorage;
    private final ExecutorService taskExecutor;
    private final BelnovelLog.Logger logger;

    BelnovelLog.Logger getLogger() {
        return logger;
    }

    SessionStorageImpl getSessionStorage() {
        return sessionStorage;
    }

    ExecutorService getTaskExecutor() {
        return taskExecutor;
    }

    /**
     * Session storage is created here, so each Configuration owns its own storage over the given
     * serializer.
     */
    private Configuration(Context app, SessionDataSerializer serializer, ExecutorService taskExecutor, BelnovelLog.Logger logger) {
        this.sessionStorage = new SessionStorageImpl(app, serializer);
        this.taskExecutor = taskExecutor;
        this.logger = logger;
    }

    /**
     * <p>Used to interact with {@link Configuration} during SDK operations</p>
     *
     */
    public interface Provider {
        /**
         * <p>Creates a custom configuration initializing settings not directly related to the SDK processes</p>
         *
         * @return the provided configuration
         */
        Configuration provide();
    }

    /**
     * <p>Used to configure service operation details when executing SDK operations</p>
     *
     */
    public static class Builder {
        private final Context application;
        private ExecutorService executorService;
        private SessionDataSerializer serializer;
        private BelnovelLog.Logger logger;

        /**
         * <p>Initializes a new {@code Builder}</p>
         *
         * @param application the application's Context
         */
        public Builder(Context application) {
            this.application = application;
        }

        /**
         * <p>Builds a {@link Configuration} for use with the {@link BelnovelMobile} service's new operations</p>
         *
         * @return {@link Configuration} ready for use in SDK operations
         */
        public Configuration build() {
            // Unset options fall back to defaults: a file serializer in app storage and a cached
            // thread pool.
            if (serializer == null) serializer = new SessionDataFileSerializer(application);
            if (executorService == null) executorService = Executors.newCachedThreadPool();
            // The logger is installed globally at build time, not when the configuration is used,
            // and a null logger leaves the current one in place.
            if (logger != null) {
                BelnovelLog.setLogger(logger);
            }

            return new Configuration(application, serializer, executorService, logger);
        }

        public Builder customLogger(BelnovelLog.Logger logger) {
            this.logger = logger;
            return this;
        }

        /**
         * <p>Instance of SessionDataSerializer to use as the serialization method for SessionData</p>
         *
         * @param serializer serializer to use for this configurations
         */
        public Builder serializer(SessionDataFileSerializer serializer) {
            this.serializer = serializer;
            return this;
        }

        /**
         * <p>ExecutorService for deferred or manual background Belnovel operation execution</p>
         *
         * @param executorService The service to use in executing this configuration
         */
        Builder taskExecutor(ExecutorService executorService) {
            this.executorService = executorService;
            return this;
        }
    }
}

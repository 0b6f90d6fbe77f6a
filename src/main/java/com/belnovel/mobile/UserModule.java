/*
 * Builds and holds what one logged-in user needs: an API client and a session queue. The API
 * client is Retrofit over an OkHttp client, wrapped in ApiController with the user. That OkHttp
 * client's first interceptor follows one redirect by hand when it stays on the same host. The
 * queue is a WorkManagerQueue over the app's storage and task executor, created after making sure
 * WorkManager is initialized. UserComponentBuilder checks its inputs and fills in any client or
 * queue not supplied, and the resulting module keeps all three values fixed.
 */
package com.belnovel.mobile;

import android.content.Context;

import androidx.work.WorkManager;

import com.belnovel.common.GsonUtil;
import com.belnovel.common.BelnovelLog;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

class UserModule implements UserComponent {

    /**
     * Each call builds a new HTTP client and Retrofit instance for the given user.
     */
    static APIClient createAPIClientForUser(User user) {
        OkHttpClient client = createHttpClient();
        Retrofit retrofit = createRetrofit(client);
        V1ApiService service = retrofit.create(V1ApiService.class);
        return new ApiController(service, user);
    }

    static OkHttpClient createHttpClient() {
        // Redirects are followed by hand, one hop, using the Location header
        return new OkHttpClient.Builder().followRedirects(false).followSslRedirects(false).addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Response response = chain.proceed(chain.request());
                // Only one hop is taken: the response to the followed request is returned even if
                // it is another redirect. A missing or empty Location, one that does not resolve,
                // or one that fails the host check returns the redirect response itself.
                if (response.isRedirect()) {
                    response.close();
                    String location = response.header("Location");
                    HttpUrl url = location != null && !location.isEmpty() ? request.url().resolve(location) : null;
                    if (url != null && isSameOriginRedirect(request.url(), url)) {
                        // The new request keeps the original method, headers and body, with only
                        // the URL changed.
                        response = chain.proceed(request.newBuilder().url(url).build());
                    }
                }
                return response;
            }
        })
                .addInterceptor(new BelnovelApiLogger())
                .build();
    }

    /**
     * Hosts must match ignoring case, and HTTPS may not drop to HTTP; ports are not compared. For
     * example, a redirect from an HTTPS request to the same host over HTTP is refused, while HTTP
     * to HTTPS on that host is allowed.
     */
    private static boolean isSameOriginRedirect(HttpUrl from, HttpUrl to) {
        return to.host().equalsIgnoreCase(from.host()) && (to.isHttps() || !from.isHttps());
    }

    /**
     * The API's base URL is the build's belnovel_api_url unless the "belnovel_api_url" system
     * property names another server.
     */
    static Retrofit createRetrofit(OkHttpClient client) {
        return new Retrofit.Builder().
                baseUrl(System.getProperty("belnovel_api_url", BuildConfig.belnovel_api_url)).
                addConverterFactory(GsonConverterFactory.create(GsonUtil.getInstance())).
                client(client)
                .build();
    }

    /**
     * If the application context is a Configuration.Provider, WorkManager is left to take its
     * configuration from it. Otherwise it is initialized with a default configuration. A second
     * initialize throws IllegalStateException, which is treated as already set up and only logged.
     */
    private static SessionQueue createSessionQueue(Context context, SessionStorage sessionStorage, Executor executor) {
        try {
            if (!(context.getApplicationContext() instanceof androidx.work.Configuration.Provider)) {
                WorkManager.initialize(context.getApplicationContext(), new androidx.work.Configuration.Builder().build());
            }
        } catch (IllegalStateException e) {
            BelnovelLog.i("WorkManager already initialized");
        }

        return new WorkManagerQueue(sessionStorage, WorkManager.getInstance(context), executor);
    }

    public static UserComponentBuilder builder() {
        return new UserComponentBuilder();
    }

    /**
     * Delegates to the queue's clear, which does nothing in the base class.
     */
    void clear() {
        sessionQueue.clear();
    }

    @Override
    public APIClient getApiClient() {
        return apiClient;
    }

    @Override
    public SessionQueue getSessionQueue() {
        return sessionQueue;
    }

    @Override
    public User getUser() {
        return user;
    }

    private UserModule(User user, SessionQueue sessionQueue, APIClient apiClient) {
        this.user = user;
        this.sessionQueue = sessionQueue;
        this.apiClient = apiClient;
    }

    private final User user;
    private final SessionQueue sessionQueue;
    private final APIClient apiClient;

    public static final class UserComponentBuilder implements UserComponent.Builder {

        private User user;
        private SessionQueue sessionQueue;
        private APIClient client;
        private AppComponent appComponent;

        @Override
        public Builder appComponent(AppComponent appComponent) {
            this.appComponent = appComponent;
            return this;
        }

        @Override
        public Builder bindUser(User user) {
            this.user = user;
            return this;
        }

        /**
         * appComponent is checked before user, so with both missing the IllegalStateException is
         * thrown. A client or queue supplied through withApiClient or withQueue is used as given.
         * Otherwise defaults are created from the user and from the app component's context,
         * storage and executor.
         */
        @Override
        public UserComponent build() {
            if (appComponent == null) {
                throw new IllegalStateException("Must call BelnovelMobile.getInstance().initialize() before this");
            }
            if (user == null) {
                throw new IllegalArgumentException("User must not be null");
            }

            APIClient client = this.client;
            if (client == null) {
                client = UserModule.createAPIClientForUser(user);
            }

            SessionQueue sessionQueue = this.sessionQueue;
            if (sessionQueue == null) {
                sessionQueue = UserModule.createSessionQueue(appComponent.getAppContext(), appComponent.getAppStorage(), appComponent.getTaskExecutor());
            }

            return new UserModule(user, sessionQueue, client);
        }

        @Override
        public Builder withApiClient(APIClient client) {
            this.client = client;
            return this;
        }

        @Override
        public Builder withQueue(SessionQueue sessionQueue) {
            this.sessionQueue = sessionQueue;
            return this;
        }

        /**
         * Private, so builders come only from UserModule.builder().
         */
        private UserComponentBuilder() {
        }

    }
}

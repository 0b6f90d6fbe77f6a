/*
 * Groups per-user objects; its Builder takes the app component, the user, an API client and a
 * queue, and build returns the assembled component.
 */
package com.belnovel.mobile;

/**
 * What the SDK holds for the logged-in user: the user, the API client bound to that user, and the
 * queue that uploads the user's records.
 */
interface UserComponent {

    APIClient getApiClient();

    SessionQueue getSessionQueue();

    User getUser();

    interface Builder {
        Builder appComponent(AppComponent appComponent);

        Builder bindUser(User user);

        Builder withApiClient(APIClient client);

        Builder withQueue(SessionQueue sessionQueue);

        UserComponent build();
    }
}

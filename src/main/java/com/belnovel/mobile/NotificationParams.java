/*
 * Immutable pair of a notification id and a Notification built by the app, handed to the SDK so it
 * can post it; both are set once in the constructor and only read afterwards.
 */
package com.belnovel.mobile;

import android.app.Notification;

/**
 * <p>The notification the SDK posts, under the given id, while it scans for peripherals as a
 * foreground service.</p>
 */
public class NotificationParams {

    private final int id;
    private final Notification notification;

    public NotificationParams(int id, Notification notification) {
        this.id = id;
        this.notification = notification;
    }

    public int getId() {
        return id;
    }

    public Notification getNotification() {
        return notification;
    }
}

/*
 * Each constant is a single shared instance, so setId changes its id for every user of that
 * constant.
 */
package com.brivitra.patientengagement.core.deeplink;

/**
 * Where a deep link came from. A push notification context carries the id of its notification.
 */
public enum DeepLinkContext {
    PushNotification,
    PreloginInternalDeeplink;

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}

/*
 * Two intent request kinds: INIT and SECURE_DEVICE.
 */
package com.privino.plugins;

enum IntentRequestType {
    INIT,
    SECURE_DEVICE
}

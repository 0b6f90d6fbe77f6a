/*
 * Stores, reads and removes a single user.
 */
package com.belnovel.mobile;

/**
 * Keeps the logged-in user, so a restart finds the same user.
 */
interface UserStorage {

    User getStoredUser();

    User removeStoredUser();

    void storeUser(User user);
}

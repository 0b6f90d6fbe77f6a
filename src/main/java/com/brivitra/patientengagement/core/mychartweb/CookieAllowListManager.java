package com.brivitra.patientengagement.core.mychartweb;

import java.util.HashSet;
import java.util.Set;

/**
 * Maintains a list of allowed MyChart cookies.
 */
public class CookieAllowListManager {

    /**
     * A single shared instance, so every caller adds to and reads from the same allow list.
     */
    private static final CookieAllowListManager instance = new CookieAllowListManager();

    /**
     * Not synchronized, so concurrent callers must coordinate access. Duplicate names collapse to
     * one entry.
     */
    private final Set allowedCookies = new HashSet();

    private CookieAllowListManager() {
    }

    public static CookieAllowListManager getInstance() {
        return instance;
    }

    /**
     * Adds a cookie to the allow list.
     *
     * @param cookieName The cookie name.
     */
    public void addCookie(String cookieName) {
        allowedCookies.add(cookieName);
    }

    /**
     * Clears all cookies from the allow list.
     */
    public void clearCookies() {
        allowedCookies.clear();
    }

    /**
     * @return A regular HashSet copy of the allowed cookies.
     */
    public Set getCookies() {
        // Returns a copy, so later changes to the allow list do not affect a set already handed
        // out, and changes to the copy do not reach the list.
        return new HashSet(allowedCookies);
    }

    /**
     * Removes a cookie from the allow list.
     */
    public void removeCookie(String cookieName) {
        allowedCookies.remove(cookieName);
    }

}

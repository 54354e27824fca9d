/*
 * Receives the new auth cookie value, or an empty string when cleared.
 */
package com.pelrizo.support.data.cookie;

public interface CookieListener {
    void onCookieChanged(String cookie);
}

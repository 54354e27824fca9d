/*
 * A shared flag that SplashAdActivity raises and lowers. Callers ask canShowSplash before opening
 * another splash screen.
 */
package com.pelrizo.gameshell.utils.splash

/** Decides whether a splash ad may open: one at a time. */
object SplashManager {
    /** Set by the splash screen while it is open. */
    @Volatile
    var isShowing = false

    /**
     * True only while no splash screen is between its onCreate and onDestroy.
     */
    fun canShowSplash(): Boolean = !isShowing
}

/*
 * Logs the event and refreshes the task list. Every call sends a new request, so the same uid
 * arriving twice sends two.
 */
package com.pelrizo.gameshell.utils

import com.pelrizo.gameshell.manager.ShellManager
import com.pelrizo.support.utils.utils.Logger

/** Reacts to a signed-in user: the shell's task list is the user's, so it is asked for again. */
object UidObserver {
    fun onUidReceived() {
        Logger.info("uid received")
        ShellManager.refresh()
    }
}

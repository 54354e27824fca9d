/*
 * Asks the backend for this package's active tasks without waiting for an answer. The call is
 * enqueued with a null callback, so nothing here reads the reply or sees a failure.
 */
package com.pelrizo.gameshell.manager

import com.pelrizo.gameshell.CustomApplication
import com.pelrizo.gameshell.api.MainApi
import com.pelrizo.support.data.ApiClient

/** The shell's task list: asked for again from the backend on each return to the app. */
object ShellManager {
    fun refresh() {
        ApiClient.createService(MainApi::class.java).getActiveTasks(CustomApplication.app.packageName).enqueue(null)
    }
}

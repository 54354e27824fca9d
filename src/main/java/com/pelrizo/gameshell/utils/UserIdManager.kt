package com.pelrizo.gameshell.utils

import android.content.Context

import com.pelrizo.gameshell.CustomApplication

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** The signed-in user's id, kept in the "user" preferences under "uid"; blank when signed out. */
object UserIdManager {
    /**
     * Read from the "user" preferences once, on first use. Nothing in this object writes the flow
     * after that.
     */
    private val uid: MutableStateFlow<String?> by lazy {
        MutableStateFlow(CustomApplication.app.getSharedPreferences("user", Context.MODE_PRIVATE).getString("uid", null))
    }

    /**
     * A missing uid gives "" in place of null.
     */
    fun getUid(): String = uid.value ?: ""

    fun uidFlow(): StateFlow<String?> = uid
}

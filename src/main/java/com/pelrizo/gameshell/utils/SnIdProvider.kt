/*
 * Reads the Android id through AppInfo on every call with no caching, and turns a null result into
 * "".
 */
package com.pelrizo.gameshell.utils

import com.pelrizo.gameshell.CustomApplication
import com.pelrizo.support.utils.utils.AppInfo

/** The device id sent as sndid: the system's Android id, or "" where it cannot be read. */
object SnIdProvider {
    fun getSndid(): String = AppInfo.getAndroidId(CustomApplication.app) ?: ""
}

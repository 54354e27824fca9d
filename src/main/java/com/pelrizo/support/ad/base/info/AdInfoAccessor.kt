/*
 * Builds an AdInfoModel from the seven getters applied to ad and stores it through
 * AdMaterialManager. The readDeclaredField family lets an implementation reach fields that a
 * network's ad object does not expose. All of them share readField, which climbs a fixed number of
 * parent classes before looking the field up.
 */
package com.pelrizo.support.ad.base.info

import com.pelrizo.support.ad.base.model.AdInfoModel
import com.pelrizo.support.adp.ad.AdMaterialManager

/**
 * Reads what an ad network's ad object tells of the advertised app, and keeps it as ad material.
 */
interface AdInfoAccessor {
    val ad: Any?
    val adId: String
    val adFormType: AdFormType
    val sourceType: AdSourceType

    fun getAdName(ad: Any?): String
    fun getAdIcon(ad: Any?): String
    fun getAdCompany(ad: Any?): String
    fun getAdBundle(ad: Any?): String
    fun getAdDesc(ad: Any?): String
    fun getAdVersion(ad: Any?): String
    fun getAdDownloadUrl(ad: Any?): String

    /**
     * Built anew on every read, so each access calls all seven getters again.
     */
    val adInfoModel: AdInfoModel
        get() = AdInfoModel(adId, adFormType, sourceType, getAdName(ad), getAdIcon(ad), getAdCompany(ad),
            getAdBundle(ad), getAdDesc(ad), getAdVersion(ad), getAdDownloadUrl(ad))

    /** Keeps this ad's material with AdMaterialManager. */
    fun insertAdMaterialDb() {
        // Stores the model as ad looks at the moment of the call.
        AdMaterialManager.INSTANCE.insert(adInfoModel)
    }

    /** Records where this ad's video was saved. */
    fun updateSavePath(savePath: String?) {
        AdMaterialManager.INSTANCE.updateSavePath(adId, savePath)
    }

    /** The field named key declared by the class of target itself. */
    fun <T : Any> readDeclaredField(key: String, target: Any?): T? = readField(key, target, 0)

    /** The field named key declared by the parent class of target's class. */
    fun <T : Any> readDeclaredFieldUp1(key: String, target: Any?): T? = readField(key, target, 1)

    /** The same, two classes up. */
    fun <T : Any> readDeclaredFieldUp2(key: String, target: Any?): T? = readField(key, target, 2)

    /** The same, three classes up. */
    fun <T : Any> readDeclaredFieldUp3(key: String, target: Any?): T? = readField(key, target, 3)

    /** The same, four classes up. */
    fun <T : Any> readDeclaredFieldUp4(key: String, target: Any?): T? = readField(key, target, 4)

    /** The same, five classes up. */
    fun <T : Any> readDeclaredFieldUp5(key: String, target: Any?): T? = readField(key, target, 5)

    /** The same, six classes up. */
    fun <T : Any> readDeclaredFieldUp6(key: String, target: Any?): T? = readField(key, target, 6)
}

/** Null when target is null or the class or the field is missing. */
@Suppress("UNCHECKED_CAST")
private fun <T : Any> readField(key: String, target: Any?, levelsUp: Int): T? = runCatching {
    // target!! throws on null, and runCatching turns that into a null result.
    var type: Class<*> = target!!.javaClass
    // Climbs levelsUp parent classes; for C extends B extends A, 2 ends at A. Climbing past Object
    // leaves no class, so the lookup throws and the result is null.
    repeat(levelsUp) { type = type.superclass }
    // getDeclaredField sees only that exact class's own fields, private ones included, and
    // setAccessible lets a private one be read. The cast is unchecked, so a wrong T is not caught
    // here but where the caller uses the value.
    type.getDeclaredField(key).apply { isAccessible = true }.get(target) as T?
}.getOrNull()

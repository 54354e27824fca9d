/*
 * Wraps a rewarded ad object, whose source defaults to KS, and reads display and report fields out
 * of it by name through AdFieldReader. The constructor caches the first entry of the ad template's
 * adInfoList in adInfo. The getters then read nested objects from that cached entry: adBaseInfo,
 * adConversionInfo, or the first material feature. Each getter catches exceptions and falls back
 * to an empty string. adInfo is a public var, so reassigning it changes what those getters return.
 * rewardReport collects all these values, picks a download or browser action type, and sends them
 * in a single uploadAdReport call.
 */
package com.pelrizo.support.adp.videocache.reward

import android.annotation.SuppressLint
import com.pelrizo.support.ad.base.AdReportType
import com.pelrizo.support.ad.base.info.AdFormType
import com.pelrizo.support.ad.base.info.AdInfoAccessor
import com.pelrizo.support.ad.base.info.AdSourceType
import com.pelrizo.support.ad.base.model.AdInfoModel
import com.pelrizo.support.adp.AdpManager
import com.pelrizo.support.adp.api.AdpService
import com.pelrizo.support.data.ApiClient

/**
 * 激励广告包装类
 */
class RewardAdWrapper(
    override val ad: Any?,
    override val adId: String,
    override val adFormType: AdFormType = AdFormType.REWARD,
    override val sourceType: AdSourceType = AdSourceType.KS
) : AdInfoAccessor {

    // 广告信息
    var adInfo: Any? = null

    init {
        // A null ad, a missing mAdTemplate, an empty list or any exception (including a failed
        // cast to List) leaves adInfo null. The getters below then return "".
        runCatching {
            ad?.let {
                AdFieldReader.readField("mAdTemplate", it)?.let { adTemplate ->
                    @Suppress("UNCHECKED_CAST")
                    val list = AdFieldReader.readField("adInfoList", adTemplate) as List<Any>
                    if (list.isNotEmpty()) {
                        // Only the first entry is kept; any later entries in adInfoList are never
                        // read.
                        adInfo = list[0]
                    }
                }
            }
        }
    }

    // ============ KS广告 ============

    // 素材对应 key
    private fun getKSMaterialInfo(): Any? {
        // Looks up adMaterialInfo, then its materialFeatureList, and returns the first element.
        // Because runCatching is inline, the return inside it exits this function directly.
        runCatching {
            adInfo?.let { adInfo ->
                AdFieldReader.readField("adMaterialInfo", adInfo)?.let { materialInfo ->
                    @Suppress("UNCHECKED_CAST")
                    val list = AdFieldReader.readField("materialFeatureList", materialInfo) as List<Any>
                    if (list.isNotEmpty()) {
                        return list[0]
                    }
                }
            }
        }
        // The fallback is "" rather than null, so callers using ?.let still enter their block on
        // this path.
        return ""
    }

    /**
     * The ad parameter is not read; the value comes from the cached adInfo. The same holds for
     * every getter below.
     */
    override fun getAdName(ad: Any?): String {
        // Any exception thrown while reading the fields is swallowed here and ends in the ""
        // below.
        runCatching {
            adInfo?.let { adInfo ->
                return AdFieldReader.readField("adBaseInfo", adInfo)?.let {
                    // An absent appName gives "", not the text "null"; so do the sibling getters.
                    AdFieldReader.readField("appName", it)?.toString()
                } ?: ""
            }
        }
        // Reached only when adInfo is null or an exception was caught.
        return ""
    }

    /**
     * Reads appIconUrl from the same adBaseInfo object that getAdName uses.
     */
    override fun getAdIcon(ad: Any?): String {
        runCatching {
            adInfo?.let { adInfo ->
                return AdFieldReader.readField("adBaseInfo", adInfo)?.let {
                    AdFieldReader.readField("appIconUrl", it)?.toString()
                } ?: ""
            }
        }
        return ""
    }

    override fun getAdCompany(ad: Any?): String {
        runCatching {
            adInfo?.let { adInfo ->
                return AdFieldReader.readField("adBaseInfo", adInfo)?.let {
                    AdFieldReader.readField("corporationName", it)?.toString()
                } ?: ""
            }
        }
        return ""
    }

    /**
     * The package name also drives getKSAdType and the action type chosen in rewardReport.
     */
    override fun getAdBundle(ad: Any?): String {
        runCatching {
            adInfo?.let { adInfo ->
                return AdFieldReader.readField("adBaseInfo", adInfo)?.let {
                    AdFieldReader.readField("appPackageName", it)?.toString()
                } ?: ""
            }
        }
        return ""
    }

    override fun getAdDesc(ad: Any?): String {
        runCatching {
            adInfo?.let { adInfo ->
                return AdFieldReader.readField("adBaseInfo", adInfo)?.let {
                    AdFieldReader.readField("adDescription", it)?.toString()
                } ?: ""
            }
        }
        return ""
    }

    val adScheme: String
        get() {
            runCatching {
                adInfo?.let { }
            }
            return ""
        }

    override fun getAdVersion(ad: Any?): String {
        runCatching {
            adInfo?.let { adInfo ->
                return AdFieldReader.readField("adBaseInfo", adInfo)?.let {
                    AdFieldReader.readField("appVersion", it)?.toString()
                } ?: ""
            }
        }
        return ""
    }

    /**
     * Unlike the other getters, this one reads from adConversionInfo instead of adBaseInfo.
     */
    override fun getAdDownloadUrl(ad: Any?): String {
        runCatching {
            adInfo?.let { adInfo ->
                return AdFieldReader.readField("adConversionInfo", adInfo)?.let {
                    AdFieldReader.readField("appDownloadUrl", it)?.toString()
                } ?: ""
            }
        }
        return ""
    }

    /**
     * Gives materialUrl from the first material feature found by getKSMaterialInfo, or "" if
     * anything along the way is missing or throws.
     */
    val adMaterial: String
        get() {
            runCatching {
                adInfo?.let {
                    getKSMaterialInfo()?.let { info ->
                        return AdFieldReader.readField("materialUrl", info)
                            ?.toString() ?: ""
                    }
                }
            }
            return ""
        }

    /**
     * Gives coverUrl from the same first material feature that adMaterial uses.
     */
    val adH5: String
        @SuppressLint("SuspiciousIndentation")
        get() {
            runCatching {
                adInfo?.let {
                    getKSMaterialInfo()?.let { info ->
                        return AdFieldReader.readField("coverUrl", info)
                            ?.toString() ?: ""
                    }
                }
            }
            return ""
        }

    // 应用包名与版本均为空时返回 3，否则返回 4
    fun getKSAdType(): Int {
        // With no ad object, the result is 4 and no fields are read.
        if (ad == null) {
            return 4
        }
        // A missing field reads as "", so the result is 3 when both are missing or blank.
        return if (getAdBundle(ad).isBlank() && getAdVersion(ad).isBlank()) 3 else 4
    }

    // 创建广告数据模型
    override val adInfoModel: AdInfoModel
        get() = super.adInfoModel

    /**
     * This override and the ones below only forward to AdInfoAccessor's default bodies. The
     * super<AdInfoAccessor> qualifier names which supertype's implementation runs.
     */
    override fun insertAdMaterialDb() {
        super<AdInfoAccessor>.insertAdMaterialDb()
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : Any> readDeclaredFieldUp1(key: String, target: Any?): T? {
        return super<AdInfoAccessor>.readDeclaredFieldUp1(key, target)
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : Any> readDeclaredFieldUp5(key: String, target: Any?): T? {
        return super<AdInfoAccessor>.readDeclaredFieldUp5(key, target)
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : Any> readDeclaredFieldUp6(key: String, target: Any?): T? {
        return super<AdInfoAccessor>.readDeclaredFieldUp6(key, target)
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : Any> readDeclaredFieldUp2(key: String, target: Any?): T? {
        return super<AdInfoAccessor>.readDeclaredFieldUp2(key, target)
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : Any> readDeclaredFieldUp3(key: String, target: Any?): T? {
        return super<AdInfoAccessor>.readDeclaredFieldUp3(key, target)
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : Any> readDeclaredFieldUp4(key: String, target: Any?): T? {
        return super<AdInfoAccessor>.readDeclaredFieldUp4(key, target)
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : Any> readDeclaredField(key: String, target: Any?): T? {
        return super<AdInfoAccessor>.readDeclaredField(key, target)
    }

    /**
     * Forwards the save path to the default implementation unchanged.
     */
    override fun updateSavePath(savePath: String?) {
        super<AdInfoAccessor>.updateSavePath(savePath)
    }

    // 上报 action , videoPath, adMaterial
    fun rewardReport(
        action: String,
        videoPath: String?,
        showStyle: String?
    ) {
        // Every field is read once here so the values passed to the upload call line up with its
        // positional parameters.
        val adCompany = getAdCompany(ad)
        val adVersion = getAdVersion(ad)
        val adBundle = getAdBundle(ad)
        val adName = getAdName(ad)
        val adDesc = getAdDesc(ad)
        val adH5 = adH5
        val adDownloadUrl = getAdDownloadUrl(ad)
        val adMaterial = adMaterial
        val adScheme = adScheme
        // The reported app id is the package name of the app held by AdpManager.INSTANCE, not
        // anything read from the ad.
        val realAppId = AdpManager.INSTANCE.app.packageName
        // Download type needs both the bundle and the download URL to be non-empty. For example,
        // bundle "com.a" with URL "" gives TYPE_APP_BROWSER. This test uses isNotEmpty, so a
        // whitespace-only bundle counts here, whereas getKSAdType treats it as blank.
        val actType =
            if (getAdBundle(ad).isNotEmpty() && getAdDownloadUrl(ad).isNotEmpty()) {
                AdReportType.TYPE_APP_DOWNLOAD
            } else {
                AdReportType.TYPE_APP_BROWSER
            }
        // With the default constructor argument, this is the value of AdSourceType.KS.
        val adSource = sourceType.value
        // A service is created on every report call rather than kept in a field.
        val service = ApiClient.createService(AdpService::class.java)
        // adId is sent both as adKey and as siteSet; the arguments go by position.
        service.uploadAdReport(
            adId,
            showStyle,
            adSource,
            adId,
            action,
            actType.value.toString(),
            realAppId,
            1,
            adDesc,
            adMaterial,
            adScheme,
            adDownloadUrl,
            adH5,
            adName,
            adBundle,
            adVersion,
            adCompany,
            videoPath,
        ).enqueue(null)
    }
}

/*
 * Connects app startup to the ad configuration layer and decides what happens each time the app
 * comes back to the foreground. initAdSdk registers ActivityLifecycleTracker and gives AdpManager
 * a config whose listener is AppForegroundListener. After privacy consent, that listener starts
 * uid observation, reporting and refreshes, schedules a delayed id collection on mainHandler, and
 * may open the splash ad. collectIds fills a map of ids and hands it to reportEvent, which sends
 * it through MainApi.tick. UserStore.appBackgroundTime is the shared state: the background
 * callback writes it and the foreground check reads it.
 */
package com.pelrizo.gameshell

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import cn.shuzilm.core.Main

import com.bytedance.sdk.openadsdk.stub.activity.Stub_Activity
import com.bytedance.sdk.openadsdk.stub.activity.Stub_SingleTask_Activity
import com.bytedance.sdk.openadsdk.stub.activity.Stub_SingleTask_Activity_T
import com.bytedance.sdk.openadsdk.stub.activity.Stub_Standard_Activity
import com.bytedance.sdk.openadsdk.stub.activity.Stub_Standard_Activity_T
import com.bytedance.sdk.openadsdk.stub.activity.Stub_Standard_Landscape_Activity
import com.bytedance.sdk.openadsdk.stub.activity.Stub_Standard_Portrait_Activity
import com.kwad.sdk.api.proxy.app.AdWebViewActivity
import com.kwad.sdk.api.proxy.app.FeedDownloadActivity
import com.kwad.sdk.api.proxy.app.KSRewardLandScapeVideoActivity
import com.kwad.sdk.api.proxy.app.KsFullScreenLandScapeVideoActivity
import com.kwad.sdk.api.proxy.app.KsFullScreenVideoActivity
import com.kwad.sdk.api.proxy.app.KsRewardVideoActivity
import com.qq.e.ads.ADActivity
import com.qq.e.ads.LandscapeADActivity
import com.qq.e.ads.PortraitADActivity
import com.qq.e.ads.RewardvideoLandscapeADActivity
import com.qq.e.ads.RewardvideoPortraitADActivity
import com.pelrizo.gameshell.activity.LauncherActivity
import com.pelrizo.gameshell.activity.SplashAdActivity
import com.pelrizo.gameshell.api.MainApi
import com.pelrizo.gameshell.common.AdClickConfigReader
import com.pelrizo.gameshell.event.AppForegroundEvent
import com.pelrizo.gameshell.manager.ShellManager
import com.pelrizo.gameshell.utils.DeviceIdManager
import com.pelrizo.gameshell.utils.DeviceInfoManager
import com.pelrizo.gameshell.utils.SnIdProvider
import com.pelrizo.gameshell.utils.StartupReporter
import com.pelrizo.gameshell.utils.TdIdManager
import com.pelrizo.gameshell.utils.UidObserver
import com.pelrizo.gameshell.utils.UserIdManager
import com.pelrizo.gameshell.utils.splash.SplashManager
import com.pelrizo.gameshell.widget.FloatWindow
import com.pelrizo.support.ad.business.manager.AdBusinessManager
import com.pelrizo.support.adp.AdpManager
import com.pelrizo.support.adp.callback.AppStateListener
import com.pelrizo.support.adp.store.UserStore
import com.pelrizo.support.data.ApiClient
import com.pelrizo.support.data.PayloadEncoder
import com.pelrizo.support.privacy.PrivacyManager
import com.pelrizo.support.utils.utils.AppInfo
import com.pelrizo.support.utils.utils.LifecycleUtils
import com.pelrizo.support.utils.utils.Logger

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

import java.net.URLEncoder

/**
 * App 初始化帮助类
 */
object AppInitHelper {
    /**
     * Bound to the main looper, so the delayed id collection runs on the main thread whichever
     * thread delivers the foreground callback.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    // 在线参数中的延迟时间，缺失或无效时为 6000 毫秒
    private val delayMillis: Long
        get() {
            // runCatching absorbs the NumberFormatException from toLong, so "abc" falls through to
            // the default while "3000" yields 3000.
            runCatching {
                // runCatching and let are inline, so the return inside them exits the getter
                // directly; a null or blank value skips it and reaches the default.
                AdClickConfigReader.getStoredString("fk_data_update_delay")?.let {
                    if (!it.isBlank()) {
                        return it.toLong()
                    }
                }
            }
            return 6000L
        }

    /**
     * Builds one map of ids for a single report; the map is captured by the query callback, so
     * values added there land in the same map that gets sent.
     */
    private fun collectIds() {
        val map = mutableMapOf<String, String>()

        map["tddid"] = TdIdManager.getTddid()

        map["sndid"] = SnIdProvider.getSndid()

        map["smsid"] = DeviceIdManager.getSmsid()

        // If reading or encoding the IMEI throws, oiid is simply left out; a null encoder result
        // becomes an empty string before UTF-8 URL encoding.
        runCatching {
            val imei: String = AppInfo.getImei(CustomApplication.app)
            map["oiid"] = URLEncoder.encode(PayloadEncoder.encode(imei) ?: "", "UTF-8")
        }

        // 获取到 smdid 后在回调中上报；调用失败时直接上报
        val queryResult = runCatching {
            // The report here happens only when the callback runs, and smdid is added only when
            // the id is non-null; if getQueryID returns without ever calling back, this path sends
            // nothing.
            Main.getQueryID(CustomApplication.app, AppInfo.getChannel(CustomApplication.app), "appForeground", 1) { id ->
                id?.let { map["smdid"] = it }

                reportEvent(map)
            }
        }

        // Only a thrown exception takes this direct path, so a normal return never reports twice
        // from this method.
        if (queryResult.exceptionOrNull() != null) {
            reportEvent(map)
        }
    }

    /**
     * Creates a new MainApi service on every call and sends the package name with the id map; no
     * callback is passed, so nothing here inspects the response or a failure.
     */
    private fun reportEvent(map: MutableMap<String, String>) {
        Logger.info("FFKK唤醒上报")
        ApiClient.createService(MainApi::class.java)
            .tick(CustomApplication.app.packageName, map).enqueue(null)
    }

    /**
     * The tracker is registered before the config is applied. uid and smdid are lambdas, so their
     * current values are read each time the config uses them, not fixed at init.
     */
    fun initAdSdk(application: Application) {
        registerLifecycle(application)
        AdpManager.INSTANCE.initConfig(application, AdpManager.Config().apply {
            isDebug = CustomApplication.isDebug
            uid = { UserIdManager.getUid() }
            smdid = { DeviceIdManager.getSmdid() }
            onlineParamsGroupKey = "tomhpsj"
            ignoreActivity = mutableListOf(LauncherActivity::class.java.name)
            listener = AppForegroundListener()
        })
    }

    /**
     * Each call registers another tracker instance, so calling this and then initAdSdk would
     * install two.
     */
    fun registerLifecycle(application: Application) {
        application.registerActivityLifecycleCallbacks(ActivityLifecycleTracker())
    }

    /**
     * Receives the app state changes from AdpManager; the background time it records drives the
     * splash decision on the next foreground.
     */
    private class AppForegroundListener : AppStateListener {
        override fun onAppBackground() {
            UserStore.appBackgroundTime = System.currentTimeMillis()
        }

        override fun onAppForeground(activity: Activity?) {
            // 用户未同意隐私协议时不执行后续任务
            if (!PrivacyManager.isAgreed(CustomApplication.app)) {
                return
            }

            // Launches a new GlobalScope collector on every foreground, not tied to any lifecycle;
            // catch turns an upstream error into a null emission, and each non-blank uid calls
            // onUidReceived.
            GlobalScope.launch {
                UserIdManager.uidFlow().catch { emit(null) }.collect {
                    if (!it.isNullOrBlank()) {
                        UidObserver.onUidReceived()
                    }
                }
            }
            StartupReporter.report()

            EventBus.getDefault().post(AppForegroundEvent())

            DeviceInfoManager.init()

            // Integer division, so a delay of 6500 ms is logged as 6s.
            Logger.info("FFKK回到前台准备在" + AppInitHelper.delayMillis / 1000 + "s后开始初始化")
            DeviceIdManager.refresh()
            // The getter is read again here, so the stored value is parsed a second time. The
            // tddid fetch runs first and collectIds only in its callback, so the map is built
            // after that fetch completes.
            AppInitHelper.mainHandler.postDelayed({
                TdIdManager.fetch { AppInitHelper.collectIds() }
            }, AppInitHelper.delayMillis)
            ShellManager.refresh()
            AdBusinessManager.onForeground()
            // 不在广告页面且在后台超过 10 分钟时，展示开屏广告
            if (
                activity !is SplashAdActivity &&
                activity !is Stub_Activity &&
                activity !is Stub_SingleTask_Activity &&
                activity !is Stub_SingleTask_Activity_T &&
                activity !is Stub_Standard_Activity &&
                activity !is Stub_Standard_Activity_T &&
                activity !is Stub_Standard_Landscape_Activity &&
                activity !is Stub_Standard_Portrait_Activity &&
                activity !is ADActivity &&
                activity !is PortraitADActivity &&
                activity !is LandscapeADActivity &&
                activity !is RewardvideoPortraitADActivity &&
                activity !is RewardvideoLandscapeADActivity &&
                activity !is AdWebViewActivity &&
                activity !is KsFullScreenVideoActivity &&
                activity !is KsFullScreenLandScapeVideoActivity &&
                activity !is KsRewardVideoActivity &&
                activity !is KSRewardLandScapeVideoActivity &&
                activity !is FeedDownloadActivity &&
                System.currentTimeMillis() - UserStore.appBackgroundTime > 10 * 60 * 1000
            ) {
                // Reached only for a non-ad activity (or null, since null passes every !is check)
                // after more than 600000 ms in the background; for example, backgrounding at t and
                // returning at t+600001 qualifies, while returning exactly at t+600000 does not.
                if (LifecycleUtils.isActivityDestroyed(activity)) {
                    return
                }
                // A further gate from SplashManager; returning here leaves the current screen as
                // it is.
                if (!SplashManager.canShowSplash()) {
                    return
                }
                // Started from the foreground activity's own context; a null activity starts
                // nothing because of the safe call.
                activity?.startActivity(Intent(activity, SplashAdActivity::class.java))
            }
        }
    }

    /**
     * Acts only on resume; every other lifecycle callback does nothing.
     */
    private class ActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

        override fun onActivityStarted(activity: Activity) = Unit

        /**
         * Matches exact class names, so subclasses of these ad activities are not matched, unlike
         * the is checks in the foreground listener.
         */
        override fun onActivityResumed(activity: Activity) {
            // 穿山甲广告页面
            if (activity.javaClass.name == Stub_Activity::class.java.name ||
                activity.javaClass.name == Stub_SingleTask_Activity::class.java.name ||
                activity.javaClass.name == Stub_SingleTask_Activity_T::class.java.name ||
                activity.javaClass.name == Stub_Standard_Activity::class.java.name ||
                activity.javaClass.name == Stub_Standard_Activity_T::class.java.name ||
                activity.javaClass.name == Stub_Standard_Landscape_Activity::class.java.name ||
                activity.javaClass.name == Stub_Standard_Portrait_Activity::class.java.name) {
                FloatWindow.remove(activity)
            }
            // 广点通广告页面
            if (activity.javaClass.name == RewardvideoPortraitADActivity::class.java.name ||
                activity.javaClass.name == RewardvideoLandscapeADActivity::class.java.name ||
                activity.javaClass.name == PortraitADActivity::class.java.name) {
                // Only these three classes are matched in this group; the other ad activities
                // excluded by the foreground check are not listed here.
                FloatWindow.remove(activity)
            }
            // 快手广告页面
            if (activity.javaClass.name == KsFullScreenVideoActivity::class.java.name ||
                activity.javaClass.name == KsFullScreenLandScapeVideoActivity::class.java.name ||
                activity.javaClass.name == FeedDownloadActivity::class.java.name ||
                activity.javaClass.name == KsRewardVideoActivity::class.java.name ||
                activity.javaClass.name == KSRewardLandScapeVideoActivity::class.java.name) {
                // The same removal as in the other groups, applied to the remaining listed ad
                // activity classes.
                FloatWindow.remove(activity)
            }
        }

        override fun onActivityPaused(activity: Activity) = Unit

        override fun onActivityStopped(activity: Activity) = Unit

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

        override fun onActivityDestroyed(activity: Activity) = Unit
    }
}

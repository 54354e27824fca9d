/*
 * Keeps an ordered list of video ad models loaded in the background and hands out a ready one when
 * asked. initVideoAdData or updateVideoAdData fills listVideo and sets the last model aside as a
 * reveal fallback, then loadVideoAd walks the list in groups through loadAllVideoAd. The walk
 * stops early once enough earlier entries are loaded and usable, and LoadCallback reports progress
 * to the host. showVideo returns the first loaded model that shows, or else starts a reload or
 * falls back to the reveal model. Main-looper timers drive a 30-second poll while the page is
 * resumed, a refresh after AdCacheStats.adRefreshInterval, and a two-minute fallback that settles
 * firstLoadEnd.
 */
package com.pelrizo.support.adp.videocache

import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.pelrizo.support.adp.AdpManager
import com.pelrizo.support.adp.config.OnlineConfig
import com.pelrizo.support.adp.callback.AdListener
import com.pelrizo.support.utils.utils.AppInfo

/**
 * The loadVideoAd lambda parameter is also named callBack and hides this property, so host
 * notifications inside that method go through this.callBack.
 */
internal class VideoNormalTask(val callBack: LoadCallback) {
    private val listVideo = ArrayList<VideoAdModel>()
    /**
     * Filled only when the incoming list has two or more models; showVideo serves it only while
     * AdCacheStats.isCanLoadedReveal is true.
     */
    private var revealVideoModel: VideoAdModel? = null
    /**
     * Set when showVideo hands out a model and cleared by that model's loadNewAd hook.
     */
    private var currentVideoModel: VideoAdModel? = null
    /**
     * Starts at 0, so the first time the reveal is unavailable, showVideo triggers a reload at
     * once; after that it reloads at most once per 180000 ms.
     */
    private var revealCountOutTime: Long = 0 //揭示计数过期时间
    private var taskHandler = Handler(Looper.getMainLooper())
    private var defaultCDHandler = Handler(Looper.getMainLooper())
    /**
     * Only used as a multiplier in onResume: 20000 * 90 = 1,800,000 ms, i.e. 30 minutes.
     */
    private val maxLoadTime: Long = 20000
    private var updateCDTime: Long = 0 //更新缓存cd
    /**
     * Cleared when a pass starts and set again in the pass's completion block, so overlapping
     * calls to loadVideoAd are dropped.
     */
    private var canLoadAd = true //为false时表示正在加载，不再重复发起加载
    var firstLoadEnd = false
    private var isLoading = false
    /**
     * Reset to 0 when a pass starts and on every exit path of loadAllVideoAd.
     */
    private var countLoadedAd: Int = 0

    /**
     * 获取缓存最大数量
     */
    fun getAllCacheCount(): Int {
        // Tries the version-specific key, then the generic key, then falls back to 20. A blank
        // version value falls through to the generic key; a non-numeric value makes toInt throw,
        // and the catch returns 20.
        try {
            val version = AppInfo.getVersionName(AdpManager.INSTANCE.app)
            val key = "ad_cache_max_number_v1_$version"
            OnlineConfig.getOnlineParams(key)?.let {
                if (it.isNotBlank()) return it.toInt()
            }

            //默认值
            OnlineConfig.getOnlineParams("ad_cache_max_number_v1")
                ?.let { return if (it.isNotBlank()) it.toInt() else 20 }
                ?: return 20
        } catch (e: Throwable) {
            return 20
        }
    }

    /**
     * 获取分组档位数量
     */
    fun getGroupGearCount(): Int {
        // Same lookup order as getAllCacheCount with a default of 5; loadVideoAd uses the result
        // as the batch size.
        try {
            val version = AppInfo.getVersionName(AdpManager.INSTANCE.app)
            val key = "ad_cache_first_number_v1_$version"
            OnlineConfig.getOnlineParams(key)?.let {
                if (it.isNotBlank()) return it.toInt()
            }

            //默认值
            OnlineConfig.getOnlineParams("ad_cache_first_number_v1")
                ?.let { return if (it.isNotBlank()) it.toInt() else 5 }
                ?: return 5
        } catch (e: Throwable) {
            return 5
        }
    }

    /**
     * 获取排在前面的已加载可用广告达到多少个时拦截后续加载
     */
    fun getLoadedCount(): Int {
        // Same lookup order with a default of 1; baseReqIntercept compares against this and
        // re-reads it for every loaded entry it counts.
        try {
            val version = AppInfo.getVersionName(AdpManager.INSTANCE.app)
            val key = "ad_cache_request_number_v1_$version"
            OnlineConfig.getOnlineParams(key)?.let {
                if (it.isNotBlank()) return it.toInt()
            }

            //默认值
            OnlineConfig.getOnlineParams("ad_cache_request_number_v1")
                ?.let { return if (it.isNotBlank()) it.toInt() else 1 }
                ?: return 1
        } catch (e: Throwable) {
            return 1
        }
    }

    /**
     * 绑定页面生命周期并初始化广告列表
     */
    fun initVideoAdData(activity: Activity, models: ArrayList<VideoAdModel>) {
        // Binding first means an already resumed activity starts polling right away, because the
        // lifecycle library replays the current state to a newly added observer.
        bindLifecycle(activity)
        //兜底保护
        Handler(Looper.getMainLooper()).postDelayed(fun() {
            if (!firstLoadEnd) {
                firstLoadEnd = true
                callBack.firstLoadEnd()
            }
            firstLoadEnd = true
        }, 2 * 60 * 1000)

        listVideo.clear()
        listVideo.addAll(models)
        // With [A, B, C] the list becomes [A, B] and C becomes the reveal; a single model stays in
        // the list and revealVideoModel keeps its earlier value.
        if (listVideo.size > 1) {
            revealVideoModel = listVideo.removeAt(listVideo.size - 1)
        }

        // If a pass is already running, loadVideoAd drops this lambda, and only the two-minute
        // fallback above will report firstLoadEnd.
        loadVideoAd {
            if (!firstLoadEnd) {
                firstLoadEnd = true
                callBack.firstLoadEnd()
            }
            firstLoadEnd = true
        }
    }

    /**
     * Replaces data only when the current list is empty and the new one is not; it neither binds
     * the lifecycle nor posts the two-minute fallback.
     */
    fun updateVideoAdData(models: ArrayList<VideoAdModel>) {
        if (listVideo.size < 1 && models.isNotEmpty()) {
            listVideo.clear()
            listVideo.addAll(models)
            if (listVideo.size > 1) {
                revealVideoModel = listVideo.removeAt(listVideo.size - 1)
            }

            loadVideoAd {
                if (!firstLoadEnd) {
                    firstLoadEnd = true
                    callBack.firstLoadEnd()
                }
                firstLoadEnd = true
            }
        }
    }


    /**
     * 加载缓存视频
     */
    internal fun loadVideoAd(updateCacheFirstEnd: Boolean = false, callBack: (() -> Unit)? = null) {
        if (!canLoadAd) {
            return
        }

        // An empty list finishes at once, without loadStart, loadEnd or a scheduled refresh.
        if (listVideo.isEmpty()) {
            callBack?.invoke()
            return
        }
        // A new pass makes the pending timed refresh redundant; startDefaultCacheCD reschedules it
        // when this pass ends.
        defaultCDHandler.removeCallbacksAndMessages(null) //刷新了，移除cd

        canLoadAd = false
        countLoadedAd = 0
        // loadAllVideoAd fills this with the entries that were unloaded and enabled when their
        // batch was queued; it is reported once the pass ends.
        var cacheInfo: ArrayList<VideoAdModel> = ArrayList() //本次需要预加载的视频

        isLoading = true
        this.callBack.loadStart()
        // Flags are reset before the caller's lambda runs, so that lambda may start another pass;
        // after it come the report, loadEnd and the refresh timer.
        loadAllVideoAd(cacheInfo, 0, getGroupGearCount()) {
            isLoading = false
            canLoadAd = true
            filterVideoCache()
            callBack?.invoke()
            firstLoadEnd = true
            this.callBack.uploadCacheAdInfo(
                null,
                cacheInfo,
                updateCacheFirstEnd
            ) //已全部请求完，上报加载情况

            this.callBack.loadEnd()
            startDefaultCacheCD() //cd
        }
    }

    private fun filterVideoCache() {
        var loadedCount = 0
        listVideo.forEach {
            if (it.isLoaded && it.isAvailable) {
                loadedCount++
                getAllCacheCount()
            }
        }
    }

    /**
     * Each loaded entry found resets the reveal count, and a loaded but unavailable entry marks
     * that a reload is needed; the first entry whose show() succeeds is returned with its hooks
     * attached.
     */
    fun showVideo(listener: AdListener): VideoAdModel? {
        var shouldStartLoading = false
        var loadedButNotShow = false
        for (item in listVideo) {
            if (item.isLoaded) {
                //在有真正的视频资源请求时，先更新一下数据
                AdCacheStats.resetRevealCount()
                if (!item.isAvailable) shouldStartLoading = true
                if (item.show()) {
                    currentVideoModel = item
                    item.listener = listener
                    item.successAd = {
                        AdCacheStats.loadAllSuccess()
                        this.callBack.uploadCacheAdInfo(item.adKey)
                    }
                    // Any load started here is dropped if a pass is already running, because of
                    // the canLoadAd guard.
                    item.loadNewAd = {
                        currentVideoModel = null
                        loadVideoAd()
                    }
                    return item
                } else {
                    loadedButNotShow = true
                }
            }
        }

        // While a pass runs, the reveal fallback is skipped and firstLoadEnd stays false until the
        // pass ends or 120000 ms pass.
        if (isLoading) { //已经开始加载，只是没加载好
            firstLoadEnd = false
            Handler(Looper.getMainLooper()).postDelayed(fun() {
                firstLoadEnd = true
            }, 2 * 60 * 1000)
            return null
        }

        // This branch returns null without trying the reveal; the loadedButNotShow branch below
        // reloads but still falls through to it.
        if (shouldStartLoading) { //已加载的广告不可用，重新开始加载
            firstLoadEnd = false
            Handler(Looper.getMainLooper()).postDelayed(fun() {
                firstLoadEnd = true
            }, 2 * 60 * 1000)
            loadVideoAd { firstLoadEnd = true }
            return null

        } else if (loadedButNotShow) { //已加载但展示失败，需要触发一下加载
            loadVideoAd()
        }

        if (AdCacheStats.isCanLoadedReveal) {
            revealVideoModel?.let { reveal ->
                currentVideoModel = reveal
                reveal.listener = listener
                // Plays the reveal through directPlay rather than show(), and the outcome is not
                // checked before it is returned.
                reveal.directPlay()
                reveal.successAd = {
                    AdCacheStats.loadRevealSuccess()
                    AdCacheStats.loadAllSuccess()
                    this.callBack.uploadCacheAdInfo(reveal.adKey)
                }
                reveal.loadNewAd = {
                    currentVideoModel = null
                    loadVideoAd()
                }
                return reveal

            }//使用兜底的揭示广告
        } else { //当前不可使用揭示广告
            // Example: the last stamp is at t and the call comes at t + 200000; since 200000 >
            // 180000, a reload starts and the stamp moves to now.
            if (System.currentTimeMillis() - revealCountOutTime > 180000L) { //超过3分钟，重新加载
                revealCountOutTime = System.currentTimeMillis()
                loadVideoAd()
                return null
            }
        }
        return null
    }

    /**
     * Unlike showVideo, this accepts only a loaded and available model, and it neither sets
     * currentVideoModel nor resets the reveal count.
     */
    fun showAssignVideo(videoCacheModel: VideoAdModel, listener: AdListener): VideoAdModel? {
        if (videoCacheModel.isLoaded && videoCacheModel.isAvailable) {
            // 尝试展示指定的广告
            if (videoCacheModel.show()) {
                videoCacheModel.listener = listener
                videoCacheModel.successAd = {
                    AdCacheStats.loadAllSuccess()
                    this.callBack.uploadCacheAdInfo(videoCacheModel.adKey)
                }
                videoCacheModel.loadNewAd = {
                    loadVideoAd()
                }
                return videoCacheModel
            }
        }
        return null
    }

    /**
     * 启动加载任务轮询。
     * 跟随activity声明周期
     */
    private fun bindLifecycle(activity: Activity) {
        // An activity that is not a LifecycleOwner gets no observer, so no polling runs and
        // updateCDTime stays 0.
        if (activity is LifecycleOwner) {
            activity.lifecycle.addObserver(object : LifecycleObserver {
                @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
                fun onCreate() {
                    updateCDTime = System.currentTimeMillis()
                }

                @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                fun onPause() {
                    // Pausing stamps the time that onResume compares against and stops the poll.
                    updateCDTime = System.currentTimeMillis()
                    taskHandler.removeCallbacksAndMessages(null)
                }

                @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
                fun onResume() {
                    // After more than 30 minutes since the last create or pause, a full reload
                    // starts; the poll restarts either way.
                    if (System.currentTimeMillis() - updateCDTime > maxLoadTime * 90) {
                        loadVideoAd()
                    }
                    startLoadTask()
                }
            })
        }
    }

    /**
     * 启动加载任务轮询。
     * 若常规缓存没填满，则继续填充
     */
    private fun startLoadTask() {
        // Removing first keeps a single pending tick; each tick re-posts itself every 30000 ms
        // until onPause or onDestory clears taskHandler.
        taskHandler.removeCallbacksAndMessages(null)
        taskHandler.postDelayed(timeRunnable@{
            var count = 0
            for (item in listVideo) {
                if (item.isLoaded && item.isAvailable) {
                    count += 1
                }
            }

            // The poll reloads only when no entry is loaded and available.
            if (count < 1) {
                loadVideoAd()
            }

            startLoadTask()
        }, 30 * 1000)
    }

    /**
     * 有可用缓存时，在默认cd后再刷新一次常规缓存
     */
    private fun startDefaultCacheCD() {
        var count = 0
        for (item in listVideo) {
            // Only idle, usable entries count; with none, no refresh is scheduled. With an
            // adRefreshInterval of 60, the delay is 60000 ms.
            if (item.isLoaded && item.isAvailable && !item.isPlaying()) {
                count += 1
            }
        }

        if (count > 0) {
            defaultCDHandler.removeCallbacksAndMessages(null)
            defaultCDHandler.postDelayed({
                loadVideoAd()
            }, AdCacheStats.adRefreshInterval * 1000L)
        }
    }

    /**
     * 批量加载可用的广告
     *
     * 该方法按批次递归地遍历视频列表，每批加载batchSize个视频广告。
     * 在加载每批之前会检查是否需要拦截本次加载。
     * 当所有广告加载完成或被拦截时，执行完成回调，如果存在的话。
     *
     * @param cacheInfo 本次需要加载的缓存信息列表
     * @param start 当前处理的视频索引
     * @param batchSize 每批加载的数量
     * @param callBack 加载完成后的回调函数，可选
     */
    private fun loadAllVideoAd(cacheInfo: MutableList<VideoAdModel>, start: Int, batchSize:Int, callBack: (() -> Unit)? = null) {
        //广告已加载完毕，无需继续加载
        if (countLoadedAd >= listVideo.size) {
            // Every exit path resets the counter and invokes the completion once, which is what
            // releases canLoadAd in loadVideoAd.
            countLoadedAd = 0
            callBack?.invoke()
            return
        }

        //已经遍历到最后一个了，就可以回调了
        if (start > listVideo.size - 1) {
            countLoadedAd = 0
            callBack?.invoke()
            return
        }

        //检测都没有资格缓存广告，则终止缓存本次广告
        if (baseReqIntercept(listVideo[start])) {
            countLoadedAd = 0
            callBack?.invoke()
            return
        }

        //加载下一批任务
        var forTo = start + batchSize
        // Example with 12 models and batch 5: batches run over 0 to 4 and 5 to 9; at start 10,
        // forTo is 15, so it is capped to 12; the next start, 15, ends the pass.
        if (!(forTo <= listVideo.size - 1)) {
            forTo = listVideo.size
        }

        val multiVideoLoader = MultiVideoLoader()
        for (idx in start until forTo) {
            if (idx > listVideo.size - 1) return
            multiVideoLoader.put(listVideo[idx])
            // Every model in range goes to the loader, but only the unloaded, enabled ones are
            // recorded for the report.
            if (!listVideo[idx].isLoaded && listVideo[idx].enable) {
                cacheInfo.add(listVideo[idx])
            }
        }

        // The next batch is queued from the loader's completion, so batches run one after another
        // rather than in parallel.
        multiVideoLoader.loadMultipleVideo { videoModels ->
            //保证与listVideo中的顺序一致
            videoModels?.sortWith(Comparator { item1, item2 -> listVideo.indexOf(item1) - listVideo.indexOf(item2) })

            //继续循环
            loadAllVideoAd(cacheInfo, start + batchSize, batchSize, callBack)
        }
    }

    /**
     * 广告拦截泳道
     *true 拦截
     *false 不拦截
     */
    private fun baseReqIntercept(videoAdModel: VideoAdModel): Boolean {
        // Example with a threshold of 1 and [A ready, B, C]: checking B finds A and returns true;
        // checking A breaks at once and returns false, so the first batch always loads.
        var loadedCount = 0
        for (item in listVideo) {
            if (videoAdModel == item) break
            if (item.isLoaded && item.isAvailable) {
                loadedCount += 1
                if (loadedCount >= getLoadedCount()) return true
            }
        }
        return false
    }

    private fun isLoadingVideo(): Boolean {
        return isLoading
    }

    /**
     * 对广告进行拦截的策略方法
     * 根据排在指定广告之前（含）的已加载且可用的广告数量来决定是否拦截广告。
     */
    private fun interceptCacheInStrategy(videoAdModel: VideoAdModel): Boolean {
        var loadedCount = 0
        for (item in listVideo) {
            if (item.isLoaded && item.isAvailable) {
                loadedCount += 1
                if (loadedCount >= getLoadedCount()) {
                    return true
                }
            }
            if (videoAdModel == item) {
                return false
            }
        }
        return false
    }

    /**
     * Clears the list and the poll only; a refresh that fires later finds the list empty and
     * returns without loading.
     */
    fun onDestory() {
        listVideo.clear()
        taskHandler.removeCallbacksAndMessages(null)
    }

    // 数量只从在线参数读取，设置不生效
    private fun setAllCacheCount(count: Int) {}

    private fun setGroupGearCount(count: Int) {}

    private fun setLoadedCount(count: Int) {}

    /**
     * loadStart and loadEnd bracket each non-empty pass; uploadCacheAdInfo gets a null key plus
     * cacheInfo at the end of a pass, and only an adKey when a shown ad succeeds.
     */
    interface LoadCallback {
        fun firstLoadEnd()
        fun loadStart()
        fun loadEnd()
        fun uploadCacheAdInfo(adKey: String?, cacheInfo: List<VideoAdModel>? = null, updateCacheFirstEnd:Boolean = false)
    }
}

/*
 * Keeps a pool of video ad models filled by loading them in batches on the main thread and
 * reporting progress through LoadCallback. initVideoAdData or updateVideoAdData fill the list and
 * call startTask, which loads one batch after another, retrying after getIntervalTime seconds,
 * until some model is loaded, available and not playing. It then reports through loadEnd and
 * uploadCacheAdInfo and starts a refresh timer that calls loadDefaultAd, which loops the same way.
 * Both loops share currentIndex, tempList and canLoadAd, and isLooper keeps loadDefaultAd idle
 * while startTask is looping.
 */
package com.pelrizo.support.adp.videocache

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.pelrizo.support.adp.AdpManager
import com.pelrizo.support.adp.config.OnlineConfig
import com.pelrizo.support.adp.callback.AdListener
import com.pelrizo.support.utils.utils.AppInfo

class VideoAdLoader(
    val callBack: LoadCallback,
) {
    private val listVideo = ArrayList<VideoAdModel>()
    /**
     * Each loop has its own main-thread handler, so removeCallbacksAndMessages(null) on one
     * cancels that loop's pending retry without touching the others.
     */
    private val taskHandler = Handler(Looper.getMainLooper())
    private val defaultTaskHandler = Handler(Looper.getMainLooper())
    private val defaultCDHandler = Handler(Looper.getMainLooper())
    var currentVideoModel: VideoAdModel? = null
    /**
     * Start of the next batch in listVideo. It goes back to 0 once a pass ends or a ready model is
     * found.
     */
    private var currentIndex: Int = 0
    /**
     * Collects the models in each batch that were not yet loaded and were enabled. It is reported
     * through uploadCacheAdInfo and then cleared.
     */
    private val tempList: MutableList<VideoAdModel> = ArrayList<VideoAdModel>()
    private val maxLoadTime: Long = 20000


    /**
     * 每轮按 getSingleLoadCount() 拉取一批, 全部拉取完后上报并从头开始
     */
    private fun loadAllVideoAd(list: MutableList<VideoAdModel>, onFinish: () -> Unit) {
        if (currentIndex > listVideo.size - 1) {
            callBack.uploadCacheAdInfo(albumId = null, videos = list)
            list.clear()
            currentIndex = 0
        }
        // The last batch is cut to what remains. With 5 models and a count of 3: at index 0, 3 > 4
        // is false, so indices 0..2 load; at index 3, 6 > 4, so 2 load (indices 3 and 4).
        val loadNum = if (currentIndex + getSingleLoadCount() > listVideo.size - 1) {
            listVideo.size - currentIndex
        } else {
            getSingleLoadCount()
        }
        val videoLoader = MultiVideoLoader()
        for (index in currentIndex until currentIndex + loadNum) {
            if (index > listVideo.size - 1) {
                callBack.uploadCacheAdInfo(albumId = null, videos = list)
                list.clear()
                currentIndex = 0
                onFinish.invoke()
                return
            }
            val itemModel = listVideo[index]
            // Every model in the range goes to the loader, but only the not-loaded, enabled ones
            // are recorded in list.
            videoLoader.put(itemModel)
            if (!listVideo[index].isLoaded && listVideo[index].enable) {
                list.add(listVideo[index])
            }
        }
        // Both branches advance past the batch and finish the same way, so an empty or null result
        // does not stop the pass.
        videoLoader.loadMultipleVideo { result ->
            if (result == null || result.isEmpty()) {
                currentIndex += loadNum
                onFinish.invoke()
            } else {
                currentIndex += loadNum
                onFinish.invoke()
            }
        }
    }


    private fun loadVideoAd(onFinish: (() -> Unit)? = null) {
        // With no models, onFinish is never called, so the calling loop schedules no further
        // retry.
        if (listVideo.isEmpty()) return
        // A pending refresh from startDefaultCacheCD is dropped, because this load replaces it.
        defaultCDHandler.removeCallbacksAndMessages(null)
        // Only one batch runs at a time. The flag is set back to true only in the loader's
        // completion callback. A caller that comes while a batch runs gets its onFinish then.
        if (canLoadAd) {
            canLoadAd = false
            loadAllVideoAd(tempList) {
                canLoadAd = true
                onFinish?.invoke()
                // Only one waiter is kept. A later caller during the same batch replaces the
                // earlier waitingFinish.
                waitingFinish?.also { waitingFinish = null }?.invoke()
            }
        } else if (onFinish != null) {
            waitingFinish = onFinish
        }
    }

    /**
     *
     * 启动默认缓存CD
     *
     * 填充满后, 如果有缓冲池存在, 则启动默认缓存CD
     *
     */
    private fun startDefaultCacheCD() {
        // A model counts as ready only when it is loaded, available and not playing. The same test
        // ends both loops.
        val readyModels = listVideo.filter { it.isLoaded && it.isAvailable && !it.isPlaying }
        if (readyModels.isNotEmpty()) {
            defaultCDHandler.removeCallbacksAndMessages(null)
            // adRefreshInterval is in seconds. For example, 30 gives a 30000 ms delay.
            defaultCDHandler.postDelayed({ loadDefaultAd() }, AdCacheStats.adRefreshInterval * 1000L)
        }
    }


    private var canLoadAd = true
    private var waitingFinish: (() -> Unit)? = null

    interface LoadCallback {
        fun loadEnd()
        fun uploadCacheAdInfo(albumId: String?, videos: List<VideoAdModel>? = null, isSetLoad: Boolean = false)
    }

    /**
     * An empty models list leaves the current pool as it is.
     */
    fun initVideoAdData(activity: Activity, models: ArrayList<VideoAdModel>) {
        if (models.isEmpty()) return
        listVideo.clear()
        listVideo.addAll(models)
        startTask()
    }

    fun loadDefaultAd() {
        // Does nothing while startTask is looping, so the two loops do not both reschedule.
        if (isLooper) return
        if (currentIndex > listVideo.size - 1) {
            callBack.uploadCacheAdInfo(albumId = null, videos = tempList)
            tempList.clear()
            currentIndex = 0
        }
        loadVideoAd {
            listVideo.forEach {
                if (it.isLoaded && it.isAvailable && !it.isPlaying) {
                    currentIndex = 0
                    defaultTaskHandler.removeCallbacksAndMessages(null)
                    callBack.loadEnd()
                    callBack.uploadCacheAdInfo(albumId = null, videos = tempList)
                    tempList.clear()

                    startDefaultCacheCD()
                    return@loadVideoAd
                }
            }
            defaultTaskHandler.removeCallbacksAndMessages(null)
            // getIntervalTime is in seconds. For example, 1.5 gives 1500 ms before the next try.
            defaultTaskHandler.postDelayed({ loadDefaultAd() }, (getIntervalTime() * 1000).toLong())
        }
    }

    fun onDestory() {
        // Once the list is empty, loadVideoAd returns at once, so any callback still running
        // schedules nothing more.
        listVideo.clear()
        taskHandler.removeCallbacksAndMessages(null)
        defaultTaskHandler.removeCallbacksAndMessages(null)
        defaultCDHandler.removeCallbacksAndMessages(null)
    }

    fun showAssignVideo(videoCacheModel: VideoAdModel, listener: AdListener): VideoAdModel? {
        // Checks the pool first. If some model is already ready, startTask returns without
        // loading.
        startTask()
        if (videoCacheModel.isLoaded && videoCacheModel.isAvailable && videoCacheModel.show()) {
            videoCacheModel.listener = listener
            videoCacheModel.successAd = {
                callBack.uploadCacheAdInfo(videoCacheModel.adKey)
            }
            videoCacheModel.loadNewAd = {}
            return videoCacheModel
        }
        return null
    }

    fun showVideo(listener: AdListener): VideoAdModel? {
        startTask()
        // Returns the first model that is loaded and whose show() succeeds. Unlike
        // showAssignVideo, this does not check isAvailable.
        for (model in listVideo) {
            if (model.isLoaded && model.show()) {
                currentVideoModel = model
                model.listener = listener
                model.successAd = {
                    callBack.uploadCacheAdInfo(model.adKey)
                }
                model.loadNewAd = {
                    currentVideoModel = null
                }
                return model
            }
        }
        return null
    }

    /**
     * True from the start of startTask until a ready model is found.
     */
    var isLooper: Boolean = false
    fun updateVideoAdData(activity: Activity, models: ArrayList<VideoAdModel>) {
        // Only fills an empty pool. A pool that already has models is not replaced.
        if (listVideo.isEmpty()) {
            if (models.isEmpty()) return
            listVideo.clear()
            listVideo.addAll(models)
            startTask()
        }
    }

    /**
     * 开始任务
     * 1: 执行初始化
     * 2: 填充满Ad池子
     */
    fun startTask() {
        isLooper = true
        if (listVideo.filter { it.isLoaded && it.isAvailable && !it.isPlaying }.isNotEmpty()) {
            currentIndex = 0
            isLooper = false
            return
        }
        // Each batch finishes here, and the loop retries itself through taskHandler until a model
        // becomes ready.
        loadVideoAd {
            listVideo.forEach {
                if (it.isLoaded && it.isAvailable && !it.isPlaying) {
                    isLooper = false
                    currentIndex = 0
                    taskHandler.removeCallbacksAndMessages(null)
                    callBack.loadEnd()
                    callBack.uploadCacheAdInfo(albumId = null, videos = tempList)
                    tempList.clear()
                    startDefaultCacheCD()
                    return@loadVideoAd
                }
            }
            taskHandler.removeCallbacksAndMessages(null)
            taskHandler.postDelayed({ startTask() }, (getIntervalTime() * 1000).toLong())
        }
    }

    /**
     * 广告循环loop: 拉取宽限时间
     */
    fun getIntervalTime(): Float {
        try {
            val versionName: String = AppInfo.getVersionName(AdpManager.INSTANCE.app)
            // The key for this version is read first, then the general key, and 1 second is the
            // default. A value that fails to parse, such as "abc", throws, so the general key is
            // skipped and 1 is returned.
            val keyResult = OnlineConfig.getOnlineParams("ad_loop_interval_time_$versionName")
            if (!keyResult.isNullOrBlank()) {
                return keyResult.toFloat()
            }
            val result = OnlineConfig.getOnlineParams("ad_loop_interval_time")
            if (!result.isNullOrBlank()) {
                return result.toFloat()
            }
        } catch (e: Throwable) {
            // 配置读取或解析失败时使用默认值
        }
        return 1f
    }

    /**
     * 广告循环loop: 单次拉取数量
     * 默认3
     */
    fun getSingleLoadCount(): Int {
        try {
            val versionName: String = AppInfo.getVersionName(AdpManager.INSTANCE.app)
            // Same lookup order as getIntervalTime, with a default batch size of 3. A count of 0
            // makes loadNum 0, so currentIndex never moves forward.
            val keyResult = OnlineConfig.getOnlineParams("ad_loop_req_count_$versionName")
            if (!keyResult.isNullOrBlank()) {
                return keyResult.toInt()
            }
            val result = OnlineConfig.getOnlineParams("ad_loop_req_count")
            if (!result.isNullOrBlank()) {
                return result.toInt()
            }
        } catch (e: Throwable) {
            // 配置读取或解析失败时使用默认值
        }
        return 3
    }

    private fun setSingleLoadCount(count: Int) {

    }

    private fun setIntervalTime(seconds: Float) {

    }
}

/*
 * Collects models with put, then loads them all through AdLoadManager's queue. It counts finished
 * loads down from the batch size, so callback runs once, after the last model's load answers.
 */
package com.pelrizo.support.adp.videocache

import com.pelrizo.support.ad.base.queue.AdLoadManager

/**
 * Loads a batch of models together, each through the shared ad load queue, and reports once
 * every one of them has finished.
 */
class MultiVideoLoader {
    private val models = ArrayList<VideoAdModel>()

    fun put(model: VideoAdModel) {
        models.add(model)
    }

    /** callback gets the models that are ready, in the order they finished; null for an empty batch. */
    fun loadMultipleVideo(callback: (MutableList<VideoAdModel>?) -> Unit) {
        if (models.isEmpty()) {
            callback(null)
            return
        }
        val ready = ArrayList<VideoAdModel>()
        // Example: with three models where one fails, left drops to 2, 1, then 0, and callback
        // gets the two ready ones. Models are never removed, so a second call loads the same batch
        // again.
        var left = models.size
        for (model in models) {
            AdLoadManager.INSTANCE.enqueue {
                model.load { loaded ->
                    if (loaded) ready.add(model)
                    if (--left == 0) callback(ready)
                }
            }
        }
    }
}

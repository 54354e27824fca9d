/*
 * Plays the splash ad directly and ends the screen on close or error. The shared SplashManager
 * flag stays raised for the whole life of the screen.
 */
package com.pelrizo.gameshell.activity

import android.os.Bundle

import com.pelrizo.gameshell.base.BaseActivity
import com.pelrizo.gameshell.utils.splash.SplashManager
import com.pelrizo.support.ad.base.AdRequest
import com.pelrizo.support.adp.callback.AdListener
import com.pelrizo.support.adp.videocache.VideoAdModel

/** Shows the splash ad (the online group's "splash" ads) and closes when it ends or none comes. */
class SplashAdActivity : BaseActivity(), AdListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Raised before the ad is asked for and lowered only in onDestroy.
        // SplashManager.canShowSplash therefore stays false from here until the screen is
        // destroyed.
        SplashManager.isShowing = true
        val model = VideoAdModel(this, "splash")
        model.listener = this
        model.directPlay()
    }

    override fun onDestroy() {
        SplashManager.isShowing = false
        super.onDestroy()
    }

    /**
     * Both closing and failure end the screen. onDestroy then clears the flag.
     */
    override fun onClose(request: AdRequest?) = finish()

    override fun onError(error: String?) = finish()

    override fun onLoaded(request: AdRequest?) = Unit

    override fun onSuccess() = Unit

    override fun onComplete() = Unit

    override fun onShow() = Unit

    override fun onSkippedVideo() = Unit

    override fun onVideoBarClick() = Unit
}

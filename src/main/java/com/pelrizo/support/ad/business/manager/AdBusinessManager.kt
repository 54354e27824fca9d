/*
 * Refreshes the ad pages' notice each time onForeground is called: the request for the app's
 * package runs asynchronously and its reply body replaces notice. A failure keeps the previous
 * notice, while a non-2xx reply stores null, since Retrofit gives such replies no body.
 */
package com.pelrizo.support.ad.business.manager

import com.pelrizo.gameshell.CustomApplication
import com.pelrizo.support.adp.api.AdpService
import com.pelrizo.support.data.ApiClient

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The ad business on each return to the app: the notice text of the ad pages is asked for again. */
object AdBusinessManager {
    /** The last notice reply; its shape is the server's, so readers check it. */
    @Volatile
    var notice: Any? = null
        private set

    fun onForeground() {
        ApiClient.createService(AdpService::class.java).GetNoticeStyleText(CustomApplication.app.packageName)
            .enqueue(object : Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    notice = response.body()
                }

                override fun onFailure(call: Call<Any>, t: Throwable) = Unit
            })
    }
}

/*
 * Builds a JSON object from model, brand, OS release, screen size and network type. It encodes
 * that object's text with PayloadEncoder and passes it to the risk-control API's suspend call by
 * handing Java a Continuation directly. The atomic flag lets only the first init call in the
 * process go on; later calls, even concurrent ones, return at once.
 */
package com.pelrizo.gameshell.utils;

import android.os.Build;

import com.google.gson.JsonObject;
import com.pelrizo.gameshell.CustomApplication;
import com.pelrizo.gameshell.api.RiskControlApi;
import com.pelrizo.support.data.ApiClient;
import com.pelrizo.support.data.PayloadEncoder;
import com.pelrizo.support.utils.utils.AppInfo;
import com.pelrizo.support.utils.utils.Logger;
import com.pelrizo.support.utils.utils.NetworkUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

/**
 * Sends the device's description to the risk-control service once per run of the app, encoded as
 * the dataM field.
 */
public final class DeviceInfoManager {

    private static final AtomicBoolean sent = new AtomicBoolean(false);

    private DeviceInfoManager() {
    }

    public static void init() {
        // getAndSet marks the send as done before it starts, so a request that fails is not tried
        // again until the process restarts.
        if (sent.getAndSet(true)) {
            return;
        }
        CustomApplication app = CustomApplication.getApp();
        JsonObject info = new JsonObject();
        info.addProperty("model", Build.MODEL);
        info.addProperty("brand", Build.BRAND);
        info.addProperty("os", Build.VERSION.RELEASE);
        // Width, then height, as AppInfo reports them, e.g. "1080x2400".
        info.addProperty("screen", AppInfo.getScreenWidth(app) + "x" + AppInfo.getScreenHeight(app));
        // name() gives the enum constant's identifier as the network value.
        info.addProperty("network", NetworkUtils.getNetworkType(app).name());
        ApiClient.createService(RiskControlApi.class).getDeviceInfo(PayloadEncoder.encode(info.toString()),
                new Continuation<Unit>() {
                    @Override
                    public CoroutineContext getContext() {
                        return EmptyCoroutineContext.INSTANCE;
                    }

                    @Override
                    public void resumeWith(Object result) {
                        // result is either the value or a failure wrapping the thrown exception.
                        // Both are only logged.
                        Logger.info("device info sent: " + result);
                    }
                });
    }
}

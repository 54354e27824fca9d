/*
 * OkHttp interceptor that appends device and app parameters to form-encoded POST bodies. The
 * constructor reads each value once from ApiClient.appContext, so it must run after that context
 * is set. Every call to intercept then reuses those cached fields; only oaid is read fresh for
 * each request. For each request, intercept first decides per host whether parameters are needed.
 * It then rebuilds the form body with the original fields followed by the non-empty parameters,
 * and passes the rebuilt request down the chain.
 */
package com.pelrizo.support.data;

import android.annotation.SuppressLint;
import android.os.Build;
import android.provider.Settings;

import java.io.IOException;

import com.pelrizo.support.data.cookie.AuthCookieManager;
import com.pelrizo.support.utils.utils.AppInfo;
import com.pelrizo.support.utils.utils.DeviceId;
import com.pelrizo.support.utils.utils.Logger;
import com.pelrizo.support.utils.utils.StringUtils;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

class CommonParamsInterceptor implements Interceptor {
    private final String appVersion;
    private final String openUdid;
    private final String appChannel;
    private final String os = "Android";
    private final String appName;
    private final String systemVersion;
    private final String model;
    private final String deviceBrand;
    private final String bundleId;
    private final String extra;
    private final String installId;
    @SuppressLint("HardwareIds")
    private final String androidId;

    protected CommonParamsInterceptor(AuthCookieManager authCookieManager) {
        appVersion = AppInfo.getVersionName(ApiClient.appContext);
        openUdid = DeviceId.getInstance(ApiClient.appContext).getDeviceUuid().toString();
        appChannel = AppInfo.getChannel(ApiClient.appContext);
        appName = ChannelHelper.getAppIdentity(ApiClient.appContext);
        systemVersion = Build.VERSION.RELEASE;
        model = android.os.Build.MODEL;
        deviceBrand = Build.BRAND;
        bundleId = ApiClient.appContext.getPackageName();
        extra = AppInfo.getAppExtra(ApiClient.appContext);
        String imei = AppInfo.getImei(ApiClient.appContext);
        // installId holds the PayloadEncoder result for the IMEI, not the raw IMEI, and is sent as
        // _oiid.
        installId = PayloadEncoder.encode(imei);
        androidId = Settings.Secure.getString(ApiClient.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        var host = request.url().host();
        // A registered host's settings take priority: when they are present, the needSystemParam
        // and signMethod request headers are not consulted at all.
        HostSettings setting = HostRegistry.configs.get(host);

        // 需要系统参数
        boolean needParam = false;
        int signMethod = -1;

        if (setting != null) {
            // 需要系统参数
            needParam = setting.isNeedSystemParam();
            // 是否签名
            signMethod = setting.getSignMethod();

        } else {
            // 需要系统参数
            needParam = "1".equals(request.header("needSystemParam"));
            // 是否签名
            try {
                // Without a registry entry, a missing signMethod header maps to -1, and a
                // non-numeric one such as "abc" is logged and also falls back to -1.
                String header = request.header("signMethod");
                signMethod = Integer.parseInt(header == null ? "-1" : header);
            } catch (Exception e) {
                Logger.error(e);
                signMethod = -1;
            }
        }

        // When neither parameters nor signing are requested, the request goes on untouched; for
        // example, an unregistered host with neither header yields false and -1.
        if (!needParam && signMethod == -1) {
            return chain.proceed(request);
        }

        var urlBuilder = request.url().newBuilder();
        FormBody formBody = null;
        String oaid = AppInfo.getOaid(ApiClient.appContext);

        // 添加系统参数
        if (needParam && "POST".equals(request.method())) {
            RequestBody originBody = request.body();
            // Only FormBody POSTs get parameters; a JSON or multipart POST body is left as is, and
            // formBody stays null so the original body is kept.
            if (originBody instanceof FormBody) {
                FormBody body = (FormBody) originBody;
                var builderX = new FormBody.Builder();
                //原先的数据
                for (int i = 0; i < body.size(); i++) {
                    // Original fields are copied first and parameters are appended after them, so
                    // a field with the same name as a parameter is sent twice rather than
                    // replaced.
                    builderX.add(body.name(i), body.value(i));
                }

                // 包名
                if (StringUtils.hasLength(bundleId)) {
                    builderX.add("_bundle", bundleId);
                }

                // 当前用户 oaid
                if (StringUtils.hasLength(oaid)) {
                    builderX.add("_oaid", oaid);
                }

                // 当前用户 oiid
                if (StringUtils.hasLength(installId)) {
                    builderX.add("_oiid", installId);
                }

                if (StringUtils.hasLength(appVersion)) {
                    builderX.add("_appVersion", appVersion);
                }

                if (StringUtils.hasLength(openUdid)) {
                    builderX.add("_openUDID", openUdid);
                }

                if (StringUtils.hasLength(appChannel)) {
                    builderX.add("_appChannel", appChannel);
                }

                if (StringUtils.hasLength(os)) {
                    builderX.add("_os", os);
                }

                if (StringUtils.hasLength(appName)) {
                    builderX.add("_appName", appName);
                }

                if (StringUtils.hasLength(systemVersion)) {
                    builderX.add("_systemVersion", systemVersion);
                }

                if (StringUtils.hasLength(deviceBrand)) {
                    builderX.add("_deviceBrand", deviceBrand);
                }

                if (StringUtils.hasLength(model)) {
                    builderX.add("_model", model);
                }

                // androidId comes from Settings.Secure, and the length check drops it when the
                // platform returns none.
                if (StringUtils.hasLength(androidId)) {
                    builderX.add("_androidId", androidId);
                }

                if (StringUtils.hasLength(extra)) {
                    builderX.add("_extb", extra);
                }

                formBody = builderX.build();
            }
        }

        // 合并处理后的参数
        var requester = request.newBuilder();
        // The URL builder carries no changes, so the URL stays the same and only the body may
        // differ from the incoming request.
        requester.url(urlBuilder.build());
        // When formBody is null, the rebuilt request keeps the original method and body.
        if (formBody != null) {
            requester.post(formBody);
        }
        request = requester.build();

        // 返回处理后的字段
        return chain.proceed(request);
    }
}

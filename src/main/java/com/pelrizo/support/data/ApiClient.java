/*
 * Builds Retrofit service proxies for interfaces annotated with @Host, all sharing one OkHttp
 * client and one cache. init must run first: it stores the context and environment, creates the
 * cookie manager and, on the first call only, assembles the Retrofit builder with its interceptor
 * chain. createService then picks a base URL for the annotation and environment, rewrites its host
 * into a keyed host that carries the @Host flags, and registers the real host and flags in
 * HostRegistry. The interceptors later look up that keyed host to apply or skip signing and to
 * restore the real host.
 */
package com.pelrizo.support.data;

import retrofit2.Retrofit;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import com.pelrizo.support.data.cache.CacheCallAdapterFactory;
import com.pelrizo.support.data.cache.CacheInterceptor;
import com.pelrizo.support.data.cache.CacheStore;
import com.pelrizo.support.data.cookie.AuthCookieManager;
import com.pelrizo.support.data.cookie.CookieInterceptor;

import okhttp3.CacheDelegate;
import okhttp3.Dispatcher;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public final class ApiClient {

    /**
     * Set by init and read directly by TimestampSignInterceptor; createService refuses to run
     * while it is null.
     */
    protected static Context appContext;
    /**
     * Built once by the first init; createService changes its baseUrl on every call and builds
     * from it, so each service gets its own host.
     */
    private static Retrofit.Builder retrofit;
    /**
     * 1 selects preUrl, 2 selects testUrl, and any other value selects releaseUrl.
     */
    private static int env;
    private static String baseUrlSetting;
    private static CacheDelegate cache;
    private static AuthCookieManager cookieManager;
    private static final ReentrantReadWriteLock retrofitBuildLocks = new ReentrantReadWriteLock();
    private static final Gson gson = new Gson();

    /**
     * Synchronized because it mutates the shared builder's baseUrl and the registry map before
     * building, so two concurrent calls cannot mix up their hosts.
     */
    public static synchronized  <T> T createService(Class<T> apiService) {
        if (appContext == null) {
            throw new IllegalStateException("没有调用init初始化");
        }
        Host host = apiService.getAnnotation(Host.class);
        if (host == null) {
            throw new IllegalStateException(apiService.getName() + "需要定义@HOST");
        }
        String url;
        if (env == 1) {
            url = host.preUrl();
        } else if (env == 2) {
            url = host.testUrl();
        } else {
            url = host.releaseUrl();
        }
        // An environment URL left at its "" default falls back to release; for example, env 2 with
        // an empty testUrl uses releaseUrl.
        if (TextUtils.isEmpty(url)) {
            url = host.releaseUrl();
        }
        if (!TextUtils.isEmpty(baseUrlSetting)) {
            url = baseUrlSetting;
        }
        // HttpUrl.parse returns null for a string that is not a valid http or https URL, which
        // lands in the exception below.
        HttpUrl baseUrl = HttpUrl.parse(url);
        if (baseUrl == null) {
            throw new IllegalStateException(apiService.getName() + "没有找到对应环境Host baseUrl");
        }
        HostSettings hostSettings = new HostSettings(
                baseUrl.host(), host.needSystemParam(), host.needBdloen(), host.signMethod());
        // The flag signature is appended as an extra host label, for example "api.service.example"
        // with default flags becomes "api.service.example.1_1_-1", so each host and flag
        // combination gets its own registry key.
        String keyedHost = baseUrl.host() + "." + hostSettings.getParamSignature();
        baseUrl = baseUrl.newBuilder().host(keyedHost).build();
        // Keyed by the rewritten host, while the settings keep the real host that
        // HostRedirectInterceptor puts back.
        HostRegistry.configs.put(baseUrl.host(), hostSettings);
        retrofit.baseUrl(baseUrl);
        return retrofit.build().create(apiService);
    }

    private static Retrofit.Builder buildRetrofit(
            Dispatcher dispatcher,
            AuthCookieManager cookieManager,
            ApiConfig apiConfig
    ) {
        File cacheDir = new File(appContext.getCacheDir(), "retrofitcache");
        // Created only once per process and shared with the call adapter factory; the size passed
        // is 50 * 1024 * 1024 = 52,428,800 bytes.
        if (cache == null) {
            cache = new CacheDelegate(cacheDir, 50 * 1024 * 1024);
        }
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .dispatcher(dispatcher)
                .readTimeout(30L, TimeUnit.SECONDS)
                .connectTimeout(20L, TimeUnit.SECONDS);
        builder.addInterceptor(new CacheInterceptor(cache, apiConfig.signedHosts.toArray(new String[0])));
        if (apiConfig.interceptors != null) {
            for (int i = 0; i < apiConfig.interceptors.size(); i++) {
                builder.addInterceptor(apiConfig.interceptors.get(i));
            }
        }
        // Application interceptors run in the order added, so signing sees the keyed host,
        // HostRedirectInterceptor restores the real host next, and ResponseDecryptInterceptor then
        // checks the real host.
        builder.addInterceptor(new CommonParamsInterceptor(cookieManager))
                .addInterceptor(new TimestampSignInterceptor())
                .addInterceptor(new HostRedirectInterceptor())
                .addInterceptor(new CookieInterceptor(cookieManager))
                .addInterceptor(new ResponseDecryptInterceptor())
                .addInterceptor(new TimeoutInterceptor());
        List<Interceptor> networkInterceptors = apiConfig.networkInterceptors;
        // Network interceptors run only for requests that go to the network, after the application
        // chain above.
        if (networkInterceptors != null && networkInterceptors.size() > 0) {
            for (int i = 0; i < apiConfig.networkInterceptors.size(); i++) {
                builder.addNetworkInterceptor(apiConfig.networkInterceptors.get(i));
            }
        }
        CacheStore cacheStore = new CacheStore();
        // Receives the same cache object as CacheInterceptor and runs on the dispatcher's
        // executor; its CacheStore also serves as the callback executor.
        CacheCallAdapterFactory cacheCallAdapterFactory = new CacheCallAdapterFactory(
                cache, cacheStore, dispatcher.executorService(),
                apiConfig.signedHosts.toArray(new String[0])
        );
        Retrofit.Builder rb = new Retrofit.Builder();
        rb.callbackExecutor(cacheStore);
        rb.addCallAdapterFactory(cacheCallAdapterFactory);
        // Must run before GsonHolder.getGson below, or the converter would capture the default
        // date-format Gson instead.
        if (apiConfig.gsonBuilder != null) {
            GsonHolder.initGson(apiConfig.gsonBuilder);
        }
        // parser
        rb.addConverterFactory(new StringConverterFactory());
        rb.addConverterFactory(new JsonConverterFactory());
        rb.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(GsonHolder.getGson()));
        rb.client(builder.build());
        return rb;
    }

    public static void clearCache() {
        if (cache != null) {
            cache.clearAll();
        }
    }

    /**
     * @deprecated use {@link #init(ApiConfig)}
     */
    @Deprecated
    public static void initLegacy(
            Context context,
            int env,
            List<Interceptor> interceptors,
            List<Interceptor> networkInterceptors,
            GsonBuilder gsonBuilder) {
        ApiConfig.Builder builder = new ApiConfig.Builder();
        ApiConfig apiConfig = builder.setContext(context)
                .setEnv(env)
                .setInterceptors(interceptors)
                .setNetworkInterceptors(networkInterceptors)
                .setGsonBuilder(gsonBuilder)
                .build();
        init(apiConfig);
    }

    /**
     * Throws a NullPointerException if init has not created the cookie manager yet.
     */
    public static void saveAuthCookie(String value, long expireAt) {
        cookieManager.saveAuth(value, expireAt);
    }

    /**
     * Later calls update the context, env and base URL, but the client, its interceptors and the
     * Gson setup stay as built by the first call.
     */
    public static void init(ApiConfig apiConfig) {
        ApiClient.appContext = apiConfig.context;
        ApiClient.env = apiConfig.env;
        ApiClient.baseUrlSetting = apiConfig.baseUrl;
        if (cookieManager == null) {
            cookieManager = new AuthCookieManager(appContext);
        }
        // Only reaches the client on the first call, when the retrofit builder is still null.
        Dispatcher dispatcher = new Dispatcher();
        if (retrofit == null) {
            retrofit = buildRetrofit(dispatcher, cookieManager, apiConfig);
        }
    }
}

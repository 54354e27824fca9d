/*
 * Holds the process-wide Application and Config for the ad support layer in static fields, which
 * initConfig sets and the rest of the code reads through INSTANCE. initConfig must run before
 * getApp, because getApp throws when no Application is stored. The other getters accept a missing
 * Config and fall back to an empty string, null or false. Startup work fans out from initConfig to
 * the user store, AppInitializer and the ad material manager.
 */
package com.pelrizo.support.adp;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import android.app.Application;

import com.pelrizo.support.adp.store.UserStore;
import com.pelrizo.support.adp.ad.AdMaterialManager;
import com.pelrizo.support.adp.callback.AppStateListener;

import java.util.List;

public final class AdpManager {
    public static final AdpManager INSTANCE = new AdpManager();
    private static Application application;
    private static Config config;

    private AdpManager() {
    }

    /**
     * Throws instead of returning null, so a caller that runs before initConfig fails at this
     * point rather than later.
     */
    public final Application getApp() {
        Application application = AdpManager.application;
        if (application == null) {
            // rethrown unchecked so the method needs no throws clause
            throw sneakyThrow(new Exception("should init application"));
        }
        return application;
    }

    public final Config getConfig() {
        return config;
    }

    /**
     * Returns an empty string, never null, when no Config is set or its group key is unset;
     * ScreenStateObserver passes this value to the config fetch.
     */
    public final String getGroupKey() {
        Config config = AdpManager.config;
        String onlineParamsGroupKey = config != null ? config.getOnlineParamsGroupKey() : null;
        return onlineParamsGroupKey != null ? onlineParamsGroupKey : "";
    }

    public final AppStateListener getListener() {
        Config config = AdpManager.config;
        return config != null ? config.getListener() : null;
    }

    /**
     * Both fields are stored before the startup steps run, because those steps and the callbacks
     * they register read them back through this class.
     */
    public final void initConfig(Application application, Config config) {
        Intrinsics.checkNotNullParameter(application, "application");
        Intrinsics.checkNotNullParameter(config, "config");
        AdpManager.config = config;
        AdpManager.application = application;
        // Records the current time only when no positive value is stored, so repeated calls keep
        // the value from the first start.
        if (UserStore.INSTANCE.getNewUserTodayTime() <= 0) {
            UserStore.INSTANCE.setNewUserTodayTime(System.currentTimeMillis());
        }
        // Registers the lifecycle and screen observers and schedules the delayed filter config
        // update.
        AppInitializer.INSTANCE.init(application);
        AdMaterialManager.INSTANCE.adMaterialDataInit();
        AdMaterialManager.INSTANCE.enableErrorClick();
    }

    public final boolean isDebug() {
        Config config = AdpManager.config;
        return config != null && config.isDebug();
    }

    /**
     * Replaces the Config without touching the Application or rerunning startup; passing null
     * makes the getters fall back to their defaults.
     */
    public final void setConfig(Config config) {
        AdpManager.config = config;
    }

    /**
     * Casts the checked exception to an inferred unchecked type so the compiler allows the throw;
     * the return type only lets callers write throw sneakyThrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Mutable holder whose fields start as null or false; uid and smdid are stored as functions
     * that return a string, not as fixed values.
     */
    public static final class Config {
        private boolean debug;
        private List<String> ignoreActivity;
        private AppStateListener listener;
        private String onlineParamsGroupKey;
        private Function0<String> smdid;
        private Function0<String> uid;

        public Config() {
        }

        public final List<String> getIgnoreActivity() {
            return this.ignoreActivity;
        }

        public final AppStateListener getListener() {
            return this.listener;
        }

        public final String getOnlineParamsGroupKey() {
            return this.onlineParamsGroupKey;
        }

        public final Function0<String> getSmdid() {
            return this.smdid;
        }

        public final Function0<String> getUid() {
            return this.uid;
        }

        public final boolean isDebug() {
            return this.debug;
        }

        public final void setDebug(boolean debug) {
            this.debug = debug;
        }

        public final void setIgnoreActivity(List<String> ignoreActivity) {
            this.ignoreActivity = ignoreActivity;
        }

        public final void setListener(AppStateListener listener) {
            this.listener = listener;
        }

        public final void setOnlineParamsGroupKey(String onlineParamsGroupKey) {
            this.onlineParamsGroupKey = onlineParamsGroupKey;
        }

        public final void setSmdid(Function0<String> smdid) {
            this.smdid = smdid;
        }

        public final void setUid(Function0<String> uid) {
            this.uid = uid;
        }
    }
}

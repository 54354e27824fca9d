/*
 * Loads config groups for callers by pairing a throttled remote fetch with the local SQLite store.
 * loadConfig registers one callback per group and calls fetchConfig, which sends at most one
 * request per group every 20 seconds of uptime. A successful response replaces the stored group,
 * or deletes it when code is not 0. Meanwhile the callback receives the group as stored when the
 * request was made, posted through a main-thread Handler and then dropped. getValue returns null
 * until fetchConfig has created the DAO.
 */
package app.config.store;

import app.config.remote.ConfigApi;

import com.bytedance.sdk.b.a.Vlog;
import com.pelrizo.support.data.ApiClient;
import com.pelrizo.support.utils.utils.AppInfo;
import com.pelrizo.support.utils.utils.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 配置管理器
 *
 */
public class ConfigManager {

    private static volatile ConfigManager instance = null;

    private ConfigDao dao;
    /**
     * Uptime in milliseconds of the last request per group, recorded when the request is sent,
     * whether or not it succeeds.
     */
    private final Map<String, Long> mGetRemoteConfigTimes = new HashMap<>();
    /**
     * Holds one pending callback per group; registering again before delivery replaces the earlier
     * one.
     */
    private final Map<String, ConfigCallback> callbacks = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Object[] objects = (Object[]) msg.obj;
                if (objects == null || objects.length < 2) {
                    return;
                }
                String key = (String) objects[0];
                ConfigCallback callback = callbacks.get(key);
                if (callback != null) {
                    callback.onLoaded((Map<String, String>) objects[1]);
                }
                // Each callback fires at most once, since it is removed after delivery.
                callbacks.remove(key);
            }
        }
    };

    private ConfigManager() {

    }

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }


    private void fetchRemote(Context context, String packageName, String appIdentity, String key) {
        ApiClient.createService(ConfigApi.class).getConfig(key).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String result = response.body();
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (data.has("config")) {
                            String config = data.getString("config");
                            // The config string passes through Vlog.d before it is parsed as the
                            // group's JSON object.
                            config = Vlog.d(context, config);
                            JSONObject configJson = new JSONObject(config);
                            dao.saveGroup(configJson, key);
                        }
                    } else {
                        // A non-zero code clears the stored group; a response without a config
                        // field leaves it unchanged.
                        dao.deleteGroup(key);
                    }
                } catch (Throwable e) {
                    if (Logger.isEnabled()) {
                        Logger.error(e);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
        // The stored group is read as soon as the request is queued, not after the response, so
        // the callback sees data saved by an earlier fetch.
        Object[] objects = new Object[]{
                key,
                dao.getGroup(key)
        };
        handler.obtainMessage(1, objects).sendToTarget();
    }

    public String getValue(String groupKey, String key) {
        if (dao == null) {
            return null;
        }
        return dao.getValue(groupKey, key);
    }

    public void loadConfig(Context context, String groupKey, ConfigCallback callback) {
        if (context == null || callback == null || TextUtils.isEmpty(groupKey)) {
            return;
        }


        callbacks.put(groupKey, callback);

        fetchConfig(context, groupKey);
    }

    public void fetchConfig(Context context, String groupKey) {
        if (context == null || TextUtils.isEmpty(groupKey)) {
            return;
        }

        // A new DAO is created on every call; getValue depends on this having run at least once.
        dao = new ConfigDao(context);
        String appIdentity = AppInfo.getAppIdentity(context);
        String packageName = context.getPackageName();


        // Example: a request sent at uptime 100000 ms blocks others through 120000 ms; a call at
        // 115000 only delivers stored data, while one at 121000 fetches again.
        Long getRemoteConfigTime = mGetRemoteConfigTimes.get(groupKey);
        // At most one request per group every 20 s of uptime. Within that window a waiting
        // callback gets the stored group.
        if (getRemoteConfigTime == null || SystemClock.uptimeMillis() - getRemoteConfigTime > TimeUnit.SECONDS.toMillis(20)) {
            fetchRemote(context, packageName, appIdentity, groupKey);
            mGetRemoteConfigTimes.put(groupKey, SystemClock.uptimeMillis());
        } else if (callbacks.containsKey(groupKey)) {
            handler.obtainMessage(1, new Object[]{groupKey, dao.getGroup(groupKey)}).sendToTarget();
        }
    }
}

/*
 * Looks up an advertising identifier (OAID, plus VAID and AAID where offered) through a
 * vendor-specific provider chosen from the device manufacturer, and records the results in
 * OaidStorage. getOaid triggers requestOaid, which runs at most once per instance and not at all
 * once storage says MSA is supported. requestOaid dispatches to one load method. Some load methods
 * read on the calling thread, others hand the read to AsyncTask.THREAD_POOL_EXECUTOR, so the
 * in-memory oaid can still be null when getOaid returns and the stored value is used instead. Load
 * methods record the msa_support flag: true with a valid OAID, false otherwise.
 */
package com.pelrizo.support.utils.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrizo.support.utils.identifier.huawei.HuaweiOaidProvider;
import com.pelrizo.support.utils.identifier.meizu.MsaIdReader;
import com.pelrizo.support.utils.identifier.nubia.OpenIdReader;
import com.pelrizo.support.utils.identifier.vivo.MsaIdClient;
import com.pelrizo.support.utils.identifier.xiaomi.XiaomiOaidProvider;
import com.pelrizo.support.utils.oaid.asus.AsusOaidProvider;
import com.pelrizo.support.utils.oaid.lenovo.LenovoOaidProvider;
import com.pelrizo.support.utils.oaid.oppo.OppoOaidProvider;
import com.pelrizo.support.utils.oaid.samsung.SamsungOaidProvider;
import com.pelrizo.support.utils.oaid.zte.ZteOaidProvider;

import java.util.concurrent.atomic.AtomicBoolean;

final class OaidFetcher {

    /**
     * Set on the first requestOaid call and never reset, so vendor lookups are attempted at most
     * once per OaidFetcher.
     */
    private final AtomicBoolean started = new AtomicBoolean(false);
    /**
     * Written by the load methods, on a pool thread for the asynchronous vendors; null until a
     * read has assigned it.
     */
    private String oaid = null;
    /**
     * Only the OPPO and Xiaomi paths set vaid and aaid; they are kept in memory and storage, but
     * getOaid returns just the OAID.
     */
    private String vaid = null;
    private String aaid = null;

    private void requestOaid(Context context) {
        // getAndSet runs first, so the started flag is set even when the call returns because a
        // previous run stored msa_support as true.
        if (started.getAndSet(true)
                || OaidStorage.isMsaSupported(context)) {
            return;
        }
        // Stays false only when no manufacturer branch matched. In that case unsupported is stored
        // at once; matched branches leave the flag to their load method.
        boolean msaSupported = false;
        // Only the first matching branch runs, so each device is handled by a single vendor
        // provider.
        if (BuildUtils.isManufacturer("HUAWEI") || BuildUtils.isManufacturer("HONOR")) {
            msaSupported = true;
            loadHuawei(context);
        } else if (BuildUtils.isManufacturer("Xiaomi") || BuildUtils.isManufacturer("BLACKSHARK")) {
            msaSupported = true;
            loadXiaomi(context);
        } else if (BuildUtils.isManufacturer("OPPO") || BuildUtils.isManufacturer("ONEPLUS")) {
            msaSupported = true;
            loadOppo(context);
        } else if (BuildUtils.isManufacturer("VIVO")) {
            msaSupported = true;
            loadVivo(context);
        } else if (BuildUtils.isManufacturer("Meizu")) {
            msaSupported = true;
            loadMeizu(context);
        } else if (BuildUtils.isManufacturer("samsung")) {
            msaSupported = true;
            loadSamsung(context);
        } else if (BuildUtils.isManufacturer("asus")) {
            msaSupported = true;
            loadAsus(context);
        } else if (BuildUtils.isManufacturer("Lenovo") || BuildUtils.isManufacturer("MOTOLORA")) {
            msaSupported = true;
            loadLenovo(context);
        } else if (BuildUtils.isManufacturer("nubia")) {
            msaSupported = true;
            loadNubia(context);
        } else if (BuildUtils.isManufacturer("ZTE") || BuildUtils.isManufacturer("FERRMEOS") || BuildUtils.isManufacturer("SSUI")) {
            msaSupported = true;
            loadZte(context);
        }
        if (!msaSupported) {
            OaidStorage.saveMsaSupport(context, false);
        }
    }

    /**
     * Treats an OAID as invalid when empty or when more than half its characters are '0'. With
     * length 6 the limit is 3: "000abc" passes, while "0000ab" fails at the fourth zero. The loop
     * returns as soon as the limit is exceeded.
     */
    private boolean isValidOaid(@Nullable String oaid) {
        if (TextUtils.isEmpty(oaid)) {
            return false;
        }
        int maxLengthZero = oaid.length() / 2;
        int count = 0;
        for (int i = 0; i < oaid.length(); i++) {
            char c = oaid.charAt(i);
            if (c == '0') {
                count++;
                if (count > maxLengthZero) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Asynchronous pattern shared with the Huawei, Lenovo, OPPO, Samsung and ZTE loaders:
     * isSupported is checked on the calling thread, then the read runs on the pool, so this method
     * returns before the identifier is known. Any exception inside the task is swallowed and
     * recorded as unsupported.
     */
    private void loadAsus(Context context) {
        final AsusOaidProvider provider = new AsusOaidProvider(context.getApplicationContext());
        if (provider.isSupported()) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        oaid = provider.getOaid();
                        if (isValidOaid(oaid)) {
                            OaidStorage.saveOaid(context, oaid);
                            OaidStorage.saveMsaSupport(context, true);
                        } else {
                            OaidStorage.saveMsaSupport(context, false);
                        }
                    } catch (Exception err) {
                        OaidStorage.saveMsaSupport(context, false);
                    }
                }
            });
        } else {
            // An unsupported provider records false immediately, without scheduling a task.
            OaidStorage.saveMsaSupport(context, false);
        }
    }

    private void loadHuawei(Context context) {
        final HuaweiOaidProvider provider = new HuaweiOaidProvider(context.getApplicationContext());
        if (provider.isSupported()) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        HuaweiOaidProvider.IdInfo idInfo = provider.getIdInfo();
                        // Unlike the other loaders, the oaid field is assigned only after the
                        // value passes validation, so it stays null for an invalid reading.
                        if (isValidOaid(idInfo.getOaid())) {
                            oaid = idInfo.getOaid();
                            OaidStorage.saveMsaSupport(context, true);
                            OaidStorage.saveOaid(context, oaid);
                        } else {
                            OaidStorage.saveMsaSupport(context, false);
                        }
                    } catch (Exception err) {
                        OaidStorage.saveMsaSupport(context, false);
                    }
                }
            });
        } else {
            OaidStorage.saveMsaSupport(context, false);
        }
    }

    /**
     * Reads on the caller's thread. With no try block here, an exception from the reader reaches
     * the caller of getOaid.
     */
    private void loadMeizu(Context context) {
        MsaIdReader reader = new MsaIdReader(context.getApplicationContext());
        if (reader.isSupported()) {
            oaid = reader.getOaid();
            if (isValidOaid(oaid)) {
                OaidStorage.saveOaid(context, oaid);
                OaidStorage.saveMsaSupport(context, true);
            } else {
                OaidStorage.saveMsaSupport(context, false);
            }
        } else {
            OaidStorage.saveMsaSupport(context, false);
        }
    }

    private void loadLenovo(Context context) {
        final LenovoOaidProvider provider = new LenovoOaidProvider(context.getApplicationContext());
        if (provider.isSupported()) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        oaid = provider.getOaid();
                        if (isValidOaid(oaid)) {
                            OaidStorage.saveOaid(context, oaid);
                            OaidStorage.saveMsaSupport(context, true);
                        } else {
                            OaidStorage.saveMsaSupport(context, false);
                        }
                    } catch (Exception err) {
                        OaidStorage.saveMsaSupport(context, false);
                    }
                }
            });
        } else {
            OaidStorage.saveMsaSupport(context, false);
        }
    }

    /**
     * No isSupported check: the reader is queried directly, and the validity of its result alone
     * decides the stored flag.
     */
    private void loadNubia(Context context) {
        OpenIdReader provider = new OpenIdReader(context.getApplicationContext());
        oaid = provider.getOaid();
        if (isValidOaid(oaid)) {
            OaidStorage.saveOaid(context, oaid);
            OaidStorage.saveMsaSupport(context, true);
        } else {
            OaidStorage.saveMsaSupport(context, false);
        }
    }

    private void loadOppo(Context context) {
        final OppoOaidProvider provider = new OppoOaidProvider(context.getApplicationContext());
        if (provider.isSupported()) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // All three identifiers come from one IdInfo read, so a single provider
                        // call serves OAID, VAID and AAID.
                        OppoOaidProvider.IdInfo info = provider.getIdInfo();

                        oaid = info.getOaid();
                        if (isValidOaid(oaid)) {
                            OaidStorage.saveOaid(context, oaid);
                            OaidStorage.saveMsaSupport(context, true);
                        } else {
                            OaidStorage.saveMsaSupport(context, false);
                        }

                        // VAID and AAID are stored only when non-empty, independently of whether
                        // the OAID was valid. An exception in any of these reads sets msa_support
                        // to false even if true was already saved above.
                        vaid = info.getVaid();
                        if (!TextUtils.isEmpty(vaid)) {
                            OaidStorage.saveVaid(context, vaid);
                        }

                        aaid = info.getAaid();
                        if (!TextUtils.isEmpty(aaid)) {
                            OaidStorage.saveAaid(context, aaid);
                        }
                    } catch (Exception err) {
                        OaidStorage.saveMsaSupport(context, false);
                    }
                }
            });
        } else {
            OaidStorage.saveMsaSupport(context, false);
        }
    }

    /**
     * Synchronous like the Meizu loader: the check, read and save all happen before requestOaid
     * returns.
     */
    private void loadVivo(Context context) {
        MsaIdClient client = new MsaIdClient(context.getApplicationContext());
        if (client.isSupported()) {
            oaid = client.getOaid();
            if (isValidOaid(oaid)) {
                OaidStorage.saveOaid(context, oaid);
                OaidStorage.saveMsaSupport(context, true);
            } else {
                OaidStorage.saveMsaSupport(context, false);
            }
        } else {
            OaidStorage.saveMsaSupport(context, false);
        }
    }

    private void loadSamsung(Context context) {
        final SamsungOaidProvider provider = new SamsungOaidProvider(context.getApplicationContext());
        if (provider.isSupported()) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        oaid = provider.getOaid();
                        if (isValidOaid(oaid)) {
                            OaidStorage.saveOaid(context, oaid);
                            OaidStorage.saveMsaSupport(context, true);
                        } else {
                            OaidStorage.saveMsaSupport(context, false);
                        }
                    } catch (Exception err) {
                        OaidStorage.saveMsaSupport(context, false);
                    }
                }
            });
        } else {
            OaidStorage.saveMsaSupport(context, false);
        }
    }

    /**
     * Runs entirely on the calling thread without an isSupported check or try block, following the
     * same OAID, VAID, AAID sequence as the OPPO loader.
     */
    private void loadXiaomi(@NonNull Context context) {
        XiaomiOaidProvider provider = new XiaomiOaidProvider(context.getApplicationContext());
        XiaomiOaidProvider.IdInfo idInfo = provider.getIdInfo();
        oaid = idInfo.getOaid();
        if (isValidOaid(oaid)) {
            OaidStorage.saveOaid(context, oaid);
            OaidStorage.saveMsaSupport(context, true);
        } else {
            OaidStorage.saveMsaSupport(context, false);
        }

        vaid = idInfo.getVaid();
        if (!TextUtils.isEmpty(vaid)) {
            OaidStorage.saveVaid(context, vaid);
        }

        aaid = idInfo.getAaid();
        if (!TextUtils.isEmpty(aaid)) {
            OaidStorage.saveAaid(context, aaid);
        }
    }

    private void loadZte(Context context) {
        final ZteOaidProvider provider = new ZteOaidProvider(context);
        if (provider.isSupported()) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        oaid = provider.getOaid();
                        if (isValidOaid(oaid)) {
                            OaidStorage.saveOaid(context, oaid);
                            OaidStorage.saveMsaSupport(context, true);
                        } else {
                            OaidStorage.saveMsaSupport(context, false);
                        }
                    } catch (Exception err) {
                        OaidStorage.saveMsaSupport(context, false);
                    }
                }
            });
        } else {
            OaidStorage.saveMsaSupport(context, false);
        }
    }

    /**
     * Returns the in-memory value when a synchronous loader or a finished task has set it.
     * Otherwise it returns the stored "oaid", which is an empty string when nothing was saved. For
     * asynchronous vendors the first call may therefore get an empty result.
     */
    @NonNull
    String getOaid(@NonNull Context context) {
        requestOaid(context.getApplicationContext());
        if (oaid != null) {
            return oaid;
        } else {
            return OaidStorage.getOaid(context);
        }
    }
}

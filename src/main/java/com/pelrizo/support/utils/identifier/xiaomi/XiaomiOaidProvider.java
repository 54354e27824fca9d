package com.pelrizo.support.utils.identifier.xiaomi;

import android.content.Context;

import com.pelrizo.support.utils.oaid.OaidServiceClient;

import java.lang.reflect.Method;

/**
 * The client of Xiaomi's identifier provider, a system class that the vendor's firmware holds.
 * Where it is absent, every id is null.
 */
public class XiaomiOaidProvider {
    private final Context context;

    public XiaomiOaidProvider(Context context) {
        this.context = context;
    }

    public IdInfo getIdInfo() {
        return new IdInfo(read("getOAID"), read("getVAID"), read("getAAID"));
    }

    private String read(String method) {
        try {
            Class<?> provider = Class.forName("com.android.id.impl.IdProviderImpl");
            Method getter = provider.getMethod(method, Context.class);
            return (String) getter.invoke(provider.newInstance(), context);
        } catch (Throwable e) {
            return null;
        }
    }

    public static final class IdInfo extends OaidServiceClient.IdInfo {
        IdInfo(String oaid, String vaid, String aaid) {
            super(oaid, vaid, aaid);
        }
    }
}

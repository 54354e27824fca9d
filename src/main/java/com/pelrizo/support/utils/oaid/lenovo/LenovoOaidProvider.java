package com.pelrizo.support.utils.oaid.lenovo;

import android.content.Context;
import android.content.Intent;

import com.pelrizo.support.utils.oaid.OaidServiceClient;

/**
 * The client of Lenovo's identifier service.
 */
public class LenovoOaidProvider extends OaidServiceClient {

    public LenovoOaidProvider(Context context) {
        super(context, "com.zui.deviceidservice", new Intent()
                        .setClassName("com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService"),
                "com.zui.deviceidservice.IDeviceidInterface", 1);
    }
}

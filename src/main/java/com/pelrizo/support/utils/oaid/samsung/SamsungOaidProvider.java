package com.pelrizo.support.utils.oaid.samsung;

import android.content.Context;
import android.content.Intent;

import com.pelrizo.support.utils.oaid.OaidServiceClient;

/**
 * The client of Samsung's identifier service.
 */
public class SamsungOaidProvider extends OaidServiceClient {

    public SamsungOaidProvider(Context context) {
        super(context, "com.samsung.android.deviceidservice", new Intent()
                        .setClassName("com.samsung.android.deviceidservice", "com.samsung.android.deviceidservice.DeviceIdService"),
                "com.samsung.android.deviceidservice.IDeviceIdService", 1);
    }
}

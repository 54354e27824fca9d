package com.pelrizo.support.utils.identifier.huawei;

import android.content.Context;
import android.content.Intent;

import com.pelrizo.support.utils.oaid.OaidServiceClient;

/**
 * The client of Huawei's identifier service (HMS core).
 */
public class HuaweiOaidProvider extends OaidServiceClient {

    public HuaweiOaidProvider(Context context) {
        super(context, "com.huawei.hwid", new Intent("com.uodis.opendevice.OPENIDS_SERVICE").setPackage("com.huawei.hwid"),
                "com.uodis.opendevice.aidl.OpenDeviceIdentifierService", 1);
    }

    public IdInfo getIdInfo() throws Exception {
        return new IdInfo(getOaid(), null, null);
    }
}

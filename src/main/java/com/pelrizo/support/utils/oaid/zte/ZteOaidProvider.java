package com.pelrizo.support.utils.oaid.zte;

import android.content.Context;
import android.content.Intent;

import com.pelrizo.support.utils.oaid.OaidServiceClient;

/**
 * The client of ZTE (MSA)'s identifier service.
 */
public class ZteOaidProvider extends OaidServiceClient {

    public ZteOaidProvider(Context context) {
        super(context, "com.mdid.msa", new Intent("com.bun.msa.action.bindto.service")
                        .setClassName("com.mdid.msa", "com.mdid.msa.service.MsaIdService")
                        .putExtra("com.bun.msa.param.pkgname", context.getPackageName()),
                "com.bun.lib.MsaIdInterface", 3);
    }
}

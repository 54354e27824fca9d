package com.pelrizo.support.utils.oaid.asus;

import android.content.Context;
import android.content.Intent;

import com.pelrizo.support.utils.oaid.OaidServiceClient;

/**
 * The client of ASUS's identifier service.
 */
public class AsusOaidProvider extends OaidServiceClient {

    public AsusOaidProvider(Context context) {
        super(context, "com.asus.msa.SupplementaryDID", new Intent("com.asus.msa.action.ACCESS_DID")
                        .setClassName("com.asus.msa.SupplementaryDID", "com.asus.msa.SupplementaryDID.SupplementaryDIDService"),
                "com.asus.msa.SupplementaryDID.IDidAidlInterface", 3);
    }
}

package com.pelrizo.support.utils.oaid.oppo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.pelrizo.support.utils.oaid.OaidServiceClient;

import java.security.MessageDigest;

/**
 * The client of OPPO's identifier service (HeyTap): it answers for the calling package, named with
 * the SHA-1 of its signature, one id per type.
 */
public class OppoOaidProvider extends OaidServiceClient {

    public OppoOaidProvider(Context context) {
        super(context, "com.heytap.openid", new Intent("action.com.heytap.openid.OPEN_ID_SERVICE")
                        .setClassName("com.heytap.openid", "com.heytap.openid.IdentifyService"),
                "com.heytap.openid.IOpenID", 1);
    }

    public IdInfo getIdInfo() throws Exception {
        String sign = signatureSha1();
        return new IdInfo(getId(sign, "OUID"), getId(sign, "DUID"), getId(sign, "AUID"));
    }

    private String getId(String sign, String type) throws Exception {
        String packageName = context.getPackageName();
        return query(1, data -> {
            data.writeString(packageName);
            data.writeString(sign);
            data.writeString(type);
        });
    }

    @SuppressLint("PackageManagerGetSignatures")
    private String signatureSha1() throws Exception {
        Signature[] signatures = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
        byte[] digest = MessageDigest.getInstance("SHA1").digest(signatures[0].toByteArray());
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}

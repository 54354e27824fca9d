/*
 * Reports the kind of the current connection and maps the mobile operator code to a small id and a
 * name. getOperatorInfo takes the code from the SIM when READ_PHONE_STATE is granted, and
 * otherwise from the configuration's MCC and MNC. It then matches the code against fixed lists.
 * getNetworkType reads the active network, and isWifi builds on it.
 */
package com.pelrizo.support.utils.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

@SuppressWarnings("unused")
public final class NetworkUtils {
    /**
     * NONE covers no active network, a network neither connected nor connecting, and any lookup
     * failure.
     */
    public enum  NetworkType {
        WIFI, MOBILE, OTHER, NONE
    }
    /**
     * 获取运营商名称和Id
     *
     * @param context 上下文
     * @return 返回两个元素的String[], 第一个为运营商id, 第二个是运营商名称, 如果没有信息, 则id为"0", 名称为"unknow"
     */
    public static String[] getOperatorInfo(Context context) {
        // Returned unchanged for a null context or for a code outside the lists below.
        String[] result = {"0", "unknow"};
        if (null != context) {
            int operatorNumber;
            if (PackageManager.PERMISSION_GRANTED ==
                    ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (null != telephonyManager) {
                    try {
                        // getSimOperator gives MCC and MNC as digits, e.g. "46001" parses to
                        // 46001; an empty or non-numeric value gives 0, which matches no list.
                        operatorNumber = Integer.parseInt(telephonyManager.getSimOperator());
                    } catch (Exception e) {
                        operatorNumber = 0;
                    }
                } else {
                    operatorNumber = 0;
                }
            } else {
                // 无SIM卡检测权限时候, 通过国家码+网络码获取运营商信息
                int mcc = context.getResources().getConfiguration().mcc;
                int mnc = context.getResources().getConfiguration().mnc;
                // Same combined form, e.g. mcc 460 and mnc 1 give 46001; MNC_ZERO stands for
                // mnc 00.
                operatorNumber = mcc * 100 + (mnc == Configuration.MNC_ZERO ? 0 : mnc);
            }
            // The three groups map to ids 1, 2 and 3, each with its name. A SIM code of 46001 and
            // the derived 460 * 100 + 1 land in the same group.
            if (operatorNumber == 46000 || operatorNumber == 46002 || operatorNumber == 46004 ||
                    operatorNumber == 46007 || operatorNumber == 46008 || operatorNumber == 46020) {
                result[0] = "1";
                result[1] = "移动";
            } else if (operatorNumber == 46001 || operatorNumber == 46006 || operatorNumber == 46009) {
                result[0] = "2";
                result[1] = "联通";
            } else if (operatorNumber == 46003 || operatorNumber == 46005 || operatorNumber == 46011) {
                result[0] = "3";
                result[1] = "电信";
            }
        }
        return result;
    }

    @SuppressLint({"MissingPermission"})
    public static NetworkType getNetworkType(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // A network that is still connecting counts as connected.
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                int nType = networkInfo.getType();
                if (ConnectivityManager.TYPE_WIFI == nType) {
                    return NetworkType.WIFI;
                } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                    return NetworkType.MOBILE;
                } else {
                    return NetworkType.OTHER;
                }
            } else {
                return NetworkType.NONE;
            }
        } catch (Exception e) {
            // Any exception, including one from a null context, gives NONE.
            return NetworkType.NONE;
        }
    }

    public static boolean isWifi(Context context) {
        return NetworkType.WIFI.equals(NetworkUtils.getNetworkType(context));
    }
}

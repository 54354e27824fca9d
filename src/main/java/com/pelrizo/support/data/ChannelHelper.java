/*
 * Returns the app identity from AppInfo, falling back to "Other" when it is null or empty, for use
 * as a request parameter.
 */
package com.pelrizo.support.data;

import android.content.Context;
import android.text.TextUtils;

import com.pelrizo.support.utils.utils.AppInfo;

class ChannelHelper {

    public static String getAppIdentity(Context context) {
        String identity = AppInfo.getAppIdentity(context);
        if (TextUtils.isEmpty(identity)) {
            identity = "Other";
        }
        return identity;
    }

}

/*
 * Stand-in for XGPush's configuration: the token that XGPushManager keeps.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    /** The registered token, "" before any registration. */
    public static String getToken(Context context) {
        return XGPushManager.prefs(context).getString("token", "");
    }
}

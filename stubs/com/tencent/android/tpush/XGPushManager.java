/*
 * Small working replacement for Tencent's XGPush, which can't be had here. It keeps its state in
 * the app's SharedPreferences named "XGPush": token, bound account, tags and local messages.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class XGPushManager {
    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("XGPush", Context.MODE_PRIVATE);
    }

    public static void registerPush(Context context) {
        registerPush(context, null, null);
    }

    public static void registerPush(Context context, String account, XGIOperateCallback callback) {
        String token = XGPushConfig.getToken(context);
        if (token.isEmpty()) {
            token = UUID.randomUUID().toString();
        }
        SharedPreferences.Editor editor = prefs(context).edit().putString("token", token);
        if (account != null) {
            editor.putString("account", account);
        }
        editor.apply();
        if (callback != null) {
            callback.onSuccess(token, 0);
        }
    }

    public static void unregisterPush(Context context, XGIOperateCallback callback) {
        String token = XGPushConfig.getToken(context);
        prefs(context).edit().remove("token").remove("account").apply();
        callback.onSuccess(token, 0);
    }

    private static void changeSet(Context context, String key, String value, boolean add) {
        Set<String> values = new HashSet<String>(prefs(context).getStringSet(key, new HashSet<String>()));
        if (add) {
            values.add(value);
        } else {
            values.remove(value);
        }
        prefs(context).edit().putStringSet(key, values).apply();
    }

    public static void setTag(Context context, String tag) {
        changeSet(context, "tags", tag, true);
    }

    public static void deleteTag(Context context, String tag) {
        changeSet(context, "tags", tag, false);
    }

    /**
     * Only stores the message text in the "XGPush" preferences, and no notification is scheduled
     * or shown, unlike XGPush, which posts it at the message's date and time.
     */
    public static void addLocalNotification(Context context, XGLocalMessage msg) {
        changeSet(context, "messages", msg.toString(), true);
    }

    public static void clearLocalNotifications(Context context) {
        prefs(context).edit().remove("messages").apply();
    }
}

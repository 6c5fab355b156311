/*
 * Plain stand-in for the 37 sign-in and payment SDK, which is not rebuilt here. Accounts are
 * numbered from 1 and each login issues a new token. Payment answers unpaid unless a test's own
 * call sets paid. Role uploads and payments are logged under the tag "SQwanCore".
 */
package com.sqwan.msdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.sqwan.msdk.api.SQResultListener;

import java.util.HashMap;
import java.util.UUID;

public class SQwanCore {
    public static boolean isInitSqwan = false;
    private static SQwanCore instance = new SQwanCore();

    /** Set only by a test's own call. */
    public boolean paid = false;
    private String appkey;
    private int account = 1;
    private SQResultListener switchAccountListener;

    public static SQwanCore getInstance() {
        return instance;
    }

    public void init(Context context, String appkey, SQResultListener listener) {
        if (appkey == null || appkey.isEmpty()) {
            listener.onFailture(-1, "appkey is empty");
            return;
        }
        this.appkey = appkey;
        isInitSqwan = true;
        listener.onSuccess(new Bundle());
    }

    public void setSwitchAccountListener(SQResultListener listener) {
        switchAccountListener = listener;
    }

    private Bundle accountBundle() {
        Bundle result = new Bundle();
        result.putString("gid", appkey);
        result.putString("pid", String.valueOf(account));
        return result;
    }

    public void login(Context context, SQResultListener listener) {
        if (!isInitSqwan) {
            listener.onFailture(-1, "SDK not initialised");
            return;
        }
        Bundle result = accountBundle();
        result.putString("token", UUID.randomUUID().toString());
        listener.onSuccess(result);
    }

    public void changeAccount(Context context, SQResultListener listener) {
        account++;
        listener.onSuccess(accountBundle());
    }

    public void showExitDailog(Context context, final SQResultListener listener) {
        new AlertDialog.Builder(context)
                .setMessage("exit?")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onSuccess(new Bundle());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onFailture(0, "cancel");
                    }
                })
                .show();
    }

    public void pay(Context context, String orderId, String price, String productName, String productDesc,
                    String callbackUrl, String ext, String roleAccount, String roleName, int serverId,
                    int money, int rate, SQResultListener listener) {
        Log.d("SQwanCore", "pay " + orderId + ", " + price + ", " + productName + ", " + productDesc + ", "
                + callbackUrl + ", " + ext + ", " + roleAccount + ", " + roleName + ", " + serverId + ", "
                + money + ", " + rate);
        if (paid) {
            listener.onSuccess(new Bundle());
        } else {
            listener.onFailture(-1, "unpaid");
        }
    }

    public void submitRoleInfo(HashMap<String, String> info) {
        Log.d("SQwanCore", "submitRoleInfo " + info);
    }

    public void creatRoleInfo(HashMap<String, String> info) {
        Log.d("SQwanCore", "creatRoleInfo " + info);
    }

    public void upgradeRoleInfo(HashMap<String, String> info) {
        Log.d("SQwanCore", "upgradeRoleInfo " + info);
    }

    public void onStart() {}

    public void onRestart() {}

    public void onResume() {}

    public void onPause() {}

    public void onStop() {}

    public void onDestroy() {}

    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    public void onNewIntent(Intent intent) {}
}

/*
 * Connects the game's Lua code to a platform object. The activity builds a KyPlatform through
 * KyPlatformCreator while it is being constructed, passes its life-cycle calls on to it, and keeps
 * the most recently created activity in a static field. Lua's static callPlatform finds a public
 * platform method by name through reflection and returns that method's result as a string.
 * callback sends results back to Lua's global platformCallback. The static entry points read the
 * static field, so onCreate must have run before any of them is called.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * The game's activity. It hands its life cycle to the platform, and Lua reaches the platform
 * through callPlatform; results go back to Lua through callback.
 */
public class Cocos2dxActivity extends Activity {
    /**
     * These are type codes for callback and go ahead of the first "|": callback(LOGOUT, "") sends
     * "3|", and Lua must use the same numbers.
     */
    public static final int INITCOMPLETE = 1;
    public static final int SDKLOGINSUCCESS = 2;
    public static final int LOGOUT = 3;

    /**
     * Set in onCreate, so each new activity replaces the previous one. Before the first onCreate
     * it is null, and callPlatform and showConfirm would then throw NullPointerException.
     */
    private static Cocos2dxActivity _instance;
    /**
     * Built in the field initializer, so the platform receives this activity before
     * attachBaseContext has given the activity a context.
     */
    private KyPlatform _platform = KyPlatformCreator.createSDK(this);

    /**
     * Called by Lua with a platform method's name and its arguments joined by "|". The method
     * gets the split string, so its arguments start at datas[1].
     */
    public static String callPlatform(String param) {
        // The limit of -1 keeps trailing empty fields, so "pay|a||" gives four entries and the
        // argument positions stay fixed. An empty param gives [""], which matches no method name.
        String[] datas = param.split("\\|", -1);
        KyPlatform platform = _instance._platform;
        try {
            // getMethods also lists inherited public methods such as toString. The first method
            // whose name matches is used, and for overloads the order is not defined.
            for (Method method : platform.getClass().getMethods()) {
                if (method.getName().equals(datas[0])) {
                    // The array is cast to Object so that it is passed as the one argument instead
                    // of being spread as varargs. A method whose parameters do not fit makes
                    // invoke throw, and the catch below handles that.
                    Object result = method.getParameterTypes().length == 0
                            ? method.invoke(platform) : method.invoke(platform, (Object) datas);
                    // A void or null result becomes the text "null". "" is returned only when no
                    // name matches or the call fails.
                    return String.valueOf(result);
                }
            }
        } catch (Exception e) {
            // This also catches InvocationTargetException, which wraps an exception thrown by the
            // platform method itself. The caller then gets "", the same as for an unknown name.
            Log.e("Cocos2dxActivity", "callPlatform failed: " + param, e);
        }
        return "";
    }

    /**
     * For example, type 2 with data "37|x" calls platformCallback("2|37|x"). A null data value
     * arrives as "null".
     */
    public void callback(int type, String data) {
        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("platformCallback", type + "|" + data);
    }

    /**
     * Uses the same separator that callPlatform splits on. An empty list gives "", and a value
     * that contains "|" becomes several fields on the Lua side.
     */
    public static String listToStr(ArrayList<String> values) {
        return String.join("|", values);
    }

    public static void showConfirm(final String info, final String type) {
        // The dialog is built on the UI thread, so this method can be called from any thread.
        _instance.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                new AlertDialog.Builder(_instance)
                        .setMessage(info)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the type "exit" ends the game on OK. Any other type, and
                                // Cancel, only close the dialog.
                                if (type.equals("exit")) {
                                    _instance.doExit();
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
        });
    }

    public void doExit() {
        finish();
    }

    public void requestFocus() {
        View view = getWindow().getDecorView();
        // The view must be focusable in touch mode, or requestFocus fails while the device is in
        // touch mode.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    public String getImei() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // TelephonyManager.getImei needs API level 26 and the phone-state permission. Without the
        // permission it throws SecurityException.
        return telephonyManager.getImei();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Called after super, so the base context is already attached when the platform receives
        // it.
        _platform.attachBaseContext(base);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the platform's onCreate, so any static entry point reached during that call
        // already finds this activity.
        _instance = this;
        _platform.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        _platform.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        _platform.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        _platform.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        _platform.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        _platform.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The platform's hook for destruction is named doDestroy, not onDestroy.
        _platform.doDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        _platform.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        _platform.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        _platform.onWindowFocusChanged(hasFocus);
    }
}

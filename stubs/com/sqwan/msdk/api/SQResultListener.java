/*
 * Stand-in for the 37 SDK's result listener (the SDK itself can't be had here).
 */
package com.sqwan.msdk.api;

import android.os.Bundle;

public interface SQResultListener {
    void onSuccess(Bundle result);

    void onFailture(int code, String msg);
}

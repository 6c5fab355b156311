/*
 * Launches the game, sends Lua's first two calls, and expects INIT followed by a login success
 * under the log tag "lua". messages is shared with the other tests.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sqwan.msdk.SQwanCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The game starts: Lua's first calls, initSDK then showLoginPage, reach Lua's callback. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Returns the text of every log entry under the tag, in the order it was logged.
     */
    static List<String> messages(String tag) {
        List<String> result = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            result.add(item.msg);
        }
        return result;
    }

    @Test
    public void gameStartsAndSignsIn() {
        // Cleared so that the SDK init in onCreate actually runs and later sends INIT.
        SQwanCore.isInitSqwan = false;
        Robolectric.buildActivity(Cocos2dxActivity.class).setup();

        Cocos2dxActivity.callPlatform("initSDK");
        Cocos2dxActivity.callPlatform("showLoginPage");

        List<String> lua = messages("lua");
        assertEquals(2, lua.size());
        assertEquals("platformCallback(" + Cocos2dxActivity.INITCOMPLETE + "|)", lua.get(0));
        assertTrue(lua.get(1), lua.get(1).matches(
                "platformCallback\\(" + Cocos2dxActivity.SDKLOGINSUCCESS + "\\|37\\|token=.+&ky_id=1002\\)"));
    }
}

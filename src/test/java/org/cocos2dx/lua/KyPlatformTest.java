/*
 * Checks the push, host lookup, account and default-platform jobs by calling callPlatform the way
 * Lua does, on a fresh activity launched before each test. The push state is checked through the
 * "XGPush" shared preferences, where the expected token, bound account, tags and local messages
 * are stored.
 */
package org.cocos2dx.lua;

import static org.cocos2dx.lua.StartTest.messages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

/** Push, host lookup, account and default-platform jobs, each started by Lua through the activity. */
@RunWith(RobolectricTestRunner.class)
public class KyPlatformTest {
    private Cocos2dxActivity game;
    private SharedPreferences push;

    @Before
    public void launch() {
        game = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        push = game.getSharedPreferences("XGPush", Context.MODE_PRIVATE);
    }

    @Test
    public void pushRegistersWithAndWithoutAccount() {
        // No token exists before registering. regNotify with a name binds that account,
        // unRegNotify clears both the token and the account, and regNotify without a name
        // registers but binds no account.
        assertEquals("", Cocos2dxActivity.callPlatform("notifyToken"));
        Cocos2dxActivity.callPlatform("regNotify|player1");
        String token = Cocos2dxActivity.callPlatform("notifyToken");
        assertFalse(token.isEmpty());
        assertEquals("player1", push.getString("account", null));

        Cocos2dxActivity.callPlatform("unRegNotify");
        assertEquals("", Cocos2dxActivity.callPlatform("notifyToken"));
        assertNull(push.getString("account", null));

        Cocos2dxActivity.callPlatform("regNotify");
        assertFalse(Cocos2dxActivity.callPlatform("notifyToken").isEmpty());
        assertNull(push.getString("account", null));
    }

    @Test
    public void tagsAreSetAndDeleted() {
        Cocos2dxActivity.callPlatform("setTag|vip");
        Cocos2dxActivity.callPlatform("setTag|guild");
        Cocos2dxActivity.callPlatform("delTag|vip");
        // setTag and delTag without a tag argument are expected to change nothing, so only "guild"
        // is left.
        Cocos2dxActivity.callPlatform("setTag");
        Cocos2dxActivity.callPlatform("delTag");
        assertEquals(Collections.singleton("guild"), push.getStringSet("tags", null));
    }

    @Test
    public void localNotificationsAreKeptAndCleaned() {
        // Each notification is stored as "1|title|content|date|hour|minute". The third call is
        // missing its minute, so it is rejected with a log line under "sdbgj_xg" and the set keeps
        // two entries.
        Cocos2dxActivity.callPlatform("setNotify|Energy|Full|20261216|09|30");
        Cocos2dxActivity.callPlatform("setNotify|Boss|Up|20261217|20|00");
        Cocos2dxActivity.callPlatform("setNotify|Energy|Full|20261216|09");
        assertEquals(new HashSet<String>(Arrays.asList("1|Energy|Full|20261216|09|30", "1|Boss|Up|20261217|20|00")),
                push.getStringSet("messages", null));
        assertTrue(messages("sdbgj_xg").contains("setNotify wrong parameter"));

        // The method name is spelt this way in the platform, and the call is expected to remove
        // the whole set.
        Cocos2dxActivity.callPlatform("cleanNofity");
        assertNull(push.getStringSet("messages", null));
    }

    @Test
    public void hostResolvesOrComesBackUnchanged() {
        assertEquals("127.0.0.1", Cocos2dxActivity.callPlatform("chgHostToIP|localhost"));
        // The .invalid top-level name never resolves, so the host comes back unchanged.
        assertEquals("nohost.invalid", Cocos2dxActivity.callPlatform("chgHostToIP|nohost.invalid"));
    }

    @Test
    public void accountNameAndCapabilities() {
        assertEquals("player1", Cocos2dxActivity.callPlatform("confirmUserName|player1"));
        // Without a name argument, a fixed text is returned instead.
        assertEquals("已登录", Cocos2dxActivity.callPlatform("confirmUserName"));
        assertEquals("210", Cocos2dxActivity.callPlatform("getSDKId"));
        assertEquals("true", Cocos2dxActivity.callPlatform("hasUserCenter"));
        assertEquals("true", Cocos2dxActivity.callPlatform("hasLoginOut"));
    }

    @Test
    public void defaultPlatformInitsAtOnceAndConfirmsExit() {
        // The base KyPlatform is constructed directly, without KyPlatformCreator, and its initSDK
        // is expected to answer Lua at once.
        KyPlatform platform = new KyPlatform();
        platform.setActivity(game);
        platform.initSDK(new String[] {"initSDK"});
        assertEquals(Arrays.asList("platformCallback(" + Cocos2dxActivity.INITCOMPLETE + "|)"), messages("lua"));

        platform.pressBack(new String[] {"pressBack"});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出游戏?", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(game.isFinishing());

        platform.pressBack(new String[] {"pressBack"});
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());
    }

    @Test
    public void doExitFinishesTheActivity() {
        // callPlatform looks the name up on the platform, not on the activity, so this checks that
        // the platform's doExit ends the game.
        Cocos2dxActivity.callPlatform("doExit");
        assertTrue(game.isFinishing());
    }
}

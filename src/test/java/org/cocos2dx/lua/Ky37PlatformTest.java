/*
 * Checks the 37 sign-in SDK's jobs by launching Cocos2dxActivity under Robolectric and calling
 * callPlatform with the strings Lua would send. Results are read back from the log through
 * StartTest.messages: the tag "lua" carries platformCallback strings and the tag "SQwanCore"
 * carries SDK calls. SQwanCore keeps its init flag in a static field and its paid flag on a static
 * singleton, so resetSdk clears both before each test. Some tests sleep through real time in
 * background, so their length depends on the delays they pass.
 */
package org.cocos2dx.lua;

import static org.cocos2dx.lua.StartTest.messages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.sqwan.msdk.SQwanCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

/** The 37 SDK's jobs, each started by Lua through the activity's entry. */
@RunWith(RobolectricTestRunner.class)
public class Ky37PlatformTest {
    /**
     * The expected string for an init-complete callback with empty data, which reads
     * "platformCallback(1|)".
     */
    private static final String INIT = "platformCallback(" + Cocos2dxActivity.INITCOMPLETE + "|)";
    private static final String LOGOUT = "platformCallback(" + Cocos2dxActivity.LOGOUT + "|)";

    @Before
    public void resetSdk() {
        // Both values live in static state, so a value set by one test would otherwise carry into
        // the next one.
        SQwanCore.isInitSqwan = false;
        SQwanCore.getInstance().paid = false;
    }

    private static ActivityController<Cocos2dxActivity> launch() {
        // setup() runs create, start and resume, so onCreate has set the activity's static
        // instance before any callPlatform call.
        return Robolectric.buildActivity(Cocos2dxActivity.class).setup();
    }

    /**
     * Simulates leaving the game for millis milliseconds. The sleep uses real time, so the restart
     * timer measured across pause and resume sees the delay.
     */
    private static void background(ActivityController<Cocos2dxActivity> game, long millis) throws Exception {
        game.pause();
        Thread.sleep(millis);
        game.resume();
    }

    @Test
    public void initCompleteWaitsForBothSdkInitAndLua() throws Exception {
        // Launching alone sends nothing to Lua. INIT is expected only once both the SDK init from
        // onCreate and Lua's initSDK have happened.
        launch();
        assertEquals(Collections.emptyList(), messages("lua"));
        Cocos2dxActivity.callPlatform("initSDK");
        assertEquals(Arrays.asList(INIT), messages("lua"));

        // A second onCreate skips init, so Lua's initSDK waits until the SDK is initialised again.
        ActivityController<Cocos2dxActivity> second = launch();
        Cocos2dxActivity.callPlatform("initSDK");
        assertEquals(1, messages("lua").size());
        // Clearing the flag makes the next resume find the SDK uninitialised. After that resume,
        // the expectation is that the SDK is initialised again and the waiting initSDK is answered
        // as a second INIT.
        SQwanCore.isInitSqwan = false;
        Cocos2dxActivity.callPlatform("setRestartTime|-1");
        background(second, 0);
        assertTrue(SQwanCore.isInitSqwan);
        assertEquals(Arrays.asList(INIT, INIT), messages("lua"));
    }

    @Test
    public void loginSendsTokenAccountAndImei() {
        Cocos2dxActivity game = launch().get();
        // The shadow IMEI is fixed so that the kycode field can be matched exactly.
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setImei("861234567890123");

        Cocos2dxActivity.callPlatform("showLoginPage");

        // The pattern allows hyphens in the token because the token can be a UUID, for example
        // "2|37|token=<uuid>&sdk_id=210&gid=...&kycode=861234567890123&ky_id=1002".
        assertTrue(messages("lua").get(0), messages("lua").get(0).matches("platformCallback\\("
                + Cocos2dxActivity.SDKLOGINSUCCESS
                + "\\|37\\|token=[\\w-]+&sdk_id=\\d+&gid=\\w+&kycode=861234567890123&ky_id=1002\\)"));
    }

    @Test
    public void refusedLoginShowsTheSdkMessageOnly() {
        // Init succeeds during launch, and the flag is then cleared so that the SDK's login call
        // fails.
        SQwanCore.isInitSqwan = true;
        launch();
        SQwanCore.isInitSqwan = false;

        Cocos2dxActivity.callPlatform("showLoginPage");

        assertEquals("SDK not initialised", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), messages("lua"));
    }

    @Test
    public void loginOutSwitchesAccountAndSendsLogout() {
        launch();
        assertEquals("", Cocos2dxActivity.callPlatform("loginOut"));
        assertEquals(Arrays.asList(LOGOUT), messages("lua"));
    }

    @Test
    public void payHandsTheOrderToTheSdk() {
        View window = launch().get().getWindow().getDecorView();

        // Tracing the expected log: orderId comes from field 9, price from 8, description from 1,
        // account from 2, role name from 4, server 7 from 5 and money 6 from 7. The callback URL
        // comes from 13, and the product name, "1002" and rate 10 are fixed. The "x" fields do not
        // appear.
        String order = "pay|desc|account|x|role|7|x|6|600|order1|x|x|x|http://localhost/cb";
        Cocos2dxActivity.callPlatform(order);
        assertEquals(Arrays.asList("pay order1, 600, 钻石, desc, http://localhost/cb, 1002, account, role, 7, 6, 10"),
                messages("SQwanCore"));
        // An unpaid result must leave focus alone. Only a successful payment is expected to
        // request focus for the window.
        assertFalse(window.hasFocus());

        SQwanCore.getInstance().paid = true;
        Cocos2dxActivity.callPlatform(order);
        assertTrue(window.hasFocus());
    }

    @Test
    public void roleDataIsCachedThenUploaded() {
        launch();
        Cocos2dxActivity.callPlatform("sendData|enterGameServer|s1|u1|n1");
        String enter = messages("SQwanCore").get(0);
        assertTrue(enter, enter.startsWith("submitRoleInfo "));
        // partyName is null because no player info is cached yet. The pattern "roleCTime=[,}]"
        // means an empty value, followed by a comma or by the closing brace of the HashMap's text.
        assertTrue(enter, enter.contains("serverId=s1") && enter.contains("roleId=u1") && enter.contains("roleName=n1")
                && enter.contains("partyName=null") && enter.matches(".*roleCTime=[,}].*"));

        Cocos2dxActivity.callPlatform("sendData|setPlayerInfo|u2|n2|5|100|s2|sname|party|3|user");
        Cocos2dxActivity.callPlatform("sendData|setPlayerInfo|u2|n2|5|100|s2|sname|party|3|user|ct|lt");
        // Neither setPlayerInfo call reaches the SDK. Their values are only cached, and the
        // 12-field call's creation time "ct" shows up in the next upload.
        assertEquals(1, messages("SQwanCore").size());

        Cocos2dxActivity.callPlatform("sendData|createRole|n3");
        String create = messages("SQwanCore").get(1);
        assertTrue(create, create.startsWith("creatRoleInfo ") && create.contains("roleName=n3")
                && create.contains("partyName=party") && create.contains("roleCTime=ct"));

        // The level-change upload is expected to fill serverName from the cached player info.
        Cocos2dxActivity.callPlatform("sendData|levelChange|n4|9|lt2");
        String level = messages("SQwanCore").get(2);
        assertTrue(level, level.startsWith("upgradeRoleInfo ") && level.contains("roleLevel=9")
                && level.contains("roleLevelMTime=lt2") && level.contains("serverName=sname"));
    }

    @Test
    public void backKeyShowsSdkExitDialogAndCancelGoesOn() {
        Cocos2dxActivity game = launch().get();
        Cocos2dxActivity.callPlatform("pressBack");

        // The Cancel click queues the toast on the main looper, and idle() runs it before the
        // toast text is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("取消登出，继续游戏", ShadowToast.getTextOfLatestToast());
        assertFalse(game.isFinishing());
    }

    @Test
    public void resumeAfterTimeoutSendsLogout() throws Exception {
        ActivityController<Cocos2dxActivity> game = launch();
        Cocos2dxActivity.callPlatform("setRestartTime|300");
        // The value "soon" is not a number and is expected to leave the 300 ms limit in place: a 0
        // ms background sends nothing, while 400 ms sends LOGOUT.
        Cocos2dxActivity.callPlatform("setRestartTime|soon");

        background(game, 0);
        assertEquals(Collections.emptyList(), messages("lua"));
        background(game, 400);
        assertEquals(Arrays.asList(LOGOUT), messages("lua"));
    }

    @Test
    public void lifeCycleReachesTheSdk() throws Exception {
        // A Mockito spy replaces the private static singleton so that calls made through
        // getInstance are recorded. The finally block puts the real object back for later tests.
        Field instance = SQwanCore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        SQwanCore real = SQwanCore.getInstance();
        SQwanCore core = spy(real);
        instance.set(null, core);
        try {
            ActivityController<Cocos2dxActivity> game = launch();
            Intent intent = new Intent();
            game.newIntent(intent);
            game.get().onActivityResult(7, 1, intent);
            game.pause().stop().restart().destroy();

            // onStart is called twice, once by setup and once after restart.
            verify(core, times(2)).onStart();
            verify(core).onRestart();
            verify(core, atLeastOnce()).onResume();
            verify(core, atLeastOnce()).onPause();
            verify(core).onStop();
            verify(core).onNewIntent(intent);
            verify(core).onActivityResult(7, 1, intent);
            verify(core).onDestroy();
        } finally {
            instance.set(null, real);
        }
    }
}

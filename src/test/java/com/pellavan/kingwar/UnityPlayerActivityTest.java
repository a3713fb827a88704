/*
 * Drives UnityPlayerActivity under Robolectric and checks what reaches the game and the Hgod SDK.
 * Messages go in through GetGameMessage, and then the main looper is idled so that posted work
 * runs. What the game receives is read back from log tag "Unity", where
 * UnityPlayer.UnitySendMessage writes it. SDK calls are read from tag "Hgod" and the activity's
 * own output from its tag. Sign-in and SDK state live in static fields that outlast a test in the
 * same JVM, so each test resets them by reflection before building a fresh activity.
 */
package com.pellavan.kingwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.hgod.sdk.Hgod;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    /**
     * UnityPlayer.UnitySendMessage logs "object.method: message", and toGame strips this prefix
     * for object GameManager and method SendMessageToGame.
     */
    private static final String TO_GAME = "GameManager.SendMessageToGame: ";

    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity activity;

    @Before
    public void startFreshProcess() throws Exception {
        // A new process starts signed out: clear the statics an earlier test left behind.
        setStatic(UnityPlayerActivity.class, "isLogin", false);
        setStatic(UnityPlayerActivity.class, "isInitSDK", false);
        setStatic(Hgod.class, "user", null);
        setStatic(Hgod.class, "idAuthenticated", false);
        setStatic(Hgod.class, "floatButtonShown", false);
        setStatic(Hgod.class, "paying", false);
        // Robolectric's setup runs create, start, postCreate, resume and visible, so every test
        // begins with a resumed activity.
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void startsFromManifestWithUnityPlayerAsContent() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(activity.mUnityPlayer, content.getChildAt(0));
    }

    @Test
    public void loginInitsSdkThenEntersGameOnce() {
        send("Login");

        // Hgod.showLoginView makes a random openid on each sign-in, so the expected message is
        // built from the current user.
        String openid = Hgod.getHgodUserInfo().openid;
        assertEquals(List.of("Login|SHYH_hgod," + openid + "," + Build.MANUFACTURER + "_"
                + Build.MODEL + ",null,null"), toGame());
        assertTrue(logs("UnityPlayerActivity").contains("CODE_INIT_FINISHED"));
        assertTrue(Hgod.isFloatButtonShown());
        assertFalse(Hgod.isNeedShowIDAuthentication());
        assertTrue(logs("UnityPlayerActivity").contains("认证成功 ：{\"idStatus\":1,\"idcard_status\":1}"));

        // A second Login while signed in must send nothing more to the game.
        send("Login");
        assertEquals(1, toGame().size());
    }

    @Test
    public void logoutTellsGameAndKeepsFloatButtonHidden() {
        send("Login");
        send("Logout");

        // Index 1, because the Login message from this test is still at index 0.
        assertEquals("Logout|SDK", toGame().get(1));
        assertFalse(Hgod.isLogin());
        // A full lifecycle cycle after logout must not show the float button again.
        controller.pause().stop().restart().resume();
        assertFalse(Hgod.isFloatButtonShown());
    }

    @Test
    public void roleReportSubmitsOnlyKnownEvents() {
        // Events 1 to 3 map to these types in order. Event 4 must submit nothing, which is why
        // three log lines are expected.
        String[] types = {"createrole", "enterServer", "levelup"};
        for (int event = 1; event <= 4; event++) {
            send("InTheGame|" + event + ",r7,12,Ann,s3,North,500,Red,2,t0,t1");
        }

        List<String> submitted = logs("Hgod");
        assertEquals(3, submitted.size());
        for (int i = 0; i < 3; i++) {
            // Worked case: event 1 logs "createrole: " and then Hgod's eleven fields in order,
            // roleId=r7, grade=12, nickName=Ann, through roleLevelMTime=t1, with 无 as friendlist.
            assertEquals(types[i] + ": r7,12,Ann,s3,North,500,Red,2,t0,t1,无", submitted.get(i));
        }
    }

    @Test
    public void rechargeLogsOrderOnlyWhenPaid() {
        String recharge = "Recharge|Gold,Pack,1,s3,6.00,p9,http://pay.test/cb,r7,ex42";
        send(recharge);

        String charge = logs("Hgod").get(0);
        // Hgod logs the PayParams map, whose name entry must be Gold followed by exactly 13
        // digits, then the extra.
        assertTrue(charge, charge.matches("charge \\{.*name=Gold\\d{13}.*\\} extra=ex42"));
        assertTrue(charge.contains("redirect_uri=http://pay.test/cb") && charge.contains("role_id=r7"));
        assertEquals("http://pay.test/cb", ShadowToast.getTextOfLatestToast());
        // With paying off, Hgod answers code 2 (unpaid), and the activity must log no order.
        assertFalse(String.join("\n", logs("UnityPlayerActivity")).contains("orderId="));

        // With paying on, Hgod answers code 0 with order_sn, order_price and extra_info. The
        // activity must log these as orderId, orderPrice and extraInfo.
        Hgod.setPaying(true);
        send(recharge);
        assertTrue(String.join("\n", logs("UnityPlayerActivity"))
                .matches("(?s).*orderId=\\d+,orderPrice=6.00,extraInfo=ex42.*"));
    }

    @Test
    public void openingVideoPlaysOnceAndEndsBySkipOrCompletion() {
        send("PlayVideo");
        // A second PlayVideo while the video is up must not open another dialog.
        send("PlayVideo");

        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog dialog = ShadowDialog.getLatestDialog();
        VideoView video = dialog.findViewById(R.id.kingwar_video_view);
        assertEquals("android.resource://com.pellavan.kingwar/" + R.raw.movie,
                shadowOf(video).getVideoURIString());
        dialog.findViewById(R.id.kingwar_skip_btn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("playerVideo|Over"), toGame());

        // A new activity plays the video again, so the once-only rule belongs to each activity
        // instance. This time the video ends by completion rather than by skip.
        UnityPlayerActivity second = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        second.GetGameMessage("PlayVideo");
        // GetGameMessage is called directly here, so the looper is idled by hand.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog secondDialog = ShadowDialog.getLatestDialog();
        VideoView secondVideo = secondDialog.findViewById(R.id.kingwar_video_view);
        shadowOf(secondVideo).getOnCompletionListener().onCompletion(null);
        assertFalse(secondDialog.isShowing());
        // Completion also tells the game, which adds a second message.
        assertEquals(2, toGame().size());
    }

    @Test
    public void backKeyOpensExitPanelWhereExitKillsAndCancelGoesOn() {
        pressBack();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel (code 5) leaves the activity running.
        assertFalse(activity.isFinishing());

        pressBack();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // After Exit, the process kill is delayed: it has not happened after 400 ms of idle time,
        // and it has happened by 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void lifecycleAndInputReachUnityAndFloatButtonFollowsLogin() {
        RecordingPlayer player = new RecordingPlayer(activity);
        // Swapped in after setup, so only the calls made from here on are recorded.
        activity.mUnityPlayer = player;

        // Before sign-in, resuming leaves the float button hidden.
        controller.pause().stop().restart().resume();
        assertFalse(Hgod.isFloatButtonShown());
        send("Login");
        // Stopping hides the button even while signed in. The resume that follows shows it again.
        controller.pause().stop();
        assertFalse(Hgod.isFloatButtonShown());
        controller.restart().resume();
        assertTrue(Hgod.isFloatButtonShown());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        activity.onConfigurationChanged(new Configuration());
        controller.destroy();

        // Trace: each of the two lifecycle cycles gives pause then resume. "key 0 24" and "key 1
        // 24" are ACTION_DOWN and ACTION_UP of KEYCODE_VOLUME_UP, passed on unchanged. These are
        // followed by the touch, the configuration change, and quit from destroy.
        assertEquals(List.of("pause", "resume", "pause", "resume", "key 0 24", "key 1 24",
                "touch", "configuration", "quit"), player.calls);
    }

    private void send(String message) {
        activity.GetGameMessage(message);
        // Runs whatever the activity posted to the main thread before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pressBack() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static List<String> toGame() {
        List<String> messages = new ArrayList<>();
        for (String message : logs("Unity")) {
            // Each "Unity" log line is taken to start with TO_GAME, and the rest is what the game
            // got.
            messages.add(message.substring(TO_GAME.length()));
        }
        return messages;
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        // The receiver is null because the field is static.
        field.set(null, value);
    }

    /**
     * Records each call from the activity by name, in order, and drops the call as the base class
     * does.
     */
    private static class RecordingPlayer extends UnityPlayer {
        final List<String> calls = new ArrayList<>();

        RecordingPlayer(UnityPlayerActivity activity) {
            super(activity);
        }

        @Override
        public boolean injectEvent(KeyEvent event) {
            calls.add("key " + event.getAction() + " " + event.getKeyCode());
            return true;
        }

        @Override
        public boolean injectEvent(MotionEvent event) {
            calls.add("touch");
            return true;
        }

        @Override
        public void pause() {
            calls.add("pause");
        }

        @Override
        public void resume() {
            calls.add("resume");
        }

        @Override
        public void quit() {
            calls.add("quit");
        }

        @Override
        public void configurationChanged(Configuration newConfig) {
            calls.add("configuration");
        }
    }
}

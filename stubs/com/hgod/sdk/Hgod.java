/*
 * Keeps the sign-in, identity-check, float-button and paying state in static fields shared by
 * every caller, and answers through whichever listeners were last registered. setUserListener has
 * to come before onCreate, showLoginView, logout and showIDAuthentication, and setHgodListener
 * before showChargeView, because these call the stored listener directly. Each paid charge takes
 * its order number from a counter that rises by one, so the first is 1. The lifecycle and event
 * hooks do nothing.
 */
package com.hgod.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the channel SDK (sign-in, billing, panels). It signs a guest in on this device,
 * reports to the listeners it was given with the codes the game expects, and never takes money:
 * a purchase answers unpaid unless a test has called setPaying(true).
 */
public class Hgod {

    public interface HgodListener {
        void onFinished(HgodResult result);
    }

    public interface HgodUserListener {
        void onFinished(HgodResult result);
    }

    public static class HgodResult {
        public int code;
        public String data;

        public HgodResult(int code, String data) {
            this.code = code;
            this.data = data;
        }
    }

    public static class UserRoleInfo {
        public String roleId;
        public String grade;
        public String nickName;
        public String serverId;
        public String serverName;
        public String blance;
        public String party;
        public String vip;
        public String createTime;
        public String roleLevelMTime;
        public String friendlist;
    }

    private static final String TAG = "Hgod";
    private static final String CHANNEL_ID = "hgod";
    private static final int CODE_UNPAID = 2;
    private static final int CODE_EXIT = 4;
    private static final int CODE_EXIT_CANCEL = 5;

    private static HgodUserListener userListener;
    private static HgodListener hgodListener;
    private static HgodUser user;
    private static boolean idAuthenticated;
    private static boolean floatButtonShown;
    private static boolean paying;
    private static int lastOrder;

    public static void setUserListener(Context context, HgodUserListener listener) {
        userListener = listener;
    }

    public static void setHgodListener(Context context, HgodListener listener) {
        hgodListener = listener;
    }

    /** SDK init: reports code 0 to the user listener. */
    public static void onCreate(Activity activity) {
        userListener.onFinished(new HgodResult(0, "{}"));
    }

    /** Signs a guest in with a fresh openid and reports code 1. */
    public static void showLoginView(Activity activity, Object extra) {
        user = new HgodUser();
        user.openid = UUID.randomUUID().toString();
        user.clientName = CHANNEL_ID;
        user.nickName = "guest";
        user.accessToken = UUID.randomUUID().toString();
        userListener.onFinished(new HgodResult(1, json("openid", user.openid)));
    }

    public static boolean isLogin() {
        return user != null;
    }

    public static HgodUser getHgodUserInfo() {
        return user;
    }

    public static void logout(Activity activity) {
        user = null;
        userListener.onFinished(new HgodResult(7, "{}"));
    }

    public static String getPlatformType() {
        return CHANNEL_ID;
    }

    public static String getPlatformType(Context context) {
        return CHANNEL_ID;
    }

    public static String getChannelId(Activity activity) {
        return CHANNEL_ID;
    }

    public static boolean isNeedShowIDAuthentication() {
        return !idAuthenticated;
    }

    public static void showIDAuthentication(Map<String, String> info) {
        idAuthenticated = true;
        userListener.onFinished(new HgodResult(9, json("idStatus", 1, "idcard_status", 1)));
    }

    public static void submitUserRoleInfo(String type, UserRoleInfo info) {
        Log.i(TAG, type + ": " + info.roleId + "," + info.grade + "," + info.nickName + ","
                + info.serverId + "," + info.serverName + "," + info.blance + "," + info.party + ","
                + info.vip + "," + info.createTime + "," + info.roleLevelMTime + "," + info.friendlist);
    }

    /** For tests only: makes the next purchases pay instead of answering unpaid. */
    public static void setPaying(boolean pay) {
        paying = pay;
    }

    public static void showChargeView(Activity activity, PayParams params) {
        Log.i(TAG, "charge " + params + " extra=" + params.extra);
        if (paying) {
            hgodListener.onFinished(new HgodResult(0, json("order_sn", ++lastOrder,
                    "order_price", params.get("price"), "extra_info", params.extra)));
        } else {
            hgodListener.onFinished(new HgodResult(CODE_UNPAID, "{}"));
        }
    }

    /** The exit panel: Exit reports code 4, Cancel code 5. */
    public static void showExitView(Activity activity, Object extra, final HgodUserListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage("Exit?")
                .setCancelable(false)
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onFinished(new HgodResult(CODE_EXIT, "{}"));
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onFinished(new HgodResult(CODE_EXIT_CANCEL, "{}"));
                    }
                })
                .show();
    }

    public static void showFloatButton(Activity activity) {
        floatButtonShown = true;
    }

    public static void hideFloatButton(Activity activity) {
        floatButtonShown = false;
    }

    public static boolean isFloatButtonShown() {
        return floatButtonShown;
    }

    public static void onNewIntent(Intent intent) {
    }

    public static void onConfigurationChanged(Configuration newConfig) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onRestart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public static void onBackPressed() {
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    private static String json(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json.toString();
    }
}

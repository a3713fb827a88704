/*
 * Hosts the Unity player and bridges it to the Hgod SDK. The game calls GetGameMessage with
 * "Command|payload" strings, and each command posts a code to gameHandler, which runs the matching
 * login, video, role-report, logout or charge action on the main thread. SDK results arrive
 * through mListener: init success triggers login, and login success stores the openid and posts
 * GAME_INTO. IntoGame then sends account and device data back to Unity through UnitySendMessage.
 * Static fields carry state between these steps, so a payload field is set before its message is
 * posted. Lifecycle and input callbacks are forwarded to the Unity player and the SDK.
 */
package com.pellavan.kingwar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;
import android.widget.VideoView;

import com.hgod.sdk.Hgod;
import com.hgod.sdk.Hgod.HgodListener;
import com.hgod.sdk.Hgod.HgodResult;
import com.hgod.sdk.Hgod.HgodUserListener;
import com.hgod.sdk.Hgod.UserRoleInfo;
import com.hgod.sdk.HgodUser;
import com.hgod.sdk.PayParams;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UnityPlayerActivity extends Activity {

    /**
     * Set in onCreate and used by ShowVideoView to build the resource URI of the raw movie.
     */
    public static String packageName;//包名
    private static String tag = UnityPlayerActivity.class.getSimpleName();
    /**
     * Filled from the "openid" field of the login result and sent to Unity by IntoGame; stays
     * empty until a login succeeds.
     */
    private static String openID = "";
    /**
     * Comma-separated payload of the last "InTheGame" command, read later by putRoleInfo.
     */
    private static String roleInfo = "";
    /**
     * Comma-separated payload of the last "Recharge" command, read later by showChargeView.
     */
    private static String rechargeInfo = "";
    /**
     * Set on login and cleared by codes 7 and 3; onResume shows the float button only while it is
     * true.
     */
    private static boolean isLogin = false;
    /**
     * Set when the SDK reports init success. Until then, LoginSDK starts SDK init instead of
     * showing the login view.
     */
    private static boolean isInitSDK = false;
    protected UnityPlayer mUnityPlayer;
    /**
     * Set by the first "PlayVideo" command and never reset, so the video plays at most once per
     * activity instance.
     */
    private boolean isPlayVideo = false;
    private View currView;
    private ViewGroup newView;
    private VideoView video;
    private EditText mInputMethodName;
    private EditText mInputPrice;
    /**
     * Created in onCreate. GetGameMessage and the SDK listener post to it so that SDK and view
     * calls run on the main thread, and a command arriving before onCreate would find it null.
     */
    private Handler gameHandler;
    /**
     * Message codes dispatched by gameHandler; they only need to differ from one another.
     */
    private static final int PLAY_VIDEO = 120;
    private static final int GAME_LOGIN = 121;
    private static final int GAME_INTO = 122;
    private static final int GAME_ROLE_INFO = 123;
    private static final int GAME_LOGOUT = 124;
    private static final int GAME_RECHARGE = 125;
    /**
     * SDK user-event callback registered in onCreate. Code 0 ends init, 1 reports login, 7 reports
     * logout, 3 clears the login flag, and -1 closes the activity. Codes 9 and 10 are
     * identity-check results, handled only on the "hgod" platform.
     */
    private HgodUserListener mListener = new HgodUserListener() {
        @Override
        public void onFinished(HgodResult result) {
            switch (result.code) {
                case 0:
                    // 初始化完成，可以登陆帐号
                    Log.e(tag, "CODE_INIT_FINISHED");
                    isInitSDK = true;
                    // Init success starts login at once through the handler, so the login view
                    // opens without a further game command.
                    Message msg1 = new Message();
                    msg1.what = GAME_LOGIN;
                    gameHandler.sendMessage(msg1);
                    break;
                case 1:
                    // 登陆完成，可以获取到用户登陆的返回结果
                    try {
                        // Malformed result.data throws here, before isLogin is set, so the player
                        // stays logged out and GAME_INTO is not posted.
                        JSONObject json = new JSONObject(result.data);
                        openID = json.optString("openid");
                        isLogin = true;
                        Message msg = new Message();
                        msg.what = GAME_INTO;
                        gameHandler.sendMessage(msg);

                        Hgod.showFloatButton(UnityPlayerActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 7:
                    // 帐号登出，需要游戏退出当前登陆（包括返回到游戏登陆界面和切换帐号接口调用之后）
                    isLogin = false;
                    // Tells Unity to return to its login state with the fixed payload
                    // "Logout|SDK".
                    UnityPlayer.UnitySendMessage("GameManager", "SendMessageToGame", "Logout|SDK");
                    break;
                case 3:
                    isLogin = false;
                    break;
                case -1:
                    // 退出游戏
                    finish();
                    break;
                case 10:
                    if (Hgod.getPlatformType(UnityPlayerActivity.this).equals("hgod")) {
                        Log.d(tag, "认证失败 ：");
                    }
                    break;
                case 9:
                    if (Hgod.getPlatformType(UnityPlayerActivity.this).equals("hgod")) {
                        try {
                            JSONObject json = new JSONObject(result.data);
                            // getInt throws when idStatus is absent, and the catch then skips the
                            // log line.
                            int idStatus = json.getInt("idStatus");
                            int idcard_status = json.optInt("idcard_status");//如果是海狗渠道则在result.data对象中获取idcard_status的值//
                            Log.d(tag, "认证成功 ：" + result.data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Payment callback: codes 0 and 1 parse the order number, price and extra info and log them;
     * other codes are ignored.
     */
    private HgodListener mHgodListener = new HgodListener() {

        @Override
        public void onFinished(HgodResult result) {
            switch (result.code) {
                case 0:
                case 1:
                    try {
                        JSONObject json = new JSONObject(result.data);
                        // optInt yields 0 when order_sn is missing or not numeric.
                        int orderId = json.optInt("order_sn");
                        String orderPrice = json.optString("order_price");
                        String extraInfo = json.optString("extra_info");
                        Log.e(tag, "orderId=" + orderId
                                + ",orderPrice=" + orderPrice
                                + ",extraInfo=" + extraInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                    break;
            }
        }

    };

    // Setup activity layout
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Has to come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        getWindow().setFormat(PixelFormat.RGBX_8888);

        // Listeners are registered before any SDK call, so init and login results reach this
        // activity.
        Hgod.setUserListener(getApplicationContext(), mListener);
        Hgod.setHgodListener(getApplicationContext(), mHgodListener);
        // Initialize the setings for the users OS to the UnityPlayer
        mUnityPlayer = new UnityPlayer(this);

        // The Unity view fills the window, and the video dialog is later shown on top of it.
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        packageName = getPackageName();//包名
        // Bound to the looper of the thread running onCreate, which is the main thread; unknown
        // codes fall through and are ignored.
        gameHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case PLAY_VIDEO:
                        ShowVideoView();
                        break;

                    case GAME_LOGIN:
                        LoginSDK();
                        break;
                    case GAME_LOGOUT:
                        Hgod.logout(UnityPlayerActivity.this);
                        break;
                    case GAME_INTO:
                        IntoGame();
                        break;
                    case GAME_ROLE_INFO:
                        putRoleInfo();
                        break;
                    case GAME_RECHARGE:
                        showChargeView();
                        break;
                }
            }
        };

    }

    /**
     * 游戏端发来的事件： 【1、账号登录】【2、播放视频】【3、玩家登陆跳转】【4、账号注销】【5、角色充值】
     */
    public void GetGameMessage(String param) {
        // The first part selects the command, and unknown names are ignored. "InTheGame" and
        // "Recharge" keep only the part after the first "|" and before any next one, and without a
        // "|" they throw ArrayIndexOutOfBoundsException. For example,
        // "Recharge|gold,a,1,s1,6,p1,u,r9,x" stores "gold,a,1,s1,6,p1,u,r9,x" and posts
        // GAME_RECHARGE.
        String[] gameInfoArray = param.split("\\|");
        if (gameInfoArray[0].equals("Login")) {
            //接收用户点击账号登录
            Message msg = new Message();
            msg.what = GAME_LOGIN;
            gameHandler.sendMessage(msg);
        } else if (gameInfoArray[0].equals("PlayVideo")) {
            // Repeated "PlayVideo" commands are dropped once isPlayVideo is set.
            if (!isPlayVideo) {
                isPlayVideo = true;
                Message msg = new Message();
                msg.what = PLAY_VIDEO;
                gameHandler.sendMessage(msg);
            }
        } else if (gameInfoArray[0].equals("InTheGame")) {
            roleInfo = gameInfoArray[1];
            Message msg = new Message();
            msg.what = GAME_ROLE_INFO;
            gameHandler.sendMessage(msg);
        } else if (gameInfoArray[0].equals("Logout")) {
            Message msg = new Message();
            msg.what = GAME_LOGOUT;
            gameHandler.sendMessage(msg);
        } else if (gameInfoArray[0].equals("Recharge")) {
            rechargeInfo = gameInfoArray[1];
            Message msg = new Message();
            msg.what = GAME_RECHARGE;
            gameHandler.sendMessage(msg);
        }
    }


    /**
     * 登录事件
     */
    private void LoginSDK() {
        // The first call starts SDK init, and the init-finished callback posts GAME_LOGIN again,
        // which then reaches showLoginView.
        if (isInitSDK) {
            showLoginView();
        } else {
            Hgod.onCreate(this);
        }
    }

    /**
     * 显示登陆界面接口，游戏登陆界面提供sdk用户登陆入口时直接调用即可调出登陆界面
     */
    public void showLoginView() {
        // On "yyb" with a user already logged in, the user's fields are read and no view is shown.
        // On other platforms nothing happens while logged in.
        String type = Hgod.getPlatformType();
        if (type.equals("yyb")) {
            if (!Hgod.isLogin()) {
                Hgod.showLoginView(UnityPlayerActivity.this, null);
            } else {
                HgodUser user = Hgod.getHgodUserInfo();
                String client_name = user.clientName;
                String nick_name = user.nickName;
                String accessToken = user.accessToken;
                String openid = user.openid;
            }
        } else if (!Hgod.isLogin()) {
            Hgod.showLoginView(UnityPlayerActivity.this, null);
        }
    }

    /**
     * 上报角色信息（创建角色、进入服务器、升级）
     */
    public void putRoleInfo() {

        // Expects at least 11 comma-separated fields in this order: action, role id, grade,
        // nickname, server id, server name, balance, party, VIP, creation time and level-up time.
        // Fewer fields throw ArrayIndexOutOfBoundsException, and a comma inside a value shifts
        // every later field. For example, "2,r1,10,Ann,s1,S1,0,p,1,t1,t2" reports enterServer.
        String[] putRoleInfoArray = roleInfo.split(",");

        UserRoleInfo roleInfo = new UserRoleInfo();

        roleInfo.roleId = putRoleInfoArray[1];//当前玩家的角色ID
        roleInfo.grade = putRoleInfoArray[2];//当前玩家的角色等级
        roleInfo.nickName = putRoleInfoArray[3];//当前玩家角色名
        roleInfo.serverId = putRoleInfoArray[4];//服务器id
        roleInfo.serverName = putRoleInfoArray[5];//服务器名字
        roleInfo.blance = putRoleInfoArray[6];
        roleInfo.party = putRoleInfoArray[7];//当前玩家所在帮派
        roleInfo.vip = putRoleInfoArray[8];//玩家VIP等级
        roleInfo.createTime = putRoleInfoArray[9];//角色创建时间
        roleInfo.roleLevelMTime = putRoleInfoArray[10];//角色升级时间
        roleInfo.friendlist = "无";//游戏好友关系列表

        // Actions 1, 2 and 3 map to createrole, enterServer and levelup; any other code builds the
        // info but submits nothing.
        if (putRoleInfoArray[0].equals("1")) {
            toast("创建人物" + roleInfo);
            Hgod.submitUserRoleInfo("createrole", roleInfo);
        } else if (putRoleInfoArray[0].equals("2")) {
            toast("玩家登陆" + roleInfo);
            Hgod.submitUserRoleInfo("enterServer", roleInfo);
        } else if (putRoleInfoArray[0].equals("3")) {
            toast("玩家升级了" + roleInfo);
            Hgod.submitUserRoleInfo("levelup", roleInfo);
        }

    }

    /**
     * 充值接口，游戏内充值实现此接口
     */
    public void showChargeView() {
        toast(rechargeInfo);

        // Expects at least 9 comma-separated fields in this order: name, description, count,
        // server id, price, product id, redirect URI, role id and extra. Fewer fields throw
        // ArrayIndexOutOfBoundsException.
        String[] rechargeInfoArray = rechargeInfo.split(",");
        PayParams params = new PayParams();
        // The millisecond clock is appended to the name, so a name of "gold" becomes "gold"
        // followed by the current millisecond digits, and each request gets a different name.
        params.put("name", rechargeInfoArray[0] + System.currentTimeMillis());// 商品名称
        params.put("description", rechargeInfoArray[1]); // 商品描述
        params.put("count", rechargeInfoArray[2]);// 购买数量
        params.put("server_id", rechargeInfoArray[3]); // 服务器ID
        params.put("price", rechargeInfoArray[4]);
        params.put("product_id", rechargeInfoArray[5]);// 商品id
        params.put("redirect_uri", rechargeInfoArray[6]);// 通知cp方服务器支付结果的地址，交给cp方处理发货流程
        params.put("role_id", rechargeInfoArray[7]);// role_id
        params.extra = rechargeInfoArray[8];// 透传参数
        Hgod.showChargeView(UnityPlayerActivity.this, params);
        toast(rechargeInfoArray[6]);

    }



    /**
     * 进入游戏调用接口，此接口在游戏登陆成功后，由游戏sdk平台回调时调用
     */

    private void IntoGame() {
        // getDeviceId and getSubscriberId need phone-state permission and can return null, and a
        // null is sent to Unity as the text "null".
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String device_ID = tm.getDeviceId();//获取IMEI号

        String imsi = tm.getSubscriberId();  //获取IMSI号
        String model = android.os.Build.MODEL;//设备型号
        String manufacturer = android.os.Build.MANUFACTURER;//设备品牌
        String brand = manufacturer + "_" + model;//设备品牌_型号

        String serviceAreaId = "SHYH_" + Hgod.getChannelId(UnityPlayerActivity.this);
        // Sends "Login|area,openid,brand,deviceId,imsi" to Unity, where area is "SHYH_" plus the
        // SDK channel id and brand joins manufacturer and model with "_".
        UnityPlayer.UnitySendMessage("GameManager", "SendMessageToGame", "Login|" + serviceAreaId + "," + openID + "," + brand + "," + device_ID + "," + imsi);

        //判断是否需要实名制认证，true，开启认证接口，false，不做任何处理。
        if (Hgod.isNeedShowIDAuthentication()) {
            Map<String, String> info = new HashMap<String, String>();
            info.put("idcard_url", "");//实名制地址
            info.put("idcard_extra", "");//实名制相关信息
            Hgod.showIDAuthentication(null);
        }

    }

    /**
     * 播放视频，播完或跳过后通知游戏
     */
    public void ShowVideoView() {
        // build dialog
        newView = (ViewGroup) View.inflate(this, R.layout.kingwar, null);
        // Both views are looked up in the inflated dialog layout, not in the activity's content
        // view.
        ImageButton btn = newView.findViewById(R.id.kingwar_skip_btn);
        video = newView.findViewById(R.id.kingwar_video_view);

        // 加载raw文件夹中的movie资源文件。
        String uriPath = "android.resource://" + packageName + "/" + R.raw.movie;

        Uri uri = Uri.parse(uriPath);

        // 准备播放
        video.setVideoURI(uri);
        video.requestFocus();

        // 开始播放
        video.start();
        // Playback starts before the dialog appears, and the dialog then holds the video full
        // screen.
        final Dialog videodialog = new Dialog(this, R.style.dialog);
        videodialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        videodialog.setContentView(newView);
        videodialog.show();

        // dialog params
        Window d_window = videodialog.getWindow(); // 获取窗口
        // Padding is removed and width and height are set to MATCH_PARENT so that the dialog
        // covers the whole screen.
        d_window.getDecorView().setPadding(0, 0, 0, 0);
        d_window.setGravity(Gravity.CENTER); // 设置居中
        WindowManager.LayoutParams d_lp = d_window.getAttributes();
        d_lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        d_lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        d_window.setAttributes(d_lp);
        //添加播放监听
        video.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Natural completion and the skip button both dismiss the dialog and send the same
                // "playerVideo|Over" message, so Unity sees one result either way.
                videodialog.dismiss();
                UnityPlayer.UnitySendMessage("GameManager", "SendMessageToGame", "playerVideo|Over");
            }
        });

        // Skipping stops playback before dismissing the dialog and then reports the same end
        // message as completion.
        btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                video.stopPlayback();
                videodialog.dismiss();
                UnityPlayer.UnitySendMessage("GameManager", "SendMessageToGame", "playerVideo|Over");
            }
        });
    }

    /**
     * 获取按键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back opens the SDK exit panel and is consumed here, while every other key goes to Unity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitView();//退出游戏接口
            return true;
        }

        return mUnityPlayer.injectEvent(event);
    }

    /**
     * 显示退出面板并加入退出游戏接口
     */
    private void showExitView() {
        Hgod.showExitView(UnityPlayerActivity.this, null, new HgodUserListener() {

            @Override
            public void onFinished(HgodResult result) {
                // Code 4 means the user confirmed exit. The activity finishes and the process is
                // killed 500 ms later, giving the finish time to run. Any other code keeps the
                // game running.
                if (result.code == 4) {
                    finish();// 退出
                    Runnable mKillProcess = new Runnable() {
                        public void run() {
                            Log.d(tag, "kill me.");
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    };
                    Handler mHandler = new Handler(Looper.getMainLooper());
                    mHandler.postDelayed(mKillProcess, 500);
                } else {
                    Log.d(tag, "用户选择取消退出,继续游戏");
                }
            }
        });
    }

    /**
     * 以下接口必须加上
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passed on so the SDK can handle intents delivered to this already running activity.
        Hgod.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The Unity player and the SDK are both told about the new configuration.
        mUnityPlayer.configurationChanged(newConfig);
        Hgod.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // ACTION_MULTIPLE events go straight to Unity, and all others follow the normal dispatch
        // to onKeyDown and onKeyUp.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Hgod.onStart(this);
    }

    @Override
    protected void onDestroy() {
        // Unity is shut down before the activity and the SDK run their teardown.
        mUnityPlayer.quit();
        super.onDestroy();
        Hgod.onDestroy(this);
    }

    // Pause Unity
    @Override
    protected void onPause() {
        super.onPause();
        // The Unity player is paused together with the SDK while the activity is in the
        // background.
        mUnityPlayer.pause();
        Hgod.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUnityPlayer.resume();
        // The float button comes back only for a logged-in user, pairing with the hide in onStop.
        if (isLogin) {
            Hgod.showFloatButton(this);
        }
        Hgod.onResume(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Hgod.onRestart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hidden whenever the activity stops; onResume shows it again after login.
        Hgod.hideFloatButton(this);
        Hgod.onStop(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key-up, touch and generic motion events all go to Unity without filtering.
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    /* API12 */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passed on so that SDK screens started for a result receive their data.
        Hgod.onActivityResult(UnityPlayerActivity.this, requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Hgod.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passed on so that permission results for SDK requests reach the SDK.
        Hgod.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Short toast on this activity, used to show role and recharge data.
     */
    private void toast(String t) {
        Toast.makeText(this, t, Toast.LENGTH_SHORT).show();
    }
}

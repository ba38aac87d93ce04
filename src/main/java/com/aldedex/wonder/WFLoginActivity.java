/*
 * Drives the SDK's sign-in screen. One layout holds the guest, login, register, phone-register,
 * password-reset, help and welcome panels, and the activity slides between them while
 * view_resource tracks the one shown. On start it loads saved accounts into six parallel
 * ListOrderedMaps keyed by username, then auto-logs-in, prefills the form or registers a guest.
 * Network callbacks never touch views directly; they post numbered messages to the main-thread
 * handler. Message 12 marks login success and passes an authorization_code JSON to WFMatrix's
 * callback, then config and home requests lead to the welcome or bind-phone step and finish().
 */
package com.aldedex.wonder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.aldedex.adapter.XmwAccountAdapter;
import com.aldedex.adapter.XmwAccountAdapter.OnClicked;
import com.aldedex.app.lib.WoR;
import com.aldedex.asynchttp.AsyncHttpConnection;
import com.aldedex.asynchttp.StringResponseHandler;
import com.aldedex.asynchttp.support.ParamsWrapper;
import com.aldedex.control.WFMatrix;
import com.aldedex.data.WFConfigData;
import com.aldedex.data.WFData;
import com.aldedex.data.WFUserInfoData;
import com.aldedex.dialog.WKDialog;
import com.aldedex.dialog.XmwProgressDialog;
import com.aldedex.dialog.XmwTipDialog;
import com.aldedex.util.AppTool;
import com.aldedex.util.DeviceUtil;
import com.aldedex.util.FileService;
import com.aldedex.util.ListOrderedMap;
import com.aldedex.util.MD5Ecnrypt;
import com.aldedex.util.ScreenShotUtil;
import com.aldedex.util.SimpleCrypto;
import com.aldedex.util.ToolUtil;
import com.aldedex.view.RePhoneTimeCount;
import com.aldedex.view.XmwEditText;
import com.aldedex.view.XmwEditText.OndelTouched;
import com.aldedex.view.picker.CountryPicker;
import com.aldedex.view.picker.CountryPickerListener;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WFLoginActivity extends Activity {

    private static final String TAG = "WFLoginActivity";
    private RelativeLayout rl_welcome, rl_update_user;
    private XmwEditText name_tv, pwd_tv, rename_tv, repwd_tv, rephone_number, rephone_pw, rephone_code;
    private Button register_btn, rephone_send, rephone_btn;
    private TextView guest_login_bottom1, register_phone_bottom_1, register_phone_bottom_2,
            register_user_bottom1, register_user_bottom2,
            userlogin_bottom1, userlogin_bottom2, userlogin_bottom3;
    TextView guest_login_bottom2;
    /**
     * Back controls on the two register panels and the login form; all three go through myClick,
     * which maps each one to a backView target.
     */
    private LinearLayout back_page_register_phone, back_page_register_name, back_page_login;
    private ImageView jiantou;
    ImageView iv_icon, up_iv_icon, wel_iv_icon;
    /**
     * Slide animations loaded in init. All four share AnimListener, so touches are blocked while
     * any of them runs; setView uses the Left pair and backView the Right pair.
     */
    private Animation LeftIn, LeftOut, RightIn, RightOut;
    RelativeLayout ll_xmw_notice_bg;
    private RelativeLayout hasAccount, twitter_login_bottom1, facebook_login_bottom2;
    /**
     * Dropdown of saved accounts, created lazily by PopClickListener on first use. Code that
     * closes it also resets the arrow image jiantou to the dropdown icon, so the arrow matches the
     * popup state.
     */
    private PopupWindow selectPopupWindow;
    private Button Login_btn;
    /**
     * Preferences file from an older SDK, read by getOldName; only its isnewsdk flag is written
     * here.
     */
    private SharedPreferences yxq_xmw_info;
    private TextView tv_sdk_name;
    /**
     * Set from the real_name_auth field of each successful login reply.
     */
    String real_name_auth;
    /**
     * Account store: six maps keyed by username and filled together. mUserNames maps the name to
     * itself, mMainNames to the dropdown label (the phone if bound, else the name), mPasswords to
     * the password, mUserPhone to the phone or "0", and mUserGuest and mUserTimeless to "0"/"1"
     * flags. Reads by position such as getValue(i) assume all six keep the same order, so every
     * add or remove must touch all of them.
     */
    private ListOrderedMap mMainNames;
    private ListOrderedMap mUserNames;
    private ListOrderedMap mUserPhone;
    private ListOrderedMap mUserGuest;
    private ListOrderedMap mUserTimeless;
    private ListOrderedMap mPasswords;
    /**
     * Bind-phone prompt built by message 13; kept in a field so onActivityResult can close it when
     * the bind screen returns result 99.
     */
    WKDialog bindPhoneDialog;
    /**
     * Panel ids filled in onCreate: Login_resource is the guest panel, Login_resource2 the account
     * login form, and the others the register, find-type, phone-reset and help panels.
     */
    private int Login_resource, Login_resource2, Regist_resource, findtype_resource, pfind_resource, help_resource;
    /**
     * Id of the panel currently on screen. setView, setViewForLogin and backView read it to know
     * what to hide and then overwrite it, so any panel change must go through them to keep it
     * accurate.
     */
    private int view_resource;
    /**
     * Filled from the qq field of the help request; while it is empty, the help button fetches
     * again.
     */
    private String HelpQQ = "";
    /**
     * Static reference to this activity, set in onCreate and used by the handler and network
     * callbacks to build dialogs, show toasts and read resources.
     */
    public static Context con;
    /**
     * Id of the auto-login panel that showWelcome shows through setViewForLogin.
     */
    private int Auto_login;
    /**
     * App events logger created in onCreate and used by the registration event methods.
     */
    private AppEventsLogger logger;

    private XmwAccountAdapter optionsAdapter;
    XmwEditText xmw_bind_et1, xmw_bind_et2;
    Button xmw_bind_get_code;
    TextView tv_sdk_version, xmw_bind_btn;
    LinearLayout phonefind, xmw_help, xmw_help_back;
    LinearLayout xmw_bind_back;
    boolean isChangeUser = false;
    TextView tv_agreement,tv_agreement2;

    /**
     * All UI work funnels through this main-looper handler; HTTP callbacks post a what code
     * instead of touching views. Codes handled: 1 tip dialog, 2 login failure, 3 saved toast, 4
     * filled login form, 7 auto login, 12 login success, 13 bind prompt, 14 welcome, 15 close, 20
     * start-up decision, 21 cancel, 30 account list changed, 80 help panel, 81 login form, 90
     * rebuild, 91/92 progress, 100 code countdown, 1000 floating button.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @SuppressLint("ResourceAsColor")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // A dialog appears only for non-empty text and only while the activity is not
                    // finishing, because a dialog cannot be shown on a finishing activity. Any
                    // exception while building it is caught and passed to FlurryExceptionEvent.
                    if (!ToolUtil.isNullString((String) msg.obj)) {
                        if (con != null && !WFLoginActivity.this.isFinishing()) {
                            try {
                                final XmwTipDialog TipsDialog = new XmwTipDialog(con);
                                TipsDialog.setContent((String) msg.obj);
                                TipsDialog.getSureView().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        TipsDialog.cancel();
                                    }
                                });
                                TipsDialog.show();
                            } catch (Exception e) {
                                FlurryExceptionEvent("XmwLoginAct_TipDialog", e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    } else {
                        System.out.print("提示消息为空");
                    }
                    break;
                case 2:
                    // Login failure: when the account form is not on screen, fall back to the
                    // guest panel and record it as current.
                    if (getViewVisible(Login_resource2) == false) {
                        view_resource = Login_resource;
                        setView(Login_resource);
                    }
                    break;
                case 3:
                    Toast.makeText(con, con.getResources().getString(WoR.string.xmw_cut_user_info), Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    // Sent by regtologin after registration or a password reset: slide back to the
                    // login form and prefill it with the credentials just stored in WFData.
                    backView(Login_resource2);
                    SetNameOrPass(WFData.getInstance().UserNumber, WFData.getInstance().UserPassWord);
                    break;
                case 7:
                    // Sent by startLogin and loginCurrentUser: show the stored credentials, then
                    // log in with them.
                    SetNameOrPass(WFData.getInstance().UserNumber, WFData.getInstance().UserPassWord);
                    doLogin(WFData.getInstance().UserNumber, WFData.getInstance().UserPassWord);
                    break;
                case 12:
                    Log.e(TAG, "登录成功!!!");
                    // Login succeeded. Hide both entry panels, mark the session as logged in, and
                    // pass the authorization_code JSON in msg.obj to the game callback with status
                    // 0. getConfig also starts getHome, whose reply leads to message 14 and the
                    // welcome step.
                    findViewById(Login_resource).setVisibility(View.GONE);
                    findViewById(Login_resource2).setVisibility(View.GONE);
                    WFData.getInstance().isLoginShow = false;
                    WFData.getInstance().isLogin = true;
                    WFMatrix.getInstance().curCallBack.onFinished(0, (String) msg.obj);
                    getConfig();
                    break;
                case 13:
                    // Asks a user without a verified phone to bind one. The positive button opens
                    // CommentActivity with type "0" under request 100, and its result 99 returns
                    // through onActivityResult. The negative button goes straight to the close
                    // step, message 15.
                    bindPhoneDialog = new WKDialog(con,
                            con.getResources().getString(WoR.string.xmw_whether_bind),
                            con.getResources().getString(WoR.string.xmw_bind_check));
                    bindPhoneDialog.setButtonText(con.getResources().getString(WoR.string.xmw_nextup),
                            con.getResources().getString(WoR.string.xmw_to_bind));
                    bindPhoneDialog.setCancelable(false);
                    bindPhoneDialog.setPositiveButton(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(WFLoginActivity.this, CommentActivity.class);
                            i.putExtra("title", con.getResources().getString(WoR.string.xmw_c_binphone_01));
                            i.putExtra("type", "0");
                            startActivityForResult(i, 100);
                        }
                    });
                    bindPhoneDialog.setNegitiveButton(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bindPhoneDialog.dismiss();
                            handler.sendEmptyMessage(15);
                        }
                    });
                    if (!bindPhoneDialog.isShowing()) {
                        bindPhoneDialog.show();
                    }
                    break;
                case 14:
                    showWelcome(WFData.getInstance().UserNumber);
                    break;
                case 15:
                    // Final step: hide both welcome banners, queue the floating-button decision
                    // (message 1000), then dismiss progress and finish. The queued message still
                    // runs after finish() because the handler is bound to the main looper, not to
                    // the activity's life.
                    WFLoginActivity.this.rl_welcome.setVisibility(View.GONE);
                    WFLoginActivity.this.rl_update_user.setVisibility(View.GONE);
                    showFloat();
                    killMe();
                    break;
                case 20:
                    // Start-up decision, reached from message 30 once OpenFile has loaded
                    // accounts; help info is fetched in the background either way. An "isqiehuan"
                    // value of "1" in the "xmw" preferences selects the switch-user path. It
                    // prefills the form with the stored userNumber and pwd, using WFData.account
                    // when userNumber is empty, records them, shows the login form and resets the
                    // flag to "0", so the next start goes through startLogin.
                    getHelpMsg();
                    SharedPreferences sp = WFLoginActivity.this.getSharedPreferences("xmw", WFLoginActivity.MODE_PRIVATE);
                    if (sp.getString("isqiehuan", "0").equalsIgnoreCase("1")) {
                        WFData.getInstance().UserNumber = sp.getString("userNumber", null);
                        WFData.getInstance().UserPassWord = sp.getString("pwd", null);
                        if (ToolUtil.isNullString(WFData.getInstance().UserNumber)) {
                            SetNameOrPass(WFData.getInstance().account, WFData.getInstance().UserPassWord);
                            UpdateUsers(WFData.getInstance().account, WFData.getInstance().UserPassWord);
                        } else {
                            SetNameOrPass(WFData.getInstance().UserNumber, WFData.getInstance().UserPassWord);
                            UpdateUsers(WFData.getInstance().UserNumber, WFData.getInstance().UserPassWord);
                        }
                        WFLoginActivity.this.setView(Login_resource2);
                        sp.edit().putString("isqiehuan", "0").apply();
                    } else {
                        startLogin();
                    }
                    break;
                case 21:
                    // User closed the screen: report status 99 with an empty message to the game
                    // callback, then finish.
                    WFData.getInstance().isLoginShow = false;
                    WFMatrix.getInstance().curCallBack.onFinished(99, "");
                    killMe();
                    break;
                case 30:
                    // Account list changed: show the dropdown arrow only when saved accounts
                    // exist. OpenFile sets is_toLogin, so the first run after loading also
                    // triggers the start-up decision (message 20) exactly once; later list edits
                    // only refresh the arrow.
                    LinearLayout more = (LinearLayout) findViewById(WoR.id.more_dl);
                    if (more != null && mMainNames.size() > 0) {
                        more.setVisibility(View.VISIBLE);
                    } else {
                        more.setVisibility(View.INVISIBLE);
                    }
                    if (is_toLogin) {
                        is_toLogin = false;
                        sendEmptyMessage(20);
                    }
                    break;
                case 80:
                    // Help panel: show the support email as underlined text that copies the
                    // address to the clipboard when tapped, then slide to the help panel.
                    TextView tvHelpQQ = (TextView) findViewById(WoR.id.xmw_helptencentnum);
                    String content = con.getResources().getString(WoR.string.xmw_kf_email) + WFData.getInstance().kf_email;
                    tvHelpQQ.setText(content);
                    tvHelpQQ.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    tvHelpQQ.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToolUtil.copyToClipboard(WFData.getInstance().kf_email, con);
                        }
                    });
                    setView(help_resource);
                    break;
                case 81:
                    Log.i(TAG, "login fail  切换到登陆界面");
                    setView(Login_resource2);
                    break;
                case 90:
                    // Rebuilds the whole screen: a new content view, fresh view bindings and a
                    // reload of saved accounts from storage.
                    initXmwLoginActivity();
                    break;
                case 91:
                    // The progress dialog is created on demand and set to null by message 92, so
                    // each show that follows a dismiss gets a new dialog, while two shows in a row
                    // reuse the same one.
                    if (progressDialog == null) {
                        progressDialog = new XmwProgressDialog(con);
                        progressDialog.setCanceledOnTouchOutside(true);
                        progressDialog.setCancelable(true);
                    }
                    if (con != null) {
                        progressDialog.show();
                    }
                    break;
                case 92:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    break;
                case 100:
                    Button btn = (Button) msg.obj;
                    // After a code was sent, start a RePhoneTimeCount on the tapped button with a
                    // 60000 ms total and 1000 ms steps, which gives 60 ticks.
                    count = new RePhoneTimeCount(con, 60000, 1000, btn);
                    count.start();
                    break;
                case 1000:
                    // The floating button follows the buoy value from getConfig: "1" shows it, "0"
                    // hides it, and any other value leaves it as it is. getConfig stores "0" when
                    // the reply has no buoy field.
                    if (WFConfigData.getInstance().buoy.equals("1")) {
                        WFMatrix.getInstance().showXMWFloating();
                    } else if (WFConfigData.getInstance().buoy.equals("0")) {
                        WFMatrix.getInstance().dismissXMWFloating();
                    }
                    break;
            }
        }
    };

    /**
     * Endpoint URLs are built once, when the activity object is constructed, from the WFData hosts
     * at that moment; later changes to ahost or ohost do not reach this instance. Guest
     * registration at start-up uses WFData.NewGuestURL instead of RegisterUrlFast.
     */
    private String AccountFindUrl = WFData.getInstance().ahost + "/users/account/reset";
    private String RegisterUrl = WFData.getInstance().ahost + "/users";
    private String RegisterUrlFast = WFData.getInstance().ahostv3 + "/users/guest";
    private String loginUrl = WFData.getInstance().ohost + "/oauth2/authorize";
    private String home = WFData.getInstance().ahost + "/users/home";
    private String help = WFData.getInstance().ahost + "/contacts";
    private String PhoneCodeUrl = WFData.getInstance().ahost + "/captcha_codes";
    private String PhoneRegister = WFData.getInstance().ahost + "/users/mobile/register";


    /**
     * Forward navigation. It closes the account dropdown, hides the panel in view_resource with
     * the slide-left-out animation, shows new_resource sliding in, and records it as current. Both
     * ids must name RelativeLayouts in the current layout, since the findViewById results are cast
     * and used without checks.
     */
    private void setView(int new_resource) {
        if (selectPopupWindow != null) {
            selectPopupWindow.dismiss();
            jiantou.setBackgroundResource(WoR.drawable.xmw_new_dropdown);
        }
        RelativeLayout oldview = (RelativeLayout) findViewById(view_resource);
        RelativeLayout newview = (RelativeLayout) findViewById(new_resource);
        oldview.setVisibility(View.GONE);
        oldview.startAnimation(LeftOut);
        newview.setVisibility(View.VISIBLE);
        newview.startAnimation(LeftIn);
        view_resource = new_resource;
    }

    /**
     * Like setView, but it leaves the previous panel's visibility unchanged and only brings the
     * new panel in.
     */
    private void setViewForLogin(int new_resource) {
        if (selectPopupWindow != null) {
            selectPopupWindow.dismiss();
            jiantou.setBackgroundResource(WoR.drawable.xmw_new_dropdown);
        }
        RelativeLayout newview = (RelativeLayout) findViewById(new_resource);
        newview.setVisibility(View.VISIBLE);
        newview.startAnimation(LeftIn);
        view_resource = new_resource;
    }

    /**
     * Backward navigation, the mirror of setView using the right-slide pair; unlike setView it
     * does not close the account dropdown.
     */
    private void backView(int back_resource) {
        RelativeLayout OldView = (RelativeLayout) findViewById(view_resource);
        RelativeLayout NewView = (RelativeLayout) findViewById(back_resource);
        OldView.setVisibility(View.GONE);
        OldView.startAnimation(RightOut);
        NewView.setVisibility(View.VISIBLE);
        NewView.startAnimation(RightIn);
        view_resource = back_resource;
    }

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as hidden.
     */
    private boolean getViewVisible(int reid) {
        RelativeLayout view = (RelativeLayout) findViewById(reid);
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * Stores the pair in WFData and fills the login form. When the account has a bound phone (an
     * mUserPhone value other than "0"), the name field shows the phone instead, so a login from
     * the button then sends that phone as the account. For example, name "player1" with phone
     * "5551234" displays "5551234".
     */
    private void SetNameOrPass(String name, String pass) {
        WFData.getInstance().UserNumber = name;
        WFData.getInstance().UserPassWord = pass;
        if (mUserPhone.getValue(name) != null) {
            if (mUserPhone.getValue(name).equals("0")) {
                name_tv.setText(name);
            } else {
                name_tv.setText(mUserPhone.getValue(name));
            }
        } else {
            name_tv.setText(name);
        }
        pwd_tv.setText(WFData.getInstance().UserPassWord);
        name_tv.setClearDrawableVisible(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before super.onCreate and setContentView. The
        // keep-screen-on flag then holds for as long as this window is shown.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Log.i(TAG, "Login onCreate!");
        super.onCreate(savedInstanceState);
        con = this;
        logger = AppEventsLogger.newLogger(con);
        Auto_login = WoR.id.auto_layout;
        Login_resource = WoR.id.login_view_guest;
        Login_resource2 = WoR.id.login_view;
        Regist_resource = WoR.id.register_view;
        findtype_resource = WoR.id.xmw_findtypeview;
        pfind_resource = WoR.id.xmw_phonefindview;
        help_resource = WoR.id.xmwhelp_view;
        yxq_xmw_info = this.getSharedPreferences("yxq_xmw_info", Context.MODE_PRIVATE);
        initXmwLoginActivity();
    }

    @SuppressLint("NewApi")
    private void initXmwLoginActivity() {
        // Resets switch-user state, inflates the layout, marks the login form as current before
        // any navigation, binds the views, then loads accounts. init must run before initAccount
        // because getOldName calls SetNameOrPass, which writes into the name and password fields
        // bound in init.
        isChangeUser = false;
        setContentView(WoR.layout.xmw_c_user);
        view_resource = Login_resource2;
        init();
        initAccount();
    }

    private void initAccount() {
        // Fresh maps on each call, so rebuilding the screen (message 90) drops in-memory changes
        // and rereads storage.
        mMainNames = new ListOrderedMap();
        mUserNames = new ListOrderedMap();
        mPasswords = new ListOrderedMap();
        mUserPhone = new ListOrderedMap();
        mUserGuest = new ListOrderedMap();
        mUserTimeless = new ListOrderedMap();

        OpenFile();
        Log.i(TAG, "MainNames:" + mMainNames.size());
    }

    /**
     * Chooses how to enter once accounts are loaded. If there are saved accounts and WFData has no
     * current user, it only prefills the form with the entry at the last position (index 2 for
     * three accounts), using the mMainNames label as the name, and then waits. If there is a
     * current user, which OpenFile restores from the file's top-level name, it auto-logs-in
     * through message 7. If there are no saved accounts, it registers a guest.
     */
    public void startLogin() {
        Log.e("Login", "自动登录");
        if (mMainNames.size() > 0) {
            if (WFData.getInstance().UserNumber.equalsIgnoreCase("")) {
                SetNameOrPass(mMainNames.getValue(mUserNames.size() - 1), mPasswords.getValue(mUserNames.size() - 1));
            } else {
                handler.sendEmptyMessage(7);
            }
        } else {
            GuestRegister();
        }
    }

    private XmwEditText get_code, find_pwd;
    private RelativeLayout onekey;

    /**
     * Loads the four slide animations, binds every panel's views and routes most clicks to myClick
     * and doClick. The country pickers, phone reset, help and close buttons use their own
     * anonymous listeners instead.
     */
    private void init() {
        //View
        LeftIn = AnimationUtils.loadAnimation(this, WoR.anim.appear_to_left);
        LeftOut = AnimationUtils.loadAnimation(this, WoR.anim.disappear_to_left);
        RightIn = AnimationUtils.loadAnimation(this, WoR.anim.appear_to_right);
        RightOut = AnimationUtils.loadAnimation(this, WoR.anim.disappear_to_right);
        LeftIn.setAnimationListener(AnimListener);
        LeftOut.setAnimationListener(AnimListener);
        RightIn.setAnimationListener(AnimListener);
        RightOut.setAnimationListener(AnimListener);

        back_page_register_phone = (LinearLayout) findViewById(WoR.id.back_page_register_phone);
        back_page_register_name = (LinearLayout) findViewById(WoR.id.back_page_register_name);
        back_page_login = (LinearLayout) findViewById(WoR.id.back_page_login);

        back_page_register_phone.setOnClickListener(myClick);
        back_page_register_name.setOnClickListener(myClick);
        back_page_login.setOnClickListener(myClick);

        //首次登陆界面功能
        iv_icon = (ImageView) findViewById(WoR.id.iv_icon);
        onekey = (RelativeLayout) findViewById(WoR.id.onekey);
        tv_sdk_name = (TextView) findViewById(WoR.id.tv_sdk_name);
        tv_sdk_name.setText(con.getResources().getString(WoR.string.xmw_passed));
        hasAccount = (RelativeLayout) findViewById(WoR.id.hasAccount);
        guest_login_bottom1 = (TextView) findViewById(WoR.id.guest_login_bottom1);
        twitter_login_bottom1 = (RelativeLayout) findViewById(WoR.id.rl_tw_login);
        facebook_login_bottom2 = (RelativeLayout) findViewById(WoR.id.rl_fb_login);
        onekey.setOnClickListener(myClick);
        guest_login_bottom1.setOnClickListener(myClick);
        hasAccount.setOnClickListener(myClick);
        twitter_login_bottom1.setOnClickListener(myClick);
        facebook_login_bottom2.setOnClickListener(myClick);
        // The one-tap register button is shown only when WFData.isonekey is set.
        if (WFData.getInstance().isonekey) {
            onekey.setVisibility(View.VISIBLE);
        } else {
            onekey.setVisibility(View.GONE);
        }

        name_tv = (XmwEditText) findViewById(WoR.id.dl_dl_edit1);
        pwd_tv = (XmwEditText) findViewById(WoR.id.dl_dl_edit2);
        jiantou = (ImageView) findViewById(WoR.id.more_dlimg);
        Login_btn = (Button) findViewById(WoR.id.dl_dialog_button_cancel1);
        ll_xmw_notice_bg = (RelativeLayout) findViewById(WoR.id.ll_xmw_notice_bg);
        userlogin_bottom1 = (TextView) findViewById(WoR.id.userlogin_bottom1);
        userlogin_bottom2 = (TextView) findViewById(WoR.id.userlogin_bottom2);
        userlogin_bottom3 = (TextView) findViewById(WoR.id.userlogin_bottom3);
        LinearLayout more_dl = (LinearLayout) findViewById(WoR.id.more_dl);
        // Tapping the arrow area opens or closes the saved-account dropdown.
        more_dl.setOnClickListener(PopClickListener);

        Login_btn.setOnClickListener(myClick);
        userlogin_bottom1.setOnClickListener(myClick);
        userlogin_bottom2.setOnClickListener(myClick);
        userlogin_bottom3.setOnClickListener(myClick);

        // Tapping the name field's clear icon also clears the password, and touching the field
        // closes the dropdown.
        name_tv.setOndelTouched(myOndelTouched);
        name_tv.setOnTouchListener(myOnTouch);

        //快速注册功能
        rename_tv = (XmwEditText) findViewById(WoR.id.re_name);
        repwd_tv = (XmwEditText) findViewById(WoR.id.re_pwd);
        register_btn = (Button) findViewById(WoR.id.register_btn);
        register_user_bottom1 = (TextView) findViewById(WoR.id.register_user_bottom1);
        register_user_bottom2 = (TextView) findViewById(WoR.id.register_user_bottom2);

        register_btn.setOnClickListener(myClick);
        register_user_bottom1.setOnClickListener(myClick);
        register_user_bottom2.setOnClickListener(myClick);

        //手机快速注册功能的绑定
        rephone_number = (XmwEditText) findViewById(WoR.id.rephone_number);
        rephone_pw = (XmwEditText) findViewById(WoR.id.rephone_pw);
        rephone_code = (XmwEditText) findViewById(WoR.id.rephone_code);
        rephone_send = (Button) findViewById(WoR.id.rephone_send);
        rephone_btn = (Button) findViewById(WoR.id.rephone_btn);
        register_phone_bottom_1 = (TextView) findViewById(WoR.id.register_phone_bottom_1);
        register_phone_bottom_2 = (TextView) findViewById(WoR.id.register_phone_bottom_2);
        rephone_send.setOnClickListener(myClick);
        rephone_btn.setOnClickListener(myClick);
        register_phone_bottom_1.setOnClickListener(myClick);
        register_phone_bottom_2.setOnClickListener(myClick);

        tv_agreement = (TextView) findViewById(WoR.id.tv_agreement);
        tv_agreement2 = (TextView) findViewById(WoR.id.tv_agreement2);
        tv_agreement.setOnClickListener(myClick);
        tv_agreement2.setOnClickListener(myClick);

        // Binds the reset-password panel. It must run before the setnextedit calls below, because
        // those use get_code and find_pwd, which are assigned there.
        initPhoneFind();

        tv_select_country = (TextView) findViewById(WoR.id.tv_select_country);

        tv_select_country.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowSelectCountry();
            }
        });

        //点击键盘下一步
        name_tv.setnextedit(pwd_tv);
        rename_tv.setnextedit(repwd_tv);
        get_code.setnextedit(find_pwd);

        phonefind = (LinearLayout) findViewById(WoR.id.xmw_phonefind);
        phonefind.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setView(pfind_resource);
            }
        });

        xmw_help = (LinearLayout) findViewById(WoR.id.xmw_help);
        xmw_help.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Help info is fetched again only when earlier attempts left HelpQQ empty. The
                // panel opens at once without waiting for the reply.
                if (HelpQQ.equalsIgnoreCase("")) {
                    getHelpMsg();
                }
                handler.sendEmptyMessage(80);
            }
        });
        initHelp();

        findViewById(WoR.id.login_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button cancels login; see message 21.
                handler.sendEmptyMessage(21);
            }
        });

        initWelcomeView();
    }

    @SuppressLint("NewApi")
    private void ShowSelectCountry() {
        mCountryPicker = CountryPicker.newInstance("Select Country");
        mCountryPicker.setListener(new CountryPickerListener() {
            @SuppressLint("NewApi")
            @Override
            public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
                tv_select_country.setText(dialCode);
                C_code = tv_select_country.getText().toString();
                mCountryPicker.dismiss();
            }
        });
        mCountryPicker.show(getFragmentManager(), "COUNTRY_PICKER");
    }

    /**
     * Shared by both country pickers; it holds whichever picker was opened last, so that picker's
     * listener can dismiss it.
     */
    private CountryPicker mCountryPicker;

    /**
     * Both welcome banners start hidden; showWelcome decides which one appears.
     */
    private void initWelcomeView() {
        rl_welcome = (RelativeLayout) findViewById(WoR.id.rl_welcome);
        rl_update_user = (RelativeLayout) findViewById(WoR.id.rl_update_user);
        wel_iv_icon = (ImageView) findViewById(WoR.id.wel_iv_icon);
        up_iv_icon = (ImageView) findViewById(WoR.id.up_iv_icon);
        rl_welcome.setVisibility(View.GONE);
        rl_update_user.setVisibility(View.GONE);
    }

    /**
     * Both back controls on the help panel return to the login form.
     */
    private void initHelp() {
        xmw_help_back = (LinearLayout) findViewById(WoR.id.xmwhelp_back);
        xmw_help_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                backView(Login_resource2);
            }
        });
        findViewById(WoR.id.help_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                backView(Login_resource2);
            }
        });
    }

    private XmwEditText xmw_phone;
    private TextView tv_select_country, tv_select_country_find;

    /**
     * Binds the phone reset panel. Its country picker writes the same C_code as the register
     * picker, so the last choice made on either panel is used by both requests.
     */
    private void initPhoneFind() {
        xmw_phone = (XmwEditText) findViewById(WoR.id.xmw_phone);
        get_code = (XmwEditText) findViewById(WoR.id.get_code);
        find_pwd = (XmwEditText) findViewById(WoR.id.find_pwd);
        tv_select_country_find = (TextView) findViewById(WoR.id.tv_select_country_find);
        findViewById(WoR.id.tv_select_country_find).setOnClickListener(new OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                mCountryPicker = CountryPicker.newInstance("Select Country");
                mCountryPicker.setListener(new CountryPickerListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
                        tv_select_country_find.setText(dialCode);
                        C_code = tv_select_country_find.getText().toString();
                        mCountryPicker.dismiss();
                    }
                });
                mCountryPicker.show(getFragmentManager(), "COUNTRY_PICKER");
            }
        });

        findViewById(WoR.id.find_back1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                backView(findtype_resource);
            }
        });
        tv_sdk_version = (TextView) findViewById(WoR.id.tv_sdk_version);
        tv_sdk_version.setText(WFData.getInstance().StrSDKVersion);
        // This get-code button uses myClick, which requests a code with type "xmwSFind" and
        // is_verified true.
        cGetCode = (Button) findViewById(WoR.id.cre_getcode);
        cGetCode.setOnClickListener(myClick);
        findViewById(WoR.id.find_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                backView(Login_resource2);
            }
        });

        // The reset submit checks only the new password: it must be non-empty and at least 6
        // characters, so "12345" is rejected. The phone and code are sent as typed, and no
        // username is sent, so the reset goes by phone alone.
        find_pwd_btn = (RelativeLayout) findViewById(WoR.id.find_pwd_btn);
        find_pwd_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String The_phone = xmw_phone.getText().toString();
                String FindAccount = null;
                String FindPwd = find_pwd.getText().toString();
                String verify = get_code.getText().toString();
                if ("".equalsIgnoreCase(FindPwd)) {
                    showMessage(con.getResources().getString(WoR.string.xmw_pwd_no_empty));
                } else if (FindPwd.length() < 6) {
                    showMessage(con.getResources().getString(WoR.string.xmw_pwd_no_six));
                } else {
                    ReSetPass(FindAccount, The_phone, verify, FindPwd);
                }
            }
        });
    }

    /**
     * False while any slide animation runs. dispatchTouchEvent drops all touches during that time,
     * so a tap cannot start a second transition mid-slide.
     */
    private boolean CanTouch = true;

    private AnimationListener AnimListener = new AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            CanTouch = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            CanTouch = true;
        }
    };


    /**
     * When touches are allowed, a press outside the focused XmwEditText hides the soft keyboard
     * and every field's clear icon before normal dispatch. Other actions go to the window first
     * and fall back to onTouchEvent, which closes the dropdown. While CanTouch is false, every
     * event is dropped by returning false.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (CanTouch) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                View v = getCurrentFocus();
                if (isShouldHideInput(v, ev)) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    name_tv.setClearDrawableVisible(false);
                    pwd_tv.setClearDrawableVisible(false);
                    rename_tv.setClearDrawableVisible(false);
                    repwd_tv.setClearDrawableVisible(false);
                    xmw_phone.setClearDrawableVisible(false);
                    get_code.setClearDrawableVisible(false);
                    find_pwd.setClearDrawableVisible(false);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
                return super.dispatchTouchEvent(ev);
            }
            if (getWindow().superDispatchTouchEvent(ev)) {
                return true;
            }
            return onTouchEvent(ev);
        }
        return false;
    }

    /**
     * Decides whether a press lies outside the focused edit field by comparing the raw event point
     * with the field's window position and size. For a field at left 100, top 200, 300 wide and 50
     * tall, a press at (150, 220) is inside and returns false, while (450, 220) is outside and
     * returns true. The tests are strict, so edges count as outside; any other kind of focused
     * view returns false.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof XmwEditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getRawX() > left && event.getRawX() < right) || !(event.getRawY() > top && event.getRawY() < bottom);
        }
        return false;
    }

    /**
     * Fetches support contacts for this client id. On 200 it stores qq in HelpQQ and WFData.KFQQ
     * and stores bbs_link in WFData. Other codes and bad JSON change nothing, so HelpQQ stays
     * empty and the help button retries.
     */
    private void getHelpMsg() {
        AsyncHttpConnection http = AsyncHttpConnection.getInstance();
        ParamsWrapper params = new ParamsWrapper();
        params.put("client_id", WFData.getInstance().SDKAppID);
        http.Bget(help, params, new StringResponseHandler() {
            @Override
            protected void onResponse(String content, URL url, int code) {
                switch (code) {
                    case 200:
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            HelpQQ = jsonObject.optString("qq", "");
                            WFData.getInstance().KFQQ = HelpQQ;
                            WFData.getInstance().bbslink = jsonObject.optString("bbs_link", "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Creates a guest account when no saved account exists. On 200 the returned username and
     * password become the current user, and ScreenShotToFile saves and captures them before the
     * auth code is checked. Only a non-empty authorization_code then sets the access token, sets
     * loginDays to 1, logs the registration and posts message 12. Other codes show the server's
     * error_description and post message 2; an error body that is not JSON shows nothing.
     */
    private void GuestRegister() {
        showProcess("Loading...");
        AsyncHttpConnection http = AsyncHttpConnection.getInstance();
        ParamsWrapper params = new ParamsWrapper();
        params.put("client_id", WFData.getInstance().SDKAppID);
        http.Bpost(WFData.getInstance().NewGuestURL, params, new StringResponseHandler() {
            @Override
            protected void onResponse(String content, URL url, int code) {
                Log.e(TAG, "GuestRegister code : " + code);
                dismissProcess();
                switch (code) {
                    case 200:
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            String auth_code = jsonObject.optString("authorization_code", "");
                            String username = jsonObject.optString("username", "");
                            String password = jsonObject.optString("password", "");
                            WFData.getInstance().UserID = jsonObject.optString("id", "");
                            WFData.getInstance().UserNumber = username;
                            WFData.getInstance().UserPassWord = password;
                            WFData.getInstance().account = username;
                            ScreenShotToFile(username, password);

                            if (!TextUtils.isEmpty(auth_code)) {
                                xmw_SetToken(username, password, WFData.getInstance().SDKAppID);// 同账号登录一样设 access_token，礼包接口要用
                                //统计游客
                                WFData.getInstance().loginDays = 1;
                                CountRegisterEvent("GuestRegister");

                                JSONObject json = new JSONObject();
                                json.put("authorization_code", auth_code);

                                // Message 12 gets the same one-field JSON shape that doLogin
                                // sends, so the game callback sees one format for every login.
                                Message msg = new Message();
                                msg.what = 12;
                                msg.obj = json.toString();
                                handler.sendMessage(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        try {
                            JSONObject j = new JSONObject(content);
                            String error_des = j.optString("error_description", "");
                            showMessage(con.getResources().getString(WoR.string.xmw_login_fail) + "\n" + error_des);
                            handler.sendEmptyMessage(2);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Adds the credentials to the saved account list, then has ScreenShotUtil build a view of
     * them. The message 3 toast follows only if that step throws nothing; exceptions are
     * swallowed.
     */
    public void ScreenShotToFile(String userName, String PassWord) {
        UpdateUsers(userName, PassWord);
        try {
            ScreenShotUtil SS = new ScreenShotUtil(WFLoginActivity.this);
            SS.CreateRegisterView(userName, PassWord);
            handler.sendEmptyMessage(3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a registration. Named registration (isFast false) posts username, password and an
     * optional mobile to RegisterUrl. Fast registration posts only client id, IMEI and optional
     * agent id to RegisterUrlFast and takes the credentials from the reply. Codes 1001 and 1002
     * are shown as timeout and connection failure; any other code shows error_description.
     */
    private void callServiceHttpPost(String name, String phone, String password, boolean isFast) {
        AsyncHttpConnection http = AsyncHttpConnection.getInstance();
        ParamsWrapper params = new ParamsWrapper();
        if (!isFast) {
            if (!TextUtils.isEmpty(phone)) {
                params.put("mobile", phone);
            }
            params.put("password", password);
            params.put("username", name);
        }
        params.put("client_id", WFData.getInstance().SDKAppID);
        params.put("IMEI", WFData.getInstance().XmwIMEI);
        // agent_id is sent only when it is set and non-empty.
        if (WFData.getInstance().agent_id != null && !WFData.getInstance().agent_id.equalsIgnoreCase("")) {
            params.put("agent_id", WFData.getInstance().agent_id);
        }
        String url;
        if (isFast == false) {
            url = RegisterUrl;
        } else {
            url = RegisterUrlFast;
        }
        Log.e("callServiceHttpPost", "client_id = " + WFData.getInstance().SDKAppID);
        http.Bpost(url, params, new StringResponseHandler() {
            @Override
            protected void onResponse(String content, URL url, int code) {
                dismissProcess();
                switch (code) {
                    case 200:
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            // Named registration keeps the credentials the user typed; fast
                            // registration takes the generated username and password from the
                            // reply.
                            if (isFast == false) {
                                //统计注册
                                CountRegisterEvent("AccountRegister");

                                WFData.getInstance().UserNumber = name;
                                WFData.getInstance().account = name;
                                WFData.getInstance().UserPassWord = password;
                                showMessage(con.getResources().getString(WoR.string.xmw_regist_success));
                            } else {
                                CountRegisterEvent("FastRegister");
                                WFData.getInstance().UserNumber = jsonObject.optString("username", "");
                                WFData.getInstance().UserPassWord = jsonObject.optString("password", "");
                                WFData.getInstance().account = jsonObject.optString("username", "");
                                Log.i("Registration", "你好呀" + WFData.getInstance().UserNumber);
                            }
                            // Both paths save and capture the account. Named registration then
                            // shows the filled login form (message 4), while fast registration
                            // logs straight in (message 7).
                            ScreenShotToFile(WFData.getInstance().UserNumber, WFData.getInstance().UserPassWord);
                            if (isFast == false) {
                                regtologin();
                            } else {
                                loginCurrentUser();
                            }

                        } catch (Exception e) {
                            showMessage(con.getResources().getString(WoR.string.xmw_abnormal_data));
                            e.printStackTrace();
                        }
                        break;
                    case 1001:
                        showMessage(con.getResources().getString(WoR.string.xmw_request_timed_out));
                        break;
                    case 1002:
                        showMessage(con.getResources().getString(WoR.string.xmw_network_connection_failed));
                        break;

                    default:
                        try {
                            JSONObject j = new JSONObject(content);
                            String error_des = j.optString("error_description", "");
                            showMessage(error_des);
                        } catch (JSONException e1) {
                            showMessage(con.getResources().getString(WoR.string.xmw_network_connection_failed));
                            e1.printStackTrace();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Shows progress first; every response branch in callServiceHttpPost dismisses it.
     */
    private void doRegister(String name, String phone, String pwd, boolean isFast) {
        showProcess("Registration...");
        callServiceHttpPost(name, phone, pwd, isFast);
    }

    /**
     * Password login against the authorize endpoint. A 200 reply with a non-empty
     * authorization_code saves the account, builds the access token, records login days and posts
     * message 12. A 200 reply without one, bad JSON, a timeout (1001), a connection failure (1002)
     * or any other code shows a message and posts message 2. loginDays becomes 0 when the reply
     * has no login_days.
     */
    private void doLogin(final String name, final String pwd) {
        Log.e("zwk", "调用doLogin--");
        ShowLoginAuto("Login...");
        AsyncHttpConnection http = AsyncHttpConnection.getInstance();
        ParamsWrapper params = new ParamsWrapper();
        params.put("account", name);
        params.put("password", pwd);
        params.put("version", "300");
        params.put("client_id", WFData.getInstance().SDKAppID);
        if (WFData.getInstance().agent_id != null && !WFData.getInstance().agent_id.equalsIgnoreCase("")) {
            params.put("agent_id", WFData.getInstance().agent_id);
        }
        http.post(loginUrl, params, new StringResponseHandler() {
            @Override
            public void onResponse(String content, URL url, int code) {
                dismissProcess();
                Log.i(TAG, "url:" + url);
                switch (code) {
                    case 200:
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            real_name_auth = jsonObject.optString("real_name_auth", "");
                            String auth_code = jsonObject.optString("authorization_code", "");
                            WFData.getInstance().loginDays = jsonObject.optInt("login_days", 0);
                            WFData.getInstance().access_token_new = jsonObject.optString("token", "");
                            if (!"".equalsIgnoreCase(auth_code)) {
                                JSONObject json = new JSONObject();
                                json.put("authorization_code", auth_code);
                                WFData.getInstance().account = name;
                                WFConfigData.getInstance().account = name;
                                WFData.getInstance().UserNumber = name;
                                WFData.getInstance().UserPassWord = pwd;
                                // UpdateUsers also sets WFData's current user, so the stored
                                // account and the token built next describe the same pair.
                                UpdateUsers(WFData.getInstance().UserNumber, WFData.getInstance().UserPassWord);
                                xmw_SetToken(WFData.getInstance().UserNumber, WFData.getInstance().UserPassWord, WFData.getInstance().SDKAppID);
                                LoginDayEvent(WFData.getInstance().loginDays);
                                Message msg = new Message();
                                msg.what = 12;
                                msg.obj = json.toString();
                                handler.sendMessage(msg);
                            } else {
                                String error_des = jsonObject.optString("error_description", "");
                                showMessage(con.getResources().getString(WoR.string.xmw_login_fail) + "\n" + error_des);
                                handler.sendEmptyMessage(2);
                            }
                        } catch (JSONException e) {
                            showMessage(con.getResources().getString(WoR.string.xmw_network_connection_failed));
                            handler.sendEmptyMessage(2);
                            e.printStackTrace();
                        }
                        break;
                    case 1001:
                        showMessage(con.getResources().getString(WoR.string.xmw_login_timed_out));
                        handler.sendEmptyMessage(2);
                        break;
                    case 1002:
                        showMessage(con.getResources().getString(WoR.string.xmw_network_connection_failed));
                        handler.sendEmptyMessage(2);
                        break;
                    default:
                        try {
                            JSONObject j = new JSONObject(content);
                            String error_des = j.optString("error_description", "");
                            showMessage(con.getResources().getString(WoR.string.xmw_login_fail) + "\n" + error_des);
                            handler.sendEmptyMessage(2);
                        } catch (JSONException e1) {
                            showMessage(con.getResources().getString(WoR.string.xmw_network_connection_failed));
                            handler.sendEmptyMessage(2);
                            e1.printStackTrace();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Dispatches on resultCode, not requestCode. Result 11 may carry newUser and newPsw extras,
     * which are saved only when both are non-empty. Result 12 just closes. Result 99 is the bind
     * result: it closes the prompt, stores the returned userNumber and any new pwd, marks the
     * phone as verified and copies non-guest status. Each of the three ends with message 15.
     */
    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 11:
                Bundle bundle = data.getExtras();
                // A missing bundle makes the getString calls throw NullPointerException, which is
                // caught so message 15 still follows.
                try {
                    String newUser = bundle.getString("newUser");
                    String newPsw = bundle.getString("newPsw");
                    if (!TextUtils.isEmpty(newUser) && !TextUtils.isEmpty(newPsw)) {
                        UpdateUsers(newUser, newPsw);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(15);
                break;
            case 12:
                handler.sendEmptyMessage(15);
                break;

            case 99:
                if (bindPhoneDialog != null && bindPhoneDialog.isShowing()) {
                    bindPhoneDialog.dismiss();
                }
                if (data != null) {
                    WFData.getInstance().UserNumber = data.getStringExtra("userNumber");
                    if (data.hasExtra("pwd")) {// 绑定时设了新密码
                        WFData.getInstance().UserPassWord = data.getStringExtra("pwd");
                    }
                    WFData.getInstance().is_valid_mobile = "1";
                    is_valid_mobile = true;
                }

                // Here IS_GUEST only moves from true to false; a guest in WFData leaves it
                // unchanged.
                if (!WFData.getInstance().IS_GUEST) {
                    IS_GUEST = false;
                }
                handler.sendEmptyMessage(15);
                break;
            default:
                break;
        }
    }

    RelativeLayout find_pwd_btn;

    //welcome动画
    private void showWelcome(String name) {
        dismissProcess();
        if (IS_GUEST) {
            Log.i(TAG, "游客用户");
            setViewForLogin(Auto_login);
            rl_welcome.setVisibility(View.GONE);
            rl_update_user.setVisibility(View.VISIBLE);
            rl_update_user.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(WFLoginActivity.this, UpdateUserActivity.class);
                    startActivityForResult(i, 100);
                }
            });
            if (WFData.getInstance().loginDays < 7 && !is_valid_mobile) {
                showBindPhoneDialog();
            } else {
                handler.sendEmptyMessageDelayed(15, 1000);
            }
        } else {
            Log.i(TAG, "正式用户");
            setViewForLogin(Auto_login);
            rl_welcome.setVisibility(View.VISIBLE);
            TextView auto_user = (TextView) findViewById(WoR.id.auto_user);
            auto_user.setText(name);
            rl_update_user.setVisibility(View.GONE);
            if (!is_valid_mobile && WFData.getInstance().loginDays < 7) {
                showBindPhoneDialog();
            } else {
                handler.sendEmptyMessageDelayed(15, 1000);
            }
        }
    }

    /**
     * Defaults until getHome answers: the user is treated as a guest with no verified phone.
     */
    private boolean IS_GUEST = true;//是否游客
    private boolean is_valid_mobile = false;//用否绑定的手机号是否验证过
    /**
     * Set by OpenFile so that the next message 30 runs the start-up decision once; message 30
     * clears it.
     */
    private boolean is_toLogin = false;

    private void showBindPhoneDialog() {
        handler.sendEmptyMessage(13);
    }

    /**
     * Posts the text for the tip dialog, so network callbacks can call this directly.
     */
    private void showMessage(String text) {
        Message msg = new Message();
        msg.what = 1;
        msg.obj = text;
        handler.sendMessage(msg);
    }

    /**
     * Builds the access token as userName, "_", md5hex(md5hex(userName) + md5hex(password)), "_",
     * clientId, "_", agent_id. For user "abc", client "9" and agent "7" that is "abc_" plus the
     * outer hash plus "_9_7"; a null agent_id is written as "null" by string concatenation. If
     * hashing throws, the previous token stays in place.
     */
    public void xmw_SetToken(String userName, String password, String clientId) {
        try {
            WFData.getInstance().access_token = userName + "_" + MD5Ecnrypt.EncodeMD5Hex(MD5Ecnrypt.EncodeMD5Hex(userName) + MD5Ecnrypt.EncodeMD5Hex(password)) + "_" + clientId + "_" + WFData.getInstance().agent_id;
        } catch (Exception e) {
            Log.e("xmw_SetToken : ", e.toString());
            e.printStackTrace();
        }
        WFData.getInstance().isLoginShow = false;
    }
    private XmwProgressDialog progressDialog;

    /**
     * Both methods post to the handler, so callers on any thread get the dialog change on the main
     * thread, in the order they posted.
     */
    public void showProcess(String message) {

        Message msg = new Message();
        msg.obj = message;
        msg.what = 91;
        handler.sendMessage(msg);

    }

    public void dismissProcess() {
        Message msg = new Message();
        msg.what = 92;
        handler.sendMessage(msg);

    }

    private void ShowLoginAuto(String message) {
        showProcess(message);
    }

    /**
     * The dismissal is queued on the handler, so it runs after finish() has been requested.
     */
    private void killMe() {
        dismissProcess();
        finish();
    }

    /**
     * Registration and reset success land on the filled login form (message 4); fast registration
     * uses loginCurrentUser to log straight in (message 7).
     */
    private void regtologin() {
        handler.sendEmptyMessage(4);
    }

    private void loginCurrentUser() {
        handler.sendEmptyMessage(7);
    }

    public void showFloat() {
        handler.sendEmptyMessage(1000);
    }

    /**
     * Countdown started by message 100; each code request replaces the reference with a new one.
     */
    RePhoneTimeCount count;
    Button cGetCode;

    public void FlurryExceptionEvent(String name, String content) {
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("content", content);
    }

    /**
     * Reports this device for the current account: the MAC from DeviceUtil, Build.MODEL and a
     * platform string such as "android 13". Exceptions are caught, so getHome still goes on to
     * message 14.
     */
    public void getDevices() {
        try {
            String mac = DeviceUtil.getMac();
            String model = Build.MODEL;
            String version_release = android.os.Build.VERSION.RELEASE;
            postDevices(WFData.getInstance().account, WFData.getInstance().XmwIMEI, mac, model, "android " + version_release);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String deviceUrl = WFData.getInstance().ahost + "/devices";

    /**
     * The reply is ignored whatever its status.
     */
    private void postDevices(String account, String Imei, String mac, String deviceName, String platform) {
        AsyncHttpConnection http = AsyncHttpConnection.getInstance();
        ParamsWrapper params = new ParamsWrapper();
        params.put("client_id", WFData.getInstance().SDKAppID);
        params.put("account", account);
        params.put("imei", Imei);
        params.put("mac", mac);
        params.put("name", deviceName);
        params.put("platform", platform);
        http.Bpost(deviceUrl, params, new StringResponseHandler() {
            @Override
            public void onResponse(String content, URL url, int code) {
            }
        });
    }

    /**
     * Loads per-account switches after login and starts getHome right away, without waiting for
     * this reply. On 200 it fills WFConfigData and WFData and uses defaults for missing fields:
     * required_pay_password "0", small_amount "100", buoy "0", changeuser "1" and deny_xmbpay "0".
     * Other codes keep the earlier values.
     */
    protected void getConfig() {
        AsyncHttpConnection http = AsyncHttpConnection.getInstance();
        ParamsWrapper params = new ParamsWrapper();
        params.put("client_id", WFData.getInstance().SDKAppID);
        params.put("agent_id", WFData.getInstance().agent_id);
        params.put("account", WFData.getInstance().account);
        http.Bpost(WFData.getInstance().ahost + "/config", params, new StringResponseHandler() {
            @Override
            protected void onResponse(String content, URL url, int code) {
                Log.e("config:", content);
                switch (code) {
                    case 200:
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            WFConfigData.getInstance().real_name_auth = jsonObject.optString("real_name_auth", "");
                            WFConfigData.getInstance().force_real_name_auth = jsonObject.optString("force_real_name_auth", "");
                            WFData.getInstance().has_set_pay_password = jsonObject.optString("has_set_pay_password", ""); //设置是否有密码
                            //获取是否必须输入6位支付密码标识，0为否，1为是，默认0
                            WFData.getInstance().required_pay_password = jsonObject.optString("required_pay_password", "0");
                            WFData.getInstance().small_amount = jsonObject.optString("small_amount", "100");

                            JSONObject jsonObject1 = new JSONObject(content);
                            WFConfigData.getInstance().buoy = jsonObject1.optString("buoy", "0");
                            WFConfigData.getInstance().changeUser = jsonObject1.optString("changeuser", "1");
                            WFConfigData.getInstance().deny_xmbpay = jsonObject1.optString("deny_xmbpay", "0");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;

                }
            }
        });
        getHome();
    }

    /**
     * On exit, saves the account list whenever a current user is set, and closes the dropdown so
     * its window does not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        if (!WFData.getInstance().UserNumber.equals("")) {
            storeAccounts(WFData.getInstance().UserNumber);
        }
        if (selectPopupWindow != null) {
            selectPopupWindow.dismiss();
            jiantou.setBackgroundResource(WoR.drawable.xmw_new_dropdown);
        }
        dismissProcess();
        super.onDestroy();
    }


    /**
     * The Back key steps through panels. It first closes an open dropdown. Otherwise, from the
     * guest panel it cancels login (message 21), from the login form it returns to the guest
     * panel, and from any other panel it returns to the login form.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (selectPopupWindow != null && selectPopupWindow.isShowing()) {
                selectPopupWindow.dismiss();
                jiantou.setBackgroundResource(WoR.drawable.xmw_new_dropdown);
            } else {
                if (getViewVisible(Login_resource) == true) {
                    handler.sendEmptyMessage(21);
                } else if (getViewVisible(Login_resource2) == true) {
                    backView(Login_resource);
                } else {
                    backView(Login_resource2);
                }
            }
        }
        return false;
    }

    /**
     * Touches that reach the activity close the dropdown before the default handling.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (selectPopupWindow != null && selectPopupWindow.isShowing()) {
            selectPopupWindow.dismiss();
            jiantou.setBackgroundResource(WoR.drawable.xmw_new_dropdown);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Drops any progress dialog when the configuration changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        dismissProcess();
        super.onConfigurationChanged(newConfig);
    }

    View layout_option;

    /**
     * Builds the dropdown once. Its width is the name row plus 2 px, its height wraps the content,
     * and it is focusable when created. The list shows mMainNames labels, so phone-bound accounts
     * appear as their phone.
     */
    private void initPop() {
        LinearLayout dl_dl_lin = (LinearLayout) findViewById(WoR.id.dl_dl_lin);
        layout_option = getLayoutInflater().inflate(
                WoR.layout.account_option, null);
        ListView listView = (ListView) layout_option.findViewById(WoR.id.account_options_list);
        selectPopupWindow = new PopupWindow(layout_option, dl_dl_lin
                .getWidth() + 2, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        if (mMainNames != null) {
            optionsAdapter = new XmwAccountAdapter(this, mMainNames.getAllValueList());
            optionsAdapter.setOnClicked(onItemClicked);
            listView.setAdapter(optionsAdapter);
        }

    }

    /**
     * Dropdown callbacks get positions in mMainNames order, which match the positions in
     * mUserNames and mPasswords because all the maps are filled together.
     */
    private OnClicked onItemClicked = new OnClicked() {
        @Override
        public void onItemSelected(int index) {
            // Selecting closes the list, fills the form with that entry, then removes it and
            // records it again through updateNumberList.
            uploadOptionPop();
            SetNameOrPass(mMainNames.getValue(index), mPasswords.getValue(index));
            updateNumberList(mMainNames.getValue(index), mPasswords.getValue(index), index);
        }

        @Override
        public void onItemDelete(int index) {
            // Deleting removes the entry from all maps, rewrites the file and refreshes the list.
            removeAccount(index);
            storeAccounts(null);
            optionsAdapter.setList(mMainNames.getAllValueList());
            optionsAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Removes the chosen entry and adds it back through UpdateUsers, which stores a fresh entry
     * under the key it was given, with phone, guest and timeless all "0".
     */
    private void updateNumberList(String name, String password, int index) {
        removeAccount(index);
        storeAccounts(null);
        UpdateUsers(name, password);
        optionsAdapter.setList(mMainNames.getAllValueList());
        optionsAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles the dropdown. When it is open, it closes it and resets the arrow. When it is closed,
     * it opens it under the name row 1 px to the left, flips the arrow, and makes the window
     * unfocusable but closable by touching outside.
     */
    private void uploadOptionPop() {
        if (selectPopupWindow != null) {
            if (selectPopupWindow.isShowing()) {
                selectPopupWindow.dismiss();
                jiantou.setBackgroundResource(WoR.drawable.xmw_new_dropdown);
                selectPopupWindow.setFocusable(false);
            } else {
                LinearLayout dl_dl_lin = (LinearLayout) findViewById(WoR.id.dl_dl_lin);
                selectPopupWindow.showAsDropDown(dl_dl_lin, -1, 0);
                jiantou.setBackgroundResource(WoR.drawable.xmw_new_pullup);
                selectPopupWindow.setFocusable(false);
                selectPopupWindow.setOutsideTouchable(true);
                selectPopupWindow.update();
            }
        }
    }

    /**
     * The first tap creates the popup. Every tap refreshes the list from mMainNames before
     * toggling, so edits made since the last opening are shown.
     */
    private OnClickListener PopClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectPopupWindow == null) {
                initPop();
            }
            optionsAdapter.setList(mMainNames.getAllValueList());
            optionsAdapter.notifyDataSetChanged();
            uploadOptionPop();
        }
    };

    /**
     * Writes the whole account state through saveFile, whatever un is.
     */
    public void storeAccounts(String un) {
        saveFile();
    }

    /**
     * FileService.saveToSDCard stores the JSON from getStringParams; OpenFile reads it back with
     * readFromSDCard.
     */
    private void saveFile() {
        FileService fileService = new FileService(getApplicationContext());
        fileService.saveToSDCard(getStringParams());
    }

    /**
     * Makes (un, ps) the current user and records it. A new name gets entries in all six maps with
     * phone, guest and timeless set to "0". An existing name gets its name, password and label
     * rewritten, with the label reset to the name, and keeps its phone and flags. Every call posts
     * message 30 and rewrites the file.
     */
    public void UpdateUsers(final String un, final String ps) {
        WFData.getInstance().UserNumber = un;
        WFData.getInstance().UserPassWord = ps;
        // 原来的那个账号不存在对应列表时
        if (mUserNames.getValue(un) == null) {
            mUserNames.put(un, un);
            mMainNames.put(un, un);
            mPasswords.put(un, ps);
            mUserPhone.put(un, "0");
            mUserGuest.put(un, "0");
            mUserTimeless.put(un, "0");
        } else {
            mUserNames.put(un, un);
            mMainNames.put(un, un);
            mPasswords.put(un, ps);
        }
        handler.sendEmptyMessage(30);
        storeAccounts(un);
    }


    /**
     * Records an account tied to Phone. It first removes at most one entry whose username equals
     * Phone ignoring case, then at most one whose stored phone equals it. Then it inserts un with
     * guest "1" and timeless "0", labelled by the phone unless Phone is "0". Example with Phone
     * "555" and entries alice (phone "0"), 555 (phone "0") and bob (phone "555"): the first loop
     * drops "555" at i 1, the second finds bob's phone at the new i 1 and drops bob, then un is
     * added.
     */
    public void UpdateUsers(final String un, final String ps, final String Phone) {
        WFData.getInstance().UserNumber = un;
        WFData.getInstance().UserPassWord = ps;
        int i = 0;
        // Drop any stored entry whose name or phone matches the given phone
        for (String name : mUserNames.getAllValueList()) {
            if (name.equalsIgnoreCase(Phone)) {
                mMainNames.remove(mUserNames.getValue(i));
                mUserPhone.remove(mUserNames.getValue(i));
                mPasswords.remove(mUserNames.getValue(i));
                mUserGuest.remove(mUserNames.getValue(i));
                mUserTimeless.remove(mUserNames.getValue(i));
                // mUserNames is cleared last because its value at i is the key for the other five
                // removals. The loop breaks right away, so it never goes on over the changed list.
                mUserNames.remove(mUserNames.getValue(i));
                break;
            } else {
                i++;
            }
        }
        i = 0;
        for (String phone : mUserPhone.getAllValueList()) {
            if (phone.equalsIgnoreCase(Phone)) {
                mMainNames.remove(mUserNames.getValue(i));
                mUserPhone.remove(mUserNames.getValue(i));
                mPasswords.remove(mUserNames.getValue(i));
                mUserGuest.remove(mUserNames.getValue(i));
                mUserTimeless.remove(mUserNames.getValue(i));
                mUserNames.remove(mUserNames.getValue(i));
                break;
            } else {
                i++;
            }
        }
        mUserNames.put(un, un);
        mPasswords.put(un, ps);
        mUserPhone.put(un, Phone);
        mUserGuest.put(un, "1");
        mUserTimeless.put(un, "0");
        if (!Phone.equals("0")) {
            mMainNames.put(un, Phone);
        } else {
            mMainNames.put(un, un);
        }
        handler.sendEmptyMessage(30);
        storeAccounts(un);
    }


    /**
     * Removes the entry at position index from all six maps. Its key is read from mUserNames,
     * which is why that map's own entry goes last. When no accounts remain, the dropdown is
     * closed, which expects the popup to exist, as it does for the dropdown callers.
     */
    public void removeAccount(int index) {
        mMainNames.remove(mUserNames.getValue(index));
        mUserPhone.remove(mUserNames.getValue(index));
        mPasswords.remove(mUserNames.getValue(index));
        mUserGuest.remove(mUserNames.getValue(index));
        mUserTimeless.remove(mUserNames.getValue(index));
        mUserNames.remove(mUserNames.getValue(index));
        if (mMainNames.size() == 0) {
            selectPopupWindow.dismiss();
            jiantou.setBackgroundResource(WoR.drawable.xmw_new_dropdown);
            selectPopupWindow.setFocusable(false);
        }
        handler.sendEmptyMessage(30);
    }

    /**
     * Serialises the account state as an object with name and pass for the current user and lists
     * for all accounts. lists holds a JSON array written as a string, not a nested array, and
     * OpenFile parses it back with new JSONArray(optString("lists")), so both sides must change
     * together. Each element pairs a name with the password, phone, isguest and timeless values at
     * the same position in the other maps.
     */
    public String getStringParams() {
        int index = 0;
        JSONObject root = new JSONObject();
        JSONArray accountList = new JSONArray();
        try {
            for (String param : mUserNames.getAllValueList()) {
                JSONObject account = new JSONObject();

                account.put("name", param);
                account.put("pass", mPasswords.getValue(index));
                account.put("phone", mUserPhone.getValue(index));
                account.put("isguest", mUserGuest.getValue(index));
                account.put("timeless", mUserTimeless.getValue(index));
                accountList.put(account);
                index++;
            }
            root.put("name", WFData.getInstance().UserNumber);
            root.put("pass", WFData.getInstance().UserPassWord);
            root.putOpt("lists", accountList.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root.toString();
    }

    //获取旧的账号密码
    private void getOldName() {
        if (!yxq_xmw_info.getBoolean("isnewsdk", false)) {
            String Cname = yxq_xmw_info.getString("username", "");
            if (!"".equalsIgnoreCase(Cname)) {
                try {
                    String tmp = yxq_xmw_info.getString("password", "");
                    byte[] Tmp2 = tmp.getBytes("UTF-8");
                    Tmp2 = Base64.decode(Tmp2, Base64.DEFAULT);
                    Tmp2 = SimpleCrypto.ees3DecodeECB(Tmp2);
                    String CPass = new String(Tmp2, "UTF-8");
                    mMainNames.put(Cname, Cname);
                    mUserNames.put(Cname, Cname);
                    mPasswords.put(Cname, CPass);
                    mUserPhone.put(Cname, "0");
                    mUserGuest.put(Cname, "0");
                    mUserTimeless.put(Cname, "0");

                    SetNameOrPass(Cname, CPass);
                    yxq_xmw_info.edit().putBoolean("isnewsdk", true).apply();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Rebuilds the maps from storage. The legacy import runs before the saved file is parsed, so a
     * file entry with the same name overwrites the imported values, and the file's top-level name
     * and pass become the current user. Missing fields fall back to "" or "0", and a phone other
     * than "0" becomes the dropdown label. A null read skips parsing, and a JSONException stops it
     * where it occurs. Either way it then sets is_toLogin and posts message 30, which leads to the
     * start-up decision.
     */
    private void OpenFile() {
        String name;
        String pass;
        String phone;
        String guest;
        String timeless;

        if (mUserNames != null && mPasswords != null) {
            mMainNames.clear();
            mUserNames.clear();
            mPasswords.clear();
            mUserPhone.clear();
            mUserGuest.clear();
            mUserTimeless.clear();
        }
        FileService fileService = new FileService(getApplicationContext());
        String savedAccounts = fileService.readFromSDCard();
        getOldName();
        if (savedAccounts != null) {
            try {
                JSONObject jsonObj = new JSONObject(savedAccounts);
                WFData.getInstance().UserNumber = jsonObj.optString("name", "");
                WFData.getInstance().UserPassWord = jsonObj.optString("pass", "");
                JSONArray jsonarray = new JSONArray(jsonObj.optString("lists"));
                for (int i = 0; i < jsonarray.length(); i++) {
                    name = jsonarray.getJSONObject(i).optString("name", "");
                    pass = jsonarray.getJSONObject(i).optString("pass", "");
                    phone = jsonarray.getJSONObject(i).optString("phone", "0");
                    guest = jsonarray.getJSONObject(i).optString("isguest", "0");
                    timeless = jsonarray.getJSONObject(i).optString("timeless", "0");

                    mUserNames.put(name, name);
                    mPasswords.put(name, pass);
                    mUserPhone.put(name, phone);
                    mUserGuest.put(name, guest);
                    mUserTimeless.put(name, timeless);
                    if (!phone.equals("0")) {
                        mMainNames.put(name, phone);
                    } else {
                        mMainNames.put(name, name);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        is_toLogin = true;
        handler.sendEmptyMessage(30);
    }

    /**
     * Fetches the account profile after config. On 200 it stores profile fields and flags in
     * WFData and WFUserInfoData. It sets IS_GUEST from is_guest, where a missing field means
     * guest, and is_valid_mobile from is_valid_mobile_2, where anything but "0" counts as
     * verified. Then it reports the device and posts message 14. Non-200 codes post 14 with the
     * earlier flags; a JSONException posts nothing, so no welcome step follows.
     */
    private void getHome() {
        showProcess("Get information...");
        AsyncHttpConnection http = AsyncHttpConnection.getInstance();
        ParamsWrapper params = new ParamsWrapper();
        params.put("account", WFData.getInstance().account);
        params.put("client_id", WFData.getInstance().SDKAppID);
        http.Bget(home, params, new StringResponseHandler() {
            @Override
            public void onResponse(String content, URL url, int code) {
                dismissProcess();
                Log.e(TAG, "HomeContent:" + content);
                switch (code) {
                    case 200:
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            WFData.getInstance().is_valid_mobile = jsonObject.optString("is_valid_mobile_2", "0");
                            WFData.getInstance().is_valid_email = jsonObject.optString("is_valid_email", "0");

                            WFData.getInstance().avatar = jsonObject.optString("avatar", "");
                            WFData.getInstance().nickname = jsonObject.optString("nickname", "");
                            WFData.getInstance().coin = jsonObject.optString("coin", "");
                            WFData.getInstance().mobile = jsonObject.optString("mobile", "");
                            WFData.getInstance().email = jsonObject.optString("email", "");
                            WFData.getInstance().IS_Guest = jsonObject.optString("is_guest", "1");

                            WFUserInfoData.getInstance().is_bind_facebook = jsonObject.optString("is_bind_facebook", "0");
                            WFUserInfoData.getInstance().is_bind_twitter = jsonObject.optString("is_bind_twitter", "0");

                            if (WFData.getInstance().IS_Guest.equals("1")) {
                                IS_GUEST = true;
                                WFData.getInstance().IS_GUEST = true;
                            } else {
                                IS_GUEST = false;
                                WFData.getInstance().IS_GUEST = false;
                            }
                            if (WFData.getInstance().is_valid_mobile.equals("0")) {
                                is_valid_mobile = false;
                            } else {
                                is_valid_mobile = true;
                            }
                            getDevices();
                            handler.sendEmptyMessage(14);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        handler.sendEmptyMessage(14);
                        break;
                }
            }
        });
    }

    /**
     * Requests an SMS code for the number in et. C_code is normalised in place: an empty value
     * becomes "1" and every "+" is removed, so "+44" is sent as "44". type is the purpose string
     * that doClick passes. On 200 the button goes to message 100 for the countdown and a success
     * tip is shown.
     */
    private void getPhoneCode(String client_id, boolean is_verified, final Button getCodeView, XmwEditText et, String type) {
        String phonenumber = et.getText().toString();

        if (C_code.equals("")) {
            C_code = "1";
        } else {
            C_code = C_code.replace("+", "");
        }

        showProcess("Loading...");
        AsyncHttpConnection http = AsyncHttpConnection.getInstance();
        ParamsWrapper params = new ParamsWrapper();
        params.put("mobile", phonenumber);
        params.put("client_id", client_id);
        params.put("is_verified", is_verified);
        params.put("type", type);
        params.put("nationcode", C_code);
        http.Bpost(PhoneCodeUrl, params, new StringResponseHandler() {
            @Override
            protected void onResponse(String content, URL url, int code) {
                dismissProcess();
                switch (code) {
                    case 200:
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            Message m = new Message();
                            m.what = 100;
                            m.obj = getCodeView;
                            handler.sendMessage(m);
                            showMessage(con.getResources().getString(WoR.string.xmw_code_send_success));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1001:
                        showMessage(con.getResources().getString(WoR.string.xmw_request_timed_out));
                        break;
                    case 1002:
                        showMessage(con.getResources().getString(WoR.string.xmw_network_connection_failed));
                        break;
                    default:
                        try {
                            JSONObject j = new JSONObject(content);
                            String error_des = j.optString("error_description", "");
                            showMessage(error_des);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Registers by phone with an SMS code, normalising C_code the same way as getPhoneCode. On 200
     * the generated username and password in the reply become the current account and are saved;
     * missing fields become empty strings. The filled login form is then shown (message 4); the
     * user is not logged in automatically.
     */
    private void phoneRegister(String phonenumber, String password, String client_id, String captcha) {
        showProcess("Get Info...");
        if (C_code.equals("")) {
            C_code = "1";
        } else {
            C_code = C_code.replace("+", "");
        }
        AsyncHttpConnection http = AsyncHttpConnection.getInstance();
        ParamsWrapper params = new ParamsWrapper();
        params.put("mobile", phonenumber);
        params.put("password", password);
        params.put("client_id", client_id);
        params.put("captcha", captcha);
        params.put("nationcode", C_code);
        if (WFData.getInstance().agent_id != null && !WFData.getInstance().agent_id.equalsIgnoreCase("")) {
            params.put("agent_id", WFData.getInstance().agent_id);
        }
        http.Bpost(PhoneRegister, params, new StringResponseHandler() {
            @Override
            protected void onResponse(String content, URL url, int code) {
                dismissProcess();
                switch (code) {
                    case 200:
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            String name = jsonObject.optString("username");
                            String pass = jsonObject.optString("password");
                            CountRegisterEvent("PhoneRegister");
                            WFData.getInstance().UserNumber = name;
                            WFData.getInstance().UserPassWord = pass;
                            UpdateUsers(WFData.getInstance().UserNumber, WFData.getInstance().UserPassWord);

                            regtologin();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1001:
                        showMessage(con.getResources().getString(WoR.string.xmw_request_timed_out));
                        break;
                    case 1002:
                        showMessage(con.getResources().getString(WoR.string.xmw_network_connection_failed));
                        break;
                    default:
                        try {
                            JSONObject j = new JSONObject(content);
                            String error_des = j.optString("error_description", "");
                            showMessage(error_des);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Binds mobile to the account using an SMS code. On 200 the current WFData user is recorded
     * again through the three-argument UpdateUsers, which labels it with the phone and drops older
     * entries for that number. The messages here are fixed English text, not string resources.
     */
    public void BindPhone(final String account, final String mobile, String captcha) {
        showProcess("Binding..");
        AsyncHttpConnection http = AsyncHttpConnection.getInstance();
        ParamsWrapper params = new ParamsWrapper();
        params.put("account", account);
        params.put("mobile", mobile);
        params.put("captcha", captcha);
        http.Bpost(WFData.getInstance().bindPhone_url, params, new StringResponseHandler() {
            @Override
            protected void onResponse(String content, URL url, int code) {
                dismissProcess();
                switch (code) {
                    case 200:
                        showMessage("Bind Successfully");
                        UpdateUsers(WFData.getInstance().UserNumber, WFData.getInstance().UserPassWord, mobile);
                        break;
                    case 1001:
                        showMessage("Request Timeout");
                        break;
                    case 1002:
                        showMessage("Network Connection is Failed");
                        break;
                    default:
                        try {
                            JSONObject j = new JSONObject(content);
                            String error_des = j.optString("error_description", "");
                            showMessage(error_des);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Resets a password by phone and code; username is sent only when NewName is non-empty. On 200
     * the new password and the username from the reply become current, the account is recorded
     * under Phone with the three-argument UpdateUsers, and the filled login form is shown.
     */
    private void ReSetPass(String NewName, String Phone, String captcha, final String NewPass) {
        showProcess("Revising..");
        AsyncHttpConnection http = AsyncHttpConnection.getInstance();
        ParamsWrapper params = new ParamsWrapper();
        params.put("mobile", Phone);
        params.put("captcha", captcha);
        params.put("password", NewPass);
        if (!TextUtils.isEmpty(NewName)) {
            params.put("username", NewName);
        }
        http.Bpost(AccountFindUrl, params, new StringResponseHandler() {
            @Override
            protected void onResponse(String content, URL url, int code) {
                dismissProcess();
                switch (code) {
                    case 200:
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            WFData.getInstance().UserPassWord = NewPass;
                            WFData.getInstance().UserNumber = jsonObject.optString("username");
                            UpdateUsers(WFData.getInstance().UserNumber, WFData.getInstance().UserPassWord, Phone);
                            regtologin();
                        } catch (JSONException e) {
                            showMessage(con.getResources().getString(WoR.string.xmw_network_connection_failed));
                            e.printStackTrace();
                        }
                        break;
                    case 1001:
                        showMessage(con.getResources().getString(WoR.string.xmw_request_timed_out));
                        break;
                    case 1002:
                        Log.e("1002 : ", content);
                        showMessage(con.getResources().getString(WoR.string.xmw_network_connection_failed));
                        break;
                    default:
                        try {
                            JSONObject j = new JSONObject(content);
                            String error_des = j.optString("error_description", "");
                            showMessage(error_des);
                        } catch (JSONException e) {
                            showMessage(con.getResources().getString(WoR.string.xmw_network_connection_failed));
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Touching the name field closes the dropdown. Returning false lets the field handle the touch
     * as usual.
     */
    public OnTouchListener myOnTouch = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (selectPopupWindow != null) {
                selectPopupWindow.dismiss();
                jiantou.setBackgroundResource(WoR.drawable.xmw_new_dropdown);
            }
            return false;
        }
    };

    public OnClickListener myClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            doClick(v);
        }
    };

    public OndelTouched myOndelTouched = new OndelTouched() {

        @Override
        public void onItemOntouch() {
            pwd_tv.setText("");
        }
    };

    /**
     * Dial code, with or without "+". It starts as "1", either country picker sets it, and
     * getPhoneCode and phoneRegister normalise it in place.
     */
    private String C_code = "1";

    /**
     * Single dispatcher behind myClick. A click that ToolUtil.isFastClick(1000) reports is
     * dropped, so quick repeat taps do not start two requests; otherwise the view is matched by
     * identity. Source ids passed to SendUserRegister are "5" for one-tap, "7" for name
     * registration and "6" for phone registration; SendClickThree gets "1" and "2" for the two web
     * logins.
     */
    public void doClick(View v) {
        if (ToolUtil.isFastClick(1000)) {
            Log.i(TAG, "请勿重复点击");
        } else {
            if (v == onekey) {
                if (selectPopupWindow != null) {
                    selectPopupWindow.dismiss();
                    jiantou.setBackgroundResource(WoR.drawable.xmw_new_dropdown);
                }
                // One-tap registration sends no credentials; callServiceHttpPost takes them from
                // the reply and then logs in.
                SendUserRegister("5");
                doRegister(null, null, null, true);
            } else if (v == hasAccount) {
                setView(Login_resource2);
            } else if (v == guest_login_bottom1) {
                setView(WoR.id.register_phone);
            } else if (v == guest_login_bottom2) {
                setView(Regist_resource);
            } else if (v == Login_btn) {
                if (selectPopupWindow != null) {
                    selectPopupWindow.dismiss();
                    jiantou.setBackgroundResource(WoR.drawable.xmw_new_dropdown);
                }
                // The name must have at least 4 characters and the password at least 6; see
                // checkEditText.
                String name = name_tv.getText().toString();
                String pwd = pwd_tv.getText().toString();
                if (checkEditText(name, pwd) == true) {
                    doLogin(name, pwd);
                }
            } else if (v == userlogin_bottom1) {
                // Phone registration reached from the login form always shows the country
                // selector.
                tv_select_country.setVisibility(View.VISIBLE);
                setView(WoR.id.register_phone);
            } else if (v == userlogin_bottom2) {
                setView(Regist_resource);
            } else if (v == userlogin_bottom3) {
                setView(findtype_resource);
            } else if (v == register_btn) {
                String name = rename_tv.getText().toString();
                String phone = null;
                String pwd = repwd_tv.getText().toString();
                if (checkEditText(name, pwd) == true) {
                    SendUserRegister("7");
                    doRegister(name, phone, pwd, false);
                }
            } else if (v == register_user_bottom1) {
                if (!tv_select_country.isShown()) {
                    tv_select_country.setVisibility(View.VISIBLE);
                }
                setView(WoR.id.register_phone);
            } else if (v == register_user_bottom2) {
                setView(Login_resource2);
            } else if (v == rephone_btn) {
                // Phone registration only checks that number, code and password are non-empty
                // after trimming; unlike checkEditText, no length rule applies here.
                String rePhoneNum = rephone_number.getText().toString().trim();
                String rePhoneCode = rephone_code.getText().toString().trim();
                String rePhonePass = rephone_pw.getText().toString().trim();

                if (rePhoneNum.equalsIgnoreCase("")) {
                    showMessage(con.getResources().getString(WoR.string.xmw_phone_no_empty));
                } else if (rePhoneCode.equalsIgnoreCase("")) {
                    showMessage(con.getResources().getString(WoR.string.xmw_veriycode_no_empty));
                } else if (rePhonePass.equalsIgnoreCase("")) {
                    showMessage(con.getResources().getString(WoR.string.xmw_pwd_no_empty));
                } else {
                    SendUserRegister("6");
                    phoneRegister(rePhoneNum, rePhonePass, WFData.getInstance().SDKAppID, rePhoneCode);
                }
            } else if (v == register_phone_bottom_1) {
                setView(Regist_resource);
            } else if (v == register_phone_bottom_2) {
                setView(Login_resource2);
            } else if (v == back_page_register_phone || v == back_page_register_name) {
                backView(Login_resource2);
            } else if (v == back_page_login) {
                backView(Login_resource);
            } else if (v == xmw_bind_back) {
                handler.sendEmptyMessage(15);
            } else if (v == xmw_bind_btn) {
                String mobile = xmw_bind_et1.getText().toString();
                String captcha = xmw_bind_et2.getText().toString();
                if (mobile.equalsIgnoreCase("")) {
                    showMessage(con.getResources().getString(WoR.string.xmw_phone_no_empty));
                } else if (captcha.equalsIgnoreCase("")) {
                    showMessage(con.getResources().getString(WoR.string.xmw_veriycode_no_empty));
                } else {
                    BindPhone(WFData.getInstance().UserNumber, mobile, captcha);
                }
            } else if (v == rephone_send) {
                getPhoneCode(WFData.getInstance().SDKAppID, false, rephone_send, rephone_number, "xmwSregister");
            } else if (v == cGetCode) {
                getPhoneCode(WFData.getInstance().SDKAppID, true, cGetCode, xmw_phone, "xmwSFind");
            } else if (v == xmw_bind_get_code) {
                getPhoneCode(WFData.getInstance().SDKAppID, false, xmw_bind_get_code, xmw_bind_et1, "xmwSBind");
            } else if (v == twitter_login_bottom1) {
                // The web login URL is the configured base plus the client id and
                // "&platform=android". openWebLogin finishes this activity, so the web screen
                // takes over the flow.
                SendClickThree("1");
                openWebLogin((WFData.getInstance().twitter_url + WFData.getInstance().SDKAppID+"&platform=android"), "1"); //国外登陆接口
            } else if (v == facebook_login_bottom2) {
                SendClickThree("2");
                openWebLogin((WFData.getInstance().facebook_url + WFData.getInstance().SDKAppID+"&platform=android"), "2");
            }
        }

    }

    /**
     * Hands login to LoginActivity with the URL and a title code, then finishes this activity.
     */
    public void openWebLogin(String login_url, String code) {
        Intent i = new Intent(this, LoginActivity.class);
        i.putExtra("login_url", login_url);
        i.putExtra("title", code);
        startActivity(i);
        finish();
    }

    /**
     * Checks the credentials in order and shows only the first failure: empty name, name under 4
     * characters, empty password, password under 6. For "abcd" with "12345" the name checks pass
     * and the password length check fails, so it returns false.
     */
    public boolean checkEditText(String name, String pwd) {
        boolean valid = false;
        if ("".equalsIgnoreCase(name)) {
            showMessage(con.getResources().getString(WoR.string.xmw_username_no_empty));
        } else if (name.length() < 4) {
            showMessage(con.getResources().getString(WoR.string.xmw_username_no_six));
        } else if ("".equalsIgnoreCase(pwd)) {
            showMessage(con.getResources().getString(WoR.string.xmw_pwd_no_empty));
        } else if (pwd.length() < 6) {
            showMessage(con.getResources().getString(WoR.string.xmw_pwd_no_six));
        } else {
            valid = true;
        }
        return valid;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "onPause()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume()");
    }

    /**
     * Logs one registration three ways: a custom app event named RegisterType, the standard
     * completed-registration event with RegisterType as its method, and
     * WFMatrix.RegistrationEvent.
     */
    public void CountRegisterEvent(String RegisterType) {
        logger.logEvent(RegisterType);//注册
        logCompletedRegistrationEvent(RegisterType);
        RegistrationEvent();
        ReRegistrationNotRepeating();
    }

    public void RegistrationEvent() {
        System.out.println("事件追踪 - register");
        WFMatrix.getInstance().RegistrationEvent();
    }

    public void ReRegistrationNotRepeating() {
        System.out.println("事件追踪 - ReRegistrationNotRepeating");
    }

    public void logCompletedRegistrationEvent(String registrationMethod) {
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, registrationMethod);
        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, params);
    }

    /**
     * Forwards the day count from the login reply to WFMatrix.
     */
    public void LoginDayEvent(int day) {
        System.out.println("事件追踪 - LoginDayEvent");
        WFMatrix.getInstance().LoginDayEvent(day);
    }

    /**
     * Stores the source id in WFData first, because SendEvent reads it back for event 8.
     */
    private void SendUserRegister(String type) {
        WFData.getInstance().source_id = type;
        SendEvent("8", "UserRegister");
    }

    /**
     * Stores three_source_id first, because SendEvent reads it back for event 13.
     */
    private void SendClickThree(String type) {
        WFData.getInstance().three_source_id = type;
        SendEvent("13", "ClickThree");
    }

    /**
     * Builds an event parameter map from device and session data and then adds fields for each
     * event. Event 8 adds source_id. Event 11 adds source_id and isstate, and event 12 adds
     * isstate: "0" when the matching state flag is "0", otherwise the account with isstate "1".
     * Event 13 adds three_source_id, and other ids keep only the common fields.
     */
    private void SendEvent(String actId, String name) {
        Log.e("SendEventXmwLoginAct", actId);
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("imei", WFData.getInstance().XmwIMEI);
        articleParams.put("androidid", DeviceUtil.getInstance().ANDROIDID(con));
        articleParams.put("model", DeviceUtil.getInstance().getPhoneModel());
        articleParams.put("client_id", WFData.getInstance().SDKAppID);
        articleParams.put("system_version", DeviceUtil.getSystemVersion());
        articleParams.put("app_version", AppTool.getAppVersionName(con));

        articleParams.put("actid", actId);//事件id
        articleParams.put("sessionid", WFData.getInstance().sessionID);

        articleParams.put("game_version", WFData.getInstance().game_version);

        switch (actId) {
            case "8":
                articleParams.put("source_id", WFData.getInstance().source_id);
                break;
            case "11":
                if (WFData.getInstance().isRegisterState.equals("0")) {
                    articleParams.put("isstate", "0");
                    articleParams.put("source_id", WFData.getInstance().source_id);
                } else {
                    articleParams.put("account", WFData.getInstance().account);
                    articleParams.put("isstate", "1");
                    articleParams.put("source_id", WFData.getInstance().source_id);
                }
                break;
            case "12":
                if (WFData.getInstance().isLoginState.equals("0")) {
                    articleParams.put("isstate", "0");
                } else {
                    articleParams.put("account", WFData.getInstance().account);
                    articleParams.put("isstate", "1");
                }
                break;
            case "13":
                articleParams.put("source_id", WFData.getInstance().three_source_id);
                break;
        }
    }
}

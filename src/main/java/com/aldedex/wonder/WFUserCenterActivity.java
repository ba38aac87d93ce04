/*
 * Shows an account-center screen as a centered panel sized from the display, fills it from fields
 * read off WFData.getInstance(), and sends each action row to CommentActivity with a title and a
 * type code. onCreate inflates the landscape or portrait layout and wires the listeners. onResume
 * re-runs initData, so the labels pick up any WFData changes made while a child page was open.
 * Results for request code 100 either finish this screen or update the phone and email labels.
 * ReLoginGame and the switch-account dialog both end the same way: they save credentials to the
 * "xmw" preferences, close through WFMatrix and report the switch through changeUserCallback.
 */
package com.aldedex.wonder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldedex.app.lib.WoR;
import com.aldedex.control.WFMatrix;
import com.aldedex.data.WFData;
import com.aldedex.dialog.WKDialog;
import com.aldedex.inface.XmwIDispatcherCallback;
import com.aldedex.util.ToolUtil;
import com.aldedex.util.WFLog;

public class WFUserCenterActivity extends Activity {

    /**
     * Holds this activity so the anonymous listeners below can use it as the Context for
     * inflation, resources, dialogs and intents.
     */
    private WFUserCenterActivity instance;

    private ImageView tv_close, tv_change;
    private TextView tv_change_phone, tv_change_psw, tv_bind_email,
            tv_gg, tv_zx, tv_zd, tv_kf, tv_lb, tv_xmw;
    private TextView tv_user_name, tv_phone, tv_xmb;
    private ImageView iv_user_icon;
    private Window window;
    private LinearLayout ll_content, ll_land, ll_port,
            ll_root,ll_root1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(WoR.layout.xmw_user_center);
        instance = WFUserCenterActivity.this;
        // initViews already calls initData, and onResume calls it again, so on first start
        // initData runs twice; each run only resets the labels and the password listener.
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onActivityResult, so labels set there are rewritten from WFData
        // straight away.
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Sizes the panel, inflates the layout for the orientation flag, looks up every view and
     * attaches the click listeners that do not depend on account data.
     */
    private void initViews(){

        window = getWindow();

        ll_content = findViewById(WoR.id.ll_content);

        ll_root = findViewById(WoR.id.ll_root);
        ll_root1 = findViewById(WoR.id.ll_root1);
        // These casts require ll_root to sit in a LinearLayout and ll_root1 in a FrameLayout; any
        // other parent in the layout throws ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)ll_root.getLayoutParams();
        FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams)ll_root1.getLayoutParams();
        DisplayMetrics dm = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Rect rect = new Rect();
        View view = WFUserCenterActivity.this.getWindow().getDecorView();
        // rect.top is where the visible window frame starts, so subtracting it sizes the panel
        // against the usable height. Example, portrait: heightPixels 1920 and top 72 give
        // 1848*69/100 = 1275 high, and width 1080*85/100 = 918. Multiplying before dividing keeps
        // integer precision.
        view.getWindowVisibleDisplayFrame(rect);
        // The WFData flag, not the actual screen rotation, picks the layout and the percentages,
        // so only one of ll_land and ll_port is ever inflated.
        if(WFData.getInstance().isLandScape){
            ll_land = (LinearLayout) View.inflate(instance, WoR.layout.xmw_user_land, null);
            ll_content.addView(ll_land);
            params.height = ((dm.heightPixels - rect.top)) * 81 / 100;
            params.width = dm.widthPixels * 8 / 10;
        }else {
            ll_port = (LinearLayout) View.inflate(instance, WoR.layout.xmw_user_port, null);
            ll_content.addView(ll_port);
            params.height = ((dm.heightPixels - rect.top)) * 69 / 100;
            params.width = dm.widthPixels * 85 / 100;
        }

        params1.gravity = Gravity.CENTER;
        params.gravity = Gravity.CENTER;
        // The params were changed in place, but they only take effect once set back on the views.
        ll_root.setLayoutParams(params);
        ll_root1.setLayoutParams(params1);

        tv_change = findViewById(WoR.id.tv_change);
        tv_close = findViewById(WoR.id.tv_close);
        iv_user_icon = findViewById(WoR.id.iv_user_icon);
        tv_user_name = findViewById(WoR.id.tv_user_name);
        tv_phone = findViewById(WoR.id.tv_phone);
        tv_xmb = findViewById(WoR.id.tv_xmb);
        tv_change_phone = findViewById(WoR.id.tv_change_phone);
        tv_change_psw = findViewById(WoR.id.tv_change_psw);
        tv_bind_email = findViewById(WoR.id.tv_bind_email);

        tv_gg = findViewById(WoR.id.tv_gg);
        tv_zx = findViewById(WoR.id.tv_zx);
        tv_zd = findViewById(WoR.id.tv_zd);
        tv_kf = findViewById(WoR.id.tv_kf);
        tv_lb = findViewById(WoR.id.tv_lb);
        tv_xmw = findViewById(WoR.id.tv_xmw);
        /** 初始化数据 **/
        initData();
        /** 切换账号 */
        tv_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });

        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        /** 修改和验证手机号 **/
        tv_change_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode comes from the row's current text, which initData set. The bind label
                // opens type "0" with that title, and any other text opens phone verification as
                // type "1".
                if(tv_change_phone.getText().toString().trim().equals(instance.getResources().getString(WoR.string.xmw_c_binphone_01))){
                    openCommentPage(instance.getResources().getString(WoR.string.xmw_c_binphone_01), "0");
                }else {
                    openCommentPage(instance.getResources().getString(WoR.string.xmw_verify_phone_number), "1");
                }
            }
        });

        /** 绑定或取消绑定邮箱 **/
        tv_bind_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exactly "0" opens the bind page as type "0". Any other value opens the
                // remove-binding page as type "1".
                if(WFData.getInstance().is_valid_email.equals("0")){
                    openCommentPage(instance.getResources().getString(WoR.string.xmw_bind_email), "0");
                }else {
                    openCommentPage(instance.getResources().getString(WoR.string.xmw_remove_bind_email), "1");
                }
            }
        });

        /** 公告、资讯、礼包、账单、设置、客服 **/
        tv_gg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These six rows differ only in the title; each opens CommentActivity with type
                // "0".
                openCommentPage(instance.getResources().getString(WoR.string.xmw_notice), "0");
            }
        });
        tv_zx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCommentPage(instance.getResources().getString(WoR.string.xmw_news), "0");
            }
        });
        tv_lb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCommentPage(instance.getResources().getString(WoR.string.xmw_pack), "0");
            }
        });
        tv_zd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCommentPage(instance.getResources().getString(WoR.string.xmw_account_bill), "0");
            }
        });
        tv_xmw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCommentPage(instance.getResources().getString(WoR.string.xmw_setting), "0");
            }
        });
        tv_kf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCommentPage(instance.getResources().getString(WoR.string.xmw_player_services), "0");
            }
        });

    }

    /**
     * Writes name, phone, email label, avatar and coin from WFData into the views, then replaces
     * the password listener, because its target depends on the current mobile state.
     */
    private void initData(){
        /**  用户名、手机号码、薪米 **/
        // 用户名
        if(!TextUtils.isEmpty(WFData.getInstance().nickname) && !WFData.getInstance().nickname.equals("null")){
            tv_user_name.setText(WFData.getInstance().nickname);
        }else {
            tv_user_name.setText(WFData.getInstance().account);
        }
        // 手机号
        if(!TextUtils.isEmpty(WFData.getInstance().is_valid_mobile) &&
                WFData.getInstance().is_valid_mobile.equalsIgnoreCase("1")){
            String str_mobile = WFData.getInstance().mobile;
            String str_real_mobile = WFData.getInstance().mobile;
            // If mobile is null, both phone labels keep their previous text even though the phone
            // is flagged as bound.
            if(str_mobile != null && str_real_mobile != null) {
                tv_change_phone.setText(instance.getResources().getString(WoR.string.xmw_change_the_phone_number));
                tv_phone.setText(ToolUtil.ShowPhoneNumber(str_mobile));
            }

        }else {
            // Any is_valid_mobile other than "1" (any case) shows the bind label, and the
            // tv_change_phone click handler compares against that label.
            tv_change_phone.setText(instance.getResources().getString(WoR.string.xmw_c_binphone_01));
            tv_phone.setText(instance.getResources().getString(WoR.string.xmw_unbound_phone_number));
        }

        // 邮箱
        if(!TextUtils.isEmpty(WFData.getInstance().is_valid_email) &&
                WFData.getInstance().is_valid_email.equals("1")){
            tv_bind_email.setText(instance.getResources().getString(WoR.string.xmw_remove_bind_email));
        }else {
            tv_bind_email.setText(instance.getResources().getString(WoR.string.xmw_bind_email));
        }
        //头像
        if(!TextUtils.isEmpty(WFData.getInstance().avatar))
            ToolUtil.setUrlImg(WFData.getInstance().avatar, iv_user_icon);
        // 米币
        if(!TextUtils.isEmpty(WFData.getInstance().coin))
            tv_xmb.setText(WFData.getInstance().coin);

        /** 修改密码 **/
        tv_change_psw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                /** 防止快速点击 */
                if(ToolUtil.isFastClick(800)){
                    // Taps that ToolUtil.isFastClick(800) flags as repeats are ignored, so rapid
                    // taps do not open several pages.
                    return;
                }
                // With a bound phone, a password change goes through phone verification as type
                // "2"; otherwise the reset page opens as type "0".
                if(WFData.getInstance().is_valid_mobile.equalsIgnoreCase("1")){
                    openCommentPage(instance.getResources().getString(WoR.string.xmw_verify_phone_number), "2");
                }else {
                    openCommentPage(instance.getResources().getString(WoR.string.xmw_reset_login_pwd), "0");
                }


            }
        });
    }

    /**
     * Every child page uses request code 100, which onActivityResult relies on. The type string is
     * passed as an extra for CommentActivity to read.
     */
    private void openCommentPage(String title, String type){
        Intent intent = new Intent(instance, CommentActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        startActivityForResult(intent, 100);

    }

    /**
     * The dialog cannot be cancelled, so one of the two buttons must be pressed. The positive
     * listener only dismisses it, and the logout runs from the negative listener.
     */
    private void showDialog(){

        WKDialog d = new WKDialog(instance, instance.getResources().getString(WoR.string.xmw_s_login_state03), instance.getResources().getString(WoR.string.xmw_is_change_phone));
        d.setButtonText(instance.getResources().getString(WoR.string.ensure), instance.getResources().getString(WoR.string.cancel));
        d.setCancelable(false);
        d.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        d.setNegitiveButton(new View.OnClickListener(){

            public void onClick(View v) {
                d.dismiss();
                /** 退出登录 */
                WFMatrix.getInstance().logoutXMW(WFMatrix.getInstance().mContext, new XmwIDispatcherCallback() {

                    @Override
                    public void onFinished(int logoutResult, String logoutMessage) {
                        // Only result 0 continues; any other logout result leaves the screen and
                        // the saved data as they were.
                        if (logoutResult == 0) {
                            // 退出登录后回调函数
                            onBackPressed();
                            //返回的userNumber,password,去登录
                            SharedPreferences sp = ( instance.getSharedPreferences("xmw", Context.MODE_PRIVATE));
                            // Each key is saved through its own editor and asynchronous apply. The
                            // "isqiehuan" flag plus the current credentials are what the next
                            // login reads back.
                            sp.edit().putString("isqiehuan","1").apply();
                            sp.edit().putString("userNumber", WFData.getInstance().UserNumber).apply();
                            sp.edit().putString("pwd", WFData.getInstance().UserPassWord).apply();
                            WFLog.e("xmt中切换账号");
                            WFMatrix.getInstance().closeXmw(WFMatrix.getInstance().mContext);
                            // changeUserCallback must already be set on WFMatrix, or this call
                            // throws.
                            WFMatrix.getInstance().changeUserCallback.onFinished(1,"切换账号");

                        }
                    }
                });

            }
        });
        d.show();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        /** 回调成功后 关闭用户中心 */
        if(requestCode == 100 && resultCode == 100){
            // Result 100 for request 100 closes the account center as well as the child page.
            finish();
        }else if(requestCode == 100 && resultCode == 99){
            /*  绑定手机号码 */
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String str_mobile = WFData.getInstance().mobile;
                    // Marks the phone as bound locally so initData and the click handlers switch
                    // to change-phone mode.
                    WFData.getInstance().is_valid_mobile = "1";
                    //手机号已绑定,文字替换,显示修改手机号码
                    tv_change_phone.setText(instance.getResources().getString(WoR.string.xmw_change_the_phone_number));
                    tv_phone.setText(ToolUtil.ShowPhoneNumber(str_mobile));
                    ReLoginGame(data);
                }
            });
        }else if(resultCode == 1001){
            /** 绑定邮箱 */
            if(WFData.getInstance().is_valid_email.equals("1")){
                tv_bind_email.setText(instance.getResources().getString(WoR.string.xmw_remove_bind_email));
                ReLoginGame(data);
            }else {
                tv_bind_email.setText(instance.getResources().getString(WoR.string.xmw_bind_email));
            }
        }else if(resultCode == 1002){
            /** 移除绑定邮箱 */
            if(WFData.getInstance().is_valid_email.equals("1")){
                tv_bind_email.setText(instance.getResources().getString(WoR.string.xmw_remove_bind_email));
            }else {
                tv_bind_email.setText(instance.getResources().getString(WoR.string.xmw_bind_email));
            }
        }


    }
    /*重新登录游戏*/
    public void ReLoginGame(Intent data){
        // Both credential fields are overwritten whenever "pwd" is present. The re-login below
        // runs only if ToolUtil.isNullString does not flag the password.
        if (data != null && data.hasExtra("pwd")){// 没设新密码时不动当前账号密码
            WFData.getInstance().UserNumber = data.getStringExtra("userNumber");
            WFData.getInstance().UserPassWord = data.getStringExtra("pwd");
            if (!ToolUtil.isNullString(WFData.getInstance().UserPassWord)){
                // 退出登录后回调函数
                onBackPressed();
                //返回的userNumber,password,去登录
                SharedPreferences sp = ( instance.getSharedPreferences("xmw", Context.MODE_PRIVATE));
                // Same sequence as the logout path in showDialog: save the switch flag and
                // credentials, close through WFMatrix, then report 1 to changeUserCallback.
                sp.edit().putString("isqiehuan","1").apply();
                sp.edit().putString("userNumber", WFData.getInstance().UserNumber).apply();
                sp.edit().putString("pwd", WFData.getInstance().UserPassWord).apply();
                WFLog.e("xmt中切换账号");
                WFMatrix.getInstance().closeXmw(WFMatrix.getInstance().mContext);
                WFMatrix.getInstance().changeUserCallback.onFinished(1,"切换账号");
            }
        }
    }

}

/*
 * Shows either a web page or a gift-code panel inside a centered panel, chosen by the "type"
 * intent extra. onCreate reads the type and sets the title along with the code or url. initViews
 * then sizes the panel, wires the back and close buttons, configures the WebView and shows only
 * one of the WebView and the gift panel. Back navigation steps through WebView history before
 * leaving. Close sets result 100 before finishing.
 */
package com.aldedex.wonder;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldedex.app.lib.WoR;
import com.aldedex.data.WFData;
import com.aldedex.util.ToolUtil;

public class WFWebActivity extends Activity {

    private TextView tv_title, tv_back, tv_close;
    private WebView wb;
    private LinearLayout ll_gift;
    private String title;
    private Window window;
    private LinearLayout ll_root, ll_root1;
    // 页面类型：web、gift1、gift2
    private String type;
    private String url;
    /**
     * Read only for "gift1"; it stays null for the other types.
     */
    private String code;
    private TextView tv_name, tv_content, tv_code;
    private Button btn_copy;
    private RelativeLayout tv_change;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(WoR.layout.act_web);

        tv_title = findViewById(WoR.id.tv_title);
        // The "type" extra is required; getStringExtra returns null when it is absent, and the
        // equals call then throws.
        type = getIntent().getStringExtra("type");
        if(type.equals("gift1")){
            tv_title.setText(getResources().getString(WoR.string.xmw_pack));
            code = getIntent().getStringExtra("code");
        }else if(!type.equals("gift2")){
            tv_title.setText(getResources().getString(WoR.string.xmw_details));
            url = getIntent().getStringExtra("url");
        }

        initViews();
    }

    private void initViews(){

        window = getWindow();
        ll_root = findViewById(WoR.id.ll_root);
        ll_root1 = findViewById(WoR.id.ll_root1);
        // The parent types must match these casts, as in the account center.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)ll_root.getLayoutParams();
        FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams)ll_root1.getLayoutParams();
        DisplayMetrics dm = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Rect rect = new Rect();
        View view = WFWebActivity.this.getWindow().getDecorView();
        view.getWindowVisibleDisplayFrame(rect);
        if(WFData.getInstance().isLandScape){
            // Same percentages as WFUserCenterActivity, so both panels come out the same size for
            // a given display and orientation flag.
            params.height = ((dm.heightPixels - rect.top)) * 81 / 100;
            params.width = dm.widthPixels * 8 / 10;
        }else {
            params.height = ((dm.heightPixels - rect.top)) * 69 / 100;
            params.width = dm.widthPixels * 85 / 100;
        }

        params1.gravity = Gravity.CENTER;
        params.gravity = Gravity.CENTER;
        ll_root.setLayoutParams(params);
        ll_root1.setLayoutParams(params1);

        tv_back = findViewById(WoR.id.tv_back);
        tv_close = findViewById(WoR.id.tv_close);

        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back through WebView history first, and leaves the activity only when
                // there is no earlier page.
                if(wb != null && wb.canGoBack()){
                    wb.goBack();
                }else {
                    onBackPressed();
                }
            }
        });

        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WFUserCenterActivity treats result 100 on its request 100 as "close the account
                // center".
                setResult(100);
                finish();
            }
        });

        wb = findViewById(WoR.id.wb_content);
        WebSettings webSettings = wb.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // 设置自定义的WebViewClient
        wb.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(!TextUtils.isEmpty(url)){
                    view.loadUrl(url);
                    return true;
                }else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });

        ll_gift = findViewById(WoR.id.ll_gift);
        // "web" with an empty url matches neither branch, so both views keep the visibility set in
        // the layout.
        if(type.equals("web") && !TextUtils.isEmpty(url)){
            wb.setVisibility(View.VISIBLE);
            ll_gift.setVisibility(View.GONE);
            wb.setBackgroundColor(2);
            wb.loadUrl(url);
        }else if(type.equals("gift1") || type.equals("gift2")){
            wb.setVisibility(View.GONE);
            ll_gift.setVisibility(View.VISIBLE);
            tv_name = findViewById(WoR.id.tv_name);
            tv_content = findViewById(WoR.id.tv_content);
            tv_code = findViewById(WoR.id.tv_code);
            btn_copy = findViewById(WoR.id.btn_copy);
            tv_change = findViewById(WoR.id.tv_change);
            if(type.equals("gift1")){
                tv_name.setText(getResources().getString(WoR.string.xmw_received_success));
                tv_content.setText(getResources().getString(WoR.string.xmw_received_success2));
                tv_change.setVisibility(View.GONE);
            }else {
                tv_change.setVisibility(View.VISIBLE);
                tv_name.setText("Recovery success");
                tv_content.setText("Gift packages may have been used. Please try more.");
                tv_change.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(WFWebActivity.this, "Continue to Amoy", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            tv_code.setText(code);
            btn_copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the same code value that tv_code displays.
                    ToolUtil.copyToClipboard(code, WFWebActivity.this);
                }
            });
        }
    }

    //重写onKeyDown，当浏览网页，WebView可以后退时
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key follows the same history-first rule as tv_back.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && wb != null && wb.canGoBack()) {
            wb.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}

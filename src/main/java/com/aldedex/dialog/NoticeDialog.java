/*
 * Shows a web page inside a themed dialog sized from the screen. The URL constructor stores the
 * URL and owner Activity, and onCreate then inflates the layout, tints its background from the
 * config color, sizes the window through setParams and loads the URL into the WebView.
 * MyWebViewClient keeps every link inside that WebView and brackets each page load with WFMatrix
 * progress calls, while onKeyDown lets the back key walk the WebView history before the dialog
 * closes.
 */
package com.aldedex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.aldedex.app.lib.WoR;
import com.aldedex.control.WFMatrix;
import com.aldedex.data.WFConfigData;
import com.aldedex.data.WFData;

public class NoticeDialog extends Dialog {
    public String url;

    private ImageView iv_perload;
    private WebView webview;
    private Window window = null;
    public XmwProgressDialog progressDialog = null;
    private Context ctx;
    private RelativeLayout rl_gongao_bg;

    public NoticeDialog(@NonNull Context context) {
        super(context);
    }
    public NoticeDialog(@NonNull Context context, String url) {
        super(context, WoR.style.xmw_AlertDialog_new);
        // The context must be an Activity: the cast throws ClassCastException otherwise.
        this.setOwnerActivity((Activity) context);
        this.ctx = context;
        this.url = url;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        window = getWindow();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        window.setContentView(WoR.layout.notice_dialog);

        iv_perload = (ImageView) window.findViewById(WoR.id.iv_perload);
        rl_gongao_bg = (RelativeLayout) findViewById(WoR.id.rl_gongao_bg);
        // The layout's background must be a GradientDrawable for this cast, and the config's light
        // value must be a color string Color.parseColor accepts, or it throws
        // IllegalArgumentException.
        GradientDrawable rl_gongao_bgGrad = (GradientDrawable) rl_gongao_bg.getBackground();
        rl_gongao_bgGrad.setColor(Color.parseColor(WFConfigData.getInstance().light));

        //按屏幕宽高设置窗口尺寸
        ViewGroup.LayoutParams lay = window.getAttributes();
        // lay is the window's own attributes object, so setParams edits it in place.
        setParams(lay);

        webview = (WebView) window.findViewById(WoR.id.webview);
        webview.setVisibility(View.VISIBLE);

        window.findViewById(WoR.id.rl_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The client is set before loadUrl so the first page load already goes through it and
        // triggers the progress calls.
        webview.setWebViewClient(new MyWebViewClient());
        webview.loadUrl(url);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * 按屏幕宽高设置窗口尺寸
     * @param lay 窗口布局参数
     */
    private void setParams(ViewGroup.LayoutParams lay) {
        // Integer arithmetic truncates fractions. Landscape flag set, 1920x1080, rect.top 0:
        // height 1080*8/10 = 864, width 1920*618/1000 = 1186. Otherwise the window is square:
        // portrait 1080 wide gives 864x864; a wider screen uses 80% of the height below rect.top
        // for both sides.
        final DisplayMetrics dm = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Rect rect = new Rect();
        View view = this.getWindow().getDecorView();
        view.getWindowVisibleDisplayFrame(rect);
        if (WFData.getInstance().isLandScape) {
            lay.height = (dm.heightPixels  - rect.top) * 8 / 10;
            lay.width = (dm.widthPixels  * 618 / 1000);
        } else {
            if (dm.heightPixels > dm.widthPixels) {
                lay.width = dm.widthPixels * 8 / 10;
                lay.height = lay.width;
            } else {
                lay.height = (dm.heightPixels  - rect.top) * 8 / 10;
                lay.width =lay.height;
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView history; only with no history left does it fall to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {  //表示按返回键
            webview.goBack();   //后退
            return true;    //已处理
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 处理自定义页面逻辑
     */
    class MyWebViewClient extends WebViewClient {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            view.loadUrl(String.valueOf(request.getUrl()));
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // progress() here and disprogress() in onPageFinished are called as a pair for each
            // page load.
            WFMatrix.getInstance().progress();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            WFMatrix.getInstance().disprogress();
        }

    }


}

/*
 * Shows a PayPal payment page for one order in a WebView and closes once the page reports a result
 * or the user confirms leaving. onCreate builds the page URL from the intent extras and initUI
 * sets up and loads the WebView. The page's JavaScript alerts reach PayWebChromeClient, which
 * shows a toast and posts message 0 to the main-thread handler; the handler then finishes the
 * activity after 500 ms. The back key opens a confirm dialog whose positive button uses the same
 * handler path. onDestroy tears the WebView down and then ends the process.
 */
package com.aldedex.wonder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.aldedex.app.lib.WoR;
import com.aldedex.util.ToolUtil;

import java.math.BigDecimal;
import java.util.Currency;

@SuppressLint("SetJavaScriptEnabled")
public class PayPalActivity extends Activity {
	
	WebView webView;
	LinearLayout loading;
	private Context context;
	private Bitmap bit;
	/**
	 * Null until onCreate sets it; for example, paypal_url "P/", order_serial "A1" and language
	 * "en" give "P/A1?language=en".
	 */
	private String WebPayUrl = null;
	/**
	 * 支付
	 */
	private String orderId;
	private AppEventsLogger logger;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(
				android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		context = this;
		WoR.conR = context;
		logger = AppEventsLogger.newLogger(context);
		setContentView(WoR.layout.new_dialog_user_guide); 
		orderId = getIntent().getStringExtra("order_serial");
		// A missing or empty URL extra finishes at once, and the return skips initUI, so webView
		// stays null; onDestroy's null check covers that case.
		if(TextUtils.isEmpty(getIntent().getStringExtra("paypal_url"))){
			Toast.makeText(PayPalActivity.this, "URL is NULL", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}else{
			WebPayUrl = getIntent().getStringExtra("paypal_url")+orderId+"?language="+ToolUtil.getLanguage();
		}
		initUI();
	}

	private void initUI() {
		webView = (WebView) findViewById(WoR.id.web_user_guide);
		loading=(LinearLayout) findViewById(WoR.id.loding); 
		webView.setWebViewClient(new PayWebViewClient());
		webView.setWebChromeClient(new PayWebChromeClient());
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);// 启用JavaScript
		webSettings.setAllowContentAccess(true);// 允许访问Content Provider内容
		webSettings.setDatabaseEnabled(true);// 设置开启访问数据库
		webSettings.setDomStorageEnabled(true);// 设置开启本地DOM存储
		webSettings.setAppCacheEnabled(true);// 设置开启本地缓存访问
		webSettings.setSavePassword(false);// 设置不保存密码
		webSettings.setUseWideViewPort(true);// 支持viewport宽度
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(false);// 设置不支持缩放
		webSettings.setBuiltInZoomControls(false);// 设置内置的缩放控件。若为false，则该WebView不可缩放
		webView.loadUrl(WebPayUrl);
	}
	 
	public String getStringID(int indx) {
		return context.getResources().getString(indx);
	}

	/**
	 * amount must parse as a double and currency must be an ISO 4217 code, or Double.parseDouble
	 * or Currency.getInstance throws after the custom event has already been logged.
	 */
	public void logActiveNewEvent(String currency, String amount, double value) {

		Bundle parameters = new Bundle();
		parameters.putString("currency", currency);
		parameters.putString("amount", amount);
		logger.logEvent("ActiveNew", value, parameters);
		logger.logPurchase(BigDecimal.valueOf(Double.parseDouble(amount)), Currency.getInstance(currency));
	}
	
	/**
	 * Bound to the main looper, so finish always runs on the UI thread, even when the message is
	 * posted from a WebView callback. Only what == 0 is acted on; other codes are ignored.
	 */
	Handler handler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					finish();
					break;
				default:
					break;
			}
		}
	};
	 
	// 监测返回键
	@Override
	public boolean onKeyDown(int KeyCode, KeyEvent event) {

		// The back key is always consumed here and never navigates back in the WebView. If
		// building the dialog throws, the activity finishes directly.
		if (KeyCode == KeyEvent.KEYCODE_BACK) {

			try {
				ShowDialogView(getStringID(WoR.string.xmw_cancel_pay_now));
			} catch (Exception e) {
				e.printStackTrace();
				finish();
			}
			return true;
		}
		return super.onKeyDown(KeyCode, event);
	}

	
	public void ShowDialogView(String text) {
		AlertDialog.Builder bld = new AlertDialog.Builder(PayPalActivity.this,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		bld.setTitle(getStringID(WoR.string.confirm_title));
		bld.setMessage(text);
		bld.setPositiveButton(getStringID(WoR.string.ensure),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {
						// Leaving goes through the same delayed message 0 as a reported payment
						// result, so the activity closes 500 ms after the tap.
						handler.sendEmptyMessageDelayed(0, 500);
					}
				});

		bld.setNegativeButton(getStringID(WoR.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
					}
				});
		AlertDialog dialog = bld.create();
		// A touch outside the dialog does not dismiss it, so the user has to pick one of the two
		// buttons.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private class PayWebChromeClient extends WebChromeClient {
		@JavascriptInterface
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			Log.e("PayActivity", message);
			// The alert text must match one of the three fixed result strings exactly. Any other
			// alert is only logged and confirmed, and the page stays open.
			if(message.equals("支付完成")){
				Toast.makeText(PayPalActivity.this, getStringID(WoR.string.xmw_pay_success),
						Toast.LENGTH_SHORT).show();
				handler.sendEmptyMessageDelayed(0, 500);
				
			}
			if(message.equals("支付失败")){
				Toast.makeText(PayPalActivity.this, getStringID(WoR.string.xmw_pay_fail),
						Toast.LENGTH_SHORT).show();
				handler.sendEmptyMessageDelayed(0, 500);
				
			}
			if(message.equals("支付取消")){
				Toast.makeText(PayPalActivity.this, getStringID(WoR.string.xmw_pay_cancel),
						Toast.LENGTH_SHORT).show();
				handler.sendEmptyMessageDelayed(0, 500);
				
			}
			// Confirming lets the page's alert() call return. Returning true means the WebView
			// shows no alert dialog of its own.
			result.confirm();
			return true;
		}
	}

	private class PayWebViewClient extends WebViewClient {
		@Override
		 public boolean shouldOverrideUrlLoading(WebView webview, String url) {
			Log.e("PayPal", url);
			webview.loadUrl(url);
			return true;
		} 
		@Override
		public boolean shouldOverrideUrlLoading(WebView webview, WebResourceRequest request) {
			// Below Lollipop nothing is loaded here, yet true is still returned, so that
			// navigation does not happen.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
				Log.e("PayPal", request.getUrl().toString());
				webview.loadUrl(request.getUrl().toString());
			}
			return true;
		} 

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.e("PayPal", "description = "+description+"\nfailingUrl = "+failingUrl);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			Log.e("PayPal", "onPageFinished:"+url);
			super.onPageFinished(view, url);
			// Each page start shows the loading view and each page finish shows the WebView, so a
			// redirect chain flips the two views once per page.
			if (webView != null) {
				loading.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.e("PayPal", "onPageStarted:"+url);
			super.onPageStarted(view, url, favicon);
			if (webView != null) {
				loading.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	 
	@Override
	protected void onDestroy() {
		super.onDestroy(); 
		if (webView!=null) {
			try {
				webView.removeAllViews();
				webView.clearCache(true);
				webView.destroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Ends the whole process after the WebView teardown, so any other activity in the same
		// process goes away with this one.
		System.exit(0);
	}

}

/*
 * Shows the current order's payment page in a WebView with JavaScript and DOM storage on. The URL
 * is the shared host plus /webpay and a query of client ID, account and order fields from
 * WFMatrix's payInfo. The back view finishes the activity, and onDestroy destroys the WebView.
 */
package com.aldedex.webpay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.aldedex.app.lib.WoR;
import com.aldedex.asynchttp.support.ParamsWrapper;
import com.aldedex.control.WFMatrix;
import com.aldedex.data.WFData;
import com.aldedex.model.PayInfo;

import java.io.UnsupportedEncodingException;

/**
 * 网页支付: 在 WebView 中打开当前订单的支付页
 */
@SuppressLint("SetJavaScriptEnabled")
public class WFWebPayActivity extends Activity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(WoR.layout.xmw_xpay_webview);
		webView = (WebView) findViewById(WoR.id.webView);
		findViewById(WoR.id.web_pay_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient());// 页面内跳转留在 WebView
		webView.loadUrl(getPayUrl());
	}

	/** 支付页地址: ahost/webpay?订单参数 */
	private String getPayUrl() {
		// payInfo has to be set before this activity starts, since its getters are called
		// directly.
		PayInfo payInfo = WFMatrix.getInstance().payInfo;
		ParamsWrapper params = new ParamsWrapper();
		params.put("client_id", WFData.getInstance().SDKAppID);
		params.put("account", WFData.getInstance().account);
		params.put("purchase_serial", payInfo.getPurchase_serial());
		params.put("amount", payInfo.getAmount());
		params.put("app_ext2", payInfo.getApp_ext2());
		String url = WFData.getInstance().ahost + "/webpay";
		try {
			// If encoding fails, the bare /webpay address loads without any order parameters.
			return url + "?" + params.getStringParams();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return url;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			// destroy releases the WebView's resources once the activity is gone.
			webView.destroy();
		}
	}
}

/*
 * Runs one in-app purchase for the product, order id and amount passed in the launching Intent,
 * then asks a server to confirm it. onCreate starts the BillingProcessor and posts message 7 to
 * the main-thread handler. If an earlier purchase record is stored, that message resends it to the
 * server; otherwise it checks the Intent values and shows a purchase confirmation. A confirmed
 * purchase is consumed, stored, then verified, and the server reply finishes the activity. All
 * dialogs and toasts go through handler messages, so network callbacks can post them from any
 * thread; readyToPurchase blocks buying until billing reports it is initialized.
 */
package com.google;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.tools.WFTools;
import com.aldedex.asynchttp.AsyncHttpConnection;
import com.aldedex.asynchttp.StringResponseHandler;
import com.aldedex.asynchttp.support.ParamsWrapper;
import com.aldedex.data.WFData;
import com.aldedex.util.WKSPUtil;
import com.aldedex.wonder.R;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayActivity extends Activity implements BillingProcessor.IBillingHandler{

	// v3的bp支付

private BillingProcessor bp;

/**
 * Used only when logging products restored in onPurchaseHistoryRestored.
 */
private static final String LOG_TAG = "iab_v3";

private Context mContext;

/**
 * Used to log each raw server reply in both verify methods.
 */
private String TAG = "GooglePayActivity";

	//商品ID
	private String WF_P_ID = "";

	//订单号
	private String WF_P_OrderID = "";

	//金额
	private String WF_P_Amount = "0.99";

	//用于存储订单详情
	public String WF_P_Record = "u_pay_record";

	//用于存储订单号
	public String WF_PF_Order = "u_pay_PayOrderID";

	//标识是否从游戏调起
	public String WF_IsComeGame = "0";

	//错误弹窗是否显示取消按钮
	int errorDialogCancelable = 0;

	//是否已经初始化
	private boolean readyToPurchase = false;

	/**
	 * Message codes are 0 confirm dialog, 1 error dialog, 2 toast, 3 verified, 4 rejected, 5 and 6
	 * clear the stored order, and 7 startup check. Case 3 calls finish() before ClearOrderInfo, so
	 * ClearOrderInfo sees isFinishing() and does not start the flow again.
	 */
	Handler handler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case 0:
					ShowAlertDialog((String) msg.obj);
					break;
				case 1:
					ShowErrorAlertDialog((String) msg.obj);
					break;
				case 2:
					WFTools.toast(mContext, (String) msg.obj);
					break;
				case 3://验证成功
					finish();
					ClearOrderInfo();
					break;
				case 4://验证失败
					finish();
					break;
				case 5://清除缓存
					ClearOrderInfo();
					break;
				case 6://掉单验证完成
					ClearOrderInfo();
					break;
					case 7:
						try {
							// A stored record means an earlier purchase was saved but its stored
							// order was never cleared, so it is resent before any new purchase is
							// offered.
							if (WKSPUtil.getObject(mContext, WF_P_Record, null) !=null){
								TransactionDetails transactionDetails = (TransactionDetails) WKSPUtil.getObject(mContext, WF_P_Record, null);
								// Falls back to "" when no order id was stored with the record.
								String re_OrderId = WKSPUtil.getString(mContext, WF_PF_Order, "");
								if (transactionDetails != null){
									String sign = transactionDetails.purchaseInfo.signature;
									String signedData = transactionDetails.purchaseInfo.responseData;
									LouDanVerifyOrder(re_OrderId, sign, signedData);
								}else {
									if(BillingProcessor.isIabServiceAvailable(GooglePayActivity.this)) {
										InitData();
									}else {
										errorDialogCancelable = 0;
										showErrorDialog(getStringID(R.string.aso_unavailable));
									}
								}
							}else {
								if(BillingProcessor.isIabServiceAvailable(GooglePayActivity.this)) {
									InitData();
								}else {
									errorDialogCancelable = 0;
									showErrorDialog(getStringID(R.string.aso_unavailable));
								}
							}
						}catch (Exception e){
							e.printStackTrace();
						}
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.xmw_google_pay);
		mContext = this;

		// Any extra can be null when the Intent lacks it; InitData checks isComeGame, payload and
		// sku before a purchase is offered.
		WF_IsComeGame = getIntent().getStringExtra("isComeGame");
		WF_P_OrderID = getIntent().getStringExtra("payload");
		WF_P_Amount = getIntent().getStringExtra("amount");
		WF_P_ID = getIntent().getStringExtra("sku");

		bp = new BillingProcessor(this, WFData.getInstance().base64EncodedPublicKey, this);
		bp.initialize();
		// Posted rather than run inline so the startup check runs on the handler after onCreate;
		// billing may still be initializing then, which is why the purchase button checks
		// readyToPurchase.
		handler.sendEmptyMessage(7);

	}


	/**
	 * Clears the stored record and order id with two separate commits. Unless the activity is
	 * finishing, it then restarts the normal flow, so after a resent record (message 6) the user
	 * is offered the current Intent's purchase.
	 */
	public void ClearOrderInfo(){
		// 清除订单详情
		WKSPUtil.getEditor(mContext).remove(WF_P_Record).commit();
		// 清除订单号
		WKSPUtil.getEditor(mContext).remove(WF_PF_Order).commit();
		if(isFinishing()) {
			return;
		}
		if(BillingProcessor.isIabServiceAvailable(GooglePayActivity.this)) {
			InitData();
		}else {
			errorDialogCancelable = 0;
			showErrorDialog(getStringID(R.string.aso_unavailable));
		}
	}

	private void InitData(){

		// Checks run in a fixed order: isComeGame must be exactly "1", then the order id, then the
		// sku. Only the first failure is shown, as an error whose OK button closes the activity.
		if(WFTools.isNullString(WF_IsComeGame)){
			errorDialogCancelable = 0;
			showErrorDialog(getStringID(R.string.aso_app_tips));
		}else if(!WF_IsComeGame.equals("1")){
			errorDialogCancelable = 0;
			showErrorDialog(getStringID(R.string.aso_app_tips));
		}else {
			if(WFTools.isNullString(WF_P_OrderID)){
				errorDialogCancelable = 0;
				showErrorDialog(getStringID(R.string.aso_order_fail));
			}else if(WFTools.isNullString(WF_P_ID)){
				errorDialogCancelable = 0;
				showErrorDialog(getStringID(R.string.aso_sku_fail));
			}else {
				// For amount "0.99" the message ends in "0.99USD".
				showDialog(getStringID(R.string.aso_is_pay_to)+WF_P_Amount+"USD");
			}
		}
	}

	public String getStringID(int ResId){
		return mContext.getResources().getString(ResId);
	}

	/**
	 * showToast, showDialog and showErrorDialog only wrap text in messages 2, 0 and 1 for the
	 * main-thread handler.
	 */
	private void showToast(String text){
		Message msg = new Message();
		msg.what = 2;
		msg.obj = text;
		handler.sendMessage(msg);
	}

	private void showDialog(String text){
		Message msg = new Message();
		msg.what = 0;
		msg.obj = text;
		handler.sendMessage(msg);
	}

	private void showErrorDialog(String text){
		Message msg = new Message();
		msg.what = 1;
		msg.obj = text;
		handler.sendMessage(msg);
	}

	public void ShowAlertDialog(String str){

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(getStringID(R.string.aso_tip_title));
		builder.setMessage(str);
		builder.setPositiveButton(getStringID(R.string.aso_ensure), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// readyToPurchase is set only in onBillingInitialized, so confirming before
				// billing is ready shows an init error instead of buying.
				if(readyToPurchase) {
					bp.purchase(GooglePayActivity.this, WF_P_ID);
				}else{
					errorDialogCancelable = 0;
					showErrorDialog(getStringID(R.string.aso_init_fail));
				}
			}
		});
		builder.setNegativeButton(getStringID(R.string.aso_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		// Not cancelable, so only the buttons dismiss the dialog.
		builder.setCancelable(false);
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void ShowErrorAlertDialog(String str){

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(getStringID(R.string.aso_tip_title));
		builder.setMessage(str);
		builder.setPositiveButton(getStringID(R.string.aso_ensure), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		// The Cancel button has no listener and only dismisses the dialog; it appears only when
		// errorDialogCancelable is 1, which only the back key sets.
		if(errorDialogCancelable==1){
			builder.setNegativeButton(getStringID(R.string.aso_cancel), null);
		}
		builder.setCancelable(false);
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onBillingInitialized() {
		readyToPurchase = true;
	}

	@Override
	public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
		assert details != null;


		Log.e("Wallet_V3", "TransactionDetails:"+ details.purchaseInfo.responseData);

		// Verification runs only when consuming succeeds. The record is saved before the request,
		// so if the activity closes before the reply, message 7 resends it on the next launch.
		if(bp.consumePurchase(WF_P_ID)){

			Log.e("Wallet_V3", "consume_TransactionDetails:"+ details.purchaseInfo.responseData);

			SaveOrderInfo(details, WF_P_OrderID);
			VerifyOrder(WF_P_OrderID,details.purchaseInfo.signature,details.purchaseInfo.responseData);

		}
	}

	@Override
	public void onPurchaseHistoryRestored() {
		// Consumes every product the library reports as owned.
		for(String sku : bp.listOwnedProducts()) {
			Log.d(LOG_TAG, "Owned Managed Product: " + sku);
			bp.consumePurchase(sku);
		}
	}

	@Override
	public void onBillingError(int errorCode, @Nullable Throwable error) {
		// Any billing error ends the activity after a toast.
		showToast(getStringID(R.string.aso_pay_fail));
		finish();
	}

public void VerifyOrder(final String developerPayload, final String signature, final String signedData){
	AsyncHttpConnection http = AsyncHttpConnection.getInstance();
	ParamsWrapper pw = new ParamsWrapper();
	pw.put("sign", signature);
	pw.put("data", signedData);
	// The order id is URL-encoded and appended to google_VUrl; signature and purchase data are
	// posted as the sign and data parameters.
	http.Opost(WFData.getInstance().google_VUrl + Uri.encode(developerPayload), pw, new StringResponseHandler() {
		@Override
		public void onResponse(String content, URL url, int code) {
			Log.e(TAG, "GPay:"+content);
			switch (code) {
				case 200:
					try {
						JSONObject object = new JSONObject(content);
						// Only a status of "success" sends 3; any other status, and any non-200
						// code, sends 4.
						if (object.optString("status").equals("success")) {
							handler.sendEmptyMessage(3);
						} else {
							handler.sendEmptyMessage(4);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				default:
					handler.sendEmptyMessage(4);
					break;
			}
		}
	});


}

public void LouDanVerifyOrder(final String developerPayload, final String signature, final String signedData){
	//先消耗掉当前商品，无论验证结果如何都清除保存的订单
	bp.consumePurchase(WF_P_ID);
	AsyncHttpConnection http = AsyncHttpConnection.getInstance();
	ParamsWrapper pw = new ParamsWrapper();
	pw.put("sign", signature);
	pw.put("data", signedData);
	http.Opost(WFData.getInstance().google_VUrl + Uri.encode(developerPayload), pw, new StringResponseHandler() {
		@Override
		public void onResponse(String content, URL url, int code) {
			Log.e(TAG, "GPay:"+content);
			// Both branches send 6, so the stored order is cleared whatever the server answers.
			if (code == 200){
				try {
						handler.sendEmptyMessage(6);
				}catch (Exception e){
					e.printStackTrace();
				}
			} else {
				handler.sendEmptyMessage(6);
			}
		}
	});
}

/**
 * If putObject throws IOException, the order id is not stored either.
 */
public void SaveOrderInfo(TransactionDetails details,String PayOrderID){
		try {
		WKSPUtil.putObject(mContext,WF_P_Record,details);
			WKSPUtil.putString(mContext,WF_PF_Order,PayOrderID);
		} catch (IOException e) {
		e.printStackTrace();
	}
}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// BillingProcessor gets the result first; only results it does not handle reach the
		// superclass.
		if (!bp.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back shows the cancel prompt with a Cancel button; its OK button calls finish().
		if(keyCode == KeyEvent.KEYCODE_BACK){
			errorDialogCancelable = 1;
			showErrorDialog(getStringID(R.string.aso_is_cancel_pay));
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Releases the billing connection opened in onCreate.
		if (bp != null) {
			bp.release();
		}
		super.onDestroy();
	}
}

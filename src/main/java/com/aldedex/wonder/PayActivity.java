/*
 * Presents a payment screen for an in-game purchase: it shows the order amount, lets the user pick
 * a payment type from a one-row grid, asks the server for an order serial and then hands off to a
 * store, web or wallet payment activity before closing. Order data comes from the shared WFMatrix
 * singleton, while WFData supplies account, host and tracking values. Most UI changes run as
 * mHandler message codes on the main looper, and the handler is published in WFData so other
 * components can post to it. Page transitions clear CanTouch so touches are dropped while
 * animations run, and closing reports a status to WFMatrix's current callback.
 */
package com.aldedex.wonder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.GooglePayActivity;
import com.aldedex.adapter.WFPayAdapter;
import com.aldedex.app.lib.WoR;
import com.aldedex.asynchttp.AsyncHttpConnection;
import com.aldedex.asynchttp.StringResponseHandler;
import com.aldedex.asynchttp.support.ParamsWrapper;
import com.aldedex.control.WFMatrix;
import com.aldedex.data.WFConfigData;
import com.aldedex.data.WFData;
import com.aldedex.dialog.XmwInstallTipDialog;
import com.aldedex.dialog.XmwProgressDialog;
import com.aldedex.dialog.XmwTipDialog;
import com.aldedex.inface.AnimaCall;
import com.aldedex.inface.XmwAnimationListener;
import com.aldedex.model.PayInfo;
import com.aldedex.util.AppTool;
import com.aldedex.util.AppUtilConstants;
import com.aldedex.util.DeviceUtil;
import com.aldedex.util.PayUtil;
import com.aldedex.util.ToolUtil;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class PayActivity extends Activity {

	/**
	 * Static, so it outlives this instance; setpayinfo points it at either payinfopanda or
	 * payinfosp, and paygo and getOrder read and fill it.
	 */
	private static PayInfo payinfo;
	public  PayInfo payinfopanda;
	public  PayInfo payinfosp;
	/**
	 * Set in onCreate; listeners and the response handler use it to reach string resources.
	 */
	private static PayActivity instance;
	private Activity con;
	LinearLayout PandaPay_back;
	private LinearLayout payView;
	private LinearLayout PandaPay_view;
	LinearLayout help_back;
	private TextView PayOrderInfoMsg;
	private Animation LeftIn, LeftOut, RightIn, RightOut;
	XmwAnimationListener AnimListener;
	private int defaultPay = 1;// index of the preselected payment type
	private String payQQ = "";
	/**
	 * Cleared and restored by the animation listener built in initAnim, and forced back to true by
	 * message 101; while false, dispatchTouchEvent swallows every touch.
	 */
	private boolean CanTouch = true;
	/**
	 * Read by killMe to pick the status sent to the callback; onKeyDown sets it to 0 before
	 * closing.
	 */
	private int IsOk=0;
	private boolean isPayPanda = false;
	private int User_mount = 0;
	private int viplv = 0;
	private double rebate = 0.05;

	private List<WFPayAdapter.PayType> PayTypeList;
	/**
	 * Index of the selected grid item, set by initGrid and by message 102; -1 means nothing
	 * selected, which paygo treats as an invalid choice.
	 */
	private int CheckIndex = -1;
	private WFPayAdapter PayTypeAdapter;
	private LinearLayout xmw_help_view;
	LinearLayout xmw_help_back;
	LinearLayout xmw_ll_PandaPay_enough;
	LinearLayout xmw_ll_PandaPay_NoEnough;
	TextView xmw_helpQQ;
	Button xmw_PayGo,xmw_panda_other;
	public XmwProgressDialog progressDialog = null;
	/**
	 * Passed to the web payment page; PayPal sets "1" for paypal and "2" for rmpay, and any other
	 * payment keeps the earlier value, "0" at first.
	 */
	private String pay_type = "0";

	TextView tv_coin_name;
	TextView tv_coin_sum;
	TextView tv_sure;
	TextView tv_coin_prompt;
	private SharedPreferences yxq_xmw_info;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When touch is blocked, returning false without dispatching drops the event for the whole
		// window.
		if (CanTouch) {
			if (getWindow().superDispatchTouchEvent(ev)) {
				return getWindow().superDispatchTouchEvent(ev)
						|| onTouchEvent(ev);
			}
			return onTouchEvent(ev);
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// WFData.handler is assigned before the listeners are built so posts from other code reach
		// this page's handler. Animations load before the UI because messages 19 and 80 start
		// them, and initUI must run before setpayinfo, which looks up a view from the inflated
		// layout.
		instance = this;
		con = this;
		WFData.getInstance().handler = mHandler;
		initAnim();
		initUI();
		getPayInfo();
		setpayinfo();
		// Both messages are queued on the main looper and handled only after onCreate returns, so
		// the grid is built after the first layout pass starts.
		mHandler.sendEmptyMessage(19);
		mHandler.sendEmptyMessage(80);// wire the help page
	}

	private void initUI() {
		setContentView(WoR.layout.xmw_c_pay);
		yxq_xmw_info = getSharedPreferences("yxq_xmw_info", Context.MODE_PRIVATE);
		// Restores the payment type chosen last time; paygo writes it back under the same key.
		defaultPay = yxq_xmw_info.getInt("defaultPay", 1);
		xmw_PayGo =  (Button) findViewById(WoR.id.xmw_paygo);
		tv_sure = (TextView) findViewById(WoR.id.tv_sure);
		tv_coin_sum = (TextView) findViewById(WoR.id.tv_coin_sum);

		tv_coin_prompt = (TextView) findViewById(WoR.id.tv_coin_prompt);

		tv_coin_name =(TextView) findViewById(WoR.id.tv_coin_name);

		tv_coin_name.setText(WFConfigData.getInstance().coinname);
		String coin_pro=WFConfigData.getInstance().coinname+"lacking，need";
		tv_coin_prompt.setText(coin_pro);
		String coin_sum=WFConfigData.getInstance().coinname+"balance:";
		tv_coin_sum.setText(coin_sum);
		String sure=WFConfigData.getInstance().coinname+"Pay?";
		tv_sure.setText(sure);
		
		xmw_PayGo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clicks closer together than 800 ms are ignored, so one tap cannot create two
				// orders.
				if(!ToolUtil.isFastClick(800L)){
					paygo();
				}
			}
		});

		payView = (LinearLayout) findViewById(WoR.id.pay_view2);
		PandaPay_view = (LinearLayout) findViewById(WoR.id.pandapay_view);
		PandaPay_back = (LinearLayout) findViewById(WoR.id.pandapay_back);
		xmw_panda_other = (Button) findViewById(WoR.id.xmw_panda_other);
		
		xmw_ll_PandaPay_enough=(LinearLayout) findViewById(WoR.id.xmw_ll_pandapay_enough);
		xmw_ll_PandaPay_NoEnough=(LinearLayout) findViewById(WoR.id.xmw_ll_pandapay_notenough);

		// Message 4 slides the alternate pay view out to the right and brings the main pay view
		// back.
		PandaPay_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(4);
			}
		});

		xmw_panda_other.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				showMessage(instance.getResources().getString(WoR.string.xmw_platform_no));
				mHandler.sendEmptyMessage(4);
			}
		});

		LinearLayout pay_back = (LinearLayout) findViewById(WoR.id.pay_back);
		pay_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Message 7 closes the page through killMe, which reports a status to the game
				// callback.
				mHandler.sendEmptyMessage(7);
			}
		});
	}

	public void initHelp() { 
		xmw_helpQQ = (TextView) findViewById(WoR.id.xmw_helptencentnum);
		xmw_help_back = (LinearLayout) findViewById(WoR.id.xmwhelp_back);
		xmw_help_view = (LinearLayout) findViewById(WoR.id.xmwhelp_view);
		help_back = (LinearLayout) findViewById(WoR.id.help_back);
		help_back.setVisibility(View.VISIBLE);

		// The contact number appended here is payQQ, which starts as an empty string in this
		// class.
		String helpQQ=con.getResources().getString(WoR.string.xmw_qq)+payQQ;
		xmw_helpQQ.setText(helpQQ);
		xmw_helpQQ.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		xmw_helpQQ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtilConstants.QQ(instance, payQQ);
				Log.i("PayActivity", "Contact number：PayQQ");
			}
		});
		xmw_help_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(82);
			}
		});
		help_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(82);
			}
		});
	}

	public void initAnim() {
		// Touch is blocked while a page transition animation runs
		AnimListener = new XmwAnimationListener(CanTouch, new AnimaCall() {

			@Override
			public void onCall(boolean call) {
				CanTouch = call;
			}
		});

		LeftIn = AnimationUtils.loadAnimation(this, WoR.anim.appear_to_left);
		LeftOut = AnimationUtils.loadAnimation(this, WoR.anim.disappear_to_left);
		RightIn = AnimationUtils.loadAnimation(this, WoR.anim.appear_to_right);
		RightOut = AnimationUtils
				.loadAnimation(this, WoR.anim.disappear_to_right);
		LeftIn.setAnimationListener(AnimListener);
		LeftOut.setAnimationListener(AnimListener);
		RightIn.setAnimationListener(AnimListener);
		RightOut.setAnimationListener(AnimListener);

	}

	/**
	 * Each new PayInfo is replaced on the next line by the shared WFMatrix object, so the fields
	 * below end up referring to that same instance.
	 */
	private void getPayInfo() {
		payinfo = new PayInfo();
		payinfo = WFMatrix.getInstance().payInfo;

		if (isPayPanda) {
			payinfopanda = new PayInfo();
			payinfopanda = WFMatrix.getInstance().payInfo;
		}else {
			payinfosp = new PayInfo();
			payinfosp = WFMatrix.getInstance().payInfo;
		}
	}

	private void setpayinfo() {

		
		
		// isPayPanda keeps its false default in this class, so payinfo is taken from payinfosp.
		if (isPayPanda) {
			payinfo = payinfopanda;
		}else {
			payinfo = payinfosp;
		}

		// The timestamp is ten digits of month, day, hour, minute and second from getTimeFormat.
		payinfo.setTimestamp(getTimeFormat());
		PayOrderInfoMsg = (TextView) findViewById(WoR.id.payorderinfomsg);

		refreshUI(payinfo.amount);
	}

	public void refreshUI(String req_amount) {
		PayOrderInfoMsg.setText(String.format("$ %s", req_amount));
	}

	private void initGrid() {

		final GridView payGV = (GridView) findViewById(WoR.id.xmwgridview);
		PayTypeList=new ArrayList<WFPayAdapter.PayType>();
		
		PayTypeAdapter = new WFPayAdapter(this,PayTypeList,mHandler);
		
		// paysort 5 chooses the third image/name set and any other value the first. The loop reads
		// name[i] for every index of gridimg, so each name array must be at least as long as its
		// image array.
		if (WFData.getInstance().paysort==5) {
			PayUtil.gridimg=PayUtil.gridimg3;
			PayUtil.name=PayUtil.name3;
		}else {
			PayUtil.gridimg=PayUtil.gridimg1;
			PayUtil.name=PayUtil.name1;
		}

		for(int i =0; i<PayUtil.gridimg.length; i++)
		{
			int imgId=PayUtil.gridimg[i];
			String name=PayUtil.name[i];

			WFPayAdapter.PayType p=PayTypeAdapter.new PayType();
			p.imageID=imgId;
			p.name=name;
			p.isChecked=false;

			PayTypeList.add(p);
		}

		// Widths are converted from dp to pixels. Example: 3 types at density 2.0 give a grid
		// width of 3 × (67 + 4) × 2 = 426 px and a column width of 134 px; the extra 4 dp per item
		// leaves room for the 3 px spacing.
		int size = PayTypeList.size();
		int length = 67;  // item width in dp

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		int gridViewWidth = (int) (size * (length+4) * density);
		int itemWidth = (int) (length * density);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridViewWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		payGV.setLayoutParams(params);
		payGV.setColumnWidth(itemWidth); 

		payGV.setHorizontalSpacing(3);
		payGV.setStretchMode(GridView.NO_STRETCH);
		payGV.setNumColumns(size); // one row with all payment types
		// A saved index past the end of the current list, which can happen when paysort picks a
		// shorter set, falls back to the first item.
		if(defaultPay>PayUtil.gridimg.length-1){
			defaultPay=0;
			PayTypeList.get(defaultPay).isChecked=true;
			CheckIndex = defaultPay;
		}else{
			PayTypeList.get(defaultPay).isChecked=true;
			CheckIndex = defaultPay;
		}
		payGV.setAdapter(PayTypeAdapter);
	}

	private void paygo() {
		Log.i("PayActivity", "点支付按钮,CheckIndex----->"+CheckIndex);
		// Each index maps to a payment name for the server: 0 is google for paysort 2 or walletpay
		// for paysort 4, otherwise payment keeps its previous value; 1 is paypal; 2 is rmpay.
		switch (CheckIndex) {
		case 0:            
			if(WFData.getInstance().paysort==2){
				payinfo.setPayment("google");
			}else if(WFData.getInstance().paysort==4){
				payinfo.setPayment("walletpay");
			}
			getOrder(payinfo);
			showProgress();
			break;
		case 1:
			payinfo.setPayment("paypal");
			getOrder(payinfo);
			showProgress();
			break;
		case 2:
			payinfo.setPayment("rmpay");
			getOrder(payinfo);
			showProgress();
			break;
		default:
			showMessage("Please Choose another payment method");
			break;
		}
		// Runs after every branch, so the current CheckIndex is what the next visit restores.
		defaultPay=CheckIndex;
		SharedPreferences.Editor e = yxq_xmw_info.edit();
		e.putInt("defaultPay", defaultPay).apply();
	} 

	private void showProgress() {
		// One dialog is reused across orders; it cannot be cancelled, so only disProgress closes
		// it.
		if (progressDialog == null) {
			progressDialog = new XmwProgressDialog(this);
		}
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		// show can throw once the window is gone, so the error is printed instead of crashing the
		// page.
		try {
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void disProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the dialog from outliving the activity window.
		disProgress();
	}

	public void getOrder(final PayInfo payinfo) {
		showMessage("Order Generated...");
		WFData.getInstance().android_id= DeviceUtil.getInstance().ANDROIDID(con);
		String time = ToolUtil.GetTimeNew();
		// The signature covers the order fields, the isPayPanda flag and this same time string,
		// which is also sent as timestamp, so both values must come from the one call.
		payinfo.setSign(ToolUtil.signorder(payinfo,isPayPanda,time));
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();

		final ParamsWrapper params = new ParamsWrapper();

		if(WFData.getInstance().agent_id!=null&&!WFData.getInstance().agent_id.equalsIgnoreCase("")){
			params.put("agent_id", WFData.getInstance().agent_id);
		}

		// With no advertising id, the Android ID stands in for gps_adid in the tracking payload
		// below.
		if(ToolUtil.isNullString(WFData.getInstance().gps_adid)){
			WFData.getInstance().gps_adid=WFData.getInstance().android_id;
		}

		// The tracking fields are serialised into one JSON string under the adjust key; if
		// building it fails, the order is still sent without that key.
		JSONObject js_adjust= new JSONObject();
		try {
			js_adjust.put("app_token", WFData.getInstance().adjust_app_token);
			js_adjust.put("event_token", WFData.getInstance().PaySuccess_token);
			js_adjust.put("s2s", "1");
			js_adjust.put("gps_adid", WFData.getInstance().gps_adid);
			js_adjust.put("created_at", ToolUtil.GetTimeNow());
			js_adjust.put("android_id", WFData.getInstance().android_id);
			js_adjust.put("revenue", payinfo.amount);
			js_adjust.put("currency", WFData.getInstance().currency);
			js_adjust.put("environment", WFData.getInstance().environment);

			params.put("adjust", js_adjust.toString());

			Log.e("adjust_object", js_adjust.toString()); 

		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("account", WFData.getInstance().account);
		params.put("client_id", WFData.getInstance().SDKAppID);
		params.put("amount", payinfo.getAmount());
		params.put("payment", payinfo.payment);
		params.put("timestamp", time);
		params.put("purchase_serial", payinfo.getPurchase_serial());
		params.put("sign", payinfo.getSign());

		http.Bpost(WFData.getInstance().ahost + "/orders", params,
				new StringResponseHandler() {
			@Override
			public void onResponse(String content, URL url, int code) {
				// The response handler closes the progress dialog first on every path, including
				// timeouts and parse errors.
				disProgress();
				Log.e("order_content :", content);

				try {
					// 1001 and 1002 are the codes this handler receives for a timeout and a failed
					// connection; other codes are parsed as a JSON body.
					if (code == 1001) {
						showMessage(instance.getResources().getString(WoR.string.xmw_request_timed_out));
						return;
					} else if(code == 1002){
						showMessage(instance.getResources().getString(WoR.string.xmw_network_connection_failed));
						return;
					}else{

						JSONObject jsonObject = new JSONObject(content);
						String order_serial_tem = jsonObject.optString("serial", "");
						// If the response has no productid, "1001" is used as the product id for
						// store and wallet payments.
						WFData.getInstance().productid= jsonObject.optString("productid", "1001");
						// An empty serial shows the server's error_description, yet execution
						// continues: the empty serial is stored and reported with code 5, and only
						// the launch below is skipped.
						if ("".equalsIgnoreCase(order_serial_tem)) {
							String error_description = jsonObject.optString("error_description","");
							showMessage(con.getResources().getString(WoR.string.xmw_pay_except)+ error_description);
						}
						payinfo.purchase_serial = order_serial_tem;

						System.out.println("order id:" + order_serial_tem);
						WFMatrix.getInstance().PayInGame(5, order_serial_tem);

						if (!"".equalsIgnoreCase(order_serial_tem)) {

							// payssion, paypal and rmpay all open the web page; PayPal then tells
							// paypal and rmpay apart by pay_type.
							switch (payinfo.payment) {
							case "google":
								GooglePay(con, payinfo.amount, order_serial_tem, WFData.getInstance().productid);
								break;
							case "payssion":
								PayPal(con, payinfo);
								break;
							case "paypal":
								PayPal(con, payinfo);
								break;
							case "rmpay":
								PayPal(con, payinfo);
								break;
							case "walletpay":
								WalletPay(con, payinfo.amount, order_serial_tem, WFData.getInstance().productid);
								break;
							}
						}
					}
				} catch (Exception e) {
					showMessage(instance.getResources().getString(WoR.string.xmw_server_failed));
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Opens the Google Play purchase page for an order.
	 * @param con
	 * @param amount order amount
	 * @param payload order serial
	 * @param sku product id
	 */
	public void GooglePay(Context con, String amount, String payload, String sku) {
		// The order serial goes out as payload and the server's productid as sku; isComeGame "1"
		// is set as a separate extra beside the bundle.
		Intent intent = new Intent(con, GooglePayActivity.class);
		Bundle bundle= new Bundle();
		bundle.putString("amount", amount);
		bundle.putString("payload", payload);
		bundle.putString("sku",sku);

		intent.putExtra("isComeGame", "1");

		intent.putExtras(bundle);
		con.startActivity(intent);
		// This page closes once the store activity starts, so the result is not handled here.
		finish();
	}

	/**
	 * Opens the web payment page (PayPal and similar) for an order.
	 * @param con
	 * @param payinfo order info
	 */
	public void PayPal(Context con, final PayInfo payinfo) {

		if (payinfo.payment.equals("paypal")) {
			pay_type = "1";
		}else if (payinfo.payment.equals("rmpay")) {
			pay_type = "2";
		}

		Intent PayPal_intent=new Intent(con,PayPalActivity.class);

		// The web page gets its base URL from WFData and the serial filled in by getOrder.
		PayPal_intent.putExtra("paypal_url", WFData.getInstance().Paypal_url);
		PayPal_intent.putExtra("order_serial", payinfo.purchase_serial);
		PayPal_intent.putExtra("amount", payinfo.amount);

		PayPal_intent.putExtra("pay_type", pay_type); 	

		con.startActivity(PayPal_intent);
		finish();
	}

	public void WalletPay(Context con, String amount, String payload, String sku) {

		// If the wallet app is missing, message 20002 builds an install prompt for it instead of
		// launching.
		if (!AppTool.hasApplication(con, WFData.getInstance().wallet_packagename)) {
			mHandler.sendEmptyMessage(20002);
		}else {

			Intent i =  new Intent();
			// The target activity is assumed to be MainActivity inside the wallet package, e.g.
			// package p gives component p.MainActivity.
			ComponentName cn =  new ComponentName(WFData.getInstance().wallet_packagename, WFData.getInstance().wallet_packagename+".MainActivity");
			i.putExtra("payload", payload);
			i.putExtra("amount", amount);
			i.putExtra("sku", sku);
			i.putExtra("isComeGame", "1");
			i.setComponent(cn);
			startActivity(i);
			finish();
		}
	}
	
	/**
	 * Opens the store listing for appPkg in the store app; an empty package does nothing.
	 */
	public void launchAppDetail( Context context,String appPkg ) {
		try {
			if( !TextUtils.isEmpty(appPkg)) {
				Uri uri = Uri.parse("market://details?id="+appPkg);
				Intent intent = new Intent(Intent.ACTION_VIEW,uri);
				intent.setPackage("com.android.vending");
				// NEW_TASK lets the call work when the given context is not an activity.
				intent .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context .startActivity(intent );
				finish();
			}

		} catch( Exception e) {
			showMessage("Jump Fail");
		}
	}

	/**
	 * Shows a short toast through the handler.
	 * 
	 * @param str
	 */
	public void showMessage(String str) {
		// Going through the handler lets the network callback show toasts on the main looper
		// whatever thread it runs on.
		Message msg = new Message();
		msg.what = 5;
		msg.obj = str;
		mHandler.sendMessage(msg);
	}

	@SuppressLint("SimpleDateFormat")
	private String getTimeFormat() {
		// Format MMddHHmmss gives ten digits, month down to second, with no year.
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
		Date date = new Date();
		return format.format(date);
	}

	public void killMe(int IsOk) {
		killMe();
	}

	/**
	 * Reports only when a callback exists and isPayPanda is false: IsOk 0 sends 99, 2 and 3 send 1
	 * with different texts, and any other value sends 0.
	 */
	public void killMe() {
		disProgress();
		if (WFMatrix.getInstance().curCallBack != null&&isPayPanda==false) {
			if (IsOk==0) {
				WFMatrix.getInstance().curCallBack.onFinished(99,"支付失败");
			}else if (IsOk==2) {
				WFMatrix.getInstance().curCallBack.onFinished(1,"正在处理");
			}else if (IsOk==3) {
				WFMatrix.getInstance().curCallBack.onFinished(1,"未支付");
			}else {
				WFMatrix.getInstance().curCallBack.onFinished(0,"支付成功");
			}
		}
		finishPage();
	}

	public void finishPage() {
		finish();
	}

	/**
	 * Bound to the main looper, so every case touches views on the UI thread whichever thread
	 * posts.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 4:
				PandaPay_view.setVisibility(View.GONE);
				PandaPay_view.startAnimation(RightOut);
				payView.setVisibility(View.VISIBLE);
				payView.startAnimation(RightIn);
				break;
			case 5:
				String str = (String) msg.obj;
				Toast.makeText(PayActivity.this, str, Toast.LENGTH_SHORT)
				.show();
				break;
			case 7:
				killMe();
				break;
			case 8:
				// Shows the pay view without an animation, so CanTouch is left as it is.
				payView.setVisibility(View.VISIBLE);

				break;
			case 19:
				initGrid();
				refreshUI(payinfo.amount);
				payView.setVisibility(View.VISIBLE);
				payView.startAnimation(LeftIn);
				break;
			case 80:
				TextView helpAbout = (TextView) findViewById(WoR.id.payhelpabout);
				helpAbout.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				helpAbout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mHandler.sendEmptyMessage(81);
					}
				});
				initHelp();
				break;
			// 81 and 82 swap the pay view and the help page; RightOut and LeftIn run together,
			// each clearing and restoring CanTouch through the listener.
			case 81:
				payView.setVisibility(View.GONE);
				payView.startAnimation(LeftOut);
				xmw_help_view.setVisibility(View.VISIBLE);
				xmw_help_view.startAnimation(LeftIn);
				break;
			case 82:
				xmw_help_view.setVisibility(View.GONE);
				xmw_help_view.startAnimation(RightOut);
				payView.setVisibility(View.VISIBLE);
				payView.startAnimation(LeftIn);
				break;
			case 101:
				// Re-enables touch if an animation ended without the listener restoring it.
				if (!CanTouch) {
					CanTouch = true;
				}
				break;
			case 102:
				// Posted by WFPayAdapter with the tapped position in arg1; the old selection is
				// cleared so exactly one item stays checked.
				int position=msg.arg1;
				for(WFPayAdapter.PayType p:PayTypeList){
					p.isChecked=false;
				}
				PayTypeList.get(position).isChecked=true;
				PayTypeAdapter.notifyDataSetChanged();
				CheckIndex=position;
				break;
			case 103:
				// msg.obj must be an Integer or the cast throws; either branch closes the page
				// through killMe, which reports from the IsOk field.
				int result=(Integer)msg.obj;
				if (result==0) {
					killMe(result); 					
				}else{
					killMe(); 
				}
				break;
			case 20001:
				String err_msg = (String)msg.obj;
				Log.e("PayActivity", "showTip_err_msg :"+err_msg);
				final XmwTipDialog TipsDialog = new XmwTipDialog(con);
				if(ToolUtil.isNullString(err_msg)){
				}else {
					// A billing-unavailable message is swapped for a fixed prompt; a null or empty
					// message shows nothing.
					if (err_msg.contains("Billing service unavailable on device")) {
						err_msg = "请先安装Google Play服务";
					}
					TipsDialog.setContent(err_msg);
					TipsDialog.getSureView().setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									TipsDialog.cancel();
								}
							});
					TipsDialog.show();
				}
				break;
			case 20002:
				XmwInstallTipDialog tipDialog = new XmwInstallTipDialog(con);

				// Name, icon and description of the install prompt all come from WFData; the
				// button opens the wallet's store listing.
				String appName = WFData.getInstance().wallet_name;
				if (appName != null && !ToolUtil.isNullString(appName)) {
					tipDialog.setAppName(appName);
				}
				tipDialog.setAppIcon(WFData.getInstance().wallet_icon);
				tipDialog.setMessage(WFData.getInstance().wallet_desc);
				
				tipDialog.setPositiveButton(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						launchAppDetail( con, WFData.getInstance().wallet_packagename);
					}
				});
				break;
				

			}
		};
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent 	 event) {
		boolean result = false;
		try {
			// Back key
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Back steps out of the alternate pay view or the help page before it closes the
				// whole screen with failure status 0.
				if (PandaPay_view.getVisibility() == View.VISIBLE) {
					mHandler.sendEmptyMessage(4);
				} else if (xmw_help_view.getVisibility() == View.VISIBLE) {
					mHandler.sendEmptyMessage(82);
				} else {
					IsOk=0;
					killMe();
				}
				result = true;
			}
		} catch (Exception ex) {
			// If anything above throws, for example a view that was never found, the page still
			// closes.
			ex.printStackTrace();
			finish();
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The progress dialog is dismissed whether or not result data came back; super is called
		// only when data is present.
		if (data == null) {
			disProgress();
			System.out.println("bundle is null");
		} else {
			System.out.println("resultCode:" + resultCode + " data:" + data
					+ " payinfo.getPayment()" + payinfo.getPayment());
			disProgress();
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume reports code 4 to WFMatrix, while getOrder reports code 5 with the order
		// serial.
		WFMatrix.getInstance().PayInGame(4, "1");
	}


}

/*
 * Lets the current account be turned into a named account with a new username and password. The
 * inputs are checked locally and then posted, together with WFData's current account, to ahost +
 * "/users/transfer". If the response has is_guest "0", the login activity's stored credentials are
 * updated, WFData drops the guest flag and takes the new account, and the activity finishes with
 * result 99. The close button finishes with result 100 instead. The panel is sized to a share of
 * the screen that depends on orientation.
 */
package com.aldedex.wonder;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.aldedex.app.lib.WoR;
import com.aldedex.asynchttp.AsyncHttpConnection;
import com.aldedex.asynchttp.StringResponseHandler;
import com.aldedex.asynchttp.support.ParamsWrapper;
import com.aldedex.data.WFData;
import com.aldedex.util.ToolUtil;
import com.aldedex.view.XmwEditText;

import java.net.URL;

import org.json.JSONObject;

public class UpdateUserActivity extends Activity {
	private XmwEditText xmw_new_user , xmw_new_psw , xmw_new_psw_again;
	private RelativeLayout change_phone_btn,update_user_btn;
	private LinearLayout ll_root,ll_root1,ll_content;
	private ImageView tv_back,tv_close;
	private Window window;
	private Button cre_getcode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(WoR.layout.xmw_user_update);
		initViews();
	}
	private void initViews() {
		window = this.getWindow();
		ll_root = (LinearLayout) findViewById(WoR.id.ll_root);
		ll_root1 = (LinearLayout) findViewById(WoR.id.ll_root1);
		// These casts assume ll_root sits in a LinearLayout and ll_root1 in a FrameLayout; any
		// other parent throws ClassCastException.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll_root.getLayoutParams();
		android.widget.FrameLayout.LayoutParams params1 = (android.widget.FrameLayout.LayoutParams) ll_root1.getLayoutParams();
		DisplayMetrics dm = new DisplayMetrics();
		window.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Rect rect = new Rect();
		View view = getWindow().getDecorView(); 
		view.getWindowVisibleDisplayFrame(rect);
		// Multiplying before the integer division keeps precision. In landscape, heightPixels
		// 1080, rect.top 60 and widthPixels 1920 give height 1020*81/100 = 826 and width 1536. In
		// portrait, 1920, 60 and 1080 give height 1860*69/100 = 1283 and width 918.
		if (WFData.getInstance().isLandScape) {// 横屏
			params.height = (dm.heightPixels-rect.top)*81/100;
			params.width = dm.widthPixels*8/10;
			}else{// 竖屏
			params.height = (dm.heightPixels-rect.top)*69/100;
			params.width = dm.widthPixels*85/100;
		}
		params1.gravity = Gravity.CENTER;
		params.gravity = Gravity.CENTER;
		ll_root.setLayoutParams(params);
		ll_root1.setLayoutParams(params1);
		ll_content = (LinearLayout) findViewById(WoR.id.ll_content);
		tv_back = (ImageView) findViewById(WoR.id.tv_back);
		tv_close = (ImageView) findViewById(WoR.id.tv_close);
		tv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		tv_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Result 100 marks a close without upgrading, unlike 99 on success.
				setResult(100);
				finish();
			}
		});
		
		update_user_btn = (RelativeLayout) findViewById(WoR.id.update_user_btn);
		xmw_new_user = (XmwEditText) findViewById(WoR.id.xmw_new_user);
		xmw_new_psw = (XmwEditText) findViewById(WoR.id.xmw_new_psw);
		xmw_new_psw_again = (XmwEditText) findViewById(WoR.id.xmw_new_psw_again);
		
		update_user_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doUpdateUser();
			}
		});
	}
	
	protected void doUpdateUser() {
		// Inputs are trimmed before checking, so whitespace-only fields count as empty. The
		// confirmation field is only compared and never sent.
		final String user=xmw_new_user.getText().toString().trim();
		final String psw=xmw_new_psw.getText().toString().trim();
		String psw_again=xmw_new_psw_again.getText().toString().trim();
		if(TextUtils.isEmpty(user)){
			showMessage(getResources().getString(WoR.string.xmw_new_name_not_null));
			return;
		}
		
		if(TextUtils.isEmpty(psw)||TextUtils.isEmpty(psw_again)){
			showMessage(getResources().getString(WoR.string.xmw_new_old_pwd_not_null));
			return;
		}
		if(!psw.equals(psw_again)){
			showMessage(getResources().getString(WoR.string.xmw_two_pay_pwd_not));
			return;
		}
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("account", WFData.getInstance().account);
		params.put("username", user);
		params.put("password", psw);
		http.Bpost(WFData.getInstance().ahost+"/users/transfer", params, new StringResponseHandler() {
			@Override
			protected void onResponse(String content, URL url, int code) {
				Log.e("doUpdateUser", content);
				// A body equal to "timeout" is reported as a timed-out request without any JSON
				// parsing.
				if(content.equals("timeout"))
				{
					showMessage(UpdateUserActivity.this.getResources().getString(WoR.string.xmw_request_timed_out));
					return;
				}
				try{
					JSONObject object = new JSONObject(content);
					// A missing is_guest defaults to "1", so only an explicit "0" counts as
					// success.
					String is_guest  = object.optString("is_guest", "1");
					// WFLoginActivity.con must hold a live WFLoginActivity. A null or different
					// object throws, and the catch below reports this as a failed upgrade.
					if(!TextUtils.isEmpty(is_guest)&&is_guest.equals("0")){
						((WFLoginActivity)WFLoginActivity.con).UpdateUsers(user, psw);
						WFData.getInstance().IS_GUEST = false;
						WFData.getInstance().account = user;
						showMessage(UpdateUserActivity.this.getResources().getString(WoR.string.xmw_updata_account_success));
						UpdateUserActivity.this.setResult(99);//升级成功返回
						UpdateUserActivity.this.finish();
					}else{
						// The server's error_description is shown when present; otherwise the
						// generic failure text is shown.
						String error = object.optString("error_description", "");
						if(ToolUtil.isNullString(error)){
							showMessage(UpdateUserActivity.this.getResources().getString(WoR.string.xmw_updata_account_fail));
						}else{
							showMessage(error);
						}
					}
				}catch(Exception e){
					// Malformed JSON, or an exception from the success steps, ends here and shows
					// the generic failure text.
					e.printStackTrace();
					showMessage(UpdateUserActivity.this.getResources().getString(WoR.string.xmw_updata_account_fail));
				}
			}
		});
	}
	
	/**
	 * Uses runOnUiThread, so toasts requested from the HTTP response callback run on the UI thread
	 * whichever thread delivers them.
	 */
	private void showMessage(final String msg){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(UpdateUserActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

}

/*
 * Shows one gift's details from Intent extras, sizes its root panel to a fraction of the visible
 * screen, and lets the user claim a gift code over HTTP. onCreate copies the extras into fields,
 * then initViews binds views, fills them and wires the back, close and claim buttons. A claim
 * calls getGiftCode, whose handler marks is_draw, notifies CommentActivity.instance when it
 * exists, refreshes the button and opens WFWebActivity with the code. A "timeout" response is
 * ignored, an empty code or bad JSON shows a toast, and any other non-200 status shows a toast and
 * finishes the screen.
 */
package com.aldedex.wonder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.aldedex.app.lib.WoR;
import com.aldedex.asynchttp.AsyncHttpConnection;
import com.aldedex.asynchttp.StringResponseHandler;
import com.aldedex.asynchttp.support.ParamsWrapper;
import com.aldedex.data.WFData;
import com.aldedex.util.ToolUtil;
import com.aldedex.view.RectangleView;

import java.net.URL;
import java.text.NumberFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftDetailActivity extends Activity {
	private TextView tv_back, tv_close, tv_title, tv_gift_use, tv_gift_content, tv_gift_time, tv_g_content, tv_get_code,
			tv_resume, tv_gift_title, tv_gift_get;
	private LinearLayout ll_root,ll_root1;
	private ProgressBar pb;
	private RectangleView iv_game_icon;
	/**
	 * Extras are kept as raw strings; is_draw equal to "1" means already claimed, and the response
	 * handler sets it after a successful claim.
	 */
	private String title, all, resum, content, url, howuse, is_draw, time, giftId;
	private int position;
	private Window window;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(WoR.layout.xmw_act_gift_detail);
		title = getIntent().getStringExtra("title");
		all = getIntent().getStringExtra("all");
		resum = getIntent().getStringExtra("resum");
		content = getIntent().getStringExtra("content");
		howuse = getIntent().getStringExtra("howuse");
		is_draw = getIntent().getStringExtra("is_draw");
		url = getIntent().getStringExtra("url");
		time = getIntent().getStringExtra("time");
		// Defaults to 0 when absent; it is only used when reporting a claim back to
		// CommentActivity.
		position = getIntent().getIntExtra("position", 0);
		giftId = getIntent().getStringExtra("id");
		initViews();
	}

	private void initViews() {
		window = this.getWindow();
		ll_root = (LinearLayout) findViewById(WoR.id.ll_root);
		ll_root1 = (LinearLayout) findViewById(WoR.id.ll_root1);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll_root.getLayoutParams();
		FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) ll_root1.getLayoutParams();
		// 获取屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		window.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Rect rect = new Rect();
		View view = getWindow().getDecorView();
		// rect.top is the top offset of the visible frame, so the panel height is a share of the
		// area below it.
		view.getWindowVisibleDisplayFrame(rect);
		if (WFData.getInstance().isLandScape) {
			// Multiplying before dividing keeps integer precision: with heightPixels 1920,
			// rect.top 60 in portrait, height is 1860*69/100 = 1283 and width 1080*85/100 = 918.
			params.height = (dm.heightPixels - rect.top) * 81 / 100;
			params.width = dm.widthPixels * 8 / 10;
		} else {
			params.height = (dm.heightPixels - rect.top) * 69 / 100;
			params.width = dm.widthPixels * 85 / 100;
		}
		params1.gravity = Gravity.CENTER;
		params.gravity = Gravity.CENTER;
		ll_root.setLayoutParams(params);
		ll_root1.setLayoutParams(params1);
		tv_back = (TextView) findViewById(WoR.id.tv_back);
		tv_close = (TextView) findViewById(WoR.id.tv_close);
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		tv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Close reports result code 100 to the caller, while back leaves the default
				// result.
				setResult(100);
				finish();
			}
		});
		iv_game_icon = (RectangleView) findViewById(WoR.id.iv_game_icon);
		tv_gift_use = (TextView) findViewById(WoR.id.tv_gift_use);
		tv_gift_content = (TextView) findViewById(WoR.id.tv_gift_content);
		tv_gift_time = (TextView) findViewById(WoR.id.tv_gift_time);
		tv_get_code = (TextView) findViewById(WoR.id.tv_get_code);
		tv_g_content = (TextView) findViewById(WoR.id.tv_g_content);
		tv_resume = (TextView) findViewById(WoR.id.tv_resume);
		tv_gift_title = (TextView) findViewById(WoR.id.tv_gift_title);
		pb = (ProgressBar) findViewById(WoR.id.pb);
		iv_game_icon = (RectangleView) findViewById(WoR.id.iv_game_icon);
		// Any value other than "1" shows the claimable button.
		if (is_draw.equals("1")) {
			tv_get_code.setText(this.getResources().getString(WoR.string.xmw_received));
			tv_get_code.setBackgroundResource(WoR.drawable.xmw_corner_gray);
		} else {
			tv_get_code.setText(this.getResources().getString(WoR.string.xmw_claim));
			tv_get_code.setBackgroundResource(WoR.drawable.slt_btn_yellow_gray);
		}

		ToolUtil.setUrlImg(url, iv_game_icon);
		tv_gift_title.setText(title);
		tv_gift_use.setText(howuse);
		tv_gift_content.setText(content);
		tv_g_content.setText(content);
		tv_gift_time.setText(String.format("%s%s", this.getResources().getString(WoR.string.xmw_deadline), time));
		// %% prints a literal percent sign; with all "300" and resum "100" the text ends in "33%".
		tv_resume.setText(String.format("%s%s%%", this.getResources().getString(WoR.string.xmw_left), getPersent(all, resum)));
		// Both extras must parse as integers; the bar shows the remaining count against the total.
		pb.setMax(Integer.parseInt(all));
		pb.setProgress(Integer.parseInt(resum));
		tv_get_code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getGiftCode(giftId);
			}
		});

	}

	/**
	 * 计算礼包剩余百分比
	 */
	private String getPersent(String all, String resum) {
		// Zero fraction digits round the percentage to a whole number in the default locale's
		// format, and a zero total yields "0" instead of dividing by zero.
		NumberFormat numberFormat = NumberFormat.getInstance();
		numberFormat.setMaximumFractionDigits(0);
		double remain = Integer.parseInt(resum) * 1.0;
		double total = Integer.parseInt(all) * 1.0;
		double ratio = total == 0 ? 0 : remain / total;
		return numberFormat.format(ratio * 100);
	}

	/**
	 * 获取礼包码
	 */
	private void getGiftCode(final String id) {
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("access_token", WFData.getInstance().access_token_new);
		params.put("id", id);
		// View changes in this handler go through runOnUiThread so they run on the UI thread
		// whichever thread delivers the response.
		http.Bget(WFData.getInstance().ohost + "/cards/draw", params, new StringResponseHandler() {

			@Override
			protected void onResponse(String content, URL url, int code) {
				if (content.equals("timeout")) {
					// 超时不做处理
				} else {
					if (code == 200) {
						try {
							JSONObject object = new JSONObject(content);
							final String giftcode = object.optString("cardpass");
							// A missing or empty cardpass counts as a failed claim.
							if (!TextUtils.isEmpty(giftcode)) {
								is_draw = "1";
								if (CommentActivity.instance != null) {// 列表页已关闭时无需更新
									CommentActivity.instance.onGiftGet(position, id);
								}
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// is_draw was just set to "1", so only the received branch
										// runs here.
										if (is_draw.equals("1")) {
											tv_get_code.setText(GiftDetailActivity.this.getResources().getString(WoR.string.xmw_received));
											tv_get_code.setBackgroundResource(WoR.drawable.xmw_corner_gray);
										} else {
											tv_get_code.setText(GiftDetailActivity.this.getResources().getString(WoR.string.xmw_claim));
											tv_get_code.setBackgroundResource(WoR.drawable.slt_btn_yellow_gray);
										}
									}
								});
								// The claimed code is handed to the web screen with type "gift1"
								// for display.
								Intent i = new Intent(GiftDetailActivity.this, WFWebActivity.class);
								i.putExtra("type", "gift1");
								i.putExtra("code", giftcode);
								startActivity(i);
							} else {
								showMessage(GiftDetailActivity.this.getResources().getString(WoR.string.xmw_pack_fail));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// Unparseable JSON gets the same failure message as an empty code.
							showMessage(GiftDetailActivity.this.getResources().getString(WoR.string.xmw_pack_fail));
						}

					} else {
						// Any status other than 200 closes the detail screen after the toast.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(GiftDetailActivity.this, GiftDetailActivity.this.getResources().getString(WoR.string.xmw_data_fail), Toast.LENGTH_SHORT).show();
								finish();
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Posts the toast to the UI thread so the network callback can call it.
	 */
	private void showMessage(final String msg) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(GiftDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}

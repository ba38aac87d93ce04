/*
 * Runs several account and content screens inside one activity and picks which one to show by
 * comparing the "title" intent extra with string resources. The screens are FAQ support, phone
 * change or login-password reset by SMS code, notices, news, gift cards, the account bill,
 * pay-password settings, phone or email binding, login-password reset and a binding menu.
 * initViews sizes the centered root, wires the two pull-to-refresh lists, then reveals one layout
 * section and attaches only its handlers, so most view fields stay null on the other screens.
 * Every server action builds a ParamsWrapper, sends it through the AsyncHttpConnection singleton
 * and handles the reply in a StringResponseHandler, which fills row lists, updates the WFData
 * singleton, or sets a result and finishes. Multi-step forms keep their step in a button label
 * (next step versus ensure), and UI work from reply handlers is posted with runOnUiThread.
 */
package com.aldedex.wonder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldedex.adapter.MyGGAdapter;
import com.aldedex.adapter.MyGiftAdapter;
import com.aldedex.adapter.MyKFAdapter;
import com.aldedex.adapter.MyOrderAdapter;
import com.aldedex.adapter.MyZXAdapter;
import com.aldedex.app.lib.WoR;
import com.aldedex.asynchttp.AsyncHttpConnection;
import com.aldedex.asynchttp.StringResponseHandler;
import com.aldedex.asynchttp.support.ParamsWrapper;
import com.aldedex.data.WFData;
import com.aldedex.model.CommentQuestion;
import com.aldedex.model.GGBean;
import com.aldedex.model.GiftBean;
import com.aldedex.model.OrderBean;
import com.aldedex.model.ZXBean;
import com.aldedex.util.New;
import com.aldedex.util.ToolUtil;
import com.aldedex.view.RePhoneTimeCount;
import com.aldedex.view.SlideSwitch;
import com.aldedex.view.XmwEditText;
import com.aldedex.view.picker.CountryPicker;
import com.aldedex.view.picker.CountryPickerListener;
import com.aldedex.view.pullreflash.PullToRefreshBase;
import com.aldedex.view.pullreflash.PullToRefreshBase.OnRefreshListener;
import com.aldedex.view.pullreflash.PullToRefreshListView;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static instance field points at the live screen; adapters and countdowns get it as their
 * context, and onDestroy clears it.
 */
public class CommentActivity extends Activity {
	public ImageView tv_back;
	public ImageView tv_close;
	private TextView tv_title;
	public TextView tv_null;
	public TextView tv_xf_null;
	public TextView tv_next;
	public TextView tv_connect_kf;
	public TextView tv_1;
	public TextView tv_2;
	public TextView tv_3;
	public TextView tv_4;
	public TextView tv_5;
	public TextView tv_6;
	public TextView tv_11;
	public TextView tv_12;
	public TextView tv_13;
	public TextView tv_14;
	public TextView tv_15;
	public TextView tv_16;
	private LinearLayout ll_repeat_psw;
	public LinearLayout ll_pay_set_first;
	public LinearLayout ll_psw_set;
	public LinearLayout ll_bind_phone;
	public LinearLayout ll_bind_mail;
	private SlideSwitch switch_btn;
	public LinearLayout ll_update_user;
	/**
	 * Intent extra "title". initViews and both refresh listeners compare it with resource strings
	 * to pick the section and the loader, so it must match a resource text exactly.
	 */
	private String title;
	/**
	 * First six-digit pay-password entry. setKey stores editHide's text here only when it reaches
	 * six characters while tv_next still reads next step.
	 */
	private String key_old;
	/**
	 * Second entry from editHide, stored at six characters once tv_next reads ensure. In the
	 * first-time flow it confirms key_old; in the change flow it is the new password.
	 */
	private String key_new;
	/**
	 * Repeat entry from editHide1 in the change flow; setPass runs with it only when it equals
	 * key_new.
	 */
	private String key_new1;
	/**
	 * Current text of editHide and editHide1, copied on every edit before setKey or setKey1
	 * redraws the dot boxes.
	 */
	private String key_temp;
	private String key_temp1;
	public EditText editHide;
	public EditText editHide1;
	/**
	 * Login password and new pay password, read from the reset form on each click of
	 * change_success_btn.
	 */
	private String pay_key_Login;
	private String new_pay_pwd;
	private MyGGAdapter gGAdapter;
	/**
	 * Row lists for notices, news, gifts and bill entries. Each row is a map of string fields
	 * named as the loaders fill them. Loaders clear and append to these same lists and then notify
	 * the adapter built from them.
	 */
	private List<Map<String, String>> GGData;
	private List<Map<String, String>> ZXData;
	private List<Map<String, String>> GiftData;
	private List<Map<String, String>> OrderData;
	private MyZXAdapter zXAdapter;
	private MyGiftAdapter giftAdapter;
	private MyOrderAdapter orderAdapter;
	public ListView lv;
	public ListView lv_xf;
	private MyKFAdapter kfAdapter;
	/**
	 * Bill tab: 1 after the pay tab, 2 after the charge tab. It is handed to MyOrderAdapter, and
	 * prl_xf's listener turns 1 into loadXFList type 0 and any other value into type 1.
	 */
	private int xf = 0;
	public Window window;
	public LinearLayout ll_root;
	public LinearLayout ll_root1;
	public LinearLayout ll_content;
	public LinearLayout ll_prl;
	private PullToRefreshListView prl;
	private PullToRefreshListView prl_xf;
	/**
	 * Page index starting at 1 and a flag for more pages, shared by every paged loader. A refresh
	 * resets both and a load-more reads and advances them. Each title shows only one paged list,
	 * so the sharing never mixes two lists.
	 */
	private int page = 1;
	private boolean canLoadMore = true;
	/**
	 * Countdown on the code button, created after a code is sent; setChangePhoneUI2 and onDestroy
	 * cancel it.
	 */
	private RePhoneTimeCount count;
	private RelativeLayout change_phone_btn;// 更换手机号完成按钮
	private RelativeLayout change_success_btn;
	private TextView tv_change_phone;// 更换手机完成
	private Button Cre_getCode;// 获取验证码
	private XmwEditText xmw_phone;// 更换手机号码
	private XmwEditText get_code;// 新手机号验证码
	/**
	 * Intent extra "type" on the verify-phone screen. "1" changes the phone number; other values
	 * reset the login password. checkCode and setChangePhoneUI2 branch on it.
	 */
	private String change_type;
	/**
	 * Number confirmed in step one of the phone change. Step two sends it as old_mobile and
	 * compares it with the account to decide whether the account name changes.
	 */
	private String old_phone;
	/**
	 * phone and old_code are set by checkCodeGet after a successful verify and reused by the final
	 * checkCode of the password reset.
	 */
	private String phone;// 获取验证码输入的手机号
	private String old_code;// 获取到验证码
	private XmwEditText find_pwd;// 查找密码
	private XmwEditText find_pay_password;
	private XmwEditText new_pay_password;
	public TextView xmw_HelpQQ;
	private XmwEditText again_pwd;
	public TextView tv_set_info;
	public TextView tv_mm_coin;
	public TextView tv_mm_text;
	public TextView tv_zf_text;
	public TextView tv_psw_des;
	public TextView tv_psw_des2;
	public LinearLayout xmw_bind_setting;
	public LinearLayout xmw_help_back;
	public LinearLayout ll_pay_kf;
	private TextView tv_select_country;
	private CountryPicker mCountryPicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(WoR.layout.xmw_user_comment);
		title = getIntent().getStringExtra("title");
		// An empty or missing title has no section to show, so the screen backs out before
		// instance is set or any view is wired.
		if (TextUtils.isEmpty(title)) {
			onBackPressed();
			return;
		}
		// Must precede initViews, because the adapters created there receive instance as their
		// context.
		instance = this;

		initViews();
	}

	/**
	 * Creates the four empty row lists. initViews calls it before any adapter is built from them.
	 */
	private void initData() {
		GGData = New.list();
		ZXData = New.list();
		GiftData = New.list();
		OrderData = New.list();
	}

	/**
	 * Sizes the root, wires back, close and the country selector, prepares both pull-to-refresh
	 * lists, then branches on title. Each branch finds only the views it needs and installs
	 * handlers that share the key, phone and code fields. Fields such as tv_1 or xmw_phone are
	 * therefore set only on the screens that use them.
	 */
	private void initViews() {
		window = getWindow();
		ll_root = (LinearLayout) findViewById(WoR.id.ll_root);
		ll_root1 = (LinearLayout) findViewById(WoR.id.ll_root1);
		LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) ll_root
				.getLayoutParams();
		FrameLayout.LayoutParams params1=(FrameLayout.LayoutParams)ll_root1.getLayoutParams();
		DisplayMetrics dm = new DisplayMetrics();
		window.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Rect rect = new Rect();
		View view = this.getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(rect);
		// The height leaves out the area above the visible frame (rect.top). Landscape with a 1080
		// px height, 60 px top and 1920 px width gives 1020*81/100 = 826 high and 1920*8/10 = 1536
		// wide. Portrait with 1920 height, 60 top and 1080 width uses 69% and 85%: 1860*69/100 =
		// 1283 by 918.
		if (WFData.getInstance().isLandScape) {
			params.height = (dm.heightPixels - rect.top) * 81 / 100;
			params.width = dm.widthPixels * 8 / 10;
		} else {
			params.height = (dm.heightPixels - rect.top) * 69 / 100;
			params.width = dm.widthPixels * 85 / 100;
		}
		// Both roots are centered, so the shrunken panel sits in the middle of the window.
		params1.gravity=Gravity.CENTER;
		params.gravity = Gravity.CENTER;
		ll_root.setLayoutParams(params);
		ll_root1.setLayoutParams(params1);
		ll_content = (LinearLayout) findViewById(WoR.id.ll_content);
		tv_title = (TextView) findViewById(WoR.id.tv_title);
		tv_back = (ImageView) findViewById(WoR.id.tv_back);
		tv_close = (ImageView) findViewById(WoR.id.tv_close);
		tv_title.setText(title);
		tv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		tv_close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Result 100 tells the caller to close as well. onActivityResult passes the same
				// code up when a child opened with request 100 returns it.
				setResult(100);
				finish();
			}
		});

		tv_select_country = (TextView) findViewById(WoR.id.tv_select_country);
		tv_select_country.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowSelectCountry();
			}
		});

		initData();
		ll_prl = (LinearLayout) findViewById(WoR.id.ll_prl);
		ll_prl.setVisibility(View.VISIBLE);
		prl = (PullToRefreshListView) findViewById(WoR.id.prl);
		// Pull-down reloads page one and pull-up appends the next page. The title picks news
		// (loadGGorZX type 1), notices (type 0) or gifts. On any other title these gestures start
		// no request.
		prl.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (title.equals(getResources().getString(WoR.string.xmw_news))) {
					loadGGorZX(1, false);
				} else if (title.equals(getResources().getString(WoR.string.xmw_notice))) {
					loadGGorZX(0, false);
				} else if (title.equals(getResources().getString(WoR.string.xmw_pack))) {
					loadGift(false);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (title.equals(getResources().getString(WoR.string.xmw_news))) {
					loadGGorZX(1, true);
				} else if (title.equals(getResources().getString(WoR.string.xmw_notice))) {
					loadGGorZX(0, true);
				} else if (title.equals(getResources().getString(WoR.string.xmw_pack))) {
					loadGift(true);
				}
			}
		});
		// lv is the inner ListView of prl; adapters and item-click listeners are set on it, not on
		// the wrapper.
		lv = prl.getRefreshableView();
		lv.setDivider(new ColorDrawable(0xff999999));
		lv.setDividerHeight(1);
		tv_null = (TextView) findViewById(WoR.id.tv_null);
		tv_xf_null = (TextView) findViewById(WoR.id.tv_xf_null);

		prl_xf = (PullToRefreshListView) findViewById(WoR.id.prl_xf);
		lv_xf = prl_xf.getRefreshableView();
		lv_xf.setDivider(new ColorDrawable(0xfff5f5f5));
		lv_xf.setDividerHeight(5);
		// Bill list: xf 1 loads type 0 (purchases/latest) and any other xf loads type 1
		// (orders/latest), with the same page-or-append rule as the other lists.
		prl_xf.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (xf == 1) {
					loadXFList(0, false);
				} else {
					loadXFList(1, false);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (xf == 1) {
					loadXFList(0, true);
				} else {
					loadXFList(1, true);
				}
			}
		});
		// Exactly one branch below runs, and the first title that matches wins. A title that
		// matches none shows only the header and the empty list area.
		if (title.equals(getResources().getString(WoR.string.xmw_player_services))) {
			loadData();
		} else if (title.equals(getResources().getString(WoR.string.xmw_verify_phone_number))) {// 更换手机号码
			change_type = getIntent().getStringExtra("type");// 1 更换手机号码，
																// 2修改密码
			if (change_type.equals("1")) {

				// Phone change, two steps on one form. Step one proves the current number with a
				// code; setChangePhoneUI2 then clears the fields and relabels the button ensure
				// for the new number.
				LinearLayout ll = (LinearLayout) findViewById(WoR.id.ll_change_phone);
				ll.setVisibility(View.VISIBLE);
				xmw_phone = (XmwEditText) findViewById(WoR.id.xmw_phone);
				get_code = (XmwEditText) findViewById(WoR.id.get_code);
				find_pwd = (XmwEditText) findViewById(WoR.id.find_pwd);
				find_pwd.setVisibility(View.GONE);
				tv_select_country.setVisibility(View.VISIBLE);
				Cre_getCode = (Button) findViewById(WoR.id.cre_getcode);
				change_phone_btn = (RelativeLayout) findViewById(WoR.id.change_phone_btn);
				tv_change_phone = (TextView) findViewById(WoR.id.tv_change_phone);
				tv_change_phone.setText(getResources().getString(WoR.string.xmw_next_step));
				// Both steps submit through checkCode, which reads the button label: next step
				// removes the old number, ensure sets the new one.
				change_phone_btn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String mobile = xmw_phone.getText().toString().trim();
						String code = get_code.getText().toString().trim();
						if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(code)) {

							checkCode(mobile, code, null);

						} else {
							showMessage(getResources().getString(WoR.string.xmw_phone_code_no_empty));
						}
					}

				});
				// The code is requested with is_verified true while the label reads next step, and
				// false once it reads ensure. An empty number only shows a message.
				Cre_getCode.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String type = tv_change_phone.getText().toString().trim();
						String mobile = xmw_phone.getText().toString().trim();
						if (type.equals(getResources().getString(WoR.string.xmw_next_step))) {
							if (!TextUtils.isEmpty(mobile)) {
								getCode(mobile, Cre_getCode, true);
							} else {
								showMessage(getResources().getString(WoR.string.xmw_phone_input_error));
							}
						} else {
							if (!TextUtils.isEmpty(mobile)) {
								getCode(mobile, Cre_getCode, false);
							} else {
								showMessage(getResources().getString(WoR.string.xmw_phone_input_error));
							}
						}

					}

				});
			} else {// 修改密码
				// Login-password reset through the bound phone. Step one verifies the code with
				// checkCodeGet; step two turns get_code and find_pwd into new-password and repeat
				// fields.
				LinearLayout ll = (LinearLayout) findViewById(WoR.id.ll_change_phone);
				ll.setVisibility(View.VISIBLE);
				xmw_phone = (XmwEditText) findViewById(WoR.id.xmw_phone);
				// 修改提示：原手机，新密码
				tv_title.setText(getResources().getString(WoR.string.xmw_change_password));
				xmw_phone.setHint(getResources().getString(WoR.string.xmw_input_bind_phone));
				get_code = (XmwEditText) findViewById(WoR.id.get_code);
				find_pwd = (XmwEditText) findViewById(WoR.id.find_pwd);
				find_pwd.setVisibility(View.GONE);
				tv_select_country.setVisibility(View.VISIBLE);
				Cre_getCode = (Button) findViewById(WoR.id.cre_getcode);
				change_phone_btn = (RelativeLayout) findViewById(WoR.id.change_phone_btn);
				tv_change_phone = (TextView) findViewById(WoR.id.tv_change_phone);
				tv_change_phone.setText(getResources().getString(WoR.string.xmw_next_step));
				change_phone_btn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String type = tv_change_phone.getText().toString().trim();
						if (type.equals(getResources().getString(WoR.string.xmw_next_step))) {
							String mobile = xmw_phone.getText().toString().trim();
							String code = get_code.getText().toString().trim();
							if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(code)) {

								checkCodeGet(mobile, code);

							} else {
								showMessage(getResources().getString(WoR.string.xmw_phone_code_no_empty));
							}

						} else {

							// By now the fields hold the new password twice. The request needs
							// old_code from step one and two equal, non-empty entries: "abc123"
							// twice passes, while "abc123" and "abc124" show the error. checkCode
							// then sends the saved phone and code.
							get_code.setInputType(InputType.TYPE_CLASS_TEXT);
							find_pwd.setInputType(InputType.TYPE_CLASS_TEXT);
							String code = get_code.getText().toString().trim();
							String psw = find_pwd.getText().toString().trim();
							if (!TextUtils.isEmpty(old_code) && !TextUtils.isEmpty(psw) && !TextUtils.isEmpty(code)
									&& psw.equals(code)) {
								checkCode(phone, old_code, psw);
							} else {
								showMessage(getResources().getString(WoR.string.xmw_new_pwd_not_empty));
							}

						}

					}

				});
				// Codes are sent only in step one. setChangePhoneUI2 hides this button when the
				// label switches to ensure.
				Cre_getCode.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String type = tv_change_phone.getText().toString().trim();
						String mobile = xmw_phone.getText().toString().trim();
						if (type.equals(getResources().getString(WoR.string.xmw_next_step))) {
							if (!TextUtils.isEmpty(mobile)) {
								getCode(mobile, Cre_getCode, true);
							} else {
								showMessage(getResources().getString(WoR.string.xmw_phone_code_no_empty));
							}
						}

					}

				});
			}
		} else if (title.equals(getResources().getString(WoR.string.xmw_notice))
				|| title.equals(getResources().getString(WoR.string.xmw_news))) {

			// Each list gets its adapter before the programmatic pull-down, so the first page's
			// rows have an adapter to notify.
			if (title.equals(getResources().getString(WoR.string.xmw_notice))) {

				gGAdapter = new MyGGAdapter(instance, GGData);
				lv.setAdapter(gGAdapter);

				prl.doPullRefreshing(true, 500);
			} else {
				zXAdapter = new MyZXAdapter(instance, ZXData);
				lv.setAdapter(zXAdapter);
				prl.doPullRefreshing(true, 500);
			}
		} else if (title.equals(getResources().getString(WoR.string.xmw_account_bill))) {// 账户账单
			xf = 1;// 适配器按 xf 显示消费或充值，先定 xf 再建适配器
			orderAdapter = new MyOrderAdapter(instance, xf, OrderData);
			lv_xf.setAdapter(orderAdapter);
			LinearLayout ll_bill = (LinearLayout) findViewById(WoR.id.ll_bill);
			ll_bill.setVisibility(View.VISIBLE);
			WebView wb_content = (WebView) findViewById(WoR.id.wb_content);
			wb_content.setBackgroundColor(2);

			LinearLayout ll_pay = (LinearLayout) findViewById(WoR.id.ll_pay);
			LinearLayout ll_charge = (LinearLayout) findViewById(WoR.id.ll_charge);
			final TextView tv_pay = (TextView) findViewById(WoR.id.tv_pay);
			final TextView tv_charge = (TextView) findViewById(WoR.id.tv_charge);
			prl_xf.doPullRefreshing(true, 500);
			// Switching tabs rebuilds the adapter with the new xf so rows render for that tab,
			// then starts a refresh. The refresh passes isLoadMore false, which resets page to 1
			// and clears OrderData when the reply arrives.
			ll_pay.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					tv_pay.setVisibility(View.VISIBLE);
					tv_charge.setVisibility(View.GONE);
					// loadXFList sets page to 1 on every refresh whatever this value is.
					page = 0;
					xf = 1;
					orderAdapter = new MyOrderAdapter(instance, xf, OrderData);
					lv_xf.setAdapter(orderAdapter);
					prl_xf.doPullRefreshing(true, 500);
				}
			});
			ll_charge.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					tv_pay.setVisibility(View.GONE);
					tv_charge.setVisibility(View.VISIBLE);
					xf = 2;
					orderAdapter = new MyOrderAdapter(instance, xf, OrderData);
					lv_xf.setAdapter(orderAdapter);
					prl_xf.doPullRefreshing(true, 500);
				}
			});
		} else if (title.equals(getResources().getString(WoR.string.xmw_setting))) {
			String type = getIntent().getStringExtra("type");// 1:显示更换提示，其他:隐藏更换提示
			RelativeLayout ll_pay_set = (RelativeLayout) findViewById(WoR.id.ll_pay_set);
			ll_pay_set.setVisibility(View.VISIBLE);
			LinearLayout ll_set = (LinearLayout) findViewById(WoR.id.ll_set);
			ll_pay_set_first = (LinearLayout) findViewById(WoR.id.ll_pay_set_first);
			ll_psw_set = (LinearLayout) findViewById(WoR.id.ll_psw_set);
			xmw_help_back = (LinearLayout) findViewById(WoR.id.xmwhelp_back);

			ll_pay_kf = (LinearLayout) findViewById(WoR.id.ll_pay_kf);
			ll_update_user = (LinearLayout) findViewById(WoR.id.ll_update_user);
			// 游客帐号的情况下，显示转正帐号入口
			if (WFData.getInstance().IS_GUEST) {
				ll_update_user.setVisibility(View.VISIBLE);
			} else {
				ll_update_user.setVisibility(View.GONE);
			}
			ll_update_user.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(CommentActivity.this, UpdateUserActivity.class);
					startActivityForResult(i, 100);
				}
			});
			tv_1 = (TextView) findViewById(WoR.id.tv_1);
			tv_2 = (TextView) findViewById(WoR.id.tv_2);
			tv_3 = (TextView) findViewById(WoR.id.tv_3);
			tv_4 = (TextView) findViewById(WoR.id.tv_4);
			tv_5 = (TextView) findViewById(WoR.id.tv_5);
			tv_6 = (TextView) findViewById(WoR.id.tv_6);
			tv_11 = (TextView) findViewById(WoR.id.tv_11);
			tv_12 = (TextView) findViewById(WoR.id.tv_12);
			tv_13 = (TextView) findViewById(WoR.id.tv_13);
			tv_14 = (TextView) findViewById(WoR.id.tv_14);
			tv_15 = (TextView) findViewById(WoR.id.tv_15);
			tv_16 = (TextView) findViewById(WoR.id.tv_16);
			tv_mm_coin = (TextView) findViewById(WoR.id.tv_mm_coin);
			tv_set_info = (TextView) findViewById(WoR.id.tv_set_info);
			// equals is called on the extra, so the settings screen needs a "type" extra to be
			// passed.
			if (type.equals("1")) {
				tv_set_info.setVisibility(View.VISIBLE);
			} else {
				tv_set_info.setVisibility(View.GONE);
			}
			// Builds quota label + small_amount + "and below" label, so the amount shows between
			// the two resource texts.
			String coin_tips = getResources().getString(WoR.string.xmw_quota)
					+ WFData.getInstance().small_amount
					+ getResources().getString(WoR.string.xmw_and_below);
			tv_mm_coin.setText(coin_tips);
			xmw_HelpQQ = (TextView) findViewById(WoR.id.xmw_helptencentnum);
			// 联系客服
			tv_connect_kf = (TextView) findViewById(WoR.id.tv_connect_kf);
			tv_connect_kf.setVisibility(View.GONE);
			tv_connect_kf.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// With a verified mobile ("1") the pay password is reset with an SMS code
					// through SetNewPayPassWord; otherwise a login-password form resets it through
					// SetPayPassword. Both forms reuse hidden layout sections and retitle the
					// screen.
					if (WFData.getInstance().is_valid_mobile.equals("1")) {

						LinearLayout ll = (LinearLayout) findViewById(WoR.id.ll_change_phone);
						ll.setVisibility(View.VISIBLE);
						tv_select_country.setVisibility(View.VISIBLE);// 显示选择国家代码
						xmw_phone = (XmwEditText) findViewById(WoR.id.xmw_phone);
						find_pwd = (XmwEditText) findViewById(WoR.id.find_pwd);

						// 修改提示：原手机，新密码
						tv_title.setText(getResources().getString(WoR.string.xmw_reset_pay_pwd));
						xmw_phone.setHint(getResources().getString(WoR.string.xmw_input_bind_phone));
						find_pwd.setHint(getResources().getString(WoR.string.xmw_input_new_pay_pwd));
						get_code = (XmwEditText) findViewById(WoR.id.get_code);
						change_phone_btn = (RelativeLayout) findViewById(WoR.id.change_phone_btn);
						tv_change_phone = (TextView) findViewById(WoR.id.tv_change_phone);
						Cre_getCode = (Button) findViewById(WoR.id.cre_getcode);
						Cre_getCode.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (!TextUtils.isEmpty(xmw_phone.getText().toString().trim())) {
									getCode(xmw_phone.getText().toString().trim(), Cre_getCode,
											true);
								} else {
									showMessage(getResources().getString(
											WoR.string.xmw_phone_input_error));
								}
							}
						});
						tv_change_phone.setText(getResources().getString(WoR.string.ensure));
						change_phone_btn.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Phone and code must both be non-empty before the new pay
								// password is checked. The untrimmed texts are what get sent.
								if (!TextUtils.isEmpty(xmw_phone.getText().toString().trim())
										&& !TextUtils.isEmpty(get_code.getText().toString()
												.trim())) {
									if (!TextUtils
											.isEmpty(find_pwd.getText().toString().trim())) {
										SetNewPayPassWord(xmw_phone.getText().toString(), get_code
												.getText().toString(), find_pwd.getText().toString());
									} else {
										showMessage(getResources().getString(
												WoR.string.xmw_input_new_pay_pwd));
									}
								} else {
									showMessage(getResources().getString(
											WoR.string.xmw_phone_input_error));
								}
							}
						});
					} else {

						LinearLayout ll = (LinearLayout) findViewById(WoR.id.ll_change_pay_password);
						ll.setVisibility(View.VISIBLE);
						ll_psw_set.setVisibility(View.GONE);
						tv_title.setText(getResources().getString(WoR.string.xmw_reset_pay_pwd));
						find_pay_password = (XmwEditText) findViewById(WoR.id.find_pay_password);
						new_pay_password = (XmwEditText) findViewById(WoR.id.new_pay_password);
						find_pay_password.setHint(getResources().getString(
								WoR.string.xmw_input_login_pwd));
						new_pay_password.setHint(getResources().getString(
								WoR.string.xmw_input_new_pay_pwd));
						change_success_btn = (RelativeLayout) findViewById(WoR.id.change_success_btn);
						// Login password must be non-empty first, then the new pay password; each
						// missing value shows its own message.
						change_success_btn.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								pay_key_Login = find_pay_password.getText().toString().trim();
								new_pay_pwd = new_pay_password.getText().toString().trim();
								if (!ToolUtil.isFastClick(800)) {
									if (!TextUtils.isEmpty(pay_key_Login)) {
										if (!TextUtils.isEmpty(new_pay_pwd)) {
											SetPayPassword(pay_key_Login, new_pay_pwd);
										} else {
											showMessage(getResources().getString(
													WoR.string.xmw_input_new_pay_pwd));
										}
									} else {
										showMessage(getResources().getString(
												WoR.string.xmw_input_yes_login_pwd));
									}
								}
							}
						});
					}

				}
			});
			xmw_HelpQQ.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Copies the support email from WFData, the value shown in xmw_HelpQQ's label.
					ToolUtil.copyToClipboard(WFData.getInstance().kf_email, CommentActivity.this);
				}
			});

			xmw_help_back.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			tv_mm_text = (TextView) findViewById(WoR.id.tv_mm_text);
			tv_zf_text = (TextView) findViewById(WoR.id.tv_zf_text);
			tv_psw_des = (TextView) findViewById(WoR.id.tv_psw_des);
			tv_psw_des2 = (TextView) findViewById(WoR.id.tv_psw_des2);
			ll_repeat_psw = (LinearLayout) findViewById(WoR.id.ll_repeat_psw);// 确认支付密码
			RelativeLayout rl_next = (RelativeLayout) findViewById(WoR.id.rl_next);
			tv_next = (TextView) findViewById(WoR.id.tv_next);
			// has_set_pay_password "0" means no pay password yet, and the first-set wording stays.
			// Otherwise the change wording is used, the support email shows underlined and
			// tv_connect_kf appears for resets.
			if (WFData.getInstance().has_set_pay_password.equals("0")) {
				tv_zf_text.setText(getResources().getString(WoR.string.xmw_set_pay_pwd));
			} else {
				String kf_email = getResources().getString(WoR.string.xmw_kf_email)
						+ WFData.getInstance().kf_email;
				xmw_HelpQQ.setText(kf_email);
				xmw_HelpQQ.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
				tv_zf_text.setText(getResources().getString(WoR.string.xmw_change_pay_pwd));
				tv_psw_des.setText(getResources().getString(WoR.string.xmw_six_old_pay_pwd));
				tv_connect_kf.setVisibility(View.VISIBLE);// 如果修改密码，点击联系客服显示
			}
			// tv_next's label is the step. next step: for a first-time set it needs key_old and
			// moves on locally; for a change it asks the server to verify key_old. ensure: the two
			// entries must match before setPass. gotoSetUI2 switches the label and clears
			// editHide, so the next six digits go to key_new.
			rl_next.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String type = tv_next.getText().toString().trim();
					if (type.equals(getResources().getString(WoR.string.xmw_next_step))) {
						if (WFData.getInstance().has_set_pay_password.equals("0")) {
							// Stage one of a first-time set has nothing to verify, so six digits
							// in key_old are enough to show the confirm stage.
							if (!TextUtils.isEmpty(key_old)) {
								gotoSetUI2(0);
							}

							else {
								showMessage(getResources().getString(
										WoR.string.xmw_input_now_pay_pwd));
							}
						} else {
							// A change goes through verifyPassword; only a "success" status moves
							// on to gotoSetUI2(1).
							verifyPassword(key_old);
						}
					} else {
						if (WFData.getInstance().has_set_pay_password.equals("0")) {
							if (!TextUtils.isEmpty(key_old) && !TextUtils.isEmpty(key_new)) {
								// First-time set compares the first entry with the confirmation:
								// 123456 then 123456 calls setPass, while 123456 then 123465 shows
								// the mismatch message.
								if (key_old.equals(key_new)) {
									setPass(key_new);
								} else {
									showMessage(getResources().getString(
											WoR.string.xmw_two_pay_pwd_not));
								}
							} else {
								showMessage(getResources().getString(
										WoR.string.xmw_two_pay_pwd_not));
							}
						} else {
							// Change flow: key_new from editHide and key_new1 from editHide1 must
							// match; key_old was already checked by the server.
							if (!TextUtils.isEmpty(key_new) && !TextUtils.isEmpty(key_new1)) {
								if (key_new.equals(key_new1)) {
									setPass(key_new1);
								} else {
									showMessage(getResources().getString(
											WoR.string.xmw_two_pay_pwd_not));
								}
							} else {
								showMessage(getResources().getString(
										WoR.string.xmw_two_pay_pwd_not));
							}
						}

					}
				}
			});
			editHide = (EditText) findViewById(WoR.id.editHide);
			editHide1 = (EditText) findViewById(WoR.id.editHide1);
			// Long-press is off on both hidden inputs, so no selection or paste menu opens; the
			// dot boxes only follow typed text.
			editHide.setLongClickable(false);
			editHide1.setLongClickable(false);

			editHide.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Each edit copies the full text and redraws all six boxes. setKey also stores
					// the key once the length reaches six.
					key_temp = s.toString();
					setKey();
				}
			});

			editHide1.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					key_temp1 = s.toString();
					setKey1();
				}
			});
			switch_btn = (SlideSwitch) findViewById(WoR.id.switch_btn);
			Log.e("comment", WFData.getInstance().required_pay_password);
			// required_pay_password "1" means the feature is on: the label offers to close it and
			// the switch starts on.
			if (WFData.getInstance().required_pay_password.equals("1")) {
				tv_mm_text.setText(getResources().getString(WoR.string.xmw_close_small_pay));
				switch_btn.setState(true);

			} else {
				tv_mm_text.setText(getResources().getString(WoR.string.xmw_open_small_pay));
				switch_btn.setState(false);
			}
			switch_btn.setSlideListener(new SlideSwitch.SlideListener() {

				@Override
				public void open() {
					// Turning on needs an existing pay password. Without one the switch is forced
					// back off and the user is told to set one. Turning off without one sends no
					// request.
					if (WFData.getInstance().has_set_pay_password.equals("0")) {
						switch_btn.setState(false);
						showMessage(getResources().getString(WoR.string.xmw_first_set_pay_pwd));
					} else {
						putMMPay("1");
					}
				}

				@Override
				public void close() {
					if (!WFData.getInstance().has_set_pay_password.equals("0")) {
						putMMPay("0");
					}
				}
			});
			ll_set.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					gotoSetUI();
				}
			});
		} else if (title.equals(getResources().getString(WoR.string.xmw_pack))) {
			// Same pattern as notices and news: the adapter is set on lv, then a programmatic
			// refresh loads page one of /cards.
			giftAdapter = new MyGiftAdapter(instance, GiftData);
			lv.setAdapter(giftAdapter);
			prl.doPullRefreshing(true, 500);
		}

		else if (title.equals(getResources().getString(WoR.string.xmw_c_binphone_01))) {//绑定手机号码
			bindPhoneUI();
		}else if (title.equals(instance.getResources().getString(WoR.string.xmw_bind_email))) {//绑定邮箱
			bindEmailUI(true);
		}else if(title.equals(instance.getResources().getString(WoR.string.xmw_remove_bind_email))){//解除邮箱绑定
			bindEmailUI(false);
		} else if (title.equals(instance.getResources().getString(WoR.string.xmw_reset_login_pwd))) {//重设置登录窗密码
			// Reuses the phone-change layout for a plain login-password change. xmw_phone becomes
			// the current password and find_pwd the new one, both text-typed and capped at 18
			// characters. The code field, code button and country selector are hidden.
			LinearLayout ll = (LinearLayout) findViewById(WoR.id.ll_change_phone);
			ll.setVisibility(View.VISIBLE);
			xmw_phone = (XmwEditText) findViewById(WoR.id.xmw_phone);
			find_pwd = (XmwEditText) findViewById(WoR.id.find_pwd);
			get_code = (XmwEditText) findViewById(WoR.id.get_code);
			get_code.setVisibility(View.GONE);
			Cre_getCode = (Button) findViewById(WoR.id.cre_getcode);
			Cre_getCode.setVisibility(View.GONE);
			tv_select_country = (TextView) findViewById(WoR.id.tv_select_country);
			tv_select_country.setVisibility(View.GONE);
			xmw_phone.setInputType(InputType.TYPE_CLASS_TEXT);
			xmw_phone.setHint(getResources().getString(WoR.string.xmw_input_login_pwd));
			xmw_phone.setFilters(new InputFilter[] {new InputFilter.LengthFilter(18)});
			
			find_pwd.setInputType(InputType.TYPE_CLASS_TEXT);
			find_pwd.setHint(getResources().getString(WoR.string.xmw_input_new_login_pwd));
			find_pwd.setFilters(new InputFilter[] {new InputFilter.LengthFilter(18)});
			
			change_phone_btn = (RelativeLayout) findViewById(WoR.id.change_phone_btn);
			tv_change_phone = (TextView) findViewById(WoR.id.tv_change_phone);
			tv_change_phone.setText(getResources().getString(WoR.string.ensure));
			
			// On this screen the click is handled on the label tv_change_phone, not on
			// change_phone_btn. Both fields must be non-empty, and the current password is checked
			// first.
			tv_change_phone.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (!ToolUtil.isFastClick(800)) {
						if(!TextUtils.isEmpty(xmw_phone.getText().toString())){
							if(!TextUtils.isEmpty(find_pwd.getText().toString())){
								SetNewLoginPassword(xmw_phone.getText().toString(),find_pwd.getText().toString());
							}else{
								showMessage(getResources().getString(WoR.string.xmw_input_new_login_pwd));
							}
						}else{
							showMessage(getResources().getString(WoR.string.xmw_input_yes_login_pwd));
						}
					}
				}
			});
			
		} else if(title.equals(instance.getResources().getString(WoR.string.xmw_bind_set))){//账号绑定设置
			ShowAccountBindUI();
		}
	}
    /**
     * 绑定设置
     */

    private void ShowAccountBindUI() {
		// Shows the binding menu. Its rows open the same phone and email forms that the direct
		// bind titles use, drawn into the shared ll_change_phone section.
		xmw_bind_setting=(LinearLayout)findViewById(WoR.id.ll_bind_set);
		xmw_bind_setting.setVisibility(View.VISIBLE);
		ll_bind_phone=(LinearLayout)findViewById(WoR.id.ll_bind_phone);
		ll_bind_phone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bindPhoneUI();
				
			}
		});
		ll_bind_mail=(LinearLayout)findViewById(WoR.id.ll_bind_mail);
		ll_bind_mail.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bindEmailUI(true);
				
			}
		});
	}
	/**
	 * Phone-binding form on the shared layout. The code is requested with is_verified false.
	 * Accounts with no email on record must also choose a password, sent as pwd; accounts with an
	 * email send only phone and code.
	 */
	public void bindPhoneUI() {
		LinearLayout ll = (LinearLayout) findViewById(WoR.id.ll_change_phone);
		ll.setVisibility(View.VISIBLE);
		tv_select_country.setVisibility(View.VISIBLE);
		xmw_phone = (XmwEditText) findViewById(WoR.id.xmw_phone);
		xmw_phone.setHint(getResources().getString(WoR.string.xmw_input_phone));
		get_code = (XmwEditText) findViewById(WoR.id.get_code);
		find_pwd = (XmwEditText) findViewById(WoR.id.find_pwd);
		again_pwd=(XmwEditText) findViewById(WoR.id.again_pwd);
		// No email means the account has no other way in, so the two password fields are shown and
		// required.
		if(ToolUtil.isNullString(WFData.getInstance().email)){
			again_pwd.setVisibility(View.VISIBLE);
			find_pwd.setVisibility(View.VISIBLE);
		}else{
			again_pwd.setVisibility(View.GONE);
			find_pwd.setVisibility(View.GONE);
		}
		
		Cre_getCode = (Button) findViewById(WoR.id.cre_getcode);
		change_phone_btn = (RelativeLayout) findViewById(WoR.id.change_phone_btn);
		tv_change_phone = (TextView) findViewById(WoR.id.tv_change_phone);
		tv_change_phone.setText(getResources().getString(WoR.string.ensure));
		Cre_getCode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(xmw_phone.getText().toString().trim())) {
					getCode(xmw_phone.getText().toString().trim(), Cre_getCode, false);
				} else {
					showMessage(getResources().getString(WoR.string.xmw_input_phone_error));
				}
			}
		});
		tv_change_phone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(xmw_phone.getText().toString().trim())
						&& !TextUtils.isEmpty(get_code.getText().toString().trim())) {
					if(ToolUtil.isNullString(WFData.getInstance().email)){
						// Both entries must be non-empty and at least six characters: "12345" in
						// either field shows the six-character message. again_pwd is the value
						// sent.
						if(!TextUtils.isEmpty(find_pwd.getText().toString().trim()) && !TextUtils.isEmpty(again_pwd.getText().toString().trim())
								&& find_pwd.getText().toString().length()>=6 && again_pwd.getText().toString().length()>=6){
							
							bindPhone(xmw_phone.getText().toString().trim(), get_code.getText()
									.toString().trim(),again_pwd.getText()
									.toString().trim(),true);
						}else{
							showMessage(getResources().getString(WoR.string.xmw_pwd_no_six));
						}
						
					}else{
						// An empty pwd with isNeedPwd false, so bindPhone leaves the pwd parameter
						// out.
						bindPhone(xmw_phone.getText().toString().trim(), get_code.getText()
								.toString().trim(),"",false);
					}
					
				} else {
					
					showMessage(getResources().getString(WoR.string.xmw_phone_code_no_empty));
				}

			}
		});

	}
	/**
	 * POSTs account, current password and new password to /users/password. A 200 reply with an id
	 * counts as success: it updates the login screen's saved entry for this account with new_psw
	 * and finishes. An "error" of login_password, on 200 or any other code, means the current
	 * password was wrong.
	 */
	private void SetNewLoginPassword(final String psw, final String new_psw) {
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("account", WFData.getInstance().account);
		params.put("password", psw);
		params.put("reset", new_psw);
		http.Bpost(WFData.getInstance().ahost
				+ "/users/password", params,
				new StringResponseHandler() {

					@Override
					protected void onResponse(String content, URL url, int code) {
						Log.e("SetNewLoginPassword", content+"  code = "+code+"  url = "+url+"  account = "+WFData.getInstance().account);
						switch (code) {
						case 200:
							try {
								JSONObject object = new JSONObject(content);
								String id = object.optString("id", "");
								String error = object.optString("error", "");
								if (!TextUtils.isEmpty(id)) {
									showMessage(getResources().getString(
											WoR.string.xmw_set_success));
									((WFLoginActivity)WFLoginActivity.con).UpdateUsers(WFData.getInstance().account,new_psw);
									finish();
								} else {
									if (error.equals("login_password")) {
										showMessage(getResources().getString(
												WoR.string.xmw_old_pwd_error));	
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								showMessage(getResources().getString(
										WoR.string.xmw_set_error));
							}
							break;
						default:
							try {
								JSONObject object = new JSONObject(content);
								String error = object.optString("error", "");
								String error_description = object.optString(
										"error_description", "");
								if (error.equals("login_password")) {
									showMessage(getResources().getString(
											WoR.string.xmw_old_pwd_error));
								} else {
									// For other errors the server's error_description is shown as
									// is, even when it is empty.
									showMessage(error_description);
								}
							} catch (Exception e) {
								e.printStackTrace();
								showMessage(getResources().getString(
										WoR.string.xmw_set_error));
							}
							break;
						}
					}
				});

	}

	/**
	 * Email form on the shared layout. isBind picks the confirm or the cancel endpoint in
	 * bindEmail. The input is text-typed and capped at 50 characters. A password is required only
	 * when the account has no mobile, mirroring bindPhoneUI.
	 */
	public void bindEmailUI(final boolean isBind) {
		LinearLayout ll = (LinearLayout) findViewById(WoR.id.ll_change_phone);
		ll.setVisibility(View.VISIBLE);
		xmw_phone = (XmwEditText) findViewById(WoR.id.xmw_phone);
		xmw_phone.setInputType(InputType.TYPE_CLASS_TEXT);
		xmw_phone.setHint(getResources().getString(WoR.string.xmw_input_email));
		xmw_phone.setFilters(new InputFilter[] {new InputFilter.LengthFilter(50)});
		get_code = (XmwEditText) findViewById(WoR.id.get_code);
		find_pwd = (XmwEditText) findViewById(WoR.id.find_pwd);
		again_pwd=(XmwEditText) findViewById(WoR.id.again_pwd);
		if(ToolUtil.isNullString(WFData.getInstance().mobile)){
			again_pwd.setVisibility(View.VISIBLE);
			find_pwd.setVisibility(View.VISIBLE);
		}else{
			again_pwd.setVisibility(View.GONE);
			find_pwd.setVisibility(View.GONE);
		}
		Cre_getCode = (Button) findViewById(WoR.id.cre_getcode);
		change_phone_btn = (RelativeLayout) findViewById(WoR.id.change_phone_btn);
		tv_change_phone = (TextView) findViewById(WoR.id.tv_change_phone);
		tv_change_phone.setText(getResources().getString(WoR.string.ensure));
		Cre_getCode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A code is requested only for a non-empty input that ToolUtil.isEmailNo accepts;
				// anything else shows the email error.
				if (!TextUtils.isEmpty(xmw_phone.getText().toString().trim())&&
						ToolUtil.isEmailNo(xmw_phone.getText().toString().trim())) {
					getEmailCode(xmw_phone.getText().toString().trim(), Cre_getCode);
				} else {
					showMessage(getResources().getString(WoR.string.xmw_input_email_error));
				}
			}
		});
		tv_change_phone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(xmw_phone.getText().toString().trim())
						&& !TextUtils.isEmpty(get_code.getText().toString().trim())) {
					if(ToolUtil.isNullString(WFData.getInstance().mobile)){
						// Same six-character rule as the phone form; again_pwd is the value sent.
						if(!TextUtils.isEmpty(find_pwd.getText().toString().trim()) && !TextUtils.isEmpty(again_pwd.getText().toString().trim())
								&& find_pwd.getText().toString().length()>=6 && again_pwd.getText().toString().length()>=6){
							bindEmail(xmw_phone.getText().toString().trim(), get_code.getText().toString()
									.trim(), isBind,again_pwd.getText()
									.toString().trim(),true);
						}else{
							showMessage(getResources().getString(WoR.string.xmw_pwd_no_six));
						}
						
					}else{
						bindEmail(xmw_phone.getText().toString().trim(), get_code.getText().toString()
								.trim(), isBind,"",false);
					}
					
				} else {
					
					showMessage(getResources().getString(WoR.string.xmw_email_code_no_empty));
				}

			}

		});
	}
	/**
	 * 选择国家代码
	 */

	@SuppressLint("NewApi")
	private void ShowSelectCountry() {
		// The picker writes the chosen dial code into tv_select_country, which getCode reads to
		// build nationcode.
		mCountryPicker = CountryPicker.newInstance("Select Country");
		mCountryPicker.setListener(new CountryPickerListener() {
			@Override
			@SuppressLint("NewApi")
			public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
				tv_select_country.setText(dialCode);
				mCountryPicker.dismiss();
			}
		});
		mCountryPicker.show(getFragmentManager(), "COUNTRY_PICKER");
	}
	/**
	 * POSTs the email and client_id to /emails/captcha_codes. A 200 reply starts the button
	 * countdown and confirms the send; 1001 and 1002 map to the timeout and network messages;
	 * other codes show the reply's error_description.
	 */
	private void getEmailCode(String email, final Button btn) {
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("email", email);
		params.put("client_id", WFData.getInstance().SDKAppID);
		http.Bpost(WFData.getInstance().ahost
				+ "/emails/captcha_codes", params,
				new StringResponseHandler() {

					@Override
					protected void onResponse(String content, URL url, int code) {
						switch (code) {
						case 200: {
							// The countdown is built and started through runOnUiThread, while the
							// toast goes through showMessage, which posts itself.
							CommentActivity.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									count = new RePhoneTimeCount(instance, 60000, 1000, btn);
									count.start();
								}
							});
							showMessage(getResources().getString(
									WoR.string.xmw_code_send_success));
						}
							break;
						case 1001:
							showMessage(getResources().getString(
									WoR.string.xmw_request_timed_out));
							break;

						case 1002:
							showMessage(getResources().getString(
									WoR.string.xmw_network_connection_failed));
							break;

						default:
							try {
								// Unparseable bodies fall back to the generic server-failed
								// message.
								JSONObject jsonObject = new JSONObject(content);
								String error_des = jsonObject.optString("error_description", "");
								showMessage(error_des);
							} catch (JSONException e) {
								e.printStackTrace();
								showMessage(getResources().getString(
										WoR.string.xmw_server_failed));
							}
							break;
						}
					}
				});
	}
	/**
	 * POSTs account, email and captcha, plus pwd when isNeedPwd, to the confirm endpoint for
	 * binding or the cancel endpoint for unbinding. The 200 reply's is_valid_email decides the
	 * outcome, and WFData's email fields are updated to match before the screen finishes.
	 */
	private void bindEmail(String email, String code,boolean isBind, String pwd,boolean isNeedPwd) {
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("account", WFData.getInstance().account);
		params.put("email", email);
		params.put("captcha", code);
		if(isNeedPwd){
			params.put("pwd", pwd);
		}		
		String url="";
		if(isBind){
			url=WFData.getInstance().ahost + "/users/email/confirm" ;
		}else{
			url=WFData.getInstance().ahost + "/users/email/cancel" ;
		}
		
		http.Bpost(url, params,
				new StringResponseHandler() {
					

					@Override
					protected void onResponse(String content, URL url, int code) {
						Log.e("HwSDK-----bindEmail>", content+"\n"+url);
						switch(code){
						case 200:
						try {
							JSONObject object = new JSONObject(content);
							// optInt returns 0 when the key is absent, so a 200 body without
							// is_valid_email takes the unbound path below.
							int is_valid_email = object.optInt("is_valid_email");
							if (is_valid_email==1) {
								Log.e("HwSDK-----bindEmail>", "1");
								showMessage(getResources().getString(
										WoR.string.xmw_bound_email_success));
								WFData.getInstance().email = email;
								WFData.getInstance().is_valid_email = ""+is_valid_email;
								Intent i=new Intent();
								// Result 1001 carries the new email as userNumber and the chosen
								// password when one was required.
								i.putExtra("userNumber", email);
								if(isNeedPwd){
									i.putExtra("pwd", pwd);
								}
								setResult(1001, i);
								finish();
							}else if(is_valid_email==0){
								Log.e("HwSDK-----bindEmail>", "2");
								showMessage(getResources().getString(WoR.string.xmw_unbound_phone_success));
								WFData.getInstance().email = "";
								WFData.getInstance().is_valid_email =""+is_valid_email;
								// Result 1002 reports the unbind; WFData.email is cleared first.
								setResult(1002);
								finish();
							} else {
								Log.e("HwSDK-----bindEmail>", "3");
								String error = object.optString("error_description", "");
								showMessage(error);
							}

						} catch (Exception e) {
							e.printStackTrace();
							showMessage(getResources().getString(
									WoR.string.xmw_bound_email_failed));
						}
							break;
						default:
							Log.e("HwSDK-----bindEmail>", "4");
							try {
								JSONObject object = new JSONObject(content);
								String error = object.optString("error_description", "");
								// An empty or missing error_description falls back to the
								// bind-failed message. A body that is not JSON shows nothing.
								if (TextUtils.isEmpty(error)) {
									showMessage(getResources().getString(
											WoR.string.xmw_bound_email_failed));
								} else {
									showMessage(error);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							break;
						}
					}
				});
	}
	/**
	 * POSTs account, mobile and captcha, plus pwd when required, to /users/mobile/confirm. Every
	 * outcome finishes the screen. Success stores the returned mobile in WFData and returns result
	 * 99 with userNumber (and pwd); failures show a message first.
	 */
	protected void bindPhone(final String phone, String code,String pwd,final boolean isNeedPwd) {
		showMessage(getResources().getString(WoR.string.processing));

		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("account", WFData.getInstance().account);
		params.put("mobile", phone);
		params.put("captcha", code);
		if(isNeedPwd){
			params.put("pwd", pwd);
		}		
		http.Bpost(WFData.getInstance().ahost + "/users/mobile/confirm", params,
				new StringResponseHandler() {

					@Override
					protected void onResponse(String content, URL url, int code) {
						Log.e("[----BindPhone----]", "content:"+content);
						switch(code){
						case 200:
						try {
							JSONObject object = new JSONObject(content);
							String mobile = object.optString("mobile");
							// A 200 reply without a mobile field counts as failure:
							// is_valid_mobile drops to "0" and the server's error_description, or
							// the bind-failed text, is shown.
							if (!TextUtils.isEmpty(mobile)) {
								showMessage(getResources().getString(WoR.string.xmw_bound_phone_success));
								WFData.getInstance().mobile = mobile;
								Intent i=new Intent();
								i.putExtra("userNumber", phone);
								if(isNeedPwd){
									i.putExtra("pwd", pwd);
								}
								setResult(99,i);
								finish();
							} else {
								WFData.getInstance().is_valid_mobile = "0";
								String error = object.optString("error_description", getResources().getString(WoR.string.xmw_bound_phone_failed));
								showMessage(error);
								finish();
							}

						} catch (Exception e) {
							e.printStackTrace();
							showMessage(getResources().getString(
									WoR.string.xmw_bound_phone_failed));
							finish();
						}
							break;
						default:
							showMessage(getResources().getString(
									WoR.string.xmw_bound_phone_failed));
							finish();
							break;
						}

					}
				});
	}

	/**
	 * POSTs the current pay password with access_token_new. A 200 reply with status "success"
	 * opens the change stage through gotoSetUI2(1); any other status shows the wrong-password
	 * message. Non-200 codes leave the screen as it was.
	 */
	private void verifyPassword(String psw) {
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("access_token", WFData.getInstance().access_token_new);
		params.put("password", psw);
		http.Bpost(WFData.getInstance().ohost + "/users/payments/verifypassword",
				params, new StringResponseHandler() {

					@Override
					protected void onResponse(String content, URL url, int code) {
						switch (code) {
						case 200:
							try {
								JSONObject object = new JSONObject(content);
								String status = object.optString("status", "");
								if (!TextUtils.isEmpty(status)
										&& status.equals("success")) {
									gotoSetUI2(1);// 验证原始支付密码成功,
								} else {
									showMessage(getResources().getString(
											WoR.string.xmw_old_pwd_error));
								}

							} catch (Exception e) {
								e.printStackTrace();
								showMessage(getResources().getString(
										WoR.string.xmw_set_error));
							}
							break;

						default:
							break;
						}

					}
				});
	}

	/**
	 * Resets the pay password using the login password and access_token_new. A "success" status
	 * finishes the screen; an error of login_password, on 200 or any other code, shows the
	 * wrong-password message.
	 */
	private void SetPayPassword(final String psw, String pay_psw) {
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("access_token", WFData.getInstance().access_token_new);
		params.put("login_password", psw);
		params.put("pay_password", pay_psw);
		http.Bpost(WFData.getInstance().ohost + "/users/payments/password/reset",params, new StringResponseHandler() {

					@Override
					protected void onResponse(String content, URL url, int code) {
						Log.e("SetPayPassword", content+"  code = "+code);
						switch (code) {
						case 200:
							try {
								JSONObject object = new JSONObject(content);
								String status = object.optString("status", "");
								String error = object.optString("error", "");
								if (!TextUtils.isEmpty(status)
										&& status.equals("success")) {
									showMessage(getResources().getString(
											WoR.string.xmw_set_success));
									finish();
								} else {
									// On 200 without success, errors other than login_password
									// show no message.
									if (error.equals("login_password")) {
										showMessage(getResources().getString(
												WoR.string.xmw_old_pwd_error));
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								showMessage(getResources().getString(
										WoR.string.xmw_set_error));
							}
							break;
						default:
							try {
								JSONObject object = new JSONObject(content);
								String error = object.optString("error", "");
								String error_description = object.optString(
										"error_description", "");
								if (error.equals("login_password")) {
									showMessage(getResources().getString(
											WoR.string.xmw_old_pwd_error));
								} else {
									showMessage(error_description);
								}
							} catch (Exception e) {
								e.printStackTrace();
								showMessage(getResources().getString(
										WoR.string.xmw_set_error));
							}
							break;
						}
					}
				});
	}

	/**
	 * Resets the pay password with the bound mobile and an SMS code at the same endpoint as
	 * SetPayPassword. Only a 200 reply with "success" finishes the screen; every other outcome
	 * shows the set-error message.
	 */
	private void SetNewPayPassWord(String phone, String code, String pwd) {
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("access_token", WFData.getInstance().access_token_new);
		params.put("mobile", phone);
		params.put("captcha", code);
		params.put("pay_password", pwd);
		http.Bpost(WFData.getInstance().ohost+ "/users/payments/password/reset",params,
				new StringResponseHandler() {

					@Override
					protected void onResponse(String content, URL url, int code) {
						Log.e("SetPayPassword", content);
						switch (code) {
						case 200:
							try {
								JSONObject object = new JSONObject(content);
								String status = object.optString("status", "");
								if (!TextUtils.isEmpty(status)
										&& status.equals("success")) {
									showMessage(getResources().getString(
											WoR.string.xmw_set_success));
									finish();
								} else {
									showMessage(getResources().getString(
											WoR.string.xmw_set_error));
								}
							} catch (Exception e) {
								e.printStackTrace();
								showMessage(getResources().getString(
										WoR.string.xmw_set_error));
							}
							break;

						default:
							showMessage(getResources().getString(
									WoR.string.xmw_set_error));
							break;
						}

					}
				});
	}

	/**
	 * Sends the requested small-pay status ("1" on, "0" off). On 200 the returned status, not the
	 * requested one, is written to WFData.required_pay_password and decides the label. A 200 reply
	 * without a status shows error_description or the set-error text and leaves the switch where
	 * the user put it.
	 */
	protected void putMMPay(String status) {
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("access_token", WFData.getInstance().access_token_new);
		params.put("status", status);
		http.Bpost(WFData.getInstance().ohost + "/users/payments/payStatus", params,
				new StringResponseHandler() {

					@Override
					protected void onResponse(String content, URL url, int code) {
						switch (code) {
						case 200:
							try {

								JSONObject object = new JSONObject(content);
								String status = object.optString("status", "");
								if (!TextUtils.isEmpty(status)) {
									if (status.equals("1")) {
										showMessage(getResources().getString(
												WoR.string.xmw_opened_small_pay));
										WFData.getInstance().required_pay_password = "1";
										CommentActivity.this
												.runOnUiThread(new Runnable() {

													@Override
													public void run() {
														tv_mm_text
																.setText(getResources()
																		.getString(
																				WoR.string.xmw_close_small_pay));
													}
												});
									} else {
										// Any non-empty status other than "1" is treated as off.
										WFData.getInstance().required_pay_password = "0";
										showMessage(getResources().getString(
												WoR.string.xmw_close_small_pay));

										CommentActivity.this
												.runOnUiThread(new Runnable() {

													@Override
													public void run() {
														tv_mm_text
																.setText(getResources()
																		.getString(
																				WoR.string.xmw_open_small_pay));
													}
												});
									}

								} else {
									String error = object.optString(
											"error_description", getResources()
													.getString(
															WoR.string.xmw_set_error));
									showMessage(error);

								}

							} catch (JSONException e) {
								e.printStackTrace();
								showMessage(getResources().getString(
										WoR.string.xmw_set_error));
							}
							break;

						default:// 服务器未接受：开关回到原状态
							showMessage(getResources().getString(
									WoR.string.xmw_set_error));
							// Example: asking for "1" and getting a non-200 reply calls
							// setState(false), so the switch shows off again; asking for "0"
							// restores it to on.
							switch_btn.setState(!status.equals("1"));
							break;
						}
					}
				});

	}

	/**
	 * POSTs the new pay password. On 200, a reply with user_id is success, and a first-time set
	 * also flips has_set_pay_password to "1". Any 200 reply, parsed or not, hides the keyboard and
	 * finishes. Non-200 codes do nothing.
	 */
	private void setPass(String password) {
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("access_token", WFData.getInstance().access_token_new);
		params.put("password", password);
		http.Bpost(WFData.getInstance().ohost + "/users/payments/password",
				params, new StringResponseHandler() {

					@Override
					protected void onResponse(String content, URL url, int code) {
						switch (code) {
						case 200:
							try {
								JSONObject jsonObject = new JSONObject(content);
								String uid = jsonObject.optString("user_id", "");
								if (!TextUtils.isEmpty(uid)) {
									if (WFData.getInstance().has_set_pay_password
											.equals("0")) {
										showMessage(getResources().getString(
												WoR.string.xmw_set_success));
										WFData.getInstance().has_set_pay_password = "1";
									} else {
										showMessage(getResources().getString(
												WoR.string.xmw_set_success));
									}

								} else {
									showMessage(getResources().getString(
											WoR.string.xmw_set_error));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								showMessage(getResources().getString(
										WoR.string.xmw_set_error));
							}
							// editHide is the view the soft keyboard was opened for during entry,
							// so its window token is used to close it.
							HideKeyboard(editHide);
							finish();
							break;

						default:
							break;
						}

					}
				});
	}

	/**
	 * Looks up the input method service from the view's context and hides the keyboard only when
	 * isActive reports an active input method.
	 */
	public static void HideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		}
	}

	/**
	 * Type 0 reads purchases/latest and type 1 reads orders/latest, 10 items a page. A refresh
	 * resets page to 1; a load-more advances it. Rows get serial, amount and status, plus cost for
	 * purchases or total for orders. setXFListUI is called with 1 for an empty reply and 0 for
	 * rows.
	 */
	private void loadXFList(final int type, final boolean isLoadMore) {
		String url;
		if (type == 0) {
			url = WFData.getInstance().ahost + "/purchases/latest";
		} else {
			url = WFData.getInstance().ahost + "/orders/latest";
		}

		// Example: 23 entries load as 10, 10, then 3. The short third page sets canLoadMore false,
		// and the next pull-up only ends the refresh animation without a request.
		if (isLoadMore) {
			if (!canLoadMore) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						onXFRefreshComplete();
					}
				});
				return;
			}
			page++;
		} else {
			page = 1;
			canLoadMore = true;
		}
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("account", WFData.getInstance().account);
		params.put("page", page);
		params.put("items", "10");
		http.Bget(url, params, new StringResponseHandler() {

			@Override
			protected void onResponse(String content, URL url, int code) {
				switch (code) {
				case 200:
					OrderBean bean = New.parse(content, OrderBean.class);
					if (bean == null || bean.getData() == null
							|| bean.getData().size() <= 0) {

						if (!isLoadMore) {// 新页签为空：清掉上一页签的行
							OrderData.clear();
							orderAdapter.notifyDataSetChanged();
						}
						setXFListUI(1, bean);
						return;
					}

					if (!isLoadMore) {
						OrderData.clear();
					}
					// A short page marks the end. A full last page leaves the flag true, and the
					// next load-more returns an empty page, which keeps the rows.
					if (bean.getData().size() < 10) {
						canLoadMore = false;
					}
					for (OrderBean.Data info : bean.getData()) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("serial", info.getSerial());
						map.put("amount", info.getAmount());
						map.put("status", info.getStatus());
						if (type == 0) {
							map.put("cost", info.getCost());
						} else {
							map.put("total", info.getTotal());
						}
						OrderData.add(map);
					}

					setXFListUI(0, bean);
					break;

				default:
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							onXFRefreshComplete();
							tv_xf_null.setVisibility(View.VISIBLE);
						}
					});
					break;
				}

			}
		});
	}

	/**
	 * type 0 follows a page with rows and type 1 an empty or missing reply. Both end the refresh
	 * and toggle tv_xf_null, and the row path also notifies orderAdapter.
	 */
	private void setXFListUI(final int type, final OrderBean bean) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				onXFRefreshComplete();// 空列表也要结束刷新，否则切换消费/充值时不再加载
				if (type == 0) {
					if (bean == null) {
						tv_xf_null.setVisibility(View.VISIBLE);
					} else {
						if (bean.getData().size() <= 0) {
							tv_xf_null.setVisibility(View.VISIBLE);
						} else {
							onXFRefreshComplete();
							tv_xf_null.setVisibility(View.GONE);
							orderAdapter.notifyDataSetChanged();
						}
					}
				} else if (type == 1) {
					// Null bean or null data shows the empty label.
					if (bean == null || bean.getData() == null) {
						tv_xf_null.setVisibility(View.VISIBLE);
					} else {
						if (bean.getData().size() <= 0) {
							tv_xf_null.setVisibility(View.VISIBLE);
						} else {
							onXFRefreshComplete();
							tv_xf_null.setVisibility(View.GONE);
							zXAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		});
	}

	/**
	 * GETs /cards with client_id and access_token, 10 items a page, using the same page and flag
	 * rules as loadXFList. Each gift becomes a row of id, title, picture url, totals, usage text,
	 * card text, end time and is_draw. Empty replies leave GiftData as it was.
	 */
	private void loadGift(final boolean isLoadMore) {
		if (isLoadMore) {
			if (!canLoadMore) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						onRefreshComplete();
					}
				});
				return;
			}
			page++;
		} else {
			page = 1;
			canLoadMore = true;
		}
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("client_id", WFData.getInstance().SDKAppID);
		params.put("access_token", WFData.getInstance().access_token);
		params.put("page", page);
		params.put("items", "10");
		http.get(WFData.getInstance().ohost + "/cards", params,
				new StringResponseHandler() {

					@Override
					protected void onResponse(String content, URL url, int code) {
						switch (code) {
						case 200:
							GiftBean bean = New.parse(content, GiftBean.class);

							if (bean == null
									|| bean.getData() == null
									|| bean.getData().size() <= 0) {
								setListUI(2, bean);
								return;
							}

							// Only a refresh clears the list, so pull-up pages append after the
							// rows already shown.
							if (!isLoadMore) {
								GiftData.clear();
							}
							if (bean.getData().size() < 10) {
								canLoadMore = false;
							}

							for (GiftBean.Data info : bean.getData()) {
								Map<String, String> map = new HashMap<String, String>();
								map.put("id", info.getId());
								map.put("title", info.getTitle());
								map.put("url", info.getTitlepic());
								map.put("all", info.getTotalnum());
								map.put("resum", info.getRenum());
								map.put("howuse", info.getHowuse());
								map.put("content", info.getCardtext());
								map.put("time", info.getEndtime());
								map.put("is_draw", info.getIs_draw());
								GiftData.add(map);
							}

							setListUI(2, bean);
							break;

						default:
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									onRefreshComplete();
									tv_null.setVisibility(View.VISIBLE);
								}
							});
							break;
						}

					}

				});
	}

	/**
	 * Moves the pay-password form to its second stage and relabels tv_next ensure so setKey stores
	 * the next six digits in key_new. Type 0 confirms a first password with a single row; type 1
	 * also shows the repeat row for a change. editHide is emptied and setKey redraws blank boxes.
	 */
	protected void gotoSetUI2(final int type) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (type == 0) {// 首次设置密码
					tv_connect_kf.setVisibility(View.GONE);
					ll_repeat_psw.setVisibility(View.GONE);
					tv_title.setText(getResources().getString(
							WoR.string.xmw_sure_pay_pwd));
					tv_psw_des.setText(getResources().getString(
							WoR.string.xmw_sure_pay_pwd_ag));
					tv_next.setText(getResources().getString(WoR.string.ensure));
					ll_pay_set_first.setVisibility(View.GONE);
					ll_psw_set.setVisibility(View.VISIBLE);
					// Clearing editHide also fires its watcher, which runs setKey again; setting
					// key_temp here first keeps the boxes blank either way.
					editHide.setText("");
					key_temp = "";
					setKey();

				} else {// 验证原始密码成功，修改密码
					tv_connect_kf.setVisibility(View.GONE);
					ll_repeat_psw.setVisibility(View.VISIBLE);
					tv_title.setText(getResources().getString(
							WoR.string.xmw_sure_pay_pwd));
					tv_psw_des.setText(getResources().getString(
							WoR.string.xmw_sure_pay_pwd_six));
					tv_next.setText(getResources().getString(WoR.string.ensure));
					ll_pay_set_first.setVisibility(View.GONE);
					ll_psw_set.setVisibility(View.VISIBLE);
					editHide.setText("");
					key_temp = "";
					setKey();
				}
			}

		});
	}

	/**
	 * Draws one dot per typed character in the first six boxes, clearing all six first so deleted
	 * digits vanish. The key is stored only at exactly six characters: "1234" shows four dots and
	 * stores nothing, and a seventh character keeps six dots without storing again.
	 */
	public void setKey() {
		tv_1.setText("");
		tv_2.setText("");
		tv_3.setText("");
		tv_4.setText("");
		tv_5.setText("");
		tv_6.setText("");
		char[] arr = key_temp.toCharArray();
		if (arr.length > 0) {
			for (int i = 0; i < arr.length; i++) {
				if (i == 0) {
					tv_1.setText("●");
				} else if (i == 1) {
					tv_2.setText("●");
				} else if (i == 2) {
					tv_3.setText("●");
				} else if (i == 3) {
					tv_4.setText("●");
				} else if (i == 4) {
					tv_5.setText("●");
				} else if (i == 5) {
					tv_6.setText("●");
				}
			}
			String type = tv_next.getText().toString().trim();
			// The label decides the target: next step fills key_old, and anything else (ensure)
			// fills key_new.
			if (arr.length == 6) {
				if (type.equals(getResources().getString(
						WoR.string.xmw_next_step))) {
					key_old = key_temp;
				} else {
					key_new = key_temp;
				}
			}
		}
	}

	/**
	 * Same drawing rule for the repeat row. Six characters store key_new1, which rl_next compares
	 * with key_new.
	 */
	public void setKey1() {
		tv_11.setText("");
		tv_12.setText("");
		tv_13.setText("");
		tv_14.setText("");
		tv_15.setText("");
		tv_16.setText("");
		char[] arr = key_temp1.toCharArray();
		if (arr.length > 0) {
			for (int i = 0; i < arr.length; i++) {
				if (i == 0) {
					tv_11.setText("●");
				} else if (i == 1) {
					tv_12.setText("●");
				} else if (i == 2) {
					tv_13.setText("●");
				} else if (i == 3) {
					tv_14.setText("●");
				} else if (i == 4) {
					tv_15.setText("●");
				} else if (i == 5) {
					tv_16.setText("●");
				}
			}
			if (arr.length == 6) {
				key_new1 = key_temp1;
			}
		}
	}

	/**
	 * Reached from ll_set: swaps the intro panel for the six-box entry and titles it set or change
	 * according to has_set_pay_password.
	 */
	protected void gotoSetUI() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (WFData.getInstance().has_set_pay_password.equals("0")) {
					tv_title.setText(getResources().getString(
							WoR.string.xmw_set_pay_pwd));
				} else {
					tv_title.setText(getResources().getString(
							WoR.string.xmw_change_pay_pwd));
				}
				ll_pay_set_first.setVisibility(View.GONE);
				ll_psw_set.setVisibility(View.VISIBLE);

			}
		});
	}

	/**
	 * Type 0 loads /announcements and type 1 /news, 10 items a page with client_id. The page and
	 * flag rules match the other loaders. Notice rows get title, url and time; news rows get
	 * title, contenturl (as url) and id. setListUI is called with the same type.
	 */
	private void loadGGorZX(final int type, final boolean isLoadMore) {
		if (isLoadMore) {
			if (!canLoadMore) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						onRefreshComplete();
					}
				});
				return;
			}
			page++;
		} else {
			page = 1;
			canLoadMore = true;
		}
		if (type == 0) {// 公告
			AsyncHttpConnection http = AsyncHttpConnection.getInstance();
			ParamsWrapper params = new ParamsWrapper();
			params.put("client_id", WFData.getInstance().SDKAppID);
			params.put("page", page);
			params.put("items", "10");
			http.Bget(
					WFData.getInstance().ahost + "/announcements",
					params, new StringResponseHandler() {

						@Override
						protected void onResponse(String content, URL url, int code) {
							switch (code) {
							case 200:
								GGBean bean = New.parse(content, GGBean.class);

								if (bean == null || bean.getData() == null
										|| bean.getData().size() <= 0) {
									setListUI(0, bean);
									return;
								}

								if (!isLoadMore) {
									GGData.clear();
								}
								if (bean.getData().size() < 10) {
									canLoadMore = false;
								}

								for (GGBean.Data info : bean.getData()) {
									Map<String, String> map = new HashMap<String, String>();
									map.put("title", info.getTitle());
									map.put("url", info.getUrl());
									// Keeps only the text before the first space of created_at, so
									// a "date time" value shows as the date alone.
									map.put("time", info.getCreated_at()
											.split(" ")[0]);
									GGData.add(map);
								}

								setListUI(0, bean);
								break;

							default:
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										onRefreshComplete();
										tv_null.setVisibility(View.VISIBLE);
									}
								});
								break;
							}

						}
					});

		} else {// 资讯
			AsyncHttpConnection http = AsyncHttpConnection.getInstance();
			ParamsWrapper params = new ParamsWrapper();
			params.put("client_id", WFData.getInstance().SDKAppID);
			params.put("page", page);
			params.put("items", "10");
			http.Bget(WFData.getInstance().ahost + "/news",
					params, new StringResponseHandler() {

						@Override
						protected void onResponse(String content, URL url, int code) {
							switch (code) {
							case 200:
								ZXBean bean = New.parse(content, ZXBean.class);

								if (bean == null || bean.getData() == null
										|| bean.getData().size() <= 0) {
									setListUI(1, bean);
									return;
								}

								if (!isLoadMore) {
									ZXData.clear();
								}
								if (bean.getData().size() < 10) {
									canLoadMore = false;
								}

								for (ZXBean.Data info : bean.getData()) {
									Map<String, String> map = new HashMap<String, String>();
									map.put("title", info.getTitle());
									map.put("url", info.getContenturl());
									map.put("id", info.getId());
									ZXData.add(map);
								}

								setListUI(1, bean);
								break;

							default:
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										onRefreshComplete();
										tv_null.setVisibility(View.VISIBLE);
									}
								});
								break;
							}

						}
					});
		}
	}

	/**
	 * type 0 is notices, 1 news and 2 gifts; bean is cast to the matching class. An empty reply
	 * shows tv_null and keeps the rows. A reply with rows hides tv_null, notifies the adapter and
	 * installs a click listener that reads the row at the clicked position.
	 */
	private void setListUI(final int type, final Object bean) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				onRefreshComplete();// 空列表也要结束刷新
				if (type == 0) {
					if (bean == null || ((GGBean) bean).getData() == null
							|| ((GGBean) bean).getData().size() <= 0) {
						tv_null.setVisibility(View.VISIBLE);
					} else {
						onRefreshComplete();
						tv_null.setVisibility(View.GONE);
						gGAdapter.notifyDataSetChanged();
						// Notices and news open WFWebActivity with the row's url under request
						// 100, so a close result from there finishes this screen too.
						lv.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								Intent i = new Intent(CommentActivity.this, WFWebActivity.class);
								i.putExtra("type", "web");
								i.putExtra("url", GGData.get(position).get("url"));
								startActivityForResult(i, 100);
							}
						});
					}
				} else if (type == 1) {
					if (bean == null || ((ZXBean) bean).getData() == null
							|| ((ZXBean) bean).getData().size() <= 0) {
						tv_null.setVisibility(View.VISIBLE);
					} else {
						onRefreshComplete();
						tv_null.setVisibility(View.GONE);
						zXAdapter.notifyDataSetChanged();
						lv.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								Intent i = new Intent(CommentActivity.this, WFWebActivity.class);
								i.putExtra("type", "web");
								i.putExtra("url", ZXData.get(position)
										.get("url"));
								startActivityForResult(i, 100);
							}
						});
					}
				} else if (type == 2) {
					if (bean == null || ((GiftBean) bean).getData() == null
							|| ((GiftBean) bean).getData().size() <= 0) {
						tv_null.setVisibility(View.VISIBLE);
					} else {
						onRefreshComplete();
						tv_null.setVisibility(View.GONE);
						giftAdapter.notifyDataSetChanged();
						lv.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// Gift details get every field of the row plus its index as
								// "position"; onGiftGet uses that index to mark the same row
								// drawn.
								Intent i = new Intent(CommentActivity.this, GiftDetailActivity.class);
								i.putExtra("id", GiftData.get(position)
										.get("id"));
								i.putExtra("title", GiftData.get(position)
										.get("title"));
								i.putExtra("all", GiftData.get(position).get("all"));
								i.putExtra("resum", GiftData.get(position).get("resum"));
								i.putExtra("content", GiftData.get(position)
										.get("content"));
								i.putExtra("time", GiftData.get(position).get("time"));
								i.putExtra("howuse", GiftData.get(position).get("howuse"));
								i.putExtra("is_draw", GiftData.get(position).get("is_draw"));
								i.putExtra("url", GiftData.get(position).get("url"));
								i.putExtra("position", position);
								startActivity(i);
							}
						});
					}
				}
			}
		});
	}

	/**
	 * GETs /captcha_codes/verify with account, mobile and captcha. Whatever the HTTP code, the
	 * body is parsed: status "success" saves the code and number for step two and switches the
	 * form; any other status shows error_description. A body that is not JSON shows the code-error
	 * message.
	 */
	protected void checkCodeGet(final String mobile, final String captcha_code) {
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("account", WFData.getInstance().account);
		params.put("mobile", mobile);
		params.put("captcha", captcha_code);
		http.Bget(WFData.getInstance().ahost + "/captcha_codes/verify", params,
				new StringResponseHandler() {

					@Override
					protected void onResponse(String content, URL url, int code) {
						try {
							JSONObject jsonObject = new JSONObject(content);
							String status = jsonObject.optString("status", "");
							String error_description = jsonObject.optString(
									"error_description", "");
							if (status.equals("success")) {
								old_code = captcha_code;
								phone = mobile;
								setChangePhoneUI2();
							} else {
								showMessage(error_description);
							}

						} catch (Exception e) {
							showMessage(getResources().getString(
									WoR.string.xmw_code_error));
						}

					}
				});
	}

	/**
	 * Builds the request from change_type and the button label. A phone change removes the old
	 * number at next step, then changes old_mobile to new_mobile at ensure. A password reset posts
	 * mobile, captcha and the new password to /users/account/reset. change_type must already be
	 * set, so only the verify-phone screen calls it.
	 */
	protected void checkCode(final String mobile, String captcha_code,
			final String psw) {
		String url;
		ParamsWrapper params = new ParamsWrapper();
		params.put("account", WFData.getInstance().account);
		if (change_type.equals("1")) {
			String type = tv_change_phone.getText().toString().trim();
			if (type.equals(getResources()
					.getString(WoR.string.xmw_next_step))) {
				url = WFData.getInstance().ahost + "/users/mobile/remove";
				params.put("mobile", mobile);
				params.put("captcha", captcha_code);
			} else {
				url = WFData.getInstance().ahost + "/users/mobile/change";
				params.put("old_mobile", old_phone);
				params.put("new_mobile", mobile);
				params.put("captcha", captcha_code);
			}

		} else {// 修改密码
			url = WFData.getInstance().ahost + "/users/account/reset";// 重置密码
			params.put("mobile", mobile);
			params.put("captcha", captcha_code);
			params.put("password", psw);
		}

		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		http.Bpost(url, params, new StringResponseHandler() {

			@Override
			protected void onResponse(String content, URL url, int code) {
				Log.e("123123", content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					String error_des = jsonObject.optString("error_description",
							"");
					// Any non-empty error_description is failure, whatever the HTTP code. An empty
					// one counts as success, so the label is read again to choose the next step.
					if (!TextUtils.isEmpty(error_des)) {
						showMessage(error_des);
					} else {
						String type = CommentActivity.this.tv_change_phone
								.getText().toString().trim();
						if (type.equals(getResources().getString(
								WoR.string.xmw_next_step))) {// 第一步验证通过，进入下一步
							if (change_type.equals("1")) {
								// Only the phone change needs the first number later; the password
								// reset goes to step two through checkCodeGet instead.
								old_phone = mobile;
							}
							setChangePhoneUI2();
						} else {// 密码重置或绑定新手机号码成功
							if (change_type.equals("2")) {
								showMessage(getResources().getString(
										WoR.string.xmw_change_password_success));
								((WFLoginActivity)WFLoginActivity.con).UpdateUsers(WFData.getInstance().account,psw);
								
							} else {
								// The account name follows the number only when the account was
								// that number, so an account with a separate name keeps its name.
								if(WFData.getInstance().account.equals(old_phone)){
									try {
										WFData.getInstance().account = mobile;
									} catch (Exception e) {
										e.printStackTrace();
									}
									((WFLoginActivity)WFLoginActivity.con).UpdateUsers(mobile, WFData.getInstance().UserPassWord);// 换手机不改密码，psw 此处为 null
								}
								showMessage(getResources().getString(
										WoR.string.xmw_bound_phone_success));
							}
							// Both success paths store the number in WFData.mobile and return
							// result 99, which a caller opened with request 100 uses to hide the
							// upgrade entry.
							WFData.getInstance().mobile = mobile;
							setResult(99);
							finish();
						}
					}

				} catch (Exception e) {
					showMessage(getResources().getString(
							WoR.string.xmw_network_connection_failed));
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Switches the shared form to step two. A phone change clears the number and code for the new
	 * number, stops the countdown and relabels ensure. A password reset hides the number, country
	 * and code button and turns get_code and find_pwd into new-password and repeat text fields.
	 */
	protected void setChangePhoneUI2() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (change_type.equals("1")) {
					tv_title.setText(getResources().getString(
							WoR.string.xmw_change_phone_number));
					xmw_phone.setText("");
					xmw_phone
							.setHint(getResources().getString(
									WoR.string.xmw_input_new_phone));
					// onFinish is called before cancel so the countdown's end state is applied to
					// the button before the next code request.
					if (count != null) {
						count.onFinish();
						count.cancel();
					}
					get_code.setText("");
					find_pwd.setVisibility(View.GONE);
					tv_change_phone.setText(getResources().getString(
							WoR.string.ensure));
				} else {
					xmw_phone.setText("");
					xmw_phone.setHint(getResources().getString(
							WoR.string.xmw_input_old_pwd));
					xmw_phone.setVisibility(View.GONE);
					tv_select_country.setVisibility(View.GONE);// 隐藏选择国家代码
					get_code.setText("");
					get_code.setInputType(InputType.TYPE_CLASS_TEXT);
					get_code.setHint(getResources().getString(
							WoR.string.xmw_input_new_pwd));
					find_pwd.setVisibility(View.VISIBLE);
					find_pwd.setText("");
					find_pwd.setInputType(InputType.TYPE_CLASS_TEXT);
					find_pwd.setHint(getResources().getString(
							WoR.string.xmw_input_new_pwd_ag));
					Cre_getCode.setVisibility(View.GONE);
					tv_change_phone.setText(getResources().getString(
							WoR.string.ensure));
				}
			}

		});
	}

	/**
	 * Sends mobile, client_id, is_verified and a nationcode from the country label. Replies are
	 * handled as in getEmailCode: 200 starts the countdown on button b, 1001 and 1002 map to
	 * timeout and network messages, and others show error_description.
	 */
	private void getCode(String mobile, final Button b, boolean is_verified) {
		String C_code = tv_select_country.getText().toString();
		// An empty label sends "1"; a picked dial code drops its plus sign, so "+44" is sent as
		// "44".
		if (C_code.equals("")) {
			C_code = "1";
		} else {
			C_code = C_code.replace("+", "");
		}
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("mobile", mobile);
		params.put("client_id", WFData.getInstance().SDKAppID);
		params.put("is_verified", is_verified);
		params.put("nationcode", C_code);
		http.Bpost(WFData.getInstance().ahost + "/captcha_codes", params,
				new StringResponseHandler() {

					@Override
					protected void onResponse(String content, URL url, int code) {
						switch (code) {
						case 200: {
							CommentActivity.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									count = new RePhoneTimeCount(instance, 60000, 1000, b);
									count.start();
								}
							});
							showMessage(getResources().getString(
									WoR.string.xmw_code_send_success));
						}
							break;
						case 1001:
							showMessage(getResources().getString(
									WoR.string.xmw_request_timed_out));
							break;

						case 1002:
							showMessage(getResources().getString(
									WoR.string.xmw_network_connection_failed));
							break;

						default:
							try {
								JSONObject jsonObject = new JSONObject(content);
								String error_des = jsonObject.optString(
										"error_description", "");
								showMessage(error_des);
							} catch (JSONException e) {
								e.printStackTrace();
								showMessage(getResources().getString(
										WoR.string.xmw_server_failed));
							}
							break;
						}
					}
				});
	}

	/**
	 * GETs /faq with client_id. A 200 reply is parsed into CommentQuestion and shown; any other
	 * code shows the load-failed message and closes the screen.
	 */
	private void loadData() {
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("client_id", WFData.getInstance().SDKAppID);
		http.Bget(WFData.getInstance().ahost + "/faq", params, new StringResponseHandler() {

			@Override
			protected void onResponse(String content, URL url, int code) {
				switch (code) {
				case 200:
					CommentQuestion data = New.parse(content, CommentQuestion.class);

					setKFAdapter(data);
					break;

				default:
					showMessage(getResources()
							.getString(WoR.string.xmw_data_fail));
					finish();
					break;
				}

			}
		});
	}

	/**
	 * Reveals the support section, shows the support email with a label, makes its row copy the
	 * address, and binds the FAQ data to the ExpandableListView through MyKFAdapter.
	 */
	private void setKFAdapter(final CommentQuestion data) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				LinearLayout ll = (LinearLayout) findViewById(WoR.id.ll_kf);
				LinearLayout ll_kf_qq = (LinearLayout) findViewById(WoR.id.ll_kf_qq);
				TextView kf_email = (TextView) findViewById(WoR.id.kf_email);
				String kf_mail = "Player Services:"+WFData.getInstance().kf_email;
				kf_email.setText(kf_mail);
				ll_kf_qq.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						ToolUtil.copyToClipboard(WFData.getInstance().kf_email,
								CommentActivity.this);
					}
				});
				ll.setVisibility(View.VISIBLE);
				ExpandableListView lv = (ExpandableListView) findViewById(WoR.id.lv);
				kfAdapter = new MyKFAdapter(instance, data);
				lv.setAdapter(kfAdapter);
			}

		});
	}

	/**
	 * Posts the toast to the UI thread, so reply handlers and UI code can both call it.
	 */
	private void showMessage(final String msg) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ToolUtil.toast(CommentActivity.this, msg);
			}
		});
	}

	/**
	 * setScrollLoadEnabled takes canLoadMore, so scroll loading stays off after the last page
	 * until a refresh sets the flag true again. Both pull directions are then marked complete,
	 * whichever one started.
	 */
	public void onRefreshComplete() {
		prl.setScrollLoadEnabled(canLoadMore);
		prl.onPullDownRefreshComplete();
		prl.onPullUpRefreshComplete();
	}

	/**
	 * Same end-of-refresh steps for the bill list.
	 */
	public void onXFRefreshComplete() {
		prl_xf.setScrollLoadEnabled(canLoadMore);
		prl_xf.onPullDownRefreshComplete();
		prl_xf.onPullUpRefreshComplete();
	}

	/**
	 * Set in onCreate after the title check; onDestroy clears it only while it still points at
	 * this screen.
	 */
	public static CommentActivity instance;

	/**
	 * Request 100 covers UpdateUserActivity and the web pages. A result of 100 is passed up and
	 * closes this screen; 99 hides the guest upgrade entry.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == 100) {
			setResult(resultCode);
			finish();
		} else if (requestCode == 100 && resultCode == 99) {
			// ll_update_user is set only on the settings screen.
			ll_update_user.setVisibility(View.GONE);
		}
	}

	/**
	 * Marks the gift at position as drawn ("1") and refreshes the list on the UI thread. The
	 * position must be the row index handed out with the gift's detail intent; id is not used.
	 */
	public void onGiftGet(int position, String id) {
		GiftData.get(position).put("is_draw", "1");
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				giftAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("CommentActivity", "onPause()");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("CommentActivity", "onResume()");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("CommentActivity", "onDestroy()");
		// Stops a running countdown so it no longer updates the code button of a finished screen.
		if (count != null) {
			count.cancel();
		}
		// Checking identity keeps a newer screen's reference when an older one is destroyed after
		// it.
		if (instance == this) {
			instance = null;
		}
	}
}

/*
 * Runs a one-tap phone registration. A button tap asks the trade server (function 13048) for the
 * phone number and the SMS number or numbers to text. When there is a choice, the user confirms an
 * operator, and an SMS carrying a fresh six-digit code is sent. Once the sent broadcast reports
 * success, a register query (13050) is scheduled three seconds later, and registerStep,
 * requestType and the shared Handler allow one retry across failed replies, network errors and
 * timeouts before falling back to MobileLoginNew. A successful reply's password string is XORed
 * with the SMS code, saved in AppSettings, and login starts.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.manager.SelfStockCenter;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.ProgressDialog;
import com.android.dazhihui.db.AppSettings;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.CommonUtils;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;

import java.util.ArrayList;

public class OneKeyMobileLogin extends BaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
	/**
	 * Actions of the PendingIntents given to SmsManager; the receivers registered in initView
	 * listen for the same strings, so both sides must change together.
	 */
	private static String SMS_SENT_ACTION = "com.haitongzq.send";
	private static String SMS_DELIVERED_ACTION = "com.haitongzq.delivery";

	private DzhHeader header;
	private Button oneKeyButton = null;
	private ProgressDialog progressDialog;
	private SmsResultReceiver smsSentReceiver, smsDeliveredReceiver;

	/**
	 * Kept so handleResponse can tell replies apart by identity; each new request replaces the
	 * field.
	 */
	private TradeRequest operatorRequest, registerRequest;
	private String phoneNumber = "";
	/**
	 * Six random digits put in the SMS by buildSmsContent and later used as the XOR key for the
	 * returned password; both uses must see the same value, and it changes only when a new SMS
	 * body is built.
	 */
	private String verifyCode  = "";
	/**
	 * One row per operator: [0] is the shown name, [1] the number the SMS goes to.
	 */
	private String[][] operatorTable = null;
	private Handler handler = new Handler();

	private int NO_REQUEST       = -1;
	private int REQUEST_REGISTER = 1;

	/**
	 * REQUEST_REGISTER while a register query is outstanding, so netException and handleTimeout
	 * know whether to retry or just report.
	 */
	private int requestType      = NO_REQUEST;
	private int selectedOperator = 0;
	/**
	 * 0 before any SMS is confirmed sent, 1 once the sent broadcast arrives (first register
	 * attempt pending), 2 after one failed attempt; a failure at 2 gives up.
	 */
	private int registerStep     = 0;

	@Override
	protected void init(Bundle savedInstanceState) {
		this.setContentView(R.layout.trade_one_key_mobile_login);
		initView();
	}
	
	private void initView() {
		header = (DzhHeader) findViewById(R.id.addTitle);
		header.setup(this, this);
		oneKeyButton = (Button) findViewById(R.id.btn_one_key);
		oneKeyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loading dialog stays up across the operator query, SMS and register steps;
				// the failure branches dismiss it.
				getLoadingDialog().show();
				requestOperators();
			}
		});

		// Sent and delivered reports use separate instances of one receiver class; both are
		// unregistered in onDestroy.
		smsSentReceiver = new SmsResultReceiver();
		IntentFilter sentFilter = new IntentFilter(SMS_SENT_ACTION);
		registerReceiver(smsSentReceiver, sentFilter, RECEIVER_EXPORTED);

		smsDeliveredReceiver = new SmsResultReceiver();
		IntentFilter deliverFilter = new IntentFilter(SMS_DELIVERED_ACTION);
		registerReceiver(smsDeliveredReceiver, deliverFilter, RECEIVER_EXPORTED);
	}

	private void requestOperators() {
		QueryResult qr = new QueryResult("13048");
		// Field 1750 carries the current trade session id.
		qr.put("1750", TradeSession.getSessionId());
		Packet[] pk = new Packet[] { new Packet(15, qr.build()) };
		operatorRequest = new TradeRequest(pk);
		registRequestListener(operatorRequest);
		sendRequest(operatorRequest);
	}

	@Override
	public void handleResponse(Request2 request, Response2 response) {
		Packet p = ((TradeResponse) response).getPacket();
		// Replies without a packet are dropped, leaving the dialog showing.
		if (p == null)return;
		
		QueryResult qr = QueryResult.parse(p.getData());
		if (request == operatorRequest) {
			if (!qr.isSuccess()) {
				getLoadingDialog().dismiss();
				TradeSession.setLoginResult(null);
				Toast.makeText(this, qr.getMessage(), Toast.LENGTH_LONG).show();
			} else {
				// 根据返回的信息，显示运营商的信息，并且让用户确认
				phoneNumber = Functions.nonNull(qr.getString("1208"));
				String phoneType = Functions.nonNull(qr.getString("2007"));
				// Field 2007 holds either a single SMS number or alternating name,number pairs.
				ArrayList<String> list = Functions.split(phoneType, ",");

				// 只有一个运营商时不给选择，直接发送短信
				int len = list.size() / 2;
				if (len == 0 && list.size() == 1) {
					len = 1;
				}
				operatorTable = new String[len][2];
				// A single entry serves as both name and number, and the SMS goes out without a
				// dialog.
				if (len == 1 && list.size() == 1) {
					operatorTable[0][0] = list.get(0);
					operatorTable[0][1] = list.get(0);
					String smsContent = buildSmsContent();
					sendSms(operatorTable[0][1], smsContent);// 发送短信
				} else {
					String[] operator = new String[list.size() / 2];
					for (int i = 0; i < operatorTable.length; i++) {
						operatorTable[i][0] = list.get(i * 2);
						operatorTable[i][1] = list.get(i * 2 + 1);
						// 此处用于显示
						operator[i] = list.get(i * 2) + "用户";
					}
					// Dismissed so the choice dialog is usable; it is shown again once the user
					// confirms.
					getLoadingDialog().dismiss();
					selectedOperator = 0;
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("请确认你的运营商");
					builder.setSingleChoiceItems(operator, selectedOperator,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Remembers the checked row; confirming without touching the
									// list uses row 0.
									selectedOperator = which;
								}
							});
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									getLoadingDialog().show();
									sendSms(operatorTable[selectedOperator][1],
											buildSmsContent());
								}
							});
					builder.create().show();
				}
			}
		} else if (request == registerRequest) {
			// Cleared before branching so a later error is not treated as a register failure.
			requestType = NO_REQUEST;
			if (!qr.isSuccess()) {
				// Failure of the first attempt schedules one retry 3 s later; failure of the retry
				// abandons one-key registration for the manual screen. At step 0 nothing happens.
				if (registerStep == 1) {
					handler.removeCallbacks(retryRunnable);
					handler.postDelayed(retryRunnable, 3000L);
					registerStep = 2;
				} else if (registerStep == 2) {
					getLoadingDialog().dismiss();
					TradeSession.setLoginResult(null);
					startScreen(MobileLoginNew.class);
					finish();
				}
			} else {
				// 用短信中的随机码对返回的密码串做异或，得到交易密码
				String pass = Functions.nonNull(qr.getString("2007"));
				String account = qr.getString("2002");
				// The password arrives as hex bytes XORed with the code this app put in the SMS;
				// see xorWithKey.
				String tradePass = xorWithKey(pass.trim(), verifyCode);

				AppSettings settings = AppSettings.getInstance();
				// Stored as account, then password, and persisted before the dialog offers login.
				AppSettings.mobileLoginInfo = new String[] { account, tradePass };// 存储账号密码
				settings.save(AppSettings.ID_MOBILE_LOGIN_INFO);// 保存

				showDialog("注册成功", "恭喜您，注册成功！快登录" + getResources().getString(R.string.app_name) + "，进行交易吧！", "立即登录", null, new CommonDialog.DialogListener() {
					@Override
					public void onListener() {
						TradeLogin.sNeedAccountReload = false;
						TradeSession.startLogin(OneKeyMobileLogin.this, 0);
						SelfStockCenter.getInstance().getSelfStockManager().autoSyncSelectedStks_3003_Union();// 开启自选股同步
						finish();// 关闭一键注册页
					}
				}, null, null);
			}
		}
	}

	/**
	 * Posted with a 3 s delay by the sent receiver and the retry branches; onDestroy removes it so
	 * no request fires after the page is gone.
	 */
	private Runnable retryRunnable = new Runnable() {
		@Override
		public void run() {
			requestRegister();
		}
	};

	@Override
	public void netException(Request2 request, Exception e) {
		// Same retry ladder as a failed register reply; other requests only report the error.
		if (requestType == REQUEST_REGISTER) {
			if (registerStep == 1) {
				handler.removeCallbacks(retryRunnable);
				handler.postDelayed(retryRunnable, 3000L);
				registerStep = 2;
			} else if (registerStep == 2) {
				getLoadingDialog().dismiss();
				TradeSession.setLoginResult(null);
				startScreen(MobileLoginNew.class);
				finish();
			}
		} else {
			showToast("网络请求异常！");
			getLoadingDialog().dismiss();
		}
	}

	@Override
	public void handleTimeout(Request2 request) {
		// Mirrors netException, with a timeout message.
		if (requestType == REQUEST_REGISTER) {
			if (registerStep == 1) {
				handler.removeCallbacks(retryRunnable);
				handler.postDelayed(retryRunnable, 3000L);
				registerStep = 2;
			} else if (registerStep == 2) {
				getLoadingDialog().dismiss();
				TradeSession.setLoginResult(null);
				startScreen(MobileLoginNew.class);
				finish();
			}
		} else {
			showToast("网络请求超时！");
			getLoadingDialog().dismiss();
		}
	}

	class SmsResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			// The result code the system set when firing the PendingIntent broadcast.
			int resultCode = getResultCode();
			if (action.equals(SMS_SENT_ACTION)) {
				switch (resultCode) {
				case Activity.RESULT_OK:
					// Only a confirmed send starts registration, giving the server 3 s before the
					// first register query; removeCallbacks first keeps repeated reports from
					// queuing two attempts.
					handler.removeCallbacks(retryRunnable);
					handler.postDelayed(retryRunnable, 3000L);
					registerStep = 1;
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE: // 根据返回值判断短信是否参送出去
				case SmsManager.RESULT_ERROR_RADIO_OFF:
				case SmsManager.RESULT_ERROR_NULL_PDU:
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					getLoadingDialog().dismiss();
					showToast("短信发送失败，请稍候再试。");
					break;
				}
			} else if (action.equals(SMS_DELIVERED_ACTION)) {
				// Delivery reports act only on the listed error codes; a successful delivery
				// changes nothing because registration already started on send.
				switch (resultCode) {
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE: // 根据返回值判断短信是否参送出去
				case SmsManager.RESULT_ERROR_RADIO_OFF:
				case SmsManager.RESULT_ERROR_NULL_PDU:
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					getLoadingDialog().dismiss();
					showToast("短信发送失败，请稍候再试。");
					break;
				}
			}
		}
	}

	/**
	 * 异或加密
	 * @param targetStr 待加密串
	 * @param key 密钥
	 */
	private String xorWithKey(String targetStr, String key) {
		// Example: targetStr "3132", key "12" gives bytes 49 and 50 and key digits 1 and 2, so
		// 1^49=48 and 2^50=48, giving "4848"; each result is appended in decimal with no
		// separator.
		String tempStr = "";
		if (TextUtils.isEmpty(targetStr) || TextUtils.isEmpty(key))
			return tempStr;
		try {
			// Each two hex chars become one decimal string; an odd length throws at the last pair,
			// and the catch returns the still-empty result.
			String target[] = new String[targetStr.length() / 2];
			for (int i = 0; i < targetStr.length(); i += 2)
				target[i / 2] = parseRadix(targetStr.substring(i, i + 2), 16) + "";
			String tempKey = key;
			while (tempKey.length() < target.length) tempKey = tempKey + key;
			tempKey = tempKey.substring(0, target.length);
			for (int i = 0; i < target.length; i++) {
				// Each key character is read as a decimal digit; a non-digit becomes 0 through
				// parseRadix.
				long a = parseRadix(tempKey.substring(i, i + 1), 0);
				long b = parseRadix(target[i], 0);
				tempStr = tempStr + (a ^ b);
			}
		} catch (Exception e) {
			Functions.logException(e);
		}
		return tempStr;
	}
	
	/**
	 * Radix 0 means plain decimal parsing; any parse failure is logged and yields 0 instead of
	 * throwing.
	 */
	private long parseRadix(String nubmer, int radix) {
		long result = 0;
		try {
			result = radix == 0 ? Long.parseLong(nubmer) : Long.parseLong(nubmer, radix);
		} catch (Exception e) {
			Functions.logException(e);
		}
		return result;
	}

	private String buildSmsContent() {
		// The body is dzh-<market flag>-0-<phone>-<code>, dash-separated.
		StringBuffer sb = new StringBuffer("dzh").append("-");
		sb.append(AppConfig.getMarketFlag()).append("-");
		sb.append("0").append("-");
		sb.append(phoneNumber).append("-");
		// A new code is drawn on every build, so confirming the operator again resends with a
		// different key and the last one is used.
		verifyCode = CommonUtils.randomDigits(6);
		sb.append(verifyCode);
		return sb.toString();
	}

	private void sendSms(String number, String content) {
		SmsManager manager = SmsManager.getDefault();
		// Both use request code 0 but different actions, so they are distinct PendingIntents and
		// the receivers tell them apart by action.
		PendingIntent sentPi = PendingIntent.getBroadcast(this, 0, new Intent(SMS_SENT_ACTION), PendingIntent.FLAG_IMMUTABLE);
		PendingIntent deliverPi = PendingIntent.getBroadcast(this, 0, new Intent(SMS_DELIVERED_ACTION), PendingIntent.FLAG_IMMUTABLE);
		
		try {
			manager.sendTextMessage(number, null, content, sentPi, deliverPi);
		} catch (Exception e) {
			getLoadingDialog().dismiss();
			Toast t = Toast.makeText(this, "　　短信发送失败，请检查" + getResources().getString(R.string.app_name) + "是否有发送短信的权限。", Toast.LENGTH_SHORT);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
		}
	}

	private void requestRegister() {
		requestType = REQUEST_REGISTER;
		QueryResult qr = new QueryResult("13050");
		qr.put("1208", phoneNumber);
		qr.put("1750", TradeSession.getSessionId());
		Packet[] pk = new Packet[] { new Packet(15, qr.build()) };
		registerRequest = new TradeRequest(pk);
		// 7 s timeout; handleTimeout then applies the retry ladder.
		registerRequest.setTimeout(7000L);
		registRequestListener(registerRequest);
		sendRequest(registerRequest);
	}
	
	public void showToast(String msg) {
		Toast t = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		t.setGravity(Gravity.CENTER, 0, 0);
		t.show();
	}

	@Override
	public Dialog getLoadingDialog() {
		// Created lazily and reused, so every show and dismiss refers to the same dialog.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.create(this, ProgressDialog.ProgressStyle.COMMON);
			progressDialog.setLoadInfo("正在注册，请稍等...");
		}
		return progressDialog;
	}

	@Override
	protected void onDestroy() {
		// Stops a pending retry before teardown; unregisterReceiver throws
		// IllegalArgumentException for a receiver that is not registered, which is caught.
		handler.removeCallbacks(retryRunnable);
		try {
			unregisterReceiver(smsSentReceiver);
			unregisterReceiver(smsDeliveredReceiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public boolean onHeaderButtonClick(View v) {
		// Header buttons carry their position as an Integer tag.
		int position = (Integer) v.getTag();
		// 0 为标题栏左侧返回按钮
		if (position == 0) {
			finish();
		}
		// Returns false on every path, including after finishing.
		return false;
	}

	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		config.style = 40;
		config.title = "手机注册";
		config.listener = this;
	}

	@Override
	public void setHeader(DzhHeader header) {
		this.header = header;
	}
	
	@Override
	protected void applyTheme(ScreenState screenState) {
		super.applyTheme(screenState);
		// The null check covers a call before the header has been set.
		if (header != null)header.refresh();
	}
}

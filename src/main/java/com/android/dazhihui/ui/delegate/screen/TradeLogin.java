package com.android.dazhihui.ui.delegate.screen;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.db.AppSettings;
import com.android.dazhihui.app.ActivityTracker;
import com.android.dazhihui.ui.delegate.TradeAccountManager;
import com.android.dazhihui.ui.delegate.helper.RedirectRouter;
import com.android.dazhihui.ui.delegate.helper.RedirectServiceData;
import com.android.dazhihui.ui.delegate.helper.TradeConfig;
import com.android.dazhihui.ui.delegate.helper.TradeOrder;
import com.android.dazhihui.ui.delegate.model.AesCipher;
import com.android.dazhihui.ui.delegate.model.DataBuffer;
import com.android.dazhihui.ui.delegate.model.HashUtil;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.async.AsyncLoader;
import com.android.dazhihui.ui.delegate.model.async.Emitter;
import com.android.dazhihui.ui.delegate.model.async.LoaderRegistry;
import com.android.dazhihui.ui.delegate.screen.newTrade.RegionLoader;
import com.android.dazhihui.ui.delegate.screen.newTrade.RegionTableSM;
import com.android.dazhihui.ui.delegate.screen.newTrade.region.RegionInfo;
import com.android.dazhihui.ui.delegate.view.TradeHeader;
import com.android.dazhihui.ui.model.stock.FunctionItemInfo;
import com.android.dazhihui.ui.screen.AdvertBaseFragment;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.screen.stock.SelectHostScreen;
import com.android.dazhihui.ui.screen.stock.functionmenu.FunctionMenuCache;
import com.android.dazhihui.ui.session.AccountSessionManager;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView3;
import com.android.dazhihui.ui.widget.DropDownEditTextView2;
import com.android.dazhihui.ui.widget.SecureKeyboardHelper;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.CommonUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.SettingsStore;
import com.android.dazhihui.util.VerifyCodeGenerator;
import com.android.dazhihui.R;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class TradeLogin extends AdvertBaseFragment implements AccountSessionManager.AccountSessionListener, TradeAccountManager.LoginListener, TradeAccountManager.SessionListener
{
	private View mView;
	private ScrollView scrollView;
	protected RelativeLayout modeTypeLayout;
	protected RadioGroup modeTypeGroup;
	protected RadioButton tradeRadio;
	protected RadioButton marginRadio;
	protected RadioButton stockOptionsRadio;
	protected EditText departEdit;
	protected DropDownEditTextView3 departDropDown;
	protected DropDownEditTextView2 accountDropDown;
	protected DropDownEditTextView3 verifyTypeDropDown;
	private EditText passwordEdit;
	private RelativeLayout verifyTypeLayout;
	private RelativeLayout verifyCodeLayout;
	private EditText verifyCodeEdit;
	private TextView verifyCodeText;
	private TextView txPassChangeText;
	private Button loginButton;
	private LinearLayout protectAccountButton;
	private ImageView protectAccountCircle;
	private View onlineTimeButton;
	private View onlineTimeTextLayout;
	private TextView onlineTimeText;
	private ImageView onlineTimeCircle;
	private Toast toast;
	PopupWindow errorPopup;

	protected boolean isHidden = false;
	private boolean hiddenEventSent = false;
	private boolean protectAccount = false;
	private boolean phonePermissionAllowed = true;
	protected int entrustMode = -1;

	private RegionInfo regionData;

	protected ArrayList<String> accountListTrade;
	protected ArrayList<String> accountListMargin;
	protected ArrayList<String> accountListOptions;

	protected String depart;
	protected String departHz;
	private String[] departCodes;
	private String[] departNames;
	protected String account;
	protected String departCode;
	protected String departName;
	private String[] mainDepartCodes;
	private String[] marginDepartCodes;
	private String[] optionDepartCodes;
	private String[] mainDepartNames;
	private String[] marginDepartNames;
	private String[] optionDepartNames;
	private String verifyCode;
	private String gotoFlag;
	private String dynaMenu;
	private byte[] randomKey;
	private String userCredential = "";
	private TradeRequest loginRequest = null;
	private TradeRequest verifyRequest = null;
	private TradeRequest departRequest = null;
	protected int tradeMode;
	protected boolean clearAccount = false;
	protected boolean accountPresetApplied;
	/** 保持登录时间 */
	protected int onlineTime;
	private PopupWindow onlinePopup;
	private boolean isMinuteMode;
	private LinearLayout todayLayout;
	private TextView todayText;
	private ImageView todayImage;
	private LinearLayout daysLayout;
	private TextView daysText;
	private ImageView daysImage;
	private TextView unitText;
	private TextView minText;
	private TextView maxText;
	private SeekBar onlineSetSeekBar;
	private TextView onlineTimeValueText;
	private Button onlineConfirmButton;
	private final int maxMinutes = AppConfig.getMaxOnlineTime();
	private final int minMinutes = 5;
	private int maxDays = 365;
	private int minDays = 1;
	private int savedMinutes = 175;
	private int savedDays = 2;

	/** 自定义键盘 */
	private SecureKeyboardHelper keyboardHelper;
	private SecureKeyboardHelper secondKeyboardHelper;

	private View departLayout;
	protected TradeHeader header;
	private RegionLoader regionLoader;

	public static boolean sTradeLoginEnabled;
	/** 手机注册后置为 false：登录页的提示需重新查看 */
	public static boolean viewedFlag;
	public static boolean sNeedAccountReload = false;
	public static int sLoginPageOpenCount = 0;
	public static int sLoginTabState = 0;

	/** 是否存在预埋单账号 */
	public static boolean sHasPresetAccount = false;
	/** 登录账号是否与预埋单账号一致 */
	public static boolean sPresetAccountMatched = false;
	/** 预埋单账号 */
	public static String sPresetAccountNo = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Bundle arguments = getArguments();
		if (arguments != null)
			header = arguments.getParcelable("title");

		mView = inflater.inflate(R.layout.tradelogin_layout, container, false);

		NetworkManager.getInstance().setEnabled(false);

		bindViews();

		setupClickListeners();

		setupInputHandlers();

		if (AppSettings.mobileLoginInfo != null && AppSettings.mobileLoginInfo.length >= 2 && (AppSettings.mobileLoginInfo[0].length() == 11) && !(AppSettings.mobileLoginInfo[1].equals("")))
		{
			readLoginArguments();
			restoreProtectAccount();
			initAccountView();
			if (ServerConnectionManager.getInstance().getPendingHost() == null)
			{
				ServerConnectionManager.getInstance().applyDispatchConfig(AppConfig.getServerAddresses(), null, null);
				AccountSessionManager.getInstance().addListener(new AccountSessionManager.AccountSessionListener()
				{
					@Override
					public void onSuccess()
					{
						if (AppConfig.isNewTradeFlag())
						{
							TradeAccountManager.getInstance().checkNewTrade(TradeLogin.this, false);
						}
						else if (AppConfig.isSessionFlag())
						{
							if (isAdded())
								((BaseActivity) getActivity()).getLoadingDialog().show();

							TradeAccountManager.getInstance().checkSession(TradeLogin.this, false);
						}
						else
						{
							sendLoginRequest();
						}
					}

					@Override
					public void onFailure()
					{

					}
				});
			}
			else
			{
				if (AppConfig.isNewTradeFlag())
				{
					TradeAccountManager.getInstance().checkNewTrade(this, false);
				}
				else if (AppConfig.isSessionFlag())
				{
					if (isAdded())
						((BaseActivity) getActivity()).getLoadingDialog().show();

					TradeAccountManager.getInstance().checkSession(this, false);
				}
				else
				{
					sendLoginRequest();
				}
			}
		}
		else
		{
			TradeSession.requireLogin(ActivityTracker.getInstance().getCurrentActivity());
			sNeedAccountReload = true;
		}

		return mView;
	}

	private void restoreProtectAccount()
	{
		protectAccount = SettingsStore.getInstance(getActivity()).getYyzBoolean("IS_PROTECT_ACCOUNT", false);
		accountDropDown.setHiddenPartContentFlag(protectAccount);
		if (protectAccount)
		{
			protectAccountCircle.setImageResource(R.drawable.trade_online_selected);
		}
		else
		{
			protectAccountCircle.setImageResource(R.drawable.trade_online_not_selected);
		}
	}

	@Override
	public void onPageVisible()
	{
		super.onPageVisible();

		if (isAdded())
		{
			if (AppSettings.mobileLoginInfo != null && AppSettings.mobileLoginInfo.length >= 2 && (AppSettings.mobileLoginInfo[0].length() == 11) && !(AppSettings.mobileLoginInfo[1].equals("")))
			{
				readLoginArguments();
				initAccountView();
				if (AppConfig.isNewTradeFlag())
				{
					TradeAccountManager.getInstance().checkNewTrade(this, false);
				}
				else if (AppConfig.isSessionFlag())
				{
					if (isAdded())
						((BaseActivity) getActivity()).getLoadingDialog().show();

					TradeAccountManager.getInstance().checkSession(this, false);
				}
				else
				{
					sendLoginRequest();
				}
			}
			else
			{
				TradeSession.requireLogin(ActivityTracker.getInstance().getCurrentActivity());
				sNeedAccountReload = true;
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);

		isHidden = hidden;
		if (hidden && hiddenEventSent)
		{
			DzhApplication.getInstance().onMessage("登录页面", 1);
			hiddenEventSent = false;
		}
		else if (!hidden && !hiddenEventSent)
		{
			DzhApplication.getInstance().onMessage("登录页面", 0);
			hiddenEventSent = true;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (!isHidden)
		{
			// Reloaded once the phone registration that requireLogin opened has stored the phone; a
			// registration left with back stores none, and a reload would open it again.
			if (sNeedAccountReload && AppSettings.mobileLoginInfo != null && AppSettings.mobileLoginInfo.length >= 2 && (AppSettings.mobileLoginInfo[0].length() == 11) && !(AppSettings.mobileLoginInfo[1].equals("")))
			{
				((TradeMainFragment) getParentFragment()).restartRequests();
			}
			DzhApplication.getInstance().onMessage("登录页面", 0);
			hiddenEventSent = true;
			if (AppConfig.getMarketFlag() == 8654)
			{
				passwordEdit.setText("");
				verifyCodeEdit.setText("");
				if (keyboardHelper != null && keyboardHelper.isKeyboardShown())
				{
					keyboardHelper.hideKeyboard();
					keyboardHelper.attachEditText(passwordEdit);
				}
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (!isHidden)
		{
			DzhApplication.getInstance().onMessage("登录页面", 1);
			hiddenEventSent = false;
		}
	}

	private void bindViews()
	{
		scrollView = (ScrollView) mView.findViewById(R.id.sv_login);
		modeTypeLayout = (RelativeLayout) mView.findViewById(R.id.rl_mode_type);
		modeTypeGroup = (RadioGroup) mView.findViewById(R.id.rg_mode_type);
		tradeRadio = (RadioButton) mView.findViewById(R.id.rb_mode_type_trade);
		marginRadio = (RadioButton) mView.findViewById(R.id.rb_mode_type_margin);
		stockOptionsRadio = (RadioButton) mView.findViewById(R.id.rb_mode_type_stockoptions);
		departEdit = (EditText) mView.findViewById(R.id.et_depart);
		departDropDown = (DropDownEditTextView3) mView.findViewById(R.id.et_account_type);
		accountDropDown = (DropDownEditTextView2) mView.findViewById(R.id.et_account);
		passwordEdit = (EditText) mView.findViewById(R.id.et_passwords);
		// 验证码
		verifyTypeLayout = (RelativeLayout) mView.findViewById(R.id.rl_yzfs);
		verifyTypeDropDown = (DropDownEditTextView3) mView.findViewById(R.id.et_yzfs);
		verifyCodeLayout = (RelativeLayout) mView.findViewById(R.id.rl_yzm);
		verifyCodeEdit = (EditText) mView.findViewById(R.id.et_yzm);
		verifyCodeText = (TextView) mView.findViewById(R.id.tv_yzm);

		onlineTimeButton = mView.findViewById(R.id.online_time_bt);
		onlineTimeTextLayout = mView.findViewById(R.id.online_time_text_layout);
		onlineTimeText = (TextView) mView.findViewById(R.id.online_time_text);
		onlineTimeCircle = (ImageView) mView.findViewById(R.id.online_time_circle);
		protectAccountCircle = (ImageView) mView.findViewById(R.id.protect_account_circle);
		loginButton = (Button) mView.findViewById(R.id.btn_login);
		departLayout = mView.findViewById(R.id.rl_depart);
		if (AppConfig.getMarketFlag() == 8624 || AppConfig.getMarketFlag() == 7010 || AppConfig.getMarketFlag() == 8627)
		{
			departLayout.setVisibility(View.GONE);
		}
		if (AppConfig.getMarketFlag() == 8617)
		{
			txPassChangeText = (TextView) mView.findViewById(R.id.tv_txpass_change);
			txPassChangeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			txPassChangeText.getPaint().setAntiAlias(true);
			txPassChangeText.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Bundle bundle = new Bundle();
					Intent intent = new Intent();
					bundle.putString("nexturl", AppConfig.commPasswordUrl);
					bundle.putString("names", txPassChangeText.getText().toString());
					intent.putExtras(bundle);
					intent.setClass(getActivity(), BrowserActivity.class);
					startActivity(intent);
				}
			});
		}
		if (AppConfig.getMarketFlag() == 8628)
		{
			View.OnClickListener findAccountClickListener = new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = RedirectRouter.resolveIntent(new RedirectServiceData(getActivity(), null, 5011));
					if (intent != null)
					{
						getActivity().startActivity(intent);
					}
				}
			};
			View.OnClickListener findPswClickListener = new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = RedirectRouter.resolveIntent(new RedirectServiceData(getActivity(), null, 5004));
					if (intent != null)
					{
						getActivity().startActivity(intent);
					}
				}
			};
			mView.findViewById(R.id.btnFindAccount).setOnClickListener(findAccountClickListener);
			mView.findViewById(R.id.btnFindPsw).setOnClickListener(findPswClickListener);
			OnClickListener errorPopClickListener = new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showErrorPopup();
				}
			};
			mView.findViewById(R.id.ll_error).setOnClickListener(errorPopClickListener);
		}

		if (AppConfig.getMarketFlag() == 8682)
		{
			departLayout.setVisibility(View.GONE);
			mView.findViewById(R.id.rl_account_type).setVisibility(View.GONE);
			((TextView) mView.findViewById(R.id.tv_account)).setText("资金账号");
			((TextView) mView.findViewById(R.id.tv_passwords)).setText("交易密码");
		}

		// 协议提示
		if (AppConfig.getMarketFlag() == 8663)
		{
			mView.findViewById(R.id.ll_hint).setVisibility(View.VISIBLE);
			String title = "";
			String[] qsAgrInfos = TradeSession.getAgreementInfo(getActivity());
			if (qsAgrInfos != null && qsAgrInfos.length > 1)
			{
				String[] qsAgr = qsAgrInfos[0].split("_");
				if (qsAgr != null && qsAgr.length > 1)
				{
					title = "《" + qsAgr[0] + "》";
				}
			}
			SpannableString span = new SpannableString(getString(R.string.login_hint, title));
			int i = span.toString().indexOf(title);
			span.setSpan(new AgreementSpan(getActivity()), i, i + title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			TextView tvHint = (TextView) mView.findViewById(R.id.tv_hint);
			if (tvHint == null)
				return;

			tvHint.setText(span);
			tvHint.setMovementMethod(LinkMovementMethod.getInstance());
		}

		if (AppConfig.getMarketFlag() == 8634)
		{
			mView.findViewById(R.id.rl_help).setVisibility(View.VISIBLE);

			View.OnClickListener listener = new OnClickListener()
			{
				@Override
				public void onClick(final View v)
				{
					int key = 0;
					if (v.getId() == R.id.btnFindAccount)
						key = 22003;
					else if (v.getId() == R.id.btnFindPsw)
						key = 22004;

					FunctionMenuCache.getInstance().getFunctionItem(String.valueOf(key), getActivity()).subscribe(new Emitter<FunctionItemInfo>()
					{
						@Override
						public void onResult(FunctionItemInfo item)
						{
							if (item != null)
							{
								int lableId = 0;
								if (v.getId() == R.id.btnFindAccount)
									lableId = 5011;
								else if (v.getId() == R.id.btnFindPsw)
									lableId = 5004;

								Bundle bundle = new Bundle();
								bundle.putString("url", item.getLinkurl());
								Intent intent = RedirectRouter.resolveIntent(new RedirectServiceData(getActivity(), null, bundle, 0, lableId));
								if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
									getActivity().startActivity(intent);
								}
							}
						}

						@Override
						public void handleResponse(Request2 request, Response2 response)
						{

						}

						@Override
						public void netException(Request2 request, Exception e)
						{
							showToast("网络异常，请稍候再试！");
						}

						@Override
						public void handleTimeout(Request2 request)
						{
							showToast("网络超时，请稍候再试！");
						}
					});
				}
			};
			mView.findViewById(R.id.btnFindAccount).setOnClickListener(listener);
			mView.findViewById(R.id.btnFindPsw).setOnClickListener(listener);

		}

		protectAccountButton = (LinearLayout) mView.findViewById(R.id.protect_account_bt);// 账号保护
		protectAccountButton.setVisibility(View.VISIBLE);
		if (TradeConfig.isVerifyEnabled())
		{
			verifyTypeLayout.setVisibility(View.VISIBLE);
			verifyCodeLayout.setVisibility(View.VISIBLE);
			verifyTypeDropDown.setVisibility(View.VISIBLE);
			verifyCodeEdit.setVisibility(View.VISIBLE);
			verifyCodeText.setVisibility(View.VISIBLE);
			verifyTypeDropDown.setDestET(verifyCodeEdit);
		}
		else
		{
			verifyTypeLayout.setVisibility(View.GONE);
			verifyCodeLayout.setVisibility(View.GONE);
			verifyTypeDropDown.setVisibility(View.GONE);
			verifyCodeEdit.setVisibility(View.GONE);
			verifyCodeText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if (keyboardHelper != null)
		{
			if (keyboardHelper.isKeyboardShown())
			{
				setupInputHandlers();
				keyboardHelper.showKeyboard();
			}
			else
			{
				setupInputHandlers();
			}
		}

	}


	private void showAgreement(final String isReaded, final String account, boolean confirm)
	{
		String title = "";
		String content = "";
		String[] qsAgrInfos = TradeSession.getAgreementInfo(getActivity());
		if (qsAgrInfos != null && qsAgrInfos.length > 1)
		{
			String[] qsAgr = qsAgrInfos[0].split("_");
			if (qsAgr != null && qsAgr.length > 1)
			{
				title = qsAgr[0];
				TradeSession.agreementId = qsAgr[1];
			}
			content = qsAgrInfos[1];
		}
		if (confirm)
		{
			showDialog(title, content, "我已阅读并知晓", "取消", new CommonDialog.DialogListener()
			{
				@Override
				public void onListener()
				{
					String readFlag = "1" + "|" + account;
					SettingsStore.getInstance(getActivity()).putYyzString(isReaded, readFlag);
				}

			}, null, null);
		}
		else
		{
			showDialog(title, content, "确定", null, null, null, null);
		}
	}

	private void showErrorPopup()
	{
		// 自定义view添加到浮动窗口
		if (errorPopup == null)
		{
			RelativeLayout contentView = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.login_error_pipwin_layout, null);

			TextView tvChangeServer = (TextView) contentView.findViewById(R.id.tv_change_server);
			TextView tvNone = (TextView) contentView.findViewById(R.id.tv_none);

			tvChangeServer.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(getActivity(), SelectHostScreen.class);// 切换服务器
					startActivity(intent);

					errorPopup.dismiss();
				}
			});
			tvNone.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					errorPopup.dismiss();
				}
			});

			errorPopup = new PopupWindow();
			errorPopup.setWidth(LayoutParams.MATCH_PARENT);
			errorPopup.setHeight(LayoutParams.MATCH_PARENT);
			errorPopup.setFocusable(true);
			errorPopup.setBackgroundDrawable(new ColorDrawable(0));
			errorPopup.setContentView(contentView);
		}

		errorPopup.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
	}

	private void readLoginArguments()
	{
		if (AccountSessionManager.getInstance().getLoginBundle() != null)
		{
			Bundle loginArg = AccountSessionManager.getInstance().getLoginBundle();
			if (loginArg != null)
			{
				// 添加部门代码
				depart = loginArg.getString("depart");
				if (depart == null)
				{
					depart = "";
				}
				departHz = loginArg.getString("depart_hz");
				if (departHz == null)
				{
					departHz = "";
				}

				account = loginArg.getString("account");
				sPresetAccountNo = account;
				gotoFlag = loginArg.getString("gotoFlag");
				// entrustMode 0：普通委托 1 信用委托 2 期权委托
				entrustMode = loginArg.getInt("entrust_mode", -1);
				dynaMenu = loginArg.getString("DynaMenu");
				// 是否强制 清空账号信息
				clearAccount = loginArg.getBoolean("clearaccount", false);
			}
			AccountSessionManager.getInstance().setLoginBundle((Bundle) null);

		}
		else
		{
			depart = null;
			departHz = null;
			clearAccount = false;
		}

	}

	protected void initAccountView()
	{
		AppSettings.getInstance().close();
		if ((!AppConfig.isSupportMargin()) && (!AppConfig.isSupportStockOption()))
		{
			modeTypeLayout.setVisibility(View.GONE);
		}
		else
		{
			if (!AppConfig.isSupportMargin())
			{
				marginRadio.setVisibility(View.GONE);
			}
			else if (!AppConfig.isSupportStockOption())
			{
				stockOptionsRadio.setVisibility(View.GONE);
			}
		}
		initAccountLists();
		modeTypeGroup.clearCheck();
		if ((entrustMode != -1) && account == null)
		{
			switch (entrustMode)
			{
			case 0:
				tradeRadio.setChecked(true);
				break;
			case 1:
				if (AppConfig.isSupportMargin())
				{
					marginRadio.setChecked(true);
				}
				break;
			case 2:
				if (AppConfig.isSupportStockOption())
				{
					stockOptionsRadio.setChecked(true);
				}
				break;
			default:
				break;
			}
			entrustMode = -1;
		}
		else if ((AppSettings.tradeAccounts != null) && (AppSettings.tradeAccounts.length > 0))
		{
			if (account == null)
			{
				String mode = AppSettings.tradeAccounts[0][0];
				// 信用委托
				if (mode.equals("1") && AppConfig.isSupportMargin())
				{
					marginRadio.setChecked(true);
				}
				// 期权委托
				else if (mode.equals("2") && AppConfig.isSupportStockOption())
				{
					stockOptionsRadio.setChecked(true);
				}
				else
				{
					tradeRadio.setChecked(true);
				}
			}
			else
			{
				for (int i = 0; i < AppSettings.tradeAccounts.length; i++)
				{
					if (AppSettings.tradeAccounts[i][2].equals(account) && AppSettings.tradeAccounts[i][0].equals("" + entrustMode))
					{
						String mode = AppSettings.tradeAccounts[i][0];
						accountPresetApplied = true;
						// 信用委托
						if (mode.equals("1") && AppConfig.isSupportMargin())
						{
							marginRadio.setChecked(true);
						}
						// 期权委托
						else if (mode.equals("2") && AppConfig.isSupportStockOption())
						{
							stockOptionsRadio.setChecked(true);
						}
						else
						{
							tradeRadio.setChecked(true);
						}
					}
				}
			}
		}
		else
		{
			tradeRadio.setChecked(true);
		}

		if (TradeConfig.isVerifyEnabled())
		{
			ArrayList<String> item = new ArrayList<String>();
			for (int i = 0; i < TradeConfig.getVerifyTypeNames().length; i++)
			{
				item.add(TradeConfig.getVerifyTypeNames()[i]);
			}
			verifyTypeDropDown.setData(item, 0, true);
			verifyTypeDropDown.setEditable(false);
		}
		if (AccountSessionManager.getInstance().getDepartMode() != null && AccountSessionManager.getInstance().getDepartMode().equals("1"))
		{
			if (AccountSessionManager.getInstance().getDefaultDepart() == null)
			{
				AccountSessionManager.getInstance().setDefaultDepart("");
			}
			departEdit.setText("证券交易中心");
			departEdit.setClickable(false);
			departEdit.setOnClickListener(null);
		}
		else if (AccountSessionManager.getInstance().getDepartMode() != null)
		{
			if (depart != null && departHz != null && !depart.equals("") && !departHz.equals(""))
			{
				departEdit.setText(departHz);
				departCode = depart;
				departName = departHz;

			}
			else if (clearAccount)
			{
				departCode = null;
				departName = null;
				departEdit.setText("");
			}
			departEdit.setHint("点击选择营业部");
			departEdit.setClickable(true);

		}

		if (clearAccount)
		{
			accountDropDown.clearContent();
			clearInputs();
		}

		// 获取交易使用时间
		onlineTime = AppSettings.tradeOnlineTime;
		refreshOnlineTimeView();
	}

	@SuppressLint("NewApi")
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void setupInputHandlers()
	{
		disableSoftInput(verifyCodeEdit);
		keyboardHelper = new SecureKeyboardHelper(getActivity(), getActivity(), verifyCodeEdit, scrollView);
		keyboardHelper.hideKeyboard();
		verifyCodeEdit.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (AppConfig.getMarketFlag() == 8654)
					keyboardHelper.setRandomizeKeys(true);
				keyboardHelper.showKeyboard();
				keyboardHelper.attachEditText(verifyCodeEdit);
				verifyCodeEdit.requestFocus();
				keyboardHelper.moveCursorToTouch(event.getX());
				return true;
			}
		});

		verifyCodeEdit.setOnFocusChangeListener(new OnFocusChangeListener()
		{

			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					if (AppConfig.getMarketFlag() == 8654)
						keyboardHelper.setRandomizeKeys(true);
					keyboardHelper.attachEditText(verifyCodeEdit);
					keyboardHelper.showKeyboard();
					keyboardHelper.setDoneListener(new SecureKeyboardHelper.DoneListener()
					{
						@Override
						public void onDone()
						{
							keyboardHelper.hideKeyboard();
							uiHandler.sendEmptyMessage(0);
						}
					});
				}
				else
				{
					keyboardHelper.hideKeyboard();
				}

			}
		});
		disableSoftInput(passwordEdit);
		passwordEdit.setOnTouchListener(new OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (AppConfig.getMarketFlag() == 8654)
					keyboardHelper.setRandomizeKeys(true);
				keyboardHelper.showKeyboard();
				keyboardHelper.attachEditText(passwordEdit);
				passwordEdit.requestFocus();
				keyboardHelper.moveCursorToTouch(event.getX());
				return true;
			}
		});

		passwordEdit.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					if (AppConfig.getMarketFlag() == 8654)
						keyboardHelper.setRandomizeKeys(true);
					keyboardHelper.attachEditText(passwordEdit);
					keyboardHelper.showKeyboard();
					keyboardHelper.setDoneListener(new SecureKeyboardHelper.DoneListener()
					{
						@Override
						public void onDone()
						{
							if (AppConfig.getMarketFlag() == 8678)
							{
								ArrayList<TradeOrder> tradeOrderList = TradeAccountManager.getInstance().getAccountList();
								if (tradeOrderList != null)
								{
									for (int i = 0; i < tradeOrderList.size(); i++)
									{
										if (tradeOrderList.get(i).getAccountNo().equals(accountDropDown.getmRealContent()) && tradeOrderList.get(i).getMode() == tradeMode)
										{
											keyboardHelper.hideKeyboard();
											uiHandler.sendEmptyMessage(0);
											return;
										}
									}
								}

							}

							keyboardHelper.attachEditText(verifyCodeEdit);
							verifyCodeEdit.requestFocus();
						}
					});
				}
				else
				{
					keyboardHelper.hideKeyboard();
				}
			}
		});

		disableSoftInput(accountDropDown.getMEditText());
		accountDropDown.setMyOnTouchListener(new DropDownEditTextView2.OnMyTouchListener()
		{
			@Override
			public void onTouch(View v, MotionEvent event)
			{
				if (AppConfig.getMarketFlag() == 8654)
					keyboardHelper.setRandomizeKeys(false);
				keyboardHelper.showKeyboard();
				keyboardHelper.attachEditText(accountDropDown.getMEditText());
				accountDropDown.getMEditText().requestFocus();
				keyboardHelper.moveCursorToTouch(event.getX());
			}
		});

		accountDropDown.setMyOnFocusChangeListener(new DropDownEditTextView2.OnMyFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					if (AppConfig.getMarketFlag() == 8654)
						keyboardHelper.setRandomizeKeys(false);
					keyboardHelper.attachEditText(accountDropDown.getMEditText());
					keyboardHelper.showKeyboard();
					keyboardHelper.setDoneListener(new SecureKeyboardHelper.DoneListener()
					{
						@Override
						public void onDone()
						{
							keyboardHelper.attachEditText(passwordEdit);
							passwordEdit.requestFocus();
						}
					});
				}
				else
				{
					keyboardHelper.hideKeyboard();
				}
			}
		});
	}

	@SuppressLint("NewApi")
	private void disableSoftInput(EditText editText)
	{

		String strMethodName = null;
		final int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		if (currentapiVersion >= 16)
		{
			strMethodName = "setShowSoftInputOnFocus";
		}
		else if (currentapiVersion >= 14)
		{
			strMethodName = "setSoftInputShownOnFocus";
		}

		if (strMethodName == null)
		{
			editText.setInputType(InputType.TYPE_NULL);
		}
		else
		{
			// 软键盘不自动弹出
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			try
			{
				Class cls = EditText.class;
				Method setSoftInputShownOnFocus;
				setSoftInputShownOnFocus = cls.getMethod(strMethodName, boolean.class);
				setSoftInputShownOnFocus.setAccessible(true);
				setSoftInputShownOnFocus.invoke(editText, false);
			}
			catch (Exception e)
			{
				Functions.logException(e);
			}
		}
	}

	public boolean isKeyboardShowing()
	{
		return ((keyboardHelper != null && keyboardHelper.isKeyboardShown()) || (secondKeyboardHelper != null && secondKeyboardHelper.isKeyboardShown()));
	}

	public void hideKeyboard()
	{
		keyboardHelper.hideKeyboard();
	}

	private void setupClickListeners()
	{
		// 进入营业部选择界面
		departEdit.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				int entrustMode = 0;
				if (tradeRadio.isChecked())
				{
					entrustMode = 0;
				}
				else if (marginRadio.isChecked())
				{
					entrustMode = 1;
				}
				else if (stockOptionsRadio.isChecked())
				{
					entrustMode = 2;
				}
				bundle.putInt("entrust_mode", entrustMode);
				// 营业部选择后登录参数重读，gotoFlag 随之带回
				bundle.putString("gotoFlag", gotoFlag);
				if (AppConfig.isSessionFlag())
				{
					bundle.putParcelable("Regions", regionData);
					intent.setClass(getActivity(), RegionTableSM.class);
				}
				else
				{
					intent.setClass(getActivity(), RegionTable.class);
				}
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		// 保持登录时间
		onlineTimeCircle.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (onlineTime == 0)
				{
					onlineTime = AppConfig.getMaxOnlineTime();
					saveOnlineTime();
					onlinePopup = null;
					onlineTimeCircle.setImageResource(R.drawable.trade_online_selected);
					if (onlineTime >= 1440)
					{
						onlineTimeText.setText(String.valueOf((int) (onlineTime / 24 / 60)) + "天");
					}
					else
					{
						onlineTimeText.setText(String.valueOf((int) (onlineTime)) + "分钟");
					}
					onlineTimeTextLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					onlineTime = 0;
					saveOnlineTime();
					onlineTimeCircle.setImageResource(R.drawable.trade_online_not_selected);
					onlineTimeTextLayout.setVisibility(View.GONE);
				}

			}
		});

		// 时间设置
		onlineTimeTextLayout.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				showOnlinePopup(onlineTime);
			}
		});

		// 账号保护
		protectAccountCircle.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!protectAccount)
				{
					protectAccount = true;
					accountDropDown.setHiddenPartContentFlag(protectAccount);
					accountDropDown.refreshContent();
					if (!TextUtils.isEmpty(accountDropDown.getmHiddenContent()))
					{
						accountDropDown.getMEditText().setText(accountDropDown.getmHiddenContent());
					}
					protectAccountCircle.setImageResource(R.drawable.trade_online_selected);
				}
				else
				{
					protectAccount = false;
					accountDropDown.setHiddenPartContentFlag(protectAccount);
					accountDropDown.refreshContent();
					if (!TextUtils.isEmpty(accountDropDown.getmRealContent()))
					{
						accountDropDown.getMEditText().setText(accountDropDown.getmRealContent());
					}
					protectAccountCircle.setImageResource(R.drawable.trade_online_not_selected);
				}
				//保持用户的选项（是否保护账号）
				SettingsStore.getInstance(getActivity()).putYyzBoolean("IS_PROTECT_ACCOUNT", protectAccount);
			}
		});
		modeTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				clearInputs();
				keyboardHelper.hideKeyboard();
				if (checkedId == tradeRadio.getId() && accountListTrade != null)
				{
					accountDropDown.setData(accountListTrade, 0, true);
					tradeMode = 0;
				}
				else if (checkedId == marginRadio.getId() && accountListMargin != null)
				{
					accountDropDown.setData(accountListMargin, 0, true);
					tradeMode = 1;
				}
				else if (checkedId == stockOptionsRadio.getId() && accountListOptions != null)
				{
					accountDropDown.setData(accountListOptions, 0, true);
					tradeMode = 2;
				}

				int index = 0;
				if (accountPresetApplied && account != null)
				{
					if (tradeMode == 0 && accountListTrade != null && accountListTrade.contains(account))
					{
						index = accountListTrade.indexOf(account);
					}
					else if (tradeMode == 1 && accountListMargin != null && accountListMargin.contains(account))
					{
						index = accountListMargin.indexOf(account);
					}
					else if (tradeMode == 2 && accountListOptions != null && accountListOptions.contains(account))
					{
						index = accountListOptions.indexOf(account);
					}
					account = null;
					accountPresetApplied = false;
				}

				loadDepartArrays();
				if ((accountDropDown.getDataList() != null) && (accountDropDown.getDataList().size() > 0))
				{
					accountDropDown.setCanDelItem(true);
					accountDropDown.setData(accountDropDown.getDataList(), index, true);
				}
				else
				{
					accountDropDown.setCanDelItem(false);
				}
			}
		});
		departDropDown.setOnItemChangeListener(new DropDownEditTextView3.OnItemChangeListener()
		{
			@Override
			public void onItemChange(String text, int index)
			{
				if (!selectDepart(text))
				{
					accountDropDown.clearContent();
					clearInputs();
				}
			}
		});
		accountDropDown.setAddTextChangedListener(new DropDownEditTextView2.AddTextChangedListener()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				uiHandler.removeMessages(1);
				String account = s.toString();
				Message msg = uiHandler.obtainMessage(1, account);
				uiHandler.sendMessageDelayed(msg, 800);
				clearInputs();
			}
		});
		accountDropDown.setOnItemChangeListener(new DropDownEditTextView2.OnItemChangeListener()
		{
			@Override
			public void onItemChanged(String text, int j)
			{
				int index = -1;
				for (int i = 0; i < AppSettings.tradeAccounts.length; i++)
				{
					// 将所有Item值相同，并且Radio按钮显示值也相同的的选项保存
					if (AppSettings.tradeAccounts[i][2].equals(text)
							&& AppSettings.tradeAccounts[i][0].equals("" + tradeMode))
					{
						index = i;
					}
				}

				if (index != -1)
				{
					if (departEdit.isClickable())
					{
						departCode = AppSettings.tradeAccounts[index][1];
						departName = AppSettings.tradeAccounts[index][4];
						departEdit.setText(AppSettings.tradeAccounts[index][4]);
					}
					if (departCodes != null)
					{

						for (int k = 0; k < departCodes.length; k++)
						{
							if (AppSettings.tradeAccounts[index][3].equals(departCodes[k]))
							{
								departDropDown.setData(departDropDown.getDataList(), k, false);
								applyInputLengthFilter((String) departDropDown.getDataList().get(k));
							}
						}
					}

					if (TradeAccountManager.getInstance().getAccountList() == null)
					{
					}

				}
			}
		});

		accountDropDown.setMyOnItemClickedListener(new DropDownEditTextView2.OnItemClickedListener()
		{

			@Override
			public void onItemClicked()
			{
				keyboardHelper.hideKeyboard();
			}
		});

		accountDropDown.setOnListItemImageClickListener(new DropDownEditTextView2.OnListItemImageClickListener()
		{

			@Override
			public void onImageClick(final String account)
			{
				CommonDialog dialog = new CommonDialog();
				dialog.setMessage(getString(R.string.warn));
				dialog.setContentText("确定要删除该账号？");
				dialog.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener()
				{
					@Override
					public void onListener()
					{
						deleteAccount(account);
					}
				});
				dialog.setCancelButton(getString(R.string.cancel), null);
				dialog.showDialog(getActivity());
			}
		});

		passwordEdit.setOnEditorActionListener(new OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					attemptLogin();
					return true;
				}
				return false;
			}
		});
		verifyTypeDropDown.setOnItemChangeListener(new DropDownEditTextView3.OnItemChangeListener()
		{
			@Override
			public void onItemChange(String text, int position)
			{
				if (text != null)
				{
					if (TradeConfig.getVerifyTypeIds()[position].equals(getString(R.string.YZM_ID)))
					{
						verifyCodeText.setVisibility(View.VISIBLE);
						new VerifyCodeGenerator();
						verifyCode = VerifyCodeGenerator.generate();
						verifyCodeText.setText(String.valueOf(verifyCode));
					}
					else
					{
						verifyCodeText.setVisibility(View.GONE);
					}
					if (TradeConfig.getVerifyTypeIds()[position].equals(getString(R.string.RZKL_ID)))
					{
						verifyCodeEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
					}
					else
					{
						verifyCodeEdit.setInputType(InputType.TYPE_CLASS_TEXT);
					}

					if (txPassChangeText != null)
					{
						if (TradeConfig.getVerifyTypeIds()[position].equals(getString(R.string.RZKL_ID)))
						{
							txPassChangeText.setVisibility(View.VISIBLE);
						}
						else
						{
							txPassChangeText.setVisibility(View.GONE);
						}
					}
				}
			}
		});

		verifyCodeEdit.setOnEditorActionListener(new OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					attemptLogin();
					return true;
				}
				return false;
			}
		});

		verifyCodeText.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				refreshVerifyCode();
			}
		});

		loginButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				attemptLogin();
			}
		});

		if (AppConfig.getMarketFlag() == 8663)
		{
			((MainScreen) getActivity()).requestPhoneStatePermission(new BaseActivity.PermissionCallback()
			{
				@Override
				public void onGranted()
				{
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					showTip(6);
					imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
					submitLogin();
				}

				@Override
				public void onDenied(List<String> deniedList)
				{
					for (String string : deniedList)
					{
						if (!string.equals(Manifest.permission.READ_PHONE_STATE))
							continue;

						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						showTip(6);
						imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
						submitLogin();
						break;
					}

				}
			});
		}
	}

	private void attemptLogin()
	{
		if (AppConfig.getMarketFlag() == 8606 && !CommonUtils.checkPhonePermission((BaseActivity) getActivity()))
		{
		}
		else
		{
			if (departEdit.getText().toString().equals(""))
			{
				// 没选营业部信息
				showTip(4);
			}
			else if (TextUtils.isEmpty(accountDropDown.getmRealContent()) || passwordEdit.getText().toString().length() == 0)
			{
				// 账号密码是否都填写
				showTip(0);
			}
			else if (8704 == AppConfig.getMarketFlag() && (passwordEdit.getText().toString().length() > 8 || passwordEdit.getText().toString().length() < 6))
			{
				showToast("交易密码必须是6-8位");
			}
			else if (8627 == AppConfig.getMarketFlag() && accountDropDown.getmRealContent().length() < 8)
			{
				CommonDialog dialog = new CommonDialog();
				dialog.setContentText("请输入完整正确的资金账号登录交易");
				dialog.setConfirmButton("知道了", null);
				dialog.showDialog(getActivity());
			}
			else
			{
				if (verifyTypeDropDown.getVisibility() == View.VISIBLE && verifyTypeDropDown.getCurrentItem().equals("验证码"))
				{
					if (!verifyCode.equals(verifyCodeEdit.getText().toString()))
					{
						new VerifyCodeGenerator();
						verifyCode = VerifyCodeGenerator.generate();
						verifyCodeText.setText(verifyCode);
						showToast("验证码输入错误。");
						return;
					}
				}
				else
				{
					if (verifyTypeDropDown.getVisibility() == View.VISIBLE && verifyCodeEdit.getText().toString().equals(""))
					{
						showTip(5);
						return;
					}
				}

				if (AppConfig.getMarketFlag() == 8663)
				{
					String keyPutDownRZXY = tradeMode + departCodes[departDropDown.getSelectedItemPosition()] + accountDropDown.getmRealContent() + "ZHBFWXY_HAS_READ";
					String isRead = SettingsStore.getInstance(getActivity()).getYyzString(keyPutDownRZXY);
					String isReadFlag = "0";
					String realAccount = "";
					if (!TextUtils.isEmpty(isRead))
					{
						String[] readArr = isRead.split("\\|");
						if (readArr.length > 1)
						{
							realAccount = readArr[1];
							isReadFlag = readArr[0];
						}
					}
					String newAccount = TradeSession.getAgreementAccount(getActivity());
					if (TextUtils.isEmpty(isRead) || isReadFlag.equals("0") || !realAccount.equals(newAccount))
					{
						showAgreement(keyPutDownRZXY, newAccount, true);
						return;
					}
				}

				final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

				if (AppConfig.isSupportPushNewStock())
				{
					if (sHasPresetAccount && !TextUtils.isEmpty(sPresetAccountNo))
					{
						if (!sPresetAccountNo.equals(accountDropDown.getmRealContent()))
						{
							CommonDialog dialog = new CommonDialog();
							dialog.setMessage("信息提示");
							dialog.setContentText("当前登录账号与预埋单账号不符，是否登陆?");
							dialog.setConfirmButton("登陆", new CommonDialog.DialogListener()
							{

								@Override
								public void onListener()
								{
									sPresetAccountMatched = false;
									showTip(6);
									imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
									submitLogin();
								}

							});
							dialog.setCancelButton(getString(R.string.cancel), new CommonDialog.DialogListener()
							{

								@Override
								public void onListener()
								{

								}
							});
							dialog.showDialog(getActivity());
						}
						else
						{
							sPresetAccountMatched = true;
							showTip(6);
							imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
							submitLogin();
						}
					}
					else
					{
						sHasPresetAccount = false;
						showTip(6);
						imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
						submitLogin();
					}
				}
				else if (AppConfig.getMarketFlag() == 8663 && !CommonUtils.checkPhonePermission((BaseActivity) getActivity()))
				{
					if (CommonUtils.hasPhonePermission((BaseActivity) getActivity()))
					{
						return;
					}
					else
					{
						if (phonePermissionAllowed)
						{
							requestPhonePermission(imm, passwordEdit);
						}
						else
						{
							showTip(6);
							imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
							submitLogin();
							phonePermissionAllowed = true;
						}

					}
				}
				else
				{
					showTip(6);
					imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
					submitLogin();
				}

			}
		}
	}

	private void requestPhonePermission(final InputMethodManager imm, final EditText passwordEdit)
	{
		showDialog("提示", "根据证券监管部门要求，示例客户端需获取设备信息，需要您去设置页面开启电话及识别码权限，是否允许", "允许", "禁止", new CommonDialog.DialogListener()
		{
			@Override
			public void onListener()
			{
				Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
				startActivity(intent);
				phonePermissionAllowed = false;
			}
		}, new CommonDialog.DialogListener()
		{
			@Override
			public void onListener()
			{
				showTip(6);
				imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
				submitLogin();
				phonePermissionAllowed = true;
			}
		}, null);
	}

	private boolean selectDepart(String text)
	{
		// 选择部门
		boolean isDeparted = false;
		ArrayList<String> items = new ArrayList<String>();
		int sel = -1;
		String departmentCode = "";
		int index = -1;

		for (int i = 0; i < departNames.length; i++)
		{
			if (text.equals(departNames[i]))
			{
				departmentCode = departCodes[i];
			}
		}

		applyInputLengthFilter(text);

		if ((AppSettings.tradeAccounts != null) && (AppSettings.tradeAccounts.length > 0))
		{
			for (int i = 0; i < AppSettings.tradeAccounts.length; i++)
			{
				// 将所有Item值相同，并且Radio按钮显示值也相同的的选项保存
				if (AppSettings.tradeAccounts[i][0].equals("" + tradeMode))
				{
					items.add(AppSettings.tradeAccounts[i][2]);
					if (sel == -1 && departmentCode.equals(AppSettings.tradeAccounts[i][3]))
					{
						sel = items.size() - 1;
						index = i;
					}
				}
			}

		}

		if (items.size() != 0 && sel != -1)
		{
			accountDropDown.setData(items, sel, false);
			clearInputs();

			if (departEdit.isClickable())
			{
				departCode = AppSettings.tradeAccounts[index][1];
				departName = AppSettings.tradeAccounts[index][4];
				departEdit.setText(AppSettings.tradeAccounts[index][4]);
			}

			ArrayList<TradeOrder> tradeOrderList = TradeAccountManager.getInstance().getAccountList();
			if (tradeOrderList == null)
			{
				isDeparted = true;
			}
			else
			{
				for (int i = 0; i < tradeOrderList.size(); i++)
				{
					if (tradeOrderList.get(i).getAccountNo().equals(accountDropDown.getmRealContent()) && tradeOrderList.get(i).getMode() == tradeMode)
					{
						passwordEdit.setText(tradeOrderList.get(i).getTradePassword());
					}
				}
				isDeparted = true;
			}

		}
		return isDeparted;
	}

	protected void initAccountLists()
	{
		accountListTrade = new ArrayList<String>();
		accountListMargin = new ArrayList<String>();
		accountListOptions = new ArrayList<String>();
		if ((AppSettings.tradeAccounts != null) && (AppSettings.tradeAccounts.length > 0))
		{
			for (int i = 0; i < AppSettings.tradeAccounts.length; i++)
			{
				String type = AppSettings.tradeAccounts[i][0];
				if (type.equals("0"))
				{
					accountListTrade.add(AppSettings.tradeAccounts[i][2]);
				}
				else if (type.equals("1"))
				{
					accountListMargin.add(AppSettings.tradeAccounts[i][2]);
				}
				else if (type.equals("2"))
				{
					accountListOptions.add(AppSettings.tradeAccounts[i][2]);
				}
			}
		}
	}

	@SuppressWarnings("null")
	protected void deleteAccount(String string)
	{
		int index = 0;
		int size = 0;

		String[][] tempArrays = new String[(AppSettings.tradeAccounts.length) - 1][3];
		for (int i = 0; i < AppSettings.tradeAccounts.length; i++)
		{
			// 保留账号或交易类型不同的选项
			if (!string.equals(AppSettings.tradeAccounts[i][2]) || !(tradeMode + "").equals(AppSettings.tradeAccounts[i][0]))
			{
				tempArrays[index] = AppSettings.tradeAccounts[i];
				index++;
				size++;
			}
		}

		if (tempArrays != null)
		{
			AppSettings appSettings = AppSettings.getInstance();
			AppSettings.tradeAccounts = tempArrays;
			appSettings.save(AppSettings.ID_TRADE_ACCOUNTS);
		}
		initAccountView();
	}

	private void updateDepartArrays()
	{
		if ((departCodes == null) || (departNames == null))
		{
			return;
		}
		ArrayList<String> accountListCurrentMode = null;
		if (tradeMode == 0)
		{
			accountListCurrentMode = accountListTrade;
		}
		else if (tradeMode == 1)
		{
			accountListCurrentMode = accountListMargin;
		}
		else if (tradeMode == 2)
		{
			accountListCurrentMode = accountListOptions;
		}
		ArrayList<String> newDepartNames = new ArrayList<String>();
		for (int i = 0; i < departNames.length; i++)
		{
			newDepartNames.add(departNames[i]);
		}

		int sel = 0;

		if ((accountListCurrentMode != null) && (accountListCurrentMode.size() > 0) && (AppSettings.tradeAccounts != null) && (AppSettings.tradeAccounts.length > 0))
		{
			for (int i = 0; i < departCodes.length; i++)
			{
				if (AppSettings.tradeAccounts[0][0].equals(String.valueOf(tradeMode)) && AppSettings.tradeAccounts[0][3].equals(departCodes[i]))
				{
					sel = i;

					break;
				}
			}
		}
		if (AppConfig.getMarketFlag() == 7010)
		{
			String[] clientNumber = { "客户号" };
			ArrayList<String> clientNumberName = new ArrayList<String>(Arrays.asList(clientNumber));
			departDropDown.setData(clientNumberName, sel, false);
			departDropDown.setCanDropDown(false);
		}
		else
		{
			departDropDown.setData(newDepartNames, sel, false);

		}
		departDropDown.setEditable(false);
		applyInputLengthFilter(departNames[sel]);
	}

	/**
	 * selected depart and account set limit input length
	 *
	 * @param departNameValue
	 */
	private void applyInputLengthFilter(String departNameValue)
	{
		if ((departNames == null) || (departNames.length == 0) || (departCodes == null) || (departCodes.length == 0))
		{
			return;
		}
		if (8704 == AppConfig.getMarketFlag())
		{
			String departmentCode = "";
			for (int i = 0; i < departNames.length; i++)
			{
				if (departNameValue.equals(departNames[i]))
				{
					departmentCode = departCodes[i];
				}
			}
			if (departmentCode.equals("0"))
			{
				accountDropDown.getMEditText().setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
			}
			else
			{
				accountDropDown.getMEditText().setFilters(new InputFilter[] {});
			}
		}
	}

	protected void clearInputs()
	{
		passwordEdit.setText("");
		verifyCodeEdit.setText("");
	}

	private Handle uiHandler = new Handle();

	private class Handle extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:
				attemptLogin();
				break;
			case 1:
				String account = (String) msg.obj;
				ArrayList<TradeOrder> tradeOrderList = TradeAccountManager.getInstance().getAccountList();
				if (tradeOrderList == null)
				{
					if (TradeConfig.isVerifyEnabled())
					{
						verifyTypeLayout.setVisibility(View.VISIBLE);
						verifyCodeLayout.setVisibility(View.VISIBLE);
						verifyTypeDropDown.setVisibility(View.VISIBLE);
						verifyCodeEdit.setVisibility(View.VISIBLE);
					}
					return;
				}
				for (int i = 0; i < tradeOrderList.size(); i++)
				{
					if (tradeOrderList.get(i).getAccountNo().equals(account) && tradeOrderList.get(i).getMode() == tradeMode)
					{
						passwordEdit.setText(tradeOrderList.get(i).getTradePassword());
						verifyTypeLayout.setVisibility(View.GONE);
						verifyCodeLayout.setVisibility(View.GONE);
						verifyTypeDropDown.setVisibility(View.GONE);
						verifyCodeEdit.setVisibility(View.GONE);
						return;
					}
				}
				if (TradeConfig.isVerifyEnabled())
				{
					verifyTypeLayout.setVisibility(View.VISIBLE);
					verifyCodeLayout.setVisibility(View.VISIBLE);
					verifyTypeDropDown.setVisibility(View.VISIBLE);
					verifyCodeEdit.setVisibility(View.VISIBLE);
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	public void showTip(int id)
	{
		if (toast == null)
		{
			toast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
		switch (id)
		{
		case 0:
			toast.setText("　　账号密码都必须填写。");
			break;
		case 1:
			toast.setText("   网络连接超时请重试......");
			break;
		case 2:
			toast.setText("　　验证码输入错误。");
			break;
		case 3:
			toast.setText("　　未读取到服务器IP。");
			break;
		case 4:
			toast.setText("　　请先选择营业部。");
			break;
		case 5:
			toast.setText("　　请输入" + TradeConfig.getVerifyTypeNames()[verifyTypeDropDown.getSelectedItemPosition()] + "。");
			break;
		case 6:
			toast.setText("　　正在登录，请稍候……");
			break;
		default:
			return;
		}
		toast.show();
	}

	/**
	 * 发送登录请求
	 */
	private void sendLoginRequest()
	{
		NetworkManager.getInstance().resetTradeState();
		Packet.reset();
		// 生成16个字节的随机密钥
		randomKey = Packet.randomBytes(16);
		String name = AppSettings.mobileLoginInfo[0];
		userCredential = AppSettings.mobileLoginInfo[1];
		DataBuffer buffer = new DataBuffer();
		String jjs = TradeSession.toBrokerName(AppConfig.getQsFlag());
		buffer.writeBytes(Packet.encodeKeyPadded(jjs, 20));
		buffer.writeInt(0);
		buffer.writeBytes(Packet.encodeKeyPadded(name, 20));
		buffer.writeBytes(randomKey);
		int type = Packet.getKeyType();
		int token;
		try
		{
			byte[] k = TradeConfig.toBytes(type);
			for (int i = 0; i < k.length; i++)
			{
				if (k[i] == 0)
				{
					k[i] = (byte) 1;
				}
			}
			token = TradeConfig.toInt(k);
		}
		catch (Exception e)
		{
			token = 2139062143;
		}
		buffer.writeInt(token);
		Packet[] p = { new Packet(13, buffer.toByteArray()) };
		loginRequest = new TradeRequest(p);
		loginRequest.setListener(this);
		NetworkManager.getInstance().sendRequest(loginRequest);
		((BaseActivity) getActivity()).getLoadingDialog().show();
		Functions.log("tradelogin", "send_D()");
	}

	public void sendVerifyRequest()
	{
		QueryResult qResult = new QueryResult("13008");
		qResult.put("1205", "13").put("2002", AppSettings.mobileLoginInfo[0]).put("2007", AppSettings.mobileLoginInfo[1]).put("32003", "-1").put("1750", TradeSession.getSessionId());
		Packet[] p = { new Packet(qResult.build()) };
		verifyRequest = new TradeRequest(p);
		registRequestListener(verifyRequest);
		sendRequestWithDialog(verifyRequest, true);
	}

	private void loadDepartArrays()
	{
		if ((AppSettings.departInfo == null) || (AppSettings.departInfo.length == 0) || TextUtils.isEmpty(AppSettings.departInfo[0][0]))
		{
			departCodes = TradeConfig.defaultCodes;
			departNames = TradeConfig.defaultNames;
			updateDepartArrays();
		}
		else
		{
			if (tradeMode == 0)
			{
				departCodes = AppSettings.departInfo[0][0].split(",");
				departNames = AppSettings.departInfo[0][1].split(",");
			}
			else if (tradeMode == 1)
			{
				departCodes = AppSettings.departInfo[1][0].split(",");
				departNames = AppSettings.departInfo[1][1].split(",");
			}
			else if (tradeMode == 2)
			{
				departCodes = AppSettings.departInfo[2][0].split(",");
				departNames = AppSettings.departInfo[2][1].split(",");
			}
			updateDepartArrays();
		}
	}

	private void checkDepartCache()
	{
		AppSettings appSettings = AppSettings.getInstance();
		boolean flag;
		int index;

		if ((AppSettings.departInfo != null) && (AppSettings.departInfo.length != 0))
		{
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
			String today = dateFormat.format(new Date());
			flag = !AppSettings.departInfo[0][2].equals(today);
			index = 0;
		}
		else
		{
			index = -1;
			flag = true;
		}

		if (index == -1)
		{
			AppSettings.departInfo = new String[3][3];
			AppSettings.departInfo[0][0] = "";
			AppSettings.departInfo[0][1] = "";
			AppSettings.departInfo[0][2] = "0";
			AppSettings.departInfo[1][0] = "";
			AppSettings.departInfo[1][1] = "";
			AppSettings.departInfo[1][2] = "0";
			AppSettings.departInfo[2][0] = "";
			AppSettings.departInfo[2][1] = "";
			AppSettings.departInfo[2][2] = "0";
			appSettings.save(AppSettings.ID_DEPART_INFO);
			appSettings.close();
		}
		if (flag)
		{
			sendDepartRequest();
		}
	}

	public void sendDepartRequest()
	{
		QueryResult qResult = new QueryResult("12010");
		qResult.put("1205", "13").put("1208", "0").put("1750", TradeSession.getSessionId());
		Packet[] p = { new Packet(qResult.build()) };
		departRequest = new TradeRequest(p);
		registRequestListener(departRequest);
		sendRequestWithDialog(departRequest, true);
	}

	/**
	 * 提交登录数据
	 */
	protected void submitLogin()
	{
		if (departCodes != null)
		{
			String account = accountDropDown.getmRealContent();

			TradeOrder tempHolder = new TradeOrder();
			tempHolder.setUserName(AppSettings.mobileLoginInfo[0]);// 账号
			tempHolder.setUserPassword(AppSettings.mobileLoginInfo[1]);// 密码
			tempHolder.setAccountNo(account);// 账户代码
			tempHolder.setTradePassword(passwordEdit.getText().toString());// 交易密码
			tempHolder.setDepartCode(departCode == null ? "" : departCode);// 营业部编号
			tempHolder.setDepartName(departEdit.getText().toString());// 营业部名称
			tempHolder.setAccountTypeCode(departCodes[departDropDown.getSelectedItemPosition()]);// 账号种类编号
			tempHolder.setAccountTypeName(departDropDown.getCurrentItem());// 账户种类名称
			tempHolder.setMode(tradeMode);// 信用账户标识
			tempHolder.setQsName(AppConfig.getQsName());// 交易登录需要的券商编号
			if (verifyTypeDropDown.getVisibility() == View.GONE)
			{
				tempHolder.setVerifyType("");// 验证方式
				tempHolder.setVerifyCode("");// 验证码
			}
			else
			{
				tempHolder.setVerifyType(TradeConfig.getVerifyTypeIds()[verifyTypeDropDown.getSelectedItemPosition()]);// 验证方式
				tempHolder.setVerifyCode(verifyCodeEdit.getText().toString());// 验证码
			}
			TradeAccountManager.getInstance().login(this, tempHolder);
			((BaseActivity) getActivity()).getLoadingDialog().show();
		}
	}

	@Override
	public void handleResponse(Request2 request, Response2 response)
	{
		((BaseActivity) getActivity()).getLoadingDialog().dismiss();
		Packet p = ((TradeResponse) response).getPacket();
		if (Packet.showFailToastIfNull(p, getActivity()))
		{
			// 登录验证
			if (request == loginRequest)
			{
				DataBuffer buf = new DataBuffer(p.getData());
				boolean isValid = buf.readBoolean();
				byte[] checkBytes = buf.readBytes(16);
				byte[] firstPassword = buf.readBytes(16);
				int sessionKey = buf.readInt();
				// 密码验证成功
				if (isValid)
				{
					byte[] credential = userCredential.getBytes();
					byte[] hashBuffer = new byte[checkBytes.length + credential.length + randomKey.length];
					System.arraycopy(checkBytes, 0, hashBuffer, 0, checkBytes.length);
					System.arraycopy(credential, 0, hashBuffer, checkBytes.length, credential.length);
					System.arraycopy(randomKey, 0, hashBuffer, checkBytes.length + credential.length, randomKey.length);
					byte[] hashedPassword = HashUtil.digest(hashBuffer);
					byte[] plainTextPassword = AesCipher.decrypt(firstPassword, hashedPassword);
					if (!Packet.bytesEqual(checkBytes, plainTextPassword))
					{
						CommonDialog dialog = new CommonDialog();
						dialog.setMessage(getString(R.string.warn));
						dialog.setContentText("　　通信密码错误。");
						dialog.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener()
						{
							@Override
							public void onListener()
							{
								((TradeMainFragment) getParentFragment()).restartRequests();
								TradeSession.requireLogin(ActivityTracker.getInstance().getCurrentActivity());
							}
						});
						dialog.setDismissListener(new CommonDialog.DialogListener()
						{
							@Override
							public void onListener()
							{
								((TradeMainFragment) getParentFragment()).restartRequests();
								TradeSession.requireLogin(ActivityTracker.getInstance().getCurrentActivity());
							}
						});
						dialog.showDialog(getActivity());
					}
					else
					{
						Packet.initSession(hashedPassword, sessionKey);
						switch (AppConfig.getMarketFlag())
						{
						case 7010:
						case 8624:
						case 8627:
						case 8671:
							if (AccountSessionManager.getInstance().getDefaultDepart() == null)
							{
								AccountSessionManager.getInstance().setDefaultDepart("");
							}
							departCode = AccountSessionManager.getInstance().getDefaultDepart();
							departEdit.setText("证券交易中心");
							departEdit.setClickable(false);
							departEdit.setOnClickListener(null);
							checkDepartCache();
							break;
						default:
							if (AccountSessionManager.getInstance().getDepartMode() == null)
							{
								sendVerifyRequest();
							}
							else
							{
								checkDepartCache();
							}
							break;
						}
					}
				}
				else
				{
					CommonDialog dialog = new CommonDialog();
					dialog.setMessage(getString(R.string.warn));
					dialog.setContentText("验证失败");
					dialog.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener()
					{
						@Override
						public void onListener()
						{
							TradeSession.requireLogin(ActivityTracker.getInstance().getCurrentActivity());
						}
					});
					dialog.setDismissListener(new CommonDialog.DialogListener()
					{
						@Override
						public void onListener()
						{
							((TradeMainFragment) getParentFragment()).restartRequests();
							TradeSession.requireLogin(ActivityTracker.getInstance().getCurrentActivity());
						}
					});
					dialog.showDialog(getActivity());
				}
			}
			// 登陆后获取营业部设置
			if (request == verifyRequest)
			{
				String temp = DataBuffer.bytesToString(p.getData());
				QueryResult qResult = QueryResult.parse(temp);
				if (qResult.isSuccess())
				{
					AccountSessionManager.getInstance().setDepartMode(null);
					AccountSessionManager.getInstance().setDefaultDepart(null);
					int idx = temp.indexOf("\u000132003=");
					if (idx != -1)
					{
						int start = idx + 7;
						int end = temp.indexOf("\u0001", start);
						if (end != -1 && end > start)
						{
							AccountSessionManager.getInstance().setDepartMode(temp.substring(start, end).trim());
						}
					}
					idx = temp.indexOf("\u000132002=");
					if (idx != -1)
					{
						int start = idx + 7;
						int end = temp.indexOf("\u0001", start);
						if (end != -1 && end > start)
						{
							AccountSessionManager.getInstance().setDefaultDepart(temp.substring(start, end).trim());
						}
					}
					if (AccountSessionManager.getInstance().getDepartMode() != null && AccountSessionManager.getInstance().getDepartMode().equals("1"))
					{
						if (AccountSessionManager.getInstance().getDefaultDepart() == null)
						{
							AccountSessionManager.getInstance().setDefaultDepart("");
						}
						departCode = AccountSessionManager.getInstance().getDefaultDepart();
						departEdit.setText("证券交易中心");
						departEdit.setClickable(false);
						departEdit.setOnClickListener(null);
					}
					else
					{
						if (AccountSessionManager.getInstance().getDepartMode() == null)
						{
							AccountSessionManager.getInstance().setDepartMode("");
						}
						if (departEdit.getText().toString().equals(""))
						{
							departEdit.setText(null);
							departEdit.setHint("点击选择营业部");
							departEdit.setClickable(true);
						}
					}

					checkDepartCache();
				}
				else
				{
					Toast toast = Toast.makeText(getActivity(), "　　验证失败。", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
			// 获取营业部代码
			else if (request == departRequest)
			{
				String temp = DataBuffer.bytesToString(p.getData());
				QueryResult qResult = QueryResult.parse(temp);
				if (qResult.isSuccess())
				{
					int count = qResult.getRowCount();
					List<String> mainDepartCodeList = new ArrayList<String>();
					List<String> mainDepartNameList = new ArrayList<String>();
					List<String> marginDepartCodeList = new ArrayList<String>();
					List<String> marginDepartNameList = new ArrayList<String>();
					List<String> optionDepartCodeList = new ArrayList<String>();
					List<String> optionDepartNameList = new ArrayList<String>();
					for (int i = 0; i < count; i++)
					{
						String departCode = qResult.getString(i, "1021") == null ? "" : qResult.getString(i, "1021");
						String departName = qResult.getString(i, "1004") == null ? "" : qResult.getString(i, "1004");
						if (TextUtils.isEmpty(departName))
						{
							departName = TradeSession.getDepartName(departCode);
						}
						String accTypes = qResult.getString(i, "6004");
						if (accTypes == null || accTypes.equals(""))
						{
							accTypes = "1111";
						}
						else
						{
							if (accTypes.length() == 1)
							{
								accTypes = accTypes + "111";
							}
							else if (accTypes.length() == 2)
							{
								accTypes = accTypes + "11";
							}
							else if (accTypes.length() == 3)
							{
								accTypes = accTypes + "1";
							}
						}
						// 获取普通交易的营业部信息
						if (accTypes.substring(0, 1).equals("1"))
						{
							mainDepartCodeList.add(departCode);
							mainDepartNameList.add(departName);
						}
						// 获取融资融券交易的营业部信息
						if (accTypes.substring(1, 2).equals("1"))
						{
							marginDepartCodeList.add(departCode);
							marginDepartNameList.add(departName);
						}
						// 获取期权交易的营业部信息
						if (accTypes.substring(2, 3).equals("1"))
						{
							optionDepartCodeList.add(departCode);
							optionDepartNameList.add(departName);
						}
					}
					if (mainDepartCodeList.size() == 0)
					{
						mainDepartCodes = TradeConfig.defaultCodes;
						mainDepartNames = TradeConfig.defaultNames;
					}
					else
					{
						mainDepartCodes = mainDepartCodeList.toArray(new String[mainDepartCodeList.size()]);
						mainDepartNames = mainDepartNameList.toArray(new String[mainDepartNameList.size()]);
					}
					if (marginDepartCodeList.size() == 0)
					{
						marginDepartCodes = TradeConfig.defaultCodes;
						marginDepartNames = TradeConfig.defaultNames;
					}
					else
					{
						marginDepartCodes = marginDepartCodeList.toArray(new String[marginDepartCodeList.size()]);
						marginDepartNames = marginDepartNameList.toArray(new String[marginDepartNameList.size()]);
					}
					if (optionDepartCodeList.size() == 0)
					{
						optionDepartCodes = TradeConfig.defaultCodes;
						optionDepartNames = TradeConfig.defaultNames;
					}
					else
					{
						optionDepartCodes = optionDepartCodeList.toArray(new String[optionDepartCodeList.size()]);
						optionDepartNames = optionDepartNameList.toArray(new String[optionDepartNameList.size()]);
					}

					if (tradeMode == 0)
					{
						departCodes = mainDepartCodes;
						departNames = mainDepartNames;
					}
					else if (tradeMode == 1)
					{
						departCodes = marginDepartCodes;
						departNames = marginDepartNames;
					}
					else if (tradeMode == 2)
					{
						departCodes = optionDepartCodes;
						departNames = optionDepartNames;
					}
					updateDepartArrays();
					saveDepartInfo();

				}
				else
				{
					Toast toast = Toast.makeText(getActivity(), qResult.getMessage(), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					departCodes = TradeConfig.defaultCodes;
					departNames = TradeConfig.defaultNames;
					updateDepartArrays();
				}
			}
		}
	}

	private void saveDepartInfo()
	{
		AppSettings appSettings = AppSettings.getInstance();

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		String today = dateFormat.format(new Date());
		StringBuilder mainCodes = new StringBuilder();
		for (int i = 0; i < mainDepartCodes.length; i++)
		{
			if (i == mainDepartCodes.length - 1)
			{
				mainCodes.append(mainDepartCodes[i]);
			}
			else
			{
				mainCodes.append(mainDepartCodes[i] + ",");
			}
		}
		StringBuilder mainNames = new StringBuilder();
		for (int i = 0; i < mainDepartNames.length; i++)
		{
			if (i == mainDepartNames.length - 1)
			{
				mainNames.append(mainDepartNames[i]);
			}
			else
			{
				mainNames.append(mainDepartNames[i] + ",");
			}
		}
		AppSettings.departInfo[0][0] = mainCodes.toString();
		AppSettings.departInfo[0][1] = mainNames.toString();
		AppSettings.departInfo[0][2] = today;

		StringBuilder marginCodes = new StringBuilder();
		for (int i = 0; i < marginDepartCodes.length; i++)
		{
			if (i == marginDepartCodes.length - 1)
			{
				marginCodes.append(marginDepartCodes[i]);
			}
			else
			{
				marginCodes.append(marginDepartCodes[i] + ",");
			}
		}
		StringBuilder marginNames = new StringBuilder();
		for (int i = 0; i < marginDepartNames.length; i++)
		{
			if (i == marginDepartNames.length - 1)
			{
				marginNames.append(marginDepartNames[i]);
			}
			else
			{
				marginNames.append(marginDepartNames[i] + ",");
			}
		}

		AppSettings.departInfo[1][0] = marginCodes.toString();
		AppSettings.departInfo[1][1] = marginNames.toString();
		AppSettings.departInfo[1][2] = today;

		StringBuilder optionCodes = new StringBuilder();
		for (int i = 0; i < optionDepartCodes.length; i++)
		{
			if (i == optionDepartCodes.length - 1)
			{
				optionCodes.append(optionDepartCodes[i]);
			}
			else
			{
				optionCodes.append(optionDepartCodes[i] + ",");
			}
		}
		StringBuilder optionNames = new StringBuilder();
		for (int i = 0; i < optionDepartNames.length; i++)
		{
			if (i == optionDepartNames.length - 1)
			{
				optionNames.append(optionDepartNames[i]);
			}
			else
			{
				optionNames.append(optionDepartNames[i] + ",");
			}
		}

		AppSettings.departInfo[2][0] = optionCodes.toString();
		AppSettings.departInfo[2][1] = optionNames.toString();
		AppSettings.departInfo[2][2] = today;

		appSettings.save(AppSettings.ID_DEPART_INFO);
		appSettings.close();

	}

	@Override
	public void handleTimeout(Request2 arg0)
	{
		if (isAdded())
		{
			if (((BaseActivity) getActivity()).getLoadingDialog().isShowing())
			{
				((BaseActivity) getActivity()).getLoadingDialog().dismiss();
			}
			if (getActivity() == ActivityTracker.getInstance().getCurrentActivity())
			{
				showTip(1);
			}
		}

	}

	@Override
	public void netException(Request2 arg0, Exception arg1)
	{
		if (isAdded())
		{

			if (((BaseActivity) getActivity()).getLoadingDialog().isShowing())
			{
				((BaseActivity) getActivity()).getLoadingDialog().dismiss();
			}

			if (getActivity() == ActivityTracker.getInstance().getCurrentActivity())
			{
				showTip(1);
			}
		}
	}

	@Override
	public void onLoginSuccess()
	{
		if (isAdded())
		{
			((BaseActivity) getActivity()).getLoadingDialog().dismiss();
			// 交易菜单据此显示一次登录后的券商提示
			sTradeLoginEnabled = true;

			//行为统计
			if (TradeSession.accountType == 0)
			{
				DzhApplication.getInstance().onMessage("普通交易登陆成功");
			}
			else if (TradeSession.accountType == 1)
			{
				DzhApplication.getInstance().onMessage("两融交易登陆成功");
			}

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("TAB_ID", 1073741824);
			bundle.putString("gotoFlag", gotoFlag);
			bundle.putString("DynaMenu", dynaMenu);
			intent.putExtras(bundle);
			Intent _data = RedirectRouter.resolveIntent(new RedirectServiceData(getActivity(), intent, 2));
			((BaseActivity) getActivity()).startActivity(_data);
			// 清空gotoFlag
			clearGotoFlag();
			clearInputs();
		}
	}

	public void readGotoFlag()
	{
		if (AccountSessionManager.getInstance().getLoginBundle() != null)
		{

			gotoFlag = AccountSessionManager.getInstance().getLoginBundle().getString("gotoFlag");
			AccountSessionManager.getInstance().setLoginBundle((Bundle) null);
		}
	}

	private void clearGotoFlag()
	{
		gotoFlag = null;
		dynaMenu = "";
	}

	@Override
	public void onLoginFailed()
	{
		if (isAdded())
		{
			((BaseActivity) getActivity()).getLoadingDialog().dismiss();
		}
		// 登陆失败时清空密码框并刷新验证码
		passwordEdit.setText("");
		this.refreshVerifyCode();
	}

	@Override
	public void onLoginCancel()
	{
	}

	@Override
	public void onSuccess()
	{
		checkDepartCache();
	}

	@Override
	public void onFailure()
	{
	}

	@Override
	public void onSessionReady()
	{
		if (AppConfig.isSessionFlag())
		{
			if (isAdded())
				((BaseActivity) getActivity()).getLoadingDialog().dismiss();
			if (regionLoader == null)
			{
				regionLoader = new RegionLoader();
			}
			final AsyncLoader loader = regionLoader.loadRegions(getActivity());
			loader.subscribe(new Emitter<RegionInfo>()
			{
				@Override
				public void onResult(RegionInfo result)
				{
					if (result == null)
					{
						showToast("读取营业部列表失败！");
						LoaderRegistry.release(loader);
						return;
					}

					regionData = result;
					if (result.getBranchCount() <= 1)
					{
						if (AccountSessionManager.getInstance().getDefaultDepart() == null)
						{
							AccountSessionManager.getInstance().setDefaultDepart("");
						}
						departCode = AccountSessionManager.getInstance().getDefaultDepart();
						departEdit.setText("证券交易中心");
						departEdit.setClickable(false);
						departEdit.setOnClickListener(null);
					}
					else
					{
						if (AccountSessionManager.getInstance().getDepartMode() == null)
						{
							AccountSessionManager.getInstance().setDepartMode("");
						}

						if (departEdit.getText().toString().equals(""))
						{
							departEdit.setText(null);
							departEdit.setHint("点击选择营业部");
							departEdit.setClickable(true);
						}

					}
					checkDepartCache();

					LoaderRegistry.release(loader);
				}

				@Override
				public void handleResponse(Request2 request, Response2 response)
				{
				}

				@Override
				public void netException(Request2 request, Exception e)
				{
					if (isAdded())
					{
						if (getActivity() == ActivityTracker.getInstance().getCurrentActivity())
						{
							showTip(1);
						}
					}
					LoaderRegistry.release(loader);
				}

				@Override
				public void handleTimeout(Request2 request)
				{
					if (isAdded())
					{
						if (getActivity() == ActivityTracker.getInstance().getCurrentActivity())
						{
							showTip(1);
						}
					}
					LoaderRegistry.release(loader);
				}
			});

		}
		else
		{
			switch (AppConfig.getMarketFlag())
			{
			case 8624:
			case 8671:
			{
				if (AccountSessionManager.getInstance().getDefaultDepart() == null)
				{
					AccountSessionManager.getInstance().setDefaultDepart("");
				}
				departCode = AccountSessionManager.getInstance().getDefaultDepart();
				departEdit.setText("证券交易中心");
				departEdit.setClickable(false);
				departEdit.setOnClickListener(null);
				checkDepartCache();
				break;
			}
			default:
			{
				if (AccountSessionManager.getInstance().getDepartMode() == null)
				{
					sendVerifyRequest();
				}
				else
				{
					checkDepartCache();
				}
				break;
			}
			}
		}
	}

	@Override
	public void onSessionFailed()
	{
		if (isAdded())
		{
			((BaseActivity) getActivity()).getLoadingDialog().dismiss();
			showTip(1);
		}
	}

	/** 显示保持登录选择界面 */
	@SuppressWarnings("deprecation")
	private void showOnlinePopup(int onlineTime)
	{
		View popView = LayoutInflater.from(getActivity()).inflate(R.layout.online_time_set_layout, null);
		isMinuteMode = onlineTime < 24 * 60;

		if (onlinePopup == null)
		{
			onlinePopup = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

			todayLayout = (LinearLayout) popView.findViewById(R.id.ll_today);
			todayText = (TextView) popView.findViewById(R.id.tv_today);
			todayImage = (ImageView) popView.findViewById(R.id.img_today);
			daysLayout = (LinearLayout) popView.findViewById(R.id.ll_days);
			daysText = (TextView) popView.findViewById(R.id.tv_days);
			daysImage = (ImageView) popView.findViewById(R.id.img_days);
			unitText = (TextView) popView.findViewById(R.id.tv_dw);
			minText = (TextView) popView.findViewById(R.id.mintext);
			maxText = (TextView) popView.findViewById(R.id.maxtext);
			onlineSetSeekBar = (SeekBar) popView.findViewById(R.id.online_set_Seekbar);
			onlineTimeValueText = (TextView) popView.findViewById(R.id.timetext);
			onlineConfirmButton = (Button) popView.findViewById(R.id.online_confirm_bt);

			onlineConfirmButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (isMinuteMode)
						TradeLogin.this.onlineTime = Integer.parseInt(onlineTimeValueText.getText().toString());
					else
						TradeLogin.this.onlineTime = Integer.parseInt(onlineTimeValueText.getText().toString()) * 24 * 60;

					refreshOnlineTimeView();
					onlinePopup.dismiss();
				}
			});

			onlinePopup.setFocusable(true);
			onlinePopup.setTouchable(true);
			onlinePopup.setOutsideTouchable(true);
			onlinePopup.setBackgroundDrawable(new ColorDrawable(0xb2000000));

			onlineSetSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
			{
				@Override
				public void onStopTrackingTouch(SeekBar arg0)
				{
				}

				@Override
				public void onStartTrackingTouch(SeekBar arg0)
				{
				}

				@Override
				public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2)
				{
					int m = isMinuteMode ? minMinutes : minDays;
					String value = String.valueOf(m + arg1);
					onlineTimeValueText.setText(value);
				}
			});

			todayLayout.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (!isMinuteMode)
					{
						isMinuteMode = true;
						savedDays = onlineSetSeekBar.getProgress();
						unitText.setText("分钟");
						minText.setText("5");
						maxText.setText(maxMinutes + "");
						todayText.setTextColor(Color.BLACK);
						todayImage.setImageResource(R.drawable.keeplogining_selected);
						daysText.setTextColor(getResources().getColor(R.color.keeplogining_textcolor_unselected));
						daysImage.setImageResource(R.drawable.keeplogining_unselected);
						onlineSetSeekBar.setMax(maxMinutes - minMinutes);
						onlineSetSeekBar.setProgress(savedMinutes);
					}
				}
			});
			daysLayout.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (isMinuteMode)
					{
						isMinuteMode = false;
						savedMinutes = onlineSetSeekBar.getProgress();
						unitText.setText("天");
						minText.setText(minDays + "");
						maxText.setText(maxDays + "");
						daysText.setTextColor(Color.BLACK);
						daysImage.setImageResource(R.drawable.keeplogining_selected);
						todayText.setTextColor(getResources().getColor(R.color.keeplogining_textcolor_unselected));
						todayImage.setImageResource(R.drawable.keeplogining_unselected);
						onlineSetSeekBar.setMax(maxDays - minDays);
						onlineSetSeekBar.setProgress(savedDays);
					}
				}
			});
			if (isMinuteMode)
			{
				unitText.setText("分钟");
				minText.setText("5");
				maxText.setText(maxMinutes + "");
				todayText.setTextColor(Color.BLACK);
				todayImage.setImageResource(R.drawable.keeplogining_selected);
				daysText.setTextColor(getResources().getColor(R.color.keeplogining_textcolor_unselected));
				daysImage.setImageResource(R.drawable.keeplogining_unselected);
				onlineSetSeekBar.setMax(maxMinutes - minMinutes);
				onlineSetSeekBar.setProgress(onlineTime - minMinutes);
			}
			else
			{
				unitText.setText("天");
				minText.setText(minDays + "");
				maxText.setText(maxDays + "");
				daysText.setTextColor(Color.BLACK);
				daysImage.setImageResource(R.drawable.keeplogining_selected);
				todayText.setTextColor(getResources().getColor(R.color.keeplogining_textcolor_unselected));
				todayImage.setImageResource(R.drawable.keeplogining_unselected);
				onlineSetSeekBar.setMax(maxDays - minDays);
				onlineSetSeekBar.setProgress(onlineTime / 24 / 60 - minDays);
			}
		}

		onlinePopup.showAsDropDown(header);
	}

	/** 刷新保持登录时间界面 */
	protected void refreshOnlineTimeView()
	{
		if (onlineTime != AppSettings.tradeOnlineTime)
			saveOnlineTime();
		if (onlineTime != 0)
		{
			onlineTimeCircle.setImageResource(R.drawable.trade_online_selected);
			if (onlineTime >= 1440)
			{
				onlineTimeText.setText(String.valueOf((int) (onlineTime / 24 / 60)) + "天");
			}
			else
			{
				onlineTimeText.setText(String.valueOf((int) (onlineTime)) + "分钟");
			}
			onlineTimeTextLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			onlineTimeCircle.setImageResource(R.drawable.trade_online_not_selected);
			onlineTimeTextLayout.setVisibility(View.GONE);
		}
	}

	/** 保存保持登录时间 */
	private void saveOnlineTime()
	{
		AppSettings appSettings = AppSettings.getInstance();
		AppSettings.tradeOnlineTime = onlineTime;
		appSettings.save(AppSettings.ID_TRADE_ONLINE_TIME);
		appSettings.close();
	}


	@Override
	public void setCurrentScreen(ScreenState state)
	{
		super.setCurrentScreen(state);
		if (isAdded() && state != null)
		{
			header.refresh();
		}
	}

	public EditText getPasswordEdit()
	{
		return passwordEdit;
	}

	public void refreshVerifyCode()
	{
		verifyCodeEdit.setText("");
		new VerifyCodeGenerator();
		verifyCode = VerifyCodeGenerator.generate();
		verifyCodeText.setText(verifyCode);
	}

	class AgreementSpan extends ClickableSpan
	{
		private Context context;

		public AgreementSpan(Context context)
		{
			this.context = context;
		}

		@Override
		public void onClick(View widget)
		{
			showAgreement(null, null, false);
		}

		@Override
		public void updateDrawState(TextPaint ds)
		{
			super.updateDrawState(ds);
			ds.setColor(context.getResources().getColor(R.color.approriateness_blue));
			ds.setUnderlineText(false);
		}
	}
}

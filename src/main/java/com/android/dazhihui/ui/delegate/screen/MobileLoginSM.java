/*
 * Drives a two-step phone login screen: the user asks the server to text a password to an 11-digit
 * number, then submits that number with the password received. Each step builds a QueryResult,
 * wraps it in a Packet inside a TradeRequest, sends it and shows the loading dialog.
 * handleResponse tells the replies apart by comparing the request object with the smsLoginRequest
 * or passwordLoginRequest field. Before either request, ensureLoginData checks for a communication
 * key; if none exists, it checks the session first and resumes the chosen step from its callback.
 * On a successful login the phone and password are saved to AppSettings, and a bundle carrying
 * gotoFlag and xcLoginProcedure is handed to AccountSessionManager before the trade login starts
 * and the screen closes.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.db.AppSettings;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.session.AccountSessionManager;
import com.android.dazhihui.ui.manager.SelfStockCenter;
import com.android.dazhihui.ui.delegate.TradeAccountManager;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.crypto.KeyManager;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;

public class MobileLoginSM  extends BaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback
{
	/**
	 * Both fields are bound in init, and their current text is read again at send and response
	 * time rather than cached.
	 */
	private EditText passwordEdit,phoneEdit;
	private Button loginButton;//登录按钮
	private TextView sendPasswordView;//发送登录密码按钮
	private String sendButtonText;//发送登录密码按钮显示的文字
	/**
	 * Remaining countdown time, lowered by countdownStepMillis on each tick; stopCountdown resets
	 * it to 30 seconds so the next countdown starts full.
	 */
	private int countdownMillis = 30 * 1000;//设置发送密码的倒计时时间
	private int countdownStepMillis = 1 * 1000;//倒计时间隔毫秒数

	private Handler handler;//UI刷新，控制发送密码按钮

	/**
	 * Re-posts itself through handler once per step; stopCountdown and onDestroy remove it.
	 */
	private Runnable countdownTask;//设置发送密码的倒计时任务

	/**
	 * Kept so handleResponse can recognise the reply to the text-password request by reference
	 * identity; replaced on each send.
	 */
	private TradeRequest smsLoginRequest = null;//短信登录
	/**
	 * Forwarded into the login bundle after a successful login; hasGotoFlag records only whether
	 * it was supplied.
	 */
	private String gotoFlag;
	private boolean hasGotoFlag;
	private boolean xcLoginProcedure;
	public static String encryptPwdKey = "encrypt_pwd";

	/**
	 * Two slots, phone at index 0 and password at index 1, filled in init from
	 * AppSettings.mobileLoginInfo.
	 */
	private Object[] cachedLoginInfo;

	//头部控件参数：
	private DzhHeader header;//头部控件
	private String headerTitle;//头部控件标题

	/**
	 * Checks the inputs in order, emptiness first and then phone length, and shows a centred toast
	 * for the first failure. For valid input, sendLoginRequest runs at once only when a key
	 * already exists; otherwise ensureLoginData(1) sends it after the session check succeeds.
	 */
	public void login()
	{
		String userid = phoneEdit.getText().toString();
		String vertifycode = passwordEdit.getText().toString();
		if(userid.length() == 0|| vertifycode.length() == 0)
		{
			Toast toast = Toast.makeText(MobileLoginSM.this, "\u3000\u3000手机号码、通信密码都必须填写。", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		else if(userid.length() != 11)
		{
			Toast toast = Toast.makeText(MobileLoginSM.this, "\u3000\u3000手机号码须为 11 位。", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		else
		{
			Toast toast = Toast.makeText(MobileLoginSM.this, "\u3000\u3000正在验证，请稍候……", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			if(!ensureLoginData(1)) sendLoginRequest();
		}
	}

	/**
	 * Asks for a text password for the number now in phoneEdit, tagged with the current
	 * TradeSession id; the smsLoginRequest branch of handleResponse handles the reply.
	 */
	private void requestSmsPassword()
	{
		String phoneStr = phoneEdit.getText().toString();
		QueryResult result = new QueryResult("13028")
		.put("2002", phoneStr)
		.put("1205", "13")
		.put("1750", TradeSession.getSessionId());

		Packet[] packet = new Packet[]{new Packet(172, result.build())};

		smsLoginRequest = new TradeRequest(packet);
		registRequestListener(smsLoginRequest);
		sendRequest(smsLoginRequest);
		getLoadingDialog().show();//显示进度对话框
	}

	/**
	 * Plays the same identity role as smsLoginRequest, for the login reply.
	 */
	private TradeRequest passwordLoginRequest = null;

	/**
	 * The typed password is also stored as the request's user data, so the success branch saves
	 * exactly the value that was sent even if the field changes while waiting.
	 */
	private void sendLoginRequest()
	{
		String phoneStr = phoneEdit.getText().toString();
		String vertifyCode = passwordEdit.getText().toString();
		QueryResult result = new QueryResult("13016")
		.put("2002", phoneStr)
		.put("2007", vertifyCode)
		.put("1750", TradeSession.getSessionId());		
		Packet[] packet = new Packet[]{new Packet(172, result.build())};

		passwordLoginRequest = new TradeRequest(packet);
		passwordLoginRequest.setUserData(vertifyCode);		
		registRequestListener(passwordLoginRequest);
		sendRequest(passwordLoginRequest);
		getLoadingDialog().show();//显示进度对话框	
	}


	@Override
	public void init(Bundle savedInstanceState) 
	{
		AppSettings.getInstance().close();//Close the database

		Bundle b = this.getIntent().getExtras();
		if(b != null)
		{
			this.gotoFlag = b.getString("gotoFlag");
			this.xcLoginProcedure = b.getBoolean("xcLoginProcedure");	
		}	
		this.hasGotoFlag = (this.gotoFlag != null);		
		setContentView(R.layout.mobilelogin_layout);
		header = (DzhHeader)findViewById(R.id.addTitle);
		header.setup(this,this);
		passwordEdit = (EditText)findViewById(R.id.ml_password);
		phoneEdit = (EditText)findViewById(R.id.ml_phone);
		// Typed numbers can never exceed 11 characters, so the later length checks only have to
		// catch shorter ones.
		phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
		// Enables the login button only while the phone field is non-empty; the password has no
		// watcher, so login catches an empty one. The watcher uses loginButton, which is assigned
		// below but before the restore at the end of init fires it.
		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length() == 0){				
					loginButton.setBackgroundResource(R.drawable.btn_gray_1);
					loginButton.setTextColor(0xff000000);
					loginButton.setEnabled(false);
					
				}else{
					loginButton.setBackgroundResource(R.drawable.btn_blue_blue);
					loginButton.setTextColor(0xffffffff);
					loginButton.setEnabled(true);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {				
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
			
		});
		loginButton= (Button)findViewById(R.id.ml_btn);
		loginButton.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
				if(!isNetworkAvailable()){
					Toast.makeText(getApplicationContext(), "网络不给力请重试！", Toast.LENGTH_LONG).show();
					return;
				}
				login();
				
			}
		});

		sendPasswordView = (TextView)findViewById(R.id.ml_sendpassword);		
		sendPasswordView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(!isNetworkAvailable()){
					Toast.makeText(getApplicationContext(), "网络不给力请重试！", Toast.LENGTH_LONG).show();
					return;
				}
				onSendPasswordClick();				
			}
		});
		sendButtonText = sendPasswordView.getText().toString();
		handler = new Handler();

		countdownTask = new Runnable(){
			@Override
			public void run() {
				// Trace: the first run shows 30 and leaves 29000, and so on until a run shows 1
				// and leaves 0; one step later the next run calls stopCountdown, which restores
				// the button.
				if (countdownMillis > 0) {
					sendPasswordView.setBackgroundResource(R.drawable.btn_gray_gray);
					sendPasswordView.setTextColor(0xffa9a9a9);
					sendPasswordView.setText("请稍候" + countdownMillis / 1000 + "'");
					sendPasswordView.setEnabled(false);
					handler.postDelayed(this, countdownStepMillis);
					countdownMillis -= countdownStepMillis;
				} else {
					stopCountdown();
				}
			}
		};
		// Cleared on every entry to this screen, before the saved phone and password are restored.
		AppSettings.accountTable = null;
		cachedLoginInfo = new Object[2];
		// The saved phone is restored only when it is exactly 11 characters long; setText here
		// fires the watcher, which enables the login button.
		if (AppSettings.mobileLoginInfo != null && AppSettings.mobileLoginInfo.length > 0 && AppSettings.mobileLoginInfo[0].length() == 11) {
			cachedLoginInfo[0] = AppSettings.mobileLoginInfo[0];
			phoneEdit.setText((String)cachedLoginInfo[0]);
			phoneEdit.setFocusable(true);
		}
		if (AppSettings.mobileLoginInfo != null && AppSettings.mobileLoginInfo.length > 0 && AppSettings.mobileLoginInfo[1].length() > 0) {
			cachedLoginInfo[1] = AppSettings.mobileLoginInfo[1];
			passwordEdit.setText((String)cachedLoginInfo[1]);
		}
	}

	/**
	 * Treats the network as available only when ServerConnectionManager has a pending host; no
	 * other connectivity check is made.
	 */
	private boolean isNetworkAvailable() {
		boolean hasNetwork = true;
		ServerConnectionManager man = ServerConnectionManager.getInstance();
		
		if(man.getPendingHost()==null)
		{
			hasNetwork =false;
		}
		
		return hasNetwork;
	}

	/**
	 * 开始发送密码的倒计时
	 */
	public void startCountdown()
	{
		// Posting with zero delay runs the first tick, which disables the button, on the handler's
		// looper rather than inline.
		this.handler.postDelayed(this.countdownTask, 0);
	}

	/**
	 * 停止发送密码的倒计时
	 */
	public void stopCountdown()
	{
		// Removing the callback before the reset stops a tick that is already queued from
		// continuing the old countdown.
		this.handler.removeCallbacks(this.countdownTask);
		this.countdownMillis = 30 * 1000;
		//设置发送密码按钮的UI
		sendPasswordView.setBackgroundResource(R.drawable.btn_white_white);
		sendPasswordView.setTextColor(0xff404a7d);
		sendPasswordView.setText(sendButtonText);
		sendPasswordView.setEnabled(true);
	}

	/**
	 * 单击发送密码的按钮
	 */
	public void onSendPasswordClick() 
	{
		// Only the phone is validated here, because requesting a text needs no password.
		String phoneStr = phoneEdit.getText().toString();
		if (phoneStr.length() == 0) {
			Toast.makeText(this, "\u3000\u3000手机号码必须填写。", Toast.LENGTH_LONG).show();
		}
		else if (phoneStr.length() != 11)
		{
			Toast.makeText(this, "\u3000\u3000手机号码须为 11 位。", Toast.LENGTH_LONG).show();
		}
		else if(!ensureLoginData(0))
		{
			startCountdown();
			requestSmsPassword();
		}
	}

	/**
	 * 通信密钥不存在时重新获取，获取成功后按type继续请求；密钥不存在时返回true
	 */
	private boolean ensureLoginData(final int type)
	{
		// In onSuccess, type 0 resumes the text-password step and type 1 the login step; onCancel
		// only dismisses the dialog.
		if(KeyManager.getKey() == null)//未获取到通信密钥
		{
			getLoadingDialog().show();
			TradeAccountManager.getInstance().checkSession(new TradeAccountManager.TradeDataCallback()
			{
				@Override
				public void onSuccess() 
				{
					if(type == 0)
					{
						startCountdown();
						requestSmsPassword();
					}
					else if(type == 1)
					{
						sendLoginRequest();
					}					
					getLoadingDialog().dismiss();
				}

				@Override
				public void onCancel()
				{
					getLoadingDialog().dismiss();
				}
			}, false);

		}
		// The key is read again after checkSession is called, and callers proceed on their own
		// only when this returns false.
		return KeyManager.getKey() == null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back closes the screen; returning false leaves the event unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
		}
		return false;
	}

	@Override
	public void handleResponse(Request2 request, Response2 response) {
		
		// Every reply, whatever its request, first notifies the session manager and hides the
		// loading dialog.
		AccountSessionManager.getInstance().onResponseReceived();
		getLoadingDialog().dismiss();//取消进度对话框显示
		if (request == this.smsLoginRequest) {
	        Packet p = ((TradeResponse)response).getPacket();
	        if(Packet.showFailToastIfNull(p, this))
	        {
	          QueryResult qr = QueryResult.parse(p.getData());
	          // A failed reply clears TradeSession's login result and shows the server message. A
	          // successful one saves the phone with an empty password, which init then declines to
	          // restore.
	          if(!qr.isSuccess()) {
	            TradeSession.setLoginResult((QueryResult)null);
	            Toast.makeText(this, qr.getMessage(), Toast.LENGTH_LONG).show();
	          } else {
	            AppSettings s = AppSettings.getInstance();

	            String userid = this.phoneEdit.getText().toString();
	            // The saved array is recreated when missing or shorter than two slots, so both
	            // indexes below can be written.
	            if ((AppSettings.mobileLoginInfo == null) || (AppSettings.mobileLoginInfo.length < 2)) {
	              AppSettings.mobileLoginInfo = new String[2];
	            }
	            AppSettings.mobileLoginInfo[0] = userid;
	            AppSettings.mobileLoginInfo[1] = "";
	            s.save(43);
	            Toast.makeText(this, "短信已发送,请查收密钥。", Toast.LENGTH_LONG).show();        	
	          }
	        }
	      }
		 else if(request == this.passwordLoginRequest)
		 {
			 Packet p = ((TradeResponse)response).getPacket();
			 if (Packet.showFailToastIfNull(p, this)) {
				 	QueryResult qr = QueryResult.parse(p.getData());
					if(!qr.isSuccess()) {
					  TradeSession.setLoginResult((QueryResult)null);
					  showMessage("验证失败！");
					} else { 
					  // The password comes from the user data set in sendLoginRequest, not from
					  // the field.
					  String rrpwd = (String)request.getUserData();
					  String userid = phoneEdit.getText().toString();			          
					  AppSettings s = AppSettings.getInstance();
					  if ((AppSettings.mobileLoginInfo == null) || (AppSettings.mobileLoginInfo.length < 2)) {
						  AppSettings.mobileLoginInfo = new String[2];
					  }
					  	AppSettings.mobileLoginInfo[0] = userid;
					  	AppSettings.mobileLoginInfo[1] = rrpwd;
					  	s.save(43);
					  	
					  	Bundle b = new Bundle();
					    // accobool false and the flags read from init's extras reach the login
					    // started next through AccountSessionManager.
					    b.putBoolean("accobool", false);

					    if (this.gotoFlag != null) {
					      b.putString("gotoFlag", this.gotoFlag);
					    }
					    b.putBoolean("xcLoginProcedure", this.xcLoginProcedure);
					    
					    TradeLogin.sNeedAccountReload = false;
					    AccountSessionManager.getInstance().setLoginBundle(b);
					    TradeSession.startLogin((Context)this, 0);
					    SelfStockCenter.getInstance().getSelfStockManager().autoSyncSelectedStks_3003_Union();
					    
					    // The screen closes right after starting the trade login and the
					    // selected-stock sync.
					    finish();
					  }
					}
				 
		 }
	}

	/**
	 * Maps 0, 1 and 2 to centred toasts for missing data, timeout and connection error; any other
	 * value shows nothing.
	 */
	public void showFailedToast(int failedType)
	{
		Toast toast;
		switch(failedType)
		{
		case 0:
			toast = Toast.makeText(MobileLoginSM.this, "未从服务器上取到数据请重试！", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			break;
		case 1:
			toast = Toast.makeText(MobileLoginSM.this, "  网络连接超时请重试......", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			break;
		case 2:
			toast = Toast.makeText(MobileLoginSM.this, "  网络连接异常请重试......", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			break;
		}
	}

	@Override
	public void netException(Request2 request, Exception e)
	{
		// A toast appears only while the loading dialog is showing, so a failure that arrives
		// after the dialog was dismissed stays silent.
		if(getLoadingDialog().isShowing())
		{
			showFailedToast(2);
			getLoadingDialog().dismiss();//取消进度对话框显示
		}
	}

	@Override
	public void handleTimeout(Request2 request)
	{
		// Follows the same rule as netException, with the timeout message.
		if(getLoadingDialog().isShowing())
		{
			showFailedToast(1);
			getLoadingDialog().dismiss();//取消进度对话框显示
		}
	}

	protected void afterCreate()
	{
	}

	@Override
	protected void onDestroy()
	{
		// Removing the queued tick keeps the countdown from touching views after the activity is
		// destroyed.
		handler.removeCallbacks(countdownTask);
		super.onDestroy();
	}

	@Override
	protected void applyTheme(ScreenState state) {
		super.applyTheme(state);
		
		header.refresh();
	}	


	/**头部点击事件*/
	@Override
	public boolean onHeaderButtonClick(View view) {
		// Header buttons carry an Integer tag; tag 0 closes the screen and other tags are ignored,
		// and false is returned either way.
		int id = (Integer)view.getTag();
		switch (id) 
		{
		case 0:

			finish();
			break;

		default:
			break;
		}
		return false;
	}

	/**头部设置*/
	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		//头部标题设置
		headerTitle = AppConfig.getQsName();//券商简称
		// The broker short name is the default title, replaced by the app display name when the
		// market flag equals this value.
		if(AppConfig.getMarketFlag()==8684)
			headerTitle = AppConfig.getAppDisplayName();//应用展示名称
		config.style = 40;
		config.title = headerTitle;//标题
		config.listener = this;//回调
	}

	/**传出控件对象*/
	@Override
	public void setHeader(DzhHeader header) {
		// Replaces the header bound in init with the one the header widget hands back; applyTheme
		// refreshes whichever one is stored.
		this.header = header;
	}

}

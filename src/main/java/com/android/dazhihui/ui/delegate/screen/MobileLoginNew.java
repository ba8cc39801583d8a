/*
 * Drives a phone-number login screen for the trading module: the user enters an 11-digit phone
 * number, solves an on-screen image code, requests an SMS key and then logs in with that key as
 * the communication password. Button clicks pass a network check first. onGetCodeClick then starts
 * a 30-second button lockout and sends packet 15, while attemptLogin validates the fields and
 * sendLoginRequest sends a packet-13 handshake carrying a fresh random session key. handleResponse
 * tells the two replies apart by comparing the request with the smsRequest and loginRequest
 * fields. The session key must survive until the login reply arrives, because it feeds the AES key
 * derivation; on success the phone and password are saved to AppSettings, the trade session starts
 * and the screen closes.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.db.AppSettings;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.ui.session.AccountSessionManager;
import com.android.dazhihui.ui.manager.SelfStockCenter;
import com.android.dazhihui.ui.delegate.model.AesCipher;
import com.android.dazhihui.ui.delegate.model.DataBuffer;
import com.android.dazhihui.ui.delegate.model.HashUtil;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.RandomCodeView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;

//移动新登录界面
public class MobileLoginNew extends BaseActivity implements DzhHeader.OnHeaderItemListener,DzhHeader.HeaderCallback{
	private DzhHeader header;
	private String headerTitle;//标题
	private EditText phoneEdit;//手机号码
	private EditText randomCodeEdit;//图形验证码
	private EditText passwordEdit;//通信密码
	private Button getCodeButton;//获取密钥
	private TextView tipView;
	private TextView hintView;
	private Button loginButton;//登录
	
	/**
	 * Holds the last SMS request; handleResponse matches replies against it by identity, so a new
	 * send replaces the one whose answer is awaited.
	 */
	private TradeRequest smsRequest = null;  
    /**
     * Remaining lockout time, counted down by countdownRunnable in countdownStepMillis steps and
     * restored to 30000 by resetCountdown.
     */
    private int countdownMillis = 30000;
    private int countdownStepMillis = 1000;
    /**
     * Original button caption, captured in initData so resetCountdown can restore it after the
     * countdown text.
     */
    private String getCodeButtonText;
    private Handler handler;
    private Runnable countdownRunnable;
    /**
     * Two slots filled from AppSettings.mobileLoginInfo: phone at index 0, password at index 1;
     * either stays null when the stored value is not accepted.
     */
    private Object[] cachedInfo;
    
    private TradeRequest loginRequest = null; 
	/**
	 * Random 16 bytes made per login attempt; the login reply handler mixes them into the AES key,
	 * so they must not change between send and reply.
	 */
	private byte[] sessionKey;
	private RandomCodeView randomCodeView;
	
	// 初始化
	@Override
	public void init(Bundle savedInstanceState) {
		// Views must be looked up before initData and initListeners use them, hence this order.
		setContentView(R.layout.mobilelogin_layout_new);
		initViews();
		initData();
		initListeners();
	}
	
	// 初始化控价
	private void initViews() {
		header = (DzhHeader) findViewById(R.id.addTitle);
		phoneEdit = (EditText) findViewById(R.id.et_phone_num);
		randomCodeEdit = (EditText) findViewById(R.id.et_randomcode);
		randomCodeView = (RandomCodeView) findViewById(R.id.randomcodeview);
		passwordEdit = (EditText) findViewById(R.id.et_password);
		getCodeButton = (Button) findViewById(R.id.btn_getyzm);
		tipView = (TextView) findViewById(R.id.tv_tip);
		loginButton = (Button) findViewById(R.id.btn);
		hintView = (TextView) findViewById(R.id.tv_hint);
	}

	// 初始化数据
	private void initData() {
		AppSettings.getInstance().close();
		
		header.setup(this, this);
		// Caps typed input at 11 characters, matching the length checks in attemptLogin and
		// onGetCodeClick.
		phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
		
		cachedInfo=new Object[2];
		
		// Prefills the phone only when the stored number has exactly 11 characters.
		if (AppSettings.mobileLoginInfo != null && AppSettings.mobileLoginInfo.length > 0 && AppSettings.mobileLoginInfo[0].length() == 11) {
			cachedInfo[0] = AppSettings.mobileLoginInfo[0];
			phoneEdit.setText((String)cachedInfo[0]);
			phoneEdit.setFocusable(true);
		}
		if (AppSettings.mobileLoginInfo != null && AppSettings.mobileLoginInfo.length > 0 && AppSettings.mobileLoginInfo[1].length() > 0) {
			cachedInfo[1] = AppSettings.mobileLoginInfo[1];
			passwordEdit.setText((String)cachedInfo[1]);
		}
		
		getCodeButtonText = getCodeButton.getText().toString();
		handler= new Handler();
			
		countdownRunnable = new Runnable() {

			@Override
			public void run() {
				// Each run shows the remaining whole seconds, reposts itself one step later, then
				// subtracts the step: with 30000 and 1000 the button reads 30, 29 … 1, and the
				// 31st run finds 0 and resets.
				if (countdownMillis > 0) {
					getCodeButton.setBackgroundResource(R.drawable.frame_dark_style);
					getCodeButton.setTextColor(0xffa9a9a9);
					getCodeButton.setText("请稍候" + countdownMillis/1000 + "'");
					getCodeButton.setEnabled(false);
					handler.postDelayed(this, countdownStepMillis);
					countdownMillis -= countdownStepMillis;
				} else {
					resetCountdown();
				}
			}
			
		};
		// The extra notice views are shown only for two specific market flags.
		if (AppConfig.getMarketFlag() == 8662) {
			tipView.setVisibility(View.VISIBLE);
		}
		if (AppConfig.getMarketFlag() == 8624) {
			hintView.setVisibility(View.VISIBLE);
		}
		
	}

	// 初始化监听
	private void initListeners() {
		phoneEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The login button only looks active once 11 characters are present; it stays
				// clickable either way, and attemptLogin does the real check.
				if(s.length()<11){
					loginButton.setBackgroundResource(R.drawable.btn_gray_1);
					loginButton.setTextColor(Color.BLACK);
				}else{
					loginButton.setBackgroundResource(R.drawable.btn_blue_blue);
					loginButton.setTextColor(Color.WHITE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		randomCodeEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Highlights the get-key button while the typed image code matches; the same check
				// runs again when the image code itself is regenerated.
				if (isRandomCodeCorrect()){
					getCodeButton.setTextColor(0xfff87f50);
				}else{
					getCodeButton.setTextColor(0xffa9a9a9);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		
		getCodeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both buttons stop with a toast when ServerConnectionManager has no pending host.
				if(!isNetworkConnected()){
					showToast("网络不给力请重试！");
					return;
				}
				onGetCodeClick();
			}
		});
		
		loginButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the keyboard first, whether or not the login goes ahead.
				InputMethodManager keyboardHideManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			    keyboardHideManager.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
			    if(!isNetworkConnected()){
			    	showToast("网络不给力请重试！");
			    	return;
			    }
				attemptLogin();
		   }
		});
		
		randomCodeView.setRandomCodeChanged(new RandomCodeView.RandomCodeChangedListener() {
			
			@Override
			public void onRandomCodeChanged() {
				if (isRandomCodeCorrect()){
					getCodeButton.setTextColor(0xfff87f50);
				}else{
					getCodeButton.setTextColor(0xffa9a9a9);
				}
			}
		});	
	}
	
	// 登录操作
	public void attemptLogin(){
			String phones = phoneEdit.getText().toString();
			String password = passwordEdit.getText().toString();
			// Checks run in order and only the first failure is reported; a wrong image code also
			// draws a new image, so the user must solve a fresh one.
			if (phones.length() == 0 || password.length() == 0) {
				showToast("　　手机号码、通信密码都必须填写。");
			}else if (phones.length() != 11) {
				showToast("　　手机号码须为 11 位。");
			}else if(!isRandomCodeCorrect()){
				showToast("　　图形验证码填写不正确。");
				randomCodeView.refresh();
			}else{
				showToast("　　正在验证，请稍候……");
				sendLoginRequest();
				return;
			}
		}
	
	 // 发送短信请求
    private void sendSmsRequest() {
    	 // Builds a 13028 query with the phone under field 2002 and the current trade session id
    	 // under 1750, wraps it as packet 15, registers this screen as listener and sends it.
    	 String phones = phoneEdit.getText().toString();
    	 QueryResult query = new QueryResult("13028")
             .put("2002", phones);
    	 query.put("1205", "13");
    	 query.put("1750", TradeSession.getSessionId());
    	 Packet[] packets = new Packet[1];
    	 packets[0] = new Packet(15, query.build());
    	 smsRequest = new TradeRequest(packets);
    	 registRequestListener(smsRequest);
    	 sendRequest(smsRequest);
    	 getLoadingDialog().show();
    }
    
    /**
	 * 检测网络
	 */
    private boolean isNetworkConnected(){
    	boolean flag;
    	// Treats a non-null pending host as connected; no reachability probe is made.
    	if(ServerConnectionManager.getInstance().getPendingHost() != null){
    		flag = true;
    	}else{
    		flag = false;
    	}
    	return flag;
    }
    
  //30秒计时
    public void startCountdown() {
		// A zero delay runs the first tick on the next handler pass, so the button locks right
		// away.
		handler.postDelayed(countdownRunnable, 0);
	}

	public void resetCountdown() {
		// Removing callbacks first stops a pending tick from locking the button again after the
		// reset.
		handler.removeCallbacks(countdownRunnable);
		countdownMillis = 30000;
		getCodeButton.setBackgroundResource(R.drawable.frame_style);
		// Text colour follows the image-code check, so the button reads as active only when a key
		// can be requested.
		if(isRandomCodeCorrect()){
			getCodeButton.setTextColor(0xfff87f50);
		}else{
			getCodeButton.setTextColor(0xffa9a9a9);
		}
		getCodeButton.setText(getCodeButtonText);
		getCodeButton.setEnabled(true);
	}
	
	/**
	 * Little-endian split: byte 0 holds the lowest 8 bits, so 0x01020304 gives {4,3,2,1}.
	 */
	public byte[] intToBytes(int num) { 
         byte[] bytes = new byte[4];
        	 
         bytes[0] = (byte)(0xff&num);
         bytes[1] = (byte)((0xff00 & num)>>8);
         bytes[2] = (byte)((0xff0000 & num)>>16);
         bytes[3] = (byte)((0xff000000 & num)>>24);

        return bytes; 
    }
	
	public static int bytesToInt(byte[] bytes){
		// Inverse of intToBytes; masking each term drops the sign extension of negative bytes, so
		// {4,3,2,1} yields 0x01020304.
		return (bytes[0]&0xff)|((bytes[1]<<8)&0xff00)|((bytes[2]<<16)&0xff0000)|((bytes[3]<<24)&0xff000000);
	}
	
	// 获取短信密钥
	public void onGetCodeClick() {
		String phoneNum = phoneEdit.getText().toString();
		// Does nothing unless the phone has 11 characters and the image code is non-empty and
		// matches; the countdown starts before the request is sent.
		if(phoneNum.length() != 0 && phoneNum.length() == 11){
			String userName = randomCodeEdit.getText().toString();
            if(userName.length() != 0){
            	if(isRandomCodeCorrect()){
                	startCountdown();
                	sendSmsRequest();
                }
            }
		}
	}
	
	// 登录交易请求
	private void sendLoginRequest(){
		// Ends any current trade session before a new handshake starts.
		TradeSession.logout();
		sessionKey = Packet.randomBytes(16);
		DataBuffer request = new DataBuffer();
		// Handshake body in order: broker flag padded to 20 bytes, an int 0, the phone padded to
		// 20 bytes, the 16-byte session key, then the key seed int.
		request.writeBytes(Packet.encodeKeyPadded(AppConfig.getQsFlag(), 20));
		request.writeInt(0);
		request.writeBytes(Packet.encodeKeyPadded(phoneEdit.getText().toString(), 20));
		request.writeBytes(sessionKey);
		int keySeed = Packet.getKeyType();
		// Value sent if the conversion below throws.
		int iKey = 2139062143;
		 try{
				// 字节中不允许出现 0
				byte[] bytes = intToBytes(keySeed);
			 // Any zero byte in the seed becomes 1: a seed of 256 splits to {0,1,0,0}, turns into
			 // {1,1,1,1} and is sent as 0x01010101 (16843009).
			 for(int i=0; i<bytes.length; i++){
					if(bytes[i] == 0){
						bytes[i]=1;
					}
				}
					iKey = bytesToInt(bytes);
		  } catch (Exception e) {
		         
	      }
		 request.writeInt(iKey);
		 Packet[] packets = new Packet[1];
		 // loginRequest is kept so handleResponse can tell this reply apart from the SMS one.
		 packets[0] = new Packet(13, request.toByteArray());
		 loginRequest = new TradeRequest(packets);
		 registRequestListener(loginRequest);
		 sendRequest(loginRequest);
		 getLoadingDialog().show();
	}
	
	// 退出键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen; every key event reports false, leaving it unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		}
		return false;
	}
	
	// 处理请求响应
	@Override
	public void handleResponse(Request2 request, Response2 response) {
		// The dialog is dismissed for any reply, including one matching neither request field.
		getLoadingDialog().dismiss();
		if (request == smsRequest) {
			Packet tr = ((TradeResponse)response).getPacket();
			// A null packet gets a failure toast and leaves the screen as it is.
			if (Packet.showFailToastIfNull(tr, this)) {
				QueryResult result = QueryResult.parse(tr.getData());
				if (result.isSuccess()) {
					//短信发送成功
					AppSettings settings = AppSettings.getInstance();
					String phones = phoneEdit.getText().toString();
					// The array is replaced when missing or shorter than two slots, so both
					// indexes can be written.
					if (AppSettings.mobileLoginInfo == null || AppSettings.mobileLoginInfo.length < 2) {
						AppSettings.mobileLoginInfo = new String[2];
					}
					AppSettings.mobileLoginInfo[0] = phones;
					// An empty password slot is not prefilled by initData on the next visit, since
					// its check needs a length above 0.
					AppSettings.mobileLoginInfo[1] = "";
					settings.save(43);
					// The old credential is dropped: the phone login has ended until the new key logs in.
					AppSettings.loginState = 0;
					settings.save(AppSettings.ID_LOGIN_STATE);
					Toast.makeText(this, "短信已发送,请查收密钥。", Toast.LENGTH_LONG).show();
				}else{
					// A rejected SMS request clears the stored trade login result before the
					// server message is shown.
					TradeSession.setLoginResult((QueryResult)null);
					Toast.makeText(this, result.getMessage(), Toast.LENGTH_LONG).show();
					return;
				}
				return;
			}
		}
		if(request == loginRequest){
			Packet tr = ((TradeResponse)response).getPacket();
			if (Packet.showFailToastIfNull(tr, this)) {
				DataBuffer responseBuffer = new DataBuffer(tr.getData());
				// Reply layout: a boolean ack, two 16-byte blocks and a sequence number, read in
				// that order.
				boolean isAck = responseBuffer.readBoolean();
				byte[] key1 = responseBuffer.readBytes(16);
				byte[] key2 = responseBuffer.readBytes(16);
				int sequenceNumber = responseBuffer.readInt();
				if (isAck) {
					// The AES key is the digest of key1, the typed password bytes (platform
					// default charset) and the session key sent earlier; decrypting key2 with it
					// must give back key1, and a mismatch is reported as a wrong key.
					byte[] cPassword = passwordEdit.getText().toString().getBytes();
					byte[] tmp=new byte[key1.length + cPassword.length + sessionKey.length];
					System.arraycopy(key1, 0, tmp, 0, key1.length);
					System.arraycopy(cPassword, 0, tmp, key1.length, cPassword.length);
					System.arraycopy(sessionKey, 0, tmp, key1.length + cPassword.length, sessionKey.length);
					byte[] aesKey = HashUtil.digest(tmp);
					byte[] result = AesCipher.decrypt(key2, aesKey);
					if (!Packet.bytesEqual(key1, result)) {
						Toast toast = Toast.makeText(this, "　　验证码错误。", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER,0,0);
						toast.show();
					}else{
					// 请求成功
						Packet.initSession(aesKey, sequenceNumber);
						
						String phones = phoneEdit.getText().toString();
						String password = passwordEdit.getText().toString();
						AppSettings settings = AppSettings.getInstance();
						if (AppSettings.mobileLoginInfo == null|| AppSettings.mobileLoginInfo.length < 2) {
							AppSettings.mobileLoginInfo = new String[2];
						}
						AppSettings.mobileLoginInfo[0] = phones;
						// Unlike the SMS path, the password is stored here, so initData prefills
						// it next time.
						AppSettings.mobileLoginInfo[1] = password;
						settings.save(43);
						AppSettings.loginState = 1;
						settings.save(AppSettings.ID_LOGIN_STATE);
						
						TradeLogin.viewedFlag = false;
						TradeSession.startLogin(this,0);
						// 登陆后查询自选股  
						if (AppConfig.isAltSelfStockMode()) {
							ServerConnectionManager.getInstance().sendPassQuery();
						} else {
							//登录后本地去查询自选股3003
							SelfStockCenter.getInstance().getSelfStockManager().autoSyncSelectedStks_3003_Union();
						}
						finish();
					 }
				}else{
					Toast toast = Toast.makeText(this, "　　验证失败。", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER,0,0);
					toast.show();
					return;
				}
			}
		}
	}

	// 屏蔽页面软件盘
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		 // While a view has focus, a touch hides the keyboard and returns the hide result instead
		 // of passing the event on; with nothing focused the base class handles it.
		 if (getCurrentFocus() != null) {      
	            return ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
	                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
	                            0);
	        }      
	        return super.onTouchEvent(event);	
	}

	// 请求后台操作返回错误
	public void showErrorToast(int error) {
        Toast errorToast;
        // 0 means no data, 1 timeout and 2 connection error; other codes show nothing.
        switch (error) {
        case 0:
        	errorToast = Toast.makeText(this, "未从服务器上取到数据请重试！", Toast.LENGTH_SHORT);
			errorToast.setGravity(Gravity.CENTER, 0, 0);
            errorToast.show();
            break;
        case 1:
            errorToast = Toast.makeText(this, "  网络连接超时请重试......", Toast.LENGTH_SHORT);
            errorToast.setGravity(Gravity.CENTER, 0, 0);
            errorToast.show();
            break;
        case 2:
            errorToast = Toast.makeText(this, "  网络连接异常请重试......", Toast.LENGTH_SHORT);
            errorToast.setGravity(Gravity.CENTER, 0, 0);
            errorToast.show();
            break;
        
        default:
            break;
        }
    }
	
	// 网络异常处理
	@Override
	public void netException(Request2 request, Exception e) {
		// Only a login request resets the account session; the error toast appears only while the
		// loading dialog is up, and dismissing it afterwards keeps a second callback silent.
		if(request == loginRequest){
			AccountSessionManager.getInstance().resetSession();
		}
		if (getLoadingDialog().isShowing()) {
            showErrorToast(2);
            getLoadingDialog().dismiss();
        }
	}
	
	// 网络连接超时
	@Override
	public void handleTimeout(Request2 request) {
		// Same pattern as netException, with the timeout message.
		if(request == loginRequest){
			AccountSessionManager.getInstance().resetSession();
		}
		if (getLoadingDialog().isShowing()) {
            showErrorToast(1);
            getLoadingDialog().dismiss();
        }
	}
	
	// 判断验证码正确
	private boolean isRandomCodeCorrect(){
		String userImgCode = randomCodeEdit.getText().toString();
        String rightImgCode = randomCodeView.getRandomCode();
        // Case-insensitive match; an empty entry never counts as correct.
        if(userImgCode.length() != 0 && userImgCode.toUpperCase().equals(rightImgCode.toUpperCase())){
        	return true;
        }else{
        	return false;
        }
	}
	
	// 标题事件点击
	@Override
	public boolean onHeaderButtonClick(View item) {
		// Tag 0 closes the screen; other tags are ignored, and the click is always reported as
		// unhandled.
		int id = (Integer)item.getTag();
    	switch (id) {
		case 0:
			finish();
			break;
		}
		return false;
	}
	
	@Override
	public void setHeader(DzhHeader dzhHeader) {
		
	}
	
	@Override
	public void configureHeader(Context arg0, final DzhHeader.HeaderConfig headerConfig) {
		headerTitle = AppConfig.getQsName();
		// The title comes from AppConfig.getQsName, and the listener set here routes header clicks
		// to onHeaderButtonClick.
		headerConfig.style = 40;
        headerConfig.title = headerTitle;
        headerConfig.listener = this;
	}
	
	@Override
	protected void onDestroy() {
		// Stops pending countdown ticks so they no longer touch the button once the activity is
		// destroyed.
		handler.removeCallbacks(countdownRunnable);
		super.onDestroy();
	}
	
	protected void onInit() {
		
	}
	
	// 界面状态变化时刷新标题栏
	@Override
	protected void applyTheme(ScreenState newState) {
		super.applyTheme(newState);
		// The header redraws so it matches the new screen state.
		header.refresh();
	}
	
}

/*
 * Lets the user pick one of the configured server hosts. On opening, and on each press of the test
 * button, it opens one connection per host, times how long each takes to accept, and shows that
 * time or a no-response text on its row. Tapping another row connects the main login to that host,
 * logging out of trade first if a trade session is active and the user confirms. Results reach the
 * list as messages to the handler, which alone updates rows, the selection mark and the IP labels.
 * A broadcast receiver keeps the network-type label current while the screen lives.
 */
package com.android.dazhihui.ui.screen.stock;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.network.NetworkConnection;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.net.PacketRequest;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.RequestListener;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.ui.delegate.TradeAccountManager;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.NoScrollListView;
import com.android.dazhihui.ui.widget.ProgressDialog;
import com.android.dazhihui.ui.widget.ToastMaker;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PermissionHelper;
import com.android.dazhihui.R;

import java.util.List;

public class SelectHostScreen extends BaseActivity implements RequestListener, DzhHeader.HeaderCallback {
	
	private SelectHostScreen.HostAdapter adapter;
	private Button testButton;
	private NoScrollListView hostList;
	/**
	 * Indexed like connectors and the host list from copyServerHosts, and reallocated at the start
	 * of each test round.
	 */
	private long[] startTimes;
	private String[] speedResults;
	private String[] hosts;
	private String[] hostLabels;
	/**
	 * Stays -1 until a host matches the recorded current host; while it is -1, no row shows the
	 * state icon.
	 */
	private int selectedIndex = -1;
	private Dialog progressDialog;
	/**
	 * Counts the speed-test requests of the current round that got a response, timeout or
	 * exception; zero means no round is running, which is the only time measureSpeeds starts one.
	 */
	private int responseCount;
	/**
	 * Created on the first test round, one per host, and reused by later rounds.
	 */
	NetworkConnection[] connectors;
	/**
	 * Connection used only for switching host, created on the first tap and reused.
	 */
	NetworkConnection connector;
	private TextView netTypeText;
	private TextView marketIpText;
	private TextView tradeIpText;
	private DzhHeader header;
	private ServerConnectionManager config;
	/**
	 * When false, every row shows noResponseText instead of its measured speed.
	 */
	private boolean networkOk = true;
	private final String noResponseText = "站点未响应";

	/**
	 * Message 1 carries "index,text" for one row's speed, message 2 refreshes the selection mark,
	 * and message 3 redisplays the saved market and trade IPs.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// For example "2,35ms" splits into index 2 and text "35ms", which is written to
				// the third row.
				String[] strs = ((String) msg.obj).split(",");
				SelectHostScreen.this.adapter.updateSpeed(Integer.valueOf(strs[0]), strs[1]);
				break;
			case 2:
				// The selection is recomputed first because the connect callback has just changed
				// the recorded current host.
				updateSelectedIndex();
				SelectHostScreen.this.adapter.notifyDataSetChanged();
				break;
			case 3:
				showSavedIps();
				break;
			}
		}
	};
	
	private BroadcastReceiver networkReceiver = null;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.select_host_activity);
		testButton = ((Button)findViewById(R.id.btn_test));
		hostList = ((NoScrollListView)findViewById(R.id.listView));
		header = ((DzhHeader)findViewById(R.id.customHeader));
		this.header.setup(this, this);
		netTypeText = ((TextView)findViewById(R.id.tvCurNetType));
		marketIpText = ((TextView)findViewById(R.id.tvMarketIp));
		tradeIpText = ((TextView)findViewById(R.id.tvTradeIp));
		this.testButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SelectHostScreen.this.refreshNetwork();
			}
		});
		
		// initData must come first, because refreshNetwork uses the adapter, progress dialog and
		// config that it creates.
		initData();
		refreshNetwork();
		showSavedIps();
		IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		networkReceiver = new BroadcastReceiver() {

		      public void onReceive(Context context, Intent intent) {
		          ConnectivityManager manager = (ConnectivityManager)context.getSystemService("connectivity");
		          // Types 0 and 1 are the mobile and Wi-Fi networks; if either is connected, the
		          // label is refreshed, otherwise it shows that there is no network.
		          NetworkInfo mobNetInfo = manager.getNetworkInfo(0);
		          NetworkInfo wifiNetInfo = manager.getNetworkInfo(1);
		          if ((mobNetInfo != null && mobNetInfo.isConnected()) || (wifiNetInfo != null && wifiNetInfo.isConnected())){
		        	  SelectHostScreen.this.updateNetType();
		          }else{
		        	  //无网络
		        	  SelectHostScreen.this.netTypeText.setText("无网络");
		          }
		      }
		  };
		  // Unregistered in onDestroy.
		  registerReceiver(networkReceiver, filter);
		  
		  //列表点击事件
		  this.hostList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
				if (!NetworkManager.getInstance().isNetworkAvailable()) {
					ToastMaker.showToast(SelectHostScreen.this, "请检查您的网络");
					return;
				}
				
				// Tapping the already-selected row does nothing; with a logged-in trade session
				// the switch needs confirmation first.
				if (selectedIndex != position) {
					if (TradeSession.isLoggedIn()) {
						confirmSwitchHost(position);
					}else {
						connectHost(hosts[position]);
					}
				}
				
			}
		});
		
	}
	
	/**
	 * The trade label shows the pending host from the connection manager, and both values are
	 * masked before display.
	 */
	private void showSavedIps() {
		String marketIp = ServerConnectionManager.getInstance().getServerIp();
		String tradeIp = ServerConnectionManager.getInstance().getPendingHost();
		this.marketIpText.setText(maskIp(marketIp));
		this.tradeIpText.setText(maskIp(tradeIp));
	}
	
	private void resetIpDisplay() {
		this.marketIpText.setText("--");
		this.tradeIpText.setText("--");
	}
	
	private String maskIp(String ip) {
		if (TextUtils.isEmpty(ip)) {
			return "--";
		}else {
			String[] ips = ip.split(":")[0].split("\\.");
			return "***.**" + "." + ips[2] + "." + ips[3];
		}
	}


	/**
	 * With no network, it only marks rows as unresponsive and skips the test; otherwise it
	 * refreshes the selection, starts a round and updates the label.
	 */
	private void refreshNetwork() {
		if (!NetworkManager.getInstance().isNetworkAvailable()) {
			this.networkOk = false;
			this.adapter.notifyDataSetChanged();
			this.netTypeText.setText("无网络");
		}else {
			updateSelectedIndex();
			this.networkOk = true;
			measureSpeeds();
			updateNetType();
		}
	}
	
	/**
	 * Wi-Fi needs no permission; the carrier label needs READ_PHONE_STATE, and a denial still runs
	 * onPermissionsResult, so some label is always set, falling back to the unknown-network text
	 * when getCarrierName returns null.
	 */
	public void updateNetType() {
		if (isWifiConnected()) {
			this.netTypeText.setText("Wifi网络");
		}else {
			this.permissionHelper = new PermissionHelper(this, new String[]{"android.permission.READ_PHONE_STATE"}, new PermissionHelper.PermissionCallback() {
				
				@Override
				public void onPermissionsResult(boolean allPermissionsGranted, int types) {
					String carrierName = SelectHostScreen.this.getCarrierName(SelectHostScreen.this);
					if (carrierName == null) {
						carrierName = "未知网络";
					}
					SelectHostScreen.this.netTypeText.setText(carrierName);
				}
				
				@Override
				public void onPermissionsDenied(List<String> deniedPermissions) {
					this.onPermissionsResult(true, SelectHostScreen.this.permissionHelper.requestPermissions);
				}

			});
			 this.permissionHelper.requestPermissions();
		}
	}
	
	private boolean isWifiConnected() {
		ConnectivityManager manager = (ConnectivityManager)getSystemService("connectivity");
        NetworkInfo info = manager.getNetworkInfo(1);
        if (info != null) {
        	NetworkInfo.State state = info.getState();
            // A Wi-Fi network that is still connecting also counts as Wi-Fi.
            if ((state != null) && ((state == NetworkInfo.State.CONNECTED) || (state == NetworkInfo.State.CONNECTING))) {
                return true;
            }
        }
        return false;
	}
	
	/**
	 * The subscriber ID prefix is tried first; only if it is null and the SIM is ready is the SIM
	 * operator code compared exactly. An unmatched code gives null, and any exception is printed
	 * and also yields null.
	 */
	private String getCarrierName(Context context) {
		
        String carrierName = null;
		try {
			TelephonyManager _telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
			String IMSI =  _telephonyManager.getSubscriberId();
			if(IMSI == null){
				
				if(TelephonyManager.SIM_STATE_READY == _telephonyManager.getSimState()){
					String operator = _telephonyManager.getSimOperator();
					if(operator!=null){
						if(operator.equals("46000") || operator.equals("46002") || operator.equals("46007")){
							carrierName = "移动网络";
						}else if(operator.equals("46001")){
							carrierName = "联通网络";
						}else if(operator.equals("46003")){
							carrierName = "电信网络";
						}
					}

				}
				
				
			} else if(IMSI.startsWith("46000") || IMSI.startsWith("46002") || IMSI.startsWith("46007")){
				carrierName = "移动网络";
			}else if(IMSI.startsWith("46001")){
				carrierName = "联通网络";
			}else if(IMSI.startsWith("46003")){
				carrierName = "电信网络";
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
        return carrierName;
    }
	
	/**
	 * Resets the shared connection, then sends a fresh login request through the single switch
	 * connector tagged "change_host".
	 */
	private void connectHost(String host) {
		this.config.resetConnection();
		PacketRequest request = this.config.buildLoginRequest();
		Message msg = Message.obtain();
		msg.what = 0;
		request.sendDelayed(msg, request.getTimeout());
		
		request.setTag("change_host");
		
		if (this.connector == null) {
			this.connector = new NetworkConnection(this) {
				
				@Override
				public void onError(Exception e) {
					
				}
			};
			this.connector.setCallback(new NetworkConnection.ResultCallback() {

				@Override
				public boolean accept(String host, int port) {
					// Once the screen is finishing, the result is refused and nothing is recorded.
					if (SelectHostScreen.this.isFinishing()) {
						return false;
					}
					//记录当前登录成功的调度连接
					ScrectScreen.currentDiaodu = host + ":" + port;
					Message msg = Message.obtain();
					msg.what = 2;
					handler.sendMessage(msg);
					
					// The IP labels are refreshed 300 ms after the selection update rather than at
					// once.
					Message message = Message.obtain();
					message.what = 3;
					handler.sendMessageDelayed(message, 300);
					return true;
				}
			});
		}
		
		this.connector.setRequest(request);
		String[] hostParts = Functions.splitHost(host);
		String addr = hostParts[0].trim();
		// splitHost must return the address at [0] and the port at [1]. A port that is not
		// numeric throws NumberFormatException.
		int p = Integer.parseInt(hostParts[1].trim());
		
		this.connector.connect(addr, p);
		this.connector.start();
		// The labels show "--" until message 3 arrives after a successful connect.
		resetIpDisplay();
	}
	

	public void measureSpeeds() {
		if (this.responseCount == 0) {
			// The progress dialog stays up until onSpeedTestFinished has counted one result per
			// host.
			this.progressDialog.show();
			List<ServerConnectionManager.HostEntry> chooseHosts = this.config.copyServerHosts();
			this.startTimes = new long[chooseHosts.size()];
			this.speedResults = new String[chooseHosts.size()];
			// The connector array is sized from the host list of the first round and is not
			// rebuilt later.
			if (this.connectors == null) {
				this.connectors = new NetworkConnection[chooseHosts.size()];
				for (int i = 0; i < chooseHosts.size(); i++) {
					this.connectors[i] = new NetworkConnection(this) {
						
						@Override
						public void onError(Exception e) {
							
						}
					};
					this.connectors[i].setCallback(new NetworkConnection.ResultCallback() {

						@Override
						public boolean accept(String host, int port) {
							if (SelectHostScreen.this.isFinishing()) {
								return false;
							}
							// The callback finds its row by matching host and port, so a start at
							// 1000 ms and an accept at 1042 ms gives "42ms" for that row.
							for (int i = 0; i < SelectHostScreen.this.connectors.length; i++) {
								NetworkConnection connector = SelectHostScreen.this.connectors[i];
								if (connector.getHost().equals(host) && connector.getPort() == port) {
									SelectHostScreen.this.speedResults[i] = System.currentTimeMillis() - SelectHostScreen.this.startTimes[i] + "ms";
									Message msg = Message.obtain();
									msg.what = 1;
									msg.obj = i + "," + SelectHostScreen.this.speedResults[i];
									handler.sendMessage(msg);
									return true;
								}
							}
							// An unmatched host is still accepted, but no row is updated.
							return true;
						}
					});
				}
			}
			
			for (int i = 0; i < chooseHosts.size(); i++) {
				 PacketRequest request = this.config.buildLoginRequest();
		            request.setListener(this);
		            // Each request is tagged with its trimmed host string, and this instance
		            // listens, so its result reaches the handle methods below.
		            request.setTag(chooseHosts.get(i).host.trim());
				this.connectors[i].setRequest(request);
			}
			
			for (int j = 0; j < chooseHosts.size(); j++) {
				String[] hostParts = Functions.splitHost(chooseHosts.get(j).host);
				String addr = hostParts[0].trim();
				int p = Integer.parseInt(hostParts[1].trim());
				this.connectors[j].connect(addr, p);
				this.connectors[j].setHeartbeatOnly(true);
				this.connectors[j].start();
				// The start time is taken right after the connector starts, and accept measures
				// from it.
				this.startTimes[j] = System.currentTimeMillis();
			}
		}
	}
	
	/**
	 * The host list and labels come from the app config, while speed testing uses the connection
	 * manager's host copy.
	 */
	private void initData() {
		this.hosts = AppConfig.getServerAddresses();
		this.hostLabels = AppConfig.getServerNames();
		//创建进度对话框
		this.progressDialog = ProgressDialog.create(this, ProgressDialog.ProgressStyle.COMMON);
		this.progressDialog.setCanceledOnTouchOutside(false);
		updateSelectedIndex();
		
		this.adapter = new SelectHostScreen.HostAdapter(this);
		this.hostList.setAdapter(this.adapter);
		this.config = ServerConnectionManager.getInstance();
	}
	
	/**
	 * Takes the first match; if nothing matches, the previous selectedIndex is kept.
	 */
	private void updateSelectedIndex() {
		for (int i = 0; i < this.hosts.length; i++) {
			if ((ScrectScreen.currentDiaodu != null) && (ScrectScreen.currentDiaodu.equals(this.hosts[i].trim()))) {
				this.selectedIndex = i;
				break;
			}
		}
	}
	
	private void confirmSwitchHost(final int position) {
		CommonDialog dialog = new CommonDialog();
		dialog.setMessage(getString(R.string.warn));
		dialog.setContentText("您已登录交易，切换站点会退出交易，确认切换站点？");
		dialog.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener() {

			
			@Override
			public void onListener() {
				// Trade logout and account clearing happen before the new connection, as the
				// dialog text warns.
				TradeSession.logout();
				TradeAccountManager.getInstance().clear();
				connectHost(SelectHostScreen.this.hosts[position]);
			}
		});
		dialog.setCancelButton(getString(R.string.cancel), null);
		dialog.showDialog(this);
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both the dialog and the receiver are released here so neither outlives the activity.
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
		}
		if(this.networkReceiver != null){
			this.unregisterReceiver(this.networkReceiver);
		}
	}
	
	@Override
	public void handleTimeout(Request2 request) {
		super.handleTimeout(request);
		// Once the screen is finishing, late results are ignored.
		if (this.isFinishing()) {
			return;
		}
		markHostFailed(request);
		onSpeedTestFinished();
	}
	
	/**
	 * Expects user data of the form "host:port"; the first connector with the same host and port
	 * gets noResponseText, and if none matches, nothing changes.
	 */
	private void markHostFailed(Request2 request) {
		String[] host = request.getUserData().toString().split(":");
		for (int i = 0; i < this.connectors.length; i++) {
			NetworkConnection connector = this.connectors[i];
			if (connector.getHost().equals(host[0]) && connector.getPort() == Integer.valueOf(host[1])) {
				this.speedResults[i] = this.noResponseText;
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = i + "," + this.speedResults[i];
				handler.sendMessage(msg);
				return;
			}
		}
	}

	@Override
    public void handleResponse(Request2 request, Response2 response) {
        super.handleResponse(request, response);
        if (this.isFinishing()) {
            return;
        }
        // A response only counts toward the round; the row's time was already set by the
        // connector's accept callback.
        onSpeedTestFinished();
        
    }

    @Override
    public void netException(Request2 request, Exception exception) {
        super.netException(request, exception);
        if (this.isFinishing()) {
            return;
        }
        markHostFailed(request);
        onSpeedTestFinished();
    }
    
    /**
     * Compares the count with the length of hosts; for example, with three hosts, two responses
     * and one timeout reach 3, which closes the dialog and resets the count so the next press
     * starts a new round.
     */
    private void onSpeedTestFinished() {
		this.responseCount++;
		if (this.responseCount == this.hosts.length) {
			if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
				this.progressDialog.dismiss();
			}
			this.responseCount = 0;
    	}
	}
	
	/**
	 * Cached child views of one row, stored as the row view's tag.
	 */
	private class ViewHolder{
        TextView hostText;
        TextView speedText;
        ImageView stateIcon;
    }

	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		// The style value is passed to the header as given.
		config.style = 4392;
		config.title = "站点选择";
		config.listener = new DzhHeader.OnHeaderItemListener() {
			
			@Override
			public boolean onHeaderButtonClick(View v) {
				// Only the button tagged 0 acts, closing the screen; every click is reported as
				// handled.
				switch (((Integer)v.getTag()).intValue()) {
				case 0:
					SelectHostScreen.this.finish();
				}
				return true;
			}
		};
	}
	
	@Override
	public void setHeader(DzhHeader header) {
	}
	    

	/**
	 * One row per entry in hosts, showing its label, its latest speed text and whether it is the
	 * current host.
	 */
	private class HostAdapter extends BaseAdapter {
		
		private LayoutInflater inflater;
		
		public HostAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return SelectHostScreen.this.hosts.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0L;
		}
		
		/**
		 * Only visible rows are written directly; with rows 3 to 8 visible, index 5 maps to child
		 * 2. Rows off screen pick up speedResults the next time getView runs.
		 */
		public void updateSpeed(int index, String speed) {
			int start = SelectHostScreen.this.hostList.getFirstVisiblePosition();
			int end = SelectHostScreen.this.hostList.getLastVisiblePosition();
			if ((index >= start) && (index <= end)) {
				((SelectHostScreen.ViewHolder)SelectHostScreen.this.hostList.getChildAt(index - start).getTag()).speedText.setText(speed);
			}
		}

		@Override
		public View getView(int position, View convertView,	ViewGroup parent) {
			SelectHostScreen.ViewHolder holder = null;
			if (convertView == null) {
				holder = new SelectHostScreen.ViewHolder();
				convertView = this.inflater.inflate(R.layout.select_host_item, null);
				holder.hostText = ((TextView)convertView.findViewById(R.id.tv_host));
				holder.speedText = ((TextView)convertView.findViewById(R.id.tv_speed));
				holder.stateIcon = ((ImageView)convertView.findViewById(R.id.img_state));
				convertView.setTag(holder);
			}else {
				holder = (SelectHostScreen.ViewHolder)convertView.getTag();
			}
			
			// When the names are missing or their count differs from the hosts, rows are labelled
			// by number instead, so the first row gets "主站1".
			if ((SelectHostScreen.this.hostLabels == null) || (SelectHostScreen.this.hostLabels.length != SelectHostScreen.this.hosts.length)) {
				holder.hostText.setText("主站" + (position + 1));
			}else {
				holder.hostText.setText(SelectHostScreen.this.hostLabels[position].trim());
			}
			//显示测试速度的内容
			if (SelectHostScreen.this.networkOk) {
				// Before the first round, speedResults is null and a recycled row keeps whatever
				// speed text it had.
				if ((SelectHostScreen.this.speedResults != null) && (SelectHostScreen.this.speedResults.length > 0)) {
					holder.speedText.setText(SelectHostScreen.this.speedResults[position]);
				}
			} else {
				holder.speedText.setText(SelectHostScreen.this.noResponseText);
			}
			
			
			//当前选择站点标识
			if (position == SelectHostScreen.this.selectedIndex) {
				holder.stateIcon.setVisibility(View.VISIBLE);
			}else {
				holder.stateIcon.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
	
	@Override
	protected void applyTheme(ScreenState state) {
		super.applyTheme(state);
		// The header is refreshed after the base theme change so it matches the new theme.
		this.header.refresh();
	}
}

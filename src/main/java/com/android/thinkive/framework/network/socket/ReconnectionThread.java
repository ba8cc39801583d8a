/*
 * Runs a background reconnect loop for one ConnectManager. The loop continues while the thread is
 * not interrupted and the manager is neither authenticated nor connecting. On each pass with the
 * network up, it tries to reconnect, then sleeps for a delay that grows with the number of
 * attempts. The address config, looked up by url name, decides between a direct connect, a connect
 * without a speed test, or a speed-tested route whose callback reconnects to the fastest address.
 * mServerIp and mPort are shared between the loop and that callback, which can overwrite them.
 */
package com.android.thinkive.framework.network.socket;

import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.config.AddressConfigBean;
import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.speed.SocketSpeedThread;
import com.android.thinkive.framework.speed.SpeedOptions;
import com.android.thinkive.framework.speed.SpeedResponseListener;
import com.android.thinkive.framework.util.FormatUtil;
import com.android.thinkive.framework.util.Log;
import com.android.thinkive.framework.util.NetWorkUtil;

import java.util.List;

/**
 * 描述：Socket断线重连线程
 *
 */
public class ReconnectionThread extends Thread {


    /** 连接管理 */
    private ConnectManager mConnectManager;
    /**
     * Count of attempts made while the network was up; waiting() turns it into the sleep delay.
     */
    private int waiting;
    private String mServerIp;
    private int mPort;
    private String mUrlName;

    ReconnectionThread(ConnectManager connectManager, String ip, int port,String urlName) {
        this.mConnectManager = connectManager;
        waiting = 0;
        mServerIp = ip;
        mPort = port;
        mUrlName = urlName;
    }

    @Override
    public void run() {
        try {
            // The checks are repeated on every pass, so auth succeeding elsewhere or a connect
            // already in progress stops the loop.
            while (!isInterrupted() && !mConnectManager.isAuthed() && !mConnectManager.isConnecting()) {
                Log.w("===============" + "断线重连线程运行中......");
                // With no network the counter is not increased, so the delay stays at its current
                // step until the network returns.
                if (NetWorkUtil.isNetworkConnected(JalvirexInitializer.getInstance().getContext())) {
                    if (!TextUtils.isEmpty(mUrlName)) {
                        //获取地址配置
                        AddressConfigBean addressConfigBean = ConfigManager.getInstance().getAddressConfigBean(mUrlName);
                        // An lbMode of "-1" makes one direct connect and leaves the loop, with no
                        // further retries from this thread.
                        if(addressConfigBean != null && "-1".equals(addressConfigBean.getLbMode())){
                            mConnectManager.connect(true, mServerIp, mPort);
                            break;
                        }
                        if (addressConfigBean != null && addressConfigBean.getRouter() != null) {
                            // Route strategy "1" skips the speed test. Any other value routes with
                            // auto-route on and reconnects from mPrioritySpeedCallBack instead of
                            // here.
                            if ("1".equals(addressConfigBean.getRouteStrategy())) {
                                //不测速
                                Log.w("===============" + "开始-断线重连-3......");
                                mConnectManager.connect(true, mServerIp, mPort);
                            } else {
                                SpeedOptions speedOptions = SpeedOptions.getInstance();
                                speedOptions.isAutoRoute = true;
                                //测速进行重连
                                addressConfigBean.getRouter().addOptions(speedOptions).route(addressConfigBean, mPrioritySpeedCallBack);
                                Log.d("断线重连:"+"断线重连前的Socket测速开始！");
                            }
                        } else {
                            // No config, or a config with no router, falls back to the given ip
                            // and port.
                            mConnectManager.connect(true, mServerIp, mPort);
                        }
                    }else{
                        //默认直连
                        Log.w("===============" + "开始-断线重连-1......");
                        mConnectManager.connect(true, mServerIp, mPort);
                    }
                    waiting++;
                }
                // sleep takes milliseconds. For example, after the 8th counted attempt waiting is
                // 8, so the pause is 10 seconds. An interrupt during sleep throws and ends run().
                sleep(waiting() * 1000);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the attempt count to seconds: 0 to 7 gives 2, 8 to 13 gives 10, 14 to 20 gives 15, and
     * above 20 gives 20.
     */
    private int waiting() {
        int number = 20;
        //逐步增加等待时间，最长20秒，最短2秒
        if (waiting <= 20) {
            if (waiting <= 13) {
                if (waiting <= 7) {
                    number = 2;
                } else {
                    number = 10;
                }
            } else {
                number = 15;
            }
        }
        return number;
    }
	/**
	 * Speed-test callback. A null or empty list, or a first result whose spentMillis is exactly
	 * 10000, means there is no usable address and no reconnect is made.
	 */
	private SpeedResponseListener mPrioritySpeedCallBack = new SpeedResponseListener() {
		@Override
		public void onResponseSpeedTime(List<SocketSpeedThread.SocketSpeedResponse> speedResponses) {
			//结果回调，取首个测速结果
			if (speedResponses == null || speedResponses.size() == 0) {
				Log.w("socket测速，断线重连！当前为无网状态，暂无可用连接地址，不进行重连操作！！");
				return;
			}
			// Only the first entry in the list is used.
			SocketSpeedThread.SocketSpeedResponse goodSpeedResponse = speedResponses.get(0);
			if (goodSpeedResponse.spentMillis == 10000) {
				Log.w("socket测速，断线重连！当前为无网状态，暂无可用连接地址，不进行重连操作！！");
			} else {
				//根据返回的域名和端口进行重连~
				if(!TextUtils.isEmpty(goodSpeedResponse.urlAddress)) {
					// An empty urlAddress keeps the previous ip and port. Otherwise the host and
					// port are parsed from it and stored in the fields, so later passes of the
					// loop use them too.
					mServerIp = FormatUtil.formatUrlToHost(goodSpeedResponse.urlAddress);
					mPort = FormatUtil.formatUrlToPort(goodSpeedResponse.urlAddress);
				}
				Log.d("断线重连:"+"断线重连的Socket测速完成回调了！开始真正重连！");
				Log.w("===============" + "开始-断线重连-2......");
				// connect runs on a new thread rather than on the callback's thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						mConnectManager.connect(true, mServerIp, mPort);
					}
				}).start();
			}
		}
	};
}

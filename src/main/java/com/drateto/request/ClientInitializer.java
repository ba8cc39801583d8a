/*
 * Performs a one-time startup of the client's networking. The native library is loaded when the
 * class loads, each instance registers itself on the default EventBus, and initialize runs a fixed
 * setup sequence guarded by a class-level lock and ServerIpManager.connectLevel.
 */
package com.drateto.request;

import android.content.Context;

import com.drateto.core.DeviceInfo;
import com.drateto.core.app.Bootstrap;
import com.drateto.a.auth.EchoController;
import com.drateto.a.eventbus.EventBus;
import com.drateto.market.AppInfo;
import com.drateto.core.response.ChartCallback;
import com.drateto.tcp.NetworkManager;
import com.drateto.core.tcp.ServerIpManager;

public class ClientInitializer {
   
   private final String logTag = ClientInitializer.class.getSimpleName();

   static {
      System.loadLibrary("JNI_TripleDES");
   }

   /**
    * Replaced on every initialize call, even when the setup itself is skipped.
    */
   ChartCallback callback;

   public ClientInitializer() {
      EventBus.getDefault().register(this);
   }


   /**
    * 用户token请求
    *
    * @param token    用户token
    * @param market   市场代码
    * @param context  依赖环境
    * @param callback 回调
    */
   @Deprecated
   public void initialize(String token, String market, Context context, ChartCallback callback) {
      this.callback = callback;
      // The class lock and the connectLevel flag together let only the first caller run the
      // sequence, and later callers return at once. The flag is set before the steps run, so if a
      // step fails, a later call will not retry. Token and market level are stored before the
      // network, server, device and bootstrap steps, and the echo is sent last.
      synchronized (ClientInitializer.class) {
         // 只初始化一次
         if (ServerIpManager.connectLevel == 1) {
            return;
         }
         ServerIpManager.connectLevel = 1;
         DeviceInfo.userToken = token;
         AppInfo.getInstance().setLevel(market);
         NetworkManager.getInstance().initLevelStatus();
         ServerIpManager.getInstance().setContext(context);
         ServerIpManager.getInstance().refreshAuthServers();
         DeviceInfo.initDeviceInfo();
         Bootstrap.init();
         EchoController echoController = new EchoController();
         echoController.sendEcho();
         AppInfo.getInstance();
      }
   }
}

/*
 * Builds HTTP requests from a server type, API path, headers and version, and hands them to the
 * NetworkManager singleton. It also routes results and errors back to ChartCallback objects. The
 * public send methods and dispatchParams all end in dispatchRequest, which keeps only the id of
 * the latest request in requestId. Error delivery calls onFailure for ChartCallback2 callbacks and
 * onError(code, message) for plain ones, and ignores null callbacks.
 */
package com.drateto.request;

import android.text.TextUtils;

import com.drateto.log.DebugLog;
import com.drateto.core.response.BaseResponse;
import com.drateto.core.response.ChartCallback;
import com.drateto.core.response.ChartCallback2;
import com.drateto.a.quote.error.ErrorInfo;
import com.drateto.tcp.HttpRequest;
import com.drateto.tcp.NetworkManager;
import com.drateto.tcp.Packet;
import com.drateto.tcp.PacketHandler;
import com.drateto.core.util.RequestSpec;

public class BaseRequest {

   private String requestId;
   private final String logTag = BaseRequest.class.getSimpleName();
   public String defaultVersion = "v2";

   /**
    * An empty session key is rejected with code -2 before any request object is built, so nothing
    * reaches the network manager without a server type. Every request sent here uses method 0 and
    * responseType 2, and the handler serves as the response parser.
    */
   private void dispatchRequest(final String sessionKey, final String api,
                                final String sessionToken, final String[][] headers,
                                final String userId, final PacketHandler handler,
                                final String version) {
      if (TextUtils.isEmpty(sessionKey)) {
         if (handler != null)
            handler.onError(-2, "站点类型为空");
         return;
      }
      HttpRequest request = new HttpRequest();
      request.sessionKey = sessionKey;
      request.headers = headers;
      request.path = api;
      request.method = 0;
      request.responseType = 2;
      request.parser = handler;
      request.moduleName = version;
      request.sessionToken = sessionToken;
      request.userId = userId;
      // The id is overwritten on each dispatch, so an instance that sends several requests
      // remembers only the last one.
      requestId = NetworkManager.getInstance().sendRequest(request);
      DebugLog.logInfo(logTag, "Request:get: [1111] type= " + sessionKey + " api= " + api + " version= " + version);
   }

   protected void deliverError(ChartCallback callback, int errCode, String message) {
      this.deliverResponse(callback, new ErrorInfo(errCode, message));
   }

   protected void deliverResponse(ChartCallback callback, ErrorInfo error) {
      if (callback == null)
         return;
      if (callback instanceof ChartCallback2) {
         ((ChartCallback2) callback).onFailure(error);
      } else
         callback.onError(error.getErrCode(), error.getMessage());
   }

   /**
    * populateResult runs first and the code and message are overwritten afterwards, so the caller
    * always sees -1003 while any other fields the packet filled in are kept.
    */
   protected void deliverParseFailure(ChartCallback callback, Packet packet) {
      ErrorInfo err = new ErrorInfo();
      NetworkManager.getInstance().populateResult(packet, err);
      err.setErrCode(-1003).setMessage("应答信息处理失败");
      this.deliverResponse(callback, err);
   }

   /**
    * A null callback drops the response silently.
    */
   protected void deliverResult(ChartCallback callback, BaseResponse response) {
      if (callback != null)
         callback.onResult(response);
   }

   protected void dispatchParams(RequestSpec spec, PacketHandler handler) {
      dispatchRequest(spec.getServerType(), spec.getApi(), spec.getSessionToken(), spec.getHeaders(), spec.getUserId(),
              handler, spec.getVersion());
   }

   /**
    * Always sends with version "v1".
    */
   public void send(String sverType, String cmd, String[][] args, PacketHandler handler) {
      this.sendWithVersion(sverType, cmd, args, handler, "v1");
   }

   /**
    * Unlike dispatchRequest, this check calls handler.onError with no null test, so handler must
    * be non-null whenever serverType may be empty.
    */
   public void sendWithVersion(String serverType, String cmd, String[][] args, PacketHandler handler,
                               String version) {
      if (TextUtils.isEmpty(serverType)) {
         handler.onError(-2, "站点类型为空");
         return;
      }
      this.dispatchRequest(serverType, cmd, null, args, null, handler, version);
      DebugLog.logInfo(logTag, "Request:get: [1111] type= " + serverType + " api= " + cmd + " version= " + version);
   }
}

/*
 * Fetches detailed quotes for one symbol written as code.market and picks a route from the market
 * suffix. Suffixes containing cff go to list requests, separate markets go to GiQuoteLoader, and
 * all others get a /quotentrd5 or /quotentrd10 request. The depth depends on the market, the HK
 * permission code or the user token. An anonymous ErrorReplyHandler parses replies with
 * QuoteParser2. When the first item is a linked quote, a second detail request fetches the linked
 * symbol and merges its main value into the first result before the caller is called back.
 */
package com.drateto.request;

import android.text.TextUtils;

import com.drateto.core.ChartRequest;
import com.drateto.core.DeviceInfo;
import com.drateto.log.DebugLog;
import com.drateto.market.AppInfo;
import com.drateto.core.response.ChartCallback;
import com.drateto.core.response.ChartCallback2;
import com.drateto.core.response.QuoteResponse;
import com.drateto.quote2.QuoteParser2;
import com.drateto.a.quote.error.ErrorInfo;
import com.drateto.core.request.stock.StockTypeRequest;
import com.drateto.a.storage.FieldUtils;
import com.drateto.tcp.ErrorReplyHandler;
import com.drateto.tcp.Packet;
import com.drateto.core.util.ChartMath;
import com.drateto.core.util.MarketTypeChecker;

public class QuoteDetailRequest extends BaseRequest {

   private final String logTag = QuoteDetailRequest.class.getSimpleName();
   
   /**
    * Used both as the request version and as the parser version.
    */
   private String apiVersion = "v3";

   /**
    * 依據市場規則索取報價
    *
    * @param symbol
    * @param market
    * @param fields
    * @param callback
    */
   @Deprecated
   public void requestQuote(String symbol, int market, final String fields, final ChartCallback callback) {
      this.requestQuoteDetail(symbol, fields, null, null, callback);
   }

   @Deprecated
   public void requestQuoteList(final String symbol, final String fields, final ChartCallback callback) {
      // && binds tighter than ||, so this test passes for any non-empty symbol, with or without a
      // dot. Fields are split on commas, so "1,2" becomes {"1","2"}, and an empty string leaves
      // the array null.
      if (!TextUtils.isEmpty(symbol) && symbol.contains(".") || !TextUtils.isEmpty(symbol)) {
         String[] fieldArr = null;
         if (!TextUtils.isEmpty(fields))
            fieldArr = fields.split(",");
         new StockTypeRequest().requestList(symbol, fieldArr, callback);
      } else {
         if (callback != null)
            this.deliverError(callback, -4, "参数有误");
         return;
      }

   }

   public void requestQuoteDetail(final String symbol, final String otherSymbol,
                                  final int[] fields, final int[] subbidfield,
                                  final ChartCallback callback) {
      // A non-empty symbol without a dot is only logged and goes on. indexOf then returns -1, so
      // substring(0) makes the whole symbol the market: "600000" gives the market "600000".
      if (TextUtils.isEmpty(symbol) || !symbol.contains(".")) {
         DebugLog.logInfo(logTag, "QuoteDetailRequest:sendCff: [ffffffff]=" + symbol);
         // 没有symbol的，直接返回错误
         if (TextUtils.isEmpty(symbol)) {
            if (callback != null)
               this.deliverError(callback, -4, "参数有误");
            return;
         }
      }

      final String market = symbol.substring(symbol.indexOf(".") + 1);

      // The checks run in order, so a cff suffix wins before the separate-market test. bj, gi or
      // fe calls that carry otherSymbol, fields or subfields are reissued with all of these null,
      // and the second call then falls through to the final branch.
      if (market.contains("cff")) {
         this.requestQuoteList(symbol, "", callback);
      } else if (MarketTypeChecker.isSeparateMarket(symbol)) {
         new GiQuoteLoader().requestGiQuote(symbol, callback);
      } else if ((market.contains("bj") || market.contains("gi") || market
              .contains("fe"))
              && (!TextUtils.isEmpty(otherSymbol) || fields != null || subbidfield != null)) {
         this.requestQuoteDetailDefault(symbol, null, null, callback);
      } else {
         // The expanded codes are shared by the request key and the parser inside the handler.
         final int[] fieldtemp = FieldUtils.expandFieldCodes(fields);
         ErrorReplyHandler clientHandler = new ErrorReplyHandler() {
            @Override
            public void onPacket(Packet packet) {
               // For hk, the reply's sessionId picks the outcome: null gives a -8 permission
               // error, "hk10" gives the 10-level parse, and any other value gives the 5-level
               // parse. These two parse paths call callback without a null check.
               if (market.equalsIgnoreCase("hk")) {
                  DebugLog.logErrorTag("QuoteDetailRequest", "callback222= " + packet.sessionId);
                  if (packet.sessionId == null) {
                     if (callback != null)
                        QuoteDetailRequest.this.deliverError(callback, -8, "抱歉,您无该股票类型权限");
                  } else if ("hk10".equalsIgnoreCase(packet.sessionId)) {
                     QuoteResponse response = QuoteParser2.parseResultAlt(fieldtemp, subbidfield,
                             packet.market, apiVersion);
                     DebugLog.logInfo(logTag, "QuoteDetailRequest:callback: [httpDatahkkkk]= " + packet.market + " " + response);
                     callback.onResult(response);
                  } else {
                     QuoteResponse response = QuoteParser2.parseResult(fieldtemp, subbidfield, packet.market, apiVersion);
                     callback.onResult(response);
                  }
               } else {
                  QuoteResponse response = null;
                  // Token "2" outside bj gets a 10-level parse; an exception there is logged and the
                  // caller gets a null response.
                  if ("2".equals(DeviceInfo.getUserToken()) &&
                          !market.equals("bj")) {// 高階權限且symbol是非BJ市場
                     try {
                        response = QuoteParser2.parseResultAlt(fieldtemp, subbidfield, packet.market, apiVersion);
                     } catch (Exception ex) {
                        DebugLog.logException(ex);
                     }
                  } else {
                     response = QuoteParser2.parseResult(fieldtemp, subbidfield, packet.market, apiVersion);
                  }

                  // 首条行情关联另一代码时，再请求该代码并把其值合并进原结果
                  if (response != null && response.items != null &&
                          response.items.size() > 0 &&
                          ChartMath.isLinkedQuoteCode(response.items.get(0).code)) {
                     // The linked symbol is requested with the same otherSymbol, fields and
                     // subfields. On success, only the first item's mainValue is copied into
                     // linkedValue of the original first item, and the original response is what
                     // the caller receives.
                     final ChartRequest chartRequest = response.items.get(0);
                     final QuoteResponse originResponse = response;
                     QuoteDetailRequest.this.requestQuoteDetail(chartRequest.linkedSymbol, otherSymbol, fields, subbidfield, new ChartCallback2<QuoteResponse>() {
                        @Override
                        public void onSuccess(QuoteResponse result) {
                           originResponse.items.get(0).linkedValue = result.items.get(0).mainValue;
                           callback.onResult(originResponse);
                        }

                        @Override
                        public void onFailure(ErrorInfo error) {
                           QuoteDetailRequest.this.deliverResponse(callback, error);
                        }
                     });
                  } else {
                     callback.onResult(response);
                  }
               }
            }

            // Transport or server errors go to deliverResponse, which tolerates a null callback.
            @Override
            public void onResult(ErrorInfo result) {
               QuoteDetailRequest.this.deliverResponse(callback, result);
            }
         };
         // A null key leaves Param out of the arguments below.
         String key = FieldUtils.toKeyString(fieldtemp, subbidfield);
         String symbolParam;
         // A second symbol is joined with a comma: "00700.hk" and "09988.hk" give
         // "00700.hk,09988.hk".
         if (TextUtils.isEmpty(otherSymbol))
            symbolParam = symbol;
         else
            symbolParam = symbol + "," + otherSymbol;
         if (market.equalsIgnoreCase("hk")) {
            // An empty permission code means no access, so the caller gets -8 and nothing is sent.
            String hkPermis = AppInfo.getInstance().toMarketCode(symbol);
            if (TextUtils.isEmpty(hkPermis)) {
               if (callback != null)
                  this.deliverError(callback, -8, "抱歉,您无该股票类型权限");
            } else {
               String[][] params = null;
               if (key != null)
                  params = new String[][]{{"Token", DeviceInfo.locationHeader}, {"Symbol", symbolParam},
                          {"permis", hkPermis}, {"Param", key}};
               else
                  params = new String[][]{{"Token", DeviceInfo.locationHeader}, {"Symbol", symbolParam},
                          {"permis", hkPermis}};
               // 回傳權限為hk10,則採用10檔API
               if ("hk10".equalsIgnoreCase(hkPermis)) {
                  // The server type comes from the permission code through toLegacyCode, not from
                  // the symbol's suffix.
                  this.sendWithVersion(AppInfo.getInstance().toLegacyCode(hkPermis),
                          "/quotentrd10", params, clientHandler, this.apiVersion);
               } else { // 其餘一律採用5檔API
                  this.sendWithVersion(AppInfo.getInstance().toLegacyCode(hkPermis),
                          "/quotentrd5", params, clientHandler, this.apiVersion);
               }
            }
         } else {// 非港股行情
            String permisType = AppInfo.getInstance().toMarketCode(symbol);
            String[][] args = null;
            if (key != null)
               args = new String[][]{{"Token", DeviceInfo.locationHeader}, {"Symbol", symbolParam},{"Param", key},
                       {"permis", permisType}};
            else
               args = new String[][]{{"Token", DeviceInfo.locationHeader}, {"Symbol", symbolParam},{"permis", permisType}};
            // bj, gi and fe always use the 5-level API, whatever the user token.
            if (market.equalsIgnoreCase("bj")) {
               this.sendWithVersion(AppInfo.getInstance().toLegacyCode(permisType), "/quotentrd5",
                       args, clientHandler, this.apiVersion);
            }
            else if (market.equalsIgnoreCase("gi") || market.equalsIgnoreCase("fe")) {
               this.sendWithVersion(AppInfo.getInstance().toLegacyCode(permisType), "/quotentrd5",
                       args, clientHandler, this.apiVersion);
            }
            else {
               // Token "1" selects 5 levels and "2" selects 10. Any other token sends no request,
               // so the callback is never invoked.
               switch (DeviceInfo.getUserToken()) {
                  case "1": // 五檔權限
                     this.sendWithVersion(AppInfo.getInstance().toLegacyCode(permisType),
                             "/quotentrd5", args, clientHandler, this.apiVersion);
                     break;
                  case "2": // 十檔權限
                     this.sendWithVersion(AppInfo.getInstance().toLegacyCode(permisType),
                             "/quotentrd10", args, clientHandler, this.apiVersion);
                     break;
                  default:
                     break;
               }
            }
         }
      }
   }

   /**
    * 发送行情请求,使用default版
    *
    * @param symbol
    * @param fieldTemp
    * @param subbidfield
    * @param callback
    */
   public void requestQuoteDetailDefault(final String symbol,
                                         final int[] fieldTemp, final int[] subbidfield,
                                         final ChartCallback callback) {
      // Passes a null otherSymbol, so only the single symbol is requested.
      this.requestQuoteDetail(symbol, null, fieldTemp, subbidfield, callback);
   }
}

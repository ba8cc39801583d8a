/*
 * Requests quotes for many symbols at once. The symbols are grouped by market code, one request
 * goes out per group, and the group results are merged into one QuoteResponse whose lists are
 * reordered to match the input symbols. requestQuotes hands the work to WorkerPool, and
 * sendRequest builds the groups and sets requestCounter to the group count. Each group's success
 * goes to mergeResult and each failure to deliverOrCache, and both call finishOne, so the callback
 * fires once finishOne reports true. quoteResponse and requestCounter belong to the instance, so a
 * second batch started while groups are pending is refused with code -7.
 */
package com.drateto.request;

import android.text.TextUtils;

import com.drateto.core.ChartRequest;
import com.drateto.core.DeviceInfo;
import com.drateto.core.StockQuoteData;
import com.drateto.quote.FieldNames;
import com.drateto.log.DebugLog;
import com.drateto.market.AppInfo;
import com.drateto.core.response.ChartCallback;
import com.drateto.core.response.ChartCallback2;
import com.drateto.core.response.QuoteResponse;
import com.drateto.quote2.QuoteParser2;
import com.drateto.quote2.QuoteParserCff;
import com.drateto.a.quote.error.ErrorInfo;
import com.drateto.a.storage.FieldUtils;
import com.drateto.tcp.ErrorReplyHandler;
import com.drateto.tcp.NetworkManager;
import com.drateto.tcp.Packet;
import com.drateto.tcp.WorkerPool;
import com.drateto.core.util.ConnectionStatus;
import com.drateto.core.util.MarketTypeChecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class QuoteRequest extends BaseRequest {

   /**
    * Accumulates group results for the current batch, and is reset to null once the batch is
    * delivered.
    */
   private QuoteResponse quoteResponse;
   private final String logTag2 = QuoteRequest.class.getSimpleName();

   /**
    * A failed group only counts down. When the countdown completes, any partial results that have
    * gathered are delivered instead of the error, and the error reaches the caller only when
    * nothing arrived.
    */
   private void deliverOrCache(ChartCallback callback, ErrorInfo error, String[] symbols) {
      if (requestCounter.finishOne()) {

         // 已有部分结果时返回结果，不返回错误
         if (quoteResponse != null && quoteResponse.items != null && quoteResponse.items.size() > 0) {
            try {
               this.sortByCodes(quoteResponse, symbols);
               callback.onResult(quoteResponse);
            } catch (Exception e) {

               e.printStackTrace();
            }
            quoteResponse = null;
         } else {
            quoteResponse = null;
            QuoteRequest.this.deliverResponse(callback, error);
         }
      }
   }

   /**
    * For each input code, the first item whose stockCode matches and the first itemData whose
    * getExtraA matches are kept at that index. A missing match becomes an empty object, so both
    * lists end with exactly codes.length entries in input order, and entries matching no code are
    * dropped. With codes {"a.sh","b.hk"} and items [b.hk], items becomes [empty, b.hk]. Null or
    * empty codes leave both lists empty.
    */
   private void sortByCodes(QuoteResponse qr, String[] codes) {
      ArrayList<ChartRequest> chartRequests = new ArrayList<ChartRequest>();
      ArrayList<StockQuoteData> mTempCbTableModels = new ArrayList<StockQuoteData>();

      if (codes != null && codes.length > 0) {
         for (int i = 0; i < codes.length; i++) {
            boolean found = false;
            if (qr.items != null) {
               for (int j = 0; j < qr.items.size(); j++) {
                  ChartRequest model = qr.items.get(j);
                  if (model != null && codes[i].equals(model.stockCode)) {
                     found = true;
                     chartRequests.add(i, qr.items.get(j));
                     break;
                  }
               }
               if (!found) {
                  chartRequests.add(i, new ChartRequest());
               }
            } else {
               chartRequests.add(i, new ChartRequest());
            }
            found = false;
            if (qr.itemData != null) {
               for (int j = 0; j < qr.itemData.size(); j++) {
                  StockQuoteData model = qr.itemData.get(j);
                  if (model != null && codes[i].equals(qr.itemData.get(j).getExtraA())) {
                     found = true;
                     mTempCbTableModels.add(i, qr.itemData.get(j));
                     break;
                  }
               }
               if (!found) {
                  mTempCbTableModels.add(i, new StockQuoteData());
               }
            } else {
               mTempCbTableModels.add(i, new StockQuoteData());
            }
         }
      }
      qr.items = chartRequests;
      qr.itemData = mTempCbTableModels;
   }

   /**
    * 把返回的结果进行合并，拼接成quoteResponse
    *
    * @param symbols
    * @param result
    * @param callback
    */
   private synchronized void mergeResult(String[] symbols, QuoteResponse result, ChartCallback callback) {
      // The first result is adopted as the accumulator itself, and later results have each
      // non-empty list appended. A null result only counts down. If every group returned null, an
      // empty response is created before delivery.
      if (quoteResponse == null) {
         quoteResponse = result;
      } else if (result != null) {
         if (result.sectionFourTags != null && !result.sectionFourTags.isEmpty()) {
            if (quoteResponse.sectionFourTags == null) {
               quoteResponse.sectionFourTags = result.sectionFourTags;
            } else {
               quoteResponse.sectionFourTags.addAll(result.sectionFourTags);
            }
         }
         if (result.sectionFiveTags != null && !result.sectionFiveTags.isEmpty()) {
            if (quoteResponse.sectionFiveTags == null) {
               quoteResponse.sectionFiveTags = result.sectionFiveTags;
            } else {
               quoteResponse.sectionFiveTags.addAll(result.sectionFiveTags);
            }
         }
         if (result.allPairs != null && !result.allPairs.isEmpty()) {
            if (quoteResponse.allPairs == null) {
               quoteResponse.allPairs = result.allPairs;
            } else {
               quoteResponse.allPairs.addAll(result.allPairs);
            }
         }
         if (result.leadingPairs != null && !result.leadingPairs.isEmpty()) {
            if (quoteResponse.leadingPairs == null) {
               quoteResponse.leadingPairs = result.leadingPairs;
            } else {
               quoteResponse.leadingPairs.addAll(result.leadingPairs);
            }
         }
         if (result.overflowPairs != null && !result.overflowPairs.isEmpty()) {
            if (quoteResponse.overflowPairs == null) {
               quoteResponse.overflowPairs = result.overflowPairs;
            } else {
               quoteResponse.overflowPairs.addAll(result.overflowPairs);
            }
         }
         if (result.items != null && !result.items.isEmpty()) {
            if (quoteResponse.items == null) {
               quoteResponse.items = result.items;
            } else {
               quoteResponse.items.addAll(result.items);
            }
         }
         if (result.itemData != null && !result.itemData.isEmpty()) {
            if (quoteResponse.itemData == null) {
               quoteResponse.itemData = result.itemData;
            } else {
               quoteResponse.itemData.addAll(result.itemData);
            }
         }

      }

      DebugLog.logInfo(logTag2, "QuoteRequest:success: [sssss]= " + requestCounter.getPending());
      // Delivery and reset happen only when finishOne reports the batch complete. A callback
      // exception is logged, and the accumulator is still cleared.
      if (requestCounter.finishOne()) {
         if (quoteResponse == null) {
            quoteResponse = new QuoteResponse();
         }
         try {
            this.sortByCodes(quoteResponse, symbols);
            callback.onResult(quoteResponse);
         } catch (Exception ex) {
            DebugLog.logException(ex);
         }
         quoteResponse = null;
      }
   }

   /**
    * An empty hook that receives each raw reply before it is parsed, and subclasses may override
    * it.
    */
   protected void onRequest(String request) {
   }

   protected String apiVersion = "v3";

   private void sendGroupRequest(final String[] symbols, final String groupSymbols, String market_code, final int[] fields, final int[] subField, final ChartCallback callback) {
      // The "none" group collects null or dotless symbols and is answered with an empty response
      // without any network call, so the countdown still advances.
      if ("none".equals(market_code))
         this.mergeResult(symbols, new QuoteResponse(), callback);
      else {
         final String groupMarket = market_code;
         ErrorReplyHandler mParser = new ErrorReplyHandler() {
            @Override
            public void onPacket(Packet packet) {
               QuoteResponse response = null;
               // A parse exception is logged, and the finally block still merges a null response
               // so the group is counted as finished.
               try {
                  QuoteRequest.this.onRequest(packet.market);
                  if (groupMarket.contains("cff")) {
                     response = new QuoteParserCff().parseQuote(packet.market);
                  } else
                     response = QuoteParser2.parseResult(fields, subField, packet.market, apiVersion);

               } catch (Exception ex) {
                  DebugLog.logException(ex);
               } finally {
                  QuoteRequest.this.mergeResult(symbols, response, callback);
               }
            }

            @Override
            public void onResult(ErrorInfo result) {
               QuoteRequest.this.deliverOrCache(callback, result, symbols);
            }
         };
         // The select list is every entry of FieldNames joined by commas with the trailing comma
         // cut off, so A,B becomes "A,B," and then "A,B". It is sent with version "v1" to the cff
         // server.
         if (market_code.contains("cff")) {
            CffUrlBuilder urlBuilder = new CffUrlBuilder();
            StringBuilder select = new StringBuilder();
            for (String field : FieldNames.fieldNames) {
               select.append(field).append(",");
            }
            String select_fields = select.toString();
            select_fields = select_fields
                    .substring(0, select_fields.length() - 1);
            urlBuilder.setPath("/list/self").setSymbol(groupSymbols)
                    .setSelect(select_fields);
            sendWithVersion(AppInfo.getInstance().toLegacyCode("cff"), urlBuilder.getApi(),
                    urlBuilder.getAuthParams(), mParser, "v1");
         } else if (MarketTypeChecker.isSeparateMarket(market_code)) {
            new GiQuoteLoader().requestGiQuoteWithPrefix(groupSymbols, market_code,
                    new ChartCallback2<QuoteResponse>() {
                       @Override
                       public void onSuccess(QuoteResponse result) {
                          QuoteRequest.this.mergeResult(symbols, result, callback);
                       }

                       @Override
                       public void onFailure(ErrorInfo error) {
                          QuoteRequest.this.deliverOrCache(callback, error, symbols);
                       }
                    });
         }
         else {
            int[] fieldtemp = FieldUtils.expandFieldCodes(fields);
            String permisType = market_code;

            // hk group keys already come from toMarketCode. The permission is uppercased, and an
            // empty server code answers the group with an empty response instead of sending.
            if (market_code.contains("hk")) {
               permisType = permisType.toUpperCase();
               market_code = AppInfo.getInstance().toLegacyCode(market_code);
               if (TextUtils.isEmpty(market_code)) {
                  this.mergeResult(symbols, new QuoteResponse(), callback);
                  return;
               }
            } else if (market_code.endsWith("INDEX") || market_code.endsWith("OPTION")) {
               market_code = "sh";
               if (groupSymbols.contains(",")) {
                  String s[] = groupSymbols.split(",");
                  permisType = AppInfo.getInstance().toMarketCode(s[0]);
               } else {
                  permisType = AppInfo.getInstance().toMarketCode(groupSymbols);
               }
            } else {
               if (groupSymbols.contains(",")) {
                  String s[] = groupSymbols.split(",");
                  permisType = AppInfo.getInstance().toMarketCode(s[0]);
               } else {
                  permisType = AppInfo.getInstance().toMarketCode(groupSymbols);
               }
            }

            String key = FieldUtils.toKeyString(fieldtemp, subField);
            String[][] args = null;
            // An empty permission leaves the permis argument out.
            if (TextUtils.isEmpty(permisType)) {
               if (key != null) {
                  args = new String[][]{{"Token", DeviceInfo.locationHeader}, {"Symbol", groupSymbols}
                          , {"Param", key}};
               } else {
                  args = new String[][]{{"Token", DeviceInfo.locationHeader}, {"Symbol", groupSymbols}};
               }
            } else {
               if (key != null) {
                  args = new String[][]{{"Token", DeviceInfo.locationHeader}, {"Symbol", groupSymbols}
                          , {"Param", key}, {"permis", permisType}};
               } else {
                  args = new String[][]{{"Token", DeviceInfo.locationHeader}, {"Symbol", groupSymbols},
                          {"permis", permisType}};
               }
            }
            this.sendWithVersion(AppInfo.getInstance().toLegacyCode(market_code), "/quote", args,
                    mParser, this.apiVersion);
         }
      }

   }

   /**
    * Counts the groups still outstanding in the current batch and guards the instance against
    * overlapping batches.
    */
   private final ConnectionStatus requestCounter = new ConnectionStatus();

   private void sendRequest( final  String[] symbols,  final  int[] fields,  final  int[] subField, final  ChartCallback callback) {
      // This method locks the same monitor as the synchronized mergeResult, so grouping cannot
      // interleave with merging.
      synchronized (this) {
         if (symbols == null || symbols.length == 0) {
            if (callback != null)
               this.deliverError(callback, -4, "参数有误");
            return;
         }
         if (requestCounter.getPending() > 0) {
            if (callback != null)
               this.deliverError(callback, -7, "使用有误,该类正在请求其他数据,可重新创建对象使用");
            return;
         }

         try {
            DebugLog.logInfo(logTag2, "QuoteRequest:send: [22222]= " + Arrays.asList(symbols));
         } catch (Exception ex) {
            DebugLog.logException(ex);
         }

         String market_code = "";
         StringBuilder temp = null;
         Map<String, StringBuilder> marketCodeToSymborls = new HashMap<String, StringBuilder>();
         // The group key is the text after the last dot, with "uk" replaced by "sh", so
         // "600000.uk" goes to "sh". hk symbols use toMarketCode and are skipped when it returns
         // null. An 11-character symbol such as "10001234.sh" becomes shOPTION. A sh symbol that
         // matches a key of NetworkManager.subscribedSymbols becomes shINDEX.
         for (int i = 0, len = symbols.length; i < len; i++) {
            String symbol = symbols[i];
            if (symbol == null || !symbol.contains(".")) {
               market_code = "none";
            } else {
               market_code = symbol.substring(symbol.lastIndexOf(".") + 1);
               market_code = market_code.replace("uk", "sh");

               if (market_code.contains("hk")) {
                  market_code = AppInfo.getInstance().toMarketCode(symbol);
                  if (market_code == null)
                     continue;
               } else if (symbols[i].startsWith("1000") && symbols[i].endsWith(".sh") && symbols[i].length() == 11) {
                  market_code = "shOPTION";
               } else if (market_code.contains("sh") && NetworkManager.subscribedSymbols != null) {
                  for (Map.Entry<String, String> entry : NetworkManager.subscribedSymbols.entrySet()) {
                     market_code = symbol.equals(entry.getKey()) ? "shINDEX" : market_code;
                  }
               }
            }

            temp = marketCodeToSymborls.get(market_code);
            if (temp == null)
               temp = new StringBuilder();
            // cff symbols are joined with "_" and all others with ",".
            if (market_code.contains("cff"))
               temp.append(symbol).append("_");
            else
               temp.append(symbol).append(",");
            marketCodeToSymborls.put(market_code, temp);
         }

         // An empty map means every symbol was skipped for lack of an hk code, so the caller gets
         // -8.
         if (marketCodeToSymborls.size() > 0) {
            // The count is set before any group is sent, so a group answered at once, such as
            // "none", cannot complete the batch early.
            requestCounter.setPending(marketCodeToSymborls.size());
            for (Map.Entry<String, StringBuilder> ent : marketCodeToSymborls.entrySet()) {
               String groupSymbols = ent.getValue().toString();
               // Drops the trailing separator, so "a.sh,b.sh," becomes "a.sh,b.sh".
               groupSymbols = groupSymbols.substring(0, groupSymbols.length() - 1);

               // bj and gb groups are always requested with null fields and subfields.
               if (ent.getKey().equals("bj") || "gb".equals(ent.getKey()))
                  this.sendGroupRequest(symbols, groupSymbols, ent.getKey(), null, null, callback);
               else
                  this.sendGroupRequest(symbols, groupSymbols, ent.getKey(), fields, subField, callback);
            }
         } else {
            if (callback != null)
               this.deliverError(callback, -8, "抱歉,您无该股票类型权限");
         }
      }
   }

   /**
    * 发送行情请求
    *
    * @param symbols
    * @param fields
    * @param subField
    * @param callback
    */
   public void requestQuotes(final String[] symbols, final int[] fields, final int[] subField,
                             final ChartCallback callback) {
      // Validation and grouping run inside WorkerPool.execute, so even parameter errors reach the
      // caller only through the callback.
      WorkerPool.execute(new Runnable() {
         @Override
         public void run() {
            sendRequest(symbols, fields, subField, callback);
         }
      });

   }
}

/*
 * Runs the two 三板新股 queries (a whole list, or one stock by code) against the trade server and
 * turns the returned rows into ThreeTradeNewStock objects for a caller-supplied callback. Each
 * query method builds a "22076" packet, keeps the request in its own field, registers it and sends
 * it through the shared RequestAdapter. Replies come back through that adapter, which drops them
 * while no activity is showing and otherwise fires onFinish before handleResponse. handleResponse
 * matches the reply to the stored request by identity and hands the rows to buildStock. The
 * callback must implement the sub-interface that matches the query.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.text.TextUtils;

import com.android.dazhihui.app.ActivityTracker;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.RequestListener;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.domain.ThreeTradeNewStock;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.model.IRequestAdapterListener;
import com.android.dazhihui.ui.model.RequestAdapter;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.List;

/**
 * 三板新股申购相关操作包装
 */

public class ThreeTradeNewStockPresenter implements RequestListener, IRequestAdapterListener {
  /**
   * Every event is dropped, without even onFinish, when the current activity is null or finishing,
   * so a caller whose screen has closed sees onStart but never onFinish.
   */
  protected RequestAdapter requestAdapter = new RequestAdapter() {
    @Override
    public void handleResponseEx(Request2 request, Response2 response) {
      if (ActivityTracker.getInstance().getCurrentActivity() == null || ActivityTracker.getInstance().getCurrentActivity().isFinishing()) {
        return;
      }
      if (callback != null) {
        callback.onFinish();
      }
      // onFinish runs before the result is delivered, so a callback that hides a progress view
      // does so before onStockList, onStock or onEmpty.
      ThreeTradeNewStockPresenter.this.handleResponse(request, response);
    }

    @Override
    public void netExceptionEx(Request2 request, Exception ex) {
      if (ActivityTracker.getInstance().getCurrentActivity() == null || ActivityTracker.getInstance().getCurrentActivity().isFinishing()) {
        return;
      }
      if (callback != null) {
        callback.onFinish();
      }
      ThreeTradeNewStockPresenter.this.netException(request, ex);
    }

    @Override
    public void handleTimeoutEx(Request2 request) {
      if (ActivityTracker.getInstance().getCurrentActivity() == null || ActivityTracker.getInstance().getCurrentActivity().isFinishing()) {
        return;
      }
      if (callback != null) {
        callback.onFinish();
      }
      ThreeTradeNewStockPresenter.this.handleTimeout(request);
    }
  };

  /**
   * 查询新股列表请求
   */
  private TradeRequest listRequest;
  /**
   * 查询新股详细信息请求
   */
  private TradeRequest singleRequest;


  /**
   * Shared by both queries and used in unchecked casts, so it must implement StockListCallback for
   * list queries and SingleStockCallback for single queries, or handleResponse throws
   * ClassCastException.
   */
  private ResultCallback callback;

  public void setCallback(ResultCallback callback) {
    this.callback = callback;
  }

  /**
   * 查询新股详细信息
   *
   * @param stockCode 新股代码
   * @param type      类型
   */
  public void queryStock(String stockCode, int type) {
    // When the session is not logged in nothing is sent and onStart is not called.
    if (TradeSession.isLoggedIn()) {
      QueryResult result = TradeSession.createQuery("22076")
          .put("1022", TradeSession.getDate(0))
          .put("1023", TradeSession.getDate(0))
          .put("1036", stockCode)
          .put("1206", "0")
          .put("1277", "1")
          .put("1972", "")
          .put("6292", type == 4097 ? "2" : "1");
      Packet[] pack = {new Packet(result.build())};
      singleRequest = new TradeRequest(pack);
      registRequestListener(singleRequest);
      // The query type rides on the request so handleResponse can pass it to buildStock.
      singleRequest.setUserData(type);
      // onStart is only called after the request has been handed to the adapter.
      sendRequest(singleRequest);
      if (callback != null) {
        callback.onStart();
      }
    }
  }

  /**
   * 查询新股列表
   *
   * @param type 类型
   */
  public void queryStockList(int type) {
    if (TradeSession.isLoggedIn()) {
      QueryResult result = TradeSession.createQuery("22076")
          .put("1022", TradeSession.getDate(0))
          .put("1023", TradeSession.getDate(0))
          .put("1206", "")
          .put("1277", "")
          .put("1972", "")
          .put("6292", type == 4097 ? "2" : "1");
      Packet[] pack = {new Packet(result.build())};
      // Replacing the field means a reply to an earlier list request no longer matches by identity
      // and is ignored.
      listRequest = new TradeRequest(pack);
      listRequest.setUserData(type);
      registRequestListener(listRequest);
      sendRequest(listRequest);
      if (callback != null) {
        callback.onStart();
      }
    }
  }

  @Override
  public void handleResponse(Request2 r, Response2 response) {
    Packet pack = ((TradeResponse) response).getPacket();
    // The packet is only parsed when this call returns true.
    if (Packet.showFailToastIfNull(pack, ActivityTracker.getInstance().getCurrentActivity())) {
      QueryResult result = QueryResult.parse(pack.getData());
      // Replies are routed by reference equality with the stored request fields, so only the
      // latest request of each kind is answered.
      if (r == listRequest) {
        // A reply that parses but is not successful produces no callback beyond the onFinish
        // already sent.
        if (result.isSuccess()) {
          int count = result.getRowCount();
          int type = (int) r.getUserData();
          if (count > 0) {
            List<ThreeTradeNewStock> list = new ArrayList<>();
            for (int i = 0; i < count; i++) {
              list.add(buildStock(result, i, type));
            }
            if (callback != null) {
              ((StockListCallback) callback).onStockList(list);
            }
          } else {
            if (callback != null) {
              callback.onEmpty();
            }
          }
        }
      } else if (r == singleRequest) {
        if (result.isSuccess()) {
          int count = result.getRowCount();
          int type = (int) r.getUserData();
          if (count > 0) {
            // Only the first row is used even if the server returns several.
            ThreeTradeNewStock stock = buildStock(result, 0, type);
            if (callback != null) {
              ((SingleStockCallback) callback).onStock(stock);
            }
          } else {
            if (callback != null) {
              callback.onEmpty();
            }
          }
        }
      }
    }
  }

  /**
   * Missing fields become non-null strings through Functions.nonNull, except purchase price, which
   * is handled separately below.
   */
  private ThreeTradeNewStock buildStock(QueryResult result, int i, int type) {
    ThreeTradeNewStock stock = new ThreeTradeNewStock();
    stock.setStockCode(Functions.nonNull(result.getString(i, "1036")));
    stock.setStockName(Functions.nonNull(result.getString(i, "1037")));
    stock.setPriceCap(Functions.nonNull(result.getString(i, "2422")));
    stock.setPriceLimit(Functions.nonNull(result.getString(i, "2423")));
    // Share counts are truncated to whole numbers, e.g. "1000.00" becomes "1000".
    stock.setPurchaseCap(trimDecimals(Functions.nonNull(result.getString(i, "2323"))));
    stock.setPurchaseLimit(trimDecimals(Functions.nonNull(result.getString(i, "6281"))));
    stock.setMarket(Functions.nonNull(result.getString(i, "1021")));
    stock.setIssueDate(Functions.nonNull(result.getString(i, "2283")));
    stock.setEndDate(Functions.nonNull(result.getString(i, "1023")));
    stock.setUnit(Functions.nonNull(result.getString(i, "1383")));
    stock.setTransferStatus(type == 4097 ? "2" : "1");
    stock.setTransferType(Functions.nonNull(result.getString(i, "6293")));
    String pp = result.getString(i, "1116");
    // When field "1116" is empty the purchase price falls back to field "2422", the same value
    // stored as the price cap.
    stock.setPurchasePrice(TextUtils.isEmpty(pp) ? Functions.nonNull(result.getString(i, "2422")) : pp);
    return stock;
  }

  /**
   * Cuts at the first dot without rounding, so "99.9" gives "99"; strings with no dot and null
   * come back unchanged.
   */
  public String trimDecimals(String str) {
    if (str != null && str.indexOf(".") != -1) {
      return str.substring(0, str.indexOf("."));
    }
    return str;
  }

  /**
   * Beyond the onFinish sent by the adapter, network errors and timeouts report nothing to the
   * callback.
   */
  @Override
  public void netException(Request2 screenId, Exception e) {

  }

  @Override
  public void handleTimeout(Request2 screenId) {

  }

  /**
   * Must be called before sendRequest so the adapter routes the reply back to this presenter.
   */
  @Override
  public void registRequestListener(Request2 request) {
    requestAdapter.registRequestListener(request);
  }

  @Override
  public void sendRequest(Request2 request) {
    requestAdapter.sendRequest(request);
  }

  @Override
  public void removeRequest(Request2 screenId) {
    requestAdapter.removeRequest(screenId);
  }

  @Override
  public void setAutoRequest(Request2 request) {
    requestAdapter.setAutoRequest(request);
  }

  @Override
  public void setAutoRequestPeriod(long ms) {
    requestAdapter.setAutoRequestPeriod(ms);
  }

  public interface ResultCallback {

    void onEmpty();

    void onStart();

    void onFinish();

  }

  public interface StockListCallback extends ResultCallback {
    void onStockList(List<ThreeTradeNewStock> stocks);
  }

  public interface SingleStockCallback extends ResultCallback {
    void onStock(ThreeTradeNewStock stock);
  }
}

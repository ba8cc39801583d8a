/*
 * Static entry point of the open plugin: it launches the plugin's main activity with a URL and
 * options, keeps login data in MemoryStorage, and relays events between the host app and the H5
 * page. Data comes in through start and setupLoginInfo, while the web layer calls _notifyAction,
 * _notifyLoginTimeout, the page event methods and onHandlerMessage, which fan out to the delegate
 * and the registered listener and handler lists. _notifyAction records the latest notification and
 * its module name, and sendMessageToH5 posts login, logout and skin messages to that module, or to
 * the default open module before any notification. All state is static and shared across the
 * process.
 */
package com.jalvirex.fxc.open.base.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.fragment.BaseWebFragment;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.storage.MemoryStorage;
import com.android.thinkive.framework.util.Log;
import com.jalvirex.fxc.open.base.WebPageEventListener;
import com.jalvirex.fxc.open.base.data.OpenPluginOption;
import com.jalvirex.fxc.open.base.tools.ModuleManagerCompat;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TKOpenPluginManager {
  /**
   * 用于存储账号信息的key，TKOpenPluginManager内部使用
   */
  public final static String KEY_ACCOUNT_INFO = "fxcAccountInfo";
  /**
   * 用于监听插件对应的业务结果，即类似返回按钮、状态回调（如关闭插件，登录超时）等情况
   */
  public static TKOpenDelegate s_delegate;

  /**
   * 最近一次通知的内容，登录成功后回传给H5
   */
  private static JSONObject s_temp_content;
  /**
   * 用于保存账号类型
   * 目前使用于logout(String accountType) 中
   * 当accountType为null时，用取所有的accountType进行清除
   * 当accountType有值时，使用清除不为空accountType
   */
  private final static Set<String> accountTypeSet = new HashSet<String>();
  /**
   * Copy-on-write lists let the notify loops iterate over a snapshot, so a listener can register
   * or unregister from inside a callback; the same listener added twice is called twice.
   */
  private static List<TKOpenLoginStateListener> loginStateListeners =
    new CopyOnWriteArrayList<TKOpenLoginStateListener>();
  private static List<WebPageEventListener> pageEventListeners =
    new CopyOnWriteArrayList<WebPageEventListener>();
  private static List<TKOpenMessageHandler> extMessageHandler =
    new CopyOnWriteArrayList<TKOpenMessageHandler>();
  /**
   * 使用该字段区分详细功能
   */
  private static String s_targetModule = BaseConstant.OPEN_MODEL_NAME;
  /**
   * 是否进入H5后的缓存设置
   */
  @Deprecated
  public static boolean isWebViewCache = false;

  /**
   * Replaces any earlier delegate; with null, _notifyAction still records the content but
   * dispatches nothing.
   */
  public static void setDelegate(TKOpenDelegate delegate) {
    s_delegate = delegate;
  }

  public static boolean addLoginStateListeners(TKOpenLoginStateListener e) {
    return loginStateListeners.add(e);
  }

  public static boolean removeLoginStateListeners(TKOpenLoginStateListener l) {
    return loginStateListeners.remove(l);
  }

  public static boolean addPageEventListeners(WebPageEventListener l) {
    return pageEventListeners.add(l);
  }

  public static boolean removePageEventListeners(WebPageEventListener l) {
    return pageEventListeners.remove(l);
  }

  /**
   * Returns the live list itself, so changes made through it affect later page event
   * notifications.
   */
  public static List<WebPageEventListener> getPageEventListeners() {
    return pageEventListeners;
  }

  public static boolean registerMessageHandler(TKOpenMessageHandler handler) {
    return extMessageHandler.add(handler);
  }

  public static boolean unregisterMessageHandler(TKOpenMessageHandler handler) {
    return extMessageHandler.remove(handler);
  }

  /**
   * 进入插件
   */
  public static void start(Context context, String url, Map<String,
      String> data) {
    // Each start overload forwards to the five-argument form, passing null for the missing options
    // or key.
    start(context, url, null, null, data);
  }

  /**
   * 进入插件
   */
  public static void start(Context context, String url, OpenPluginOption param,
                           Map<String, String> data) {
    start(context, url, param, null, data);
  }

  /**
   * 进入插件
   */
  public static void start(Context context, String url, String key, Map<String, String> data) {
    start(context, url, null, key, data);
  }

  /**
   * 进入插件
   *
   * @param context
   * @param url
   * @param options
   * @param key 如果没有 key ，将data内的Map中的key作为存储的key
   * @param data 存内存storage
   */
  public static void start(Context context, String url, OpenPluginOption options,
                           String key, Map<String, String> data) {
    try {
      // A null data map stores nothing; otherwise storage is written before the activity is
      // started.
      if (data != null) {
        MemoryStorage storage = new MemoryStorage();
        // Without a key each entry is stored under its own name; with a key the whole map is
        // stored as one JSON string, e.g. key "k" and map a→1 store the text {"a":"1"} under "k".
        if (key == null) {
          for (String k : data.keySet()) {
            storage.saveData(k, data.get(k));
          }
        } else {
          storage.saveData(key, new JSONObject(data).toString());
        }
      }
      Class clazz = null;
      // The v4 activity is preferred; if neither class exists, the second ClassNotFoundException
      // falls to the outer catch and its failure toast.
      try {
        clazz = Class.forName(BaseConstant.OPEN_MAIN_ACTIVITY_V4);
      } catch (ClassNotFoundException e) {
        Log.i("cannot fond v4 OpenMainActivity");
        clazz = Class.forName(BaseConstant.OPEN_MAIN_ACTIVITY);
      }
      // Only when no options are passed is the URL scanned for tk_ parameters, which fill the new
      // options and are stripped; caller-supplied options leave the URL untouched.
      if (options == null) {
        options = new OpenPluginOption();
        url = initOptionWithUrl(options, url);
      }
      Intent intent = new Intent();
      intent.setClass(context, clazz);
      intent.putExtra(BaseConstant.TARGET_URL, url);
      intent.putExtra(BaseConstant.EXTRA_OPEN_PLUGIN_OPTION, options);
      // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
      if (!(context instanceof Activity)) {
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }
      context.startActivity(intent);
    } catch (Exception e) {
      // Class lookup or launch failures end here: a long toast is shown and nothing is thrown to
      // the caller.
      Toast.makeText(context, "参数异常，启动开户失败！", Toast.LENGTH_LONG).show();
      e.printStackTrace();
    }
  }

  /**
   * 设置登录的账户信息（需登录后设置），保存在内存中
   */
  public static void setupLoginInfo(String accountType, Map<String, String> data) {
    Log.d("setup loginInfo , accountType = " + accountType);
    // Checked before any storage write or message, so an empty map neither stores nor sends
    // anything.
    if (data == null || data.size() == 0) throw new IllegalArgumentException("loginInfo == null");
    // A typed login goes to fxcAccountInfo_<type> and the type is remembered so logout(null) can
    // remove it; e.g. type "credit" uses key fxcAccountInfo_credit, while null uses plain
    // fxcAccountInfo.
    if (accountType != null) {  //账户类型
      accountTypeSet.add(accountType);
      String sotrageKey = KEY_ACCOUNT_INFO + "_" + accountType;
      MemoryStorage memoryStorage = new MemoryStorage();
      memoryStorage.saveData(sotrageKey, new JSONObject(data).toString());
    } else {
      MemoryStorage memoryStorage = new MemoryStorage();
      memoryStorage.saveData(KEY_ACCOUNT_INFO, new JSONObject(data).toString());
    }
    Log.d("save loginInfo success, accountType = " + accountType);

    try {
      JSONObject json;
      // The last notification is copied by reparsing its text, so adding actionType here leaves
      // s_temp_content unchanged; the reply echoes its fields with actionType set to "1".
      if (s_temp_content != null) {
        json = new JSONObject(s_temp_content.toString());
      } else {
        json = new JSONObject();
      }
      json.put("actionType", "1");
      if (accountType != null) json.put("accountType", accountType);
      sendMessageToH5(json);
    } catch (JSONException e) {
      //参数异常，一般不会happen
      e.printStackTrace();
    }
  }

  /**
   * 设置默认登录的账户信息
   */
  public static void setupLoginInfo(Map<String, String> data) {
    setupLoginInfo(null, data);
  }


  /**
   * 退出登录（注销用户），清除保存的账户信息并通知H5
   */
  public static void logout(String accountType) {
    // Clearing all removes the untyped key and the key of every type seen by setupLoginInfo; the
    // set of types is kept, so later logouts remove the same keys again.
    if (accountType == null) { //当accountType为null时，用取所有的accountType进行清除
      MemoryStorage memoryStorage = new MemoryStorage();
      memoryStorage.removeData(KEY_ACCOUNT_INFO);
      if (accountTypeSet.size() > 0) {
        Iterator<String> iterator = accountTypeSet.iterator();
        while (iterator.hasNext()) {
          String key = KEY_ACCOUNT_INFO + "_" + iterator.next();
          memoryStorage = new MemoryStorage();
          memoryStorage.removeData(key);
        }
      }
    } else { //当accountType有值时，使用清除不为空accountType
      // Only this type's key is removed; the untyped entry and other types stay.
      String sotrageKey = KEY_ACCOUNT_INFO + "_" + accountType;
      MemoryStorage memoryStorage = new MemoryStorage();
      memoryStorage.removeData(sotrageKey);
    }
    JSONObject params = new JSONObject();
    try {
      params.put("actionType", "2");//2 退出登录回调
      if (accountType != null) params.put("accountType", accountType);
    } catch (JSONException e) {
      //参数异常，一般不会happen
      e.printStackTrace();
    }
    sendMessageToH5(params);
  }


  /**
   * 退出登录（注销用户），清除所有保存的账户信息并通知H5
   */
  public static void logout() {
    logout(null);
  }


  /**
   * 切换皮肤并通知H5
   *
   * @param skinName 皮肤名，日间模式传空""
   */
  public static void changeSkin(String skinName) {
    // The skin is stored before the message is posted, so it is already in place when the posted
    // task runs.
    TKOpenPluginConfig.setSkin(skinName);
    JSONObject params = new JSONObject();
    try {
      params.put("actionType", "4"); //4 皮肤改变回调（不会下发skinName）
    } catch (JSONException e) {
      //参数异常，一般不会happen
      e.printStackTrace();
    }
    sendMessageToH5(params);
  }

  /**
   * 通知业务办理结果，转交给s_delegate处理
   */
  public static void _notifyAction(Context context, JSONObject content) {
    // Content and module are recorded even with no delegate; a missing moduleName still replaces
    // the previous module, since optString returns an empty string.
    s_temp_content = content;
    s_targetModule = content.optString("moduleName");
    if (s_delegate != null) {
      String actionType = content.optString("actionType");
      // optJSONObject returns null when params is absent or not an object, and that null is passed
      // on to the delegate.
      JSONObject params = content.optJSONObject("params");
      s_delegate.onStartAction(context, actionType, params);
    }
  }

  /**
   * 将登录超时的回调返回
   */
  public static boolean _notifyLoginTimeout(Context context, String moduleName) {
    boolean intercept = false;
    if (loginStateListeners != null && loginStateListeners.size() > 0) {
      for (TKOpenLoginStateListener loginStateListener : loginStateListeners) {
        // intercept sits on the right of || so every listener is still called after one returns
        // true; e.g. results false, true, false call all three and return true.
        intercept = loginStateListener.onLoginTimeout(context, moduleName) || intercept;
      }
    }
    return intercept;
  }

  /**
   * 异步向当前模块的H5发送60098消息，如{"actionType": "1"}
   * <pre>
   * actionType
   * 1 通知登录成功
   * 2 通知退出登录
   * 4 通知换肤
   * </pre>
   */
  private static void sendMessageToH5(final JSONObject content) {
    // The module is checked now and again inside the runnable, because it may no longer be
    // registered when the posted task runs on the initializer's handler.
    if (s_targetModule != null && ModuleManagerCompat.getModule(s_targetModule) != null) {
      JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
        @Override
        public void run() {
          // s_targetModule is read when the task runs, not when it was posted, so a notification
          // arriving in between redirects this message.
          AppMessage message = new AppMessage(s_targetModule, 60098, content);
          // The registered module must be a BaseWebFragment, otherwise this cast throws inside the
          // posted task.
          BaseWebFragment webFragment = (BaseWebFragment) ModuleManagerCompat.getModule(s_targetModule);
          if (webFragment == null) {
            Log.e("targetModule not found");
            return;
          }
          webFragment.sendMessageToH5(message);
          Log.d("60098 notify H5 =" + message.getContent());
        }
      });
    } else {
      Log.e("targetModule == null");
    }
  }

  public static void onPageStarted(View view, String url) {
    if (pageEventListeners != null && pageEventListeners.size() > 0) {
      // Page events fan out to every registered listener in registration order; no listener can
      // stop the rest.
      for (WebPageEventListener pageEventListener : pageEventListeners) {
        pageEventListener.onPageStarted(view, url);
      }
    }
  }

  public static void onPageFinished(View view, String url) {
    if (pageEventListeners != null && pageEventListeners.size() > 0) {
      for (WebPageEventListener pageEventListener : pageEventListeners) {
        pageEventListener.onPageFinished(view, url);
      }
    }
  }

  public static void onError(View view, int errorCode, String description, String url) {
    if (pageEventListeners != null && pageEventListeners.size() > 0) {
      for (WebPageEventListener pageEventListener : pageEventListeners) {
        pageEventListener.onError(view, errorCode, description, url);
      }
    }
  }

  public static void onErrorPageBack(View view) {
    if (pageEventListeners != null && pageEventListeners.size() > 0) {
      for (WebPageEventListener pageEventListener : pageEventListeners) {
        pageEventListener.onErrorPageBack(view);
      }
    }
  }

  public static void onReload(View view) {
    if (pageEventListeners != null && pageEventListeners.size() > 0) {
      for (WebPageEventListener pageEventListener : pageEventListeners) {
        pageEventListener.onReload(view);
      }
    }
  }

  public static void onUrlLoading(View view, String url) {
    if (pageEventListeners != null && pageEventListeners.size() > 0) {
      for (WebPageEventListener pageEventListener : pageEventListeners) {
        pageEventListener.onUrlLoading(view, url);
      }
    }
  }

  public static String onHandlerMessage(Context context, AppMessage appMsg, BaseWebFragment fragment){
    if (extMessageHandler != null && extMessageHandler.size() > 0) {
      for (TKOpenMessageHandler messageHandler : extMessageHandler) {
        // The first handler returning non-null answers the message and later handlers are skipped;
        // null means no handler took it.
        String result = messageHandler.handlerMessage(context, appMsg, fragment);
        if(result != null){
          return result;
        }
      }
    }
    return null;
  }

  private static String initOptionWithUrl(final OpenPluginOption options, String url) {
    // A null URL returns null and leaves options at their defaults.
    if (url == null) {
      return null;
    } else {
      Log.d("initOptionWithUrl : " + url);
      Uri uri = Uri.parse(url);
      // Each recognised tk_ name is copied into options and removed from the set, so only the
      // remaining names are rebuilt into the query.
      Set<String> queryParams = getQueryParameterNames(uri.getEncodedQuery());
      if (queryParams.contains("tk_moduleName")){ //模块名
        options.setModuleName(uri.getQueryParameter("tk_moduleName"));
        queryParams.remove("tk_moduleName");
      }
      if (queryParams.contains("tk_title")){ //自定义标题
        options.setTitle(uri.getQueryParameter("tk_title"));
        queryParams.remove("tk_title");
      }
      if (queryParams.contains("tk_titleColor")){ //设置顶栏颜色
        String color = uri.getQueryParameter("tk_titleColor");
        // Colours get a leading # when missing: "333333" becomes "#333333", while "#333333" is
        // kept as is.
        if(!color.startsWith("#")){
          color = "#" + color;
        }
        options.setTitleColor(color);
        queryParams.remove("tk_titleColor");
      }
      if (queryParams.contains("tk_btnColor")){ //设置按钮颜色
        String color = uri.getQueryParameter("tk_btnColor");
        if(!color.startsWith("#")){
          color = "#" + color;
        }
        options.setBtnColor(color);
        queryParams.remove("tk_btnColor");
      }
      if (queryParams.contains("tk_statusColor")){ //设置沉浸式标题栏颜色
        String color = uri.getQueryParameter("tk_statusColor");
        if(!color.startsWith("#")){
          color = "#" + color;
        }
        options.setStatusColor(color);
        queryParams.remove("tk_statusColor");
      }
      if (queryParams.contains("tk_statusStyle")){ //设置状态栏样式
        options.setStatusStyle(uri.getQueryParameter("tk_statusStyle"));
        queryParams.remove("tk_statusStyle");
      }
      if (queryParams.contains("tk_isChangeTitle")){ //是否自定义标题
        // Flags like this one are true only for "1"; the back button, TK H5 and cache flags below
        // work the other way, true for anything but "0", so "yes" turns them on.
        options.setChangeTitle("1".equals(uri.getQueryParameter("tk_isChangeTitle")));
        queryParams.remove("tk_isChangeTitle");
      }
      if (queryParams.contains("tk_isShowCloseBtn")){ //是否关闭按钮
        options.setShowCloseBtn("1".equals(uri.getQueryParameter("tk_isShowCloseBtn")));
        queryParams.remove("tk_isShowCloseBtn");
      }
      if (queryParams.contains("tk_isShowBackBtn")){ //是否显示返回按钮
        options.setShowBackBtn(!"0".equals(uri.getQueryParameter("tk_isShowBackBtn")));
        queryParams.remove("tk_isShowBackBtn");
      }
      if (queryParams.contains("tk_isUseFullScreenH5")){ //是否全屏（导航栏沉浸式）
        options.setUseFullScreenH5("1".equals(uri.getQueryParameter("tk_isUseFullScreenH5")));
        queryParams.remove("tk_isUseFullScreenH5");
      }
      if (queryParams.contains("tk_isTKH5")){ //是否是本地H5
        options.setTKH5(!"0".equals(uri.getQueryParameter("tk_isTKH5")));
        queryParams.remove("tk_isTKH5");
      }
      if (queryParams.contains("tk_isUseCache")){ //是否使用webview缓存
        options.setWebViewCache(!"0".equals(uri.getQueryParameter("tk_isUseCache")));
        queryParams.remove("tk_isUseCache");
      }
      if (queryParams.contains("tk_isSupportReInitH5")){ //H5页面重复进入是否重新加载url
        options.setSupportReInitH5("1".equals(uri.getQueryParameter("tk_isSupportReInitH5")));
        queryParams.remove("tk_isSupportReInitH5");
      }
      if (queryParams.contains("tk_isPullRefresh")){ //是否支持下拉刷新
        options.setSupportPullrefresh("1".equals(uri.getQueryParameter("tk_isPullRefresh")));
        queryParams.remove("tk_isPullRefresh");
      }
      // The query is rebuilt from leftover names with getQueryParameter, which gives the first
      // decoded value, so "a=1&a=2" comes back as a=1; with no leftovers the URL has no query.
      // Example: ?tk_title=Hi&a=1 sets title "Hi" and returns ?a=1.
      Uri.Builder builder = uri.buildUpon();
      Iterator<String> iterator = queryParams.iterator();
      builder.clearQuery();
      while(iterator.hasNext()) {
        String name = iterator.next();
        builder.appendQueryParameter(name, uri.getQueryParameter(name));
      }
      return builder.build().toString();
    }
  }

  // 按出现顺序解析查询串中的参数名，没有"="的参数也保留
  public static Set<String> getQueryParameterNames(String query) {
    if (query == null) {
      // The empty set is immutable; initOptionWithUrl only removes a name right after contains
      // finds it, so it never modifies this set.
      return Collections.emptySet();
    } else {
      Set<String> names = new LinkedHashSet<>();
      int start = 0;
      do {
        int next = query.indexOf('&', start);
        int end = next == -1 ? query.length() : next;
        int separator = query.indexOf('=', start);
        if (separator > end || separator == -1) {
          separator = end;
        }
        String name = query.substring(start, separator);
        names.add(Uri.decode(name));
        start = end + 1;
      } while(start < query.length());

      return names;
    }
  }

}

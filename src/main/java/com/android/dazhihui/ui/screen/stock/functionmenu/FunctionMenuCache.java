/*
 * Caches the function menu fetched from the server and looks up one menu item by its function id.
 * getFunctionItem answers from the cached groups when they are present and non-empty. Otherwise it
 * fetches them through requestFunctionGroups, which shows a loading dialog and sends a string
 * request whose listener parses the JSON reply into groups. The converter stores those groups in
 * the shared cache field before searching them, so later lookups skip the network. The listener
 * dismisses the loading dialog on a response, a network error or a timeout.
 */
package com.android.dazhihui.ui.screen.stock.functionmenu;

import android.app.Activity;
import android.app.Dialog;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.net.RawResponse;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.RequestListener;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.StringRequest;
import com.android.dazhihui.ui.delegate.helper.DialogUtils;
import com.android.dazhihui.ui.delegate.model.async.AsyncLoader;
import com.android.dazhihui.ui.delegate.model.async.Emitter;
import com.android.dazhihui.ui.model.stock.FunctionItemInfo;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FunctionMenuCache {
    /**
     * Groups of menu items as built by parseFunctionGroups. This is null until the first fetch is
     * converted, and an empty list here makes the next lookup fetch again.
     */
    private List<List<FunctionItemInfo>> functionGroups;

    /**
     * Sends the menu request and leaves emitting the result, and dismissing the dialog, to
     * FunctionGroupsListener.
     */
    class FunctionGroupsProducer implements AsyncLoader.DeferredProducer {
        private final Dialog loadingDialog;

        FunctionGroupsProducer(Dialog loadingDialog) {
            this.loadingDialog = loadingDialog;
        }

        @Override
        public void produce(Emitter emitter) {
            StringRequest request = new StringRequest();
            request.setText(AppConfig.getFunctionalAppListUrl());
            request.setListener(new FunctionGroupsListener(emitter, this.loadingDialog));
            NetworkManager.getInstance().sendRequest(request);
        }
    }

    /**
     * Answers a lookup from the groups already cached, with no request and no dialog.
     */
    class CachedItemProducer implements AsyncLoader.DeferredProducer {
        final FunctionMenuCache cache;
        final String funId;

        CachedItemProducer(FunctionMenuCache cache, String funId) {
            this.cache = cache;
            this.funId = funId;
        }

        @Override
        public void produce(Emitter emitter) {
            emitter.emit(this.cache.findFunctionItem(this.funId, this.cache.functionGroups));
        }
    }

    /**
     * Applied to a freshly fetched result: it replaces the cache with the fetched groups before
     * searching them, so the cache is written before the item is returned.
     */
    class FunctionItemConverter implements AsyncLoader.Converter<List<List<FunctionItemInfo>>, FunctionItemInfo> {
        final FunctionMenuCache cache;
        final String funId;

        FunctionItemConverter(FunctionMenuCache cache, String funId) {
            this.cache = cache;
            this.funId = funId;
        }

        @Override
        public FunctionItemInfo convert(List<List<FunctionItemInfo>> function) {
            this.cache.functionGroups = function;
            return this.cache.findFunctionItem(this.funId, function);
        }
    }

    /**
     * Class initialization runs once, on the first getInstance call, so only one instance is ever
     * built.
     */
    private static class SingletonHolder {
        private static final FunctionMenuCache instance;

        static {
            instance = new FunctionMenuCache();
        }

        private SingletonHolder() {
        }
    }

    /**
     * Turns the network reply into emitter calls: parsed groups on success, netException on any
     * failure, and handleTimeout on a timeout.
     */
    class FunctionGroupsListener implements RequestListener {
        final Emitter emitter;
        final Dialog loadingDialog;

        FunctionGroupsListener(Emitter emitter, Dialog loadingDialog) {
            this.emitter = emitter;
            this.loadingDialog = loadingDialog;
        }

        @Override
        public void handleResponse(Request2 request, Response2 response) {
            // Dismissed before parsing, so the dialog closes even when parsing throws.
            this.loadingDialog.dismiss();
            RawResponse res = (RawResponse) response;
            if (res != null) {
                try {
                    String tempRes = new String(res.getBytes(), "utf-8");
                    // Drops anything before the first '['. With no '[', indexOf gives -1 and
                    // substring throws, and the catch below logs it and reports it to the emitter.
                    String strRes = tempRes.substring(tempRes.indexOf("["));
                    // Only the first array element is read, and it must hold both a header object
                    // and a data object.
                    JSONObject obj = new JSONArray(strRes).getJSONObject(0);
                    JSONObject header = obj.getJSONObject("header");
                    // A header without string error and vs keys throws here, so the reply is
                    // reported through netException instead of being parsed.
                    header.getString("error");
                    header.getString("vs");
                    JSONObject data = obj.getJSONObject("data");
                    this.emitter.emit(FunctionMenuCache.this.parseFunctionGroups(data));
                } catch (Exception e2) {
                    Functions.logException(e2);
                    this.emitter.netException(request, e2);
                }
            } else {
                // A null response is reported as a network exception rather than emitted as an
                // empty result.
                this.emitter.netException(request, new Exception("empty response"));
            }
        }

        @Override
        public void netException(Request2 request, Exception e) {
            this.emitter.netException(request, e);
            this.loadingDialog.dismiss();
        }

        @Override
        public void handleTimeout(Request2 request) {
            this.emitter.handleTimeout(request);
            this.loadingDialog.dismiss();
        }
    }

    public static FunctionMenuCache getInstance() {
        return SingletonHolder.instance;
    }

    private FunctionMenuCache() {
        this.functionGroups = null;
    }

    /**
     * An empty cache, for example after a reply with no supported items, triggers a new fetch with
     * its dialog shown on context.
     */
    public AsyncLoader<FunctionItemInfo> getFunctionItem(String funId, Activity context) {
        if (this.functionGroups == null || this.functionGroups.isEmpty()) {
            return requestFunctionGroups(context).map(new FunctionItemConverter(this, funId));
        }
        // Cached path: no dialog is shown and no request is sent.
        return AsyncLoader.create(new CachedItemProducer(this, funId));
    }

    /**
     * Scans the groups in order and returns the first item whose funid equals funId, skipping null
     * entries. Returns null when nothing matches or there are no groups; funId must be non-null
     * once a non-null item is reached.
     */
    private FunctionItemInfo findFunctionItem(String funId, List<List<FunctionItemInfo>> functionGroups) {
        FunctionItemInfo itemInfo = null;
        for (List<FunctionItemInfo> itemInfos : functionGroups) {
            for (FunctionItemInfo info : itemInfos) {
                if (info != null) {
                    if (funId.equals(info.getFunid())) {
                        itemInfo = info;
                        break;
                    }
                }
            }
            // The inner break leaves only the current group, so this check stops the outer loop on
            // a match.
            if (itemInfo != null) {
                return itemInfo;
            }
        }
        return itemInfo;
    }

    public AsyncLoader<List<List<FunctionItemInfo>>> requestFunctionGroups(Activity context) {
        // The dialog appears as soon as the loader is built, and only FunctionGroupsListener
        // dismisses it.
        Dialog loadingDialog = DialogUtils.showLoadingDialog(context);
        return AsyncLoader.create(new FunctionGroupsProducer(loadingDialog));
    }

    // One list per group, in the order of the group keys below.
    private List<List<FunctionItemInfo>> parseFunctionGroups(JSONObject jo) {
        // Keys looked up in the data object; their order fixes the order of the returned lists.
        String[] head = new String[]{"\u884c\u60c5\u8d44\u8baf", "\u4ea4\u6613\u529f\u80fd"};
        List<List<FunctionItemInfo>> itemInfos = new ArrayList();
        try {
            try {
                for (int i = 0; i < head.length; i++) {
                    JSONArray funGroup = jo.getJSONArray(head[i]);
                    // The group's list is added before its items are parsed, so a failure partway
                    // leaves a partial last list rather than none.
                    itemInfos.add(new ArrayList());
                    for (int j = 0; j < funGroup.length(); j++) {
                        JSONObject item = funGroup.getJSONObject(j);
                        FunctionItemInfo itemInfo = new FunctionItemInfo();
                        itemInfo.setCompversion(item.getString("compversion"));
                        itemInfo.setSgamer(item.getString("sgamer"));
                        itemInfo.setFunname(item.getString("funname"));
                        itemInfo.setLinkurl(item.getString("linkurl"));
                        itemInfo.setImgurl(item.getString("imgurl"));
                        itemInfo.setLinktype(item.getString("linktype"));
                        itemInfo.setFunid(item.getString("funid"));
                        // Items whose funid is not supported are dropped, so a group can end up
                        // empty.
                        if (Functions.isFunctionSupported(itemInfo.getFunid())) {
                            ((List) itemInfos.get(i)).add(itemInfo);
                        }
                    }
                }
            } catch (Exception e) {
                // A missing key or wrong type stops all remaining parsing, but the lists built so
                // far are still returned; if the second key is absent, the result holds only the
                // first group.
                Functions.logException(e);
            }
        } catch (Throwable t) {
        }
        // Never null; it is empty when the first key is missing, and the caller's isEmpty check
        // then treats it as no cache.
        return itemInfos;
    }
}

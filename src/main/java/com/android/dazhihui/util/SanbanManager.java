/*
 * Fetches two JSON configs, one read for the kcb lists and flag codes and one for the xs and cyb
 * lists. It keeps the first element of each parsed array in memory and caches the raw JSON in
 * SettingsStore under "SANBAN_CFG" and "SANBAN_CYB". refresh picks which requests to send from
 * AppConfig flags, and handleResponse tells replies apart by comparing the request object with the
 * last one sent. getCodeByFlagId and containsCode read the in-memory sanban config when the JSON
 * flag is on, and otherwise fall back to the fixed codes 138 and 139. The item getters reparse the
 * cache on each call and also overwrite the in-memory config.
 */
package com.android.dazhihui.util;

import android.text.TextUtils;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.net.RawResponse;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.RequestListener;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.StringRequest;
import com.android.dazhihui.ui.delegate.domain.CybAndSanBan;
import com.android.dazhihui.ui.delegate.domain.SanbanCfg;
import com.android.dazhihui.ui.model.stock.IndexItem;
import com.android.dazhihui.ui.model.stock.TopMenuItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages kechuangban (科创板), xinsanban (新三板), and chuangyeban (创业板) config.
 * Singleton; requests the configs and caches them in the settings store.
 */
public class SanbanManager implements RequestListener {
    /**
     * Created by the first getInstance call and reused after that.
     */
    private static SanbanManager instance;

    /**
     * Latest request of each kind. handleResponse matches replies against these fields by
     * identity, so a reply to a request that a later refresh replaced is dropped.
     */
    private StringRequest sanbanRequest;
    private StringRequest cybRequest;

    /**
     * First element of the sanban array, filled from the cache, from a valid reply or by any kcb
     * getter. While it is null, the lookups in JSON mode give -1 or false.
     */
    private SanbanCfg sanbanCfg;
    /**
     * First element of the cyb array, set only by a reply or by the xs and cyb getters;
     * requestCybConfig never loads it from the cache.
     */
    private CybAndSanBan cybSanbanCfg;

    /**
     * Lists built by the last getter call. A getter returns its list unchanged when the cache is
     * empty, so each list is null until first built.
     */
    private List<TopMenuItem> kcbMenuItems;
    private List<IndexItem> kcbIndexItems;
    private List<TopMenuItem> xsMenuItems;
    private List<IndexItem> xsIndexItems;
    private List<TopMenuItem> cybMenuItems;
    private List<IndexItem> cybIndexItems;

    private SanbanManager() {
    }

    public static SanbanManager getInstance() {
        if (instance == null) {
            instance = new SanbanManager();
        }
        return instance;
    }

    /**
     * 配置更新
     */
    public void refresh() {
        // Each request has its own three flags. isSupportThreeMarketStock20200107 is in both sets,
        // so with it on both configs are requested.
        if (AppConfig.isSupportSanbanConstituentStocksFromJson()
                || AppConfig.isSupportHqTechnology()
                || AppConfig.isSupportThreeMarketStock20200107()) {
            requestSanbanConfig();
        }
        if (AppConfig.isSupportThreeMarketStock20200107()
                || AppConfig.isSupportChuangyebanStock20200616()
                || AppConfig.isSupportLofFundDetails()) {
            requestCybConfig();
        }
    }

    private void requestSanbanConfig() {
        // Loading the cache before sending gives the code lookups data before any reply arrives; a
        // valid reply then replaces it.
        loadCachedSanbanCfg();
        sanbanRequest = new StringRequest();
        sanbanRequest.setText(AppConfig.getSanbanCfg());
        sanbanRequest.setListener(this);
        // Outcomes come back through this object's RequestListener methods.
        NetworkManager.getInstance().sendRequest(sanbanRequest);
    }

    private void requestCybConfig() {
        // Unlike requestSanbanConfig, no cached config is loaded here.
        cybRequest = new StringRequest();
        cybRequest.setText(AppConfig.getSanbanCyb());
        cybRequest.setListener(this);
        NetworkManager.getInstance().sendRequest(cybRequest);
    }

    /**
     * Loads cached sanban config from settings store.
     */
    private void loadCachedSanbanCfg() {
        String cached = SettingsStore.getInstance(DzhApplication.getInstance())
                .getYyzString("SANBAN_CFG");
        if (!TextUtils.isEmpty(cached)) {
            // Only the first element of the cached array is kept. This class writes this cache
            // only from replies whose first element has a non-empty sbcfg list.
            sanbanCfg = (SanbanCfg) ((List) new Gson().fromJson(cached,
                    new TypeToken<List<SanbanCfg>>(){}.getType())).get(0);
        }
    }

    /**
     * 根据flag_id获取sanban代码
     */
    public int getCodeByFlagId(String flagId) {
        int result;
        if (AppConfig.isSupportSanbanConstituentStocksFromJson()) {
            // replace drops every "SO", not only a leading one. "SO899001" becomes "899001", which
            // is compared with each sbcfg flag_id, and the first match's info is returned as an
            // int through Functions.toInt.
            String flagId2 = flagId.replace("SO", "");
            if (this.sanbanCfg != null) {
                List<SanbanCfg.DetailData> sbcfg = this.sanbanCfg.getData().getSbcfg();
                for (int i = 0; i < sbcfg.size(); i++) {
                    if (flagId2.equals(sbcfg.get(i).getFlag_id())) {
                        return Functions.toInt(sbcfg.get(i).getInfo());
                    }
                }
            }
            // No match, or no config loaded yet, gives -1.
            result = -1;
        } else {
            // Without JSON mode only two codes exist: "SO899001" maps to 139, and any other id,
            // unknown ones included, maps to 138.
            if ("SO899001".equals(flagId)) {
                result = 139;
            } else {
                result = 138;
            }
        }
        return result;
    }

    /**
     * 根据sanban代码确认是否在列表中
     */
    public boolean containsCode(int yyzCode) {
        boolean contains = false;
        if (AppConfig.isSupportSanbanConstituentStocksFromJson()) {
            // Each sbcfg info goes through Functions.toInt into this raw list. yyzCode is boxed to
            // Integer, so contains compares by Integer equality.
            List list = new ArrayList();
            if (this.sanbanCfg != null) {
                List<SanbanCfg.DetailData> sbcfg = this.sanbanCfg.getData().getSbcfg();
                for (int i = 0; i < sbcfg.size(); i++) {
                    list.add(Integer.valueOf(Functions.toInt(sbcfg.get(i).getInfo())));
                }
                contains = list.contains(yyzCode);
            }
        } else if (yyzCode == 139 || yyzCode == 138) {
            // Without JSON mode, the same two fixed codes that getCodeByFlagId yields count as
            // contained.
            contains = true;
        }
        return contains;
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        // A request other than the two latest ones is ignored.
        if (request == sanbanRequest) {
            RawResponse raw = (RawResponse) response;
            if (raw != null) {
                try {
                    byte[] data = raw.getBytes();
                    String json = new String(data, "UTF-8");
                    List<SanbanCfg> parsed = new Gson().fromJson(json,
                            new TypeToken<List<SanbanCfg>>(){}.getType());
                    // A reply that fails to parse is logged and changes nothing. A parsed one
                    // with an sbcfg list replaces the in-memory config even when that list is
                    // empty. Only one with entries is cached, so the cache keeps the last
                    // non-empty config.
                    if (parsed != null && parsed.size() != 0) {
                        // Only the first array element is looked at; later elements are dropped.
                        SanbanCfg first = parsed.get(0);
                        if (first != null && first.getData() != null
                                && first.getData().getSbcfg() != null) {
                            sanbanCfg = first;
                            if (first.getData().getSbcfg().size() != 0) {
                                SettingsStore.getInstance(DzhApplication.getInstance())
                                        .putYyzString("SANBAN_CFG", json);
                            }
                        }
                    }
                } catch (Exception e) {
                    Functions.logException(e);
                }
            }
        } else if (request == cybRequest) {
            RawResponse raw = (RawResponse) response;
            if (raw != null) {
                try {
                    byte[] data = raw.getBytes();
                    String json = new String(data, "UTF-8");
                    List<CybAndSanBan> parsed = new Gson().fromJson(json,
                            new TypeToken<List<CybAndSanBan>>(){}.getType());
                    // The cyb rule is looser than the sanban one. Any non-empty array replaces
                    // cybSanbanCfg even if its first element or data is null, and the JSON is
                    // cached whenever data is non-null, without checking the inner lists. A parse
                    // failure is logged and changes nothing.
                    if (parsed != null && parsed.size() != 0) {
                        cybSanbanCfg = parsed.get(0);
                        if (cybSanbanCfg != null && cybSanbanCfg.getData() != null) {
                            SettingsStore.getInstance(DzhApplication.getInstance())
                                    .putYyzString("SANBAN_CYB", json);
                        }
                    }
                } catch (Exception e) {
                    Functions.logException(e);
                }
            }
        }
    }

    /**
     * Timeouts and network errors are ignored, so the configs and caches keep their earlier values
     * and the cached sanban config loaded before sending stays in use.
     */
    @Override
    public void handleTimeout(Request2 request) {
    }

    @Override
    public void netException(Request2 request, Exception ex) {
    }

    /**
     * 获取科创板栏目菜单items
     */
    public List<TopMenuItem> getKcbMenuItems() {
        // Reads the cache rather than sanbanCfg. A reply with an empty sbcfg list replaces
        // sanbanCfg but is not cached, so this call puts the cached config back in its place.
        String cached = SettingsStore.getInstance(DzhApplication.getInstance())
                .getYyzString("SANBAN_CFG");
        if (!TextUtils.isEmpty(cached)) {
            sanbanCfg = (SanbanCfg) ((List) new Gson().fromJson(cached,
                    new TypeToken<List<SanbanCfg>>(){}.getType())).get(0);
            // With the cache present, a new list is built on every call rather than reusing the
            // previous one.
            kcbMenuItems = new ArrayList();
            for (SanbanCfg.DetailData data : sanbanCfg.getData().getKcblm()) {
                String info = data.getInfo();
                // info is split at its first "&" into menu name and call URL, e.g.
                // "News&page?a=1&b=2" gives "News" and "page?a=1&b=2". With no "&", indexOf gives
                // -1 and substring(0, -1) throws.
                int sepIdx = info.indexOf("&");
                TopMenuItem menuItem = new TopMenuItem();
                menuItem.setMenuname(info.substring(0, sepIdx));
                menuItem.setCallurl(info.substring(sepIdx + 1));
                menuItem.setFlag_id(data.getFlag_id());
                kcbMenuItems.add(menuItem);
            }
        }
        return kcbMenuItems;
    }

    /**
     * 获取科创板指数items
     */
    public List<IndexItem> getKcbIndexItems() {
        // Same cache reparse as getKcbMenuItems, over the kcbzs entries, with each info used
        // unchanged as the index code.
        String cached = SettingsStore.getInstance(DzhApplication.getInstance())
                .getYyzString("SANBAN_CFG");
        if (!TextUtils.isEmpty(cached)) {
            sanbanCfg = (SanbanCfg) ((List) new Gson().fromJson(cached,
                    new TypeToken<List<SanbanCfg>>(){}.getType())).get(0);
            kcbIndexItems = new ArrayList();
            for (SanbanCfg.DetailData data : sanbanCfg.getData().getKcbzs()) {
                IndexItem indexItem = new IndexItem();
                indexItem.setIndexCode(data.getInfo());
                kcbIndexItems.add(indexItem);
            }
        }
        return kcbIndexItems;
    }

    /**
     * 获取新三板栏目菜单items
     */
    public List<TopMenuItem> getXsMenuItems() {
        // The xs and cyb getters all read "SANBAN_CYB", which handleResponse writes for the cyb
        // request, and each overwrites cybSanbanCfg with the cached first element.
        String cached = SettingsStore.getInstance(DzhApplication.getInstance())
                .getYyzString("SANBAN_CYB");
        if (!TextUtils.isEmpty(cached)) {
            cybSanbanCfg = (CybAndSanBan) ((List) new Gson().fromJson(cached,
                    new TypeToken<List<CybAndSanBan>>(){}.getType())).get(0);
            xsMenuItems = new ArrayList();
            // xsblm info uses the same name&url form as the kcb menu.
            for (CybAndSanBan.DetailData data : cybSanbanCfg.getData().getXsblm()) {
                String info = data.getInfo();
                int sepIdx = info.indexOf("&");
                TopMenuItem menuItem = new TopMenuItem();
                menuItem.setMenuname(info.substring(0, sepIdx));
                menuItem.setCallurl(info.substring(sepIdx + 1));
                menuItem.setFlag_id(data.getFlag_id());
                xsMenuItems.add(menuItem);
            }
        }
        return xsMenuItems;
    }

    /**
     * 获取新三板指数items
     */
    public List<IndexItem> getXsIndexItems() {
        String cached = SettingsStore.getInstance(DzhApplication.getInstance())
                .getYyzString("SANBAN_CYB");
        if (!TextUtils.isEmpty(cached)) {
            cybSanbanCfg = (CybAndSanBan) ((List) new Gson().fromJson(cached,
                    new TypeToken<List<CybAndSanBan>>(){}.getType())).get(0);
            xsIndexItems = new ArrayList();
            // One IndexItem per xsbzs entry, with the info string as its code.
            for (CybAndSanBan.DetailData data : cybSanbanCfg.getData().getXsbzs()) {
                IndexItem indexItem = new IndexItem();
                indexItem.setIndexCode(data.getInfo());
                xsIndexItems.add(indexItem);
            }
        }
        return xsIndexItems;
    }

    /**
     * 获取创业板栏目菜单items
     */
    public List<TopMenuItem> getCybMenuItems() {
        String cached = SettingsStore.getInstance(DzhApplication.getInstance())
                .getYyzString("SANBAN_CYB");
        if (!TextUtils.isEmpty(cached)) {
            cybSanbanCfg = (CybAndSanBan) ((List) new Gson().fromJson(cached,
                    new TypeToken<List<CybAndSanBan>>(){}.getType())).get(0);
            cybMenuItems = new ArrayList();
            // cyblm entries are split at the first "&" like the other menus.
            for (CybAndSanBan.DetailData data : cybSanbanCfg.getData().getCyblm()) {
                String info = data.getInfo();
                int sepIdx = info.indexOf("&");
                TopMenuItem menuItem = new TopMenuItem();
                menuItem.setMenuname(info.substring(0, sepIdx));
                menuItem.setCallurl(info.substring(sepIdx + 1));
                menuItem.setFlag_id(data.getFlag_id());
                cybMenuItems.add(menuItem);
            }
        }
        return cybMenuItems;
    }

    /**
     * 获取创业板指数items
     */
    public List<IndexItem> getCybIndexItems() {
        String cached = SettingsStore.getInstance(DzhApplication.getInstance())
                .getYyzString("SANBAN_CYB");
        if (!TextUtils.isEmpty(cached)) {
            cybSanbanCfg = (CybAndSanBan) ((List) new Gson().fromJson(cached,
                    new TypeToken<List<CybAndSanBan>>(){}.getType())).get(0);
            cybIndexItems = new ArrayList();
            // cybzs info strings become index codes unchanged.
            for (CybAndSanBan.DetailData data : cybSanbanCfg.getData().getCybzs()) {
                IndexItem indexItem = new IndexItem();
                indexItem.setIndexCode(data.getInfo());
                cybIndexItems.add(indexItem);
            }
        }
        return cybIndexItems;
    }
}

/*
 * Keeps the symbols subscribed on one connection in the inherited subscribed collection, adding
 * each one at most once. clearConfirmed turns them into the set of market keys the connection
 * needs, working from each symbol's prefix and suffix. isBusy and setIdle hand the symbols out,
 * and setIdle also empties the list. A ConnectionStatus is created lazily and cached until
 * setCache replaces it.
 */
package com.drateto.tcp;

import android.text.TextUtils;

import com.drateto.market.AppInfo;
import com.drateto.core.util.ConnectionStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.drateto.log.DebugLog.logException;

public class SymbolList extends TcpSubscriber {
    private ConnectionStatus cache = null;

    public SymbolList(String server, String label){
        super(server,label);
    }

    public void setCache(ConnectionStatus status) {
        cache = status;
    }

    public void removeSymbols(List<String> symbols) {
        subscribed.removeAll(symbols);
    }

    public void setDescription(String description) {
        this.server = description;
    }

    /**
     * Duplicates are skipped, whether they repeat inside the array or match entries already
     * stored.
     */
    public void addSymbols(String[] symbols) {
        for(String symbol:symbols){
            if(!subscribed.contains(symbol)){
                subscribed.add(symbol);
            }
        }
    }

    public boolean containsSymbol(String symbol) {
        return subscribed.contains(symbol);
    }

    /**
     * Created once with the argument 1 and reused. After setCache(null), the next call builds a
     * new one.
     */
    public ConnectionStatus createConnection() {
        if(cache == null){
            cache = new ConnectionStatus(1);
        }
        return cache;
    }

    /**
     * Returns a map whose keys equal its values: the label, plus one market key per symbol, with
     * duplicates collapsing. For example, "600000.sh_x" gives "sh" ("shINDEX" if
     * NetworkManager.isSubscribed("600000.sh") is true), and "10000001.sh" gives "shOPTION".
     */
    public Map<String, String> clearConfirmed() {
        Map<String,String> confirmed = new HashMap<String, String>();
        confirmed.put(label,label);
        for(String symbol:subscribed){
            String[] dataSource = symbol.split("_");
            String source = dataSource[0];
            if(source.contains("hk")){
                try{
                    String marketName = "hk";
                    // The HK code map is looked up with the full symbol, not the part before "_";
                    // without a map the key stays "hk".
                    if(PushRouter.resubscribeAll().getHkCodeMap() != null){
                        marketName = PushRouter.resubscribeAll().getHkCodeMap().get(symbol);

                        marketName = AppInfo.getInstance().toLegacyCode(marketName);
                    }
                    confirmed.put(marketName,marketName);
                }catch (Exception ex){
                    logException(ex);
                }
            }else{
                // The text after the first dot, or the whole source when there is no dot (indexOf
                // gives -1, plus 1 is 0).
                String postFix = source.substring(source.indexOf(".")+1,
                        source.length());
                if (!TextUtils.isEmpty(postFix) && postFix.contains("sh")) {
                    if (source.startsWith("1000") && source.endsWith("sh") && source.length() == 11) {
                        confirmed.put(postFix+"OPTION",postFix+"OPTION");
                    } else if (NetworkManager.isSubscribed(source)) {
                        confirmed.put(postFix+"INDEX",postFix+"INDEX");
                    } else {
                        confirmed.put(postFix,postFix);
                    }
                } else {
                    confirmed.put(postFix,postFix);
                }
            }
        }

        return confirmed;
    }

    public String[] isBusy() {
        String[] array = new String[subscribed.size()];
        subscribed.toArray(array);
        return array;
    }

    /**
     * Returns a copy of the symbols and then empties the list.
     */
    public List<String> setIdle() {
        List<String> list = new ArrayList<String>();
        list.addAll(subscribed);
        subscribed.clear();
        return list;
    }

}

/*
 * Reads the webview_filter XML resource into two collections: name/value pairs from item tags and
 * one ModuleConfigBean per module element. parseXml fills both and the two getters read them, so
 * parseXml must run first or the getters return empty results. Parsing walks pull events to the
 * end of the document, and a parse or I/O error stops the loop while keeping whatever was
 * collected up to that point.
 */
package com.android.thinkive.framework.config.parse;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.android.thinkive.framework.config.ModuleConfigBean;
import com.android.thinkive.framework.util.Log;
import com.android.thinkive.framework.util.ResourceUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WebViewFilterConfigParser implements IParse {

    private Context mContext;

    private ArrayList<ModuleConfigBean> mModuleConfigInfo;

    /**
     * Keyed by each item's name attribute; a repeated name overwrites the earlier value.
     */
    private HashMap<String, String> mItemConfig;

    public WebViewFilterConfigParser(Context mContext) {
        this.mContext = mContext;
        mModuleConfigInfo = new ArrayList<ModuleConfigBean>();
        mItemConfig = new HashMap<String, String>();
    }

    @Override
    public void parseXml(String xmlPath) {
        ModuleConfigBean moduleConfig = null;
        // Looks the resource up by name among the xml resources; a non-positive id is treated as
        // not found.
        int webViewFilterId = ResourceUtil.getResourceID(mContext, "xml", "webview_filter");
        if(webViewFilterId > 0){
            XmlResourceParser xmlParser = mContext.getResources().getXml(
                    webViewFilterId);
            try {
                int eventType = xmlParser.getEventType();
                // Each pass handles the current event and then advances with next(), so every tag
                // is visited once in document order.
                while (eventType != XmlResourceParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            String tag = xmlParser.getName();
                            if ("item".equals(tag)) {
                                String name = xmlParser.getAttributeValue(null, "name");
                                String value = xmlParser.getAttributeValue(null, "value");
                                mItemConfig.put(name, value);
                            } else if ("module".equals(tag)) {
                                // A module start tag begins a new bean from its name, server and
                                // description attributes; the bean joins the list only when the
                                // matching end tag arrives.
                                moduleConfig = new ModuleConfigBean();
                                moduleConfig.setModuleName(xmlParser.getAttributeValue(null,
                                        "name"));
                                moduleConfig.setServer(xmlParser.getAttributeValue(null,
                                        "server"));
                                moduleConfig.setDescription(xmlParser.getAttributeValue(null,
                                        "description"));
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            String endTag = xmlParser.getName();
                            if ("module".equals(endTag)) {
                                mModuleConfigInfo.add(moduleConfig);
                            }
                            break;
                    }
                    eventType = xmlParser.next();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closes the parser whether parsing finished or threw.
                xmlParser.close();
            }
        }else{
            Log.d("can't find webview_filter.xml file in xml dir!!!,return");
        }

    }

    public String getWebViewFilterConfigValue(String key) {
        // Returns null for a key with no item, including before parseXml has run.
        return mItemConfig.get(key);
    }

    public ArrayList<ModuleConfigBean> getWebViewFilterModuleConfig() {
        return mModuleConfigInfo;
    }

    @Override
    public void release() {

    }

}

/*
 * Loads request tip texts from the network_tips XML resource into the shared NetWorkTipsManager,
 * one name and value pair per item element. parseXml reads each item's attributes at its start tag
 * and passes the pair to setTip at the next end tag. If the resource is missing, the method logs
 * and returns without calling setTip.
 */
package com.android.thinkive.framework.config.parse;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.android.thinkive.framework.network.NetWorkTipsManager;
import com.android.thinkive.framework.util.Log;
import com.android.thinkive.framework.util.ResourceUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 网络请求提示语配置(network_tips.xml)解析类
 */
public class NetWorkTipsXmlParser implements IParse {
    private static final String NET_EXCEPTION_CONFIG_FILE_NAME = "network_tips";

    private Context mContext = null;

    public NetWorkTipsXmlParser(Context context) {
        this.mContext = context;
    }

    /**
     * xmlName is not used; the resource name is always the network_tips constant.
     */
    @Override
    public void parseXml(String xmlName) {
        int id = ResourceUtil.getResourceID(mContext,"xml",NET_EXCEPTION_CONFIG_FILE_NAME);
        if( id <= 0 ){
            String message = "网络请求提示语配置文件：\""+NET_EXCEPTION_CONFIG_FILE_NAME+"\"，找不到。使用框架默认提示语。";
            Log.d(message);
            return;
        }
        XmlResourceParser parser = mContext.getResources().getXml(id);

        try {
            int eventType = parser.getEventType();
            String tag = null;
            String name = null;
            String value = null;
            NetWorkTipsManager tipsManager = NetWorkTipsManager.getInstance();
            while( eventType!=XmlPullParser.END_DOCUMENT ){
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        tag = parser.getName();
                        // An item lacking name or value sets that holder to null, so its end tag
                        // calls nothing. The holders are never cleared, so end tags of enclosing
                        // elements pass the last complete pair to setTip again.
                        if("item".equals(tag)){
                            name = parser.getAttributeValue(null,"name");
                            value = parser.getAttributeValue(null,"value");
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)){
                            tipsManager.setTip(name,value);
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            parser.close();
        }
    }


    /**
     * The parser holds no resources between calls, so there is nothing to free.
     */
    @Override
    public void release() {

    }
}

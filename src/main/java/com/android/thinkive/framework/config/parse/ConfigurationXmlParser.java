/*
 * Reads the app's main configuration into three stores: name/value pairs from item elements,
 * module entries and request queue entries. It prefers the xml resource tk_config and falls back
 * to configuration. Attributes are read at each start tag, but module and request queue beans are
 * appended to their lists only when their end tag arrives. After parsing, the module list is
 * handed to the ModuleManager singleton. The getters expose the collected values until release
 * clears all three stores.
 */
package com.android.thinkive.framework.config.parse;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.android.thinkive.framework.config.ModuleConfigBean;
import com.android.thinkive.framework.config.RequestQueueBean;
import com.android.thinkive.framework.config.SystemConfigBean;
import com.android.thinkive.framework.module.ModuleManager;
import com.android.thinkive.framework.util.FormatUtil;
import com.android.thinkive.framework.util.Log;
import com.android.thinkive.framework.util.ResourceUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * <br>类描述:配置文件内容读取
 * <br>功能详细描述:
 * {@link IParse}
 */
public class ConfigurationXmlParser implements IParse
{
    //配置文件的名字（不含扩展名）
    private static final String CONFIG_FILE_NAME_NEW = "tk_config";

    //老的配置文件名
    private static final String CONFIG_FILE_NAME_OLD = "configuration";

    //上下文
    private Context mContext;

    //模块管理类
    private ModuleManager mModuleManager;

    //配置模块
    private ArrayList<ModuleConfigBean> mModuleConfigInfo;

    /**
     * Filled at each requestQueue end tag; getRequestQueueConfig returns this list itself, not a
     * copy.
     */
    private ArrayList<RequestQueueBean> mRequestQueueConfigInfo;

    /**
     * Keyed by item name; a later item with the same name overwrites the earlier value.
     */
    private HashMap<String, String> mItemConfig;

    public ConfigurationXmlParser(Context context)
    {
        this.mContext = context;
        mModuleManager = ModuleManager.getInstance();
        mModuleConfigInfo = new ArrayList<>();
        mRequestQueueConfigInfo = new ArrayList<>();
        mItemConfig = new HashMap<>();
    }

    /**
     * 解析配置文件
     *
     * @param fileName {@link IParse#parseXml(String fileName)}
     */
    @Override
    public void parseXml(String fileName)
    {
        //获取配置文件的id
        int id = ResourceUtil.getResourceID(mContext, "xml",
                CONFIG_FILE_NAME_NEW);

        // If neither resource exists, the method returns before ModuleManager is given anything.
        if (id <= 0)
        {
            id = ResourceUtil.getResourceID(mContext, "xml",
                    CONFIG_FILE_NAME_OLD);
            if (id <= 0)
            {
                Log.d(
                        "xmlParser = null !!!," + "please check the " + CONFIG_FILE_NAME_OLD + ".xml file");
                return;
            }
        }

        //获取配置文件的xml解析类
        XmlResourceParser xmlResourceParser = null;
        xmlResourceParser = mContext.getResources().getXml(id);

        try
        {
            //得到开始解析的事件类型
            int event = xmlResourceParser.getEventType();

            // Each holds the bean opened by the latest module or requestQueue start tag until the
            // matching end tag adds it to its list.
            ModuleConfigBean moduleConfigBean = null;
            RequestQueueBean requestQueueBean = null;

            //开始遍历整个xml文件
            while (event != XmlPullParser.END_DOCUMENT)
            {
                switch (event)
                {
//                开始文档
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    //开始元素
                    case XmlPullParser.START_TAG:
                        String tagName = xmlResourceParser.getName();
                        // Item elements are complete at their start tag. A missing name or value
                        // attribute is read as null and stored as a null key or value, which
                        // HashMap accepts.
                        if ("item".equals(tagName))
                        {
                            mItemConfig.put(
                                    xmlResourceParser.getAttributeValue(null, "name"),
                                    xmlResourceParser.getAttributeValue(null,
                                            "value"));
                        }
                        else if ("module".equals(tagName))
                        {
                            moduleConfigBean = new ModuleConfigBean();
                            moduleConfigBean.setModuleName(xmlResourceParser.getAttributeValue(null, "name"));
                            moduleConfigBean.setModuleClassName(xmlResourceParser.getAttributeValue(null, "class"));
                            moduleConfigBean.setDescription(
                                    xmlResourceParser.getAttributeValue(null,
                                            "description"));
                        }
                        else if ("requestQueue".equals(tagName))
                        {
                            requestQueueBean = new RequestQueueBean();
                            requestQueueBean.setName(xmlResourceParser.getAttributeValue(null, "name"));
                            requestQueueBean.setDescription(
                                    xmlResourceParser.getAttributeValue(null,
                                            "description"));
                            String threadCount = xmlResourceParser.getAttributeValue(
                                    null, "threadCount");
                            // threadCount is set only when present and non-empty; otherwise the
                            // bean keeps its own default. A non-numeric value throws
                            // NumberFormatException, which the catches below do not cover.
                            if (!TextUtils.isEmpty(threadCount))
                            {
                                requestQueueBean.setThreadCount(Integer.parseInt(threadCount));
                            }
                            String value = xmlResourceParser.getAttributeValue(null,
                                    "value");
                            // The raw value string is converted into a list of addresses by
                            // FormatUtil before it is stored on the bean.
                            ArrayList<String> valueList = FormatUtil.getAddressList(value);
                            requestQueueBean.setValue(valueList);
                        }
                        break;
                    //结束元素
                    case XmlPullParser.END_TAG:
                        tagName = xmlResourceParser.getName();
                        if ("item".equals(tagName))
                        {
                        }
                        else if ("module".equals(tagName))
                        {
                            // Adds the bean built at the last module start tag, so a module needs
                            // both its start and end tag to be listed.
                            mModuleConfigInfo.add(moduleConfigBean);
                        }
                        else if ("requestQueue".equals(tagName))
                        {
                            mRequestQueueConfigInfo.add(requestQueueBean);
                        }
                        break;
                    default:
                        break;
                }
                //如果xml没有结束，则导航到下一个节点
                event = xmlResourceParser.next();
            }
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            xmlResourceParser.close();
        }
        // Runs after the finally block even when a parse error was caught, so the manager receives
        // the modules read up to that point. The lists are not cleared at the start of parseXml,
        // so parsing again appends to them.
        mModuleManager.setModuleConfigInfo(mModuleConfigInfo);
    }

    /**
     * 释放该类资源
     * <p></p>
     * {@link IParse#release()}
     */
    @Override
    public void release()
    {
        // Empties the stores in place; the lists already returned by getModuleConfig and
        // getRequestQueueConfig are these same objects and become empty too.
        mItemConfig.clear();
        mRequestQueueConfigInfo.clear();
        mModuleConfigInfo.clear();
    }

    public String getSystemConfigValue(String key)
    {
        return mItemConfig.get(key);
    }

    public String getSystemConfigValue(String key, String defaultString)
    {
        String value = getSystemConfigValue(key);
        // An empty string counts as missing, e.g. a stored value "" with default "8080" returns
        // "8080".
        if (!TextUtils.isEmpty(value))
        {
            return value;
        }
        return defaultString;
    }

    public SystemConfigBean getSystemConfigBean(String key)
    {
        // Always returns a new bean, even for an unknown key, whose value is then null.
        SystemConfigBean systemConfigBean = new SystemConfigBean();
        systemConfigBean.setName(key);
        systemConfigBean.setValue(mItemConfig.get(key));
        return systemConfigBean;
    }

    public ArrayList<ModuleConfigBean> getModuleConfig()
    {
        return mModuleConfigInfo;
    }

    public ArrayList<RequestQueueBean> getRequestQueueConfig()
    {
        return mRequestQueueConfigInfo;
    }

    /**
     * Same lookup as the one-argument getSystemConfigValue.
     */
    public String getItemConfigValue(String key)
    {
        return mItemConfig.get(key);
    }
}

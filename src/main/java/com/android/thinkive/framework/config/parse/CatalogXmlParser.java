/*
 * Reads the catalog configuration from the app's xml resource tk_catalog_config and keeps each
 * item as a CatalogBean, found later by catalog name and item name. parseXml walks the pull-parser
 * events once and remembers the name of the most recently opened catalog element. It files every
 * item under the key "catalogName|itemName", and getCatelogBean rebuilds that same key to find it.
 * Nothing can be found until parseXml has run.
 */
package com.android.thinkive.framework.config.parse;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.android.thinkive.framework.config.CatalogBean;
import com.android.thinkive.framework.util.Log;
import com.android.thinkive.framework.util.ResourceUtil;

import java.io.IOException;
import java.util.LinkedHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CatalogXmlParser implements IParse
{

    //配置文件的名字（不含扩展名）
    private static final String CONFIG_FILE_NAME = "tk_catalog_config";
    //上下文
    private Context mContext;
    //以"目录名|条目名"为键保存的条目
    private LinkedHashMap<String, CatalogBean> itemHashMaps = new LinkedHashMap<>();

    public CatalogXmlParser(Context context)
    {
        mContext = context;
    }

    @Override
    public void parseXml(String fileName)
    {
        int id = ResourceUtil.getResourceID(mContext, "xml",
                CONFIG_FILE_NAME);

        // A missing resource only logs and returns, leaving the map as it was.
        if (id <= 0)
        {
            Log.d("配置文件：\"" + CONFIG_FILE_NAME + "\"，找不到。");
            return;
        }

        XmlResourceParser xmlResourceParser = null;
        xmlResourceParser = mContext.getResources().getXml(id);

        try
        {
            // 得到开始解析的事件类型
            int event = xmlResourceParser.getEventType();

            // Starts empty, so an item before any catalog element is keyed "|name". It is not
            // reset at a catalog end tag, so later items stay under that catalog until the next
            // one opens.
            String catalogName = "";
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
                        switch (xmlResourceParser.getName())
                        {
                            case "catalog":
                                catalogName = xmlResourceParser.getAttributeValue(null, "name");

                                break;
                            case "item":
                                String nameStr = xmlResourceParser.getAttributeValue(null, "name");
                                String valueStr = xmlResourceParser.getAttributeValue(null, "value");
                                String descriptionStr = xmlResourceParser.getAttributeValue(null, "description");

                                CatalogBean catalogBean = new CatalogBean();

                                catalogBean.setName(nameStr);
                                catalogBean.setValue(valueStr);
                                catalogBean.setDescription(descriptionStr);

                                // A missing name attribute still yields a key, because string
                                // concatenation turns null into "null".
                                itemHashMaps.put(catalogName + "|" + nameStr, catalogBean);

                                break;
                            case "root":
                                break;
                            default:
                                break;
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
            // Parse errors are only printed; items stored before the error stay in the map.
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

    }

    @Override
    public void release()
    {

    }

    public CatalogBean getCatelogBean(String catalogName, String itemName)
    {
        // Returns null when nothing was stored under that pair, including before parseXml has run.
        return itemHashMaps.get(catalogName + "|" + itemName);
    }
}

/*
 * Parses a futures function configuration resource, named by the caller, into the
 * QuotationConfigBean inherited from BaseQuotationXmlParser. Field elements become FieldBeans
 * stored by serno. Each function element collects its inputs, outsets and outputs into lists that
 * are attached when the function closes, and the function is then stored by its jsonFuncNo. Beans
 * are built from attributes at their start tags and handed on only at the matching end tags, so
 * the local variables carry state from each start tag to its end. Once stored, the lookups of the
 * base class can return these beans.
 */
package com.android.thinkive.framework.config.parse;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.android.thinkive.framework.config.FieldBean;
import com.android.thinkive.framework.config.FunctionBean;
import com.android.thinkive.framework.util.Log;
import com.android.thinkive.framework.util.ResourceUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * <br>类描述:解析期货功能号配置文件
 * <br>功能详细描述:
 */
public class FuturesConfigXmlParser extends BaseQuotationXmlParser
{
    /**
     * The base constructor stores the context and creates the empty QuotationConfigBean that
     * parseXml fills.
     */
    public FuturesConfigXmlParser(Context context)
    {
        super(context);
    }
    
    /**
     * 解析指定的期货功能号配置文件<br/>
     * 
     * @param fileName
     * 
     * @see com.android.thinkive.framework.config.parse.BaseQuotationXmlParser#parseXml(java.lang.String)
     */
    @Override
    public void parseXml(String fileName)
    {
        // fileName is a resource name in the xml resource type, without extension. A non-positive
        // id means no such resource, and the method returns without changing the stored
        // configuration.
        int id = ResourceUtil.getResourceID(mContext, "xml",
                fileName);
        if (id <= 0)
        {
            Log.d("can't find futuresfunction.xml file in xml dir!!!,return");
            return;
        }
        
        //获取配置文件的xml解析类
        XmlResourceParser xmlResourceParser = null;
        xmlResourceParser = mContext.getResources().getXml(id);
        
        try
        {
            //得到开始解析的事件类型
            int event = xmlResourceParser.getEventType();
            
            //字段对象
            FieldBean fieldBean = null;
            //功能号对象
            FunctionBean functionBean = null;
            //输入对象
            FunctionBean.InputBean inputBean = null;
            //输出集合
            ArrayList<FunctionBean.OutSetBean> outsetBeans = null;
            //输出对象
            FunctionBean.OutSetBean outsetBean = null;
            //输入集合
            ArrayList<FunctionBean.InputBean> inputsBean = null;

            //默认输出
            ArrayList<FunctionBean.OutPutBean> outputsBean = null;
            // Collections are created only at their wrapper tags (inputs, outsets, outputs) and
            // are reset to null after a function closes. A function without its own wrapper
            // therefore gets null for that list. An input, outset or output outside a wrapper of
            // its function fails with NullPointerException at its end tag.
            FunctionBean.OutPutBean outputBean = null;
            
            //开始遍历整个xml文件
            while (event != XmlPullParser.END_DOCUMENT)
            {
                // Only START_TAG and END_TAG do work; text, the document start and other events
                // just move on to the next event.
                switch (event)
                {
//                开始文档
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    //开始元素
                    case XmlPullParser.START_TAG:
                        String tagName = xmlResourceParser.getName();
                        if (tagName.equals("field"))
                        {
                            fieldBean = new FieldBean();
                            fieldBean.setName(xmlResourceParser.getAttributeValue(null, "name"));
                            fieldBean.setType(xmlResourceParser.getAttributeValue(null, "type"));
                            fieldBean.setSerno(xmlResourceParser.getAttributeValue(null, "serno"));
                            fieldBean.setDescription(
                                    xmlResourceParser.getAttributeValue(null,
                                            "description"));
                            // length is required: a missing attribute (null) or a non-numeric one
                            // makes Integer.parseInt throw NumberFormatException. That exception
                            // escapes the two catches below after the finally closes the parser,
                            // and the same holds for input, outset and output lengths.
                            fieldBean.setLength(
                                    Integer.parseInt(xmlResourceParser.getAttributeValue(null, "length")));
                        }
                        else if (tagName.equals("function"))
                        {
                            // Both byteFuncNo and jsonFuncNo are kept on the bean, but only
                            // jsonFuncNo is used as the storage key at the end tag.
                            functionBean = new FunctionBean();
                            functionBean.setByteFuncNo(
                                    xmlResourceParser.getAttributeValue(null,
                                            "byteFuncNo"));
                            functionBean.setJsonFuncNo(xmlResourceParser.getAttributeValue(null, "jsonFuncNo"));
                            String modeStr = xmlResourceParser.getAttributeValue(null, "mode");
                            // A missing or empty mode becomes 0; otherwise the text must parse as
                            // an int, e.g. mode="2" gives 2.
                            if (TextUtils.isEmpty(modeStr))
                            {
                                functionBean.setMode(Integer.parseInt("0"));
                            }
                            else
                            {
                                functionBean.setMode(Integer.parseInt(modeStr));
                            }

                            // Boolean.parseBoolean is true only for "true" in any letter case, so
                            // "1" or "yes" give false, the same as an absent attribute.
                            String stockIndex = xmlResourceParser.getAttributeValue(null, "isStockIndex");
                            if (!TextUtils.isEmpty(stockIndex))
                            {
                                functionBean.setIsStockIndex(Boolean.parseBoolean(stockIndex));
                            }
                            else
                            {
                                functionBean.setIsStockIndex(false);
                            }
                        }
                        else if (tagName.equals("inputs"))
                        {
                            // A new list is made for each inputs element, so a second inputs
                            // element inside the same function replaces the first list and its
                            // inputs are lost; outsets and outputs behave the same way.
                            inputsBean = new ArrayList<>();
                        }
                        else if (tagName.equals("input"))
                        {
                            inputBean = new FunctionBean.InputBean();
                            inputBean.setByteName(xmlResourceParser.getAttributeValue(null, "byteName"));
                            inputBean.setJsonName(xmlResourceParser.getAttributeValue(null, "jsonName"));
                            inputBean.setDefaultValue(xmlResourceParser.getAttributeValue(null, "defaultValue"));
                            inputBean.setLength(
                                    Integer.parseInt(xmlResourceParser.getAttributeValue(null, "length")));
                            inputBean.setType(xmlResourceParser.getAttributeValue(null, "type"));
                            inputBean.setDescription(xmlResourceParser.getAttributeValue(null, "description"));
                        }
                        else if (tagName.equals("outsets"))
                        {
                            outsetBeans = new ArrayList<>();
                        }
                        else if (tagName.equals("outset"))
                        {
                            outsetBean = new FunctionBean.OutSetBean();
                            outsetBean.setName(xmlResourceParser.getAttributeValue(null, "name"));
                            outsetBean.setLength(
                                    Integer.parseInt(xmlResourceParser.getAttributeValue(null, "length")));
                            outsetBean.setType(xmlResourceParser.getAttributeValue(null, "type"));
                            outsetBean.setDescription(xmlResourceParser.getAttributeValue(null, "description"));
                        }
                        else if (tagName.equals("outputs"))
                        {
                            outputsBean = new ArrayList<>();
                        }
                        else if (tagName.equals("output"))
                        {
                            outputBean = new FunctionBean.OutPutBean();
                            outputBean.setJsonName(xmlResourceParser.getAttributeValue(null, "jsonName"));
                            outputBean.setByteName(xmlResourceParser.getAttributeValue(null, "byteName"));
                            outputBean.setType(xmlResourceParser.getAttributeValue(null, "type"));
                            outputBean.setLength(
                                    Integer.parseInt(xmlResourceParser.getAttributeValue(null, "length")));
                            outputBean.setDescription(xmlResourceParser.getAttributeValue(null, "description"));
                            // unsign is set only when present and non-empty; otherwise the bean
                            // keeps its own default.
                            String unSign = xmlResourceParser.getAttributeValue(null, "unsign");
                            if (!TextUtils.isEmpty(unSign))
                            {
                                //是否有符号类型
                                outputBean.setUnsign(Boolean.parseBoolean(unSign));
                            }
                        }
                        break;
                    //结束元素
                    case XmlPullParser.END_TAG:
                        // End tags hand the bean built at the matching start tag to its list or to
                        // the config bean. The single-bean variables are not cleared, so each end
                        // tag adds the most recent bean of its kind.
                        tagName = xmlResourceParser.getName();
                        if ("field".equals(tagName))
                        {
                            // Stored under the serno attribute read at the field's start tag.
                            mQuotationConfigBean.putFieldBean(
                                    fieldBean.getSerno(), fieldBean);
                        }
                        else if ("input".equals(tagName))
                        {
                            // List order follows the file order of the input elements, and
                            // likewise for outsets and outputs.
                            inputsBean.add(inputBean);
                        }
                        else if ("outset".equals(tagName))
                        {
                            outsetBeans.add(outsetBean);
                        }
                        else if ("output".equals(tagName))
                        {
                            outputsBean.add(outputBean);
                        }
                        else if ("function".equals(tagName))
                        {
                            // These attach the current collection instances, not copies made here.
                            // The lists are reset below, so a later function does not share them.
                            functionBean.setInputs(inputsBean);
                            functionBean.setOutsets(outsetBeans);
                            functionBean.setOutPuts(outputsBean);
                            // Stored under jsonFuncNo, not byteFuncNo, so getFunctionBean finds a
                            // function by its JSON function number.
                            mQuotationConfigBean.putFunctionBean(
                                    functionBean.getJsonFuncNo(), functionBean);
                            inputsBean = null;
                            outsetBeans = null;
                            outputsBean = null;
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
            // Malformed XML or a read error is only printed. Fields and functions completed before
            // it stay stored, while a function still open is not stored because its end tag never
            // ran.
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Closing in finally releases the resource parser on every path out of the try,
            // including an escaping NumberFormatException.
            xmlResourceParser.close();
        }
    }
}

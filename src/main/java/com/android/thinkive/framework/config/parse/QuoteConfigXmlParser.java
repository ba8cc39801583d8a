/*
 * Reads a compiled XML resource named by the caller and loads its types, four kinds of field and
 * its functions into the inherited mQuotationConfigBean. parseXml makes one pass over the pull
 * events. Each start tag builds a bean from its attributes, and the matching end tag stores it:
 * fields by serno in the map for their tag, and functions by jsonFuncNo once their input, outset
 * and output lists are attached. The holders for beans under construction persist across the whole
 * pass, so elements of one kind must not nest. XML and I/O errors are printed and end the pass,
 * keeping what was already stored, and the parser is always closed.
 */
package com.android.thinkive.framework.config.parse;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.android.thinkive.framework.config.FieldBean;
import com.android.thinkive.framework.config.FunctionBean;
import com.android.thinkive.framework.config.TypeBean;
import com.android.thinkive.framework.util.Log;
import com.android.thinkive.framework.util.ResourceUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Description :解析quotefunction.xml文件，取得type,field,function
 */
public class QuoteConfigXmlParser extends BaseQuotationXmlParser {

    /**
     * Hands the context to the base parser; parseXml finds and opens its resource through the
     * inherited mContext.
     */
    public QuoteConfigXmlParser(Context context) {
        super(context);
    }

    /**
     * This method only calls add and put methods on mQuotationConfigBean, so entries loaded from
     * earlier files stay.
     */
    @Override
    public void parseXml(String fileName) {
        int id = ResourceUtil.getResourceID(mContext,"xml",fileName);
        // A result of 0 or below means no such xml resource exists; the method logs and returns
        // without reading anything.
        if( id <= 0 ){
            Log.d("can't find quotefunction.xml file in xml dir!!!,return");
            return;
        }
        // The returned parser must be closed; the finally block closes it on every path.
        XmlResourceParser parser = mContext.getResources().getXml(id);

        try {
            int eventType = parser.getEventType();
            TypeBean typeBean = null;
            FieldBean fieldBean  = null;
            // field, sfield and hfield share fieldBean, so each must close before the next of the
            // three opens, or its end tag stores the newer bean; kfield has its own holder.
            FieldBean kfieldBean  = null;
            FunctionBean functionBean = null;
            // The lists are cleared only at a function end tag, so an inputs, outsets or outputs
            // element placed before a function's start tag is still attached to that function.
            ArrayList<FunctionBean.InputBean> inputs = null ;
            ArrayList<FunctionBean.OutSetBean> outsets = null ;
            ArrayList<FunctionBean.OutPutBean> outputs = null ;
            FunctionBean.InputBean inputBean = null ;
            FunctionBean.OutSetBean outSetBean = null;
            FunctionBean.OutPutBean outPutBean = null;
            while( eventType!=XmlPullParser.END_DOCUMENT ){
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();
                        // A switch on a String compares with equals, so matching is
                        // case-sensitive; unlisted tags, such as enclosing ones, leave the switch
                        // untouched.
                        switch (tag) {
                            case "type":
                                //判断是否为type标签
                                typeBean = new TypeBean();
                                typeBean.setSerno(parser.getAttributeValue(null, "serno"));
                                typeBean.setDescription(parser.getAttributeValue(null, "description"));
                                break;
                            case "field":
                                //判断是否为field标签
                                fieldBean = new FieldBean();
                                fieldBean.setName(parser.getAttributeValue(null, "name"));
                                //这里表示的是type的serno ，通常float，int，String
                                fieldBean.setType(parser.getAttributeValue(null, "type"));
                                fieldBean.setSerno(parser.getAttributeValue(null, "serno"));
                                fieldBean.setDescription(parser.getAttributeValue(null, "description"));
                                // length must parse as an int. A missing attribute gives null, and
                                // Integer.parseInt then throws NumberFormatException, which
                                // neither catch clause handles, so it leaves parseXml after the
                                // parser is closed. Every length attribute below follows the same
                                // rule.
                                fieldBean.setLength(Integer.parseInt(parser.getAttributeValue(null, "length")));
                                break;
                            // sfield and hfield read the same attributes as field; only their end
                            // tag decides which map receives the bean.
                            case "sfield":
                                //判断是否为 sfield 标签
                                fieldBean = new FieldBean();
                                fieldBean.setName(parser.getAttributeValue(null, "name"));
                                fieldBean.setType(parser.getAttributeValue(null, "type"));
                                fieldBean.setSerno(parser.getAttributeValue(null, "serno"));
                                fieldBean.setDescription(parser.getAttributeValue(null, "description"));
                                fieldBean.setLength(Integer.parseInt(parser.getAttributeValue(null, "length")));
                                break;
                            case "hfield":
                                //判断是否为 hfield 标签
                                fieldBean = new FieldBean();
                                fieldBean.setName(parser.getAttributeValue(null, "name"));
                                fieldBean.setType(parser.getAttributeValue(null, "type"));
                                fieldBean.setSerno(parser.getAttributeValue(null, "serno"));
                                fieldBean.setDescription(parser.getAttributeValue(null, "description"));
                                fieldBean.setLength(Integer.parseInt(parser.getAttributeValue(null, "length")));
                                break;
                            case "kfield":
                                //判断是否为kfield标签
                                kfieldBean = new FieldBean();
                                kfieldBean.setName(parser.getAttributeValue(null, "name"));
                                kfieldBean.setType(parser.getAttributeValue(null, "type"));//这里表示的是type的serno ，通常float，int，String
                                kfieldBean.setSerno(parser.getAttributeValue(null, "serno"));
                                kfieldBean.setDescription(parser.getAttributeValue(null, "description"));
                                kfieldBean.setLength(Integer.parseInt(parser.getAttributeValue(null, "length")));
                                break;
                            case "function":
                                //判断是否为function标签
                                functionBean = new FunctionBean();
                                functionBean.setByteFuncNo(parser.getAttributeValue(null, "byteFuncNo"));
                                functionBean.setJsonFuncNo(parser.getAttributeValue(null, "jsonFuncNo"));
                                //重复行数
                                functionBean.setRepeatRowNum(parser.getAttributeValue(null, "repeatRowNum"));
                                // mode is 0 when absent or empty, else parsed: mode="3" gives 3,
                                // and a non-numeric value throws NumberFormatException.
                                String mode = parser.getAttributeValue(null, "mode");
                                if (TextUtils.isEmpty(mode)) {
                                    functionBean.setMode(Integer.parseInt("0"));
                                } else {
                                    functionBean.setMode(Integer.parseInt(mode));
                                }
                                // Boolean.parseBoolean accepts only "true" in any letter case:
                                // "True" gives true, "1" gives false, and a missing attribute also
                                // gives false.
                                String isStockIndex = parser.getAttributeValue(null, "isStockIndex");
                                if (!TextUtils.isEmpty(isStockIndex)) {
                                    functionBean.setIsStockIndex(Boolean.parseBoolean(isStockIndex));
                                } else {
                                    functionBean.setIsStockIndex(false);
                                }
                                break;
                            case "inputs":
                                //判断是否为inputs标签
                                inputs = new ArrayList<FunctionBean.InputBean>();
                                break;
                            case "input":
                                //判断是否为input标签
                                inputBean = new FunctionBean.InputBean();
                                inputBean.setByteName(parser.getAttributeValue(null, "byteName"));
                                inputBean.setJsonName(parser.getAttributeValue(null, "jsonName"));
                                inputBean.setDefaultValue(parser.getAttributeValue(null, "defaultValue"));
                                inputBean.setLength(Integer.parseInt(parser.getAttributeValue(null, "length")));
                                inputBean.setType(parser.getAttributeValue(null, "type"));
                                inputBean.setDescription(parser.getAttributeValue(null, "description"));
                                break;
                            case "outsets":
                                outsets = new ArrayList<>();
                                break;
                            case "outset":
                                outSetBean = new FunctionBean.OutSetBean();
                                outSetBean.setName(parser.getAttributeValue(null, "name"));
                                outSetBean.setLength(Integer.parseInt(parser.getAttributeValue(null, "length")));
                                outSetBean.setType(parser.getAttributeValue(null, "type"));
                                outSetBean.setDescription(parser.getAttributeValue(null, "description"));
                                break;
                            case "outputs":
                                //判断是否为outputs标签
                                outputs = new ArrayList<>();
                                break;
                            case "output":
                                //判断是否为output标签
                                outPutBean = new FunctionBean.OutPutBean();
                                outPutBean.setJsonName(parser.getAttributeValue(null, "jsonName"));
                                outPutBean.setByteName(parser.getAttributeValue(null, "byteName"));
                                outPutBean.setType(parser.getAttributeValue(null, "type"));
                                outPutBean.setLength(Integer.parseInt(parser.getAttributeValue(null, "length")));
                                outPutBean.setDescription(parser.getAttributeValue(null, "description"));
                                // unsign is set only when present; otherwise OutPutBean keeps its
                                // own initial value.
                                String unsign = parser.getAttributeValue(null, "unsign");
                                if (!TextUtils.isEmpty(unsign)) {
                                    outPutBean.setUnsign(Boolean.parseBoolean(unsign));
                                }
                                break;
                        }
                        // The inner switch's breaks leave only the inner switch; this break stops
                        // a start tag from falling into the end-tag case.
                        break;
                    case XmlPullParser.END_TAG:
                        // End tags assume their start tag came first. An input, outset or output
                        // end tag with no matching list start tag since the last function end
                        // finds a null list and throws an uncaught NullPointerException.
                        String secondlabName = parser.getName();
                        //如果是type的结束标签取出type保存
                        if("type".equals(secondlabName)){
                            mQuotationConfigBean.addTypeBean(typeBean);
                        }else if("field".equals(secondlabName)){
                            //如果是field的结束表情取出field保存到map中
                            mQuotationConfigBean.putFieldBean(fieldBean.getSerno(), fieldBean);
                        }else if("kfield".equals(secondlabName)){
                            // kfields go into their own map, keyed by serno like the other fields.
                            mQuotationConfigBean.putKFieldBean(kfieldBean.getSerno(),kfieldBean);
                        }else if("sfield".equals(secondlabName)){
                            // sfield and hfield both store the shared fieldBean, each into its own
                            // map.
                            mQuotationConfigBean.putSFieldBean(fieldBean.getSerno(),fieldBean);
                        }else if("hfield".equals(secondlabName)){
                            mQuotationConfigBean.putHFieldBean(fieldBean.getSerno(),fieldBean);
                        }else if("input".equals(secondlabName)){
                            //如果是input的结束标签取出input对象添加到inputs的list中
                            inputs.add(inputBean);
                        }else if ("outset".equals(secondlabName)) {
                            outsets.add(outSetBean);
                        }else if("output".equals(secondlabName)){
                            //如果是output的结束标签取出output对象添加到outputs的list中
                            outputs.add(outPutBean);
                        }else if( "function".equals(secondlabName) ){
                            //如果是function的结束标签息，并将得到的所有数据保存
                            functionBean.setInputs(inputs);
                            functionBean.setOutsets(outsets);
                            functionBean.setOutPuts(outputs);
                            // The lists are reset after each function. A function without its own
                            // inputs, outsets or outputs element gets null for that list.
                            mQuotationConfigBean.putFunctionBean(functionBean.getJsonFuncNo(), functionBean);
                            inputs = null;
                            outsets = null;
                            outputs = null;
                        }
                        break;
                }
                // next() reports only tag, text and document events; text matches neither case and
                // is skipped.
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            // The first error ends the whole pass; beans stored before it remain.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            parser.close();
        }
    }
}

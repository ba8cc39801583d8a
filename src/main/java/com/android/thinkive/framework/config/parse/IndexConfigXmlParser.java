/*
 * Reads a compiled XML resource named by the caller and loads its type, field and function
 * definitions into the inherited mQuotationConfigBean. parseXml walks the pull events once. Each
 * start tag builds a new bean from its attributes, and the matching end tag stores that bean,
 * either directly in mQuotationConfigBean or in the current function's list. A function's input,
 * outset and output lists are attached only at the function's end tag, so each function is stored
 * once, complete. XML and I/O errors are printed and end the walk, and the parser is closed in
 * every case.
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
 * Description :解析indexfunction.xml文件
 */
public class IndexConfigXmlParser extends BaseQuotationXmlParser {

    /**
     * Hands the context to the base parser; parseXml later finds and opens its resource through
     * the inherited mContext.
     */
    public IndexConfigXmlParser(Context context) {
        super(context);
    }

    /**
     * This method only calls add and put methods on mQuotationConfigBean, so beans loaded by
     * earlier calls for other files stay in place.
     */
    @Override
    public void parseXml(String fileName) {

        int id = ResourceUtil.getResourceID(mContext,"xml",fileName);
        if( id <= 0 ){
            Log.d("can't find indexfunction.xml file in xml dir!!!,return");
            return;
        }
        // getXml returns a parser over the precompiled XML, which must be closed; the finally
        // block closes it even when parsing fails.
        XmlResourceParser parser = mContext.getResources().getXml(id);

        try {
            // The parser starts at START_DOCUMENT, so the first pass through the switch falls to
            // default and only advances.
            int eventType = parser.getEventType();
            String tag = null;
            // These holders live for the whole document; only the input, outset and output lists are
            // reset at each function start tag, so an end tag always refers to the latest bean of
            // its kind. Elements of the same kind must not nest.
            TypeBean typeBean = null;
            FieldBean fieldBean  = null;
            FunctionBean functionBean = null;
            ArrayList<FunctionBean.InputBean> inputs = null ;
            ArrayList<FunctionBean.OutSetBean> outsets = null ;
            ArrayList<FunctionBean.OutPutBean> outputs = null ;
            FunctionBean.InputBean inputBean = null ;
            FunctionBean.OutSetBean outSetBean = null;
            FunctionBean.OutPutBean outPutBean = null;
            while( eventType!=XmlPullParser.END_DOCUMENT ){
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Tag names are compared case-sensitively, and tags not listed below are
                        // ignored, so enclosing elements pass through untouched.
                        tag = parser.getName();
                        if( tag.equals("type") ){//判断是否为type标签
                            typeBean = new TypeBean();
                            typeBean.setSerno(parser.getAttributeValue(null,"serno"));
                            typeBean.setDescription(parser.getAttributeValue(null,"description"));
                        }else if( tag.equals("field") ){//判断是否为field标签
                            fieldBean = new FieldBean();
                            fieldBean.setName(parser.getAttributeValue(null,"name"));
                            fieldBean.setType(parser.getAttributeValue(null,"type"));//这里表示的是type的serno ，通常float，int，String
                            fieldBean.setSerno(parser.getAttributeValue(null,"serno"));
                            fieldBean.setDescription(parser.getAttributeValue(null,"description"));
                            // length is required. Integer.parseInt throws NumberFormatException
                            // for a missing or non-numeric value, and neither catch clause handles
                            // it, so it leaves parseXml after the finally closes the parser. The
                            // same holds for the length of input, outset and output.
                            fieldBean.setLength(Integer.parseInt(parser.getAttributeValue(null,"length")));
                        }else if( tag.equals("function") ){//判断是否为function标签
                            functionBean = new FunctionBean();
                            // Clearing the lists here means a function with no inputs, outsets or
                            // outputs element is stored with null for that list, not with the
                            // previous function's list.
                            inputs = null;
                            outsets = null;
                            outputs = null;
                            functionBean.setByteFuncNo(parser.getAttributeValue(null,"byteFuncNo"));
                            functionBean.setJsonFuncNo(parser.getAttributeValue(null,"jsonFuncNo"));
                            // mode defaults to 0 when absent or empty; otherwise it must be an
                            // integer. For example, mode="2" gives 2 and mode="x" throws
                            // NumberFormatException.
                            String mode = parser.getAttributeValue(null, "mode");
                            if(TextUtils.isEmpty(mode)){
                                functionBean.setMode(Integer.parseInt("0"));
                            }else{
                                functionBean.setMode(Integer.parseInt(mode));
                            }
                            // Boolean.parseBoolean is true only for "true" in any letter case, so
                            // "TRUE" gives true while "1" gives false; a missing attribute also
                            // gives false.
                            String isStockIndex = parser.getAttributeValue(null, "isStockIndex");
                            if(!TextUtils.isEmpty(isStockIndex)){
                                functionBean.setIsStockIndex(Boolean.parseBoolean(isStockIndex));
                            }else{
                                functionBean.setIsStockIndex(false);
                            }
                        }else if( tag.equals("inputs") ){//判断是否为inputs标签
                            inputs = new ArrayList<FunctionBean.InputBean>();
                        }else if( tag.equals("input") ){//判断是否为input标签
                            inputBean = new FunctionBean.InputBean();
                            inputBean.setByteName(parser.getAttributeValue(null,"byteName"));
                            inputBean.setJsonName(parser.getAttributeValue(null,"jsonName"));
                            inputBean.setDefaultValue(parser.getAttributeValue(null,"defaultValue"));
                            inputBean.setLength(Integer.parseInt(parser.getAttributeValue(null,"length")));
                            inputBean.setType(parser.getAttributeValue(null,"type"));
                            inputBean.setDescription(parser.getAttributeValue(null,"description"));
                        } else if (tag.equals("outsets")) {
                            outsets = new ArrayList<>();
                        } else if (tag.equals("outset")) {
                            outSetBean = new FunctionBean.OutSetBean();
                            outSetBean.setName(parser.getAttributeValue(null, "name"));
                            outSetBean.setLength(Integer.parseInt(parser.getAttributeValue(null, "length")));
                            outSetBean.setType(parser.getAttributeValue(null, "type"));
                            outSetBean.setDescription(parser.getAttributeValue(null, "description"));
                        }else if( tag.equals("outputs") ){//判断是否为outputs标签
                            outputs = new ArrayList<FunctionBean.OutPutBean>();
                        }else if( tag.equals("output") ){//判断是否为output标签
                            outPutBean = new FunctionBean.OutPutBean();
                            outPutBean.setJsonName(parser.getAttributeValue(null,"jsonName"));
                            outPutBean.setByteName(parser.getAttributeValue(null,"byteName"));
                            outPutBean.setType(parser.getAttributeValue(null,"type"));
                            outPutBean.setLength(Integer.parseInt(parser.getAttributeValue(null,"length")));
                            outPutBean.setDescription(parser.getAttributeValue(null,"description"));
                            // unsign is set only when present; without it the output keeps
                            // OutPutBean's own initial value.
                            String unsign = parser.getAttributeValue(null, "unsign");
                            if(!TextUtils.isEmpty(unsign)){
                                outPutBean.setUnsign(Boolean.parseBoolean(unsign));
                            }
                        }
                        // Without this break, a start tag would fall through into the end-tag
                        // branch.
                        break;
                    // No null checks are made here; each end tag assumes its start tag came first.
                    // For example, an input end tag with no earlier inputs start tag in the same
                    // function finds inputs null and throws an uncaught NullPointerException.
                    case XmlPullParser.END_TAG:
                        String secondlabName = parser.getName();
                        if("type".equals(secondlabName)){//如果是type的结束标签取出type保存
                            mQuotationConfigBean.addTypeBean(typeBean);
                        }else if("field".equals(secondlabName)){//如果是field的结束表情取出field保存到map中
                            // Fields are keyed by their serno attribute.
                            mQuotationConfigBean.putFieldBean(fieldBean.getSerno(), fieldBean);
                        }else if("input".equals(secondlabName)){//如果是input的结束标签取出input对象添加到inputs的list中
                            inputs.add(inputBean);
                        }else if ("outset".equals(secondlabName)) {
                            outsets.add(outSetBean);
                        }else if("output".equals(secondlabName)){//如果是output的结束标签取出output对象添加到outputs的list中
                            outputs.add(outPutBean);
                        }else if( "function".equals(secondlabName) ){//如果是function的结束标签息，并将得到的所有数据保存
                            functionBean.setInputs(inputs);
                            functionBean.setOutsets(outsets);
                            functionBean.setOutPuts(outputs);
                            // Functions are keyed by jsonFuncNo; byteFuncNo is only stored on the
                            // bean.
                            mQuotationConfigBean.putFunctionBean(functionBean.getJsonFuncNo(), functionBean);
                        }
                        break;
                    default:
                        break;
                }
                // next() reports only tag, text and document events; text falls to default and is
                // skipped.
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
}

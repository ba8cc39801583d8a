/*
 * Reads a quote function XML resource, named by quoteFile, into the inherited
 * mQuotationConfigBean. Start tags create a bean and copy its attributes; the matching end tags
 * commit it. field, sfield, hfield and kfield beans go into serno-keyed maps, and function beans
 * are stored under their jsonFuncNo together with their input, outset and output lists. All state
 * lives in local current-element variables, so each input, outset or output must sit inside its
 * list tag within a function.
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

public class UniversalQuoteConfigXmlParser extends BaseQuotationXmlParser {

	public UniversalQuoteConfigXmlParser(Context context) {
		super(context);
	}
	
	@Override
	public void parseXml(String quoteFile) {
		// A non-positive resource id means the file is missing; the method returns without
		// touching mQuotationConfigBean.
		int source_id = ResourceUtil.getResourceID(mContext, "xml", quoteFile);
		if (source_id <= 0) {
			Log.d("can't find quotefunction.xml file in xml dir!!!,return");
			return;
		}
		XmlResourceParser parser = mContext.getResources().getXml(source_id);
		try {
			int eventType = parser.getEventType();
			TypeBean mTypeBean = null;
			FieldBean mFieldBean = null;
			FunctionBean mFunctionBean = null;
			ArrayList<FunctionBean.InputBean> inputs = null;
			FunctionBean.InputBean mInputBean = null;
			ArrayList<FunctionBean.OutSetBean> outSets = null;
			FunctionBean.OutSetBean mOutSetBean = null;
			ArrayList<FunctionBean.OutPutBean> outPuts = null;
			FunctionBean.OutPutBean mOutPutBean = null;

			// Name of the enclosing fields or kfields group. Each is set at the group's start tag
			// and reset to null at its end tag, so a field outside any group lands only in the
			// main field map.
			String fields = null;
			String kfields = null;
			FieldBean kField = null;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String tagName = parser.getName();
					switch (tagName) {
					case "type":
						mTypeBean = new TypeBean();
						mTypeBean.setSerno(parser.getAttributeValue(null, "serno"));
						mTypeBean.setDescription(parser.getAttributeValue(null, "description"));
						break;
					case "fields":
						fields = parser.getAttributeValue(null, "name");
						break;
					case "kfields":
						kfields = parser.getAttributeValue(null, "name");
						break;
					case "field":
						mFieldBean = new FieldBean();
						mFieldBean.setName(parser.getAttributeValue(null, "name"));
						mFieldBean.setType(parser.getAttributeValue(null, "type"));
						mFieldBean.setSerno(parser.getAttributeValue(null, "serno"));
						mFieldBean.setDescription(parser.getAttributeValue(null, "description"));
						// Integer.parseInt throws NumberFormatException for a missing or
						// non-numeric length. Neither catch clause handles it, so it leaves
						// parseXml after finally closes the parser, keeping whatever was committed
						// so far.
						mFieldBean.setLength(Integer.parseInt(parser.getAttributeValue(null, "length")));
						break;
					case "sfield":
						mFieldBean = new FieldBean();
						mFieldBean.setName(parser.getAttributeValue(null, "name"));
						mFieldBean.setType(parser.getAttributeValue(null, "type"));
						mFieldBean.setSerno(parser.getAttributeValue(null, "serno"));
						mFieldBean.setDescription(parser.getAttributeValue(null, "description"));
						mFieldBean.setLength(Integer.parseInt(parser.getAttributeValue(null, "length")));
						break;
					case "hfield":
						mFieldBean = new FieldBean();
						mFieldBean.setName(parser.getAttributeValue(null, "name"));
						mFieldBean.setType(parser.getAttributeValue(null, "type"));
						mFieldBean.setSerno(parser.getAttributeValue(null, "serno"));
						mFieldBean.setDescription(parser.getAttributeValue(null, "description"));
						mFieldBean.setLength(Integer.parseInt(parser.getAttributeValue(null, "length")));
						break;
					// kField is kept apart from mFieldBean so a kfield is committed only to the
					// kfield map at its end tag.
					case "kfield":
						kField = new FieldBean();
						kField.setName(parser.getAttributeValue(null, "name"));
						kField.setType(parser.getAttributeValue(null, "type"));
						kField.setSerno(parser.getAttributeValue(null, "serno"));
						kField.setDescription(parser.getAttributeValue(null, "description"));
						kField.setLength(Integer.parseInt(parser.getAttributeValue(null, "length")));
						break;
					case "function":
						mFunctionBean = new FunctionBean();
						mFunctionBean.setByteFuncNo(parser.getAttributeValue(null, "byteFuncNo"));
						mFunctionBean.setJsonFuncNo(parser.getAttributeValue(null, "jsonFuncNo"));
						mFunctionBean.setRepeatRowNum(parser.getAttributeValue(null, "repeatRowNum"));
						
						String modeStr = parser.getAttributeValue(null, "mode"); 
						// An absent or empty mode means 0; any other text must parse as an int or
						// the exception propagates.
						if(TextUtils.isEmpty(modeStr)){
							mFunctionBean.setMode(Integer.parseInt("0"));
							
						}else{
							mFunctionBean.setMode(Integer.parseInt(modeStr));
						}
						
						String isStockIndex = parser.getAttributeValue(null, "isStockIndex");
						// An absent isStockIndex is treated as false; any other text goes through
						// Boolean.parseBoolean, so only "true" (any case) gives true.
						if(!TextUtils.isEmpty(isStockIndex)){
							mFunctionBean.setIsStockIndex(Boolean.parseBoolean(isStockIndex));
						}else{
							mFunctionBean.setIsStockIndex(false);
						}
						break;
					// Each list is replaced when the next inputs, outsets or outputs tag
					// starts and cleared at the function end tag.
					case "inputs":
						inputs = new ArrayList<FunctionBean.InputBean>();
						break;
					case "input":
						mInputBean = new FunctionBean.InputBean();
						mInputBean.setByteName(parser.getAttributeValue(null, "byteName"));
						mInputBean.setJsonName(parser.getAttributeValue(null, "jsonName"));
						mInputBean.setDefaultValue(parser.getAttributeValue(null, "defaultValue"));
						mInputBean.setLength(Integer.parseInt(parser.getAttributeValue(null, "length")));
						mInputBean.setType(parser.getAttributeValue(null, "type"));
						mInputBean.setDescription(parser.getAttributeValue(null, "description"));
						break;
					case "outsets":
						outSets = new ArrayList<FunctionBean.OutSetBean>();
						break;
					case "outset":
						mOutSetBean = new FunctionBean.OutSetBean();
						mOutSetBean.setName(parser.getAttributeValue(null, "name"));
						mOutSetBean.setLength(Integer.parseInt(parser.getAttributeValue(null, "length")));
						mOutSetBean.setType(parser.getAttributeValue(null, "type"));
						mOutSetBean.setDescription(parser.getAttributeValue(null, "description"));
						break;
					case "outputs":
						outPuts = new ArrayList<FunctionBean.OutPutBean>();
						break;
					case "output":
						mOutPutBean = new FunctionBean.OutPutBean();
						mOutPutBean.setJsonName(parser.getAttributeValue(null, "jsonName"));
						mOutPutBean.setByteName(parser.getAttributeValue(null, "byteName"));
						mOutPutBean.setType(parser.getAttributeValue(null, "type"));
						mOutPutBean.setLength(Integer.parseInt(parser.getAttributeValue(null, "length")));
						mOutPutBean.setDescription(parser.getAttributeValue(null, "description"));
						String unsign = parser.getAttributeValue(null, "unsign");
						// Without an unsign attribute the bean keeps its own default.
						if(!TextUtils.isEmpty(unsign)){
							mOutPutBean.setUnsign(Boolean.parseBoolean(unsign));
						}
						
						break;
					default:
						break;
					}
					break;
				case XmlPullParser.END_TAG:
					String endTagName = parser.getName();
					if ("type".equals(endTagName)) {
						mQuotationConfigBean.addTypeBean(mTypeBean);
					} else if ("field".equals(endTagName)) {
						// Every field enters the serno-keyed main map. It is also added to the
						// named fields group when one is open.
						mQuotationConfigBean.putFieldBean(mFieldBean.getSerno(), mFieldBean);
						if (!TextUtils.isEmpty(fields)) {
							mQuotationConfigBean.putFieldsBean(fields, mFieldBean.getSerno(), mFieldBean);
						}
						// 位于kfields内的字段同时归入对应的K线字段组
						if (!TextUtils.isEmpty(kfields)) {
							mQuotationConfigBean.putKFieldsBean(kfields, mFieldBean.getSerno(), mFieldBean);
						}
					} else if ("fields".equals(endTagName)) {
						fields = null;
					} else if ("kfields".equals(endTagName)) {
						kfields = null;
					} else if ("kfield".equals(endTagName)) {
						// kfields inside a kfields group are not added to that group; only field
						// tags are.
						mQuotationConfigBean.putKFieldBean(kField.getSerno(), kField);
					} else if ("sfield".equals(endTagName)) {
						mQuotationConfigBean.putSFieldBean(mFieldBean.getSerno(), mFieldBean);
					} else if ("hfield".equals(endTagName)) {
						mQuotationConfigBean.putHFieldBean(mFieldBean.getSerno(), mFieldBean);
					} else if ("input".equals(endTagName)) {
						// Appends to the list opened by the latest inputs tag. An input with no
						// such tag in the current function finds inputs null.
						inputs.add(mInputBean);
					} else if ("outset".equals(endTagName)) {
						outSets.add(mOutSetBean);
					} else if ("output".equals(endTagName)) {
						outPuts.add(mOutPutBean);
					} else if ("function".equals(endTagName)) {
						// The lists are attached and then reset to null, so a later function with
						// no list tag gets null instead of this function's lists.
						mFunctionBean.setInputs(inputs);
						mFunctionBean.setOutsets(outSets);
						mFunctionBean.setOutPuts(outPuts);
						inputs = null;
						outSets = null;
						outPuts = null;
						// Functions are keyed by jsonFuncNo, not byteFuncNo.
						mQuotationConfigBean.putFunctionBean(mFunctionBean.getJsonFuncNo(), mFunctionBean);
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			// Parse errors are only printed. Beans committed before the failure stay in
			// mQuotationConfigBean.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			parser.close();
		}
	}
}

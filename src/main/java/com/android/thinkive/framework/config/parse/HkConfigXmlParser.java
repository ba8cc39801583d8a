/*
 * Reads a named XML resource and turns its elements into FieldBean and FunctionBean objects, which
 * it registers in the mQuotationConfigBean inherited from the base parser. parseXml walks the
 * pull-parser events once. Start tags create a bean and fill it from attributes. End tags add that
 * bean to its list or register it. The local variables hold the element currently being built, so
 * an end tag always files the most recently started bean of that kind. input, outset and output
 * elements need their list tag to have opened first. On a parse or I/O error the walk stops,
 * anything already registered stays, and the parser is closed in the finally block.
 */
package com.android.thinkive.framework.config.parse;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.android.thinkive.framework.config.FieldBean;
import com.android.thinkive.framework.config.FunctionBean;
import com.android.thinkive.framework.config.FunctionBean.InputBean;
import com.android.thinkive.framework.config.FunctionBean.OutPutBean;
import com.android.thinkive.framework.config.FunctionBean.OutSetBean;
import com.android.thinkive.framework.util.Log;
import com.android.thinkive.framework.util.ResourceUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 描述：解析港股xml文件
 */
public class HkConfigXmlParser extends BaseQuotationXmlParser {
	public HkConfigXmlParser( Context context ){
		super( context );
	}

	@Override
	public void parseXml( String dirName ){
		int resourceId = ResourceUtil.getResourceID( mContext, "xml", dirName );

		// A resource id of 0 or below means no XML resource has that name, so nothing is parsed
		// and the config bean is left as it is.
		if( resourceId <= 0 ){
			Log.d( "can't find hkquotefunction.xml file in xml dir!!!,return" );

			return;
		}

		XmlResourceParser parser = mContext.getResources().getXml( resourceId );
		OutPutBean outPut = null;
		ArrayList< OutPutBean > outPutList = null;
		InputBean input = null;
		ArrayList< InputBean > inputList = null;
		FunctionBean func = null;
		FieldBean field = null;
		OutSetBean outSet = null;
		ArrayList< OutSetBean > outSetList = null;
		String tagName;

		try{
			// The loop starts from the parser's current event and advances one event per next()
			// call until END_DOCUMENT.
			for( int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next() ){
				switch( eventType ){
					case XmlPullParser.START_TAG:
						tagName = parser.getName();

						// field and hfield are built the same way; they differ only in which map
						// their end tag puts them into.
						if( tagName.equals( "field" ) ){
							field = new FieldBean();
							field.setName( parser.getAttributeValue( null, "name" ) );
							field.setType( parser.getAttributeValue( null, "type" ) );
							field.setSerno( parser.getAttributeValue( null, "serno" ) );
							field.setDescription( parser.getAttributeValue( null, "description" ) );
							// Integer.parseInt throws NumberFormatException when length is missing
							// or not numeric. Only the XML and I/O exceptions are caught, so that
							// error leaves parseXml after the finally block closes the parser.
							field.setLength( Integer.parseInt( parser.getAttributeValue( null, "length" ) ) );
						}else if( tagName.equals( "hfield" ) ){
							field = new FieldBean();
							field.setName( parser.getAttributeValue( null, "name" ) );
							field.setType( parser.getAttributeValue( null, "type" ) );
							field.setSerno( parser.getAttributeValue( null, "serno" ) );
							field.setDescription( parser.getAttributeValue( null, "description" ) );
							field.setLength( Integer.parseInt( parser.getAttributeValue( null, "length" ) ) );
						}else if( tagName.equals( "function" ) ){
							func = new FunctionBean();
							func.setByteFuncNo( parser.getAttributeValue( null, "byteFuncNo" ) );
							func.setJsonFuncNo( parser.getAttributeValue( null, "jsonFuncNo" ) );
							String model = parser.getAttributeValue( null, "mode" );

							// A missing or empty mode attribute gives mode 0.
							if( TextUtils.isEmpty( model ) ){
								func.setMode( Integer.parseInt( "0" ) );
							}else{
								func.setMode( Integer.parseInt( model ) );
							}

							String isIndexStr = parser.getAttributeValue( null, "isStockIndex" );

							if( !TextUtils.isEmpty( isIndexStr ) ){
								// Boolean.parseBoolean yields true only for "true" in any letter
								// case; any other text gives false, as does a missing attribute.
								func.setIsStockIndex( Boolean.parseBoolean( isIndexStr ) );
							}else{
								func.setIsStockIndex( false );
							}
						}else if( tagName.equals( "inputs" ) ){
							// 创建对象
							inputList = new ArrayList< FunctionBean.InputBean >();
						}else if( tagName.equals( "input" ) ){
							// 创建对象
							input = new FunctionBean.InputBean();
							input.setByteName( parser.getAttributeValue( null, "byteName" ) );
							input.setJsonName( parser.getAttributeValue( null, "jsonName" ) );
							input.setDefaultValue( parser.getAttributeValue( null, "defaultValue" ) );
							input.setLength( Integer.parseInt( parser.getAttributeValue( null, "length" ) ) );
							input.setType( parser.getAttributeValue( null, "type" ) );
							input.setDescription( parser.getAttributeValue( null, "description" ) );
						}else if( tagName.equals( "outsets" ) ){
							outSetList = new ArrayList< OutSetBean >();
						}else if( tagName.equals( "outset" ) ){
							outSet = new FunctionBean.OutSetBean();
							outSet.setName( parser.getAttributeValue( null, "name" ) );
							outSet.setLength( Integer.parseInt( parser.getAttributeValue( null, "length" ) ) );
							outSet.setType( parser.getAttributeValue( null, "type" ) );
							outSet.setDescription( parser.getAttributeValue( null, "description" ) );
						}else if( tagName.equals( "outputs" ) ){
							// 创建对象
							outPutList = new ArrayList< FunctionBean.OutPutBean >();
						}else if( tagName.equals( "output" ) ){
							// 创建对象
							outPut = new FunctionBean.OutPutBean();
							outPut.setJsonName( parser.getAttributeValue( null, "jsonName" ) );
							outPut.setByteName( parser.getAttributeValue( null, "byteName" ) );
							outPut.setType( parser.getAttributeValue( null, "type" ) );
							outPut.setLength( Integer.parseInt( parser.getAttributeValue( null, "length" ) ) );
							outPut.setDescription( parser.getAttributeValue( null, "description" ) );

							String unsignStr = parser.getAttributeValue( null, "unsign" );

							// When unsign is absent the setter is not called, so the bean keeps
							// its own default.
							if( !TextUtils.isEmpty( unsignStr ) ){
								outPut.setUnsign( Boolean.parseBoolean( unsignStr ) );
							}
						}

						break;
					case XmlPullParser.END_TAG:
						tagName = parser.getName();

						if( "field".equals( tagName ) ){
							// Registered under its serno, using whichever field bean was started
							// last.
							mQuotationConfigBean.putFieldBean( field.getSerno(), field );
						}else if( "input".equals( tagName ) ){
							// 放入对象
							inputList.add( input );
						}else if( "outset".equals( tagName ) ){
							outSetList.add( outSet );
						}else if( "output".equals( tagName ) ){
							// 放入对象
							outPutList.add( outPut );
						}else if( "hfield".equals( tagName ) ){
							mQuotationConfigBean.putHFieldBean( field.getSerno(), field );
						}else if( "function".equals( tagName ) ){
							// The three lists are replaced only when their opening tag appears, and
							// are cleared after each function. A function without one of those
							// blocks gets null.
							func.setInputs( inputList );
							func.setOutsets( outSetList );
							func.setOutPuts( outPutList );
							inputList = null;
							outSetList = null;
							outPutList = null;
							// Registered under jsonFuncNo, not byteFuncNo.
							mQuotationConfigBean.putFunctionBean( func.getJsonFuncNo(), func );
						}

						break;
					default:
						break;
				}
			}
		}catch( XmlPullParserException e ){
			e.printStackTrace();
		}catch( IOException e ){
			e.printStackTrace();
		}finally{
			parser.close();
		}
	}
}

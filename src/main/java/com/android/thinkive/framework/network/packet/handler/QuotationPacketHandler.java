/*
 * Turns a quotation socket response into a JSON object with errorInfo, errorNo and results.
 * parseHeaderData fills the header fields first, because parseBodyData reads responseCode, msgType
 * and dataLen from them. parseBodyData then picks a FunctionBean from ConfigManager, and parseData
 * walks the body with it: parseOutSet reads the leading values, counts and field bitmaps, then one
 * row per counted record is built from either the bitmap field lists or the configured outputs.
 * Rows pass between methods through instance fields such as mKCount, mFieldServerResultRowsList
 * and the field lists, and clearData resets the field lists after each response.
 */
package com.android.thinkive.framework.network.packet.handler;

import android.text.TextUtils;

import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.config.FieldBean;
import com.android.thinkive.framework.config.FunctionBean;
import com.android.thinkive.framework.config.QuotationConfigBean;
import com.android.thinkive.framework.network.socket.QuotationPacketType;
import com.android.thinkive.framework.network.socket.SocketRequestBean;
import com.android.thinkive.framework.util.ArrayUtil;
import com.android.thinkive.framework.util.ByteUtil;
import com.android.thinkive.framework.util.ZLibUtil;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 行情数据处理类
 */
public class QuotationPacketHandler extends ResponsePacketHandler {

    /**
     * Result of obtainFieldNameType for the last bitmap outset. NOFIELD makes parseData fall back
     * to whichever type-specific list parseOutSet filled.
     */
    enum FieldNameType {
        FIELD, KFIELD, NOFIELD
    }
    
    /**
     * Selects which ConfigManager lookup getFieldBean falls back to when the URL-specific field
     * lookup returns null.
     */
    enum FieldType {
        FIELD, SFIELD, KFIELD, HFIELD
    }

    private HashMap<String, String> mParam;
    private FunctionBean mFunctionBean;
    private boolean mIsStockIndex;
    private int mOutSetCount;

    /**
     * Record count read by a "count" entry. It bounds the "fieldData" loops, so the count must be
     * read before any fieldData entry in the same response.
     */
    private int mKCount;
    private ArrayList<String> mFieldList;
    private ArrayList<String> mKFieldList;
    private ArrayList<String> mSFieldList;
    private ArrayList<String> mHFieldList;
    /**
     * Non-NOFIELD only when the URL's quotation config has a fields or kfields map keyed by the
     * bitmap outset's type string. It then takes priority over the separate field lists in
     * parseData.
     */
    private FieldNameType fieldNameType = FieldNameType.NOFIELD;
    private ArrayList<String> fieldList;

    /**
     * Field numbers the caller requested in the "field" parameter, split on ':', for example
     * "1:3:5" gives {"1","3","5"}. These set the order and count of columns in each K-line nested
     * array.
     */
    private String[] mKFieldParamArray;
    /**
     * Rows of server field numbers, in the order their values appear in the buffer.
     * buildServerResult rebuilds it for each record.
     */
    private ArrayList<ArrayList<String>> mFieldServerResultRowsList = new ArrayList<ArrayList<String>>();
    private SocketRequestBean mSocketRequestBean;
    private QuotationPacketType mQuotationPacketType;

    /**
     * Type string of the last outset whose type ends in "field". getFieldBean passes it to
     * ConfigManager as the section name for the URL-specific lookup.
     */
    private String fieldName;

    /**
     * Header size in bytes. parseHeaderData reads only the slices from byte 4 up to byte 25 of it.
     */
    @Override
    public int returnHeaderLength() {
        return 33;
    }

    @Override
    public void parseHeaderData(byte[] buffer) {
        // Each cutArray call takes a half-open range [start, end). Byte 4 alone is msgType, and
        // bytes 5 to 8 give dataLen, the body length parseData uses when msgType is 2.
        msgType = ArrayUtil.cutArray(buffer, 4, 5)[0];
        dataLen = ByteUtil.bytesToInt(ArrayUtil.cutArray(buffer, 5, 9));
        origDataLen = ByteUtil.bytesToInt(ArrayUtil.cutArray(buffer, 9, 13));
        funcNo = ByteUtil.bytesToShort(ArrayUtil.cutArray(buffer, 15, 17));
        flowNo = ByteUtil.bytesToInt(ArrayUtil.cutArray(buffer, 17, 21));
        responseCode = ByteUtil.bytesToInt(ArrayUtil.cutArray(buffer, 21, 25));
    }

    /**
     * Runs after parseHeaderData, since the header fields decide whether the body is parsed and
     * whether it is compressed. The callback, cache and reset happen for every non-null bean, even
     * when parseData is null.
     */
    @Override
    public void parseBodyData(ByteBuffer bodyByteBuffer,
            SocketRequestBean bean) {
        if (bean != null) {
            JSONObject parseData = null;
            // responseCode不为0时，parseData为null。
            if (responseCode == 0) {
                // These values are kept on the instance because the later parsing helpers read
                // them rather than taking them as parameters.
                mParam = bean.getParam();
                mSocketRequestBean = bean;
                String funcno = mParam.get("funcno");
                mQuotationPacketType = bean.getQuotationPacketType();

                // 从urlName的function列表中根据funcno及urlName匹配FunctionBean
                mFunctionBean = ConfigManager.getInstance().getFunctionBean(
                        funcno, bean.getUrlName());
                // Lookup order is urlName first, then the packet type when the request has one,
                // else the socket type.
                if (mFunctionBean == null) { // 没有匹配的FunctionBean，使用默认的。
                    if (mQuotationPacketType != null) {
                        mFunctionBean = ConfigManager.getInstance()
                                .getFunctionBean(funcno, mQuotationPacketType);
                    } else {
                        mFunctionBean = ConfigManager.getInstance()
                                .getFunctionBean(funcno, bean.getSocketType());
                    }
                }

                mIsStockIndex = mFunctionBean.isStockIndex();
                // Any parsing failure is only printed. parseData then stays null and
                // responseCallBack still receives responseCode 0.
                try {
                    parseData = parseData(bodyByteBuffer);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Maps the known server codes to messages. Any other nonzero code gets the generic
            // unknown-error text.
            if (responseCode != 0 && parseData != null) {
                String error = "";
                switch (responseCode) {
                case -1:
                    error = "找不到股票代码";
                    break;
                case -2:
                    error = "包体长度有误";
                    break;
                case -100:
                    error = "服务器正在初始化";
                    break;
                default:
                    error = "行情其他未知错误";
                    break;
                }

                try {
                    parseData.put("error_info", error);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Order matters: clearData runs last because caching may still need the result, and
            // the next response must start with empty field lists.
            responseCallBack(bean, parseData, responseCode);
            cacheData(parseData, bean);
            clearData();
        }
    }

    /**
     * Resets only the state parseOutSet fills. Without it, a list left over from one response
     * would steer the branch choice in parseData for the next. Counts and mKFieldParamArray are
     * not reset here; they are overwritten when next read.
     */
    private void clearData() {
        mFieldList = null;
        mKFieldList = null;
        mSFieldList = null;
        mHFieldList = null;

        fieldName = null;
        fieldNameType = FieldNameType.NOFIELD;
        fieldList = null;
    }

    /**
     * 按FunctionBean中定义的协议内容解析数据
     * 
     * @param byteBuffer 数据内容
     * @return 按协议解析数据出的json对象
     * @throws UnsupportedEncodingException
     * @throws JSONException
     */
    private JSONObject parseData(ByteBuffer byteBuffer)
            throws UnsupportedEncodingException, JSONException {

        ArrayList<FunctionBean.OutSetBean> outsets = mFunctionBean.getOutsets();
        JSONObject jsonObject = new JSONObject();

        // msgType 2 marks a zlib-compressed body: exactly dataLen bytes are taken and inflated,
        // and the rest is read from the inflated copy. A negative or too-large dataLen throws
        // before allocation, and parseBodyData catches it.
        if (msgType == 2) {
            if (dataLen < 0 || dataLen > byteBuffer.remaining()) {
                throw new BufferUnderflowException();
            }
            byte[] aBody = new byte[dataLen];
            byteBuffer.get(aBody);
            byte[] datas = ZLibUtil.decompress(aBody);
            byteBuffer = ByteBuffer.wrap(datas);
            // Multi-byte values in the inflated body are read little-endian by every later getInt,
            // getShort and similar call.
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        }

        // ---------------------------------------------------OutSet-------------------------------------------------------
        parseOutSet(byteBuffer, outsets, jsonObject);

        // 如果有OutPut列表
        JSONArray results = new JSONArray();
        ArrayList<FunctionBean.OutPutBean> outPuts = mFunctionBean.getOutPuts();

        // mOutSetCount is set only by a "count" outset. If there is none in this response, it
        // keeps its previous value, which is 0 at first, and no rows are built.
        if (outsets.size() > 0) { // 有OutSet的协议，或字段协议
            for (int i = 0; i < mOutSetCount; i++) {
                JSONObject rowJson = new JSONObject();
                JSONArray rowJsonArray = new JSONArray();

                // Branch priority is the config-known bitmap type first, then field, kfield,
                // sfield and hfield lists in that order, and finally plain outputs. Only one
                // branch runs per row.
                if (fieldNameType != FieldNameType.NOFIELD) {
                    // Stored on the instance because "fieldData" outputs inside buildOutPutData
                    // read it for their nested K-line arrays.
                    mKFieldParamArray = mParam.get("field").split(":");

                    buildServerResult(fieldList);

                    // With configured outputs, the bitmap rows built just above serve only
                    // fieldData entries. Otherwise the row is the requested fields themselves.
                    if (outPuts != null && outPuts.size() > 0) {
                        buildOutPutData(outPuts, byteBuffer, rowJsonArray, rowJson);
                    } else {
                        buildFieldData(mKFieldParamArray, rowJsonArray, byteBuffer, FieldType.FIELD);
                    }

                } else if (mFieldList != null) { // 字段协议
                    String[] fields = mParam.get("field").split(":");
                    // 构造服务器返回的数据
                    buildServerResult(mFieldList);
                    buildFieldData(fields, rowJsonArray, byteBuffer, FieldType.FIELD);
                } else if (mKFieldList != null) { // K线数据
                    mKFieldParamArray = mParam.get("field").split(":");
                    // 构造服务器返回的数据
                    buildServerResult(mKFieldList);
                    buildFieldData(mKFieldParamArray, rowJsonArray, byteBuffer, FieldType.KFIELD);
                } else if (mSFieldList != null) { // s开头字段
                    String[] fields = mParam.get("field").split(":");
                    // 构造服务器返回的数据
                    buildServerResult(mSFieldList);
                    buildFieldData(fields, rowJsonArray, byteBuffer, FieldType.SFIELD);
                } else if (mHFieldList != null) {
                    String[] fields = mParam.get("field").split(":");
                    // 构造服务器返回的数据
                    buildServerResult(mHFieldList);
                    buildFieldData(fields, rowJsonArray, byteBuffer, FieldType.HFIELD);
                } else { // OutPut
                    buildOutPutData(outPuts, byteBuffer, rowJsonArray, rowJson);
                }
                // Each iteration consumes the next record from the buffer, so the rows stay in
                // wire order in results.
                addJsonToResultList(results, rowJsonArray, rowJson);
            }
        } else { // 无OutSet
            // Without outsets, the body is one record described fully by the outputs.
            JSONObject rowJson = new JSONObject();
            JSONArray rowJsonArray = new JSONArray();
            buildOutPutData(outPuts, byteBuffer, rowJsonArray, rowJson);
            addJsonToResultList(results, rowJsonArray, rowJson);
        }

        jsonObject.put("errorInfo", "");
        jsonObject.put("errorNo", "0");
        jsonObject.put("results", results);

        return jsonObject;
    }

    /**
     * 将数据加入到结果集中
     * 
     * @param results 结果集
     * @param rowJsonArray 原来解析出来的结果集
     * @param rowJsonObject 转map后的结果集
     */
    private void addJsonToResultList(JSONArray results,
            JSONArray rowJsonArray, JSONObject rowJsonObject) {

        // Mode 1 gives rows as JSON objects keyed by the output jsonName. Any other mode gives
        // positional arrays in output order.
        if (mFunctionBean.getMode() == 1) { // mode=1，则使用Map数据格式
            results.put(rowJsonObject);
        } else {
            results.put(rowJsonArray);
        }
    }

    /**
     * 按字段协议解析数据，字段由field,kfield,sfield等标签指定。
     * 
     * @param fields
     * @param rowJsonArray
     * @param byteBuffer
     * @param fieldType
     * @throws UnsupportedEncodingException
     * @throws JSONException
     */
    private void buildFieldData(String[] fields,
            JSONArray rowJsonArray, ByteBuffer byteBuffer, FieldType fieldType)
            throws UnsupportedEncodingException, JSONException {
        // Placeholders are looked up with the FIELD config for every type except HFIELD, so K and
        // S fields take their placeholder types from the plain field lookup.
        if (fieldType != FieldType.HFIELD) {
            initJsonArray(rowJsonArray, fields, FieldType.FIELD);
        } else {
            initJsonArray(rowJsonArray, fields, FieldType.HFIELD);
        }
        // i is not reset between repeated rows, so the second row's values follow the first. With
        // 3 requested fields and 2 rows, indexes 0 to 5 are filled.
        int i = 0;
        for (ArrayList<String> fieldNoList : mFieldServerResultRowsList) {
            JSONObject fieldJsonObject = new JSONObject();
            // All fields flagged in the bitmap are read, even unrequested ones, because values are
            // packed back to back and skipping one would misalign the buffer.
            for (String fieldNo : fieldNoList) {
                FieldBean fieldBean = getFieldBean(fieldNo, fieldType);

                int length = fieldBean.getLength();

                // 指数的24号字段长度为11个字节
                if (mIsStockIndex && fieldNo.equals("24")
                        && fieldType == FieldType.FIELD) {
                    // For stock indexes, field 24 in the plain field set is read as 11 bytes
                    // whatever its configured length.
                    length = 11;
                }

                buildServiceResultDataMap(fieldJsonObject, fieldBean.getType(),
                        byteBuffer, length, fieldNo);
            }

            // Requested fields missing from the bitmap give opt() null at their index.
            for (String field : fields) {
                rowJsonArray.put(i, fieldJsonObject.opt(field));
                i++;
            }
        }
    }

    /**
     * 构造OutPut里定义的数据
     * 
     * @param outPuts
     * @param byteBuffer
     * @param rowJsonArray
     * @param rowJsonObject
     * @throws UnsupportedEncodingException
     * @throws JSONException
     */
    private void buildOutPutData(ArrayList<FunctionBean.OutPutBean> outPuts,
            ByteBuffer byteBuffer, JSONArray rowJsonArray,
            JSONObject rowJsonObject)
            throws UnsupportedEncodingException, JSONException {
        // i counts outputs only in positional mode. The mode is the same for every output, so the
        // two branches never mix within a row.
        int i = 0;
        for (FunctionBean.OutPutBean outPut : outPuts) {
            int length = outPut.getLength();
            String type = outPut.getType();
            boolean unsign = outPut.isUnsign();
            if (mFunctionBean.getMode() == 1) {
                buildJsonObject(rowJsonObject,
                    outPut.getJsonName(), type, byteBuffer, length, unsign);
            } else {
                buildJsonArray(rowJsonArray, type, byteBuffer, length,
                        unsign, i);
                i++;
            }
        }
    }

    /**
     * 构造服务器返回结果的FiledName List
     * 
     * @param mfieldnameList
     */
    private void buildServerResult(ArrayList<String> mfieldnameList) {
        // A new list is made each time, so the rows from the previous record are not added to.
        mFieldServerResultRowsList = new ArrayList<ArrayList<String>>();
        // The same list object is added for every row. This works because rows are only read from,
        // never changed.
        mFieldServerResultRowsList.add(mfieldnameList); // 第一行

        // 重复行
        if (!TextUtils.isEmpty(mFunctionBean.getRepeatRowNum())) {
            // For example, repeatRowNum "3" gives three rows, so three records of the same field
            // layout are read back to back. An empty or null value gives one row, and a
            // non-numeric value makes parseInt throw.
            int repeatRowNum = Integer.parseInt(mFunctionBean.getRepeatRowNum());

            for (int i = 1; i < repeatRowNum; i++) {
                mFieldServerResultRowsList.add(mfieldnameList);
            }
        }
    }

    /**
     * Returns null when neither the URL-specific lookup nor the fallback finds a match. Callers
     * use the result without a null check, so every field number read must be configured.
     */
    private FieldBean getFieldBean(String fieldNo, FieldType fieldType) {
        // First tries the definition from the URL's own config, keyed by the current bitmap
        // section name and the field number.
        FieldBean fieldsBean = ConfigManager.getInstance().getFieldsBean(mSocketRequestBean.getUrlName(), fieldName, fieldNo);
        if (fieldsBean == null) {
             switch (fieldType) {
             case FIELD:
             if (mQuotationPacketType != null) {
             fieldsBean = ConfigManager.getInstance()
                 .getFieldBean(fieldNo, mQuotationPacketType);
             } else {
             fieldsBean = ConfigManager.getInstance()
                 .getFieldBean(fieldNo, mSocketRequestBean.getSocketType());
             }
             break;
             // K fields always fall back by socket type, even when a packet type is present.
             case KFIELD:
             fieldsBean = ConfigManager.getInstance().getKFieldBean(fieldNo, mSocketRequestBean.getSocketType());
             break;
             case SFIELD:
             if (mQuotationPacketType != null) {
             fieldsBean = ConfigManager.getInstance().getSFieldBean(
             fieldNo, mQuotationPacketType);
             } else {
             fieldsBean = ConfigManager.getInstance().getSFieldBean(
             fieldNo, mSocketRequestBean.getSocketType());
             }
             break;
             case HFIELD:
             if (mQuotationPacketType != null) {
             fieldsBean = ConfigManager.getInstance().getHFieldBean(
             fieldNo, mQuotationPacketType);
             } else {
             fieldsBean = ConfigManager.getInstance().getHFieldBean(
             fieldNo, mSocketRequestBean.getSocketType());
             }
             break;
             default:
             break;
             }
        }
        return fieldsBean;
    }

    /**
     * 构造Json格式的OutPut
     * 
     * @param rowJsonArray
     * @param type
     * @param byteBuffer
     * @param cutLength
     * @param unsign
     * @param count
     * @throws UnsupportedEncodingException
     * @throws JSONException
     */
    private void buildJsonArray(JSONArray rowJsonArray, String type,
            ByteBuffer byteBuffer, int cutLength, boolean unsign, int count)
            throws UnsupportedEncodingException, JSONException {
        // Each case advances the buffer by what it reads. Fixed-width numeric types ignore
        // cutLength, and char, bool, byte and stock use it.
        switch (type) {
        case "char":
            byte[] charBytes = new byte[cutLength];
            byteBuffer.get(charBytes);
            // Text is GBK-decoded and trimmed, so trailing spaces or padding are dropped.
            rowJsonArray.put(new String(charBytes, "GBK").trim());
            break;
        case "int":
            int buildint = byteBuffer.getInt();
            if (unsign) {
                // The unsigned flag widens to long, so the raw bits 0xFFFFFFFF give 4294967295
                // instead of -1.
                rowJsonArray.put(getUnsignedInt(buildint));
            } else {
                rowJsonArray.put(buildint);
            }
            break;

        case "short":
            rowJsonArray.put(byteBuffer.getShort());
            break;

        case "long":
            rowJsonArray.put(byteBuffer.getLong());
            break;

        case "bool":
            byte[] boolBytes = new byte[cutLength];
            byteBuffer.get(boolBytes);
            // Only the first byte decides: values of 1 or more give true, and 0 or negative bytes
            // give false. The other bytes are consumed but ignored.
            rowJsonArray.put(boolBytes[0] < 1 ? false : true);
            break;

        case "byte":
            byte[] byteBytes = new byte[cutLength];
            byteBuffer.get(byteBytes);
            // Only the first byte is stored. Any remaining cutLength bytes are consumed to keep
            // the buffer aligned.
            rowJsonArray.put(byteBytes[0]);
            break;

        case "float":
            rowJsonArray.put(byteBuffer.getFloat());
            break;
        case "double":
            rowJsonArray.put(byteBuffer.getDouble());
            break;
        // Only stores the count for a later fieldData entry. Nothing is added to the row, so
        // positional indexes skip this output.
        case "count":
            mKCount = byteBuffer.getInt();
            break;

        case "fieldData":
            // Reads mKCount K-line records, each parsed with the bitmap rows from
            // buildServerResult and shaped by mKFieldParamArray. It depends on a count output and
            // the field-name branch of parseData having run first.
            JSONArray kArray= new JSONArray();

            for (int m = 0; m < mKCount; m++) {
                JSONArray nestedArray = new JSONArray();
                initJsonArray(nestedArray, mKFieldParamArray, FieldType.KFIELD);

                // index restarts for each record, because each record gets its own nested array.
                int index = 0;
                for (ArrayList<String> fieldNoList : mFieldServerResultRowsList) {
                    JSONObject fieldJsonObject = new JSONObject();
                    for (String fieldNo : fieldNoList) {
                        FieldBean fieldBean = getFieldBean(fieldNo, FieldType.KFIELD);

                        int fieldLength = fieldBean.getLength();
                        buildServiceResultDataMap(fieldJsonObject, fieldBean.getType(),
                            byteBuffer, fieldLength, fieldNo);
                    }

                    for (String field : mKFieldParamArray) {
                        nestedArray.put(index, fieldJsonObject.opt(field));
                        index++;
                    }
                }

                kArray.put(nestedArray);
            }
            rowJsonArray.put(kArray);
            break;
        // Decoded as UTF-8 with a colon inserted after the second character, so "ab1234" becomes
        // "ab:1234". Text shorter than two characters makes insert throw.
        case "stock":
            byte[] stockBytes = new byte[cutLength];
            byteBuffer.get(stockBytes);
            String stockKey = new String(stockBytes, "UTF-8");
            StringBuilder sb = new StringBuilder(stockKey);
            sb.insert(2, ":");
            rowJsonArray.put(sb.toString());
            break;
        default:
            break;
        }
    }

    /**
     * 设置Json格式数据中的OutPut
     * 
     * @param jsonObject
     * @param key
     * @param type
     * @param byteBuffer
     * @param cutLength
     * @param unsign
     * @throws UnsupportedEncodingException
     * @throws JSONException
     */
    private void buildJsonObject(JSONObject jsonObject, String key,
            String type, ByteBuffer byteBuffer, int cutLength, boolean unsign)
            throws UnsupportedEncodingException, JSONException {
        // Follows the same reading rules as buildJsonArray, but stores each value under the
        // output's jsonName. Count entries store nothing under their key.
        byte[] bytes;
        switch (type) {
        case "char":
            bytes = new byte[cutLength];
            byteBuffer.get(bytes);
            jsonObject.put(key, new String(bytes, "GBK").trim());
            break;
        case "int":
            int buildint = byteBuffer.getInt();
            if (unsign) {
                jsonObject.put(key, getUnsignedInt(buildint));
            } else {
                jsonObject.put(key, buildint);
            }
            break;
        case "short":
            jsonObject.put(key, byteBuffer.getShort());
            break;
        case "long":
            jsonObject.put(key, byteBuffer.getLong());
            break;
        case "bool":
            bytes = new byte[cutLength];
            byteBuffer.get(bytes);
            jsonObject.put(key, bytes[0] < 1 ? false : true);
            break;
        case "byte":
            bytes = new byte[cutLength];
            byteBuffer.get(bytes);
            jsonObject.put(key, bytes[0]);
            break;
        case "float":
            jsonObject.put(key, byteBuffer.getFloat());
            break;
        case "double":
            jsonObject.put(key, byteBuffer.getDouble());
            break;
        case "count":
            mKCount = byteBuffer.getInt();
            break;
        case "stock":
            byte[] stockBytes = new byte[cutLength];
            byteBuffer.get(stockBytes);
            String stockKey = new String(stockBytes, "UTF-8");
            StringBuilder sb = new StringBuilder(stockKey);
            sb.insert(2, ":");
            jsonObject.put(key, sb.toString());
            break;

        // Same record loop as the positional fieldData case. The nested arrays stay positional,
        // following mKFieldParamArray order, even though the outer row is an object.
        case "fieldData":
            JSONArray kArray = new JSONArray();

            for (int m = 0; m < mKCount; m++) {
                JSONArray nestedArray = new JSONArray();
                initJsonArray(nestedArray, mKFieldParamArray, FieldType.KFIELD);

                int index = 0;
                for (ArrayList<String> fieldNoList : mFieldServerResultRowsList) {
                    JSONObject fieldJsonObject = new JSONObject();
                    for (String fieldNo : fieldNoList) {
                        FieldBean fieldBean = getFieldBean(fieldNo, FieldType.KFIELD);
                        int fieldLength = fieldBean.getLength();

                        buildServiceResultDataMap(fieldJsonObject, fieldBean.getType(),byteBuffer, fieldLength, fieldNo);
                    }

                    for (String field : mKFieldParamArray) {
                        nestedArray.put(index, fieldJsonObject.opt(field));
                        index++;
                    }
                }

                kArray.put(nestedArray);
            }
            jsonObject.put(key, kArray);
            break;

        default:
            break;
        }
    }

    /**
     * 将协议中的字段数据按字段号存入fieldJsonObject，作为生成Json格式数据的中间数据。
     * 
     * @param fieldJsonObject
     * @param type
     * @param byteBuffer
     * @param length
     * @param fieldNo
     * @throws UnsupportedEncodingException
     * @throws JSONException
     */
    private void buildServiceResultDataMap(JSONObject fieldJsonObject, String type,
            ByteBuffer byteBuffer, int length, String fieldNo)
            throws UnsupportedEncodingException, JSONException {
        // Values are keyed by field number string so buildFieldData can pick requested fields by
        // number. length matters only for char, stock, byte and bool; the other types read their
        // natural width.
        byte[] bytes;
        switch (type) {
        case "int":
            fieldJsonObject.put(fieldNo, byteBuffer.getInt());
            break;

        case "short":
            fieldJsonObject.put(fieldNo, byteBuffer.getShort());
            break;

        case "long":
            fieldJsonObject.put(fieldNo, byteBuffer.getLong());
            break;

        case "float":
            fieldJsonObject.put(fieldNo, byteBuffer.getFloat());
            break;

        case "double":
            fieldJsonObject.put(fieldNo, byteBuffer.getDouble());
            break;

        case "char":
            bytes = new byte[length];
            byteBuffer.get(bytes);
            fieldJsonObject.put(fieldNo, new String(bytes, "GBK").trim());
            break;

        case "stock":
            bytes = new byte[length];
            byteBuffer.get(bytes);
            String stockKey = new String(bytes, "UTF-8");
            StringBuilder sb = new StringBuilder(stockKey);
            sb.insert(2, ":");
            fieldJsonObject.put(fieldNo, sb.toString());
            break;

        case "byte":
            bytes = new byte[length];
            byteBuffer.get(bytes);
            fieldJsonObject.put(fieldNo, bytes[0]);
            break;

        case "bool":
            bytes = new byte[length];
            byteBuffer.get(bytes);
            fieldJsonObject.put(fieldNo, bytes[0] < 1 ? false : true);
            break;

        // A count found among bitmap fields sets mKCount instead of producing a value. A later
        // opt() for that field number therefore gives null.
        case "count":
            mKCount = byteBuffer.getInt();
            break;
        default:
            break;
        }
    }

    /**
     * 初始化JsonArray字段列表，在Json格式数据中用到
     * 
     * @param array
     * @param fields
     * @param fieldType
     */
    private void initJsonArray(JSONArray array, String[] fields, FieldType fieldType) {
        // Placeholders are "-" for char fields, false for bool and the string "0" for anything
        // else. They give each requested column a default before values are put by index.
        for (String field : fields) {
            FieldBean fieldBean = getFieldBean(field, fieldType);
            String type = fieldBean.getType();
            if ("char".equals(type)) {
                array.put("-");
            } else if ("bool".equals(type)) {
                array.put(false);
            } else {
                array.put("0");
            }
        }
    }

    /**
     * 根据OutSet中定义的内容，解析出来的数据放在jsonObject中
     * 
     * @param byteBuffer 数据内容
     * @param outSets 定义行情数据格式的列表
     * @param jsonObject 存放解析后数据的对象
     * @throws UnsupportedEncodingException
     * @throws JSONException
     */
    private void parseOutSet(ByteBuffer byteBuffer,
            ArrayList<FunctionBean.OutSetBean> outSets, JSONObject jsonObject)
            throws UnsupportedEncodingException, JSONException {

        // Outsets are read strictly in configured order, since each one consumes its bytes from
        // the buffer. A type no branch matches reads nothing, so later outsets read from the same
        // position.
        for (int i = 0; i < outSets.size(); i++) {
            FunctionBean.OutSetBean outSet = outSets.get(i);
            byte[] bytes = null;
            String type = outSet.getType();
            int length = outSet.getLength();
            String name = outSet.getName();
            if (type.equals("count")) {
                mOutSetCount = byteBuffer.getInt();
            } else if (type.endsWith("field")) {
                bytes = new byte[length];
                byteBuffer.get(bytes);
                fieldName = type;
                fieldList = parseFieldBytes(bytes);
                fieldNameType = obtainFieldNameType(type);

                if (type.equals("field")) {
                    mFieldList = parseFieldBytes(bytes);
                } else if (type.equals("kfield")) {
                    mKFieldList = parseFieldBytes(bytes);
                } else if (type.equals("sfield")) {
                    mSFieldList = parseFieldBytes(bytes);
                } else if (type.equals("hfield")) {
                    mHFieldList = parseFieldBytes(bytes);
                }
            } else if (type.equals("bool")) {
                bytes = new byte[length];
                byteBuffer.get(bytes);
                jsonObject.put(name, bytes[0] < 1 ? false : true);
            } else if (name.equals("StockKey") && type.equals("char")) { // 跳过StockKey
                bytes = new byte[length];
                byteBuffer.get(bytes);
            } else if (type.equals("int")) {
                jsonObject.put(name, byteBuffer.getInt());
            } else if (type.equals("short")) {
                jsonObject.put(name, byteBuffer.getShort());
            } else if (type.equals("long")) {
                jsonObject.put(name, byteBuffer.getLong());
            } else if (type.equals("float")) {
                jsonObject.put(name, byteBuffer.getFloat());
            } else if (type.equals("double")) {
                jsonObject.put(name, byteBuffer.getDouble());
            } else if (type.equals("byte")) {
                bytes = new byte[length];
                byteBuffer.get(bytes);
                jsonObject.put(name, bytes[0]);
            } else if (type.equals("char")) {
                bytes = new byte[length];
                byteBuffer.get(bytes);
                jsonObject.put(name, new String(bytes, "GBK").trim());
            } else if (type.equals("stock")) {
                bytes = new byte[length];
                byteBuffer.get(bytes);

                String stockKey = new String(bytes, "UTF-8");
                StringBuilder sb = new StringBuilder(stockKey);
                sb.insert(2, ":");

                jsonObject.put(name, sb.toString());
            }
        }
    }

    /**
     * field通过bit方式传输，解析出有效的field值
     * 
     * @param bytes
     * @return
     */
    private ArrayList<String> parseFieldBytes(byte[] bytes) {
        // Bit j of byte i (7 is the high bit) maps to field number (7 - j) + 8 * i + 1. Bytes
        // {0xA0, 0x01} give "1" and "3" from the first byte and "16" from the second, so the
        // numbers always come out ascending.
        ArrayList<String> mFieldList = new ArrayList<String>();
        // 遍历byte数组
        for (int i = 0; i < bytes.length; i++) {
            // 遍历byte的8位
            for (int j = 7; j >= 0; j--) {
                // 把byte值右移，然后和1做与运算
                if (((bytes[i] >> j) & 1) == 1) {
                    // 表示可用
                    mFieldList.add(String.valueOf((j - 7) * -1 + i * 8 + 1));
                }
            }
        }

        return mFieldList;
    }

    /**
     * java里int是有符号变量，没有unsigned从报文里收到的变量，负数的处理。
     * 
     * @param i
     * @return
     */
    private long getUnsignedInt(int i) {
        // Masking with a long keeps the low 32 bits without sign extension, so -2 becomes
        // 4294967294.
        return i & 0xffffffffL;
    }

    /**
     * Returns FIELD when the URL's fields map has the given outset type as a key, otherwise KFIELD
     * when the kfields map has it. A missing config or missing key gives NOFIELD, which makes
     * parseData use the separate field lists.
     */
    private FieldNameType obtainFieldNameType(String fieldName) {
        FieldNameType type = FieldNameType.NOFIELD;

        QuotationConfigBean quotationConfigBean = ConfigManager
            .getInstance().getQuotationConfigBean(
                mSocketRequestBean.getUrlName());

        if (quotationConfigBean != null) {
            if (quotationConfigBean.getmFieldsMap() != null
                    && quotationConfigBean.getmFieldsMap().containsKey(
                        fieldName)) {
                type = FieldNameType.FIELD;
            } else if (quotationConfigBean.getmKFieldsMap() != null
                    && quotationConfigBean.getmKFieldsMap().containsKey(
                        fieldName)) {
                type = FieldNameType.KFIELD;
            }
        }

        return type;
    }

}

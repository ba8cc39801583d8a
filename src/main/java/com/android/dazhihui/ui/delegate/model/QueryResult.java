package com.android.dazhihui.ui.delegate.model;

import com.android.dazhihui.util.AppConfig;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 交易数据记录：请求与应答都是 "字段号=值\u0001" 的文本。
 * 多行表格: 21000=N 开始，每行 21002=i ... 21003=i，21001=N 结束。
 * 功能号写在 21004，应答返回码在 21008 (0 为成功)，出错信息在 21009。
 */
public class QueryResult {
    public static final char SEPARATOR = '\u0001';
    public static final String KEY_TABLE_BEGIN = "21000";
    public static final String KEY_TABLE_END = "21001";
    public static final String KEY_ROW_BEGIN = "21002";
    public static final String KEY_ROW_END = "21003";
    public static final String KEY_FUNCTION = "21004";
    public static final String KEY_RETURN_CODE = "21008";
    public static final String KEY_MESSAGE = "21009";

    private String functionId;
    private final StringBuilder content = new StringBuilder();
    private final LinkedHashMap<String, String> header = new LinkedHashMap<String, String>();
    private Hashtable<String, String>[] rows;
    private List<String[]> rowKeys = new ArrayList<String[]>();

    public QueryResult() {
    }

    /** 以功能号开始一个请求 */
    public QueryResult(String functionId) {
        this.functionId = functionId;
        if (functionId != null) {
            put(KEY_FUNCTION, functionId);
        }
    }

    public String getFunctionId() {
        if (functionId == null) {
            functionId = header.get(KEY_FUNCTION);
        }
        return functionId;
    }

    // ---------------------------------------------------------------- 组包

    public QueryResult put(String key, String value) {
        content.append(key).append('=').append(value == null ? "" : value).append(SEPARATOR);
        if (rows == null) {
            header.put(key, value == null ? "" : value);
        }
        return this;
    }

    public QueryResult put(String key, int value) {
        return put(key, String.valueOf(value));
    }

    public QueryResult put(String key, long value) {
        return put(key, String.valueOf(value));
    }

    public QueryResult put(String key, boolean value) {
        return put(key, value ? "1" : "0");
    }

    /** 开始一个 count 行的表格 */
    public QueryResult beginBatch(int count) {
        content.append(KEY_TABLE_BEGIN).append('=').append(count).append(SEPARATOR);
        return this;
    }

    public QueryResult endBatch(int count) {
        content.append(KEY_TABLE_END).append('=').append(count).append(SEPARATOR);
        return this;
    }

    public QueryResult beginRow(int index) {
        content.append(KEY_ROW_BEGIN).append('=').append(index).append(SEPARATOR);
        return this;
    }

    public QueryResult endRow(int index) {
        content.append(KEY_ROW_END).append('=').append(index).append(SEPARATOR);
        return this;
    }

    /** 加入已拼好的记录文本（保留 createQuery 放入的功能号与会话字段） */
    public QueryResult setContent(String text) {
        content.append(text == null ? "" : text);
        return this;
    }

    @Override
    public String toString() {
        return content.toString();
    }

    /** 编码为发送的字节：与 DataBuffer.bytesToString 相反 */
    public byte[] build() {
        return encodeText(content.toString());
    }

    public static byte[] encodeText(String text) {
        if (AppConfig.isNewTradeFlag() || AppConfig.isSessionFlag()) {
            try {
                return text.getBytes("GBK");
            } catch (UnsupportedEncodingException e) {
                return text.getBytes();
            }
        }
        return DataBuffer.toUtf8Bytes(text);
    }

    // ---------------------------------------------------------------- 解包

    public static QueryResult parse(byte[] data) {
        if (data == null) {
            return parse((String) null);
        }
        return parse(DataBuffer.bytesToString(data));
    }

    public static QueryResult parse(String text) {
        QueryResult result = new QueryResult();
        if (text == null) {
            return result;
        }
        result.content.append(text);
        List<Hashtable<String, String>> rowList = new ArrayList<Hashtable<String, String>>();
        Hashtable<String, String> row = null;
        List<String> keys = null;
        boolean inTable = false;
        int start = 0;
        int len = text.length();
        while (start < len) {
            int end = text.indexOf(SEPARATOR, start);
            if (end < 0) {
                end = len;
            }
            String item = text.substring(start, end);
            start = end + 1;
            int eq = item.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = item.substring(0, eq);
            String value = item.substring(eq + 1);
            if (KEY_TABLE_BEGIN.equals(key)) {
                inTable = true;
            } else if (KEY_TABLE_END.equals(key)) {
                inTable = false;
            } else if (KEY_ROW_BEGIN.equals(key) && inTable) {
                row = new Hashtable<String, String>();
                keys = new ArrayList<String>();
            } else if (KEY_ROW_END.equals(key) && inTable) {
                if (row != null) {
                    rowList.add(row);
                    result.rowKeys.add(keys.toArray(new String[keys.size()]));
                }
                row = null;
                keys = null;
            } else if (row != null) {
                row.put(key, value);
                keys.add(key);
            } else {
                result.header.put(key, value);
            }
        }
        @SuppressWarnings("unchecked")
        Hashtable<String, String>[] array = rowList.toArray(new Hashtable[rowList.size()]);
        result.rows = array;
        return result;
    }

    public boolean isSuccess() {
        String code = header.get(KEY_RETURN_CODE);
        return code == null || code.trim().length() == 0 || "0".equals(code.trim());
    }

    public String getMessage() {
        String message = header.get(KEY_MESSAGE);
        return message == null ? "" : message;
    }

    public int getRowCount() {
        return rows == null ? 0 : rows.length;
    }

    /** 表头(表格之外)的字段 */
    public String getString(String key) {
        return header.get(key);
    }

    public String getString(int row, String key) {
        if (rows == null || row < 0 || row >= rows.length || key == null) {
            return null;
        }
        return rows[row].get(key);
    }

    public String getString(int row, String key, String defaultValue) {
        String value = getString(row, key);
        return value == null ? defaultValue : value;
    }

    /** 从应答原文中取表头字段 */
    public String getHeaderValue(String text, String key) {
        if (text == null) {
            return getString(key);
        }
        return parse(text).getString(key);
    }

    public int getInt(String key) {
        return toInt(getString(key));
    }

    public int getInt(int row, String key) {
        return toInt(getString(row, key));
    }

    private static int toInt(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(value.trim());
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    public Hashtable<String, String>[] getRows() {
        return rows;
    }

    public void setRows(Hashtable<String, String>[] rows) {
        this.rows = rows;
        rowKeys = new ArrayList<String[]>();
        if (rows != null) {
            for (Hashtable<String, String> row : rows) {
                rowKeys.add(row == null ? new String[0] : row.keySet().toArray(new String[0]));
            }
        }
    }

    /** 某行字段号，按应答中的先后顺序 */
    public String[] getKeys(int row) {
        if (row < 0 || row >= rowKeys.size()) {
            return new String[0];
        }
        return rowKeys.get(row);
    }

    public Map<String, String> getHeader() {
        return header;
    }
}

/*
 * Collects the definitions read from one config file into lists and maps keyed by strings, with
 * put methods to fill them and get methods to look them up. Four flat maps hold field definitions
 * by serno, one map per kind; two maps of maps hold named groups; one map holds functions. Every
 * put replaces an earlier entry with the same key, and every get returns null when the key is
 * absent.
 */
package com.android.thinkive.framework.config;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What one quote config XML holds: markets (types), the fields of quotes, K-lines, time-shares and
 * history by serial number, named field groups ("fields"/"kfields" tags) and the functions by
 * jsonFuncNo.
 */
public class QuotationConfigBean {

    /**
     * These final collections are created once per bean; the getters hand them out live, so
     * callers see and can change the same contents.
     */
    private final ArrayList<TypeBean> mTypeBeanList = new ArrayList<TypeBean>();
    private final HashMap<String, FieldBean> mFieldMap = new HashMap<String, FieldBean>();
    private final HashMap<String, FieldBean> mKFieldMap = new HashMap<String, FieldBean>();
    private final HashMap<String, FieldBean> mSFieldMap = new HashMap<String, FieldBean>();
    private final HashMap<String, FieldBean> mHFieldMap = new HashMap<String, FieldBean>();
    /**
     * Maps a group name to that group's fields by serno; putGroup creates the inner maps on
     * demand.
     */
    private final HashMap<String, HashMap<String, FieldBean>> mFieldsMap = new HashMap<String, HashMap<String, FieldBean>>();
    private final HashMap<String, HashMap<String, FieldBean>> mKFieldsMap = new HashMap<String, HashMap<String, FieldBean>>();
    private final HashMap<String, FunctionBean> mFunctionMap = new HashMap<String, FunctionBean>();

    public void addTypeBean(TypeBean typeBean) {
        mTypeBeanList.add(typeBean);
    }

    public ArrayList<TypeBean> getTypeBeanList() {
        return mTypeBeanList;
    }

    public void putFieldBean(String serno, FieldBean bean) {
        mFieldMap.put(serno, bean);
    }

    public FieldBean getFieldBean(String serno) {
        return mFieldMap.get(serno);
    }

    public void putKFieldBean(String serno, FieldBean bean) {
        mKFieldMap.put(serno, bean);
    }

    public FieldBean getKFieldBean(String serno) {
        return mKFieldMap.get(serno);
    }

    public void putSFieldBean(String serno, FieldBean bean) {
        mSFieldMap.put(serno, bean);
    }

    public FieldBean getSFieldBean(String serno) {
        return mSFieldMap.get(serno);
    }

    public void putHFieldBean(String serno, FieldBean bean) {
        mHFieldMap.put(serno, bean);
    }

    public FieldBean getHFieldBean(String serno) {
        return mHFieldMap.get(serno);
    }

    /**
     * Finds or creates the inner map for group, then stores bean under serno in it. For example,
     * putFieldsBean("g", "5", b) on an empty bean creates mFieldsMap["g"] = {"5": b}.
     */
    private static void putGroup(HashMap<String, HashMap<String, FieldBean>> groups, String group, String serno, FieldBean bean) {
        HashMap<String, FieldBean> map = groups.get(group);
        if (map == null) {
            map = new HashMap<String, FieldBean>();
            groups.put(group, map);
        }
        map.put(serno, bean);
    }

    public void putFieldsBean(String group, String serno, FieldBean bean) {
        putGroup(mFieldsMap, group, serno, bean);
    }

    public void putKFieldsBean(String group, String serno, FieldBean bean) {
        putGroup(mKFieldsMap, group, serno, bean);
    }

    /** The field serno of the named group (fields, else kfields), or null. */
    public FieldBean getFieldsBean(String fieldNo, String group) {
        HashMap<String, FieldBean> map = mFieldsMap.get(group);
        // The kfields groups are consulted only when fields has no group of that name. If both
        // define group "g", a serno found only in the kfields "g" still yields null.
        if (map == null) {
            map = mKFieldsMap.get(group);
        }
        return map == null ? null : map.get(fieldNo);
    }

    public HashMap<String, HashMap<String, FieldBean>> getmFieldsMap() {
        return mFieldsMap;
    }

    public HashMap<String, HashMap<String, FieldBean>> getmKFieldsMap() {
        return mKFieldsMap;
    }

    public void putFunctionBean(String jsonFuncNo, FunctionBean bean) {
        mFunctionMap.put(jsonFuncNo, bean);
    }

    public FunctionBean getFunctionBean(String jsonFuncNo) {
        return mFunctionMap.get(jsonFuncNo);
    }
}

/*
 * Persists app settings in three private SharedPreferences files: a general key-value file, a
 * function-settings file holding booleans and JSON lists, and a custom file holding JSON lists.
 * One process-wide instance opens all three once. Each accessor locks only the SharedPreferences
 * object it touches, so calls on different files don't block each other. Writes use commit, so
 * they reach disk before the method returns, and lists round-trip through Gson as JSON arrays.
 */
package com.android.dazhihui.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.dazhihui.ui.model.stock.FunctionItemInfo;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * SharedPreferences 数据存取。
 */
public class SettingsStore {

	/**
	 * Volatile so the double-checked lookup in getInstance sees a fully built instance when
	 * another thread created it.
	 */
	private static volatile SettingsStore instance;
	private SharedPreferences yyzPrefs;
	private SharedPreferences functionPrefs;
	private SharedPreferences customPrefs; // 自定义数据

	private SettingsStore(Context context) {
		yyzPrefs = context.getSharedPreferences("YYZ_PLUS",
				Context.MODE_PRIVATE);
		functionPrefs = context.getSharedPreferences(
				"FUNCTION_SETTINGS", Context.MODE_PRIVATE);
		customPrefs = context.getSharedPreferences("CUSTOM_SETTINGS",
				Context.MODE_PRIVATE);
	}

	/**
	 * The first caller's context fixes the instance, and only its application context is kept, so
	 * an Activity passed here is not held. Later calls ignore their context.
	 */
	public static SettingsStore getInstance(Context context) {
		if (instance == null) {
			synchronized (SettingsStore.class) {
				if (instance == null) {
					instance = new SettingsStore(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	// /////////////////////////////////////////
	// YYZ_PLUS
	// /////////////////////////////////////////
	/**
	 * 清除 YYZ_PLUS 中的数据
	 */
	public void clearYyzPrefs() {
		// Clears every key of YYZ_PLUS only; the other two files are untouched.
		synchronized (yyzPrefs) {
			yyzPrefs.edit().clear().commit();
		}
	}

	/**
	 * 设置string
	 */
	public void putYyzString(String name, String value) {
		synchronized (yyzPrefs) {
			yyzPrefs.edit().putString(name, value).commit();
		}
	}

	/**
	 * 获取String
	 */
	public String getYyzString(String name) {
		synchronized (yyzPrefs) {
			// A missing key yields an empty string, not null.
			return yyzPrefs.getString(name, "");
		}
	}

	/**
	 * 设置boolean
	 */
	public void putYyzBoolean(String name, boolean value) {
		synchronized (yyzPrefs) {
			yyzPrefs.edit().putBoolean(name, value).commit();
		}
	}

	public void putFunctionBoolean(String name, boolean value) {
		synchronized (functionPrefs) {
			functionPrefs.edit().putBoolean(name, value).commit();
		}
	}

	/**
	 * 获取Boolean
	 */
	public boolean getYyzBoolean(String name, boolean defaultValue) {
		synchronized (yyzPrefs) {
			return yyzPrefs.getBoolean(name, defaultValue);
		}
	}

	/**
	 * 获取Boolean
	 */
	public boolean getFunctionBoolean(String name, boolean defaultValue) {
		synchronized (functionPrefs) {
			return functionPrefs.getBoolean(name, defaultValue);
		}
	}

	// ------------------------------------
	// 自定义
	// ------------------------------------
	/**
	 * 获取自定义List数据
	 */
	public <T> List<T> getCustomList(String name, Class<T> clazz) {
		List<T> resultList = null;
		synchronized (customPrefs) {
			String strdata = customPrefs.getString(name, "");
			if (!TextUtils.isEmpty(strdata)) {
				try {
					Gson gson = new Gson();
					// Each element is decoded separately against clazz, so the element type is
					// known at runtime despite generic erasure. Malformed JSON or an element that
					// does not fit clazz leaves resultList null, so the caller gets an empty list
					// rather than a partial one.
					JsonArray array = gson.fromJson(strdata, JsonArray.class);
					List<T> parsed = new ArrayList<T>();
					for (JsonElement element : array) {
						parsed.add(gson.fromJson(element, clazz));
					}
					resultList = parsed;
				} catch (Exception e) {
					// 解析失败时返回空列表
				}
			}
		}
		// An absent key and a parse failure look the same here; the result is always a non-null,
		// modifiable list.
		if (resultList == null) {
			resultList = new ArrayList<T>();
		}
		return resultList;
	}

	/**
	 * 保存自定义List数据
	 */
	public <T> void putCustomList(String name, List<T> list) {
		synchronized (customPrefs) {
			Gson gson = new Gson();
			// Stored as a JSON array, the form getCustomList reads back.
			customPrefs.edit().putString(name, gson.toJson(list)).commit();
		}
	}

	/**
	 * 清除自定义信息
	 */
	public void clearCustomPrefs() {
		synchronized (customPrefs) {
			customPrefs.edit().clear().commit();
		}
	}

	// ---------------------------------------
	// FUNCTION_SETTINGS
	public <T> List<T> getFunctionList(String name, Class<T> clazz) {
		List<T> resultList = null;
		synchronized (functionPrefs) {
			String strdata = functionPrefs.getString(name, "");
			if (!TextUtils.isEmpty(strdata)) {
				try {
					Gson gson = new Gson();
					// Decodes the whole string in one step with a TypeToken for a list of
					// FunctionItemInfo, so the elements come back as FunctionItemInfo objects.
					Type type = new TypeToken<List<FunctionItemInfo>>() {
					}.getType();
					resultList = gson.fromJson(strdata, type);
				} catch (Exception e) {
					// 解析失败时返回空列表
				}
			}
		}
		// Covers an absent key, a caught parse failure and a null from Gson, so the result is
		// never null.
		if (resultList == null) {
			resultList = new ArrayList<T>();
		}
		return resultList;
	}

	/**
	 * 保存功能List数据
	 */
	public <T> void putFunctionList(String name, List<T> list) {
		synchronized (functionPrefs) {
			Gson gson = new Gson();
			functionPrefs.edit().putString(name, gson.toJson(list)).commit();
		}
	}

}

/*
 * Stores objects as JSON strings in the framework's DatabaseStorage under a string key and reads
 * them back with one shared Jackson ObjectMapper. A missing key and a failed parse both give null,
 * and a save returns false only when serialization fails.
 */
package com.jalvirex.android.rxandmvplib.cache;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.storage.DatabaseStorage;

import java.io.IOException;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class CaCheUtil
{
	private static ObjectMapper mapper;
	/**
	 * The mapper is configured once for the class: unknown JSON properties are ignored, and a
	 * single value is accepted where an array or collection is expected.
	 */
	static
	{
		mapper = new ObjectMapper();
		mapper.disable(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES);
		mapper.configure(DeserializationConfig.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
	}

	public static <T> T getCache(String key, Class<T> clazz)
	{
		String data = getCacheData(key);
		T t = null;
		if (data != null)
		{
			try
			{
				// A parse failure is printed and swallowed, so the caller gets null, just as when
				// the key is absent.
				t = mapper.readValue(data, clazz);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return t;
	}

	/**
	 * @param type new TypeReference<List<String>>(){}
	 * @return
	 */
	public static <T> T getCacheList(String key, TypeReference<T> type)
	{
		String data = getCacheData(key);
		T t = null;
		if (data != null)
		{
			try
			{
				// A TypeReference keeps the generic element type, such as List<String>, which a
				// plain Class cannot carry.
				t = mapper.readValue(data, type);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return t;
	}

	private static String getCacheData(String key)
	{
		// A new DatabaseStorage is built on every call from the JalvirexInitializer context.
		DatabaseStorage storage = new DatabaseStorage(JalvirexInitializer.getInstance().getContext());
		return storage.loadData(key);
	}

	/**
	 * 缓存到数据库中
	 *
	 * @param key
	 * @param data
	 * @return
	 */
	public static boolean saveCache(String key, Object data)
	{
		DatabaseStorage storage = new DatabaseStorage(JalvirexInitializer.getInstance().getContext());
		String value = "";
		try
		{
			value = mapper.writeValueAsString(data);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
		// The true result reflects only serialization; the outcome of saveData is not checked.
		storage.saveData(key, value);
		return true;
	}
}

/*
 * Static reflection checks used when declaring service APIs. They confirm that a service type is a
 * standalone interface, sort parameter types into simple values or maps, and inspect generic Type
 * trees for parts that cannot be resolved or for a type argument's upper bound. The methods hold
 * no state and can be called in any order.
 */
package com.jalvirex.android.rxandmvplib;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.Arrays;
import java.util.Map;

/** A handful of static utility methods. */
public class Utils
{
	public static <T> void validateServiceInterface(Class<T> service)
	{
		// Both checks throw IllegalArgumentException; an interface that extends another is
		// rejected even if the parent declares nothing.
		if (!service.isInterface())
		{
			throw new IllegalArgumentException("API declarations must be interfaces.");
		}
		if (service.getInterfaces().length > 0)
		{
			throw new IllegalArgumentException("API interfaces must not extend other interfaces.");
		}
	}

	public static boolean isPrimitiveParam(Type param)
	{
		// Boxed types such as Integer, and byte, are not in this set, while String is.
		return param == int.class || param == short.class || param == String.class || param == boolean.class || param == char.class || param == long.class || param == float.class || param == double.class || isMapType(param);
	}

	private static boolean isMapType(Type type)
	{
		if (type instanceof ParameterizedType)
		{
			// A parameterized type such as HashMap<String, String> is reduced to its raw class
			// before the subtype test, so it matches Map.
			type = ((ParameterizedType) type).getRawType();
		}
		return type instanceof Class<?> && Map.class.isAssignableFrom((Class<?>) type);
	}

	/**
	 * 返回是否有未解决类型(如范型等)
	 *
	 * @param type
	 * @return
	 */
	public static boolean hasUnresolvableType(Type type)
	{
		boolean hasUnresolve = false;
		if (type instanceof Class<?>)
		{
			return false;
		}
		if (type instanceof ParameterizedType)
		{
			// For example, List<String> gives false, while List<T> and List<? extends Number> give
			// true because the recursion reaches a TypeVariable or a WildcardType.
			Type[] typeArguments = ((ParameterizedType) type).getActualTypeArguments();
			for (Type typeArgument : typeArguments)
			{
				if (hasUnresolvableType(typeArgument))
				{
					return true;
				}
			}
			return false;
		}
		if (type instanceof GenericArrayType)
		{
			return hasUnresolvableType(((GenericArrayType) type).getGenericComponentType());
		}
		if (type instanceof TypeVariable)
		{
			return true;
		}
		if (type instanceof WildcardType)
		{
			return true;
		}
		// Any other Type implementation, or null, ends here with an IllegalArgumentException.
		String className = type == null ? "null" : type.getClass().getName();
		throw new IllegalArgumentException("Expected a Class, ParameterizedType, or " + "GenericArrayType, but <" + type + "> is of type " + className);
	}

	/**
	 * 获取指定位置类型参数的上界
	 *
	 * @param index
	 * @param type
	 * @return
	 */
	public static Type getParameterUpperBound(int index, ParameterizedType type)
	{
		Type[] types = type.getActualTypeArguments();
		// The index is zero-based, so with two type arguments an index of 2 fails here.
		if (types.length <= index)
		{
			throw new IllegalArgumentException("Expected at least " + index + " type argument(s) but got: " + Arrays.toString(types));
		}
		Type paramType = types[index];
		if (paramType instanceof WildcardType)
		{
			// For List<? extends Number> this returns Number; an unbounded or lower-bounded
			// wildcard gives Object, because reflection reports Object as its upper bound.
			return ((WildcardType) paramType).getUpperBounds()[0];
		}
		return paramType;
	}
}

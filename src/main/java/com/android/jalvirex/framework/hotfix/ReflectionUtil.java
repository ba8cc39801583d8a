/*
 * Finds a declared field or method by name on an object's runtime class and makes it accessible.
 * It walks up the superclass chain until a class declares a match and returns null when none in
 * the chain does.
 */
package com.android.jalvirex.framework.hotfix;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectionUtil {
    /**
     * getDeclaredField sees private members but not inherited ones, which is why each superclass
     * is tried in turn; the loop ends once getSuperclass returns null above Object.
     */
    public static Field getField(Object receiver, String fieldName) {
        Class<?> clazz = receiver.getClass();
        Field field = null;
        while (clazz != null) {
            try {
                field = clazz.getDeclaredField(fieldName);
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                break;
            } catch (NoSuchFieldException e) {
                clazz = clazz.getSuperclass();
            }
        }
        return field;
    }

    public static Method getMethod(Object receiver, String methodName, Class<?>... params) {
        Class<?> clazz = receiver.getClass();
        Method method = null;
        while (clazz != null) {
            try {
                // params must equal the declared parameter types exactly; an overload with wider
                // or boxed types is not matched.
                method = clazz.getDeclaredMethod(methodName, params);
                if (!method.isAccessible()) {
                    method.setAccessible(true);
                }
                break;
            } catch (NoSuchMethodException e) {
                clazz = clazz.getSuperclass();
            }
        }
        return method;
    }
}

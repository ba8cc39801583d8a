/*
 * getRawType reduces any reflective Type to a Class. getSupertype walks a class's declared
 * interfaces and superclass, depth first, up to a wanted supertype. At each step it replaces the
 * type variables with the arguments the subtype gave them. When no path leads there, the bare
 * wanted class comes back.
 */
package com.jalvirex.android.rxandmvplib.rxnetwork.net;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.Arrays;

/** Reflection helpers for service method types: raw class, and a supertype with its arguments filled in. */
final class Types {

    private Types() {
    }

    static Class<?> getRawType(Type type) {
        if (type instanceof Class<?>) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        if (type instanceof GenericArrayType) {
            // Builds a zero-length array of the component's raw class to obtain its array class:
            // List<String>[] gives List[].class.
            return java.lang.reflect.Array.newInstance(getRawType(((GenericArrayType) type).getGenericComponentType()), 0).getClass();
        }
        if (type instanceof TypeVariable) {
            // A type variable is taken as Object; its bounds are not looked at.
            return Object.class;
        }
        if (type instanceof WildcardType) {
            // Uses the first upper bound: ? extends Number gives Number, and ? super Integer gives
            // Object.
            return getRawType(((WildcardType) type).getUpperBounds()[0]);
        }
        throw new IllegalArgumentException("Unexpected type: " + type);
    }

    /**
     * The supertype toResolve of context (whose raw class is rawType), with the type arguments of
     * context put in for its type variables: HashMap<String, String> as Map gives Map<String, String>.
     */
    static Type getSupertype(Type context, Class<?> rawType, Class<?> toResolve) {
        Type found = find(context, rawType, toResolve);
        return found == null ? toResolve : found;
    }

    private static Type find(Type context, Class<?> raw, Class<?> toResolve) {
        // The wanted class is reached, and context already carries its substituted arguments.
        if (raw == toResolve) {
            return context;
        }
        Type[] supers = raw.getGenericInterfaces();
        Type superclass = raw.getGenericSuperclass();
        // Interfaces come first, then the superclass, which is null for interfaces and Object; the
        // null is skipped below.
        Type[] all = Arrays.copyOf(supers, supers.length + 1);
        all[supers.length] = superclass;
        for (Type s : all) {
            if (s == null) {
                continue;
            }
            Class<?> sRaw = getRawType(s);
            // Drops branches that cannot lead to toResolve.
            if (!toResolve.isAssignableFrom(sRaw)) {
                continue;
            }
            Type resolved = substitute(s, context, raw);
            // The first path that reaches toResolve wins.
            Type result = find(resolved, sRaw, toResolve);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    /** s with the type variables of raw replaced by the arguments context gives them. */
    private static Type substitute(Type s, Type context, Class<?> raw) {
        // HashMap<String, String> resolved to Map: HashMap declares Map<K, V>, K is its variable
        // 0, so K becomes String, as does V. When context is a plain Class, variables stay as they
        // are.
        if (s instanceof TypeVariable && context instanceof ParameterizedType) {
            TypeVariable<?>[] vars = raw.getTypeParameters();
            for (int i = 0; i < vars.length; i++) {
                if (vars[i].equals(s)) {
                    return ((ParameterizedType) context).getActualTypeArguments()[i];
                }
            }
            return s;
        }
        // Arguments are substituted recursively, so a nested one such as List<K> inside
        // Comparable<List<K>> is filled in too.
        if (s instanceof ParameterizedType) {
            final ParameterizedType p = (ParameterizedType) s;
            Type[] args = p.getActualTypeArguments();
            final Type[] newArgs = new Type[args.length];
            for (int i = 0; i < args.length; i++) {
                newArgs[i] = substitute(args[i], context, raw);
            }
            return new ParameterizedType() {
                @Override
                public Type[] getActualTypeArguments() {
                    // Cloned, so callers cannot change the stored arguments.
                    return newArgs.clone();
                }

                @Override
                public Type getRawType() {
                    return p.getRawType();
                }

                @Override
                public Type getOwnerType() {
                    return p.getOwnerType();
                }

                @Override
                public String toString() {
                    return p.getRawType().getTypeName() + Arrays.toString(newArgs);
                }
            };
        }
        // Classes, generic arrays and wildcards come back unchanged.
        return s;
    }
}

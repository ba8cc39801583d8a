/*
 * Runtime annotation on service interface methods; NetWorkBuilder reads it by reflection to choose
 * the URL name, HTTP or SOCKET transport, request codes and caching for each call.
 */
package com.jalvirex.android.rxandmvplib.rxnetwork.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 网络请求注解
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SERVICE {

    //网络请求方式
    enum NETTYPE {
        HTTP, SOCKET
    }

    //urlname
    String urlname() default "";

    //默认请求方式 网络请求
    NETTYPE type() default NETTYPE.HTTP;

    /**
     * Sent as the funcNo request parameter only when non-empty; bizcode below is handled the same
     * way.
     */
    String funcNo() default "";

    String bizcode() default "";

    //是否需要缓存
    boolean shouldCache() default false;

    //当需要缓存时，缓存时长
    long cacheTimeout() default 0L;
}

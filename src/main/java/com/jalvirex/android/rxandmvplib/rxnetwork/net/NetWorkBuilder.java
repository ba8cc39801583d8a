/*
 * Turns an annotated service interface into a dynamic proxy whose method calls become network
 * requests. Callers set a default URL name and, optionally, a network factory through the chained
 * setters, then call create. On each proxied call, the method's SERVICE annotation is read into a
 * fresh RequestBean, and values from annotated parameters are merged into its params and headers.
 * The response type is taken from the declared Flowable return type. MethodHandler then uses that
 * type to pick one of three factory request methods and returns that method's Flowable. Most
 * interface mistakes surface as IllegalArgumentException naming the method.
 */
package com.jalvirex.android.rxandmvplib.rxnetwork.net;

import io.reactivex.Flowable;

import android.text.TextUtils;

import com.android.thinkive.framework.network.ProtocolType;
import com.android.thinkive.framework.network.RequestBean;
import com.android.thinkive.framework.network.socket.SocketRequestBean;
import com.android.thinkive.framework.util.Log;
import com.jalvirex.android.rxandmvplib.Utils;
import com.jalvirex.android.rxandmvplib.jsonbean.BaseResultBean;
import com.jalvirex.android.rxandmvplib.rxnetwork.BaseNetWorkFactory;
import com.jalvirex.android.rxandmvplib.rxnetwork.INetWorkFactory;
import com.jalvirex.android.rxandmvplib.rxnetwork.annotation.Header;
import com.jalvirex.android.rxandmvplib.rxnetwork.annotation.HeaderMap;
import com.jalvirex.android.rxandmvplib.rxnetwork.annotation.MapHeader;
import com.jalvirex.android.rxandmvplib.rxnetwork.annotation.MapParam;
import com.jalvirex.android.rxandmvplib.rxnetwork.annotation.Param;
import com.jalvirex.android.rxandmvplib.rxnetwork.annotation.ParamMap;
import com.jalvirex.android.rxandmvplib.rxnetwork.annotation.SERVICE;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 网络请求的动态代理类
 */
public final class NetWorkBuilder {

    /**
     * Fallback URL name, read on every proxied call whose SERVICE annotation leaves urlname empty;
     * it stays null until setUrlName is called.
     */
    private String BaseUrl;
    /**
     * Factory that performs the requests; if it is still null when a request is made,
     * MethodHandler.invoke stores a BaseNetWorkFactory here for later calls to reuse.
     */
    private INetWorkFactory iNetWorkFactory;

    private final Map<Method, MethodHandler> methodHandlerCache = new LinkedHashMap<Method, MethodHandler>();


    /*************SET**************/

    public NetWorkBuilder setUrlName(String urlName) {
        // Read at call time, not in create, so it may be set before or after the proxy is built.
        BaseUrl = urlName;
        return this;
    }

    /**
     * Optional: leaving it unset makes the first request install a BaseNetWorkFactory.
     */
    public NetWorkBuilder setNetFactory(INetWorkFactory iNetWorkFactory) {
        this.iNetWorkFactory = iNetWorkFactory;
        return this;
    }


    @SuppressWarnings("unchecked")
    public <T> T create(final Class<T> service) {
        Utils.validateServiceInterface(service);
        // The proxy implements only the given interface and is defined in that interface's class
        // loader; every call on it goes through the handler below.
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[] {service},
                new InvocationHandler() {

                    @Override public Object invoke(Object proxy, Method method, Object[] args)
                            throws IllegalAccessException, InvocationTargetException {
                        // If the method is a method from Object then defer to normal invocation.
                        if (method.getDeclaringClass() == Object.class) {
                            // Methods declared by Object, such as toString, equals and hashCode,
                            // run on the handler object itself rather than the proxy, so they
                            // never start a request.
                            return method.invoke(this, args);
                        }
                        // A new handler and RequestBean are built for each call, so argument
                        // values from one call are never carried into another.
                        return loadMethodHandler(method,args).invoke();
                    }
                });
    }

    /**
     * The return type is resolved before the parameters, so return-type errors are thrown before
     * any argument is read.
     */
    MethodHandler loadMethodHandler(Method method,Object[] args) {
        synchronized (methodHandlerCache) {
            Type returnType = getReturnType(method);
            return new MethodHandler(returnType,getRequestBean(method,args));
        }
    }

    /**
     * Holds one call's response type and filled RequestBean; invoke hands both to the factory and
     * returns the factory's Flowable as is.
     */
    public class MethodHandler {

        private Type type;
        private RequestBean bean;

        MethodHandler(Type type,RequestBean bean) {
            this.type = type;
            this.bean = bean;
        }

        public Flowable<?> invoke() {
            // The default factory is written back to the builder's field, so later calls reuse it
            // instead of making another.
            if (iNetWorkFactory == null) {
                iNetWorkFactory = new BaseNetWorkFactory();
            }

            Flowable<?> result;
            // type is the argument of the declared return type: Flowable<JSONObject> comes here,
            // Flowable<BaseResultBean<Foo>> goes to the next branch, Flowable<Foo> to the last.
            if (type == JSONObject.class) { //JSONOBJECT返回
                result = iNetWorkFactory.requestJsonObject(bean);
            } else if (type instanceof ParameterizedType) { //基础返回数据类型
                // Only the first type argument is read and the raw type is not checked, so for
                // example List<Foo> would also send Foo here.
                Type tempType = ((ParameterizedType) type).getActualTypeArguments()[0];
                result = iNetWorkFactory.requestBaseResult(bean, (Class) tempType);
            }else { //自定义bean
                result = iNetWorkFactory.request(bean, (Class)type);
            }
            return result;
        }
    }

    /**
     * Annotation values are set first and parameter values are laid over them, so a parameter
     * named bizcode or funcNo replaces the annotation's value.
     */
    private RequestBean getRequestBean(Method method,Object[] args) {
        RequestBean requestMethod = parseMethodAnnotations(method);
        RequestBean bean = parseParameters(method,args,requestMethod);
        Log.d("@@@@@方法解析完毕");
        return bean;
    }

    /**
     * Collects values into two local maps and merges them into bean only after every parameter has
     * passed, so a parameter that throws leaves bean untouched.
     */
    private RequestBean parseParameters(Method method, Object[] args, RequestBean bean){
        Map<String,String> params = new HashMap<>();
        HashMap<String,String> headers = new HashMap<>();

        Type[] parameterTypes = method.getGenericParameterTypes();
        Annotation[][] parameterAnnotationsArray = method.getParameterAnnotations();
        // The annotation array has one entry per declared parameter, so i indexes parameterTypes
        // and args alike; with zero parameters the loop never reads args, which may then be null.
        int count = parameterAnnotationsArray.length;
        for (int i=0; i<count; i++){
            Type parameterType = parameterTypes[i];
            // Rejects parameter types containing a type variable or wildcard, as the error text
            // states, with the 1-based parameter number in the message.
            if (Utils.hasUnresolvableType(parameterType)) {
                throw parameterError(method, i,
                        "Parameter type must not include a type variable or wildcard: %s",
                        parameterType);
            }

            Annotation[] parameterAnnotations = parameterAnnotationsArray[i];
            if (parameterAnnotations != null) {
                for (Annotation annotation : parameterAnnotations) {
                    if (annotation instanceof Param) {
                        Param Param = (Param) annotation;
                        boolean isEncoded = Param.encoded();
                        String name = Param.value();
                        // A null argument becomes an empty value, so an @Param key is always sent;
                        // other objects are converted with String.valueOf.
                        String value = args[i] == null ? null : String.valueOf(args[i]);
                        if (isEncoded && value != null){
                            try {
                                // Uses form encoding, e.g. "a b&c" becomes "a+b%26c".
                                value = URLEncoder.encode(value,"UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        params.put(name, value == null ? "" : value);
                    }else if (annotation instanceof Header) {
                        Header Header = (Header) annotation;
                        boolean isEncoded = Header.encoded();
                        String name = Header.value();
                        String value = args[i] == null ? null : String.valueOf(args[i]);
                        // A null header argument is dropped: break leaves the annotation loop for
                        // this parameter, so any later annotations on the same parameter are
                        // skipped too.
                        if (value == null){
                            break;
                        }
                        if (isEncoded){
                            try {
                                value = URLEncoder.encode(value,"UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        headers.put(name, value == null ? "" : value);
                    } else if (annotation instanceof MapParam) {
                        MapParam MapParam = (MapParam) annotation;
                        boolean isEncoded = MapParam.encoded();
                        String value = args[i] == null ? null : String.valueOf(args[i]);
                        if (value == null){
                            break;
                        }
                        // Expects key=value pairs joined by &, e.g. "a=1&b=2" gives params a=1 and
                        // b=2. "a=1=2" splits into three parts, and "a=" into one because split
                        // drops trailing empty strings; both throw, and so does an empty argument.
                        String[] datas = value.split("&");
                        for (String dataitem : datas){
                            String[] dataList = dataitem.split("=");
                            if (dataList.length == 2){
                                if (dataList[1] != null){
                                    if (isEncoded && dataList[1] != null){
                                        try {
                                            dataList[1] = URLEncoder.encode(dataList[1],"UTF-8");
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }else {
                                    // parameterType is passed as a format argument, but the
                                    // message has no specifier for it, so String.format ignores
                                    // it.
                                    throw parameterError(method, i, "多个参数拼接错误", parameterType);
                                }
                            }else {
                                throw parameterError(method, i, "多个参数拼接错误", parameterType);
                            }
                            // Only values are encoded, never keys; a repeated key keeps its last
                            // value, which also overwrites earlier @Param entries of the same
                            // name.
                            params.put(dataList[0], dataList[1] == null ? "" : dataList[1]);
                        }
                    }else if (annotation instanceof ParamMap) {

                        // Requires the declared type to be a Map whose key and value types are
                        // exactly String; the check runs on every call, before the map itself is
                        // read.
                        Class<?> rawParameterType = Types.getRawType(parameterType);
                        if (!Map.class.isAssignableFrom(rawParameterType)) {
                            throw parameterError(method, i, "@ParamMap parameter type must be Map.");
                        }
                        Type mapType = Types.getSupertype(parameterType, rawParameterType, Map.class);
                        if (!(mapType instanceof ParameterizedType)) {
                            throw parameterError(method, i,
                                    "Map must include generic types (e.g., Map<String, String>)");
                        }
                        ParameterizedType parameterizedType = (ParameterizedType) mapType;
                        Type keyType = Utils.getParameterUpperBound(0, parameterizedType);
                        if (String.class != keyType) {
                            throw parameterError(method, i, "@ParamMap keys must be of type String: "
                                    + keyType);
                        }
                        Type valueType = Utils.getParameterUpperBound(1, parameterizedType);
                        if (String.class != valueType) {
                            throw parameterError(method, i, "@ParamMap value must be of type String: "
                                    + valueType);
                        }

                        // A null map adds nothing, while a null key aborts the whole call with
                        // IllegalArgumentException; unlike @Param, a null value is left out rather
                        // than sent as empty.
                        Map<Object, Object> value = (Map<Object, Object>) args[i];
                        if (value != null) { // Skip null values.
                            for (Map.Entry<Object, Object> entry : value.entrySet()) {
                                Object entryKey = entry.getKey();
                                if (entryKey == null) {
                                    throw new IllegalArgumentException("Query map contained null key.");
                                }
                                Object entryValue = entry.getValue();
                                if (entryValue != null) { // Skip null values.
                                    params.put((String) entryKey, (String) entryValue);
                                }
                            }
                        }
                    }else if (annotation instanceof HeaderMap) {

                        // Same validation and null handling as @ParamMap, but the entries go into
                        // the headers.
                        Class<?> rawParameterType = Types.getRawType(parameterType);
                        if (!Map.class.isAssignableFrom(rawParameterType)) {
                            throw parameterError(method, i, "@HeaderMap parameter type must be Map.");
                        }
                        Type mapType = Types.getSupertype(parameterType, rawParameterType, Map.class);
                        if (!(mapType instanceof ParameterizedType)) {
                            throw parameterError(method, i,
                                    "Map must include generic types (e.g., Map<String, String>)");
                        }
                        ParameterizedType parameterizedType = (ParameterizedType) mapType;
                        Type keyType = Utils.getParameterUpperBound(0, parameterizedType);
                        if (String.class != keyType) {
                            throw parameterError(method, i, "@HeaderMap keys must be of type String: "
                                    + keyType);
                        }
                        Type valueType = Utils.getParameterUpperBound(1, parameterizedType);
                        if (String.class != valueType) {
                            throw parameterError(method, i, "@HeaderMap value must be of type String: "
                                    + valueType);
                        }

                        Map<Object, Object> value = (Map<Object, Object>) args[i];
                        if (value != null) { // Skip null values.
                            for (Map.Entry<Object, Object> entry : value.entrySet()) {
                                Object entryKey = entry.getKey();
                                if (entryKey == null) {
                                    throw new IllegalArgumentException("Query map contained null key.");
                                }
                                Object entryValue = entry.getValue();
                                if (entryValue != null) { // Skip null values.
                                    headers.put((String) entryKey, (String) entryValue);
                                }
                            }
                        }
                    }else if (annotation instanceof MapHeader) {
                        // Same key=value&key=value format and errors as @MapParam, e.g. "A=1&B=2"
                        // gives headers A and B.
                        MapHeader MapHeader = (MapHeader) annotation;
                        boolean isEncoded = MapHeader.encoded();
                        String value = args[i] == null ? null : String.valueOf(args[i]);
                        if (value == null){
                            break;
                        }
                        String[] datas = value.split("&");
                        for (String dataitem : datas){
                            String[] dataList = dataitem.split("=");
                            //参数只有两个 至少也需要两个  而且第二个不为null
                            if (dataList.length == 2){
                                if (dataList[1] != null){
                                    if (isEncoded && dataList[1] != null){
                                        try {
                                            dataList[1] = URLEncoder.encode(dataList[1],"UTF-8");
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }else {
                                    throw parameterError(method, i, "多参数请求头拼接错误", parameterType);
                                }
                            }else {
                                throw parameterError(method, i, "多参数请求头拼接错误", parameterType);
                            }
                            headers.put(dataList[0], dataList[1] == null ? "" : dataList[1]);
                        }
                    }
                }
            }
        }
        // Parameter values are added on top of the bizcode and funcNo entries put there by
        // parseMethodAnnotations.
        if (params != null && params.size()>0){
            bean.getParam().putAll(params);
        }
        // Headers are set only when at least one was collected; otherwise the bean keeps the
        // header value it was created with.
        if (headers != null && headers.size()>0){
            bean.setHeader(headers);
        }
        return bean;
    }

    /**
     * Builds a new bean from SERVICE; with no annotation the defaults apply: HTTP, no cache,
     * timeout 0, no bizcode or funcNo, and the builder's BaseUrl.
     */
    private RequestBean parseMethodAnnotations(Method method){

        String urlName = "";
        String funcNo = "";
        String bizCode = "";
        boolean shouldCache = false;
        long cacheTimeout = 0;

        SERVICE.NETTYPE type = SERVICE.NETTYPE.HTTP;

        Annotation[] annotations = method.getAnnotations();
        for (Annotation annotation : annotations) {
            if (annotation instanceof SERVICE) {
                urlName = ((SERVICE) annotation).urlname();
                type = ((SERVICE) annotation).type();
                funcNo = ((SERVICE) annotation).funcNo();
                bizCode = ((SERVICE) annotation).bizcode();
                shouldCache = ((SERVICE) annotation).shouldCache();
                cacheTimeout = ((SERVICE) annotation).cacheTimeout();
            }
        }
        HashMap<String,String> param = new HashMap<>();
        // Empty strings, which are the annotation defaults, are left out instead of being sent as
        // empty parameters.
        if (!TextUtils.isEmpty(bizCode)){
            param.put("bizcode",bizCode);
        }
        if (!TextUtils.isEmpty(funcNo)){
            param.put("funcNo",funcNo);
        }
        RequestBean bean;
        // SOCKET calls need the SocketRequestBean subclass with the SOCKET protocol type set
        // explicitly; HTTP calls use a plain RequestBean.
        if (type == SERVICE.NETTYPE.SOCKET){
            bean = new SocketRequestBean();
            bean.setProtocolType(ProtocolType.SOCKET);
        }else {
            bean = new RequestBean();
        }
        bean.setParam(param);
        bean.setShouldCache(shouldCache);
        bean.setCacheTimeout(cacheTimeout);
        // A per-method urlname takes precedence over the builder-wide BaseUrl.
        if (!TextUtils.isEmpty(urlName)){
            bean.setUrlName(urlName);
        }else {
            bean.setUrlName(BaseUrl);
        }
        return bean;
    }

    /**
     * Gets the type argument of an Observable or Single return type; null for any other return type.
     */
    private Type getReturnType(Method method){
        // The generic return type is used so that type arguments, such as Foo in Flowable<Foo>,
        // can be read.
        Type returnType = method.getGenericReturnType();
        Type responseType = null;
        if (Utils.hasUnresolvableType(returnType)) {
            throw methodError(method,
                    "Method return type must not include a type variable or wildcard: %s", returnType);
        }
        if (returnType == void.class) {
            throw methodError(method, "Service methods cannot return void.");
        }

        Class<?> rawType = Types.getRawType(returnType);

        // rx.Single is matched by canonical name rather than by class, so this code needs no
        // compile-time reference to it.
        boolean isRx2Single = "rx.Single".equals(rawType.getCanonicalName());

        // Only Flowable or rx.Single return types yield a type. Any other return type leaves
        // responseType null.
        if (rawType == Flowable.class || isRx2Single) {
            // A raw Flowable has no type argument to read, so it is rejected with
            // IllegalStateException.
            if (!(returnType instanceof ParameterizedType)) {
                String name = isRx2Single ? "Single" : "Observable";
                throw new IllegalStateException(name + " return type must be parameterized"
                        + " as " + name + "<Foo> or " + name + "<? extends Foo>");
            }
            // Example: Flowable<Foo> gives Foo, which MethodHandler uses to pick the request kind.
            returnType = ((ParameterizedType) returnType).getActualTypeArguments()[0];
            responseType = returnType;
        }

        return responseType;
    }


    /**
     * 构造运行时类,
     * @param clazz 数据class
     */
    private <T> Class<?> structureReturnType(Class<T> clazz){
        // clazz is not used; because of erasure this returns BaseResultBean.class for any
        // argument.
        return new BaseResultBean<T>().getClass();
    }

    private <T> BaseResultBean<T> structureBaseResult(Class<T> clazz){
        // Returns a new empty BaseResultBean; clazz only fixes T for the caller's static type.
        return new BaseResultBean<T>();
    }

    /*******************EXCEPTION**************************/
    //配置异常
    private RuntimeException methodError(Method method, String message, Object... args) {
        // Same as the full form, with no cause attached.
        return methodError(null, method, message, args);
    }

    private RuntimeException parameterError(Method method, int p, String message, Object... args) {
        // The index is shown 1-based, e.g. p = 0 gives "(parameter #1)"; the suffix is appended
        // before formatting.
        return methodError(method, message + " (parameter #" + (p + 1) + ")", args);
    }

    static RuntimeException methodError(Throwable cause, Method method, String message,
                                        Object... args) {
        // message is a String.format pattern, so a literal % in it would need escaping. The result
        // ends with the interface's simple name and the method, e.g. "for method Api.login".
        message = String.format(message, args);
        return new IllegalArgumentException(message
                + "\n    for method "
                + method.getDeclaringClass().getSimpleName()
                + "."
                + method.getName(), cause);
    }

}

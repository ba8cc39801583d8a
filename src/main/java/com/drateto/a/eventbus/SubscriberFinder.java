/*
 * Finds and caches the event handler methods of a subscriber class. A method qualifies when it
 * carries @Subscribe and takes exactly one parameter, and that parameter's type is what EventBus
 * later checks the event against. Results are cached by class name and every map access is locked,
 * but the reflection scan runs outside the lock, so two threads may scan one class at once and the
 * later put replaces the earlier list.
 */
package com.drateto.a.eventbus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SubscriberFinder {
    
    /**
     * A plain HashMap, so every get and put on it goes through a synchronized block on the map
     * itself.
     */
    private static final Map<String, List<SubscriberMethod>> cachedSubscriberMethods = new HashMap<String, List<SubscriberMethod>>();
    
    public List<SubscriberMethod> findSubscriberMethods(Class subscriber)
    {
        List<SubscriberMethod> subscriberList;
        
        synchronized (cachedSubscriberMethods)
        {
            subscriberList = cachedSubscriberMethods.get(subscriber.getName());
        }
        
        if(subscriberList == null)
        {
            subscriberList = new ArrayList<SubscriberMethod>();
            Method[] temps = subscriber.getDeclaredMethods();
            // Only the direct superclass is scanned, not further ancestors. Private methods are
            // included, hence setAccessible on each subscriber method below.
            Method[] temps2 = subscriber.getSuperclass().getDeclaredMethods();
            Method[] methods = new Method[temps.length+temps2.length];
            System.arraycopy(temps, 0, methods, 0, temps.length);
            System.arraycopy(temps2, 0, methods, temps.length, temps2.length);
            for(Method method : methods)
            {
                //选取参数个数为1，且有注解 Subscribe 的方法
                if(method.isAnnotationPresent(Subscribe.class))
                {
                    method.setAccessible(true);
                    Class<?>[] parameterTypes = method.getParameterTypes();
                    if(parameterTypes == null || parameterTypes.length !=1)
                    {
                        continue;
                    }
                    subscriberList.add(new SubscriberMethod(method, parameterTypes[0]));
                }
            }
            // Empty results are never cached, so a class without handlers is scanned again and
            // throws again on every call.
            if(subscriberList.isEmpty())
            {
                throw new SubscriberException("Subscriber " + subscriber + " has no  methods called onExampleCo");
            }else{
                synchronized (cachedSubscriberMethods)
                {
                    cachedSubscriberMethods.put(subscriber.getName(), subscriberList);
                }
            }
        }
        return subscriberList;
    }

}

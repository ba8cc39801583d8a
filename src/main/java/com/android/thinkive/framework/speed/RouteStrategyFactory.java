package com.android.thinkive.framework.speed;

/**
 * The router of a server's routeStrategy (socket_address.xml): "2" keeps the address chosen the same
 * day (LoadPattern); any other value tests the addresses each time (StandardPattern, which handles
 * "1", the futures strategy, itself).
 */
public class RouteStrategyFactory {

    public static BaseRouter createRouteStrategy(String routeStrategy) {
        if ("2".equals(routeStrategy)) {
            return new LoadPattern();
        }
        return new StandardPattern();
    }
}

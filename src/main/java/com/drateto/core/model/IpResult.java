package com.drateto.core.model;

import com.drateto.a.quote.SiteFilterBean;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Server addresses of several markets to be pinged: one SiteFilterBean per address (markets that
 * share an address are merged into one bean), and the address list of each market.
 */
public class IpResult implements Iterable<SiteFilterBean> {
    private final LinkedHashSet<SiteFilterBean> sites = new LinkedHashSet<SiteFilterBean>();
    private final ConcurrentHashMap<String, String[]> ipMap = new ConcurrentHashMap<String, String[]>();

    public void put(String market, String[] ips) {
        ipMap.put(market, ips);
        for (String ip : ips) {
            sites.add(new SiteFilterBean(market, ip));
        }
    }

    public ConcurrentHashMap<String, String[]> getIpMap() {
        return ipMap;
    }

    public int size() {
        return sites.size();
    }

    public boolean isEmpty() {
        return sites.isEmpty();
    }

    @Override
    public Iterator<SiteFilterBean> iterator() {
        return sites.iterator();
    }
}

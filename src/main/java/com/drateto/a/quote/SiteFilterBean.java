/*
 * Pairs one IP with a set of market names so that beans can be deduplicated by IP in hash-based
 * collections. equals and hashCode both key on the trimmed IP. A matching equals call copies this
 * bean's markets into the other bean, so comparing two beans merges their markets as a side
 * effect.
 */
package com.drateto.a.quote;

import java.util.HashSet;

public class SiteFilterBean {

    HashSet<String> market = new HashSet<>();
    String ip;

    public SiteFilterBean() {

    }

    public SiteFilterBean(String market, String ip) {
        this.market.add(market);
        this.ip = ip;
    }

    public HashSet<String> getMarket() {
        return market;
    }

    public String getIp() {
        return ip;
    }

    // Beans with the same ip are equal; this bean's markets are merged into the other one.
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || getClass() != obj.getClass()) {
            return false;
        } else {
            // A bean with a null IP equals any other bean of this class, and its hashCode is -1.
            if (ip == null || market == null) {
                return true;
            }
            SiteFilterBean bean = (SiteFilterBean) obj;
            if (bean.ip != null && this.ip.trim().equals(bean.ip.trim())) {
                // When a HashSet adds a bean with the same IP, the new bean's markets go into the
                // bean already stored, and the new bean is not added.
                bean.getMarket().addAll(this.market);
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public int hashCode() {
        if (ip == null || market == null) return -1;
        return ip.trim().hashCode();
    }

    @Override
    public String toString() {
        return "SiteFilterBean{" +
                "market='" + market + '\'' +
                ", ip=" + ip +
                '}';
    }
}

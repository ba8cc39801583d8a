/*
 * Measures response times to the socket addresses of one server configuration, ranks them, and
 * stores the chosen preferred address on the bean and in preferences. stationSpeedStart begins a
 * round: it probes the domain list first and falls back to the configured address list in
 * ipStationSpeed. Each address is probed on its own SocketSpeedThread, either started directly or
 * submitted to ThreadManager. A synchronized listener collects the results and, once the round is
 * complete, keeps an unsorted snapshot in cacheResponses and hands a ranked list to the
 * SpeedResponseListener. A caller then passes such a list to stationSwitchStart, which persists
 * the head, updates servers linked by reference name, and broadcasts the change. route restores
 * the persisted choice, the stationReallocate methods re-rank the cached snapshot without probing
 * again, and stationSwitchEnd marks the round finished.
 */
package com.android.thinkive.framework.speed;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.ThreadManager;
import com.android.thinkive.framework.config.AddressConfigBean;
import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.speed.SocketSpeedThread.SocketSpeedResponse;
import com.android.thinkive.framework.util.FormatUtil;
import com.android.thinkive.framework.util.Log;
import com.android.thinkive.framework.util.PreferencesUtil;
import com.android.thinkive.framework.util.RandomUtil;
import com.android.thinkive.framework.util.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Base implementation of socket station speed testing and priority address switching.
 */
public class BaseRouter implements IRoute {
    public static final String PRIORITY_KEY = "_PriorityValue";
    /**
     * Suffix of the preferences key that holds the summary string of usable addresses, written by
     * stationSwitchStart and only logged by route.
     */
    static final String VALID_KEY = "_ValidValues";

    /**
     * Preferred address last read from preferences by route, with any "time@@" prefix already
     * removed.
     */
    String priorityValue;
    /**
     * Time part of the persisted value, set only when the stored string contains "@@". When it
     * does not, the value from an earlier read is left in place.
     */
    String timeFlagValue;

    /**
     * Starts as an empty instance, so it is non-null unless addOptions is given null;
     * stationSwitchEnd checks for null before clearing it.
     */
    protected SpeedOptions mSpeedOptions = new SpeedOptions();

    /**
     * Unsorted snapshot of the last completed probe round, replaced from the listener callbacks,
     * which run on the probe threads. The reallocate methods re-rank it without probing again. The
     * clones are shallow, so the response objects are shared with lists handed out earlier, and
     * later priority changes show up in those lists too.
     */
    ArrayList<SocketSpeedResponse> cacheResponses = new ArrayList<SocketSpeedResponse>();

    /**
     * Set to false when a probed round starts (any mode but "-1") and back to true by
     * stationSwitchEnd.
     */
    protected boolean stationSpeedEndFlag = true;
    /**
     * When true, each probe thread is submitted to ThreadManager instead of being started as its
     * own thread. It is read once, in the constructor.
     */
    protected boolean isSpeedThreadPoolMode = false;

    public BaseRouter() {
        // Only the exact string "true" enables pool mode. "TRUE" or a missing entry, which
        // defaults to "false", leaves it off.
        String entry = ConfigManager.getInstance().getSystemConfigValue("isSpeedThreadPoolMode", "false");
        isSpeedThreadPoolMode = "true".equals(entry);
    }

    @Override
    public BaseRouter addOptions(SpeedOptions speedOptions) {
        // Replaces the whole options object rather than merging into it. Returning this allows
        // chained calls.
        this.mSpeedOptions = speedOptions;
        return this;
    }

    @Override
    public void route(AddressConfigBean addressConfigBean, SpeedResponseListener listener) {
        // This read also refreshes timeFlagValue as a side effect.
        priorityValue = getDiskPriorityValue(addressConfigBean.getName());
        String names = PreferencesUtil.getString(JalvirexInitializer.getInstance().getContext(), addressConfigBean.getName() + VALID_KEY);

        Log.w(getClass().getSimpleName() + " " + addressConfigBean.getName() + " get " + PRIORITY_KEY + ": " + priorityValue);
        Log.w(getClass().getSimpleName() + " " + addressConfigBean.getName() + " get " + VALID_KEY + ": " + names);
        // An empty or missing stored value leaves the bean's current priority value unchanged.
        if (!TextUtils.isEmpty(priorityValue)) {
            addressConfigBean.setPriorityValue(priorityValue);
        }
    }

    private String getDiskPriorityValue(String name) {
        // Example: a stored "T@@hostA" sets timeFlagValue to "T" and returns "hostA". A stored
        // "hostA" is returned as it is, and an empty value is returned empty.
        String diskPriorityValue = PreferencesUtil.getString(JalvirexInitializer.getInstance().getContext(), name + BaseRouter.PRIORITY_KEY);
        if (!TextUtils.isEmpty(diskPriorityValue) && diskPriorityValue.contains("@@")) {
            String[] split = diskPriorityValue.split("@@");
            timeFlagValue = split[0];
            diskPriorityValue = split[1];
        }
        return diskPriorityValue;
    }

    private boolean checkException(AddressConfigBean addressConfigBean) {
        // Returns true when the bean is null or has no addresses, and then also ends the round
        // through stationSwitchEnd. Callers therefore only need to return on true.
        boolean isException = true;
        if (addressConfigBean == null) {
            Log.w("addressConfigBean == null !!!");
            stationSwitchEnd(addressConfigBean);
        } else {
            ArrayList<String> urlValues = addressConfigBean.getValue();
            if (urlValues == null || urlValues.size() <= 0) {
                Log.w("urlValues is empty !!!");
                stationSwitchEnd(addressConfigBean);
            } else {
                isException = false;
            }
        }
        return isException;
    }

    /**
     * Re-ranks the cached responses of the last round according to the bean's load-balance mode
     * and delivers a sorted copy, without any new probe. If no round has filled the cache yet, the
     * listener is not called.
     */
    public void stationReallocateWithAllAvailable(AddressConfigBean addressConfigBean, final SpeedResponseListener listener) {
        if (checkException(addressConfigBean)) {
            return;
        }

        if (cacheResponses == null || cacheResponses.size() <= 0) {
            return;
        }

        // With a single address there is nothing to rank. The entry is forced to 100 ms and
        // priority 0, and the cache list itself, not a copy, is handed out.
        if (cacheResponses.size() == 1) {
            SocketSpeedResponse response = cacheResponses.get(0);
            response.spentMillis = 100;
            response.priority = 0L;

            if (listener != null) {
                listener.onResponseSpeedTime(cacheResponses);
            }
        } else {
            String loadBalanceMode = addressConfigBean.getLbMode();
            // Modes "1" and "3", and any other value, keep the existing priorities, so the sort
            // below decides the order from them alone.
            switch (loadBalanceMode) {
                case "0": {
                    //除了优先级为10000的速度包，其他都随机排序
                    ArrayList<Integer> randomList = RandomUtil.getRandomWithoutRepe(0, cacheResponses.size());
                    // The position i in the index list from RandomUtil becomes the priority of the
                    // response at that index. Example: if it yields [2,0,1], cache[2] gets 0,
                    // cache[0] gets 1 and cache[1] gets 2. Only entries already at 10000 keep that
                    // value and sort last.
                    for (int i = 0; i < randomList.size(); i++) {
                        SocketSpeedResponse response = cacheResponses.get(randomList.get(i));
                        if (response.priority != 10000) {
                            response.priority = i;
                        }
                    }
                    break;
                }
                case "1": {
                    //不重新分配优先级
                    break;
                }
                case "2": {
                    //按原本顺序重新分配优先级
                    for (int i = 0; i < cacheResponses.size(); i++) {
                        SocketSpeedResponse response = cacheResponses.get(i);
                        if (response.priority != 10000) {
                            response.priority = i;
                        }
                    }
                    break;
                }
                case "3": {
                    //不重新分配优先级
                    break;
                }
            }
            //对所有速度包进行优先级排序
            ArrayList<SocketSpeedResponse> testList = (ArrayList<SocketSpeedResponse>) cacheResponses.clone();
            Collections.sort(testList, new Comparator<SocketSpeedResponse>() {
                @Override
                public int compare(SocketSpeedResponse lhs, SocketSpeedResponse rhs) {
                    // Priority is a long, so the difference is cast to int. With the values used
                    // in this class (list positions and 10000/10001) the sign is preserved.
                    return (int) (lhs.priority - rhs.priority);
                }
            });
            if (listener != null) {
                listener.onResponseSpeedTime(testList);
            }
        }
    }

    /**
     * Works like stationReallocateWithAllAvailable but pushes the bean's current preferred address
     * behind every other ordinary address, so that a different one is ranked first.
     */
    public void stationReallocateWithSpareAvailable(AddressConfigBean addressConfigBean, final SpeedResponseListener listener) {
        if (checkException(addressConfigBean)) {
            return;
        }

        if (cacheResponses == null || cacheResponses.size() <= 0) {
            return;
        }

        if (cacheResponses.size() == 1) {
            SocketSpeedResponse response = cacheResponses.get(0);
            response.spentMillis = 100;
            response.priority = 0L;

            if (listener != null) {
                listener.onResponseSpeedTime(cacheResponses);
            }
        } else {
            // This local reads the bean's current value, not the field loaded from disk by route.
            String priorityValue = addressConfigBean.getPriorityValue();
            String loadBalanceMode = addressConfigBean.getLbMode();
            switch (loadBalanceMode) {
                case "0": {
                    //除了优先级为10000的速度包，其他都随机排序
                    ArrayList<Integer> randomList = RandomUtil.getRandomWithoutRepe(0, cacheResponses.size());
                    for (int i = 0; i < randomList.size(); i++) {
                        SocketSpeedResponse response = cacheResponses.get(randomList.get(i));
                        if (response.priority != 10000) {
                            // Example with three entries: the current preferred address gets
                            // priority 3, one above the highest position 2, so it sorts after the
                            // other ordinary entries but still before 10000.
                            if (!response.urlAddress.equals(priorityValue)) {
                                response.priority = i;
                            } else {
                                response.priority = randomList.size();
                            }
                        }
                    }
                    break;
                }
                case "1": {
                    //不重新分配优先级
                    break;
                }
                case "2": {
                    //按原本顺序重新分配优先级
                    for (int i = 0; i < cacheResponses.size(); i++) {
                        SocketSpeedResponse response = cacheResponses.get(i);
                        if (response.priority != 10000) {
                            if (!response.urlAddress.equals(priorityValue)) {
                                response.priority = i;
                            } else {
                                // Same rule as mode "0": the current address gets the list size,
                                // which is one past the last index.
                                response.priority = cacheResponses.size();
                            }
                        }
                    }
                    break;
                }
                case "3": {
                    //不重新分配优先级
                    break;
                }
            }
            //对所有速度包进行优先级排序
            ArrayList<SocketSpeedResponse> testList = (ArrayList<SocketSpeedResponse>) cacheResponses.clone();
            Collections.sort(testList, new Comparator<SocketSpeedResponse>() {
                @Override
                public int compare(SocketSpeedResponse lhs, SocketSpeedResponse rhs) {
                    return (int) (lhs.priority - rhs.priority);
                }
            });
            if (listener != null) {
                listener.onResponseSpeedTime(testList);
            }
        }
    }

    /**
     * Entry point of a probe round. In mode "-1" nothing is probed: every configured address is
     * reported in configured order with 100 ms and priority 0. That path neither changes
     * stationSpeedEndFlag nor touches cacheResponses, and it calls nothing if the address list is
     * null.
     */
    void stationSpeedStart(final AddressConfigBean addressConfigBean, final boolean isExternalSpeed, final SpeedResponseListener listener) {
        if ("-1".equals(addressConfigBean.getLbMode())) {
            ArrayList<SocketSpeedResponse> responses = new ArrayList<SocketSpeedResponse>();
            ArrayList<String> urlValues = addressConfigBean.getValue();
            if (urlValues != null) {
                for (int i = 0; i < urlValues.size(); i++) {
                    SocketSpeedResponse response = new SocketSpeedResponse();
                    response.urlAddress = urlValues.get(i);
                    response.spentMillis = 100;
                    response.priority = 0;
                    responses.add(response);
                }
                if (listener != null) {
                    listener.onResponseSpeedTime(responses);
                }
            }
        } else {
            // The flag is cleared before validation; if the check fails, checkException sets it
            // back through stationSwitchEnd.
            stationSpeedEndFlag = false;
            if (checkException(addressConfigBean)) {
                return;
            }

            // External speed skips the domain list and probes the configured addresses directly,
            // passing true so that a single address is actually probed in ipStationSpeed.
            if (isExternalSpeed) {
                ipStationSpeed(addressConfigBean, true, listener);
            } else {
                // Domains are tried first. A null or empty domain list goes straight to the
                // configured address list.
                final ArrayList<String> domains = addressConfigBean.getDomainList();
                if (domains == null || domains.size() <= 0) {
                    ipStationSpeed(addressConfigBean, isExternalSpeed, listener);
                } else {
                    if (domains.size() == 1) {
                        final ArrayList<String> urlValues = addressConfigBean.getValue();
                        if (urlValues == null || urlValues.size() == 0) {
                            addressConfigBean.setPriorityValue(domains.get(0));
                        } else {
                            // Single-domain case: the one result is either delivered as a
                            // one-element list or, if it carries either failure marker, replaced
                            // by a probe of the address list. cacheResponses is not updated on
                            // this path.
                            final ArrayList<SocketSpeedResponse> responses = new ArrayList<SocketSpeedResponse>();
                            SocketSpeedThread.SocketSpeedListener socketSpeedListener = new SocketSpeedThread.SocketSpeedListener() {
                                @Override
                                public synchronized void onSocketSpeedResponse(SocketSpeedResponse response) {
                                    responses.add(response);

                                    if (response.spentMillis == SocketSpeedThread.INVALID_URL_SPEED_MILLIS || response.spentMillis == SocketSpeedThread.NETWORK_EXCEPTION_URL_SPEED_MILLIS) {
                                        ipStationSpeed(addressConfigBean, isExternalSpeed, listener);
                                    } else {
                                        if (listener != null) {
                                            listener.onResponseSpeedTime(responses);
                                        }
                                    }
                                }
                            };
                            for (String domain : domains) {
                                SocketSpeedThread speedThread = new SocketSpeedThread(domain, socketSpeedListener);
                                if (isSpeedThreadPoolMode) {
                                    ThreadManager.getInstance().submit(speedThread);
                                } else {
                                    speedThread.start();
                                }
                            }
                        }
                    } else {
                        // Multi-domain case: results are collected until every domain has
                        // answered, and then ranked together.
                        final ArrayList<SocketSpeedResponse> responses = new ArrayList<SocketSpeedResponse>();
                        SocketSpeedThread.SocketSpeedListener socketSpeedListener = new SocketSpeedThread.SocketSpeedListener() {
                            @Override
                            public synchronized void onSocketSpeedResponse(SocketSpeedResponse response) {
                                // The shared list is only touched inside this synchronized method,
                                // so the count check below sees every earlier add.
                                responses.add(response);

                                // Completion is detected when the number of collected results
                                // reaches the number of domains. Without a listener the results
                                // are neither cached nor sorted.
                                if (responses.size() >= domains.size()) {
                                    if (listener != null) {
                                        // The cache is cloned before sorting, so it keeps arrival
                                        // order.
                                        cacheResponses = (ArrayList<SocketSpeedResponse>) responses.clone();
                                        Collections.sort(responses, new Comparator<SocketSpeedResponse>() {
                                            @Override
                                            public int compare(SocketSpeedResponse lhs, SocketSpeedResponse rhs) {
                                                // Entries that join station selection come before
                                                // those that do not, whatever their times; within
                                                // the same group the lower spentMillis comes first.
                                                // Example: A joined at 80 ms, B not joined at 20 ms,
                                                // C joined at 50 ms sort as C, A, B.
                                                int result = (int) (lhs.spentMillis - rhs.spentMillis);
                                                if (lhs.isJoinStationSelect && !rhs.isJoinStationSelect) {
                                                    result = -1;
                                                } else if (!lhs.isJoinStationSelect && rhs.isJoinStationSelect) {
                                                    result = 1;
                                                }
                                                return result;
                                            }
                                        });
                                        // Only the head of the sorted list is checked. If it
                                        // carries a failure marker, the domain results are dropped
                                        // and the address list is probed instead.
                                        if (responses.get(0).spentMillis == SocketSpeedThread.INVALID_URL_SPEED_MILLIS || responses.get(0).spentMillis == SocketSpeedThread.NETWORK_EXCEPTION_URL_SPEED_MILLIS) {
                                            ipStationSpeed(addressConfigBean, isExternalSpeed, listener);
                                        } else {
                                            listener.onResponseSpeedTime(responses);
                                        }
                                    }
                                }
                            }
                        };
                        for (String domain : domains) {
                            SocketSpeedThread speedThread = new SocketSpeedThread(domain, socketSpeedListener);
                            if (isSpeedThreadPoolMode) {
                                ThreadManager.getInstance().submit(speedThread);
                            } else {
                                speedThread.start();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * execute stationSpeed.
     */
    private void ipStationSpeed(final AddressConfigBean addressConfigBean, final boolean isExternalSpeed, final SpeedResponseListener listener) {
        // Probes the bean's configured address list and ranks the results by load-balance mode
        // before caching and delivering them. The list is not null-checked here; in this class it
        // is only reached after checkException has confirmed it is non-empty.
        final ArrayList<SocketSpeedResponse> noNetworkResponses = new ArrayList<SocketSpeedResponse>();
        final ArrayList<String> urlValues = addressConfigBean.getValue();
        // A single address is only actually probed for external speed. Otherwise a synthetic 100
        // ms result is reported without any network call.
        if (urlValues.size() == 1) {
            if (isExternalSpeed) {
                SocketSpeedThread.SocketSpeedListener socketSpeedListener = new SocketSpeedThread.SocketSpeedListener() {
                    @Override
                    public synchronized void onSocketSpeedResponse(SocketSpeedResponse response) {
                        noNetworkResponses.add(response);

                        // Here the cache is updated even without a listener, unlike the synthetic
                        // branch below, which caches only when a listener is present.
                        cacheResponses = (ArrayList<SocketSpeedResponse>) noNetworkResponses.clone();
                        if (listener != null) {
                            listener.onResponseSpeedTime(noNetworkResponses);
                        }
                    }
                };
                SocketSpeedThread speedThread = new SocketSpeedThread(urlValues.get(0), socketSpeedListener);
                if (isSpeedThreadPoolMode) {
                    ThreadManager.getInstance().submit(speedThread);
                } else {
                    speedThread.start();
                }
            } else {
                SocketSpeedResponse response = new SocketSpeedResponse();
                response.urlAddress = urlValues.get(0);
                response.spentMillis = 100;
                noNetworkResponses.add(response);
                if (listener != null) {
                    // Note that cacheResponses is written only inside the listener check on this
                    // path.
                    cacheResponses = (ArrayList<SocketSpeedResponse>) noNetworkResponses.clone();
                    listener.onResponseSpeedTime(noNetworkResponses);
                }
            }
        } else {
            String loadBalanceMode = addressConfigBean.getLbMode();
            // Modes: "0" random order, "1" fastest first, "2" configured order, and "3" or any
            // unknown value fastest first.
            switch (loadBalanceMode) {
                case "0": {
                    SocketSpeedThread.SocketSpeedListener socketSpeedListener = new SocketSpeedThread.SocketSpeedListener() {
                        @Override
                        public synchronized void onSocketSpeedResponse(SocketSpeedResponse response) {
                            // Each result is tagged on arrival. Addresses not joining station
                            // selection get 10001, and joined ones with a failure marker get
                            // 10000. Both stay after every random priority, and 10000 sorts before
                            // 10001.
                            if (!response.isJoinStationSelect) {
                                response.priority = 10001;
                            } else if (response.spentMillis == SocketSpeedThread.INVALID_URL_SPEED_MILLIS || response.spentMillis == SocketSpeedThread.NETWORK_EXCEPTION_URL_SPEED_MILLIS) {
                                response.priority = 10000;
                            }
                            noNetworkResponses.add(response);

                            if (noNetworkResponses.size() >= urlValues.size()) {
                                if (listener != null) {
                                    //除了优先级为10000、10001的地址，其他都随机分配优先级
                                    ArrayList<Integer> randomList = RandomUtil.getRandomWithoutRepe(0, noNetworkResponses.size());
                                    for (int i = 0; i < randomList.size(); i++) {
                                        SocketSpeedResponse randomResponse = noNetworkResponses.get(randomList.get(i));
                                        if (randomResponse.priority != 10000 && randomResponse.priority != 10001) {
                                            randomResponse.priority = i;
                                        }
                                    }

                                    // The cache is taken after priorities are set but before
                                    // sorting, so it holds arrival order with the new priorities.
                                    cacheResponses = (ArrayList<SocketSpeedResponse>) noNetworkResponses.clone();

                                    Collections.sort(noNetworkResponses, new Comparator<SocketSpeedResponse>() {
                                        @Override
                                        public int compare(SocketSpeedResponse lhs, SocketSpeedResponse rhs) {
                                            return (int) (lhs.priority - rhs.priority);
                                        }
                                    });
                                    // Example: results at priorities 10001, 1, 0 are delivered as
                                    // 0, 1, 10001.
                                    listener.onResponseSpeedTime(noNetworkResponses);
                                }
                            }
                        }
                    };
                    for (String url : urlValues) {
                        SocketSpeedThread speedThread = new SocketSpeedThread(url, socketSpeedListener);
                        if (isSpeedThreadPoolMode) {
                            ThreadManager.getInstance().submit(speedThread);
                        } else {
                            speedThread.start();
                        }
                    }
                    break;
                }
                case "1": {
                    // Fastest-first ranking with the same comparator as the multi-domain path;
                    // priorities are left untouched.
                    SocketSpeedThread.SocketSpeedListener socketSpeedListener = new SocketSpeedThread.SocketSpeedListener() {
                        @Override
                        public synchronized void onSocketSpeedResponse(SocketSpeedResponse response) {
                            noNetworkResponses.add(response);

                            if (noNetworkResponses.size() >= urlValues.size()) {
                                if (listener != null) {
                                    cacheResponses = (ArrayList<SocketSpeedResponse>) noNetworkResponses.clone();
                                    Collections.sort(noNetworkResponses, new Comparator<SocketSpeedResponse>() {
                                        @Override
                                        public int compare(SocketSpeedResponse lhs, SocketSpeedResponse rhs) {
                                            int result = (int) (lhs.spentMillis - rhs.spentMillis);
                                            if (lhs.isJoinStationSelect && !rhs.isJoinStationSelect) {
                                                result = -1;
                                            } else if (!lhs.isJoinStationSelect && rhs.isJoinStationSelect) {
                                                result = 1;
                                            }
                                            return result;
                                        }
                                    });
                                    listener.onResponseSpeedTime(noNetworkResponses);
                                }
                            }
                        }
                    };
                    for (String url : urlValues) {
                        SocketSpeedThread speedThread = new SocketSpeedThread(url, socketSpeedListener);
                        if (isSpeedThreadPoolMode) {
                            ThreadManager.getInstance().submit(speedThread);
                        } else {
                            speedThread.start();
                        }
                    }
                    break;
                }
                case "2": {
                    // The list is filled in advance with priority equal to the address index, so
                    // completion is counted through a per-run counter rather than by list growth.
                    for (int i = 0; i < urlValues.size(); i++) {
                        SocketSpeedResponse response = new SocketSpeedResponse();
                        response.urlAddress = urlValues.get(i);
                        response.priority = i;
                        noNetworkResponses.add(response);
                    }
                    SocketSpeedThread.SocketSpeedListener socketSpeedListener = new SocketSpeedThread.SocketSpeedListener() {
                        // Counts callbacks for this round only, because each round builds a new
                        // listener; the synchronized method guards it.
                        private int runCount = 0;

                        @Override
                        public synchronized void onSocketSpeedResponse(SocketSpeedResponse response) {
                            // The prefilled list does not grow, so this counter, not the list
                            // size, tells when every probe has reported.
                            runCount++;

                            // Same tagging as mode "0": 10001 for addresses not joining selection
                            // and 10000 for joined ones that failed.
                            if (!response.isJoinStationSelect) {
                                response.priority = 10001;
                            } else if (response.spentMillis == SocketSpeedThread.INVALID_URL_SPEED_MILLIS || response.spentMillis == SocketSpeedThread.NETWORK_EXCEPTION_URL_SPEED_MILLIS) {
                                response.priority = 10000;
                            }
                            // Once all probes have reported, the prefilled list is sorted by
                            // priority. Ordinary entries keep their configured index order, and
                            // tagged ones move to the end.
                            if (runCount >= noNetworkResponses.size()) {
                                if (listener != null) {
                                    cacheResponses = (ArrayList<SocketSpeedResponse>) noNetworkResponses.clone();
                                    Collections.sort(noNetworkResponses, new Comparator<SocketSpeedResponse>() {
                                        @Override
                                        public int compare(SocketSpeedResponse lhs, SocketSpeedResponse rhs) {
                                            return (int) (lhs.priority - rhs.priority);
                                        }
                                    });
                                    listener.onResponseSpeedTime(noNetworkResponses);
                                }
                            }
                        }
                    };
                    for (SocketSpeedResponse response : noNetworkResponses) {
                        // Each prefilled response is passed to its probe thread together with the
                        // shared listener.
                        SocketSpeedThread speedThread = new SocketSpeedThread(response.urlAddress, response, socketSpeedListener);
                        if (isSpeedThreadPoolMode) {
                            ThreadManager.getInstance().submit(speedThread);
                        } else {
                            speedThread.start();
                        }
                    }
                    break;
                }
                case "3":
                // Mode "3" and any unrecognized mode value both use fastest-first ranking.
                default: {
                    SocketSpeedThread.SocketSpeedListener socketSpeedListener = new SocketSpeedThread.SocketSpeedListener() {
                        @Override
                        public synchronized void onSocketSpeedResponse(SocketSpeedResponse response) {
                            noNetworkResponses.add(response);

                            if (noNetworkResponses.size() >= urlValues.size()) {
                                if (listener != null) {
                                    cacheResponses = (ArrayList<SocketSpeedResponse>) noNetworkResponses.clone();
                                    Collections.sort(noNetworkResponses, new Comparator<SocketSpeedResponse>() {
                                        @Override
                                        public int compare(SocketSpeedResponse lhs, SocketSpeedResponse rhs) {
                                            int result = (int) (lhs.spentMillis - rhs.spentMillis);
                                            if (lhs.isJoinStationSelect && !rhs.isJoinStationSelect) {
                                                result = -1;
                                            } else if (!lhs.isJoinStationSelect && rhs.isJoinStationSelect) {
                                                result = 1;
                                            }
                                            return result;
                                        }
                                    });
                                    listener.onResponseSpeedTime(noNetworkResponses);
                                }
                            }
                        }
                    };
                    for (String url : urlValues) {
                        SocketSpeedThread speedThread = new SocketSpeedThread(url, socketSpeedListener);
                        if (isSpeedThreadPoolMode) {
                            ThreadManager.getInstance().submit(speedThread);
                        } else {
                            speedThread.start();
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Applies a ranked list. The head becomes the candidate preferred address and is persisted
     * according to mode and route strategy. A valid manual selection can override it, and then
     * linked servers are updated and a broadcast is sent. The head is removed from the caller's
     * list. With a null or empty list no selection is made, but the propagation and broadcast
     * still run with the bean's existing priority value.
     */
    public void stationSwitchStart(final AddressConfigBean addressConfigBean, final List<SocketSpeedResponse> responses) {
        if (responses != null && responses.size() > 0) {
            // Callers pass an already ranked list, so index 0 is the best-ranked entry.
            SocketSpeedResponse timeOutResponse = responses.remove(0);
            // The summary is built from the remaining responses only, with the head excluded.
            String validValues = FormatUtil.getSpeedValidAddressAndRemoveInvalid(responses);
            PreferencesUtil.putString(JalvirexInitializer.getInstance().getContext(), addressConfigBean.getName() + VALID_KEY, validValues);
            String routeStrategy = addressConfigBean.getRouteStrategy();
            String loadBalanceMode = addressConfigBean.getLbMode();

            switch (loadBalanceMode) {
                case "-1": {
                    // Mode "-1" always stores the bare address, with no time prefix, whatever the
                    // route strategy.
                    PreferencesUtil.putString(JalvirexInitializer.getInstance().getContext(), addressConfigBean.getName() + BaseRouter.PRIORITY_KEY,
                            timeOutResponse.urlAddress);

                    addressConfigBean.setPriorityValue(timeOutResponse.urlAddress);
                    addressConfigBean.setPrioritySpentMillis(timeOutResponse.spentMillis);
                    addressConfigBean.setPriorityLevel(timeOutResponse.priority);
                    break;
                }
                case "0":
                case "2": {
                    // Route strategy "1" stores "now@@address", so that getDiskPriorityValue can
                    // later split the time into timeFlagValue.
                    if ("1".equals(routeStrategy)) {
                        String priorityValue = TimeUtils.getNowString() + "@@" + timeOutResponse.urlAddress;
                        PreferencesUtil.putString(JalvirexInitializer.getInstance().getContext(), addressConfigBean.getName() + BaseRouter.PRIORITY_KEY,
                                priorityValue);
                    } else {
                        PreferencesUtil.putString(JalvirexInitializer.getInstance().getContext(), addressConfigBean.getName() + BaseRouter.PRIORITY_KEY,
                                timeOutResponse.urlAddress);
                    }

                    addressConfigBean.setPriorityValue(timeOutResponse.urlAddress);
                    addressConfigBean.setPrioritySpentMillis(timeOutResponse.spentMillis);
                    addressConfigBean.setPriorityLevel(timeOutResponse.priority);
                    break;
                }
                case "1":
                case "3": {
                    // In modes "1" and "3", a routed bean takes the head like modes "0" and "2".
                    // Otherwise the head is appended back and an entry at a RandomUtil index over
                    // the full list is chosen.
                    if (addressConfigBean.isRoute()) {
                        if ("1".equals(routeStrategy)) {
                            String priorityValue = TimeUtils.getNowString() + "@@" + timeOutResponse.urlAddress;
                            PreferencesUtil.putString(JalvirexInitializer.getInstance().getContext(), addressConfigBean.getName() + BaseRouter.PRIORITY_KEY,
                                    priorityValue);
                        } else {
                            PreferencesUtil.putString(JalvirexInitializer.getInstance().getContext(), addressConfigBean.getName() + BaseRouter.PRIORITY_KEY,
                                    timeOutResponse.urlAddress);
                        }

                        addressConfigBean.setPriorityValue(timeOutResponse.urlAddress);
                        addressConfigBean.setPrioritySpentMillis(timeOutResponse.spentMillis);
                        addressConfigBean.setPriorityLevel(timeOutResponse.priority);
                    } else {
                        // Appending restores the head as a candidate, but it now sits last in the
                        // caller's list.
                        responses.add(timeOutResponse);
                        int index = RandomUtil.getRandom(responses.size());
                        addressConfigBean.setPriorityValue(responses.get(index).urlAddress);
                        addressConfigBean.setPrioritySpentMillis(responses.get(index).spentMillis);
                        addressConfigBean.setPriorityLevel(responses.get(index).priority);
                        if ("1".equals(routeStrategy)) {
                            String priorityValue = TimeUtils.getNowString() + "@@" + addressConfigBean.getPriorityValue();
                            PreferencesUtil.putString(JalvirexInitializer.getInstance().getContext(), addressConfigBean.getName() + BaseRouter.PRIORITY_KEY,
                                    priorityValue);
                        } else {
                            PreferencesUtil.putString(JalvirexInitializer.getInstance().getContext(), addressConfigBean.getName() + BaseRouter.PRIORITY_KEY,
                                    addressConfigBean.getPriorityValue());
                        }
                    }
                    break;
                }
            }

            //手动选择地址模式下，手动选择的地址可用时作为优选地址
            if (SpeedHelper.isServerUseAddressManualMode(addressConfigBean.getName()) && !addressConfigBean.isManualSelectPriorityValueOver()) {
                //获取手动选择的优选地址
                String selectPriorityValue = addressConfigBean.getManualSelectPriorityValue();
                // The manual choice is applied only when it is non-empty, differs from the current
                // choice, and appears in the responses without a failure marker. The search stops
                // at the first matching address even when that entry failed.
                if (!TextUtils.isEmpty(selectPriorityValue) && !selectPriorityValue.equals(addressConfigBean.getPriorityValue())) {
                    for (SocketSpeedResponse speedBean : responses) {
                        if (selectPriorityValue.equals(speedBean.urlAddress)) {
                            if (speedBean.spentMillis != SocketSpeedThread.INVALID_URL_SPEED_MILLIS && speedBean.spentMillis != SocketSpeedThread.NETWORK_EXCEPTION_URL_SPEED_MILLIS) {
                                if ("1".equals(routeStrategy)) {
                                    String priorityValue = TimeUtils.getNowString() + "@@" + speedBean.urlAddress;
                                    PreferencesUtil.putString(JalvirexInitializer.getInstance().getContext(), addressConfigBean.getName() + BaseRouter.PRIORITY_KEY, priorityValue);
                                } else {
                                    PreferencesUtil.putString(JalvirexInitializer.getInstance().getContext(), addressConfigBean.getName() + BaseRouter.PRIORITY_KEY, speedBean.urlAddress);
                                }
                                addressConfigBean.setPriorityValue(speedBean.urlAddress);
                                addressConfigBean.setPrioritySpentMillis(speedBean.spentMillis);
                                addressConfigBean.setPriorityLevel(speedBean.priority);
                            }
                            break;
                        }
                    }
                }
            }
        }

        // Linked servers are matched by position: the address at the same index in the referenced
        // server's list becomes its priority value. Example: if this server's preferred address is
        // its second entry, the referenced server gets its own second entry.
        String refServerName = addressConfigBean.getRefServerName();
        if (!TextUtils.isEmpty(refServerName)) {
            // Nothing is propagated when the preferred address is not one of the configured
            // values, for example a domain chosen from the domain list.
            if (addressConfigBean.getValue().contains(addressConfigBean.getPriorityValue())) {
                int index = addressConfigBean.getValue().indexOf(addressConfigBean.getPriorityValue());
                String priorityValue = ConfigManager.getInstance().getAddressConfigBean(refServerName).getValue().get(index);
                ConfigManager.getInstance().setSocketPriorityValue(refServerName,
                        priorityValue, false);
                //广播通知该服务器地址有更新
                Intent intent = new Intent();
                intent.putExtra("name", refServerName);
                intent.putExtra("priorityValue", priorityValue);
                intent.setAction("com.android.thinkive.UPDATE_SOCKET_REF_ADDRESS");
                // Announces the new address of the referenced server through a local broadcast,
                // using the same action as the broadcast for this server below.
                LocalBroadcastManager.getInstance(JalvirexInitializer.getInstance().getContext()).sendBroadcast(intent);
            }
        } else {
            // Without a reference name, the same index mapping is applied to every server that
            // names this one as its reference. No separate broadcast is sent for those servers.
            ArrayList<AddressConfigBean> serverList = ConfigManager.getInstance().getSocketAddressBean().getServerList();
            if (serverList != null) {
                for (final AddressConfigBean serverBean : serverList) {
                    if (addressConfigBean.getName().equals(serverBean.getRefServerName())) {
                        if (addressConfigBean.getValue().contains(addressConfigBean.getPriorityValue())) {
                            int index = addressConfigBean.getValue().indexOf(addressConfigBean.getPriorityValue());
                            String priorityValue = ConfigManager.getInstance().getAddressConfigBean(serverBean.getName()).getValue().get(index);
                            ConfigManager.getInstance().setSocketPriorityValue(serverBean.getName(),
                                    priorityValue, false);
                        }
                    }
                }
            }
        }

        //广播通知该服务器切换了最优地址（下次建立连接时生效）
        Intent intent = new Intent();
        intent.putExtra("name", addressConfigBean.getName());
        intent.putExtra("priorityValue", addressConfigBean.getPriorityValue());
        intent.setAction("com.android.thinkive.UPDATE_SOCKET_REF_ADDRESS");
        LocalBroadcastManager.getInstance(JalvirexInitializer.getInstance().getContext()).sendBroadcast(intent);


        Log.d("Socket测速:URL_NAME:" + addressConfigBean.getName() + ",站点切换了（下次建立连接时生效）！最优站点：" + addressConfigBean.getPriorityValue());
    }

    public void stationSwitchEnd(AddressConfigBean addressConfigBean) {
        //清空Options
        stationSpeedEndFlag = true;
        if (mSpeedOptions != null) {
            mSpeedOptions.clear();
        }
    }
}

/*
 * Chooses a preferred server room, then a preferred address for each server entry in that room,
 * and announces progress through two local broadcasts. routeNetworkAddressSpeed starts two
 * threads. A timer thread forces the finish broadcast after the configured speed time. A worker
 * thread first passes socket entries to their routers and builds the room maps. It then
 * speed-tests the main-site addresses of all rooms, takes the only candidate room, or picks a room
 * at random. Once a room is fixed, onChoicePriorityRoomFinish seeds random addresses and
 * broadcasts, and startHttpAddrSpeed tests each entry, counting down mAddressBeanCount until the
 * finish broadcast fires once; speedFinishFlag, isFirstSuccess and isAllFailed are shared by both
 * threads and the listener callbacks.
 */
package com.android.thinkive.framework.speed;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.config.AddressConfigBean;
import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.config.HttpAddressBean;
import com.android.thinkive.framework.config.parse.SocketAddressParser;
import com.android.thinkive.framework.util.Log;
import com.android.thinkive.framework.util.RandomUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 地址测速处理类
 */
public class NetworkAddrRouter {
    /**
     * Supplies the room list, speed URL, speed time and room mode read here. It also receives the
     * results: the chosen priority room and each entry's priority value. It is fetched once, when
     * the single instance is built.
     */
    private HttpAddressBean mHttpAddressBean = null;

    private String mRoomMode;                                           //机房测速模式
    private HashMap<String, HttpAddressBean.Room> mMainSiteValueOfRoomMap;  //Domain/IP地址与机房的映射关系取所有机房的地址
    private ArrayList<HttpAddressBean.Room> mMainSiteValueOfRoomMapTemp;    //配置了主站点地址的机房（测速失败的机房会被移除）
    private ArrayList<HttpAddressBean.Room> mAllRooms;                  //配置的所有机房
    private ArrayList<HttpAddressBean.Room> mUsableRoomsBeforeRoute;    //测速前可用的机房
    private HttpAddressBean.Room mCachePriorityRoom;                    //上次缓存的优先机房
    private ArrayList<AddressConfigBean> mMainSiteList;                 //所有机房配置的主站点
    private HashMap<AddressConfigBean, HttpAddressBean.Room> mMainSiteRoomMap; //主站点与机房的映射关系

    /**
     * 地址测速结束广播消息
     */
    public static final String ACTION_NETWORK_ADDR_SPEED_FINISH = "action_network_addr_speed_finish";
    /**
     * 优先机房地址创建完成广播消息
     */
    public static final String ACTION_NETWORK_PRIORITY_ROOM_CREATE_FINISH = "action_network_priority_room_route_finish";

    /**
     * Only the Holder class calls this, so the config bean is taken from ConfigManager the first
     * time getInstance runs.
     */
    private NetworkAddrRouter() {
        mHttpAddressBean = ConfigManager.getInstance().getHttpAddressBean();
    }

    public static synchronized NetworkAddrRouter getInstance() {
        return Holder.sInstance;
    }

    /**
     * 初始化机房和地址的测速路由
     */
    public void routeNetworkAddressSpeed() {
        // Resetting the shared flags lets the same instance run a fresh route; otherwise a second
        // run would skip the finish broadcast and the first-success room choice.
        speedFinishFlag = false;
        isFirstSuccess = true;
        isAllFailed = false;
        //测速超时强制结束并开启测速后流程
        final int time = mHttpAddressBean.getSpeedTime();
        // The timer sends the finish broadcast after getSpeedTime milliseconds even if some
        // entries never report, such as an entry with neither domains nor IPs. An interrupted
        // sleep still goes on to the forced finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(time);
                } catch (Exception e) {
                }
                onSpeedForceFinish();
            }
        }).start();

        new Thread() {
            @Override
            public void run() {
                super.run();
                //=====> Socket环境引擎测速
                String supportSocketEnable = ConfigManager.getInstance().getSystemConfigValue("supportSocketEnable", "true");
                if ("true".equals(supportSocketEnable)) {
                    engineSocketPrioritySpeed();
                }
                //=====> 初始化HTTP机房测速数据
                boolean needRoute = initHttpRouteData();
                // needRoute is true only when at least two legal rooms have a matching main-site
                // entry, so the size of mMainSiteList decides which of the following branches
                // runs.
                if (needRoute) {
                    Log.d("新版地址测速，开始对可用的机房进行测速，以选出最优机房");
                    routeRoomByMainSite(mMainSiteList, mRoomRouteListener);
                } else if (mMainSiteList.size() == 1) { //有一个就直接用
                    mHttpAddressBean.setPriorityRoom(mMainSiteRoomMap.get(mMainSiteList.get(0)));
                    //直接选定该机房，开始HTTP地址测速
                    onChoicePriorityRoomFinish();
                    startHttpAddrSpeed();
                } else if (mHttpAddressBean.getRoomList() != null && mHttpAddressBean.getRoomList().size() > 0) {
                    Log.w("新版地址测速，没有配置具有主应用的可用机房数据！");
                    //这种情况再随机选取下机房，然后去竞争测速
                    randomChoiceRoom();
                } else {
                    Log.w("新版地址测速，没有配置机房数据！");
                }
            }
        }.start();
    }

    /**
     * 初始化机房测速的数据
     *
     * @return 当机房为多个时，返回true
     */
    private boolean initHttpRouteData() {
        // Every collection is rebuilt on each call so results of an earlier run do not carry over
        // into this one.
        mRoomMode = mHttpAddressBean.getRoomMode();

        mMainSiteValueOfRoomMap = new HashMap<String, HttpAddressBean.Room>();
        mMainSiteValueOfRoomMapTemp = new ArrayList<HttpAddressBean.Room>();
        mMainSiteList = new ArrayList<AddressConfigBean>();
        mMainSiteRoomMap = new HashMap<AddressConfigBean, HttpAddressBean.Room>();
        mAllRooms = new ArrayList<HttpAddressBean.Room>();
        mUsableRoomsBeforeRoute = new ArrayList<HttpAddressBean.Room>();
        //组装机房数据
        boolean needRouteRoom = false;
        AddressConfigBean addressConfigBean;
        // The empty list created above is replaced, so mAllRooms refers to whatever getRoomList
        // returns.
        mAllRooms = mHttpAddressBean.getRoomList();
        if (null != mAllRooms && mAllRooms.size() > 0) {
            for (HttpAddressBean.Room room : mAllRooms) {
                // Illegal rooms are skipped entirely, so they also never enter the
                // usable-before-route snapshot.
                if (!checkRoomLegal(room)) {
                    continue;
                }
                // A legal room whose main-site name matches no server entry still counts as usable
                // below, but it takes no part in the room speed test.
                addressConfigBean = findMainSiteFromRoom(room);
                if (null != addressConfigBean) {
                    mMainSiteList.add(addressConfigBean);
                    mMainSiteRoomMap.put(addressConfigBean, room);

                    // Each domain and IP of the main site is mapped to its room. A speed result
                    // reports only the address string, and this map lets the room listener trace
                    // it back to the room.
                    putAddressValueAndRoomToMap(addressConfigBean.getDomainList(), room);
                    putAddressValueAndRoomToMap(addressConfigBean.getIpList(), room);
                }

                // State 1 marks a usable room. The snapshot is taken before any speed result
                // changes states, and it is the second fallback pool in randomChoiceRoom.
                if (1 == room.getState()) {
                    mUsableRoomsBeforeRoute.add(room);
                }
            }

            // The cached name from a previous run resolves to a room here; it is used only if
            // every room speed test fails.
            String preRoomName = HttpRouteCacheManager.getInstance().getCachePriorityRoom();
            mCachePriorityRoom = findRoomByName(preRoomName);
            if (Log.isDebug) {
                StringBuilder stringBuilder = new StringBuilder();
                for (HttpAddressBean.Room room : mAllRooms) {
                    stringBuilder.append(room.getName()).append("、");
                }
                if (stringBuilder.length() > 0) {
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                }
                Log.d("新版地址测速，测速前的机房数据：" + stringBuilder.toString());
                Log.d("新版地址测速，上次缓存的优先机房：" + preRoomName);
            }
            // For example, three rooms of which two have a matching main site give a size of 2 and
            // return true; a single match returns false.
            needRouteRoom = mMainSiteList.size() > 1;
        }
        return needRouteRoom;
    }

    /**
     * 机房随机选取
     */
    private void randomChoiceRoom() {
        //从可用机房中随机选取
        ArrayList<HttpAddressBean.Room> temp = new ArrayList<HttpAddressBean.Room>();
        // Room states may already have been changed by speed results, so this first pool holds
        // rooms currently at state 1, including those that passed the test.
        for (HttpAddressBean.Room room : mAllRooms) {
            if (1 == room.getState()) {
                temp.add(room);
            }
        }
        if (temp.size() > 0) {
            int index = RandomUtil.getRandom(temp.size());
            mHttpAddressBean.setPriorityRoom(temp.get(index));
            Log.d("新版地址测速，从可用机房中，随机选取了一个机房：" +
                    mHttpAddressBean.getPriorityRoom().getName());
        } else if (null != mUsableRoomsBeforeRoute && mUsableRoomsBeforeRoute.size() > 0) {
            // No room is at state 1 now, so the pick falls back to rooms that were usable in the
            // snapshot taken before routing.
            int index = RandomUtil.getRandom(mUsableRoomsBeforeRoute.size());
            mHttpAddressBean.setPriorityRoom(mUsableRoomsBeforeRoute.get(index));
            Log.d("新版地址测速，从测速前配置的可用机房中，随机选取了一个机房：" +
                    mHttpAddressBean.getPriorityRoom().getName());
        } else { //从所有机房中随机选取
            // This last resort draws from every configured room; every caller reaches it only with
            // a non-empty room list.
            int index = RandomUtil.getRandom(mAllRooms.size());
            mHttpAddressBean.setPriorityRoom(mAllRooms.get(index));
            Log.d("新版地址测速，从所有机房中，随机选取了一个机房：" +
                    mHttpAddressBean.getPriorityRoom().getName());
        }
        // As on every room-choice path, the room broadcast comes before address testing, so
        // receivers first see the randomly seeded addresses.
        onChoicePriorityRoomFinish();
        startHttpAddrSpeed();
    }

    /**
     * 把地址和机房形成映射关系，放入到map中
     */
    private void putAddressValueAndRoomToMap(ArrayList<String> addresses,
                                             HttpAddressBean.Room room) {
        // A null or empty list adds nothing. Each non-empty list also appends the room to the
        // candidate list that the room listener's onFailed draws from.
        if (null != addresses && addresses.size() > 0) {
            for (String address : addresses) {
                mMainSiteValueOfRoomMap.put(address, room);
            }
            mMainSiteValueOfRoomMapTemp.add(room);
        }
    }

    /**
     * 根据机房中的mainSite配置的地址值去测速机房
     */
    private void routeRoomByMainSite(ArrayList<AddressConfigBean> addressConfigBeans,
                                     IOnHttpSpeedResultListener listener) {
        // All main-site domains and IPs of all rooms go into one list, so the rooms race against
        // each other in a single speed run.
        ArrayList<String> mainSiteValues = new ArrayList<String>();
        for (AddressConfigBean bean : addressConfigBeans) {
            mainSiteValues.addAll(bean.getDomainList());
            mainSiteValues.addAll(bean.getIpList());
        }

        // The true flag is passed only for room routing; the per-entry address tests below pass
        // false.
        HttpSpeedRouter router = new HttpSpeedRouter(true);
        router.setSpeedPath(mHttpAddressBean.getSpeedUrl());
        router.speedMultiAddress(listener, mainSiteValues);
    }

    /**
     * 根据机房名称查找机房
     */
    private HttpAddressBean.Room findRoomByName(String addressValue) {
        // Returns null for an empty name, an empty room list or no match, which leaves onAllFailed
        // to random selection.
        if (TextUtils.isEmpty(addressValue)) {
            return null;
        }
        ArrayList<HttpAddressBean.Room> roomList = mHttpAddressBean.getRoomList();
        if (null == roomList || roomList.size() <= 0) {
            return null;
        }
        for (HttpAddressBean.Room room : roomList) {
            if (addressValue.equals(room.getName())) {
                return room;
            }
        }
        return null;
    }

    private boolean checkRoomLegal(HttpAddressBean.Room room) {
        // A room is legal only when it is non-null, names a main site and has at least one server
        // entry.
        return null != room && !TextUtils.isEmpty(room.getMainSite())
                && null != room.getServerList() && room.getServerList().size() > 0;
    }

    /**
     * 根据主站点名称，从AddressConfigBean集合中找到一个符合的对象
     */
    private AddressConfigBean findMainSiteFromRoom(HttpAddressBean.Room room) {
        // Returns the first server entry whose name equals the room's main-site name, or null when
        // none matches.
        for (AddressConfigBean bean : room.getServerList()) {
            if (room.getMainSite().equals(bean.getName())) {
                return bean;
            }
        }
        return null;
    }

    /**
     * 优先机房测速完成
     */
    private void onChoicePriorityRoomFinish() {
        // Random priority values are seeded before the broadcast, so receivers already find an
        // address on every entry of the chosen room; the speed tests replace these later.
        initHttpAddress();
        Log.d("新版地址测速，广播通知机房选择流程完成。");
        Intent intent = new Intent(ACTION_NETWORK_PRIORITY_ROOM_CREATE_FINISH);
        LocalBroadcastManager.getInstance(JalvirexInitializer.getInstance().getContext()).sendBroadcast(intent);
    }

    /**
     * 开始进行地址测速
     */
    private void startHttpAddrSpeed() {
        // A priority room is set by every caller just before this runs.
        ArrayList<AddressConfigBean> serverList = mHttpAddressBean.getPriorityRoom().getServerList();
        if (null != serverList && serverList.size() > 0) {
            // The counter starts at the number of entries and drops once as each entry finishes,
            // so the broadcast follows the last one. For example, with three entries where one is
            // not routed and two are tested, the count goes from 3 to 2 at once, then to 1 and 0
            // as the tests report.
            mAddressBeanCount = serverList.size();
            for (AddressConfigBean addressBean : serverList) {
                if (!addressBean.isRoute()) { //不需要检测地址，随机选取
                    randomChoiceAddress(addressBean);
                    onSpeedFinish();
                    Log.d("新版地址测速，地址[" + addressBean.getName() + "]未配置需要选择地址，随机选取地址："
                            + addressBean.getPriorityValue());
                } else if (addressBean.getIsSpeeded().get()) {
                    // An entry tested in an earlier run keeps its value. The counter drops
                    // directly rather than through onSpeedFinish, so this path never triggers the
                    // finish broadcast by itself.
                    mAddressBeanCount--;
                    Log.d("新版地址测速，地址[" + addressBean.getName() + "]已经选取过地址，" +
                            "不需要再选取地址，当前地址为：" + addressBean.getPriorityValue());
                } else {
                    speedDomainAddress(addressBean);
                }
            }
        }
    }

    /**
     * 随机选择一个地址赋值给priority值
     */
    private void randomChoiceAddress(AddressConfigBean addressBean) {
        // Uses a random domain, and falls back to a random IP only when the domain list is empty.
        ArrayList<String> domains = addressBean.getDomainList();
        ArrayList<String> ips = addressBean.getIpList();

        if (domains.size() > 0) {
            int index = RandomUtil.getRandom(domains.size());
            addressBean.setPriorityValue(domains.get(index));
        } else {
            int index = RandomUtil.getRandom(ips.size());
            addressBean.setPriorityValue(ips.get(index));
        }
    }

    //测速完成标识
    private boolean speedFinishFlag = false;
    /**
     * Counts entries of the priority room still waiting for a result; it is set in
     * startHttpAddrSpeed and decremented in onSpeedFinish.
     */
    private int mAddressBeanCount = 0;

    private void onSpeedFinish() {
        // The flag below makes the broadcast happen once, even if the counter goes below zero or
        // the timer has already fired.
        mAddressBeanCount -= 1;
        if (mAddressBeanCount <= 0) {
            if (!speedFinishFlag) {
                // 广播测速结束
                Intent intent = new Intent(ACTION_NETWORK_ADDR_SPEED_FINISH);
                LocalBroadcastManager.getInstance(JalvirexInitializer.getInstance().getContext()).sendBroadcast(intent);
                speedFinishFlag = true;
            }
        }
        Log.d("新版地址测速，一个地址测速结束，还有" + mAddressBeanCount + "个地址没结束。");
    }

    private void onSpeedForceFinish() {
        // Called from the timer thread; if the counted path already broadcast, only the log line
        // runs.
        if (!speedFinishFlag) {
            // 广播测速结束
            Intent intent = new Intent(ACTION_NETWORK_ADDR_SPEED_FINISH);
            LocalBroadcastManager.getInstance(JalvirexInitializer.getInstance().getContext()).sendBroadcast(intent);
            speedFinishFlag = true;
        }
        Log.d("新版地址测速，一个地址测速结束，还有" + mAddressBeanCount + "个地址没结束。");
    }

    /**
     * 地址测速前的设置
     */
    private void speedDomainAddress(AddressConfigBean addressBean) {
        // Domains are tested first. No domain test starts when checkBeforeDomainSpeed has already
        // settled the entry or handed it to IP testing.
        if (checkBeforeDomainSpeed(addressBean)) {
            //选取
            ArrayList<String> domainList = addressBean.getDomainList();
            OnHttpDomainAddressSpeedListener listener = new OnHttpDomainAddressSpeedListener(addressBean);
            HttpSpeedRouter router = new HttpSpeedRouter(false);
            router.setSpeedPath(mHttpAddressBean.getSpeedUrl());
            router.speedMultiAddress(listener, domainList);
        }
    }

    /**
     * 地址测速前检查
     */
    private boolean checkBeforeDomainSpeed(AddressConfigBean addressBean) {
        ArrayList<String> domains = addressBean.getDomainList();
        boolean flag = true;
        // With no domains the entry goes straight to IP testing with isDomainSpeed false, so an
        // entry that also has no IPs gets no result at all.
        if (null == domains || domains.size() <= 0) { //直接进行ip检测
            speedIPAddress(addressBean, false);
            flag = false;
        } else if (domains.size() == 1) { //马上需要判断一下，如果IP地址也只有一个，直接选定，不需要测速
            // One domain and no IPs leaves a single choice, which is taken without a test. One
            // domain together with IPs still goes to a domain test, and a failure there falls back
            // to the IPs.
            ArrayList<String> ips = addressBean.getIpList();
            if (null == ips || ips.size() == 0) {
                addressBean.setPriorityValue(domains.get(0));
                onSpeedFinish();
                Log.d("新版地址测速，地址[" + addressBean.getName() + "]选择成功，" +
                        "只配了一个domain地址，选择的是："
                        + addressBean.getPriorityValue());
                flag = false;
            }
        }
        return flag;
    }

    /**
     * ip地址测速
     */
    private void speedIPAddress(AddressConfigBean addressBean, boolean isDomainSpeed) {
        ArrayList<String> ips = addressBean.getIpList();
        // Only two or more IPs are raced; a single IP is taken directly.
        if (null != ips && ips.size() > 1) {
            OnHttpAddressSpeedListener listener = new OnHttpAddressSpeedListener(addressBean);
            HttpSpeedRouter router = new HttpSpeedRouter(false);
            router.setSpeedPath(mHttpAddressBean.getSpeedUrl());
            router.speedMultiAddress(listener, ips);
        } else if (null != ips && ips.size() == 1) {
            addressBean.setPriorityValue(ips.get(0));
            onSpeedFinish();
            Log.d("新版地址测速，地址[" + addressBean.getName() + "]选择成功，" +
                    "选择了唯一IP地址，domain测速是否失败：" + isDomainSpeed + "，选择的地址是："
                    + addressBean.getPriorityValue());
        }

        // This runs from the domain listener when every domain failed and no IPs exist. The entry
        // is counted as finished and keeps a random domain.
        if (isDomainSpeed && (null == ips || ips.size() == 0)) {
            onSpeedFinish();
            //domain地址测速失败，ip地址又配置为空，则随机从domain中选择一个地址
            randomChoiceAddress(addressBean);
            Log.d("新版地址测速，地址[" + addressBean.getName() + "]选择全部失败，" +
                    "随机选择了："
                    + addressBean.getPriorityValue());
        }
    }

    private class OnHttpAddressSpeedListener implements IOnHttpSpeedResultListener {
        AddressConfigBean mAddressConfigBean = null;
        /**
         * These copies of the entry's lists shrink as failures arrive, so a failed address is not
         * picked again as the fallback.
         */
        ArrayList<String> ipListTemp = new ArrayList<String>();
        ArrayList<String> domainListTemp = new ArrayList<String>();

        private OnHttpAddressSpeedListener(AddressConfigBean addressConfigBean) {
            this.mAddressConfigBean = addressConfigBean;
            ipListTemp.clear();
            domainListTemp.clear();
            if (null != mAddressConfigBean && null != mAddressConfigBean.getIpList()) {
                ipListTemp.addAll(mAddressConfigBean.getIpList());
            }
            if (null != mAddressConfigBean && null != mAddressConfigBean.getDomainList()) {
                domainListTemp.addAll(mAddressConfigBean.getDomainList());
            }
        }

        /**
         * Synchronized and guarded by the entry's isSpeeded flag, so only the first successful
         * address is kept and counted; later successes are only logged. The flag also makes
         * startHttpAddrSpeed skip this entry on later runs.
         */
        @Override
        public synchronized void onSuccess(String value) {
            //只采用第一个测速成功的地址
            if (!mAddressConfigBean.getIsSpeeded().get()) {
                mAddressConfigBean.setPriorityValue(value);
                mAddressConfigBean.getIsSpeeded().getAndSet(true);
                onSpeedFinish();
                Log.d("新版地址测速，地址[" + mAddressConfigBean.getName() + "]选择成功，"
                        + "选择的是：" + mAddressConfigBean.getPriorityValue());
            } else {
                Log.d("新版地址测速，地址[" + mAddressConfigBean.getName() + "]选择成功，"
                        + "选择的是：" + mAddressConfigBean.getPriorityValue() +
                        "，但之前已经有过成功地址了。");
            }
        }

        /**
         * Until some address succeeds, each failure moves the priority value to a random address
         * that has not yet failed. The domain copy is used whenever it has entries, even during an
         * IP test. For example, with domains a, b, c and a failing, the copy becomes b, c and one
         * of them is set; when the last one fails, that failed value is kept.
         */
        @Override
        public synchronized void onFailed(String value) {
            if (mAddressConfigBean.getIsSpeeded().get()) {
                return;
            }
            if (null != domainListTemp && domainListTemp.size() > 0) {
                domainListTemp.remove(value);
                if (domainListTemp.size() > 0) {
                    int index = RandomUtil.getRandom(domainListTemp.size());
                    mAddressConfigBean.setPriorityValue(domainListTemp.get(index));
                } else {
                    mAddressConfigBean.setPriorityValue(value);
                }
            } else if (null != ipListTemp && ipListTemp.size() > 0) {
                ipListTemp.remove(value);
                if (ipListTemp.size() > 0) {
                    int index = RandomUtil.getRandom(ipListTemp.size());
                    mAddressConfigBean.setPriorityValue(ipListTemp.get(index));
                } else {
                    mAddressConfigBean.setPriorityValue(value);
                }
            }
        }

        /**
         * Counts the entry as finished and falls back to a random address, domain first.
         */
        @Override
        public void onAllFailed() {
            onSpeedFinish();
            //全部失败随机选择一个
            randomChoiceAddress(mAddressConfigBean);
            Log.d("新版地址测速，地址[" + mAddressConfigBean.getName() + "]选择全部失败，"
                    + "随机选择了：" + mAddressConfigBean.getPriorityValue());
        }

        /**
         * Does nothing, so completion is tracked only through onSuccess and onAllFailed.
         */
        @Override
        public void onAllFinish() {

        }
    }

    /**
     * 监听domain地址的测速，全部失败时转入IP地址测速。
     */
    private class OnHttpDomainAddressSpeedListener extends OnHttpAddressSpeedListener {
        private OnHttpDomainAddressSpeedListener(AddressConfigBean addressConfigBean) {
            super(addressConfigBean);
        }

        /**
         * Domain failure does not finish the entry here. It hands the entry to IP testing, which
         * reports the finish through the single-IP path, the no-IP path or the IP listener.
         */
        @Override
        public void onAllFailed() {
            speedIPAddress(mAddressConfigBean, true);
        }
    }

    /**
     * 监听机房测速结果
     */
    private boolean isFirstSuccess = true;
    /**
     * Set when every room test failed, so onAllFinish does not choose a second room after
     * onAllFailed has already chosen one.
     */
    private boolean isAllFailed = false;
    private IOnHttpSpeedResultListener mRoomRouteListener = new IOnHttpSpeedResultListener() {
        // In mode 1 the first room to answer becomes the priority room, its name is cached and
        // address testing starts. In other modes this only records state 1, and the choice is made
        // in onAllFinish.
        @Override
        public void onSuccess(String value) {
            HttpAddressBean.Room currentRoom = mMainSiteValueOfRoomMap.get(value);
            if (isFirstSuccess && "1".equals(mRoomMode)) { // 模式为1时，首个测速成功的机房即为优先机房
                Log.d("新版地址测速，Http机房选择首次成功，地址：" + value + "，选择的优先机房："
                        + currentRoom.getName());
                isFirstSuccess = false;
                //缓存机房优先选择值
                HttpRouteCacheManager.getInstance().putCachePriorityRoom(currentRoom.getName());
                mHttpAddressBean.setPriorityRoom(currentRoom);
                //优先机房测速完成，开始HTTP地址测速
                onChoicePriorityRoomFinish();
                startHttpAddrSpeed();
            }
            currentRoom.setState(1);
            Log.d("新版地址测速，记录可用Http机房，地址：" + value +
                    "，机房名称：" + currentRoom.getName());
        }

        @Override
        public void onFailed(String value) {
            HttpAddressBean.Room currentRoom = mMainSiteValueOfRoomMap.get(value);
            // Marking the room unusable keeps it out of the first pool in randomChoiceRoom.
            currentRoom.setState(0);
            Log.d("新版地址测速，记录不可用Http机房，地址：" + value +
                    "，机房名称：" + currentRoom.getName());

            // The failed room leaves the candidate list. Until a priority room has been chosen, the
            // priority room is then reset to a random remaining candidate, or to the failed room if
            // none are left, and its addresses are reinitialised. This keeps a selection in place
            // before the final decision.
            mMainSiteValueOfRoomMapTemp.remove(currentRoom);
            // In modes other than 1, isFirstSuccess never becomes false, so this provisional reset
            // runs on every failure.
            if (!isFirstSuccess) {
                return;
            }
            if (mMainSiteValueOfRoomMapTemp.size() > 0) {
                int index = RandomUtil.getRandom(mMainSiteValueOfRoomMapTemp.size());
                mHttpAddressBean.setPriorityRoom(mMainSiteValueOfRoomMapTemp.get(index));
            } else {
                mHttpAddressBean.setPriorityRoom(currentRoom);
            }
            initHttpAddress();
        }

        // When every main-site address fails, a room cached from a previous run takes precedence
        // over random choice.
        @Override
        public void onAllFailed() {
            //测速全部失败
            Log.d("新版地址测速，Http机房选择测速全部失败！");
            isAllFailed = true;
            if (mCachePriorityRoom != null) {
                mHttpAddressBean.setPriorityRoom(mCachePriorityRoom);
                Log.d("新版地址测速，选取了上次缓存的机房：" + mCachePriorityRoom.getName());
                onChoicePriorityRoomFinish();
                startHttpAddrSpeed();
            } else {
                //没有缓存，进行随机机房选取逻辑
                randomChoiceRoom();
            }
        }

        // In mode 1 the room was already chosen on the first success, so only other modes choose
        // here, at random among rooms now at state 1.
        @Override
        public void onAllFinish() {
            if (!isAllFailed && !"1".equals(mRoomMode)) { // 模式不为1时，测速结束后随机选取可用机房
                randomChoiceRoom();
            }
        }
    };

    /**
     * The holder class loads on the first getInstance call, which creates the single instance at
     * that point.
     */
    private static final class Holder {
        private static final NetworkAddrRouter sInstance = new NetworkAddrRouter();
    }

    private void initHttpAddress() {
        // Gives each entry of the priority room a random starting address, domain first, so an
        // address exists before and during speed testing. The room listener's onFailed calls this
        // again whenever the provisional room changes.
        HttpAddressBean.Room priorityRoom = mHttpAddressBean.getPriorityRoom();
        if (null != priorityRoom) {
            for (AddressConfigBean addressBean : priorityRoom.getServerList()) {
                ArrayList<String> domains = addressBean.getDomainList();
                ArrayList<String> ips = addressBean.getIpList();

                if (domains.size() > 0) {
                    int index = RandomUtil.getRandom(domains.size());
                    addressBean.setPriorityValue(domains.get(index));
                } else {
                    int index = RandomUtil.getRandom(ips.size());
                    addressBean.setPriorityValue(ips.get(index));
                }
            }
        }
    }

    /**
     * Socket环境引擎优选测速
     */
    private void engineSocketPrioritySpeed() {
        // Socket entries are routed separately from the HTTP room logic, and before it on the
        // worker thread.
        ArrayList<AddressConfigBean> addressBeanList = ConfigManager.getInstance().getSocketAddressBean().getServerList();
        if (addressBeanList == null || addressBeanList.size() == 0) {
            return;
        }
        for (AddressConfigBean addressBean : addressBeanList) {
            if (addressBean == null) {
                continue;
            }
            if (SocketAddressParser.refServiceNameList.contains(addressBean.getName())) {
                continue;
            }
            //没有配置地址或路由时不做优选
            if (addressBean.getValue() == null || addressBean.getRouter() == null) {
                continue;
            }
            // Only entries that have both a value and a router reach this call, and each is passed
            // to its own router with a null second argument.
            addressBean.getRouter().route(addressBean, null);
        }
    }

}

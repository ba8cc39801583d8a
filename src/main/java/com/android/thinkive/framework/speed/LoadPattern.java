/*
 * Picks the preferred address for one configured route. route() reads the cached "time@@address"
 * value and drops it when the current time is past today's evening borderline and the value was
 * saved before that borderline. A cached address that remains is re-checked with a single socket
 * test, and a successful result is reused. If that test fails, or no cached address is left,
 * stationSpeedStart is called instead. Both paths end in the same inner listener, which forwards
 * results to the caller's listener and saves the new preferred address and the remaining valid
 * ones.
 */
package com.android.thinkive.framework.speed;

import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.ThreadManager;
import com.android.thinkive.framework.config.AddressConfigBean;
import com.android.thinkive.framework.util.FormatUtil;
import com.android.thinkive.framework.util.Log;
import com.android.thinkive.framework.util.PreferencesUtil;
import com.android.thinkive.framework.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 优先使用缓存的优选地址，其测速失败或缓存已过期时重新对所有地址测速，
 * 并保存带时间标记的优选地址和有效地址列表。
 */
public class LoadPattern extends BaseRouter {

    private static final String SEPARATOR = "@@";
    /**
     * Assigned only when the cached value contains the separator, so a value from an earlier route
     * call can remain.
     */
    private String timeFlagValue;

    @Override
    public void route(final AddressConfigBean addressConfigBean, final SpeedResponseListener speedResponseListener) {
        if (addressConfigBean == null){
            Log.w("go to route but addressConfigBean is null !!! may be something wrong !!!");
            return;
        }
        // The base call gets no listener; the caller's listener is reached only through
        // speedListener below.
        super.route(addressConfigBean, null);
        if (!TextUtils.isEmpty(priorityValue)){
            if (priorityValue.contains(SEPARATOR)){
                // For "T@@A", split gives ["T", "A"], so T becomes the time flag and A the
                // address. A value without the separator is used whole as the address and leaves
                // timeFlagValue unchanged.
                String[] split = priorityValue.split(SEPARATOR);
                timeFlagValue = split[0];
                priorityValue = split[1];
                addressConfigBean.setPriorityValue(priorityValue);
            }
        }
        // 当天晚上八点之后，若保存的优选地址是八点之前测得的，则丢弃它并重新测速
        {
            Date borderlineDate = TimeUtils.getDate(TimeUtils.getNowString(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)) + " 00:00:00", 20L, 3600000);
            Date nowDate = TimeUtils.getNowDate();
            Date saveDate = TextUtils.isEmpty(timeFlagValue) ? null : TimeUtils.string2Date(timeFlagValue);
            // The check runs only past the borderline. With the borderline at 20:00: saved at
            // 19:30 and now 21:00 is cleared and retested; saved at 20:15 and now 21:00 is kept;
            // saved at 21:00 the day before and now 10:00 is kept, because the check does not run.
            if(saveDate != null && nowDate.getTime() > borderlineDate.getTime()){
                Log.w("过晚上八点了 ，连接时判断下 saveDate = "+saveDate.toLocaleString());
                if (saveDate.getTime() < borderlineDate.getTime()) {
                    Log.w("达到了时间阈值，需要重新测速选择网关 !!!");
                    priorityValue = null;
                }else{
                    Log.w("未达到了时间阈值，不需要重新测速选择网关 !!!");
                }
                Log.w(String.format("nowDate = %s borderlineDate = %s  saveDate = %s priorityValue = %s", nowDate.toString(), borderlineDate.toString(), saveDate.toString(), priorityValue));
            }
        }

        // True only when the caller supplied a listener; it is handed on to stationSpeedStart.
        final boolean isNeedSpeed = speedResponseListener != null;

        // Both the cached-address path and stationSpeedStart use this listener, so results are
        // saved the same way either way.
        SpeedResponseListener speedListener = new SpeedResponseListener() {
            @Override
            public void onResponseSpeedTime(List<SocketSpeedThread.SocketSpeedResponse> socketSpeedResponseList) {

                if (speedResponseListener != null){
                    speedResponseListener.onResponseSpeedTime(socketSpeedResponseList);
                }
                // The first response becomes the new preferred address and is removed, so the
                // valid-values list saved below leaves it out. The caller's listener received the
                // list before this removal.
                SocketSpeedThread.SocketSpeedResponse socketSpeedResponse = socketSpeedResponseList.remove(0);
                addressConfigBean.setPriorityValue(socketSpeedResponse.urlAddress);
                // 保存带时间标记的优选地址
                String urlAddress = TimeUtils.getNowString() + SEPARATOR + socketSpeedResponse.urlAddress;
                Log.w("save LoadPattern _PriorityValue: "+ urlAddress);
                PreferencesUtil.putString(JalvirexInitializer.getInstance().getContext(),
                        addressConfigBean.getName() + "_PriorityValue", urlAddress);

                // 保存现在的有效值列表
                String value = FormatUtil.getSpeedValidAddressAndRemoveInvalid(socketSpeedResponseList);
                PreferencesUtil.putString(JalvirexInitializer.getInstance().getContext(),
                        addressConfigBean.getName() + "_ValidValues", value);
                Log.w("save _ValidValues: "+ value);
            }

        };

        if (!TextUtils.isEmpty(priorityValue)){
            SocketSpeedThread socketSpeedThread = new SocketSpeedThread(priorityValue, new SocketSpeedThread.SocketSpeedListener() {
                @Override
                public void onSocketSpeedResponse(SocketSpeedThread.SocketSpeedResponse socketSpeedResponse) {
                    // A successful single test is wrapped in a one-item list and saved again with
                    // a new time. Because that item is removed first, the valid-values list is
                    // built from an empty list.
                    if (socketSpeedResponse.spentMillis != SocketSpeedThread.INVALID_URL_SPEED_MILLIS){
                        List<SocketSpeedThread.SocketSpeedResponse> resultMaps = new ArrayList<>();
                        resultMaps.add(socketSpeedResponse);
                        speedListener.onResponseSpeedTime(resultMaps);
                    }else{
                        Log.w("priorityValue is enabled doSpeed()");
                        stationSpeedStart(addressConfigBean, isNeedSpeed, speedListener);
                    }
                }
            });
            // isSpeedThreadPoolMode is inherited and chooses between the shared thread pool and a
            // dedicated thread.
            if (isSpeedThreadPoolMode) {
                ThreadManager.getInstance().submit(socketSpeedThread);
            } else {
                socketSpeedThread.start();
            }
        }else{
            stationSpeedStart(addressConfigBean, isNeedSpeed, speedListener);
        }
    }

}

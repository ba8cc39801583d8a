/*
 * Runs the standard routing pass for one address configuration: it starts socket speed tests and,
 * when results arrive, either only reports them or starts the station switch, then logs them and
 * marks the switch finished. A wrapping SpeedResponseListener carries the results back and passes
 * them to the caller's listener first when one is given. For route strategy "1", the gateway
 * remembered in priorityValue is first tested alone, and the full test runs only if that gateway
 * fails or a daily 20:00 cut-off has cleared it. mSpeedOptions, priorityValue, timeFlagValue and
 * isSpeedThreadPoolMode are inherited state shared with the base router.
 */
package com.android.thinkive.framework.speed;

import android.text.TextUtils;

import com.android.thinkive.framework.ThreadManager;
import com.android.thinkive.framework.config.AddressConfigBean;
import com.android.thinkive.framework.util.Log;
import com.android.thinkive.framework.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 标准模式
 */
public class StandardPattern extends BaseRouter {

    @Override
    public void route(final AddressConfigBean addressConfigBean,
                      final SpeedResponseListener externalListener) {
        if (addressConfigBean == null) {
            Log.w("go to route but addressConfigBean is null !!! may be something wrong !!!");
            stationSwitchEnd(addressConfigBean);
        } else {
            // The base route call gets a null listener, so the caller's listener is reached only
            // through the wrapper built below.
            super.route(addressConfigBean, null);

            /**
             * SpeedResponseListener  结果监听
             * onResponseSpeedTime()  收到结果了，开始进行是否要进行智能切换站点了
             * 这里就是一个对监听进行了装饰
             */
            SpeedResponseListener speedListener = new SpeedResponseListener() {
                @Override
                public void onResponseSpeedTime(List<SocketSpeedThread.SocketSpeedResponse> results) {
                    // 真正处理测速结果的地方，前面是一些包装
                    if (externalListener != null) {
                        // 返回测速结果
                        if (mSpeedOptions.isOnlySpeed) {
                        }
                        // This runs before any switching, so the caller sees the raw results even
                        // when a switch follows.
                        externalListener.onResponseSpeedTime(results); // 将测速结果给到外部监听
                    }

                    // 测试结果 需要写入日志
                    List<SocketSpeedThread.SocketSpeedResponse> logResults = new ArrayList<>();
                    // Results are copied for logging only when Log.isDebug is set; outputLog
                    // returns early otherwise, so the empty list is never printed.
                    if (Log.isDebug) {
                        logResults.addAll(results);
                    }
                    /**
                     * 单纯的测速模式 任何类型都有可能
                     */
                    if (mSpeedOptions.isOnlySpeed) {
                        // Only-speed mode skips stationSwitchStart but still calls
                        // stationSwitchEnd, so both branches finish the same way.
                        Log.d("Socket测速:URL_NAME:" + addressConfigBean.getName() + "," + "外部测速，仅是显示，不会真正的站点切换！！");
                        // 只是打印测测速结果
                        outputLog(addressConfigBean, mSpeedOptions.isOnlySpeed, mSpeedOptions.isAutoRoute, logResults);
                        stationSwitchEnd(addressConfigBean); // 标签某个站点切换结束
                    } else {
                        // stationSwitchStart gets the full results rather than the log copy, so
                        // switching still works when debug logging is off.
                        stationSwitchStart(addressConfigBean, results);// 标记某个网关切换开始
                        // 只是打印测测速结果
                        outputLog(addressConfigBean, mSpeedOptions.isOnlySpeed, mSpeedOptions.isAutoRoute, logResults);
                        stationSwitchEnd(addressConfigBean); // 标签某个站点切换结束
                    }
                }
            };

            /**
             * 这个是期现配置的负载模式
             */
            if ("1".equals(addressConfigBean.getRouteStrategy())) {
                // Strategy "1" takes the quick check of the previous gateway; any other value,
                // including null, runs the full speed test. Whether a caller listener exists is
                // passed on as a flag.
                stationSpeedStartForQH(addressConfigBean, externalListener == null ? false : true, speedListener);
            } else {
                // 站点开始测速  测速开始
                stationSpeedStart(addressConfigBean, externalListener == null ? false : true, speedListener);
            }
        }
    }


    /**
     * 针对期现的负载模式 进行测速
     * 1、有外部监听时直接全部测速
     * 2、超过当天时间阈值且保存的时间早于阈值时，重置之前的站点
     * 2.1、如果之前站点测速可以使用，则只去测速该站点
     * 2.2、如果之前站点不能使用，则重新全部测速
     */
    private void stationSpeedStartForQH(final AddressConfigBean addressConfigBean, final boolean hasExternalListener
            , final SpeedResponseListener speedResultListener) {
        // With a caller listener the full test always runs, so the caller gets results for every
        // address rather than only for the remembered one.
        if (hasExternalListener) {
            stationSpeedStart(addressConfigBean, hasExternalListener, speedResultListener); // 测速结果可以给到外面
        } else {
            // 1、今天 00:00:00 之后 20 小时的时间阈值
            Date limitDate = TimeUtils.getDate(TimeUtils.getNowString(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)) + " 00:00:00", 20L, 3600000);
            // 2、当前时间
            Date nowDate = TimeUtils.getNowDate();
            // 3、之前保存的时间
            Date saveDate = TextUtils.isEmpty(timeFlagValue) ? null : TimeUtils.string2Date(timeFlagValue);
            // A reset is considered only when a save time exists and now is past 20:00 today.
            // Example: now 21:00 and saved 19:30, which is before the 20:00 limit, so
            // priorityValue is cleared and every address is tested; saved 20:30 keeps it. Before
            // 20:00, or with no save time, priorityValue is left as is.
            if (saveDate != null && nowDate.getTime() > limitDate.getTime()) {
                Log.d("2-负载模式-Socket测速:nowDate:true");
                if (saveDate.getTime() < limitDate.getTime()) {
                    Log.w("达到了时间阈值，需要重新测速选择网关 !!!");
                    Log.d("Socket测速:URL_NAME:" + addressConfigBean.getName() + "," + "达到了时间阈值,重新全部测速！");
                    // 重置优先级网关
                    priorityValue = null;
                } else {
                    Log.w("未达到了时间阈值，不需要重新测速选择网关 !!!");
                }
                Log.w(String.format("nowDate = %s borderlineDate = %s  saveDate = %s priorityValue = %s"
                        , nowDate.toString(), limitDate.toString(), saveDate.toString(), priorityValue));
            }


            // 之前的网关还可以进行再次测速
            if (!TextUtils.isEmpty(priorityValue)) {
                // 需要快速的知道之前网关的测速结果
                SocketSpeedThread speedThread = new SocketSpeedThread(priorityValue, new SocketSpeedThread.SocketSpeedListener() {
                    // Receives the single result for the remembered gateway; a spentMillis equal
                    // to INVALID_URL_SPEED_MILLIS marks it unreachable.
                    @Override
                    public void onSocketSpeedResponse(SocketSpeedThread.SocketSpeedResponse socketSpeedResponse) {
                        // 返回测速的结果
                        if (socketSpeedResponse.spentMillis != SocketSpeedThread.INVALID_URL_SPEED_MILLIS) {
                            Log.d("Socket测速:URL_NAME:" + addressConfigBean.getName() + "," + "期货负载测速模式，之前站点是通的则只需要测速当前一个站点！");
                            // 通了，则测结果返回了
                            List<SocketSpeedThread.SocketSpeedResponse> list = new ArrayList<>();
                            list.add(socketSpeedResponse);
                            // A one-element list goes to the wrapper, so the switch and the log
                            // see only this gateway.
                            speedResultListener.onResponseSpeedTime(list);
                        } else {
                            Log.w("priorityValue is enabled doSpeed()");
                            Log.d("Socket测速:URL_NAME:" + addressConfigBean.getName() + "," + "因之前站点测速不通，所以重新全部测速！");
                            // Falls back to the full test with the flag false, since this path is
                            // reached only without a caller listener.
                            stationSpeedStart(addressConfigBean, false, speedResultListener);
                        }
                    }
                });
                // The single-gateway test runs either on the ThreadManager pool or on a new thread
                // of its own, depending on isSpeedThreadPoolMode; either way its result arrives
                // asynchronously.
                if (isSpeedThreadPoolMode) {
                    ThreadManager.getInstance().submit(speedThread);
                } else {
                    speedThread.start();
                }
            } else {
                // 没有之前的测速结果了，只能进行重新测速了
                stationSpeedStart(addressConfigBean, false, speedResultListener);
            }
        }
    }

    /**
     * 打印日志，详细记录
     *
     * @param addressConfigBean     配置
     * @param isOnlySpeed           是否仅仅是测速
     * @param isAutoReConnectSpeed  是否自动测速
     * @param socketSpeedResponseId 测速结果
     */
    private void outputLog(AddressConfigBean addressConfigBean, boolean isOnlySpeed, boolean isAutoReConnectSpeed, List<SocketSpeedThread.SocketSpeedResponse> socketSpeedResponseId) {
        // Nothing is built unless addressConfigBean is set and Log.isDebug is true.
        if (addressConfigBean == null || !Log.isDebug) {
            // 只在debug模式下显示日志
            return;
        }
        String lbMode = addressConfigBean.getLbMode(); // 负载模式
        // Known modes get a label, and any other value, including null, is labelled as the
        // best-smart mode. Example: lbMode "2" with route strategy "1" becomes "2-主备模式（期货负载测速）".
        if ("-1".equals(lbMode)) {
            lbMode = lbMode + "-不进行测速的模式";
        } else if ("0".equals(lbMode)) {
            lbMode = lbMode + "-随机轮询模式";
        } else if ("2".equals(lbMode)) {
            lbMode = lbMode + "-主备模式";
        } else if ("1".equals(lbMode)) {
            lbMode = lbMode + "-顺序轮询缺省实为最优智能模式";
        } else {
            lbMode = lbMode + "-最优智能模式";
        }

        if ("1".equals(addressConfigBean.getRouteStrategy())) {
            lbMode = lbMode + "（期货负载测速）";
        }

        String urlName = "urlName='" + addressConfigBean.getName() + "',";
        lbMode = "lbMode='" + lbMode + "',";
        String onlySpeed = "isOnlySpeed='" + isOnlySpeed + "',";
        String autoReConnectSpeed = "isAutoReConnectSpeed='" + isAutoReConnectSpeed + "',";
        String beanPriorityValue = "priorityValue='" + addressConfigBean.getPriorityValue() + "',";
        String prioritySpentMillis = "prioritySpentMillis='" + addressConfigBean.getPrioritySpentMillis() + "',";
        String priorityLevel = "priorityLevel='" + addressConfigBean.getPriorityLevel() + "',";
        // The list is printed through its toString, so each response's own toString shapes this
        // part of the line.
        String speedResult = "speedResult=" + socketSpeedResponseId;
        Log.d("Socket测速结果:" + (urlName + lbMode + onlySpeed
                + autoReConnectSpeed + beanPriorityValue + prioritySpentMillis + priorityLevel + speedResult));
    }


}

/*
 * Measures how long one server address takes to answer a speed-test packet over a plain TCP
 * socket, on its own thread, and reports the result to a listener. The constructors test a
 * replacement address instead when SpeedHelper's site-off map holds one for the given address, and
 * they take the timeout from the socket address config. run connects, sends a SpeedPacket, then
 * reads frames through a SpeedPacketHandler until a speed reply arrives, using handlerPacketHeader
 * and handlerPacketBody to consume any other frame. Failures are reported through the same
 * listener, with 10000 or 9999 in spentMillis instead of an elapsed time.
 */
package com.android.thinkive.framework.speed;

import android.text.TextUtils;

import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.network.packet.SpeedPacket;
import com.android.thinkive.framework.network.packet.handler.IPacketHandler;
import com.android.thinkive.framework.network.packet.handler.SpeedPacketHandler;
import com.android.thinkive.framework.util.ArrayUtil;
import com.android.thinkive.framework.util.FormatUtil;
import com.android.thinkive.framework.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 专为获取地址socket测速的线程
 */
public class SocketSpeedThread extends Thread {

    /**
     * Written into spentMillis when the server is reached but never yields a speed reply, or when
     * the stream ends mid-frame.
     */
    public static final int INVALID_URL_SPEED_MILLIS = 10000;
    /**
     * Written into spentMillis when any exception escapes run, so callers can tell a network
     * failure (9999) from an invalid reply (10000).
     */
    public static final int NETWORK_EXCEPTION_URL_SPEED_MILLIS = 9999;
    public static final int MIN_PRIORITY = INVALID_URL_SPEED_MILLIS;
    public static final int MIN_1_PRIORITY = INVALID_URL_SPEED_MILLIS + 1;

    private final String mUrlAddress;
    private final SocketSpeedListener mSocketSpeedListener;
    private final SocketSpeedResponse mSocketSpeedResponse;
    /**
     * Milliseconds; used both as the connect timeout and as SO_TIMEOUT for each blocking read.
     */
    private int speedTime;

    /**
     * 构造方法
     *
     * @param urlAddress          urlAddress
     * @param socketSpeedListener socketSpeedListener
     */
    public SocketSpeedThread(String urlAddress, SocketSpeedListener socketSpeedListener) {
        // If SpeedHelper maps this address to a replacement, the replacement is tested and also
        // stored in the response, so the listener sees the address actually measured.
        String siteOffQueueValue = SpeedHelper
                .getSiteOffQueueValue(urlAddress);
        this.mUrlAddress = !TextUtils.isEmpty(siteOffQueueValue) ? siteOffQueueValue
                : urlAddress;
        this.mSocketSpeedListener = socketSpeedListener;
        mSocketSpeedResponse = new SocketSpeedResponse();
        this.mSocketSpeedResponse.urlAddress = this.mUrlAddress;
        speedTime = ConfigManager.getInstance().getSocketAddressBean().getSpeedTime();
    }

    /**
     * 构造方法
     *
     * @param urlAddress          urlAddress
     * @param socketSpeedResponse socketSpeedResponse
     * @param socketSpeedListener socketSpeedListener
     */
    public SocketSpeedThread(String urlAddress, SocketSpeedResponse socketSpeedResponse, SocketSpeedListener socketSpeedListener) {
        // The caller's response object is filled in place, and its urlAddress is overwritten with
        // the address actually tested.
        String siteOffQueueValue = SpeedHelper
                .getSiteOffQueueValue(urlAddress);
        this.mUrlAddress = !TextUtils.isEmpty(siteOffQueueValue) ? siteOffQueueValue
                : urlAddress;
        this.mSocketSpeedListener = socketSpeedListener;
        this.mSocketSpeedResponse = socketSpeedResponse;
        this.mSocketSpeedResponse.urlAddress = this.mUrlAddress;
        speedTime = ConfigManager.getInstance().getSocketAddressBean().getSpeedTime();
    }

    @Override
    public void run() {
        OutputStream outputStream = null;
        InputStream inputStream = null;
        Socket socket = null;

        try {
            String hostStr = FormatUtil.formatUrlToHost(mUrlAddress);
            int port = FormatUtil.formatUrlToPort(mUrlAddress);

            socket = new Socket();
            // Without a read timeout a silent server would block read forever; a timeout raises an
            // IOException and ends in netExceptionUrl.
            socket.setSoTimeout(speedTime);

            // Taken before connect, so spentMillis covers the TCP handshake, the send, any
            // non-reply frames and the reply itself.
            long startTime = System.currentTimeMillis();
            socket.connect(new InetSocketAddress(hostStr, port), speedTime);
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
            SpeedPacket speedPacket = new SpeedPacket();
            speedPacket.sendPacket(outputStream);
            SpeedPacketHandler speedHandler = new SpeedPacketHandler(
                    inputStream, mUrlAddress);

            // Each pass checks the type of the last parsed frame: a speed reply finishes the test,
            // anything else has its header and body read before the handler is asked whether to
            // keep going.
            do {
                // 判断是否是请求返回的数据
                int siteMsgType = speedHandler.returnSiteMsgType();
                if (siteMsgType == SpeedPacket.MSG_TYPE_SPEED_REPLY) {
                    long endTime = System.currentTimeMillis();
                    long val = endTime - startTime;
                    String route = FormatUtil.formatUrlToNoStationSelectFlag(mUrlAddress);
                    // Only a route flag of exactly "0" excludes the address from station
                    // selection; any other value, including null, counts as joining.
                    mSocketSpeedResponse.isJoinStationSelect = !"0".equals(route);
                    mSocketSpeedResponse.spentMillis = val;
                    mSocketSpeedResponse.SLBRatio = speedHandler
                            .returnSiteBodyStr();

                    //输出测试结果
                    mSocketSpeedListener.onSocketSpeedResponse(mSocketSpeedResponse);
                    //当前操作完成，终止循环
                    return;
                } else {
                    // A -1 means the stream closed before a full header or body arrived, which is
                    // reported as an invalid address rather than a network error.
                    if (handlerPacketHeader(inputStream, speedHandler) == -1) {
                        invalidUrl(new com.android.thinkive.framework.network.socket.SocketException("包头数据长度为-1", -100001));
                        return;
                    }

                    if (handlerPacketBody(inputStream, speedHandler) == -1) {
                        invalidUrl(new com.android.thinkive.framework.network.socket.SocketException("包头数据长度为-1", -100001));
                        return;
                    }
                }

            } while (speedHandler.returnSiteEnabled());

            // Reached when the handler stops the loop without a speed reply having arrived.
            invalidUrl(new com.android.thinkive.framework.network.socket.SocketException("包头数据长度为-1", -100001));
        } catch (SocketException ex) {
            // All three handlers do the same thing, so timeouts, refused or unresolved connections
            // and parse errors all end as network exceptions with 9999.
            ex.printStackTrace();
            netExceptionUrl(new com.android.thinkive.framework.network.socket.SocketException("网络异常", -100000));
        } catch (IOException ex) {
            ex.printStackTrace();
            netExceptionUrl(new com.android.thinkive.framework.network.socket.SocketException("网络异常", -100000));
        } catch (Exception ex) {
            ex.printStackTrace();
            netExceptionUrl(new com.android.thinkive.framework.network.socket.SocketException("网络异常", -100000));
        } finally {
            // Each close is tried separately and its failure ignored, so one failing close never
            // prevents the others.
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    // 可忽略
                }
            }

            if (null != outputStream) {
                try {
                    outputStream.close();
                } catch (IOException ex) {
                    // 可忽略
                }
            }

            if (null != socket) {
                try {
                    socket.close();
                } catch (IOException ex) {
                    // 可忽略
                }
            }
        }
    }

    /**
     * 处理包头
     *
     * @param inputStream
     * @param speedHandler
     * @return
     * @throws IOException
     */
    public int handlerPacketHeader(InputStream inputStream, IPacketHandler speedHandler) throws IOException {
        // Reads exactly returnHeaderLength bytes. The buffer is shrunk to the remaining count so a
        // read can never consume bytes of the body; e.g. a 16-byte header read as 10 then 6 bytes
        // uses a 6-byte buffer the second time.
        int readCount = 0;
        int bufferSize = speedHandler.returnHeaderLength();
        ByteBuffer byteBuffer = ByteBuffer.allocate(bufferSize);
        byte[] buffer = new byte[bufferSize];
        int amount = 0;

        do {
            readCount = inputStream.read(buffer);

            if (readCount == -1) {
                return -1;
            }
            // 数据处理的核心代码，一定不要写错，牵扯到把数组追加到ByteBuffer中
            byteBuffer.put(ArrayUtil.cutArray(buffer, 0, readCount));
            amount = amount + readCount;
            if (amount != bufferSize) {
                buffer = new byte[bufferSize - amount];
            }
        } while (amount != bufferSize);

        // 解析数据
        speedHandler.parseHeaderData(byteBuffer.array());
        // Returns the size of the last chunk, not the total; callers only compare it with -1.
        return readCount;
    }

    /**
     * 处理包体
     *
     * @param inputStream
     * @param speedHandler
     * @return
     * @throws Exception
     */
    public int handlerPacketBody(InputStream inputStream, IPacketHandler speedHandler) throws Exception {
        int readCount = 0;

        // The body length comes from the header parsed just before, so this must follow
        // handlerPacketHeader.
        int bufferSize = speedHandler.returnDataLength();

        if (bufferSize > 0) {
            // A length of more than 7 decimal digits (10,000,000 bytes or more, e.g. 12345678) is
            // rejected before allocating anything.
            int bodyLength = String.valueOf(bufferSize).length();
            if (bodyLength > 7) {
                Log.w("解析测速包体-mUrlAddress = " + mUrlAddress + "，因数据长度太长导致异常！");
                return -1;
            }

            byte[] buffer = new byte[bufferSize];
            ByteBuffer byteBuffer = ByteBuffer.allocate(bufferSize);
            int amount = 0;

            do {
                readCount = inputStream.read(buffer);
                if (readCount == -1) {
                    return -1;
                }
                // 数据处理的核心代码，一定不要写错，牵扯到把数组追加到ByteBuffer中
                byteBuffer.put(ArrayUtil.cutArray(buffer, 0, readCount));
                amount = amount + readCount;
                if (amount != bufferSize) {
                    buffer = new byte[bufferSize - amount];
                }
            } while (amount != bufferSize);
            ((Buffer) byteBuffer).flip();//从write模式转化为read模式
            //解析包体
            speedHandler.parseBodyData(byteBuffer, null);
            return readCount;
        }
        // A zero or negative length means no body; returning 0 lets the read loop continue.
        return 0;
    }

    /**
     * Only spentMillis is changed here; isJoinStationSelect, SLBRatio and priority keep whatever
     * the response already held.
     */
    private void invalidUrl(Exception ex) {
        mSocketSpeedResponse.spentMillis = INVALID_URL_SPEED_MILLIS;
        Log.w(String.format(
                "socket测速，测速地址：%s失败！原因是：%s",
                mUrlAddress, ex.getMessage()));

        // 输出测试结果
        mSocketSpeedListener.onSocketSpeedResponse(mSocketSpeedResponse);
    }

    private void netExceptionUrl(Exception ex) {
        mSocketSpeedResponse.spentMillis = NETWORK_EXCEPTION_URL_SPEED_MILLIS;
        Log.w(String.format(
                "socket测速，测速地址：%s失败！原因是：%s",
                mUrlAddress, ex.getMessage()));

        // 输出测试结果
        mSocketSpeedListener.onSocketSpeedResponse(mSocketSpeedResponse);
    }

    /**
     * socket测速返回回调
     */
    public interface SocketSpeedListener {
        /**
         * Invoked from run, so it executes on the speed-test thread rather than on the UI thread.
         */
        void onSocketSpeedResponse(SocketSpeedResponse speedResponse);
    }

    /**
     * socket测速回复
     */
    public static class SocketSpeedResponse {
        /**
         * 服务器地址
         */
        public String urlAddress;
        /**
         * 是否参与站点选择
         */
        public boolean isJoinStationSelect;
        /**
         * 服务器SLBRatio值，主要用于服务器优先级计算
         */
        public String SLBRatio;
        /**
         * 测速花费的时间
         */
        public long spentMillis;
        /**
         * 优先级值
         */
        public long priority;

        @Override
        public String toString() {
            return "{" +
                    "urlAddress='" + urlAddress + '\'' +
                    ", SLBRatio=" + SLBRatio + '\'' +
                    ", spentMillis=" + spentMillis + "\'" +
                    ", priority=" + priority +
                    ", isJoinStationSelect=" + isJoinStationSelect + "\'" +
                    '}';
        }
    }
}

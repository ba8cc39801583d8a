/*
 * Completes the random-number handshake on a socket connection. A 12-byte header gives the body
 * length. The body is then decrypted with the client key and compared with the random string the
 * client generated. parseHeaderData must run before parseBodyData, because the body read depends
 * on the dataLen that the header sets. On a match, the ConnectManager moves to a
 * ConnectSuccessState, is marked authenticated, listeners are notified through a posted task, and
 * the success state's request is started. A mismatch or a bad length throws an Exception.
 */
package com.android.thinkive.framework.network.packet.handler;

import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.network.NetWorkService;
import com.android.thinkive.framework.network.socket.ConnectManager;
import com.android.thinkive.framework.network.socket.SocketRequestBean;
import com.android.thinkive.framework.network.socket.SocketType;
import com.android.thinkive.framework.network.socket.state.ConnectSuccessState;
import com.android.thinkive.framework.util.AESUtil;
import com.android.thinkive.framework.util.ArrayUtil;
import com.android.thinkive.framework.util.ByteUtil;
import com.android.thinkive.framework.util.SM4Util;

import java.nio.ByteBuffer;

/**
 * @describe: 随机数校验Handler
 */

public class VerifyRandNumPacketHandler implements IPacketHandler {

    /**
     * Plain-text random string that the decrypted body must equal after trimming.
     */
    String mClientRandNum; //客户端随机数
    /**
     * Key string used for decryption; its getBytes() form is the AES key, and some socket types
     * store it on the ConnectManager after success.
     */
    String mEncryptKey;    //客户端加密密钥
    int dataLen;           //包体长度
    int origDataLen;       //解压长度
    /**
     * "3" selects SM4 ECB; "2" or any other value selects AES without padding.
     */
    String mVerifyMode;    //校验随机数模式
    ConnectManager connectManager;

    public VerifyRandNumPacketHandler(ConnectManager connectManager, String clientRandNum, String ecryptKey) {
        super();
        this.mClientRandNum = clientRandNum;
        this.mEncryptKey = ecryptKey;
        this.connectManager = connectManager;
        this.mVerifyMode = connectManager.getVityifyMode();
        // A null or empty mode from the ConnectManager falls back to "2", so a missing setting
        // still decrypts with AES.
        if(TextUtils.isEmpty(mVerifyMode)){
            this.mVerifyMode = "2"; //默认AES模式
        }
    }

    @Override
    public int returnHeaderLength() {
        return 12;
    }

    @Override
    public int returnDataLength() {
        return dataLen;
    }

    @Override
    public void parseHeaderData(byte[] headerBytes) {
        // The header bytes between offsets 4 and 8 hold the decompressed length, read as an int by
        // ByteUtil.
        byte[] origDataLenBytes = ArrayUtil.cutArray(headerBytes, 4, 8);
        origDataLen = ByteUtil.bytesToInt(origDataLenBytes);

        // Bytes between offsets 8 and 12 hold the body length that returnDataLength reports and
        // parseBodyData reads.
        byte[] dataLenBytes = ArrayUtil.cutArray(headerBytes, 8, 12);
        dataLen = ByteUtil.bytesToInt(dataLenBytes);
    }

    @Override
    public void parseBodyData(ByteBuffer contentBuffer, SocketRequestBean socketRequestBean) throws Exception {
        // Rejects a negative length or one larger than what remains in the buffer. For example,
        // dataLen 32 with 20 bytes remaining throws before any read, so the get below cannot
        // underflow.
        if (dataLen < 0 || dataLen > contentBuffer.remaining()) {
            throw new Exception("随机数校验失败!");
        }
        byte[] contentBytes = new byte[dataLen];
        // Advances the buffer position by exactly dataLen bytes.
        contentBuffer.get(contentBytes);
        //使用客户端密钥解密
        byte[] verifyData;
        switch (mVerifyMode){
            case "2":
                verifyData = AESUtil.decryptWithNoPadding(contentBytes, mEncryptKey.getBytes());
                break;
            case "3":
                verifyData = SM4Util.builder(mEncryptKey).decryptData_ECB_Bytes(contentBytes);
                break;
            default:
                verifyData = AESUtil.decryptWithNoPadding(contentBytes, mEncryptKey.getBytes());
                break;
        }
        // trim() drops leading and trailing characters at or below U+0020, such as NUL or space
        // fill in the decrypted block, before the exact comparison.
        String clientRand = new String(verifyData, "utf-8").trim();
        if (mClientRandNum.equals(clientRand)) {
            ConnectSuccessState connectSuccessState = new ConnectSuccessState(connectManager);
            connectManager.setState(connectSuccessState);
            // Setting the authed flag ends the loop in ReconnectionThread, which runs only while
            // isAuthed() is false.
            connectManager.setIsAuthed(true);

            notifyObservers();
            //以下socket类型需要将密钥设置到ConnectManager
            if (SocketType.TK_SOCKET == connectManager.getSocketType() ||
                    SocketType.A_2 == connectManager.getSocketType() ||
                    SocketType.BF_2 == connectManager.getSocketType() ||
                    SocketType.BF_3 == connectManager.getSocketType() ||
                    SocketType.HK_2 == connectManager.getSocketType()||
                    SocketType.T_TRADE == connectManager.getSocketType()) {
                // Only these six socket types keep the session key on the ConnectManager; other
                // types leave it as it was.
                connectManager.setEncryptKey(mEncryptKey);
            }
            // Runs after the state, auth flag and key are set, so anything request does already
            // finds them on the ConnectManager.
            connectSuccessState.request(connectManager);
        } else {
            // A mismatch leaves the state and auth flag untouched and reports the same message as
            // a bad length.
            throw new Exception("随机数校验失败!");
        }
    }

    /**
     * Posts the callbacks to the handler from JalvirexInitializer instead of running them on the
     * calling thread. Each registered listener gets the manager's url name and address, and null
     * entries in the observer map are skipped.
     */
    private void notifyObservers() {
        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                //回调消息
                for (NetWorkService.SocketConnectListener socketConnectListener : NetWorkService.getInstance()
                        .getSocketConnectObservers().values()) {
                    if (socketConnectListener != null) {
                        socketConnectListener.onConnectSuccess(connectManager.getUrlName(), connectManager.getAddress());
                    }
                }
            }
        });
    }
}

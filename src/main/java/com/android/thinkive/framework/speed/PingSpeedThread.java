/*
 * Tests whether an address's host is reachable by running the system ping command once and waiting
 * for it to end. Output is drained before waitFor. The output and the exit code then decide
 * whether onSpeedSuccess or onSpeedFailed is called, and I/O errors or an interruption also report
 * failure. The child process is destroyed in the finally block on every path.
 */
package com.android.thinkive.framework.speed;

import android.text.TextUtils;

import com.android.thinkive.framework.util.FormatUtil;
import com.android.thinkive.framework.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 使用 ping 命令进行测速的线程
 */
class PingSpeedThread extends BaseSpeedThread {
    /**
     * Sends one echo request (-c 1) and stops after at most two seconds (-w 2); the host is
     * appended after it.
     */
    private static final String PING_COMMAND = "ping -c 1 -w 2 ";

    PingSpeedThread(String mAddress, IOnHttpSpeedThreadResponse iOnHttpSpeedThreadResponse, IOnHttpSpeedThreadFailedResponse iOnHttpSpeedThreadFailedResponse) {
        super(mAddress, iOnHttpSpeedThreadResponse, iOnHttpSpeedThreadFailedResponse);
    }

    @Override
    public void run() {
        super.run();
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        Process process = null;
        try {
            String serverAddr = FormatUtil.formatUrlToHost(mAddress);
            Log.d("start ping serverAddr  = " + serverAddr);
            // exec(String) splits the command on whitespace, so the doubled space adds no empty
            // argument.
            process = Runtime.getRuntime().exec(PING_COMMAND + " " + serverAddr);
            inputStream = process.getInputStream();
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String readLine;
            StringBuffer sb = new StringBuffer();
            // Reading all output before waitFor keeps ping from blocking on a full output pipe.
            while ((readLine = bufferedReader.readLine()) != null) {
                sb.append(readLine);
            }
            int exitValue = process.waitFor();
            synchronized (this) {
                Log.i("ping response  = " + sb);
                // Success means ping printed something and exited with 0, which ping only does
                // when the host replied.
                if (TextUtils.isEmpty(sb) || exitValue != 0) {
                    onSpeedFailed();
                } else {
                    onSpeedSuccess();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            onSpeedFailed();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that waitFor cleared when it threw, so code further up
            // the stack can still see it.
            Thread.currentThread().interrupt();
            onSpeedFailed();
        } finally {
            // destroy ends the process if it is still running, for example after an interrupted
            // wait.
            if (process != null) {
                process.destroy();
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
}

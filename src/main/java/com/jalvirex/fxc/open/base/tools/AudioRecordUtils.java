package com.jalvirex.fxc.open.base.tools;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/** Whether the microphone can record: 0 ok, 1 no permission (cannot start), 2 in use (reads nothing). */
public class AudioRecordUtils {

    public static final int STATE_OK = 0;
    public static final int STATE_NO_PERMISSION = 1;
    public static final int STATE_BUSY = 2;

    public static int getRecordState() {
        int bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize <= 0) {
            bufferSize = 4096;
        }
        AudioRecord record = null;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            record.startRecording();
            if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                return STATE_NO_PERMISSION;
            }
            short[] buffer = new short[bufferSize];
            int read = record.read(buffer, 0, buffer.length);
            return read <= 0 ? STATE_BUSY : STATE_OK;
        } catch (Exception e) {
            return STATE_NO_PERMISSION;
        } finally {
            if (record != null) {
                try {
                    record.stop();
                } catch (Exception ignored) {
                }
                record.release();
            }
        }
    }
}

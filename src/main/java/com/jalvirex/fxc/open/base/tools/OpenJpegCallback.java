package com.jalvirex.fxc.open.base.tools;

import android.hardware.Camera;

/** The JPEG of a picture taken by OpenPhotoView. */
public interface OpenJpegCallback {
    void onMyJpegCallback(byte[] data, Camera camera);
}

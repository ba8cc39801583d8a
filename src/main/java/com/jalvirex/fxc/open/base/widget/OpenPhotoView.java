/*
 * Wraps the Camera API in a SurfaceView. open picks a camera by facing, opens it turned 90 degrees
 * and starts the preview only once the surface exists; takePicture hands the JPEG bytes to the
 * registered OpenJpegCallback. mSurfaceReady is shared between the surface callbacks and open: a
 * camera opened before its surface waits for surfaceCreated, and a surface created with no camera
 * opens the chosen one itself. close stops and releases the camera, while losing the surface only
 * stops the preview and keeps the camera held.
 */
package com.jalvirex.fxc.open.base.widget;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jalvirex.fxc.open.base.tools.OpenJpegCallback;

import java.io.IOException;

/** Camera preview of the capture screens: opens the front or back camera (its own once its surface is made), takes a JPEG. */
public class OpenPhotoView extends SurfaceView implements SurfaceHolder.Callback {

    public static final int FRONT_CAMERA = Camera.CameraInfo.CAMERA_FACING_FRONT;
    public static final int BEHIND_CAMERA = Camera.CameraInfo.CAMERA_FACING_BACK;

    /**
     * Null while no camera is held: before open, after close, or when opening threw.
     */
    private Camera mCamera;
    /**
     * Facing used by open() with no argument; open(int) also stores its argument here.
     */
    private int mCameraOrientation = BEHIND_CAMERA;
    private OpenJpegCallback mJpegCallback;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed; open starts the preview only while it
     * is true.
     */
    private boolean mSurfaceReady;

    public OpenPhotoView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public OpenPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /** Which camera open() uses when none is named. */
    public void setCamera_Orientation(int cameraOrientation) {
        mCameraOrientation = cameraOrientation;
    }

    public void setMyJpegCallback(OpenJpegCallback callback) {
        mJpegCallback = callback;
    }

    public void open() {
        open(mCameraOrientation);
    }

    /** Opens the camera facing that way (the first camera if none faces it). */
    public void open(int facing) {
        // Releases any held camera first, so reopening with another facing never holds two.
        close();
        mCameraOrientation = facing;
        // Stays 0 when no camera matches; e.g. a device with only a back camera asked for the
        // front one opens camera 0.
        int id = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                id = i;
                break;
            }
        }
        // Camera.open throws a RuntimeException when the camera cannot be opened; mCamera is then
        // left null, so the other methods return early.
        try {
            mCamera = Camera.open(id);
            mCamera.setDisplayOrientation(90);
            if (mSurfaceReady) {
                startPreView();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            mCamera = null;
        }
    }

    public void startPreView() {
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(getHolder());
            mCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void takePicture() {
        if (mCamera == null) {
            return;
        }
        // Only the JPEG callback is given, with no shutter or raw callback. The Camera API stops
        // the preview after the picture, so startPreView must be called again to keep previewing.
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                if (mJpegCallback != null) {
                    mJpegCallback.onMyJpegCallback(data, camera);
                }
            }
        });
    }

    public void close() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        // the screens that open no camera until they come back (head shot, face) get theirs here
        if (mCamera == null) {
            open();
        } else {
            startPreView();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera stays open; surfaceCreated restarts its preview when the surface comes back.
        mSurfaceReady = false;
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }
}

package com.android.dazhihui.run;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Stand-in for the device's camera, recorder and position (custom Robolectric shadows, for the start runner and the
 * capture tests; not part of the app): Robolectric's Camera hands the JPEG callback an empty array and its MediaRecorder
 * writes nothing. Here a picture taken is a plain grey JPEG at the camera's picture size, and a recording stopped
 * leaves a short clip (an MP4 'ftyp' box and an 'mdat' of its first frame) at the recorder's output file, whose
 * first frame MediaMetadataRetriever gives (ShadowMediaMetadataRetriever.addFrame, at the 1 µs the app asks); as on a
 * device, prepare() opens the output file and fails (FileNotFoundException) when its folder is missing.
 * install() gives the device its back (0) and front (1) camera; surfaces() plays the surfaces of the shown
 * SurfaceViews, whose holders Robolectric never calls back; location() gives the device a position (Robolectric's
 * LocationManager has no fix until one is set).
 */
public final class DeviceCapture {

    private static final Set<SurfaceView> LIVE = Collections.newSetFromMap(new WeakHashMap<SurfaceView, Boolean>());

    private DeviceCapture() {
    }

    /** The device's cameras: a back one (id 0) and a front one (id 1). */
    public static void install() {
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            info.orientation = 90;
            ShadowCamera.addCameraInfo(facing, info);
        }
    }

    /** The device's position: its GPS provider enabled, with a fix at that latitude and longitude taken now. */
    public static void location(double lat, double lon) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager device = Shadow.extract(lm);
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        device.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /**
     * The surfaces of the windows' SurfaceViews as the device makes them: created and sized when a view is shown,
     * destroyed when it is no longer shown (hidden, or its screen left).
     */
    public static void surfaces(List<View> roots) {
        Set<SurfaceView> shown = new HashSet<>();
        for (View root : roots) {
            collect(root, shown);
        }
        for (SurfaceView v : new ArrayList<>(LIVE)) {
            if (!shown.contains(v)) {
                LIVE.remove(v);
                for (SurfaceHolder.Callback c : callbacks(v)) {
                    c.surfaceDestroyed(v.getHolder());
                }
            }
        }
        for (SurfaceView v : shown) {
            if (LIVE.add(v)) {
                for (SurfaceHolder.Callback c : callbacks(v)) {
                    c.surfaceCreated(v.getHolder());
                }
                ((ShadowSurfaceView) Shadow.extract(v)).getFakeSurfaceHolder()
                        .emitSurfaceChanged(PixelFormat.RGBA_8888, v.getWidth(), v.getHeight());
            }
        }
    }

    private static List<SurfaceHolder.Callback> callbacks(SurfaceView v) {
        return new ArrayList<>(((ShadowSurfaceView) Shadow.extract(v)).getFakeSurfaceHolder().getCallbacks());
    }

    private static void collect(View v, Set<SurfaceView> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof SurfaceView) {
            out.add((SurfaceView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** A plain grey picture as JPEG bytes. */
    static byte[] jpeg(Bitmap plain) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        plain.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Throws a checked exception from a shadow method whose signature declares none (prepare's IOException). */
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> void raise(Throwable e) throws E {
        throw (E) e;
    }

    static Bitmap plain(int width, int height) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.rgb(0x90, 0x90, 0x90));
        return bmp;
    }

    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        @RealObject
        private Camera camera;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback jpeg) {
            if (shutter != null) {
                shutter.onShutter();
            }
            if (raw != null) {
                raw.onPictureTaken(null, camera);
            }
            if (jpeg != null) {
                Camera.Size size = camera.getParameters().getPictureSize();
                jpeg.onPictureTaken(jpeg(plain(size.width, size.height)), camera);
            }
        }
    }

    @Implements(MediaRecorder.class)
    public static class DeviceRecorder extends ShadowMediaRecorder {

        /** As the device's prepare(): the output file is opened first (FileNotFoundException in a missing folder). */
        @Implementation
        @Override
        protected void prepare() {
            if (getOutputPath() != null) {
                try {
                    new RandomAccessFile(getOutputPath(), "rw").close();
                } catch (IOException e) {
                    DeviceCapture.<RuntimeException>raise(e);
                }
            }
            super.prepare();
        }

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            if (getOutputPath() == null) {
                return;
            }
            Bitmap first = plain(Math.max(1, getVideoWidth()), Math.max(1, getVideoHeight()));
            byte[] frame = jpeg(first);
            try (OutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(new byte[]{0, 0, 0, 16, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0});
                int size = 8 + frame.length;
                out.write(new byte[]{(byte) (size >>> 24), (byte) (size >>> 16), (byte) (size >>> 8), (byte) size,
                        'm', 'd', 'a', 't'});
                out.write(frame);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            ShadowMediaMetadataRetriever.addFrame(getOutputPath(), 1, first);
        }
    }
}

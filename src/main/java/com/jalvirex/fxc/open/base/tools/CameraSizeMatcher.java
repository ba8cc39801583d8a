/*
 * Picks camera preview and picture sizes that match the screen's shape. Each finder copies the
 * camera's supported sizes and sorts them largest pixel count first. It then drops sizes whose
 * width-to-height ratio, with the shorter side taken as width, differs from the screen's
 * width/height ratio by more than 0.15. The preview finder also drops sizes under 480x320 pixels,
 * and it returns a size equal to the screen dimensions as soon as it meets one. Otherwise both
 * return the largest remaining size, or the camera's current size when none remain.
 */
package com.jalvirex.fxc.open.base.tools;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 *
 * 该类用于处理拍照Camera 尺寸问题
 *
 */
@SuppressWarnings("deprecation")
public class CameraSizeMatcher {

  /**
   * Only used to reach App for the screen width and height.
   */
  private Context mContext;

  public CameraSizeMatcher(Context context){
    mContext = context;
  }
  private static final String TAG = "CameraSizeMatcher";
  public static int FRONT_CAMERA = 1;  //前置摄像机
  public static int BEHIND_CAMERA = 0; //后置摄像机


  /**
   * Largest allowed absolute gap between ratios: with a 1080x1920 screen (0.5625), a 1280x720 size
   * flips to 720/1280 = 0.5625 and stays, while 640x480 flips to 0.75, a gap of 0.1875, and is
   * dropped.
   */
  private static final double MAX_ASPECT_DISTORTION = 0.15;
  /**
   * 153600 pixels; only the preview search applies this floor.
   */
  private static final int MIN_PREVIEW_PIXELS = 480 * 320; // normal screen

  /**
   * 寻找最佳预览尺寸
   *
   */
  public Size findBestPreviewResolution(Camera mCamera, int cameraId) {
    Camera.Parameters cameraParameters = mCamera.getParameters();
    Size defaultSize = cameraParameters.getPreviewSize();

    List<Size> supportedSizes = cameraParameters.getSupportedPreviewSizes();
    // With no supported list there is nothing to filter, so the size already set on the parameters
    // is returned.
    if (supportedSizes == null) {
      return defaultSize;
    }
    List<Size> sortedSizes = new ArrayList<Size>(supportedSizes);
    // Orders by width*height, largest first; sizes with equal area keep the camera's order because
    // Collections.sort is stable.
    Collections.sort(sortedSizes, new Comparator<Size>() {
      @Override
      public int compare(Size a, Size b) {
        int aPixels = a.height * a.width;
        int bPixels = b.height * b.width;
        if (bPixels < aPixels) {
          return -1;
        }
        if (bPixels > aPixels) {
          return 1;
        }
        return 0;
      }
    });

    // Print out supported resolutions
    StringBuilder sb = new StringBuilder();
    for (Size supportedSize : sortedSizes) {
      sb.append(supportedSize.width).append('x').append(supportedSize.height).append(' ');
    }
    Log.v(TAG, "Supported preview resolutions: " + sb);

    String render_width = "" + App.getApp(mContext).getScreenWidth();
    String render_height = "" + App.getApp(mContext).getScreenHeight();
    MyLogger.e("asos", "findBestPreviewResolution screen:width = "+render_width+"height = " + render_height);

    // For a portrait screen this is below 1, which matches the flipped candidate ratio, since that
    // ratio is never above 1.
    double screenAspectRatio = (double) App.getApp(mContext).getScreenWidth() / (double) App.getApp(mContext).getScreenHeight();

    // Remove sizes that are unsuitable
    Iterator<Size> it = sortedSizes.iterator();
    while (it.hasNext()) {
      Size supportedSize = it.next();
      int realWidth = supportedSize.width;
      int realHeight = supportedSize.height;
      if (realWidth * realHeight < MIN_PREVIEW_PIXELS) {
        it.remove();
        continue;
      }
      // For every camera a wider-than-tall size is flipped, so the longer side counts as height.
      boolean isCandidatePortrait = realWidth > realHeight;

      int maybeFlippedWidth = isCandidatePortrait ? realHeight : realWidth;
      int maybeFlippedHeight = isCandidatePortrait ? realWidth : realHeight;
      double aspectRatio = (double) maybeFlippedWidth / (double) maybeFlippedHeight;
      double distortion = Math.abs(aspectRatio - screenAspectRatio);
      if (distortion > MAX_ASPECT_DISTORTION) {
        it.remove();
        continue;
      }

      // An exact screen match wins over larger sizes that passed the filters earlier in the loop,
      // and the sizes after it are not examined.
      if (maybeFlippedWidth == App.getApp(mContext).getScreenWidth() && maybeFlippedHeight == App.getApp(mContext).getScreenHeight()) {
        return supportedSize;
      }     
    }

    // Removal keeps the descending order, so index 0 is the largest size that passed both filters.
    if (!sortedSizes.isEmpty()) {
      return sortedSizes.get(0);
    } else {
      return defaultSize;
    }
  }

  /**
   * 寻找最合放的拍照尺寸
   */
  public Camera.Size findBestPictureResolution(Camera mCamera, int cameraId) {
    Camera.Parameters cameraParameters = mCamera.getParameters();
    //获取系统支持的分辨率
    List<Camera.Size> supportedSizes = cameraParameters.getSupportedPictureSizes();
    StringBuilder sb = new StringBuilder();
    for (Camera.Size supportedSize: supportedSizes) {
      sb.append(supportedSize.width).append('x').append(supportedSize.height).append(" ");
    }
    Log.d(TAG, "Supported picture resolutions: " + sb);

    // Current picture size, returned when no supported size passes the ratio check.
    Size defaultSize = cameraParameters.getPictureSize();
    Log.d(TAG, "default picture resolution " + defaultSize.width + "x" + defaultSize.height);


    List<Size> sortedSizes = new ArrayList<Size>(supportedSizes);
    Collections.sort(sortedSizes, new Comparator<Size>() {
      @Override
      public int compare(Size a, Size b) {
        int aPixels = a.height * a.width;
        int bPixels = b.height * b.width;
        if (bPixels < aPixels) {
          return -1;
        }
        if (bPixels > aPixels) {
          return 1;
        }
        return 0;
      }
    });

    String render_width = "" + App.getApp(mContext).getScreenWidth();
    String render_height = "" + App.getApp(mContext).getScreenHeight();
    MyLogger.e("findBestPictureResolution screen:width = "+render_width+"height = " + render_height);

    double screenAspectRatio = (double) App.getApp(mContext).getScreenWidth() / (double) App.getApp(mContext).getScreenHeight();

    // Remove sizes that are unsuitable
    Iterator<Size> it = sortedSizes.iterator();
    while (it.hasNext()) {
      Size supportedSize = it.next();
      int realWidth = supportedSize.width;
      int realHeight = supportedSize.height;

      // Unlike the preview search there is no minimum pixel count and no exact-screen match here,
      // so the result is simply the largest size with a close enough ratio.
      boolean isCandidatePortrait = realWidth > realHeight;

      int maybeFlippedWidth = isCandidatePortrait ? realHeight : realWidth;
      int maybeFlippedHeight = isCandidatePortrait ? realWidth : realHeight;
      double aspectRatio = (double) maybeFlippedWidth / (double) maybeFlippedHeight;
      double distortion = Math.abs(aspectRatio - screenAspectRatio);
      if (distortion > MAX_ASPECT_DISTORTION) {
        it.remove();
        continue;
      }
    }

    if (!sortedSizes.isEmpty()) {
      return sortedSizes.get(0);
    } else {
      return defaultSize;
    }
  }
}

/*
 * Base camera controller that connects a GL surface view to a renderer, whose launch callback
 * passes the preview texture back to the subclass, and that picks recording and preview sizes from
 * the current CameraProperties. The constructor installs the renderer. initUI then creates the UI
 * Handler, reads the display and loads the first working size. setupPreviewAspectRatio later
 * combines that size with requiredSizes. Subclasses do the device work of opening, previewing and
 * releasing the camera through the abstract methods, while pause, resume and destroy go to the
 * renderer.
 */
package com.ats.glcameramix.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;

import com.ats.glcameramix.gles.CameraLaunchCallback;
import com.ats.glcameramix.gles.GLSurfaceViewRenderer;
import com.ats.glcameramix.gles.watermark.WatermarkRenderer;
import com.ats.glcameramix.utils.Size;
import com.ats.glcameramix.utils.Utils;
import com.ats.glcameramix.widget.AspectRatioGlSurfaceView;
import com.ats.glcameramix.widget.AspectRatioRelativeLayout;
import com.ats.voicy.NewVideoRecordActivity;
import com.ats.voicy.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class AbstractCamera {
  private static final String LOG_TAG = AbstractCamera.class.getSimpleName();

  private static final int BITRATE_480P = 1000000;
  private static final int BITRATE_720P = 6000000;
  private static final int BITRATE_1080P = 10000000;
  private static final int BITRATE_DEFAULT = 400000;
  /**
   * Static, so every instance shares the selected camera index. switchCamera copies it into the
   * properties, and isFrontCamera treats 1 as the front camera.
   */
  public static int currentCamID = 0;
  boolean isAutoFocus;
  OnFlashChangedListener onFlashChangedlistener;
  Size workingSize, newSize;
  int previewH, previewW;
  public int screenWidth, screenHeight;


  protected Context context;
  final CameraProperties currentCameraProperties;
  Handler uiHandler; // UI thread handler

  private AspectRatioRelativeLayout mainContainer;



  AspectRatioGlSurfaceView glSurfaceView;

  int screenRotationDegrees;

  GLSurfaceViewRenderer renderer;
  private WatermarkRenderer watermarkRenderer;


  private int frameRate = 30;
  private int videoHeight = 0;
  private int videoWidth = 0;
  boolean isRotated = false;

  public boolean isFlashActive = false;

  /**
   * Candidate sizes read by setupPreviewAspectRatio. This class never assigns it, so it must be
   * filled and non-empty before that call, or the preview size search throws.
   */
  List<Size> requiredSizes = null;

  public ArrayList<Rect> controlAreaLimits;

  public AbstractCamera(Context context, AspectRatioGlSurfaceView glSurfaceView, CameraProperties currentCameraProperties, GLSurfaceView.Renderer[] decoratorRenderers) {
    this.context = context;
    this.currentCameraProperties = currentCameraProperties;
    if (this.glSurfaceView == null) {
      this.glSurfaceView = glSurfaceView;
      // Requests an OpenGL ES 2.0 context, which GLSurfaceView requires before setRenderer is
      // called.
      this.glSurfaceView.setEGLContextClientVersion(2);
      renderer = new GLSurfaceViewRenderer(new CameraLaunchCallback() {
        private static final int ATTEMPT = 3;

        @Override
        public void setPreviewTexture(SurfaceTexture st) {
          // Tries up to three times and waits one second after each OldCameraException. After the
          // third failure it returns without a texture set and without rethrowing.
          for (int i = 0; i < ATTEMPT; i++) {
            try {
              AbstractCamera.this.setPreviewTexture(st);
            } catch (OldCamera.OldCameraException e) {
              waiting(1000);
              continue;
            }
            return;
          }
        }

        private void waiting(long millis) {
          // wait needs the monitor of the object it is called on, here the anonymous callback, so
          // that lock is taken first.
          synchronized (this) {
            try {
              this.wait(millis);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }
        }

        @Override
        public void startPreview() {
          AbstractCamera.this.startPreview();
        }
      }, this.glSurfaceView);
      // The context must be a NewVideoRecordActivity, which receives aspect ratio changes; any
      // other context throws ClassCastException here.
      renderer.setOnAspectRatioChangedCallback((NewVideoRecordActivity) this.context);
      renderer.setDecoratorRenderers(decoratorRenderers);
      this.glSurfaceView.setRenderer(renderer);
      // Frames are drawn only when a render is requested, not continuously.
      this.glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }
  }

  public abstract int getZoomValue();

  public abstract int getBrightnessValue();

  protected abstract void setBrightnessValue(int value);

  public abstract void setWhiteBalanceModeValue(int value);

  public abstract Size getFrameResolution(int width);

  final void initUI() {
    final DisplayMetrics dm = new DisplayMetrics();
    // Requires the context to be an Activity whose layout holds an AspectRatioRelativeLayout with
    // id main_container.
    final Display display = ((Activity) this.context).getWindowManager().getDefaultDisplay();
    display.getMetrics(dm);
    screenWidth = dm.widthPixels;
    screenHeight = dm.heightPixels;
    screenRotationDegrees = Utils.displayRotationToDegrees(display.getRotation());
    // Handler() binds to the Looper of the calling thread, so initUI must run on a thread that has
    // one.
    uiHandler = new Handler();
    mainContainer = (AspectRatioRelativeLayout) (((NewVideoRecordActivity) context).findViewById(R.id.main_container));
    mainContainer.setCameraController(this);
    updateCamProperties();
  }

  /**
   * Reads the working size of the current camera properties
   */
  protected void updateCamProperties() {
    isFlashActive = false;
    // Throws if the working size list is empty. CameraProperties orders that list tallest first,
    // so index 0 is the largest supported required size, e.g. 1920x1080 when the device offers
    // both 1920x1080 and 1280x720.
    workingSize = this.currentCameraProperties.getWorkingSizes().get(0);
    this.videoHeight = workingSize.getHeight();
    this.videoWidth = workingSize.getWidth();
  }

  public abstract void reflectCamera();

  public abstract void setPreviewTexture(SurfaceTexture st);

  public abstract boolean toggleAutoFocus();

  public void onCamPause() {
    renderer.onPause();
  }

  public void onCamResume() {
    renderer.onResume();
  }

  public void onCamDestroy() {
    if (renderer != null) {
      renderer.release();
    }
  }

  public int getFrameRate() {
    return frameRate;
  }

  public int getBitrate() {
    // The switch on the constant 2 always picks BITRATE_1080P, so this returns 10000000 whatever
    // the working size is.
    int bitrate = BITRATE_DEFAULT;
    // quality is fixed to the highest level
    switch (2) {
      case 0:
        bitrate = BITRATE_480P;
        break;
      case 1:
        bitrate = BITRATE_720P;
        break;
      case 2:
        bitrate = BITRATE_1080P;
        break;
    }
    return bitrate;
  }

  public String switchCamera() {
    // Only copies the shared currentCamID into the properties. The key built from the earlier ID
    // is unchanged, and no camera is reopened here.
    currentCameraProperties.setCameraID(currentCamID);
    return "";
  }

  public Size getSelectedSize() {
    return workingSize;
  }

  public void setControlAreaLimits(ArrayList<Rect> p_controlAreasLimit) {
    controlAreaLimits = p_controlAreasLimit;

  }

  public void setupPreviewAspectRatio() {
    // Width over height of the working size, e.g. 1920/1080 ≈ 1.778. A zero height gives infinity
    // or NaN rather than throwing.
    double ratio = (double) this.videoWidth / (double) this.videoHeight;
    newSize = getOptimalVideoPictureSize(requiredSizes, ratio);
    // Height is passed before width to match the h, w parameter order of getOptimalPreviewSize.
    Size optPrewSize = getOptimalPreviewSize(requiredSizes, this.videoHeight, this.videoWidth);
    previewW = optPrewSize.getWidth();
    previewH = optPrewSize.getHeight();
    Log.d(LOG_TAG, "setupPreview Aspect ratio h" + previewH);
  }

  boolean isPictureSizeSupported(Camera.Parameters parameters, Size workingSize) {
    List<Camera.Size> supportedPictureSizes = parameters.getSupportedPictureSizes();
    for (Camera.Size s : supportedPictureSizes) {
      Size size = new Size(s.width, s.height);
      // Matching relies on Size.equals against each supported picture size converted to a Size.
      if (workingSize.equals(size)) {
        return true;
      }
    } // end for
    return false;
  }


  /**
   * Returns the first size in list order whose width/height lies within 0.05 of the target, else
   * the closest ratio. With target 1.778, 1280x720 (1.778) matches and 1440x1080 (1.333) is
   * skipped. A null list returns null.
   */
  private Size getOptimalVideoPictureSize(List<Size> sizes, double targetRatio) {
    final double ASPECT_TOLERANCE = 0.05;
    if (sizes == null) return null;

    Size optimalSize = null;

    // Take the first size matching the aspect ratio
    for (Size size : sizes) {
      double ratio = (double) size.getWidth() / size.getHeight();
      if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
      optimalSize = size;
      break;
    }

    // No size matches the aspect ratio, take the closest one
    if (optimalSize == null) {
      optimalSize = getClosestSize(sizes, targetRatio);
    }
    return optimalSize;
  }

  private Size getClosestSize(List<Size> sizes, double targetRatio) {
    double minDiff = Double.MAX_VALUE;
    Size optimalSize = null;
    for (Size size : sizes) {
      double ratio = (double) size.getWidth() / size.getHeight();
      // Strict less-than keeps the earliest of several equally close sizes; an empty list returns
      // null.
      if (Math.abs(ratio - targetRatio) < minDiff) {
        optimalSize = size;
        minDiff = Math.abs(ratio - targetRatio);
      }
    }
    return optimalSize;
  }

  /**
   * Keeps only sizes whose height equals width*h/w in integer arithmetic and that are at least w x
   * h, then returns the smallest by area. With h=720, w=1280: 1920*720/1280 = 1080, so 1920x1080
   * matches and 640x360 is too small. If nothing matches, the first entry is returned, and an
   * empty list throws.
   */
  private Size getOptimalPreviewSize(List<Size> sizes, int h, int w) {
    List<Size> bigEnough = new ArrayList<>();
    for (Size size : sizes) {
      // exact aspect ratio match, no smaller than the video
      if (size.getHeight() == size.getWidth() * h / w && size.getWidth() >= w && size.getHeight() >= h) {
        bigEnough.add(size);
      }
    }
    if (bigEnough.size() > 0) {
      return Collections.min(bigEnough, new CompareSizesByArea());
    } else {
      return sizes.get(0);
    }
  }

  public abstract boolean checkCameraIsNull();

  public abstract void startPreview();

  public abstract void stopPreview();

  public abstract void release();

  public abstract void reOpenCamera();

  public int getVideoWidth() {
    return videoWidth;
  }

  public int getVideoHeight() {
    return videoHeight;
  }

  public void setRecordingSurface(Surface surface) {

  }

  public GLSurfaceViewRenderer getRenderer() {
    return renderer;
  }

  public CameraProperties getCurrentCameraProperties() {
    return currentCameraProperties;
  }

  public void setZoomCounter(int zoomCounter) {

  }

  public boolean isFrontCamera() {
    return currentCamID == 1;
  }

  /**
   * Uses the globally visible rectangle, so a partly hidden view reports only its visible part.
   */
  public Size getViewSize() {
    Rect rootRect = new Rect();
    glSurfaceView.getGlobalVisibleRect(rootRect);
    return new Size(rootRect.width(), rootRect.height());
  }

  /**
   * Width over height of the high-quality camcorder profile for the shared camera index.
   */
  private double getRatioForPreview() {
    CamcorderProfile profile = CamcorderProfile.get(currentCamID, CamcorderProfile.QUALITY_HIGH);
    return (double) profile.videoFrameWidth / (double) profile.videoFrameHeight;
  }


  /**
   * Orders sizes by pixel area. Each product is computed in long so it cannot overflow int, and
   * signum reduces the difference to -1, 0 or 1.
   */
  static class CompareSizesByArea implements Comparator<Size> {
    @Override
    public int compare(Size lhs, Size rhs) {
      return Long.signum((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
    }
  }

  public interface OnZoomAvailableChangedListener {
    void onZoomAvailableChanged(boolean isZoomAvailable);
  }

  public interface OnFlashChangedListener {
    void onFlashChanged(boolean isFlash);
  }

}

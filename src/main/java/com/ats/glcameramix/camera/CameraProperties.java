/*
 * Holds one camera's capabilities and derives the resolutions it will record at. The Builder
 * collects raw device data. build() copies that data into a new instance and filters the supported
 * video sizes against a fixed list of required sizes into workingSizes, ordered tallest first with
 * one entry per height. The public no-arg constructor skips that step, leaving workingSizes empty
 * and the other fields at defaults.
 */
package com.ats.glcameramix.camera;

import android.hardware.Camera;

import com.ats.glcameramix.utils.Size;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Specific Camera properties
 */
public class CameraProperties {
  public static final String PREFIX = "CAM";
  private static final String LOG_TAG = CameraProperties.class.getSimpleName();
  private int cameraID;
  private List<Size> workingSizes = new ArrayList<>();
  /**
   * The only resolutions that can become working sizes; a device size must equal one of these to
   * be kept.
   */
  Size[] requiredSizes = {
      new Size(640, 480),
      new Size(720, 480),
      new Size(1280, 720),
      new Size(1440, 1080),
      new Size(1920, 1080)
  };
  int requiredFPS = 30;
  /**
   * Camera unique id
   */
  private String key;
  /**
   * White balance settings
   */
  private List<String> supportedWhiteBalance;
  private List<Size> supportedVideoSizes;
  private int maxExposureCompensation;
  private int[] workingFps;
  /**
   * if flash available
   */
  private boolean isFlash;
  /**
   * if zoom available
   */
  private boolean isZoomAvailable;
  private float minFocusDistance;

  public CameraProperties() {
  }

  private CameraProperties(Builder builder) {
    cameraID = builder.cameraID;
    key = builder.key;
    supportedWhiteBalance = builder.supportedWhiteBalance;
    supportedVideoSizes = builder.supportedVideoSizes;
    maxExposureCompensation = builder.maxExposureCompensation;
    isFlash = builder.isFlash;
    isZoomAvailable = builder.isZoomAvailable;
    workingFps = builder.workingFps;
    minFocusDistance = builder.minFocusDistance;
  }

  public String getKey() {
    return key;
  }

  /**
   * Changes only the ID; the key the Builder built from the original ID stays as it was.
   */
  public void setCameraID(int cameraID) {
    this.cameraID = cameraID;
  }

  /**
   * Method to parse video-sizes and compare resolution with required Should be done after required
   * and actual sizes are already set
   */
  private void matchWithRequired() {
    parseWorkingPreviewSizes();
  }

  /**
   * Remove sizes which are not required
   */
  private void parseWorkingPreviewSizes() {
    ArrayList<Size> required = new ArrayList<>(Arrays.asList(requiredSizes));
    if (workingSizes != null)
      workingSizes.clear();
    int prevHeight = 0;
    // Sorts supportedVideoSizes in place by height and then width, both descending. A null list
    // throws here.
    Collections.sort(supportedVideoSizes, new Comparator<Size>() {
      @Override
      public int compare(Size lhs, Size rhs) {
        if (lhs.getHeight() > rhs.getHeight() || (lhs.getHeight() == rhs.getHeight() && lhs.getWidth() > rhs.getWidth()))
          return -1;
        return lhs.equals(rhs) ? 0 : 1;
      }
    });
    // Equal heights sit next to each other after sorting, so only the widest required size of each
    // height is kept. With supported 1920x1080, 1440x1080, 1280x720, 720x480 and 640x480, the
    // result is 1920x1080, 1280x720 and 720x480.
    for (int i = 0; i < supportedVideoSizes.size(); i++) {
      Size s = supportedVideoSizes.get(i);
      // Membership uses Size.equals against the required list.
      if (required.contains(s)) {

        if (s.getHeight() != prevHeight) {
          workingSizes.add(s);
        }
        // prevHeight advances only on required matches, so an unrequired size between two of the
        // same height does not break the one-per-height rule.
        prevHeight = s.getHeight();
      }
    }
  }

  /**
   * Returns the field's own list, so changes by callers alter this instance's working sizes.
   */
  public List<Size> getWorkingSizes() {
    return workingSizes;
  }

  public int getCameraID() {
    return cameraID;
  }

  public List<String> getSupportedWhiteBalance() {
    return supportedWhiteBalance;
  }

  public List<Size> getSupportedVideoSizes() {
    return supportedVideoSizes;
  }

  public int getMaxExposureCompensation() {
    return maxExposureCompensation;
  }

  public int[] getWorkingFps() {
    return workingFps;
  }

  public boolean isFlash() {
    return isFlash;
  }

  public void setFlash(boolean flash) {
    isFlash = flash;
  }

  public boolean isZoomAvailable() {
    return isZoomAvailable;
  }

  public void setZoomAvailable(boolean zoomAvailable) {
    isZoomAvailable = zoomAvailable;
  }

  public float getMinFocusDistance() {
    return minFocusDistance;
  }

  @Override
  public String toString() {
    return "CameraProperties{" +
        "cameraID=" + cameraID +
        ", key='" + key + '\'' +
        ", supportedWhiteBalance=" + supportedWhiteBalance +
        ", supportedVideoSizes=" + supportedVideoSizes +
        ", maxExposureCompensation=" + maxExposureCompensation +
        ", workingFps=" + Arrays.toString(workingFps) +
        ", workingSizes=" + workingSizes +
        ", requiredSizes=" + Arrays.toString(requiredSizes) +
        ", requiredFPS=" + requiredFPS +
        '}';
  }

  public static class Builder {
    private int cameraID;
    private String key;
    private List<String> supportedWhiteBalance;
    private List<Size> supportedVideoSizes;
    private int maxExposureCompensation;
    private int[] workingFps;
    private boolean isFlash;
    private boolean isZoomAvailable;
    private float minFocusDistance;

    public Builder(int cameraID) {
      this.cameraID = cameraID;
      // The key is the prefix plus the ID, e.g. camera 1 gives CAM1.
      key = PREFIX + cameraID;
    }

    public CameraProperties build() {
      CameraProperties build = new CameraProperties(this);
      // Filtering runs here, so supported video sizes must be set before build() or it throws.
      build.matchWithRequired();
      return build;
    }

    public Builder supportedWhiteBalance(List<String> val) {
      supportedWhiteBalance = val;
      return this;

    }

    public CameraProperties.Builder supportedVideoSizesOld(List<Camera.Size> val) {
      List<com.ats.glcameramix.utils.Size> sizes = new ArrayList<>();
      // Copies each Camera.Size into a new list, so the sort in build() leaves the caller's list
      // untouched.
      for (Camera.Size s : val) {
        sizes.add(new Size(s.width, s.height));
      }
      supportedVideoSizes = sizes;
      return this;
    }

    public Builder supportedVideoSizes(List<Size> val) {
      // Stores the caller's list itself, so build() sorts that same list in place.
      supportedVideoSizes = val;
      return this;
    }

    public Builder maxExposureCompensation(int val) {
      maxExposureCompensation = val;
      return this;
    }

    /**
     * Camera fps ranges are scaled by 1000, so 30000 means 30 fps. The list must be non-empty. The
     * pinned 30-30 range is used wherever it is listed; otherwise the last listed range.
     */
    public Builder supportedFpsRanges(Camera.Parameters parameters) {
      List<int[]> supportedPreviewFpsRange = parameters.getSupportedPreviewFpsRange();
      int[] pref = {30000, 30000};
      // A single range is used whatever its values. With several ranges, only an exact 30000-30000
      // pair is pinned. An empty list throws on get(-1).
      if (supportedPreviewFpsRange.size() > 1) {
        for (int[] fpss : supportedPreviewFpsRange) {
          if (fpss[0] == 30000 && fpss[1] == 30000) {
            workingFps = pref;
            return this;
          }
        }
        // workingFps is non-null here only if this builder kept a range from an earlier call, and
        // then that earlier value is kept.
        if (workingFps == null) {// no 30-30 range, fall back to the last supported range
          workingFps = supportedPreviewFpsRange.get(supportedPreviewFpsRange.size() - 1);
          return this;
        }
      } else {
        // If device supports only 1 frame rate - use it
        workingFps = supportedPreviewFpsRange.get(supportedPreviewFpsRange.size() - 1);
      }

      return this;
    }

    public Builder flash(boolean isFlashAvailable) {
      isFlash = isFlashAvailable;
      return this;
    }

    public Builder zoom(boolean isZoomAvailable) {
      this.isZoomAvailable = isZoomAvailable;
      return this;
    }

    public Builder minFocusDistance(Float minFocusDistance) {
      // Auto-unboxing the Float means a null argument throws NullPointerException.
      this.minFocusDistance = minFocusDistance;
      return this;
    }
  }
}

package com.ats.glcameramix.camera;

import android.hardware.Camera;
import android.text.TextUtils;
import android.util.Log;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Opens every camera in turn and builds its properties. Only the last camera's properties are
 * kept.
 */
public class CameraPropertiesTest {
    private static final String LOG_TAG = CameraPropertiesTest.class.getSimpleName();
    private final int numberOfCameras;
    private CameraProperties cameraProperties;
    private Camera.Parameters parameters;
    private Camera mCamera;

    public CameraPropertiesTest() {
        numberOfCameras = Camera.getNumberOfCameras();
    }

    private void testOldCamera() {
        for (int i = 0; i < numberOfCameras; i++) {
            // The legacy API gives one client per camera, so each camera is released before the
            // next one is opened.
            mCamera = Camera.open(i);
            Log.w(LOG_TAG, "testCamera OLD id:" + i);
            parameters = mCamera.getParameters();
            List<Camera.Size> supportedVideoSizes = fetchSupportedSizes(parameters); // get preview sizes list in which there are all video sizes
            List<String> supportedFlashModes = parameters.getSupportedFlashModes();
            boolean isFlash;
            if (supportedFlashModes == null) {
                isFlash = false;
            } else
                isFlash = !TextUtils.isEmpty(parameters.getFlashMode()) && supportedFlashModes.size() > 1;
            cameraProperties = new CameraProperties.Builder(i).flash(isFlash).
                zoom(parameters.getMaxZoom() > 0).
                    // [white-balance  helps to fix transformation in
                    // warm/cold temperature]
                supportedWhiteBalance(parameters.getSupportedWhiteBalance()).
                supportedVideoSizesOld(supportedVideoSizes).supportedFpsRanges(parameters).
                    //[compensates overall exposure of image/video]
                maxExposureCompensation(parameters.getMaxExposureCompensation() +
                    Math.abs(parameters.getMinExposureCompensation())).
                build();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Use this method when need full list of available resolutions, based on Camera
     *
     * @return Camera sizes list, which was implemented by required formula - set of Video sizes and Preview sizes.
     */
    private List<Camera.Size> fetchSupportedSizes(Camera.Parameters p) {
        List<Camera.Size> cameraVideoSizes = p.getSupportedVideoSizes();
        List<Camera.Size> cameraPreviewSizes = p.getSupportedPreviewSizes();
        List<Camera.Size> availableCameraSizes = new ArrayList<>();

        // some devices return null for list of supported video sizes
        if (cameraVideoSizes == null) {
            // we will support preview sizes
            availableCameraSizes.addAll(cameraPreviewSizes);
        } else {
            // Keeps sizes present in both the preview and video lists. The set order is arbitrary,
            // and the later sort in CameraProperties fixes the ordering.
            Set<Camera.Size> commonSizes = Sets.intersection(Sets.newHashSet(cameraPreviewSizes), Sets.newHashSet(cameraVideoSizes));
            availableCameraSizes.addAll(commonSizes);
        }
        return availableCameraSizes;
    }

    /**
     * Reopens every camera on each call. Returns null when the device has no cameras.
     */
    public CameraProperties get() {
        testOldCamera();
        return cameraProperties;

    }

}

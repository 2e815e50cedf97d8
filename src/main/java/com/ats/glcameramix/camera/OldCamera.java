package com.ats.glcameramix.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.ats.glcameramix.utils.Size;
import com.ats.glcameramix.widget.AspectRatioGlSurfaceView;

import java.io.IOException;
import java.util.List;

/**
 * Camera backend on the legacy android.hardware.Camera API. The camera is opened on the GL thread
 * when the renderer hands over its SurfaceTexture, and stays open until the screen pauses.
 */
public class OldCamera extends AbstractCamera {
    private static final String LOG_TAG = OldCamera.class.getSimpleName();
    private static final double ASPECT_TOLERANCE = 0.05;

    private Camera camera;
    private SurfaceTexture surfaceTexture;
    private boolean isPreviewing = false;

    /**
     * Call on the UI thread: context must be the NewVideoRecordActivity holding
     * R.id.main_container.
     */
    public OldCamera(Context context, AspectRatioGlSurfaceView glSurfaceView, CameraProperties currentCameraProperties, GLSurfaceView.Renderer[] decoratorRenderers) {
        super(context, glSurfaceView, currentCameraProperties, decoratorRenderers);
        initUI();
    }

    /**
     * Opens camera currentCamID if it is not open. Preview size and fps come from the camera's own
     * parameters, since the properties may describe another camera.
     */
    private void openCamera() {
        if (camera != null) return;
        try {
            camera = Camera.open(currentCamID);
        } catch (RuntimeException e) {
            throw new OldCameraException("cannot open camera " + currentCamID, e);
        }
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size previewSize = choosePreviewSize(parameters);
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        previewW = previewSize.width;
        previewH = previewSize.height;
        int[] fps = chooseFpsRange(parameters);
        if (fps != null) parameters.setPreviewFpsRange(fps[0], fps[1]);
        List<String> focusModes = parameters.getSupportedFocusModes();
        isAutoFocus = focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        if (isAutoFocus) parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        try {
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            // The preview still runs on the camera's defaults.
            Log.e(LOG_TAG, "camera " + currentCamID + " rejected the preview parameters", e);
        }
        // The SurfaceTexture's transform matrix includes this rotation (and the front camera's
        // mirroring), so the picture comes upright in the preview and the recording.
        camera.setDisplayOrientation(getDisplayOrientation());
        Log.d(LOG_TAG, "camera " + currentCamID + " opened, preview " + previewW + "x" + previewH);
    }

    /**
     * The largest preview size of the working size's aspect ratio that is not bigger than it, or
     * the camera's default when none has that ratio.
     */
    private Camera.Size choosePreviewSize(Camera.Parameters parameters) {
        Camera.Size best = null;
        double ratio = (double) workingSize.getWidth() / workingSize.getHeight();
        for (Camera.Size s : parameters.getSupportedPreviewSizes()) {
            if (Math.abs((double) s.width / s.height - ratio) > ASPECT_TOLERANCE) continue;
            if ((long) s.width * s.height > (long) workingSize.getWidth() * workingSize.getHeight()) continue;
            if (best == null || (long) s.width * s.height > (long) best.width * best.height) best = s;
        }
        return best != null ? best : parameters.getPreviewSize();
    }

    /**
     * The supported range holding the frame rate with the highest minimum, or null if none holds it.
     */
    private int[] chooseFpsRange(Camera.Parameters parameters) {
        int fps = getFrameRate() * 1000;
        int[] best = null;
        List<int[]> ranges = parameters.getSupportedPreviewFpsRange();
        if (ranges == null) return null;
        for (int[] range : ranges) {
            if (range[0] > fps || range[1] < fps) continue;
            if (best == null || range[0] > best[0]) best = range;
        }
        return best;
    }

    private int getDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(currentCamID, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + screenRotationDegrees) % 360) % 360;
        }
        return (info.orientation - screenRotationDegrees + 360) % 360;
    }

    @Override
    public synchronized int getZoomValue() {
        return camera == null ? 0 : camera.getParameters().getZoom();
    }

    @Override
    public synchronized int getBrightnessValue() {
        return camera == null ? 0 : camera.getParameters().getExposureCompensation();
    }

    /**
     * value is an exposure compensation index, kept within the camera's range.
     */
    @Override
    protected synchronized void setBrightnessValue(int value) {
        if (camera == null) return;
        Camera.Parameters parameters = camera.getParameters();
        value = Math.max(parameters.getMinExposureCompensation(), Math.min(parameters.getMaxExposureCompensation(), value));
        parameters.setExposureCompensation(value);
        camera.setParameters(parameters);
    }

    /**
     * value indexes the camera's supported white balance modes; other values are ignored.
     */
    @Override
    public synchronized void setWhiteBalanceModeValue(int value) {
        if (camera == null) return;
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedWhiteBalance();
        if (modes == null || value < 0 || value >= modes.size()) return;
        parameters.setWhiteBalance(modes.get(value));
        camera.setParameters(parameters);
    }

    /**
     * The working size of that width, or the selected one if there is none.
     */
    @Override
    public Size getFrameResolution(int width) {
        for (Size size : currentCameraProperties.getWorkingSizes()) {
            if (size.getWidth() == width) return size;
        }
        return workingSize;
    }

    /**
     * Shows the other camera (front and back swap).
     */
    @Override
    public void reflectCamera() {
        switchCamera();
    }

    /**
     * Called on the GL thread. Opens the camera if needed and sends its preview into st. Failures
     * are thrown as OldCameraException, which the renderer's callback retries.
     */
    @Override
    public synchronized void setPreviewTexture(SurfaceTexture st) {
        openCamera();
        stopPreview();
        try {
            camera.setPreviewTexture(st);
        } catch (IOException e) {
            throw new OldCameraException("cannot set preview texture", e);
        }
        surfaceTexture = st;
    }

    /**
     * Switches continuous video focus on or off; returns whether it is on.
     */
    @Override
    public synchronized boolean toggleAutoFocus() {
        if (camera == null) return false;
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (isAutoFocus) {
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
                isAutoFocus = false;
            }
        } else if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            isAutoFocus = true;
        }
        camera.setParameters(parameters);
        return isAutoFocus;
    }

    @Override
    public synchronized boolean checkCameraIsNull() {
        return camera == null;
    }

    /**
     * Does nothing while no camera is open, e.g. before the GL surface exists.
     */
    @Override
    public synchronized void startPreview() {
        if (camera != null && !isPreviewing) {
            camera.startPreview();
            isPreviewing = true;
        }
    }

    @Override
    public synchronized void stopPreview() {
        if (camera != null && isPreviewing) {
            camera.stopPreview();
            isPreviewing = false;
        }
    }

    @Override
    public synchronized void release() {
        stopPreview();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Closes the camera and opens camera currentCamID on the last preview texture, if the renderer
     * has handed one over. A camera that cannot be opened is logged, not thrown.
     */
    @Override
    public synchronized void reOpenCamera() {
        release();
        if (surfaceTexture == null) return;
        try {
            setPreviewTexture(surfaceTexture);
            startPreview();
        } catch (OldCameraException e) {
            Log.e(LOG_TAG, "reopen camera " + currentCamID, e);
        }
    }

    /**
     * Lets the camera go while the screen is away, so that it is free for the next screen and for
     * other apps.
     */
    @Override
    public void onCamPause() {
        super.onCamPause();
        release();
    }

    /**
     * Opens the camera again on the last preview texture; a camera the switch has already opened
     * is kept.
     */
    @Override
    public void onCamResume() {
        super.onCamResume();
        if (checkCameraIsNull()) reOpenCamera();
    }

    /**
     * Moves to the next camera id (0 and 1 on a phone with a back and a front camera) and reopens.
     */
    @Override
    public String switchCamera() {
        int count = Camera.getNumberOfCameras();
        if (count > 1) currentCamID = (currentCamID + 1) % count;
        String result = super.switchCamera();
        reOpenCamera();
        return result;
    }

    public static class OldCameraException extends RuntimeException {
        public OldCameraException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}

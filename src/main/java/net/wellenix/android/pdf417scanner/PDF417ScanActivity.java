/*
 * Runs a camera scanner that passes preview frames to a RecognizerEngine and returns the first
 * decoded text as the BARCODE_DATA extra with RESULT_OK. Each onResume builds the engine from the
 * license key read in onCreate, checks for a camera, adds a CameraPreview and an optional
 * viewfinder, then opens the camera through setCamera; onPause undoes all of it. Frames travel
 * from a queued callback buffer to onPreviewFrame, scanner.process and the engine's onResult,
 * which finishes with the text or may re-trigger autofocus, then hands the buffer back.
 * DefaultCameraCustomizer picks sizes, focus and display rotation.
 */
package net.wellenix.android.pdf417scanner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PDF417ScanActivity extends FragmentActivity {

    /// Return statuses

    public final static int RESULT_OK = Activity.RESULT_OK;
    /**
     * Error codes start above RESULT_FIRST_USER, so they never equal RESULT_OK or RESULT_CANCELED.
     * Each one is set without a data Intent before finishing.
     */
    public final static int ERROR_CAMERA_NOT_AVAILABLE = Activity.RESULT_FIRST_USER + 1;
    public final static int ERROR_INVALID_CAMERA_NUMBER = Activity.RESULT_FIRST_USER + 2;
    public final static int ERROR_INVALID_CAMERA_ACCESS = Activity.RESULT_FIRST_USER + 3;
    public final static int ERROR_INVALID_LICENSE_KEY = Activity.RESULT_FIRST_USER + 4;

    /// Activity Extra messages

    public final static String EXTRA_LICENSE_KEY = "license_key";

    /// Activity result messages

    public final static String BARCODE_DATA = "data";

    /// Fields

    private Camera camera = null;
    /**
     * Holds the preview and viewfinder that onResume adds and onPause removes, so they never stack
     * up across resumes.
     */
    private FrameLayout rootLayout = null;
    /**
     * Exists only between onResume and onPause. setCamera dereferences it, so setCamera must run
     * while it is set; the recognizer callback checks it for null.
     */
    private CameraPreview preview = null;
    private View viewFinder = null;
    /**
     * Set to null in onPause. onPreviewFrame checks it, so frames arriving after that are not
     * processed.
     */
    private RecognizerEngine scanner = null;
    /**
     * Stays empty when the launching Intent has no EXTRA_LICENSE_KEY, and is passed as is to the
     * RecognizerEngine constructor.
     */
    private String licenseKey = "";

    /// Methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get license key.

        Intent intent = getIntent();
        if (intent != null) {
            String extra = intent.getStringExtra(EXTRA_LICENSE_KEY);
            if (extra != null)
                licenseKey = extra;
        }

        // Setup window and UI.

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        {
            // The title-bar request above must come before setContentView, which runs at the end
            // of this method. These flags also hide the status bar.
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // An empty black frame serves as the content view until onResume adds the camera preview
        // and the viewfinder on top of it.
        rootLayout = new FrameLayout(this);
        {
            ViewGroup.LayoutParams layoutParams = new
                    FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    Gravity.CENTER);
            rootLayout.setLayoutParams(layoutParams);
        }
        rootLayout.setBackgroundColor(Color.BLACK);
        setContentView(rootLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Init PDF417 scanner.

        try {
            // The constructor throws PDF417RecognizerException when it rejects the key. The catch
            // below then ends the activity with ERROR_INVALID_LICENSE_KEY.
            scanner = new RecognizerEngine(this, licenseKey, new RecognizerEngine.ResultCallback() {
                // Autofocus timing state lives inside the callback. focusRequested never returns
                // to false once set, so after the first trigger the 1.5 s rule applies for the
                // rest of this engine's life.
                private boolean focusRequested = false;
                private int idleCount = 0;
                // Starts at engine creation, so the earliest possible first trigger comes more
                // than 3 s of empty results later.
                private long lastTimeMillis = System.currentTimeMillis();

                @Override
                public void onResult(byte[] previewBuffer, String result) {
                    // A recognized text goes to onData, which by default finishes the activity.
                    // The buffer is still returned below unless the activity is finishing.
                    if (result != null) {
                        onData(result);
                    } else {
                        // Nothing recognized: periodically re-trigger autofocus.
                        idleCount++;
                        long millis = System.currentTimeMillis();
                        long interval = millis - lastTimeMillis;

                        // Autofocus is re-triggered after more than 5 empty frames and 3 s, more
                        // than 2 empty frames and 4 s, or 1.5 s after a request.
                        if ((idleCount > 5 && interval > 3000) ||
                                (idleCount > 2 && interval > 4000) || (focusRequested && interval > 1500)) {

                            // Worked case: with the last trigger at t=0 and focusRequested true,
                            // an empty result at t=1.6 s re-triggers even if it is the first empty
                            // frame since then.
                            idleCount = 0;
                            focusRequested = true;
                            lastTimeMillis = millis;

                            if (preview != null)
                                preview.triggerAutoFocus();
                        }
                    }

                    // Returning the buffer lets the camera fill it with the next frame. While
                    // finishing, the buffer is dropped and nothing more is queued.
                    if (preview != null && !isFinishing())
                        preview.addPreviewBuffer(previewBuffer);
                }
            });
        } catch (PDF417RecognizerException exception) {
            // A rejected key ends the activity before any camera or view is set up. scanner stays
            // null, so onPause has nothing to stop.
            exception.printStackTrace();
            setResult(ERROR_INVALID_LICENSE_KEY);
            finish();
            return;
        }
        // The engine is already running before the camera checks, so each early return below
        // leaves it for onPause to stop.
        scanner.start();

        // Check camera.

        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) &&
                !getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            setResult(ERROR_CAMERA_NOT_AVAILABLE);
            finish();
            return;
        }

        // The feature flags alone do not rule out an empty camera list, so a count of zero also
        // ends with ERROR_CAMERA_NOT_AVAILABLE.
        int cameraCount = Camera.getNumberOfCameras();
        if (cameraCount <= 0) {
            setResult(ERROR_CAMERA_NOT_AVAILABLE);
            finish();
            return;
        }
        int cameraNumber = selectCamera(cameraCount);
        // A subclass selectCamera may return an out-of-range index; negative values and
        // values at or above the count are rejected here.
        if (cameraNumber < 0 || cameraNumber >= cameraCount) {
            setResult(ERROR_INVALID_CAMERA_NUMBER);
            finish();
            return;
        }

        // Show view finder.

        ViewGroup.LayoutParams layoutParams = new
                ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // The preview is added first, so the viewfinder added after it is drawn on top.
        preview = new CameraPreview(this);
        rootLayout.addView(preview, layoutParams);

        LayoutInflater inflater = getLayoutInflater();
        // An override may return null; that is allowed and leaves the preview uncovered.
        viewFinder = getViewFinder(inflater);
        if (viewFinder != null) {
            layoutParams = new
                    ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            rootLayout.addView(viewFinder, layoutParams);
        }

        // Setup camera.

        if (!setCamera(cameraNumber)) {
            // setCamera returns false only when the camera cannot be opened. The preview and
            // viewfinder stay in place until onPause removes them.
            setResult(ERROR_INVALID_CAMERA_ACCESS);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Release camera and preview.

        if (camera != null) {
            // The preview is detached first, so it cancels autofocus and stops the preview while
            // the camera is still open. Only then is the camera released.
            if (preview != null)
                preview.detach();

            releaseCamera(camera);
            camera = null;
        }

        // Stop PDF417 scanner.

        if (scanner != null) {
            // Nulling the engine makes onPreviewFrame skip any further processing.
            scanner.stop();
            scanner = null;
        }

        // Release UI.

        if (preview != null) {
            // Views are removed here because onResume always creates new ones.
            rootLayout.removeView(preview);
            preview = null;
        }

        if (viewFinder != null) {
            rootLayout.removeView(viewFinder);
            viewFinder = null;
        }
    }

    /**
     * Opens the given camera and, only if that succeeds, swaps it in for the current one and
     * attaches it to the preview with a fresh customizer and frame callback. The preview field
     * must be non-null, so call this after onResume has created it. If opening fails, it returns
     * false and keeps the old camera.
     */
    public boolean setCamera(int cameraNumber) {

        // Open camera.

        Camera newCamera = openCamera(cameraNumber);
        if (newCamera == null)
            return false;

        // Detach and release previous camera.

        if (camera != null) {
            // The old camera is detached from the preview before release, so the preview never
            // holds a released camera.
            preview.detach();
            releaseCamera(camera);
        }
        camera = newCamera;

        // Setup new camera and attach to preview.

        preview.attach(camera, customizeCamera(camera, cameraNumber), new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                // Width and height are read from the camera's current parameters on every frame
                // and passed with the raw bytes. The bytes are in the format the customizer set,
                // which is YV12 by default.
                if (scanner != null && camera != null) {
                    Camera.Parameters parameters = camera.getParameters();
                    Camera.Size previewSize = parameters.getPreviewSize();
                    scanner.process(data, previewSize.width, previewSize.height);
                }
            }
        });
        return true;
    }

    /**
     * Builds the customizer from the default display and the chosen camera's facing and mount
     * orientation. Override this to apply other camera settings.
     */
    protected ICameraCustomizer customizeCamera(Camera camera, int cameraNumber) {
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraNumber, cameraInfo);
        return new DefaultCameraCustomizer(display, cameraInfo);
    }

    /**
     * Override to choose a camera. The result must be from 0 to below camerasAvailable, or the
     * activity ends with ERROR_INVALID_CAMERA_NUMBER.
     */
    protected int selectCamera(int camerasAvailable) {
        return 0;
    }

    /**
     * Inflates the default overlay without a parent; the caller supplies full-size layout params.
     * Returning null shows no overlay.
     */
    protected View getViewFinder(LayoutInflater inflater) {
        return inflater.inflate(R.layout.viewfinder, null);
    }

    /**
     * Called with each recognized text. The default ends the activity with it, so an override
     * decides whether scanning goes on.
     */
    protected void onData(String data) {
        finish(data);
    }

    protected void finish(String data) {
        // A null result becomes an empty string, so the returned Intent always carries
        // BARCODE_DATA.
        if (data == null)
            data = "";

        Intent intent = new Intent();
        intent.putExtra(BARCODE_DATA, data);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    //////////////////////////////////////////////////////////////////
    // Helper methods
    //////////////////////////////////////////////////////////////////

    private static Camera openCamera(int cameraNumber) {
        try {
            // Any exception from Camera.open is logged and turned into null, which setCamera
            // reports as false.
            return Camera.open(cameraNumber);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static void releaseCamera(Camera camera) {
        // Release errors are logged and swallowed, so teardown in onPause and setCamera carries on
        // past them.
        if (camera != null)
            try {
                camera.release();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
    }

    //////////////////////////////////////////////////////////////////
    // Helper classes
    //////////////////////////////////////////////////////////////////

    @SuppressLint("ViewConstructor")
    private static final class CameraPreview extends ViewGroup implements Camera.AutoFocusCallback,
            SurfaceHolder.Callback {

        /**
         * Starts at 0 x 0. onLayout sizes it to the camera preview and centers it once a camera is
         * attached.
         */
        private final SurfaceView surfaceView;

        private Camera camera = null;
        private ICameraCustomizer customizer = null;
        private Camera.PreviewCallback previewCallback = null;

        /**
         * Last surface size reported by surfaceChanged, zeroed on destroy. startPreview compares
         * it with the camera's preview size.
         */
        private int previewWidth;
        private int previewHeight;
        private boolean surfaceReady = false;
        /**
         * True only between a successful start in startPreview and stopPreview. Buffers and
         * autofocus are requested only while it is set.
         */
        private boolean previewing = false;
        /**
         * Set while an autoFocus call is pending and cleared in onAutoFocus, so detach and
         * triggerAutoFocus know to cancel it.
         */
        private boolean focusing = false;

        public CameraPreview(Context context) {
            super(context);

            surfaceView = new SurfaceView(context);

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(0, 0);
            addView(surfaceView, layoutParams);

            SurfaceHolder holder = surfaceView.getHolder();
            holder.addCallback(this);
        }

        /**
         * Replaces any current camera. detach first stops the old preview, then requestLayout
         * makes onLayout run the customizer and start the preview on the new camera. A null camera
         * or customizer throws NullPointerException; previewCallback may be null.
         */
        void attach(
                Camera camera,
                ICameraCustomizer customizer,
                Camera.PreviewCallback previewCallback) {

            if (camera == null) throw new NullPointerException("Parameter 'camera' should not be null.");
            if (customizer == null) throw new NullPointerException("Parameter 'customizer' should not be null.");

            detach();

            this.camera = camera;
            this.customizer = customizer;
            this.previewCallback = previewCallback;

            requestLayout();
        }

        void detach() {
            // Clearing the customizer stops a later onLayout from configuring anything until the
            // next attach.
            customizer = null;

            if (camera != null) {
                // A pending autofocus is cancelled before the preview stops. Errors are logged and
                // teardown continues.
                if (focusing)
                    try {
                        camera.cancelAutoFocus();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                stopPreview();
                camera = null;
            }
        }

        /**
         * Queues one frame buffer with the camera. It reuses the given array when it is big enough
         * for a YV12 frame at the current preview size, and otherwise allocates a new one,
         * including when it is null, as on the first call from startPreview. Nothing is queued
         * unless the preview is running in YV12.
         */
        void addPreviewBuffer(byte[] buffer) {
            if (previewing && camera != null) {

                Camera.Parameters parameters = camera.getParameters();
                Camera.Size previewSize = parameters.getPreviewSize();

                int format = parameters.getPreviewFormat();
                if (format != ImageFormat.YV12) return;

                // YV12: Y stride aligned to 16, chroma stride is half of it aligned to 16.
                int yStride = previewSize.width + 15 - ((previewSize.width + 15) % 16);
                // Worked case at 500 x 480: yStride is 512 and the chroma stride is 256, so the
                // length is 512*480 + 2*(256*480/2) = 245760 + 122880 = 368640 bytes.
                int dataLength =
                        yStride *
                                previewSize.height + 2 *
                                (((yStride / 2 + 15) - (yStride / 2 + 15) % 16) *
                                        previewSize.height / 2);

                // A buffer at least this large is kept as is, including one longer than needed.
                if (buffer == null || buffer.length < dataLength)
                    buffer = new byte[dataLength];
                camera.addCallbackBuffer(buffer);
            }
        }

        /**
         * Starts an autofocus pass only when the camera is in FOCUS_MODE_AUTO and the preview is
         * running, cancelling a pending pass first. The recognizer callback calls this when
         * results stay empty.
         */
        void triggerAutoFocus() {
            if (camera != null && previewing) {
                Camera.Parameters parameters = camera.getParameters();

                if (Camera.Parameters.FOCUS_MODE_AUTO.equals(parameters.getFocusMode())) {
                    try {
                        if (focusing) {
                            camera.cancelAutoFocus();
                            focusing = false;
                        }

                        focusing = true;
                        // onAutoFocus clears the flag when this pass completes.
                        camera.autoFocus(this);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {

            // Setup runs when the bounds change or no preview is running (as after attach), so a
            // running preview is not reconfigured on every layout pass.
            if (!changed && previewing) return;

            // Stop previous preview

            stopPreview();

            // With no attached camera or customizer, only the stop above happens, which is all a
            // layout after detach needs.
            if (customizer == null || camera == null) return;

            // Get rotation and aspect ratio. Request preferable aspect from latest
            // supported on given display camera resolution

            final ICameraCustomizer.CameraSettings settings = new ICameraCustomizer.CameraSettings();
            // The customizer receives the full view size, applies its settings to the camera and
            // writes the display rotation into settings.
            customizer.onCameraSetup(camera, 0, r - l, b - t, settings);

            Camera.Parameters parameters = camera.getParameters();
            Camera.Size cameraResolution = parameters.getPreviewSize();
            int surfaceWidth, surfaceHeight;

            // At 90 or 270 degrees the sensor's landscape frame is shown rotated, so the surface
            // takes the preview's height as its width; at 0 or 180 it keeps the preview's shape.
            if (settings.orientation == 0 || settings.orientation == 180) {
                surfaceWidth = cameraResolution.width;
                surfaceHeight = cameraResolution.height;
            } else {
                surfaceWidth = cameraResolution.height;
                surfaceHeight = cameraResolution.width;
            }

            // Layout surface view

            int surfaceLeft = (r - l - surfaceWidth) / 2;
            int surfaceTop = (b - t - surfaceHeight) / 2;

            // The surface is centered and may be larger than the view; then left or top is
            // negative and the edges are cut off. Example: a 1080 x 1920 view with a 1280 x 720
            // preview at 90 degrees gives a 720 x 1280 surface at left 180, top 320. startPreview
            // below succeeds only once surfaceChanged has reported that size; otherwise
            // surfaceChanged starts it.
            surfaceView.layout(surfaceLeft,
                    surfaceTop,
                    surfaceLeft + surfaceWidth,
                    surfaceTop + surfaceHeight);

            // Start preview

            startPreview(surfaceView.getHolder());
        }

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // Any completion, successful or not, ends the pending state. The recognizer callback
            // decides when to try again.
            focusing = false;
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Starts the preview when the reported size matches the camera's, as it does after
            // onLayout has sized the surface.
            if (holder != null) {
                previewWidth = width;
                previewHeight = height;
                surfaceReady = true;

                startPreview(holder);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The preview itself is not stopped here. Clearing surfaceReady only blocks later
            // startPreview calls until the surface changes again.
            previewWidth = 0;
            previewHeight = 0;
            surfaceReady = false;
        }

        private void startPreview(SurfaceHolder holder) {
            // Starts only when the reported surface size equals the camera preview size in either
            // orientation, so a preview never starts on a surface of another size.
            if (camera != null && surfaceReady) {
                Camera.Parameters parameters = camera.getParameters();
                Camera.Size cameraResolution = parameters.getPreviewSize();
                if ((cameraResolution.width == previewWidth &&
                        cameraResolution.height == previewHeight)
                        || (cameraResolution.width == previewHeight &&
                        cameraResolution.height == previewWidth)) {
                    try {
                        camera.setPreviewDisplay(holder);
                        camera.startPreview();
                        previewing = true;
                        // With the buffered callback, frames arrive only in buffers queued through
                        // addCallbackBuffer.
                        camera.setPreviewCallbackWithBuffer(previewCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    // Queues the first buffer. After that, the recognizer callback hands each
                    // frame's buffer back.
                    addPreviewBuffer(null);
                }
            }
        }

        private void stopPreview() {
            // Does nothing unless a preview is running, so onLayout and detach can call it at any
            // time. previewing is cleared even if stopPreview throws.
            if (camera != null && previewing) {
                try {
                    camera.stopPreview();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                previewing = false;
            }
        }
    }

    /**
     * Configures a camera in order: preview size and YV12 format, then a picture size with a close
     * aspect ratio, then autofocus with a central focus band where supported, then display
     * orientation, which it also reports through CameraSettings. Each setParameters failure is
     * logged and the later steps still run.
     */
    public static class DefaultCameraCustomizer implements ICameraCustomizer {

        private final Display display;
        private final Camera.CameraInfo cameraInfo;

        public DefaultCameraCustomizer(Display display,
                                       Camera.CameraInfo info) {

            if (display == null) throw new NullPointerException("Parameter 'display' should not be null.");
            if (info == null) throw new NullPointerException("Parameter 'info' should not be null.");

            this.display = display;
            this.cameraInfo = info;
        }

        @Override
        public void onCameraSetup(Camera camera,
                                  int cameraNumber,
                                  int width,
                                  int height,
                                  CameraSettings settings) {

            // Setup preview size.

            Camera.Parameters cameraParameters = camera.getParameters();
            List<Camera.Size> sizes = cameraParameters.getSupportedPreviewSizes();

            // Sorted widest first, so the first entry is the widest supported size.
            Collections.sort(sizes, new Comparator<Camera.Size>() {
                @Override
                public int compare(Camera.Size lhs, Camera.Size rhs) {
                    return compareByWidth(lhs, rhs);
                }

                public int compareByWidth(Camera.Size lhs, Camera.Size rhs) {
                    return rhs.width - lhs.width;
                }
            });

            // Always 1 or more, so a portrait view compares the same way as a landscape one; a
            // 1080 x 1920 view gives 1.78.
            float displayRatio = (width > height) ?
                    (float) width / height : (float) height / width;
            float previewRatio;
            Camera.Size previewSize = sizes.get(0);

            // The loop stops at the first narrower size, so only sizes sharing the widest width
            // compete. Among them the ratio closest to displayRatio wins, and ties keep the
            // earlier one. Example: with 1920 x 1440 first and 1920 x 1080 next, a 1.78 display
            // picks 1920 x 1080.
            for (Camera.Size s : sizes) {
                if (s.width < previewSize.width)
                    break;
                float bestRatio = (float) previewSize.width / previewSize.height;
                float ratio = (float) s.width / s.height;
                if (Math.abs(displayRatio - bestRatio) > Math.abs(displayRatio - ratio)) {
                    previewSize = s;
                }
            }

            // Format and size go in a single setParameters call. A rejection is logged, and the
            // next step reads back whatever size the camera reports.
            try {
                cameraParameters.setPreviewFormat(ImageFormat.YV12);
                cameraParameters.setPreviewSize(previewSize.width, previewSize.height);
                camera.setParameters(cameraParameters);
            } catch (Exception exception) {
                Log.e(DefaultCameraCustomizer.class.getName(),
                        "Can't setup preview size.");
                exception.printStackTrace();
            }

            // Setup picture size.

            cameraParameters = camera.getParameters();
            // The size is read back from the camera rather than reusing the chosen one, so the
            // picture ratio follows what the camera actually applied.
            previewSize = cameraParameters.getPreviewSize();
            sizes = cameraParameters.getSupportedPictureSizes();

            Collections.sort(sizes, new Comparator<Camera.Size>() {
                @Override
                public int compare(Camera.Size lhs, Camera.Size rhs) {
                    return compareByWidth(lhs, rhs);
                }

                public int compareByWidth(Camera.Size lhs, Camera.Size rhs) {
                    return rhs.width - lhs.width;
                }
            });

            previewRatio = (float) previewSize.width / previewSize.height;
            Camera.Size pictureSize = sizes.get(0);

            // Every picture size is scanned widest first, and only a strictly closer ratio
            // replaces the current pick, so among equal ratios the widest wins.
            for (Camera.Size s : sizes) {
                float bestRatio = (float) pictureSize.width / pictureSize.height;
                float ratio = (float) s.width / s.height;
                if (Math.abs(previewRatio - bestRatio) > Math.abs(previewRatio - ratio)) {
                    pictureSize = s;
                }
            }

            Log.d("Best preview size",
                    String.format("%d x %d", previewSize.width, previewSize.height));
            Log.d("Best picture size",
                    String.format("%d x %d", pictureSize.width, pictureSize.height));

            try {
                cameraParameters.setPictureSize(pictureSize.width, pictureSize.height);
                camera.setParameters(cameraParameters);
            } catch (Exception exception) {
                Log.e(DefaultCameraCustomizer.class.getName(),
                        "Can't setup picture size.");
                exception.printStackTrace();
            }

            // Setup focus

            cameraParameters = camera.getParameters();
            // Focus is set up only when FOCUS_MODE_AUTO is supported, which is also the only mode
            // triggerAutoFocus acts on.
            List<String> supportedFocusModes = cameraParameters.getSupportedFocusModes();
            if (supportedFocusModes != null && supportedFocusModes.contains(
                    Camera.Parameters.FOCUS_MODE_AUTO)) {
                cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

                try {
                    camera.setParameters(cameraParameters);
                } catch (Exception exception) {
                    Log.e(DefaultCameraCustomizer.class.getName(),
                            "Can't setup autofocus.");
                    exception.printStackTrace();
                }

                int maxAFAreas = cameraParameters.getMaxNumFocusAreas();
                if (maxAFAreas > 0) {
                    List<Camera.Area> areas = new ArrayList<>(1);
                    // Focus area coordinates run from -1000 to 1000 on each axis, so this band
                    // covers the full width and the middle 30 percent of the height, at the
                    // maximum weight of 1000.
                    areas.add(new Camera.Area(new Rect(-1000, -300, 1000, 300), 1000));
                    cameraParameters.setFocusAreas(areas);

                    try {
                        camera.setParameters(cameraParameters);
                    } catch (Exception exception) {
                        Log.e(DefaultCameraCustomizer.class.getName(),
                                "Can't setup autofocus areas.");
                        exception.printStackTrace();
                    }
                }
            }

            // Setup camera orientation.

            int rotation = 0;
            // Any rotation value other than the four cases leaves 0.
            switch (display.getRotation()) {
                case Surface.ROTATION_0:
                    rotation = 0;
                    break;
                case Surface.ROTATION_90:
                    rotation = 90;
                    break;
                case Surface.ROTATION_180:
                    rotation = 180;
                    break;
                case Surface.ROTATION_270:
                    rotation = 270;
                    break;
            }
            int result;
            // Example: a front camera mounted at 270 with the display at 0 gives (270 + 0) % 360 =
            // 270, then (360 - 270) % 360 = 90.
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = (cameraInfo.orientation + rotation) % 360;
                result = (360 - result) % 360;  // compensate the mirror
            } else {  // back-facing
                // Example: a back camera mounted at 90 with the display at 90 gives (90 - 90 +
                // 360) % 360 = 0. Adding 360 keeps the result from going negative.
                result = (cameraInfo.orientation - rotation + 360) % 360;
            }

            // onLayout reads this value to decide whether to swap the surface width and height.
            if (settings != null)
                settings.orientation = result;

            try {
                camera.setDisplayOrientation(result);
            } catch (Exception exception) {
                Log.e(DefaultCameraCustomizer.class.getName(),
                        "Can't setup display orientation.");
                exception.printStackTrace();
            }
        }
    }

    /**
     * Hook that configures a camera before its preview starts. Implementations set camera
     * parameters and put the display rotation in degrees into settings.orientation.
     */
    public interface ICameraCustomizer {

        /**
         * Out-parameter filled by onCameraSetup. orientation stays 0 if the implementation does
         * not set it.
         */
        class CameraSettings {
            public int orientation = 0;
        }

        void onCameraSetup(Camera camera,
                           int cameraNumber,
                           int width,
                           int height,
                           CameraSettings settings);
    }
}

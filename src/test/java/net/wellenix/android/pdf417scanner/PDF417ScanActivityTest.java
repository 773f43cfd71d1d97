/*
 * Robolectric tests that drive PDF417ScanActivity through its lifecycle and public helpers, then
 * check the outcome through the shadow activity's result code and result intent. They cover a
 * refused license key, returning barcode text, inflating the view finder, and the camera setup
 * done by DefaultCameraCustomizer against a shadow camera.
 */
package net.wellenix.android.pdf417scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Display;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class PDF417ScanActivityTest {

    @Test
    public void licenseKeyIsRefusedBeforeAnyCameraWork() {
        // Registers camera 0, so the finish and result code checked below are tied to the key
        // rather than to a missing camera.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PDF417ScanActivity.class)
                .putExtra(PDF417ScanActivity.EXTRA_LICENSE_KEY, "ABCD-1234-EFGH-5678");

        PDF417ScanActivity activity = Robolectric.buildActivity(PDF417ScanActivity.class, intent)
                .create().start().resume().get();

        assertTrue(activity.isFinishing());
        assertEquals(PDF417ScanActivity.ERROR_INVALID_LICENSE_KEY, shadowOf(activity).getResultCode());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The first child of the content frame must have no children, so nothing was added to the
        // screen before the refusal.
        assertEquals(0, ((ViewGroup) content.getChildAt(0)).getChildCount());
    }

    @Test
    public void dataIsReturnedWithResultOkAndNullAsEmpty() {
        PDF417ScanActivity activity = Robolectric.buildActivity(PDF417ScanActivity.class).create().get();
        // onData is called directly, with no camera or recognizer involved, and must finish with
        // RESULT_OK and the text under BARCODE_DATA.
        activity.onData("PDF417 text");
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(PDF417ScanActivity.RESULT_OK, shadow.getResultCode());
        assertEquals("PDF417 text", shadow.getResultIntent().getStringExtra(PDF417ScanActivity.BARCODE_DATA));

        // A fresh activity is needed because the first one is already finishing; finish(null) must
        // store an empty string, not null, under BARCODE_DATA.
        activity = Robolectric.buildActivity(PDF417ScanActivity.class).create().get();
        activity.finish(null);
        assertEquals("", shadowOf(activity).getResultIntent().getStringExtra(PDF417ScanActivity.BARCODE_DATA));
    }

    @Test
    public void viewFinderIsInflatedFromItsLayout() {
        PDF417ScanActivity activity = Robolectric.buildActivity(PDF417ScanActivity.class).create().get();
        assertTrue(activity.getViewFinder(activity.getLayoutInflater()) instanceof ViewFinder);
    }

    @Test
    public void cameraSetupChoosesPreviewFormatFocusAndOrientation() {
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        shadowOf(parameters).initSupportedPreviewSizes();
        shadowOf(parameters).addSupportedPreviewSize(1280, 720);
        shadowOf(parameters).addSupportedPreviewSize(1920, 1440);
        shadowOf(parameters).addSupportedPreviewSize(1920, 1080);
        shadowOf(parameters).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO);
        // Writes the parameters back so the shadow camera offers exactly these three preview sizes
        // and auto focus when the customizer reads them.
        camera.setParameters(parameters);

        Display display = ((WindowManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        PDF417ScanActivity.ICameraCustomizer.CameraSettings settings =
                new PDF417ScanActivity.ICameraCustomizer.CameraSettings();
        // Camera id 0 and a 1080 by 1920 area are passed, and settings receives the chosen
        // orientation.
        new PDF417ScanActivity.DefaultCameraCustomizer(display, back)
                .onCameraSetup(camera, 0, 1080, 1920, settings);

        parameters = camera.getParameters();
        assertEquals(ImageFormat.YV12, parameters.getPreviewFormat());
        // Of the three sizes, 1920x1080 is expected: it is the 1080 by 1920 area with its sides
        // swapped, while the larger 1920x1440 has a different aspect.
        assertEquals(1920, parameters.getPreviewSize().width);
        assertEquals(1080, parameters.getPreviewSize().height);
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, parameters.getFocusMode());
        // With the default display rotation of 0, a back sensor at 90 gives (90 - 0 + 360) mod 360
        // = 90, both in settings and on the camera.
        assertEquals(90, settings.orientation);
        assertEquals(90, shadowOf(camera).getDisplayOrientation());

        shadowOf(display).setRotation(Surface.ROTATION_180);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        new PDF417ScanActivity.DefaultCameraCustomizer(display, front)
                .onCameraSetup(camera, 0, 1080, 1920, settings);
        // For a front sensor at 270 and a display at 180, (270 + 180) mod 360 = 90, mirrored as
        // 360 - 90 = 270.
        assertEquals(270, settings.orientation);
        assertEquals(270, shadowOf(camera).getDisplayOrientation());
    }
}

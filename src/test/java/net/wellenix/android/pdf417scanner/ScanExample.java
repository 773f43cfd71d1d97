/*
 * Launches PDF417ScanActivity through create, start and resume with the license key read from the
 * license.key system property, then prints the name of the result code and, when a result intent
 * exists, its BARCODE_DATA text.
 */
package net.wellenix.android.pdf417scanner;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts PDF417ScanActivity as a calling app does, with the key given as -Dlicense.key, and prints
 * its result: mvn -q test -Dtest=ScanExample -Dlicense.key=KEY
 */
@RunWith(RobolectricTestRunner.class)
public class ScanExample {

    @Test
    public void scan() {
        // When license.key is unset, System.getProperty falls back to the empty string, and that
        // is passed on as the key.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PDF417ScanActivity.class)
                .putExtra(PDF417ScanActivity.EXTRA_LICENSE_KEY, System.getProperty("license.key", ""));
        PDF417ScanActivity activity = Robolectric.buildActivity(PDF417ScanActivity.class, intent)
                .create().start().resume().get();

        ShadowActivity shadow = shadowOf(activity);
        System.out.println("result: " + resultName(shadow.getResultCode()));
        // The result intent can be null, so BARCODE_DATA is printed only when one was set.
        if (shadow.getResultIntent() != null)
            System.out.println("BARCODE_DATA: " + shadow.getResultIntent().getStringExtra(PDF417ScanActivity.BARCODE_DATA));
    }

    private static String resultName(int code) {
        switch (code) {
            case PDF417ScanActivity.RESULT_OK: return "RESULT_OK";
            case PDF417ScanActivity.ERROR_CAMERA_NOT_AVAILABLE: return "ERROR_CAMERA_NOT_AVAILABLE";
            case PDF417ScanActivity.ERROR_INVALID_CAMERA_NUMBER: return "ERROR_INVALID_CAMERA_NUMBER";
            case PDF417ScanActivity.ERROR_INVALID_CAMERA_ACCESS: return "ERROR_INVALID_CAMERA_ACCESS";
            case PDF417ScanActivity.ERROR_INVALID_LICENSE_KEY: return "ERROR_INVALID_LICENSE_KEY";
            // Any code not listed above lands here, including RESULT_CANCELED, which is the code
            // seen while the activity has set no result.
            default: return "RESULT_CANCELED (still scanning)";
        }
    }
}

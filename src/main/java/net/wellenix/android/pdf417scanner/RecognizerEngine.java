package net.wellenix.android.pdf417scanner;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.pdf417.PDF417Reader;

/**
 * Reads PDF417 barcodes from YV12 preview frames on a worker thread and answers on the main
 * thread.
 */
public class RecognizerEngine {

    public interface ResultCallback {
        /**
         * Called on the main thread with the buffer given to process, and the barcode's text or
         * null when nothing was recognized.
         */
        void onResult(byte[] previewBuffer, String result);
    }

    private final ResultCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private HandlerThread workerThread = null;
    private Handler worker = null;

    /**
     * Checks the license key first; a refused key throws before anything else is set up.
     */
    public RecognizerEngine(Context context, String licenseKey, ResultCallback callback)
            throws PDF417RecognizerException {
        LicenseVerifier.verify(licenseKey);
        this.callback = callback;
    }

    public void start() {
        workerThread = new HandlerThread("PDF417 recognizer");
        workerThread.start();
        worker = new Handler(workerThread.getLooper());
    }

    public void stop() {
        if (workerThread != null) {
            // Frames still queued are not run. A frame already decoding finishes, but the check
            // below drops its result.
            workerThread.quit();
            workerThread = null;
            worker = null;
        }
    }

    public void process(final byte[] data, final int width, final int height) {
        // The field is read once because stop() may clear it meanwhile. The same Handler is
        // compared later to tell whether this frame is still current.
        final Handler target = worker;
        // Before start() or after stop() the frame is ignored, and the callback never sees this
        // buffer.
        if (target == null) return;

        target.post(new Runnable() {
            @Override
            public void run() {
                // Decoding reads data on the worker thread, so the caller must not refill this
                // buffer until onResult hands it back.
                final String result = recognize(data, width, height);
                // A result is also dropped after a restart, because start() makes a new Handler
                // that no earlier frame's target equals.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A result that arrives after stop() is dropped.
                        if (worker == target)
                            callback.onResult(data, result);
                    }
                });
            }
        });
    }

    /**
     * Decodes PDF417 from the Y plane of a YV12 frame, whose rows are width rounded up to 16
     * long. Returns null when nothing is recognized.
     */
    static String recognize(byte[] data, int width, int height) {
        // The Y rows are width rounded up to a multiple of 16, for example 300 gives 304 and 320
        // stays 320. Only the first width bytes of each row are cropped in as luminance.
        int yStride = (width + 15) / 16 * 16;
        LuminanceSource source = new PlanarYUVLuminanceSource(data, yStride, height, 0, 0,
                width, height, false);
        try {
            return new PDF417Reader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException exception) {
            // A frame without a readable PDF417 symbol gives null instead of an exception.
            return null;
        }
    }
}

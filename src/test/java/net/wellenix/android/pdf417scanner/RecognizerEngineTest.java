/*
 * Checks that recognize reads a PDF417 symbol from a hand-built YV12 frame whose Y rows are padded
 * past the image width, and that it gives null for a blank frame.
 */
package net.wellenix.android.pdf417scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.PDF417Writer;

import java.util.Arrays;

import org.junit.Test;

public class RecognizerEngineTest {

    private static final int WIDTH = 300;
    private static final int HEIGHT = 200;
    /**
     * This is 300 rounded up to 16: (300 + 15) / 16 * 16 = 304.
     */
    private static final int Y_STRIDE = 304;

    /** A YV12 frame: the Y plane, rows padded to the stride with black, then grey chroma. */
    private static byte[] frame(BitMatrix symbol) {
        // Two chroma planes follow the Y plane, each 160 wide (152 rounded up to 16) and HEIGHT /
        // 2 = 100 rows, and they are filled with 128 below; padding columns 300 to 303 stay 0,
        // which is black.
        byte[] data = new byte[Y_STRIDE * HEIGHT + 2 * 160 * HEIGHT / 2];
        Arrays.fill(data, Y_STRIDE * HEIGHT, data.length, (byte) 128);
        for (int y = 0; y < HEIGHT; y++)
            for (int x = 0; x < WIDTH; x++)
                data[y * Y_STRIDE + x] = symbol != null && x < symbol.getWidth() && y < symbol.getHeight()
                        && symbol.get(x, y) ? 0 : (byte) 255;
        return data;
    }

    @Test
    public void recognizesPdf417FromTheYPlaneOfAYv12Frame() throws Exception {
        BitMatrix symbol = new PDF417Writer().encode("WELLENIX 0123456789", BarcodeFormat.PDF_417,
                WIDTH, HEIGHT);
        assertEquals("WELLENIX 0123456789", RecognizerEngine.recognize(frame(symbol), WIDTH, HEIGHT));
        assertNull(RecognizerEngine.recognize(frame(null), WIDTH, HEIGHT));
    }
}

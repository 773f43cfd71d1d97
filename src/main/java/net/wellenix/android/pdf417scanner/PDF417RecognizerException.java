/*
 * Defines a checked exception that carries a numeric error code along with a message or a cause.
 * The public static codes 1 to 5 name the failure kinds that a caller can compare with
 * getErrorCode.
 */
package net.wellenix.android.pdf417scanner;

public class PDF417RecognizerException extends Exception {

    private final int errorCode;
    public static int ERR_INVALID_KEY_FORMAT = 1;
    public static int ERR_INVALID_KEY = 2;
    public static int ERR_INVALID_PRODUCT = 3;
    public static int ERR_INVALID_PACKAGE = 4;
    public static int ERR_EXPIRED = 5;

    public PDF417RecognizerException(int errorCode, String msg) {
        super(msg);
        this.errorCode = errorCode;
    }

    public PDF417RecognizerException(int errorCode, Throwable cause) {
        super(cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}

package net.wellenix.android.pdf417scanner;

/**
 * Stand-in for the maker's licence key verification, which can't be had here. It refuses every
 * key: no valid key exists for it.
 */
final class LicenseVerifier {

    private LicenseVerifier() {
    }

    static void verify(String licenseKey) throws PDF417RecognizerException {
        if (licenseKey == null || licenseKey.isEmpty())
            throw new PDF417RecognizerException(PDF417RecognizerException.ERR_INVALID_KEY_FORMAT,
                    "The license key is empty.");
        throw new PDF417RecognizerException(PDF417RecognizerException.ERR_INVALID_KEY,
                "The license key is not valid.");
    }
}

/*
 * Stand-in for android.support.v4.hardware.fingerprint.FingerprintManagerCompat from the Android
 * Support Library (support-compat), which no registry here serves. It hands on to the framework's
 * android.hardware.fingerprint.FingerprintManager (shadowed by Robolectric). Only the members the
 * SDK calls are present.
 */
package android.support.v4.hardware.fingerprint;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.os.CancellationSignal;

/**
 * Fingerprint access that reports "no hardware" on systems without the framework manager
 * (before API 23, or when the system has no fingerprint service).
 */
public final class FingerprintManagerCompat {

    private final Context mContext;

    private FingerprintManagerCompat(Context context) {
        mContext = context;
    }

    /**
     * @param context the context whose system fingerprint service is used
     * @return a FingerprintManagerCompat for the context
     */
    public static FingerprintManagerCompat from(Context context) {
        return new FingerprintManagerCompat(context);
    }

    private FingerprintManager getFingerprintManager() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        return (FingerprintManager) mContext.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    /**
     * @return true when fingerprint hardware is present and working
     */
    public boolean isHardwareDetected() {
        FingerprintManager fp = getFingerprintManager();
        return (null != fp) && fp.isHardwareDetected();
    }

    /**
     * @return true when at least one fingerprint is enrolled
     */
    public boolean hasEnrolledFingerprints() {
        FingerprintManager fp = getFingerprintManager();
        return (null != fp) && fp.hasEnrolledFingerprints();
    }

    /**
     * Starts a fingerprint scan. Without a framework manager nothing is started.
     *
     * @param crypto always null here: no caller builds a CryptoObject
     * @param flags optional flags, 0 for none
     * @param cancel stops the scan, may be null
     * @param callback receives the results
     * @param handler delivers the callbacks; null means the main looper
     */
    public void authenticate(CryptoObject crypto, int flags, CancellationSignal cancel,
            final AuthenticationCallback callback, Handler handler) {
        FingerprintManager fp = getFingerprintManager();
        if (null == fp) {
            return;
        }
        android.os.CancellationSignal frameworkCancel = (null == cancel) ? null
                : (android.os.CancellationSignal) cancel.getCancellationSignalObject();
        // The crypto argument is ignored and the framework always gets null, unlike the support
        // library, which hands a given CryptoObject on to the framework.
        fp.authenticate(null, frameworkCancel, flags, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                callback.onAuthenticationError(errMsgId, errString);
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                callback.onAuthenticationHelp(helpMsgId, helpString);
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                // The framework result is dropped, so no crypto object reaches the caller; the
                // support library copies the result's crypto object across.
                callback.onAuthenticationSucceeded(new AuthenticationResult());
            }

            @Override
            public void onAuthenticationFailed() {
                callback.onAuthenticationFailed();
            }
        }, handler);
    }

    /**
     * Crypto object for a scan. No caller builds one (they pass null), so it has no constructor
     * and no content.
     */
    public static class CryptoObject {
        private CryptoObject() {
        }
    }

    /**
     * Result of a successful scan. It carries no crypto object, since none can be passed in.
     */
    public static final class AuthenticationResult {
        AuthenticationResult() {
        }
    }

    /**
     * Callbacks of a scan, called on the handler's thread.
     */
    public abstract static class AuthenticationCallback {

        /**
         * An unrecoverable error; the scan has stopped.
         */
        public abstract void onAuthenticationError(int errMsgId, CharSequence errString);

        /**
         * A recoverable problem, such as "sensor dirty".
         */
        public abstract void onAuthenticationHelp(int helpMsgId, CharSequence helpString);

        /**
         * A fingerprint was recognised.
         */
        public abstract void onAuthenticationSucceeded(AuthenticationResult result);

        /**
         * A fingerprint was read but not recognised.
         */
        public abstract void onAuthenticationFailed();
    }
}

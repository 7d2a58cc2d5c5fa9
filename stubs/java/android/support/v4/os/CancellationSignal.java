/*
 * Stand-in for android.support.v4.os.CancellationSignal from the Android Support Library
 * (support-compat), which no registry here serves. It hands on to the framework's
 * android.os.CancellationSignal. Only the members the SDK calls are present.
 */
package android.support.v4.os;

/**
 * Cancels an operation in progress, such as a fingerprint scan.
 */
public final class CancellationSignal {

    /**
     * The framework signal that the framework operation listens to.
     */
    private final android.os.CancellationSignal mCancellationSignalObj = new android.os.CancellationSignal();

    public CancellationSignal() {
    }

    /**
     * Cancels the operation. A second call does nothing.
     */
    public void cancel() {
        mCancellationSignalObj.cancel();
    }

    /**
     * @return the framework signal behind this one, to be passed to framework calls
     */
    public Object getCancellationSignalObject() {
        return mCancellationSignalObj;
    }
}

/*
 * Runs a fingerprint authentication through the support-library FingerprintManagerCompat and
 * passes its outcome to an OnCallBackListener. callFingerPrint checks, in order, that the compat
 * class is present, that the fingerprint permission is granted, that fingerprint hardware exists,
 * that the device lock is secure and that a fingerprint is enrolled. Each of the last three
 * failures has its own listener callback, while the first two are only logged. The caller owns the
 * CancellationSignal it passes in and later hands the same signal to cancel to stop a running
 * scan. The class and permission checks are shared with GestureManager.
 */
package com.huawei.anyoffice.sdk.lockscreen;

import android.app.KeyguardManager;
import android.content.Context;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;

import com.huawei.anyoffice.sdk.log.Log;

public class FingerprintUtil
{
    /**
     * Receives either one setup-failure callback (onSupportFailed, onInsecurity or
     * onEnrollFailed), or onAuthenticationStart followed by the relayed system callbacks.
     */
    interface OnCallBackListener
    {
        void onAuthenticationStart();
        
        void onAuthenticationError(int errMsgId, CharSequence errString);
        
        void onAuthenticationFailed();
        
        void onAuthenticationHelp(int helpMsgId, CharSequence helpString);
        
        void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result);
        
        void onSupportFailed();
        
        void onInsecurity();
        
        void onEnrollFailed();
    }
    
    public static void callFingerPrint(final OnCallBackListener listener, Context context, CancellationSignal cancellationSignal)
    {
        if (!GestureManager.isSupJarHasTouchMethod())
        {
            Log.e(GestureManager.TAG, "APP need use the new android.support.v4 has FingerprintManagerCompat.");
            return;
        }
        
        FingerprintManagerCompat managerCompat = FingerprintManagerCompat.from(context);
        if (!GestureManager.hasTouchPermission())
        {
            Log.e(GestureManager.TAG, "APP not granted Fingerprint permission.");
            return;
        }
        if (!managerCompat.isHardwareDetected())
        {
            if (listener != null)
            {
                listener.onSupportFailed();
            }
            return;
        }
        
        KeyguardManager km = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
        if (!km.isKeyguardSecure())
        {
            if (listener != null)
            {
                listener.onInsecurity();
            }
            return;
        }
        if (!managerCompat.hasEnrolledFingerprints())
        {
            if (listener != null)
            {
                listener.onEnrollFailed();
            }
            return;
        }
        
        // Scanning starts only when a listener is supplied; with a null listener the checks still
        // run but authenticate is never called.
        if (listener != null)
        {
            listener.onAuthenticationStart();
            // A null crypto object and zero flags request plain fingerprint matching, and the
            // supplied signal lets cancel stop this scan.
            managerCompat.authenticate(null, 0, cancellationSignal, new FingerprintManagerCompat.AuthenticationCallback()
            {
                
                @Override
                public void onAuthenticationError(int errMsgId, CharSequence errString)
                {
                    if (listener != null)
                    {
                        listener.onAuthenticationError(errMsgId, errString);
                    }
                }
                
                @Override
                public void onAuthenticationFailed()
                {
                    if (listener != null)
                    {
                        listener.onAuthenticationFailed();
                    }
                }
                
                @Override
                public void onAuthenticationHelp(int helpMsgId, CharSequence helpString)
                {
                    if (listener != null)
                    {
                        listener.onAuthenticationHelp(helpMsgId, helpString);
                    }
                }
                
                @Override
                public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result)
                {
                    if (listener != null)
                    {
                        listener.onAuthenticationSucceeded(result);
                    }
                }
            }, null);
        }
    }
    
    /**
     * Accepts null, so it can be called even when no scan was ever started.
     */
    public static void cancel(CancellationSignal cancellationSignal)
    {
        if (null != cancellationSignal)
        {
            cancellationSignal.cancel();
        }
    }
}

package melbeTec.controleacesso;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

/**
 * Fingerprint check through Android's FingerprintManager (API 23+; needs the USE_FINGERPRINT
 * permission in the manifest).
 */
@TargetApi(23)
@SuppressWarnings("deprecation")
public class FingerPrintAuth {

    /** Result of a fingerprint prompt. */
    public interface OnLoginAuthListener {
        void onSucess();

        void onError(String error);
    }

    private final Activity mActivity;
    private final FingerprintManager mManager;
    private CancellationSignal mCancelamento;

    public FingerPrintAuth(Activity activity) {
        mActivity = activity;
        // May be null on devices without the service. HardwareIsFingerPrint checks for this before
        // any use.
        mManager = (FingerprintManager) activity.getSystemService(Activity.FINGERPRINT_SERVICE);
    }

    /** Whether the device has fingerprint hardware with at least one enrolled finger. */
    public boolean HardwareIsFingerPrint() {
        try {
            // The permission is checked before the manager calls, which require it. A
            // SecurityException from them still yields false.
            return mManager != null
                    && mActivity.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED
                    && mManager.isHardwareDetected()
                    && mManager.hasEnrolledFingerprints();
        } catch (SecurityException ex) {
            return false;
        }
    }

    /**
     * Starts listening for a finger. A match calls onSucess; a finger that does not match calls
     * onError and the sensor keeps listening; a fatal sensor error (lockout, timeout) calls onError
     * and ends the listening. Ends any listening started before.
     */
    public void autenticar(final OnLoginAuthListener listener) {
        // A new prompt cancels the previous one, so only one set of callbacks is live at a time.
        cancelar();
        if (!HardwareIsFingerPrint()) {
            listener.onError("Leitor de digital indispon\u00edvel!");
            return;
        }
        // Kept in a local variable so the callbacks can tell whether they still belong to the
        // current prompt.
        final CancellationSignal cancelamento = new CancellationSignal();
        mCancelamento = cancelamento;
        // With a null CryptoObject, only an enrolled finger is checked and no key is unlocked.
        mManager.authenticate(null, cancelamento, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                // Listening has ended, so a later cancelar() has nothing to cancel.
                mCancelamento = null;
                listener.onSucess();
            }

            @Override
            public void onAuthenticationFailed() {
                // Not final: the sensor keeps listening and onError may come again.
                listener.onError("Digital n\u00e3o reconhecida!");
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // Clears the field only if this is still the current prompt, so an error from an
                // older prompt cannot drop a newer prompt's signal.
                if (mCancelamento == cancelamento)
                    mCancelamento = null;
                // A cancel asked through cancelar() is not an error for the caller.
                if (errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED)
                    listener.onError(String.valueOf(errString));
            }
        }, null);
    }

    /** Stops listening, if listening. */
    public void cancelar() {
        if (mCancelamento != null) {
            mCancelamento.cancel();
            mCancelamento = null;
        }
    }
}

package futura.android.sys.permissao;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks for a runtime permission and reports the outcome. When the permission is already granted
 * OnSucesso runs at once; otherwise the answer must be passed to SetResult from the
 * onRequestPermissionsResult of whoever receives it, or the callback never fires.
 */
public class SysPermissaoControle {

    public interface OnPermissaoFinish {
        void OnSucesso();

        void OnErro();
    }

    /** Request code of the permission requests made here. */
    public static final int REQUEST_CODE = 0x5EC;

    /**
     * Only one request is pending at a time. A second call before the answer replaces this
     * callback.
     */
    private OnPermissaoFinish mCallback;

    public SysPermissaoControle() {
    }

    public void SolicitarPermissao(Activity activity, String permission, OnPermissaoFinish callback) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.OnSucesso();
            return;
        }
        // Set only when a request goes out. The granted path never stores it.
        mCallback = callback;
        ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
    }

    public void SetResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || mCallback == null)
            return;
        OnPermissaoFinish callback = mCallback;
        // Cleared before the callback runs, so a repeated result fires nothing.
        mCallback = null;

        // An empty result, as for an interrupted request, counts as denied.
        boolean concedida = grantResults.length > 0;
        for (int resultado : grantResults)
            concedida &= resultado == PackageManager.PERMISSION_GRANTED;
        if (concedida)
            callback.OnSucesso();
        else
            callback.OnErro();
    }
}

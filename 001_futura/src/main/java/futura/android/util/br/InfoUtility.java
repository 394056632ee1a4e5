package futura.android.util.br;

import android.content.Context;
import android.provider.Settings;

/**
 * Information about the device the app runs on.
 */
public class InfoUtility {

    private final Context mContext;

    public InfoUtility(Context ctx) {
        mContext = ctx;
    }

    /**
     * The identifier of this device: Android's ANDROID_ID, the one id an app may read on every
     * version (the hardware serial needs a privileged permission from API 29 on).
     */
    public String getDeviceID() {
        // From API 26 on, the value differs per app signing key and per user, and a factory reset
        // changes it.
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}

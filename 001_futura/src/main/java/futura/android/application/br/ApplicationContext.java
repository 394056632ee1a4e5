package futura.android.application.br;

import android.content.Context;

/** Contexto da aplicacao acessivel sem Activity (definido por {@link MobileApp#onCreate()}). */
public class ApplicationContext {

    private static Context sContext;

    /**
     * Falls back lazily when set() has not run yet. It still returns null when no MobileApp
     * exists.
     */
    public static Context get() {
        if (sContext == null && MobileApp.getInstance() != null)
            sContext = MobileApp.getInstance().getApplicationContext();
        return sContext;
    }

    public static void set(Context context) {
        sContext = context;
    }
}

package futura.android.firebase;

/**
 * Controle da coleta de estatisticas de uso. Sem biblioteca de analytics disponivel, apenas guarda
 * se a coleta esta habilitada.
 */
public class FirebaseAnalyticsController {

    private static FirebaseAnalyticsController sInstance;

    /**
     * Enabled by default. The flag is kept only in memory, so every new process starts enabled
     * again.
     */
    private boolean mColetaHabilitada = true;

    /**
     * synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized FirebaseAnalyticsController getInstance() {
        if (sInstance == null)
            sInstance = new FirebaseAnalyticsController();
        return sInstance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        mColetaHabilitada = enabled;
    }

    public boolean isAnalyticsCollectionEnabled() {
        return mColetaHabilitada;
    }
}

package futura.android.application.br;

/**
 * Aplicacao base: no onCreate, depois do registro do contexto em MobileApp, configura o relatorio
 * de falhas ({@link #onSetCrashlytics}). A subclasse cria a base de dados ({@link #createDatabase()})
 * e fornece as demais configuracoes, declaradas em {@link MobileApp} para quem so tem
 * {@link MobileApp#getInstance()}.
 */
public abstract class BaseApplication extends MobileApp {

    @Override
    public void onCreate() {
        // Runs first so the instance and ApplicationContext are registered before the crash-report
        // hook receives this context.
        super.onCreate();
        onSetCrashlytics(this);
    }
}

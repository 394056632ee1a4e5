package futura.android.application.br;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import futura.android.basedados.br.createdb.BaseDadosConstantes;
import futura.android.controle.ControleActivity;
import futura.android.interfaces.br.InterfacesGerais;

/**
 * Aplicacao (singleton): cada aplicativo informa seu sistema, tema, preferencias, base de dados e
 * servidor de replicacao.
 */
public abstract class MobileApp extends Application {

    /** Id do sistema de vendas externas, que usa sempre o servidor remoto da configuracao do token. */
    public static final int FUTURA_VENDAS_EXTERNAS_ID = 2801;

    private static MobileApp sInstance;

    public MobileApp() {
        // Assigned in the constructor as well, so getInstance() is non-null as soon as the
        // application object exists, before onCreate.
        sInstance = this;
    }

    public static MobileApp getInstance() {
        return sInstance;
    }

    /**
     * Delegates so callers get the fallback to this instance's context when onCreate has not
     * registered it yet.
     */
    public static Context getAppContext() {
        return ApplicationContext.get();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // Stores the application context, never an Activity, so the static reference does not keep
        // a screen alive.
        ApplicationContext.set(getApplicationContext());
    }

    /** Estilo dos dialogos e telas. */
    public abstract int getThemes();

    public abstract int getSistemaID();

    public abstract String getSharedPreferencesName();

    /**
     * BaseDados.getInstance() uses this when no base was opened yet. It throws if this returns
     * null.
     */
    public abstract BaseDadosConstantes getBaseDadosConstante();

    public abstract Class<? extends BaseDadosConstantes> getBaseDadosConstanteClass();

    public abstract Class<? extends Activity> getMainActivityClass();

    /** Endereco do servidor de replicacao. */
    public abstract String getServidorIP();

    public abstract Integer getServidorPort();

    public abstract boolean isDevBuild();

    /** Cria/abre a base local descrita por {@link #getBaseDadosConstante()}. */
    public abstract void createDatabase();

    public abstract boolean getUtilizaDataBase();

    public abstract ControleActivity getControleActivity();

    public abstract InterfacesGerais.ReplicadorClasseTipo getReplicadorClasseTipo();

    /**
     * Called by BaseApplication.onCreate after the context is registered, with the application
     * itself as the context.
     */
    public abstract void onSetCrashlytics(Context context);

    /** Base de dados em uso quando o aplicativo trabalha com mais de uma. */
    public abstract String getLastDB();

    public abstract void changeDB(String DB);

    public abstract void setLastDB(String DB);

    /**
     * Gancho chamado quando o aparelho passa a usar configuracao manual (sem servidor); a base nao
     * tem estado proprio a refazer, as subclasses restauram os seus padroes.
     */
    public void onSetConfigManual() {
    }
}

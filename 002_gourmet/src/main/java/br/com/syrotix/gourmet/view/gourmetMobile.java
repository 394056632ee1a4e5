/*
 * Application class that sets up the gourmet app's process-wide services and answers the base
 * application's configuration queries. onCreate first creates the database, because
 * getBaseDadosConstante hands out the MobileDB instance it stores. It then checks the import
 * state, creates the activity controller, loads system configuration and starts Firebase messaging
 * with this object as the app callback. The two static fields hold those instances for the life of
 * the process, while the remaining overrides return fixed values such as the system id, the
 * preferences name, the main activity, the server endpoint and the messaging topics.
 */
package br.com.syrotix.gourmet.view;

import android.app.Activity;
import android.content.Context;

import br.com.syrotix.gourmet.bd.creator.DataBaseGourmetMobile;

import futura.android.application.br.BaseApplication;
import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.createdb.BaseDadosConstantes;
import futura.android.controle.ControleActivity;
import futura.android.firebase.FirebaseCloudMessagingController;
import futura.android.interfaces.br.InterfacesGerais;

import melbeTec.config.SysConfig;
import melbeTec.config.SysConfigLoader;
import melbeTec.importardados.ImportarDados;
import melbeTec.model.geral.Parametros;

public class gourmetMobile extends BaseApplication implements FirebaseCloudMessagingController.FirebaseCloudMessagingApp{

    private static final int ID_SISTEMA = 2901;
    private static final String NOME_SHARED_PREFERENCES = "gourmet_mobile";

    private static final boolean FCM_TOPIC_SUBSCRIBE_GLOBAL = true;
    private static final String FCM_TOPIC_GOURMET_MOBILE = "app-android-gourmet";

    /**
     * Static, so getControleActivity returns null until onCreate has run.
     */
    private static ControleActivity ControleActivity;
    private static DataBaseGourmetMobile MobileDB;

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs before anything that may read the database constants through getBaseDadosConstante.
        createDatabase();

        ImportarDados.verificarEstadoImportacao(getAppContext());

        ControleActivity = new ControleActivity();

        SysConfigLoader.getInstance().load(SysConfig.getInstance());

        FirebaseCloudMessagingController.init(this);
    }

    @Override
    public void onSetConfigManual() {
        super.onSetConfigManual();

        // After the base handling, calls SetDefaultLocalGourmet on the device instance held by the
        // Parametros singleton.
        Parametros.getInstace().getInstanceDispositivo().SetDefaultLocalGourmet();
    }

    @Override
    public int getSistemaID() {
        return ID_SISTEMA;
    }

    @Override
    public BaseDadosConstantes getBaseDadosConstante() {
        return MobileDB;
    }

    @Override
    public Class<? extends BaseDadosConstantes> getBaseDadosConstanteClass() {
        return DataBaseGourmetMobile.class;
    }

    @Override
    public void createDatabase() {
        MobileDB = new DataBaseGourmetMobile();

        // Registers the constants with the shared BaseDados instance for the app context.
        BaseDados.getInstance(getAppContext(), MobileDB);

    }

    @Override
    public boolean getUtilizaDataBase() {
        return true;
    }

    @Override
    public int getThemes() {
        // The theme resource follows the theme currently held in the Parametros singleton.
        return Parametros.getInstace().getTema().getResId();
    }

    @Override
    public String getSharedPreferencesName() {
        return NOME_SHARED_PREFERENCES;
    }

    @Override
    public ControleActivity getControleActivity() {
        return ControleActivity;
    }

    @Override
    public Class<? extends Activity> getMainActivityClass() {
        return Main.class;
    }

    @Override
    public String getServidorIP() {
        // isDevBuild returns false here, so the second endpoint is the one used; the port below
        // follows the same flag.
        return isDevBuild()? "10.200.0.9" : "replicacao.servidor.example";
    }

    @Override
    public Integer getServidorPort() {
        return isDevBuild()? 8181 : 8080;
    }

    @Override
    public InterfacesGerais.ReplicadorClasseTipo getReplicadorClasseTipo() {
        return InterfacesGerais.ReplicadorClasseTipo.PADRAO;
    }

    @Override
    public void onSetCrashlytics(Context context) {

    }

    @Override
    public boolean isDevBuild() {
        return false;
    }

    @Override
    public String getLastDB() {
        return null;
    }

    @Override
    public void changeDB(String DB) {

    }

    @Override
    public void setLastDB(String DB) {

    }

    @Override
    public int onGetClienteId() {
        return 0;
    }

    @Override
    public boolean shouldSubscribeToGlobalTopic() {
        // Answers the messaging controller's query about the global topic; onGetAppTopic supplies
        // the app-specific topic name.
        return FCM_TOPIC_SUBSCRIBE_GLOBAL;
    }

    @Override
    public String onGetAppTopic() {
        return FCM_TOPIC_GOURMET_MOBILE;
    }

    @Override
    public String onGetToken() {
        return null;
    }
}

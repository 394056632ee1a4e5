/*
 * Every operation goes through execute. It builds a runner, shows a non-cancelable indeterminate
 * dialog and starts a thread. run() reads the replicator settings and forces synchronous,
 * local-only sending. It then connects, runs the Tarefa once and disconnects. Last, it posts to
 * the UI thread, which closes the dialog and calls OnSucesso or OnErro.
 */
package melbeTec.replicador.core;

import android.app.Activity;
import android.app.ProgressDialog;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.TJSONArray;

import futura.android.replicador.br.base.ReplicadorBaseCmd;
import futura.android.replicador.br.controle.ReplicadorConfig;

/**
 * Runs one server operation on a new thread behind a progress dialog, against the local server (like the app's
 * replicator), and reports on the UI thread through ReplicacaoFinalizada.
 */
public class ReplicadorSincronoRunnable extends ReplicadorBaseCmd implements Runnable {

    public interface ReplicacaoFinalizada {
        void OnSucesso();

        void OnErro(String mensagem);
    }

    /** The work done while connected; throwing reports the message through OnErro. */
    public interface Tarefa {
        void executar(ReplicadorSincronoRunnable replicador) throws Exception;
    }

    private final Activity mActivity;
    private final ProgressDialog mDialog;
    private final Tarefa mTarefa;
    private final ReplicacaoFinalizada mOnFinalizada;

    private ReplicadorSincronoRunnable(Activity activity, String mensagem, Tarefa tarefa, ReplicacaoFinalizada onFinalizada) {
        super(null);
        mActivity = activity;
        mTarefa = tarefa;
        mOnFinalizada = onFinalizada;
        mDialog = new ProgressDialog(activity);
        mDialog.setIndeterminate(true);
        mDialog.setCancelable(false);
        mDialog.setMessage(mensagem);
    }

    public static void execute(Activity activity, String mensagem, Tarefa tarefa, ReplicacaoFinalizada onFinalizada) {
        ReplicadorSincronoRunnable replicador = new ReplicadorSincronoRunnable(activity, mensagem, tarefa, onFinalizada);
        // The dialog is skipped for a finishing activity, but the thread still starts and the
        // callback still runs.
        if (!activity.isFinishing())
            replicador.mDialog.show();
        new Thread(replicador).start();
    }

    @Override
    public void run() {
        String erro = null;
        try {
            // The settings are read again on each run and then changed to synchronous, local-only
            // sending before they are applied.
            ReplicadorConfig config = ReplicadorConfig.getConfigParametros(bd);
            config.TipoEnvio = ReplicadorConfig.ReplicadorTipo.SINCRONO;
            config.Preferencial = ReplicadorConfig.ServidorPreferencial.SOMENTE_LOCAL;
            setRestConfig(config);
            if (!Conectar())
                throw new Exception("Não foi possivel se conectar");
            mTarefa.executar(this);
        } catch (Exception e) {
            // An exception without a message, such as a NullPointerException, is reported by its
            // toString, so OnErro never gets null.
            erro = (e.getMessage() == null) ? e.toString() : e.getMessage();
        } finally {
            // Disconnecting runs after both success and failure, before the UI thread is told.
            Desconectar();
        }
        final String mensagemErro = erro;
        // The callback runs on the UI thread after the work ends, so it can touch views. With no
        // callback, only the dialog is closed.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDialog.isShowing())
                    mDialog.dismiss();
                if (mOnFinalizada == null)
                    return;
                if (mensagemErro == null)
                    mOnFinalizada.OnSucesso();
                else
                    mOnFinalizada.OnErro(mensagemErro);
            }
        });
    }

    /** The rows of a server query; a server error is thrown. */
    public TJSONArray Consultar(String sql) throws Exception {
        return resultado(GetRegistros(sql));
    }

    /** The server rows of the table whose key field equals the value; a server error is thrown. */
    public TJSONArray Consultar(String tabela, String campoChave, String valorChave) throws Exception {
        return resultado(GetRegistros(tabela, campoChave, valorChave));
    }

    public DSProxy.TfOtr_ServerMethodsUnit getServidor() {
        return RestMethods;
    }

    /**
     * A false returnValue becomes an exception carrying the server's error text, which run()
     * passes to OnErro.
     */
    private static TJSONArray resultado(DSProxy.TfOtr_ServerMethodsUnit.GetRegistrosReturns ret) throws Exception {
        if (!ret.returnValue)
            throw new Exception(ret.pErros);
        return ret.pResult;
    }
}

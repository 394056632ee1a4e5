/*
 * Base class for server operations. A subclass passes its dialog message to the constructor and
 * implements executar. Callers set the callback, then call execute(activity), which runs this
 * object as the task.
 */
package melbeTec.replicador.controle;

import android.app.Activity;

import melbeTec.replicador.core.ReplicadorSincronoRunnable;

/** A server operation run by execute(activity); the outcome arrives in the ReplicacaoFinalizada. */
public abstract class ControleReplicacaoBase implements ReplicadorSincronoRunnable.Tarefa {
    private ReplicadorSincronoRunnable.ReplicacaoFinalizada mOnFinalizada;
    private final String mMensagem;

    protected ControleReplicacaoBase(String mensagem) {
        mMensagem = mensagem;
    }

    public void setOnFinalizada(ReplicadorSincronoRunnable.ReplicacaoFinalizada onFinalizada) {
        mOnFinalizada = onFinalizada;
    }

    public void execute(Activity activity) {
        ReplicadorSincronoRunnable.execute(activity, mMensagem, this, mOnFinalizada);
    }
}

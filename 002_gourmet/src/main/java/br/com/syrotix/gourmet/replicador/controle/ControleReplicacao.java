/*
 * Holds the settings of one synchronous replication run: the progress message, the operation type
 * and the callback for when it ends. It starts the run by handing itself to a
 * ReplicadorSincronoDialogPadrao. Subclasses set their own message and type in their constructors
 * and add the data their operation needs.
 */
package br.com.syrotix.gourmet.replicador.controle;

import android.app.Activity;

import br.com.syrotix.gourmet.dialog.replicacao.ReplicadorSincronoDialogPadrao;
import br.com.syrotix.gourmet.replicador.core.ReplicadorSincronoRunnable;

public class ControleReplicacao {
	private String 																Mensagem = null;
	private ReplicadorSincronoRunnable.ReplicacaoFinalizada 					OnFinalizada = null;
	/**
	 * INATIVA until a subclass or caller picks an operation.
	 */
	private ReplicadorSincronoRunnable.OperacaoTipo								Tipo = ReplicadorSincronoRunnable.OperacaoTipo.INATIVA;
	private Activity 															ActivityPai = null;
	
	public String getMensagem() {
		return Mensagem;
	}

	public void setMensagem(String pMensagem) {
		Mensagem = pMensagem;
	}
	
	public ReplicadorSincronoRunnable.OperacaoTipo getTipo() {
		return Tipo;
	}

	public void setTipo(ReplicadorSincronoRunnable.OperacaoTipo pTipo) {
		Tipo = pTipo;
	}

	public ReplicadorSincronoRunnable.ReplicacaoFinalizada getOnFinalizada() {
		return OnFinalizada;
	}

	public void setOnFinalizada(ReplicadorSincronoRunnable.ReplicacaoFinalizada pOnFinalizada) {
		OnFinalizada = pOnFinalizada;
	}
	
	public void execute(Activity pAtividade) {
		ReplicadorSincronoDialogPadrao mDialog = new ReplicadorSincronoDialogPadrao(pAtividade);
		mDialog.setPEnvio(this);
		mDialog.Executar();
	}
}

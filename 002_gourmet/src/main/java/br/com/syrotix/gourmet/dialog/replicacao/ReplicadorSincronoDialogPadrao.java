/*
 * Shows a non-cancelable, indeterminate progress dialog while a replication runnable runs on
 * another thread and reports back through a Handler. Executar clears the status history, titles
 * the dialog from the control object, hands that object to the shared runnable and starts it with
 * the handler. It also locks the screen orientation. Each message becomes a ReplicadorStatus
 * appended to a shared list. INICIANDO shows the dialog; FINALIZANDO dismisses it, gathers the
 * ERRO messages, clears the list, and either reports success or offers a retry. setPEnvio has to
 * be called before Executar, which reads the control object straight away.
 */
package br.com.syrotix.gourmet.dialog.replicacao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.replicador.controle.ControleReplicacao;
import br.com.syrotix.gourmet.replicador.core.ReplicadorSincronoRunnable;

import futura.android.mensage.br.MensagemView;
import futura.android.replicador.br.controle.ReplicadorStatus;
import futura.android.util.br.FuncoesUteis;

import melbeTec.utils.GenericUtils;

import java.util.ArrayList;

public class ReplicadorSincronoDialogPadrao
{
	Activity ActivityPai = null;
	ProgressDialog Dialog = null;
	
	ReplicadorSincronoRunnable ReplEnvio = null;
	Handler Mensagem = null;
	ControleReplicacao PEnvio = null;
	/**
	 * History of every status received since the last Executar or FINALIZANDO; only the
	 * FINALIZANDO branch reads it, to collect errors.
	 */
	private ArrayList<ReplicadorStatus> Status = new ArrayList<ReplicadorStatus>();
	
	public ReplicadorSincronoDialogPadrao(final Activity pActivity)
	{
		ActivityPai = pActivity;

		Dialog = new ProgressDialog(pActivity);
		Dialog.setIndeterminate(true);
		Dialog.setCancelable(false);
		
		// Built without an explicit Looper, so the handler uses the constructing thread's looper
		// and handleMessage runs there, which is what lets it touch the dialog.
		Mensagem = new Handler(new Handler.Callback()
		{
			@Override
			public boolean handleMessage(Message pMensagem)
			{
				// Cria o Status
				ReplicadorStatus replicadorStatus = new ReplicadorStatus();
				replicadorStatus.ChaveID =  pMensagem.getData().getInt("ChaveID");
				// The sender passes the status as an ordinal of ReplicadorStatusTipos; a number
				// outside values() would throw ArrayIndexOutOfBoundsException here.
				replicadorStatus.Status =  ReplicadorStatus.ReplicadorStatusTipos.values()[pMensagem.getData().getInt("Status")];
				replicadorStatus.Mensagem =  pMensagem.getData().getString("Mensagem");
				Status.add(replicadorStatus);

				if (FuncoesUteis.isDebugBuild())
					Dialog.setMessage(replicadorStatus.Mensagem);
				else
					Dialog.setMessage(Dialog.getContext().getString(R.string.Sincronizando));
				
				if (replicadorStatus.Status == ReplicadorStatus.ReplicadorStatusTipos.INICIANDO)
				{	
					Dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
					// Skipped when the activity is finishing, so the dialog is not attached to a
					// closing window.
					if (!pActivity.isFinishing())
						Dialog.show();
				}
				
				if (replicadorStatus.Status == ReplicadorStatus.ReplicadorStatusTipos.FINALIZANDO)
				{
					//Fecha o Pop Up
					if (!pActivity.isFinishing())
						Dialog.dismiss();

					// Monta a mensagem de erro
					boolean existeErro = false;
					String mensagemErro = "";
					for (ReplicadorStatus status : Status)
						if (status.Status == ReplicadorStatus.ReplicadorStatusTipos.ERRO)
						{
							existeErro = true;

							// Repeats are dropped by substring test, e.g. errors "A", "B", "A"
							// give "A\n - B"; a message contained in an earlier one is dropped
							// too.
							if (!mensagemErro.contains(status.Mensagem))
							{
								if (mensagemErro.equals(""))
									mensagemErro = status.Mensagem;
								else
									mensagemErro += "\n - " + status.Mensagem;
							}
						}	
					
					// Cleared here so a retry through Executar starts from an empty history.
					Status.clear();

					//caso n tenha erro
					if (!existeErro)
					{
						synchronized (this)
						{
							// Orientation is unlocked only when it is the lock taken in Executar.
							if (ActivityPai.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LOCKED)
								GenericUtils.unlockOrientationChange(ActivityPai);

							if (PEnvio.getOnFinalizada() != null)
								PEnvio.getOnFinalizada().OnSucesso();
						}
					}

					// caso tenha erro	
					if (existeErro)
						FuncoesUteis.Confirmacao("Erro ", mensagemErro + "\n\nDeseja tentar novamente?", ActivityPai, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// Retry runs the whole cycle again with the same PEnvio.
								Executar();
							}
						}, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								synchronized (this)
								{
									if (ActivityPai.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LOCKED)
										GenericUtils.unlockOrientationChange(ActivityPai);

									if (PEnvio.getOnFinalizada() != null)
										PEnvio.getOnFinalizada().OnErro();
								}
							}
						});
				}
				return true;
			}
		});

		ReplEnvio = ReplicadorSincronoRunnable.getInstance();
	}

	public void Executar()
	{
		try
		{
			Status.clear();
			Dialog.setTitle(PEnvio.getMensagem());
			ReplEnvio.setParametros(PEnvio);
			ReplEnvio.StartOnNewThead(Mensagem);
			// Only an unspecified orientation is locked, so an activity declared with a fixed
			// orientation keeps it and is never unlocked afterwards.
			if (ActivityPai.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
			    GenericUtils.lockOrientationChange(ActivityPai);
		}
		catch (Exception ex)
		{
			// If starting fails, no INICIANDO message arrives, so the progress dialog never
			// appears.
			MensagemView.show(ActivityPai, "Replicador :" + ex.getMessage(), MensagemView.MensageTipo.ERRO);
		}
	}

	public void setPEnvio(ControleReplicacao pEnvio)
	{
		PEnvio = pEnvio;
	}

}

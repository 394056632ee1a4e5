/*
 * Runs one replication operation at a time on a background thread through a single shared
 * instance. The caller stores a ControleReplicacao with setParametros, then calls StartOnNewThead.
 * That call reloads the configuration, sets the status Handler and starts a thread whose run
 * dispatches on the control's type. Results are written back into the control object under the
 * instance lock. The executando flag, guarded by the same monitor, rejects new parameters while an
 * operation is running. run clears the control and the flag in finally, so parameters must be set
 * again before each start.
 */
package br.com.syrotix.gourmet.replicador.core;

import android.os.Handler;
import android.util.Log;

import br.com.syrotix.gourmet.replicador.controle.ControleReplicacao;
import br.com.syrotix.gourmet.replicador.controle.ControleReplicacaoAtualizacao;
import br.com.syrotix.gourmet.replicador.controle.ControleReplicacaoCnsFmt;
import br.com.syrotix.gourmet.replicador.controle.ControleReplicacaoEnvioRegistro;
import br.com.syrotix.gourmet.replicador.controle.ControleReplicacaoImpressao;
import br.com.syrotix.gourmet.replicador.controle.ControleReplicacaoJuntarMesa;
import br.com.syrotix.gourmet.replicador.controle.ControleReplicacaoReceberPedido;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import futura.android.replicador.br.controle.ReplicadorConfig;
import futura.android.replicador.br.controle.ReplicadorStatus;

import java.util.ArrayList;
import java.util.HashMap;

public class ReplicadorSincronoRunnable extends ReplicadorSincrono implements  Runnable {
	
	protected static ReplicadorSincronoRunnable Instance = null;
	protected boolean executando = false;
	protected ControleReplicacao controle = null;

	protected ReplicadorSincronoRunnable(Handler mHandler) 
	{
		super(mHandler);
	}
	
	/**
	 * Created on first call without a Handler. The Handler is supplied later by StartOnNewThead
	 * through HandlerMenssage.
	 */
	public static ReplicadorSincronoRunnable getInstance()
	{
		if (Instance==null)
		{
			Instance = new ReplicadorSincronoRunnable(null);
		}
		return Instance;
	}
	
	/**
	 * Reloads the configuration from the database on every start and forces synchronous sending to
	 * the local server only.
	 */
	protected void Configurar() throws Exception
	{
		try
		{
			ReplicadorConfig mConfig =ReplicadorConfig.getConfigParametros(bd);
			mConfig.TipoEnvio=ReplicadorConfig.ReplicadorTipo.SINCRONO;
			mConfig.Preferencial=ReplicadorConfig.ServidorPreferencial.SOMENTE_LOCAL;
			setRestConfig(mConfig);
		}
		catch (Exception e)
		{
			Log.e("[ReplicadorSincronoRunnable]", "Configurar" , e);
			throw e;
		}
	}
	
	
	public void StartOnNewThead(Handler mHandler) throws Exception
	{
		// Runs before the busy check, so the configuration is reapplied even when the busy
		// exception follows.
		Configurar();
		// This read is not under the lock. run repeats the check under the lock, so a thread
		// started anyway returns without doing any work.
		if (executando)
		{
			throw new Exception( "Replicador Ocupado no momento!");
		}
		else
		{
			// Replaced before the thread starts, so every status message from this run goes to the
			// new Handler.
			HandlerMenssage=mHandler;
			Thread t = new Thread(this);
			t.setPriority(Thread.NORM_PRIORITY);
			t.start();
			
		}	
	}

	@Override
	public void run() 
	{
		
		// The flag is checked and set in one step, so of two threads started together only one
		// gets past this check.
		synchronized (this)
		{
			if (executando)
			{
				return;
			}
			executando = true;
		}
		
		SetErro(0, "Inicializando , conectando aos servidores!", ReplicadorStatus.ReplicadorStatusTipos.INICIANDO);
		
		try
		{
			// With a null control only the INICIANDO and FINALIZANDO statuses are sent. A control
			// holds one type, so at most one branch runs; INATIVA matches none.
			if (controle!=null)
			{
				if (controle.getTipo()==OperacaoTipo.ATUALIZACAO)
				{
					Atualizacao();
				}
				if (controle.getTipo()==OperacaoTipo.CONSULTA_FORMATADA)
				{
					ConsultaFormatada();
				}
				if (controle.getTipo()==OperacaoTipo.RECEBER_PEDIDO)
				{
					ReceberPedido();
				}
				if (controle.getTipo()==OperacaoTipo.ENVIAR)
				{
					Enviar();
				}
				if (controle.getTipo()==OperacaoTipo.IMPRIMIR)
				{
					Imprimir();
				}
				if (controle.getTipo()==OperacaoTipo.JUNTAR_MESA) {
					JuntarMesas();
				}
			}
		}
		finally
		{
			 // Clearing the control here forces setParametros before the next start. Resetting the
			 // flag and the cancel state lets a later run proceed even after an exception.
			 controle=null;
			setExecutando(false);
			setCancelar(false);
			SetErro(0, "Finalizando, desconectando dos servidores", ReplicadorStatus.ReplicadorStatusTipos.FINALIZANDO);

            Log.d("[ReplicadorReceberRunable]", "Finalizando");
		}
	}
	
	protected void Enviar() 
	{
		ControleReplicacaoEnvioRegistro mControleRepl = (ControleReplicacaoEnvioRegistro) controle;
		EnviarRegistros(mControleRepl);
		synchronized (this) 
		{
			// LogEnvio is copied into the control under the instance lock, the same monitor used
			// by the flag accessors.
			mControleRepl.setResultado(LogEnvio);
		}
	} 
	
	protected void ReceberPedido() 
	{
		getDadosPedido((ControleReplicacaoReceberPedido)controle);
	} 
	
	protected void Atualizacao() 
	{
		// When the update check fails, getAtualizacao returns null and the control is left
		// unchanged, so the caller sees no update data.
		DSProxy.TfOtr_ServerMethodsUnit.AtualizacaoAutomaticaReturns retAtu = null;
		retAtu = getAtualizacao();
		synchronized (this)
		{
			if (retAtu!=null) {
				((ControleReplicacaoAtualizacao) controle).setAtualizacao(retAtu);
			}
		}
		
	} 

	protected void ConsultaFormatada() 
	{
		ArrayList<HashMap<String,String>> resultado = null;
		ControleReplicacaoCnsFmt cnsFmt = (ControleReplicacaoCnsFmt)controle; 
		resultado = getConsultaFormatada(cnsFmt);
		synchronized (this) {
			if (resultado!=null) 
			{
				cnsFmt.setResultado(resultado);
			}
		}
	} 

	protected void JuntarMesas() {
		ControleReplicacaoJuntarMesa cntlReplJuntarMesa;
		cntlReplJuntarMesa = (ControleReplicacaoJuntarMesa)controle;
		// Builds the request as follows: ids [12, 15] merged into order 10 give
		// {"USUARIO_ID":u,"PEDIDO_DESTINO":10,"PEDIDO_JUNTAR":[12,15]}. Ids keep their list order.
		// intValue throws if the user or destination is null.
		TJSONObject jsono = new com.embarcadero.javaandroid.TJSONObject();
		jsono.addPairs("USUARIO_ID", cntlReplJuntarMesa.getUsuarioId().intValue());
		jsono.addPairs("PEDIDO_DESTINO", cntlReplJuntarMesa.getPedidoDestinoID().intValue());
		TJSONArray jsonarray = new com.embarcadero.javaandroid.TJSONArray();
		for (int i = 0; i < cntlReplJuntarMesa.getPedidoIds().size(); i++) {
			jsonarray.add(cntlReplJuntarMesa.getPedidoIds().get(i));
		}
		jsono.addPairs("PEDIDO_JUNTAR", jsonarray);
		ExecuteJuntarMesa(jsono);
	}

	protected void Imprimir()
	{
		// A print type other than COZINHA or PEDIDO prints nothing and reports no error.
		ControleReplicacaoImpressao cntlReplImp = (ControleReplicacaoImpressao)controle;
		if (cntlReplImp.getImpressaoTipo() == ControleReplicacaoImpressao.ReplicacaoImpressaoTipo.COZINHA)
		{
			ImprimirCozinha(cntlReplImp);
		}
		if (cntlReplImp.getImpressaoTipo() == ControleReplicacaoImpressao.ReplicacaoImpressaoTipo.PEDIDO)
		{
			ImprimirPedido(cntlReplImp);
		}
	} 
	
	public synchronized boolean isExecutando() {
		return executando;
	}

	public synchronized void setExecutando(boolean executando) {
		this.executando = executando;
	}
	
	public interface ReplicacaoFinalizada
	{
		void OnErro();
		void OnSucesso();
	}
	
	public enum OperacaoTipo
	{
		INATIVA, ATUALIZACAO, CONSULTA_FORMATADA, RECEBER_PEDIDO, ENVIAR, IMPRIMIR, JUNTAR_MESA
	}
	
	/**
	 * Synchronized on the same monitor as run's flag check, so the control cannot be swapped once
	 * a run has marked itself busy.
	 */
	public synchronized void setParametros(ControleReplicacao controle) throws Exception{
		if (executando) {
			throw new Exception( "Replicador Ocupado no momento!");
		}
		else
		{
			this.controle=controle;
		}
	}
	
}

/*
 * Adds server-side operations to a sending replicator, all reached through the remote proxy.
 * Before a "pedido" row is sent, the order is fetched from the server. Sending is refused unless
 * the order's status is DIGITACAO or ABERTO. The other operations fetch an order, print, merge
 * tables, run a formatted query and check for updates. They test the connection first, reconnect
 * if needed, and disconnect only when an exception occurs. Most of them report failures through
 * SetErro instead of throwing, so callers learn of errors from the status messages and not from
 * exceptions.
 */
package br.com.syrotix.gourmet.replicador.core;

import android.os.Handler;

import br.com.syrotix.gourmet.replicador.controle.ControleReplicacaoCnsFmt;
import br.com.syrotix.gourmet.replicador.controle.ControleReplicacaoEnvioRegistro;
import br.com.syrotix.gourmet.replicador.controle.ControleReplicacaoImpressao;
import br.com.syrotix.gourmet.replicador.controle.ControleReplicacaoReceberPedido;
import br.com.syrotix.lib.tipo.TiposComum;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.TJSONObject;

import futura.android.application.br.MobileApp;
import futura.android.replicador.br.base.ReplicadorEnvio;
import futura.android.replicador.br.controle.ReplicadorStatus;
import futura.android.util.br.FuncoesUteis;

import melbeTec.model.geral.Parametros;

import java.util.ArrayList;
import java.util.HashMap;

public class ReplicadorSincrono extends ReplicadorEnvio
{

	// inicializando valores pais e verificando PEDIDO SE ESTA FECHADO( por causa
	// das Fichas.( Mesas)
	@Override
	protected void CasosEspeciaisEnvioBefore(Integer ordem, String tabela, String campoChave, String chaveSequencial, String ToDbKey, String pKey,
			String registro) throws Exception
	{
		// Refreshed from the parameters on every call and set before the base handling runs, so
		// the base sees the current value.
		mCnpjCpfEmBranco = Parametros.getInstace().getCpfCnpjNulo();

		super.CasosEspeciaisEnvioBefore(ordem, tabela, campoChave, chaveSequencial, ToDbKey, pKey, registro);

		// The table name is trimmed and compared ignoring case, so " PEDIDO " also triggers the
		// check.
		if (tabela.trim().equalsIgnoreCase("pedido"))
		{
			// é um pedido - verificar se esta fechado..
			if (chaveSequencial != null && Integer.valueOf(chaveSequencial) > 0)
			{
				VerificaPedidoEmAberto(campoChave, chaveSequencial);
			}
		}

	}

	/**
	 * Throws in three cases: the query fails, the order is not found, or the order is closed. Only
	 * the first returned row is inspected. Unlike the methods below, it lets the exception reach
	 * the caller.
	 */
	protected void VerificaPedidoEmAberto(String campoChave, String chaveSequencial) throws Exception
	{
		DSProxy.TfOtr_ServerMethodsUnit.GetRegistrosReturns retorno = GetRegistros("pedido", campoChave, chaveSequencial);
		if (!retorno.returnValue)
		{
			throw new Exception(retorno.pErros);
		}
		else
		{
			if (retorno.pResult.size() == 0)
			{
				// sem registro do pedido
				throw new Exception("Pedido não encontrado!");
			}

			TJSONObject row = (TJSONObject) retorno.pResult.get(0);
			// The server's STATUS number is compared with enum ordinals, so the check depends on
			// the order of constants in PedidoStatus. Reordering that enum changes which orders
			// count as open.
			Integer Status = row.getInt("STATUS");

			if ((Status != TiposComum.PedidoStatus.DIGITACAO.ordinal()) && (Status != TiposComum.PedidoStatus.ABERTO.ordinal()))
			{
				// erro!! pedido/Ficha fechada no CAIXA!!
				SetErro(Integer.parseInt(chaveSequencial), "Pedido Fechado", ReplicadorStatus.ReplicadorStatusTipos.PEDIDO_NRO_FICHA_FECHADO);
				throw new Exception("Não foi possivel enviar, Pedido já foi FECHADO no CAIXA !");
			}
		}
	}

	public ReplicadorSincrono(Handler mHandler)
	{
		super(mHandler);
	}

	protected void getDadosPedido(ControleReplicacaoReceberPedido controle)
	{
		try
		{

			// Connection pattern shared by the methods below: test first, connect only if the test
			// fails. A failed connect disconnects and throws into the catch, which disconnects
			// again and reports ERRO.
			if (!TestConexao())
			{
				if (!Conectar())
				{
					Desconectar();
					throw new Exception("Não foi possivel se conectar");
				}
			}

			ReceberDadosPedido(controle.getPedidoID(), controle.isGourmet());

		}
		catch (Exception e)
		{
			Desconectar();
			SetErro(0, "Erro: " + e.getMessage(), ReplicadorStatus.ReplicadorStatusTipos.ERRO);
		}
	}

	protected void ImprimirCozinha(ControleReplicacaoImpressao controle)
	{
		try
		{
			if (!TestConexao())
			{
				if (!Conectar())
				{
					Desconectar();
					throw new Exception("Não foi possivel se conectar");
				}
			}

			// A false returnValue is reported but the connection stays open. Only exceptions lead
			// to Desconectar.
			DSProxy.TfOtr_ServerMethodsUnit.ImprimirCozinhaReturns RetornoImp = RestMethods.ImprimirCozinha(controle.getPedidoID(), controle.getPedidoItemID());
			if (!RetornoImp.returnValue)
			{
				SetErro(0, "Erro:" + RetornoImp.pErros, ReplicadorStatus.ReplicadorStatusTipos.ERRO);
			}

		}
		catch (Exception e)
		{
			Desconectar();
			SetErro(0, "Erro: " + e.getMessage(), ReplicadorStatus.ReplicadorStatusTipos.ERRO);
		}
	}

	/**
	 * The outcome is reported only through SetErro. The method returns true on every path, so the
	 * return value does not tell success from failure.
	 */
	protected boolean ExecuteJuntarMesa(TJSONObject json)
	{
		try
		{
			if (!TestConexao())
			{
				if (!Conectar())
				{
					Desconectar();
					throw new Exception("Não foi possivel se conectar");
				}
			}

			DSProxy.TfOtr_ServerMethodsUnit.JuntarMesaReturns RetornoJuntarMesas = RestMethods.JuntarMesa(json);

			if (!RetornoJuntarMesas.returnValue)
			{
				SetErro(0, "Erro:" + RetornoJuntarMesas.pErros, ReplicadorStatus.ReplicadorStatusTipos.ERRO);
			}

			return true;
		}
		catch (Exception e)
		{

			Desconectar();
			SetErro(0, "Erro: " + e.getMessage(), ReplicadorStatus.ReplicadorStatusTipos.ERRO);
			return true;
		}
	}

	protected void ImprimirPedido(ControleReplicacaoImpressao controle)
	{

		try
		{
			if (!TestConexao())
			{
				if (!Conectar())
				{
					Desconectar();
					throw new Exception("Não foi possivel se conectar");
				}
			}

			// The mini print type is sent to the server as its enum ordinal. Reordering that enum
			// changes what the server receives.
			DSProxy.TfOtr_ServerMethodsUnit.ImprimirReturns RetornoImp = RestMethods.Imprimir(controle.getPedidoID(), controle.getImpressora(), controle.getImpressaoMiniTipo().ordinal());
			if (!RetornoImp.returnValue)
			{
				SetErro(0, "Erro:" + RetornoImp.pErros, ReplicadorStatus.ReplicadorStatusTipos.ERRO);
			}

		}
		catch (Exception e)
		{
			Desconectar();
			SetErro(0, "Erro: " + e.getMessage(), ReplicadorStatus.ReplicadorStatusTipos.ERRO);
		}
	}

	protected void EnviarRegistros(ControleReplicacaoEnvioRegistro controle)
	{
		// Delegates straight to the base Execute with the records to send and to recalculate.
		// There is no connection check or error handling here, unlike the other operations.
		Execute(controle.getRegistros(), controle.getRegistrosRecalculo());
	}

	/**
	 * Returns null on any failure, after SetErro. On success the raw rows are formatted by
	 * FormataValoresEq using the field names and types held in controle.
	 */
	protected ArrayList<HashMap<String, String>> getConsultaFormatada(ControleReplicacaoCnsFmt controle)
	{

		try
		{
			if (!TestConexao())
			{
				if (!Conectar())
				{
					Desconectar();
					throw new Exception("Não foi possivel se conectar");
				}
			}

			DSProxy.TfOtr_ServerMethodsUnit.GetRegistrosReturns RetornoConsulta = GetRegistros(controle.getSQL());

			if (!RetornoConsulta.returnValue)
			{
				SetErro(0, "Erro:" + RetornoConsulta.pErros, ReplicadorStatus.ReplicadorStatusTipos.ERRO);
				return null;
			}
			else
			{
				return FormataValoresEq(RetornoConsulta.pResult, controle.getCampos(), controle.getTipos());

			}
		}
		catch (Exception e)
		{
			Desconectar();
			SetErro(0, "Erro: " + e.getMessage(), ReplicadorStatus.ReplicadorStatusTipos.ERRO);
			return null;
		}

	}

	/**
	 * Returns the server response only when returnValue is true, and null otherwise. A false
	 * result reports a generic connection message rather than pErros.
	 */
	protected DSProxy.TfOtr_ServerMethodsUnit.AtualizacaoAutomaticaReturns getAtualizacao()
	{

		try
		{
			if (!TestConexao())
			{
				if (!Conectar())
				{
					Desconectar();
					throw new Exception("Não foi possivel se conectar");
				}
			}

            // Sends the application's system id and whether this build is a development version.
            DSProxy.TfOtr_ServerMethodsUnit.AtualizacaoAutomaticaReturns retAtu = RestMethods.AtualizacaoAutomatica(MobileApp.getInstance().getSistemaID(), FuncoesUteis.isVersaoDesenvolvimento());

			if (!retAtu.returnValue)
			{
				SetErro(0, "Ocorreu um erro ao Conectar os Servidores.", ReplicadorStatus.ReplicadorStatusTipos.ERRO);
				return null;
			}
			else
			{
				return retAtu;
			}
		}
		catch (Exception e)
		{
			Desconectar();
			SetErro(0, "Erro: " + e.getMessage(), ReplicadorStatus.ReplicadorStatusTipos.ERRO);
			return null;
		}
	}

}

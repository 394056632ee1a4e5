/*
 * Keeps the gourmet settings in a single local record and refreshes them from a server query.
 * LoadParametros and save both work on the shared ParametrosGourmet instance with the record id
 * fixed at 1. Sincronizar checks the time of the last successful refresh, which is kept in shared
 * preferences. When a refresh is due, it runs a replication query through ControleReplicacaoCnsFmt
 * and copies the first returned row into that instance. OnParametrosGourmetFinalizado is how
 * callers learn that the check or refresh has ended.
 */
package br.com.syrotix.gourmet.bd.geral;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import br.com.syrotix.gourmet.model.geral.ParametrosGourmet;
import br.com.syrotix.gourmet.replicador.controle.ControleReplicacaoCnsFmt;
import br.com.syrotix.gourmet.replicador.core.ReplicadorSincronoRunnable;

import futura.android.basedados.br.exception.FuturaException;
import futura.android.replicador.br.base.ReplicadorBaseCmd;
import futura.android.util.br.Formatadores;
import futura.android.util.br.FuncoesUteis;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class ParametrosGourmetDB {

	/**
	 * Called once the synchronization path has finished: when the refresh is skipped, after a
	 * successful copy of a row, or on a replication error.
	 */
	public interface OnParametrosGourmetFinalizado
	{
		void verificarAtualizacaoAutomatica();
	}


	private static ParametrosGourmetDB instance = null;
	public static ParametrosGourmetDB getInstance()
	{
		if(instance == null)
			instance = new ParametrosGourmetDB();

		return instance;
	}

	protected ParametrosGourmetDB()
	{

	}

	/**
	 * Shared-preferences key holding the time of the last successful refresh; Sincronizar reads it
	 * and writes it.
	 */
	private static String DATA_ATUALIZACAO_PARAMETROS_GOURMET = "atualizacao_parametros_gourmet";



	/**
	 * Loads record 1 into the shared ParametrosGourmet instance and returns that same instance.
	 * Any load exception is logged and turns into a null return, so callers must check for null.
	 */
	public ParametrosGourmet LoadParametros(Context pContext)
	{
		ParametrosGourmet vParametro = ParametrosGourmet.getInstance();

        try {
            vParametro.LoadDB(1);
        }
        catch(Exception ex)
        {
			Log.e("ParametrosGourmet", "[LoadParametros]: " + ex.getMessage(), ex);
			return null;
        }

		return vParametro;
	}

	/**
	 * Forces id 1 before saving, so the parameters always map to the same single record. Any
	 * failure is rethrown as a FuturaException that carries only the original message.
	 */
	public void save(Context pContext, ParametrosGourmet pParametros) throws FuturaException
	{
		try
		{
			pParametros.setId(1);
			pParametros.Save();
		}
		catch (Exception ex)
		{
			throw new FuturaException("Erro ao Salvar:" + ex.getMessage());
		}
	}

	/**
	 * Skips the query when pRespeitarDataTermino is true and the hour difference is 12 or less.
	 * For example, with a difference of 5 the listener is called at once and nothing is executed;
	 * with false, the query always runs.
	 */
	public void Sincronizar(final Activity pActivity, final OnParametrosGourmetFinalizado pListener, boolean pRespeitarDataTermino)
	{
		boolean vContinuar = false;

		final Date vDataAtual = Calendar.getInstance().getTime();
		long vHora = FuncoesUteis.getDiferencaHora(vDataAtual, FuncoesUteis.getDateSharedPreferences(DATA_ATUALIZACAO_PARAMETROS_GOURMET));

		if(vHora > 12 || pRespeitarDataTermino == false)
		{
			vContinuar = true;
		}

		if(!vContinuar)
		{
			if(pListener != null)
				pListener.verificarAtualizacaoAutomatica();

			return;
		}

		// Each name in vCampos pairs by position with the format in vTipos, so both lists must
		// keep the column order of the select.
		final ControleReplicacaoCnsFmt vCns = new ControleReplicacaoCnsFmt();
		vCns.setSQL("select UTILIZA_TAXA_SERVICO, " +
				      "      UTILIZA_TAXA_SERVICO_COVER, " +
				      "      UTILIZA_TAXA_SERVICO_ENTREGA, " +
				      "      PIZZA_VALOR, " +
				      "      TAXA_SERVICO, " +
				      "      TAXA_SERVICO_COVER, " +
				      "      TAXA_SERVICO_ENTREGA, " +
				      "      TIPO_TAXA_ENTREGA " +
				      "   from PARAMETROS");

		ArrayList<String> vCampos = new ArrayList<String>();
		ArrayList<ReplicadorBaseCmd.FormatTipo> vTipos = new ArrayList<ReplicadorBaseCmd.FormatTipo>();

		vCampos.add("UTILIZA_TAXA_SERVICO");   		        vTipos.add(ReplicadorBaseCmd.FormatTipo.INTEGER);
		vCampos.add("UTILIZA_TAXA_SERVICO_COVER");			vTipos.add(ReplicadorBaseCmd.FormatTipo.INTEGER);
		vCampos.add("UTILIZA_TAXA_SERVICO_ENTREGA");  		vTipos.add(ReplicadorBaseCmd.FormatTipo.STRING);
		vCampos.add("PIZZA_VALOR");                  		vTipos.add(ReplicadorBaseCmd.FormatTipo.INTEGER);
		vCampos.add("TAXA_SERVICO");                  		vTipos.add(ReplicadorBaseCmd.FormatTipo.FLOAT);
		vCampos.add("TAXA_SERVICO_COVER");                  vTipos.add(ReplicadorBaseCmd.FormatTipo.FLOAT);
		vCampos.add("TAXA_SERVICO_ENTREGA");                vTipos.add(ReplicadorBaseCmd.FormatTipo.FLOAT);
		vCampos.add("TIPO_TAXA_ENTREGA");                   vTipos.add(ReplicadorBaseCmd.FormatTipo.INTEGER);

		vCns.setCampos(vCampos);
		vCns.setTipos(vTipos);
		vCns.setMensagem("Atualizando parametros do gourmet...");
		vCns.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada()
		{
			@Override
			public void OnSucesso()
			{
				// With no rows, nothing is copied, the preference is not updated and the listener
				// is not called.
				if (vCns.getResultado().size() > 0)
				{
					HashMap<String, String> vRegistro = vCns.getResultado().get(0);

					ParametrosGourmet.getInstance().setTipoTaxaEntregaInteger(Integer.parseInt(vRegistro.get("TIPO_TAXA_ENTREGA")));

					// PIZZA_VALOR is the only integer column guarded against an empty string. The
					// other Integer.parseInt calls throw an unchecked exception on empty text,
					// which the ParseException catch below does not handle.
					if(!vRegistro.get("PIZZA_VALOR").equals(""))
						ParametrosGourmet.getInstance().setPizzaValorInteger(Integer.parseInt(vRegistro.get("PIZZA_VALOR")));

					ParametrosGourmet.getInstance().setTaxaServicoInteger(Integer.parseInt(vRegistro.get("UTILIZA_TAXA_SERVICO")));
					ParametrosGourmet.getInstance().setTaxaCouvertInteger(Integer.parseInt(vRegistro.get("UTILIZA_TAXA_SERVICO_COVER")));

					// This column is read as text: "S" in any letter case means SIM, and any other
					// value means NAO.
					if(vRegistro.get("UTILIZA_TAXA_SERVICO_ENTREGA").equalsIgnoreCase("S"))
						ParametrosGourmet.getInstance().setTaxaEntrega(ParametrosGourmet.ParametrosGourmetSimNao.SIM);
					else
						ParametrosGourmet.getInstance().setTaxaEntrega(ParametrosGourmet.ParametrosGourmetSimNao.NAO);



					// A ParseException on one value skips the values after it. For example, a bad
					// TAXA_SERVICO leaves the cover and delivery values unchanged, but the refresh
					// time is still saved and the listener still called.
					try
					{
						ParametrosGourmet.getInstance().setTaxaServicoPercentual(Formatadores.getInstance().StringToFloat(vRegistro.get("TAXA_SERVICO")));
						ParametrosGourmet.getInstance().setTaxaCouvertValor(Formatadores.getInstance().StringToFloat(vRegistro.get("TAXA_SERVICO_COVER")));
						ParametrosGourmet.getInstance().setTaxaEntregaValor(Formatadores.getInstance().StringToFloat(vRegistro.get("TAXA_SERVICO_ENTREGA")));
					}
					catch (ParseException ex)
					{
						Log.e("ERRO_GOURMET_PARAMETRO", ex.getMessage());
					}

					// The time stored is the one taken before the query started, not the time the
					// query finished.
					FuncoesUteis.setDateSharedPreferences(DATA_ATUALIZACAO_PARAMETROS_GOURMET, vDataAtual);

					if(pListener != null)
						pListener.verificarAtualizacaoAutomatica();
				}
			}

			@Override
			public void OnErro()
			{
				if(pListener != null)
					pListener.verificarAtualizacaoAutomatica();
			}
		});


		vCns.execute(pActivity);
	}

	/**
	 * Convenience form that honours the 12-hour interval.
	 */
	public void Sincronizar(final Activity pActivity, final OnParametrosGourmetFinalizado pListener)
	{
		Sincronizar(pActivity, pListener, true);
	}
}

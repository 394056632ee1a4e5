/*
 * Carries a formatted query for a CONSULTA_FORMATADA run: the SQL, the field names and their
 * format types go in, and the rows come back through setResultado as a list of string maps.
 */
package br.com.syrotix.gourmet.replicador.controle;

import br.com.syrotix.gourmet.replicador.core.ReplicadorSincronoRunnable;

import futura.android.replicador.br.base.ReplicadorBaseCmd;

import java.util.ArrayList;
import java.util.HashMap;

public class ControleReplicacaoCnsFmt extends ControleReplicacao {
	private String 																	SQL = null;
	private ArrayList<String> 														Campos = null;
	private ArrayList<ReplicadorBaseCmd.FormatTipo> 								Tipos = null;
	/**
	 * Null until setResultado runs; the getters return the stored lists themselves, so changes by
	 * callers reach this object.
	 */
	private ArrayList<HashMap<String, String>> 										Resultado = null;
	
	public ControleReplicacaoCnsFmt() {
		setMensagem("Consultando");
		setTipo(ReplicadorSincronoRunnable.OperacaoTipo.CONSULTA_FORMATADA);
	}
	
	public String getSQL() {
		return SQL;
	}

	public void setSQL(String pSQL) {
		SQL = pSQL;
	}

	public ArrayList<String> getCampos() {
		return Campos;
	}

	public void setCampos(ArrayList<String> pCampos) {
		Campos = pCampos;
	}

	public ArrayList<ReplicadorBaseCmd.FormatTipo> getTipos() {
		return Tipos;
	}

	public void setTipos(ArrayList<ReplicadorBaseCmd.FormatTipo> pTipos) {
		Tipos = pTipos;
	}

	public ArrayList<HashMap<String, String>> getResultado() {
		return Resultado;
	}

	public void setResultado(ArrayList<HashMap<String, String>> pResultado) {
		Resultado = pResultado;
	}
}

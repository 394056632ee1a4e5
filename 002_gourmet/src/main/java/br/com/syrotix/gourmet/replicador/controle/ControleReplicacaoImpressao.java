/*
 * Carries a print request for a replication run of type IMPRIMIR: the order id, an item id, the
 * printer name and two enum choices, ImpressaoTipo and ImpressaoMiniTipo.
 */
package br.com.syrotix.gourmet.replicador.controle;

import br.com.syrotix.gourmet.replicador.core.ReplicadorSincronoRunnable;

public class ControleReplicacaoImpressao extends ControleReplicacao {
	/**
	 * Ids start at 0, the printer name empty, the kind COZINHA and the mini kind PEDIDO; these
	 * hold until a setter changes them, and nothing here checks them.
	 */
	private Integer 																PedidoID = 0;
	private Integer 																PedidoItemID = 0;
	private String 																	Impressora = new String("");
	private ReplicacaoImpressaoTipo													ImpressaoTipo = ReplicacaoImpressaoTipo.COZINHA;
	private ReplicacaoImpressaoMiniTipoTipo											ImpressaoMiniTipo = ReplicacaoImpressaoMiniTipoTipo.PEDIDO;
	
	/**
	 * Both enums have a PEDIDO constant, but they are values of distinct types and never compare
	 * equal.
	 */
	public enum ReplicacaoImpressaoTipo {
		COZINHA,
		PEDIDO
	}
	
	public enum ReplicacaoImpressaoMiniTipoTipo {
		PEDIDO,
		MINI_IMPRESSORA,
		MINI_IMPRESSORA_GOURMET
	}
	
	public ControleReplicacaoImpressao() {
		setMensagem("Imprimindo");
		setTipo(ReplicadorSincronoRunnable.OperacaoTipo.IMPRIMIR);
	}

	public Integer getPedidoID() {
		return PedidoID;
	}

	public void setPedidoID(Integer pPedidoID) {
		PedidoID = pPedidoID;
	}
	
	public void setPedidoItemID(Integer pPedidoItemID) {
		PedidoItemID = pPedidoItemID;
	}

	public Integer getPedidoItemID() {
		return PedidoItemID;
	}
	
	public ReplicacaoImpressaoTipo getImpressaoTipo() {
		return ImpressaoTipo;
	}

	public void setImpressaoTipo(ReplicacaoImpressaoTipo pImpressaoTipo) {
		ImpressaoTipo = pImpressaoTipo;
	}

	public ReplicacaoImpressaoMiniTipoTipo getImpressaoMiniTipo() {
		return ImpressaoMiniTipo;
	}

	public void setImpressaoMiniTipo(ReplicacaoImpressaoMiniTipoTipo pImpressaoMiniTipo) {
		ImpressaoMiniTipo = pImpressaoMiniTipo;
	}

	public String getImpressora() {
		return Impressora;
	}

	public void setImpressora(String pImpressora) {
		Impressora = pImpressora;
	}
}

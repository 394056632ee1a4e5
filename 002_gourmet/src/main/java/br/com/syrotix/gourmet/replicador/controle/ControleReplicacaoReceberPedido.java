/*
 * Carries a RECEBER_PEDIDO request: the order id to fetch, 0 until set, and a Gourmet flag that
 * defaults to true.
 */
package br.com.syrotix.gourmet.replicador.controle;

import br.com.syrotix.gourmet.replicador.core.ReplicadorSincronoRunnable;

public class ControleReplicacaoReceberPedido extends ControleReplicacao {
	private Integer 																PedidoID = 0;
	private boolean 																Gourmet = true;
	
	public ControleReplicacaoReceberPedido() {
		setMensagem("Consultando Pedido");
		setTipo(ReplicadorSincronoRunnable.OperacaoTipo.RECEBER_PEDIDO);
	}

	public Integer getPedidoID() {
		return PedidoID;
	}

	public void setPedidoID(Integer pPedidoID) {
		PedidoID = pPedidoID;
	}
	
	public boolean isGourmet() {
		return Gourmet;
	}

	public void setGourmet(boolean pGourmet) {
		Gourmet = pGourmet;
	}
}

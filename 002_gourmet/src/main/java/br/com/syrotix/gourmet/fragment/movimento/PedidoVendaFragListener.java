/*
 * Callbacks a host activity gives order fragments: finalized state, order type and pizza-item
 * clicks.
 */
package br.com.syrotix.gourmet.fragment.movimento;

import br.com.syrotix.gourmet.model.pedido.PedidoItemGourmet;

import melbeTec.model.pedido.Pedido;

public interface PedidoVendaFragListener {
	boolean isPedidoFinalizado();
	Pedido.GourmetTipo getTipoPedido();
	void onClickPizza(PedidoItemGourmet pPedidoItem);
}

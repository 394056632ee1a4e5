package br.com.syrotix.lib.tipo;

/**
 * Enums of orders. Ordinals are the codes stored locally and on the server.
 */
public final class TiposPedido {

    private TiposPedido() {
    }

    /** System that created the order (column pedido.origem). */
    public enum PedidoOrigem {
        /**
         * Stored as RETAGUARDA = 0, FORCA_VENDAS = 1, GOURMET_MOBILE = 2 in pedido.origem.
         */
        RETAGUARDA, FORCA_VENDAS, GOURMET_MOBILE
    }

    /** Kind of an order type (server column tipo_pedido.tipo). */
    public enum TipoPedidoTipo {
        VENDA, ORCAMENTO_VENDA
    }
}

package br.com.syrotix.lib.tipo;

/**
 * Enums shared by orders and fiscal documents. Ordinals are the codes stored locally and on the
 * server, so the declaration order must not change.
 */
public final class TiposComum {

    private TiposComum() {
    }

    /** Status of an order (column pedido.status). */
    public enum PedidoStatus {
        /**
         * Stored codes are DIGITACAO = 0 through CANCELADO = 4. A new status must be appended, not
         * inserted.
         */
        DIGITACAO, ABERTO, FATURADO, BAIXADO, CANCELADO
    }

    /** Whether an order item was already printed in the kitchen (column pedido_item.impresso). */
    public enum ProdutoImpresso {
        NAO, SIM
    }

    /** Fiscal document model (server column MODELO_DOC_FISCAL). */
    public enum NotaFiscalModelo {
        NOTA_FISCAL_ELETRONICA, CUPOM_FISCAL_ELETRONICO, NOTA_FISCAL_ELETRONICA_CONSUMIDOR_FINAL
    }

    /** Kind of a payment type. */
    public enum TipoPgto {
        /**
         * Codes run from DINHEIRO = 0 to PIXESTATICO = 12. Inserting a constant in the middle
         * shifts every later stored code.
         */
        DINHEIRO, CHEQUE, CARTAO, CONVENIO, VENDAFUNC, TROCADEVOLUCAO, CREDITOENCOMENDA,
        TEF, TEF_DEBITO, TEF_CREDITO, TEF_CARTEIRA_DIGITAL, PIX, PIXESTATICO
    }
}

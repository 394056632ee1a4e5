package melbeTec.model.geral;

/** Payment type (table tipo_pagamento), read directly by the order screen. */
public class TipoPagamento {

    /** Status of a payment type; the ordinal is the stored status code. */
    public enum TipoPagamentoStatus { ATIVO, INATIVO }
}

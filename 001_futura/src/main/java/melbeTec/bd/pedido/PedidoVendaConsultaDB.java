package melbeTec.bd.pedido;

import futura.android.util.br.FuncoesUteis;

import java.util.Date;

/**
 * Defaults of the sales-order search: the last 30 days up to today.
 */
public class PedidoVendaConsultaDB {

    /**
     * Number of days before today used as the default start of the search.
     */
    public static final int DIAS_PADRAO = 30;

    public static Date getDataPadraoInicial() {
        return FuncoesUteis.getDateRetroativo(DIAS_PADRAO);
    }

    public static Date getDataPadraoFinal() {
        return FuncoesUteis.getCurrentDate();
    }
}

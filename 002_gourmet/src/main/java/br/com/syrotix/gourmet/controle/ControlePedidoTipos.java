/*
 * Holds the SQL used to list orders still open or in typing for each GOURMET_TIPO: MESA, COMANDA,
 * VENDA_DIRETA and DELIVERY. Every query filters PEDIDO by STATUS in ABERTO or DIGITACAO and by
 * one GOURMET_TIPO. Both filter values are enum ordinals, built into the text once when the class
 * loads. All four return the order id aliased as "_ID" together with opening time, total and
 * status. Each query then adds the columns its kind needs.
 */
package br.com.syrotix.gourmet.controle;

import br.com.syrotix.lib.tipo.TiposComum;

import melbeTec.model.pedido.Pedido;

/**
 * The filters depend on the position of constants in TiposComum.PedidoStatus and
 * Pedido.GourmetTipo. Reordering either enum silently changes which rows come back. The MESA query
 * uses an inner join to MESA, and DELIVERY uses one to CADASTRO, so orders without a matching row
 * are left out. DELIVERY's left join to CADASTRO_ENDERECO keeps orders with no address, leaving
 * NRO_TELEFONE and NRO_CELULAR null. SUBSTRING FROM 5 FOR 20 takes up to 20 characters starting at
 * the fifth.
 */
public class ControlePedidoTipos {
    // MESA
    public static final String SQL_MESA_OCUPADA = "SELECT " +
            "  (PED.ID) AS \"_ID\","  +
            " PED.FK_MESA," +
            " PED.DATA_HORA_ABERTURA,"  +
            " PED.TOTAL_PEDIDO, " +
            " PED.PESSOAS_NA_MESA," +
            " MS.NRO_MESA," +
            " (PED.PEDIDO_NRO_VIAS) as CONTA_IMPRESSA," +
            " PED.STATUS" +
            " from PEDIDO PED " +
            " inner join MESA Ms on (Ms.ID = Ped.FK_MESA)" +
            " where ped.STATUS in (" + TiposComum.PedidoStatus.ABERTO.ordinal() + "," + TiposComum.PedidoStatus.DIGITACAO.ordinal() + ")" +
            " and ped.GOURMET_TIPO = " + Pedido.GourmetTipo.MESA.ordinal();
    // COMANDA
    public static final String SQL_COMANDA_EXISTENTE = "SELECT " +
            "  (PED.ID) AS \"_ID\"," +
            " PED.DATA_HORA_ABERTURA," +
            " PED.TOTAL_PEDIDO," +
            " (PED.PEDIDO_NRO_VIAS) as CONTA_IMPRESSA," +
            " PED.NRO_FICHA," +
            " PED.STATUS" +
            " FROM PEDIDO PED" +
            " WHERE PED.STATUS IN (" + TiposComum.PedidoStatus.ABERTO.ordinal() + "," + TiposComum.PedidoStatus.DIGITACAO.ordinal() + ")" +
            " AND PED.GOURMET_TIPO = " + Pedido.GourmetTipo.COMANDA.ordinal();
    // VENDA DIRETA
    public static final String SQL_VENDA_DIRETA = "SELECT " +
            "  (PED.ID) AS \"_ID\"," +
            " PED.DATA_HORA_ABERTURA," +
            " PED.TOTAL_PEDIDO," +
            " PED.NRO_PEDIDO," +
            " PED.STATUS" +
            " FROM PEDIDO PED" +
            " WHERE PED.STATUS IN (" + TiposComum.PedidoStatus.ABERTO.ordinal() + "," + TiposComum.PedidoStatus.DIGITACAO.ordinal() + ")" +
            " AND PED.GOURMET_TIPO = " + Pedido.GourmetTipo.VENDA_DIRETA.ordinal();
    //DELIVERY
    public static final String SQL_DELIVERY = "SELECT" +
            "  (PED.ID) AS \"_ID\"," +
            " PED.DATA_HORA_ABERTURA," +
            " PED.TOTAL_PEDIDO," +
            " PED.NRO_PEDIDO," +
            " PED.STATUS," +
            " (CLI.FANTASIA)CLIENTE," +
            " SUBSTRING(CE.FONE FROM 5 FOR 20)NRO_TELEFONE," +
            " SUBSTRING(CE.CELULAR FROM 5 FOR 20)NRO_CELULAR" +
            " FROM PEDIDO PED" +
            " INNER JOIN CADASTRO CLI ON (CLI.ID = PED.FK_CADASTRO)" +
            " LEFT JOIN CADASTRO_ENDERECO CE ON (CE.ID = PED.FK_CADASTRO_ENDERECO)" +
            " WHERE PED.STATUS IN (" + TiposComum.PedidoStatus.ABERTO.ordinal() + "," + TiposComum.PedidoStatus.DIGITACAO.ordinal() + ")" +
            " AND PED.GOURMET_TIPO = " + Pedido.GourmetTipo.DELIVERY.ordinal();
}

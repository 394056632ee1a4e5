package melbeTec.model.geral;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

/**
 * A payment type chosen for an order before the bill is closed ("pré-caixa"). It is attached with
 * Pedido.AddPreCaixaItem and saved after the order, when its id is known.
 */
@ORMTable(TableName = "pre_caixa_item")
public class PreCaixaItem extends BaseCadastro {

    /**
     * An id of 0 means the line is not stored yet. Pedido.RemovePreCaixaItem only queues a line
     * for deletion when its id is not 0.
     */
    @ORMField(FieldName = "_id", PrimaryKey = true, Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> Id = new TrackableField<>(0);
    /**
     * Null until the order has been saved and its id is copied here.
     */
    @ORMField(FieldName = "fk_pedido", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> Fk_pedido = new TrackableField<>(null);
    @ORMField(FieldName = "fk_tipo_pagamento", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> Fk_tipo_pagamento = new TrackableField<>(null);

    /**
     * A null id reads as 0, so callers only test against 0.
     */
    public Integer getId() { return Id.get() == null ? 0 : Id.get(); }
    public Integer getFk_pedidoInteger() { return Fk_pedido.get(); }
    public void setFk_pedidoInteger(Integer pedidoId) { Fk_pedido.set(pedidoId); }
    public Integer getFk_tipo_pagamentoInteger() { return Fk_tipo_pagamento.get(); }
    public void setFk_tipo_pagamentoInteger(Integer tipoPagamentoId) { Fk_tipo_pagamento.set(tipoPagamentoId); }
}

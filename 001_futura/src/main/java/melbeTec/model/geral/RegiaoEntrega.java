package melbeTec.model.geral;

/** Delivery region (table regiao_entrega); read by the app's RegiaoEntregaDB. */
public class RegiaoEntrega {

    /** Status of a region; the ordinal is the stored status code. */
    public enum StatusTipo { ATIVO, INATIVO }
}

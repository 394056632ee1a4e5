package futura.android.geral;

public class Tipos {

    /** Forma de baixa do pedido; toString e o texto exibido. */
    public enum PedidoBaixaTipo {
        /**
         * toString returns the description, so valueOf(toString()) fails. Use name() to
         * round-trip.
         */
        PDV("PDV"),
        PDV_CONTROLE_CAIXA("PDV com controle de caixa"),
        PDV_CONTROLE_CAIXA_MULTIDIAS("PDV com controle de caixa multidias");

        private final String mDescricao;

        PedidoBaixaTipo(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    /** Tipo de uma configuracao do token; o ordinal e o codigo TIPO do servidor. */
    public enum ConfiguracaoTokenTipo {
        /**
         * The ordinals are the server codes: CFG_TP_RETAGUARDA 0, CFG_TP_PDV 1, CFG_TP_MOBILE 2.
         * Reordering or inserting constants changes the codes.
         */
        CFG_TP_RETAGUARDA,
        CFG_TP_PDV,
        CFG_TP_MOBILE
    }
}

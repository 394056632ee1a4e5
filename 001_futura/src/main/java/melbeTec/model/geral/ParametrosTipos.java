package melbeTec.model.geral;

import futura.android.R;

/**
 * Enums used by {@link Parametros}. Each ordinal is the value stored in the parametros row and the
 * position of the spinners bound to the matching "...Integer" properties, so the order is fixed.
 */
public class ParametrosTipos {

    /** App theme; the ordinal is also the page of the theme preview pager. */
    public enum TemaTipo {
        /**
         * Append new themes at the end. Inserting one shifts the ordinals after it, so stored rows
         * and the preview pager would then pick a different theme.
         */
        FUTURA_BLUE(R.style.FuturaBlue, "Azul"),
        FUTURA_LIGHT(R.style.FuturaLight, "Claro"),
        FUTURA_DARK(R.style.FuturaDark, "Escuro"),
        FUTURA_RED(R.style.FuturaRed, "Vermelho"),
        FUTURA_TEAL(R.style.FuturaTeal, "Verde-azulado"),
        FUTURA_INDIGO(R.style.FuturaIndigo, "Índigo"),
        FUTURA_DEEP(R.style.FuturaDeep, "Roxo"),
        FUTURA_GREEN(R.style.FuturaGreen, "Verde");

        private final int mResId;
        private final String mDescricao;

        TemaTipo(int resId, String descricao) {
            mResId = resId;
            mDescricao = descricao;
        }

        /** Android style resource of the theme. */
        public int getResId() {
            return mResId;
        }

        @Override
        public String toString() {
            // The label is what toString returns, so an adapter built on values() shows these
            // words, in this order.
            return mDescricao;
        }
    }

    /** How a code typed in the order screen identifies the product. */
    public enum ProdutoCodigoTipo {
        /**
         * This ordinal is the stored value, so new modes go after the last one.
         */
        ID("Código"),
        REFERENCIA("Referência"),
        CODIGO_BARRA("Código de Barras"),
        CODIGO_BARRA_REFERENCIA("Código de Barras / Referência"),
        REFERENCIA_CODIGO_BARRA("Referência / Código de Barras");

        private final String mDescricao;

        ProdutoCodigoTipo(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    /** Whether a user login is required to use the app. */
    public enum ControlaUsuarioTipo {
        /**
         * NAO must stay first: a stored 0 means no login is required.
         */
        NAO("Não"),
        SIM("Sim");

        private final String mDescricao;

        ControlaUsuarioTipo(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    /** Seller of new items: the fixed seller of the parameters or the logged user's employee. */
    public enum UsuarioVendedorTipo {
        PARAMETRO("Vendedor Padrão"),
        USUARIO("Usuário Logado");

        private final String mDescricao;

        UsuarioVendedorTipo(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    /** Discount mode of sales. */
    public enum VendaDescontoTipo {
        Nenhum("Nenhum"),
        DescontoManual("Desconto Manual"),
        DescontoAutomatico("Desconto Automático");

        private final String mDescricao;

        VendaDescontoTipo(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    /** Which price is shown and whether the cost price is shown with it. */
    public enum PrecoCustoVendaTipo {
        /**
         * These constants have no description, so toString gives the constant name.
         */
        PRECO_PADRAO_NAO_EXIBIR_CUSTO,
        PRECO_PADRAO_EXIBIR_CUSTO
    }
}

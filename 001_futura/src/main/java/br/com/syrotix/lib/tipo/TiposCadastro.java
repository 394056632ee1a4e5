package br.com.syrotix.lib.tipo;

/**
 * Enums of the customer registration (table cadastro). The ordinal is the code stored in the
 * database and toString() is the label shown in the spinners.
 */
public final class TiposCadastro {

    private TiposCadastro() {
    }

    /** Column status. */
    public enum CadastroStatus {
        /**
         * Each constant is stored by its ordinal (ATIVO = 0, INATIVO = 1). New constants go at the
         * end, or existing rows change meaning.
         */
        ATIVO("Ativo"), INATIVO("Inativo");

        private final String mDescricao;

        CadastroStatus(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    /** Column fisica_juridica. */
    public enum CadastroFisicoJuridico {
        /**
         * FISICO is stored as 0 and JURIDICO as 1. The accented labels are for display only and
         * can change freely.
         */
        FISICO("F\u00edsica"), JURIDICO("Jur\u00eddica");

        private final String mDescricao;

        CadastroFisicoJuridico(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    /** Column regime_apuracao_icms (tax regime, CRT). */
    public enum CadastroRegimeTributacao {
        /**
         * Stored ordinals are 0, 1 and 2 in this order. Reordering would reinterpret the tax
         * regime of every saved record.
         */
        SIMPLES_NACIONAL("Simples Nacional"),
        SIMPLES_NACIONAL_EXCESSO("Simples Nacional - excesso de sublimite"),
        REGIME_NORMAL("Regime Normal");

        private final String mDescricao;

        CadastroRegimeTributacao(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    /** Column contribuinte_icms (ICMS taxpayer indicator). */
    public enum CadastroContribuinteIcms {
        /**
         * CONTRIBUINTE = 0, ISENTO = 1, NAO_CONTRIBUINTE = 2 as stored. toString() only affects
         * what the spinner shows.
         */
        CONTRIBUINTE("Contribuinte ICMS"),
        ISENTO("Contribuinte isento"),
        NAO_CONTRIBUINTE("N\u00e3o contribuinte");

        private final String mDescricao;

        CadastroContribuinteIcms(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }
}

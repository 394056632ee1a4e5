/*
 * Builds one parameterised select from criteria that the setters store in fields, and runs it
 * through BaseDados. Consulta empties mArgs, then calls getSQL, getFiltro and getOrdem in that
 * order. Each param call appends its value as the next ? in the text, so the join placeholders
 * must be added before the where placeholders. The subclass adds its own raw restriction through
 * getFiltroCadastro. The cursor from the last run is kept for getCnsCursor.
 */
package melbeTec.bd.cadastro;

import android.database.Cursor;

import br.com.syrotix.lib.tipo.TiposCadastro;

import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.sistema.BaseConsulta;

import melbeTec.model.geral.CadastroEndereco;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Search over table cadastro. Each row has _id, cnpj_cpf, razao_social, fantasia, the address
 * columns cidade, bairro, fone, celular, fone_outro (of the billing address, or of each address
 * when FiltrarEndereco is on), fax (always null: the local cadastro_endereco keeps no fax) and
 * cadastroenvio (CadastroEnvio ordinal). The filter values are passed to SQLite as ? parameters.
 */
public abstract class CadastroConsultaDB extends BaseConsulta {

    /** Whether the record still has changes waiting to be sent to the server. */
    public enum CadastroEnvio {
        /**
         * getSQL writes these ordinals into the cadastroenvio column, so reordering the constants
         * changes the values callers read.
         */
        DADOS_PENDENTE, ENVIADO
    }

    public enum CadastroOrdem {
        /**
         * Each constant holds the column sorted first; getOrdem appends c._id after it.
         */
        RAZAO_SOCIAL("c.razao_social"), FANTASIA("c.fantasia");

        private final String mCampo;

        CadastroOrdem(String campo) {
            mCampo = campo;
        }
    }

    private String mFantasiaRazao;
    private String mCnpjCpf;
    private String mFone;
    private String mCidade;
    private Integer mRegiao;
    private TiposCadastro.CadastroStatus mStatus;
    private CadastroOrdem mOrdenacao = CadastroOrdem.RAZAO_SOCIAL;
    /**
     * Off: left join on the billing address only. On: inner join, which gives one row per matching
     * address.
     */
    private boolean mFiltrarEndereco = false;
    private CadastroEndereco.CadastroEnderecoTipo mEnderecoTipo;
    private String mSearchFiltroView;

    /**
     * Values for the ? placeholders, in the order they appear in the text; Consulta empties it
     * before each build.
     */
    private final ArrayList<String> mArgs = new ArrayList<>();
    private Cursor mCursor;

    /** SQL expression of the column with the usual phone/document punctuation removed. */
    static String digitos(String coluna) {
        // coalesce turns null into '' so every row still reaches like; for example '(11)
        // 2345-6789' becomes '1123456789'.
        return "replace(replace(replace(replace(replace(replace(coalesce(" + coluna
                + ", ''), '(', ''), ')', ''), '-', ''), ' ', ''), '.', ''), '/', '')";
    }

    /** Restriction added by the subclass (e.g. only customers), or null. */
    protected abstract String getFiltroCadastro();

    /**
     * Returns a placeholder and queues its value, so param calls must happen in the same order as
     * their ? in the final SQL.
     */
    private String param(String valor) {
        mArgs.add(valor);
        return "?";
    }

    private static String like(String valor) {
        // Gives a contains pattern: ' ana ' becomes '%ANA%'; Locale.ROOT keeps the case mapping
        // independent of the device locale.
        return "%" + valor.trim().toUpperCase(Locale.ROOT) + "%";
    }

    private static boolean vazio(String valor) {
        return valor == null || valor.trim().length() == 0;
    }

    @Override
    protected String getSQL() {
        // A record counts as pending when its _id is negative or the change table holds a row for
        // the record or for one of its addresses.
        String pendente = "(case when c._id < 0 or exists (select 1 from change ch where "
                + "(ch.table_name = 'cadastro' and ch.pk_value = c._id) or "
                + "(ch.table_name = 'cadastro_endereco' and ch.pk_master_value = c._id)) then "
                + CadastroEnvio.DADOS_PENDENTE.ordinal() + " else " + CadastroEnvio.ENVIADO.ordinal() + " end) cadastroenvio";

        // With the inner join, records without a matching address drop out; with the left join
        // they stay, and their address columns are null.
        String endereco;
        if (mFiltrarEndereco)
            endereco = " inner join cadastro_endereco e on (e.fk_cadastro = c._id"
                    + (mEnderecoTipo == null ? "" : " and e.tipo_endereco = " + param(String.valueOf(mEnderecoTipo.ordinal())))
                    + ")";
        else
            endereco = " left join cadastro_endereco e on (e.fk_cadastro = c._id and e.tipo_endereco = "
                    + param(String.valueOf(CadastroEndereco.CadastroEnderecoTipo.FATURA.ordinal())) + ")";

        return "select c._id, c.cnpj_cpf, c.razao_social, c.fantasia, e.cidade, e.bairro, e.fone, e.celular, "
                + "e.fone_outro, (null) fax, " + pendente + " from cadastro c" + endereco;
    }

    @Override
    protected String getFiltro() {
        ArrayList<String> filtros = new ArrayList<>();

        // The subclass text goes into the where clause as raw SQL, not as a parameter.
        if (getFiltroCadastro() != null)
            filtros.add(getFiltroCadastro());

        if (mStatus != null)
            filtros.add("c.status = " + param(String.valueOf(mStatus.ordinal())));

        if (!vazio(mFantasiaRazao)) {
            String texto = like(mFantasiaRazao);
            // The same pattern is queued twice, once for each ? .
            filtros.add("(upper(c.fantasia) like " + param(texto) + " or upper(c.razao_social) like " + param(texto) + ")");
        }

        if (!vazio(mSearchFiltroView)) {
            String texto = like(mSearchFiltroView);
            filtros.add("(upper(c.fantasia) like " + param(texto) + " or upper(c.razao_social) like " + param(texto)
                    + " or c.cnpj_cpf like " + param(texto) + ")");
        }

        // Both sides keep only digits and match as a prefix: '123.456' becomes '123456%', which
        // matches a stored '123.456.789-00'.
        String cnpjCpf = mCnpjCpf == null ? "" : mCnpjCpf.replaceAll("[^0-9]", "");
        if (cnpjCpf.length() > 0)
            filtros.add(digitos("c.cnpj_cpf") + " like " + param(cnpjCpf + "%"));

        if (!vazio(mFone)) {
            String fone = mFone.replaceAll("[^0-9]", "");
            // Input without digits falls back to the trimmed raw text; exists adds no rows to the
            // result, whichever join is used.
            String texto = "%" + (fone.length() > 0 ? fone : mFone.trim()) + "%";
            filtros.add("exists (select 1 from cadastro_endereco ef where ef.fk_cadastro = c._id and ("
                    + digitos("ef.fone") + " like " + param(texto) + " or "
                    + digitos("ef.celular") + " like " + param(texto) + " or "
                    + digitos("ef.fone_outro") + " like " + param(texto) + "))");
        }

        // Without the address join, the address type only requires one address of that type.
        if (!mFiltrarEndereco && mEnderecoTipo != null)
            filtros.add("exists (select 1 from cadastro_endereco et where et.fk_cadastro = c._id and et.tipo_endereco = "
                    + param(String.valueOf(mEnderecoTipo.ordinal())) + ")");

        // This tests the joined address e: with the left join only the billing city counts, and
        // with FiltrarEndereco each joined address row is tested.
        if (!vazio(mCidade))
            filtros.add("upper(e.cidade) like " + param(like(mCidade)));

        // Only applied when FiltrarEndereco is on, although it tests the record's own fk_regiao.
        if (mFiltrarEndereco && mRegiao != null)
            filtros.add("c.fk_regiao = " + param(String.valueOf(mRegiao)));

        // Clauses are joined with and; an empty list gives '', and Consulta then leaves out where.
        StringBuilder where = new StringBuilder();
        for (String filtro : filtros)
            where.append(where.length() == 0 ? "" : " and ").append(filtro);
        return where.toString();
    }

    @Override
    protected String getOrdem() {
        // A null ordering falls back to razao_social; c._id keeps records with equal names in a
        // stable order.
        return (mOrdenacao == null ? CadastroOrdem.RAZAO_SOCIAL : mOrdenacao).mCampo + ", c._id";
    }

    /** Runs the search; the cursor is on its first row, or null when nothing matches. */
    @Override
    public Cursor Consulta() throws Exception {
        // Without clearing, the previous run's values would stay in front of the new ones and
        // shift every binding.
        mArgs.clear();
        StringBuilder sql = new StringBuilder(getSQL());
        String filtro = getFiltro();
        if (filtro.length() > 0)
            sql.append(" where ").append(filtro);
        sql.append(" order by ").append(getOrdem());
        mCursor = BaseDados.getInstance().select(sql.toString(), mArgs.toArray(new String[0]));
        return mCursor;
    }

    @Override
    public Cursor getCnsCursor() {
        // The cursor from the last Consulta, or null before the first run.
        return mCursor;
    }

    public void setFantasiaRazao(String texto) { mFantasiaRazao = texto; }

    public void setCNPJ_CPF(String cnpjCpf) { mCnpjCpf = cnpjCpf; }

    public void setFone(String fone) { mFone = fone; }

    public String getCidade() { return mCidade; }

    public void setCidade(String cidade) { mCidade = cidade; }

    public Integer getRegiao() { return mRegiao; }

    public void setRegiao(Integer regiao) { mRegiao = regiao; }

    /** Null lists every status. */
    public TiposCadastro.CadastroStatus getStatus() { return mStatus; }

    public void setStatus(TiposCadastro.CadastroStatus status) { mStatus = status; }

    public CadastroOrdem getOrdenacao() { return mOrdenacao; }

    public void setOrdenacao(CadastroOrdem ordenacao) { mOrdenacao = ordenacao; }

    /** When on, one row per address (of the address type, if set), and the region filter applies. */
    public boolean getFiltrarEndereco() { return mFiltrarEndereco; }

    public void setFiltrarEndereco(boolean filtrar) { mFiltrarEndereco = filtrar; }

    public void setEnderecoTipo(CadastroEndereco.CadastroEnderecoTipo tipo) { mEnderecoTipo = tipo; }

    public String getSearchFiltroView() { return mSearchFiltroView; }

    public void setSearchFiltroView(String texto) { mSearchFiltroView = texto; }
}

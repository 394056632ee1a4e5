/*
 * Each column field is a TrackableField mapped by an ORMField annotation to a column of cadastro.
 * The address objects and the two lists of string maps are plain members outside that mapping.
 * LoadDB and Novo both reset the billing address in place, empty the delivery list and rebuild its
 * display rows, so address data from a previous record never survives. Adding or removing a
 * delivery address also rebuilds those rows. The enum columns are exposed to screens as ordinal
 * integers, and two listeners report changes of the CNPJ/CPF and of the person type.
 */
package melbeTec.model.geral;

import android.database.Cursor;

import bindroid.trackable.TrackableField;

import br.com.syrotix.lib.tipo.TiposCadastro;

import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.util.br.validador.CNPJCPFValidator;

import melbeTec.model.ModeloUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Customer record (table cadastro) with its billing address (always present), its delivery
 * addresses and its negativation history. CadastroDB loads and saves the addresses.
 */
@ORMTable(TableName = "cadastro")
public class Cadastro extends BaseCadastro {

    /** Fired when the CNPJ/CPF changes outside loading (the screen checks for duplicates). */
    public interface OnChangeCpfCnpj {
        void onChange();
    }

    /** Fired when the person type changes. */
    public interface OnChangeFisicaJuridica {
        void onChange();
    }

    /**
     * Starts at 0 for a new record; getId also turns a null into 0.
     */
    @ORMField(FieldName = "_id", PrimaryKey = true, Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> Id = new TrackableField<>(0);
    /**
     * Stored as typed; Validar strips the non-digits only for its check, so punctuation stays in
     * the column.
     */
    @ORMField(FieldName = "cnpj_cpf", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 20)
    protected TrackableField<String> Cnpj_cpf = new TrackableField<>(null);
    @ORMField(FieldName = "inscricao_rg", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 20)
    protected TrackableField<String> Inscricao_rg = new TrackableField<>(null);
    @ORMField(FieldName = "razao_social", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 100)
    protected TrackableField<String> Razao_social = new TrackableField<>(null);
    @ORMField(FieldName = "fantasia", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 100)
    protected TrackableField<String> Fantasia = new TrackableField<>(null);
    @ORMField(FieldName = "e_mail", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 100)
    protected TrackableField<String> E_mail = new TrackableField<>(null);
    @ORMField(FieldName = "observacao", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 300)
    protected TrackableField<String> Observacao = new TrackableField<>(null);
    @ORMField(FieldName = "status", Tipo = ORMField.BaseDadosFieldTipo.ENUM)
    protected TrackableField<TiposCadastro.CadastroStatus> Status = new TrackableField<>(TiposCadastro.CadastroStatus.ATIVO);
    @ORMField(FieldName = "fisica_juridica", Tipo = ORMField.BaseDadosFieldTipo.ENUM)
    protected TrackableField<TiposCadastro.CadastroFisicoJuridico> Fisica_juridica = new TrackableField<>(TiposCadastro.CadastroFisicoJuridico.FISICO);
    @ORMField(FieldName = "regime_apuracao_icms", Tipo = ORMField.BaseDadosFieldTipo.ENUM)
    protected TrackableField<TiposCadastro.CadastroRegimeTributacao> Regime_apuracao_icms = new TrackableField<>(TiposCadastro.CadastroRegimeTributacao.SIMPLES_NACIONAL);
    @ORMField(FieldName = "contribuinte_icms", Tipo = ORMField.BaseDadosFieldTipo.ENUM)
    protected TrackableField<TiposCadastro.CadastroContribuinteIcms> Contribuinte_icms = new TrackableField<>(TiposCadastro.CadastroContribuinteIcms.NAO_CONTRIBUINTE);
    @ORMField(FieldName = "chk_cliente", Tipo = ORMField.BaseDadosFieldTipo.SIMNAO_BOLLEAN)
    protected TrackableField<Boolean> Chk_cliente = new TrackableField<>(true);

    /**
     * One instance for the object's whole lifetime, reset with Novo instead of replaced, so
     * references taken through getEnderecoFatura stay valid across LoadDB and Novo.
     */
    private final CadastroEndereco EnderecoFatura = new CadastroEndereco();
    /**
     * Returned directly by getEnderecoEntregaItens; changes made through that reference do not
     * rebuild the display rows until setEnderecoEntregaListItens is called.
     */
    private final ArrayList<CadastroEndereco> EnderecoEntregaItens = new ArrayList<>();
    /**
     * Display rows derived from EnderecoEntregaItens; always replaced as a whole by set, never
     * edited in place here.
     */
    private final TrackableField<ArrayList<HashMap<String, String>>> EnderecoEntregaListItens = new TrackableField<>(new ArrayList<HashMap<String, String>>());
    /**
     * One map per negativation, keyed by the query's column names.
     */
    private final TrackableField<ArrayList<HashMap<String, String>>> NegativacaoListItens = new TrackableField<>(new ArrayList<HashMap<String, String>>());

    /**
     * When false, Validar skips the CNPJ/CPF check but still requires a name.
     */
    private boolean mValidarCNPJCPF = true;
    private OnChangeCpfCnpj mOnChangeCpfCnpj;
    private OnChangeFisicaJuridica mOnChangeFisicaJuridica;

    public Cadastro() {
        super();
    }

    //region Persistencia
    /**
     * Loads the record and its negativation history. The address lists are emptied (the billing
     * address is cleared) so that CadastroDB can attach this customer's addresses.
     */
    @Override
    public Boolean LoadDB(Integer id) throws Exception {
        // The negativation query runs only when the record was found, so a missing id ends with an
        // empty history.
        Boolean encontrado = super.LoadDB(id);
        // Cleared even when the record is not found, so no addresses from an earlier record
        // remain.
        EnderecoEntregaItens.clear();
        EnderecoFatura.Novo();
        ArrayList<HashMap<String, String>> negativacoes = new ArrayList<>();
        // Newest first, by data_hora.
        Cursor cursor = Boolean.TRUE.equals(encontrado) ? BaseDados.getInstance().select(
                "select operacao, usuario, data_hora, observacao_tablet from cadastro_negativacao where fk_cadastro = ? order by data_hora desc",
                new String[]{String.valueOf(getId())}) : null;
        if (cursor != null) {
            try {
                // The row is read before moveToNext, so a non-null cursor is taken as already on
                // its first row.
                do {
                    HashMap<String, String> linha = new HashMap<>();
                    for (int i = 0; i < cursor.getColumnCount(); i++)
                        linha.put(cursor.getColumnName(i), cursor.getString(i));
                    negativacoes.add(linha);
                } while (cursor.moveToNext());
            } finally {
                cursor.close();
            }
        }
        NegativacaoListItens.set(negativacoes);
        // With the list just emptied, this publishes empty rows until CadastroDB adds the
        // addresses.
        setEnderecoEntregaListItens();
        return encontrado;
    }

    /** A name is required; the CNPJ/CPF is checked unless switched off or blank is allowed. */
    @Override
    public void Validar() throws Exception {
        super.Validar();
        // Either name is enough: a blank razão social with fantasia "Loja" passes.
        if (ModeloUtil.nz(getRazao_social()).trim().isEmpty() && ModeloUtil.nz(getFantasia()).trim().isEmpty())
            throw new Exception("Razão social não informada!");
        if (!mValidarCNPJCPF)
            return;
        // Formatted input is reduced to digits first: "12.345.678/0001-90" becomes
        // "12345678000190".
        String documento = ModeloUtil.digitos(getCnpj_cpf());
        if (documento.isEmpty()) {
            // A blank document passes only when the CpfCnpjNulo parameter allows it.
            if (!Parametros.getInstace().getCpfCnpjNulo())
                throw new Exception("CNPJ/CPF não informado!");
        } else if (!CNPJCPFValidator.getInstance().validaCnpjCpf(documento)) {
            throw new Exception("CNPJ/CPF inválido!");
        }
    }

    /** Starts a new active customer with an empty billing address and no delivery addresses. */
    @Override
    public void Novo() throws Exception {
        // The base fields are reset first, then the address and history state.
        super.Novo();
        EnderecoEntregaItens.clear();
        NegativacaoListItens.set(new ArrayList<HashMap<String, String>>());
        EnderecoFatura.Novo();
        setEnderecoEntregaListItens();
    }

    public void setCNPJCPFValidate(boolean validar) {
        mValidarCNPJCPF = validar;
    }
    //endregion

    //region Enderecos
    public CadastroEndereco getEnderecoFatura() { return EnderecoFatura; }
    public ArrayList<CadastroEndereco> getEnderecoEntregaItens() { return EnderecoEntregaItens; }
    public ArrayList<HashMap<String, String>> getEnderecoEntregaListItens() { return EnderecoEntregaListItens.get(); }
    public ArrayList<HashMap<String, String>> getNegativacaoListItens() { return NegativacaoListItens.get(); }

    public void AddEnderecoEntrega(CadastroEndereco endereco) {
        // The type is set to ENTREGA even when the address is already listed; contains uses
        // equals, so an equal address is not added twice.
        endereco.setTipo_endereco(CadastroEndereco.CadastroEnderecoTipo.ENTREGA);
        if (!EnderecoEntregaItens.contains(endereco))
            EnderecoEntregaItens.add(endereco);
        setEnderecoEntregaListItens();
    }

    /** Takes the address off the list; CadastroDB.save deletes stored addresses no longer listed. */
    public void RemoveEnderecoEntrega(CadastroEndereco endereco) {
        // remove uses equals and drops only the first match.
        EnderecoEntregaItens.remove(endereco);
        setEnderecoEntregaListItens();
    }

    /**
     * This customer's delivery address with the same id as the given one: the given object takes its
     * place in the list, so a fee set on it reaches both the order that holds it and the saved customer.
     */
    public CadastroEndereco getEnderecoEntrega(CadastroEndereco endereco) {
        // Every listed address with the same non-zero id is replaced by the argument. Unsaved
        // addresses with id 0 never match, and a null argument changes nothing and comes back as
        // null. Example: with ids 0 and 7 listed, an argument of id 7 replaces the second entry.
        // The display rows are not rebuilt here.
        for (int i = 0; i < EnderecoEntregaItens.size(); i++)
            if (endereco != null && EnderecoEntregaItens.get(i).getId() != 0 && EnderecoEntregaItens.get(i).getId().equals(endereco.getId()))
                EnderecoEntregaItens.set(i, endereco);
        return endereco;
    }

    /** Rebuilds the bindable delivery-address rows (descricao, endereco_completo, bairro, cidade). */
    public void setEnderecoEntregaListItens() {
        ArrayList<HashMap<String, String>> linhas = new ArrayList<>();
        for (CadastroEndereco entrega : EnderecoEntregaItens) {
            HashMap<String, String> linha = new HashMap<>();
            linha.put("_id", String.valueOf(entrega.getId()));
            linha.put("descricao", entrega.getDescricao());
            linha.put("endereco_completo", entrega.getEnderecoCompleto());
            linha.put("bairro", entrega.getBairro());
            linha.put("cidade", entrega.getCidade());
            linhas.add(linha);
        }
        EnderecoEntregaListItens.set(linhas);
    }
    //endregion

    //region Getters e Setters
    public Integer getId() { return Id.get() == null ? 0 : Id.get(); }

    public String getCnpj_cpf() { return Cnpj_cpf.get(); }
    public void setCnpj_cpf(String cnpjCpf) {
        String antigo = Cnpj_cpf.get();
        Cnpj_cpf.set(cnpjCpf);
        // The comparison handles null: null to null is no change, while null to "1" or "1" to null
        // counts as a change.
        boolean mudou = antigo == null ? cnpjCpf != null : !antigo.equals(cnpjCpf);
        if (mudou && getState() != BaseCadastroState.LOADING && mOnChangeCpfCnpj != null)
            mOnChangeCpfCnpj.onChange();
    }
    public void setOnChange(OnChangeCpfCnpj listener) { mOnChangeCpfCnpj = listener; }

    public String getInscricao_rg() { return Inscricao_rg.get(); }
    public void setInscricao_rg(String valor) { Inscricao_rg.set(valor); }
    public String getRazao_social() { return Razao_social.get(); }
    public void setRazao_social(String valor) { Razao_social.set(valor); }
    public String getFantasia() { return Fantasia.get(); }
    public void setFantasia(String valor) { Fantasia.set(valor); }
    public String getE_mail() { return E_mail.get(); }
    public void setE_mail(String valor) { E_mail.set(valor); }
    public String getObservacao() { return Observacao.get(); }
    public void setObservacao(String valor) { Observacao.set(valor); }
    public void setChk_cliente(boolean chk) { Chk_cliente.set(chk); }

    public Integer getStatusInteger() { return Status.get().ordinal(); }
    public void setStatusInteger(Integer valor) {
        // The number picks the enum by position; null keeps the current value, and a number
        // outside the enum throws ArrayIndexOutOfBoundsException.
        if (valor != null)
            Status.set(TiposCadastro.CadastroStatus.values()[valor]);
    }

    public TiposCadastro.CadastroFisicoJuridico getFisica_juridicaTipo() { return Fisica_juridica.get(); }
    public Integer getFisica_juridicaInteger() { return Fisica_juridica.get().ordinal(); }
    public void setFisica_juridicaInteger(Integer valor) {
        if (valor == null)
            return;
        TiposCadastro.CadastroFisicoJuridico antigo = Fisica_juridica.get();
        // Unlike setCnpj_cpf, this listener also fires while the record is loading, but only when
        // the value actually changes.
        Fisica_juridica.set(TiposCadastro.CadastroFisicoJuridico.values()[valor]);
        if (antigo != Fisica_juridica.get() && mOnChangeFisicaJuridica != null)
            mOnChangeFisicaJuridica.onChange();
    }
    public void setOnChangeFisicaJuridica(OnChangeFisicaJuridica listener) { mOnChangeFisicaJuridica = listener; }

    public Integer getRegime_apuracao_icmsInteger() { return Regime_apuracao_icms.get().ordinal(); }
    public void setRegime_apuracao_icmsInteger(Integer valor) {
        // Same rule as setStatusInteger: null is ignored and the number is an enum position.
        if (valor != null)
            Regime_apuracao_icms.set(TiposCadastro.CadastroRegimeTributacao.values()[valor]);
    }

    public Integer getContribuinte_icmsIndex() { return Contribuinte_icms.get().ordinal(); }
    public void setContribuinte_icmsIndex(Integer valor) {
        if (valor != null)
            Contribuinte_icms.set(TiposCadastro.CadastroContribuinteIcms.values()[valor]);
    }
    //endregion
}

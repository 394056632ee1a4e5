/*
 * Maps one cadastro_endereco row onto TrackableFields that the ORM reads through their ORMField
 * annotations, and exposes getters and setters that screens bind to. Enum settings are handed out
 * as Integer positions for spinners, and the UF is kept as its two-letter name. Municipality and
 * country are stored as ids that pass through ModeloUtil.validaId, whether set by id or found by
 * name with a query on their tables. setCep calls the optional OnChangeCEP listener only when the
 * value really changes and the base state is not LOADING, so reading a stored row never starts a
 * lookup.
 */
package melbeTec.model.geral;

import android.database.Cursor;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

import melbeTec.model.ModeloUtil;

import java.text.Normalizer;

/**
 * An address of a customer (table cadastro_endereco): the billing address (FATURA) or one of the
 * delivery addresses (ENTREGA). The municipality and the country are stored as ids of
 * uf_municipio_ibge and paises, with read-only descriptions.
 */
@ORMTable(TableName = "cadastro_endereco")
public class CadastroEndereco extends BaseCadastro {

    /** Kind of address; the ordinal is stored in tipo_endereco. */
    public enum CadastroEnderecoTipo { FATURA, ENTREGA }

    /** Brazilian states; the spinner position of UfInteger, the name is stored in uf. */
    public enum CadastroEnderecoUF {
        /**
         * Declaration order is what UF spinner positions mean: getUfInteger and setUfInteger
         * translate position to name, so reordering or inserting constants changes which state a
         * position selects, e.g. SP is position 25 and EX is 27.
         */
        AC, AL, AM, AP, BA, CE, DF, ES, GO, MA, MG, MS, MT, PA, PB, PE, PI, PR, RJ, RN, RO, RR, RS, SC, SE, SP, TO, EX
    }

    /** Phone carrier of a number; the ordinal is stored. */
    public enum CadastroEnderecoFoneOperadora {
        /**
         * Since the ordinal is what gets stored, new carriers must be appended; reordering would
         * make existing rows and spinner positions name a different carrier.
         */
        NAO_INFORMADA("Não Informada"), CLARO("Claro"), OI("Oi"), TIM("Tim"), VIVO("Vivo"), NEXTEL("Nextel"), OUTRA("Outra");

        private final String mDescricao;

        CadastroEnderecoFoneOperadora(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    /** Fired when the CEP changes outside loading, so the screen can look it up. */
    public interface OnChangeCEP {
        void onChange();
    }

    /**
     * Starts at 0 for a new record, and getId also turns a null into 0, so callers never receive
     * null.
     */
    @ORMField(FieldName = "_id", PrimaryKey = true, Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> Id = new TrackableField<>(0);
    @ORMField(FieldName = "fk_cadastro", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> Fk_cadastro = new TrackableField<>(null);
    /**
     * Defaults to FATURA, so the district rule in Validar applies only once the type is set to
     * ENTREGA.
     */
    @ORMField(FieldName = "tipo_endereco", Tipo = ORMField.BaseDadosFieldTipo.ENUM)
    protected TrackableField<CadastroEnderecoTipo> Tipo_endereco = new TrackableField<>(CadastroEnderecoTipo.FATURA);
    @ORMField(FieldName = "descricao", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 100)
    protected TrackableField<String> Descricao = new TrackableField<>(null);
    @ORMField(FieldName = "cep", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 10)
    protected TrackableField<String> Cep = new TrackableField<>(null);
    /**
     * Street type that getEnderecoCompleto puts in front of the street unless the street already
     * starts with it.
     */
    @ORMField(FieldName = "tipo", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 20)
    protected TrackableField<String> Tipo = new TrackableField<>(null);
    @ORMField(FieldName = "logradouro", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 100)
    protected TrackableField<String> Logradouro = new TrackableField<>(null);
    /**
     * Null means no number; getEnderecoCompleto then leaves out the ", n" part, while 0 is still
     * printed.
     */
    @ORMField(FieldName = "numero", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> Numero = new TrackableField<>(null);
    @ORMField(FieldName = "complemento", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 100)
    protected TrackableField<String> Complemento = new TrackableField<>(null);
    @ORMField(FieldName = "bairro", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 100)
    protected TrackableField<String> Bairro = new TrackableField<>(null);
    @ORMField(FieldName = "cidade", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 100)
    protected TrackableField<String> Cidade = new TrackableField<>(null);
    /**
     * Written through setUf, which trims and uppercases, so the value can match the enum names
     * that getUfInteger compares against.
     */
    @ORMField(FieldName = "uf", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 2)
    protected TrackableField<String> Uf = new TrackableField<>(null);
    @ORMField(FieldName = "pais", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 100)
    protected TrackableField<String> Pais = new TrackableField<>(null);
    @ORMField(FieldName = "fk_municipio_ibge", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> MunicipioIBGE = new TrackableField<>(null);
    @ORMField(FieldName = "fk_paises", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> Paises = new TrackableField<>(null);
    @ORMField(FieldName = "contato", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 100)
    protected TrackableField<String> Contato = new TrackableField<>(null);
    @ORMField(FieldName = "fone", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 20)
    protected TrackableField<String> Fone = new TrackableField<>(null);
    @ORMField(FieldName = "fone_outro", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 20)
    protected TrackableField<String> Fone_outro = new TrackableField<>(null);
    @ORMField(FieldName = "celular", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 20)
    protected TrackableField<String> Celular = new TrackableField<>(null);
    @ORMField(FieldName = "celular_operadora", Tipo = ORMField.BaseDadosFieldTipo.ENUM)
    protected TrackableField<CadastroEnderecoFoneOperadora> Celular_operadora = new TrackableField<>(CadastroEnderecoFoneOperadora.NAO_INFORMADA);
    @ORMField(FieldName = "fone_outro_operadora", Tipo = ORMField.BaseDadosFieldTipo.ENUM)
    protected TrackableField<CadastroEnderecoFoneOperadora> Fone_outro_operadora = new TrackableField<>(CadastroEnderecoFoneOperadora.NAO_INFORMADA);
    @ORMField(FieldName = "observacao", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 300)
    protected TrackableField<String> Observacao = new TrackableField<>(null);
    @ORMField(FieldName = "taxa_entrega", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> TaxaEntrega = new TrackableField<>(0f);
    @ORMField(FieldName = "codigo_integracao", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 80, CodigoIntegracao = true)
    protected TrackableField<String> Codigo_integracao = new TrackableField<>(null);

    /**
     * Only one listener is kept; a new call replaces it, and null turns notification off.
     */
    private OnChangeCEP mOnChangeCEP;

    public void setOnChangeCEP(OnChangeCEP listener) {
        mOnChangeCEP = listener;
    }

    /**
     * True while the base class is filling the fields from the database; setCep uses it to stay
     * silent during that time.
     */
    private boolean carregando() {
        return getState() == BaseCadastroState.LOADING;
    }

    /** A delivery address needs street and district; any address needs the street. */
    @Override
    public void Validar() throws Exception {
        // Base checks run first, so their exceptions win over the address messages below.
        super.Validar();
        // Because of trim, a street of blanks fails the same way as a missing one.
        if (ModeloUtil.nz(getLogradouro()).trim().isEmpty())
            throw new Exception("Logradouro não informado!");
        // Only a delivery address needs the district; a FATURA address with an empty district
        // passes.
        if (getTipo_endereco() == CadastroEnderecoTipo.ENTREGA && ModeloUtil.nz(getBairro()).trim().isEmpty())
            throw new Exception("Bairro não informado!");
    }

    /** Street, number and complement in one line, e.g. "RUA A, 12 - FUNDOS". */
    public String getEnderecoCompleto() {
        StringBuilder sb = new StringBuilder();
        String tipo = ModeloUtil.nz(getTipo()).trim();
        String logradouro = ModeloUtil.nz(getLogradouro()).trim();
        // The prefix test ignores case, so type "Rua" with street "RUA A" gives "RUA A", not "Rua
        // RUA A"; with street "Bela Vista" it gives "Rua Bela Vista".
        if (!tipo.isEmpty() && !logradouro.toUpperCase().startsWith(tipo.toUpperCase()))
            sb.append(tipo).append(' ');
        sb.append(logradouro);
        // Example: street "Rua A", number 12, complement " fundos " gives "Rua A, 12 - fundos"; a
        // null number skips the comma part.
        if (getNumero() != null)
            sb.append(", ").append(getNumero());
        if (!ModeloUtil.nz(getComplemento()).trim().isEmpty())
            sb.append(" - ").append(getComplemento().trim());
        // The final trim drops the space left after a type when the street is empty, e.g. type
        // "AV" alone gives "AV".
        return sb.toString().trim();
    }

    public Integer getId() { return Id.get() == null ? 0 : Id.get(); }

    public Integer getFk_cadastroInteger() { return Fk_cadastro.get(); }
    public void setFk_cadastroInteger(Integer cadastroId) { Fk_cadastro.set(cadastroId); }

    public CadastroEnderecoTipo getTipo_endereco() { return Tipo_endereco.get(); }
    public void setTipo_endereco(CadastroEnderecoTipo tipo) { Tipo_endereco.set(tipo); }

    public String getDescricao() { return Descricao.get(); }
    public void setDescricao(String valor) { Descricao.set(valor); }

    public String getCep() { return Cep.get(); }
    public void setCep(String cep) {
        // The old value is read before the set so the comparison below sees both.
        String antigo = Cep.get();
        Cep.set(cep);
        // Null-safe comparison: null to null and equal strings count as unchanged, null to any
        // string counts as a change.
        boolean mudou = antigo == null ? cep != null : !antigo.equals(cep);
        // The field is already updated here, so a listener calling getCep reads the new CEP.
        if (mudou && !carregando() && mOnChangeCEP != null)
            mOnChangeCEP.onChange();
    }

    public String getTipo() { return Tipo.get(); }
    public void setTipo(String tipoLogradouro) { Tipo.set(tipoLogradouro); }
    public String getLogradouro() { return Logradouro.get(); }
    public void setLogradouro(String valor) { Logradouro.set(valor); }
    public Integer getNumero() { return Numero.get(); }
    public void setNumero(Integer valor) { Numero.set(valor); }
    public String getComplemento() { return Complemento.get(); }
    public void setComplemento(String valor) { Complemento.set(valor); }
    public String getBairro() { return Bairro.get(); }
    public void setBairro(String valor) { Bairro.set(valor); }
    public String getCidade() { return Cidade.get(); }
    public void setCidade(String valor) { Cidade.set(valor); }
    public String getPais() { return Pais.get(); }
    public void setPais(String valor) { Pais.set(valor); }
    public String getContato() { return Contato.get(); }
    public void setContato(String valor) { Contato.set(valor); }
    public String getFone() { return Fone.get(); }
    public void setFone(String valor) { Fone.set(valor); }
    public String getFone_outro() { return Fone_outro.get(); }
    public void setFone_outro(String valor) { Fone_outro.set(valor); }
    public String getCelular() { return Celular.get(); }
    public void setCelular(String valor) { Celular.set(valor); }
    public String getObservacao() { return Observacao.get(); }
    public void setObservacao(String valor) { Observacao.set(valor); }
    public Float getTaxaEntrega() { return TaxaEntrega.get(); }
    public void setTaxaEntrega(Float taxa) { TaxaEntrega.set(taxa); }

    public String getUf() { return Uf.get(); }
    /**
     * " sp " is stored as "SP"; null stays null.
     */
    public void setUf(String uf) { Uf.set(uf == null ? null : uf.trim().toUpperCase()); }

    /** Position of the stored UF in CadastroEnderecoUF, or null when it is not a known state. */
    public Integer getUfInteger() {
        // Linear search by name: "SP" gives 25, while null or a name outside the enum gives null.
        for (CadastroEnderecoUF uf : CadastroEnderecoUF.values())
            if (uf.name().equals(Uf.get()))
                return uf.ordinal();
        return null;
    }
    public void setUfInteger(Integer posicao) {
        // Null or an out-of-range position is ignored and the previous UF is kept.
        if (posicao != null && posicao >= 0 && posicao < CadastroEnderecoUF.values().length)
            Uf.set(CadastroEnderecoUF.values()[posicao].name());
    }

    /**
     * Default is NAO_INFORMADA and the setter ignores null, so ordinal() is called on a set value
     * unless the loader stores null.
     */
    public Integer getCelular_operadoraInteger() { return Celular_operadora.get().ordinal(); }
    public void setCelular_operadoraInteger(Integer valor) {
        // Null is ignored; a position outside the enum throws ArrayIndexOutOfBoundsException.
        if (valor != null)
            Celular_operadora.set(CadastroEnderecoFoneOperadora.values()[valor]);
    }
    public Integer getFone_outro_operadoraInteger() { return Fone_outro_operadora.get().ordinal(); }
    public void setFone_outro_operadoraInteger(Integer valor) {
        if (valor != null)
            Fone_outro_operadora.set(CadastroEnderecoFoneOperadora.values()[valor]);
    }

    public Integer getMunicipioIBGEInteger() { return MunicipioIBGE.get(); }
    public void setMunicipioIBGEInteger(Integer municipioId) throws Exception {
        // Whatever ModeloUtil.validaId returns is what gets stored; any exception it throws leaves
        // the field unchanged.
        MunicipioIBGE.set(ModeloUtil.validaId(this, municipioId, "uf_municipio_ibge", "Município não encontrado!"));
    }
    public String getMunicipioIBGEDescricao() { return ModeloUtil.descricao(MunicipioIBGE.get(), "uf_municipio_ibge", "descricao"); }

    /**
     * Finds the municipality by name within the UF, ignoring accents and case, and stores its id.
     * Throws when there is no such municipality.
     */
    public void setMunicipioIBGEDescricao(String cidade, String uf) throws Exception {
        // Both sides of the match go through semAcento, so "São Paulo" and "SAO PAULO" compare
        // equal; the query filters only by UF.
        String procurado = semAcento(cidade);
        Cursor cursor = BaseDados.getInstance().select("select _id, descricao from uf_municipio_ibge where uf = ?",
                new String[]{ModeloUtil.nz(uf).trim().toUpperCase()});
        Integer encontrado = null;
        if (cursor != null) {
            try {
                // The do/while reads the current row before moveToNext, so it expects select to
                // hand back a cursor already on a row; null is treated as no rows.
                do {
                    if (semAcento(cursor.getString(1)).equals(procurado)) {
                        encontrado = cursor.getInt(0);
                        break;
                    }
                } while (cursor.moveToNext());
            } finally {
                // Closed in finally, so the cursor is released even when reading a column throws.
                cursor.close();
            }
        }
        if (encontrado == null)
            throw new Exception("Município não encontrado: " + cidade + "/" + uf);
        // Storing goes through the id setter, so a found id still passes the same validaId check.
        setMunicipioIBGEInteger(encontrado);
    }

    /**
     * NFD splits an accented letter into the base letter plus a combining mark, the \p{M} regex
     * removes the marks, and the result is uppercased: "Çá" becomes "CA".
     */
    private static String semAcento(String texto) {
        return Normalizer.normalize(ModeloUtil.nz(texto).trim(), Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "").toUpperCase();
    }

    public Integer getPaisesInteger() { return Paises.get(); }
    public void setPaisesInteger(Integer paisId) throws Exception {
        Paises.set(ModeloUtil.validaId(this, paisId, "paises", "País não encontrado!"));
    }
    public String getPaisesDescricao() { return ModeloUtil.descricao(Paises.get(), "paises", "descricao"); }

    /** Finds the country by name (case-insensitive) and stores its id; throws when not found. */
    public void setPaisesDescricaoRetorno(String nomePais) throws Exception {
        Cursor cursor = BaseDados.getInstance().select("select _id from paises where upper(descricao) = ?",
                new String[]{ModeloUtil.nz(nomePais).trim().toUpperCase()});
        // A null cursor is taken as no matching country.
        if (cursor == null)
            throw new Exception("País não encontrado: " + nomePais);
        try {
            // Reads column 0 at the cursor's current position and stores it through
            // setPaisesInteger, so the id is validated there.
            setPaisesInteger(cursor.getInt(0));
        } finally {
            cursor.close();
        }
    }
}

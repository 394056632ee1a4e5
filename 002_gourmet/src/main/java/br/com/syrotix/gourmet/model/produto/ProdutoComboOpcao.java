/*
 * Represents one option group of a combo, a row of produto_combo_opcao, with its price, quantity
 * limits, required-or-optional kind and the items read from produto_combo_opcao_item.
 * ProdutoCombo.carregarProdutoCombo creates these objects and calls carregarOpcao, which loads the
 * row by id and then loads each item through that item's own LoadDB. The parent combo is held as a
 * ProdutoCombo instance whose id 0 makes the getters return null. getOpcaoFormatada renders the
 * Opcao number as a letter.
 */
package br.com.syrotix.gourmet.model.produto;

import android.database.Cursor;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.basedados.br.sistema.BaseCadastroUtil;

import java.util.ArrayList;

@ORMTable(TableName = "produto_combo_opcao")
public class ProdutoComboOpcao extends BaseCadastro {

    @ORMField(FieldName = "_id", PrimaryKey = true, Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    private TrackableField<Integer> Id = new TrackableField<Integer>(null);

    /**
     * Starts as a new, empty ProdutoCombo instead of null; the two getters below return null when
     * its id is 0.
     */
    @ORMField(FieldName = "fk_produto_combo", ForeignKey = true, Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    private TrackableField<ProdutoCombo> ProdutoCombo = new TrackableField<ProdutoCombo>(new ProdutoCombo());

    @ORMField(FieldName = "valor_opcao", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    private TrackableField<Float> ValorOpcao = new TrackableField<Float>(0f);

    @ORMField(FieldName = "descricao", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 120)
    private TrackableField<String> Descricao = new TrackableField<String>(null);

    @ORMField(FieldName = "tipo", Tipo = ORMField.BaseDadosFieldTipo.ENUM)
    private TrackableField<OpcaoTipo> Tipo = new TrackableField<OpcaoTipo>(
            OpcaoTipo.OBRIGATORIO);

    @ORMField(FieldName = "opcao", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    private TrackableField<Integer> Opcao = new TrackableField<Integer>(null);

    @ORMField(FieldName = "qtd_minima", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> QtdMinima = new TrackableField<Float>(0f);

    @ORMField(FieldName = "qtd_maxima", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> QtdMaxima = new TrackableField<Float>(0f);

    /**
     * Filled only by carregarOpcao; getItens returns this same list.
     */
    private ArrayList<ProdutoComboOpcaoItem> Itens = new ArrayList<ProdutoComboOpcaoItem>();

    public Integer getId() {
        return Id.get();
    }

    public void setId(Integer id) {
        this.Id.set(id);
    }

    public Integer getProdutoComboInteger() {
        if (this.ProdutoCombo.get() != null
                && this.ProdutoCombo.get().getId() != 0) {
            return ProdutoCombo.get().getId();
        }
        return null;
    }

    /**
     * Returns the held combo only when it carries a nonzero id, the same test that
     * getProdutoComboInteger uses.
     */
    public ProdutoCombo getProdutoCombo() {
        if (this.ProdutoCombo.get() != null
                && this.ProdutoCombo.get().getId() != 0) {
            return ProdutoCombo.get();
        }
        return null;
    }

    /**
     * Passes this record, the held combo instance and the id to BaseCadastroUtil.LoadForeginKey.
     */
    public void setProdutoComboInteger(Integer id) throws Exception {
        BaseCadastroUtil.LoadForeginKey(this, ProdutoCombo.get(), id);
    }

    public Float getValorOpcao() {
        return ValorOpcao.get();
    }

    public void setValorOpcao(Float valorOpcao) {
        this.ValorOpcao.set(valorOpcao);
    }

    public String getDescricao() {
        return Descricao.get();
    }

    public void setDescricao(String descricao) {
        Descricao.set(descricao);
    }

    public OpcaoTipo getTipo() {
        return this.Tipo.get();
    }

    public String getTipoString() {
        return this.Tipo.get().toString();
    }

    /**
     * Ordinal form of the kind: OPCIONAL is 0 and OBRIGATORIO is 1. setTipoInteger indexes
     * values() with the number, so an out-of-range value throws.
     */
    public Integer getTipoInteger() {
        return this.Tipo.get().ordinal();
    }

    public void setTipoInteger(Integer ordinal) {
        this.Tipo.set(OpcaoTipo.values()[ordinal]);
    }

    public void setTipo(OpcaoTipo tipo) {
        this.Tipo.set(tipo);
    }

    public Integer getOpcao() {
        return Opcao.get();
    }

    public void setOpcao(Integer opcao) {
        this.Opcao.set(opcao);
    }

    /**
     * Adds 65, the character code of 'A', to the number, so opcao 0 shows as "Opção A" and 2 as
     * "Opção C". A null opcao throws on unboxing.
     */
    public String getOpcaoFormatada() {
        return "Opção " + ((char) (this.getOpcao() + 65));
    }

    public ArrayList<ProdutoComboOpcaoItem> getItens() {
        return Itens;
    }

    /**
     * toString gives the display label, which is also what getTipoString returns.
     */
    public enum OpcaoTipo {
        OPCIONAL("Opcional"), OBRIGATORIO("Obrigatório");

        private String mValue;

        OpcaoTipo(String value) {
            this.mValue = value;
        }

        @Override
        public String toString() {
            return this.mValue;
        }
    }

    public void carregarOpcao(int Id) throws Exception {
        // Cleared first so a reused option never keeps the items of a previous one.
        Itens.clear();
        if (!this.LoadDB(Id)) {
            throw new Exception("Item do combo não encontrado!");
        }
        String query = "select _id from produto_combo_opcao_item where fk_produto_combo_opcao = ?";
        Cursor cursor = BaseDados.getInstance().select(query,
                new String[]{String.valueOf(this.getId())});
        if (cursor != null) {
            // Reads the current row before advancing. Each item is added to the list whatever its
            // LoadDB returns.
            do {
                ProdutoComboOpcaoItem item = new ProdutoComboOpcaoItem();
                item.LoadDB(cursor.getInt(cursor.getColumnIndex("_id")));
                Itens.add(item);
            } while (cursor.moveToNext());
            cursor.close();
        }
    }

    public Float getQtdMinima() {
        return QtdMinima.get();
    }

    public void setQtdMinima(Float qtdMinima) {
        QtdMinima.set(qtdMinima);
    }

    public Float getQtdMaxima() {
        return QtdMaxima.get();
    }

    public void setQtdMaxima(Float qtdMaxima) {
        QtdMaxima.set(qtdMaxima);
    }

}

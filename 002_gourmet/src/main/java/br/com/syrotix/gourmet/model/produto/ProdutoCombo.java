/*
 * Represents one combo row of produto_combo, with its fields held in TrackableField wrappers that
 * the ORM annotations map to columns, plus the list of option groups read from
 * produto_combo_opcao. carregarProdutoCombo loads the record by id and then creates each
 * ProdutoComboOpcao and calls carregarOpcao on it, which loads that group's items, so one call
 * builds the whole combo tree. The linked product is a ProdutoLoockup that setProdutoInteger
 * reloads only when the id changes. getFotoBitmap turns the photo path into a scaled Bitmap on
 * first request and keeps it.
 */
package br.com.syrotix.gourmet.model.produto;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;

import bindroid.trackable.TrackableField;

import futura.android.application.br.ApplicationContext;
import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.util.br.FuncoesUteis;

import melbeTec.model.produto.ProdutoLoockup;

import java.util.ArrayList;

@ORMTable(TableName = "produto_combo")
public class ProdutoCombo extends BaseCadastro {

    @ORMField(FieldName = "_id", PrimaryKey = true, Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> Id = new TrackableField<Integer>(null);

    @ORMField(FieldName = "valor_total", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> ValorTotal = new TrackableField<Float>(0f);

    @ORMField(FieldName = "codigo_combo", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 20)
    protected TrackableField<String> CodigoCombo = new TrackableField<String>(null);

    @ORMField(FieldName = "descricao", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 120)
    protected TrackableField<String> Descricao = new TrackableField<String>(null);

    @ORMField(FieldName = "foto", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 100)
    protected TrackableField<String> Foto = new TrackableField<String>(null);

    @ORMField(FieldName = "foto_low", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 100)
    protected TrackableField<String> FotoLow = new TrackableField<String>(null);

    @ORMField(FieldName = "tipo", Tipo = ORMField.BaseDadosFieldTipo.ENUM)
    protected TrackableField<ComboTipo> Tipo = new TrackableField<ComboTipo>(
            ComboTipo.COMBO);

    @ORMField(FieldName = "fk_produto", ForeignKey = true, Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<ProdutoLoockup> Produto = new TrackableField<ProdutoLoockup>(new ProdutoLoockup());

    /**
     * Filled only by carregarProdutoCombo or replaced as a whole by setOpcoes; getOpcoes hands out
     * this same list, so a caller that edits it edits the combo's state.
     */
    protected ArrayList<ProdutoComboOpcao> Opcoes = new ArrayList<ProdutoComboOpcao>();

    public void setOpcoes(ArrayList<ProdutoComboOpcao> opcoes) {
        Opcoes = opcoes;
    }

    public Integer getId() {
        return Id.get();
    }

    public void setId(Integer id) {
        Id.set(id);
    }

    public Float getValorTotal() {
        return ValorTotal.get();
    }

    public void setValorTotal(Float valorTotal) {
        ValorTotal.set(valorTotal);
    }

    public String getCodigoCombo() {
        return CodigoCombo.get();
    }

    public void setCodigoCombo(String codigoCombo) {
        CodigoCombo.set(codigoCombo);
    }

    public String getDescricao() {
        return Descricao.get();
    }

    public void setDescricao(String descricao) {
        Descricao.set(descricao);
    }

    public String getFoto() {
        return Foto.get();
    }

    public void setFoto(String foto) {
        Foto.set(foto);
    }

    public String getFotoLow() {
        return FotoLow.get();
    }

    public void setFotoLow(String foto) {
        FotoLow.set(foto);
    }

    public ArrayList<ProdutoComboOpcao> getOpcoes() {
        return Opcoes;
    }

    /**
     * Cache for getFotoBitmap, which is the only place in this class that assigns it.
     */
    private Bitmap mBitmap;

    /**
     * Carrega a foto do combo quando ela estiver preenchida
     */
    public Bitmap getFotoBitmap() {
        if (mBitmap != null) {
            return mBitmap;
        } else if (this.Foto.get() == null
                || this.Foto.get().trim().equalsIgnoreCase("")) {
            return null;
        }
        // The target size is 50 density-independent pixels converted to pixels: on a screen of
        // density 2.0, 50 * 2.0 gives a 100 by 100 image. A null result from the resize leaves the
        // cache empty, so the next call tries again.
        final float densityMultiplier = ApplicationContext.get().getResources().getDisplayMetrics().density;
        int dimensao = (int) (50 * densityMultiplier);
        mBitmap = FuncoesUteis.getImagemRedimensionada(this.Foto.get().trim(), dimensao, dimensao);
        return mBitmap;
    }

    public void carregarProdutoCombo(int Id) throws Exception {
        // Cleared before loading so a reused instance never keeps options from an earlier combo,
        // even when the load below fails.
        Opcoes.clear();
        if (!this.LoadDB(Id)) {
            throw new Exception("Combo não encontrado!");
        }
        // Binds the id read back by LoadDB as a query parameter rather than concatenating it into
        // the SQL.
        String query = "select _id from produto_combo_opcao where fk_produto_combo = ?";
        Cursor cursor = BaseDados.getInstance().select(query,
                new String[]{String.valueOf(this.getId())});
        if (cursor != null) {
            try {
                // do-while reads the current row before advancing. Each option id triggers a full
                // carregarOpcao, which also loads that option's items, so an option that cannot be
                // found aborts the whole combo load with its exception while the finally still
                // closes the cursor.
                do {
                    ProdutoComboOpcao opcao = new ProdutoComboOpcao();
                    opcao.carregarOpcao(cursor.getInt(cursor.getColumnIndex("_id")));
                    Opcoes.add(opcao);
                } while (cursor.moveToNext());
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * toString returns the display label. getTipoInteger and setTipoInteger translate by ordinal,
     * so COMBO is 0 and MONTAGEM_REFEICAO is 1, and reordering the constants changes what each
     * number means.
     */
    public enum ComboTipo {
        COMBO("Combo"), MONTAGEM_REFEICAO("Montagem de Refeição");

        private String mDesc;

        ComboTipo(String descricao) {
            this.mDesc = descricao;
        }

        @Override
        public String toString() {
            return this.mDesc;
        }
    }

    public ComboTipo getTipo() {
        return this.Tipo.get();
    }

    public void setTipo(ComboTipo tipo) {
        this.Tipo.set(tipo);
    }

    public Integer getTipoInteger() {
        return this.Tipo.get().ordinal();
    }

    /**
     * An ordinal outside 0..1 throws ArrayIndexOutOfBoundsException, and null throws on unboxing.
     */
    public void setTipoInteger(Integer ordinal) {
        this.Tipo.set(ComboTipo.values()[ordinal]);
    }

    public ProdutoLoockup getProduto() {
        return Produto.get();
    }

    public void setProduto(ProdutoLoockup produto) {
        Produto.set(produto);
    }

    /**
     * Reports a lookup with no id as 0 instead of null.
     */
    public Integer getProdutoInteger() {
        if (Produto.get().getId() == null) {
            return 0;
        } else {
            return Produto.get().getId();
        }
    }

    public void setProdutoInteger(Integer idProduto) throws Exception {
        try {
            // Reloads only when the id differs. With no product loaded the current value is 0, so
            // setProdutoInteger(5) loads product 5, and a second setProdutoInteger(5) does
            // nothing.
            if (getProdutoInteger() == null
                    || !getProdutoInteger().equals(idProduto)) {
                if (!Produto.get().CarregarProduto(idProduto, null, null, null,
                        null, this.getState())) {
                    throw new Exception("Produto não Encontrado!");
                }
            }
        } catch (Exception e) {
            Log.e("PedidoItem", "LoadProduto", e);
            // During LOADING a failure is only logged and not thrown. In any other state,
            // listeners get fk_produto and fk_codigo_barra with whatever the lookup now holds, and
            // the exception is rethrown to the caller.
            if (this.getState() != BaseCadastroState.LOADING) {
                this.fieldOnChange("fk_produto", Produto.get().getId());
                this.fieldOnChange("fk_codigo_barra", Produto
                        .get().getCodigoBarraID());
                throw e;
            }
        }
    }
}

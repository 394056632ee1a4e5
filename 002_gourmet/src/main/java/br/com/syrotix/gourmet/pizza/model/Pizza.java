/*
 * Holds a pizza's price table id, flags, size, dough, border, type, free-text note, and lists of
 * flavours and extras. Pizza$$Parcelable reads and writes these private fields by their string
 * names, so renaming a field breaks parcelling.
 */
package br.com.syrotix.gourmet.pizza.model;

import br.com.syrotix.gourmet.pizza.controller.PizzaController;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcel;
import org.parceler.ParcelPropertyConverter;

@Parcel
public class Pizza {
    private int mFlags;
    private int mTabelaPrecoId;
    private PizzaTamanho mTamanho;
    private PizzaMassa mMassa;
    private PizzaBorda mBorda;

    private String mObservacao;

    /**
     * New pizzas start as PIZZASALGADA; a parcel read replaces this with whatever value was
     * written, including null.
     */
    private PizzaController.TipoPizza mTipoPizza = PizzaController.TipoPizza.PIZZASALGADA;

    /**
     * Both list fields start empty rather than null. When parcelled, each is routed through the
     * converter named in its annotation.
     */
    @ParcelPropertyConverter(PizzaSabor.PizzaSaborArrayListParcelConverter.class)
    private List<PizzaSabor> mSabores = new ArrayList<>();

    @ParcelPropertyConverter(PizzaAdicional.PizzaAdicionalArrayListParcelConverter.class)
    private List<PizzaAdicional> mAdicionais = new ArrayList<>();

    public int getFlags() {
        return mFlags;
    }

    public void setFlags(int flags) {
        mFlags = flags;
    }

    public int getTabelaPrecoId() {
        return mTabelaPrecoId;
    }

    public void setTabelaPrecoId(int tabelaPrecoId) {
        mTabelaPrecoId = tabelaPrecoId;
    }

    public PizzaTamanho getTamanho() {
        return mTamanho;
    }

    public void setTamanho(PizzaTamanho tamanho) {
        mTamanho = tamanho;
    }

    public PizzaMassa getMassa() {
        return mMassa;
    }

    public void setMassa(PizzaMassa massa) {
        mMassa = massa;
    }

    public PizzaBorda getBorda() {
        return mBorda;
    }

    public void setBorda(PizzaBorda borda) {
        mBorda = borda;
    }

    /**
     * Returns the live list, not a copy, and there is no setter, so callers add and remove
     * flavours through this list.
     */
    public List<PizzaSabor> getSabores() {
        return mSabores;
    }

    /**
     * Also the live list, unlike PizzaAdicional.getSabores, which returns a copy.
     */
    public List<PizzaAdicional> getAdicionais() {
        return mAdicionais;
    }

    public String getObservacao() {
        return mObservacao;
    }

    public void setObservacao(String observacao) {
        mObservacao = observacao;
    }

    public PizzaController.TipoPizza getTipoPizza() {
        return mTipoPizza;
    }

    public void setTipoPizza(PizzaController.TipoPizza tipoPizza) {
        mTipoPizza = tipoPizza;
    }
}

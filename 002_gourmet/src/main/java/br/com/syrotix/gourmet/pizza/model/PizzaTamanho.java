package br.com.syrotix.gourmet.pizza.model;

import org.parceler.Parcel;

/**
 * A pizza size (row of produto_tamanho). Equality goes by mId alone, because sizes loaded
 * separately (from the order and from the size list) must match; hashCode is not overridden.
 */
@Parcel
public class PizzaTamanho {
    /**
     * PizzaTamanho$$Parcelable reads and writes these two fields by name, so renaming them breaks
     * parceling.
     */
    private int mId;
    private String mDescricao;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getDescricao() {
        return mDescricao;
    }

    public void setDescricao(String descricao) {
        mDescricao = descricao;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PizzaTamanho))
            return false;
        return ((PizzaTamanho) obj).mId == this.mId;
    }
}

/*
 * Models a border choice with id, flags, description, code and value. PizzaBorda$$Parcelable
 * copies these private fields by name, so renaming one breaks parcelling.
 */
package br.com.syrotix.gourmet.pizza.model;

import org.parceler.Parcel;

/**
 * Equality and hashCode go by mId alone.
 */
@Parcel
public class PizzaBorda {
    private int mId;
    private int mFlags;
    private String mDescricao;
    private String mCodigo;
    private float mValor;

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

    public String getCodigo() {
        return mCodigo;
    }

    public void setCodigo(String codigo) {
        mCodigo = codigo;
    }

    public float getValor() {
        return mValor;
    }

    public void setValor(float valor) {
        mValor = valor;
    }

    public int getFlags() {
        return mFlags;
    }

    public void setFlags(int flags) {
        mFlags = flags;
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof  PizzaBorda))
            return false;
        PizzaBorda outro = (PizzaBorda) obj;
        // Example: borders with mId 3 but different descriptions or values compare equal.
        return outro.mId == this.mId;
    }

    @Override
    public int hashCode() {
        // Returning mId keeps the hashes of equal objects equal: an mId of 3 hashes to 3.
        return mId;
    }
}

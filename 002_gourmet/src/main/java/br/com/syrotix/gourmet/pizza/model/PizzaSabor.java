/*
 * Data holder for a pizza flavor: ids, description, code, price and an int of flags, exposed
 * through getters and setters. The Parceler annotation ties it to the wrapper that copies these
 * private fields directly. Equality uses the id only, and toString shows the description only.
 */
package br.com.syrotix.gourmet.pizza.model;

import org.parceler.Parcel;
import org.parceler.Parcels;
import org.parceler.converter.ArrayListParcelConverter;

@Parcel
public class PizzaSabor {

    private int mId;
    private int mGradeId;
    private int mTamanhoId;
    private String mDescricao;
    private String mCodigo;
    private float mValor;
    private int mFlags;

    public int getId() {
        return mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public int getGradeId() {
        return mGradeId;
    }

    public void setGradeId(int mGradeId) {
        this.mGradeId = mGradeId;
    }

    public int getTamanhoId() {
        return mTamanhoId;
    }

    public void setTamanhoId(int mTamanhoId) {
        this.mTamanhoId = mTamanhoId;
    }

    public String getDescricao() {
        return mDescricao;
    }

    public void setDescricao(String mDescricao) {
        this.mDescricao = mDescricao;
    }

    public String getCodigo() {
        return mCodigo;
    }

    public void setCodigo(String mCodigo) {
        this.mCodigo = mCodigo;
    }

    public float getValor() {
        return mValor;
    }

    public void setValor(float mValor) {
        this.mValor = mValor;
    }

    public int getFlags() {
        return mFlags;
    }

    public void setFlags(int mFlags) {
        this.mFlags = mFlags;
    }

    /**
     * Writes and reads lists of flavors one element at a time, passing each item through
     * Parcels.wrap and Parcels.unwrap.
     */
    public static class PizzaSaborArrayListParcelConverter extends ArrayListParcelConverter<PizzaSabor> {

        @Override
        public void itemToParcel(PizzaSabor pizzaSabor, android.os.Parcel parcel) {
            parcel.writeParcelable(Parcels.wrap(pizzaSabor), 0);
        }

        @Override
        public PizzaSabor itemFromParcel(android.os.Parcel parcel) {
            // Uses this class's loader so the wrapped Parcelable class can be resolved when the
            // parcel is read.
            return Parcels.unwrap(parcel.readParcelable(PizzaSabor.class.getClassLoader()));
        }

    }

    @Override
    public boolean equals(Object obj) {
        // Anything that is not a PizzaSabor, including null, is unequal. Two flavors with the same
        // mId are equal even if description, price or grade differ, so contains or indexOf on a
        // list match by id alone.
        if(! (obj instanceof PizzaSabor))
            return false;
        return ((PizzaSabor)obj).mId == this.mId;
    }

    @Override
    public String toString() {
        return getDescricao();
    }
}

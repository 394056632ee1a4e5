/*
 * Models an extra with an id, code, description, value, an update-value flag and its own flavour
 * list. Equality compares mId alone, and toString shows the description. The nested converter lets
 * a list of extras be parcelled item by item.
 */
package br.com.syrotix.gourmet.pizza.model;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcel;
import org.parceler.ParcelPropertyConverter;
import org.parceler.Parcels;
import org.parceler.converter.ArrayListParcelConverter;

@Parcel
public class PizzaAdicional {
    private int mId;
    private String mDescricao;
    private String mCodigo;
    private float mValor;
    private boolean mAtualizaValor;

    /**
     * Parcelled through PizzaSabor's list converter. The list starts empty, so the sabor methods
     * below never meet null.
     */
    @ParcelPropertyConverter(PizzaSabor.PizzaSaborArrayListParcelConverter.class)
    private List<PizzaSabor> mSabores = new ArrayList<>();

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

    public boolean isAtualizaValor() {
        return mAtualizaValor;
    }

    public void setAtualizaValor(boolean atualizaValor) {
        mAtualizaValor = atualizaValor;
    }

    public void addSabor(PizzaSabor sabor) {
        mSabores.add(sabor);
    }

    public void removeSabor(PizzaSabor sabor) {
        // remove and contains depend on PizzaSabor.equals to match items.
        mSabores.remove(sabor);
    }

    public PizzaSabor getSabor(int index) {
        // Throws IndexOutOfBoundsException when index is outside 0 to getSaboresCount() - 1.
        return mSabores.get(index);
    }

    public int getSaboresCount() {
        return mSabores.size();
    }

    public boolean containsSabor(PizzaSabor sabor) {
        return mSabores.contains(sabor);
    }

    public void clearSabores() {
        mSabores.clear();
    }

    public List<PizzaSabor> getSabores() {
        // Returns a copy, so changes to it do not reach mSabores; use addSabor and removeSabor to
        // change the list.
        return new ArrayList<>(mSabores);
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof PizzaAdicional))
            return false;
        PizzaAdicional outro = (PizzaAdicional) obj;
        // Two extras with the same mId are equal even if their descriptions or values differ.
        return outro.mId == this.mId;
    }

    @Override
    public String toString() {
        // Returns null when no description was set.
        return getDescricao();
    }

    /**
     * Parcels an ArrayList of extras one item at a time, as used by Pizza.mAdicionais.
     */
    public static class PizzaAdicionalArrayListParcelConverter extends ArrayListParcelConverter<PizzaAdicional> {

        @Override
        public void itemToParcel(PizzaAdicional input, android.os.Parcel parcel) {
            // Each item goes in as its own Parcelable from Parcels.wrap. writeParcelable also
            // records that Parcelable's class so it can be rebuilt.
            parcel.writeParcelable(Parcels.wrap(input), 0);
        }

        @Override
        public PizzaAdicional itemFromParcel(android.os.Parcel parcel) {
            // PizzaAdicional's class loader is passed so the wrapper class can be found on
            // reading; Parcels.unwrap then returns the inner PizzaAdicional.
            return Parcels.unwrap(parcel.readParcelable(PizzaAdicional.class.getClassLoader()));
        }
    }
}

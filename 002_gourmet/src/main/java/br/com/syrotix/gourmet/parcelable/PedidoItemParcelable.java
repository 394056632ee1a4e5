/*
 * Packs one order line into a Parcel: id, ordered and menu quantities, an add-on flag, an item
 * kind, and the pizza, combo and assembly details. writeToParcel and the private Parcel
 * constructor must keep the same field order and types, since the reader trusts position alone.
 */
package br.com.syrotix.gourmet.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.syrotix.gourmet.pizza.PizzaUtils;
import br.com.syrotix.gourmet.pizza.model.Pizza;

import org.parceler.Parcels;

public class PedidoItemParcelable implements Parcelable {

    /**
     * Public key string; this class never references it.
     */
    public static final String ARRAY_LIST_EXTRA_NAME = "pedido_item_parcelable";

    public static final Parcelable.Creator<PedidoItemParcelable> CREATOR = new Parcelable.Creator<PedidoItemParcelable>() {
        @Override
        public PedidoItemParcelable createFromParcel(Parcel in) {
            return new PedidoItemParcelable(in);
        }

        @Override
        public PedidoItemParcelable[] newArray(int size) {
            return new PedidoItemParcelable[size];
        }
    };

    private int mId;
    private float mQuantidadePedido;
    private float mQuantidadeCardapio;
    private boolean mPossuiAdicicional;
    private Tipo mTipo;

    private Pizza mPizza;
    private ComboParcelable mComboParcelable;
    private MontagemParcelable mMontagemParcelable;

    /**
     * The kind is parcelled by ordinal, so reordering or inserting constants changes how older
     * parcels are read.
     */
    public enum Tipo{
        PRODUTO,
        PRODUTO_GRADE,
        PRODUTO_COMBO,
        PRODUTO_MONTAGEM
    }

    /**
     * Every nested object starts non-null and the kind starts as PRODUTO, so getters are usable
     * without a parcel.
     */
    public PedidoItemParcelable() {
        mPossuiAdicicional = false;
        mTipo = Tipo.PRODUTO;
        mPizza = new Pizza();
        mComboParcelable = new ComboParcelable();
        mMontagemParcelable = new MontagemParcelable();
    }

    public PedidoItemParcelable(int id, float quantidadePedido, float quantidadeCardapio) {
        this(id, quantidadePedido, quantidadeCardapio, false);
    }

    /**
     * Runs the default constructor first, so the pizza, combo and assembly objects exist before
     * the scalar fields are set.
     */
    public PedidoItemParcelable(int id, float quantidadePedido, float quantidadeCardapio, boolean possuiAdicicional) {
        this();
        mId = id;
        mQuantidadePedido = quantidadePedido;
        mQuantidadeCardapio = quantidadeCardapio;
        mPossuiAdicicional = possuiAdicicional;
    }

    private PedidoItemParcelable(Parcel in) {
        // Calling this() first makes the defaults exist, but the reads below replace each of them.
        this();
        mId = in.readInt();
        mQuantidadePedido = in.readFloat();
        mQuantidadeCardapio = in.readFloat();
        mPossuiAdicicional = in.readByte() != 0;
        // An int outside the range of Tipo ordinals throws ArrayIndexOutOfBoundsException.
        mTipo = Tipo.values()[in.readInt()];
        // The pizza is written as a Parceler wrapper, so it is unwrapped here after being read
        // with the Pizza class loader.
        mPizza = Parcels.unwrap(in.readParcelable(Pizza.class.getClassLoader()));
        // Combo and assembly lists are read in the order they were written: combo first, then
        // assembly.
        mComboParcelable = in.readParcelable(ComboParcelable.class.getClassLoader());
        mMontagemParcelable = in.readParcelable(MontagemParcelable.class.getClassLoader());
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public float getQuantidadePedido() {
        return mQuantidadePedido;
    }

    public void setQuantidadePedido(float quantidadePedido) {
        mQuantidadePedido = quantidadePedido;
    }

    public float getQuantidadeCardapio() {
        return mQuantidadeCardapio;
    }

    public void setQuantidadeCardapio(float quantidadeCardapio) {
        mQuantidadeCardapio = quantidadeCardapio;
    }

    public boolean isPossuiAdicicional() {
        return mPossuiAdicicional;
    }

    public void setPossuiAdicicional(boolean possuiAdicicional) {
        mPossuiAdicicional = possuiAdicicional;
    }

    public Tipo getTipo() {
        return mTipo;
    }

    public void setTipo(Tipo tipo) {
        this.mTipo = tipo;
    }

    public Pizza getPizza() {
        return mPizza;
    }

    public MontagemParcelable getMontagemParcelable() { return mMontagemParcelable;}

    public void setPizza(Pizza pizza) {
        mPizza = pizza;
    }

    public void setMontagemParcelable(MontagemParcelable montagem) {
        mMontagemParcelable = montagem;
    }

    public ComboParcelable getComboParcelable() {
        return mComboParcelable;
    }

    public void setComboParcelable(ComboParcelable comboParcelable) {
        mComboParcelable = comboParcelable;
    }

    @Override
    public String toString(){
        // Reports the menu quantity, not the ordered quantity.
        return "PedidoItem [id=" + mId + ", quantidade=" + mQuantidadeCardapio + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is id, quantidadePedido, quantidadeCardapio, the flag as a byte (1 or 0),
     * the kind's ordinal, pizza, combo and assembly. The constructor reads them in that same
     * sequence.
     */
    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeInt(mId);
        out.writeFloat(mQuantidadePedido);
        out.writeFloat(mQuantidadeCardapio);
        out.writeByte((byte) (mPossuiAdicicional ? 1 : 0));
        out.writeInt(mTipo.ordinal());
        // PizzaUtils converts the pizza to a Parcelable before writing, and the constructor
        // unwraps it with Parcels.
        out.writeParcelable(PizzaUtils.pizzaToParcelable(mPizza), i);
        out.writeParcelable(mComboParcelable, i);
        out.writeParcelable(mMontagemParcelable, i);
    }
}

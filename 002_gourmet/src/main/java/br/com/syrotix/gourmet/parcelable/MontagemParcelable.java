/*
 * Carries the item ids chosen for an assembly product across Parcels, with the same layout as
 * ComboParcelable: a typed list of Items, each holding one int ID. It is a distinct Parcelable
 * with its own CREATOR, so PedidoItemParcelable can read and write the assembly list separately
 * from the combo list.
 */
package br.com.syrotix.gourmet.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MontagemParcelable implements Parcelable{

    public static final Parcelable.Creator<MontagemParcelable> CREATOR = new Parcelable.Creator<MontagemParcelable>() {
        @Override
        public MontagemParcelable createFromParcel(Parcel in) {
            return new MontagemParcelable(in);
        }

        @Override
        public MontagemParcelable[] newArray(int size) {
            return new MontagemParcelable[size];
        }
    };

    /**
     * An assembly item holding only an int ID, with 0 as the default.
     */
    public static class Item implements Parcelable {

        public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
            @Override
            public Item createFromParcel(Parcel in) {
                return new Item(in);
            }

            @Override
            public Item[] newArray(int size) {
                return new Item[size];
            }
        };
        private int mID;

        public Item(int id){
            mID = id;
        }

        public Item(){
            mID = 0;
        }

        /**
         * Reads the single int written by writeToParcel.
         */
        protected Item(Parcel in) {
            this();
            mID = in.readInt();
        }

        public int getID() {
            return mID;
        }

        public void setID(int ID) {
            this.mID = ID;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mID);
        }
    }

    private ArrayList<Item> mItens;

    public MontagemParcelable(){
        mItens = new ArrayList<>();
    }

    private MontagemParcelable(Parcel in) {
        this();
        // Fills the list created by this() from the typed list that writeToParcel wrote.
        in.readTypedList(mItens, MontagemParcelable.Item.CREATOR);
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<Item> getItens() {
        return mItens;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes the item count followed by each item's ID.
        parcel.writeTypedList(mItens);
    }
}

/*
 * Carries a list of combo item ids across Android Parcels. Each Item holds one int ID, and the
 * list is written as a typed list. A new instance, or one rebuilt from a parcel, always has a
 * non-null list.
 */
package br.com.syrotix.gourmet.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ComboParcelable implements Parcelable{

    public static final Parcelable.Creator<ComboParcelable> CREATOR = new Parcelable.Creator<ComboParcelable>() {
        @Override
        public ComboParcelable createFromParcel(Parcel in) {
            return new ComboParcelable(in);
        }

        @Override
        public ComboParcelable[] newArray(int size) {
            return new ComboParcelable[size];
        }
    };

    /**
     * A single selected item, identified only by an int ID that defaults to 0.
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
         * Reads exactly the one int that writeToParcel writes, so the two must stay in step.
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

    public ComboParcelable(){
        mItens = new ArrayList<>();
    }

    private ComboParcelable(Parcel in) {
        this();
        // Reading fills the list created by this(), so a parcel holding an empty list gives an
        // empty, non-null list.
        in.readTypedList(mItens, Item.CREATOR);
    }

    /**
     * Returns the live list, so callers add or remove items in place.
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
        // writeTypedList writes the item count and then each item through Item.writeToParcel,
        // which the constructor reads back in the same order.
        parcel.writeTypedList(mItens);
    }
}

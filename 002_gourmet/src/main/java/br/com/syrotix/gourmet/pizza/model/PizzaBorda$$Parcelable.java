/*
 * Wraps a PizzaBorda as a Parcelable and copies its five private fields through InjectionUtil
 * reflection. The static write and read take a shared IdentityCollection, so Pizza$$Parcelable can
 * pass its own map in and a border used twice in one parcel is stored once. The field order code,
 * description, flags, id, value must be the same in write and read.
 */
package br.com.syrotix.gourmet.pizza.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PizzaBorda$$Parcelable
    implements Parcelable, ParcelWrapper<br.com.syrotix.gourmet.pizza.model.PizzaBorda>
{


    /**
     * The wrapped border, returned unchanged by getParcel.
     */
    private br.com.syrotix.gourmet.pizza.model.PizzaBorda pizzaBorda$$0;

    public PizzaBorda$$Parcelable(br.com.syrotix.gourmet.pizza.model.PizzaBorda pizzaBorda$$2) {
        pizzaBorda$$0 = pizzaBorda$$2;
    }

    @Override
    public int describeContents() {
        // Zero: no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel$$0, int flags$$0) {
        // Used when the border is parcelled on its own; it starts a fresh IdentityCollection.
        write(pizzaBorda$$0, parcel$$0, flags$$0, new IdentityCollection());
    }

    public static void write(br.com.syrotix.gourmet.pizza.model.PizzaBorda pizzaBorda$$2, android.os.Parcel parcel$$0, int flags$$0, IdentityCollection identityMap$$0) {
        // -1 means not yet written in this parcel, so the full record follows; any other value
        // writes only the id.
        int identity$$0 = identityMap$$0 .getKey(pizzaBorda$$2);
        if (identity$$0 != -1) {
            parcel$$0 .writeInt(identity$$0);
        } else {
            // The new id from put comes first so read can register the border under it.
            parcel$$0 .writeInt(identityMap$$0 .put(pizzaBorda$$2));
            parcel$$0 .writeString(((java.lang.String) InjectionUtil.getField(java.lang.String.class, br.com.syrotix.gourmet.pizza.model.PizzaBorda.class, pizzaBorda$$2, "mCodigo" )));
            parcel$$0 .writeString(((java.lang.String) InjectionUtil.getField(java.lang.String.class, br.com.syrotix.gourmet.pizza.model.PizzaBorda.class, pizzaBorda$$2, "mDescricao" )));
            parcel$$0 .writeInt(((int) InjectionUtil.getField(int.class, br.com.syrotix.gourmet.pizza.model.PizzaBorda.class, pizzaBorda$$2, "mFlags" )));
            // mId is written after mFlags, so read must set mFlags before mId to keep the
            // positions aligned.
            parcel$$0 .writeInt(((int) InjectionUtil.getField(int.class, br.com.syrotix.gourmet.pizza.model.PizzaBorda.class, pizzaBorda$$2, "mId" )));
            parcel$$0 .writeFloat(((float) InjectionUtil.getField(float.class, br.com.syrotix.gourmet.pizza.model.PizzaBorda.class, pizzaBorda$$2, "mValor" )));
        }
    }

    @Override
    public br.com.syrotix.gourmet.pizza.model.PizzaBorda getParcel() {
        return pizzaBorda$$0;
    }

    public static final Parcelable.Creator<PizzaBorda$$Parcelable> CREATOR = new Creator<PizzaBorda$$Parcelable>() {


        @Override
        public PizzaBorda$$Parcelable[] newArray(int size) {
            return new PizzaBorda$$Parcelable[size] ;
        }

        @Override
        public PizzaBorda$$Parcelable createFromParcel(android.os.Parcel parcel$$1) {
            // Reading starts from an empty map, matching a standalone write.
            return new PizzaBorda$$Parcelable(read(parcel$$1, new IdentityCollection()));
        }
    }
    ;

    public static br.com.syrotix.gourmet.pizza.model.PizzaBorda read(android.os.Parcel parcel$$3, IdentityCollection identityMap$$1) {
        // The id written ahead of the fields.
        int identity$$1 = parcel$$3 .readInt();
        if (identityMap$$1 .containsKey(identity$$1)) {
            // A reserved id is a border still being built in this read, so reading stops with
            // ParcelerRuntimeException.
            if (identityMap$$1 .isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            // A completed id returns the border already read, so a shared border stays one
            // instance.
            return ((br.com.syrotix.gourmet.pizza.model.PizzaBorda) identityMap$$1 .get(identity$$1));
        }
        // The empty border takes a reserved slot before its fields are read.
        int reservation$$0 = identityMap$$1 .reserve();
        br.com.syrotix.gourmet.pizza.model.PizzaBorda pizzaBorda$$1 = new br.com.syrotix.gourmet.pizza.model.PizzaBorda();
        identityMap$$1 .put(reservation$$0, pizzaBorda$$1);
        InjectionUtil.setField(br.com.syrotix.gourmet.pizza.model.PizzaBorda.class, pizzaBorda$$1, "mCodigo", parcel$$3 .readString());
        InjectionUtil.setField(br.com.syrotix.gourmet.pizza.model.PizzaBorda.class, pizzaBorda$$1, "mDescricao", parcel$$3 .readString());
        InjectionUtil.setField(br.com.syrotix.gourmet.pizza.model.PizzaBorda.class, pizzaBorda$$1, "mFlags", parcel$$3 .readInt());
        InjectionUtil.setField(br.com.syrotix.gourmet.pizza.model.PizzaBorda.class, pizzaBorda$$1, "mId", parcel$$3 .readInt());
        InjectionUtil.setField(br.com.syrotix.gourmet.pizza.model.PizzaBorda.class, pizzaBorda$$1, "mValor", parcel$$3 .readFloat());
        // The finished border is stored under its parcel id for later references.
        identityMap$$1 .put(identity$$1, pizzaBorda$$1);
        return pizzaBorda$$1;
    }

}

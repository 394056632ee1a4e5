/*
 * Wraps a PizzaMassa as a Parcelable and moves its five private fields through InjectionUtil
 * reflection. The static write and read share an IdentityCollection with their caller, so a dough
 * reached twice in one Pizza parcel is written once and read back as one object. Both sides use
 * the order code, description, flags, id, value.
 */
package br.com.syrotix.gourmet.pizza.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PizzaMassa$$Parcelable
    implements Parcelable, ParcelWrapper<br.com.syrotix.gourmet.pizza.model.PizzaMassa>
{


    /**
     * The wrapped dough, handed back unchanged by getParcel.
     */
    private br.com.syrotix.gourmet.pizza.model.PizzaMassa pizzaMassa$$0;

    public PizzaMassa$$Parcelable(br.com.syrotix.gourmet.pizza.model.PizzaMassa pizzaMassa$$2) {
        pizzaMassa$$0 = pizzaMassa$$2;
    }

    @Override
    public int describeContents() {
        // Zero: the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel$$0, int flags$$0) {
        // A standalone write numbers objects from a new IdentityCollection.
        write(pizzaMassa$$0, parcel$$0, flags$$0, new IdentityCollection());
    }

    public static void write(br.com.syrotix.gourmet.pizza.model.PizzaMassa pizzaMassa$$2, android.os.Parcel parcel$$0, int flags$$0, IdentityCollection identityMap$$0) {
        // A key other than -1 means this dough was already written here, so only its id is
        // repeated.
        int identity$$0 = identityMap$$0 .getKey(pizzaMassa$$2);
        if (identity$$0 != -1) {
            parcel$$0 .writeInt(identity$$0);
        } else {
            // put assigns the id that leads the record, letting read register the dough under it.
            parcel$$0 .writeInt(identityMap$$0 .put(pizzaMassa$$2));
            parcel$$0 .writeString(((java.lang.String) InjectionUtil.getField(java.lang.String.class, br.com.syrotix.gourmet.pizza.model.PizzaMassa.class, pizzaMassa$$2, "mCodigo" )));
            parcel$$0 .writeString(((java.lang.String) InjectionUtil.getField(java.lang.String.class, br.com.syrotix.gourmet.pizza.model.PizzaMassa.class, pizzaMassa$$2, "mDescricao" )));
            parcel$$0 .writeInt(((int) InjectionUtil.getField(int.class, br.com.syrotix.gourmet.pizza.model.PizzaMassa.class, pizzaMassa$$2, "mFlags" )));
            // mId follows mFlags on the wire, so read must keep that same order.
            parcel$$0 .writeInt(((int) InjectionUtil.getField(int.class, br.com.syrotix.gourmet.pizza.model.PizzaMassa.class, pizzaMassa$$2, "mId" )));
            parcel$$0 .writeFloat(((float) InjectionUtil.getField(float.class, br.com.syrotix.gourmet.pizza.model.PizzaMassa.class, pizzaMassa$$2, "mValor" )));
        }
    }

    @Override
    public br.com.syrotix.gourmet.pizza.model.PizzaMassa getParcel() {
        return pizzaMassa$$0;
    }

    public static final Parcelable.Creator<PizzaMassa$$Parcelable> CREATOR = new Creator<PizzaMassa$$Parcelable>() {


        @Override
        public PizzaMassa$$Parcelable[] newArray(int size) {
            return new PizzaMassa$$Parcelable[size] ;
        }

        @Override
        public PizzaMassa$$Parcelable createFromParcel(android.os.Parcel parcel$$1) {
            // read starts from an empty map, as the standalone write did.
            return new PizzaMassa$$Parcelable(read(parcel$$1, new IdentityCollection()));
        }
    }
    ;

    public static br.com.syrotix.gourmet.pizza.model.PizzaMassa read(android.os.Parcel parcel$$3, IdentityCollection identityMap$$1) {
        // The id written before the fields.
        int identity$$1 = parcel$$3 .readInt();
        if (identityMap$$1 .containsKey(identity$$1)) {
            // A reserved id is a dough still being built in this read, so reading stops with
            // ParcelerRuntimeException.
            if (identityMap$$1 .isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            // A completed id returns the already-read dough instead of building a second copy.
            return ((br.com.syrotix.gourmet.pizza.model.PizzaMassa) identityMap$$1 .get(identity$$1));
        }
        // The blank dough takes a reserved slot before its fields are read.
        int reservation$$0 = identityMap$$1 .reserve();
        br.com.syrotix.gourmet.pizza.model.PizzaMassa pizzaMassa$$1 = new br.com.syrotix.gourmet.pizza.model.PizzaMassa();
        identityMap$$1 .put(reservation$$0, pizzaMassa$$1);
        InjectionUtil.setField(br.com.syrotix.gourmet.pizza.model.PizzaMassa.class, pizzaMassa$$1, "mCodigo", parcel$$3 .readString());
        InjectionUtil.setField(br.com.syrotix.gourmet.pizza.model.PizzaMassa.class, pizzaMassa$$1, "mDescricao", parcel$$3 .readString());
        InjectionUtil.setField(br.com.syrotix.gourmet.pizza.model.PizzaMassa.class, pizzaMassa$$1, "mFlags", parcel$$3 .readInt());
        InjectionUtil.setField(br.com.syrotix.gourmet.pizza.model.PizzaMassa.class, pizzaMassa$$1, "mId", parcel$$3 .readInt());
        InjectionUtil.setField(br.com.syrotix.gourmet.pizza.model.PizzaMassa.class, pizzaMassa$$1, "mValor", parcel$$3 .readFloat());
        // The finished dough is stored under its parcel id for any later reference.
        identityMap$$1 .put(identity$$1, pizzaMassa$$1);
        return pizzaMassa$$1;
    }

}

/*
 * Wraps a PizzaAdicional as a Parcelable, reading and writing its private fields by reflection
 * through InjectionUtil. The static write and read share an IdentityCollection, so an extra
 * reached twice in one parcel is written once and read back as one instance. writeToParcel and
 * CREATOR start that map empty. Fields go out as code, description, id, update flag, flavour list,
 * value, and read takes them back in that exact order.
 */
package br.com.syrotix.gourmet.pizza.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collection;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PizzaAdicional$$Parcelable
    implements Parcelable, ParcelWrapper<br.com.syrotix.gourmet.pizza.model.PizzaAdicional>
{


    /**
     * The wrapped extra, returned as is by getParcel.
     */
    private br.com.syrotix.gourmet.pizza.model.PizzaAdicional pizzaAdicional$$0;

    public PizzaAdicional$$Parcelable(br.com.syrotix.gourmet.pizza.model.PizzaAdicional pizzaAdicional$$2) {
        pizzaAdicional$$0 = pizzaAdicional$$2;
    }

    @Override
    public int describeContents() {
        // The parcel carries no file descriptors, so this returns zero.
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel$$0, int flags$$0) {
        // Each top-level write numbers its objects from a new IdentityCollection.
        write(pizzaAdicional$$0, parcel$$0, flags$$0, new IdentityCollection());
    }

    public static void write(br.com.syrotix.gourmet.pizza.model.PizzaAdicional pizzaAdicional$$2, android.os.Parcel parcel$$0, int flags$$0, IdentityCollection identityMap$$0) {
        // -1 means this instance has not been written yet in this parcel. Otherwise only its
        // existing id goes out.
        int identity$$0 = identityMap$$0 .getKey(pizzaAdicional$$2);
        if (identity$$0 != -1) {
            parcel$$0 .writeInt(identity$$0);
        } else {
            // The id returned by put precedes the fields, so read can either look it up or
            // register it.
            parcel$$0 .writeInt(identityMap$$0 .put(pizzaAdicional$$2));
            parcel$$0 .writeString(((java.lang.String) InjectionUtil.getField(java.lang.String.class, br.com.syrotix.gourmet.pizza.model.PizzaAdicional.class, pizzaAdicional$$2, "mCodigo" )));
            parcel$$0 .writeString(((java.lang.String) InjectionUtil.getField(java.lang.String.class, br.com.syrotix.gourmet.pizza.model.PizzaAdicional.class, pizzaAdicional$$2, "mDescricao" )));
            parcel$$0 .writeInt(((int) InjectionUtil.getField(int.class, br.com.syrotix.gourmet.pizza.model.PizzaAdicional.class, pizzaAdicional$$2, "mId" )));
            // The boolean goes out as an int: true writes 1 and false writes 0.
            parcel$$0 .writeInt(((java.lang.Boolean) InjectionUtil.getField(boolean.class, br.com.syrotix.gourmet.pizza.model.PizzaAdicional.class, pizzaAdicional$$2, "mAtualizaValor" )).booleanValue() ? 1 : 0);
            (new br.com.syrotix.gourmet.pizza.model.PizzaSabor.PizzaSaborArrayListParcelConverter()).toParcel(((Collection) InjectionUtil.getField(new InjectionUtil.GenericType<java.util.ArrayList<br.com.syrotix.gourmet.pizza.model.PizzaSabor>>(), br.com.syrotix.gourmet.pizza.model.PizzaAdicional.class, pizzaAdicional$$2, "mSabores" )), parcel$$0);
            // mValor comes after the flavour list, and read takes it from the same position.
            parcel$$0 .writeFloat(((float) InjectionUtil.getField(float.class, br.com.syrotix.gourmet.pizza.model.PizzaAdicional.class, pizzaAdicional$$2, "mValor" )));
        }
    }

    @Override
    public br.com.syrotix.gourmet.pizza.model.PizzaAdicional getParcel() {
        return pizzaAdicional$$0;
    }

    public static final Parcelable.Creator<PizzaAdicional$$Parcelable> CREATOR = new Creator<PizzaAdicional$$Parcelable>() {


        @Override
        public PizzaAdicional$$Parcelable[] newArray(int size) {
            return new PizzaAdicional$$Parcelable[size] ;
        }

        @Override
        public PizzaAdicional$$Parcelable createFromParcel(android.os.Parcel parcel$$1) {
            // read begins with an empty map, just as write did.
            return new PizzaAdicional$$Parcelable(read(parcel$$1, new IdentityCollection()));
        }
    }
    ;

    public static br.com.syrotix.gourmet.pizza.model.PizzaAdicional read(android.os.Parcel parcel$$3, IdentityCollection identityMap$$1) {
        // The leading int is the id that write assigned to this extra.
        int identity$$1 = parcel$$3 .readInt();
        if (identityMap$$1 .containsKey(identity$$1)) {
            // A reserved id belongs to an extra still being built higher up this read, so reading
            // stops with ParcelerRuntimeException.
            if (identityMap$$1 .isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            // A completed id yields the instance already read.
            return ((br.com.syrotix.gourmet.pizza.model.PizzaAdicional) identityMap$$1 .get(identity$$1));
        }
        // The empty extra is registered under a reservation before its fields are read, so a
        // nested reference to it is caught.
        int reservation$$0 = identityMap$$1 .reserve();
        br.com.syrotix.gourmet.pizza.model.PizzaAdicional pizzaAdicional$$1 = new br.com.syrotix.gourmet.pizza.model.PizzaAdicional();
        identityMap$$1 .put(reservation$$0, pizzaAdicional$$1);
        InjectionUtil.setField(br.com.syrotix.gourmet.pizza.model.PizzaAdicional.class, pizzaAdicional$$1, "mCodigo", parcel$$3 .readString());
        InjectionUtil.setField(br.com.syrotix.gourmet.pizza.model.PizzaAdicional.class, pizzaAdicional$$1, "mDescricao", parcel$$3 .readString());
        InjectionUtil.setField(br.com.syrotix.gourmet.pizza.model.PizzaAdicional.class, pizzaAdicional$$1, "mId", parcel$$3 .readInt());
        // Only 1 reads as true; 0 or any other int gives false.
        InjectionUtil.setField(br.com.syrotix.gourmet.pizza.model.PizzaAdicional.class, pizzaAdicional$$1, "mAtualizaValor", parcel$$3 .readInt() == 1);
        InjectionUtil.setField(br.com.syrotix.gourmet.pizza.model.PizzaAdicional.class, pizzaAdicional$$1, "mSabores", (new br.com.syrotix.gourmet.pizza.model.PizzaSabor.PizzaSaborArrayListParcelConverter()).fromParcel(parcel$$3));
        InjectionUtil.setField(br.com.syrotix.gourmet.pizza.model.PizzaAdicional.class, pizzaAdicional$$1, "mValor", parcel$$3 .readFloat());
        // The extra is registered under its parcel id once all of its fields are set.
        identityMap$$1 .put(identity$$1, pizzaAdicional$$1);
        return pizzaAdicional$$1;
    }

}

/*
 * Lets a PizzaTamanho travel in an Android Parcel, writing and reading its description and id
 * through InjectionUtil field access. An IdentityCollection, shared across one write or one read,
 * maps each instance to an int. A size that is referenced twice is therefore written once and
 * restored as the same object. writeToParcel and CREATOR each start with a fresh collection.
 */
package br.com.syrotix.gourmet.pizza.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PizzaTamanho$$Parcelable
    implements Parcelable, ParcelWrapper<br.com.syrotix.gourmet.pizza.model.PizzaTamanho>
{


    /**
     * The wrapped size that getParcel returns.
     */
    private br.com.syrotix.gourmet.pizza.model.PizzaTamanho pizzaTamanho$$0;

    public PizzaTamanho$$Parcelable(br.com.syrotix.gourmet.pizza.model.PizzaTamanho pizzaTamanho$$2) {
        pizzaTamanho$$0 = pizzaTamanho$$2;
    }

    @Override
    public int describeContents() {
        // The parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel$$0, int flags$$0) {
        // Each top-level write starts a fresh identity map.
        write(pizzaTamanho$$0, parcel$$0, flags$$0, new IdentityCollection());
    }

    /**
     * An identity int, then mDescricao and mId. A null size (a new pizza) is the identity 0 that
     * IdentityCollection reserves for null, so read() gives null back.
     */
    public static void write(br.com.syrotix.gourmet.pizza.model.PizzaTamanho pizzaTamanho$$2, android.os.Parcel parcel$$0, int flags$$0, IdentityCollection identityMap$$0) {
        // getKey gives -1 for an instance not yet written in this pass.
        int identity$$0 = identityMap$$0 .getKey(pizzaTamanho$$2);
        if (identity$$0 != -1) {
            // An instance already written gets only its identity; read returns the object it
            // restored earlier.
            parcel$$0 .writeInt(identity$$0);
        } else {
            // put assigns the next identity, and the fields follow in the order mDescricao, then
            // mId.
            parcel$$0 .writeInt(identityMap$$0 .put(pizzaTamanho$$2));
            parcel$$0 .writeString(((java.lang.String) InjectionUtil.getField(java.lang.String.class, br.com.syrotix.gourmet.pizza.model.PizzaTamanho.class, pizzaTamanho$$2, "mDescricao" )));
            parcel$$0 .writeInt(((int) InjectionUtil.getField(int.class, br.com.syrotix.gourmet.pizza.model.PizzaTamanho.class, pizzaTamanho$$2, "mId" )));
        }
    }

    @Override
    public br.com.syrotix.gourmet.pizza.model.PizzaTamanho getParcel() {
        return pizzaTamanho$$0;
    }

    public static final Parcelable.Creator<PizzaTamanho$$Parcelable> CREATOR = new Creator<PizzaTamanho$$Parcelable>() {


        @Override
        public PizzaTamanho$$Parcelable[] newArray(int size) {
            return new PizzaTamanho$$Parcelable[size] ;
        }

        @Override
        public PizzaTamanho$$Parcelable createFromParcel(android.os.Parcel parcel$$1) {
            // Each top-level read starts a fresh identity map.
            return new PizzaTamanho$$Parcelable(read(parcel$$1, new IdentityCollection()));
        }
    }
    ;

    /**
     * The order must match write().
     */
    public static br.com.syrotix.gourmet.pizza.model.PizzaTamanho read(android.os.Parcel parcel$$3, IdentityCollection identityMap$$1) {
        int identity$$1 = parcel$$3 .readInt();
        if (identityMap$$1 .containsKey(identity$$1)) {
            // A reserved identity that has no finished object means the read is still inside that
            // same object's construction.
            if (identityMap$$1 .isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((br.com.syrotix.gourmet.pizza.model.PizzaTamanho) identityMap$$1 .get(identity$$1));
        }
        // The slot is reserved and filled before the fields are read, so nested reads can find
        // this object.
        int reservation$$0 = identityMap$$1 .reserve();
        br.com.syrotix.gourmet.pizza.model.PizzaTamanho pizzaTamanho$$1 = new br.com.syrotix.gourmet.pizza.model.PizzaTamanho();
        identityMap$$1 .put(reservation$$0, pizzaTamanho$$1);
        InjectionUtil.setField(br.com.syrotix.gourmet.pizza.model.PizzaTamanho.class, pizzaTamanho$$1, "mDescricao", parcel$$3 .readString());
        InjectionUtil.setField(br.com.syrotix.gourmet.pizza.model.PizzaTamanho.class, pizzaTamanho$$1, "mId", parcel$$3 .readInt());
        // Registering the object under the writer's identity lets later back-references resolve to
        // it.
        identityMap$$1 .put(identity$$1, pizzaTamanho$$1);
        return pizzaTamanho$$1;
    }

}

/*
 * Wraps a Pizza as an Android Parcelable and copies its private fields to and from a Parcel by
 * reflection through InjectionUtil. writeToParcel and CREATOR each start a fresh
 * IdentityCollection. They pass it to the static write and read, which hand the same map down to
 * the border, size and dough wrappers, so every object in one parcel is numbered in a single
 * sequence. The flavour and extra lists go through their own list converters instead. read must
 * take values in exactly the order write produced them, because a Parcel holds no field names.
 */
package br.com.syrotix.gourmet.pizza.model;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.syrotix.gourmet.pizza.controller.PizzaController;

import java.util.Collection;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Pizza$$Parcelable
    implements Parcelable, ParcelWrapper<br.com.syrotix.gourmet.pizza.model.Pizza>
{


    /**
     * The wrapped Pizza; getParcel hands back this same reference.
     */
    private br.com.syrotix.gourmet.pizza.model.Pizza pizza$$0;

    public Pizza$$Parcelable(br.com.syrotix.gourmet.pizza.model.Pizza pizza$$2) {
        pizza$$0 = pizza$$2;
    }

    @Override
    public int describeContents() {
        // Zero tells Android the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel$$0, int flags$$0) {
        // A new IdentityCollection for each top-level write means ids never carry over between
        // separate parcels.
        write(pizza$$0, parcel$$0, flags$$0, new IdentityCollection());
    }

    public static void write(br.com.syrotix.gourmet.pizza.model.Pizza pizza$$2, android.os.Parcel parcel$$0, int flags$$0, IdentityCollection identityMap$$0) {
        // getKey gives -1 for an object not yet in the map; any other value means this instance
        // was already written earlier in this parcel.
        int identity$$0 = identityMap$$0 .getKey(pizza$$2);
        if (identity$$0 != -1) {
            // Only the id is written, so a repeated reference costs one int and reads back as the
            // same instance.
            parcel$$0 .writeInt(identity$$0);
        } else {
            // put registers the pizza and returns its new id. That id leads the record, so read
            // can register the pizza under the same number before its fields follow.
            parcel$$0 .writeInt(identityMap$$0 .put(pizza$$2));
            // The nested writers share identityMap$$0, so a border reached again elsewhere in the
            // same parcel is written in full only once.
            PizzaBorda$$Parcelable.write(((br.com.syrotix.gourmet.pizza.model.PizzaBorda) InjectionUtil.getField(br.com.syrotix.gourmet.pizza.model.PizzaBorda.class, br.com.syrotix.gourmet.pizza.model.Pizza.class, pizza$$2, "mBorda" )), parcel$$0, flags$$0, identityMap$$0 );
            parcel$$0 .writeInt(((int) InjectionUtil.getField(int.class, br.com.syrotix.gourmet.pizza.model.Pizza.class, pizza$$2, "mTabelaPrecoId" )));
            // The enum is sent by name; a null type is written as a null string so read can turn
            // it back into null.
            if(((br.com.syrotix.gourmet.pizza.controller.PizzaController.TipoPizza) InjectionUtil.getField(br.com.syrotix.gourmet.pizza.controller.PizzaController.TipoPizza.class, br.com.syrotix.gourmet.pizza.model.Pizza.class, pizza$$2, "mTipoPizza" )) == null) {
                parcel$$0 .writeString(null);
            } else {
                // Example: PIZZASALGADA is written as the string "PIZZASALGADA", and read rebuilds
                // it with Enum.valueOf.
                parcel$$0 .writeString(((br.com.syrotix.gourmet.pizza.controller.PizzaController.TipoPizza) InjectionUtil.getField(br.com.syrotix.gourmet.pizza.controller.PizzaController.TipoPizza.class, br.com.syrotix.gourmet.pizza.model.Pizza.class, pizza$$2, "mTipoPizza" )).name());
            }
            parcel$$0 .writeInt(((int) InjectionUtil.getField(int.class, br.com.syrotix.gourmet.pizza.model.Pizza.class, pizza$$2, "mFlags" )));
            PizzaTamanho$$Parcelable.write(((br.com.syrotix.gourmet.pizza.model.PizzaTamanho) InjectionUtil.getField(br.com.syrotix.gourmet.pizza.model.PizzaTamanho.class, br.com.syrotix.gourmet.pizza.model.Pizza.class, pizza$$2, "mTamanho" )), parcel$$0, flags$$0, identityMap$$0 );
            PizzaMassa$$Parcelable.write(((br.com.syrotix.gourmet.pizza.model.PizzaMassa) InjectionUtil.getField(br.com.syrotix.gourmet.pizza.model.PizzaMassa.class, br.com.syrotix.gourmet.pizza.model.Pizza.class, pizza$$2, "mMassa" )), parcel$$0, flags$$0, identityMap$$0 );
            // writeString accepts null, and readString returns it as null, so an empty note
            // survives the round trip.
            parcel$$0 .writeString(((java.lang.String) InjectionUtil.getField(java.lang.String.class, br.com.syrotix.gourmet.pizza.model.Pizza.class, pizza$$2, "mObservacao" )));
            (new br.com.syrotix.gourmet.pizza.model.PizzaSabor.PizzaSaborArrayListParcelConverter()).toParcel(((Collection) InjectionUtil.getField(new InjectionUtil.GenericType<java.util.ArrayList<br.com.syrotix.gourmet.pizza.model.PizzaSabor>>(), br.com.syrotix.gourmet.pizza.model.Pizza.class, pizza$$2, "mSabores" )), parcel$$0);
            (new br.com.syrotix.gourmet.pizza.model.PizzaAdicional.PizzaAdicionalArrayListParcelConverter()).toParcel(((Collection) InjectionUtil.getField(new InjectionUtil.GenericType<java.util.ArrayList<br.com.syrotix.gourmet.pizza.model.PizzaAdicional>>(), br.com.syrotix.gourmet.pizza.model.Pizza.class, pizza$$2, "mAdicionais" )), parcel$$0);
        }
    }

    @Override
    public br.com.syrotix.gourmet.pizza.model.Pizza getParcel() {
        return pizza$$0;
    }

    public static final Parcelable.Creator<Pizza$$Parcelable> CREATOR = new Creator<Pizza$$Parcelable>() {


        @Override
        public Pizza$$Parcelable[] newArray(int size) {
            return new Pizza$$Parcelable[size] ;
        }

        @Override
        public Pizza$$Parcelable createFromParcel(android.os.Parcel parcel$$1) {
            // read gets its own empty IdentityCollection, matching the empty one write started
            // with, so the ids in the parcel line up from the first object.
            return new Pizza$$Parcelable(read(parcel$$1, new IdentityCollection()));
        }
    }
    ;

    public static br.com.syrotix.gourmet.pizza.model.Pizza read(android.os.Parcel parcel$$3, IdentityCollection identityMap$$1) {
        // The leading int is the id that write recorded for this pizza.
        int identity$$1 = parcel$$3 .readInt();
        if (identityMap$$1 .containsKey(identity$$1)) {
            // A reserved id belongs to a pizza still being built further up this same read, so
            // reading stops with ParcelerRuntimeException instead of returning it.
            if (identityMap$$1 .isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            // A completed id returns the instance already built, so shared references stay shared
            // after reading.
            return ((br.com.syrotix.gourmet.pizza.model.Pizza) identityMap$$1 .get(identity$$1));
        }
        // A slot is reserved and filled with the bare Pizza before any field is read, so nested
        // reads that consult the map find it taken.
        int reservation$$0 = identityMap$$1 .reserve();
        // The no-arg constructor sets defaults such as PIZZASALGADA and empty lists. Each one is
        // overwritten below by the parcel's values, a null type included.
        br.com.syrotix.gourmet.pizza.model.Pizza pizza$$1 = new br.com.syrotix.gourmet.pizza.model.Pizza();
        identityMap$$1 .put(reservation$$0, pizza$$1);
        InjectionUtil.setField(br.com.syrotix.gourmet.pizza.model.Pizza.class, pizza$$1, "mBorda", PizzaBorda$$Parcelable.read(parcel$$3, identityMap$$1));
        // Fields are set in write's order: border, price table id, type, flags, size, dough, note,
        // flavours, extras.
        InjectionUtil.setField(br.com.syrotix.gourmet.pizza.model.Pizza.class, pizza$$1, "mTabelaPrecoId", parcel$$3 .readInt());
        String string$$0 = parcel$$3 .readString();
        // Enum.valueOf throws IllegalArgumentException if the name is not a TipoPizza constant.
        Enum enum$$0 = (string$$0 == null)?(null):(Enum.valueOf(PizzaController.TipoPizza.class, string$$0));
        InjectionUtil.setField(br.com.syrotix.gourmet.pizza.model.Pizza.class, pizza$$1, "mTipoPizza", enum$$0);
        InjectionUtil.setField(br.com.syrotix.gourmet.pizza.model.Pizza.class, pizza$$1, "mFlags", parcel$$3 .readInt());
        InjectionUtil.setField(br.com.syrotix.gourmet.pizza.model.Pizza.class, pizza$$1, "mTamanho", PizzaTamanho$$Parcelable.read(parcel$$3, identityMap$$1));
        InjectionUtil.setField(br.com.syrotix.gourmet.pizza.model.Pizza.class, pizza$$1, "mMassa", PizzaMassa$$Parcelable.read(parcel$$3, identityMap$$1));
        InjectionUtil.setField(br.com.syrotix.gourmet.pizza.model.Pizza.class, pizza$$1, "mObservacao", parcel$$3 .readString());
        InjectionUtil.setField(br.com.syrotix.gourmet.pizza.model.Pizza.class, pizza$$1, "mSabores", (new br.com.syrotix.gourmet.pizza.model.PizzaSabor.PizzaSaborArrayListParcelConverter()).fromParcel(parcel$$3));
        InjectionUtil.setField(br.com.syrotix.gourmet.pizza.model.Pizza.class, pizza$$1, "mAdicionais", (new br.com.syrotix.gourmet.pizza.model.PizzaAdicional.PizzaAdicionalArrayListParcelConverter()).fromParcel(parcel$$3));
        // The finished pizza is registered under the id read from the parcel, so later references
        // to that id resolve to it.
        identityMap$$1 .put(identity$$1, pizza$$1);
        return pizza$$1;
    }

}

/*
 * Wraps a PizzaSabor so it can be put into an Android Parcel, copying its seven private fields
 * through InjectionUtil instead of through its setters. writeToParcel and the CREATOR each start a
 * fresh IdentityCollection and pass it to the static write and read methods. Those methods can
 * also share one collection, so an instance referenced several times is written once and comes
 * back as the same object. Each instance is written as an identity int followed, only the first
 * time it is seen, by its fields. read must consume them in exactly the order and types that write
 * produces.
 */
package br.com.syrotix.gourmet.pizza.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PizzaSabor$$Parcelable
    implements Parcelable, ParcelWrapper<br.com.syrotix.gourmet.pizza.model.PizzaSabor>
{

    /**
     * Wrapped instance. getParcel returns it unchanged and writeToParcel serializes it.
     */
    private br.com.syrotix.gourmet.pizza.model.PizzaSabor pizzaSabor$$0;
    /**
     * Rebuilds the wrapper from a parcel. Each parcel gets its own identity map, so references are
     * matched up only within that parcel.
     */
    public final static android.os.Parcelable.Creator<br.com.syrotix.gourmet.pizza.model.PizzaSabor$$Parcelable> CREATOR = new android.os.Parcelable.Creator<br.com.syrotix.gourmet.pizza.model.PizzaSabor$$Parcelable>() {


        @SuppressWarnings({
            "unchecked",
            "deprecation"
        })
        public br.com.syrotix.gourmet.pizza.model.PizzaSabor$$Parcelable createFromParcel(android.os.Parcel parcel$$3) {
            return new br.com.syrotix.gourmet.pizza.model.PizzaSabor$$Parcelable(br.com.syrotix.gourmet.pizza.model.PizzaSabor$$Parcelable.read(parcel$$3, new IdentityCollection()));
        }

        public br.com.syrotix.gourmet.pizza.model.PizzaSabor$$Parcelable[] newArray(int size) {
            return new br.com.syrotix.gourmet.pizza.model.PizzaSabor$$Parcelable[size] ;
        }

    } ;

    public PizzaSabor$$Parcelable(br.com.syrotix.gourmet.pizza.model.PizzaSabor pizzaSabor$$2) {
        this.pizzaSabor$$0 = pizzaSabor$$2;
    }

    public int describeContents() {
        return  0;
    }

    public void writeToParcel(android.os.Parcel parcel$$0, int flags) {
        write(pizzaSabor$$0, parcel$$0, flags, new IdentityCollection());
    }

    /**
     * If this map has already written the instance, only its key is written. Otherwise the
     * instance is registered and its new key is written, followed by its fields in a fixed order:
     * mCodigo, mDescricao, mTamanhoId, mFlags, mId, mGradeId, mValor. For example, writing the
     * same PizzaSabor twice with one map emits its fields once and then only its key.
     */
    public static void write(br.com.syrotix.gourmet.pizza.model.PizzaSabor pizzaSabor$$1, android.os.Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
        int identity$$0 = identityMap$$0 .getKey(pizzaSabor$$1);
        if (identity$$0 != -1) {
            parcel$$1 .writeInt(identity$$0);
        } else {
            parcel$$1 .writeInt(identityMap$$0 .put(pizzaSabor$$1));
            parcel$$1 .writeString(((String) InjectionUtil.getField(String.class, br.com.syrotix.gourmet.pizza.model.PizzaSabor.class, pizzaSabor$$1, "mCodigo")));
            parcel$$1 .writeString(((String) InjectionUtil.getField(String.class, br.com.syrotix.gourmet.pizza.model.PizzaSabor.class, pizzaSabor$$1, "mDescricao")));
            parcel$$1 .writeInt(((Integer) InjectionUtil.getField(int.class, br.com.syrotix.gourmet.pizza.model.PizzaSabor.class, pizzaSabor$$1, "mTamanhoId")));
            parcel$$1 .writeInt(((Integer) InjectionUtil.getField(int.class, br.com.syrotix.gourmet.pizza.model.PizzaSabor.class, pizzaSabor$$1, "mFlags")));
            parcel$$1 .writeInt(((Integer) InjectionUtil.getField(int.class, br.com.syrotix.gourmet.pizza.model.PizzaSabor.class, pizzaSabor$$1, "mId")));
            parcel$$1 .writeInt(((Integer) InjectionUtil.getField(int.class, br.com.syrotix.gourmet.pizza.model.PizzaSabor.class, pizzaSabor$$1, "mGradeId")));
            parcel$$1 .writeFloat(((float) InjectionUtil.getField(float.class, br.com.syrotix.gourmet.pizza.model.PizzaSabor.class, pizzaSabor$$1, "mValor")));
        }
    }

    public br.com.syrotix.gourmet.pizza.model.PizzaSabor getParcel() {
        return pizzaSabor$$0;
    }

    @SuppressWarnings({
        "unchecked",
        "deprecation"
    })
    public static br.com.syrotix.gourmet.pizza.model.PizzaSabor read(android.os.Parcel parcel$$2, IdentityCollection identityMap$$1) {
        int identity$$1 = parcel$$2 .readInt();
        if (identityMap$$1 .containsKey(identity$$1)) {
            // A key that is reserved but not yet filled means that instance is still being built
            // further up the call stack, so there is no finished object to return and reading
            // stops.
            if (identityMap$$1 .isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((br.com.syrotix.gourmet.pizza.model.PizzaSabor) identityMap$$1 .get(identity$$1));
        } else {
            int key$$0 = identityMap$$1 .reserve();
            br.com.syrotix.gourmet.pizza.model.PizzaSabor pizzaSabor$$3 = new br.com.syrotix.gourmet.pizza.model.PizzaSabor();
            // The new object is stored under the reserved key before any of its fields are read.
            identityMap$$1 .put(key$$0, pizzaSabor$$3);
            InjectionUtil.setField(br.com.syrotix.gourmet.pizza.model.PizzaSabor.class, pizzaSabor$$3, "mCodigo", parcel$$2 .readString());
            InjectionUtil.setField(br.com.syrotix.gourmet.pizza.model.PizzaSabor.class, pizzaSabor$$3, "mDescricao", parcel$$2 .readString());
            InjectionUtil.setField(br.com.syrotix.gourmet.pizza.model.PizzaSabor.class, pizzaSabor$$3, "mTamanhoId", parcel$$2 .readInt());
            InjectionUtil.setField(br.com.syrotix.gourmet.pizza.model.PizzaSabor.class, pizzaSabor$$3, "mFlags", parcel$$2 .readInt());
            InjectionUtil.setField(br.com.syrotix.gourmet.pizza.model.PizzaSabor.class, pizzaSabor$$3, "mId", parcel$$2 .readInt());
            InjectionUtil.setField(br.com.syrotix.gourmet.pizza.model.PizzaSabor.class, pizzaSabor$$3, "mGradeId", parcel$$2 .readInt());
            InjectionUtil.setField(br.com.syrotix.gourmet.pizza.model.PizzaSabor.class, pizzaSabor$$3, "mValor", parcel$$2 .readFloat());
            // Also maps the identity number read from the parcel to this instance, so later
            // occurrences of that number in the same parcel resolve to this object.
            identityMap$$1 .put(identity$$1, pizzaSabor$$3);
            return pizzaSabor$$3;
        }
    }

}

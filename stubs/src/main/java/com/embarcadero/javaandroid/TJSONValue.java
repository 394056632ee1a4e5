// Stand-in for the DataSnap Java/Android REST client (com.embarcadero.javaandroid), which no registry serves.
package com.embarcadero.javaandroid;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

/** A JSON value; objects and arrays are its subclasses. */
public class TJSONValue {
    protected final JsonElement elemento;

    protected TJSONValue(JsonElement elemento) {
        this.elemento = (elemento == null) ? JsonNull.INSTANCE : elemento;
    }

    static TJSONValue de(JsonElement e) {
        if (e != null && e.isJsonObject())
            return new TJSONObject(e.getAsJsonObject());
        if (e != null && e.isJsonArray())
            return new TJSONArray(e.getAsJsonArray());
        return new TJSONValue(e);
    }

    static JsonElement paraJson(Object valor) {
        if (valor == null)
            return JsonNull.INSTANCE;
        if (valor instanceof TJSONValue)
            return ((TJSONValue) valor).elemento;
        if (valor instanceof Number)
            return new JsonPrimitive((Number) valor);
        if (valor instanceof Boolean)
            return new JsonPrimitive((Boolean) valor);
        return new JsonPrimitive(String.valueOf(valor));
    }

    public boolean isNull() {
        return elemento.isJsonNull();
    }

    /** A scalar gives its plain text (a number as written, a string without quotes); objects and arrays give JSON. */
    @Override
    public String toString() {
        return elemento.isJsonPrimitive() ? elemento.getAsString() : elemento.toString();
    }
}

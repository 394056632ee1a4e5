// Stand-in for the DataSnap Java/Android REST client (com.embarcadero.javaandroid), which no registry serves.
package com.embarcadero.javaandroid;

import com.google.gson.JsonArray;

/** A JSON array; a server result set is an array of row objects. */
public class TJSONArray extends TJSONValue {

    public TJSONArray() {
        this(new JsonArray());
    }

    TJSONArray(JsonArray array) {
        super(array);
    }

    private JsonArray array() {
        return (JsonArray) elemento;
    }

    /** Appends a value: null, a number, a boolean, a string or a TJSONValue. */
    public TJSONArray add(Object valor) {
        array().add(paraJson(valor));
        return this;
    }

    public int size() {
        return array().size();
    }

    /** The element; objects come back as TJSONObject and arrays as TJSONArray. */
    public TJSONValue get(int indice) {
        return de(array().get(indice));
    }

    public TJSONObject getAsJsonObject(int indice) {
        return new TJSONObject(array().get(indice).getAsJsonObject());
    }
}

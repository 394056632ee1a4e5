// Stand-in for the DataSnap Java/Android REST client (com.embarcadero.javaandroid), which no registry serves.
package com.embarcadero.javaandroid;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.Map;

/** A JSON object; a result row of the server is one of these, keyed by upper-case column name. */
public class TJSONObject extends TJSONValue {

    public TJSONObject() {
        this(new JsonObject());
    }

    TJSONObject(JsonObject objeto) {
        super(objeto);
    }

    public static TJSONObject Parse(String json) {
        return new TJSONObject(JsonParser.parseString(json).getAsJsonObject());
    }

    private JsonObject objeto() {
        return (JsonObject) elemento;
    }

    /** Adds (or replaces) a member; the value may be null, a number, a boolean, a string or a TJSONValue. */
    public TJSONObject addPairs(String nome, Object valor) {
        objeto().add(nome, paraJson(valor));
        return this;
    }

    /** The member with this exact name, or null when there is none. */
    public TJSONPair get(String nome) {
        JsonElement e = objeto().get(nome);
        return (e == null) ? null : new TJSONPair(nome, de(e));
    }

    public int size() {
        return objeto().size();
    }

    /** The members in insertion order. */
    public TJSONPair get(int indice) {
        int i = 0;
        for (Map.Entry<String, JsonElement> membro : objeto().entrySet())
            if (i++ == indice)
                return new TJSONPair(membro.getKey(), de(membro.getValue()));
        throw new IndexOutOfBoundsException("Indice " + indice);
    }

    /** The member as an integer (a decimal is truncated), or null when it is missing or null. */
    public Integer getInt(String nome) {
        JsonElement e = objeto().get(nome);
        return (e == null || e.isJsonNull()) ? null : new BigDecimal(e.getAsString().trim()).intValue();
    }

    public TJSONArray getJSONArray(String nome) {
        JsonElement e = objeto().get(nome);
        return (e != null && e.isJsonArray()) ? new TJSONArray(e.getAsJsonArray()) : null;
    }
}

// Stand-in for the DataSnap Java/Android REST client (com.embarcadero.javaandroid), which no registry serves.
package com.embarcadero.javaandroid;

/** One name/value member of a TJSONObject. */
public class TJSONPair {
    public String name;
    public TJSONValue value;

    public TJSONPair(String name, TJSONValue value) {
        this.name = name;
        this.value = value;
    }
}

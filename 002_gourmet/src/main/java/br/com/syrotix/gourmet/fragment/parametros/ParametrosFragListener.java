/*
 * Declares one callback, onGetEnabled, which an implementer answers with a boolean.
 */
package br.com.syrotix.gourmet.fragment.parametros;

public interface ParametrosFragListener {
    boolean onGetEnabled();
}

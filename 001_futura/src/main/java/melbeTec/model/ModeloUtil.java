package melbeTec.model;

import android.util.Log;

import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.sistema.BaseCadastro;

/** Small helpers shared by the melbeTec models. */
public final class ModeloUtil {

    private ModeloUtil() {
    }

    /** Null-safe float: a null value counts as zero. */
    public static float nz(Float valor) {
        // Example: nz((Float) null) is 0f.
        return valor == null ? 0f : valor;
    }

    /** Null-safe text: a null value counts as empty. */
    public static String nz(String valor) {
        return valor == null ? "" : valor;
    }

    /** Text of the column of the row with this _id, or null when there is none. */
    public static String descricao(Integer id, String tabela, String coluna) {
        // Null and 0 both mean "no reference" and skip the query.
        if (id == null || id == 0)
            return null;
        try {
            return BaseDados.getInstance().getLoockup(String.valueOf(id), tabela, "_id", coluna, null);
        } catch (Exception e) {
            Log.e("ModeloUtil", "descricao " + tabela, e);
            return null;
        }
    }

    /**
     * A foreign key stored as a plain id: null or 0 clears it; outside LOADING an id with no row in
     * the table throws the message.
     */
    public static Integer validaId(BaseCadastro dono, Integer id, String tabela, String mensagem) throws Exception {
        if (id == null || id == 0)
            return null;
        // While the owner is loading, a stored id is accepted without the existence query.
        if (dono.getState() != BaseCadastro.BaseCadastroState.LOADING
                && !BaseDados.getInstance().isExists(tabela, id))
            throw new Exception(mensagem);
        return id;
    }

    /** Digits of the text, or "" for null. */
    public static String digitos(String texto) {
        // Example: "123.456.789-09" gives "12345678909".
        return texto == null ? "" : texto.replaceAll("\\D", "");
    }
}

package melbeTec.bd.cadastro;

import android.content.Context;
import android.util.Log;

import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.exception.FuturaException;

import melbeTec.model.geral.Parametros;

/**
 * Loads and saves the general parameters: the single row _id = 1 of table parametros, held by
 * the shared Parametros instance.
 */
public class ParametrosDB {

    /**
     * All parameters live in this one row. The existence check, load and save all use this id.
     */
    private static final int PARAMETROS_ID = 1;

    private static ParametrosDB instance = null;

    public static ParametrosDB getInstance() {
        if (instance == null)
            instance = new ParametrosDB();
        return instance;
    }

    protected ParametrosDB() {
    }

    /** Whether the parameters row was ever saved. */
    public boolean hasParametros() {
        try {
            return BaseDados.getInstance().isExists("parametros", PARAMETROS_ID);
        } catch (Exception ex) {
            Log.e("ParametrosDB", "[hasParametros]: " + ex.getMessage(), ex);
            // A read failure is reported as "no parameters" instead of being thrown.
            return false;
        }
    }

    /**
     * Reloads the shared Parametros from the database and returns it; null when it cannot be read.
     * When no row exists yet the shared instance keeps its current (default) values.
     */
    public Parametros LoadParametros(Context pContext) {
        Parametros vParametros = Parametros.getInstace();
        try {
            // Loads into the shared instance, so every holder of Parametros.getInstace() sees the
            // reloaded values.
            vParametros.LoadDB(PARAMETROS_ID);
        } catch (Exception ex) {
            Log.e("ParametrosDB", "[LoadParametros]: " + ex.getMessage(), ex);
            // Null reports the failure, so callers must check the result.
            return null;
        }
        return vParametros;
    }

    /** Saves the given parameters as the row _id = 1. */
    public void save(Context pContext, Parametros pParametros) throws FuturaException {
        try {
            // The id is forced to 1 whatever the caller set, so a save always targets the single
            // row.
            pParametros.setId(PARAMETROS_ID);
            pParametros.Save();
        } catch (Exception ex) {
            // Only the cause's message is kept in the new exception.
            throw new FuturaException("Erro ao Salvar:" + ex.getMessage());
        }
    }
}

package melbeTec.config;

import java.util.HashMap;
import java.util.Map;

/**
 * System configuration per company, filled at start by SysConfigLoader. A company without its own
 * entry gets the default entry.
 */
public class SysConfig {

    /** Configuration of one company. */
    public static class Empresa {
        private boolean mValidarComanda;

        public Empresa(boolean validarComanda) {
            mValidarComanda = validarComanda;
        }

        /** Whether comanda numbers must fall in one of the company's registered ranges. */
        public boolean validarComanda() {
            return mValidarComanda;
        }
    }

    private static SysConfig instance = null;

    private final Map<Integer, Empresa> mEmpresas = new HashMap<>();
    /**
     * Used for null ids and for ids without an entry. It starts with comanda validation off.
     */
    private Empresa mPadrao = new Empresa(false);

    public static SysConfig getInstance() {
        if (instance == null)
            instance = new SysConfig();
        return instance;
    }

    protected SysConfig() {
    }

    /** The company's configuration, or the default one; never null. */
    public Empresa getEmpresa(Integer empresaId) {
        // A null id never reaches the map and goes straight to the default.
        Empresa empresa = empresaId == null ? null : mEmpresas.get(empresaId);
        return empresa != null ? empresa : mPadrao;
    }

    /**
     * The mutators are package-private, so code outside melbeTec.config can only read the
     * configuration.
     */
    void clear() {
        mEmpresas.clear();
        // The default is reset too, so a reload without "padrao" falls back to no validation.
        mPadrao = new Empresa(false);
    }

    void setPadrao(Empresa padrao) {
        mPadrao = padrao;
    }

    void putEmpresa(Integer empresaId, Empresa empresa) {
        mEmpresas.put(empresaId, empresa);
    }
}

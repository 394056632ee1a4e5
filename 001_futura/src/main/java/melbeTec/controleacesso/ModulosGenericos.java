package melbeTec.controleacesso;

/**
 * Modules shared by every app of the base library.
 */
public final class ModulosGenericos {

    /**
     * Holds only constants; the private constructor keeps it from being instantiated.
     */
    private ModulosGenericos() {
    }

    /** Permission to tick or untick "use the server configuration" in the settings. */
    public static final ModuloAcesso SysModulo_MarcaDesmarcaConfServidor =
            new ModuloAcesso("SysMarcaDesmarcaConfServidor", "Marcar/Desmarcar Configura\u00e7\u00e3o do Servidor");
}

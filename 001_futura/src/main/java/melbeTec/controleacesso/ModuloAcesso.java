package melbeTec.controleacesso;

/**
 * An access-controlled module. The key is the name of the module in table sys_modulo (column
 * nome); a user may use the module when sys_usuario_modulo links him to it.
 */
public class ModuloAcesso {

    private final String mChave;
    private final String mDescricao;

    public ModuloAcesso(String chave, String descricao) {
        mChave = chave;
        mDescricao = descricao;
    }

    public String getChave() {
        return mChave;
    }

    public String getDescricao() {
        return mDescricao;
    }

    /**
     * The description is what toString returns, so an adapter that lists modules shows it instead
     * of the key.
     */
    @Override
    public String toString() {
        return mDescricao;
    }
}

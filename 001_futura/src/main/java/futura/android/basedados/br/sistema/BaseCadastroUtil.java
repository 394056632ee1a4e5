package futura.android.basedados.br.sistema;

import android.util.Log;

public class BaseCadastroUtil {

    /**
     * Carrega o registro referenciado fk pelo id. Id nulo ou 0 limpa a referencia (id 0). Um id
     * inexistente lanca excecao, exceto quando owner esta sendo carregado (LOADING), caso em que o
     * erro e so registrado no log.
     */
    public static void LoadForeginKey(BaseCadastro owner, BaseCadastro fk, Integer id) throws Exception {
        try {
            // LoadDB always runs (with 0 for a null id), but a false result only counts as "not
            // found" for a nonzero id. Loading id 0 is how the reference gets cleared.
            if (!fk.LoadDB(id == null ? 0 : id) && id != null && id != 0)
                throw new Exception("Registro " + id + " não encontrado!");
        } catch (Exception ex) {
            // Every failure is logged here, including the "not found" thrown just above, before
            // deciding whether to rethrow it.
            Log.e("BaseCadastroUtil", "LoadForeginKey " + fk.getClass().getSimpleName() + ": " + id, ex);
            // While the owner is LOADING the error is swallowed, so the owner finishes loading
            // with fk left as LoadDB left it.
            if (owner.getState() != BaseCadastro.BaseCadastroState.LOADING)
                throw ex;
        }
    }
}

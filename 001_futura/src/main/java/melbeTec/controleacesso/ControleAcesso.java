package melbeTec.controleacesso;

import android.database.Cursor;
import android.util.Log;

import futura.android.basedados.br.BaseDados;

import melbeTec.model.geral.Parametros;
import melbeTec.model.geral.ParametrosTipos;
import melbeTec.model.geral.Usuario;

/**
 * Login and module permissions, checked against the local copies of the server tables
 * sys_usuario (_id, nome, senha, codigo_acesso, fk_funcionario), sys_modulo (_id, nome) and
 * sys_usuario_modulo (fk_usuario, fk_modulo). The logged user stays in memory until the next
 * login attempt.
 */
public class ControleAcesso {

    public enum LoginStatus {
        /**
         * SEM_PERMICAO: the user lacks the module. SEM_FUNCIONARIO: the user has no employee while
         * the seller is taken from the user.
         */
        OK, LOGIN_INVALIDO, SEM_PERMICAO, SEM_FUNCIONARIO
    }

    private static ControleAcesso instance = null;

    private Usuario mUsuario = null;

    public static ControleAcesso getInstance() {
        if (instance == null)
            instance = new ControleAcesso();
        return instance;
    }

    protected ControleAcesso() {
    }

    /** The logged user, or null while nobody has logged in. */
    public Usuario getUser_current() {
        return mUsuario;
    }

    /** Login by user name and password; the caller passes both already upper-cased. */
    public LoginStatus login(String usuario, String senha, ModuloAcesso modulo) {
        // Only the column is upper-cased here, so an argument that is not upper-case never
        // matches.
        return autenticar("upper(nome) = ? and upper(senha) = ?", new String[]{usuario, senha}, modulo);
    }

    /** Login by access code, compared exactly as typed. */
    public LoginStatus login(String codigoAcesso, ModuloAcesso modulo) {
        // An empty code is refused before the query, so it cannot match a user whose codigo_acesso
        // is empty.
        if (codigoAcesso == null || codigoAcesso.length() == 0) {
            mUsuario = null;
            return LoginStatus.LOGIN_INVALIDO;
        }
        return autenticar("codigo_acesso = ?", new String[]{codigoAcesso}, modulo);
    }

    /**
     * Login of a user whose identity was already proven by another means (the fingerprint
     * prompt); the permission and employee checks still apply.
     */
    public LoginStatus loginSemValidacao(String nomeUsuario, ModuloAcesso modulo) {
        // A null name becomes "", which matches only a user with an empty name.
        return autenticar("upper(nome) = upper(?)", new String[]{nomeUsuario == null ? "" : nomeUsuario}, modulo);
    }

    /** Whether the logged user may use the module; false when nobody is logged. */
    public boolean permicao(ModuloAcesso modulo) {
        try {
            // Checked against the database on every call, so permission changes in the local
            // tables apply without a new login.
            return mUsuario != null && mUsuario.getId() != null && temPermissao(mUsuario.getId(), modulo);
        } catch (Exception ex) {
            Log.e("ControleAcesso", "[permicao]", ex);
            return false;
        }
    }

    private LoginStatus autenticar(String filtro, String[] args, ModuloAcesso modulo) {
        // A failed attempt also ends the previous session.
        mUsuario = null;
        try {
            Cursor cursor = BaseDados.getInstance().select(
                    "select _id, fk_funcionario from sys_usuario where " + filtro + " order by _id", args);
            if (cursor == null)
                return LoginStatus.LOGIN_INVALIDO;

            int usuarioId;
            Integer funcionario;
            try {
                if (!cursor.moveToFirst())
                    return LoginStatus.LOGIN_INVALIDO;
                usuarioId = cursor.getInt(0);
                // A NULL employee and employee 0 are both treated as "no employee" below.
                funcionario = cursor.isNull(1) ? null : cursor.getInt(1);
            } finally {
                cursor.close();
            }

            // Permission is checked before the employee, so a user lacking both gets SEM_PERMICAO.
            if (!temPermissao(usuarioId, modulo))
                return LoginStatus.SEM_PERMICAO;

            // The seller of the items comes from the user's employee when so configured.
            if (Parametros.getInstace().getUsuarioVendedor() == ParametrosTipos.UsuarioVendedorTipo.USUARIO
                    && (funcionario == null || funcionario == 0))
                return LoginStatus.SEM_FUNCIONARIO;

            Usuario usuario = new Usuario();
            // The user row is loaded only after every check passes. On any failure mUsuario stays
            // null.
            if (!usuario.LoadDB(usuarioId))
                return LoginStatus.LOGIN_INVALIDO;

            mUsuario = usuario;
            return LoginStatus.OK;
        } catch (Exception ex) {
            Log.e("ControleAcesso", "[login]", ex);
            // Database errors are reported as an invalid login.
            return LoginStatus.LOGIN_INVALIDO;
        }
    }

    private boolean temPermissao(int usuarioId, ModuloAcesso modulo) throws Exception {
        // A null module means no permission.
        if (modulo == null)
            return false;
        Cursor cursor = BaseDados.getInstance().select(
                "select um.fk_modulo from sys_usuario_modulo um " +
                "inner join sys_modulo m on (m._id = um.fk_modulo) " +
                "where um.fk_usuario = ? and upper(m.nome) = upper(?)",
                new String[]{String.valueOf(usuarioId), modulo.getChave()});
        if (cursor == null)
            return false;
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
}

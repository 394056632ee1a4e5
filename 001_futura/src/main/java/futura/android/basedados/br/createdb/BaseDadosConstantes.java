package futura.android.basedados.br.createdb;

import java.util.Map;

/**
 * Descreve a base de dados local de um aplicativo: nome, versao, script de criacao, tabelas da
 * carga inicial e tabelas cujas alteracoes sao registradas na tabela "change" para replicacao.
 */
public abstract class BaseDadosConstantes {

    /** Codigo devolvido pelos comandos que falham (o mesmo -1 do SQLiteDatabase.insert). */
    public static final int ERRO_COMANDO = -1;

    /**
     * BaseDados.getInstance compares this name to decide whether to reopen the base.
     */
    public abstract String getNomeBaseDados();

    /**
     * Raising it makes the helper run getScriptCriacao again through onUpgrade.
     */
    public abstract int getVersaoBaseDados();

    /**
     * Comandos executados na criacao e em cada atualizacao de versao; por isso usam
     * "CREATE TABLE IF NOT EXISTS".
     */
    public abstract String[] getScriptCriacao();

    /** Tabelas do servidor copiadas na carga inicial, na ordem de importacao. */
    public abstract String[] TabelasAImportar();

    /**
     * Tabelas replicadas (nome em minusculas) e a coluna cujo valor vai para
     * change.pk_master_value (vazio quando a tabela nao tem registro mestre).
     */
    public abstract Map<String, String> getTabelasReplicadas();

    /**
     * Must differ from any row count, because delete callers compare their result with it.
     */
    public int getErroComando() {
        return ERRO_COMANDO;
    }
}

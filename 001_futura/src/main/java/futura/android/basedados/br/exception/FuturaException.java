package futura.android.basedados.br.exception;

/** Erro de gravacao/leitura da base de dados local. */
public class FuturaException extends Exception {
    /**
     * A checked exception that carries only a message and no cause.
     */
    public FuturaException(String message) {
        super(message);
    }
}

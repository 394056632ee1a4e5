package futura.android.replicador.br.controle;

/** The result of one record sent to the server: the id the server gave it. */
public class ReplicadorLogEnvio {
    /**
     * For a deletion this holds the deleted local key, not a server id.
     */
    private final Integer mIDNew;

    public ReplicadorLogEnvio(Integer idNew) {
        mIDNew = idNew;
    }

    public Integer getIDNew() {
        return mIDNew;
    }
}

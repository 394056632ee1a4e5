package futura.android.replicador.br.controle;

import futura.android.basedados.br.BaseDados;

import melbeTec.model.geral.Parametros;

import java.util.ArrayList;

/** Where and how the replicator talks to the back-office server, taken from the stored parameters. */
public class ReplicadorConfig {

    public enum ReplicadorTipo {
        SINCRONO
    }

    /** Indexed by the value the token configuration sends; keep the order. */
    public enum ServidorPreferencial {
        LOCAL, REMOTO, SOMENTE_LOCAL, SOMENTE_REMOTO
    }

    /** Stored as ordinal in the preferences; the first constant is the default. */
    public enum ReplicadorTipoImpressao {
        LASER, MINIIMPRESSORA
    }

    public ReplicadorTipo TipoEnvio = ReplicadorTipo.SINCRONO;
    public ServidorPreferencial Preferencial = ServidorPreferencial.SOMENTE_LOCAL;
    public String ServidorLocal;
    public Integer PortaLocal;
    public String ServidorRemoto;
    public Integer PortaRemota;

    /** The local (servidor_iplocal/portalocal) and remote (servidor_ip/porta) servers of the parameters. */
    public static ReplicadorConfig getConfigParametros(BaseDados bd) throws Exception {
        Parametros parametros = Parametros.getInstace();
        ReplicadorConfig config = new ReplicadorConfig();
        config.ServidorLocal = parametros.getServidor_iplocal();
        config.PortaLocal = parametros.getServidor_portalocal();
        config.ServidorRemoto = parametros.getServidor_ip();
        config.PortaRemota = parametros.getServidor_porta();
        if (parametros.getServidor_Preferencial() != null)
            config.Preferencial = parametros.getServidor_Preferencial();
        return config;
    }

    /** The configured servers to try, in order of preference, as {host, port}. */
    public ArrayList<Object[]> getServidores() {
        ArrayList<Object[]> servidores = new ArrayList<>();
        // Resulting order: LOCAL gives local then remote, REMOTO gives remote then local,
        // SOMENTE_LOCAL gives only local, SOMENTE_REMOTO gives only remote.
        boolean local = Preferencial != ServidorPreferencial.SOMENTE_REMOTO;
        boolean remoto = Preferencial != ServidorPreferencial.SOMENTE_LOCAL;
        boolean localPrimeiro = Preferencial != ServidorPreferencial.REMOTO;
        if (local && localPrimeiro)
            adicionar(servidores, ServidorLocal, PortaLocal);
        if (remoto)
            adicionar(servidores, ServidorRemoto, PortaRemota);
        if (local && !localPrimeiro)
            adicionar(servidores, ServidorLocal, PortaLocal);
        return servidores;
    }

    private static void adicionar(ArrayList<Object[]> servidores, String host, Integer porta) {
        // A blank host or a null port leaves that server out. The host is trimmed.
        if (host != null && !host.trim().isEmpty() && porta != null)
            servidores.add(new Object[]{host.trim(), porta});
    }
}

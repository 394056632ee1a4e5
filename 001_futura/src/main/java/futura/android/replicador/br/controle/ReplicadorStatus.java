package futura.android.replicador.br.controle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One status message of a replication run (posted to the dialog's handler) or of the receive history kept as
 * JSON in the preferences "receber_status_preferences", key "status".
 */
public class ReplicadorStatus {

    /** Sent as ordinal between threads; keep the order. */
    public enum ReplicadorStatusTipos {
        INICIANDO, ERRO, FINALIZANDO, PEDIDO_NRO_FICHA_FECHADO
    }

    public int ChaveID;
    public ReplicadorStatusTipos Status;
    public String Mensagem;
    /** When the status was created (epoch milliseconds). */
    public long DataHora = System.currentTimeMillis();

    /**
     * Gson builds instances through this no-argument constructor, so the field initializer runs
     * first.
     */
    public ReplicadorStatus() {
    }

    /** One map per status with the keys "DataHora" (dd/MM/yyyy HH:mm:ss), "Status" and "Mensagem". */
    public static ArrayList<Map<String, String>> getLista(ArrayList<ReplicadorStatus> lista) {
        // Created per call, since SimpleDateFormat is not safe to share between threads.
        SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
        ArrayList<Map<String, String>> linhas = new ArrayList<>();
        for (ReplicadorStatus status : lista) {
            Map<String, String> linha = new HashMap<>();
            linha.put("DataHora", formato.format(new Date(status.DataHora)));
            linha.put("Status", status.Status == null ? "" : status.Status.name());
            linha.put("Mensagem", status.Mensagem == null ? "" : status.Mensagem);
            linhas.add(linha);
        }
        return linhas;
    }
}

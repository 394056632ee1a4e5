package futura.android.replicador.br.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;
import com.embarcadero.javaandroid.TJSONPair;

import futura.android.basedados.br.BaseDados;
import futura.android.replicador.br.controle.ReplicadorConfig;
import futura.android.replicador.br.controle.ReplicadorStatus;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Connection to the back-office server and its queries: connect/test/disconnect, GetRegistros, formatting of
 * result rows, and status messages posted to a Handler.
 */
public class ReplicadorBaseCmd {
    private static final String TAG = "[Replicador]";
    private static final Locale PT_BR = new Locale("pt", "BR");

    /** How FormataValoresEq formats a column. */
    public enum FormatTipo {
        STRING, INTEGER, FLOAT, DATE, DATE_TIME
    }

    protected DSProxy.TfOtr_ServerMethodsUnit RestMethods = null;
    protected BaseDados bd = null;
    protected Handler HandlerMenssage;
    protected ReplicadorConfig mConfig = null;
    /**
     * Volatile because another thread sets it while a run loops. The run checks it only between
     * records.
     */
    protected volatile boolean mCancelar = false;

    public ReplicadorBaseCmd(Handler handler) {
        HandlerMenssage = handler;
        try {
            bd = BaseDados.getInstance();
        } catch (Exception ex) {
            Log.e(TAG, "[BD]", ex);
        }
    }

    /** Takes a new configuration; the next call connects with it. */
    public void setRestConfig(ReplicadorConfig config) throws Exception {
        mConfig = config;
        Desconectar();
    }

    public void setCancelar(boolean cancelar) {
        mCancelar = cancelar;
    }

    /** Connects to the first configured server that answers. */
    public boolean Conectar() throws Exception {
        // Dropping the current connection first means a failed attempt leaves RestMethods null,
        // and TestConexao then reports false.
        Desconectar();
        if (mConfig == null)
            mConfig = ReplicadorConfig.getConfigParametros(bd);
        // Servers are tried in getServidores order. An empty list, with no usable host or port,
        // returns false.
        for (Object[] servidor : mConfig.getServidores()) {
            DSProxy.TfOtr_ServerMethodsUnit metodos = new DSProxy.TfOtr_ServerMethodsUnit((String) servidor[0], (Integer) servidor[1]);
            try {
                if (metodos.Conectado()) {
                    RestMethods = metodos;
                    return true;
                }
            } catch (Exception ex) {
                Log.w(TAG, "Conectar " + servidor[0] + ":" + servidor[1] + " " + ex);
            }
        }
        return false;
    }

    /** True when connected and the server still answers. */
    public boolean TestConexao() throws Exception {
        try {
            return RestMethods != null && RestMethods.Conectado();
        } catch (Exception ex) {
            return false;
        }
    }

    public void Desconectar() {
        RestMethods = null;
    }

    public DSProxy.TfOtr_ServerMethodsUnit.GetRegistrosReturns GetRegistros(String sql) throws Exception {
        // Needs a successful Conectar first. RestMethods is null until then.
        return RestMethods.GetRegistros(sql);
    }

    /** The server rows of the table whose key field equals the value. */
    public DSProxy.TfOtr_ServerMethodsUnit.GetRegistrosReturns GetRegistros(String tabela, String campoChave, String valorChave) throws Exception {
        return RestMethods.GetRegistrosTabela(tabela, campoChave, valorChave);
    }

    /**
     * One map per row, keyed by the given field names (the row column is looked up in upper case). Null is "";
     * INTEGER gives the integer, FLOAT "#,##0.00" in pt-BR, DATE "dd/MM/yyyy", DATE_TIME "dd/MM/yyyy HH:mm".
     */
    public ArrayList<HashMap<String, String>> FormataValoresEq(TJSONArray linhas, ArrayList<String> campos, ArrayList<FormatTipo> tipos) throws Exception {
        // campos and tipos are parallel lists: tipos.get(c) formats campos.get(c), so both need
        // the same size.
        ArrayList<HashMap<String, String>> resultado = new ArrayList<>();
        for (int i = 0; i < linhas.size(); i++) {
            TJSONObject linha = linhas.getAsJsonObject(i);
            HashMap<String, String> valores = new HashMap<>();
            for (int c = 0; c < campos.size(); c++) {
                // Server columns come in upper case. "fk_pedido" is looked up as "FK_PEDIDO", but
                // the result map keeps "fk_pedido".
                TJSONPair par = linha.get(campos.get(c).toUpperCase(Locale.ROOT));
                String valor = (par == null || par.value.isNull()) ? null : par.value.toString();
                valores.put(campos.get(c), formatar(valor, tipos.get(c)));
            }
            resultado.add(valores);
        }
        return resultado;
    }

    private static String formatar(String valor, FormatTipo tipo) throws ParseException {
        if (valor == null)
            return "";
        switch (tipo) {
            case INTEGER:
                // Truncates any fraction: "12.7" gives "12".
                return String.valueOf(new BigDecimal(valor.trim()).intValue());
            case FLOAT:
                // pt-BR symbols: "1234.5" gives "1.234,50".
                return new DecimalFormat("#,##0.00", new DecimalFormatSymbols(PT_BR)).format(new BigDecimal(valor.trim()));
            case DATE:
                return new SimpleDateFormat("dd/MM/yyyy", PT_BR).format(dataServidor(valor));
            case DATE_TIME:
                return new SimpleDateFormat("dd/MM/yyyy HH:mm", PT_BR).format(dataServidor(valor));
            default:
                return valor;
        }
    }

    /** The server sends dates as "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd". */
    private static java.util.Date dataServidor(String valor) throws ParseException {
        // Only the length picks the pattern. Anything longer than the 10 characters of
        // "yyyy-MM-dd" is parsed with the time part.
        return new SimpleDateFormat(valor.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd", PT_BR).parse(valor);
    }

    /** Posts a Message whose data has "ChaveID", "Status" (ordinal) and "Mensagem" to HandlerMenssage. */
    public void SetErro(int chaveId, String mensagem, ReplicadorStatus.ReplicadorStatusTipos tipo) {
        if (tipo == ReplicadorStatus.ReplicadorStatusTipos.ERRO)
            Log.e(TAG, mensagem);
        Handler handler = HandlerMenssage;
        if (handler == null)
            return;
        Bundle dados = new Bundle();
        dados.putInt("ChaveID", chaveId);
        dados.putInt("Status", tipo.ordinal());
        dados.putString("Mensagem", mensagem);
        Message msg = handler.obtainMessage();
        msg.setData(dados);
        handler.sendMessage(msg);
    }
}

/*
 * Sends locally changed rows to the server and pulls one order's data back from it. Execute turns
 * change ids into {table, pk, master pk} entries, drops duplicates, sorts them by ORDEM_TABELAS
 * and passes each to EnviarRegistro, with change logging switched off for the run. A map shared
 * across the run holds, per table, the old local id and the server id, so fk_ columns of later
 * records are rewritten before sending. ReceberDadosPedido fetches the order's rows through
 * receber, gravarPedido swaps them into the local tables in one transaction, and GravarRecebimento
 * adds the outcome to a history kept in the preferences.
 */
package futura.android.replicador.br.base;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;
import com.embarcadero.javaandroid.TJSONPair;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import futura.android.application.br.ApplicationContext;
import futura.android.replicador.br.controle.ReplicadorLogEnvio;
import futura.android.replicador.br.controle.ReplicadorStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Sends the local "change" rows to the server and receives orders from it.
 * A sent record gets its server id locally (and in the foreign keys "fk_<table>" of the records sent after it);
 * columns still null locally take the server's value (e.g. the order number).
 */
public class ReplicadorEnvio extends ReplicadorBaseCmd {
    private static final String TAG = "[ReplicadorEnvio]";
    /** Send order: the order before its children (so the first log entry is the order), then customers. */
    private static final List<String> ORDEM_TABELAS = Arrays.asList("pedido", "pedido_item_agrupamento", "pedido_item",
            "pedido_item_guarnicao", "pre_caixa_item", "cadastro", "cadastro_endereco", "cadastro_grupo_venda_item",
            "produto_lista", "produto_lista_item");
    /**
     * Preferences file of the receive history; the list is stored as JSON under the key "status".
     */
    private static final String RECEBER_STATUS_PREFERENCES = "receber_status_preferences";

    /** Whether customers may be sent with a blank CPF/CNPJ. */
    protected boolean mCnpjCpfEmBranco = false;
    /**
     * One entry per record handled in the last run, in send order; a deletion logs the local pk, a
     * send logs the server id.
     */
    protected ArrayList<ReplicadorLogEnvio> LogEnvio = new ArrayList<>();

    public ReplicadorEnvio(Handler handler) {
        super(handler);
    }

    /**
     * Sends the records of the given change ids (plus the orders in registrosRecalculo, sent again so the
     * server takes their totals) and fills LogEnvio. Stops at the first failure, reported through SetErro.
     */
    public void Execute(ArrayList<Integer> registros, ArrayList<Integer> registrosRecalculo) {
        // Replaced on every run so callers only read this run's results.
        LogEnvio = new ArrayList<>();
        // Stays null until the flag is read, so the finally block restores it only when the run
        // actually got far enough to change it.
        Boolean replicacao = null;
        try {
            // Reuses a live connection and only reconnects when the test fails.
            if (!TestConexao() && !Conectar())
                throw new Exception("Não foi possivel se conectar");

            ArrayList<String[]> fila = new ArrayList<>();
            for (Integer id : registros) {
                // An id whose select yields null is skipped.
                Cursor c = bd.select("select table_name, pk_value, pk_master_value from change where _id = ?", new String[]{String.valueOf(id)});
                if (c != null) {
                    // Lower-cased so it matches ORDEM_TABELAS and the table names taken from fk_
                    // columns, which are lower-cased too.
                    adicionar(fila, new String[]{c.getString(0).toLowerCase(Locale.ROOT), c.getString(1), c.getString(2)});
                    c.close();
                }
            }
            // These orders have no master pk; adicionar ignores one already queued from the change
            // table.
            for (Integer id : registrosRecalculo)
                adicionar(fila, new String[]{"pedido", String.valueOf(id), null});
            // Collections.sort is stable, so records of one table keep their queue order; a table
            // not in the list sorts last, e.g. "pedido" is 0, "cadastro" 5, an unlisted table 10.
            java.util.Collections.sort(fila, (a, b) -> Integer.compare(ordem(a[0]), ordem(b[0])));

            replicacao = bd.getReplicacao();
            // Without this, the local updates made while sending would presumably be logged as new
            // changes.
            bd.setReplicacao(false);
            HashMap<String, HashMap<String, String>> ids = new HashMap<>();
            // Cancelling is checked before each record; records already sent stay committed.
            for (int i = 0; i < fila.size() && !mCancelar; i++)
                EnviarRegistro(i, fila.get(i), ids);
        } catch (Exception e) {
            // Dropping the connection makes the next run reconnect; the error is reported with
            // ChaveID 0.
            Desconectar();
            SetErro(0, "Erro: " + e.getMessage(), ReplicadorStatus.ReplicadorStatusTipos.ERRO);
        } finally {
            if (replicacao != null)
                bd.setReplicacao(replicacao);
        }
    }

    /**
     * A record is a duplicate when table and pk match; the first one queued, with its master pk,
     * wins.
     */
    private static void adicionar(ArrayList<String[]> fila, String[] registro) {
        for (String[] r : fila)
            if (r[0].equals(registro[0]) && r[1].equals(registro[1]))
                return;
        fila.add(registro);
    }

    private static int ordem(String tabela) {
        int i = ORDEM_TABELAS.indexOf(tabela);
        return (i < 0) ? ORDEM_TABELAS.size() : i;
    }

    /** Sends one record {table, pk, master pk}: its current row, or its deletion when the row is gone. */
    private void EnviarRegistro(int ordem, String[] registro, HashMap<String, HashMap<String, String>> ids) throws Exception {
        String tabela = registro[0];
        String pk = registro[1];
        // A null cursor means the row no longer exists, which is sent as a deletion.
        Cursor c = bd.select("select * from " + tabela + " where _id = ?", new String[]{pk});
        if (c == null) {
            // Only a positive pk is deleted on the server; for zero or negative ones just the
            // change entries are removed.
            if (Integer.parseInt(pk) > 0) {
                DSProxy.TfOtr_ServerMethodsUnit.ExcluirRegistroReturns ret = RestMethods.ExcluirRegistro(tabela, Integer.valueOf(pk));
                if (!ret.returnValue)
                    throw new Exception(ret.pErros);
            }
            bd.delete("change", "table_name = ? and pk_value = ?", new String[]{tabela, pk});
            LogEnvio.add(new ReplicadorLogEnvio(Integer.valueOf(pk)));
            return;
        }

        TJSONObject json = new TJSONObject();
        ContentValues alteracoes = new ContentValues();
        ArrayList<String> nulos = new ArrayList<>();
        try {
            for (int i = 0; i < c.getColumnCount(); i++) {
                String coluna = c.getColumnName(i);
                Object valor = valorColuna(c, i);
                // For a column "fk_pedido" the map of table "pedido" is used; other columns get no
                // map.
                HashMap<String, String> mapa = coluna.toLowerCase(Locale.ROOT).startsWith("fk_")
                        ? ids.get(coluna.substring(3).toLowerCase(Locale.ROOT)) : null;
                // Example: order -3 was sent first and got server id 120, so ids holds {"pedido":
                // {"-3": "120"}}; an item's fk_pedido -3 (a Long whose text is "-3") becomes 120
                // in the JSON and in the local update.
                if (valor != null && mapa != null && mapa.containsKey(valor.toString())) {
                    valor = Integer.valueOf(mapa.get(valor.toString()));
                    alteracoes.put(coluna, (Integer) valor);
                }
                // Remembered so the server's value for these columns can be stored locally after
                // the send.
                if (valor == null)
                    nulos.add(coluna);
                // The local key goes out as "ID"; every other column is sent upper-cased.
                json.addPairs(coluna.equalsIgnoreCase("_id") ? "ID" : coluna.toUpperCase(Locale.ROOT), valor);
            }
        } finally {
            c.close();
        }

        // Subclasses can check or refuse a record here; an exception ends the whole Execute run.
        CasosEspeciaisEnvioBefore(ordem, tabela, "ID", pk, "_id", registro[2], json.toString());

        DSProxy.TfOtr_ServerMethodsUnit.ReplicarRegistroReturns ret = RestMethods.ReplicarRegistro(tabela, json);
        if (!ret.returnValue)
            throw new Exception(ret.pErros);

        // Only columns that were null locally take the server's value; all others keep what was
        // sent.
        for (String coluna : nulos) {
            TJSONPair servidor = ret.pResult.get(coluna.toUpperCase(Locale.ROOT));
            if (servidor != null && !servidor.value.isNull())
                alteracoes.put(coluna, servidor.value.toString());
        }
        // The row's own key becomes the server id; the update below still finds it by the old pk.
        alteracoes.put("_id", ret.pIDNew);
        // The row update and the removal of its change entries succeed or fail together; a failure
        // rolls back and stops the run.
        bd.StartTransaction();
        try {
            bd.update(tabela, alteracoes, "_id = ?", new String[]{pk});
            bd.delete("change", "table_name = ? and pk_value = ?", new String[]{tabela, pk});
            bd.CommitTransaction();
        } catch (Exception e) {
            bd.RollbackTransaction();
            throw e;
        }
        // The id mapping is recorded only after the commit, so later fk_ columns never point at an
        // id that was not stored.
        if (!ids.containsKey(tabela))
            ids.put(tabela, new HashMap<String, String>());
        ids.get(tabela).put(pk, String.valueOf(ret.pIDNew));
        LogEnvio.add(new ReplicadorLogEnvio(ret.pIDNew));
    }

    private static Object valorColuna(Cursor c, int i) {
        switch (c.getType(i)) {
            case Cursor.FIELD_TYPE_NULL:
                return null;
            case Cursor.FIELD_TYPE_INTEGER:
                return c.getLong(i);
            case Cursor.FIELD_TYPE_FLOAT:
                return c.getDouble(i);
            default:
                return c.getString(i);
        }
    }

    /**
     * Hook run before each record is sent; throwing stops the send. chaveSequencial is the local key value,
     * campoChave the server key field, ToDbKey the local key field, pKey the master record's key and
     * registro the record as JSON. Customers need a CPF/CNPJ unless blank ones are allowed.
     */
    protected void CasosEspeciaisEnvioBefore(Integer ordem, String tabela, String campoChave, String chaveSequencial, String ToDbKey,
                                             String pKey, String registro) throws Exception {
        // Checked only for "cadastro" and only while blank CPF/CNPJ is not allowed.
        if (tabela.trim().equalsIgnoreCase("cadastro") && !mCnpjCpfEmBranco) {
            // The key is upper-case because EnviarRegistro upper-cases column names.
            TJSONPair documento = TJSONObject.Parse(registro).get("CNPJ_CPF");
            if (documento == null || documento.value.isNull() || documento.value.toString().trim().isEmpty())
                throw new Exception("Cadastro " + chaveSequencial + " sem CNPJ/CPF!");
        }
    }

    /**
     * Replaces the local copy of the order with the server's: the order, its items and pre-cash items and, for
     * gourmet, the items' garnishes and groupings. The outcome is added to the receive history.
     */
    public void ReceberDadosPedido(Integer pedidoId, boolean gourmet) throws Exception {
        try {
            String id = String.valueOf(pedidoId);
            ArrayList<Object[]> recebidos = new ArrayList<>();
            // The order must exist; items and pre-cash items may come back empty.
            TJSONArray pedido = receber(recebidos, "pedido", "ID", id);
            if (pedido.size() == 0)
                throw new Exception("Pedido não encontrado!");
            TJSONArray itens = receber(recebidos, "pedido_item", "FK_PEDIDO", id);
            receber(recebidos, "pre_caixa_item", "FK_PEDIDO", id);
            if (gourmet) {
                ArrayList<Integer> agrupamentos = new ArrayList<>();
                for (int i = 0; i < itens.size(); i++) {
                    TJSONObject item = itens.getAsJsonObject(i);
                    receber(recebidos, "pedido_item_guarnicao", "FK_PEDIDO_ITEM", String.valueOf(item.getInt("ID")));
                    Integer agrupamento = item.getInt("FK_PEDIDO_ITEM_AGRUPAMENTO");
                    // Several items can share a grouping, so each grouping is fetched once.
                    if (agrupamento != null && !agrupamentos.contains(agrupamento)) {
                        agrupamentos.add(agrupamento);
                        receber(recebidos, "pedido_item_agrupamento", "ID", String.valueOf(agrupamento));
                    }
                }
            }
            // Local data is touched only after every fetch succeeded; a failed fetch leaves it as
            // it was.
            gravarPedido(id, recebidos);
            GravarRecebimento(pedidoId, "Pedido " + pedidoId + " recebido", ReplicadorStatus.ReplicadorStatusTipos.FINALIZANDO);
        } catch (Exception e) {
            // The failure goes to the history and is rethrown to the caller.
            GravarRecebimento(pedidoId, "Pedido " + pedidoId + ": " + e.getMessage(), ReplicadorStatus.ReplicadorStatusTipos.ERRO);
            throw e;
        }
    }

    private TJSONArray receber(ArrayList<Object[]> recebidos, String tabela, String campo, String valor) throws Exception {
        DSProxy.TfOtr_ServerMethodsUnit.GetRegistrosReturns ret = GetRegistros(tabela, campo, valor);
        if (!ret.returnValue)
            throw new Exception(ret.pErros);
        // The fetch order is kept, so gravarPedido inserts the order before its items and other
        // children.
        recebidos.add(new Object[]{tabela, ret.pResult});
        return ret.pResult;
    }

    /** Deletes the local order tree and inserts the received rows, in one transaction, without logging changes. */
    private void gravarPedido(String id, ArrayList<Object[]> recebidos) throws Exception {
        Boolean replicacao = bd.getReplicacao();
        bd.setReplicacao(false);
        bd.StartTransaction();
        try {
            // Children of the items currently stored locally are removed first, since the items'
            // ids are only known through them.
            Cursor c = bd.select("select _id, fk_pedido_item_agrupamento from pedido_item where fk_pedido = ?", new String[]{id});
            if (c != null) {
                do {
                    bd.delete("pedido_item_guarnicao", "fk_pedido_item", new String[]{c.getString(0)});
                    if (!c.isNull(1))
                        bd.delete("pedido_item_agrupamento", "_id", new String[]{c.getString(1)});
                } while (c.moveToNext());
                c.close();
            }
            bd.delete("pedido_item", "fk_pedido", new String[]{id});
            bd.delete("pre_caixa_item", "fk_pedido", new String[]{id});
            bd.delete("pedido", "_id", new String[]{id});
            for (Object[] recebido : recebidos) {
                String tabela = (String) recebido[0];
                TJSONArray linhas = (TJSONArray) recebido[1];
                ArrayList<String> campos = bd.fieldNames(tabela);
                for (int i = 0; i < linhas.size(); i++) {
                    // Each row is deleted by id before insertion, so a row already stored under
                    // the same id is replaced rather than duplicated.
                    bd.delete(tabela, "_id", new String[]{String.valueOf(linhas.getAsJsonObject(i).getInt("ID"))});
                    bd.insert(tabela, valoresLocais(linhas.getAsJsonObject(i), campos));
                }
            }
            bd.CommitTransaction();
        } catch (Exception e) {
            bd.RollbackTransaction();
            throw e;
        } finally {
            // The change-logging flag is restored whether the write committed or rolled back.
            bd.setReplicacao(replicacao);
        }
    }

    /** The server columns that exist locally (case-insensitive); the server "ID" is the local "_id". */
    private static ContentValues valoresLocais(TJSONObject linha, ArrayList<String> campos) {
        ContentValues valores = new ContentValues();
        for (int i = 0; i < linha.size(); i++) {
            TJSONPair par = linha.get(i);
            // Server columns without a local match are dropped, and every non-null value is stored
            // as text.
            String nome = par.name.equalsIgnoreCase("ID") ? "_id" : par.name;
            for (String campo : campos)
                if (campo.equalsIgnoreCase(nome)) {
                    if (par.value.isNull())
                        valores.putNull(campo);
                    else
                        valores.put(campo, par.value.toString());
                }
        }
        return valores;
    }

    /** Adds one entry to the receive history (the last 100 are kept). */
    private void GravarRecebimento(int chaveId, String mensagem, ReplicadorStatus.ReplicadorStatusTipos tipo) {
        try {
            SharedPreferences prefs = ApplicationContext.get().getSharedPreferences(RECEBER_STATUS_PREFERENCES, Context.MODE_PRIVATE);
            ArrayList<ReplicadorStatus> lista = null;
            String json = prefs.getString("status", null);
            if (json != null)
                lista = new Gson().fromJson(json, new TypeToken<ArrayList<ReplicadorStatus>>() {
                }.getType());
            if (lista == null)
                lista = new ArrayList<>();
            ReplicadorStatus status = new ReplicadorStatus();
            status.ChaveID = chaveId;
            status.Status = tipo;
            status.Mensagem = mensagem;
            // Newest first; once the list passes 100, the oldest entries at the end are removed.
            lista.add(0, status);
            while (lista.size() > 100)
                lista.remove(lista.size() - 1);
            prefs.edit().putString("status", new Gson().toJson(lista)).apply();
        } catch (Exception e) {
            // A failure to save the history is only logged, so it never replaces the receive
            // result or error.
            Log.e(TAG, "GravarRecebimento", e);
        }
    }
}

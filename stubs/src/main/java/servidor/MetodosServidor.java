// Stand-in for the back-office (DataSnap) server the app replicates with, which is not part of this code base.
package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The server methods of TfOtr_ServerMethodsUnit; each answers [returnValue, pErros, out parameters...]. */
final class MetodosServidor {
    /** PEDIDO_ITEM.IMPRESSO once printed in the kitchen (ProdutoImpresso.SIM). */
    private static final int IMPRESSO_SIM = 1;

    private MetodosServidor() {
    }

    static JsonArray chamar(Connection bd, String metodo, JsonArray p) throws Exception {
        switch (metodo) {
            case "Conectado":
                return ok();
            case "GetRegistros":
                return getRegistros(bd, p.get(0).getAsString());
            case "GetRegistrosTabela":
                return ok(json(lista(bd, "SELECT * FROM " + nome(p.get(0).getAsString()) + " WHERE "
                        + nome(p.get(1).getAsString()) + " = ?", texto(p.get(2)))));
            case "ReplicarRegistro":
                return replicarRegistro(bd, nome(p.get(0).getAsString()), p.get(1).getAsJsonObject());
            case "ExcluirRegistro":
                executar(bd, "DELETE FROM " + nome(p.get(0).getAsString()) + " WHERE ID = ?", p.get(1).getAsInt());
                return ok();
            case "ImprimirCozinha":
                return imprimirCozinha(bd, p.get(0).getAsInt(), p.get(1).getAsInt());
            case "Imprimir":
                return imprimirConta(bd, p.get(0).getAsInt(), texto(p.get(1)), p.get(2).getAsInt());
            case "JuntarMesa":
                return juntarMesa(bd, p.get(0).getAsJsonObject());
            case "AtualizacaoAutomatica":
                return atualizacao(bd, p.get(0).getAsInt(), p.get(1).getAsBoolean());
            case "GerarNotaFiscal":
                return gerarNotaFiscal(bd, p.get(0).getAsInt(), p.get(1).getAsInt(), p.get(2).getAsBoolean());
            default:
                throw new Exception("Método desconhecido: " + metodo);
        }
    }

    private static JsonArray getRegistros(Connection bd, String sql) throws SQLException {
        try (Statement s = bd.createStatement()) {
            return ok(json(s.execute(sql) ? linhas(s.getResultSet()) : new ArrayList<Map<String, Object>>()));
        }
    }

    /**
     * Stores a record: a null or non-positive ID gets the next server id, a positive one is inserted or updated.
     * Unknown tables and columns are created, so the server keeps every field the device sends.
     */
    private static JsonArray replicarRegistro(Connection bd, String tabela, JsonObject registro) throws SQLException {
        executar(bd, "CREATE TABLE IF NOT EXISTS " + tabela + " (ID INTEGER PRIMARY KEY)");
        Map<String, Integer> colunas = colunas(bd, tabela);
        List<String> nomes = new ArrayList<>();
        for (Map.Entry<String, JsonElement> campo : registro.entrySet()) {
            String coluna = nome(campo.getKey());
            if (!colunas.containsKey(coluna)) {
                executar(bd, "ALTER TABLE " + tabela + " ADD COLUMN " + coluna + " " + tipoColuna(campo.getValue()));
                colunas = colunas(bd, tabela);
            }
            nomes.add(coluna);
        }
        JsonElement idJson = registro.get("ID");
        int id = (idJson == null || idJson.isJsonNull()) ? 0 : idJson.getAsInt();
        if (id <= 0) {
            id = novoId(bd, tabela);
            registro.addProperty("ID", id);
            if (!nomes.contains("ID"))
                nomes.add("ID");
        }
        Object[] valores = new Object[nomes.size()];
        StringBuilder marcas = new StringBuilder();
        for (int i = 0; i < nomes.size(); i++) {
            valores[i] = valor(registro.get(nomes.get(i)), colunas.get(nomes.get(i)));
            marcas.append(i == 0 ? "?" : ", ?");
        }
        executar(bd, "MERGE INTO " + tabela + " (" + String.join(", ", nomes) + ") KEY(ID) VALUES (" + marcas + ")", valores);
        // The back office numbers new orders.
        if (tabela.equals("PEDIDO"))
            executar(bd, "UPDATE PEDIDO SET NRO_PEDIDO = CAST(ID AS VARCHAR) WHERE ID = ? AND NRO_PEDIDO IS NULL", id);

        JsonArray r = ok();
        r.add(id);
        r.add(json(lista(bd, "SELECT * FROM " + tabela + " WHERE ID = ?", id).get(0)));
        return r;
    }

    /** Prints the order items not yet printed (logging a kitchen print number), or one item as a cancellation. */
    private static JsonArray imprimirCozinha(Connection bd, int pedidoId, int itemId) throws SQLException {
        Map<String, Object> pedido = cabecalho(bd, pedidoId);
        boolean cancelamento = itemId != 0;
        List<Map<String, Object>> itens = lista(bd, "SELECT I.ID, I.FK_PRODUTO, I.QUANTIDADE, I.OBSERVACAO, PR.DESCRICAO"
                + " FROM PEDIDO_ITEM I LEFT JOIN PRODUTO PR ON (PR.ID = I.FK_PRODUTO) WHERE "
                + (cancelamento ? "I.ID = ?" : "I.FK_PEDIDO = ? AND COALESCE(I.IMPRESSO, 0) = 0") + " ORDER BY I.ID",
                cancelamento ? itemId : pedidoId);
        if (itens.isEmpty())
            return ok();

        StringBuilder texto = new StringBuilder();
        if (cancelamento) {
            texto.append("COZINHA - CANCELAMENTO\n");
        } else {
            int logId = novoId(bd, "IMPRESSAO_COZINHA_LOG");
            int nro = ((Number) lista(bd, "SELECT COALESCE(MAX(NRO_IMPRESSAO_COZINHA), 0) + 1 N FROM IMPRESSAO_COZINHA_LOG").get(0).get("N")).intValue();
            executar(bd, "INSERT INTO IMPRESSAO_COZINHA_LOG (ID, NRO_IMPRESSAO_COZINHA, FK_PEDIDO, DATA_HORA) VALUES (?, ?, ?, CURRENT_TIMESTAMP)", logId, nro, pedidoId);
            for (Map<String, Object> item : itens) {
                executar(bd, "INSERT INTO IMPRESSAO_COZINHA_LOG_ITEM (ID, FK_IMPRESSAO_COZINHA_LOG, FK_PEDIDO_ITEM, FK_PRODUTO) VALUES (?, ?, ?, ?)",
                        novoId(bd, "IMPRESSAO_COZINHA_LOG_ITEM"), logId, item.get("ID"), item.get("FK_PRODUTO"));
                executar(bd, "UPDATE PEDIDO_ITEM SET IMPRESSO = ? WHERE ID = ?", IMPRESSO_SIM, item.get("ID"));
            }
            texto.append("COZINHA - Impressao Nro ").append(nro).append('\n');
        }
        texto.append(identificacao(pedido)).append('\n');
        for (Map<String, Object> item : itens) {
            texto.append(numero(item.get("QUANTIDADE"))).append(" x ").append(item.get("DESCRICAO")).append('\n');
            if (item.get("OBSERVACAO") != null && !item.get("OBSERVACAO").toString().trim().isEmpty())
                texto.append("   ").append(item.get("OBSERVACAO")).append('\n');
        }
        imprimir(bd, "COZINHA", "COZINHA", texto.toString());
        return ok();
    }

    /** Prints the bill of the order on the given printer (the default is CAIXA). */
    private static JsonArray imprimirConta(Connection bd, int pedidoId, String impressora, int miniTipo) throws SQLException {
        Map<String, Object> pedido = cabecalho(bd, pedidoId);
        StringBuilder texto = new StringBuilder("CONTA\n").append(identificacao(pedido)).append('\n');
        for (Map<String, Object> item : lista(bd, "SELECT I.QUANTIDADE, I.VALOR_UNITARIO, PR.DESCRICAO FROM PEDIDO_ITEM I"
                + " LEFT JOIN PRODUTO PR ON (PR.ID = I.FK_PRODUTO) WHERE I.FK_PEDIDO = ? ORDER BY I.ID", pedidoId))
            texto.append(numero(item.get("QUANTIDADE"))).append(" x ").append(item.get("DESCRICAO"))
                    .append("  ").append(numero(item.get("VALOR_UNITARIO"))).append('\n');
        String[][] taxas = {{"SERVICO_TAXA_VALOR", "Taxa de servico"}, {"COVER_VALOR_TOTAL", "Couvert"}, {"ENTREGA_TAXA_VALOR", "Taxa de entrega"}};
        for (String[] taxa : taxas)
            if (pedido.get(taxa[0]) != null)
                texto.append(taxa[1]).append(": ").append(numero(pedido.get(taxa[0]))).append('\n');
        texto.append("TOTAL: ").append(numero(pedido.get("TOTAL_PEDIDO"))).append('\n');
        String destino = (impressora == null || impressora.trim().isEmpty()) ? "CAIXA" : impressora;
        imprimir(bd, destino, "CONTA " + miniTipo, texto.toString());
        return ok();
    }

    /** Moves the items, payments and print logs of the PEDIDO_JUNTAR orders into PEDIDO_DESTINO and removes them. */
    private static JsonArray juntarMesa(Connection bd, JsonObject json) throws Exception {
        int destino = json.get("PEDIDO_DESTINO").getAsInt();
        cabecalho(bd, destino);
        for (JsonElement origemJson : json.getAsJsonArray("PEDIDO_JUNTAR")) {
            int origem = origemJson.getAsInt();
            if (origem == destino)
                continue;
            cabecalho(bd, origem);
            for (String tabela : new String[]{"PEDIDO_ITEM", "PRE_CAIXA_ITEM", "IMPRESSAO_COZINHA_LOG"})
                executar(bd, "UPDATE " + tabela + " SET FK_PEDIDO = ? WHERE FK_PEDIDO = ?", destino, origem);
            executar(bd, "UPDATE PEDIDO SET TOTAL_PEDIDO = COALESCE(TOTAL_PEDIDO, 0) + (SELECT COALESCE(O.TOTAL_PEDIDO, 0) FROM PEDIDO O WHERE O.ID = ?),"
                    + " PESSOAS_NA_MESA = COALESCE(PESSOAS_NA_MESA, 0) + (SELECT COALESCE(O.PESSOAS_NA_MESA, 0) FROM PEDIDO O WHERE O.ID = ?)"
                    + " WHERE ID = ?", origem, origem, destino);
            executar(bd, "DELETE FROM PEDIDO WHERE ID = ?", origem);
        }
        return ok();
    }

    /** The newest build of the system (development builds only when asked); build 0 when there is none. */
    private static JsonArray atualizacao(Connection bd, int sistemaId, boolean desenvolvimento) throws SQLException {
        List<Map<String, Object>> builds = lista(bd, "SELECT BUILD, LINK FROM ATUALIZACAO WHERE SISTEMA_ID = ?"
                + " AND (? OR COALESCE(DESENVOLVIMENTO, 'N') <> 'S') ORDER BY BUILD DESC LIMIT 1", sistemaId, desenvolvimento);
        JsonArray r = ok();
        r.add(builds.isEmpty() ? 0 : ((Number) builds.get(0).get("BUILD")).intValue());
        r.add(builds.isEmpty() ? "" : (String) builds.get(0).get("LINK"));
        return r;
    }

    /** Issues the fiscal document of the order (NOTA_FISCAL), or prints the issued one again when asked. */
    private static JsonArray gerarNotaFiscal(Connection bd, int pedidoId, int modelo, boolean reimprimir) throws Exception {
        Map<String, Object> pedido = cabecalho(bd, pedidoId);
        List<Map<String, Object>> notas = lista(bd, "SELECT * FROM NOTA_FISCAL WHERE FK_PEDIDO = ?", pedidoId);
        if (!notas.isEmpty() && !reimprimir)
            throw new Exception("Pedido já possui documento fiscal!");
        if (notas.isEmpty()) {
            int numero = ((Number) lista(bd, "SELECT COALESCE(MAX(NUMERO), 0) + 1 N FROM NOTA_FISCAL WHERE MODELO_DOC_FISCAL = ?", modelo).get(0).get("N")).intValue();
            executar(bd, "INSERT INTO NOTA_FISCAL (ID, FK_PEDIDO, MODELO_DOC_FISCAL, NUMERO, DATA_EMISSAO, VALOR) VALUES (?, ?, ?, ?, CURRENT_TIMESTAMP, ?)",
                    novoId(bd, "NOTA_FISCAL"), pedidoId, modelo, numero, pedido.get("TOTAL_PEDIDO"));
            notas = lista(bd, "SELECT * FROM NOTA_FISCAL WHERE FK_PEDIDO = ?", pedidoId);
        }
        Map<String, Object> nota = notas.get(0);
        String texto = "DOCUMENTO FISCAL modelo " + nota.get("MODELO_DOC_FISCAL") + " Nro " + nota.get("NUMERO") + "\n"
                + identificacao(pedido) + "\nVALOR: " + numero(nota.get("VALOR")) + "\n";
        imprimir(bd, "CAIXA", "FISCAL", texto);
        JsonArray r = ok();
        r.add(((Number) nota.get("ID")).intValue());
        r.add(texto);
        return r;
    }

    private static Map<String, Object> cabecalho(Connection bd, int pedidoId) throws SQLException {
        List<Map<String, Object>> pedido = lista(bd, "SELECT P.*, M.NRO_MESA FROM PEDIDO P LEFT JOIN MESA M ON (M.ID = P.FK_MESA) WHERE P.ID = ?", pedidoId);
        if (pedido.isEmpty())
            throw new SQLException("Pedido " + pedidoId + " não encontrado!");
        return pedido.get(0);
    }

    private static String identificacao(Map<String, Object> pedido) {
        return "Pedido " + pedido.get("NRO_PEDIDO")
                + (pedido.get("NRO_MESA") != null ? "  Mesa " + pedido.get("NRO_MESA") : "")
                + (pedido.get("NRO_FICHA") != null ? "  Comanda " + pedido.get("NRO_FICHA") : "");
    }

    private static void imprimir(Connection bd, String impressora, String tipo, String texto) throws SQLException {
        executar(bd, "INSERT INTO IMPRESSAO (ID, IMPRESSORA, TIPO, TEXTO, DATA_HORA) VALUES (?, ?, ?, ?, CURRENT_TIMESTAMP)",
                novoId(bd, "IMPRESSAO"), impressora, tipo, texto);
        // The printer itself: with -Dservidor.impressoras=<dir> each ticket is also appended to <dir>/<printer>.txt.
        String pasta = System.getProperty("servidor.impressoras");
        if (pasta != null)
            try {
                java.nio.file.Path arquivo = java.nio.file.Paths.get(pasta, impressora.replaceAll("[^A-Za-z0-9_-]", "_") + ".txt");
                java.nio.file.Files.createDirectories(arquivo.getParent());
                java.nio.file.Files.write(arquivo, (texto + "\n").getBytes(java.nio.charset.StandardCharsets.UTF_8),
                        java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
            } catch (java.io.IOException e) {
                throw new SQLException("Impressora " + impressora + ": " + e.getMessage(), e);
            }
    }

    private static String numero(Object valor) {
        return (valor == null) ? "" : new BigDecimal(valor.toString()).stripTrailingZeros().toPlainString();
    }

    private static int novoId(Connection bd, String tabela) throws SQLException {
        return ((Number) lista(bd, "SELECT COALESCE(MAX(ID), 0) + 1 N FROM " + tabela).get(0).get("N")).intValue();
    }

    /** An upper-case SQL identifier; anything else is refused. */
    private static String nome(String identificador) throws SQLException {
        String n = identificador.trim().toUpperCase();
        if (!n.matches("[A-Z_][A-Z0-9_]*"))
            throw new SQLException("Nome inválido: " + identificador);
        return n;
    }

    private static Map<String, Integer> colunas(Connection bd, String tabela) throws SQLException {
        Map<String, Integer> colunas = new HashMap<>();
        DatabaseMetaData md = bd.getMetaData();
        try (ResultSet rs = md.getColumns(null, "PUBLIC", tabela, null)) {
            while (rs.next())
                colunas.put(rs.getString("COLUMN_NAME"), rs.getInt("DATA_TYPE"));
        }
        return colunas;
    }

    private static String tipoColuna(JsonElement valor) {
        if (valor.isJsonPrimitive() && valor.getAsJsonPrimitive().isNumber())
            return valor.getAsString().matches("-?\\d+") ? "BIGINT" : "DOUBLE PRECISION";
        return "VARCHAR";
    }

    /** A JSON value for a column; numbers sent to date columns are epoch milliseconds. */
    private static Object valor(JsonElement e, Integer tipoSql) {
        if (e == null || e.isJsonNull())
            return null;
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean())
            return p.getAsBoolean();
        if (p.isNumber() && tipoSql != null && (tipoSql == Types.TIMESTAMP || tipoSql == Types.DATE))
            return new Timestamp(p.getAsLong());
        return p.isNumber() ? new BigDecimal(p.getAsString()) : p.getAsString();
    }

    private static String texto(JsonElement e) {
        return (e == null || e.isJsonNull()) ? null : e.getAsString();
    }

    static void executar(Connection bd, String sql, Object... parametros) throws SQLException {
        try (PreparedStatement ps = bd.prepareStatement(sql)) {
            for (int i = 0; i < parametros.length; i++)
                ps.setObject(i + 1, parametros[i]);
            ps.execute();
        }
    }

    static List<Map<String, Object>> lista(Connection bd, String sql, Object... parametros) throws SQLException {
        try (PreparedStatement ps = bd.prepareStatement(sql)) {
            for (int i = 0; i < parametros.length; i++)
                ps.setObject(i + 1, parametros[i]);
            try (ResultSet rs = ps.executeQuery()) {
                return linhas(rs);
            }
        }
    }

    private static List<Map<String, Object>> linhas(ResultSet rs) throws SQLException {
        List<Map<String, Object>> linhas = new ArrayList<>();
        ResultSetMetaData md = rs.getMetaData();
        while (rs.next()) {
            Map<String, Object> linha = new LinkedHashMap<>();
            for (int i = 1; i <= md.getColumnCount(); i++)
                linha.put(md.getColumnLabel(i).toUpperCase(), rs.getObject(i));
            linhas.add(linha);
        }
        return linhas;
    }

    /** Rows as JSON: dates as "yyyy-MM-dd HH:mm:ss" (or "yyyy-MM-dd"), numbers as numbers. */
    private static JsonArray json(List<Map<String, Object>> linhas) {
        JsonArray array = new JsonArray();
        for (Map<String, Object> linha : linhas)
            array.add(json(linha));
        return array;
    }

    private static JsonObject json(Map<String, Object> linha) {
        JsonObject objeto = new JsonObject();
        for (Map.Entry<String, Object> campo : linha.entrySet()) {
            Object v = campo.getValue();
            if (v == null)
                objeto.add(campo.getKey(), JsonNull.INSTANCE);
            else if (v instanceof Number)
                objeto.addProperty(campo.getKey(), (Number) v);
            else if (v instanceof Boolean)
                objeto.addProperty(campo.getKey(), (Boolean) v);
            else if (v instanceof java.sql.Date)
                objeto.addProperty(campo.getKey(), new SimpleDateFormat("yyyy-MM-dd").format(v));
            else if (v instanceof java.util.Date)
                objeto.addProperty(campo.getKey(), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(v));
            else
                objeto.addProperty(campo.getKey(), v.toString());
        }
        return objeto;
    }

    private static JsonArray ok() {
        JsonArray r = new JsonArray();
        r.add(true);
        r.add("");
        return r;
    }

    private static JsonArray ok(JsonArray resultado) {
        JsonArray r = ok();
        r.add(resultado);
        return r;
    }
}

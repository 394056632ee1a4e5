// Stand-in for the back-office (DataSnap) server the app replicates with, which is not part of this code base.
package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * A small real server on the loopback address: an HTTP endpoint speaking the protocol of
 * {@code com.embarcadero.javaandroid.DSProxy} over an in-memory H2 database that runs the SQL the app sends.
 * Started in-process by tests ({@link #start(int)}/{@link #stop()}) or from the command line ({@link #main}).
 * Prints (kitchen, bill, fiscal) go to the table IMPRESSAO, read with {@link #getImpressoes()}.
 * It also serves the token/import API ({@link ApiServidor}) under /api/.
 */
public class Servidor {
    static final String CAMINHO = "/datasnap/rest/TfOtr_ServerMethodsUnit/";
    /** GET ARQUIVOS + name serves the CONTEUDO of that NOME in table ARQUIVO (e.g. the packages ATUALIZACAO.LINK points to). */
    public static final String ARQUIVOS = "/arquivos/";
    /**
     * GET CEP + 8 digits + "/json/" answers the postal-code lookup (melbeTec.geral.WebServiceCEP, whose URL preference
     * is then http://host:port/cep/{cep}/json/) from table CEP: {"cep","tipo_logradouro","logradouro","bairro",
     * "cidade","uf"}, or {"erro":true} when the code is not there.
     */
    public static final String CEP = "/cep/";

    private static HttpServer http;
    private static Connection bd;
    private static int bancos;

    /** Starts on 127.0.0.1:porta (0 = any free port) with a fresh database built by servidor/seed.sql. */
    public static synchronized void start(int porta) throws Exception {
        stop();
        Driver driver = (Driver) Class.forName("org.h2.Driver").getDeclaredConstructor().newInstance();
        bd = driver.connect("jdbc:h2:mem:servidor" + (++bancos) + ";DB_CLOSE_DELAY=-1", new Properties());
        seed("classpath:servidor/seed.sql");
        seed("classpath:servidor/api.sql");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
        http.createContext(CAMINHO, Servidor::atender);
        http.createContext(ApiServidor.CAMINHO, ApiServidor::atender);
        http.createContext(ARQUIVOS, Servidor::arquivo);
        http.createContext(CEP, Servidor::cep);
        http.start();
    }

    /** Lifetime in seconds of the API's JWTs handed out from now on (3600 by default). */
    public static void setValidadeToken(long segundos) {
        ApiServidor.validadeSegundos = segundos;
    }

    public static synchronized int getPort() {
        return http.getAddress().getPort();
    }

    public static synchronized void stop() throws SQLException {
        if (http != null)
            http.stop(0);
        http = null;
        if (bd != null)
            try (Statement s = bd.createStatement()) {
                s.execute("SHUTDOWN");
            }
        bd = null;
    }

    /** Runs a SQL script: "classpath:path/in/resources.sql" or a file path. */
    public static synchronized void seed(String script) throws SQLException {
        try (Statement s = bd.createStatement()) {
            s.execute("RUNSCRIPT FROM '" + script.replace("'", "''") + "'");
        }
    }

    /** Runs one statement with ? parameters. */
    public static synchronized void executar(String sql, Object... parametros) throws SQLException {
        MetodosServidor.executar(bd, sql, parametros);
    }

    /** The rows of a query with ? parameters, keyed by upper-case column label. */
    public static synchronized List<Map<String, Object>> consultar(String sql, Object... parametros) throws SQLException {
        return MetodosServidor.lista(bd, sql, parametros);
    }

    /** The texts printed so far, oldest first. */
    public static synchronized List<String> getImpressoes() throws SQLException {
        List<String> textos = new java.util.ArrayList<>();
        for (Map<String, Object> linha : consultar("SELECT TEXTO FROM IMPRESSAO ORDER BY ID"))
            textos.add((String) linha.get("TEXTO"));
        return textos;
    }

    /** POST CAMINHO + method, body = JSON array of arguments; answers {"result":[returnValue, pErros, out...]}. */
    private static void atender(HttpExchange troca) {
        JsonObject resposta = new JsonObject();
        try {
            String metodo = troca.getRequestURI().getPath().substring(CAMINHO.length());
            JsonArray parametros = JsonParser.parseReader(new InputStreamReader(troca.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonArray();
            synchronized (Servidor.class) {
                try {
                    bd.setAutoCommit(false);
                    resposta.add("result", MetodosServidor.chamar(bd, metodo, parametros));
                    bd.commit();
                } catch (Exception e) {
                    bd.rollback();
                    JsonArray erro = new JsonArray();
                    erro.add(false);
                    erro.add(e.getMessage() == null ? e.toString() : e.getMessage());
                    resposta.add("result", erro);
                } finally {
                    bd.setAutoCommit(true);
                }
            }
        } catch (Exception e) {
            resposta.addProperty("error", String.valueOf(e.getMessage()));
        }
        try {
            byte[] corpo = resposta.toString().getBytes(StandardCharsets.UTF_8);
            troca.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            troca.sendResponseHeaders(resposta.has("result") ? 200 : 400, corpo.length);
            try (OutputStream out = troca.getResponseBody()) {
                out.write(corpo);
            }
        } catch (Exception e) {
            troca.close();
        }
    }

    private static void arquivo(HttpExchange troca) {
        try {
            List<Map<String, Object>> linhas = consultar("SELECT CONTEUDO FROM ARQUIVO WHERE NOME = ?",
                    troca.getRequestURI().getPath().substring(ARQUIVOS.length()));
            byte[] corpo = linhas.isEmpty() ? new byte[0] : (byte[]) linhas.get(0).get("CONTEUDO");
            troca.sendResponseHeaders(linhas.isEmpty() ? 404 : 200, linhas.isEmpty() ? -1 : corpo.length);
            try (OutputStream out = troca.getResponseBody()) {
                out.write(corpo);
            }
        } catch (Exception e) {
            troca.close();
        }
    }

    private static void cep(HttpExchange troca) {
        try {
            String cep = troca.getRequestURI().getPath().substring(CEP.length()).replaceAll("/.*", "");
            List<Map<String, Object>> linhas = consultar("SELECT CEP, TIPO_LOGRADOURO, LOGRADOURO, BAIRRO, CIDADE, UF FROM CEP WHERE CEP = ?", cep);
            JsonObject resposta = new JsonObject();
            if (linhas.isEmpty())
                resposta.addProperty("erro", true);
            else
                for (Map.Entry<String, Object> campo : linhas.get(0).entrySet())
                    resposta.addProperty(campo.getKey().toLowerCase(), (String) campo.getValue());
            byte[] corpo = resposta.toString().getBytes(StandardCharsets.UTF_8);
            troca.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            troca.sendResponseHeaders(200, corpo.length);
            try (OutputStream out = troca.getResponseBody()) {
                out.write(corpo);
            }
        } catch (Exception e) {
            troca.close();
        }
    }

    /**
     * Usage: Servidor [port (default 8080)] [extra seed script...], e.g. Servidor 8080 classpath:servidor/restaurante.sql.
     * Tickets are also written to impressoras/&lt;printer&gt;.txt (-Dservidor.impressoras=dir to change).
     */
    public static void main(String[] args) throws Exception {
        if (System.getProperty("servidor.impressoras") == null)
            System.setProperty("servidor.impressoras", "impressoras");
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        for (int i = 1; i < args.length; i++)
            seed(args[i]);
        System.out.println("Servidor em 127.0.0.1:" + getPort() + CAMINHO + "  API: http://127.0.0.1:" + getPort() + ApiServidor.CAMINHO);
    }
}

// Stand-in for the cloud token/import API (melbeTec.replicador.api), served by the back-office server stand-in.
package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The API under {@link #CAMINHO}: POST login {token} gives a JWT for a token of TOKEN_MOBILE (else 401 {"erros"});
 * with "Authorization: bearer JWT": POST token-config (this server as the local replication server),
 * GET change-tablet-data and GET tables/{TABLE}?take=&skip= (rows of the server table by ID, upper-case columns;
 * a table the server lacks has no rows). An expired JWT answers 500 "TOKEN HAS EXPIRED".
 */
final class ApiServidor {
    static final String CAMINHO = "/api/";
    /** Lifetime of the JWTs handed out. */
    static long validadeSegundos = 3600;
    private static final byte[] CHAVE = Long.toString(System.nanoTime()).getBytes(StandardCharsets.UTF_8);

    private ApiServidor() {
    }

    static void atender(HttpExchange troca) {
        int codigo = 200;
        String corpo;
        try {
            String rota = troca.getRequestURI().getPath().substring(CAMINHO.length());
            JsonObject pedido = "POST".equals(troca.getRequestMethod())
                    ? JsonParser.parseReader(new InputStreamReader(troca.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject() : null;
            if (rota.equals("login")) {
                String token = pedido.get("token").getAsString();
                if (Servidor.consultar("SELECT TOKEN FROM TOKEN_MOBILE WHERE UPPER(TOKEN) = UPPER(?)", token).isEmpty()) {
                    codigo = 401;
                    corpo = erro("Token não encontrado ou inativo!");
                } else {
                    JsonObject r = new JsonObject();
                    r.addProperty("access_token", jwt(token));
                    corpo = r.toString();
                }
            } else {
                String token = validar(troca.getRequestHeaders().getFirst("Authorization"));
                if (token == null) {
                    codigo = 500;
                    corpo = erro("TOKEN HAS EXPIRED");
                } else if (rota.equals("token-config")) {
                    Map<String, Object> cfg = Servidor.consultar("SELECT * FROM TOKEN_MOBILE WHERE UPPER(TOKEN) = UPPER(?)", token).get(0);
                    JsonObject r = new JsonObject();
                    r.addProperty("servidorIplocal", "127.0.0.1");
                    r.addProperty("servidorPortalocal", Servidor.getPort());
                    r.addProperty("servidorPreferencial", (Number) cfg.get("SERVIDOR_PREFERENCIAL"));
                    r.addProperty("servidorIdCliente", (String) cfg.get("SERVIDOR_ID_CLIENTE"));
                    r.addProperty("usaConfigServidor", (String) cfg.get("USA_CONFIG_SERVIDOR"));
                    r.addProperty("servidorUsaAutLocal", "N");
                    corpo = r.toString();
                } else if (rota.equals("change-tablet-data")) {
                    corpo = valores(Servidor.consultar("SELECT BASE_ORIGEM CHANGE_TABLET_BASE_ORIGEM, MAX(ID) CHANGE_TABLET_ID"
                            + " FROM CHANGE_TABLET GROUP BY BASE_ORIGEM ORDER BY BASE_ORIGEM"));
                } else if (rota.startsWith("tables/")) {
                    String tabela = rota.substring(7).toUpperCase();
                    Map<String, String> q = consulta(troca.getRequestURI().getRawQuery());
                    corpo = Servidor.consultar("SELECT 1 FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC' AND TABLE_NAME = ?", tabela).isEmpty()
                            ? valores(List.of())
                            : valores(Servidor.consultar("SELECT * FROM \"" + tabela + "\" ORDER BY ID LIMIT ? OFFSET ?",
                            Integer.parseInt(q.get("take")), Integer.parseInt(q.get("skip"))));
                } else {
                    codigo = 404;
                    corpo = erro("Rota desconhecida: " + rota);
                }
            }
        } catch (Exception e) {
            codigo = 500;
            corpo = erro(String.valueOf(e.getMessage()));
        }
        try {
            byte[] bytes = corpo.getBytes(StandardCharsets.UTF_8);
            troca.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            troca.sendResponseHeaders(codigo, bytes.length);
            try (OutputStream out = troca.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            troca.close();
        }
    }

    private static String erro(String texto) {
        JsonObject r = new JsonObject();
        r.addProperty("erros", texto);
        return r.toString();
    }

    private static String valores(List<Map<String, Object>> linhas) {
        JsonObject r = new JsonObject();
        JsonArray array = new JsonArray();
        for (Map<String, Object> linha : linhas) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, Object> campo : linha.entrySet()) {
                Object v = campo.getValue();
                if (v instanceof Number)
                    o.addProperty(campo.getKey(), (Number) v);
                else
                    o.addProperty(campo.getKey(), v == null ? null : v.toString());
            }
            array.add(o);
        }
        r.add("values", array);
        return r.toString();
    }

    private static Map<String, String> consulta(String query) {
        Map<String, String> q = new HashMap<>();
        if (query != null)
            for (String par : query.split("&")) {
                String[] kv = par.split("=", 2);
                q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        return q;
    }

    /** HS256 JWT whose payload has the token ("sub") and the expiry ("exp", epoch seconds). */
    private static String jwt(String token) throws Exception {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        JsonObject carga = new JsonObject();
        carga.addProperty("sub", token);
        carga.addProperty("exp", System.currentTimeMillis() / 1000 + validadeSegundos);
        String corpo = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(carga.toString().getBytes(StandardCharsets.UTF_8));
        return corpo + "." + b64.encodeToString(assinar(corpo));
    }

    /** The token of a valid "bearer JWT" header; null when it is missing, forged or expired. */
    private static String validar(String autorizacao) throws Exception {
        if (autorizacao == null || !autorizacao.toLowerCase().startsWith("bearer "))
            return null;
        String[] partes = autorizacao.substring(7).trim().split("\\.");
        if (partes.length != 3 || !partes[2].equals(Base64.getUrlEncoder().withoutPadding().encodeToString(assinar(partes[0] + "." + partes[1]))))
            return null;
        JsonObject carga = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(partes[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        return carga.get("exp").getAsLong() > System.currentTimeMillis() / 1000 ? carga.get("sub").getAsString() : null;
    }

    private static byte[] assinar(String texto) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(CHAVE, "HmacSHA256"));
        return mac.doFinal(texto.getBytes(StandardCharsets.UTF_8));
    }
}

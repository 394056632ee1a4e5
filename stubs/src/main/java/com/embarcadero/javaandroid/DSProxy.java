// Stand-in for the DataSnap Java/Android REST client (com.embarcadero.javaandroid), which no registry serves.
package com.embarcadero.javaandroid;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Client proxy of the back-office server methods. Each call is an HTTP POST to
 * {@code http://host:port/datasnap/rest/TfOtr_ServerMethodsUnit/<method>} whose body is the JSON array of the
 * arguments; the answer is {@code {"result":[returnValue, pErros, out parameters...]}}.
 */
public class DSProxy {

    public static class TfOtr_ServerMethodsUnit {
        private final String mUrl;

        public TfOtr_ServerMethodsUnit(String host, int porta) {
            mUrl = "http://" + host + ":" + porta + "/datasnap/rest/TfOtr_ServerMethodsUnit/";
        }

        /** Common part of every answer: false means a server-side error, described in pErros. */
        public static class Returns {
            public boolean returnValue;
            public String pErros;
        }

        public static class GetRegistrosReturns extends Returns {
            public TJSONArray pResult;
        }

        public static class ReplicarRegistroReturns extends Returns {
            public Integer pIDNew;
            public TJSONObject pResult;
        }

        public static class ExcluirRegistroReturns extends Returns {
        }

        public static class ImprimirCozinhaReturns extends Returns {
        }

        public static class ImprimirReturns extends Returns {
        }

        public static class JuntarMesaReturns extends Returns {
        }

        public static class AtualizacaoAutomaticaReturns extends Returns {
            public int pBuildUltima;
            public String pLink;
        }

        public static class GerarNotaFiscalReturns extends Returns {
            public int pIdNota;
            public String pNota;
        }

        /** True when the server answers. */
        public boolean Conectado() throws Exception {
            return chamar("Conectado").get(0).getAsBoolean();
        }

        /** Runs one SQL statement; pResult holds one object per row. */
        public GetRegistrosReturns GetRegistros(String pSQL) throws Exception {
            return registros(new GetRegistrosReturns(), chamar("GetRegistros", pSQL));
        }

        /** The rows of a table whose key field equals the value (the server binds the value as a parameter). */
        public GetRegistrosReturns GetRegistrosTabela(String pTabela, String pCampoChave, String pValorChave) throws Exception {
            return registros(new GetRegistrosReturns(), chamar("GetRegistrosTabela", pTabela, pCampoChave, pValorChave));
        }

        /** Stores one record (key "ID"; null or negative means a new one); answers its server id and stored row. */
        public ReplicarRegistroReturns ReplicarRegistro(String pTabela, TJSONObject pRegistro) throws Exception {
            JsonArray r = chamar("ReplicarRegistro", pTabela, pRegistro);
            ReplicarRegistroReturns ret = ler(new ReplicarRegistroReturns(), r);
            if (ret.returnValue) {
                ret.pIDNew = r.get(2).getAsInt();
                ret.pResult = new TJSONObject(r.get(3).getAsJsonObject());
            }
            return ret;
        }

        public ExcluirRegistroReturns ExcluirRegistro(String pTabela, Integer pID) throws Exception {
            return ler(new ExcluirRegistroReturns(), chamar("ExcluirRegistro", pTabela, pID));
        }

        /** Prints the order's items not yet printed, or only the given item (a cancellation) when it is not 0. */
        public ImprimirCozinhaReturns ImprimirCozinha(Integer pPedidoID, Integer pPedidoItemID) throws Exception {
            return ler(new ImprimirCozinhaReturns(), chamar("ImprimirCozinha", pPedidoID, pPedidoItemID));
        }

        public ImprimirReturns Imprimir(Integer pPedidoID, String pImpressora, int pImpressaoMiniTipo) throws Exception {
            return ler(new ImprimirReturns(), chamar("Imprimir", pPedidoID, pImpressora, pImpressaoMiniTipo));
        }

        /** Keys USUARIO_ID, PEDIDO_DESTINO and PEDIDO_JUNTAR (array of order ids merged into the destination). */
        public JuntarMesaReturns JuntarMesa(TJSONObject pJson) throws Exception {
            return ler(new JuntarMesaReturns(), chamar("JuntarMesa", pJson));
        }

        public AtualizacaoAutomaticaReturns AtualizacaoAutomatica(int pSistemaID, boolean pVersaoDesenvolvimento) throws Exception {
            JsonArray r = chamar("AtualizacaoAutomatica", pSistemaID, pVersaoDesenvolvimento);
            AtualizacaoAutomaticaReturns ret = ler(new AtualizacaoAutomaticaReturns(), r);
            if (ret.returnValue) {
                ret.pBuildUltima = r.get(2).getAsInt();
                ret.pLink = texto(r.get(3));
            }
            return ret;
        }

        /** Issues (or, with pReimprimir, prints again) the fiscal document of the order; pModelo is the model ordinal. */
        public GerarNotaFiscalReturns GerarNotaFiscal(Integer pPedidoID, int pModelo, boolean pReimprimir) throws Exception {
            JsonArray r = chamar("GerarNotaFiscal", pPedidoID, pModelo, pReimprimir);
            GerarNotaFiscalReturns ret = ler(new GerarNotaFiscalReturns(), r);
            if (ret.returnValue) {
                ret.pIdNota = r.get(2).getAsInt();
                ret.pNota = texto(r.get(3));
            }
            return ret;
        }

        private static GetRegistrosReturns registros(GetRegistrosReturns ret, JsonArray r) {
            ler(ret, r);
            ret.pResult = (ret.returnValue) ? new TJSONArray(r.get(2).getAsJsonArray()) : new TJSONArray();
            return ret;
        }

        private static <T extends Returns> T ler(T ret, JsonArray r) {
            ret.returnValue = r.get(0).getAsBoolean();
            ret.pErros = (r.size() > 1) ? texto(r.get(1)) : "";
            return ret;
        }

        private static String texto(JsonElement e) {
            return (e == null || e.isJsonNull()) ? null : e.getAsString();
        }

        private JsonArray chamar(String metodo, Object... parametros) throws Exception {
            JsonArray corpo = new JsonArray();
            for (Object p : parametros)
                corpo.add(TJSONValue.paraJson(p));

            HttpURLConnection con = (HttpURLConnection) new URL(mUrl + metodo).openConnection();
            try {
                con.setConnectTimeout(5000);
                con.setReadTimeout(60000);
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                try (OutputStream out = con.getOutputStream()) {
                    out.write(corpo.toString().getBytes(StandardCharsets.UTF_8));
                }
                int codigo = con.getResponseCode();
                try (InputStream in = (codigo < 400) ? con.getInputStream() : con.getErrorStream()) {
                    if (in == null)
                        throw new Exception("Servidor respondeu HTTP " + codigo);
                    JsonObject resposta = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    if (!resposta.has("result"))
                        throw new Exception(resposta.has("error") ? resposta.get("error").getAsString() : "Servidor respondeu HTTP " + codigo);
                    return resposta.getAsJsonArray("result");
                }
            } finally {
                con.disconnect();
            }
        }
    }
}

/*
 * Looks up an address by postal code over HTTP and delivers it asynchronously. A screen calls
 * executeCEP on the shared instance, and a background thread runs consultar. consultar builds the
 * request URL from the preference or the default, checks the HTTP status, reads the body with ler
 * and turns the JSON into a CepRetorno. The outcome is then posted back to the UI thread as either
 * onGetEndereco or onError. The instance holds no state of its own, so concurrent lookups share
 * nothing but the preference.
 */
package melbeTec.geral;

import android.app.Activity;

import futura.android.util.br.FuncoesUteis;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Consulta de endereço por CEP num serviço web que responde JSON.
 * <p>
 * O endereço do serviço é a preferência {@link #PREF_URL}; "{cep}" no texto é trocado pelos
 * dígitos do CEP. A resposta é um objeto com as chaves "cep", "tipo_logradouro", "logradouro",
 * "bairro", "cidade" (ou "localidade"), "uf"; "erro" verdadeiro indica CEP não encontrado.
 */
public class WebServiceCEP {

    public static final String PREF_URL = "webservice_cep_url";
    public static final String URL_PADRAO = "https://viacep.com.br/ws/{cep}/json/";
    /**
     * Milliseconds, applied separately to connecting and to each read, so a slow response can take
     * longer than 15 s in total.
     */
    private static final int TIMEOUT = 15000;

    private static WebServiceCEP sInstance;

    public interface ServiceCEPListener {
        void onError(String erro);

        void onGetEndereco(CepRetorno cepRetorno);
    }

    /**
     * Endereço devolvido pelo serviço. getLogradouro e getTipo dão o tipo do logradouro (ex.:
     * "Rua"); getEndereco dá o nome do logradouro.
     */
    public static class CepRetorno {
        private final String mCep;
        private final String mTipoLogradouro;
        private final String mLogradouro;
        private final String mBairro;
        private final String mCidade;
        private final String mUF;

        CepRetorno(JSONObject json) {
            // Punctuation is stripped: "01001-000" becomes "01001000".
            mCep = json.optString("cep", "").replaceAll("\\D", "");
            mTipoLogradouro = json.optString("tipo_logradouro", "");
            mLogradouro = json.optString("logradouro", "");
            mBairro = json.optString("bairro", "");
            // cidade is used when present; otherwise localidade, and otherwise an empty string.
            mCidade = json.optString("cidade", json.optString("localidade", ""));
            // The state is upper-cased, so "sp" is kept as "SP".
            mUF = json.optString("uf", "").toUpperCase();
        }

        public String getCEP() {
            return mCep;
        }

        public String getLogradouro() {
            return mTipoLogradouro;
        }

        public String getTipo() {
            return mTipoLogradouro;
        }

        public String getEndereco() {
            return mLogradouro;
        }

        public String getBairro() {
            return mBairro;
        }

        public String getCidade() {
            return mCidade;
        }

        public String getUF() {
            return mUF;
        }
    }

    /**
     * synchronized, so two first calls at the same time still create a single instance.
     */
    public static synchronized WebServiceCEP getInstance() {
        if (sInstance == null)
            sInstance = new WebServiceCEP();
        return sInstance;
    }

    /**
     * Consulta o CEP numa thread própria; a resposta chega ao listener na thread da tela.
     */
    public void executeCEP(final Activity activity, final String cepSomenteNumeros, final ServiceCEPListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String erro = null;
                CepRetorno retorno = null;
                try {
                    // consultar returns a non-null result or throws, and a non-null retorno
                    // decides the branch below.
                    retorno = consultar(cepSomenteNumeros);
                } catch (Exception e) {
                    erro = FuncoesUteis.getExceptionMessage(e);
                }
                // Copied into final locals because the UI-thread Runnable can capture only
                // effectively final variables.
                final String erroFinal = erro;
                final CepRetorno retornoFinal = retorno;
                // The callbacks run on the activity's UI thread, never on this worker thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (retornoFinal != null)
                            listener.onGetEndereco(retornoFinal);
                        else
                            listener.onError(erroFinal);
                    }
                });
            }
        }).start();
    }

    CepRetorno consultar(String cep) throws Exception {
        // Only the length is checked: "01001-000" has 9 characters and is refused, so the caller
        // passes digits only.
        if (cep == null || cep.length() != 8)
            throw new Exception("CEP inválido! Informe os 8 dígitos do CEP.");

        String url = FuncoesUteis.getStringSharedpreferences(PREF_URL);
        // A blank preference falls back to URL_PADRAO; surrounding spaces are trimmed in either
        // case.
        if (url.trim().equals(""))
            url = URL_PADRAO;

        // Every "{cep}" is replaced; a configured address without the placeholder sends no CEP.
        HttpURLConnection conexao = (HttpURLConnection) new URL(url.trim().replace("{cep}", cep)).openConnection();
        try {
            conexao.setConnectTimeout(TIMEOUT);
            conexao.setReadTimeout(TIMEOUT);
            conexao.setRequestProperty("Accept", "application/json");
            int status = conexao.getResponseCode();
            // Any status other than 200 fails, for example with "Falha na consulta do CEP (HTTP
            // 404)."
            if (status != HttpURLConnection.HTTP_OK)
                throw new Exception("Falha na consulta do CEP (HTTP " + status + ").");

            JSONObject json = new JSONObject(ler(conexao.getInputStream()));
            // A missing or empty uf is also treated as not found, which covers answers that lack
            // the erro flag.
            if (json.optBoolean("erro", false) || json.optString("uf", "").equals(""))
                throw new Exception("CEP " + cep + " não encontrado!");
            return new CepRetorno(json);
        } finally {
            // Runs on every path, including the exceptions above.
            conexao.disconnect();
        }
    }

    /**
     * Reads everything into memory in 4 KB chunks and decodes once at the end, so a multi-byte
     * UTF-8 character split across two chunks still decodes correctly; the stream is closed even
     * when reading fails.
     */
    private static String ler(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream saida = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int lidos;
            while ((lidos = in.read(buffer)) != -1)
                saida.write(buffer, 0, lidos);
            return saida.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}

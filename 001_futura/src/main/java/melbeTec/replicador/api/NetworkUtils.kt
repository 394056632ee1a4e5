package melbeTec.replicador.api

import futura.android.util.br.FuncoesUteis
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit client of the token/import API. The base URL is a setting: the shared preference
 * [API_URL_PREFS] (for example "https://host:port/api/"). The client is rebuilt when it changes.
 * Gson reads untyped JSON objects as LinkedTreeMap and numbers as Double, which the importer expects.
 */
object NetworkUtils {
    const val API_URL_PREFS = "api_url_prefs"

    private var url: String? = null
    private var retrofit: Retrofit? = null

    val retrofitInstance: Retrofit
        /**
         * Synchronized so that reading the setting, comparing it with url and rebuilding retrofit
         * happen together when several threads ask at once.
         */
        @Synchronized get() {
            var base = FuncoesUteis.getStringSharedpreferences(API_URL_PREFS).trim()
            require(base.isNotEmpty()) { "Endereço da API não configurado ($API_URL_PREFS)" }
            // Retrofit rejects a base URL without a trailing "/". Adding it here also makes
            // "…/api" and "…/api/" count as the same cached address.
            if (!base.endsWith("/")) base += "/"
            val atual = retrofit
            // The built client is reused until the preference changes.
            if (atual != null && base == url) return atual
            val novo = Retrofit.Builder()
                .baseUrl(base)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            retrofit = novo
            url = base
            return novo
        }
}

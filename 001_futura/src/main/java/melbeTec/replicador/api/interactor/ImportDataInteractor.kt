/*
 * Downloads the data of an initial load from a REST service into the local database for a given
 * token, and reports progress and errors through LiveData. getDataByToken logs in with an enqueued
 * Retrofit call. A successful login stores a bearer header and starts an IO coroutine. That
 * coroutine loads replication positions, then token configuration parameters, then each table in
 * pages. Each phase retries up to three times through the shared failedAttempts counter, which
 * each phase resets; a phase that reaches the limit posts a restart message and blocks the later
 * phases. After the loop, replication positions are written, and the done flag is set only if the
 * counter ended below the limit.
 */
package melbeTec.replicador.api.interactor

import android.content.ContentValues
import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.internal.LinkedTreeMap
import futura.android.application.br.ApplicationContext
import futura.android.application.br.MobileApp
import futura.android.basedados.br.BaseDados
import futura.android.basedados.br.exception.FuturaException
import futura.android.geral.Tipos
import futura.android.replicador.br.controle.ReplicadorConfig
import futura.android.util.br.FuncoesUteis
import melbeTec.bd.cadastro.ParametrosDB
import melbeTec.model.geral.Parametros
import melbeTec.replicador.api.NetworkUtils
import melbeTec.replicador.api.entities.LoginEntity
import melbeTec.replicador.api.entities.TableValuesEntity
import melbeTec.replicador.api.entities.TokenConfigEntity
import melbeTec.replicador.api.services.ChangeTabletDataService
import melbeTec.replicador.api.services.LoginService
import melbeTec.replicador.api.services.TableValuesService
import melbeTec.replicador.api.services.TokenConfigService
import melbeTec.replicador.api.services.TokenData
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

/**
 * One instance per process, so the counters, cached field lists and auth header carry over between
 * imports; each table starts at offset 0. Creation is serialized on the companion object.
 */
class ImportDataInteractor private constructor() {

    /**
     * Shared-preferences key set to false when an import starts, and set to true only after an
     * import whose last phase stayed under the attempt limit.
     */
    val IMPORTDATA_SHAREDPREF_DONE = "importdata_sharedpref_done"

    /**
     * Maps the table names from the import list to the Portuguese labels shown in progress
     * messages; the two module tables share one label.
     */
    private val tablesNamesMap = mapOf(
        "LAYOUT" to "layouts"
        ,"LAYOUT_ORDEM" to "ordem dos layouts"
        ,"LAYOUT_ITEM" to "itens dos layouts"
        ,"REGIAO" to "regiões"
        ,"TABELA_PRECO" to "tabelas de preço"
        ,"UF_MUNICIPIO_IBGE" to "municípios"
        ,"PAISES" to "países"
        ,"FATURA_PRAZO" to "fatura prazo"
        ,"CADASTRO" to "clientes, empresas e fornecedores"
        ,"CADASTRO_ENDERECO" to "endereços"
        ,"SYS_USUARIO" to "usuários"
        ,"SYS_MODULO" to "permissões"
        ,"SYS_USUARIO_MODULO" to "permissões"
        ,"TIPO_PEDIDO" to "tipos de pedido"
        ,"PRODUTO_TAMANHO" to "cadastro de tamanho"
        ,"PRODUTO_COR" to "cores"
        ,"PRODUTO_ESPECIFICACAO" to "especificações dos produtos"
        ,"PRODUTO_UNIDADE" to "unidades"
        ,"PRODUTO_MARCA" to "marcas"
        ,"PRODUTO_GRUPO" to "grupos"
        ,"PRODUTO_SUBGRUPO" to "subgrupos"
        ,"PRODUTO" to "produtos"
        ,"PRODUTO_CODIGO_BARRA" to "códigos de barra"
        ,"PRODUTO_PRECO" to "preços"
        ,"CADASTRO_NEGATIVACAO" to "negativação de clientes"
        ,"PEDIDO_PROMOCAO" to "promoções"
        ,"PEDIDO_DESCONTO" to "descontos"
        ,"TIPO_PAGAMENTO" to "tipos de pagamento"
        ,"CONFIGURACAO_MOBILE" to "configurações do Futura Mobile"
        ,"CADASTRO_GRUPO_VENDA" to "grupos de venda"
        ,"CADASTRO_GRUPO_VENDA_ITEM" to "itens dos grupos de venda"
        ,"PRODUTO_GRADE" to "grade de produtos"
        ,"PRODUTO_GRADE_ITEM" to "itens das grades de produtos"
        ,"PRODUTO_CODIGO_CAIXA" to "códigos de caixa"
        ,"PRODUTO_CONVERSAO" to "conversão de produtos"
        ,"SYS_CONTROLE_ENTREGA_TIPO" to "tipos de controle de entrega"
        ,"PRODUTO_ESTOQUE" to "localização dos produtos"
        ,"PRODUTO_KIT" to "kits de produtos"
        ,"PRODUTO_KIT_ITEM" to "itens dos kits de produtos"
        ,"PRODUTO_CTL_EST" to "estoque unificado"
        ,"PRODUTO_CTL_EST_ITEM" to "itens do estoque unificado"
        ,"PEDIDO_DESCONTO_ITEM" to "descontos automáticos"
        ,"PRODUTO_IMAGEM" to "imagens dos produtos"
    )

    // region Gets

    private val _currentTable = MutableLiveData<String>()
    /**
     * postValue is used for these streams because most writes come from the IO coroutine rather
     * than the main thread.
     */
    val currentTable : LiveData<String>
        get() = _currentTable

    /**
     * Carries the message of a phase that failed on its last allowed attempt; no CONCLUIDO event
     * follows such a message.
     */
    private val _restartErrorMessage = MutableLiveData<String>()
    val restartErrorMessage : LiveData<String>
        get() = _restartErrorMessage

    /**
     * Errors from the first login, which happens before the coroutine starts and before any data
     * is touched.
     */
    private val _simpleErrorMessage = MutableLiveData<String>()
    val simpleErrorMessage : LiveData<String>
        get() = _simpleErrorMessage

    /**
     * Emits CONCLUIDO once the load ends without any phase reaching the attempt limit.
     */
    private val _importDataStateEvent = MutableLiveData<ImportDataState>()
    val importDataStateEvent : LiveData<ImportDataState>
        get() = _importDataStateEvent

    // endregion

    private lateinit var currentToken : String
    /**
     * Access token from the last login or renewal; header keeps it as the Authorization entry sent
     * with the later requests.
     */
    private var jwt: String = ""
    /**
     * Rows requested per page. A table of 12,000 rows is read at skips 0, 5,000 and 10,000, and a
     * fourth request at 15,000 returns no values and ends the table.
     */
    private val pageSize = 5_000
    private var currentSkip = 0
    private val maxAttempts = 3
    /**
     * Counter shared by every retry loop; each phase resets it to 0 at its start, and
     * fetchAllTables reads its final value to decide whether later phases run.
     */
    private var failedAttempts = 0

    /**
     * Column names per table, read from the local schema on the first page of that table.
     */
    private var fieldsByTable: MutableMap<String, ArrayList<String>>  = mutableMapOf()

    private val retrofitClient: Retrofit by lazy {
        NetworkUtils.retrofitInstance
    }
    private val header = mutableMapOf<String, String>()
    /**
     * Cleared when a page comes back empty, which ends the paging loop of the current table.
     */
    private var keepRunning = true
    private val cadastrosService by lazy {
        retrofitClient.create(TableValuesService::class.java)
    }
    /**
     * Ordered list of tables to import, taken from the database constants on first use.
     */
    private val tabelas by lazy {
        MobileApp.getInstance().getBaseDadosConstante().TabelasAImportar()
    }
    /**
     * Scratch objects reused for every row and page; contentValues is cleared before each row, so
     * the columns of one row never reach the next.
     */
    private val contentValues = ContentValues()
    private lateinit var fields: ArrayList<String>
    private lateinit var row: LinkedTreeMap<String, Any?>
    private lateinit var response: Response<TableValuesEntity>
    private var values : Array<Any>? = null
    private var result : Long = 0
    /**
     * Last replicated ID per origin, filled by callChangeTabletData and written to
     * controle_replicacao at the end; a repeated origin keeps the last ID read.
     */
    private val changeTabletData : MutableMap<String, String> = mutableMapOf()


    /**
     * Marks the import as not done before anything else, so an interrupted import leaves the flag
     * false. It then stores the token that every later login and request uses.
     */
    fun getDataByToken(token: String) {
        FuncoesUteis.setBooleanSharedPreferences(IMPORTDATA_SHAREDPREF_DONE, false)
        currentToken = token
        doLogin()
    }

    /**
     * Exchanges the token for an access token through an enqueued call that returns at once; the
     * rest of the import starts from the success callback.
     */
    private fun doLogin() {
        _currentTable.postValue("Conectando aos servidores")

        val service = NetworkUtils.retrofitInstance.create(LoginService::class.java)
        val loginCall = service.doLogin(TokenData(currentToken, ""))
        loginCall.enqueue(object : Callback<LoginEntity> {
            override fun onResponse(
                call: Call<LoginEntity>,
                response: Response<LoginEntity>
            ) {
                // Only a 200 with a body counts as a login; any other code falls through to the
                // error branches.
                if (response.body() != null && response.code() == 200) {
                    val body = response.body()
                    jwt = body?.access_token.toString()
                    header["Authorization"] = "bearer $jwt"
                    fetchAllTables()
                } else if (response.errorBody() != null) {
                    // The error body is expected to be JSON with an "erros" key. If it is not, the
                    // general message is shown.
                    val error = response.errorBody()?.string()?.let { runCatching { JSONObject(it).getString("erros") }.getOrNull() }
                    _simpleErrorMessage.postValue(error ?: "Não foi possível importar o token.")
                } else {
                    _simpleErrorMessage.postValue("Não foi possível importar o token.")
                }
            }

            override fun onFailure(call: Call<LoginEntity>, t: Throwable) {
                _simpleErrorMessage.postValue("Ocorreu um erro ao conectar com a api. ${t.message}")
            }
        })
    }

    /**
     * Builds the progress label; Map.getOrDefault needs Android 7.0, so older versions use a plain
     * lookup.
     */
    private fun importingMessage(table: String) : String {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return "Importando ${tablesNamesMap.getOrDefault(table, "dados")}"
        } else {
            return "Importando ${tablesNamesMap.get(table).toString()}"
        }
    }

    /**
     * Runs the whole load on an IO coroutine between inicioCargaInicial and fimCargaInicial;
     * saveChangeTabletData and fimCargaInicial run whatever the table loop did.
     */
    private fun fetchAllTables() {
        CoroutineScope(Dispatchers.IO).launch {

            BaseDados.getInstance().inicioCargaInicial()

            // Replication positions and token parameters are loaded before any table, so a failure
            // there is reported before table data is written, and stops the import.
            callChangeTabletData()

            // callChangeTabletData leaves the counter at 3 only when it gave up, so token
            // configuration loads only after the replication positions loaded.
            if (failedAttempts < maxAttempts) {
                callTokenConfig()
            }

            for (table in tabelas) {
                _currentTable.postValue(importingMessage(table))

                // newCallDataFromTable resets the counter. This check therefore stops tables only
                // after an earlier phase or table used its last attempt, and a label is still
                // posted for each skipped table.
                if (failedAttempts < maxAttempts) {
                    newCallDataFromTable(table)
                }

            }

            saveChangeTabletData()

            BaseDados.getInstance().fimCargaInicial()

            // The counter here holds the value from the last table run, or from an earlier phase
            // whose limit blocked the tables.
            if (failedAttempts < maxAttempts) {
                FuncoesUteis.setBooleanSharedPreferences(IMPORTDATA_SHAREDPREF_DONE, true)
                FuncoesUteis.setStringSharedPreferences("token_atual_prefs", currentToken)
                _importDataStateEvent.postValue(ImportDataState.CONCLUIDO)
            }


        }
    }

    /**
     * Reads the last replicated ID per origin with the auth header, in up to three tries; a
     * successful response with no values still ends the loop.
     */
    private suspend fun callChangeTabletData() {
        failedAttempts = 0
        while (failedAttempts < maxAttempts) {
            try {
                _currentTable.postValue("Buscando informações da replicação")
                val changeTabletDataService = retrofitClient.create(ChangeTabletDataService::class.java)
                val response = changeTabletDataService.getChangeTabletData(header = header)
                if (response.isSuccessful) {
                    val values = response.body()?.values
                    if (values != null && values.isNotEmpty()) {
                        for (item in values) {
                            // Gson returns each JSON object inside the list as a LinkedTreeMap, so
                            // this unchecked cast exposes its keys.
                            item as LinkedTreeMap<String, Any?>
                            val origem = item["CHANGE_TABLET_BASE_ORIGEM"].toString()
                            // Gson reads JSON numbers as Double, so an ID of 1234 arrives as
                            // 1234.0 and is stored as the string "1234".
                            val inc_ultimo = (item["CHANGE_TABLET_ID"] as Double).toInt().toString()

                            changeTabletData[origem] = inc_ultimo

                        }

                    }
                    break

                } else {
                    // The restart message is posted only on the third failure; earlier failures
                    // retry at once, with no delay.
                    failedAttempts++
                    if (failedAttempts == maxAttempts) {
                        _restartErrorMessage.postValue("Erro em callChangeTabletData; Response is not successful.")
                    }
                }
            } catch (e: Exception) {
                failedAttempts++
                if (failedAttempts == maxAttempts) {
                    _restartErrorMessage.postValue("Erro em callChangeTabletData = ${e.message}")
                }
            }

        }
    }

    /**
     * Inserts one controle_replicacao row per origin, then a row with origin TT, table name
     * FINALIZADA and tt_id -1.
     */
    @Throws(Exception::class)
    private fun saveChangeTabletData() {
        val values = ContentValues()
        for (i in changeTabletData) {
            values.clear()
            values.put("origem", i.key)
            values.put("inc_ultimo", i.value)
            result = BaseDados.getInstance().insert("controle_replicacao", values)
        }
        values.clear()
        values.put("origem", "TT")
        values.put("tt_table_name", "FINALIZADA")
        values.put("tt_id", -1)
        result = BaseDados.getInstance().insert("controle_replicacao", values)
    }

    /**
     * Retries tryTokenConfig until it returns no exception, at most three times.
     */
    private suspend fun callTokenConfig() {
        failedAttempts = 0
        while (failedAttempts < maxAttempts) {

            val callResult : Exception? = tryTokenConfig()
            if (callResult == null) {
                break
            } else {

                failedAttempts++
                if (failedAttempts == maxAttempts) {
                    _restartErrorMessage.postValue("Erro em callTokenConfig = ${callResult.message}")
                }
            }
        }
    }

    /**
     * Returns the exception instead of throwing it, so the caller can count the attempt. An
     * unsuccessful HTTP status throws nothing here and returns null, which the caller takes as
     * done, leaving the parameters unchanged.
     */
    private suspend fun tryTokenConfig(): Exception? {
        try {
            _currentTable.postValue("Carregando configurações do token")
            val tokenConfigService = retrofitClient.create(TokenConfigService::class.java)
            val tokenConfigResponse = tokenConfigService.getTokenConfig(
                body = TokenData(currentToken, ""),
                header = header
            )
            if (tokenConfigResponse.isSuccessful) {
                val body = tokenConfigResponse.body()!!
                // Parameters are set in memory, then saved and reloaded; a failure in any of these
                // steps is returned as a failed attempt.
                setConfigParametros(body)
                saveParametros()
            }
        } catch (e: Exception) {
            return e
        }
        return null
    }

    /**
     * Pages through one table until an empty page comes back; the counter, paging flag and offset
     * are reset first.
     */
    private suspend fun newCallDataFromTable(table: String) {
        failedAttempts = 0
        keepRunning = true
        currentSkip = 0

        while (keepRunning && failedAttempts < maxAttempts) {
            try {
                // Each page request sends the current Authorization header, so a renewed token
                // applies from the next request on.
                response = cadastrosService.getCadastros(
                    tableName = table,
                    take = pageSize,
                    skip = currentSkip,
                    header = header
                )
                if (response.isSuccessful && response.code() == 200) {
                    // The offset moves before the rows are written; a failed page resets it
                    // through newFailedAttempt, so the table reloads from the start instead of
                    // resuming.
                    currentSkip += pageSize

                    val body = response.body()

                    values = body?.values

                    // continue re-tests the while condition, which is now false, so this ends the
                    // table without opening a transaction.
                    if (values == null || values!!.isEmpty()) {
                        currentSkip = 0
                        keepRunning = false
                        continue
                    }

                    // Each page is one transaction, opened only after a non-empty page arrives.
                    BaseDados.getInstance().StartTransaction()

                    if (!fieldsByTable.containsKey(table)) {
                        fieldsByTable.put(table, BaseDados.getInstance().fieldNames(table))
                    }

                    // Only local columns are copied, so fields the server sends with no local
                    // column are dropped.
                    fields = fieldsByTable[table]!!

                    for (value in values!!) {

                        row = value as LinkedTreeMap<String, Any?>

                        // Keeps only configuration rows for the current token, compared without
                        // case, whose TIPO (sent as a number such as 2.0) equals the ordinal of
                        // the mobile configuration type.
                        if (table.uppercase(Locale.ROOT) == "CONFIGURACAO_MOBILE") {
                            if (
                                row["TOKEN"].toString().uppercase(Locale.ROOT) !=
                                currentToken.uppercase(Locale.ROOT)
                                || row["TIPO"].toString().toDouble().toInt()
                                != Tipos.ConfiguracaoTokenTipo.CFG_TP_MOBILE.ordinal
                            ) {
                                continue
                            }
                        }
                        contentValues.clear()
                        // _ID is always set from the row's ID, so contentValues is never empty at
                        // the size check below.
                        contentValues.put("_ID", row["ID"].toString())
                        for (field in fields) {
                            val fieldUpperCase = field.uppercase(Locale.ROOT)
                            // Any?.toString() turns a JSON null into "null", so null values and
                            // literal NULL strings are both left out of the insert.
                            if (row.containsKey(fieldUpperCase)
                                && row[fieldUpperCase].toString().uppercase(Locale.ROOT) != "NULL"
                            ) {
                                contentValues.put(
                                    fieldUpperCase,
                                    row[fieldUpperCase].toString()
                                )
                            }
                        }
                        if (contentValues.size() > 0) {

                            try {

                                // A plain insert is tried first; a result equal to getErroComando
                                // marks a failed insert.
                                result = BaseDados.getInstance().insertCargaInicial(table, contentValues)
                                if (result == BaseDados.getInstance().getDbConstante().getErroComando().toLong()) {
                                    // Rows with ID -1 are skipped; others are retried as insert-or-replace
                                    if (row["ID"].toString().trim().toDouble().toInt() != -1) {
                                        result = BaseDados.getInstance().insertReplaceCargaInicial(table, contentValues)
                                        if (result == BaseDados.getInstance().getDbConstante().getErroComando().toLong()) {
                                            BaseDados.getInstance().RollbackTransaction()
                                            newFailedAttempt(table, "Erro ao importar a tabela $table, result = $result")
                                            // break leaves only the row loop; the while loop then
                                            // retries the table from offset 0 unless this was the
                                            // third failure.
                                            break
                                        }
                                    }
                                }

                            } catch (e: Exception) {
                                BaseDados.getInstance().RollbackTransaction()
                                newFailedAttempt(table, "Erro ao importar ${e.message}")
                                break
                            }

                        }

                    }

                    // Commits the whole page as one transaction. A failed row rolled it back and left
                    // the page, and the commit then does nothing.
                    BaseDados.getInstance().CommitTransaction()


                } else {
                    // Only the body of a 500 response is read, upper-cased, for the expiry text;
                    // any other status counts as a failed attempt.
                    val errorMessage = if (response.code() == 500) response.errorBody()?.string()?.uppercase(Locale.ROOT) else null
                    if (errorMessage != null && errorMessage.contains("TOKEN HAS EXPIRED")) {
                        // renewLogin resets the counter. On success the loop repeats the same
                        // page, since currentSkip was not advanced; if renewal fails three times
                        // the counter stays at 3 and the table stops.
                        renewLogin()


                        _currentTable.postValue(importingMessage(table))

                    } else {
                        newFailedAttempt(table, "Erro ao importar $table")
                    }
                }
            } catch (e: Exception) {
                // Network and parsing errors for the page land here and count the same as a failed
                // insert.
                newFailedAttempt(table, "Tabela: $table : ${e.message}")
            }
        }

    }

    /**
     * Below the limit, the table's rows are deleted and the offset reset, so the next try reloads
     * the whole table. The third failure only posts the message and keeps the rows already
     * committed.
     */
    private fun newFailedAttempt(table: String, errorMessage: String) {
        failedAttempts++
        if (failedAttempts == maxAttempts) {
            _restartErrorMessage.postValue(errorMessage)
        } else {
            clearTableToRestart(table)
            currentSkip = 0
        }
    }

    /**
     * Deletes the table's loaded rows in their own transaction; a failed delete is rolled back and
     * ignored.
     */
    private fun clearTableToRestart(table: String) {
        BaseDados.getInstance().StartTransaction()
        try {
            BaseDados.getInstance().deleteCargaInicial(table)
            BaseDados.getInstance().CommitTransaction()
        } catch (e: Exception) {
            BaseDados.getInstance().RollbackTransaction()
        }
    }

    /**
     * Loads the stored parameters first, so fields not set here keep their saved values, then
     * copies the server settings. Flags count as true only for "S" in any case.
     * servidorPreferencial indexes ServidorPreferencial, so an out-of-range value throws, and
     * tryTokenConfig counts it as a failed attempt.
     */
    fun setConfigParametros(body: TokenConfigEntity) {
        ParametrosDB.getInstance().LoadParametros(ApplicationContext.get())
        val parametros = Parametros.getInstace()

        parametros.servidor_ip = body.servidorIp
        parametros.servidor_iplocal = body.servidorIplocal ?: ""
        parametros.servidor_porta = body.servidorPorta
        parametros.servidor_portalocal = body.servidorPortalocal
        parametros.servidor_user = body.servidorUser
        parametros.servidor_password = body.servidorPassword
        parametros.utilizaAutenticacaoLocal = body.servidorUsaAutLocal.equals("S", ignoreCase = true)
        parametros.autenticacaoLocalUsuario = body.servidorUserLocal
        parametros.autenticacaoLocalSenha = body.servidorPasswordLocal
        parametros.servidor_Preferencial = ReplicadorConfig.ServidorPreferencial.values()[body.servidorPreferencial]
        parametros.servidor_Id_Cliente = body.servidorIdCliente
        parametros.usaConfigServidor = body.usaConfigServidor.equals("S", ignoreCase = true)

        // In the external sales app the local address and port are set to the remote ones, server
        // config is forced on and only the remote server is used.
        if (MobileApp.getInstance().sistemaID == MobileApp.FUTURA_VENDAS_EXTERNAS_ID) {
            parametros.usaConfigServidor = true
            parametros.servidor_ip = body.servidorIp
            parametros.servidor_iplocal = body.servidorIp
            parametros.servidor_porta = body.servidorPorta
            parametros.servidor_portalocal = body.servidorPorta
            parametros.servidor_Preferencial = ReplicadorConfig.ServidorPreferencial.SOMENTE_REMOTO
        }
    }

    /**
     * Persists the parameters singleton and then reloads it from storage.
     */
    @Throws(FuturaException::class)
    fun saveParametros() {
        ParametrosDB.getInstance().save(ApplicationContext.get(), Parametros.getInstace())
        ParametrosDB.getInstance().LoadParametros(ApplicationContext.get())
    }

    /**
     * Same retry shape as callTokenConfig, but it shares failedAttempts with the table loop that
     * called it.
     */
    private suspend fun renewLogin() {
        failedAttempts = 0
        while (failedAttempts < maxAttempts) {

            val callResult : Exception? = tryRenewLogin()
            if (callResult == null) {
                break
            } else {

                failedAttempts++
                if (failedAttempts == maxAttempts) {
                    _restartErrorMessage.postValue("Erro em renewLogin = ${callResult.message}")
                }
            }
        }
    }

    /**
     * Renews with the same token and replaces the bearer header in place; the next page request
     * picks it up.
     */
    private suspend fun tryRenewLogin(): Exception? {
        try {
            _currentTable.postValue("Reconectando aos servidores")
            val loginService = retrofitClient.create(LoginService::class.java)
            val loginResponse = loginService.renewLogin(TokenData(currentToken, ""))
            // A renewal refused by the server counts as a failed attempt.
            if (loginResponse.isSuccessful) {
                val body = loginResponse.body()
                jwt = body?.access_token.toString()
                header["Authorization"] = "bearer $jwt"
            } else {
                return Exception("Response is not successful.")
            }
        } catch (e: Exception) {
            return e
        }
        return null
    }

    companion object {
        private var instance : ImportDataInteractor? = null

        /**
         * Double-checked creation: the unlocked read skips the lock once the instance exists.
         */
        fun getInstance(): ImportDataInteractor {
            return instance ?: synchronized(this) {
                instance ?: ImportDataInteractor().also { instance = it }
            }
        }

    }

    /**
     * Import outcome events; CONCLUIDO is the only state.
     */
    sealed class ImportDataState {
        object CONCLUIDO : ImportDataState()
    }


}

/*
 * Runs on a coroutine that execute starts and does not wait for. importar trades the saved token
 * for an access token, then pages through the remote table and writes every page inside one local
 * transaction, so the table gets either all pages or none. The shared BaseDados instance is put
 * into initial-load mode before the transaction opens and taken out of it in finally, after the
 * commit or rollback. The update flag is cleared and saved only after the commit, so any failure
 * leaves it set and shows an error message instead.
 */
package melbeTec.importardados

import android.app.Activity
import android.content.ContentValues
import com.google.gson.internal.LinkedTreeMap
import futura.android.application.br.ApplicationContext
import futura.android.basedados.br.BaseDados
import futura.android.mensage.br.MensagemView
import futura.android.util.br.FuncoesUteis
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import melbeTec.bd.cadastro.ParametrosDB
import melbeTec.model.geral.Parametros
import melbeTec.replicador.api.NetworkUtils
import melbeTec.replicador.api.services.LoginService
import melbeTec.replicador.api.services.TableValuesService
import melbeTec.replicador.api.services.TokenData
import java.util.Locale

/**
 * One-off download of the whole customer address table (CADASTRO_ENDERECO) through the import API,
 * with the token of the last completed import. Run by the automatic update check while
 * Parametros.Atualizacao_Endereco is 1; on success the flag goes back to 0. Rows are written
 * insert-or-replace, outside the replication change log, like the initial import.
 */
class ImportarDadosCadEnderecoEspecial {

    fun execute(activity: Activity) {
        val token = FuncoesUteis.getStringSharedpreferences(ImportarDados.PREF_TOKEN_ATUAL)
        // A device configured without a token import has nothing to download from the API.
        if (token.isEmpty()) return

        // execute returns at once; the work and the error reporting happen on the IO dispatcher.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                importar(token)
            } catch (e: Exception) {
                MensagemView.show(activity, "Erro ao atualizar os endereços dos clientes: ${e.message}",
                    MensagemView.MensageTipo.ERRO)
            }
        }
    }

    private suspend fun importar(token: String) {
        val retrofit = NetworkUtils.retrofitInstance
        // A refused renewal throws before the local database is touched.
        val login = retrofit.create(LoginService::class.java).renewLogin(TokenData(token, ""))
        if (!login.isSuccessful) throw Exception("login recusado (HTTP ${login.code()})")
        val header = mapOf("Authorization" to "bearer ${login.body()?.access_token}")
        val service = retrofit.create(TableValuesService::class.java)

        val bd = BaseDados.getInstance()
        // The value insertReplaceCargaInicial returns on failure; any other result counts as
        // written.
        val erro = bd.getDbConstante().getErroComando().toLong()
        // Only the local table's columns are copied, each looked up in the API row by its
        // upper-cased name: local bairro reads BAIRRO, and keys the table lacks are ignored.
        val campos = bd.fieldNames(TABELA)
        var skip = 0
        bd.inicioCargaInicial()
        bd.StartTransaction()
        try {
            while (true) {
                // skip grows by PAGINA each round: with 12,000 rows the pages hold 5,000, 5,000
                // and 2,000, and the request at skip 15,000 comes back empty and ends the loop.
                val resposta = service.getCadastros(tableName = TABELA, take = PAGINA, skip = skip, header = header)
                if (!resposta.isSuccessful) throw Exception("HTTP ${resposta.code()} ao ler $TABELA")
                val linhas = resposta.body()?.values
                if (linhas == null || linhas.isEmpty()) break
                for (linha in linhas) {
                    @Suppress("UNCHECKED_CAST")
                    val row = linha as LinkedTreeMap<String, Any?>
                    val valores = ContentValues()
                    valores.put("_ID", row["ID"].toString())
                    for (campo in campos) {
                        val coluna = campo.uppercase(Locale.ROOT)
                        val valor = row[coluna]
                        // Null values are left out of the row instead of being written as null.
                        if (valor != null) valores.put(coluna, valor.toString())
                    }
                    // One failed row aborts the whole load and rolls back every page written so
                    // far.
                    if (bd.insertReplaceCargaInicial(TABELA, valores) == erro)
                        throw Exception(bd.getUltimoErro().Menssage)
                }
                skip += PAGINA
            }
            bd.CommitTransaction()
        } catch (e: Exception) {
            bd.RollbackTransaction()
            // Rethrown so that execute shows the message and the flag stays set.
            throw e
        } finally {
            bd.fimCargaInicial()
        }

        val parametros = Parametros.getInstace()
        parametros.atualizacao_Endereco = 0
        ParametrosDB.getInstance().save(ApplicationContext.get(), parametros)
    }

    private companion object {
        const val TABELA = "CADASTRO_ENDERECO"
        const val PAGINA = 5_000
    }
}

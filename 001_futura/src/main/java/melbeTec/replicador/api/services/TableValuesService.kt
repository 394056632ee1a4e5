package melbeTec.replicador.api.services

import melbeTec.replicador.api.entities.TableValuesEntity
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Path
import retrofit2.http.Query

/** Rows of a table, a page at a time ("take" rows after the first "skip"). */
interface TableValuesService {
    /**
     * tableName becomes a path segment. take=500 with skip=1000 returns rows 1001 to 1500 of the
     * table.
     */
    @GET("tables/{tableName}")
    suspend fun getCadastros(
        @Path("tableName") tableName: String,
        @Query("take") take: Int,
        @Query("skip") skip: Int,
        @HeaderMap header: Map<String, String>
    ): Response<TableValuesEntity>
}

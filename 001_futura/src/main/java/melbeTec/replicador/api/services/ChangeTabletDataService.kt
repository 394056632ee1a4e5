package melbeTec.replicador.api.services

import melbeTec.replicador.api.entities.TableValuesEntity
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.HeaderMap

/**
 * Current replication position per origin: rows with CHANGE_TABLET_BASE_ORIGEM and
 * CHANGE_TABLET_ID, which seed controle_replicacao after the import.
 */
interface ChangeTabletDataService {
    /**
     * The path is relative, so it resolves against the base URL, which always ends in "/".
     */
    @GET("change-tablet-data")
    suspend fun getChangeTabletData(
        @HeaderMap header: Map<String, String>
    ): Response<TableValuesEntity>
}

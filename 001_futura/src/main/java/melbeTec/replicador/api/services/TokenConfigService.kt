package melbeTec.replicador.api.services

import melbeTec.replicador.api.entities.TokenConfigEntity
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST

/** Server addresses, users and preferences configured for the token. */
interface TokenConfigService {
    /**
     * The device token goes in the body and the JWT from login goes in the headers.
     */
    @POST("token-config")
    suspend fun getTokenConfig(
        @Body body: TokenData,
        @HeaderMap header: Map<String, String>
    ): Response<TokenConfigEntity>
}

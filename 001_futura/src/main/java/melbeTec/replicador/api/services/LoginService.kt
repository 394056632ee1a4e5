package melbeTec.replicador.api.services

import melbeTec.replicador.api.entities.LoginEntity
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/** Exchanges the device token for a JWT; renewLogin asks again when the JWT has expired. */
interface LoginService {
    /**
     * This is the Call form, for callers outside coroutines. renewLogin posts to the same
     * endpoint.
     */
    @POST("login")
    fun doLogin(@Body body: TokenData): Call<LoginEntity>

    @POST("login")
    suspend fun renewLogin(@Body body: TokenData): Response<LoginEntity>
}

package melbeTec.replicador.api.services

/** Request body of the token calls: the device token (and a password, empty for token logins). */
data class TokenData(val token: String, val password: String)

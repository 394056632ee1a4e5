package melbeTec.replicador.api.entities

/** Login answer: the JWT sent afterwards as "Authorization: bearer <access_token>". */
data class LoginEntity(val access_token: String?)

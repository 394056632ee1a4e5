package melbeTec.replicador.api.entities

/**
 * Server configuration bound to a token, copied into Parametros. The "S"/"N" fields are flags;
 * servidorPreferencial is the index of ReplicadorConfig.ServidorPreferencial.
 */
data class TokenConfigEntity(
    val servidorIp: String?,
    val servidorIplocal: String?,
    val servidorPorta: Int?,
    val servidorPortalocal: Int?,
    val servidorUser: String?,
    val servidorPassword: String?,
    val servidorUsaAutLocal: String?,
    val servidorUserLocal: String?,
    val servidorPasswordLocal: String?,
    val servidorPreferencial: Int,
    val servidorIdCliente: String?,
    val usaConfigServidor: String?
)

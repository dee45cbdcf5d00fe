package app.services

/**
 * Services that the running core shares with whoever holds it.
 */
interface SharedServices {
    val distributorId: String

    /**
     * Asks the JS core for the value of the configuration [name] (given [value] as its default).
     */
    suspend fun fetchConfig(name: String, value: String): Any?

    fun sessionToken(): String?
}

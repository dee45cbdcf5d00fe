package app.network

/**
 * Success: the server answered (any status) and the body was read; Failure: no answer.
 */
sealed class NetworkResult<out T> {
    class Success<out T>(val statusCode: Int, val value: T) : NetworkResult<T>()

    class Failure(val errorMessage: String) : NetworkResult<Nothing>()
}

package errors

class InitializationFailedException(message: String? = "Initialization failed") : Exception(message)

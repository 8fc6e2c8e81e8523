package melnenix.Webservices

/**
 * Kinds of back-end errors. fromErrorCode maps the HTTP status (or the "code" of the envelope's
 * "meta") to one of them.
 */
enum class QSApiError {
    unknownError,
    serverError,
    notFound,
    unauthorized,
    initialisationFailed;

    companion object {

        /**
         * 401 and 403 are unauthorized, 404 notFound, any 5xx serverError; every other code
         * (including 2xx, which callers only pass on failure) is unknownError.
         * initialisationFailed has no code: it is reported when the SDK is not initialised.
         */
        @JvmStatic
        fun fromErrorCode(code: Int): QSApiError {
            return when (code) {
                401, 403 -> unauthorized
                404 -> notFound
                in 500..599 -> serverError
                else -> unknownError
            }
        }
    }
}

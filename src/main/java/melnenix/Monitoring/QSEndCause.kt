package melnenix.Monitoring

/**
 * How a call ended.
 */
enum class QSEndCause {
    normal,
    unknown,
    error
}

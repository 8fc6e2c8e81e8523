package melnenix.Utils

/**
 * Back-end environment the SDK talks to.
 */
enum class QSEnvironment {
    production,
    sandbox
}

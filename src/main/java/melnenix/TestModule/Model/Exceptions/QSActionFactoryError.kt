package melnenix.TestModule.Model.Exceptions

/**
 * Why no action could be built from an action factory.
 */
enum class QSActionFactoryError {
    noConfigurationFound,
    unreadableConfiguration
}

package melnenix.TestModule.Model

/**
 * Kind of scenario: a speed test, a full test, or one run by the background test service.
 */
enum class QSScenarioType {
    SPEEDTEST,
    FULLTEST,
    BACKGROUND
}

package melnenix.TestModule.Engine.Testers

/**
 * How QSTestRunner computes the elapsed time of a test from what the tester reports:
 * defaultTime: from the end of the tester's initialization to the end of the test (nano times);
 * specificTime: the tester's own "time" entry (ms) as is (latency, ping);
 * noTime: no elapsed time (0).
 */
enum class QSTimeCalculation {
    defaultTime,
    specificTime,
    noTime
}

package melnenix.TestModule.Model

/**
 * How a scenario is started: normal (by the user, with loops) or auto (scheduled by an alarm,
 * with launch delays). stringValue is the scenario configuration's text.
 */
enum class QSLaunchMode(val stringValue: String) {
    normal("NORMAL"),
    auto("AUTO");

    companion object {

        /** Exact, case-sensitive match on stringValue; null for any other text. */
        @JvmStatic
        fun enumFromString(stringValue: String): QSLaunchMode? {
            for (mode in values()) {
                if (mode.stringValue == stringValue) return mode
            }
            return null
        }
    }
}

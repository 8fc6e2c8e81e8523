package melnenix.TestModule.Model

import melnenix.TestModule.Model.Exceptions.QSGenericError
import melnenix.TestModule.Model.Exceptions.QSGenericException

/**
 * How the test configuration picks the speed-test server among those available: none keeps the
 * first one, random takes any. code is what the preferences store, stringValue what the back end
 * sends.
 */
enum class QSServerChoicePolicy(val code: Int, val stringValue: String) {
    none(0, "NONE"),
    random(1, "RANDOM");

    companion object {

        /** An unknown code falls back to none. */
        @JvmStatic
        fun enumFromInt(code: Int): QSServerChoicePolicy {
            for (policy in values()) {
                if (policy.code == code) return policy
            }
            return none
        }

        /** Exact, case-sensitive match on stringValue; any other text throws. */
        @JvmStatic
        @Throws(QSGenericException::class)
        fun enumFromString(stringValue: String): QSServerChoicePolicy {
            for (policy in values()) {
                if (policy.stringValue == stringValue) return policy
            }
            throw QSGenericException(QSGenericError.unknownValue, "unknown server choice policy: $stringValue")
        }
    }
}

/*
 * Maps each call disconnect reason to an integer code and an upper-case label, and looks up a
 * constant from either one. Each constant supplies both abstract properties. Both lookups scan
 * `values()` in declaration order and return null when nothing matches.
 */
package melnenix.Call.call

enum class QSCallDisconnectReason {

    unknown {
        override val code: Int = 0
        override val stringValue: String = "UNKNOWN"
    },
    /**
     * Codes do not follow declaration order: `local` is declared second with code 2, and `error`
     * third with code 1. Convert with `code` and `enumFromInt`, not with `ordinal`.
     */
    local {
        override val code: Int = 2
        override val stringValue: String = "LOCAL"
    },
    error {
        override val code: Int = 1
        override val stringValue: String = "ERROR"
    },
    remote {
        override val code: Int = 3
        override val stringValue: String = "REMOTE"
    },
    canceled {
        override val code: Int = 4
        override val stringValue: String = "CANCELED"
    },
    missed {
        override val code: Int = 5
        override val stringValue: String = "MISSED"
    },
    rejected {
        override val code: Int = 6
        override val stringValue: String = "REJECTED"
    },
    busy {
        override val code: Int = 7
        override val stringValue: String = "BUSY"
    },
    restricted {
        override val code: Int = 8
        override val stringValue: String = "RESTRICTED"
    },
    other {
        override val code: Int = 9
        override val stringValue: String = "OTHER"
    },
    connection_manager_not_supported {
        override val code: Int = 10
        override val stringValue: String = "CONNECTION_MANAGER_NOT_SUPPORTED"
    },
    answered_elsewhere {
        override val code: Int = 11
        override val stringValue: String = "ANSWERED_ELSEWHERE"
    },
    call_pulled {
        override val code: Int = 12
        override val stringValue: String = "CALL_PULLED"
    };

    abstract val code: Int
    abstract val stringValue: String

    companion object {

        /**
         * Each call to `values()` builds a new array, which is then scanned one by one. No two
         * constants share a code, so at most one matches. Any unlisted code, such as 13 or -1,
         * returns null.
         */
        @JvmStatic
        fun enumFromInt(code: Int): QSCallDisconnectReason? {
            for (callDisconnectReason in QSCallDisconnectReason.values()) {
                if (callDisconnectReason.code == code) return callDisconnectReason
            }
            return null
        }

        /**
         * The match is exact and case-sensitive, so "BUSY" returns `busy` while "busy" or " BUSY"
         * returns null.
         */
        @JvmStatic
        fun enumFromString(stringValue: String): QSCallDisconnectReason? {
            for (callDisconnectReason in QSCallDisconnectReason.values()) {
                if (callDisconnectReason.stringValue == stringValue) return callDisconnectReason
            }
            return null
        }
    }
}

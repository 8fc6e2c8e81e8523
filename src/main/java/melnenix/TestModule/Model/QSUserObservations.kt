package melnenix.TestModule.Model

/**
 * What the user says about where and why a test is run: the kind of place, a reference, a
 * comment and an address. serialize gives the String array put in alarm intents, which
 * deserialize reads back.
 */
class QSUserObservations(
    val locationType: LocationType,
    val reference: String,
    val comment: String,
    val address: String
) {

    /** [location type's stringValue, reference, comment, address]. */
    fun serialize(): Array<String> {
        return arrayOf(locationType.stringValue, reference, comment, address)
    }

    companion object {

        /** Missing entries read as unspecified or "". */
        @JvmStatic
        fun deserialize(array: Array<String>): QSUserObservations {
            return QSUserObservations(
                LocationType.enumFromString(array.getOrElse(0) { "" }),
                array.getOrElse(1) { "" },
                array.getOrElse(2) { "" },
                array.getOrElse(3) { "" }
            )
        }
    }
}

package melnenix.TestModule.Model

/**
 * Result of reverse geocoding a location; any part may be unknown.
 */
class QSLocationPlace {
    var city: String? = null
    var country: String? = null
    var countryCode: String? = null
    var postalCode: String? = null
    var state: String? = null
    var county: String? = null
}

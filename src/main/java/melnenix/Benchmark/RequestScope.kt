/*
 * Lists two request scopes, each with a fixed string value, and turns a scope into a localized
 * short name by looking up a string resource by name in the caller's package at runtime.
 */
package melnenix.Benchmark

import android.content.Context
import android.content.res.Resources

enum class RequestScope {

    country {
        override val stringValue: String
            get() = "country"
    },
    region {
        override val stringValue: String
            get() = "region"
    };

    /* ** Abstract attributes ** */
    abstract val stringValue: String

    /* ** Methods ** */
    fun getLocalizedShortName(_context: Context): String {

        val resources: Resources = _context.resources

        val id: String = when (this) {
            country -> "QosiUI.Results.Level.Scope.Country"
            region -> "QosiUI.Results.Level.Scope.Region"
        }

        // The lookup is by name, so a missing resource yields 0 and getString then throws.
        val valueId: Int = resources.getIdentifier(
            id, "string", _context.packageName
        )
        return resources.getString(valueId)
    }
}

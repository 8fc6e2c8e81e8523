package melnenix.TestModule.Model

import android.content.Context

/**
 * Units of a QSBitrate: bits per second with decimal prefixes (bps, kbps, mbps) and octets per
 * second with binary prefixes (ops, kops, mops); QSBitrate does the conversions.
 */
enum class QSBitrateUnit(private val symbol: String) {
    bps("bps"),
    kbps("kbps"),
    mbps("Mbps"),
    ops("B/s"),
    kops("kB/s"),
    mops("MB/s");

    /**
     * The short label of the unit, found by name in the app package as
     * "QosiFmk.BitrateUnit.<unit>"; a missing string makes getString throw.
     */
    fun getLocalizedShortName(_context: Context): String {
        return with(_context.resources) {
            getString(getIdentifier("QosiFmk.BitrateUnit.$name", "string", _context.packageName))
        }
    }

    /** The unit symbol, as shown next to a value when no context is at hand. */
    override fun toString(): String = symbol
}

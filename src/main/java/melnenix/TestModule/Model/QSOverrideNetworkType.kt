package melnenix.TestModule.Model

/**
 * How the system displays the network beyond its technology (TelephonyDisplayInfo override
 * network type): carrier aggregation, LTE Advanced Pro, 5G non-standalone...
 */
enum class QSOverrideNetworkType {
    none,
    lteCa,
    lteAdvancedPro,
    nrNsa,
    nrNsaMmwave,
    nrAdvanced
}

package melnenix.TestModule.Model

/**
 * What the device is plugged into (BatteryManager.BATTERY_PLUGGED_*), unplugged when nothing.
 */
enum class QSBatteryPluggedSource {
    unplugged,
    ac,
    usb,
    wireless,
    dock
}

package melnenix.TestModule.Model

/**
 * Charging state of the battery (BatteryManager.BATTERY_STATUS_*).
 */
enum class QSBatteryStatus {
    unknown,
    charging,
    discharging,
    notCharging,
    full
}

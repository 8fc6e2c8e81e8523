package melnenix.TestModule.Model

/**
 * Which way the traffic of an action goes: the device traffic counters read for the action follow
 * it, and stationary actions (no bulk transfer of their own) are not traced.
 */
enum class QSTrafficDirection {
    download,
    upload,
    stationary
}

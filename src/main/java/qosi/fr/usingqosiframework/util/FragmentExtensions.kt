package qosi.fr.usingqosiframework.util

import androidx.fragment.app.Fragment
import qosi.fr.usingqosiframework.home.BaseBottomHomeActivity
import qosi.fr.usingqosiframework.monitoring.BaseMonitoringViewModel

/**
 * Throws IllegalArgumentException when the activity is missing or is not a BaseBottomHomeActivity.
 */
fun Fragment.getMonitoringViewModel(): BaseMonitoringViewModel =
    (this.activity as? BaseBottomHomeActivity)?.monitoringViewModel ?: throw IllegalArgumentException()

/**
 * Property form of getMonitoringViewModel(), with the same behaviour. Its JVM name differs so the
 * two do not clash.
 */
@get:JvmName("monitoringViewModelOf")
val Fragment.monitoringViewModel: BaseMonitoringViewModel
    get() = getMonitoringViewModel()

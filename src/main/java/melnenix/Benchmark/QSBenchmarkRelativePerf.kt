/*
 * Gson-mapped entry whose action type is read from the JSON key "protocol" and whose relative
 * percent is read from "gap".
 */
package melnenix.Benchmark

import com.google.gson.annotations.SerializedName

import melnenix.TestModule.Model.QSActionType

data class QSBenchmarkRelativePerf(
    @SerializedName("protocol") val actiontype: QSActionType,
    @SerializedName("value") val value: Double,
    @SerializedName("gap") val relativePercent: Double
)

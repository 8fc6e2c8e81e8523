/*
 * Gson-mapped pair linking a QSActionType, read from the JSON key "action_type", to a double
 * value.
 */
package melnenix.Benchmark

import com.google.gson.annotations.SerializedName

import melnenix.TestModule.Model.QSActionType

data class QSBenchmarkPerformance (
    @SerializedName("action_type") val action: QSActionType,
    @SerializedName("value") val value: Double
)

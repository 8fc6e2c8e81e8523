/*
 * Gson-mapped score value with its relative percent, read from the JSON key "gap".
 */
package melnenix.Benchmark

import com.google.gson.annotations.SerializedName

data class QSBenchmarkRelativeScore(
    @SerializedName("value") val value: Double,
    @SerializedName("gap") val relativePercent: Double
)

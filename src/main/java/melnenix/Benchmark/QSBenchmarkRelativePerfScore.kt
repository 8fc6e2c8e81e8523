/*
 * Gson-mapped result pairing one relative score with a list of per-protocol relative performance
 * entries.
 */
package melnenix.Benchmark

import com.google.gson.annotations.SerializedName

data class QSBenchmarkRelativePerfScore(
    @SerializedName("score") val score: QSBenchmarkRelativeScore,
    @SerializedName("protocols") val protocols: List<QSBenchmarkRelativePerf>
)

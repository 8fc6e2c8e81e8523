/*
 * Gson-mapped record of an integer from-to range with a score and two double values, dl and ul.
 */
package melnenix.Benchmark

import com.google.gson.annotations.SerializedName

data class QSBenchmarkLevel (
    @SerializedName("from") val from: Int,
    @SerializedName("to") val to: Int,
    @SerializedName("score") val score: Double,
    @SerializedName("dl") val dl: Double,
    @SerializedName("ul") val ul: Double
)

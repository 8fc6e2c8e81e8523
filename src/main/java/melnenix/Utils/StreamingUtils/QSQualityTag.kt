package melnenix.Utils.StreamingUtils

/**
 * Video quality label of a YouTube format tag (itag), e.g. 18 gives "360p". Tags not in the table
 * give "unknown".
 */
class QSQualityTag(private val itag: Int) {

    fun stringValue(): String {
        return LABELS[itag] ?: UNKNOWN
    }

    companion object {
        private const val UNKNOWN = "unknown"

        private val LABELS: Map<Int, String> = mapOf(
            // progressive (video and audio in one stream)
            5 to "240p", 6 to "270p", 13 to "144p", 17 to "144p", 18 to "360p", 22 to "720p",
            34 to "360p", 35 to "480p", 36 to "240p", 37 to "1080p", 38 to "3072p",
            43 to "360p", 44 to "480p", 45 to "720p", 46 to "1080p",
            // 3D
            82 to "360p", 83 to "480p", 84 to "720p", 85 to "1080p",
            100 to "360p", 101 to "480p", 102 to "720p",
            // live (HLS)
            91 to "144p", 92 to "240p", 93 to "360p", 94 to "480p", 95 to "720p", 96 to "1080p",
            132 to "240p", 151 to "72p",
            // DASH H.264
            160 to "144p", 133 to "240p", 134 to "360p", 135 to "480p", 212 to "480p",
            136 to "720p", 137 to "1080p", 264 to "1440p", 138 to "2160p", 266 to "2160p",
            298 to "720p60", 299 to "1080p60",
            // DASH VP9
            278 to "144p", 242 to "240p", 243 to "360p", 244 to "480p", 247 to "720p",
            248 to "1080p", 271 to "1440p", 313 to "2160p", 272 to "2160p",
            302 to "720p60", 303 to "1080p60", 308 to "1440p60", 315 to "2160p60",
            // DASH VP9 HDR
            330 to "144p60", 331 to "240p60", 332 to "360p60", 333 to "480p60",
            334 to "720p60", 335 to "1080p60", 336 to "1440p60", 337 to "2160p60",
            // DASH AV1
            394 to "144p", 395 to "240p", 396 to "360p", 397 to "480p", 398 to "720p",
            399 to "1080p", 400 to "1440p", 401 to "2160p", 402 to "4320p"
        )
    }
}

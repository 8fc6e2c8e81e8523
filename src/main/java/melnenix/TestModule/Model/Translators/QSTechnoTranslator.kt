package melnenix.TestModule.Model.Translators

/**
 * Names the back end uses for network technologies and their types. convert takes a
 * QSNetworkTechno value (Android network type codes, 100 for wifi, 101 for ethernet); the
 * enum names are what is sent.
 */
object QSTechnoTranslator {

    enum class Techno(val code: Int) {
        UNKNOWN(0),
        GPRS(1),
        EDGE(2),
        UMTS(3),
        CDMA(4),
        EVDO_0(5),
        EVDO_A(6),
        `1xRTT`(7),
        HSDPA(8),
        HSUPA(9),
        HSPA(10),
        IDEN(11),
        EVDO_B(12),
        LTE(13),
        EHRPD(14),
        HSPAP(15),
        GSM(16),
        TD_SCDMA(17),
        IWLAN(18),
        LTE_CA(19),
        NR(20),
        WIFI(100),
        ETHERNET(101)
    }

    enum class Type {
        `2G`,
        `3G`,
        `4G`,
        `5G`,
        WIFI,
        ETHERNET,
        UNKNOWN
    }

    /** The technology with this code; UNKNOWN for a code it does not know. */
    @JvmStatic
    fun convert(code: Int): Techno {
        return Techno.values().firstOrNull { it.code == code } ?: Techno.UNKNOWN
    }

    /** The generation (or WIFI, ETHERNET) of a technology, as Android classes network types. */
    @JvmStatic
    fun getTypeFromTechno(techno: Techno): Type {
        return when (techno) {
            Techno.GPRS, Techno.EDGE, Techno.CDMA, Techno.`1xRTT`, Techno.IDEN, Techno.GSM -> Type.`2G`
            Techno.UMTS, Techno.EVDO_0, Techno.EVDO_A, Techno.HSDPA, Techno.HSUPA, Techno.HSPA,
            Techno.EVDO_B, Techno.EHRPD, Techno.HSPAP, Techno.TD_SCDMA -> Type.`3G`
            Techno.LTE, Techno.IWLAN, Techno.LTE_CA -> Type.`4G`
            Techno.NR -> Type.`5G`
            Techno.WIFI -> Type.WIFI
            Techno.ETHERNET -> Type.ETHERNET
            Techno.UNKNOWN -> Type.UNKNOWN
        }
    }
}

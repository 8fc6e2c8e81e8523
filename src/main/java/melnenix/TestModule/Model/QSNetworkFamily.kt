package melnenix.TestModule.Model

import melnenix.TestModule.Model.Translators.QSTechnoTranslator

/**
 * Family of the network a measure was made on: a cellular generation, wifi or ethernet;
 * cellularFamily when the generation is not known, isho when a cycle went over several kinds of
 * network (inter-system handover). value orders the families from none to the best.
 */
enum class QSNetworkFamily(val value: Int) {
    notavailableFamily(0),
    unknownFamily(1),
    isho(2),
    cellularFamily(3),
    _2GFamily(4),
    _3GFamily(5),
    _4GFamily(6),
    _5GFamily(7),
    wifiFamily(8),
    ethernetFamily(9);

    companion object {

        /** The label shown for a family; null reads as unknownFamily. */
        @JvmStatic
        fun getStringFromFamily(family: QSNetworkFamily?): String {
            return when (family ?: unknownFamily) {
                _2GFamily -> "2G"
                _3GFamily -> "3G"
                _4GFamily -> "4G"
                _5GFamily -> "5G"
                wifiFamily -> "WiFi"
                cellularFamily -> "Cellular"
                ethernetFamily -> "Ethernet"
                isho -> "ISHO"
                unknownFamily -> "Unknown"
                notavailableFamily -> "N/A"
            }
        }

        /** The family of a technology; radio technologies go by their generation. */
        @JvmStatic
        fun getFamilyFromTechno(techno: QSNetworkTechno): QSNetworkFamily {
            return when (techno) {
                QSNetworkTechno.notAvailable -> notavailableFamily
                QSNetworkTechno.wifi -> wifiFamily
                QSNetworkTechno.ethernet -> ethernetFamily
                else -> when (QSTechnoTranslator.getTypeFromTechno(QSTechnoTranslator.convert(techno.value))) {
                    QSTechnoTranslator.Type.`2G` -> _2GFamily
                    QSTechnoTranslator.Type.`3G` -> _3GFamily
                    QSTechnoTranslator.Type.`4G` -> _4GFamily
                    QSTechnoTranslator.Type.`5G` -> _5GFamily
                    else -> cellularFamily
                }
            }
        }

        /**
         * The family of a whole cycle from the families seen by each of its tests (null sets are
         * tests with nothing recorded). Cellular families keep the best generation seen; wifi,
         * ethernet and cellular mixed in one cycle give isho. With no network kind seen: unknownFamily,
         * or notavailableFamily if only that was recorded.
         */
        @JvmStatic
        fun getBestFamily(families: Collection<Set<QSNetworkFamily>?>): QSNetworkFamily {
            val all = families.filterNotNull().flatten().toSet()
            val cellular = all.filter { it.value in cellularFamily.value.._5GFamily.value }
            val kinds = (if (cellular.isEmpty()) 0 else 1) +
                    (if (wifiFamily in all) 1 else 0) +
                    (if (ethernetFamily in all) 1 else 0)
            return when {
                isho in all || kinds > 1 -> isho
                cellular.isNotEmpty() -> cellular.maxByOrNull { it.value }!!
                wifiFamily in all -> wifiFamily
                ethernetFamily in all -> ethernetFamily
                all.isNotEmpty() && all.all { it == notavailableFamily } -> notavailableFamily
                else -> unknownFamily
            }
        }
    }
}

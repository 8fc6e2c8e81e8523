/*
 * Serves monitoring data to callers through the MonitoringRepository interface, using two
 * different sources. Log requests go straight to QOSI.getMonitoringLogs, so that library alone
 * decides what the handler receives and when. Statistics requests never leave the process. Every
 * call rebuilds a fixed set of hard-coded figures: twelve consecutive weekly cellular, network and
 * data-usage distributions, one end-cause tally and thirteen dated MOS points. It bundles them
 * into a single QSMonitoringStatistics and hands that to handler.onSuccess before returning. The
 * object holds no fields, so no state is shared between calls.
 */
package qosi.fr.usingqosiframework.repository.monitoring

import java.text.ParseException
import java.text.SimpleDateFormat

import melnenix.Monitoring.MosScoreStat
import melnenix.Monitoring.QSCellularDistribution
import melnenix.Monitoring.QSDataUsage
import melnenix.Monitoring.QSDataUsageDistribution
import melnenix.Monitoring.QSEndCause
import melnenix.Monitoring.QSEndCauseStat
import melnenix.Monitoring.QSMonitoringAggregatedLog
import melnenix.Monitoring.QSMonitoringStatistics
import melnenix.Monitoring.QSNetworkDistribution
import melnenix.Monitoring.QSPeriod
import melnenix.QOSI
import melnenix.TestModule.Model.QSNetworkFamily
import melnenix.Webservices.APIServices.IApiCompletionHandler

/**
 * A Kotlin object is a single instance. Because it keeps no fields, concurrent calls cannot
 * interfere, and each statistics call builds new lists that the receiver can change without
 * affecting later calls.
 */
object MockedMonitoringRepository : MonitoringRepository {
    /**
     * The handler is passed on unchanged, so the callback type, its thread and any failure
     * reporting are whatever QOSI.getMonitoringLogs provides for this handler.
     */
    override fun getMonitoringLogs(handler: IApiCompletionHandler<List<QSMonitoringAggregatedLog>>) {
        QOSI.getMonitoringLogs(handler = handler)
    }

    @Throws(ParseException::class)
    override fun getMonitoringStatistics(handler: IApiCompletionHandler<QSMonitoringStatistics>) {
        // The pattern uses HH, a 24-hour clock, and the formatter parses in the JVM default time
        // zone. The same wall-clock strings therefore become different Date instants on devices
        // set to different zones. The formatter is local to this call, so no other thread shares
        // it.
        var format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

        // Cellular Distribution

        var periodC18       = QSPeriod(format.parse("2018-05-07 00:00:00"), format.parse("2018-05-14 00:00:00"), 18)
        // Each cellular week pairs four network families with a Double. For week 18 the values sum
        // to 654 + 226 + 110 + 10 = 1000.
        var cellDistList18  = arrayListOf(
                Pair(QSNetworkFamily._2GFamily, 654.0),
                Pair(QSNetworkFamily._3GFamily, 226.0),
                Pair(QSNetworkFamily._4GFamily, 110.0),
                Pair(QSNetworkFamily.notavailableFamily, 10.0)
        )
        var CD18 = QSCellularDistribution(periodC18, cellDistList18)

        var periodC19       = QSPeriod(format.parse("2018-05-14 00:00:00"), format.parse("2018-05-21 00:00:00"), 19)
        var cellDistList19  = arrayListOf(
                Pair(QSNetworkFamily._2GFamily, 800.0),
                Pair(QSNetworkFamily._3GFamily, 100.0),
                Pair(QSNetworkFamily._4GFamily, 1000.0),
                Pair(QSNetworkFamily.notavailableFamily, 0.0)
        )
        // Week 19 sums to 800 + 100 + 1000 + 0 = 1900, while weeks 18, 20 and 21 each sum to 1000.
        // Code that reads these lists cannot assume a fixed total per week.
        var CD19 = QSCellularDistribution(periodC19, cellDistList19)

        var periodC20       = QSPeriod(format.parse("2018-05-21 00:00:00"), format.parse("2018-05-28 00:00:00"), 20)
        var cellDistList20  = arrayListOf(
                Pair(QSNetworkFamily._2GFamily, 400.0),
                Pair(QSNetworkFamily._3GFamily, 400.0),
                Pair(QSNetworkFamily._4GFamily, 200.0),
                Pair(QSNetworkFamily.notavailableFamily, 0.0)
        )
        var CD20 = QSCellularDistribution(periodC20, cellDistList20)

        var periodC21       = QSPeriod(format.parse("2018-05-28 00:00:00"), format.parse("2018-06-04 00:00:00"), 21)
        var cellDistList21  = arrayListOf(
                Pair(QSNetworkFamily._2GFamily, 100.0),
                Pair(QSNetworkFamily._3GFamily, 200.0),
                Pair(QSNetworkFamily._4GFamily, 700.0),
                Pair(QSNetworkFamily.notavailableFamily, 0.0)
        )
        var CD21 = QSCellularDistribution(periodC21, cellDistList21)

        // From here the figures repeat in a four-week cycle, and only the period changes. Weeks 22
        // and 26 copy 18, weeks 23 and 27 copy 19, weeks 24 and 28 copy 20, and weeks 25 and 29
        // copy 21.
        var periodC22       = QSPeriod(format.parse("2018-06-04 00:00:00"), format.parse("2018-06-11 00:00:00"), 22)
        var cellDistList22  = arrayListOf(
                Pair(QSNetworkFamily._2GFamily, 654.0),
                Pair(QSNetworkFamily._3GFamily, 226.0),
                Pair(QSNetworkFamily._4GFamily, 110.0),
                Pair(QSNetworkFamily.notavailableFamily, 10.0)
        )
        var CD22 = QSCellularDistribution(periodC22, cellDistList22)

        var periodC23       = QSPeriod(format.parse("2018-06-11 00:00:00"), format.parse("2018-06-18 00:00:00"), 23)
        var cellDistList23  = arrayListOf(
                Pair(QSNetworkFamily._2GFamily, 800.0),
                Pair(QSNetworkFamily._3GFamily, 100.0),
                Pair(QSNetworkFamily._4GFamily, 1000.0),
                Pair(QSNetworkFamily.notavailableFamily, 0.0)
        )
        var CD23 = QSCellularDistribution(periodC23, cellDistList23)

        var periodC24       = QSPeriod(format.parse("2018-06-18 00:00:00"), format.parse("2018-06-25 00:00:00"), 24)
        var cellDistList24  = arrayListOf(
                Pair(QSNetworkFamily._2GFamily, 400.0),
                Pair(QSNetworkFamily._3GFamily, 400.0),
                Pair(QSNetworkFamily._4GFamily, 200.0),
                Pair(QSNetworkFamily.notavailableFamily, 0.0)
        )
        var CD24 = QSCellularDistribution(periodC24, cellDistList24)

        var periodC25       = QSPeriod(format.parse("2018-06-25 00:00:00"), format.parse("2018-07-02 00:00:00"), 25)
        var cellDistList25  = arrayListOf(
                Pair(QSNetworkFamily._2GFamily, 100.0),
                Pair(QSNetworkFamily._3GFamily, 200.0),
                Pair(QSNetworkFamily._4GFamily, 700.0),
                Pair(QSNetworkFamily.notavailableFamily, 0.0)
        )
        var CD25 = QSCellularDistribution(periodC25, cellDistList25)

        var periodC26       = QSPeriod(format.parse("2018-07-02 00:00:00"), format.parse("2018-07-09 00:00:00"), 26)
        var cellDistList26  = arrayListOf(
                Pair(QSNetworkFamily._2GFamily, 654.0),
                Pair(QSNetworkFamily._3GFamily, 226.0),
                Pair(QSNetworkFamily._4GFamily, 110.0),
                Pair(QSNetworkFamily.notavailableFamily, 10.0)
        )
        var CD26 = QSCellularDistribution(periodC26, cellDistList26)

        var periodC27       = QSPeriod(format.parse("2018-07-09 00:00:00"), format.parse("2018-07-16 00:00:00"), 27)
        var cellDistList27  = arrayListOf(
                Pair(QSNetworkFamily._2GFamily, 800.0),
                Pair(QSNetworkFamily._3GFamily, 100.0),
                Pair(QSNetworkFamily._4GFamily, 1000.0),
                Pair(QSNetworkFamily.notavailableFamily, 0.0)
        )
        var CD27 = QSCellularDistribution(periodC27, cellDistList27)

        var periodC28       = QSPeriod(format.parse("2018-07-16 00:00:00"), format.parse("2018-07-23 00:00:00"), 28)
        var cellDistList28  = arrayListOf(
                Pair(QSNetworkFamily._2GFamily, 400.0),
                Pair(QSNetworkFamily._3GFamily, 400.0),
                Pair(QSNetworkFamily._4GFamily, 200.0),
                Pair(QSNetworkFamily.notavailableFamily, 0.0)
        )
        var CD28 = QSCellularDistribution(periodC28, cellDistList28)

        var periodC29       = QSPeriod(format.parse("2018-07-23 00:00:00"), format.parse("2018-07-30 00:00:00"), 29)
        var cellDistList29  = arrayListOf(
                Pair (QSNetworkFamily._2GFamily, 100.0),
                Pair (QSNetworkFamily._3GFamily, 200.0),
                Pair (QSNetworkFamily._4GFamily, 700.0),
                Pair (QSNetworkFamily.notavailableFamily, 0.0)
        )
        // The last cellular period runs from 2018-07-23 to 2018-07-30. The twelve cellular weeks
        // together cover 84 days starting 2018-05-07.
        var CD29 = QSCellularDistribution(periodC29, cellDistList29)

        // The twelve cellular distributions are listed in ascending period order, and this order
        // is kept when the list reaches QSMonitoringStatistics.
        var cellDistList = arrayListOf(CD18, CD19, CD20, CD21, CD22, CD23, CD24, CD25, CD26, CD27, CD28, CD29)

        // Network Distribution

        var periodN18           = QSPeriod(format.parse("2018-05-07 00:00:00"),format.parse("2018-05-14 00:00:00"), 18)
        // Network weeks use five buckets instead of four. Their totals are 654 + 340 + 1 + 3 + 2 =
        // 1000 for week 18, 189 + 811 = 1000 for week 19, 256 + 7441 = 7697 for week 20 and 512 +
        // 4881 = 5393 for week 21.
        var distributionList18  = arrayListOf(
                Pair(QSNetworkFamily.cellularFamily, 654.0),
                Pair(QSNetworkFamily.wifiFamily, 340.0),
                Pair(QSNetworkFamily.ethernetFamily, 1.0),
                Pair(QSNetworkFamily.unknownFamily, 3.0),
                Pair(QSNetworkFamily.notavailableFamily, 2.0)
        )
        var ND18 = QSNetworkDistribution(periodN18, distributionList18)

        var periodN19           = QSPeriod(format.parse("2018-05-14 00:00:00"),format.parse("2018-05-21 00:00:00"), 19)
        var distributionList19  = arrayListOf(
                Pair(QSNetworkFamily.cellularFamily, 189.0),
                Pair(QSNetworkFamily.wifiFamily, 811.0),
                Pair(QSNetworkFamily.ethernetFamily, 0.0),
                Pair(QSNetworkFamily.unknownFamily, 0.0),
                Pair(QSNetworkFamily.notavailableFamily, 0.0)
        )
        var ND19  = QSNetworkDistribution(periodN19, distributionList19)

        var periodN20           = QSPeriod(format.parse("2018-05-21 00:00:00"),format.parse("2018-05-28 00:00:00"), 20)
        var distributionList20  = arrayListOf(
                Pair(QSNetworkFamily.cellularFamily, 256.0),
                Pair(QSNetworkFamily.wifiFamily, 7441.0),
                Pair(QSNetworkFamily.ethernetFamily, 0.0),
                Pair(QSNetworkFamily.unknownFamily, 0.0),
                Pair(QSNetworkFamily.notavailableFamily, 0.0)
        )
        var ND20 = QSNetworkDistribution(periodN20, distributionList20)

        var periodN21           = QSPeriod(format.parse("2018-05-28 00:00:00"),format.parse("2018-06-04 00:00:00"), 21)
        var distributionList21  = arrayListOf(
                Pair(QSNetworkFamily.cellularFamily, 512.0),
                Pair(QSNetworkFamily.wifiFamily, 4881.0),
                Pair(QSNetworkFamily.ethernetFamily, 0.0),
                Pair(QSNetworkFamily.unknownFamily, 0.0),
                Pair(QSNetworkFamily.notavailableFamily, 0.0)
        )
        var ND21 = QSNetworkDistribution(periodN21, distributionList21)

        // Weeks 22 to 29 repeat the four-week network cycle of weeks 18 to 21 value for value,
        // exactly as the cellular section does.
        var periodN22           = QSPeriod(format.parse("2018-06-04 00:00:00"),format.parse("2018-06-11 00:00:00"), 22)
        var distributionList22 = arrayListOf(
                Pair(QSNetworkFamily.cellularFamily, 654.0),
                Pair(QSNetworkFamily.wifiFamily, 340.0),
                Pair(QSNetworkFamily.ethernetFamily, 1.0),
                Pair(QSNetworkFamily.unknownFamily, 3.0),
                Pair(QSNetworkFamily.notavailableFamily, 2.0)
        )
        var ND22 = QSNetworkDistribution(periodN22, distributionList22)

        var periodN23           = QSPeriod(format.parse("2018-06-11 00:00:00"),format.parse("2018-06-18 00:00:00"), 23)
        var distributionList23 = arrayListOf(
                Pair(QSNetworkFamily.cellularFamily, 189.0),
                Pair(QSNetworkFamily.wifiFamily, 811.0),
                Pair(QSNetworkFamily.ethernetFamily, 0.0),
                Pair(QSNetworkFamily.unknownFamily, 0.0),
                Pair(QSNetworkFamily.notavailableFamily, 0.0)
        )
        var ND23 = QSNetworkDistribution(periodN23, distributionList23)

        var periodN24           = QSPeriod(format.parse("2018-06-18 00:00:00"),format.parse("2018-06-25 00:00:00"), 24)
        var distributionList24 = arrayListOf(
                Pair(QSNetworkFamily.cellularFamily, 256.0),
                Pair(QSNetworkFamily.wifiFamily, 7441.0),
                Pair(QSNetworkFamily.ethernetFamily, 0.0),
                Pair(QSNetworkFamily.unknownFamily, 0.0),
                Pair(QSNetworkFamily.notavailableFamily, 0.0)
        )
        var ND24 = QSNetworkDistribution(periodN24, distributionList24)

        var periodN25           = QSPeriod(format.parse("2018-06-25 00:00:00"),format.parse("2018-07-02 00:00:00"), 25)
        var distributionList25 = arrayListOf(
                Pair(QSNetworkFamily.cellularFamily, 512.0),
                Pair(QSNetworkFamily.wifiFamily, 4881.0),
                Pair(QSNetworkFamily.ethernetFamily, 0.0),
                Pair(QSNetworkFamily.unknownFamily, 0.0),
                Pair(QSNetworkFamily.notavailableFamily, 0.0)
        )
        var ND25 = QSNetworkDistribution(periodN25, distributionList25)

        var periodN26           = QSPeriod(format.parse("2018-07-02 00:00:00"),format.parse("2018-07-09 00:00:00"), 26)
        var distributionList26 = arrayListOf(
                Pair(QSNetworkFamily.cellularFamily, 654.0),
                Pair(QSNetworkFamily.wifiFamily, 340.0),
                Pair(QSNetworkFamily.ethernetFamily, 1.0),
                Pair(QSNetworkFamily.unknownFamily, 3.0),
                Pair(QSNetworkFamily.notavailableFamily, 2.0)
        )
        var ND26 = QSNetworkDistribution(periodN26, distributionList26)

        var periodN27           = QSPeriod(format.parse("2018-07-09 00:00:00"),format.parse("2018-07-16 00:00:00"), 27)
        var distributionList27 = arrayListOf(
                Pair(QSNetworkFamily.cellularFamily, 189.0),
                Pair(QSNetworkFamily.wifiFamily, 811.0),
                Pair(QSNetworkFamily.ethernetFamily, 0.0),
                Pair(QSNetworkFamily.unknownFamily, 0.0),
                Pair(QSNetworkFamily.notavailableFamily, 0.0)
        )
        var ND27 = QSNetworkDistribution(periodN27, distributionList27)

        var periodN28           = QSPeriod(format.parse("2018-07-16 00:00:00"),format.parse("2018-07-23 00:00:00"), 28)
        var distributionList28 = arrayListOf(
                Pair(QSNetworkFamily.cellularFamily, 256.0),
                Pair(QSNetworkFamily.wifiFamily, 7441.0),
                Pair(QSNetworkFamily.ethernetFamily, 0.0),
                Pair(QSNetworkFamily.unknownFamily, 0.0),
                Pair(QSNetworkFamily.notavailableFamily, 0.0)
        )
        var ND28 = QSNetworkDistribution(periodN28, distributionList28)

        var periodN29           = QSPeriod(format.parse("2018-07-23 00:00:00"),format.parse("2018-07-30 00:00:00"), 29)
        var distributionList29 = arrayListOf(
                Pair(QSNetworkFamily.cellularFamily, 512.0),
                Pair(QSNetworkFamily.wifiFamily, 4881.0),
                Pair(QSNetworkFamily.ethernetFamily, 0.0),
                Pair(QSNetworkFamily.unknownFamily, 0.0),
                Pair(QSNetworkFamily.notavailableFamily, 0.0)
        )
        var ND29 = QSNetworkDistribution(periodN29, distributionList29)

        // These periods carry the same dates and numbers as the cellular ones but are separate
        // QSPeriod objects. Any comparison between the two sections that relies on identity rather
        // than on values will not match them.
        var distributionsArray = arrayListOf(ND18, ND19, ND20, ND21, ND22, ND23, ND24, ND25, ND26, ND27, ND28, ND29)

        // Data Distribution

        var periodD18       = QSPeriod(format.parse("2018-05-07 00:00:00"),format.parse("2018-05-14 00:00:00"), 18)
        // Each data-usage week splits traffic into four buckets: wifi down, wifi up, cellular down
        // and cellular up. Week 18 totals 1024 + 512 + 26 + 10 = 1572. Week 20 has a wifiUp value
        // of 0.0, so code that divides by a bucket must allow for zero.
        val dataUList18     = arrayListOf(
                Pair(QSDataUsage.wifiDown, 1024.0),
                Pair(QSDataUsage.wifiUp, 512.0),
                Pair(QSDataUsage.cellDown, 26.0),
                Pair(QSDataUsage.cellUp, 10.0)
        )
        var DD18 = QSDataUsageDistribution(periodD18, dataUList18)

        var periodD19       = QSPeriod(format.parse("2018-05-14 00:00:00"),format.parse("2018-05-21 00:00:00"), 19)
        val dataUList19     = arrayListOf(
                Pair(QSDataUsage.wifiDown, 2541.0),
                Pair(QSDataUsage.wifiUp, 5128.0),
                Pair(QSDataUsage.cellDown, 254.0),
                Pair(QSDataUsage.cellUp, 107.0)
        )
        var DD19 = QSDataUsageDistribution(periodD19, dataUList19)

        var periodD20       = QSPeriod(format.parse("2018-05-21 00:00:00"),format.parse("2018-05-28 00:00:00"), 20)
        val dataUList20     = arrayListOf(
                Pair(QSDataUsage.wifiDown, 24.0),
                Pair(QSDataUsage.wifiUp, 0.0),
                Pair(QSDataUsage.cellDown, 2687.0),
                Pair(QSDataUsage.cellUp, 1078.0)
        )
        // Week 20 is dominated by cellular traffic, 2687 + 1078 = 3765 against 24 for wifi. Week
        // 19 leans the other way, with 7669 on wifi against 361 on cellular.
        var DD20 = QSDataUsageDistribution(periodD20, dataUList20)

        var periodD21       = QSPeriod(format.parse("2018-05-28 00:00:00"),format.parse("2018-06-04 00:00:00"), 21)
        val dataUList21     = arrayListOf(
                Pair(QSDataUsage.wifiDown, 5024.0),
                Pair(QSDataUsage.wifiUp, 6012.0),
                Pair(QSDataUsage.cellDown, 8457.0),
                Pair(QSDataUsage.cellUp, 5478.0)
        )
        var DD21 = QSDataUsageDistribution(periodD21, dataUList21)

        // Weeks 22 to 29 repeat the usage cycle of weeks 18 to 21, so week 22 again totals 1572
        // and week 25 matches week 21 at 5024 + 6012 + 8457 + 5478 = 24971.
        var periodD22       = QSPeriod(format.parse("2018-06-04 00:00:00"),format.parse("2018-06-11 00:00:00"), 22)
        val dataUList22     = arrayListOf(
                Pair(QSDataUsage.wifiDown, 1024.0),
                Pair(QSDataUsage.wifiUp, 512.0),
                Pair(QSDataUsage.cellDown, 26.0),
                Pair(QSDataUsage.cellUp, 10.0)
        )
        var DD22 = QSDataUsageDistribution(periodD22, dataUList22)

        var periodD23       = QSPeriod(format.parse("2018-06-11 00:00:00"),format.parse("2018-06-18 00:00:00"), 23)
        val dataUList23     = arrayListOf(
                Pair(QSDataUsage.wifiDown, 2541.0),
                Pair(QSDataUsage.wifiUp, 5128.0),
                Pair(QSDataUsage.cellDown, 254.0),
                Pair(QSDataUsage.cellUp, 107.0)
        )
        var DD23 = QSDataUsageDistribution(periodD23, dataUList23)

        var periodD24       = QSPeriod(format.parse("2018-06-18 00:00:00"),format.parse("2018-06-25 00:00:00"), 24)
        val dataUList24     = arrayListOf(
                Pair(QSDataUsage.wifiDown, 24.0),
                Pair(QSDataUsage.wifiUp, 0.0),
                Pair(QSDataUsage.cellDown, 2687.0),
                Pair(QSDataUsage.cellUp, 1078.0)
        )
        var DD24 = QSDataUsageDistribution(periodD24, dataUList24)

        var periodD25       = QSPeriod(format.parse("2018-06-25 00:00:00"),format.parse("2018-07-02 00:00:00"), 25)
        val dataUList25     = arrayListOf(
                Pair(QSDataUsage.wifiDown, 5024.0),
                Pair(QSDataUsage.wifiUp, 6012.0),
                Pair(QSDataUsage.cellDown, 8457.0),
                Pair(QSDataUsage.cellUp, 5478.0)
        )
        var DD25 = QSDataUsageDistribution(periodD25, dataUList25)

        var periodD26       = QSPeriod(format.parse("2018-07-02 00:00:00"),format.parse("2018-07-09 00:00:00"), 26)
        val dataUList26     = arrayListOf(
                Pair(QSDataUsage.wifiDown, 1024.0),
                Pair(QSDataUsage.wifiUp, 512.0),
                Pair(QSDataUsage.cellDown, 26.0),
                Pair(QSDataUsage.cellUp, 10.0)
        )
        var DD26 = QSDataUsageDistribution(periodD26, dataUList26)

        var periodD27       = QSPeriod(format.parse("2018-07-09 00:00:00"),format.parse("2018-07-16 00:00:00"), 27)
        val dataUList27     = arrayListOf(
                Pair(QSDataUsage.wifiDown, 2541.0),
                Pair(QSDataUsage.wifiUp, 5128.0),
                Pair(QSDataUsage.cellDown, 254.0),
                Pair(QSDataUsage.cellUp, 107.0)
        )
        var DD27 = QSDataUsageDistribution(periodD27, dataUList27)

        var periodD28       = QSPeriod(format.parse("2018-07-16 00:00:00"),format.parse("2018-07-23 00:00:00"), 28)
        val dataUList28     = arrayListOf(
                Pair(QSDataUsage.wifiDown, 24.0),
                Pair(QSDataUsage.wifiUp, 0.0),
                Pair(QSDataUsage.cellDown, 2687.0),
                Pair(QSDataUsage.cellUp, 1078.0)
        )
        var DD28 = QSDataUsageDistribution(periodD28, dataUList28)

        var periodD29       = QSPeriod(format.parse("2018-07-23 00:00:00"),format.parse("2018-07-30 00:00:00"), 29)
        val dataUList29     = arrayListOf(
                Pair(QSDataUsage.wifiDown, 5024.0),
                Pair(QSDataUsage.wifiUp, 6012.0),
                Pair(QSDataUsage.cellDown, 8457.0),
                Pair(QSDataUsage.cellUp, 5478.0)
        )
        var DD29 = QSDataUsageDistribution(periodD29, dataUList29)

        // The twelve usage distributions are listed in ascending period order, the same order as
        // the other two weekly lists.
        var dataUArray = arrayListOf(DD18, DD19, DD20, DD21, DD22, DD23, DD24, DD25, DD26, DD27, DD28, DD29)

        // EndCause Stat
        var endCauseList = arrayListOf(
                Pair(QSEndCause.normal, 84.0),
                Pair(QSEndCause.unknown, 12.0),
                Pair(QSEndCause.error, 24.0)
        )
        // Unlike the distributions above, the end-cause tally has no period. Its counts total 84 +
        // 12 + 24 = 120, so normal endings make up 70% of it.
        var endCauseStat = QSEndCauseStat(endCauseList)

        // Mos Stat
        val mos1  = MosScoreStat(date = format.parse("2019-01-21 00:00:00"), mosScore = 2.4)
        // The MOS points are dated January to March 2019, outside every 2018 period above, and are
        // unevenly spaced. Gaps run from one day (21 to 22 January, and 28 February to 1 March,
        // since 2019 has no 29 February) up to thirteen days (28 January to 10 February).
        val mos2  = MosScoreStat(date = format.parse("2019-01-22 00:00:00"), mosScore = 1.0)
        val mos3  = MosScoreStat(date = format.parse("2019-01-24 00:00:00"), mosScore = 2.5)
        val mos4  = MosScoreStat(date = format.parse("2019-01-28 00:00:00"), mosScore = 3.0)
        val mos5  = MosScoreStat(date = format.parse("2019-02-10 00:00:00"), mosScore = 1.66)
        val mos6  = MosScoreStat(date = format.parse("2019-02-18 00:00:00"), mosScore = 2.5)
        val mos7  = MosScoreStat(date = format.parse("2019-02-21 00:00:00"), mosScore = 3.0)
        val mos8  = MosScoreStat(date = format.parse("2019-02-27 00:00:00"), mosScore = 1.0)
        // This 5.0 is the highest score in the set, and mos2 and mos8 share the lowest at 1.0. All
        // thirteen scores sum to 33.26, a mean of about 2.56.
        val mos9  = MosScoreStat(date = format.parse("2019-02-28 00:00:00"), mosScore = 5.0)
        val mos10 = MosScoreStat(date = format.parse("2019-03-01 00:00:00"), mosScore = 1.8)
        val mos11 = MosScoreStat(date = format.parse("2019-03-10 00:00:00"), mosScore = 2.7)
        val mos12 = MosScoreStat(date = format.parse("2019-03-12 00:00:00"), mosScore = 2.5)
        val mos13 = MosScoreStat(date = format.parse("2019-03-14 00:00:00"), mosScore = 4.2)

        // The thirteen points are listed in ascending date order, so consumers that plot them in
        // list order draw a time-ordered series.
        var mosList = arrayListOf(mos1, mos2, mos3, mos4, mos5, mos6, mos7, mos8, mos9, mos10, mos11, mos12, mos13)

        // The five collections are passed by position in this order: network, cellular, data
        // usage, end cause, MOS. onSuccess runs synchronously on the calling thread, exactly once
        // per call in which every date parses, and before this method returns. No path here calls
        // any other handler method.
        handler.onSuccess(QSMonitoringStatistics(distributionsArray, cellDistList, dataUArray, endCauseStat, mosList))
    }
}

/*
 * Wraps a call to QSDataCollector.cycleTask1 in a Callable so it can be submitted to an executor,
 * and returns whatever that call returns. The database, the cycle and the six
 * Ref.ObjectRef<String?> holders (city through state) are handed on as the same objects the caller
 * supplied. The task and its creator therefore share those holders rather than copies of the
 * strings.
 */
package melnenix.Collector

import java.util.concurrent.Callable
import kotlin.jvm.internal.Ref
import melnenix.Database.room.Entities.QSCycle
import melnenix.Database.room.QSDatabase

internal class QSDataCollectorCycleTask1(private val city: Ref.ObjectRef<String?>,
                                        private val database: QSDatabase,
                                        private val cycle: QSCycle,
                                        private val country: Ref.ObjectRef<String?>,
                                        private val countryCode: Ref.ObjectRef<String?>,
                                        private val county: Ref.ObjectRef<String?>,
                                        private val postalCode: Ref.ObjectRef<String?>,
                                        private val state: Ref.ObjectRef<String?>) : Callable<Any?> {
    override fun call(): Any? {
        return QSDataCollector.cycleTask1(city, database, cycle, country, countryCode, county, postalCode, state)
    }
}

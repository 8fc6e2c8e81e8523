package melnenix.Collector

import java.util.concurrent.Callable
import kotlin.jvm.internal.Ref
import melnenix.Database.room.Entities.QSCycle
import melnenix.Database.room.QSDatabase

/**
 * Callable wrapper that lets cycleTask2 run on an executor. The refs are mutable holders shared
 * with the submitter, so values the task writes into them become visible there.
 */
internal class QSDataCollectorCycleTask2(private val ref0: Ref.ObjectRef<String?>,
                                         private val database: QSDatabase,
                                         private val cycle: QSCycle,
                                         private val ref1: Ref.ObjectRef<String?>,
                                         private val ref2: Ref.ObjectRef<String?>,
                                         private val ref3: Ref.ObjectRef<String?>,
                                         private val ref4: Ref.ObjectRef<String?>,
                                         private val ref5: Ref.ObjectRef<String?>) : Callable<Any?> {
    override fun call(): Any? {
        return QSDataCollector.cycleTask2(ref0, database, cycle, ref1, ref2, ref3, ref4, ref5)
    }
}

package melnenix.SystemMetrics.Managers

import android.content.Context
import java.util.Observable
import java.util.Observer
import melnenix.SystemMetrics.Interfaces.IObservableProtocole
import melnenix.TestModule.Interfaces.IQSEventListener

/**
 * What the cellular, device, network and Wi-Fi collectors share: the application context, the
 * event listener their events are traced to, and the java.util.Observable side of
 * IObservableProtocole.
 */
abstract class QSMetricsManager(context: Context?) : Observable(), IObservableProtocole {

    protected open val mContext: Context? = context?.applicationContext ?: context
    private var eventListener: IQSEventListener? = null

    fun setEventListener(listener: IQSEventListener?) {
        eventListener = listener
    }

    /** Returns false when there was no listener to remove. */
    fun removeEventListener(): Boolean {
        if (eventListener == null) return false
        eventListener = null
        return true
    }

    protected inline fun <T> safe(block: () -> T?): T? = try {
        block()
    } catch (e: RuntimeException) {
        null
    }

    protected fun traceEvent(event: String) {
        eventListener?.traceEvent(event)
    }

    override fun setObserver(observer: Observer) {
        addObserver(observer)
    }

    override fun removeObserver(observer: Observer) {
        deleteObserver(observer)
    }

    override fun setObjectChanged(o: Any) {
        setChanged()
        notifyObservers(o)
    }
}

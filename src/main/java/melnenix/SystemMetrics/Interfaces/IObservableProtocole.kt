package melnenix.SystemMetrics.Interfaces

import java.util.Observer

/**
 * Contract of the java.util.Observable managers: add and remove an observer, and notify all
 * observers of an object.
 */
interface IObservableProtocole {
    fun setObserver(observer: Observer)

    fun removeObserver(observer: Observer)

    fun setObjectChanged(o: Any)
}

package melnenix.Call.call

/**
 * Told when the call test ends, so the call screen can hang up and close.
 */
interface QSEndOfCallListener {

    fun onCallEnded()
}

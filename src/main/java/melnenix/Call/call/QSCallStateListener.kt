package melnenix.Call.call

/**
 * Listener of call state changes. QSInCallService only holds a reference to one; no member is
 * called yet.
 */
interface QSCallStateListener

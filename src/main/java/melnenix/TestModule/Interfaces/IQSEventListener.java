package melnenix.TestModule.Interfaces;

/**
 * Receives named events from collectors and testers (location changes, player states...).
 * Declared in Java so that implementers may take the name as nullable or not.
 */
public interface IQSEventListener {

    void traceEvent(String eventName);
}

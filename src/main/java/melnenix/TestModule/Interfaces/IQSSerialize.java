package melnenix.TestModule.Interfaces;

import java.util.HashMap;

/**
 * An entity that can turn itself into the JSON map uploaded to the back end. Declared in Java:
 * Kotlin implementers override getSerialized() and Kotlin callers read it as .serialized.
 */
public interface IQSSerialize {

    HashMap<String, Object> getSerialized();
}

package melnenix.TestModule.Interfaces;

import melnenix.TestModule.Model.Exceptions.QSTestError;

/**
 * Result of an asynchronous SDK step (tester, geocoding, scan...). Declared in Java so that Kotlin
 * implementers may take the data and message as nullable or not.
 */
public interface ICompletionHandler<T> {

    void onSuccess(T data);

    void onError(QSTestError error, String message, Object data);
}

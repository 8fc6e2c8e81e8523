package melnenix.Webservices.APIServices;

import melnenix.Webservices.QSApiError;

/**
 * Result of a call to the back end. Declared in Java so that Kotlin implementers may take the
 * message and data as nullable or not.
 */
public interface IApiCompletionHandler<T> {

    void onSuccess(T data);

    void onError(QSApiError error, String message, Object data);
}

package melnenix.Webservices.ApiResponse;

import melnenix.Webservices.QSApiError;

/**
 * A refused call: the envelope's meta.code (also the HTTP status) mapped by QSApiError.fromErrorCode,
 * and meta.message. ServiceGenerator hands the error body of a refused {@code Call<GenericApiResponse>}
 * to the callback as this body, so callbacks see the error kind and the back end's message.
 */
public class ApiErrorResponse extends GenericApiResponse {

    private final QSApiError error;

    public ApiErrorResponse(QSApiError error, String message, int code) {
        super(code, message);
        this.error = error;
    }

    public QSApiError getError() {
        return error;
    }

    @Override
    public String toString() {
        return "ApiErrorResponse{code=" + getCode() + ", error=" + error + ", message=" + getMessage() + '}';
    }
}

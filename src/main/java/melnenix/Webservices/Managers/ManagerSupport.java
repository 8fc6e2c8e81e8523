package melnenix.Webservices.Managers;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import melnenix.Database.room.QSDatabase;
import melnenix.Database.room.QSDatabaseHelper;
import melnenix.Webservices.APIServices.IApiCompletionHandler;
import melnenix.Webservices.ApiResponse.ApiErrorResponse;
import melnenix.Webservices.ApiResponse.ApiResponse;
import melnenix.Webservices.ApiResponse.GenericApiResponse;
import melnenix.Webservices.QSApiError;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * What the managers (scenarios, servers, benchmark, monitoring) share: the database, run off the
 * main thread, and the handling of a {@code Call<GenericApiResponse>} whose content is turned into
 * the handler's type.
 */
public final class ManagerSupport {

    /**
     * What QOSI.applicationContext holds (QOSI sets it): the context the database is opened with.
     * When null, the database must already be open (QSDatabaseHelper.getInstance with a context).
     */
    public static volatile Context applicationContext;

    static final Gson GSON = new Gson();

    private static final ExecutorService DATABASE = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "qosi-managers-db");
        t.setDaemon(true);
        return t;
    });

    /** Turns the content of a successful envelope into the handler's type; may throw to report an error. */
    public interface Content<T> {
        T convert(Object data) throws Exception;
    }

    private ManagerSupport() {
    }

    static QSDatabase database() {
        return QSDatabaseHelper.getInstance(applicationContext);
    }

    /** Runs the database work here, or on the managers' database thread when called on the main thread (Room forbids it there). */
    static <T> T onDatabase(Callable<T> work) {
        try {
            if (Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper()) {
                return DATABASE.submit(work).get();
            }
            return work.call();
        } catch (ExecutionException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sends the call; the handler gets the converted content, or the refusal's error and message
     * (ApiErrorResponse), unknownError for an answer without content or that does not convert,
     * serverError when the back end cannot be reached.
     */
    public static <T> void enqueue(Call<GenericApiResponse> call, Content<T> content, IApiCompletionHandler<? super T> handler) {
        call.enqueue(new Callback<GenericApiResponse>() {
            @Override
            public void onResponse(Call<GenericApiResponse> c, Response<GenericApiResponse> response) {
                GenericApiResponse body = response.body();
                if (body instanceof ApiErrorResponse) {
                    ApiErrorResponse error = (ApiErrorResponse) body;
                    handler.onError(error.getError(), error.getMessage(), null);
                    return;
                }
                if (!(body instanceof ApiResponse) || ((ApiResponse) body).getData() == null) {
                    handler.onError(response.isSuccessful() ? QSApiError.unknownError : QSApiError.fromErrorCode(response.code()),
                            "error occured : `data` object is null (HTTP " + response.code() + ")", null);
                    return;
                }
                T result;
                try {
                    result = content.convert(((ApiResponse) body).getData());
                } catch (Exception e) {
                    handler.onError(QSApiError.unknownError, "unreadable answer: " + e, null);
                    return;
                }
                handler.onSuccess(result);
            }

            @Override
            public void onFailure(Call<GenericApiResponse> c, Throwable t) {
                handler.onError(QSApiError.serverError, t.getMessage(), null);
            }
        });
    }
}

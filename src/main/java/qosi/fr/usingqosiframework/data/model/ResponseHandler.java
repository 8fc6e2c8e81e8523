/*
 * Adapts a Retrofit Callback into two outcomes: onSuccess with the typed body, or onFailure with a
 * GenericResponse describing what went wrong.
 */
package qosi.fr.usingqosiframework.data.model;

import qosi.fr.usingqosiframework.data.model.response.GenericResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ResponseHandler<T extends GenericResponse> implements Callback<T> {
    public abstract void onFailure(GenericResponse response);

    public abstract void onSuccess(T response);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // A non-2xx HTTP reply becomes a synthetic "KO" response carrying the status code and
        // message, for example 404 with its reason text.
        if (!response.isSuccessful()) {
            GenericResponse customResponse = new GenericResponse();
            customResponse.status = "KO";
            customResponse.error_code = response.raw().code();
            customResponse.error_message = response.message();
            onFailure(customResponse);
            return;
        }
        T genericResponse = response.body();

        if (genericResponse.isError()) {
            onFailure(genericResponse);
        } else {
            onSuccess(genericResponse);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        GenericResponse response = new GenericResponse();
        response.status = "KO";
        // Transport failures carry -200 as error_code, a value no HTTP status uses, together with
        // the throwable's message.
        response.error_code = -200;
        response.error_message = t.getMessage();
        onFailure(response);
    }
}

package melnenix.Webservices;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import melnenix.Utils.QSEnvironment;
import melnenix.Webservices.ApiResponse.ApiErrorResponse;
import melnenix.Webservices.ApiResponse.ApiResponseDeserialiser;
import melnenix.Webservices.ApiResponse.GenericApiResponse;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okio.Timeout;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the Retrofit services of the back-end API.
 * <ul>
 * <li>Base URL: {@link #customApiBaseUrl} when set (runs and tests point it at the stub back end),
 * else the placeholder host of {@link #environment} (production or sandbox).</li>
 * <li>Client: {@link #sharedHttpClient} (QOSI's shared OkHttp client) when set, else one of its own,
 * with the given QSBackendAPIAuth added (app key/secret and token headers).</li>
 * <li>Callbacks of enqueued calls run on the main thread, as Retrofit runs them on Android (on a plain JVM,
 * as under Robolectric, it would run them on OkHttp's threads).</li>
 * <li>Converters: scalars first ({@code String} bodies and answers: the JSON uploads, the terms), then
 * Gson with the given deserialiser registered for GenericApiResponse (ApiResponseDeserialiser when
 * none is given).</li>
 * <li>A refused {@code Call<GenericApiResponse>} (HTTP error whose body is the envelope) reaches the
 * callback as a successful response whose body is the ApiErrorResponse read from that envelope, so
 * callbacks that test {@code is ApiErrorResponse} see the error kind and message
 * (ApiErrorResponse.getCode() keeps the HTTP status; the response's own code is then 200).</li>
 * </ul>
 * The seam fields {@link #customApiBaseUrl}, {@link #environment} and {@link #sharedHttpClient} are
 * what QOSI.customApiBaseUrl, QOSI.environment and QOSI.sharedHttpClient read and write.
 */
public final class ServiceGenerator {

    /** Placeholder hosts: the real back end is not known here. */
    public static final String PRODUCTION_BASE_URL = "https://api.qosi.example/";
    public static final String SANDBOX_BASE_URL = "https://sandbox.api.qosi.example/";

    /** What QOSI.customApiBaseUrl holds: the API base URL to use instead of the environment's. */
    public static volatile String customApiBaseUrl;
    /** What QOSI.environment holds. */
    public static volatile QSEnvironment environment = QSEnvironment.production;
    /** What QOSI.sharedHttpClient holds (set by QOSI.init). */
    public static volatile OkHttpClient sharedHttpClient;
    /** The app's signer, set by QOSI.authenticate; every service is made with it. */
    public static volatile QSBackendAPIAuth authenticator;

    private static OkHttpClient ownClient;

    /** What Retrofit uses on Android: the callbacks posted to the main looper. */
    private static final Executor MAIN_THREAD = command -> new Handler(Looper.getMainLooper()).post(command);

    private ServiceGenerator() {
    }

    /** The base URL services are made with, ending with '/'. */
    public static String getApiBaseUrl() {
        String custom = customApiBaseUrl;
        if (custom != null && !custom.trim().isEmpty()) {
            custom = custom.trim();
            return custom.endsWith("/") ? custom : custom + "/";
        }
        return environment == QSEnvironment.sandbox ? SANDBOX_BASE_URL : PRODUCTION_BASE_URL;
    }

    public static <S> S createService(Class<S> serviceClass, String endpoint, QSBackendAPIAuth auth) {
        return createService(serviceClass, endpoint, auth, null);
    }

    /**
     * @param endpoint the route, as a tag only (the paths are the service's annotations)
     * @param deserializer no-arg JsonDeserializer class registered for GenericApiResponse; null = ApiResponseDeserialiser
     */
    public static <S> S createService(Class<S> serviceClass, String endpoint, QSBackendAPIAuth auth,
                                      Class<? extends JsonDeserializer<?>> deserializer) {
        Object adapter;
        try {
            adapter = (deserializer == null ? ApiResponseDeserialiser.class : deserializer)
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot make the deserialiser " + deserializer + " for " + endpoint, e);
        }
        Gson gson = new GsonBuilder().registerTypeAdapter(GenericApiResponse.class, adapter).create();
        OkHttpClient.Builder client = baseClient().newBuilder();
        if (auth != null) client.addInterceptor(auth);
        return new Retrofit.Builder()
                .baseUrl(getApiBaseUrl())
                .client(client.build())
                .callbackExecutor(MAIN_THREAD)
                .addCallAdapterFactory(new RefusalAsBody())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(serviceClass);
    }

    private static synchronized OkHttpClient baseClient() {
        OkHttpClient shared = sharedHttpClient;
        if (shared != null) return shared;
        if (ownClient == null) ownClient = new OkHttpClient();
        return ownClient;
    }

    /** Gives a refused {@code Call<GenericApiResponse>} its envelope as an ApiErrorResponse body. */
    private static final class RefusalAsBody extends CallAdapter.Factory {
        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            if (getRawType(returnType) != Call.class || !(returnType instanceof ParameterizedType)
                    || getParameterUpperBound(0, (ParameterizedType) returnType) != GenericApiResponse.class) {
                return null;
            }
            @SuppressWarnings("unchecked")
            CallAdapter<GenericApiResponse, Call<GenericApiResponse>> next =
                    (CallAdapter<GenericApiResponse, Call<GenericApiResponse>>) retrofit.nextCallAdapter(this, returnType, annotations);
            Converter<ResponseBody, GenericApiResponse> envelope =
                    retrofit.responseBodyConverter(GenericApiResponse.class, annotations);
            return new CallAdapter<GenericApiResponse, Call<GenericApiResponse>>() {
                @Override
                public Type responseType() {
                    return next.responseType();
                }

                @Override
                public Call<GenericApiResponse> adapt(Call<GenericApiResponse> call) {
                    return new RefusalCall(next.adapt(call), envelope);
                }
            };
        }
    }

    private static final class RefusalCall implements Call<GenericApiResponse> {
        private final Call<GenericApiResponse> delegate;
        private final Converter<ResponseBody, GenericApiResponse> envelope;

        RefusalCall(Call<GenericApiResponse> delegate, Converter<ResponseBody, GenericApiResponse> envelope) {
            this.delegate = delegate;
            this.envelope = envelope;
        }

        private Response<GenericApiResponse> mend(Response<GenericApiResponse> response) {
            if (response.isSuccessful() || response.errorBody() == null) return response;
            try {
                GenericApiResponse body = envelope.convert(response.errorBody());
                if (!(body instanceof ApiErrorResponse)) return response;
                return Response.success(body, response.raw().newBuilder().code(200).build());
            } catch (IOException | RuntimeException notAnEnvelope) {
                return response;
            }
        }

        @Override
        public Response<GenericApiResponse> execute() throws IOException {
            return mend(delegate.execute());
        }

        @Override
        public void enqueue(Callback<GenericApiResponse> callback) {
            delegate.enqueue(new Callback<GenericApiResponse>() {
                @Override
                public void onResponse(Call<GenericApiResponse> call, Response<GenericApiResponse> response) {
                    callback.onResponse(RefusalCall.this, mend(response));
                }

                @Override
                public void onFailure(Call<GenericApiResponse> call, Throwable t) {
                    callback.onFailure(RefusalCall.this, t);
                }
            });
        }

        @Override public boolean isExecuted() { return delegate.isExecuted(); }
        @Override public void cancel() { delegate.cancel(); }
        @Override public boolean isCanceled() { return delegate.isCanceled(); }
        @Override public Call<GenericApiResponse> clone() { return new RefusalCall(delegate.clone(), envelope); }
        @Override public Request request() { return delegate.request(); }
        @Override public Timeout timeout() { return delegate.timeout(); }
    }
}

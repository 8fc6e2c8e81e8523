package melnenix.Webservices;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Signs every back-end call: the app pair as the headers X-App-Key and X-App-Secret, and the token
 * stored by AccessToken (read at each call, so a new token is used at once) as
 * "Authorization: Bearer <token>" when there is one. QOSI.authenticate makes it
 * (ServiceGenerator.authenticator); ServiceGenerator adds it to the OkHttp client of each service.
 */
public class QSBackendAPIAuth implements Interceptor {

    public static final String APP_KEY_HEADER = "X-App-Key";
    public static final String APP_SECRET_HEADER = "X-App-Secret";
    public static final String AUTHORIZATION_HEADER = "Authorization";

    private final String apiKey;
    private final String secret;
    private final Context context;

    public QSBackendAPIAuth(String apiKey, String secret, Context context) {
        this.apiKey = apiKey;
        this.secret = secret;
        this.context = context == null || context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder request = chain.request().newBuilder();
        if (apiKey != null) request.header(APP_KEY_HEADER, apiKey);
        if (secret != null) request.header(APP_SECRET_HEADER, secret);
        String token = AccessToken.getAccessToken(context);
        if (token != null && !token.isEmpty()) request.header(AUTHORIZATION_HEADER, "Bearer " + token);
        return chain.proceed(request.build());
    }

    public String getApiKey() {
        return apiKey;
    }
}

package melnenix.Webservices

import android.app.Application
import android.os.Looper
import melnenix.Webservices.APIServices.IApiCompletionHandler
import melnenix.Webservices.APIServices.QSAuthenticationApiService
import melnenix.Webservices.ApiResponse.ApiResponse
import melnenix.Webservices.ApiResponse.ApiResponseDeserialiser
import melnenix.Webservices.Managers.ManagerSupport
import com.google.gson.JsonDeserializer
import com.google.gson.JsonObject
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.backend.StubBackend
import java.time.Duration
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** The app pair of the stub back end's data file. */
const val APP_KEY = "YOUR_APP_ID"
const val APP_SECRET = "YOUR_SECRET_KEY"

/**
 * The stub back end started in-process on an ephemeral port, with the SDK's seams pointed at it:
 * ServiceGenerator.customApiBaseUrl, ServiceGenerator.authenticator (the data file's app pair) and
 * ManagerSupport.applicationContext. [backend] may read another data file.
 */
class StubBackendHarness(val backend: StubBackend = StubBackend()) {
    val app: Application = RuntimeEnvironment.getApplication()
    val baseUrl: String = backend.start(0)

    init {
        ServiceGenerator.customApiBaseUrl = baseUrl
        ServiceGenerator.environment = melnenix.Utils.QSEnvironment.production
        ServiceGenerator.authenticator = QSBackendAPIAuth(APP_KEY, APP_SECRET, app)
        ManagerSupport.applicationContext = app
    }

    fun stop() {
        backend.stop()
        ServiceGenerator.customApiBaseUrl = null
        ServiceGenerator.authenticator = null
        ManagerSupport.applicationContext = null
    }

    inline fun <reified S> service(
        endpoint: String,
        deserialiser: Class<out JsonDeserializer<*>>? = ApiResponseDeserialiser::class.java,
        auth: QSBackendAPIAuth? = ServiceGenerator.authenticator
    ): S = ServiceGenerator.createService(S::class.java, endpoint, auth, deserialiser)

    /** POST authenticate for this device uuid; stores and returns the token. */
    fun authenticate(uuid: String = "device-1"): String {
        val response = service<QSAuthenticationApiService>("authenticate")
            .authenticate(uuid, "ANDROID", "Pixel 9", "15", "google", "tokay", null, "tokay").execute()
        val content = (response.body() as ApiResponse).data as JsonObject
        val token = content["token"].asString
        AccessToken.setToken(app, token)
        return token
    }
}

/** What an SDK handler was given; await() idles the main looper until it is called. */
class Outcome<T> : IApiCompletionHandler<T> {
    private val latch = CountDownLatch(1)
    @Volatile var data: T? = null
    @Volatile var error: QSApiError? = null
    @Volatile var message: String? = null
    @Volatile var succeeded = false

    override fun onSuccess(data: T) {
        this.data = data
        succeeded = true
        latch.countDown()
    }

    override fun onError(error: QSApiError, message: String?, data: Any?) {
        this.error = error
        this.message = message
        latch.countDown()
    }

    fun await(): Outcome<T> {
        val end = System.currentTimeMillis() + 20_000
        while (!latch.await(10, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle()
            if (System.currentTimeMillis() > end) fail("no answer from the SDK within 20 s")
        }
        shadowOf(Looper.getMainLooper()).idle()
        return this
    }

    fun success(): T {
        await()
        assertTrue("expected success, got $error: $message", succeeded)
        return data as T
    }

    fun failure(): QSApiError {
        await()
        assertTrue("expected an error, got success with $data", !succeeded)
        return error!!
    }
}

/**
 * Idles the main looper (its clock kept with the wall clock, so the SDK's delays and timeouts keep
 * their real length) until the condition holds; fails after limitMs.
 */
fun runUntil(limitMs: Long, what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + limitMs
    var last = System.currentTimeMillis()
    var n = 0
    while (true) {
        if (n++ % 10 == 0 && condition()) return
        if (System.currentTimeMillis() > end) fail("$what not done within ${limitMs / 1000} s")
        Thread.sleep(10)
        val now = System.currentTimeMillis()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last))
        last = now
    }
}

/** Runs a database call off the main thread, as the SDK makes them, and returns its result. */
fun <T> onDb(block: () -> T): T {
    val pool = Executors.newSingleThreadExecutor()
    try {
        return pool.submit(Callable { block() }).get()
    } finally {
        pool.shutdown()
    }
}

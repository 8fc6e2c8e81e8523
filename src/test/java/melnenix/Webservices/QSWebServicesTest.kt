/*
 * Calls the SDK's web-service interfaces through ServiceGenerator against the in-process stub back
 * end, reading raw Retrofit responses for some endpoints and going through the SDK's callback
 * classes for others. A successful body is an ApiResponse and a refused one an ApiErrorResponse,
 * so each step casts to the kind it expects. The session lives in AccessToken for the application,
 * and each step that changes it (portal sign-in, sign-out, app-user sign-in) stores the token the
 * back end returns before the next call. Asynchronous calls report into an Outcome, whose
 * success() or failure() waits for the callback.
 */
package melnenix.Webservices

import com.google.gson.JsonObject
import melnenix.ConsentCallback
import melnenix.IsConsentedCallback
import melnenix.AuthenticatedAppUserCallback
import melnenix.IpGeolocCallback
import melnenix.ScoreCallback
import melnenix.TeamListCallback
import melnenix.Monitoring.QSMonitoringAggregatedLog
import melnenix.Monitoring.QSMonitoringManager
import melnenix.Monitoring.QSMonitoringStatistics
import melnenix.TestModule.Interfaces.ICompletionHandler
import melnenix.TestModule.Model.Exceptions.QSTestError
import melnenix.TestModule.Model.QSIPGeoloc
import melnenix.TestModule.Model.QSServerChoicePolicy
import melnenix.Utils.QSEnvironment
import melnenix.Webservices.APIServices.QSAppUserApiService
import melnenix.Webservices.APIServices.QSAuthenticationApiService
import melnenix.Webservices.APIServices.QSCollectorApiService
import melnenix.Webservices.APIServices.QSIPGeolocApiService
import melnenix.Webservices.APIServices.QSIncidentTicketApiService
import melnenix.Webservices.APIServices.QSScoreApiService
import melnenix.Webservices.APIServices.QSTeamApiService
import melnenix.Webservices.APIServices.QSTermsApiService
import melnenix.Webservices.ApiResponse.ApiErrorResponse
import melnenix.Webservices.ApiResponse.ApiResponse
import melnenix.Webservices.ApiResponse.CycleApiResponseDeserialiser
import melnenix.Webservices.ApiResponse.IPGeolocApiResponseDeserialiser
import melnenix.Webservices.ApiResponse.IncidentTicketApiResponseDeserialiser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Each web-service method through ServiceGenerator and the SDK's services, callbacks and deserialisers, against the stub back end. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class QSWebServicesTest {

    /**
     * A new harness per test; only tests that call authenticate start with a device token.
     */
    private lateinit var h: StubBackendHarness

    @Before
    fun start() {
        h = StubBackendHarness()
    }

    @After
    fun stop() {
        h.stop()
    }

    @Test
    fun baseUrlDeviceAuthenticationAndGeolocation() {
        // the base URL: the custom one, else the environment's placeholder host
        assertEquals(h.baseUrl, ServiceGenerator.getApiBaseUrl())
        // With the custom URL cleared, getApiBaseUrl follows ServiceGenerator.environment, which
        // the harness set to production.
        ServiceGenerator.customApiBaseUrl = null
        assertEquals(ServiceGenerator.PRODUCTION_BASE_URL, ServiceGenerator.getApiBaseUrl())
        ServiceGenerator.environment = QSEnvironment.sandbox
        assertEquals(ServiceGenerator.SANDBOX_BASE_URL, ServiceGenerator.getApiBaseUrl())
        assertTrue(ServiceGenerator.getApiBaseUrl().contains(".example/"))
        ServiceGenerator.environment = QSEnvironment.production
        // The custom URL is set again, here without any trailing slash, and still reads back as
        // the harness URL.
        ServiceGenerator.customApiBaseUrl = h.baseUrl.removeSuffix("/")
        assertEquals(h.baseUrl, ServiceGenerator.getApiBaseUrl())

        // authenticate: a token, the app-user flag and the app's server choice policy
        val auth = h.service<QSAuthenticationApiService>("authenticate")
            .authenticate("device-1", "ANDROID", "Pixel 9", "15", "google", "tokay", null, "tokay").execute()
        // data holds the token, but nothing stores it by itself, as hasToken below shows.
        val content = (auth.body() as ApiResponse).data as JsonObject
        assertEquals(200, (auth.body() as ApiResponse).code)
        assertFalse(content["is_app_authenticated"].asBoolean)
        // enumFromString turns the back end's policy string into QSServerChoicePolicy, none for
        // the stub's app.
        assertEquals(QSServerChoicePolicy.none, QSServerChoicePolicy.enumFromString(content["server_choice_policy"].asString))
        assertFalse(AccessToken.hasToken(h.app))
        AccessToken.setToken(h.app, content["token"].asString)
        assertEquals(content["token"].asString, AccessToken.getAccessToken(h.app))

        // a wrong secret and an unknown key are refused: the callback sees an ApiErrorResponse
        val wrongSecret = h.service<QSAuthenticationApiService>("authenticate", auth = QSBackendAPIAuth(APP_KEY, "wrong", h.app))
            .authenticate("device-1", "ANDROID", null, null, null, null, null, null).execute().body() as ApiErrorResponse
        // A wrong secret gives 403 and an unknown key 401, yet both map to unauthorized, as in
        // QSApiError.fromErrorCode.
        assertEquals(QSApiError.unauthorized, wrongSecret.error)
        assertEquals(403, wrongSecret.code)
        assertEquals("wrong app secret", wrongSecret.message)
        // Only the key differs here: the secret is the data file's own.
        val unknownKey = h.service<QSAuthenticationApiService>("authenticate", auth = QSBackendAPIAuth("nobody", APP_SECRET, h.app))
            .authenticate("device-1", "ANDROID", null, null, null, null, null, null).execute().body() as ApiErrorResponse
        assertEquals(QSApiError.unauthorized, unknownKey.error)
        assertEquals(401, unknownKey.code)

        // geolocation of the caller (loopback = FR in the data file), through the SDK's callback
        val geoloc = Outcome<QSIPGeoloc>()
        // enqueue runs the call asynchronously; IpGeolocCallback hands its result to the
        // completion handler, which forwards it into the Outcome.
        h.service<QSIPGeolocApiService>("geoip", IPGeolocApiResponseDeserialiser::class.java).ipGeoloc
            .enqueue(IpGeolocCallback(completion(geoloc)))
        assertEquals("FR", geoloc.success().countryCode)

        // without the token every other call is refused
        AccessToken.removeToken(h.app)
        // execute() runs synchronously, so the refusal is checked directly on the body.
        val noToken = h.service<QSIPGeolocApiService>("geoip", IPGeolocApiResponseDeserialiser::class.java).ipGeoloc.execute()
        assertEquals(QSApiError.unauthorized, (noToken.body() as ApiErrorResponse).error)
    }

    @Test
    fun portalTeamsAppUsersAndTerms() {
        // Keeps the device token so the portal token can be compared with it.
        val first = h.authenticate()
        val auth = h.service<QSAuthenticationApiService>("portal/authenticate")

        // portal: a wrong pair is refused, the right one gives a new token; the team list tells which team is joined
        assertEquals(QSApiError.unauthorized, (auth.portalAuthenticate("field-team", "nope").execute().body() as ApiErrorResponse).error)
        val portal = (auth.portalAuthenticate("field-team", "field-team-secret").execute().body() as ApiResponse).data as JsonObject
        // The portal token differs from the device one and must be stored for the team list to
        // mark the joined team.
        assertNotEquals(first, portal["token"].asString)
        AccessToken.setToken(h.app, portal["token"].asString)
        val teams = Outcome<List<QSTeam>>()
        // null is passed for the deserialiser, so this service is not built with
        // ApiResponseDeserialiser.
        h.service<QSTeamApiService>("account/teams", null).teamList.enqueue(TeamListCallback(teams))
        val list = teams.success()
        assertEquals(listOf("field-team", "lab-team"), list.map { it.name })
        assertTrue(list.first { it.name == "field-team" }.isConnected)
        // Leaving the portal returns a new token that replaces the portal one.
        AccessToken.setToken(h.app, ((auth.disconnectFromPortal().execute().body() as ApiResponse).data as JsonObject)["token"].asString)

        // app user: created (signed in), taken e-mail refused, read back, signed out, signed in again
        val created = auth.appUserCreate("ann@example.org", "pw1", "Ann", "Ann", "Lee", null).execute().body() as ApiResponse
        // The token from creation must be stored for the appuser read below to find the user.
        AccessToken.setToken(h.app, (created.data as JsonObject)["token"].asString)
        val taken = auth.appUserCreate("ann@example.org", "pw2", "A", "A", "L", null).execute().body() as ApiErrorResponse
        // A second creation with an e-mail already used is refused with 409.
        assertEquals(409, taken.code)
        val user = Outcome<Any?>()
        h.service<QSAppUserApiService>("appuser", null).authenticatedAppUser.enqueue(AuthenticatedAppUserCallback(user))
        val appUser = user.success() as QSAppUser
        assertEquals("ann@example.org", appUser.email)
        assertEquals("Lee", appUser.lastName)
        AccessToken.setToken(h.app, ((auth.disconnectFromApp().execute().body() as ApiResponse).data as JsonObject)["token"].asString)
        val nobody = Outcome<Any?>()
        h.service<QSAppUserApiService>("appuser", null).authenticatedAppUser.enqueue(AuthenticatedAppUserCallback(nobody))
        // After app sign-out the read reports notFound, not unauthorized.
        assertEquals(QSApiError.notFound, nobody.failure())
        val wrongPassword = auth.appAuthenticate("ann@example.org", "bad").execute()
        // appAuthenticate's body is a typed response, not ApiResponse, so failure is checked on
        // the HTTP code and success by reading content directly.
        assertEquals(401, wrongPassword.code())
        val signedIn = auth.appAuthenticate("ann@example.org", "pw1").execute()
        assertEquals(200, signedIn.code())
        assertEquals("Ann", signedIn.body()!!.content.firstName)
        assertTrue(signedIn.body()!!.content.token.isNotEmpty())
        AccessToken.setToken(h.app, signedIn.body()!!.content.token)

        // password reset: a code for a known e-mail, notFound for an unknown one
        val reset = auth.resetPassword("ann@example.org", "https://app.example/reset").execute().body() as ApiResponse
        // The reset link starts with the URL the caller passed, followed by an email query.
        assertTrue((reset.data as JsonObject)["reset_url"].asString.startsWith("https://app.example/reset?email="))
        assertEquals(QSApiError.notFound, (auth.resetPassword("who@example.org", null).execute().body() as ApiErrorResponse).error)

        // terms: not consented, consent, consented (the two terms callbacks)
        val terms = h.service<QSTermsApiService>("terms/consented")
        val before = Outcome<Boolean>()
        // IsConsentedCallback reports the consent flag as a Boolean success.
        terms.isConsented().enqueue(IsConsentedCallback(before))
        assertFalse(before.success())
        val consent = Outcome<Boolean>()
        terms.consent().enqueue(ConsentCallback(consent))
        // consent() reports true, and the next isConsented read then gives true as well.
        assertTrue(consent.success())
        val after = Outcome<Boolean>()
        terms.isConsented().enqueue(IsConsentedCallback(after))
        assertTrue(after.success())
        // a refusal (401 in meta, HTTP 200) is reported with the HTTP status
        AccessToken.setToken(h.app, "revoked")
        val refused = Outcome<Boolean>()
        terms.consent().enqueue(ConsentCallback(refused))
        // HTTP 200 is not one of the codes fromErrorCode maps, so the refusal surfaces as
        // unknownError, not unauthorized.
        assertEquals(QSApiError.unknownError, refused.failure())
    }

    @Test
    fun uploadsTicketsScoresAndMonitoringResults() {
        // The device token is used throughout, until the test switches to a second device.
        h.authenticate()
        val collector = h.service<QSCollectorApiService>("cycle", CycleApiResponseDeserialiser::class.java)

        // a cycle: its id (a Long) and then its score; an unknown cycle has none
        val cycleId = (collector.sendCycles(CYCLE).execute().body() as ApiResponse).data
        assertEquals(1L, cycleId)
        // A body without a cycle object is refused with unknownError.
        assertEquals(QSApiError.unknownError, (collector.sendCycles("{\"nothing\":1}").execute().body() as ApiErrorResponse).error)
        val score = Outcome<QSScoreApi>()
        h.service<QSScoreApiService>("cycle/{1}/score", null).getScore(cycleId.toString()).enqueue(ScoreCallback(score))
        assertTrue(score.success().score > 0)
        // values maps action names to measures; download equals the 20000 bitrate in CYCLE.
        assertEquals(20000.0, score.data!!.values["download"]!!, 0.001)
        val noScore = Outcome<QSScoreApi>()
        h.service<QSScoreApiService>("cycle/{99}/score", null).getScore("99").enqueue(ScoreCallback(noScore))
        assertEquals(QSApiError.notFound, noScore.failure())

        // a screenshot (multipart)
        val png = ByteArray(64) { it.toByte() }.toRequestBody("image/png".toMediaType())
        val shot = h.service<QSCollectorApiService>("cycle/screenshots").sendScreenshots(
            MultipartBody.Part.createFormData("web_screenshot", "shot.png", png), "name".toRequestBody("multipart/form-data".toMediaType())).execute()
        assertEquals(200, shot.code())
        assertEquals("shot.png", ((shot.body() as ApiResponse).data as JsonObject)["filename"].asString)

        // an incident ticket: its id is an Int; linked to the cycle by an update; an unknown ticket is notFound
        val tickets = h.service<QSIncidentTicketApiService>("incident", IncidentTicketApiResponseDeserialiser::class.java)
        val ticketId = (tickets.sendTicket("{\"ticket\":{\"this_device\":true,\"user\":{\"comment\":\"no network\"}}}").execute().body() as ApiResponse).data
        // IncidentTicketApiResponseDeserialiser gives an Int id, unlike the Long from the cycle
        // deserialiser, so casts must match the endpoint.
        assertTrue(ticketId is Int)
        assertEquals(1, ticketId as Int)
        // The update links ticket 1 to the cycle, and the back end's snapshot then shows the first
        // cycle carrying ticket 1.
        assertEquals(1, (tickets.updateTicket(1, "{\"ticket\":{\"id_QSCycle\":$cycleId}}").execute().body() as ApiResponse).data)
        assertEquals(1, h.backend.snapshot().getAsJsonArray("cycles")[0].asJsonObject["ticket"].asInt)
        assertEquals(QSApiError.notFound, (tickets.updateTicket(42, "{\"ticket\":{}}").execute().body() as ApiErrorResponse).error)

        // a monitoring session and a batch of its logs, then their results through QSMonitoringManager
        val monitoring = h.service<QSCollectorApiService>("monitoringsession")
        // The session upload already carries one log, so posting two more brings the total to 3.
        val session = (monitoring.sendMonitoringSession("{\"session\":{\"duration\":60,\"logs\":[$LOG]}}").execute().body() as ApiResponse).data as JsonObject
        val sessionId = session["sessionId"].asLong
        val logs = monitoring.sendMonitoringLogs(sessionId, "{\"logs\":[$LOG,$LOG]}").execute().body() as ApiResponse
        assertEquals(200, logs.code)
        assertEquals(3, (logs.data as JsonObject)["total"].asInt)
        // Logs for the unknown session 99 are refused with notFound.
        assertEquals(QSApiError.notFound, (monitoring.sendMonitoringLogs(99, "{\"logs\":[]}").execute().body() as ApiErrorResponse).error)
        val aggregated = Outcome<List<QSMonitoringAggregatedLog>>()
        QSMonitoringManager.newInstance().getMonitoringLogs(sessionId, aggregated)
        val points = aggregated.success()
        // All three logs are the same LOG at one location, so they aggregate into a single point;
        // 48.8566 lies within 0.001 of 48.857.
        assertEquals(1, points.size)
        assertEquals(48.857, points[0].latitude, 0.001)
        val stats = Outcome<QSMonitoringStatistics>()
        QSMonitoringManager.newInstance().getMonitoringStats(sessionId, stats)
        assertFalse(stats.success().isEmpty())
        val unknown = Outcome<QSMonitoringStatistics>()
        QSMonitoringManager.newInstance().getMonitoringStats(99, unknown)
        // Statistics for the unknown session 99 fail with notFound.
        assertEquals(QSApiError.notFound, unknown.failure())
        // Authenticating as another device replaces the stored token.
        h.authenticate("device-2")
        val otherDevice = Outcome<List<QSMonitoringAggregatedLog>>()
        QSMonitoringManager.newInstance().getMonitoringLogs(sessionId, otherDevice)
        // device-2 is refused when reading device-1's session.
        assertEquals(QSApiError.unauthorized, otherDevice.failure())
    }

    /**
     * Adapts an SDK ICompletionHandler onto an Outcome; a QSTestError becomes unknownError, with
     * the error folded into the message, so failure() sees only the kind and the detail stays in
     * message.
     */
    private fun <T> completion(outcome: Outcome<T>) = object : ICompletionHandler<T> {
        override fun onSuccess(data: T) = outcome.onSuccess(data)
        override fun onError(error: QSTestError, message: String?, data: Any?) = outcome.onError(QSApiError.unknownError, "$error: $message", data)
    }

    private companion object {
        /**
         * One cycle with fixed measures; its download bitrate 20000 is the value the score must
         * echo.
         */
        const val CYCLE = """{"cycle":{"date":"2024-05-01 10:00:00","server_id":1,"version":"1.0|0.13.104","scenario_id":1,
            "tests":[{"action":"download","status":"ok","averageBitrate":20000},{"action":"uploadGenerated","averageBitrate":5000},
            {"action":"latency","avgTime":30},{"action":"web","elapsedTime":2000}],
            "device":{"batteryLevel":0.5},"sim":{"countryCode":"fr","provider":"Op","mccmnc":"20801","imsi":""}}}"""
        /**
         * One periodic monitoring log at a fixed location; every log these tests send is this same
         * object.
         */
        const val LOG = """{"date":"2024-05-01 10:00:00","type":"periodic","extra":"","location":{"latitude":48.8566,"longitude":2.3522},
            "network":{"techno":"LTE","connected":true},"cellular":{"mccmnc":"20801","signal_dbm":-90},"wifi":{"enabled":false},"device":{"batteryLevel":0.5}}"""
    }
}

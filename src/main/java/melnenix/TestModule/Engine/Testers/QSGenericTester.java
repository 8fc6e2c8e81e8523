package melnenix.TestModule.Engine.Testers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import melnenix.Database.room.Entities.QSScenarioConfiguration;
import melnenix.TestModule.Interfaces.ICompletionHandler;
import melnenix.TestModule.Interfaces.IQSEventListener;
import melnenix.TestModule.Model.ActionExtraConfiguration.QSExtraConfiguration;
import melnenix.TestModule.Model.ActionExtraConfiguration.QSExtraConfigurationPing;
import melnenix.TestModule.Model.Exceptions.QSTestException;
import melnenix.TestModule.Model.QSAction;
import melnenix.TestModule.Model.QSTestMetrics;
import melnenix.TestModule.Model.QSTestStatus;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The base of every tester: one tester measures one action (QSAction) for a QSTestRunner.
 *
 * The contract with the runner (QSTestRunner):
 * - {@link #initialize} answers onSuccess (any data) when the tester can run, or onError with a
 *   non-null message and, as data, a map holding at least "status" (a QSTestStatus);
 * - {@link #doTest} returns at once and answers later, from the thread that called it (its looper),
 *   onSuccess with a non-null result map ("status" required; "time", "calculationType" a
 *   QSTimeCalculation, and the other keys QSTestRunner reads) or onError with a non-null message and
 *   such a map; it answers once, and never after {@link #abort()};
 * - {@link #doAfterTest} runs when the runner waits after the test (or for call/youtube tests) and
 *   answers onSuccess with null (metrics unchanged) or a map with "status" and "metrics";
 * - {@link #handleTimeout()} gives the map ("status" = timeout, launch values) used when the action's
 *   timeout fires first; the runner then calls {@link #abort()}.
 * While it runs, the tester keeps {@link #getDataTransfered()} (bytes it moved itself) and
 * {@link #getProgress()} (percent) current: the runner samples them every test update rate
 * (QOSI.configuration.testUpdateRate) to report instant bitrates. Events go to the event listener.
 *
 * {@link #buildTester} chooses the tester of an action type.
 */
public abstract class QSGenericTester {

    /** Pings sent by a ping action whose configuration names no count. */
    static final int DEFAULT_PING_COUNT = 10;

    /** Worker threads of the testers (network I/O never runs on the runner's thread). */
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "qosi-tester");
        thread.setDaemon(true);
        return thread;
    });

    private static volatile OkHttpClient sharedClient;

    private final QSAction action;
    private volatile float progress = 0f;
    private volatile String comment;
    private final AtomicLong dataTransfered = new AtomicLong();
    private volatile IQSEventListener eventListener;
    private volatile Handler callbackHandler;
    private final List<Call> calls = new CopyOnWriteArrayList<>();

    /** System.nanoTime() when the measured content started (first byte, first frame); 0 until then. */
    protected volatile long nanoLaunchTime;
    /** Date when the measured content started; null until then. */
    protected volatile Date launchDate;
    /** Set by abort(): the tester stops and reports nothing more. */
    protected volatile boolean aborted;

    /** The context given to buildTester (may be null). */
    protected Context context;
    /** The configuration of the scenario the action belongs to (may be null). */
    protected QSScenarioConfiguration scenarioConfiguration;

    public QSGenericTester(QSAction action) {
        this.action = action;
    }

    // ------------------------------------------------------------------------------ the contract

    public abstract void initialize(ICompletionHandler<Object> completionHandler);

    public abstract void doTest(ICompletionHandler<Object> completionHandler) throws QSTestException;

    public abstract void doAfterTest(QSTestStatus status, QSTestMetrics metrics, ICompletionHandler<Object> completionHandler);

    public abstract void abort();

    public abstract HashMap<String, Object> handleTimeout();

    // ------------------------------------------------------------------------------ factory

    /**
     * The tester of the action's type. Types without a tester here (sms, twitterPost, tvLive,
     * audioLive, unhandled) get a QSUnsupportedTester, which fails to initialize
     * with its error status: the runner then records the failure and goes on with the next action
     * (it has no path for a missing tester). Never null.
     */
    public static QSGenericTester buildTester(QSAction action, Context context, QSScenarioConfiguration configuration) {
        QSGenericTester tester;
        switch (action.getType()) {
            case download:
                tester = new QSDownloadTester(action);
                break;
            case uploadGenerated:
            case uploadEmbedded:
                tester = new QSUploadTester(action);
                break;
            case latency:
            case pingTCP: // HTTP round trips over one TCP connection
                tester = new QSLatencyTester(action);
                break;
            case request:
                tester = new QSRequestTester(action);
                break;
            case web:
                tester = new QSWebTester(action);
                break;
            case streaming:
            case stream:
                tester = new QSStreamingTester(action);
                break;
            case youtube:
                tester = new QSYoutubeIframeTester(action);
                break;
            case wait:
                tester = new QSWaitTester(action);
                break;
            case call:
                tester = new QSCallTester(action);
                break;
            case ping:
                // QSPingTester reads its count from a ping extra configuration
                tester = new QSPingTester(action.getExtra() instanceof QSExtraConfigurationPing
                        ? action : withExtra(action, new QSExtraConfigurationPing(DEFAULT_PING_COUNT)));
                break;
            default:
                tester = new QSUnsupportedTester(action);
                break;
        }
        tester.context = context;
        tester.scenarioConfiguration = configuration;
        return tester;
    }

    private static QSAction withExtra(QSAction action, QSExtraConfiguration extra) {
        return new QSAction(action.getObjectId(), action.getType(), action.getResource(), action.getTimeout(),
                action.getWaitDuration(), action.getEndlessMode(), extra);
    }

    // ------------------------------------------------------------------------------ state

    public QSAction getAction() {
        return action;
    }

    /** Progress of the test in percent (0 to 100). */
    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(100f, progress));
    }

    /** Free text stored with the test's results (QSTest.comment). */
    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /** Bytes this tester moved (received or sent) so far. */
    public long getDataTransfered() {
        return dataTransfered.get();
    }

    protected void addDataTransfered(long bytes) {
        dataTransfered.addAndGet(bytes);
    }

    public void setEventListener(IQSEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /** Tells the event listener (the runner, which traces it) of a named event, on the callback thread. */
    protected void traceEvent(final String eventName) {
        final IQSEventListener listener = eventListener;
        if (listener != null && !aborted) {
            runOnCallbackThread(() -> listener.traceEvent(eventName));
        }
    }

    // ------------------------------------------------------------------------------ threads

    /**
     * The handler of the thread the runner drives this tester from: captured at the first call (made
     * from initialize or doTest); the main looper when that thread has none.
     */
    protected Handler callbackHandler() {
        Handler handler = callbackHandler;
        if (handler == null) {
            Looper looper = Looper.myLooper();
            handler = new Handler(looper != null ? looper : Looper.getMainLooper());
            callbackHandler = handler;
        }
        return handler;
    }

    protected void runOnCallbackThread(Runnable runnable) {
        callbackHandler().post(runnable);
    }

    protected static void runInBackground(Runnable runnable) {
        WORKERS.execute(runnable);
    }

    /** Answers onSuccess on the callback thread, unless the tester was aborted meanwhile. */
    protected void reportSuccess(final ICompletionHandler<Object> handler, final Object data) {
        runOnCallbackThread(() -> {
            if (!aborted) handler.onSuccess(data);
        });
    }

    /** Answers onError on the callback thread, unless the tester was aborted meanwhile. */
    protected void reportError(final ICompletionHandler<Object> handler, final melnenix.TestModule.Model.Exceptions.QSTestError error,
                               final String message, final Object data) {
        runOnCallbackThread(() -> {
            if (!aborted) handler.onError(error, message == null ? "" : message, data);
        });
    }

    // ------------------------------------------------------------------------------ HTTP

    private static OkHttpClient sharedClient() {
        OkHttpClient client = sharedClient;
        if (client == null) {
            synchronized (QSGenericTester.class) {
                client = sharedClient;
                if (client == null) {
                    client = new OkHttpClient.Builder().retryOnConnectionFailure(false).build();
                    sharedClient = client;
                }
            }
        }
        return client;
    }

    /**
     * An HTTP client for this action: its socket timeouts leave the action's own timeout (run by the
     * runner) to fire first, and the whole call is bounded a little after it.
     */
    protected OkHttpClient httpClient() {
        long timeoutSeconds = Math.max(1L, action.getTimeout());
        return sharedClient().newBuilder()
                .connectTimeout(timeoutSeconds + 2, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds + 2, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds + 2, TimeUnit.SECONDS)
                .callTimeout(timeoutSeconds + 5, TimeUnit.SECONDS)
                .build();
    }

    /** A call of this tester: abort() cancels it. */
    protected Call newCall(OkHttpClient client, Request request) {
        Call call = client.newCall(request);
        calls.add(call);
        if (aborted) call.cancel();
        return call;
    }

    /** Stops the tester: pending calls are cancelled and nothing more is reported. */
    protected void cancelAll() {
        aborted = true;
        for (Call call : calls) {
            call.cancel();
        }
    }

    // ------------------------------------------------------------------------------ results

    /** A result map with its status and calculation type. */
    protected static HashMap<String, Object> resultMap(QSTestStatus status, QSTimeCalculation calculationType) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("status", status);
        map.put("calculationType", calculationType);
        return map;
    }

    /** The launch values measured so far, added to a result map. */
    protected void putLaunchValues(HashMap<String, Object> map) {
        if (nanoLaunchTime > 0) map.put("nanoLaunchTime", nanoLaunchTime);
        if (launchDate != null) map.put("launchDate", launchDate);
    }

    /** Marks the launch (first byte, first frame) once. */
    protected void markLaunch() {
        if (nanoLaunchTime == 0) {
            nanoLaunchTime = System.nanoTime();
            launchDate = new Date();
        }
    }
}

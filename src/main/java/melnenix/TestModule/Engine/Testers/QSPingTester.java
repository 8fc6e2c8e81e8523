/*
 * Runs the system ping tool against the host of an action's resource and turns its text output
 * into delay and loss statistics. initialize extracts the host and fails the test early when none
 * can be found. doTest then runs ping on a background task, parses the output into a PingStat kept
 * in a field, writes a summary comment and reports a result map. doAfterTest reuses that stored
 * PingStat to shift the metrics' start date, so it depends on doTest having succeeded first.
 * handleTimeout reports only launch data and a timeout status.
 */
package melnenix.TestModule.Engine.Testers;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;

import melnenix.TestModule.Interfaces.ICompletionHandler;
import melnenix.TestModule.Model.ActionExtraConfiguration.QSExtraConfigurationPing;
import melnenix.TestModule.Model.Exceptions.QSTestError;
import melnenix.TestModule.Model.Exceptions.QSTestException;
import melnenix.TestModule.Model.QSAction;
import melnenix.TestModule.Model.QSTestMetrics;
import melnenix.TestModule.Model.QSTestStatus;
import melnenix.Utils.PingUtils.PingStat;

public class QSPingTester extends QSGenericTester {
    static final int BITS_IN_BYTE = 8;
    private final String TRUNCATED_ERROR_MSG = "response was truncated, unable to compute metrics";
    private static final int NUMBER_OF_PACKETS = 10;
    private static final int DELAY_BETWEEN_ATTEMPTS = 0;
    private static final int PING_DELAY = 1;
    private static final String TAG = "PingTest";
    /**
     * Set by initialize and read by doTest, so initialize has to run first; it may hold the raw
     * resource string when that string is not a valid URI.
     */
    private String host;

    Context context;
    /**
     * Written by the background task in doTest and read later by doAfterTest; it stays null until
     * a ping run succeeds.
     */
    PingStat pingResponse;
    URL urlFormed;
    private HttpURLConnection urlC;
    /**
     * Always this; handleTimeout reads the launch fields through it.
     */
    QSPingTester tester ;
    private boolean testIsFinished;
    private ICompletionHandler testCompletionHandler;
    /**
     * Shared by doTest and doAfterTest, each of which replaces it with a new map; initialize uses
     * a local map of the same name instead.
     */
    HashMap resultMap = null;
    private int packetSize;
    private int numberOfPing;

    QSPingTester(QSAction action) {
        super(action);
        tester = this;
        packetSize = 64;
        // Requires the action's extra to be a QSExtraConfigurationPing, since any other type fails
        // this cast; the count becomes ping's -c value.
        numberOfPing = ((QSExtraConfigurationPing)action.getExtra()).getCount();
    }

    @Override
    public void initialize(ICompletionHandler completionHandler) {

        setProgress(0f);
        host = getHostName(getAction().getResource());
        // A null host comes from an opaque URI such as mailto:a@b, which has neither host nor
        // path; the test then fails before doTest runs.
        if (host == null) {
            HashMap resultMap = new HashMap(3);
            resultMap.put("time", System.currentTimeMillis());
            resultMap.put("calculationType", QSTimeCalculation.defaultTime);
            resultMap.put("status", QSTestStatus.failed);
            completionHandler.onError(QSTestError.initialisationFailed, "unable to determine host",  resultMap);
        } else {
            completionHandler.onSuccess(null);
        }
    }

    @Override
    public void doTest(ICompletionHandler completionHandler) throws QSTestException{
        // The test body runs on a worker thread, so doTest returns before the ping runs; the
        // handler is called on the thread that called doTest.
        callbackHandler();
        runInBackground(() -> {
        QSTestStatus testStatus = QSTestStatus.unspecified;
        String testMessageError = "";
        testCompletionHandler = completionHandler;
        try {
            // ping blocks this background task until the ping process has exited.
            pingResponse = ping(host);
            testStatus = QSTestStatus.ok;
        } catch (IOException e) {
            e.printStackTrace();
            testStatus = QSTestStatus.failed;
            testMessageError = e.getMessage();
        } catch (InterruptedException e) {
            e.printStackTrace();
            testStatus = QSTestStatus.failed;
            testMessageError = e.getMessage();
        } catch (QSTestException e) {
            testStatus = QSTestStatus.failed;
            testMessageError = e.getMessage();
        } catch (RuntimeException e) {
            e.printStackTrace();
            testStatus = QSTestStatus.failed;
            testMessageError = e.getMessage();
        } finally {
            // An unchecked exception from parsing is reported as a failure through onError.
            if (testStatus != QSTestStatus.ok) {
                setComment(testMessageError);
                // No result map is passed, so a failed run reports no timing data.
                reportError(completionHandler, QSTestError.failedDuringTest, testMessageError, null);
            } else {
                // matches takes a regular expression, but the marker text has no special
                // characters, so this is an exact comparison with the message set by
                // getPingStatsFromString. Any other message, such as a loss message, still leads
                // to the statistics comment and a success report.
                if(pingResponse.getErrorMsg().matches(TRUNCATED_ERROR_MSG)){
                    setComment(TRUNCATED_ERROR_MSG);
                } else {
                    setComment("[[m:" + pingResponse.getMinDelay() + "|a:" + pingResponse.getAvgDelay() + "|M:" + pingResponse.getMaxDelay() + "|s:" + pingResponse.getSigma() + "|l:" + pingResponse.getPercentOfPacketsLost() + "|ps:" + pingResponse.getPacketSize() + "]]");
                }
                resultMap = new HashMap();
                resultMap.put("status", QSTestStatus.ok);
                resultMap.put("time", pingResponse.getTotalTime());
                resultMap.put("calculationType", QSTimeCalculation.specificTime);
                resultMap.put("firstPingDelay", pingResponse.getFirstPingDelay());
                resultMap.put("avgDelay", pingResponse.getAvgDelay());
                resultMap.put("errorMessage", pingResponse.getErrorMsg() );
                resultMap.put("maxDelay", pingResponse.getMaxDelay());
                resultMap.put("minDelay", pingResponse.getMinDelay());
                resultMap.put("numberOfPacketSent", pingResponse.getNumberOfPacketsSent());
                resultMap.put("packetSize", pingResponse.getPacketSize());
                resultMap.put("percentOfPacketLost", pingResponse.getPercentOfPacketsLost());
                resultMap.put("sigma", pingResponse.getSigma());
                resultMap.put("totalTime", pingResponse.getTotalTime());
                reportSuccess(completionHandler, resultMap);
            }
        }
        });
    }

    @Override
    public void doAfterTest(QSTestStatus status, QSTestMetrics metrics , ICompletionHandler completionHandler) {
        if(metrics != null && status == QSTestStatus.ok) {
            // The start time is divided by 1,000,000 to turn nanoseconds into milliseconds, then
            // the first ping delay is added after a cast to long; for example 5,000,000,000 ns and
            // 12.7 give 5000 + 12 = 5012. This branch runs only on ok status, which is when doTest
            // has stored pingResponse.
            metrics.setInitializedDate(new Date(metrics.getNanoStartTime() / 1000000 +(long)pingResponse.getFirstPingDelay()));
            resultMap = new HashMap(4);
            resultMap.put("time", metrics.getElapsedTime());
            resultMap.put("status", status);
            resultMap.put("calculationType", QSTimeCalculation.defaultTime);
            resultMap.put("metrics", metrics);
            completionHandler.onSuccess(resultMap);
        } else {
            completionHandler.onSuccess(null);
        }
    }

    @Override
    public void abort() {

    }


    @Override
    public HashMap handleTimeout() {
        HashMap resultMap = new HashMap(2);
        // Each launch value is included only when it is set, so the map holds one to three
        // entries.
        if(tester.nanoLaunchTime > 0) {
            resultMap.put("nanoLaunchTime", tester.nanoLaunchTime);
        }
        if(tester.launchDate != null) {
            resultMap.put("launchDate", tester.launchDate);
        }
        resultMap.put("status", QSTestStatus.timeout);
        return resultMap;
    }

    public String getHostName(String url) {
        String domain;
        try {
            URI uri = new URI(url);
            domain = uri.getHost();
            if( domain == null) {
                // A string without a scheme, such as example.com, parses as a relative URI whose
                // whole text is the path, so the path is used as the host name.
                domain = uri.getPath();
            } else {
                domain = uri.getHost();
            }
            Log.d(TAG, "domain =" + (domain == null?"": domain.startsWith("www.") ? domain.substring(4) : domain));
            return domain;
        }catch (URISyntaxException e){
               // An unparseable string is returned unchanged and handed to ping as it is.
               return url;
        }
    }

    public int pingHost(String domain) throws IOException, InterruptedException {
        // Returns the exit status of a single-packet ping once the process has finished.
        Process process = Runtime.getRuntime().exec(new String[]{"ping", "-c", "1", domain});
        process.waitFor();
        return process.exitValue();
    }

    public PingStat ping(String domain) throws IOException, InterruptedException, QSTestException {
        StringBuffer echo = new StringBuffer();
        // Arguments are passed as an array, so no shell splits the host. -c takes the count from
        // the action extra, -s gets packetSize times 8 (512 with the default 64), -w passes the
        // action timeout as ping's deadline, and -i 1 keeps one second between packets.
        Process process = Runtime.getRuntime().exec(new String[]{
                "/system/bin/ping",
                "-A",
                "-c", String.valueOf(numberOfPing),
                "-s", String.valueOf(packetSize * 8),
                "-w", String.valueOf(getAction().getTimeout()),
                "-i", "1",
                domain});
        Log.d(TAG, "/system/bin/ping -A -c "+ numberOfPing + " -s " + ( packetSize *  8) + " -w " + getAction().getTimeout() + " -i 1 " +  domain);
        try {
        // Output is read only after the process has exited.
        int returnVal = process.waitFor();
        if(returnVal == 0){
            InputStreamReader reader = new InputStreamReader(process.getInputStream());
            BufferedReader buffer = new BufferedReader(reader);
            String line = "";

            while ((line = buffer.readLine()) != null) {
                echo.append(line + "\n");
            }
            Log.d(TAG, "ping to " + host + " =>\n" + echo.toString());
            return getPingStatsFromString(echo.toString());

        } else if(returnVal == 1){
            // Exit status 1 is reported as exit = 1; every other non-zero status, not just 2, is
            // reported as exit = 2.
            throw new QSTestException(QSTestError.failedDuringTest, "ERROR: exit = " + "1");
        } else {
            throw new QSTestException(QSTestError.failedDuringTest, "ERROR: exit = " + "2");
        }
        } finally {
            // Runs on every path, including an interrupted wait, so the ping process does not
            // outlive this call.
            process.destroy();
        }
    }

    public PingStat getPingStatsFromString( String pingStats ){
        Log.d(TAG, "getPingStatsFromString " + "\n" + pingStats);

        float minDelay = -1;
        float avgDelay = -1;
        float maxDelay = -1;
        float sigma = -1 ;
        // The sent count is the configured count, not a value parsed from the output.
        int numberOfPings = numberOfPing;
        boolean detected = false;
        String errorMsg = "";
        int packetLost = 0;
        float firstPingTime = -1;
        // This marker survives only in the no-loss branch with a summary line; every other branch
        // overwrites errorMsg.
        if( pingStats.contains("truncated") ) {
            errorMsg = TRUNCATED_ERROR_MSG;
        }
        // The leading space keeps this from matching 100% or 10% packet loss, where a digit comes
        // before the 0.
        if(pingStats.contains(" 0% packet loss")){
            packetLost = 0;
            int timeIndex = pingStats.indexOf("time=") ;
            if(timeIndex >= 0) {
                // Takes the text after the first time= up to the next ms; for time=12.3 ms that is
                // 12.3 followed by a space, which parseFloat trims.
                firstPingTime = Float.parseFloat(pingStats.substring(timeIndex+5, pingStats.length()).substring(0,pingStats.substring(timeIndex+5, pingStats.length()).indexOf("ms")));
                Log.d(TAG, ">>>>>>>>>> fisrtping :" + firstPingTime);
            } else {
                Log.e(TAG, ">>>>>>>>>> fisrtping :" + firstPingTime);
            }
            int idxLineTime = pingStats.indexOf("loss, time ") ;
            if(idxLineTime >= 0) {
                // the total time is parsed only as a format check; a malformed value throws
                Integer.parseInt(pingStats.substring(idxLineTime + "loss, time ".length(), pingStats.length()).split("ms\n")[0]);
                int idxSigma = pingStats.indexOf("/mdev = ");
                // For rtt min/avg/max/mdev = 10.1/12.3/15.0/1.2 ms, the text between the label and
                // the following ms splits into four values in min, avg, max, mdev order.
                String[] array = pingStats.substring(idxSigma + "/mdev = ".length(), pingStats.indexOf(" ms", idxSigma)).split("/");
                minDelay = Float.parseFloat(array[0]);
                avgDelay = Float.parseFloat(array[1]);
                maxDelay = Float.parseFloat(array[2]);
                sigma = Float.parseFloat(array[3]);
            } else {
                errorMsg = "unknown ping error";
            }
            // Set even when the summary line is missing, so the unknown ping error message is kept
            // and the fallback below is skipped.
            detected = true;
        } else if( pingStats.contains("100% packet loss")) {
            // The delays stay at -1 in this case.
            errorMsg = "100% packet loss";
            detected = true;
        }
        if (!detected) {
            // Partial loss: the delays are not parsed here and stay -1; only the first reply time
            // and the loss percentage are read.
            if( pingStats.contains("% packet loss") ) {
                int timeIndex = pingStats.indexOf("time=") ;
                if(timeIndex >= 0) {
                    firstPingTime = Float.parseFloat(pingStats.substring(timeIndex+5, pingStats.length()).substring(0,pingStats.substring(timeIndex+5, pingStats.length()).indexOf("ms")));

                } else {
                    firstPingTime = -1;
                }
                int idxLineTime = pingStats.indexOf("loss, time ") ;
                // the total time is parsed only as a format check; a malformed value throws
                Integer.parseInt(pingStats.substring(idxLineTime + "loss, time ".length(), pingStats.length()).split("ms\n")[0]);
                String statString = pingStats.substring(0, pingStats.indexOf("% packet loss"));
                String[] statArray = statString.split(", ");
                if(statArray.length > 0 ) {
                    // The loss percentage is the last comma-separated field before the % sign; for
                    // 10 packets transmitted, 8 received, 20% packet loss this gives 20.
                    packetLost = Integer.parseInt(statArray[statArray.length - 1]);
                    errorMsg = "partial packet loss";
                }else {
                    packetLost = 100;
                    errorMsg = "unable to get ping stats";
                }
            } else {
                // Reached only when the output has no packet loss summary at all.
                if( pingStats.contains("unknown host") ) {
                    errorMsg = "unknown host";

                } else {
                    errorMsg = "unknown ping error";
                }
            }
        }
        // packetSize is reported as 64, not the 512 passed to -s.
        return new PingStat(minDelay, avgDelay, maxDelay, sigma, numberOfPings, packetLost, avgDelay, errorMsg, packetSize, firstPingTime);
    }

    }

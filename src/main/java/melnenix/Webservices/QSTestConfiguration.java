package melnenix.Webservices;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import melnenix.Database.room.Entities.QSServer;
import melnenix.TestModule.Model.QSServerChoicePolicy;
import melnenix.Utils.MyUtils;

/**
 * The run configuration (QOSI.configuration): report and trace rates, default video quality, and
 * the choice of the speed-test server among the back end's servers by the server choice policy
 * (none: the first, random: any). The setters keep their value in the SDK preferences under the
 * keys QOSI.init reads back ("test_update_rate", "trace_rate", "youtube_quality",
 * "server_choice_policy" as the policy's code).
 */
public class QSTestConfiguration {

    private final Context context;
    private final Random random = new Random();

    private int testUpdateRate = 100;
    private int traceRate = 1000;
    private int youtubeDefaultQuality = 18;
    private QSServerChoicePolicy serverChoicePolicy = QSServerChoicePolicy.none;
    private List<QSServer> servers = new ArrayList<>();

    public QSTestConfiguration(Context context) {
        this.context = context;
    }

    /** Milliseconds between two progress reports of a test (100 by default). */
    public int getTestUpdateRate() {
        return testUpdateRate;
    }

    public void setTestUpdateRate(int testUpdateRate) {
        this.testUpdateRate = testUpdateRate;
        MyUtils.savePreference(context, "test_update_rate", testUpdateRate);
    }

    /** Milliseconds between two traces (1000 by default). */
    public int getTraceRate() {
        return traceRate;
    }

    public void setTraceRate(int traceRate) {
        this.traceRate = traceRate;
        MyUtils.savePreference(context, "trace_rate", traceRate);
    }

    /** YouTube itag asked by video tests that name none (18 by default). */
    public int getYoutubeDefaultQuality() {
        return youtubeDefaultQuality;
    }

    public void setYoutubeDefaultQuality(int youtubeDefaultQuality) {
        this.youtubeDefaultQuality = youtubeDefaultQuality;
        MyUtils.savePreference(context, "youtube_quality", youtubeDefaultQuality);
    }

    public QSServerChoicePolicy getServerChoicePolicy() {
        return serverChoicePolicy;
    }

    /** A null policy is none. */
    public void setServerChoicePolicy(QSServerChoicePolicy serverChoicePolicy) {
        this.serverChoicePolicy = serverChoicePolicy == null ? QSServerChoicePolicy.none : serverChoicePolicy;
        MyUtils.savePreference(context, "server_choice_policy", this.serverChoicePolicy.getCode());
    }

    public List<QSServer> getServers() {
        return servers;
    }

    /** The servers to choose among (the back end's list, in its order); null is no server. */
    public void setServers(List<QSServer> servers) {
        this.servers = servers == null ? new ArrayList<>() : new ArrayList<>(servers);
    }

    /** The speed-test server for a run, by the policy; null when there is none (QOSI.defaultTestServer is then used). */
    public QSServer chooseServer() {
        return choose(servers);
    }

    /** The server for video/streaming actions: one of the servers marked video, by the policy; null when none is. */
    public QSServer chooseVideoServer() {
        List<QSServer> video = new ArrayList<>();
        for (QSServer s : servers) {
            if (s.getVideo()) video.add(s);
        }
        return choose(video);
    }

    private QSServer choose(List<QSServer> among) {
        if (among.isEmpty()) return null;
        if (serverChoicePolicy == QSServerChoicePolicy.random) return among.get(random.nextInt(among.size()));
        return among.get(0);
    }
}

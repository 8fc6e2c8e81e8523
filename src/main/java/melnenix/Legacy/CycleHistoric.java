package melnenix.Legacy;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One entry of the old version's history (a row of {@link CycleHistoricBDD#TABLE_CYCLE}) with its
 * measurements ({@link DetailHistoric}, in the order they were run). Read by
 * {@link CycleHistoricBDD}, carried over by {@link QSHistoryLegacyMapper}.
 * Bitrates are in kbit/s; the time is in seconds since 1970 ({@link #getDate()} gives milliseconds).
 */
public class CycleHistoric implements Serializable {

    /** Full test or quick (speed) test (stored by name or by ordinal, in this order). */
    public enum ScenarioType { FULL, QUICK }

    /** The network of the entry (stored by name or by ordinal, in this order). */
    public enum TechnoLevel { _NOTAVAILABLE, _WIFI, _2G, _3G, _4G, _4G_plus }

    private long id;
    private long jobId;
    private ScenarioType scenarioType;
    private long timestamp;
    private int score;
    private float bitrate;
    private float downloadBitrate;
    private float uploadBitrate;
    private TechnoLevel technoLevel;
    private String carrier;
    private String operator;
    private String wifiName;
    private String title;
    private ArrayList<DetailHistoric> details = new ArrayList<>();

    /** Row id in the old database. */
    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    /** Id of the run at the old back end. */
    public long getJobId() { return jobId; }
    public void setJobId(long jobId) { this.jobId = jobId; }

    public ScenarioType getScenarioType() { return scenarioType; }
    public void setScenarioType(ScenarioType scenarioType) { this.scenarioType = scenarioType; }

    /** Seconds since 1970. */
    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

    /** Milliseconds since 1970 (from {@link #getTimestamp()}). */
    public long getDate() { return timestamp * 1000L; }

    /** The old version's score (full tests). */
    public int getScore() { return score; }
    public void setScore(int score) { this.score = score; }

    /** Quick test bitrate, kbit/s. */
    public float getBitrate() { return bitrate; }
    public void setBitrate(float bitrate) { this.bitrate = bitrate; }

    /** kbit/s. */
    public float getDownloadBitrate() { return downloadBitrate; }
    public void setDownloadBitrate(float downloadBitrate) { this.downloadBitrate = downloadBitrate; }

    /** kbit/s. */
    public float getUploadBitrate() { return uploadBitrate; }
    public void setUploadBitrate(float uploadBitrate) { this.uploadBitrate = uploadBitrate; }

    public TechnoLevel getTechnoLevel() { return technoLevel; }
    public void setTechnoLevel(TechnoLevel technoLevel) { this.technoLevel = technoLevel; }

    public String getCarrier() { return carrier; }
    public void setCarrier(String carrier) { this.carrier = carrier; }

    public String getOperator() { return operator; }
    public void setOperator(String operator) { this.operator = operator; }

    public String getWifiName() { return wifiName; }
    public void setWifiName(String wifiName) { this.wifiName = wifiName; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    /** Never null. */
    public ArrayList<DetailHistoric> getDetails() { return details; }
    public void setDetails(ArrayList<DetailHistoric> details) { this.details = details != null ? details : new ArrayList<>(); }

    @Override
    public String toString() {
        return "CycleHistoric(id=" + id + ", " + scenarioType + ", timestamp=" + timestamp + ", score=" + score
                + ", dl=" + downloadBitrate + ", ul=" + uploadBitrate + ", " + technoLevel + ", details=" + details + ")";
    }
}

package melnenix.Webservices;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

/** The back end's score of an uploaded cycle (GET cycle/{id}/score): the score and the value per action type. */
public class QSScoreApi implements Serializable {

    @SerializedName("cycle_id")
    private long cycleId;
    @SerializedName("score")
    private double score;
    @SerializedName("values")
    private Map<String, Double> values;

    public long getCycleId() {
        return cycleId;
    }

    public double getScore() {
        return score;
    }

    /** Measured value per QSActionType name (kbps for download/upload, ms for the others). */
    public Map<String, Double> getValues() {
        return values;
    }

    @Override
    public String toString() {
        return "QSScoreApi{cycleId=" + cycleId + ", score=" + score + ", values=" + values + '}';
    }
}

/*
 * Immutable record of one ping run: the constructor takes all ten figures at once, and each getter
 * returns its field unchanged. Nothing is computed or validated here, so values read back exactly
 * as they were supplied.
 */
package melnenix.Utils.PingUtils;

/**
 * Statistics of one ping run, as parsed from the output of the system ping command. Delays are in
 * milliseconds; -1 means "not measured".
 */
public class PingStat {

    /**
     * Every field is final, so changing any figure means building a new PingStat.
     */
    private final float minDelay;
    private final float avgDelay;
    private final float maxDelay;
    private final float sigma;
    private final int numberOfPacketsSent;
    private final int percentOfPacketsLost;
    private final float totalTime;
    private final String errorMsg;
    private final int packetSize;
    private final float firstPingDelay;

    /**
     * Arguments are positional, with six floats and three ints, so swapping two of the same type
     * still compiles; keep this order when calling.
     */
    public PingStat(float minDelay, float avgDelay, float maxDelay, float sigma, int numberOfPacketsSent,
                    int percentOfPacketsLost, float totalTime, String errorMsg, int packetSize, float firstPingDelay) {
        this.minDelay = minDelay;
        this.avgDelay = avgDelay;
        this.maxDelay = maxDelay;
        this.sigma = sigma;
        this.numberOfPacketsSent = numberOfPacketsSent;
        this.percentOfPacketsLost = percentOfPacketsLost;
        this.totalTime = totalTime;
        this.errorMsg = errorMsg;
        this.packetSize = packetSize;
        this.firstPingDelay = firstPingDelay;
    }

    public float getMinDelay() {
        return minDelay;
    }

    public float getAvgDelay() {
        return avgDelay;
    }

    public float getMaxDelay() {
        return maxDelay;
    }

    public float getSigma() {
        return sigma;
    }

    public int getNumberOfPacketsSent() {
        return numberOfPacketsSent;
    }

    public int getPercentOfPacketsLost() {
        return percentOfPacketsLost;
    }

    public float getTotalTime() {
        return totalTime;
    }

    /**
     * Returned as given: the constructor does not reject a null message.
     */
    public String getErrorMsg() {
        return errorMsg;
    }

    public int getPacketSize() {
        return packetSize;
    }

    public float getFirstPingDelay() {
        return firstPingDelay;
    }
}

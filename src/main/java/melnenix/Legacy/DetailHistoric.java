package melnenix.Legacy;

import java.io.Serializable;

/**
 * One measurement of an entry of the old version's history (a row of
 * {@link CycleHistoricBDD#TABLE_DETAIL}): what was measured, how it ended, how long it took and how
 * many bytes it moved, and where. For a latency row the duration is the latency.
 */
public class DetailHistoric implements Serializable {

    /** What the row measured (stored by name or by ordinal, in this order). */
    public enum Protocol { LATENCY, DL, UL, STREAM, WEB }

    /** How the measurement ended: ok, timed out, failed (stored by name or by ordinal, in this order). */
    public enum State { OK, TO, EC }

    private long id;
    private long cycleId;
    private Protocol protocol;
    private State state;
    /** Milliseconds. */
    private long duration;
    /** Bytes. */
    private long dataSize;
    /** 0 when unknown, as the old version stored it. */
    private double latitude;
    private double longitude;
    private String city;
    /** The network of this measurement; null: the entry's. */
    private CycleHistoric.TechnoLevel technoLevel;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public long getCycleId() { return cycleId; }
    public void setCycleId(long cycleId) { this.cycleId = cycleId; }

    public Protocol getProtocol() { return protocol; }
    public void setProtocol(Protocol protocol) { this.protocol = protocol; }
    /** The old version's other name of {@link #getProtocol()}. */
    public Protocol getType() { return protocol; }

    public State getState() { return state; }
    public void setState(State state) { this.state = state; }

    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }

    public long getDataSize() { return dataSize; }
    public void setDataSize(long dataSize) { this.dataSize = dataSize; }
    /** The old version's other name of {@link #getDataSize()}. */
    public long getBytes() { return dataSize; }

    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }

    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }

    /** True when the row has a position (the old version wrote 0, 0 for none). */
    public boolean hasLocation() { return latitude != 0d || longitude != 0d; }

    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }

    public CycleHistoric.TechnoLevel getTechnoLevel() { return technoLevel; }
    public void setTechnoLevel(CycleHistoric.TechnoLevel technoLevel) { this.technoLevel = technoLevel; }

    @Override
    public String toString() {
        return "DetailHistoric(" + protocol + ", " + state + ", " + duration + " ms, " + dataSize + " B)";
    }
}

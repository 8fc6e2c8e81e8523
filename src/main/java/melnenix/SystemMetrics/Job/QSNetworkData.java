package melnenix.SystemMetrics.Job;

/**
 * Snapshot of the current data network, filled by QSNetworkManager and updated by
 * QSSystemMetricsManager on connectivity events. The Object readings hold either their value or
 * the QSGenericError explaining why it could not be read.
 */
public class QSNetworkData {

    private Object type;
    private Object techno;
    private boolean connected;
    private boolean available;
    private boolean networkIsRoaming;
    private Object networkInfoState;
    private Object internalIp;
    private Object networkExtraInfo;

    /** A QSNetworkFamily or a QSGenericError. */
    public Object getType() {
        return type;
    }

    public void setType(Object type) {
        this.type = type;
    }

    /** A QSNetworkTechno (null while unknown) or a QSGenericError. */
    public Object getTechno() {
        return techno;
    }

    public void setTechno(Object techno) {
        this.techno = techno;
    }

    public boolean getConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean getAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean getNetworkIsRoaming() {
        return networkIsRoaming;
    }

    public void setNetworkIsRoaming(boolean networkIsRoaming) {
        this.networkIsRoaming = networkIsRoaming;
    }

    /** An android.net.NetworkInfo.State or a QSGenericError. */
    public Object getNetworkInfoState() {
        return networkInfoState;
    }

    public void setNetworkInfoState(Object networkInfoState) {
        this.networkInfoState = networkInfoState;
    }

    /** The device's IP address on this network (String) or a QSGenericError. */
    public Object getInternalIp() {
        return internalIp;
    }

    public void setInternalIp(Object internalIp) {
        this.internalIp = internalIp;
    }

    /** The APN (String) or a QSGenericError. */
    public Object getNetworkExtraInfo() {
        return networkExtraInfo;
    }

    public void setNetworkExtraInfo(Object networkExtraInfo) {
        this.networkExtraInfo = networkExtraInfo;
    }
}

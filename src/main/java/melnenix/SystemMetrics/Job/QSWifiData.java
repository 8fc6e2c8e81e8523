package melnenix.SystemMetrics.Job;

/**
 * Snapshot of the Wi-Fi connection, filled by QSWifiManager. The Object readings hold either their
 * value or the QSGenericError explaining why it could not be read.
 */
public class QSWifiData {

    private Boolean wifiEnabled;
    private Object wifiRssi;
    private Object wifiSsid;
    private Object wifiBSSID;
    private Object wifiMacAdress;

    public Boolean getWifiEnabled() {
        return wifiEnabled;
    }

    public void setWifiEnabled(Boolean wifiEnabled) {
        this.wifiEnabled = wifiEnabled;
    }

    /** The RSSI in dBm (Integer) or a QSGenericError. */
    public Object getWifiRssi() {
        return wifiRssi;
    }

    public void setWifiRssi(Object wifiRssi) {
        this.wifiRssi = wifiRssi;
    }

    /** The SSID (String) or a QSGenericError. */
    public Object getWifiSsid() {
        return wifiSsid;
    }

    public void setWifiSsid(Object wifiSsid) {
        this.wifiSsid = wifiSsid;
    }

    /** The access point's BSSID (String) or a QSGenericError. */
    public Object getWifiBSSID() {
        return wifiBSSID;
    }

    public void setWifiBSSID(Object wifiBSSID) {
        this.wifiBSSID = wifiBSSID;
    }

    /** The device's Wi-Fi MAC address (String) or a QSGenericError. */
    public Object getWifiMacAdress() {
        return wifiMacAdress;
    }

    public void setWifiMacAdress(Object wifiMacAdress) {
        this.wifiMacAdress = wifiMacAdress;
    }
}

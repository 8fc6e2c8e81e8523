package melnenix.SystemMetrics.Job;

import melnenix.TestModule.Model.QSTrafficDirection;

/**
 * Device-wide byte counters since boot, cellular and Wi-Fi, filled by QSNetworkManager.
 */
public class QSTrafficsData {

    private long cellularDownloadTraffic;
    private long cellularUploadTraffic;
    private long wifiDownloadTraffic;
    private long wifiUploadTraffic;

    public long getCellularDownloadTraffic() {
        return cellularDownloadTraffic;
    }

    public void setCellularDownloadTraffic(long cellularDownloadTraffic) {
        this.cellularDownloadTraffic = cellularDownloadTraffic;
    }

    public long getCellularUploadTraffic() {
        return cellularUploadTraffic;
    }

    public void setCellularUploadTraffic(long cellularUploadTraffic) {
        this.cellularUploadTraffic = cellularUploadTraffic;
    }

    public long getWifiDownloadTraffic() {
        return wifiDownloadTraffic;
    }

    public void setWifiDownloadTraffic(long wifiDownloadTraffic) {
        this.wifiDownloadTraffic = wifiDownloadTraffic;
    }

    public long getWifiUploadTraffic() {
        return wifiUploadTraffic;
    }

    public void setWifiUploadTraffic(long wifiUploadTraffic) {
        this.wifiUploadTraffic = wifiUploadTraffic;
    }

    /**
     * Bytes counted in the given direction, cellular and Wi-Fi together: received for download,
     * sent for upload, both for any other direction (a stationary action) or none.
     */
    public long getTraffic(QSTrafficDirection direction) {
        long download = cellularDownloadTraffic + wifiDownloadTraffic;
        long upload = cellularUploadTraffic + wifiUploadTraffic;
        if (direction == QSTrafficDirection.download) {
            return download;
        }
        if (direction == QSTrafficDirection.upload) {
            return upload;
        }
        return download + upload;
    }
}

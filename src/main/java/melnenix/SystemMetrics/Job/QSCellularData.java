package melnenix.SystemMetrics.Job;

import android.telephony.CellLocation;

import melnenix.TestModule.Model.QSDuplexMode;
import melnenix.TestModule.Model.QSNetworkTechno;

/**
 * Snapshot of the cellular radio, filled by QSCellularManager and updated in place by
 * QSSystemMetricsManager on signal, cell info and carrier aggregation events.
 */
public class QSCellularData {

    private CellLocation cellLocation;
    private QSSignalStrength signalStrength;
    private QSCellInfos cellInfos;
    private boolean CA;
    private QSNetworkTechno networkTechno;
    private int phoneType;
    private Boolean manualSelected;
    private QSDuplexMode duplexMode;

    /** A GsmCellLocation or CdmaCellLocation, null while unknown. */
    public CellLocation getCellLocation() {
        return cellLocation;
    }

    public void setCellLocation(CellLocation cellLocation) {
        this.cellLocation = cellLocation;
    }

    public QSSignalStrength getSignalStrength() {
        return signalStrength;
    }

    public void setSignalStrength(QSSignalStrength signalStrength) {
        this.signalStrength = signalStrength;
    }

    public QSCellInfos getCellInfos() {
        return cellInfos;
    }

    public void setCellInfos(QSCellInfos cellInfos) {
        this.cellInfos = cellInfos;
    }

    /** True while carrier aggregation is in use. */
    public boolean isCA() {
        return CA;
    }

    public void setCA(boolean CA) {
        this.CA = CA;
    }

    public QSNetworkTechno getNetworkTechno() {
        return networkTechno;
    }

    public void setNetworkTechno(QSNetworkTechno networkTechno) {
        this.networkTechno = networkTechno;
    }

    /** One of the TelephonyManager.PHONE_TYPE_* values. */
    public int getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(int phoneType) {
        this.phoneType = phoneType;
    }

    /** True when the network was selected manually, null when unknown. */
    public Boolean isManualSelected() {
        return manualSelected;
    }

    public void setManualSelected(Boolean manualSelected) {
        this.manualSelected = manualSelected;
    }

    public QSDuplexMode getDuplexMode() {
        return duplexMode;
    }

    public void setDuplexMode(QSDuplexMode duplexMode) {
        this.duplexMode = duplexMode;
    }
}

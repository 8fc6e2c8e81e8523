package melnenix.SystemMetrics.Job;

import melnenix.TestModule.Model.QSBatteryPluggedSource;
import melnenix.TestModule.Model.QSBatteryStatus;

/**
 * Snapshot of the device, its SIM and its battery, filled by QSDeviceManager. Each telephony
 * reading holds either its value or the QSGenericError explaining why it could not be read.
 */
public class QSDeviceData {

    private String buildOSVERSION;
    private String buildOsVersionRelease;
    private String buildMODEL;
    private String buildBRAND;
    private String buildDEVICE;
    private String buildPRODUCT;

    private Object telephonyManagerDeviceId;
    private Object telephonyManagerSimCountryIso;
    private Object telephonyManagerSimOperatorName;
    private Object telephonyManagerSimOperator;
    private Object telephonyManagerNetworkOperator;
    private Object telephonyManagerSubscriberId;
    private Integer slotIndex;

    private float batteryLevel;
    private QSBatteryPluggedSource batteryPluggedSource;
    private QSBatteryStatus batteryStatus;

    public String getBuildOSVERSION() {
        return buildOSVERSION;
    }

    public void setBuildOSVERSION(String buildOSVERSION) {
        this.buildOSVERSION = buildOSVERSION;
    }

    public String getBuildOsVersionRelease() {
        return buildOsVersionRelease;
    }

    public void setBuildOsVersionRelease(String buildOsVersionRelease) {
        this.buildOsVersionRelease = buildOsVersionRelease;
    }

    public String getBuildMODEL() {
        return buildMODEL;
    }

    public void setBuildMODEL(String buildMODEL) {
        this.buildMODEL = buildMODEL;
    }

    public String getBuildBRAND() {
        return buildBRAND;
    }

    public void setBuildBRAND(String buildBRAND) {
        this.buildBRAND = buildBRAND;
    }

    public String getBuildDEVICE() {
        return buildDEVICE;
    }

    public void setBuildDEVICE(String buildDEVICE) {
        this.buildDEVICE = buildDEVICE;
    }

    public String getBuildPRODUCT() {
        return buildPRODUCT;
    }

    public void setBuildPRODUCT(String buildPRODUCT) {
        this.buildPRODUCT = buildPRODUCT;
    }

    /** The device id (String) or a QSGenericError. */
    public Object getTelephonyManagerDeviceId() {
        return telephonyManagerDeviceId;
    }

    public void setTelephonyManagerDeviceId(Object telephonyManagerDeviceId) {
        this.telephonyManagerDeviceId = telephonyManagerDeviceId;
    }

    /** The SIM country code, a String, empty when there is none. */
    public Object getTelephonyManagerSimCountryIso() {
        return telephonyManagerSimCountryIso;
    }

    public void setTelephonyManagerSimCountryIso(Object telephonyManagerSimCountryIso) {
        this.telephonyManagerSimCountryIso = telephonyManagerSimCountryIso;
    }

    /** The SIM operator name, a String, empty when there is none. */
    public Object getTelephonyManagerSimOperatorName() {
        return telephonyManagerSimOperatorName;
    }

    public void setTelephonyManagerSimOperatorName(Object telephonyManagerSimOperatorName) {
        this.telephonyManagerSimOperatorName = telephonyManagerSimOperatorName;
    }

    /** The SIM operator MCC+MNC, a String, empty when there is none. */
    public Object getTelephonyManagerSimOperator() {
        return telephonyManagerSimOperator;
    }

    public void setTelephonyManagerSimOperator(Object telephonyManagerSimOperator) {
        this.telephonyManagerSimOperator = telephonyManagerSimOperator;
    }

    /** The registered network's MCC+MNC (String) or a QSGenericError. */
    public Object getTelephonyManagerNetworkOperator() {
        return telephonyManagerNetworkOperator;
    }

    public void setTelephonyManagerNetworkOperator(Object telephonyManagerNetworkOperator) {
        this.telephonyManagerNetworkOperator = telephonyManagerNetworkOperator;
    }

    /** The IMSI (String) or a QSGenericError. */
    public Object getTelephonyManagerSubscriberId() {
        return telephonyManagerSubscriberId;
    }

    public void setTelephonyManagerSubscriberId(Object telephonyManagerSubscriberId) {
        this.telephonyManagerSubscriberId = telephonyManagerSubscriberId;
    }

    /** Slot of the SIM in use, null when unknown. */
    public Integer getSlotIndex() {
        return slotIndex;
    }

    public void setSlotIndex(Integer slotIndex) {
        this.slotIndex = slotIndex;
    }

    public float getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(float batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public QSBatteryPluggedSource getBatteryPluggedSource() {
        return batteryPluggedSource;
    }

    public void setBatteryPluggedSource(QSBatteryPluggedSource batteryPluggedSource) {
        this.batteryPluggedSource = batteryPluggedSource;
    }

    public QSBatteryStatus getBatteryStatus() {
        return batteryStatus;
    }

    public void setBatteryStatus(QSBatteryStatus batteryStatus) {
        this.batteryStatus = batteryStatus;
    }
}

/*
 * Holds eight radio readings across GSM, LTE and CDMA as untyped slots.
 * QSCellularManager.toQSSignalStrength sets every slot, on every Android version, to either an Int
 * or QSGenericError.undefinedValue, so a reading for a technology the radio is not using carries
 * the error rather than zero, and readers must check the type before casting. The setters store
 * their argument unchanged.
 */
package melnenix.SystemMetrics.Job;

/**
 * Signal readings of the current cellular network, filled by QSCellularManager. Each reading holds
 * either its Integer value or the QSGenericError explaining why it could not be read.
 */
public class QSSignalStrength {

    /**
     * Each slot stays null until its setter runs; an instance built by toQSSignalStrength has no
     * null slot, but one built by other code may.
     */
    private Object gsmDbm;
    private Object gsmBitErrorRate;
    private Object lteRsrp;
    private Object lteRsrq;
    private Object lteRssnr;
    private Object lteCqi;
    private Object cdmaDbm;
    private Object cdmaEcio;

    public Object getGsmDbm() {
        return gsmDbm;
    }

    public void setGsmDbm(Object gsmDbm) {
        this.gsmDbm = gsmDbm;
    }

    public Object getGsmBitErrorRate() {
        return gsmBitErrorRate;
    }

    public void setGsmBitErrorRate(Object gsmBitErrorRate) {
        this.gsmBitErrorRate = gsmBitErrorRate;
    }

    public Object getLteRsrp() {
        return lteRsrp;
    }

    public void setLteRsrp(Object lteRsrp) {
        this.lteRsrp = lteRsrp;
    }

    public Object getLteRsrq() {
        return lteRsrq;
    }

    public void setLteRsrq(Object lteRsrq) {
        this.lteRsrq = lteRsrq;
    }

    public Object getLteRssnr() {
        return lteRssnr;
    }

    public void setLteRssnr(Object lteRssnr) {
        this.lteRssnr = lteRssnr;
    }

    public Object getLteCqi() {
        return lteCqi;
    }

    public void setLteCqi(Object lteCqi) {
        this.lteCqi = lteCqi;
    }

    public Object getCdmaDbm() {
        return cdmaDbm;
    }

    public void setCdmaDbm(Object cdmaDbm) {
        this.cdmaDbm = cdmaDbm;
    }

    public Object getCdmaEcio() {
        return cdmaEcio;
    }

    public void setCdmaEcio(Object cdmaEcio) {
        this.cdmaEcio = cdmaEcio;
    }
}

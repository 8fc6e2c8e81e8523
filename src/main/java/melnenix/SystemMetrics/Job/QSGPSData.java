package melnenix.SystemMetrics.Job;

import java.util.Locale;

/**
 * Last location known to QSSystemMetricsManager and whether the GPS provider is on. Accuracy and
 * speed stay null until a location with them arrives.
 */
public class QSGPSData {

    private boolean gpsEnabled;
    private double latitude;
    private double longitude;
    private Double accuracy;
    private Double speed;
    private QSLocationProvider provider = QSLocationProvider.unknown;

    public boolean isGpsEnabled() {
        return gpsEnabled;
    }

    public void setGpsEnabled(boolean gpsEnabled) {
        this.gpsEnabled = gpsEnabled;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /** Accuracy radius in metres. */
    public Double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = toDouble(accuracy);
    }

    /** Speed in metres per second. */
    public Double getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = toDouble(speed);
    }

    public QSLocationProvider getProvider() {
        return provider;
    }

    public void setProvider(QSLocationProvider provider) {
        this.provider = provider;
    }

    /** The latitude with five decimals (about a metre), e.g. "48.85837". */
    public String formatedLatitude() {
        return String.format(Locale.US, "%.5f", latitude);
    }

    /** The longitude with five decimals (about a metre), e.g. "2.29448". */
    public String formatedLongitude() {
        return String.format(Locale.US, "%.5f", longitude);
    }

    /** The accuracy rounded to one decimal, or null while unknown. */
    public Double formatedAccuracy() {
        if (accuracy == null) {
            return null;
        }
        return Math.round(accuracy * 10) / 10.0;
    }

    // Goes through the float's decimal text so that 1.1f becomes 1.1, not 1.100000023841858.
    private static Double toDouble(float value) {
        return Double.valueOf(Float.toString(value));
    }
}

/*
 * Wraps one shared QSSystemMetricsManager in static methods that read location, network family and
 * techno, SIM operator name and Wi-Fi SSID. init must run first: it fetches the manager once, and
 * later calls re-run the manager's own init instead. Location listening is switched by pairing
 * listener start or pause with setting or removing an observer. The getters turn library errors
 * into fallback values (unknownFamily, an empty string or 0) instead of propagating them.
 */
package qosi.fr.usingqosiframework.data.helper;

import android.content.Context;

import java.util.Objects;
import java.util.Observer;

import melnenix.SystemMetrics.QSSystemMetricsManager;
import melnenix.TestModule.Model.Exceptions.QSGenericError;
import melnenix.TestModule.Model.Exceptions.QSGenericException;
import melnenix.TestModule.Model.QSNetworkFamily;
import melnenix.TestModule.Model.QSNetworkTechno;

import timber.log.Timber;

/**
 * this class exposes the QSSystemMetricsManager and get some usesfull infos as latitude,longitude, network famili and name of current operator
 */
public class SystemMetricHelper {
    /**
     * Set only by init; stays null until getInstance succeeds, and the listener, techno and SIM
     * methods use it without a null check.
     */
    private static QSSystemMetricsManager systemMetricsManager;
    /**
     * Stays false when getInstance throws, so the next init call tries getInstance again.
     */
    static boolean is_init = false;

    /**
     * init the system manager
     *
     * @param applicationContext
     */
    public static void init(Context applicationContext) {
        // On calls after a successful init, the existing manager is re-initialised through its own
        // init rather than fetched again.
        if (!is_init) {
            try {
                systemMetricsManager = QSSystemMetricsManager.getInstance(applicationContext);
                is_init = true;
            } catch (QSGenericException e) {
                e.printStackTrace();
                is_init = false;
            }
        } else
            systemMetricsManager.init();
    }

    /**
     * build the location tracker.
     */

    public static void buildLocationTracker() {
        // Needs a successful init first, since the manager is otherwise null.
        systemMetricsManager.addLocationTracker(30000, 5000, 100);
    }

    /**
     * check si le system manager est != null
     */
    public static boolean isSystmMetricNotNull() {
        return systemMetricsManager != null ? true : false;
    }

    /**
     * : pauseLocationListener
     * stop lister l'écouteur d'emplacement. aucun listens emplacements après ;
     *
     * @param observer
     */
    public static void pauseLocationListener(Observer observer) {
        systemMetricsManager.pauseLocationListener();
        systemMetricsManager.removeObserver(observer);
        Timber.d("pauseLocationListener");
    }

    /**
     * : startLocationListener:
     * Reprendre l'écouteur à l'écoute des emplacements.
     *
     * @param observer
     */
    public static void resumeLocationListener(Observer observer) {
        systemMetricsManager.startLocationListener();
        // setObserver here pairs with removeObserver in pauseLocationListener, so the same
        // observer should be passed to both.
        systemMetricsManager.setObserver(observer);
        Timber.d("startLocationListener");
    }

    /**
     * set techno network de l'app
     *
     * @param techno
     */
    public static void setNetworkTechno(QSNetworkTechno techno) {
        try {
            systemMetricsManager.getQsNetworkData().setTechno(techno);
        } catch (QSGenericException e) {
            e.printStackTrace();
        }
    }

    public static QSNetworkFamily getNetWorkFamily() {
        QSNetworkFamily family;
        try {
            // getType returns an Object that is cast; a NullPointerException from missing network
            // data and a library exception both yield unknownFamily.
            family = (QSNetworkFamily) systemMetricsManager.getQsNetworkData().getType();
        } catch (NullPointerException e) {
            Timber.e(e);
            family = QSNetworkFamily.unknownFamily;
        } catch (QSGenericException e) {
            Timber.e(e);
            family = QSNetworkFamily.unknownFamily;
        }
        return family;
    }

    public static String getNetWorkTechnoString() {
        String networkTechnowString;
        try {
            Object techno = systemMetricsManager.getQsNetworkData().getTechno();
            // A null techno throws a NullPointerException here, which is caught below and falls
            // back to the unknown-family string.
            Objects.requireNonNull(techno);
            // Reports the family of the current techno as its string form, not the techno itself.
            networkTechnowString = QSNetworkFamily.getStringFromFamily(QSNetworkFamily.getFamilyFromTechno((QSNetworkTechno) techno));


        } catch (NullPointerException e) {
            Timber.e(e);
            networkTechnowString = QSNetworkFamily.getStringFromFamily(QSNetworkFamily.unknownFamily);
        } catch (QSGenericException e) {
            Timber.e(e);
            networkTechnowString = QSNetworkFamily.getStringFromFamily(QSNetworkFamily.unknownFamily);
        }
        return networkTechnowString;
    }

    public static String getSimOperatorName() {
        try {
            // The library returns either the name or a QSGenericError object; the error object and
            // a thrown QSGenericException both give an empty string.
            if (systemMetricsManager.getQsDeviceData().getTelephonyManagerSimOperatorName() instanceof QSGenericError)
                return "";
            else
                return (String) systemMetricsManager.getQsDeviceData().getTelephonyManagerSimOperatorName();
        } catch (QSGenericException e) {
            return "";
        }
    }

    public static String getWifiSsid() {
        // The SSID is looked up only while the family is wifi; any other family, including
        // unknownFamily from a failed lookup, gives an empty string.
        if (getNetWorkFamily() == QSNetworkFamily.wifiFamily) {
            try {
                if (systemMetricsManager.getQsWifiData().getWifiSsid() instanceof QSGenericError)
                    return "";
                else {
                    return (String) systemMetricsManager.getQsWifiData().getWifiSsid();
                }
            } catch (QSGenericException e) {
                return "";
            }
        } else {
            return "";
        }

    }

    public static double getLatitude() {
        double lat = 0;
        // Falls back to 0 when the manager or its GPS data is null or GPS is disabled.
        if (systemMetricsManager != null && systemMetricsManager.getQsgpsData() != null && systemMetricsManager.getQsgpsData().isGpsEnabled()) {//check si notre systemMetricsManager est null
            lat = systemMetricsManager.getQsgpsData().getLatitude();
        }
        return lat;
    }

    public static double getLongitude() {
        double lng = 0;
        // Same checks and fallback as getLatitude.
        if (systemMetricsManager != null && systemMetricsManager.getQsgpsData() != null && systemMetricsManager.getQsgpsData().isGpsEnabled()) {//check si notre systemMetricsManager est null
            lng = systemMetricsManager.getQsgpsData().getLongitude();
        }
        return lng;
    }
}

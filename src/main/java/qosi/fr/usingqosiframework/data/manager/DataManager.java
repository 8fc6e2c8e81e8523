/*
 * Lazily created singleton holding the current social User and FleetUser, plus helpers that turn
 * UI values into numbers: a location type into a drawable, a list position into a clamped step,
 * labels such as "2 h", "30 min" or "5 Go" into seconds or megabytes, and an action name into a
 * QSActionType.
 */
package qosi.fr.usingqosiframework.data.manager;

import qosi.fr.usingqosiframework.R;
import qosi.fr.usingqosiframework.data.model.FleetUser;
import qosi.fr.usingqosiframework.data.model.social.User;
import qosi.fr.usingqosiframework.util.StringUtil;

import melnenix.TestModule.Model.LocationType;
import melnenix.TestModule.Model.QSActionType;

public class DataManager {
    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile DataManager dataManager;
    private User mUSer = new User();
    private FleetUser mFleetUser = new FleetUser();

    public static DataManager getInstance() {
        if (dataManager == null) {
            synchronized (DataManager.class) {
                if (dataManager == null)
                    dataManager = new DataManager();
            }
        }
        return dataManager;
    }

    public FleetUser getFleetUSer() {
        return mFleetUser;
    }

    public void setFleetUSer(FleetUser fleetUSer) {
        mFleetUser = fleetUSer;
    }

    public User getmUSer() {
        return mUSer;
    }

    public void setmUSer(User mUSer) {
        this.mUSer = mUSer;
    }

    /**
     * Replaces the user with a new empty one, so references held elsewhere to the old User keep
     * their data.
     */
    public void resetUSer() {
        mUSer = new User();
    }


    public int getTechnoDrawable(LocationType locationType) {
        if (locationType != null) {
            if (locationType == LocationType.indoor)
                return R.drawable.usage_indoor;
            else if (locationType == LocationType.outdoor)
                return R.drawable.usage_outdoor;
            else if (locationType == LocationType.car)
                return R.drawable.usage_car;
            else if (locationType == LocationType.train)
                return R.drawable.usage_train;
        }
        // A null type, or any type other than the four listed, falls back to the indoor drawable.
        return R.drawable.usage_indoor;
    }

    public int addOrRemoveCount(boolean isAdded, String[] country_array, int posOnClick) {
        return addOrRemove(isAdded, country_array, posOnClick);
    }

    public int addOrRemoveInterval(boolean isAdded, String[] country_array, int posOnClick) {
        return addOrRemove(isAdded, country_array, posOnClick);
    }

    /**
     * Steps posOnClick by one, clamped to 0..length-1: with 5 entries, 4 stays 4 when adding and 0
     * stays 0 when removing; only the array length is read.
     */
    private int addOrRemove(boolean isAdded, String[] country_array, int posOnClick) {
        if (isAdded == true) {
            if (posOnClick < country_array.length - 1)
                posOnClick = posOnClick + 1;
        } else {
            if (posOnClick > 0) {
                posOnClick = posOnClick - 1;
            }
        }
        return posOnClick;
    }

    public int getValueInSec(String val) {
        // Minutes to seconds: "5" gives 300; a non-numeric string throws NumberFormatException.
        return Integer.parseInt(val) * 60;
    }

    public int getTimeFromValue(String val) {
        int time = 0;
        // The number must be the first space-separated token: "2 h" gives 7200 and "15 min" gives
        // 900; any other unit gives 0.
        if (val.contains("h")) {
            time = Integer.parseInt(val.split(" ")[0]);
            time = time * 60 * 60;
        } else if (val.contains("min")) {
            time = Integer.parseInt(val.split(" ")[0]);
            time = time * 60;
        }
        return time;
    }

    public int getMoFromValue(String val) {
        if (val.contains("Mo")) {
            return Integer.parseInt(val.split(" ")[0]);
        } else if (val.contains("Go")) {
            // Counts 1024 Mo per Go: "2 Go" gives 2048; a value with neither unit gives 0.
            return Integer.parseInt(val.split(" ")[0]) * 1024;
        }
        return 0;
    }

    public QSActionType getActionType(String actionTypeName) {
        // Case-insensitive match; "upload" maps to uploadEmbedded, "streaming" to stream, and any
        // unrecognised name to web.
        if (StringUtil.equalsIgnoreCase(actionTypeName, "download")) return QSActionType.download;
        else if (StringUtil.equalsIgnoreCase(actionTypeName, "upload"))
            return QSActionType.uploadEmbedded;
        else if (StringUtil.equalsIgnoreCase(actionTypeName, "streaming"))
            return QSActionType.stream;
        else return QSActionType.web;
    }
}

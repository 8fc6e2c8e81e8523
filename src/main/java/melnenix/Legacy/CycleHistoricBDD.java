package melnenix.Legacy;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads the old version's history database, read-only, from the app's databases folder
 * (context.getDatabasePath(name)); it never creates, changes or deletes the file
 * ({@link QSHistoryLegacyMapper#deleteDatabase(String)} deletes it).
 *
 * <p>The file holds two tables:
 * <pre>
 * historic(id INTEGER PRIMARY KEY, job_id INTEGER, scenario_type TEXT, timestamp INTEGER,
 *          score INTEGER, bitrate REAL, download_bitrate REAL, upload_bitrate REAL,
 *          techno_level TEXT, carrier TEXT, operator TEXT, wifi_name TEXT, title TEXT)
 * detail_historic(id INTEGER PRIMARY KEY, historic_id INTEGER, protocol TEXT, state TEXT,
 *          duration INTEGER, data_size INTEGER, latitude REAL, longitude REAL, city TEXT,
 *          techno_level TEXT)
 * </pre>
 * timestamp in seconds since 1970, bitrates in kbit/s, duration in ms, data_size in bytes;
 * detail_historic.historic_id is historic.id, and details are read in id order. Enum columns
 * (scenario_type, techno_level, protocol, state) hold the name of the value, or its ordinal; see
 * {@link CycleHistoric} and {@link DetailHistoric}. A column that is missing reads as 0 / null, a
 * missing detail table as entries without details, and a missing, unreadable or empty file as no
 * history at all.
 */
public class CycleHistoricBDD {

    private static final String TAG = "CycleHistoricBDD";

    public static final String TABLE_CYCLE = "historic";
    public static final String COL_ID = "id";
    public static final String COL_JOB_ID = "job_id";
    public static final String COL_SCENARIO_TYPE = "scenario_type";
    public static final String COL_TIMESTAMP = "timestamp";
    public static final String COL_SCORE = "score";
    public static final String COL_BITRATE = "bitrate";
    public static final String COL_DOWNLOAD_BITRATE = "download_bitrate";
    public static final String COL_UPLOAD_BITRATE = "upload_bitrate";
    public static final String COL_TECHNO_LEVEL = "techno_level";
    public static final String COL_CARRIER = "carrier";
    public static final String COL_OPERATOR = "operator";
    public static final String COL_WIFI_NAME = "wifi_name";
    public static final String COL_TITLE = "title";

    public static final String TABLE_DETAIL = "detail_historic";
    public static final String COL_HISTORIC_ID = "historic_id";
    public static final String COL_PROTOCOL = "protocol";
    public static final String COL_STATE = "state";
    public static final String COL_DURATION = "duration";
    public static final String COL_DATA_SIZE = "data_size";
    public static final String COL_LATITUDE = "latitude";
    public static final String COL_LONGITUDE = "longitude";
    public static final String COL_CITY = "city";
    // COL_TECHNO_LEVEL too

    /** The context last given to a reader: QSHistoryLegacyMapper.deleteDatabase falls back on it. */
    static volatile Context lastContext;

    private final Context context;
    private final String name;
    private SQLiteDatabase database;

    public CycleHistoricBDD(Context context, String name) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.name = name;
        lastContext = this.context;
    }

    /** The old database's file (it may not exist). */
    public File getFile() {
        return context.getDatabasePath(name);
    }

    /** Opens the file read-only when there is one; otherwise (or when it is not a database) does nothing. */
    public void open() {
        close();
        File file = getFile();
        if (!file.isFile()) return;
        try {
            database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            Log.w(TAG, "old history database not readable: " + file, e);
            database = null;
        }
    }

    public boolean isOpen() {
        return database != null && database.isOpen();
    }

    public void close() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    /**
     * The entries of the old history with their details, by date (then row id), oldest first when
     * ascending, newest first otherwise. Empty (never null) when the database is not open or holds
     * no history.
     */
    public ArrayList<CycleHistoric> getCyclesFromBDD(boolean ascending) {
        ArrayList<CycleHistoric> cycles = new ArrayList<>();
        if (!isOpen() || !hasTable(TABLE_CYCLE)) return cycles;
        String order = ascending ? "ASC" : "DESC";
        String orderBy = (hasColumn(TABLE_CYCLE, COL_TIMESTAMP) ? COL_TIMESTAMP + " " + order + ", " : "") + "rowid " + order;
        HashMap<Long, CycleHistoric> byId = new HashMap<>();
        try (Cursor c = database.rawQuery("SELECT rowid AS legacy_rowid, * FROM " + TABLE_CYCLE + " ORDER BY " + orderBy, null)) {
            while (c.moveToNext()) {
                CycleHistoric h = new CycleHistoric();
                h.setId(hasIndex(c, COL_ID) ? getLong(c, COL_ID) : getLong(c, "legacy_rowid"));
                h.setJobId(getLong(c, COL_JOB_ID));
                h.setScenarioType(getEnum(c, COL_SCENARIO_TYPE, CycleHistoric.ScenarioType.class));
                h.setTimestamp(getLong(c, COL_TIMESTAMP));
                h.setScore((int) getLong(c, COL_SCORE));
                h.setBitrate((float) getDouble(c, COL_BITRATE));
                h.setDownloadBitrate((float) getDouble(c, COL_DOWNLOAD_BITRATE));
                h.setUploadBitrate((float) getDouble(c, COL_UPLOAD_BITRATE));
                h.setTechnoLevel(getEnum(c, COL_TECHNO_LEVEL, CycleHistoric.TechnoLevel.class));
                h.setCarrier(getString(c, COL_CARRIER));
                h.setOperator(getString(c, COL_OPERATOR));
                h.setWifiName(getString(c, COL_WIFI_NAME));
                h.setTitle(getString(c, COL_TITLE));
                cycles.add(h);
                byId.put(h.getId(), h);
            }
        } catch (SQLiteException e) {
            Log.w(TAG, "old history not readable", e);
            return new ArrayList<>();
        }
        if (hasTable(TABLE_DETAIL) && hasColumn(TABLE_DETAIL, COL_HISTORIC_ID)) {
            try (Cursor c = database.query(TABLE_DETAIL, null, null, null, null, null, "rowid ASC")) {
                while (c.moveToNext()) {
                    CycleHistoric h = byId.get(getLong(c, COL_HISTORIC_ID));
                    if (h == null) continue;
                    DetailHistoric d = new DetailHistoric();
                    d.setId(getLong(c, COL_ID));
                    d.setCycleId(h.getId());
                    d.setProtocol(getEnum(c, COL_PROTOCOL, DetailHistoric.Protocol.class));
                    d.setState(getEnum(c, COL_STATE, DetailHistoric.State.class));
                    d.setDuration(getLong(c, COL_DURATION));
                    d.setDataSize(getLong(c, COL_DATA_SIZE));
                    d.setLatitude(getDouble(c, COL_LATITUDE));
                    d.setLongitude(getDouble(c, COL_LONGITUDE));
                    d.setCity(getString(c, COL_CITY));
                    d.setTechnoLevel(getEnum(c, COL_TECHNO_LEVEL, CycleHistoric.TechnoLevel.class));
                    h.getDetails().add(d);
                }
            } catch (SQLiteException e) {
                Log.w(TAG, "old history details not readable", e);
            }
        }
        return cycles;
    }

    // ------------------------------------------------------------------------------------ reading

    private boolean hasTable(String table) {
        try (Cursor c = database.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table})) {
            return c.moveToFirst();
        } catch (SQLiteException e) {
            return false;
        }
    }

    private boolean hasColumn(String table, String column) {
        try (Cursor c = database.rawQuery("SELECT * FROM " + table + " LIMIT 0", null)) {
            return c.getColumnIndex(column) >= 0;
        } catch (SQLiteException e) {
            return false;
        }
    }

    private static boolean hasIndex(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i >= 0 && !c.isNull(i);
    }

    private static long getLong(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        if (i < 0 || c.isNull(i)) return 0L;
        if (c.getType(i) == Cursor.FIELD_TYPE_STRING) {
            try {
                return Long.parseLong(c.getString(i).trim());
            } catch (NumberFormatException e) {
                return 0L;
            }
        }
        return c.getLong(i);
    }

    private static double getDouble(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        if (i < 0 || c.isNull(i)) return 0d;
        if (c.getType(i) == Cursor.FIELD_TYPE_STRING) {
            try {
                return Double.parseDouble(c.getString(i).trim());
            } catch (NumberFormatException e) {
                return 0d;
            }
        }
        return c.getDouble(i);
    }

    private static String getString(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? null : c.getString(i);
    }

    /** The value stored by name (any case) or by ordinal; null when absent or unknown. */
    private static <E extends Enum<E>> E getEnum(Cursor c, String column, Class<E> type) {
        int i = c.getColumnIndex(column);
        if (i < 0 || c.isNull(i)) return null;
        E[] values = type.getEnumConstants();
        if (c.getType(i) == Cursor.FIELD_TYPE_INTEGER) {
            int ordinal = c.getInt(i);
            return ordinal >= 0 && ordinal < values.length ? values[ordinal] : null;
        }
        String text = c.getString(i).trim();
        for (E value : values) {
            if (value.name().equalsIgnoreCase(text)) return value;
        }
        // "4G_plus" for _4G_plus, "WIFI" for _WIFI, or an ordinal written as text
        for (E value : values) {
            if (value.name().equalsIgnoreCase("_" + text)) return value;
        }
        try {
            int ordinal = Integer.parseInt(text);
            return ordinal >= 0 && ordinal < values.length ? values[ordinal] : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "CycleHistoricBDD(" + getFile() + (isOpen() ? ", open" : "") + ")";
    }
}

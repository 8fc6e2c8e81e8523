package melnenix.Database.room;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.room.Room;

/**
 * Gives the one database of the app, built on first use in the app's databases folder
 * (QSDatabase.DATABASE_NAME). DAO calls block: make them off the main thread.
 */
public final class QSDatabaseHelper {

    private static volatile QSDatabase instance;

    private QSDatabaseHelper() {
    }

    /**
     * The app's database. The context (any context of the app) is needed only for the first call;
     * a first call with a null context throws IllegalStateException.
     */
    @NonNull
    public static QSDatabase getInstance(@Nullable Context context) {
        QSDatabase db = instance;
        if (db == null) {
            synchronized (QSDatabaseHelper.class) {
                db = instance;
                if (db == null) {
                    if (context == null) {
                        throw new IllegalStateException("QSDatabaseHelper.getInstance: no context to open the database with");
                    }
                    Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
                    db = Room.databaseBuilder(app, QSDatabase.class, QSDatabase.DATABASE_NAME).build();
                    instance = db;
                }
            }
        }
        return db;
    }

    /** Closes the database and forgets it; the next getInstance opens it again. */
    @VisibleForTesting
    public static void closeInstance() {
        synchronized (QSDatabaseHelper.class) {
            if (instance != null) {
                instance.close();
                instance = null;
            }
        }
    }
}

/*
 * Implements the QSTimeoutGroupDao operations on the QSTimeoutGroup table through a RoomDatabase:
 * insert, update, delete by id, and listing the groups of one scenario. The constructor builds the
 * insert and update adapters and the shared delete statement once. Each write method reuses them
 * inside its own transaction, which commits only if the statement completes. The read binds the
 * scenario id to a pooled query and maps each cursor row to a new QSTimeoutGroup by column name.
 */
package melnenix.Database.room.Dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import melnenix.Database.room.Entities.QSTimeoutGroup;

@SuppressWarnings({"unchecked", "deprecation"})
public final class QSTimeoutGroupDao_Impl implements QSTimeoutGroupDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<QSTimeoutGroup> __insertionAdapterOfQSTimeoutGroup;

  private final EntityDeletionOrUpdateAdapter<QSTimeoutGroup> __updateAdapterOfQSTimeoutGroup;

  private final SharedSQLiteStatement __preparedStmtOfDeleteQSTimeoutGroupWithId;

  public QSTimeoutGroupDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfQSTimeoutGroup = new EntityInsertionAdapter<QSTimeoutGroup>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a fresh rowid: an unsaved
        // group with id 0 gets the next id, while id 7 is inserted as 7 and aborts if 7 already
        // exists.
        return "INSERT OR ABORT INTO `QSTimeoutGroup` (`id`,`from`,`length`,`timeout`,`id_scenario`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QSTimeoutGroup value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getFrom());
        stmt.bindLong(3, value.getLength());
        stmt.bindLong(4, value.getTimeout());
        stmt.bindLong(5, value.getIdScenario());
      }
    };
    this.__updateAdapterOfQSTimeoutGroup = new EntityDeletionOrUpdateAdapter<QSTimeoutGroup>(__db) {
      @Override
      public String createQuery() {
        // The id is bound twice: position 1 rewrites the column and position 6 selects the row, so
        // the row is matched by the entity's current id.
        return "UPDATE OR ABORT `QSTimeoutGroup` SET `id` = ?,`from` = ?,`length` = ?,`timeout` = ?,`id_scenario` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QSTimeoutGroup value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getFrom());
        stmt.bindLong(3, value.getLength());
        stmt.bindLong(4, value.getTimeout());
        stmt.bindLong(5, value.getIdScenario());
        stmt.bindLong(6, value.getId());
      }
    };
    this.__preparedStmtOfDeleteQSTimeoutGroupWithId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from QSTimeoutGroup WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(QSTimeoutGroup model) {
    // Checks the caller is not inside a suspending transaction before opening a blocking one;
    // endTransaction in finally rolls back if the insert throws, because setTransactionSuccessful
    // is then never reached.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the rowid of the new row, which is the assigned id when the entity's id was 0.
      long _result = __insertionAdapterOfQSTimeoutGroup.insertAndReturnId(model);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(QSTimeoutGroup model) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle returns the number of rows changed, so the result is 0 when no row has the model's
      // id.
      _total += __updateAdapterOfQSTimeoutGroup.handle(model);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteQSTimeoutGroupWithId(long id) {
    __db.assertNotSuspendingTransaction();
    // The statement is shared between calls; release in the finally block hands it back even if
    // the delete fails, so later calls can acquire it again.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteQSTimeoutGroupWithId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // The count is 1 when a row with that primary key existed and 0 otherwise.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteQSTimeoutGroupWithId.release(_stmt);
    }
  }

  @Override
  public List<QSTimeoutGroup> getAllQSTimeoutGroupFromScenarioId(long idScenario) {
    final String _sql = "SELECT * from QSTimeoutGroup WHERE id_scenario = ? order by id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, idScenario);
    __db.assertNotSuspendingTransaction();
    // Runs outside a transaction and without a cancellation signal; the cursor and the pooled
    // query are both released in finally.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name once, so the mapping does not depend on the table's column
      // order.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
      final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "length");
      final int _cursorIndexOfTimeout = CursorUtil.getColumnIndexOrThrow(_cursor, "timeout");
      final int _cursorIndexOfIdScenario = CursorUtil.getColumnIndexOrThrow(_cursor, "id_scenario");
      // An unknown scenario yields an empty list, not null.
      final List<QSTimeoutGroup> _result = new ArrayList<QSTimeoutGroup>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final QSTimeoutGroup _item;
        _item = new QSTimeoutGroup();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpFrom;
        _tmpFrom = _cursor.getInt(_cursorIndexOfFrom);
        _item.setFrom(_tmpFrom);
        final int _tmpLength;
        _tmpLength = _cursor.getInt(_cursorIndexOfLength);
        _item.setLength(_tmpLength);
        final int _tmpTimeout;
        _tmpTimeout = _cursor.getInt(_cursorIndexOfTimeout);
        _item.setTimeout(_tmpTimeout);
        final long _tmpIdScenario;
        _tmpIdScenario = _cursor.getLong(_cursorIndexOfIdScenario);
        _item.setIdScenario(_tmpIdScenario);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters are needed because every column is bound and read as a number.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

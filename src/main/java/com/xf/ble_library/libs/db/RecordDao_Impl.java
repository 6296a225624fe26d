/*
 * Stores and reads AudioFileBean rows in the t_record table through Room's runtime classes, with
 * every column of a record moving through one fixed column order. The constructor builds three
 * reusable statement helpers over the shared RoomDatabase: an insert adapter, an update adapter
 * keyed by id, and a delete-by-fileName statement. Each write method runs its helper inside a
 * transaction that commits only if no exception escapes. The read methods build a pooled query,
 * map each cursor row back into a fresh AudioFileBean through setters, and close the cursor and
 * return the query to its pool in finally blocks. The constructor must run before any method,
 * since every method uses the fields it fills.
 */
package com.xf.ble_library.libs.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements RecordDao with hand-written SQL over Room's adapters. The 22-column list appears in
 * the insert, the update and the four read mappers, so adding, removing or reordering a column
 * means editing all six places in the same order.
 */
@SuppressWarnings("unchecked")
public class RecordDao_Impl implements RecordDao {
  /**
   * Database that every statement and query runs against; it also owns the transactions the write
   * methods open and close.
   */
  private final RoomDatabase __db;

  /**
   * Built once and reused by insertAll for every bean passed in a call.
   */
  private final EntityInsertionAdapter __insertionAdapterOfAudioFileBean;

  /**
   * Writes every column of a bean over the row whose id matches the bean's id; update uses it.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfAudioFileBean;

  /**
   * Shared DELETE statement. acquire hands out a statement and release gives it back, so each use
   * must release in a finally block, as deleteByName does.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByName;

  /**
   * Only builds the helpers around the given database; no SQL runs here.
   */
  public RecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAudioFileBean = new EntityInsertionAdapter<AudioFileBean>(__db) {
      @Override
      public String createQuery() {
        // Placeholders are numbered 1 to 22 in this column order, which bind must follow exactly.
        // nullif(?, 0) turns an id of 0 into NULL, so a new bean whose id is still 0 gets a row id
        // chosen by SQLite when id is the table's integer primary key; a non-zero id is stored as
        // given. OR ABORT makes a constraint clash, such as a duplicate id, throw instead of
        // replacing the row.
        return "INSERT OR ABORT INTO `t_record`(`id`,`fileName`,`filePath`,`fileTime`,`time`,`isLongClick`,`isImport`,`b1FileStatus`,`userName`,`phone`,`sex`,`age`,`receptionType`,`engineType`,`orderId`,`transResult`,`source`,`fileId`,`voiceId`,`fileStatus`,`isUpdate`,`fileSize`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AudioFileBean value) {
        // Index 1 is the id; the value 0 is what nullif above treats as not yet assigned.
        stmt.bindLong(1, value.id);
        // Nullable string fields bind SQL NULL explicitly, because bindString does not accept a
        // null value.
        if (value.getFileName() != null) {
          stmt.bindString(2, value.getFileName());
        } else {
          stmt.bindNull(2);
        }
        if (value.getFilePath() != null) {
          stmt.bindString(3, value.getFilePath());
        } else {
          stmt.bindNull(3);
        }
        stmt.bindLong(4, value.getFileTime());
        stmt.bindLong(5, value.getTime());
        // The boolean is stored as an integer, with true as 1 and false as 0, matching the != 0
        // test in the readers.
        final int _tmp;
        _tmp = value.isLongClick() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        // getImportType fills the isImport column. The Java name and the column name differ, so
        // only the placeholder position pairs them.
        stmt.bindLong(7, value.getImportType());
        stmt.bindLong(8, value.getB1FileStatus());
        if (value.getUserName() != null) {
          stmt.bindString(9, value.getUserName());
        } else {
          stmt.bindNull(9);
        }
        if (value.getPhone() != null) {
          stmt.bindString(10, value.getPhone());
        } else {
          stmt.bindNull(10);
        }
        if (value.getSex() != null) {
          stmt.bindString(11, value.getSex());
        } else {
          stmt.bindNull(11);
        }
        if (value.getAge() != null) {
          stmt.bindString(12, value.getAge());
        } else {
          stmt.bindNull(12);
        }
        if (value.getReceptionType() != null) {
          stmt.bindString(13, value.getReceptionType());
        } else {
          stmt.bindNull(13);
        }
        stmt.bindLong(14, value.getEngineType());
        if (value.getOrderId() != null) {
          stmt.bindString(15, value.getOrderId());
        } else {
          stmt.bindNull(15);
        }
        if (value.getTransResult() != null) {
          stmt.bindString(16, value.getTransResult());
        } else {
          stmt.bindNull(16);
        }
        if (value.getSource() != null) {
          stmt.bindString(17, value.getSource());
        } else {
          stmt.bindNull(17);
        }
        if (value.getFileId() != null) {
          stmt.bindString(18, value.getFileId());
        } else {
          stmt.bindNull(18);
        }
        if (value.getVoiceId() != null) {
          stmt.bindString(19, value.getVoiceId());
        } else {
          stmt.bindNull(19);
        }
        // The last three placeholders take plain numbers and are never NULL.
        stmt.bindLong(20, value.getFileStatus());
        stmt.bindLong(21, value.getIsUpdate());
        stmt.bindLong(22, value.getFileSize());
      }
    };
    this.__updateAdapterOfAudioFileBean = new EntityDeletionOrUpdateAdapter<AudioFileBean>(__db) {
      @Override
      public String createQuery() {
        // The id appears twice: placeholder 1 sets it and placeholder 23 selects the row. Both get
        // the same value, so the key is rewritten with itself and only the other 21 columns change
        // in effect. A bean whose id matches no row updates nothing and raises no error.
        return "UPDATE OR ABORT `t_record` SET `id` = ?,`fileName` = ?,`filePath` = ?,`fileTime` = ?,`time` = ?,`isLongClick` = ?,`isImport` = ?,`b1FileStatus` = ?,`userName` = ?,`phone` = ?,`sex` = ?,`age` = ?,`receptionType` = ?,`engineType` = ?,`orderId` = ?,`transResult` = ?,`source` = ?,`fileId` = ?,`voiceId` = ?,`fileStatus` = ?,`isUpdate` = ?,`fileSize` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AudioFileBean value) {
        // Binds 1 to 22 match the insert adapter one for one; keep both in step when a column
        // changes.
        stmt.bindLong(1, value.id);
        if (value.getFileName() != null) {
          stmt.bindString(2, value.getFileName());
        } else {
          stmt.bindNull(2);
        }
        if (value.getFilePath() != null) {
          stmt.bindString(3, value.getFilePath());
        } else {
          stmt.bindNull(3);
        }
        stmt.bindLong(4, value.getFileTime());
        stmt.bindLong(5, value.getTime());
        final int _tmp;
        _tmp = value.isLongClick() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        stmt.bindLong(7, value.getImportType());
        stmt.bindLong(8, value.getB1FileStatus());
        if (value.getUserName() != null) {
          stmt.bindString(9, value.getUserName());
        } else {
          stmt.bindNull(9);
        }
        if (value.getPhone() != null) {
          stmt.bindString(10, value.getPhone());
        } else {
          stmt.bindNull(10);
        }
        if (value.getSex() != null) {
          stmt.bindString(11, value.getSex());
        } else {
          stmt.bindNull(11);
        }
        if (value.getAge() != null) {
          stmt.bindString(12, value.getAge());
        } else {
          stmt.bindNull(12);
        }
        if (value.getReceptionType() != null) {
          stmt.bindString(13, value.getReceptionType());
        } else {
          stmt.bindNull(13);
        }
        stmt.bindLong(14, value.getEngineType());
        if (value.getOrderId() != null) {
          stmt.bindString(15, value.getOrderId());
        } else {
          stmt.bindNull(15);
        }
        if (value.getTransResult() != null) {
          stmt.bindString(16, value.getTransResult());
        } else {
          stmt.bindNull(16);
        }
        if (value.getSource() != null) {
          stmt.bindString(17, value.getSource());
        } else {
          stmt.bindNull(17);
        }
        if (value.getFileId() != null) {
          stmt.bindString(18, value.getFileId());
        } else {
          stmt.bindNull(18);
        }
        if (value.getVoiceId() != null) {
          stmt.bindString(19, value.getVoiceId());
        } else {
          stmt.bindNull(19);
        }
        stmt.bindLong(20, value.getFileStatus());
        stmt.bindLong(21, value.getIsUpdate());
        stmt.bindLong(22, value.getFileSize());
        // Placeholder 23 feeds the WHERE clause. Without it the condition would stay unbound, and
        // an unbound parameter counts as NULL, which matches no row.
        stmt.bindLong(23, value.id);
      }
    };
    this.__preparedStmtOfDeleteByName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // IN (?) with a single parameter behaves like fileName = ?, so every row with that exact
        // name is removed, not just one.
        String _query = "DELETE  FROM t_record where fileName IN (?)";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(AudioFileBean ... audiofileBean) {
    // The transaction makes the batch all or nothing. If one bean aborts on a constraint,
    // setTransactionSuccessful is skipped and endTransaction rolls back the beans inserted before
    // it. An empty array inserts nothing and commits an empty transaction.
    __db.beginTransaction();
    try {
      // The adapter binds and executes each bean in turn. The generated row ids are neither
      // returned nor written back, so a bean inserted with id 0 still holds 0 afterwards.
      __insertionAdapterOfAudioFileBean.insert(audiofileBean);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(AudioFileBean ... audiofileBean) {
    __db.beginTransaction();
    try {
      // handleMultiple runs the update once per bean and returns the total count of rows changed.
      // This method discards that count, so a caller cannot tell whether any row matched.
      __updateAdapterOfAudioFileBean.handleMultiple(audiofileBean);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByName(String name) {
    // The statement is acquired before the transaction starts, so the finally block can always
    // release it, even if binding or execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByName.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null name binds NULL. fileName IN (NULL) is never true in SQL, so nothing is deleted,
      // not even rows whose fileName is NULL.
      if (name == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, name);
      }
      // The count of affected rows is dropped, so deleting a name that is absent is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction commits only when setTransactionSuccessful ran; otherwise the delete is
      // rolled back.
      __db.endTransaction();
      __preparedStmtOfDeleteByName.release(_stmt);
    }
  }

  @Override
  public List<AudioFileBean> getAll() {
    final String _sql = "SELECT * FROM t_record";
    // The 0 is the number of arguments. The query object comes from a shared pool and goes back
    // with release below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Reads run without an explicit transaction, each as a single query.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow throws
      // IllegalArgumentException if any of these columns is missing, so the SELECT * result must
      // keep all 22.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("fileName");
      final int _cursorIndexOfFilePath = _cursor.getColumnIndexOrThrow("filePath");
      final int _cursorIndexOfFileTime = _cursor.getColumnIndexOrThrow("fileTime");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfLongClick = _cursor.getColumnIndexOrThrow("isLongClick");
      final int _cursorIndexOfImportType = _cursor.getColumnIndexOrThrow("isImport");
      final int _cursorIndexOfB1FileStatus = _cursor.getColumnIndexOrThrow("b1FileStatus");
      final int _cursorIndexOfUserName = _cursor.getColumnIndexOrThrow("userName");
      final int _cursorIndexOfPhone = _cursor.getColumnIndexOrThrow("phone");
      final int _cursorIndexOfSex = _cursor.getColumnIndexOrThrow("sex");
      final int _cursorIndexOfAge = _cursor.getColumnIndexOrThrow("age");
      final int _cursorIndexOfReceptionType = _cursor.getColumnIndexOrThrow("receptionType");
      final int _cursorIndexOfEngineType = _cursor.getColumnIndexOrThrow("engineType");
      final int _cursorIndexOfOrderId = _cursor.getColumnIndexOrThrow("orderId");
      final int _cursorIndexOfTransResult = _cursor.getColumnIndexOrThrow("transResult");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      final int _cursorIndexOfFileId = _cursor.getColumnIndexOrThrow("fileId");
      final int _cursorIndexOfVoiceId = _cursor.getColumnIndexOrThrow("voiceId");
      final int _cursorIndexOfFileStatus = _cursor.getColumnIndexOrThrow("fileStatus");
      final int _cursorIndexOfIsUpdate = _cursor.getColumnIndexOrThrow("isUpdate");
      final int _cursorIndexOfFileSize = _cursor.getColumnIndexOrThrow("fileSize");
      // getCount sizes the list to the number of rows. With an empty table the loop never runs and
      // the method returns an empty list, not null.
      final List<AudioFileBean> _result = new ArrayList<AudioFileBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AudioFileBean _item;
        _item = new AudioFileBean();
        // The id is read with getInt, while fileTime, time and fileSize are read with getLong,
        // matching the setters they feed.
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.setFileName(_cursor.getString(_cursorIndexOfFileName));
        _item.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
        _item.setFileTime(_cursor.getLong(_cursorIndexOfFileTime));
        _item.setTime(_cursor.getLong(_cursorIndexOfTime));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfLongClick);
        // Any non-zero value reads as true, so a stored 1 or 2 both become true and only 0 gives
        // false.
        _item.setLongClick(_tmp != 0);
        // isImport is read back through setImportType, the reverse of its binding in the insert
        // adapter.
        _item.setImportType(_cursor.getInt(_cursorIndexOfImportType));
        _item.setB1FileStatus(_cursor.getInt(_cursorIndexOfB1FileStatus));
        _item.setUserName(_cursor.getString(_cursorIndexOfUserName));
        _item.setPhone(_cursor.getString(_cursorIndexOfPhone));
        _item.setSex(_cursor.getString(_cursorIndexOfSex));
        _item.setAge(_cursor.getString(_cursorIndexOfAge));
        _item.setReceptionType(_cursor.getString(_cursorIndexOfReceptionType));
        _item.setEngineType(_cursor.getInt(_cursorIndexOfEngineType));
        _item.setOrderId(_cursor.getString(_cursorIndexOfOrderId));
        _item.setTransResult(_cursor.getString(_cursorIndexOfTransResult));
        _item.setSource(_cursor.getString(_cursorIndexOfSource));
        _item.setFileId(_cursor.getString(_cursorIndexOfFileId));
        _item.setVoiceId(_cursor.getString(_cursorIndexOfVoiceId));
        _item.setFileStatus(_cursor.getInt(_cursorIndexOfFileStatus));
        _item.setIsUpdate(_cursor.getInt(_cursorIndexOfIsUpdate));
        _item.setFileSize(_cursor.getLong(_cursorIndexOfFileSize));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public AudioFileBean getByName(String name) {
    // T_RECORD names the same table as t_record, since SQLite compares table names without regard
    // to case. If several rows share a fileName, only the first row the cursor yields is mapped,
    // and with no ORDER BY the choice of that row is not fixed.
    final String _sql = "SELECT * FROM T_RECORD WHERE fileName IN (?)";
    // The 1 reserves a single argument slot for the name bound below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name binds NULL, and fileName IN (NULL) matches no row, so the method then returns
    // null.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("fileName");
      final int _cursorIndexOfFilePath = _cursor.getColumnIndexOrThrow("filePath");
      final int _cursorIndexOfFileTime = _cursor.getColumnIndexOrThrow("fileTime");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfLongClick = _cursor.getColumnIndexOrThrow("isLongClick");
      final int _cursorIndexOfImportType = _cursor.getColumnIndexOrThrow("isImport");
      final int _cursorIndexOfB1FileStatus = _cursor.getColumnIndexOrThrow("b1FileStatus");
      final int _cursorIndexOfUserName = _cursor.getColumnIndexOrThrow("userName");
      final int _cursorIndexOfPhone = _cursor.getColumnIndexOrThrow("phone");
      final int _cursorIndexOfSex = _cursor.getColumnIndexOrThrow("sex");
      final int _cursorIndexOfAge = _cursor.getColumnIndexOrThrow("age");
      final int _cursorIndexOfReceptionType = _cursor.getColumnIndexOrThrow("receptionType");
      final int _cursorIndexOfEngineType = _cursor.getColumnIndexOrThrow("engineType");
      final int _cursorIndexOfOrderId = _cursor.getColumnIndexOrThrow("orderId");
      final int _cursorIndexOfTransResult = _cursor.getColumnIndexOrThrow("transResult");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      final int _cursorIndexOfFileId = _cursor.getColumnIndexOrThrow("fileId");
      final int _cursorIndexOfVoiceId = _cursor.getColumnIndexOrThrow("voiceId");
      final int _cursorIndexOfFileStatus = _cursor.getColumnIndexOrThrow("fileStatus");
      final int _cursorIndexOfIsUpdate = _cursor.getColumnIndexOrThrow("isUpdate");
      final int _cursorIndexOfFileSize = _cursor.getColumnIndexOrThrow("fileSize");
      final AudioFileBean _result;
      // moveToFirst returns false on an empty result; that case yields null, so callers must check
      // before using the bean.
      if(_cursor.moveToFirst()) {
        _result = new AudioFileBean();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.setFileName(_cursor.getString(_cursorIndexOfFileName));
        _result.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
        _result.setFileTime(_cursor.getLong(_cursorIndexOfFileTime));
        _result.setTime(_cursor.getLong(_cursorIndexOfTime));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfLongClick);
        _result.setLongClick(_tmp != 0);
        _result.setImportType(_cursor.getInt(_cursorIndexOfImportType));
        _result.setB1FileStatus(_cursor.getInt(_cursorIndexOfB1FileStatus));
        _result.setUserName(_cursor.getString(_cursorIndexOfUserName));
        _result.setPhone(_cursor.getString(_cursorIndexOfPhone));
        _result.setSex(_cursor.getString(_cursorIndexOfSex));
        _result.setAge(_cursor.getString(_cursorIndexOfAge));
        _result.setReceptionType(_cursor.getString(_cursorIndexOfReceptionType));
        _result.setEngineType(_cursor.getInt(_cursorIndexOfEngineType));
        _result.setOrderId(_cursor.getString(_cursorIndexOfOrderId));
        _result.setTransResult(_cursor.getString(_cursorIndexOfTransResult));
        _result.setSource(_cursor.getString(_cursorIndexOfSource));
        _result.setFileId(_cursor.getString(_cursorIndexOfFileId));
        _result.setVoiceId(_cursor.getString(_cursorIndexOfVoiceId));
        _result.setFileStatus(_cursor.getInt(_cursorIndexOfFileStatus));
        _result.setIsUpdate(_cursor.getInt(_cursorIndexOfIsUpdate));
        _result.setFileSize(_cursor.getLong(_cursorIndexOfFileSize));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public AudioFileBean getByPath(String path) {
    // Same lookup as getByName but keyed on filePath. For example, if two rows were saved with the
    // same path, the method returns whichever row the cursor gives first.
    final String _sql = "SELECT * FROM T_RECORD WHERE filePath IN (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null path binds NULL and matches nothing, so the result is null.
    if (path == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, path);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("fileName");
      final int _cursorIndexOfFilePath = _cursor.getColumnIndexOrThrow("filePath");
      final int _cursorIndexOfFileTime = _cursor.getColumnIndexOrThrow("fileTime");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfLongClick = _cursor.getColumnIndexOrThrow("isLongClick");
      final int _cursorIndexOfImportType = _cursor.getColumnIndexOrThrow("isImport");
      final int _cursorIndexOfB1FileStatus = _cursor.getColumnIndexOrThrow("b1FileStatus");
      final int _cursorIndexOfUserName = _cursor.getColumnIndexOrThrow("userName");
      final int _cursorIndexOfPhone = _cursor.getColumnIndexOrThrow("phone");
      final int _cursorIndexOfSex = _cursor.getColumnIndexOrThrow("sex");
      final int _cursorIndexOfAge = _cursor.getColumnIndexOrThrow("age");
      final int _cursorIndexOfReceptionType = _cursor.getColumnIndexOrThrow("receptionType");
      final int _cursorIndexOfEngineType = _cursor.getColumnIndexOrThrow("engineType");
      final int _cursorIndexOfOrderId = _cursor.getColumnIndexOrThrow("orderId");
      final int _cursorIndexOfTransResult = _cursor.getColumnIndexOrThrow("transResult");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      final int _cursorIndexOfFileId = _cursor.getColumnIndexOrThrow("fileId");
      final int _cursorIndexOfVoiceId = _cursor.getColumnIndexOrThrow("voiceId");
      final int _cursorIndexOfFileStatus = _cursor.getColumnIndexOrThrow("fileStatus");
      final int _cursorIndexOfIsUpdate = _cursor.getColumnIndexOrThrow("isUpdate");
      final int _cursorIndexOfFileSize = _cursor.getColumnIndexOrThrow("fileSize");
      final AudioFileBean _result;
      // This mapping repeats getByName field for field, so a change to one reader must also be
      // made in the others.
      if(_cursor.moveToFirst()) {
        _result = new AudioFileBean();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.setFileName(_cursor.getString(_cursorIndexOfFileName));
        _result.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
        _result.setFileTime(_cursor.getLong(_cursorIndexOfFileTime));
        _result.setTime(_cursor.getLong(_cursorIndexOfTime));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfLongClick);
        _result.setLongClick(_tmp != 0);
        _result.setImportType(_cursor.getInt(_cursorIndexOfImportType));
        _result.setB1FileStatus(_cursor.getInt(_cursorIndexOfB1FileStatus));
        _result.setUserName(_cursor.getString(_cursorIndexOfUserName));
        _result.setPhone(_cursor.getString(_cursorIndexOfPhone));
        _result.setSex(_cursor.getString(_cursorIndexOfSex));
        _result.setAge(_cursor.getString(_cursorIndexOfAge));
        _result.setReceptionType(_cursor.getString(_cursorIndexOfReceptionType));
        _result.setEngineType(_cursor.getInt(_cursorIndexOfEngineType));
        _result.setOrderId(_cursor.getString(_cursorIndexOfOrderId));
        _result.setTransResult(_cursor.getString(_cursorIndexOfTransResult));
        _result.setSource(_cursor.getString(_cursorIndexOfSource));
        _result.setFileId(_cursor.getString(_cursorIndexOfFileId));
        _result.setVoiceId(_cursor.getString(_cursorIndexOfVoiceId));
        _result.setFileStatus(_cursor.getInt(_cursorIndexOfFileStatus));
        _result.setIsUpdate(_cursor.getInt(_cursorIndexOfIsUpdate));
        _result.setFileSize(_cursor.getLong(_cursorIndexOfFileSize));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Cleanup runs in finally, so the cursor is closed and the query returned to the pool on
      // every path.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<AudioFileBean> getByFileStatus(int fileStatus) {
    // IN (?) with one value is an equality test, so every row whose status equals the argument is
    // returned, or none at all.
    final String _sql = "SELECT * FROM T_RECORD WHERE fileStatus IN (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int is widened to a long for binding. There is no null case because the parameter is a
    // primitive.
    _statement.bindLong(_argIndex, fileStatus);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("fileName");
      final int _cursorIndexOfFilePath = _cursor.getColumnIndexOrThrow("filePath");
      final int _cursorIndexOfFileTime = _cursor.getColumnIndexOrThrow("fileTime");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfLongClick = _cursor.getColumnIndexOrThrow("isLongClick");
      final int _cursorIndexOfImportType = _cursor.getColumnIndexOrThrow("isImport");
      final int _cursorIndexOfB1FileStatus = _cursor.getColumnIndexOrThrow("b1FileStatus");
      final int _cursorIndexOfUserName = _cursor.getColumnIndexOrThrow("userName");
      final int _cursorIndexOfPhone = _cursor.getColumnIndexOrThrow("phone");
      final int _cursorIndexOfSex = _cursor.getColumnIndexOrThrow("sex");
      final int _cursorIndexOfAge = _cursor.getColumnIndexOrThrow("age");
      final int _cursorIndexOfReceptionType = _cursor.getColumnIndexOrThrow("receptionType");
      final int _cursorIndexOfEngineType = _cursor.getColumnIndexOrThrow("engineType");
      final int _cursorIndexOfOrderId = _cursor.getColumnIndexOrThrow("orderId");
      final int _cursorIndexOfTransResult = _cursor.getColumnIndexOrThrow("transResult");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      final int _cursorIndexOfFileId = _cursor.getColumnIndexOrThrow("fileId");
      final int _cursorIndexOfVoiceId = _cursor.getColumnIndexOrThrow("voiceId");
      final int _cursorIndexOfFileStatus = _cursor.getColumnIndexOrThrow("fileStatus");
      final int _cursorIndexOfIsUpdate = _cursor.getColumnIndexOrThrow("isUpdate");
      final int _cursorIndexOfFileSize = _cursor.getColumnIndexOrThrow("fileSize");
      // As in getAll, a status that matches nothing yields an empty list rather than null.
      final List<AudioFileBean> _result = new ArrayList<AudioFileBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AudioFileBean _item;
        _item = new AudioFileBean();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.setFileName(_cursor.getString(_cursorIndexOfFileName));
        _item.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
        _item.setFileTime(_cursor.getLong(_cursorIndexOfFileTime));
        _item.setTime(_cursor.getLong(_cursorIndexOfTime));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfLongClick);
        _item.setLongClick(_tmp != 0);
        _item.setImportType(_cursor.getInt(_cursorIndexOfImportType));
        _item.setB1FileStatus(_cursor.getInt(_cursorIndexOfB1FileStatus));
        _item.setUserName(_cursor.getString(_cursorIndexOfUserName));
        _item.setPhone(_cursor.getString(_cursorIndexOfPhone));
        _item.setSex(_cursor.getString(_cursorIndexOfSex));
        _item.setAge(_cursor.getString(_cursorIndexOfAge));
        _item.setReceptionType(_cursor.getString(_cursorIndexOfReceptionType));
        _item.setEngineType(_cursor.getInt(_cursorIndexOfEngineType));
        _item.setOrderId(_cursor.getString(_cursorIndexOfOrderId));
        _item.setTransResult(_cursor.getString(_cursorIndexOfTransResult));
        _item.setSource(_cursor.getString(_cursorIndexOfSource));
        _item.setFileId(_cursor.getString(_cursorIndexOfFileId));
        _item.setVoiceId(_cursor.getString(_cursorIndexOfVoiceId));
        // On every returned bean this field equals the argument, because the WHERE clause selected
        // rows by it.
        _item.setFileStatus(_cursor.getInt(_cursorIndexOfFileStatus));
        _item.setIsUpdate(_cursor.getInt(_cursorIndexOfIsUpdate));
        _item.setFileSize(_cursor.getLong(_cursorIndexOfFileSize));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing and releasing here frees the cursor and the pooled query even if a column lookup
      // throws.
      _cursor.close();
      _statement.release();
    }
  }
}

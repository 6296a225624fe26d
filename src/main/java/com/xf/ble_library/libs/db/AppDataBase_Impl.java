/*
 * Implements the Room database over two tables: t_record for AudioFileBean rows and t_devices for
 * BleDevicesBean rows. createOpenHelper gives RoomOpenHelper a delegate that creates, drops and
 * validates the schema at version 2, and Room calls its onCreate and onOpen as the file opens.
 * onOpen stores the database and starts the invalidation tracker, which watches both tables.
 * clearAllTables empties both tables in one transaction, and each DAO getter lazily builds a
 * single shared instance.
 */
package com.xf.ble_library.libs.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class AppDataBase_Impl extends AppDataBase {
    /**
     * Volatile so that the double-checked getter never hands a partly built DAO to another thread.
     */
    private volatile RecordDao _recordDao;

    private volatile DevicesDao _devicesDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Version 2. RoomOpenHelper uses it, together with the two hashes passed at the end, to
        // decide whether to create, migrate or validate.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // This column list must match validateMigration and AudioFileBean. Primitive
                // fields become NOT NULL, so adding one needs a schema version change with a
                // migration.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `t_record` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fileName` TEXT, `filePath` TEXT, `fileTime` INTEGER NOT NULL, `time` INTEGER NOT NULL, `isLongClick` INTEGER NOT NULL, `isImport` INTEGER NOT NULL, `b1FileStatus` INTEGER NOT NULL, `userName` TEXT, `phone` TEXT, `sex` TEXT, `age` TEXT, `receptionType` TEXT, `engineType` INTEGER NOT NULL, `orderId` TEXT, `transResult` TEXT, `source` TEXT, `fileId` TEXT, `voiceId` TEXT, `fileStatus` INTEGER NOT NULL, `isUpdate` INTEGER NOT NULL, `fileSize` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `t_devices` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `address` TEXT, `name` TEXT, `bleType` INTEGER NOT NULL, `isConfigNet` INTEGER NOT NULL, `loginId` TEXT, `asn` TEXT, `aliasName` TEXT)");
                // room_master_table keeps the identity hash in row 42. RoomOpenHelper compares it
                // with the expected hash on every open and throws IllegalStateException on a
                // mismatch rather than reading a different schema.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"182fc5cd6f163b986be4dfce1cf7f31e\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Used when Room falls back to destructive migration. createAllTables then
                // rebuilds the dropped tables.
                _db.execSQL("DROP TABLE IF EXISTS `t_record`");
                _db.execSQL("DROP TABLE IF EXISTS `t_devices`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // mCallbacks holds the callbacks added on the builder and is null when none were
                // added.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Must be set before internalInitInvalidationTracker, which works on this open
                // database.
                mDatabase = _db;
                // Sets up the tracking state that the invalidation tracker needs to detect changes
                // to the two tables.
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Builds the expected shape of t_record. Each Column holds the name, type,
                // not-null flag and primary-key position, where 1 marks id as the only key column
                // and 0 marks every other column.
                final HashMap<String, TableInfo.Column> _columnsT_record = new HashMap<String, TableInfo.Column>(22);
                _columnsT_record.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsT_record.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0));
                _columnsT_record.put("filePath", new TableInfo.Column("filePath", "TEXT", false, 0));
                _columnsT_record.put("fileTime", new TableInfo.Column("fileTime", "INTEGER", true, 0));
                _columnsT_record.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
                _columnsT_record.put("isLongClick", new TableInfo.Column("isLongClick", "INTEGER", true, 0));
                _columnsT_record.put("isImport", new TableInfo.Column("isImport", "INTEGER", true, 0));
                _columnsT_record.put("b1FileStatus", new TableInfo.Column("b1FileStatus", "INTEGER", true, 0));
                _columnsT_record.put("userName", new TableInfo.Column("userName", "TEXT", false, 0));
                _columnsT_record.put("phone", new TableInfo.Column("phone", "TEXT", false, 0));
                _columnsT_record.put("sex", new TableInfo.Column("sex", "TEXT", false, 0));
                _columnsT_record.put("age", new TableInfo.Column("age", "TEXT", false, 0));
                _columnsT_record.put("receptionType", new TableInfo.Column("receptionType", "TEXT", false, 0));
                _columnsT_record.put("engineType", new TableInfo.Column("engineType", "INTEGER", true, 0));
                _columnsT_record.put("orderId", new TableInfo.Column("orderId", "TEXT", false, 0));
                _columnsT_record.put("transResult", new TableInfo.Column("transResult", "TEXT", false, 0));
                _columnsT_record.put("source", new TableInfo.Column("source", "TEXT", false, 0));
                _columnsT_record.put("fileId", new TableInfo.Column("fileId", "TEXT", false, 0));
                _columnsT_record.put("voiceId", new TableInfo.Column("voiceId", "TEXT", false, 0));
                _columnsT_record.put("fileStatus", new TableInfo.Column("fileStatus", "INTEGER", true, 0));
                _columnsT_record.put("isUpdate", new TableInfo.Column("isUpdate", "INTEGER", true, 0));
                _columnsT_record.put("fileSize", new TableInfo.Column("fileSize", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysT_record = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesT_record = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoT_record = new TableInfo("t_record", _columnsT_record, _foreignKeysT_record, _indicesT_record);
                // Reads the real layout from SQLite after a migration. For example, a migration
                // that left out the fileSize column makes equals return false, and the exception
                // lists the expected and found layouts.
                final TableInfo _existingT_record = TableInfo.read(_db, "t_record");
                if (! _infoT_record.equals(_existingT_record)) {
                    throw new IllegalStateException("Migration didn't properly handle t_record(com.xf.ble_library.libs.db.AudioFileBean).\n"
                            + " Expected:\n" + _infoT_record + "\n"
                            + " Found:\n" + _existingT_record);
                }
                // Runs the same comparison for the eight columns of t_devices.
                final HashMap<String, TableInfo.Column> _columnsT_devices = new HashMap<String, TableInfo.Column>(8);
                _columnsT_devices.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsT_devices.put("address", new TableInfo.Column("address", "TEXT", false, 0));
                _columnsT_devices.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                _columnsT_devices.put("bleType", new TableInfo.Column("bleType", "INTEGER", true, 0));
                _columnsT_devices.put("isConfigNet", new TableInfo.Column("isConfigNet", "INTEGER", true, 0));
                _columnsT_devices.put("loginId", new TableInfo.Column("loginId", "TEXT", false, 0));
                _columnsT_devices.put("asn", new TableInfo.Column("asn", "TEXT", false, 0));
                _columnsT_devices.put("aliasName", new TableInfo.Column("aliasName", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysT_devices = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesT_devices = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoT_devices = new TableInfo("t_devices", _columnsT_devices, _foreignKeysT_devices, _indicesT_devices);
                final TableInfo _existingT_devices = TableInfo.read(_db, "t_devices");
                if (! _infoT_devices.equals(_existingT_devices)) {
                    throw new IllegalStateException("Migration didn't properly handle t_devices(com.xf.ble_library.libs.db.BleDevicesBean).\n"
                            + " Expected:\n" + _infoT_devices + "\n"
                            + " Found:\n" + _existingT_devices);
                }
            }
        }, "182fc5cd6f163b986be4dfce1cf7f31e", "f272507193e89f61b48e88c521d396e5");
        // Passes the database name from the configuration, and the configured factory supplies the
        // concrete open helper.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Observers registered on the tracker for either table are notified after writes to that
        // table.
        return new InvalidationTracker(this, "t_record","t_devices");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread unless the builder allowed main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Runs both deletes in one transaction, so a failure leaves both tables as they were.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `t_record`");
            _db.execSQL("DELETE FROM `t_devices`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Checkpoints the write-ahead log so that freed pages are written back before VACUUM
            // runs.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM fails inside a transaction, so it is skipped when the caller still holds an
            // outer one.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public DevicesDao getDevicesDao() {
        // Returns without locking once the DAO exists. The second null check inside the lock stops
        // two threads from each building one.
        if (_devicesDao != null) {
            return _devicesDao;
        } else {
            synchronized(this) {
                if(_devicesDao == null) {
                    _devicesDao = new DevicesDao_Impl(this);
                }
                return _devicesDao;
            }
        }
    }

    @Override
    public RecordDao getRecordDao() {
        // Uses the same double-checked lazy creation as getDevicesDao.
        if (_recordDao != null) {
            return _recordDao;
        } else {
            synchronized(this) {
                if(_recordDao == null) {
                    _recordDao = new RecordDao_Impl(this);
                }
                return _recordDao;
            }
        }
    }
}

/*
 * Stores and reads device records in the t_devices table through Room's SQLite wrappers. Writes go
 * through two adapters and one shared DELETE statement, all built once in the constructor, and
 * each write runs in its own transaction. Reads acquire a pooled query, bind their arguments, map
 * cursor rows into BleDevicesBean objects column by column, then close the cursor and release the
 * query. Every method works on the same RoomDatabase, and the INSERT, the UPDATE and every cursor
 * mapping must name the same eight columns.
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

public class DevicesDao_Impl implements DevicesDao {
    /**
     * Database that every statement and query runs on; it also owns the transactions the write
     * methods open.
     */
    private final RoomDatabase __db;
    /**
     * Compiles the INSERT once and binds one bean for each row it writes.
     */
    private final EntityInsertionAdapter __insertionAdapterOfBleDevicesBean;
    /**
     * Compiles the UPDATE once and runs it once for each bean passed to update.
     */
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfBleDevicesBean;
    /**
     * Reused DELETE statement; each acquire must be paired with a release so the compiled
     * statement can serve the next call.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteByName;

    public DevicesDao_Impl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertionAdapterOfBleDevicesBean = new EntityInsertionAdapter<BleDevicesBean>(roomDatabase) {

            @Override
            public String createQuery() {
                // nullif sends a bound id of 0 as NULL rather than 0, so if id is an INTEGER
                // PRIMARY KEY SQLite assigns the next rowid. OR ABORT makes a constraint conflict
                // throw and undo this statement.
                return "INSERT OR ABORT INTO `t_devices`(`id`,`address`,`name`,`bleType`,`isConfigNet`,`loginId`,`asn`,`aliasName`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, BleDevicesBean bleDevicesBean) {
                // Placeholders are numbered from 1 in column-list order. Each nullable String
                // needs an explicit bindNull, because Android's bindString throws on a null value.
                supportSQLiteStatement.bindLong(1, bleDevicesBean.id);
                if (bleDevicesBean.getAddress() != null) {
                    supportSQLiteStatement.bindString(2, bleDevicesBean.getAddress());
                } else {
                    supportSQLiteStatement.bindNull(2);
                }
                if (bleDevicesBean.getName() != null) {
                    supportSQLiteStatement.bindString(3, bleDevicesBean.getName());
                } else {
                    supportSQLiteStatement.bindNull(3);
                }
                supportSQLiteStatement.bindLong(4, bleDevicesBean.getBleType());
                // SQLite has no boolean type, so the flag is stored as 1 or 0, and the readers
                // turn any nonzero value back into true.
                supportSQLiteStatement.bindLong(5, bleDevicesBean.isConfigNet() ? 1 : 0);
                if (bleDevicesBean.getLoginId() != null) {
                    supportSQLiteStatement.bindString(6, bleDevicesBean.getLoginId());
                } else {
                    supportSQLiteStatement.bindNull(6);
                }
                if (bleDevicesBean.getAsn() != null) {
                    supportSQLiteStatement.bindString(7, bleDevicesBean.getAsn());
                } else {
                    supportSQLiteStatement.bindNull(7);
                }
                if (bleDevicesBean.getAliasName() != null) {
                    supportSQLiteStatement.bindString(8, bleDevicesBean.getAliasName());
                } else {
                    supportSQLiteStatement.bindNull(8);
                }
            }
        };
        this.__updateAdapterOfBleDevicesBean = new EntityDeletionOrUpdateAdapter<BleDevicesBean>(roomDatabase) {

            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `t_devices` SET `id` = ?,`address` = ?,`name` = ?,`bleType` = ?,`isConfigNet` = ?,`loginId` = ?,`asn` = ?,`aliasName` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, BleDevicesBean bleDevicesBean) {
                // The update uses the same eight bindings as the insert. The id is bound again at
                // 9, so the row is found by the bean's id and its id column is set to that same
                // value.
                supportSQLiteStatement.bindLong(1, bleDevicesBean.id);
                if (bleDevicesBean.getAddress() != null) {
                    supportSQLiteStatement.bindString(2, bleDevicesBean.getAddress());
                } else {
                    supportSQLiteStatement.bindNull(2);
                }
                if (bleDevicesBean.getName() != null) {
                    supportSQLiteStatement.bindString(3, bleDevicesBean.getName());
                } else {
                    supportSQLiteStatement.bindNull(3);
                }
                supportSQLiteStatement.bindLong(4, bleDevicesBean.getBleType());
                supportSQLiteStatement.bindLong(5, bleDevicesBean.isConfigNet() ? 1 : 0);
                if (bleDevicesBean.getLoginId() != null) {
                    supportSQLiteStatement.bindString(6, bleDevicesBean.getLoginId());
                } else {
                    supportSQLiteStatement.bindNull(6);
                }
                if (bleDevicesBean.getAsn() != null) {
                    supportSQLiteStatement.bindString(7, bleDevicesBean.getAsn());
                } else {
                    supportSQLiteStatement.bindNull(7);
                }
                if (bleDevicesBean.getAliasName() != null) {
                    supportSQLiteStatement.bindString(8, bleDevicesBean.getAliasName());
                } else {
                    supportSQLiteStatement.bindNull(8);
                }
                // WHERE `id` = ?
                supportSQLiteStatement.bindLong(9, bleDevicesBean.id);
            }
        };
        this.__preparedStmtOfDeleteByName = new SharedSQLiteStatement(roomDatabase) {

            @Override
            public String createQuery() {
                // IN with a single placeholder works as an equality test. SQLite table names
                // ignore case, so T_DEVICES is the t_devices table.
                return "DELETE  FROM T_DEVICES where address IN (?)";
            }
        };
    }

    /**
     * Inserts every bean in one transaction. If any insert throws, setTransactionSuccessful is
     * skipped, and endTransaction rolls back the rows already inserted in this call.
     */
    @Override
    public void insertAll(BleDevicesBean... bleDevicesBeansArr) {
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfBleDevicesBean.insert(bleDevicesBeansArr);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Updates each bean by its id inside one transaction. A bean whose id matches no row changes
     * nothing and raises no error, while a thrown failure rolls back the whole batch.
     */
    @Override
    public void update(BleDevicesBean... bleDevicesBeansArr) {
        this.__db.beginTransaction();
        try {
            this.__updateAdapterOfBleDevicesBean.handleMultiple(bleDevicesBeansArr);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    // Deletes the device rows whose address matches.
    @Override
    public void deleteByName(String address) {
        // The statement is acquired before the transaction and released only after endTransaction,
        // so it is not reused while this delete is still open. A null address binds NULL, and
        // address IN (NULL) is never true, so nothing is deleted.
        SupportSQLiteStatement statement = this.__preparedStmtOfDeleteByName.acquire();
        this.__db.beginTransaction();
        try {
            if (address == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, address);
            }
            statement.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteByName.release(statement);
        }
    }

    // Looks a device up by its address.
    @Override
    public BleDevicesBean getByName(String address) {
        BleDevicesBean bleDevicesBean;
        // Pooled query with one argument, released in finally to return it to the pool. A null
        // address matches no row, so the method then returns null.
        RoomSQLiteQuery roomQuery = RoomSQLiteQuery.acquire("SELECT * FROM t_devices WHERE address IN (?)", 1);
        if (address == null) {
            roomQuery.bindNull(1);
        } else {
            roomQuery.bindString(1, address);
        }
        Cursor cursor = this.__db.query(roomQuery);
        try {
            // Columns are found by name, so the column order of SELECT * does not matter. A column
            // missing from the result makes getColumnIndexOrThrow throw IllegalArgumentException.
            int columnIndexOrThrow = cursor.getColumnIndexOrThrow("id");
            int columnIndexOrThrow2 = cursor.getColumnIndexOrThrow("address");
            int columnIndexOrThrow3 = cursor.getColumnIndexOrThrow("name");
            int columnIndexOrThrow4 = cursor.getColumnIndexOrThrow("bleType");
            int columnIndexOrThrow5 = cursor.getColumnIndexOrThrow("isConfigNet");
            int columnIndexOrThrow6 = cursor.getColumnIndexOrThrow("loginId");
            int columnIndexOrThrow7 = cursor.getColumnIndexOrThrow("asn");
            int columnIndexOrThrow8 = cursor.getColumnIndexOrThrow("aliasName");
            // Only the first row is mapped. The query has no ORDER BY, so when several rows share
            // an address, SQLite decides which one comes first. An empty result gives null.
            if (cursor.moveToFirst()) {
                bleDevicesBean = new BleDevicesBean();
                bleDevicesBean.id = cursor.getInt(columnIndexOrThrow);
                bleDevicesBean.setAddress(cursor.getString(columnIndexOrThrow2));
                bleDevicesBean.setName(cursor.getString(columnIndexOrThrow3));
                bleDevicesBean.setBleType(cursor.getInt(columnIndexOrThrow4));
                bleDevicesBean.setConfigNet(cursor.getInt(columnIndexOrThrow5) != 0);
                bleDevicesBean.setLoginId(cursor.getString(columnIndexOrThrow6));
                bleDevicesBean.setAsn(cursor.getString(columnIndexOrThrow7));
                bleDevicesBean.setAliasName(cursor.getString(columnIndexOrThrow8));
            } else {
                bleDevicesBean = null;
            }
            return bleDevicesBean;
        } finally {
            // The cursor is closed before the query goes back to the pool, on both the return path
            // and the exception path.
            cursor.close();
            roomQuery.release();
        }
    }

    /**
     * Reads every row of the table. An empty table yields an empty list, never null.
     */
    @Override
    public List<BleDevicesBean> getAll() {
        boolean isConfigNet;
        RoomSQLiteQuery roomQuery = RoomSQLiteQuery.acquire("SELECT * FROM t_devices", 0);
        Cursor cursor = this.__db.query(roomQuery);
        try {
            int columnIndexOrThrow = cursor.getColumnIndexOrThrow("id");
            int columnIndexOrThrow2 = cursor.getColumnIndexOrThrow("address");
            int columnIndexOrThrow3 = cursor.getColumnIndexOrThrow("name");
            int columnIndexOrThrow4 = cursor.getColumnIndexOrThrow("bleType");
            int columnIndexOrThrow5 = cursor.getColumnIndexOrThrow("isConfigNet");
            int columnIndexOrThrow6 = cursor.getColumnIndexOrThrow("loginId");
            int columnIndexOrThrow7 = cursor.getColumnIndexOrThrow("asn");
            int columnIndexOrThrow8 = cursor.getColumnIndexOrThrow("aliasName");
            // The list is sized from getCount so it need not grow. moveToNext starts before the
            // first row, so the loop visits each row exactly once.
            List<BleDevicesBean> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                BleDevicesBean bleDevicesBean = new BleDevicesBean();
                bleDevicesBean.id = cursor.getInt(columnIndexOrThrow);
                bleDevicesBean.setAddress(cursor.getString(columnIndexOrThrow2));
                bleDevicesBean.setName(cursor.getString(columnIndexOrThrow3));
                bleDevicesBean.setBleType(cursor.getInt(columnIndexOrThrow4));
                // Any nonzero stored value counts as true, matching the 1 or 0 written by the
                // adapters.
                if (cursor.getInt(columnIndexOrThrow5) != 0) {
                    isConfigNet = true;
                } else {
                    isConfigNet = false;
                }
                bleDevicesBean.setConfigNet(isConfigNet);
                bleDevicesBean.setLoginId(cursor.getString(columnIndexOrThrow6));
                bleDevicesBean.setAsn(cursor.getString(columnIndexOrThrow7));
                bleDevicesBean.setAliasName(cursor.getString(columnIndexOrThrow8));
                arrayList.add(bleDevicesBean);
            }
            return arrayList;
        } finally {
            cursor.close();
            roomQuery.release();
        }
    }

    /**
     * Returns the first row that matches both address and loginId, or null. A null for either
     * argument binds NULL, which matches nothing, so the result is then null.
     */
    @Override
    public BleDevicesBean getByNameAndId(String address, String loginId) {
        BleDevicesBean bleDevicesBean;
        RoomSQLiteQuery roomQuery = RoomSQLiteQuery.acquire("SELECT * FROM t_devices WHERE address IN(?) and loginId IN (?)", 2);
        if (address == null) {
            roomQuery.bindNull(1);
        } else {
            roomQuery.bindString(1, address);
        }
        if (loginId == null) {
            roomQuery.bindNull(2);
        } else {
            roomQuery.bindString(2, loginId);
        }
        Cursor cursor = this.__db.query(roomQuery);
        try {
            int columnIndexOrThrow = cursor.getColumnIndexOrThrow("id");
            int columnIndexOrThrow2 = cursor.getColumnIndexOrThrow("address");
            int columnIndexOrThrow3 = cursor.getColumnIndexOrThrow("name");
            int columnIndexOrThrow4 = cursor.getColumnIndexOrThrow("bleType");
            int columnIndexOrThrow5 = cursor.getColumnIndexOrThrow("isConfigNet");
            int columnIndexOrThrow6 = cursor.getColumnIndexOrThrow("loginId");
            int columnIndexOrThrow7 = cursor.getColumnIndexOrThrow("asn");
            int columnIndexOrThrow8 = cursor.getColumnIndexOrThrow("aliasName");
            if (cursor.moveToFirst()) {
                bleDevicesBean = new BleDevicesBean();
                bleDevicesBean.id = cursor.getInt(columnIndexOrThrow);
                bleDevicesBean.setAddress(cursor.getString(columnIndexOrThrow2));
                bleDevicesBean.setName(cursor.getString(columnIndexOrThrow3));
                bleDevicesBean.setBleType(cursor.getInt(columnIndexOrThrow4));
                bleDevicesBean.setConfigNet(cursor.getInt(columnIndexOrThrow5) != 0);
                bleDevicesBean.setLoginId(cursor.getString(columnIndexOrThrow6));
                bleDevicesBean.setAsn(cursor.getString(columnIndexOrThrow7));
                bleDevicesBean.setAliasName(cursor.getString(columnIndexOrThrow8));
            } else {
                bleDevicesBean = null;
            }
            return bleDevicesBean;
        } finally {
            cursor.close();
            roomQuery.release();
        }
    }

    // Looks a device up by its name.
    @Override
    public BleDevicesBean geName(String name) {
        BleDevicesBean bleDevicesBean;
        // Uses the same mapping as getByName but filters on name. When several devices share a
        // name, only the first row SQLite returns is mapped, and a null name matches nothing.
        RoomSQLiteQuery roomQuery = RoomSQLiteQuery.acquire("SELECT * FROM t_devices WHERE name IN (?)", 1);
        if (name == null) {
            roomQuery.bindNull(1);
        } else {
            roomQuery.bindString(1, name);
        }
        Cursor cursor = this.__db.query(roomQuery);
        try {
            int columnIndexOrThrow = cursor.getColumnIndexOrThrow("id");
            int columnIndexOrThrow2 = cursor.getColumnIndexOrThrow("address");
            int columnIndexOrThrow3 = cursor.getColumnIndexOrThrow("name");
            int columnIndexOrThrow4 = cursor.getColumnIndexOrThrow("bleType");
            int columnIndexOrThrow5 = cursor.getColumnIndexOrThrow("isConfigNet");
            int columnIndexOrThrow6 = cursor.getColumnIndexOrThrow("loginId");
            int columnIndexOrThrow7 = cursor.getColumnIndexOrThrow("asn");
            int columnIndexOrThrow8 = cursor.getColumnIndexOrThrow("aliasName");
            if (cursor.moveToFirst()) {
                bleDevicesBean = new BleDevicesBean();
                bleDevicesBean.id = cursor.getInt(columnIndexOrThrow);
                bleDevicesBean.setAddress(cursor.getString(columnIndexOrThrow2));
                bleDevicesBean.setName(cursor.getString(columnIndexOrThrow3));
                bleDevicesBean.setBleType(cursor.getInt(columnIndexOrThrow4));
                bleDevicesBean.setConfigNet(cursor.getInt(columnIndexOrThrow5) != 0);
                bleDevicesBean.setLoginId(cursor.getString(columnIndexOrThrow6));
                bleDevicesBean.setAsn(cursor.getString(columnIndexOrThrow7));
                bleDevicesBean.setAliasName(cursor.getString(columnIndexOrThrow8));
            } else {
                bleDevicesBean = null;
            }
            return bleDevicesBean;
        } finally {
            cursor.close();
            roomQuery.release();
        }
    }
}

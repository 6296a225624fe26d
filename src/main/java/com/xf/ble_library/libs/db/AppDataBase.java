package com.xf.ble_library.libs.db;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

/**
 * The library's Room database: recordings (t_record) and devices (t_devices). Room builds it
 * through AppDataBase_Impl.
 */
@Database(entities = {AudioFileBean.class, BleDevicesBean.class}, version = 2, exportSchema = false)
public abstract class AppDataBase extends RoomDatabase {

    public abstract RecordDao getRecordDao();

    public abstract DevicesDao getDevicesDao();
}

package com.xf.ble_library.libs.db;

import android.arch.persistence.room.Room;

import com.xf.ble_library.libs.utils.BleUtils;

/**
 * The one AppDataBase of the app, opened over the application BleUtils.init received. Callers
 * query it from the main thread too.
 */
public class DBInstance {

    private static volatile AppDataBase instance;

    public static AppDataBase getInstance() {
        if (instance == null) {
            synchronized (DBInstance.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(BleUtils.getInstance().getApplication(), AppDataBase.class, "ble_library.db")
                            .allowMainThreadQueries()
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return instance;
    }
}

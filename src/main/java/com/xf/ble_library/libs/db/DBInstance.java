package com.xf.ble_library.libs.db;

import android.app.Application;
import android.arch.persistence.room.Room;

import com.xf.ble_library.libs.utils.BleUtils;

/**
 * The one AppDataBase of the app, opened over the application BleUtils.init received (again if
 * that application changes). Callers query it from the main thread too.
 */
public class DBInstance {

    private static AppDataBase instance;
    private static Application openedFor;

    public static synchronized AppDataBase getInstance() {
        Application application = BleUtils.getInstance().getApplication();
        if (instance == null || openedFor != application) {
            openedFor = application;
            instance = Room.databaseBuilder(application, AppDataBase.class, "ble_library.db")
                    .allowMainThreadQueries()
                    .fallbackToDestructiveMigration()
                    .build();
        }
        return instance;
    }
}

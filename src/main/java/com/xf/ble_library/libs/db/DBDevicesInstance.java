package com.xf.ble_library.libs.db;

/**
 * The devices table's database: the same AppDataBase as DBInstance, so a device read here and
 * updated through DBInstance is one row.
 */
public class DBDevicesInstance {

    public static AppDataBase getInstance() {
        return DBInstance.getInstance();
    }
}

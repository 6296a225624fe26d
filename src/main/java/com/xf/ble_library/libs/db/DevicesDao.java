/*
 * Room data access for t_devices rows as BleDevicesBean: bulk insert and update, delete by
 * address, list all, and look up one row by name, by address, or by address together with loginId.
 */
package com.xf.ble_library.libs.db;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface DevicesDao {
    @Insert
    void insertAll(BleDevicesBean... bleDevices);

    /**
     * IN with one bound value acts as equality, so this removes every row whose address matches.
     */
    @Query("DELETE  FROM T_DEVICES where address IN (:address)")
    void deleteByName(String address);

    @Update
    void update(BleDevicesBean... bleDevices);

    @Query("SELECT * FROM t_devices")
    List<BleDevicesBean> getAll();

    @Query("SELECT * FROM t_devices WHERE name IN (:name)")
    BleDevicesBean geName(String name);

    @Query("SELECT * FROM t_devices WHERE address IN (:address)")
    BleDevicesBean getByName(String address);

    @Query("SELECT * FROM t_devices WHERE address IN(:address) and loginId IN (:loginId)")
    BleDevicesBean getByNameAndId(String address, String loginId);
}

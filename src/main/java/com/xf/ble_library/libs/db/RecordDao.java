/*
 * Declares the audio file record queries on table t_record, which Room implements at build time.
 * Lookups filter on file name, path or status, and deletes go by file name.
 */
package com.xf.ble_library.libs.db;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface RecordDao {

    @Insert
    void insertAll(AudioFileBean... beans);

    @Update
    void update(AudioFileBean... beans);

    @Query("SELECT * FROM t_record")
    List<AudioFileBean> getAll();

    /**
     * A single-bean return maps only the first matching row, or null if none matches.
     */
    @Query("SELECT * FROM T_RECORD WHERE fileName IN (:fileName)")
    AudioFileBean getByName(String fileName);

    @Query("SELECT * FROM T_RECORD WHERE filePath IN (:filePath)")
    AudioFileBean getByPath(String filePath);

    @Query("SELECT * FROM T_RECORD WHERE fileStatus IN (:fileStatus)")
    List<AudioFileBean> getByFileStatus(int fileStatus);

    @Query("DELETE  FROM t_record where fileName IN (:fileName)")
    void deleteByName(String fileName);

}

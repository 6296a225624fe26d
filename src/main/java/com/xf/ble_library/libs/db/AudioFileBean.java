/*
 * Holds one recording row of t_record: local file data, client details, recognition results and
 * status flags. Room maps each field to a column, mostly named through @ColumnInfo, while
 * isLongClick and fileSize take their field names. The private fields are read and written through
 * the getters and setters below.
 */
package com.xf.ble_library.libs.db;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import com.xf.ble_library.libs.base.TansJson;

@Entity(tableName = "t_record")
public class AudioFileBean extends TansJson {
    /**
     * With autoGenerate, a bean inserted with id 0 gets the next SQLite rowid as its key.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;//"主键"

    /**
     * 本地字段
     */
    @ColumnInfo(name = "fileName")
    private String fileName;//"文件名"
    @ColumnInfo(name = "filePath")
    private String filePath;//"文件路径"
    @ColumnInfo(name = "fileTime")
    private long fileTime;//"文件时间"
    @ColumnInfo(name = "time")
    private long time;//"时间"
    private boolean isLongClick;//"是否长按"
    /**
     * The field and column names differ: Java code uses importType, while SQL must use isImport.
     */
    @ColumnInfo(name = "isImport")
    private int importType;//导入类型
    @ColumnInfo(name = "b1FileStatus")
    private int b1FileStatus;//录音文件的状态

    /**
     * These text columns may hold null. The int and long fields are NOT NULL and default to 0 in a
     * new bean.
     */
    @ColumnInfo(name = "userName")
    private String userName;//"用户名",
    @ColumnInfo(name = "phone")
    private String phone;//"电话号",
    @ColumnInfo(name = "sex")
    private String sex;//"性别"
    @ColumnInfo(name = "age")
    private String age;//"年龄"
    @ColumnInfo(name = "receptionType")
    private String receptionType;//"接待方式"
    @ColumnInfo(name = "engineType")
    private int engineType;//识别引擎类型
    @ColumnInfo(name = "orderId")
    private String orderId;
    @ColumnInfo(name = "transResult")
    private String transResult;//转换结果
    @ColumnInfo(name = "source")
    private String source;
    @ColumnInfo(name = "fileId")
    private String fileId;//"fileId"
    @ColumnInfo(name = "voiceId")
    private String voiceId;//"voiceId"

    /**
     * Stored separately from b1FileStatus. Nothing here limits the range of either value.
     */
    @ColumnInfo(name = "fileStatus")
    private int fileStatus;
    @ColumnInfo(name = "isUpdate")
    private int isUpdate;// 0 未更新  1 更新
    private long fileSize;

    /**
     * The getter keeps the is prefix, while the matching setter is setLongClick.
     */
    public boolean isLongClick()
    {
        return isLongClick;
    }

    public String getFileId()
    {
        return fileId;
    }

    public void setFileId(String fileId)
    {
        this.fileId = fileId;
    }

    public int getFileStatus()
    {
        return fileStatus;
    }

    public void setFileStatus(int fileStatus)
    {
        this.fileStatus = fileStatus;
    }

    /**
     * Stores any int; nothing here limits it to the two values the field comment lists.
     */
    public void setIsUpdate(int isUpdate)
    {
        this.isUpdate = isUpdate;
    }

    /**
     * The public id field can also be read or written directly, so these accessors are not the
     * only way in.
     */
    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getFileName()
    {
        return fileName;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public String getFilePath()
    {
        return filePath;
    }

    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }


    public long getFileTime()
    {
        return fileTime;
    }

    public void setFileTime(long fileTime)
    {
        this.fileTime = fileTime;
    }

    public long getTime()
    {
        return time;
    }

    public void setTime(long time)
    {
        this.time = time;
    }

    public void setImportType(int importType)
    {
        this.importType = importType;
    }

    public void setLongClick(boolean longClick)
    {
        isLongClick = longClick;
    }

    public int getImportType()
    {
        return importType;
    }


    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getPhone()
    {
        return phone;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public String getSex()
    {
        return sex;
    }

    public void setSex(String sex)
    {
        this.sex = sex;
    }

    public String getAge()
    {
        return age;
    }

    public int getB1FileStatus()
    {
        return b1FileStatus;
    }

    public void setB1FileStatus(int b1FileStatus)
    {
        this.b1FileStatus = b1FileStatus;
    }

    public void setAge(String age)
    {
        this.age = age;
    }

    public String getReceptionType()
    {
        return receptionType;
    }

    public void setReceptionType(String receptionType)
    {
        this.receptionType = receptionType;
    }

    public int getEngineType()
    {
        return engineType;
    }

    public void setEngineType(int engineType)
    {
        this.engineType = engineType;
    }

    public String getOrderId()
    {
        return orderId;
    }

    public void setOrderId(String orderId)
    {
        this.orderId = orderId;
    }

    public String getTransResult()
    {
        return transResult;
    }

    public void setTransResult(String transResult)
    {
        this.transResult = transResult;
    }

    public String getSource()
    {
        return source;
    }

    public void setSource(String source)
    {
        this.source = source;
    }

    public String getVoiceId()
    {
        return voiceId;
    }

    public void setVoiceId(String voiceId)
    {
        this.voiceId = voiceId;
    }

    public long getFileSize()
    {
        return fileSize;
    }

    public void setFileSize(long fileSize)
    {
        this.fileSize = fileSize;
    }

    public int getIsUpdate()
    {
        return isUpdate;
    }
}

/*
 * Holds the details of one file or directory entry as a mutable, Serializable bean: name, title,
 * path, size, duration, modified date, access and hidden flags, a selection flag, and string tags
 * such as account, language and type. Each of the eighteen fields has a getter and a setter that
 * store and return the value unchanged. clone builds a new instance by hand and copies most fields
 * across.
 */
package com.sellelia.sdk.common.util;

import java.io.Serializable;

public class FileInfo implements Serializable {
    /**
     * The flags and numbers below have no initializer, so a new instance reports false and 0 until
     * a setter is called.
     */
    private boolean canRead;
    private boolean canWrite;
    private int count;
    private long duration;
    private long fileSize;
    private boolean isDir;
    private boolean isHidden;
    private long modifiedDate;
    private boolean selected;
    /**
     * The String fields start as the empty string, so on a fresh instance their getters return
     * non-null values; the setters store whatever they receive, null included.
     */
    private String fileId = "";
    private String fileName = "";
    private String title = "";
    private int origin = 0;
    private String audioType = "";
    private String filePath = "";
    private String accountInfo = "";
    private String language = "";
    private String filetype = "";

    /**
     * Uses the no-argument constructor and per-field assignment rather than Object.clone, so it
     * works although the class does not implement Cloneable. The copy always gets an empty fileId,
     * whatever this instance holds. String references are shared, and because String is immutable
     * and the setters only replace references, later changes to one object do not show in the
     * other.
     */
    @Override // java.lang.Object
    public FileInfo clone() {
        FileInfo info = new FileInfo();
        info.fileId = "";
        info.fileName = this.fileName;
        info.title = this.title;
        info.duration = this.duration;
        info.origin = this.origin;
        info.audioType = this.audioType;
        info.filePath = this.filePath;
        info.modifiedDate = this.modifiedDate;
        info.fileSize = this.fileSize;
        info.isDir = this.isDir;
        info.count = this.count;
        info.selected = this.selected;
        info.accountInfo = this.accountInfo;
        info.canRead = this.canRead;
        info.canWrite = this.canWrite;
        info.isHidden = this.isHidden;
        info.filetype = this.filetype;
        return info;
    }

    public String getAccountInfo() {
        return this.accountInfo;
    }

    public String getAudioType() {
        return this.audioType;
    }

    public int getCount() {
        return this.count;
    }

    public long getDuration() {
        return this.duration;
    }

    public String getFileId() {
        return this.fileId;
    }

    public String getFileName() {
        return this.fileName;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public long getFileSize() {
        return this.fileSize;
    }

    public String getFiletype() {
        return this.filetype;
    }

    public String getLanguage() {
        return this.language;
    }

    public long getModifiedDate() {
        return this.modifiedDate;
    }

    public int getOrigin() {
        return this.origin;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean isCanRead() {
        return this.canRead;
    }

    public boolean isCanWrite() {
        return this.canWrite;
    }

    public boolean isDir() {
        return this.isDir;
    }

    public boolean isHidden() {
        return this.isHidden;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setAccountInfo(String accountInfo) {
        this.accountInfo = accountInfo;
    }

    public void setAudioType(String audioType) {
        this.audioType = audioType;
    }

    public void setCanRead(boolean canRead) {
        this.canRead = canRead;
    }

    public void setCanWrite(boolean canWrite) {
        this.canWrite = canWrite;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDir(boolean isDir) {
        this.isDir = isDir;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

    public void setHidden(boolean isHidden) {
        this.isHidden = isHidden;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setModifiedDate(long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public void setOrigin(int origin) {
        this.origin = origin;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

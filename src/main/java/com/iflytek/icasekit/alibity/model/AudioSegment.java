/*
 * Models one audio packet: three integer header fields, a Type tag marking recorded versus file
 * audio, and a body. The body always holds message and module ids, a length and raw bytes.
 * BodyRecord adds a chunk and mic switch, while BodyFile adds chunk counters and a last-chunk
 * flag. setmType and setBody are separate setters, so nothing here checks that the tag matches the
 * body subclass.
 */
package com.iflytek.icasekit.alibity.model;

/**
 * Bounding T by Body lets getBody return the concrete BodyRecord or BodyFile without a cast.
 */
public class AudioSegment<T extends AudioSegment.Body> {
    private int headerHandle;
    private int headerOpCode;
    private int headerVersion;
    private T body;
    private Type mType;

    public T getBody() {
        return body;
    }

    public void setBody(T body) {
        this.body = body;
    }

    public enum Type {
        RECORD, FILE
    }

    public abstract static class Body {

        public int msgId;
        public int moduleId;
        /**
         * audioLen is a plain field that nothing here compares with audio.length.
         */
        public int audioLen;
        public byte[] audio;


    }

    public static class BodyRecord extends Body {
        public int chunk;
        public int micSwitch;
    }

    public static class BodyFile extends Body {
        public int optNum;
        public int curChunkNum;
        public int totalChunkNum;
        public boolean isLastChunk;
        public int micSwitch;
    }

    public int getHeaderHandle() {
        return headerHandle;
    }

    public void setHeaderHandle(int headerHandle) {
        this.headerHandle = headerHandle;
    }

    public int getHeaderOpCode() {
        return headerOpCode;
    }

    public void setHeaderOpCode(int headerOpCode) {
        this.headerOpCode = headerOpCode;
    }

    public int getHeaderVersion() {
        return headerVersion;
    }

    public void setHeaderVersion(int headerVersion) {
        this.headerVersion = headerVersion;
    }

    public Type getmType() {
        return mType;
    }

    public void setmType(Type mType) {
        this.mType = mType;
    }
}

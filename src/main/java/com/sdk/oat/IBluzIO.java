/*
 * Stream-style byte I/O: queue writes, and read bytes, shorts and ints.
 */
package com.sdk.oat;

public interface IBluzIO {
    void write(byte[] b) throws Exception;
    void flush() throws Exception;
    int read() throws Exception;
    int read(byte[] b, int offset, int length) throws Exception;
    int readInt() throws Exception;
    short readShort() throws Exception;
}

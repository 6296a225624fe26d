package com.sellelia.sdk.ble.ota;

/**
 * Byte-stream transport the OTA process uses to exchange data with the device.
 */
public interface IBluzIO {

    /**
     * Sends the specified bytes of data to the device.
     *
     * @param data   the bytes to be written.
     */
    void write(byte[] data) throws Exception;


    void flush() throws Exception;

    int read() throws Exception;

    int read(byte[] buf, int offset, int byteCount) throws Exception;

    int readInt() throws Exception;

    short readShort() throws Exception;

}

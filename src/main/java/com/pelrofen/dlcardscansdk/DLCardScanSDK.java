/*
 * Guards recognition so it returns null until the base SDK reports that it is initialized.
 */
package com.pelrofen.dlcardscansdk;

public class DLCardScanSDK extends BaseSDK {

    @Override
    public ResultData recognize(
        byte[] frame, int w, int h, String dir) {
        if (!initialized) {
            return null;
        }
        return super.recognize(frame, w, h, dir);
    }
}

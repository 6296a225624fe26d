/*
 * Callbacks for a recognition run: start, a filled CardInfo on success, or an error code.
 */
package com.pelrofen.vehicleinvoice;

public interface IRecogStatusListener {
    void onRecognizeStarted();

    void onRecognizeSuccess(CardInfo cardInfo);

    void onRecognizeError(int stateCode);
}

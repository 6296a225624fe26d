package com.sytenix.janussdk;

import org.json.JSONObject;

/**
 * Handles the server's reply (success, ack or error) to one transaction.
 */
public interface ITransactionCallbacks {
    void reportSuccess(JSONObject obj);
}

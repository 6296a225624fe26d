/*
 * Parses a shadow JSON payload with the device's mapper and returns its numeric "version" field.
 * It throws IOException when the document or the field is absent.
 */
package com.iflytek.xiot.thirdparty;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

public class ShadowVersionParser {
    public static long parseVersion(Device client, String payload) throws IOException {
        JsonNode doc = client.getMapper().readTree(payload);
        if (doc == null) {
            throw new IOException(
                    "Invalid shadow document received for " + client.getDeviceName());
        }

        // An explicit JSON null is not Java null here; asLong then yields 0.
        JsonNode field = doc.get("version");
        if (field == null) {
            throw new IOException(
                    "Missing version field from shadow document for " + client.getDeviceName());
        }

        return field.asLong();
    }
}

/*
 * Produces inputs for request signing: an HMAC signature over a fixed set of header-style fields,
 * a random 16-character hex id, and the current time as formatted text.
 */
package com.sellelia.sdk.common.util;

import com.iflytek.util.hmac.HmacLib;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class SignatureUtil {
    public static String generateSignatureApp(String apiSecret, String path, String algorithmVersion, String bizId, String random, String time) {
        Map<String, String> kvmap = new HashMap<>();
        kvmap.put("path", path);
        kvmap.put("X-Header-List-Ver", "1");
        kvmap.put("X-Algorithm-Ver", algorithmVersion);
        kvmap.put("method", "GET");
        kvmap.put("X-Biz-Id", bizId);
        kvmap.put("X-UTCTime", time);
        kvmap.put("X-Random", random);
        // The request method is always GET and the header list version is always "1", so a
        // signature is tied to path, algorithm version, biz id, time and random value.
        String signature = HmacLib.doFinal(kvmap, apiSecret, 1);
        return signature;
    }

    public static String generateStringID() {
        UUID uuid = UUID.randomUUID();
        long mostSigBits = uuid.getMostSignificantBits();
        long leastSigBits = uuid.getLeastSignificantBits();
        // Long.toHexString drops leading zeros, so the XOR of the two UUID halves gives 1 to 16
        // hex digits.
        StringBuilder result = new StringBuilder(Long.toHexString(mostSigBits ^ leastSigBits));
        // Short results are padded on the right to exactly 16 characters: "1a2b" becomes
        // "1a2b000000000000".
        while (result.length() < 16) {
            result.append("0");
        }
        return result.toString();
    }

    public static String getHmacForTime() {
        Date date = new Date();
        // Locale.US keeps the day and month names in English whatever the device locale is, and z
        // prints the default time zone's short name. A new SimpleDateFormat on each call avoids
        // sharing this formatter, which is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);
        String time = sdf.format(date);
        return time;
    }
}

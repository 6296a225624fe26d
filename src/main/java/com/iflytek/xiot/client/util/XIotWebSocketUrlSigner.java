/*
 * Builds a pre-signed wss URL for MQTT over WebSocket, carrying its authentication as query
 * parameters. The constructor normalizes the endpoint and takes the region from it.
 * updateCredentials must run before getSignedUrl, either directly or through the four-argument
 * constructor; otherwise getSignedUrl fails with XIotException. getSignedUrl builds a canonical
 * request and a string to sign from the timestamp, region and host, then signs them with a key
 * derived by chained HMAC-SHA256 from the secret key, the date, the region and fixed strings.
 */
package com.iflytek.xiot.client.util;

import com.iflytek.xiot.client.XIotException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * WebSocket URL签名：通过URL传递的身份验证参数解决浏览器WebSocket API不支持标准头部的问题；
 * 基于HMAC-SHA256签名的查询字符串实现；
 * <p>此类负责将签名信息添加到MQTT的WebSocket请求URL中；
 */

public class XIotWebSocketUrlSigner {
    // MQTTWebSocket签名需要使用UTC
    private static final TimeZone utcZone = TimeZone.getTimeZone("UTC");
    /**
     * The region is capture group 1. The optional port group lets the match still end at the end
     * of the string when a port follows the host.
     */
    private static final Pattern endpointPattern = Pattern.compile("iot\\.([\\w-]+)\\.amazonaws\\.com(\\:\\d+)?$");

    private String accessKeyId;
    private String securityToken;
    /**
     * HMAC-SHA256 keyed with the prefixed secret key; it is the first link of the key derivation,
     * and while it is null no URL can be signed.
     */
    private Mac signingMac;
    private String endpoint;
    private String region;

    /**
     * 使用给定的端点创建签名器，不设置凭证；
     *
     * @param endpoint
     *            要连接的服务器端点
     */
    public XIotWebSocketUrlSigner(String endpoint) {
        if (endpoint == null) {
            throw new IllegalArgumentException("Invalid endpoint provided");
        }
        // Normalized once here; the same lowercase string is used for the region match, the signed
        // host header and the URL host, so all three always agree.
        this.endpoint = endpoint.trim().toLowerCase();
        this.region = extractRegion(this.endpoint);
        if (this.region == null) {
            throw new IllegalArgumentException("Could not extract region from endpoint provided");
        }
    }

    /**
     * 使用给定的端点和凭证创建签名器；
     *
     * @param endpoint
     *            要连接的服务器端点
     * @param accessKeyId
     *            用于对连接请求进行签名的访问密钥Id
     * @param secretKey
     *            用于对连接请求签名的秘密密钥
     * @param sessionToken
     *            附加到签名URL的会话令牌，可为null
     */
    public XIotWebSocketUrlSigner(String endpoint, String accessKeyId, String secretKey, String sessionToken) {
        this(endpoint);
        updateCredentials(accessKeyId, secretKey, sessionToken);
    }

    private String extractRegion(String endpoint) {
        Matcher matcher = endpointPattern.matcher(endpoint);
        if (!matcher.find()) {
            return null;
        }
        return matcher.group(1);
    }

    private String formatTimestamp(Date date) {
        SimpleDateFormat awsFormatter = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
        awsFormatter.setTimeZone(utcZone);
        return awsFormatter.format(date);
    }

    /**
     * Integer.toHexString sign-extends negative bytes. Byte -1 gives "ffffffff", which
     * substring(6) cuts to "ff"; byte 5 gives "5", padded to "05"; byte 0x1a stays "1a". Each byte
     * therefore yields exactly two digits.
     */
    private String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            String paddedHexByte = Integer.toHexString(bytes[i]);
            if (paddedHexByte.length() == 1) {
                sb.append("0");
            } else if (paddedHexByte.length() == 8) {
                paddedHexByte = paddedHexByte.substring(6);
            }
            sb.append(paddedHexByte);
        }

        return sb.toString().toLowerCase();
    }

    /**
     * Reuses the shared signingMac; doFinal resets it afterwards, so the same instance works again
     * for the next URL.
     */
    private byte[] hmacWithKey(String value, Mac mac) throws XIotException {
        try {
            final byte[] utf8Bytes = value.getBytes("UTF-8");
            return mac.doFinal(utf8Bytes);
        } catch (Exception ex) {
            throw new XIotException("Unable to calculate a request signature: " + ex.getMessage());
        }
    }

    private byte[] hmacSha256(String value, byte[] key) throws XIotException {
        try {
            final byte[] utf8Bytes = value.getBytes("UTF-8");
            final Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(utf8Bytes);
        } catch (Exception ex) {
            throw new XIotException("Unable to calculate a request signature: " + ex.getMessage());
        }
    }

    private String formatDate(Date date) {
        SimpleDateFormat awsFormatter = new SimpleDateFormat("yyyyMMdd");
        awsFormatter.setTimeZone(utcZone);
        return awsFormatter.format(date);
    }

    /**
     * key is the yyyyMMdd date string. Each HMAC output becomes the key for the next step, in this
     * order: date, region, the fixed service name, then the fixed terminator string.
     */
    private byte[] deriveSigningKey(String key) throws XIotException {
        if (signingMac == null) {
            throw new XIotException("Signing credentials not provided");
        }

        byte[] formatDateBytes = hmacWithKey(key, signingMac);
        byte[] regionBytes = hmacSha256(region, formatDateBytes);
        byte[] serviceBytes = hmacSha256("iotdata", regionBytes);
        return hmacSha256("aws4_request", serviceBytes);
    }

    private byte[] sha256(String value) throws XIotException {
        try {
            final MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(value.getBytes("UTF-8"));
            return messageDigest.digest();
        } catch (Exception ex) {
            throw new XIotException("Unable to compute hash while signing request: " + ex.getMessage());
        }
    }

    /**
     * 获取签名URL的方法：WebSocket连接请求需要签名，以便服务器对客户端进行身份验证；使用指定的签名键&凭证返回签名的WebSocket请求URL；
     *
     * @param date
     *            签名使用的日期，为null时使用当前时间
     * @return 签名的WebSocket URL；
     */
    public String getSignedUrl(Date date) throws XIotException {
        // One instant feeds both the full timestamp and the date stamp, so the two cannot
        // disagree.
        if (date == null) {
            date = new Date();
        }

        String datetime = formatTimestamp(date);
        String sign_date = formatDate(date);
        // The scope is date/region/service/terminator; it appears both inside the credential
        // parameter and in the string to sign.
        String signing_scope = sign_date + "/" + region + "/iotdata/aws4_request";

        // 创建规范化的查询字符串
        StringBuilder queryString = new StringBuilder();
        queryString.append("X-Amz-Algorithm=").append("X4-HMAC-SHA256");
        queryString.append("&");
        queryString.append("X-Amz-Credential=");
        // Parameters are appended in alphabetical name order, and that same text becomes the query
        // line of the canonical request. Only the credential value is URL-encoded, because it
        // contains slashes.
        try {
            queryString.append(URLEncoder.encode(accessKeyId + "/" + signing_scope, "UTF-8"));
        } catch (UnsupportedEncodingException ex) {
            throw new XIotException("Error encoding URL when building WebSocket URL");
        }
        queryString.append("&");
        queryString.append("X-Amz-Date=").append(datetime);
        queryString.append("&");
        queryString.append("X-Amz-SignedHeaders=host");

        // 创建签名请求.
        final String canonical_headers = "host:" + endpoint + "\n";
        // The canonical request lines are: the method, the path, the query string, the host header
        // block with its blank line, the signed-header list, and the hex SHA-256 of an empty body.
        String canonical_request = "GET\n/mqtt\n" + queryString.toString() + "\n" + canonical_headers + "\n" + "host" + "\n"
                + toHex(sha256(""));
        String string_to_sign = "X4-HMAC-SHA256\n" + datetime + "\n" + signing_scope + "\n"
                + toHex(sha256(canonical_request));

        // 生成服务签名
        String signature = toHex(hmacSha256(string_to_sign, deriveSigningKey(sign_date)));
        // The signature parameter can only be added after signing, because it cannot be part of
        // the text it signs.
        queryString.append("&");
        queryString.append("X-Amz-Signature=").append(signature);
        String endpoint = "wss://" + this.endpoint + "/mqtt?" + queryString.toString();
        // The token was already URL-encoded in updateCredentials. It is appended after the
        // signature, so it is not part of the signed query string.
        if (securityToken != null) {
            endpoint += "&X-Amz-Security-Token=" + securityToken;
        }
        return endpoint;
    }

    /**
     * 用新的证书更新签名器
     *
     * @param accessKeyId
     *            访问密钥Id
     * @param secretKey
     *            秘密访问密钥
     * @param sessionToken
     *            Session令牌
     */
    public void updateCredentials(String accessKeyId, String secretKey, String sessionToken) {
        // sessionToken may be null; accessKeyId and secretKey are required.
        if (accessKeyId == null || secretKey == null) {
            throw new IllegalArgumentException("Missing required data for signing");
        }
        this.accessKeyId = accessKeyId.trim();
        try {
            // The secret gets this prefix before it becomes the first HMAC key of the derivation
            // chain.
            byte[] keyBytes = ("X4" + secretKey).getBytes("UTF-8");
            signingMac = Mac.getInstance("HmacSHA256");
            signingMac.init(new SecretKeySpec(keyBytes, "HmacSHA256"));
            this.securityToken = sessionToken;

            // MQTT对WebSocket连接使用基于URI的&编码
            if (this.securityToken != null) {
                this.securityToken = URLEncoder.encode(this.securityToken, "UTF-8");
            }
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException | InvalidKeyException ex) {
            // 不可能到达
            throw new IllegalArgumentException("Error in initializing signing secret MAC");
        }
    }
}

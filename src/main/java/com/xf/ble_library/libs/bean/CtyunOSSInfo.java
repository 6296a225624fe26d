/*
 * Object-storage connection settings nested in ConfigBean: endpoint, access key pair, bucket and
 * address. All are plain strings, stored and returned unchanged.
 */
package com.xf.ble_library.libs.bean;

import com.xf.ble_library.libs.base.TansJson;

/**
 * 天翼云OSS配置信息CtyunOSSInfo
 */
public class CtyunOSSInfo extends TansJson {

    private String endPoint;
    private String accessKeyId;
    /**
     * A credential held as a plain string and returned as stored by getSecretAccessKey.
     */
    private String secretAccessKey;
    private String bucket;
    /**
     * Separate from endPoint, and the two are never combined here.
     */
    private String address;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAddress() {
        return address;
    }

    public String getBucket() {
        return bucket;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public String getSecretAccessKey() {
        return secretAccessKey;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    public void setSecretAccessKey(String secretAccessKey) {
        this.secretAccessKey = secretAccessKey;
    }
}

/*
 * Carries the serializable login profile of a phone session: platform URL, enterprise and CRM
 * identity with its password, bound telephone, display name, socket URL, extension credentials,
 * cno, api secret, user id and optional audio processing settings. Everything but the audio
 * settings comes in through the constructor; the audio settings are attached afterwards with
 * setAudioParams and stay null until then. toString flattens every field, including the audio
 * settings reference, into one string.
 */
package com.sytenix.janussdk.bean;

import java.io.Serializable;

public class TiPhoneLoginInfoBean implements Serializable {

    private int status;
    private String strPlatformUrl;
    private String enterpriseId;
    private String crmId;
    private String crmIdPassword;
    private String bindTel;
    private String showName;
    /**
     * Kept under the bean name isTelExplicit, so its accessors are isTelExplicit() and
     * setTelExplicit(boolean) rather than a get/set pair built from the field name.
     */
    private boolean isTelExplicit;
    private String wssJanusUrl;
    private String extendNum;
    private String extenPassword;
    private String cnoNum;
    private String apiSecret;
    private String userId;
    /**
     * Not part of the constructor; null until setAudioParams is called, and its type must be
     * Serializable for this bean to serialize with it set, which AudioParamsBean is.
     */
    private AudioParamsBean audioParams;

    /**
     * Takes fourteen values in field order from status to userId; thirteen of them are Strings, so
     * a swapped pair such as extendNum and extenPassword compiles silently.
     */
    public TiPhoneLoginInfoBean(int status, String strPlatformUrl, String enterpriseId, String crmId, String crmIdPassword, String bindTel, String showName, boolean isTelExplicit, String wssJanusUrl, String extendNum, String extenPassword, String cnoNum, String apiSecret, String userId) {
        this.status = status;
        this.strPlatformUrl = strPlatformUrl;
        this.enterpriseId = enterpriseId;
        this.crmId = crmId;
        this.crmIdPassword = crmIdPassword;
        this.bindTel = bindTel;
        this.showName = showName;
        this.isTelExplicit = isTelExplicit;
        this.wssJanusUrl = wssJanusUrl;
        this.extendNum = extendNum;
        this.extenPassword = extenPassword;
        this.cnoNum = cnoNum;
        this.apiSecret = apiSecret;
        this.userId = userId;
    }

    public String getApiSecret() {
        return apiSecret;
    }

    public AudioParamsBean getAudioParams() {
        return audioParams;
    }

    public String getBindTel() {
        return bindTel;
    }

    public String getCnoNum() {
        return cnoNum;
    }

    public String getCrmId() {
        return crmId;
    }

    public String getCrmIdPassword() {
        return crmIdPassword;
    }

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public String getExtenPassword() {
        return extenPassword;
    }

    public String getExtendNum() {
        return extendNum;
    }

    public String getShowName() {
        return showName;
    }

    public int getStatus() {
        return status;
    }

    public String getStrPlatformUrl() {
        return strPlatformUrl;
    }

    public String getUserId() {
        return userId;
    }

    public String getWssJanusUrl() {
        return wssJanusUrl;
    }

    public boolean isTelExplicit() {
        return isTelExplicit;
    }

    public void setApiSecret(String apiSecret) {
        this.apiSecret = apiSecret;
    }

    /**
     * Stores the reference as given, so later changes to that AudioParamsBean show through
     * getAudioParams.
     */
    public void setAudioParams(AudioParamsBean audioParams) {
        this.audioParams = audioParams;
    }

    public void setBindTel(String bindTel) {
        this.bindTel = bindTel;
    }

    public void setCnoNum(String cnoNum) {
        this.cnoNum = cnoNum;
    }

    public void setCrmId(String crmId) {
        this.crmId = crmId;
    }

    public void setCrmIdPassword(String crmIdPassword) {
        this.crmIdPassword = crmIdPassword;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public void setExtenPassword(String extenPassword) {
        this.extenPassword = extenPassword;
    }

    public void setExtendNum(String extendNum) {
        this.extendNum = extendNum;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStrPlatformUrl(String strPlatformUrl) {
        this.strPlatformUrl = strPlatformUrl;
    }

    /**
     * Assigns without this. because the parameter is named telExplicit and does not shadow the
     * field isTelExplicit.
     */
    public void setTelExplicit(boolean telExplicit) {
        isTelExplicit = telExplicit;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setWssJanusUrl(String wssJanusUrl) {
        this.wssJanusUrl = wssJanusUrl;
    }

    @Override
    public String toString() {
        // Concatenates all fifteen fields; null Strings print as the text null, and audioParams
        // prints through the Object.toString it inherits, giving class name and hash rather than
        // its four values.
        return "TiPhoneLoginInfoBean{" +
                "status=" + status +
                ", strPlatformUrl='" + strPlatformUrl + '\'' +
                ", enterpriseId='" + enterpriseId + '\'' +
                ", crmId='" + crmId + '\'' +
                ", crmIdPassword='" + crmIdPassword + '\'' +
                ", bindTel='" + bindTel + '\'' +
                ", showName='" + showName + '\'' +
                ", isTelExplicit=" + isTelExplicit +
                ", wssJanusUrl='" + wssJanusUrl + '\'' +
                ", extendNum='" + extendNum + '\'' +
                ", extenPassword='" + extenPassword + '\'' +
                ", cnoNum='" + cnoNum + '\'' +
                ", apiSecret='" + apiSecret + '\'' +
                ", userId='" + userId + '\'' +
                ", audioParams=" + audioParams +
                '}';
    }

    /**
     * Four audio-processing settings under goog-prefixed names, each held as a String rather than
     * a boolean, so whatever text was set comes back unchanged; there is only the implicit
     * no-argument constructor, so all four start null.
     */
    public static class AudioParamsBean implements Serializable {

        private String googNoiseSuppression;
        private String googEchoCancellation;
        private String googAutoGainControl;
        private String googHighpassFilter;

        public String getGoogAutoGainControl() {
            return googAutoGainControl;
        }

        public String getGoogEchoCancellation() {
            return googEchoCancellation;
        }

        public String getGoogHighpassFilter() {
            return googHighpassFilter;
        }

        public String getGoogNoiseSuppression() {
            return googNoiseSuppression;
        }

        public void setGoogAutoGainControl(String googAutoGainControl) {
            this.googAutoGainControl = googAutoGainControl;
        }

        public void setGoogEchoCancellation(String googEchoCancellation) {
            this.googEchoCancellation = googEchoCancellation;
        }

        public void setGoogHighpassFilter(String googHighpassFilter) {
            this.googHighpassFilter = googHighpassFilter;
        }

        public void setGoogNoiseSuppression(String googNoiseSuppression) {
            this.googNoiseSuppression = googNoiseSuppression;
        }

    }
}

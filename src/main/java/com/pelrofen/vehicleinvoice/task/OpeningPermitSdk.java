/*
 * Checks a license code when the app starts and returns one of the result codes declared below. If
 * the code's last '-' is at index 26 or later, or at index 0 with 26 or more characters, the code
 * goes to the native VehicleInvoice library first. After that, a report-type digit decides whether
 * an update query runs and whether cached AUTHINFO JSON is checked or fetched in the background.
 * Any other code is checked online: cached AUTHINFOOPEN JSON is verified against the MD5 of the
 * app's signing certificate and a deadline, refetched from the server if it fails, and its secret
 * is passed to the native init. The preferences file, the deviceId field and the secret field are
 * shared by all these paths. Every JSON parse overwrites the secret field.
 */
package com.pelrofen.vehicleinvoice.task;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetFileDescriptor;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.pelrofen.nativelib.VehicleInvoice;
import com.pelrofen.vehicleinvoice.CommonUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class OpeningPermitSdk {
    public static final String VERSION = "1.0.10.20170505";
    private String encryptKey = "4545312";

    public static final int AUTH_SUCCESS = 0;            // 授权成功
    public static final int ERROR_PACKAGENAME = 101;     // 包名与授权不符
    public static final int ERROR_APP_KEY = 102;         // app Key为空或者不合法
    public static final int ERROR_EXPIRED = 103;         // 授权过期
    public static final int ERROR_DEVICE_NUM_LIMITED = 104;
    public static final int ERROR_APP = 205;             // 不支持的应用
    public static final int INTERNET_ERROR = 204;        // 当前设备没有联网，权能启动失败
    public static final int SERVER_ERROR = 203;          // 服务器启动鉴权失败请重试
    /**
     * Returned by processAuthResponse and verifyAuthInfo when the auth JSON cannot be parsed.
     */
    public static final int ERROR_INNER = 202;
    public static final int ERROR_SIGNATURE = 201;       // 验证签名错误


    private SharedPreferences preferences;
    private String deviceId;
    private String licenseCode;
    private String packageName;
    private String signature;
    /**
     * Holds the "secret" from the last parsed auth JSON. In the online branch this value is passed
     * to initNative as the licence.
     */
    private String secret = "";

    /**
     * 0 skips update reports and the AUTHINFO check. 1 always sends a report. 2 sends one only
     * after the stored install-time offset has passed. Set from getReportType, so it can also be
     * -1.
     */
    private int reportType = 0;
    /**
     * This field is static, so every instance shares it. It keeps this default unless getVenodrId
     * returns a value.
     */
    private static String vendorId = "SdkVendor";

    /**
     * 初始化识别功能，并开启授权
     * @param application 传入一个Application
     * @param resouceId 传入一个raw文件resourceId
     * @param licenseCode 传入一个licenseCode
     * @return 授权结果码，AUTH_SUCCESS 表示成功
     */
    public int initIDCardScan(Application application, int resouceId, String licenseCode) {
        // The code is stored before the null check. A null code returns ERROR_APP_KEY with nothing
        // else set up.
        this.licenseCode = licenseCode;
        if (licenseCode == null) {
            return ERROR_APP_KEY;
        }
        int res = 0;
        // getDeviceId reads this field, so it must be assigned before any device-id or network
        // call.
        preferences = application.getSharedPreferences("OpeningPermitSDK", Context.MODE_PRIVATE);
        packageName = application.getPackageName();
        signature = getPackageSignature(application, packageName);
        Log.d("SDK", " pkg " + packageName + " " + signature);
        deviceId = getDeviceId(application);
        // This is -1 when the code has no '-', and that sends the code to the online branch below.
        int lineNum = licenseCode.lastIndexOf("-");
        Log.d("Test--linenum",String.valueOf(lineNum));
        // Example: a '-' at index 26 or later goes to the native branch. "ABC-XYZ" has its last
        // '-' at index 3, so it goes online.
        if ((lineNum == 0 && licenseCode.length() >= 26) || lineNum >= 26) {
            // Here the native library gets the license code itself. A nonzero result skips
            // everything else and is returned as is.
            res = initNative(application, resouceId, licenseCode);
            Log.d("Test--Auth-code",String.valueOf(res));

            if (res == 0) {
                reportType = getReportType(licenseCode);
                Log.d("Test---type_of_report",String.valueOf(reportType));

                // A '-' at index 0 makes getVenodrId return null, and then the default vendorId
                // stays.
                String temp = getVenodrId(licenseCode);
                if (temp != null) {
                    vendorId = temp;
                }
                switch (reportType) {
                    case 1:
                        startUpdateTask();
                        break;
                    case 2:
                        // The install time is written only on the first run. commit writes it
                        // synchronously, and later runs reuse it.
                        long firstTime = preferences.getLong("PELROFEN-SDK-INSTALL-TIME", -1);
                        if (firstTime == -1) {
                            firstTime = System.currentTimeMillis();
                            preferences.edit().putLong("PELROFEN-SDK-INSTALL-TIME", firstTime).commit();
                        }
                        // For type 2, the update query waits until this many milliseconds have
                        // passed since the first recorded run.
                        firstTime += 1471228928L;
                        if (System.currentTimeMillis() > firstTime) {
                            startUpdateTask();
                        }
                        break;
                }

                // Every type other than 0 reaches this check, including -1 from an unparsable
                // digit.
                if (reportType != 0) {
                    String signature = this.signature;
                    String preAuthInfo = preferences.getString("AUTHINFO", null);
                    if (TextUtils.isEmpty(preAuthInfo)) {
                        Log.d("Test-Local-No-content","");
                        // With no cached response, a background request starts and res stays 0.
                        // The call reports success before the server answers.
                        startAuthRequestAsync(application, packageName, licenseCode, signature, preferences);
                    } else {
                        Log.d("Test--Local-content",preAuthInfo);
                        // A cached response is treated as not fresh, so it fails only if it needs
                        // a refresh and that blocking refresh fails.
                        res = processAuthResponse(preAuthInfo, signature, application, packageName, licenseCode, false);
                    }

                }
            }
        } else {
            // This opens the same named file as this.preferences, so both names point to the same
            // store.
            SharedPreferences shared = application.getSharedPreferences("OpeningPermitSDK", Context.MODE_PRIVATE);
            String pkgName = application.getPackageName();
            String signature = getPackageSignature(application, pkgName);
            Log.d("SDK", " pkg " + pkgName + " " + signature);
            // AUTHINFOOPEN is a different key from AUTHINFO, so the two branches never read each
            // other's cached responses.
            String preAuthInfo  = shared.getString("AUTHINFOOPEN", null);
            if (TextUtils.isEmpty(preAuthInfo)) {
                // An empty cache counts as expired, which forces the server request below.
                res = ERROR_EXPIRED;
            } else {
                res = verifyAuthInfo(preAuthInfo, signature);
            }
            if (res == AUTH_SUCCESS) {
                new Thread(new SavePrefsTask(this, application, pkgName, licenseCode, signature, shared)).start();
            } else {
                // The request is synchronous, so the caller waits for the network round trip. Its
                // code replaces res.
                res = requestOpenAuth(application, pkgName, licenseCode, signature, shared);
            }
            if (res == AUTH_SUCCESS) {
                // The secret from the last verifyAuthInfo call is the licence here. The native
                // result is ignored, and res stays AUTH_SUCCESS.
                initNative(application, resouceId, this.secret);
            }

        }
        Log.d("Test--Auth-Finish---code",String.valueOf(res));
        // The result is also stored in the static CommonUtil.code.
        CommonUtil.code = res;
        String data = CommonUtil.getPkgSigKeyLog(application, licenseCode);
        Log.d("sdkvendorlog:",data);
        return res;
    }

    /**
     * 获取SDK版本号
     */
    public String getSDKVersion() {
        return "SdkVendor_Android_OpeningPermitReco_SDK_v1.2.0.20170913";
    }

    /**
     * For a fresh server response (newAuthinfo true), a nonzero error is returned as is. A
     * non-empty secret must then equal the signature after removing ':' and upper-casing, so
     * "ab:cd" matches "ABCD". For a cached response, every error except ERROR_EXPIRED counts as
     * success. Once the deadline (in seconds) has passed, a background refresh starts.
     * ERROR_EXPIRED instead runs a blocking requestAuth.
     */
    private int processAuthResponse(String authInfo, String signature, Context context, String appId, String appKey, boolean newAuthinfo) {
        try {
            JSONObject json = new JSONObject(authInfo);
            // A missing "error" reads as 0 (AUTH_SUCCESS). A missing "deadLine" reads as 0, which
            // makes a cached response always look past its deadline.
            final int error = json.optInt("error");
            String secret = json.optString("secret");
            long deadLine = json.optLong("deadLine");
            // The field is overwritten even when the response reports an error.
            this.secret = secret;
            Log.d("Test-Local--content--detail:","error:" + error + ",secret：" + secret + ",deadLine" + deadLine);
            if (newAuthinfo) {
                // 联网获取到的
                if (error != AUTH_SUCCESS) {
                    return error;
                }
                Log.d("secret:","secret:" + secret + ",signature：" + signature);
                if (!TextUtils.isEmpty(secret) && !TextUtils.equals(signature, secret.replace(":", "").toUpperCase())) {
                    Log.d("secret:","secret:" + secret + ",signature：" + signature);
                    return ERROR_SIGNATURE;
                } else {
                    return AUTH_SUCCESS;
                }
            } else {
                // 本地读取的authinfo
                if (error != ERROR_EXPIRED) {
                    long currentTime = System.currentTimeMillis() / 1000; // seconds
                    Log.d("Test-Time:deadLine date:",stampToDate(String.valueOf(deadLine * 1000)));
                    Log.d("Test-Time:","currentTime:" + currentTime + ",deadLine：" + deadLine);
                    // A cached response past its deadline still counts as success this time. Only
                    // the refresh runs in the background.
                    if (currentTime > deadLine) {
                        startAuthRequestAsync(context, appId, appKey, signature, preferences);
                    }
                    return AUTH_SUCCESS;
                } else {
                    // requestAuth calls back into this method with newAuthinfo true, so this path
                    // cannot repeat itself.
                    return requestAuth(context, appId, appKey, signature, preferences);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return ERROR_INNER;
        }
    }

    /**
     * Runs the same error and secret checks as a fresh response, and then enforces a hard
     * deadline. With deadLine 1000 and a current time of 1001 seconds, the result is
     * ERROR_EXPIRED. A missing deadLine reads as 0, so it always gives ERROR_EXPIRED.
     */
    private int verifyAuthInfo(String authInfo, String signature) {
        try {
            JSONObject json = new JSONObject(authInfo);
            final int error = json.optInt("error");
            String secret = json.optString("secret");
            long deadLine = json.optLong("deadLine");
            this.secret = secret;
            long currentTime = System.currentTimeMillis() / 1000; // seconds
            if (error != AUTH_SUCCESS) {
                return error;
            } else {
                if (!TextUtils.isEmpty(secret)) {
                    if (!TextUtils.equals(signature, secret.replace(":", "").toUpperCase())) {
                        return ERROR_SIGNATURE;
                    }
                }
                if (currentTime <= deadLine) {
                    return AUTH_SUCCESS;
                } else {
                    return ERROR_EXPIRED;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return ERROR_INNER;
        }
    }

    /**
     * Returns the MD5 of the first signing certificate only, as 32 uppercase hex characters. It
     * returns null when there are no signatures or any exception occurs.
     */
    private String getPackageSignature(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

            if (packageInfo.signatures.length != 0) {
                Signature signature = packageInfo.signatures[0];
                byte[] b = signature.toByteArray();

                return md5Hex(b);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends a blocking POST of app id, device id and app key as newline-separated "name:value"
     * lines. The host comes from a system property, with a fallback default. A 200 body is cached
     * under AUTHINFO and then checked as a fresh response. Any other HTTP status, such as 404, is
     * returned as the result code itself. Exceptions give INTERNET_ERROR.
     */
    final int requestAuth(Context context, String appId, String appKey, String signature, SharedPreferences shared) {
        HttpURLConnection connection = null;
        try {
            String content = "app_id:" + appId + "\n" + "device_id:" + getDeviceId(context) + "\n" + "app_key:" + appKey;
            String urlStr = "https://" + System.getProperty("pelrofen.vehicleinvoice.licenceHost", "bcrs.sdkvendor.example")
                + "/bcr/BCRSDK_Update_Usage_2?app_key=" + appKey + "&app_id=" + appId;
            Log.d("Test---HTTP--urlStr",urlStr);
            Log.d("Test---HTTP--postData",content);

            // CommonUtil.webLoginfo is a static string that keeps growing across calls. Each
            // request, status, body or error message is appended to it.
            CommonUtil.webLoginfo = CommonUtil.webLoginfo + content + "\n" + urlStr;
            connection = (HttpURLConnection) new URL(urlStr).openConnection();
            connection.setRequestMethod("POST");

            connection.getOutputStream().write(content.getBytes());

            int responseCode = connection.getResponseCode();
            CommonUtil.webLoginfo =  CommonUtil.webLoginfo + responseCode + "\n";
            Log.d("Test---HTTP--CODE",String.valueOf(responseCode));
            if (responseCode == 200) {
                String authInfo = readStream(connection.getInputStream());
                CommonUtil.webLoginfo =  CommonUtil.webLoginfo + authInfo + "\n";
                Log.d("Test---HTTP--saveAuthInfo",authInfo);

                // The body is stored before it is checked, so an error response also becomes the
                // cached AUTHINFO.
                shared.edit().putString("AUTHINFO", authInfo).commit();
                return processAuthResponse(authInfo, signature, context, appId, appKey, true);
            } else {
                return responseCode;
            }
        } catch (UnknownHostException e) {
            CommonUtil.webLoginfo =  CommonUtil.webLoginfo + e.getMessage() + "\n";
            return INTERNET_ERROR;
        } catch (Exception e) {
            CommonUtil.webLoginfo =  CommonUtil.webLoginfo + e.getMessage() + "\n";
            e.printStackTrace();
            return INTERNET_ERROR;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }


    /**
     * Sends the same request as requestAuth but caches the body under AUTHINFOOPEN and checks it
     * with verifyAuthInfo. Any status other than 200 becomes SERVER_ERROR.
     */
    final int requestOpenAuth(Context context, String appId, String appKey, String signature, SharedPreferences shared) {
        HttpURLConnection connection = null;
        try {
            String content = "app_id:" + appId + "\n" + "device_id:" + getDeviceId(context) + "\n" + "app_key:" + appKey;
            String urlStr = "https://" + System.getProperty("pelrofen.vehicleinvoice.licenceHost", "bcrs.sdkvendor.example")
                + "/bcr/BCRSDK_Update_Usage_2?app_key=" + appKey + "&app_id=" + appId;

            CommonUtil.webLoginfo = CommonUtil.webLoginfo + content + "\n" + urlStr;
            connection = (HttpURLConnection) new URL(urlStr).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.getOutputStream().write(content.getBytes());
            int responseCode = connection.getResponseCode();
            CommonUtil.webLoginfo =  CommonUtil.webLoginfo + responseCode + "\n";
            if (responseCode == 200) {
                String authInfo = readStream(connection.getInputStream());
                CommonUtil.webLoginfo =  CommonUtil.webLoginfo + authInfo + "\n";
                // As in requestAuth, the body is cached before verification.
                shared.edit().putString("AUTHINFOOPEN", authInfo).commit();
                Log.d("Test---HTTP--saveAuthInfo--OPNE",authInfo);
                return verifyAuthInfo(authInfo, signature);
            } else {
                return SERVER_ERROR;
            }
        } catch (UnknownHostException e) {
            CommonUtil.webLoginfo =  CommonUtil.webLoginfo + e.getMessage() + "\n";
            return INTERNET_ERROR;
        } catch (Exception e) {
            CommonUtil.webLoginfo =  CommonUtil.webLoginfo + e.getMessage() + "\n";
            e.printStackTrace();
            return INTERNET_ERROR;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Appends '\n' after every line, including the last, and decodes with the platform default
     * charset.
     */
    private static String readStream(InputStream is) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(is));
        StringBuffer buffer = new StringBuffer();
        String line = "";
        while ((line = in.readLine()) != null) {
            buffer.append(line + "\n");
        }
        return buffer.toString();
    }

    /**
     * If UTF-8 is not supported, the raw value is returned.
     */
    private static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return value;
        }
    }

    /**
     * Fire-and-forget: the thread's result is never read.
     */
    private void startAuthRequestAsync(Context context, String appId, String appKey, String signature, SharedPreferences shared) {
        new Thread(new AuthTask(this, context, appId, appKey, signature, shared)).start();
    }

    /**
     * Sends a GET report with the deviceId field, platform, VERSION, model, country and language.
     * The response code is only logged, and the method always returns null.
     */
    final String queryUpdates() {
        try {
            String VE = vendorId;
            String PL = "Android" + Build.VERSION.RELEASE;
            String PV = VERSION;
            String P = "IDCardSDK";
            String M = Build.MODEL;
            Locale locale = Locale.getDefault();
            String L = locale.getCountry();
            String LANG = locale.toString().toLowerCase();
            // The locale string is cut to at most 5 characters. For example, en_US becomes "en_us"
            // and zh_CN_#Hans becomes "zh_cn".
            LANG = LANG.subSequence(0, LANG.length() > 5 ? 5 : LANG.length()).toString();

            String urlStr = "https://download.sdkvendor.example/app/query_updates2?ID=" + urlEncode(deviceId) + "&PL=" + urlEncode(PL) + "&PV=" + PV + "&P=" + P + "&VE=" + VE + "&M=" + urlEncode(M) + "&L=" + L + "&LANG=" + LANG;
            HttpURLConnection connection = (HttpURLConnection) new URL(urlStr).openConnection();
            // The 3-second timeouts keep a slow report short. The auth requests set no timeouts.
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            int responseCode = connection.getResponseCode();
            connection.disconnect();
            Log.d("report info: ", urlStr);
            Log.d("report code", "" + responseCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private String md5Hex(byte[] b) {
        try {

            MessageDigest md = MessageDigest
                    .getInstance("MD5");
            md.update(b);
            byte[] localByte = md.digest();

            char[] hex = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8',
                    '9', 'A', 'B', 'C', 'D', 'E', 'F'};

            StringBuilder sb = new StringBuilder();

            for (byte temp : localByte) {
                // The & 0xf mask removes sign extension. Byte 0xAB (-85) gives (-85 >> 4) & 0xf =
                // 0xA and -85 & 0xf = 0xB, so it becomes "AB".
                sb.append(hex[(temp >> 4) & 0xf]);
                sb.append(hex[temp & 0xf]);
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }

    }

    private void startUpdateTask() {
        new Thread(new ExecuteTask(this)).start();
    }

    public static boolean checkDeviceHasNavigationBar(Context activity) {
        boolean haveMenuKey = ViewConfiguration.get(activity)
                .hasPermanentMenuKey();
        boolean haveBackKey = KeyCharacterMap
                .deviceHasKey(KeyEvent.KEYCODE_BACK);
        // Returns true when the device lacks either a permanent menu key or a back key.
        return !haveMenuKey || !haveBackKey;
    }

    // 授权码中的过期日期（16进制编码），早于2015年时返回null
    public static String getExpireDate(String code) {
        int index = code.lastIndexOf('-');
        try {
            String hexDate;
            // With no '-' (or one at index 0), characters 20 to 24 are read. Otherwise it reads
            // the five characters from index-6 to index-2. Example: hex "0000A" is 10, and 10 +
            // 20000000 = 20000010, which is below 20150000, so the result is null. Invalid hex
            // returns "error".
            if (index <= 0) {
                hexDate = code.substring(20, 25);
            } else {
                hexDate = code.substring(index - 6, index - 1);
            }
            int date = Integer.parseInt(hexDate, 16) + 20000000;
            if (date >= 20150000) {
                return String.valueOf(date);
            }
            return null;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return "error";
        }
    }

    public static String stampToDate(String value) {
        // Formats epoch milliseconds in the default time zone. A non-numeric value throws
        // NumberFormatException.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long date = new Long(value);
        return simpleDateFormat.format(new Date(date));
    }

    /**
     * The id is stored 3DES-encrypted under DEVICEID. The first call builds it from the telephony
     * id, then ro.serialno, then ANDROID_ID, then the current time, encrypts and stores it, and
     * returns the encrypted string. Later calls return the decrypted value, or the stored string
     * as is if decryption fails.
     */
    public String getDeviceId(Context context) {
        SharedPreferences preferences = this.preferences;
        String deviceId = preferences.getString("DEVICEID", null);
        if (deviceId == null) {
            try {
                // Any exception here, for example a missing phone permission, leaves deviceId
                // null.
                deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            } catch (Exception e) {
                Log.d("TelephonyManager", "TelephonyManager error");
            }

            boolean noDeviceId = true;
            if (!TextUtils.isEmpty(deviceId)) {
                if (deviceId != null) {
                    char[] deviceIdArray= deviceId.toCharArray();
                    int count = 0;
                    for (char c : deviceIdArray) {
                        if (c == '0') {
                            count++;
                        }
                    }
                    // An id with more than 10 '0' characters counts as absent. For example, 15
                    // zeros falls back to ro.serialno.
                    noDeviceId = count > 10;
                } else {
                    noDeviceId = true;
                }
            }

            if (noDeviceId) {
                try {
                    // This reads the hidden SystemProperties.get through reflection. If it fails,
                    // deviceId keeps the telephony value, even if that value has many zeros.
                    Class<?> clazz = Class.forName("android.os.SystemProperties");
                    Method method = clazz.getMethod("get", String.class);
                    deviceId = (String) method.invoke(clazz, "ro.serialno");
                } catch (Exception e) {
                    Log.d("ro.serialno", "ro.serialno error");
                }

            }
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            if (TextUtils.isEmpty(deviceId)) {
                // This is the last resort. Once stored, the timestamp stays the id for this
                // install.
                deviceId = "" + System.currentTimeMillis();
            }

            try {
                String key =  encryptKey;
                // If encryption fails, the plain id is stored and returned.
                deviceId = TripleDesCrypto.encrypt(deviceId);

            } catch (Exception e) {
                e.printStackTrace();
            }
            preferences.edit().putString("DEVICEID", deviceId).commit();
            return deviceId;
        } else {
            try {
                String key = encryptKey;
                deviceId = TripleDesCrypto.decrypt(deviceId);
            } catch (Exception e) {
                Log.d("AESEncryptor", "AESEncryptor error");
            }
            return deviceId;
        }

    }

    /**
     * Returns the digit just before the last '-'. When there is no '-' or it is at index 0, it
     * returns the last character. "...7-XYZ" gives 7, and a non-digit gives -1.
     */
    public static int getReportType(String code) {
        int type = -1;
        try {
            int index = code.lastIndexOf('-');
            if (index <= 0) {
                return Integer.parseInt(code.substring(code.length() - 1, code.length()));
            }
            type = Integer.parseInt(code.substring(index - 1, index));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return -1;
        }
        return type;
    }

    /**
     * Takes the text after the last '-' and moves each ASCII letter 13 places, wrapping at the end
     * of the alphabet, while keeping case. Other characters are unchanged. 'z' is 122, plus 13 is
     * 135, and 135 - 122 + 96 = 109, which is 'm'. Returns null when the code has no '-' or it is
     * at index 0.
     */
    public static String getVenodrId(String code) {
        int index = code.lastIndexOf('-');
        if (index > 0) {
            code = code.substring(index + 1);
        } else {
            return null;
        }
        try {
            int shift = 13;
            String code2 = code.substring(0);
            char[] cs2 = new char[code2.length()];
            for(int i = 0;i<cs2.length;i++){
                int c = code2.charAt(i);
                if(c>='a'&&c<='z'){
                    c+=shift;
                    if(c>'z'){
                        c-='z';
                        c+='a'-1;
                    }
                }else if(c>='A'&& c<='Z'){
                    c+=shift;
                    if(c>'Z'){
                        c-='Z';
                        c+='A'-1;
                    }
                }
                cs2[i] = (char)c;
            }
            return new String(cs2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static int initNative(Application application, int resouceId, String licence) {
        AssetFileDescriptor fileDescriptor = application.getResources().openRawResourceFd(resouceId);
        // The raw resource is passed as a file descriptor plus offset and length, because it may
        // sit inside the APK.
        int res = VehicleInvoice.initByFD(application, fileDescriptor.getFileDescriptor(),
                fileDescriptor.getStartOffset(), fileDescriptor.getLength(), licence);
        // Native results -1, -2 and -3 map to the SDK error codes. Any other value, including 0
        // for success, is returned unchanged.
        switch (res) {
            case -1:
                return ERROR_APP_KEY;
            case -2:
                return ERROR_APP;
            case -3:
                return ERROR_EXPIRED;
            default:
                return res;
        }
    }

}

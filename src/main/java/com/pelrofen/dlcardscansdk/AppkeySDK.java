/*
 * Licenses the native card-scan engine for the host app and collects the identity data the licence
 * check needs. initIDCardScan drives everything: it fills the preferences, package name, signature
 * hash and device ID fields, then takes one of two paths based on where the last dash sits in the
 * app key. Keys with a dash at index 26 or later (or at index 0 with 26+ characters) start the
 * native engine directly; depending on a digit in the key, they may then start background
 * reporting and check a cached or freshly fetched server licence. Other keys must first pass a
 * server licence check whose secret then starts the engine. Server replies are cached in the
 * VLScanSDK preferences under AUTHINFO or AUTHINFOOPEN, so later starts can skip the network.
 */
package com.pelrofen.dlcardscansdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.pelrofen.nativelib.DLCardScan;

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

public class AppkeySDK {
	/**
	 * Static, so a value decoded from an app key in initIDCardScan replaces it for every instance;
	 * reportInfo sends it as the VE parameter.
	 */
	private static String vendorId = "ExampleCo";
	public static final String VERSION = "1.0.10" + "." + "20170505";

	private String packageName; // 包名
	private String signature; // 签名
	private String deviceId; // 设备ID
	/**
	 * Set from the secret field of the last reply parsed by checkAuthResult or handleAuthInfo,
	 * even when that reply fails; the open-licence path then passes it to initEngine as the engine
	 * key.
	 */
	private String secret = ""; // 签名上传 成功返回的secret
	public static final int AUTH_SUCCESS = 0;
	public static final int ERROR_PACKAGENAME = 101; // 包名错误
	public static final int ERROR_APP_KEY = 102; // app_key有误
	public static final int ERROR_EXPIRED = 103;// 超过使用期限
	public static final int ERROR_DEVICE_NUM_LIMITED = 104;// 达到设备数量限制
	public static final int ERROR_SIGNATURE = 201; // 签名错误
	public static final int ERROR_INNER = 202; // 内部错误
	public static final int SERVER_ERROR = 203;
	public static final int INTERNET_ERROR = 204;
	public static final int ERROR_APP = 205;
	private SharedPreferences preferences;
	private String appKey;
	/**
	 * Holds 0, 1 or 2 from getReportType; 0 turns off both background reporting and the
	 * cached-licence check.
	 */
	private int reportType = 0;
	
	/**
	 * Key used to encrypt the device ID before it is stored under DEVICEID and to decrypt it on
	 * later reads.
	 */
	private String aesKey = "AES_KEY_PLACEHOLDER";

	/**
	 * Maps the native engine's codes -3, -2 and -1 to this class's error constants; any other
	 * value, including 0 for success, passes through unchanged.
	 */
	private static int initEngine(Context context, String key) {
		int checkCode = DLCardScan.InitEngine(context, key);
		switch (checkCode) {
		case -3:
			checkCode = ERROR_EXPIRED; // 返回103表示超过时间限制
			break;
		case -2:
			checkCode = ERROR_APP; // 包名/签名错误，205
			break;
		case -1:
			checkCode = ERROR_APP_KEY;// 返回102表示 AppKEY错误
			break;
		}
		return checkCode;
	}

	/**
	 * Validates an open-licence reply in three steps. A nonzero error is returned as is, and a
	 * non-empty secret must match the signature hash. Then the reply's deadLine, in epoch seconds,
	 * must not be earlier than now. A missing deadLine reads as 0 and so gives ERROR_EXPIRED, and
	 * a JSON parse failure gives ERROR_INNER.
	 */
	private int checkAuthResult(String authInfo, String signature) {
		try {
			JSONObject obj = new JSONObject(authInfo);
			String secret;
			long deadLine;
			// 判断错误码
			int ret = obj.optInt("error");
			secret = obj.optString("secret");
			deadLine = obj.optLong("deadLine");
			// Stored before any check, so initIDCardScan can pass it to initEngine once this
			// method returns AUTH_SUCCESS.
			this.secret = secret;
			long currentTime = System.currentTimeMillis() / 1000;
			if (ret != 0) {
				return ret;
			}else if (!TextUtils.isEmpty(secret)) {
				// 有secret，认证返回secret
				 if (!TextUtils.equals(signature, secret.replace(":", "")
				 .toUpperCase()))
				 return ERROR_SIGNATURE;
			}
			// 处理时间戳;true:未过期;false:过期
			boolean VLair_bFlag = currentTime <= deadLine ? true : false;

			return VLair_bFlag ? AUTH_SUCCESS : ERROR_EXPIRED;
		} catch (Exception e) {
			e.printStackTrace();
			return ERROR_INNER;
		}
	}

	/**
	 * Handles the regular licence reply. With isSave true (a reply just fetched), it checks only
	 * the error code and the secret against the signature. With isSave false (a cached reply),
	 * only error 103 triggers a blocking re-request; other values fall through to the deadline
	 * check. If deadLine has passed, a background refresh starts while the cached result still
	 * counts as AUTH_SUCCESS.
	 */
	private int handleAuthInfo(String authInfo, String signature,
			Context context, String packageName, String appKey, boolean isSave) {
		try {
			JSONObject obj = new JSONObject(authInfo);
			// 判断错误码
			int error = obj.optInt("error");
			String secret = obj.optString("secret");
			long deadLine = obj.optLong("deadLine");
			this.secret = secret;
			Log.d("Test-Local--content--detail:", "error:"+error+",secret："+secret+",deadLine"+deadLine);
			if (isSave) {
				if (error != 0) {
					return error;
				}
				Log.d("secret:", "secret:"+secret+",signature："+signature);
				if (!TextUtils.isEmpty(secret)) {
					// The secret may carry colons and lower case; e.g. "a3:1f:..." becomes
					// "A31F..." to match the uppercase hex from md5Hex.
					if (!TextUtils.equals(signature, secret.replace(":", "")
							.toUpperCase())) {
						// 签名错误
						Log.d("secret:", "secret:"+secret+",signature："+signature);
						return ERROR_SIGNATURE;
					}
				}
				return AUTH_SUCCESS;
			} else {
				// Blocks on the network: requestAuthInfo fetches, stores and validates a fresh
				// reply, and its result becomes this method's result.
				if (error == 103) {
					return requestAuthInfo(context, packageName, appKey,
							signature, preferences);
				}
			}

			// 处理时间戳，过期则重新获取校验
			long currentTime = System.currentTimeMillis() / 1000;
			Log.d("Test-Time:deadLine date:", stampToDate(1000 * deadLine
					+ ""));
			Log.d("Test-Time:", "currentTime:" + currentTime + ",deadLine："
					+ deadLine);
			// Both values are seconds since the epoch; the refresh runs on another thread, so this
			// call still returns AUTH_SUCCESS.
			if (currentTime > deadLine) {
				startAuthTask(context, packageName, appKey, signature,
						preferences);
			}

			return AUTH_SUCCESS;
		} catch (Exception e) {
			e.printStackTrace();
			return ERROR_INNER;
		}
	}

	/**
	 * Reads the whole stream line by line using the platform default charset, adding a newline
	 * after every line including the last.
	 */
	private static String readStream(InputStream stream) throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(stream));
		StringBuffer sb = new StringBuffer();
		String tmp;
		while ((tmp = br.readLine()) != null)
			sb.append(tmp + "\n");
		return sb.toString();
	}

	/**
	 * Returns the MD5 digest as 32 uppercase hex characters, or null if the digest cannot be
	 * produced.
	 */
	private String md5Hex(byte[] data) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(data);
			byte[] m;
			m = md.digest();
			char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
					'9', 'A', 'B', 'C', 'D', 'E', 'F' };
			StringBuilder sb = new StringBuilder();
			for (byte b : m) {
				// Shifting and then masking keeps each nibble in 0..15 even for negative bytes:
				// 0xA3 is -93, (-93 >> 4) & 0xF is 0xA and -93 & 0xF is 3, giving "A3".
				sb.append(hexDigits[(b >> 4) & 0xF]);
				sb.append(hexDigits[b & 0xF]);
			}
			return sb.toString();
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Returns the MD5 hex of the first signing certificate only, since the loop returns on its
	 * first pass; gives null when there are no signatures or the package lookup fails.
	 */
	private String getSignatureHash(Context context, String packageName) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
			Signature[] signatures = pi.signatures;
			for (Signature signature : signatures) {
				return md5Hex(signature.toByteArray());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getSDKVersion() {
		return "ExampleCo_Android_IDCardPreviewReco_SDK_pro_v4.12.0" + "."
				+ "20170712";
	}

	/**
	 * Sends device, OS, model, vendor and locale details as a GET query and reads only the
	 * response code; it always returns null and swallows every exception.
	 */
	final String reportInfo() {

		try {
			String venodrId = vendorId;
			String plVersion = "Android" + Build.VERSION.RELEASE;
			String modelVersion = Build.MODEL;
			Locale local = Locale.getDefault();
			// The locale string is lower-cased and cut to 5 characters; e.g. "zh_CN_#Hans" becomes
			// "zh_cn".
			String language = local.toString().toLowerCase();
			language = language.subSequence(0,
					language.length() > 5 ? 5 : language.length()).toString();

			String httpsUrl = "https://download.exampleco.example/app/query_updates2"
					+ "?ID=" + urlEncode(deviceId) + "&PL="
					+ urlEncode(plVersion) + "&PV="+VERSION+"&P=IDCardSDK" + "&VE="
					+ venodrId + "&M=" + urlEncode(modelVersion) + "&L="
					+ local.getCountry() + "&LANG=" + language;

			URL url = new URL(httpsUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			int code;
			try {
				// Three-second limits on both connecting and reading keep a slow server from
				// holding the calling thread long.
				conn.setConnectTimeout(1000 * 3);
				conn.setReadTimeout(1000 * 3);
				code = conn.getResponseCode();
			} finally {
				conn.disconnect();
			}
			Log.d("report info: ", httpsUrl + "");
			Log.d("report code", code + "");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private void startReportTask() {
		new Thread(new AppkeyStartTask(this)).start();
		return;
	}

	private void startAuthTask(Context context, String packageName,
			String appKey, String signature, SharedPreferences preferences) {
		new Thread(new AppkeyInitTask(this, context, packageName, appKey,
				signature, preferences)).start();
		return;
	}

	/**
	 * Treats null, or any string with more than 10 '0' characters, as an unusable ID; e.g. fifteen
	 * zeros gives true.
	 */
	private static boolean hasTooManyZeros(String str) {
		if (str == null) {
			return true;
		}
		int count = 0;
		for (char c : str.toCharArray()) {
			if (c == '0') {
				count++;
			}
		}
		return count > 10;
	}

	/**
	 * Needs the preferences field, so it must run after initIDCardScan has set it. A cached value
	 * is decrypted and returned. Otherwise it tries the telephony ID, then the ro.serialno system
	 * property when that ID is empty or mostly zeros, then ANDROID_ID, and as a last resort the
	 * current time in milliseconds. The chosen ID is then encrypted and stored.
	 */
	public String getDeviceId(Context context) {
		String id = preferences.getString("DEVICEID", null);
		if (id == null) {
			try {
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				id = tm.getDeviceId();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (TextUtils.isEmpty(id) || hasTooManyZeros(id)) {
				try {
					// SystemProperties is reached by reflection; any failure leaves id as it was.
					Class<?> c = Class.forName("android.os.SystemProperties");
					Method get = c.getMethod("get", String.class);
					id = (String) get.invoke(c, "ro.serialno");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (TextUtils.isEmpty(id)) {
				id = Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			}

			if (TextUtils.isEmpty(id)) {
				id = System.currentTimeMillis() + "";
			}
			Log.d("AESEncryptor", "encrypt after:" + id);
			try {
				// If encryption throws, id stays in plain text and is stored that way; a later
				// decrypt failure then returns the stored text unchanged.
				id = AESEncryptor.encrypt(aesKey, id);
			} catch (Exception e) {
				Log.d("AESEncryptor", "AESEncryptor error");
				e.printStackTrace();
			}
			Log.d("AESEncryptor", "encrypt after:" + id);
			preferences.edit().putString("DEVICEID", id).commit();
		}else {
			try {
				Log.d("AESEncryptor", "decrypt before:" + id);
				id = AESEncryptor.decrypt(aesKey, id);
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("AESEncryptor", "AESEncryptor error");
			}
			Log.d("AESEncryptor", "decrypt after:" + id);
		}

		return id;
	}

	/**
	 * Falls back to the unencoded input if UTF-8 is reported as unsupported.
	 */
	private static String urlEncode(String str) {
		try {
			return URLEncoder.encode(str, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Posts the package name, device ID and app key as newline-separated lines; the host can be
	 * overridden by the pelrofen.dlcardscan.licenceHost system property. A non-200 status is
	 * returned as the raw HTTP code, and any exception as INTERNET_ERROR. The reply is stored
	 * under AUTHINFO before it is validated, so even a rejected reply becomes the cached one.
	 */
	final int requestAuthInfo(Context context, String packageName,
			String appKey, String signature, SharedPreferences preferences) {
		HttpURLConnection connection = null;
		try {
			String deviceId = getDeviceId(context);
			String postContent = "app_id:" + packageName + "\ndevice_id:"
					+ deviceId + "\napp_key:" + appKey;
			String httpsUrl = "https://" + System.getProperty("pelrofen.dlcardscan.licenceHost", "bcrs.exampleco.example")
					+ "/bcr/BCRSDK_Update_Usage_2"
					+ "?app_key=" + appKey + "&app_id=" + packageName;
			Log.d("Test---HTTP--urlStr", httpsUrl + "");
			Log.d("Test---HTTP--postData", postContent + "");
			URL url = new URL(httpsUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.getOutputStream().write(postContent.getBytes());

			int resCode = connection.getResponseCode();
			Log.d("Test---HTTP--CODE", resCode + "");
			if (resCode != HttpURLConnection.HTTP_OK) {
				return resCode;
			}
			String saveAuthInfo = readStream(connection.getInputStream());
			Log.d("Test---HTTP--saveAuthInfo", saveAuthInfo + "");
			preferences.edit().putString("AUTHINFO", saveAuthInfo).commit();
			return handleAuthInfo(saveAuthInfo, signature, context,
					packageName, appKey, true); 
		} catch (UnknownHostException e) {
			return INTERNET_ERROR;
		} catch (Exception e) {
			e.printStackTrace();
			return INTERNET_ERROR;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
	
	/**
	 * Sends the same request as requestAuthInfo, used on the open-licence path. A non-200 status
	 * maps to SERVER_ERROR, and the reply is cached under AUTHINFOOPEN and checked with
	 * checkAuthResult, which also enforces the deadline.
	 */
	final int requestOpenAuthInfo(Context context, String packageName,
			String appKey, String signature, SharedPreferences preferences) {
		HttpURLConnection connection = null;
		try {
			String deviceId = getDeviceId(context);
			String postContent = "app_id:" + packageName + "\ndevice_id:"
					+ deviceId + "\napp_key:" + appKey;
			String httpsUrl = "https://" + System.getProperty("pelrofen.dlcardscan.licenceHost", "bcrs.exampleco.example")
					+ "/bcr/BCRSDK_Update_Usage_2"
					+ "?app_key=" + appKey + "&app_id=" + packageName;
			URL url = new URL(httpsUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.getOutputStream().write(postContent.getBytes());

			int resCode = connection.getResponseCode();
			if (resCode != HttpURLConnection.HTTP_OK) {
				return SERVER_ERROR;
			}
			String saveAuthInfo = readStream(connection.getInputStream());
			Log.d("Test---HTTP--saveAuthInfo--OPNE", saveAuthInfo + "");
			preferences.edit().putString("AUTHINFOOPEN", saveAuthInfo).commit();
			return checkAuthResult(saveAuthInfo, signature);
		} catch (UnknownHostException e) {
			return INTERNET_ERROR;
		} catch (Exception e) {
			e.printStackTrace();
			return INTERNET_ERROR;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
	
	/**
	 * Returns true only when the device has neither a permanent menu key nor a hardware back key.
	 */
	public static boolean checkDeviceHasNavigationBar(Context context) {
		boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
		boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

		if (!hasMenuKey && !hasBackKey) {
			return true;
		}else {
			return false;
		}
	}

	/**
	 * Reads 5 hex digits and adds 20000000. With a dash at index > 0, the digits end one character
	 * before the dash, skipping the report-type digit; otherwise they are characters 20 to 24.
	 * E.g. "0C350" is 50000, giving 20050000, which is below 20150000 and returns null; non-hex
	 * digits return "error".
	 */
	public static String getExpireDate(String str) {
		int index = str.lastIndexOf('-');
		try {
			String hexDay;
			if (index > 0) {
				hexDay = str.substring(index - 6, index - 1);
			} else {
				hexDay = str.substring(20, 25);
			}
			int date = Integer.parseInt(hexDay, 16) + 20000000;
			if (date < 20150000) {
				return null;
			}
			return date + "";
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return "error";
	}
	
	/**
	 * Takes the single character just before the last dash, or the final character when the dash
	 * is absent or at index 0. E.g. "...1-xyz" gives 1, and a non-digit gives -1.
	 */
	public static int getReportType(String str) {
		int index = str.lastIndexOf('-');
		try {
			String type;
			if (index > 0) {
				type = str.substring(index - 1, index);
			} else {
				type = str.substring(str.length() - 1, str.length());
			}
			return Integer.parseInt(type);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	/**
	 * Applies ROT13 to the text after the last dash, copying non-letters unchanged; a dash that is
	 * absent or at index 0 gives null.
	 */
	public static String getVenodrId(String str) {
		int index = str.lastIndexOf('-');
		if (index > 0) {
			try {
				String vendorId = str.substring(index
						+ 1);
				char[] newVendorId = new char[vendorId.length()];
				for (int i = 0; i < newVendorId.length; i++) {
					int temp = vendorId.charAt(i);
					// ROT13
					if (temp <= 122 && temp >= 97) {
						temp += 13;
						// Wraps past 'z': 'n' is 110, adding 13 gives 123, and 123 - 122 + 97 - 1
						// = 97, which is 'a'.
						if (temp > 'z') {
							temp = temp - 'z' + 'a' - 1;
						}
					} else if (temp <= 90 && temp >= 65) {
						temp += 13;
						if (temp > 'Z') {
							temp = temp - 'Z' + 'A' - 1;
						}
					}
					newVendorId[i] = (char) temp;
				}
				return new String(newVendorId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		return null;
	}
	
	
	/**
	 * Parses a millisecond epoch string and formats it in the device's default time zone; a
	 * non-numeric string throws NumberFormatException.
	 */
	public static String stampToDate(String s) {
		String res;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		long lt = new Long(s);
		Date date = new Date(lt);
		res = simpleDateFormat.format(date);
		return res;
	}

	/**
	 * Returns 0 on success or one of the error constants, with 102 for a null key.
	 */
	public int initIDCardScan(Context context, String appKey) {
		this.appKey = appKey;
		if (appKey == null) {
			return 102;
		}
		// 请在此进行授权
		int code = -1;
		// 获得SharedPreferences的句柄，其中保存了新用户的ID和AuthInfo
		preferences = context.getSharedPreferences("VLScanSDK",
				Context.MODE_PRIVATE); 
		// 包名
		packageName = context.getPackageName();
		// 签名
		signature = getSignatureHash(context, packageName);
		Log.d("SDK", " pkg " + packageName + " " + signature);
		// 设备ID
		deviceId = getDeviceId(context);
		// lastIndexOf gives -1 when there is no dash, which always leads to the open-licence
		// branch; e.g. a dash at index 30 takes the engine branch.
		int lineNum = appKey.lastIndexOf("-");
		Log.d("Test--linenum",lineNum+"");
		if (((lineNum == 0) && (appKey.length() >= 26)) || (lineNum >= 26)) { 
			code = initEngine(context, appKey);
			Log.d("Test--Auth-code", code+"");
			if (code == 0) {
				/* 1. 上报 */
				reportType = getReportType(appKey);
				Log.d("Test---type_of_report", reportType+"");
				String newVendorId = getVenodrId(appKey);
				if (newVendorId != null) {
					vendorId = newVendorId;
				}
				switch (reportType) {
				case 0:
					break;
				case 1:
					startReportTask();
					break;
				case 2:
					// The first-run time is stored only once, so the delay counts from the first
					// initialisation on this install rather than from each start.
					long firstTime = preferences.getLong(
							"PELROFEN-SDK-INSTALL-TIME", -1);
					if (firstTime == -1) {
						firstTime = System.currentTimeMillis();
						preferences.edit()
								.putLong("PELROFEN-SDK-INSTALL-TIME", firstTime)
								.commit();
					}
					// about 17 days after the first start
					long lastTime = firstTime + 1471228928L;
					if (System.currentTimeMillis() > lastTime)
						startReportTask();
					break;
				}

				/* 2. 认证 */
				if (reportType != 0) {
					String authInfo = preferences.getString(
							"AUTHINFO", null);
					if (TextUtils.isEmpty(authInfo)) {
						Log.d("Test-Local-No-content","");
						startAuthTask(context, packageName, appKey, signature,
								preferences);
					} else {
						Log.d("Test--Local-content",authInfo+"");
						int result = handleAuthInfo(authInfo, signature,
								context, packageName, appKey, false);
						code = result;
					}
				}
			}
		} else {
			// 认证
			String packageName = context.getPackageName();
			SharedPreferences preferences = context.getSharedPreferences(
					"VLScanSDK", Context.MODE_PRIVATE); // 获得SharedPreferences的句柄，其中保存了新用户的ID和AuthInfo
			String signature = getSignatureHash(context, packageName);
			Log.d("SDK", " pkg " + packageName + " " + signature);
			// Starts as expired so that a missing cache falls through to the network request.
			int result = AppkeySDK.ERROR_EXPIRED;
			String savedAuthInfo2 = preferences.getString("AUTHINFOOPEN", null);
			if (!TextUtils.isEmpty(savedAuthInfo2)) {
				result = checkAuthResult(savedAuthInfo2, signature);
			}
			// A valid cached reply lets the engine start at once, alongside a thread running
			// AppkeySaveTask; otherwise the open licence is fetched synchronously.
			if (result == AUTH_SUCCESS) {
				new Thread(new AppkeySaveTask(this, context, packageName,
						appKey, signature, preferences)).start();
			} else {
				result = requestOpenAuthInfo(context, packageName, appKey,
						signature, preferences);
			}
			if (result == AUTH_SUCCESS) {
				// Uses the secret field set by the check just made, not the app key.
				result = initEngine(context, secret);
			}
			code = result;
		}
		Log.d("Test--Auth-Finish---code",code+"");
		return code;
	}
}

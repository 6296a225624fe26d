/*
 * Static helpers for an Android client that store small strings as text files in a "xiot" folder
 * on external storage or as Settings.System entries, read them back, and launch apps, intent URIs
 * or web links. No method keeps state between calls. Most catch their own failures, log them
 * through XiotLog, and return null or a sentinel value instead of throwing. A file written by
 * putSDCardString under key k is read back by getSDCardString with the same k, and
 * putSettingString pairs with getSPString.
 */
package com.iflytek.xiot.client.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.lang.reflect.Method;

public class Utility {
    private static final String TAG = "Utility";

    public static void putSDCardString(Context context, String str, String text) {
        try {
            if (context == null) {
                XiotLog.e(TAG, "context is null");
                return;
            }
            //从系统环境变量中取出路径
            String defaultDirectory = Environment.getExternalStorageDirectory().toString()
                    + "/xiot";
            // The file is written only when FileManager.createNewFile returns true, so a failed
            // creation leaves nothing written. The path is rebuilt with File.separator to match
            // the directory and name passed to createNewFile.
            if (FileManager.createNewFile(defaultDirectory, str + ".txt")) {
                File strLocalFile = new File(defaultDirectory + File.separator + str
                        + ".txt");
                FileManager.writeFile(strLocalFile, text);
            }
        } catch (Exception e) {
            XiotLog.e(TAG, "putSDCardString error:" + e);
        }
    }

    public static void putSettingString(Context context, String str, String text) {
        try {
            if (context == null) {
                XiotLog.w(TAG, "putSPString | context is null");
                return;
            }
            // Writing Settings.System needs the write-settings permission. A refusal arrives as an
            // exception that is logged and swallowed, so the caller gets no sign that the value
            // was not stored.
            Settings.System.putString(context.getContentResolver(), str, text);
        } catch (Exception e) {
            XiotLog.e(TAG, "putSettingString error:" + e);
        }
    }

    public static String getSPString(Context context, String str) {
        String text;
        // There are three outcomes: the stored value; null when the key is absent or the read
        // throws; and an empty string when context is null.
        if (context != null) {
            try {
                text = Settings.System.getString(context.getContentResolver(), str);
            } catch (Exception e) {
                XiotLog.e(TAG, "getSPString | " + str + "not found");
                text = null;
                return text;
            }
        } else {
            XiotLog.w(TAG, "getSPString | context == null");
            text = "";
        }
        return text;
    }

    public static int getSPInt(Context context, String str) {
        int number;
        if (context != null) {
            try {
                // The default 0 is returned for an absent key, so 0 means either missing or a
                // stored zero. The branches below use -100 for a read failure and -1 for a null
                // context.
                number = Settings.System.getInt(context.getContentResolver(), str, 0);
            } catch (Exception e) {
                number = -100;
                XiotLog.e(TAG, "getSPInt | " + str + "not found");
            }
        } else {
            number = -1;
            XiotLog.w(TAG, "getSPInt | context == null");
        }
        return number;
    }

    public static String getUserSerial(Context context) {
        // A null context returns null without logging, unlike the branch where the user service is
        // missing.
        String string = null;
        if (context != null) {
            Object systemService = context.getSystemService(Context.USER_SERVICE);
            if (systemService != null) {
                try {
                    // UserManager.getSerialNumberForUser(Process.myUserHandle()) via reflection
                    Method method = Process.class.getMethod("myUserHandle", new Class[0]);
                    Object userHandle = method.invoke(Process.class, new Object[0]);
                    // The parameter type comes from the runtime class of the handle returned just
                    // above. Any reflective failure, such as a missing method, falls to the catch
                    // and yields null.
                    method = systemService.getClass().getMethod("getSerialNumberForUser", new Class[]{userHandle.getClass()});
                    Long longResult = ((Long) method.invoke(systemService,
                            new Object[]{userHandle}));
                    // The serial is rendered in decimal, so serial 10 becomes "10".
                    string = String.valueOf(longResult.longValue());
                    XiotLog.d(TAG, "getUserSerial | userSerial = " + string);
                } catch (Exception e) {
                    XiotLog.e(TAG, "", e);
                    string = null;
                }
            } else {
                string = null;
                XiotLog.e(TAG, "userManager not exsit !!!");
            }
        }
        return string;
    }

    public static String getSDCardString(Context context, String str) {

        String text;
        try {
            //从系统环境变量中取出路径
            String defaultDirectory = Environment.getExternalStorageDirectory().toString()
                    + "/xiot";
            // Reads <str>.txt under "/xiot" on external storage, e.g. str "id" reads
            // .../xiot/id.txt. Any Throwable gives null.
            File strLocalFile = new File(defaultDirectory, str + ".txt");
            text = FileManager.readFile(strLocalFile);
            XiotLog.d(TAG, "getSDCardString str " + str + " is: " + text);
        } catch (Throwable e) {
            XiotLog.e(TAG, "getSDCardString error");
            text = null;
        }
        return text;
    }

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        // A null or empty package name returns null before the context is used. An unknown package
        // is caught and also returns null.
        if (!StringUtil.isEmpty(packageName)) {
            PackageManager packageManager = context.getPackageManager();
            try {
                return packageManager.getPackageInfo(packageName, 0);
            } catch (Exception e) {
                XiotLog.e(TAG, "getPackageInfo | error", e);
            }
        }
        return null;
    }

    public static void launchApp(Context context, String packageName) {
        try {
            if (context == null || TextUtils.isEmpty(packageName)) {
                return;
            }
            // getLaunchIntentForPackage gives null for a package with no launcher entry. The
            // failure this causes on the next line is caught below and only logged.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            // NEW_TASK lets the activity start from a context that is not an activity, such as an
            // application or service context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            XiotLog.e(TAG, "launchApp error", e);
        }
    }

    public static String getMetaData(Context context, String packageName, String name) {
        if (context == null) {
            XiotLog.i(TAG, "getMetaData context == null");
            return null;
        }
        ApplicationInfo applicationInfo = null;
        try {
            PackageManager packageManager = context
                    .getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            XiotLog.e(TAG, "getMetaData | " + packageName + " GetMetaData Exception:\r\n", e);
        }
        // The result is null both when the package lookup failed and when the application declares
        // no meta-data.
        if ((applicationInfo == null) || applicationInfo.metaData == null) {
            return null;
        }
        // Bundle.getString returns null for an absent key or for a value that is not a string.
        return applicationInfo.metaData.getString(name);
    }



    public static void launchCustomAction(final Context context, String url) {
        try {
            if (context == null || TextUtils.isEmpty(url)) {
                return;
            }
            // Flags 0 parses the string in the intent: URI form, so the component, action and
            // extras can all come from the string.
            Intent intent = Intent.parseUri(url, 0);
            // The selector is dropped and both URI grant flags are stripped. This way the activity
            // resolved below is the one started, and the intent passes on no URI read or write
            // permission.
            intent.setSelector(null);
            intent.setFlags(intent.getFlags()
                    & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
            // A resolved activity that is not exported is refused. When nothing resolves,
            // startActivity throws and the catch logs the failure.
            if (resolveInfo != null && resolveInfo.activityInfo != null
                    && !resolveInfo.activityInfo.exported) {
                XiotLog.e(TAG, "launchCustom | activity not exported: "
                        + resolveInfo.activityInfo.name);
                return;
            }
            context.startActivity(intent);
        } catch (Exception e) {
            XiotLog.e(TAG, "launchCustom error", e);
        }
    }

    public static void openUrl(Context context, String url) {
        try {
            if (context == null || TextUtils.isEmpty(url)) {
                return;
            }
            // A VIEW intent with only data lets the system pick the handler for the URI scheme;
            // for example, an http address opens in a browser.
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            XiotLog.e(TAG, "launchApp error", e);
        }
    }
}

/*
 * Supports recognizer diagnostics by turning numeric init and recognition codes into Chinese
 * messages. It builds a support log from the package name, the MD5 of its signing certificate, the
 * app key and the last init result, writes that log to a text file under external storage, and
 * deletes file trees. getPkgSigKeyLog reads the shared static fields webLoginfo and code and gets
 * the signature through getPackageSignature and md5Hex. It saves the text through
 * writeEror_to_txt, which stamps it with get_nowDate.
 */
package com.pelrofen.vehicleinvoice;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.pelrofen.vehicleinvoice.task.OpeningPermitSdk;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Calendar;

public class CommonUtil {

    /**
     * Hashes only the first signing certificate. Returns null if the package lookup throws or the
     * package reports no signatures.
     */
    private static String getPackageSignature(Context context, String pkgName) {
        try {
            PackageInfo pis = context.getPackageManager().getPackageInfo(pkgName,
                    PackageManager.GET_SIGNATURES);
            if (pis.signatures.length != 0) {
                return md5Hex(pis.signatures[0].toByteArray());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private static String md5Hex(byte[] bytes) {

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");

            md.update(bytes);

            byte[] md5Bytes = md.digest();

            char HEX_DIGITS[] = {
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
            };

            StringBuilder sb = new StringBuilder();

            // Each byte gives two uppercase hex digits, high nibble first, so the 16-byte MD5
            // becomes 32 characters. The & 0x0f drops the sign bits that >> keeps: for byte -85
            // (0xAB), -85 >> 4 is -6 and -6 & 0x0f is 10, giving 'A'; then -85 & 0x0f is 11,
            // giving 'B'.
            for (byte b : md5Bytes) {
                sb.append(HEX_DIGITS[(b >> 4) & 0x0f]);

                sb.append(HEX_DIGITS[b & 0x0f]);
            }

            return sb.toString();

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Codes -1 to -3 and 101 to 103 share messages. Any unlisted code returns null, which
     * getPkgSigKeyLog then prints as "null".
     */
    public static String commentMsg(int code) {
        String msg = null;
        switch (code) {
            case -2:
                msg = "包名有误";
                break;
            case -3:
                msg = "超过时间限制";
                break;
            case -1:
                msg = "AppKEY错误";
                break;
            case 0:
                msg = "初始化成功";
                break;
            case 101:
                msg = "包名有误";
                break;
            case 102:
                msg = "AppKEY错误";
                break;
            case 103:
                msg = "超过时间限制";
                break;
            case 104:
                msg = "达到设备限制";
                break;
            case 201:
                msg = "签名有误";
                break;
            case 202:
                msg = "其他错误";
                break;
            case 203:
                msg = "服务器错误";
                break;
            case 204:
                msg = "网络错误";
                break;
            case 205:
                msg = "包名/签名错误";
        }
        return msg;
    }

    public static String commentMsgRecg(int code) {
        // Starts with the generic message, which any code without a case keeps. Placing the
        // default label among the cases does not change which case matches.
        String msg = "证件无法识别";
        switch (code) {
            case -101:
                msg = "图片不可识别";
                break;
            default:
                break;
            case -6:
                msg = "临时数据错误";
                break;
            case -5:
                msg = "在证件中没有文字内容";
                break;
            case -4:
                msg = "不可识别的证件";
                break;
            case -3:
                msg = "内存分配错误";
                break;
            case -2:
                msg = "队列内存错误";
                break;
            case -1:
                msg = "指针内存错误";
                break;
            case -102:
                msg = "图片无可识别文字";
                break;
            case -103:
                msg = "不支持此类卡片";
                break;
            case -104:
                msg = "其他错误";
        }

        return msg;
    }

    /**
     * Acts on a file or a listable directory. Directories are emptied before they are deleted.
     */
    public static void deleteAll(File file) {
        // list() returns null for a path that is not a directory or cannot be read, so such paths
        // are left alone unless they are plain files.
        if (file != null && (file.isFile() || file.list() != null)) {
            if (file.isFile() || file.list().length == 0) {
                file.delete();
            } else {
                File[] children = file.listFiles();
                int count = children.length;

                for(int i = 0; i < count; ++i) {
                    File file1 = children[i];
                    deleteAll(file1);
                    file1.delete();
                }

                // The directory is deleted last, once its children are gone. If a child could not
                // be deleted, the directory stays non-empty and delete returns false.
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    public static String webLoginfo = "";
    /**
     * -100 marks that no init result was stored; while it holds, getPkgSigKeyLog adds no init
     * lines.
     */
    public static int code = -100;
    public static final String DIR_LOG_RESULT;

    static {
        // Built once at class load; the trailing slash lets a file name be appended directly.
        DIR_LOG_RESULT = Environment.getExternalStorageDirectory() + "/ExampleLog/";

    }

    /**
     * cardKey must not be null, since its length is read, and the expiry line is added only for
     * keys of 26 or more characters. The text is written to the log file, with any IOException
     * ignored, and also returned.
     */
    public static String getPkgSigKeyLog(Context context, String cardKey) {
        StringBuffer buffer = new StringBuffer();
        String strPg = context.getPackageName();
        String strSig = getPackageSignature(context, strPg);

        buffer.append("请将下面日志发送给示例科技技术支持：");

        buffer.append(strPg != null ? "Pkg:" + strPg + "\n" : "");
        buffer.append(strSig != null ? "Sig:" + strSig + "\n" : "");
        buffer.append("Appkey:" + cardKey + "\n");

        if (cardKey.length() >= 26) {
            String sdate = OpeningPermitSdk.getExpireDate(cardKey);
            buffer.append("ExpireDate:" + sdate + "\n");
        }

        if (!TextUtils.isEmpty(webLoginfo)) {
            buffer.append("web response:" + webLoginfo + "\n");
        }

        if (code != -100) {
            buffer.append("init code:" + code + "\n");
            buffer.append("init msg:" + commentMsg(code) + "\n");
        }

        try {
            writeEror_to_txt(buffer.toString());
        } catch (IOException ioE) {

        }

        return buffer.toString();
    }

    public static String get_nowDate() {
        Calendar now = Calendar.getInstance();
        int yy = now.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the +1. Parts are not zero-padded, so month 3 day 5
        // ends in "-3-5".
        int mm = now.get(Calendar.MONTH) + 1;
        int dd = now.get(Calendar.DAY_OF_MONTH);
        String year = String.valueOf(yy);
        String month = String.valueOf(mm);
        String day = String.valueOf(dd);
        String date = year + "-" + month + "-" + day;
        return date;
    }

    /**
     * Overwrites the file each time (append is false), so it holds only the latest entry. An
     * IOException from writing is printed, but one from creating the file or closing the writer
     * reaches the caller.
     */
    public static void writeEror_to_txt(String strError) throws IOException {
        File tmpf = new File(DIR_LOG_RESULT);
        if (!tmpf.exists()) {
            tmpf.mkdirs();
        }

        File f = new File(DIR_LOG_RESULT + "ExampleLog.txt");
        if (!f.exists()) {
            f.createNewFile();
        }

        FileWriter wr = null;

        try {
            String strErr = "时间:" + get_nowDate() + "---error:" + strError + "";
            wr = new FileWriter(f, false);
            wr.write(strErr + "\r\n");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (wr != null) {
                wr.close();
            }

        }

    }
}

/*
 * Builds query strings from parameter maps and offers hashing and random-number helpers. The three
 * format methods follow the same steps. Each copies the map's entries, sorts them by key in
 * case-sensitive String order and skips entries with an empty key. It can then URL-encode each
 * value as UTF-8 and lowercase each key, and joins the pairs as key=value with '&'.
 * formatUrlGetMap returns the pairs as an ordered map, while the other two return the joined
 * string with the trailing '&' removed. Any exception inside a format method is logged and turned
 * into a null result.
 */
package com.sytenix.janussdk.watch;

import android.text.TextUtils;

import com.sytenix.janussdk.utils.LogUtils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HttpParameterUtils {
    public static final String BINDCLIENT = "wxid_exampleid0001";
    public static final String GROUP = "com.dzone.wx";
    /**
     * Returns the sorted, filtered and optionally encoded pairs in a LinkedHashMap, so iteration
     * follows sort order. With lowerCase, keys that differ only in case collapse into one entry
     * and the later one in sort order wins: "ID"=1 and "id"=2 sort as ID, id and yield {id=2}.
     */
    public static Map<String, String> formatUrlGetMap(Map<String, String> params,boolean isEncoder,boolean lowerCase) {
        try {
            List<Map.Entry<String, String>> infoIds = new ArrayList<Map.Entry<String, String>>(params.entrySet());
            // Sorting uses the original keys before any lowercasing, so uppercase keys come first.
            // Keys "Z" and "a" sort as Z, a, and with lowerCase they give "z=..&a=..", which is
            // not alphabetical.
            Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>() {
                @Override
                public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                    return (o1.getKey()).compareTo(o2.getKey());
                }
            });
            StringBuilder url = new StringBuilder();
            Map<String, String> formatted = new LinkedHashMap<String, String>();
            for (Map.Entry<String, String> item : infoIds) {
                if (TextUtils.isEmpty(item.getKey())) {
                    continue;
                }

                String key = item.getKey();
                String val = item.getValue();
                if(isEncoder) {
                    // URLEncoder uses form encoding, so a space becomes "+" and "a&b" becomes
                    // "a%26b". A null value throws here, and the catch turns that into a null
                    // result.
                    val = URLEncoder.encode(val, "utf-8");
                }
                if(!lowerCase) {
                    url.append(key + "=" + val);
                }else{
                    url.append(key.toLowerCase() + "=" + val);
                }
                url.append("&");
                // When isEncoder is set, the map keeps the encoded value, not the raw one.
                formatted.put(lowerCase ? key.toLowerCase() : key, val);

            }
            String strUrl = url.toString();
            if(!strUrl.isEmpty()){
                String urls = strUrl.substring(0,strUrl.length()-1);
            }
            return formatted;
        } catch (Exception e) {
            LogUtils.e("formatUrlGetMap 请求参数格式化异常: " + e.toString());
            return null;
        }
    }

    /**
     * 根据map中的key排序
     *
     * @param params
     * @param isEncoder 是否进行utf-8编码
     */
    public static String formatUrlMapGetLoginParameter(Map<String, String> params,boolean isEncoder,boolean lowerCase) {
        // Same steps as formatUrlGetMap, but returns the joined string. For example, {b=2, a="x
        // y"} with isEncoder set gives "a=x+y&b=2".
        try {
            List<Map.Entry<String, String>> infoIds = new ArrayList<Map.Entry<String, String>>(params.entrySet());
            Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>() {
                @Override
                public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                    return (o1.getKey()).compareTo(o2.getKey());
                }
            });
            StringBuilder url = new StringBuilder();
            for (Map.Entry<String, String> item : infoIds) {
                if (TextUtils.isEmpty(item.getKey())) {
                    continue;
                }

                String key = item.getKey();
                String val = item.getValue();
                if(isEncoder) {
                    val = URLEncoder.encode(val, "utf-8");
                }
                if(!lowerCase) {
                    url.append(key + "=" + val);
                }else{
                    url.append(key.toLowerCase() + "=" + val);
                }
                url.append("&");

            }
            String strUrl = url.toString();
            // Removes the one trailing '&'. A map with no usable keys yields "", not null.
            if(!strUrl.isEmpty()){
                strUrl = strUrl.substring(0,strUrl.length()-1);
            }
            return strUrl;
        } catch (Exception e) {
            LogUtils.e("formatUrlMapGetLoginParameter 请求参数格式化异常: " + e.toString());
            return null;
        }
    }

    /**
     * Produces the same string as formatUrlMapGetLoginParameter; the null-or-empty key test is
     * written out here instead of calling TextUtils.
     */
    public static String formatUrlMapGetParameter(Map<String, String> params,boolean isEncoder,boolean lowerCase) {
        try {
            List<Map.Entry<String, String>> infoIds = new ArrayList<Map.Entry<String, String>>(params.entrySet());

            Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>() {
                @Override
                public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                    return (o1.getKey()).compareTo(o2.getKey());
                }
            });

            StringBuilder url = new StringBuilder();
            for (Map.Entry<String, String> item : infoIds) {
                if (item.getKey() == null || item.getKey().equals("")) {
                    continue;
                }
                String key = item.getKey();
                String val = item.getValue();

                if(isEncoder) {
                    val = URLEncoder.encode(val, "utf-8");
                }
                if(!lowerCase) {
                    url.append(key + "=" + val);
                }else{
                    url.append(key.toLowerCase() + "=" + val);
                }
                url.append("&");
            }
            String strUrl = url.toString();
            if(!strUrl.isEmpty()){
                strUrl = strUrl.substring(0,strUrl.length()-1);
            }
            return strUrl;
        } catch (Exception e) {
            LogUtils.e("formatUrlMapGetParameter 请求参数格式化异常: " + e.toString());
            return null;
        }
    }

    /**
     * 生成6位随机数
     */
    public static String getRand() {
        // Math.random() is in [0,1), so the factor lies in [1,10) and the product in
        // [100000,1000000). Truncation therefore always gives six digits: 0.5 gives 5.5 * 100000 =
        // 550000.
        return String.valueOf((int) ((Math.random() * 9 + 1) * 100000));
    }

    /**
     * Turns each byte into two lowercase hex digits, so a SHA-256 digest of 32 bytes becomes 64
     * characters.
     */
    private static String byte2Hex(byte[] bytes){
        StringBuffer stringBuffer = new StringBuffer();
        String temp = null;
        for (int i=0;i<bytes.length;i++){
            // Bytes are signed, so the mask maps -1 to 255 ("ff") instead of "ffffffff". Values
            // below 16, such as 0x0a, give one digit and get a leading zero.
            temp = Integer.toHexString(bytes[i] & 0xFF);
            if (temp.length()==1){
                // 得到一位的进行补0操作
                stringBuffer.append("0");
            }
            stringBuffer.append(temp);
        }
        return stringBuffer.toString();


    }

    /**
     * Hashes the UTF-8 bytes of str. It returns "" only if the platform lacks SHA-256, since that
     * exception is caught here.
     */
    public static String getSHA256StrJava(String str){
        MessageDigest messageDigest;
        String encodestr = "";
        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(str.getBytes(StandardCharsets.UTF_8));
            encodestr = byte2Hex(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return encodestr;
    }
}

/*
 * Offers two static helpers: one maps SDK status codes to Chinese messages, and the other deletes
 * a file or a whole directory tree recursively.
 */
package com.pelrofen.dlcardscansdk;

import java.io.File;

public class CommonUtil {
	
	/**
	 * Covers the AppkeySDK constants plus the native engine's raw codes -1 to -3; any other code
	 * gives null.
	 */
	public static String commentMsg(int code) {
		String msg = null;
		switch (code) {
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
			break;
		case -1:
			msg = "AppKEY错误";
			break;
		case -2:
			msg = "包名有误";
			break;
		case -3:
			msg = "超过时间限制";
			break;
		default:
			break;
		}
		return msg;
	}
	
	public static void deleteAll(File file){
		// list() is null for a path that is not a readable directory, such as one that does not
		// exist, so such paths are left alone.
		if (file == null||(!file.isFile()&&file.list()==null)) {
			return;
		}
		if(file.isFile()||file.list().length==0){
			file.delete();
		}else{
			File[] files = file.listFiles();
			// Each child is cleared recursively and then deleted, so the directory is empty before
			// its own delete.
			for(int i=0;i<files.length;i++){
				deleteAll(files[i]);
				files[i].delete();
			}
			if(file.exists()){
				file.delete();
			}
		}
	}
}

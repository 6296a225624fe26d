/*
 * Turns one camera preview frame into a driving-licence result by calling the native recogniser
 * and copying each recognised line into a ResultData according to its line type. When a save
 * folder is given, it also writes the full frame and a trimmed card image as timestamped JPEGs and
 * records their paths. yuvToBitmap, processPreviewImage, saveBitmap and currentTimestamp are
 * inherited from SDK.
 */
package com.pelrofen.dlcardscansdk;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.pelrofen.nativelib.DLCardScan;

import java.io.File;

public class BaseSDK extends SDK {
	/**
	 * Returns null when the native call fails (except with -7), when the result is empty, or for
	 * any card type other than 3.
	 */
	protected ResultData recognize(byte[] data, int frameWidth,
			int frameHeight, String expSavedFolder) {
		DLCardScan.Result result = new DLCardScan.Result();
		final long recogTime = System.currentTimeMillis();
		int code = DLCardScan.RecognizeCardPreview(data, frameWidth, frameHeight,
				result);
		final long recogTime2 = System.currentTimeMillis();
		// Because && binds tighter than ||, an empty result is rejected even when code is
		// positive.
		if (code <= 0 && code != -7 || result.isEmpty()) {
			// 如果识别成功code>0，如果找到边缘但未对齐则code=-7
			return null;
		}
		ResultData resultData = new ResultData();
		// The time covers only the native call, in milliseconds, stored as a string.
		resultData.setRecgtimeString(String.valueOf(recogTime2 - recogTime));
		switch (result.getCardType()) {
		case 3: // 驾照
			final int lineNum = result.linesNum;
			for (int i = 0; i < lineNum; i++) {
				String lineText = result.lineText[i];
				// Line types not listed are ignored; a type seen twice keeps the later line.
				switch (result.lineType[i]) {
				case 0: // 证号
					resultData.setId(lineText);
					break;
				case 6: // 签发日期
					resultData.setIssuedate(lineText);
					break;
				case 1: // 姓名
					resultData.setName(lineText);
					break;
				case 5: // 地址
					resultData.setAddress(lineText);
					break;
				case 4: // 出生日期
					resultData.setBirthday(lineText);
					break;
				case 7:
					resultData.setValidity(lineText);
					break;
				case 8:
					resultData.setValidfor(lineText);
					break;
				case 17: // 准驾车型
					resultData.setDrivetype(lineText);
					break;
				case 2: // 性别
					resultData.setSex(lineText);
					break;
				case 46: // 国籍
					resultData.setNational(lineText);
					break;
				case 31:
					resultData.setValidfrom(lineText);
					break;
				}
			}

			Bitmap bmp = yuvToBitmap(data, frameWidth, frameHeight);
			if (bmp != null && !TextUtils.isEmpty(expSavedFolder)) {
				// The rotation angle is recorded only when the full frame is saved.
				resultData.setRotateAngle(result.rotateAngle);
				String name = currentTimestamp() + ".jpg";
				String path = new File(expSavedFolder, name).getAbsolutePath();
				saveBitmap(expSavedFolder, name, bmp);
				resultData.setOriImagePath(path);
				bmp.recycle();
			}

			// save trim Image
			Bitmap trimBmp = processPreviewImage(data, frameWidth, frameHeight,
					result);
			if (trimBmp != null && !TextUtils.isEmpty(expSavedFolder)) {
				String name = currentTimestamp() + ".jpg";
				String path = new File(expSavedFolder, name).getAbsolutePath();
				saveBitmap(expSavedFolder, name, trimBmp);
				resultData.setTrimImagePath(path);
				trimBmp.recycle();
			}
			break;
		default:
			return null;
		}

		return resultData;
	}
}

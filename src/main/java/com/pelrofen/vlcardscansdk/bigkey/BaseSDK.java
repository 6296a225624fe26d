/*
 * Runs the native preview recognizer on an NV21 frame and, only when it succeeds with a non-empty
 * result for card type 21 or 23, builds a ResultData from the recognized lines. Each line's text,
 * and for most types its position, is stored by line type. The full frame and a cropped copy are
 * then written as JPEG files under tmpPath using helpers inherited from SDK. Every other outcome
 * returns null.
 */
package com.pelrofen.vlcardscansdk.bigkey;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.pelrofen.nativelib.VLCardScan;
import com.pelrofen.vlcardscansdk.ResultData;

import java.io.File;

public class BaseSDK extends SDK {

	// recognize an nv21 preview frame and save the original and trimmed images as jpg
	protected ResultData recognize(byte[] nv21Data, int width, int height, String tmpPath) {
		long t;
		VLCardScan.Result result = new VLCardScan.Result();
		t = System.currentTimeMillis();
		// The native call fills result in place, and only its return code decides success; reg_t
		// times just this call in milliseconds.
		final int code = VLCardScan.RecognizeCardPreview(nv21Data, width, height, result);
		long reg_t = System.currentTimeMillis() - t;
		
		// -7 still carries a usable result
		if((code > 0 || code == -7) && !result.isEmpty()) {
			ResultData res = new ResultData();
			res.setRegTimeString(String.valueOf(reg_t));
			
			int cardType = result.getCardType();
			// Any other card type falls through to the final null even when recognition succeeded.
			if(cardType == 21 || cardType == 23) {
				int cardItem = result.linesNum;
				// lineText and lineType are read at the same index i, bounded by linesNum.
				for(int i = 0; i < cardItem; i++) {
					String text = result.lineText[i];
					// The position is looked up by the line's type rather than its index, and is
					// fetched even for the 15073xx cases that never store it.
					int[] pos = result.getItemOriginalPos(result.lineType[i]);
					
						Log.d("vlcard:", "key type=" + result.lineType[i] + ",value=" + text);
						
						// Types without a case are only logged; if a type appears twice, the later
						// line overwrites the earlier value.
						switch(result.lineType[i]) {
						case 1376256:
							res.setPlateNo(text);
							res.setPlateNoPos(pos);
							break;
						case 1376257:
							res.setType(text);
							res.setTypePos(pos);
							break;
						case 1376258:
							res.setOwner(text);
							res.setOwnerPos(pos);
							break;
						case 1376259:
							res.setUseCharacter(text);
							res.setUseCharacterPos(pos);
							break;
						case 1376260:
							res.setModel(text);
							res.setModelPos(pos);
							break;
						case 1376261:
							res.setVin(text);
							res.setVinPos(pos);
							break;
						case 1376262:
							res.setEngineNo(text);
							res.setEngineNoPos(pos);
							break;
						case 1376263:
							res.setRegisterDate(text);
							res.setRegisterDatePos(pos);
							break;
						case 1376264:
							res.setIssueDate(text);
							res.setIssueDatePos(pos);
							break;
						case 5:
							res.setAddress(text);
							res.setAddressPos(pos);
							break;
						case 1507328:
							res.setVice_plate_num(text);
							break;
						case 1507329:
							res.setVice_doc_id(text);
							break;
						case 1507330:
							res.setVice_seating_capacity(text);
							break;
						case 1507331:
							res.setVice_total_mass(text);
							break;
						case 1507332:
							res.setVice_kerb_mass(text);
							break;
						case 1507333:
							res.setVice_outing_dimension(text);
							break;
						case 1507334:
							res.setVice_ratified_load_capacity(text);
							break;
						case 1507335:
							res.setVice_note(text);
							break;
						case 1507336:
							res.setVice_check_record(text);
							break;
						case 1507337:
							res.setVice_barcode(text);
							break;
					}
				}
				
				//save image
				Bitmap bitmap = decodeBitmap(nv21Data, width, height);
				// With an empty tmpPath no file is written, and the rotate angle and original path
				// stay unset.
				if(bitmap != null && !TextUtils.isEmpty(tmpPath)) {
					res.setAngel(result.rotateAngle);
					String fileName = createFileName() + ".jpg";
					// The stored path is built from the same directory and name given to
					// saveBitmap, so it points at the written file.
					String path = new File(tmpPath, fileName).getAbsolutePath();
					saveBitmap(tmpPath, fileName, bitmap);
					res.setOriImagePath(path);
					bitmap.recycle();
				}
	
				// The crop is derived from the recognition result.
				Bitmap trimBmp = trimBitmap(nv21Data, width, height, result);
				if(trimBmp != null && !TextUtils.isEmpty(tmpPath)) {
					String fileName = createFileName() + ".jpg";
					String path = new File(tmpPath, fileName).getAbsolutePath();
					saveBitmap(tmpPath, fileName, trimBmp);
					res.setTrimImagePath(path);
					trimBmp.recycle();
				}
	
				return res;
				
			}
		}
		
		// Reached on a failing code other than -7, an empty result, or an unsupported card type.
		return null;
	}
}

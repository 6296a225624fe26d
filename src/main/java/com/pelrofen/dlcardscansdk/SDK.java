/*
 * Image and detection helpers layered over the native DLCardScan library. initCardScan must
 * succeed, returning 0, before detectBorder does any work; until then, or after release, detection
 * returns null. The static helpers turn camera preview bytes into bitmaps, either by JPEG
 * round-trip or through native processing, and save bitmaps as JPEG files with timestamp-style
 * names.
 */
package com.pelrofen.dlcardscansdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.text.TextUtils;

import com.pelrofen.nativelib.DLCardScan;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Calendar;

public abstract class SDK extends AppkeySDK {
	/**
	 * Set only by a 0 result from initCardScan and cleared by release; it gates every native
	 * detection call.
	 */
	protected boolean initialized = false;

	protected static Bitmap yuvToBitmap(byte[] data, int width, int height) {
		Bitmap bmp = null;
		try {
			// Format 17 is ImageFormat.NV21; the frame is compressed to a quality-70 JPEG and
			// decoded back, and the method returns null if this throws.
			YuvImage image = new YuvImage(data, 17, width, height, null);
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			image.compressToJpeg(new Rect(0, 0, width, height), 70, os);
			bmp = BitmapFactory.decodeByteArray(os.toByteArray(), 0, os.size());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bmp;
	}

	protected static Bitmap processPreviewImage(byte[] data, int width,
			int height, DLCardScan.Result result) {
		Bitmap bmp = null;
		try {
			// The native call fills result; a bitmap is built only when processedImage is
			// non-null.
			DLCardScan.ProcessImagePreview(data, width, height, result);
			if (result.processedImage != null) {
				bmp = Bitmap.createBitmap(result.newWidth, result.newHeight,
						Bitmap.Config.ARGB_8888);
				// copyPixelsFromBuffer needs newWidth*newHeight*4 bytes for ARGB_8888, for example
				// 20000 bytes at 100x50, or it throws and null is returned.
				bmp.copyPixelsFromBuffer(ByteBuffer
						.wrap(result.processedImage));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bmp;
	}

	protected static String currentTimestamp() {
		Calendar c = Calendar.getInstance();
		StringBuilder builder = new StringBuilder();
		builder.append(c.get(Calendar.YEAR)).append("-");
		// Calendar.MONTH is zero-based, hence +1; fields are not zero-padded, so minute 5 appears
		// as 5.
		builder.append(c.get(Calendar.MONTH) + 1).append("-");
		builder.append(c.get(Calendar.DAY_OF_MONTH)).append("-");
		builder.append(c.get(Calendar.HOUR_OF_DAY)).append("-");
		builder.append(c.get(Calendar.MINUTE)).append("-");
		builder.append(c.get(Calendar.SECOND)).append("-");
		builder.append(c.get(Calendar.MILLISECOND));
		return builder.toString();
	}

	protected static String saveBitmap(String directory, String fileName,
			Bitmap bitmap) {
		// Empty names or a null bitmap return null before anything touches disk.
		if (TextUtils.isEmpty(directory) || TextUtils.isEmpty(fileName)
				|| bitmap == null) {
			return null;
		}
		File file = new File(directory, fileName);
		// An existing file of the same name is deleted first, so the JPEG at quality 90 replaces
		// it.
		if (file.exists()) {
			file.delete();
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file.getAbsolutePath();
	}

	public int[] detectBorder(byte[] imgData, int imgWidth, int imgHeight, int l,
			int t, int r, int b) {
		// Returns null before init, or when DetectCard reports zero or less; otherwise returns the
		// 8-int array it filled.
		if (this.initialized) {
			int [] rect = new int[8];
			int res = DLCardScan.DetectCard(imgData, imgWidth, imgHeight, l, t, r, b, rect);
			if (res <= 0) {
				return null;
			}
			return rect;
		}
		return null;
	}

	public int initCardScan(Context context, String licenseKey) {
		if (licenseKey != null) {
			int result = super.initIDCardScan(context, licenseKey);
			if (result == 0) {
				this.initialized = true;
			}
			return result;
		}
		// A null key returns 102 without calling the parent initialization.
		return 102;
	}

	public void release() {
		// Frees native memory at most once; later calls do nothing until initCardScan succeeds
		// again.
		if (this.initialized) {
			DLCardScan.ReleaseMemory();
			this.initialized = false;
		}
	}
}

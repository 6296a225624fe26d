/*
 * Recognizes a vehicle invoice photo by decoding it downsampled in RGB_565, saving a JPEG copy
 * beside the original, and passing that copy's path to the native recognizer. The native return
 * code and typed text lines are then turned into either a filled CardInfo or a negative error code
 * for the listener. loadBitmap leaves its last sizes in static fields shared by all calls, and
 * startUpdateTask supplies the native teardown that releaseRecognizer runs.
 */
package com.pelrofen.vehicleinvoice;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.pelrofen.nativelib.VehicleInvoice;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class VehicleInvoiceSDK extends RecognizerBase {
    private static int originalWidth = 0;
    private static int originalHeight = 0;
    private static int sampleSize = 0;

    /**
     * Decodes twice: first bounds only, reading the size without pixels, then with a sample size.
     * hh is compared with the width of landscape images and ww with the height of portrait ones.
     * For example, 4000x3000 with hh 800 gives 4000/800 = 5, 3000x4000 with ww 1200 gives 3 after
     * truncation, and a square image keeps 1. Returns null if decoding fails or throws, including
     * out of memory.
     */
    public static Bitmap loadBitmap(String imgpath, float hh, float ww) {
        Bitmap bitmap = null;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imgpath, options);
            originalWidth = options.outWidth;
            originalHeight = options.outHeight;
            Log.e("inJustDecodeBounds", "originalWidth:" + originalWidth + ",originalHeight:" + originalHeight);
            sampleSize = 1;
            if(originalWidth > originalHeight && (float)originalWidth > hh) {
                sampleSize = (int)((float)originalWidth / hh);
            } else if(originalWidth < originalHeight && (float)originalHeight > ww) {
                sampleSize = (int)((float)originalHeight / ww);
            }

            // A negative hh or ww makes the quotient negative; this resets it to 1.
            if(sampleSize <= 0) {
                sampleSize = 1;
            }

            Log.d("decodeFile", "originalWidth:" + originalWidth + ",originalHeight:" + originalHeight + ",be:" + sampleSize);
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inJustDecodeBounds = false;
            options2.inPreferredConfig = android.graphics.Bitmap.Config.RGB_565;
            options2.inSampleSize = sampleSize;
            bitmap = BitmapFactory.decodeFile(imgpath, options2);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Replaces any file at imgpath with a quality-70 JPEG. Errors are only printed, so the caller
     * cannot tell whether the file was written, and bitmap must not be null.
     */
    public static void saveBitmap(String imgpath, Bitmap bitmap) {
        File photo = new File(imgpath);
        if(photo.exists()) {
            photo.delete();
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(photo);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
            out.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    final void startUpdateTask() {
        VehicleInvoice.destroy();
    }

    /**
     * Runs synchronously on the caller's thread and does nothing when the listener is null.
     * Otherwise it calls exactly one of onRecognizeError or onRecognizeSuccess, and never
     * onRecognizeStarted.
     */
    public void recognizeCard(String path, IRecogStatusListener recogStatus) {
        if (recogStatus != null) {

            CardInfo result = new CardInfo();
            VehicleInvoice.ResultCard card = new VehicleInvoice.ResultCard();
            long start = System.currentTimeMillis();
            // Passed as hh and ww: 800 caps landscape width, and 1200 caps portrait height.
            int tmpWidth = 800;
            int tmpHeight = 1200;
            // 从本地加载图片
            Bitmap bmpVinCard = loadBitmap(path, tmpWidth, tmpHeight);
            if (bmpVinCard == null) {
                recogStatus.onRecognizeError(ERROR_OTHER);
                return;
            }
            // Recognition reads a reduced copy, not the original file. The path is cut at the
            // last dot of its file name, so "/a/b.jpg" becomes "/a/buploadcard.jpg".
            int dot = path.lastIndexOf(".");
            // Without a dot after the last slash the whole path is kept, so "/a.d/b" becomes
            // "/a.d/buploadcard.jpg".
            String camocardpath = (dot > path.lastIndexOf("/") ? path.substring(0, dot) : path) + "uploadcard.jpg";
            saveBitmap(camocardpath, bmpVinCard);
            // The native call fills card and returns a code, and this method treats any negative
            // code as failure.
            int code = VehicleInvoice.recognizeCardJpg(camocardpath, card );
            System.out.println("recognizeCard ret=" + code);

            long end = System.currentTimeMillis();
            // Set even when recognition then fails, though result is not passed on in that case.
            result.setRecgtimeString(end - start + "");
            Log.e("XXXX", "XXXX recognize " + (System.currentTimeMillis() - start) + "ms");
            // Native -4 becomes ERROR_NOT_RECOGNIZABLE (-101), -5 becomes ERROR_NO_TEXT (-102),
            // and any other negative code becomes ERROR_OTHER (-104).
            if (code < 0) {
                switch (code) {
                    case -4:
                        code = ERROR_NOT_RECOGNIZABLE;
                        break;
                    case -5:
                        code = ERROR_NO_TEXT;
                        break;
                    default:
                        code = ERROR_OTHER;
                        break;
                }
            } else if (card.cardType != 0x18) {
                code = ERROR_UNSUPPORT_CARD;
            } else {
                // Only the first iLineNum items are read. Unlisted line types are skipped, and a
                // type seen twice keeps its last text.
                for (int i = 0; i < card.iLineNum; i++) {
                    // 识别结果的字段类型
                    int type = card.items[i].pLineType;
                    // 识别结果的字符串值，按需取出
                    String item = card.items[i].pLineText;
                    Log.e("XXXX", "XXXX type >>> " + type + ", item >>> " + item);
                    switch (type) {
                        case 0x00:
                            result.setId(item);
                            break;
                        case 0x06:
                            result.setIssueDate(item);
                            break;
                        case 0x38:
                            result.setBuyer(item);
                            break;
                        case 0x39:
                            result.setBuyerId(item);
                            break;
                        case 0x3A:
                            result.setCarModel(item);
                            break;
                        case 0x3B:
                            result.setOrigin(item);
                            break;
                        case 0x3C:
                            result.setCertId(item);
                            break;
                        case 0x3D:
                            result.setEngineId(item);
                            break;
                        case 0x3E:
                            result.setVin(item);
                            break;
                        case 0x3F:
                            result.setPrice(item);
                            break;
                        case 0x40:
                            result.setPriceDigits(item);
                            break;
                        case 0x5E:
                            result.setTelePhone(item);
                            break;
                        case 0x62:
                            result.setDealer(item);
                            break;
                        case 0x5f:
                            result.setInvoiceCode(item);
                            break;
                        case 0x68:
                            result.setInvoice_jida_daima(item);
                            break;
                        case 0x69:
                            result.setInvoice_jida_haoma(item);
                            break;
                        case 0x6a:
                            result.setInvoice_tax_rate(item);
                            break;
                        case 0x6b:
                            result.setInvoice_tax_amount(item);
                            break;
                        case 0x6c:
                            // 不含税开票金额
                            result.setPrice_without_tax(item);
                            break;
                    }
                }
            }

            // A negative code here is always one of the four error constants above. On success,
            // the native code itself is not passed to the listener.
            if (code < 0) {
                recogStatus.onRecognizeError(code);
                return;
            }
            recogStatus.onRecognizeSuccess(result);
        }
    }


}

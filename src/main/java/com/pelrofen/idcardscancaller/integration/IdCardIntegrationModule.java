/*
 * Exposes four promise-returning methods to React Native JavaScript. Two launch an SDK card-scan
 * activity, one opens the system camera to photograph a vehicle invoice, and one runs recognition
 * on that photo. Each launcher replaces the shared scanListener, starts an activity for result and
 * resolves the promise from that listener with a hand-built JSON string; the code calls only
 * resolve, never reject, so errors arrive as an errorMsg field or an empty object. Invoice work
 * needs an order of calls: startInoviceScan initialises the recogniser, captures card.jpg and
 * writes the thumbnail, and only then can startInoviceRecogonize read card.jpg and report the
 * thumbnail path.
 */
package com.pelrofen.idcardscancaller.integration;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.pelrofen.dlcardscansdk.ISCardScanActivity;
import com.pelrofen.dlcardscansdk.ResultData;
import com.pelrofen.vehicleinvoice.CardInfo;
import com.pelrofen.vehicleinvoice.CommonUtil;
import com.pelrofen.vehicleinvoice.IRecogStatusListener;
import com.pelrofen.vehicleinvoice.VehicleInvoiceSDK;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Each instance holds the SDK handle, the fixed file paths, the listener and the executor, all
 * reused across calls; the static scannerIsInit flag is shared by every instance.
 */
public class IdCardIntegrationModule extends ReactContextBaseJavaModule {

    /**
     * Request code for the system camera capture in startInoviceScan; that listener returns early
     * on results with any other code.
     */
    private static final int REQUEST_CAPTURE_PIC = 100;
    /**
     * 识别引擎控制句柄
     */
    private VehicleInvoiceSDK invoiceSDK = null;
    /**
     * Absolute path of the full-size invoice photo, set in the constructor to card.jpg under
     * INOVICE_PATH; the camera writes it, the result handler resizes it and the recogniser reads
     * and then deletes it.
     */
    private String INVOICE_PIC_FILE = null;
    private Uri uri;
    private File distFile = null;
    /**
     * Assigned only in the startInoviceScan result handler and read by every message built in
     * startInoviceRecogonize, so a capture must finish before recognition runs.
     */
    private File distFileThumbnail = null;
    /**
     * Points at ScanLog.txt in the thumbnail directory; a successful capture deletes that file and
     * a failure rewrites it.
     */
    private File idCardScanLog = null;
    /**
     * Evaluated once when the class loads, so every path below is fixed for the life of the
     * process.
     */
    private static final String DIR_STORAGE = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static final String INOVICE_PATH = DIR_STORAGE + "/vehicleinvoice/";
    private static final String INOVICE_PATH_THUMBNAIL = DIR_STORAGE + "/vehicleinvoice/thumbnail/";
    /**
     * Single-thread executor for recognition, created lazily and recreated if it has been shut
     * down; submitted jobs run one at a time in submission order.
     */
    private ExecutorService exec = null;

    /**
     * Listener of the most recent launch by any of the three launch methods; each launch detaches
     * the previous listener before installing its own, so this field tracks at most one
     * registration.
     */
    private ActivityEventListener scanListener = null; 

    private static final String APP_KEY = "YOUR_APP_KEY";

    /**
     * Creates the SDK handle and both storage directories, then fixes the photo path and its URI
     * and removes any card.jpg left by an earlier run.
     */
    public IdCardIntegrationModule(ReactApplicationContext reactContext) {
        super(reactContext);
        invoiceSDK = new VehicleInvoiceSDK();
        // 创建发票图片临时存放目录
        File invoicePic = new File(INOVICE_PATH);
        if (!(invoicePic.isFile() && invoicePic.exists() && invoicePic.isDirectory())) {
            // mkdirs also creates missing parent directories; its boolean result is not checked.
            invoicePic.mkdirs();
        }
        File invoicePicThumbnail = new File(INOVICE_PATH_THUMBNAIL);
        if (!(invoicePicThumbnail.isFile() && invoicePicThumbnail.exists() && invoicePicThumbnail.isDirectory())) {
            invoicePicThumbnail.mkdirs();
        }
        //该部分代码只执行一次
        if (INVOICE_PIC_FILE == null) {
            // The photo path, its File and its Uri are set together here and stay fixed
            // afterwards; later code only recreates File objects for this same path.
            INVOICE_PIC_FILE = INOVICE_PATH + "card.jpg";
            distFile = new File(INVOICE_PIC_FILE);
            uri = Uri.fromFile(distFile);
            CommonUtil.deleteAll(distFile);
        }
    }

    /**
     * Resizes the image at sourceUri to fit within maxWidth by maxHeight and writes it to
     * outputPath with the given name. format must match a Bitmap.CompressFormat constant name such
     * as "JPEG", otherwise valueOf throws IllegalArgumentException before any file is touched.
     */
    private void createInvoiceResizedImage(String sourceUri, int maxWidth, int maxHeight,
                                           String format,
                                           int quality, String outputPath, String fileName)
    throws IOException {
        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.valueOf(format);
        Uri sourceUriUri = Uri.parse(sourceUri);
        ImageResizer.createResizedImage(this.getReactApplicationContext(), sourceUriUri, maxWidth, maxHeight,
                compressFormat, quality, outputPath, fileName);
    }

    /**
     * Lets the first of several racing paths settle the promise. The recognition callback on the
     * executor thread and the timeout or error handlers on the calling thread may both try to
     * resolve; compareAndSet lets only the first through and turns later calls into no-ops.
     */
    private static void resolveOnce(AtomicBoolean settled, Promise promise, String value) {
        if (settled.compareAndSet(false, true)) {
            promise.resolve(value);
        }
    }
    
    @Override
    public String getName() {
        // Name under which JavaScript finds this module in NativeModules.
        return "IdCardIntegrationModule";
    }

    @ReactMethod
    public void startDLCardScan(Promise promise) {
        final Activity scanActivity = getCurrentActivity();
        ReactApplicationContext reactApplicationContext = getReactApplicationContext();

        //每次调用时移除上一次的监听器
        if (scanListener != null) {
            reactApplicationContext.removeActivityEventListener(scanListener);
        }
        
        scanListener = new ActivityEventListener() {
            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
                // The listener removes itself before checking anything, so the first activity
                // result of any request code ends this scan; an unrelated result resolves "{}".
                getReactApplicationContext().removeActivityEventListener(this);
                // A matching request code with a null intent falls to the final else and resolves
                // "{}".
                if (requestCode == REQ_CODE_CAPTURE && intent != null) {
                    ResultData idCard = (ResultData) intent.getSerializableExtra("EXTRA_KEY_RESULT");
                    if (idCard != null) {
                        try {
                            String name = idCard.getName();
                            String sex = idCard.getSex();
                            String national = idCard.getNational(); 
                            String birthday = idCard.getBirthday();
                            String address = idCard.getAddress();
                            String id = idCard.getId();
                            String issuedate = idCard.getIssuedate();
                            String drivetype = idCard.getDrivetype();
                            String validfrom = idCard.getValidfrom();
                            String validfor = idCard.getValidfor();
                            String validity = idCard.getValidity();
                            // Values are joined into the JSON text as they are: a null field
                            // becomes the word null inside quotes, e.g. a missing validity yields
                            // "validity":"null".
                            String jsonStr = "{\"name\":\"" + name + "\",\"sex\":\"" + sex
                                + "\",\"national\":\"" + national + "\",\"birthday\":\"" + birthday
                                + "\",\"address\":\"" + address + "\",\"id\":\"" + id
                                + "\",\"issuedate\":\"" + issuedate + "\",\"drivetype\":\"" + drivetype
                                + "\",\"validfrom\":\"" + validfrom + "\",\"validfor\":\"" + validfor
                                + "\",\"validity\":\"" + validity + "\"}";
                            promise.resolve(jsonStr);
                        } catch (Exception e) {
                            // Any exception thrown by the getters still settles the promise, with
                            // an empty object instead of partial data.
                            promise.resolve("{}");
                        }
                    } else {
                        // A cancelled or refused scan returns an intent without a result.
                        promise.resolve("{}");
                    }
                } else {
                    promise.resolve("{}");
                }
            }

            @Override
            public void onNewIntent(Intent intent) {
            }
        };

        Intent cameraIntent = new Intent(scanActivity,
                                         ISCardScanActivity.class);
        // Options read by the SDK scan activity: image folder, the two frame colours, the app key
        // and the on-screen prompt text.
        cameraIntent.putExtra("EXTRA_KEY_IMAGE_FOLDER",
                              "/sdcard/idcardscan/");
        cameraIntent.putExtra("EXTRA_KEY_COLOR_MATCH",
                              0xffff0000);
        cameraIntent.putExtra("EXTRA_KEY_COLOR_NORMAL",
                              0xff00ff00);
        cameraIntent.putExtra("EXTRA_KEY_APP_KEY", APP_KEY);
        cameraIntent.putExtra("EXTRA_KEY_TIPS", "请将驾驶证放在框内识别");
        
        // startActivityForResult returns at once and the result comes back later through the
        // activity, so the listener is still registered in time even though it is added after the
        // launch.
        scanActivity.startActivityForResult(cameraIntent, REQ_CODE_CAPTURE);
        reactApplicationContext.addActivityEventListener(scanListener);
    }
    
    @ReactMethod
    public void startIdCardScan(Promise promise) {
        final Activity scanActivity = getCurrentActivity();
        ReactApplicationContext reactApplicationContext = getReactApplicationContext();

        //每次调用时移除上一次的监听器
        if (scanListener != null) {
            reactApplicationContext.removeActivityEventListener(scanListener);
        }
        
        scanListener = new ActivityEventListener() {
            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
                getReactApplicationContext().removeActivityEventListener(this);
                if (requestCode == REQ_CODE_CAPTURE && intent != null) {
                    // This ResultData comes from the ID-card SDK package, a different type from
                    // the licence ResultData imported at the top.
                    com.pelrofen.idcardscan.sdk.ResultData idCard =
                        (com.pelrofen.idcardscan.sdk.ResultData) intent.getSerializableExtra("EXTRA_KEY_RESULT");
                    if (idCard != null) {
                        try {
                            String name = idCard.getName();
                            String sex = idCard.getSex();
                            String national = idCard.getNational(); 
                            String birthday = idCard.getBirthday();
                            String address = idCard.getAddress();
                            String id = idCard.getId();
                            // Null values appear as null inside quotes here too, because no field
                            // is defaulted.
                            String jsonStr = "{\"name\":\"" + name + "\",\"sex\":\"" + sex
                                + "\",\"national\":\"" + national + "\",\"birthday\":\"" + birthday
                                + "\",\"address\":\"" + address + "\",\"id\":\"" + id + "\"}";
                            promise.resolve(jsonStr);
                        } catch (Exception e) {
                            promise.resolve("{}");
                        }
                    } else {
                        // A cancelled or refused scan returns an intent without a result.
                        promise.resolve("{}");
                    }
                } else {
                    promise.resolve("{}");
                }
            }

            @Override
            public void onNewIntent(Intent intent) {
            }
        };

        Intent cameraIntent = new Intent(scanActivity,
                                         com.pelrofen.idcardscan.sdk.ISCardScanActivity.class);
        cameraIntent.putExtra("EXTRA_KEY_IMAGE_FOLDER",
                              "/sdcard/idcardscan/");
        cameraIntent.putExtra("EXTRA_KEY_COLOR_MATCH",
                              0xffff0000);
        cameraIntent.putExtra("EXTRA_KEY_COLOR_NORMAL",
                              0xff00ff00);
        cameraIntent.putExtra("EXTRA_KEY_APP_KEY", APP_KEY);
        cameraIntent.putExtra("EXTRA_KEY_TIPS", "请将身份证放在框内识别");
        cameraIntent.putExtra("EXTRA_KEY_SHOW_CLOSE", true);
        
        scanActivity.startActivityForResult(cameraIntent, REQ_CODE_CAPTURE);
        reactApplicationContext.addActivityEventListener(scanListener);
    }

    /**
     * Shared by both card scans; it differs from REQUEST_CAPTURE_PIC, so the invoice camera
     * listener ignores card-scan results.
     */
    private static final int REQ_CODE_CAPTURE = 3865;
    
    @ReactMethod
    public void startInoviceRecogonize(Promise promise) {
        // One flag per call, shared by the SDK callbacks and the timeout and error handlers below,
        // so whichever reaches resolveOnce first wins.
        final AtomicBoolean settled = new AtomicBoolean(false);
        try {
            // call() returns "" as soon as recognizeCard returns; the recognition result reaches
            // the promise only through the listener callbacks, never through the Future's value.
            Callable<String> scanAlgorithm = new Callable<String>() {
                
                @Override
                public String call() throws Exception {

                    /**
                     * 调用识别接口，参数一为需要识别的图片路径，参数二为回调函数
                     */
                    invoiceSDK.recognizeCard(INVOICE_PIC_FILE, new IRecogStatusListener() {
                        
                        @Override
                        public void onRecognizeStarted() {
                            //开始识别的回调
                        }
                        
                        /**
                         * 识别成功的回调
                         */
                        @Override
                        public void onRecognizeSuccess(CardInfo info) {
                            //识别完成之后，自动删除本地照片文件
                            distFile = new File(INVOICE_PIC_FILE);
                            if (distFile.exists()) {
                                distFile.delete();
                            }

                            // Recognition completed without data: reported as an errorMsg, still
                            // with the thumbnail path so the caller can show the photo.
                            if (info == null) {
                                //识别流程正常,但没有相应数据
                                resolveOnce(settled, promise, "{\"errorMsg\":\"识别流程正常,没有相关数据.\","
                                                + "\"InvoiceImageURL\":\"" + distFileThumbnail.getAbsolutePath()
                                                + "\"}");
                                return;
                            } else {
                                // 识别成功，结果存储到CardInfo
                                String buyer = info.getBuyer() != null ? info.getBuyer() : "";
                                String buyerid = info.getBuyerId() != null ? info.getBuyerId() : "";
                                String carmodel = info.getCarModel() != null ? info.getCarModel() : "";
                                String origin = info.getOrigin() != null ? info.getOrigin() : "";
                                String certid = info.getCertId() != null ? info.getCertId() : "";
                                String engineid = info.getEngineId() != null ? info.getEngineId() : "";
                                String vin = info.getVin() != null ? info.getVin() : "";
                                String price = info.getPrice() != null ? info.getPrice() : "";
                                String pricedigits = info.getPriceDigits()!= null ? info.getPriceDigits() : "";
                                String telephone = info.getTelePhone() != null ? info.getTelePhone() : "";
                                String issuedate = info.getIssueDate() != null ? info.getIssueDate() : "";
                                String invoicecode = info.getInvoiceCode() != null ? info.getInvoiceCode() : "";
                                String id = info.getId() != null ? info.getId() : "";
                                String dealer = info.getDealer() != null ? info.getDealer() : "";
                                String pricenotax = info.getPrice_without_tax() != null
                                    ? info.getPrice_without_tax()
                                    : "";
                                
                                // The thumbnail path is appended to the invoice fields so the
                                // caller gets the recognised data and the image together.
                                resolveOnce(settled, promise, "{\"buyer\":\"" + buyer + "\",\"buyerid\":\"" + buyerid
                                                + "\",\"carmodel\":\"" + carmodel + "\",\"origin\":\"" + origin
                                                + "\",\"certid\":\"" + certid + "\",\"engineid\":\"" + engineid
                                                + "\",\"vin\":\"" + vin
                                                + "\",\"price\":\"" + price + "\",\"pricedigits\":\"" + pricedigits
                                                + "\",\"telephone\":\"" + telephone + "\",\"issuedate\":\"" + issuedate
                                                + "\",\"invoicecode\":\"" + invoicecode + "\",\"id\":\"" + id
                                                + "\",\"dealer\":\"" + dealer + "\",\"pricenotax\":\"" + pricenotax
                                                + "\",\"InvoiceImageURL\":\""
                                                + distFileThumbnail.getAbsolutePath() + "\"}");
                            }
                        }
                        
                        /**
                         * 识别失败的回调
                         */
                        @Override
                        public void onRecognizeError(int errorCode) {  
                            //识别完成之后，自动删除本地照片文件
                            distFile = new File(INVOICE_PIC_FILE);
                            if (distFile.exists()) {
                                distFile.delete();
                            }
                            // Error codes -101 to -103 share one message, -104 has its own, and
                            // every other code, including unknown ones, uses the default message;
                            // each message carries the thumbnail path.
                            switch (errorCode) {
                                case -101:
                                    resolveOnce(settled, promise, "{\"errorMsg\":\"图片无法识别，请确保拍摄清晰准确\","
                                                    + "\"InvoiceImageURL\":\""
                                                    + distFileThumbnail.getAbsolutePath()
                                                    + "\"}");
                                    break;
                                case -102:
                                    resolveOnce(settled, promise, "{\"errorMsg\":\"图片无法识别，请确保拍摄清晰准确\","
                                                    + "\"InvoiceImageURL\":\""
                                                    + distFileThumbnail.getAbsolutePath()
                                                    + "\"}");
                                    break;
                                case -103:
                                    resolveOnce(settled, promise, "{\"errorMsg\":\"图片无法识别，请确保拍摄清晰准确\","
                                                    + "\"InvoiceImageURL\":\""
                                                    + distFileThumbnail.getAbsolutePath()
                                                    + "\"}");
                                    break;
                                case -104:
                                    resolveOnce(settled, promise, "{\"errorMsg\":\"出现未知错误，请重新尝试\","
                                                    + "\"InvoiceImageURL\":\""
                                                    + distFileThumbnail.getAbsolutePath()
                                                    + "\"}");
                                    break;
                                default:
                                    resolveOnce(settled, promise, "{\"errorMsg\":\"无法处理图片，请重新尝试\","
                                                    + "\"InvoiceImageURL\":\""
                                                    + distFileThumbnail.getAbsolutePath()
                                                    + "\"}");
                            }
                        }
                    });
                    return "";
                }
            };
            
            // Reuses a live executor and replaces a null or shut-down one, so consecutive calls
            // queue on one worker thread.
            if (exec != null) {
                if (exec.isShutdown()) {
                    exec = Executors.newSingleThreadExecutor();
                }
            } else {
                exec = Executors.newSingleThreadExecutor();
            }
            Future<String> task = exec.submit(scanAlgorithm);

            try {
                // Bounds the wait on call(), that is on recognizeCard returning, to eight seconds.
                task.get(8, TimeUnit.SECONDS);
            } catch (TimeoutException ex) {
                // Example: if recognizeCard has not returned after 8 s, this resolves the
                // unreadable-image message, cancel(true) interrupts the worker, and the rethrow
                // reaches the outer catch, whose own resolve is then a no-op because settled is
                // already true.
                resolveOnce(settled, promise, "{\"errorMsg\":\"图片无法识别，请确保拍摄清晰准确！\","
                                + "\"InvoiceImageURL\":\""
                                + distFileThumbnail.getAbsolutePath()
                                + "\"}");
                task.cancel(true);
                throw ex;
            } catch (Exception e) {
                // Other failures from get, such as ExecutionException from call() or interruption,
                // resolve the generic error and follow the same cancel-and-rethrow path.
                resolveOnce(settled, promise, "{\"errorMsg\":\"出现未知错误，请重新尝试\","
                                + "\"InvoiceImageURL\":\""
                                + distFileThumbnail.getAbsolutePath()
                                + "\"}");
                task.cancel(true);
                throw e;
            }
        } catch (Exception e) {
            // Settles the promise only when nothing else has, e.g. if submit itself threw; this
            // message has an empty image URL.
            resolveOnce(settled, promise, "{\"errorMsg\":\"出现未知错误，请重新尝试\",\"InvoiceImageURL\":\"\"}");
            try {
                // FileWriter without the append flag truncates, so ScanLog.txt holds only the most
                // recent error's message and toString.
                idCardScanLog = new File(INOVICE_PATH_THUMBNAIL + "ScanLog.txt");
                if (!idCardScanLog.exists()) {
                    idCardScanLog.createNewFile();
                }
                BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(idCardScanLog));
                bufferedWriter.write(e.getMessage() + "\r\n");
                bufferedWriter.write(e.toString());
                bufferedWriter.flush();
                bufferedWriter.close();
            } catch (Exception error) {

            }
        }
    }

    /**
     * Static, so a successful initialisation is shared by every instance; it is set only when
     * initRecognizer returns 0.
     */
    private static boolean scannerIsInit = false;
        
    @ReactMethod
    public void startInoviceScan(Promise promise) {
        final Activity scanActivity = getCurrentActivity();
        ReactApplicationContext reactApplicationContext = getReactApplicationContext();

        int existWriteExternalStoragePermission = reactApplicationContext.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int existCameraPermission = reactApplicationContext.checkCallingOrSelfPermission(Manifest.permission.CAMERA);

        // Each branch requests just the missing permissions and returns without opening the
        // camera.
        if (existWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED && existCameraPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                scanActivity,
                new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA },
                0
            );
            return;
        } else if (existWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                scanActivity,
                new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                0
            );
            return;
        } else if (existCameraPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                scanActivity,
                new String[]{ Manifest.permission.CAMERA },
                0
            );
            return;
        }

        if (!scannerIsInit) {
            // Initialisation runs in the background while the camera opens straight away; the
            // result handler later checks scannerIsInit, so the capture only counts if
            // initialisation has succeeded by the time the photo returns.
            new AsyncTask<Void, Void, Integer>() {
                @Override
                protected Integer doInBackground(Void... arg0) {
                    int authResult = invoiceSDK.initRecognizer(
                        (Application) getReactApplicationContext().getApplicationContext(),
                        R.raw.vi_classifier,
                        APP_KEY);
                    if (authResult == 0){
                        scannerIsInit = true;
                    }
                    return authResult;
                }
            }.execute();
        }

        //每次调用时移除上一次的监听器
        if (scanListener != null) {
            reactApplicationContext.removeActivityEventListener(scanListener);
        }
        
        scanListener = new ActivityEventListener() {
            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
                // intent 当前版本，无用参数，请忽略
                if (requestCode != REQUEST_CAPTURE_PIC) {
                    return;
                }
                getReactApplicationContext().removeActivityEventListener(this);
                // A cancelled or failed capture resolves with status aborted and an empty image
                // URL.
                if (resultCode != Activity.RESULT_OK) {
                    promise.resolve("{\"invoicePicStatus\":\"aborted\","
                                    + "\"InvoiceImageURL\":\"\"}");
                    return;
                }
                if (scannerIsInit) {
                    try {
                        distFile = new File(INVOICE_PIC_FILE);
                        // The old thumbnail is deleted first so the path reported below always
                        // refers to a file written by this capture.
                        distFileThumbnail = new File(INOVICE_PATH_THUMBNAIL + "card.JPEG");

                        if (distFileThumbnail.exists()) {
                            distFileThumbnail.delete();
                        }
                        
                        // Fits the photo within 800 by 800 as JPEG at quality 90 into the
                        // thumbnail directory with base name card; the code expects the result at
                        // card.JPEG, the path reported to the caller.
                        createInvoiceResizedImage(INVOICE_PIC_FILE, 800, 800, "JPEG", 90,
                                                  INOVICE_PATH_THUMBNAIL, "card");
                        idCardScanLog = new File(INOVICE_PATH_THUMBNAIL + "ScanLog.txt");
                        // A successful capture clears the previous error log.
                        if (idCardScanLog.exists()) {
                            idCardScanLog.delete();
                        }

                        promise.resolve("{\"invoicePicStatus\":\"ok\","
                                        + "\"InvoiceImageURL\":\""
                                        + distFileThumbnail.getAbsolutePath()
                                        + "\"}");
                    } catch (Exception e) {
                        try {
                            // The promise is resolved before the log is written, so a failure
                            // while logging cannot leave it unsettled.
                            promise.resolve("{\"invoicePicStatus\":\"aborted\","
                                            + "\"InvoiceImageURL\":\"\"}");
                            idCardScanLog = new File(INOVICE_PATH_THUMBNAIL + "ScanLog.txt");
                            idCardScanLog.createNewFile();
                            BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(idCardScanLog));
                            bufferedWriter.write(e.getMessage() + "\r\n");
                            bufferedWriter.write(e.toString());
                            bufferedWriter.flush();
                            bufferedWriter.close();
                        } catch (Exception error) {

                        }
                    }
                } else {
                    // Without a successful initialisation the captured photo is discarded and the
                    // caller gets an authorisation error instead of a status.
                    distFile = new File(INVOICE_PIC_FILE);
                    if (distFile.exists()) {
                        distFile.delete();
                    }
                    promise.resolve("{\"errorMsg\":\"扫描授权失败， 请联系开发团队更换\"}");
                }
            }

            @Override
            public void onNewIntent(Intent intent) {

            }
        };
        
        // The system camera writes the full-size photo to uri, which is card.jpg, the path
        // recognition later reads.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        scanActivity.startActivityForResult(cameraIntent, REQUEST_CAPTURE_PIC);
        reactApplicationContext.addActivityEventListener(scanListener);
    }
    
}

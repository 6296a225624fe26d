/*
 * Initializes the inherited scanner at most once per process. The static ready flag and stored
 * code are shared by all instances, so after a success later calls return the saved code without
 * initializing again. releaseRecognizer calls the subclass hook startUpdateTask, then clears the
 * flag so the next initRecognizer runs a fresh init.
 */
package com.pelrofen.vehicleinvoice;

import android.app.Application;

import com.pelrofen.vehicleinvoice.task.OpeningPermitSdk;

/**
 *
 * 带证识别的基类，定义错误码和认证结果
 *
 */
public abstract class RecognizerBase extends OpeningPermitSdk {
    public static final int ERROR_NOT_RECOGNIZABLE = -101;	// 图片不可识别
    public static final int ERROR_NO_TEXT = -102;			// 在证件中没有文字内容
    public static final int ERROR_UNSUPPORT_CARD = -103;    // 不支持此类卡片
    public static final int ERROR_OTHER = -104;				// 其他错误
    public static final int AUTH_SUCCESS = 0;				// 验证通过

    private static boolean recognizerReady = false;
    private static int initCode = 0;

    /**
     * 初始化识别
     *
     * @param context	应用程序上下文
     * @param type		证件类型
     * @param appKey	appKey
     * @return			102 appKey为空；AUTH_SUCCESS 验证通过
     */
    public int initRecognizer(Application context, int type, String appKey) {
        if (!recognizerReady) {
            if (appKey == null) {
                return 102;
            }
            // A failure code is kept and returned but leaves the flag false, so the next call
            // tries again. A null key returns 102 without changing the stored code.
            initCode = super.initIDCardScan(context, type, appKey);
            if (initCode == AUTH_SUCCESS) {
                recognizerReady = true;
            }
        }

        return initCode;
    }

    /**
     * 释放识别实例占用的资源，之后recognizer不可用
     */
    public void releaseRecognizer() {
        startUpdateTask();
        recognizerReady = false;
    }

    abstract void startUpdateTask();

}

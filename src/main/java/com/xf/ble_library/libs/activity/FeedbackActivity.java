/*
 * Shows a feedback form and uploads the app's log folder when the user ticks a consent checkbox.
 * The checkbox drives the upload button's look and clickability through setStatus. A tap on the
 * button checks the phone field, logs both fields and, if the box is ticked, calls uploadLog.
 * uploadLog zips the log folder on a worker thread and uploads the zip with OssUtils. Loading
 * dialogs and toasts report each stage.
 */
package com.xf.ble_library.libs.activity;

import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.xf.ble_library.R;
import com.xf.ble_library.libs.base.BaseMvpActivity;
import com.xf.ble_library.libs.contract.FeedbackContract;
import com.xf.ble_library.libs.interfaceView.UpLoadLogListener;
import com.xf.ble_library.libs.interfaceView.ZipFolderListener;
import com.xf.ble_library.libs.oss.OssUtils;
import com.xf.ble_library.libs.presenter.FeedbackPresenter;
import com.xf.ble_library.libs.utils.FileUtils;
import com.xf.ble_library.libs.utils.LogUtil;
import com.xf.ble_library.libs.utils.ThreadUtils;
import com.xf.ble_library.libs.utils.UIUtils;

import java.io.File;

/**
 * Acts as the view side of FeedbackContract. Errors the presenter reports through getErr are shown
 * as toasts.
 */
public class FeedbackActivity extends BaseMvpActivity<FeedbackPresenter> implements FeedbackContract.View {


    private static final String TAG = FeedbackActivity.class.getSimpleName();
    private Button btnUpload;
    private EditText etFeedback;

    private EditText etNumber;
    private TextView tvText;
    private CheckBox checkbox;
    private TextView tv_checkbox;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initView() {
        btnUpload = (Button) findViewById(R.id.bt_upload);
        etFeedback = (EditText) findViewById(R.id.et_feedback);
        etNumber = (EditText) findViewById(R.id.et_number);
        tvText = (TextView) findViewById(R.id.tv_text);
        checkbox = (CheckBox) findViewById(R.id.checkbox);
        tv_checkbox = (TextView) findViewById(R.id.tv_checkbox);
        // Tapping the label flips the checkbox in code. setChecked does not fire the checkbox's
        // click listener, so setStatus has to be called here as well.
        tv_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkbox.setChecked(!checkbox.isChecked());
                setStatus();
            }
        });
        checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStatus();
            }
        });
        // These length caps match the button's check. The number field holds at most 11
        // characters, the exact length a non-empty number must have.
        etFeedback.setFilters(new InputFilter[]{new InputFilter.LengthFilter(300)});
        etNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty number is allowed. Otherwise the trimmed text must be exactly 11
                // characters. For example, "1380013" (7 characters) shows the toast and stops. "
                // 1234567890" fits the 11-character filter but trims to 10, so it is rejected too.
                if (!TextUtils.isEmpty(etNumber.getText().toString().trim()) && etNumber.getText().toString().trim().length() != 11) {
                    UIUtils.showToast("手机号码格式不正确！");
                    return;
                }
                LogUtil.e(TAG, "telephone===" + etNumber.getText().toString());
                LogUtil.e(TAG, "content===" + etFeedback.getText().toString());
                // The tick is checked again here, so no upload starts unless consent is given,
                // whatever the button's clickable state.
                if (checkbox.isChecked()) {
                    uploadLog();
                }
            }
        });
    }

    /**
     * Keeps the upload button's background and clickability in step with the checkbox. The
     * handlers call it after every change, and initData calls it once so the first state matches
     * the box.
     */
    private void setStatus() {
        if (!checkbox.isChecked()) {
            btnUpload.setBackgroundResource(R.drawable.shape_login_bt_un);
            btnUpload.setClickable(false);
        } else {
            btnUpload.setBackgroundResource(R.drawable.shape_login_bt);
            btnUpload.setClickable(true);
        }
    }

    @Override
    protected void initData() {
        setStatus();
    }

    /**
     * Callbacks from the zip and upload run off the main thread, and toasts must be shown on the
     * UI thread, so the message is posted there.
     */
    private void runUiToast(String msg){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UIUtils.showToast(msg);
            }
        });
    }

    /**
     * The upload runs in two stages, and the loading dialog is retitled between them. The zip
     * produced in the first stage is the file uploaded in the second.
     */
    private void uploadLog() {
        showLoadingDialog("日志文件整理中...");
        ThreadUtils.getInstance().doOnThread(new ThreadUtils.ThreadTask() {
            @Override
            public void doOnThread() {
                // Zipping runs on a ThreadUtils worker. LogUtil.dirPath is the folder being zipped
                // and LogUtil.appLogPath the destination, and the listener receives the resulting
                // zip file.
                FileUtils.getInstance().ZipFolder(LogUtil.dirPath, LogUtil.appLogPath, new ZipFolderListener() {
                    @Override
                    public void err(String message) {
                        FeedbackActivity.this.dissMissDialog();
                        runUiToast("压缩异常："+message);
                    }

                    @Override
                    public void success(File file) {
                        // If the screen is already finishing, for example after the user pressed
                        // back during zipping, the upload is skipped and the loading dialog is
                        // left untouched.
                        if(!FeedbackActivity.this.isFinishing()){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showLoadingDialog("日志文件上传中...");
                                }
                            });
                            OssUtils.getInstance().uploadLogFile(file, new UpLoadLogListener() {
                                @Override
                                public void err(String message) {
                                    FeedbackActivity.this.dissMissDialog();
                                    runUiToast("提交日志异常:"+message);
                                }

                                @Override
                                public void success() {
                                    // On success the screen closes, a toast confirms, and the zip
                                    // is deleted. On the error path the zip file is left on disk.
                                    finish();
                                    runUiToast("提交日志成功！");
                                    file.delete();
                                }
                            });
                        }
                    }
                });
            }
        });

    }

    @Override
    protected FeedbackPresenter createPresenter() {
        return new FeedbackPresenter();
    }

    @Override
    public void addSuggestionSuccess() {

    }

    @Override
    public void getErr(String msg) {
        UIUtils.showToast(msg);
    }
}

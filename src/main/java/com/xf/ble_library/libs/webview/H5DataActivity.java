/*
 * Shows a server-hosted analysis page for one recording inside a WebView. initView binds the title
 * and WebView, wires the back button and turns on JavaScript, DOM storage and zoom. initData then
 * reads the recording passed under "fileData", sets the title and loads a redirect URL. That URL
 * carries a timestamp signature, the cached user's login, role and org code, and the recording's
 * voice id. onDestroy tears the WebView down.
 */
package com.xf.ble_library.libs.webview;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.xf.ble_library.R;
import com.xf.ble_library.libs.base.BaseActivity;
import com.xf.ble_library.libs.base.Const;
import com.xf.ble_library.libs.bean.LoginBaseDataBean;
import com.xf.ble_library.libs.bean.RecordsBean;
import com.xf.ble_library.libs.utils.CacheManager;
import com.xf.ble_library.libs.utils.DateUtils;
import com.xf.ble_library.libs.utils.LogUtil;
import com.xf.ble_library.libs.utils.UIUtils;

public class H5DataActivity extends BaseActivity {
    private String TAG = H5DataActivity.class.getSimpleName();
    private WebView wb_analyse;
    private TextView tv_agreement_tittle;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_analyse;
    }

    @Override
    protected void initData() {
        // The cached user is only read inside the data branch. initData also relies on initView
        // having already bound the title view and the WebView.
        LoginBaseDataBean loginBaseDataBean = CacheManager.getInstance().getUser();
        RecordsBean data = (RecordsBean) getIntent().getSerializableExtra("fileData");
        LogUtil.d(TAG, "本条录音信息===" + data);
        // Without a recording nothing is loaded and the title keeps its layout text.
        if (data != null) {
            String name = "";
            // An empty or null sound name falls back to text that UIUtils.setData derives from the
            // sound code.
            if (!TextUtils.isEmpty(data.getSoundName())) {
                name = data.getSoundName();
            } else {
                String str = UIUtils.setData(data.getSoundCode());
                name = str;
            }
            tv_agreement_tittle.setText(name);
            DateUtils dateUtils = DateUtils.getInstance();
            // This one timestamp string feeds both the signature and the timestamp query
            // parameter, so the two always match.
            String timestamp = dateUtils.getCurrent("yyyy-MM-dd HH:mm:ss");

            String signature = UIUtils.generateSignForTimestamp("YOUR_APP_ID", "YOUR_APP_SECRET", timestamp);
            String url = Const.mBaseUrl + "quality/config/h5UrlRedirect?projectName=reception_replay&appVersion=20210831&appid=YOUR_APP_ID&signature=" + signature + "&timestamp=" + timestamp + "&loginNo=" + loginBaseDataBean.getUserInfo().getLoginName() + "&roleCode=" + loginBaseDataBean.getCrmRole() + "&orgCode=" + loginBaseDataBean.getUserInfo().getOrgCode() + "&voiceId=" + data.getVoiceId();

            LogUtil.d(TAG, "请求地址=" + url);
            wb_analyse.loadUrl(url);
        }
    }

    @Override
    protected void initView() {
        wb_analyse = (WebView) findViewById(R.id.wb_analyse);
        tv_agreement_tittle = (TextView) findViewById(R.id.tv_agreement_tittle);
        wb_analyse.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView follow links and redirects itself, so the
                // redirect endpoint opens inside this page and not in an external browser.
                return false;
            }
        });

        findViewById(R.id.iv_agreement_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        WebSettings mWebSettings = wb_analyse.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setAppCacheEnabled(true);
        mWebSettings.setSupportZoom(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setDisplayZoomControls(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        wb_analyse.removeAllViews();
        wb_analyse.destroy();
    }

}

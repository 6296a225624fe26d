/*
 * Adds a presenter and shared dialogs to the base activity. The presenter is created and attached
 * before the base onCreate runs initView and initData, so both can use it. It is detached and
 * cleared on destroy. The loading and repeat-login dialogs are created on first use and then
 * reused. Either button on the repeat-login dialog clears local storage, stops BLE work and closes
 * every tracked activity.
 */
package com.xf.ble_library.libs.base;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.sellelia.sdk.BleHelper;
import com.tencent.mmkv.MMKV;
import com.xf.ble_library.libs.base.mvp.IPresenter;
import com.xf.ble_library.libs.base.mvp.IView;
import com.xf.ble_library.libs.widget.dialog.LoadingDialog;
import com.xf.ble_library.libs.widget.dialog.RepeatLoginDialog;

public abstract class BaseMvpActivity<P extends IPresenter> extends BaseActivity implements IView {

    public P presenter;
    private LoadingDialog loadingDialog;
    private RepeatLoginDialog loginDialog;

    protected abstract P createPresenter();

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // This must come before super.onCreate, since that call runs initView and initData.
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attachView(this);
        }
        super.onCreate(savedInstanceState);
    }

    protected void onDestroy() {
        // The superclass first removes this activity from the page manager, then the presenter and
        // any dialogs are released.
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
            presenter = null;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (loginDialog != null) {
            loginDialog.dismiss();
        }
    }

    public void showLoadingDialog(String msg) {
        // One dialog is reused. Its message is updated even if it is already showing, and show()
        // is skipped in that case.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(BaseMvpActivity.this);
        }
        loadingDialog.setMessage(msg);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void showLoadingDialog() {
        showLoadingDialog("加载中...");
    }

    public void dissMissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        dissMissDialog();
    }

    @Override
    public void showLoginDialog() {
        if (loginDialog == null) {
            loginDialog = new RepeatLoginDialog(BaseMvpActivity.this);
        }
        // The listener is replaced on every call, and both close and repeat run the same cleanup.
        loginDialog.setListener(new RepeatLoginDialog.DeleteListener() {
            @Override
            public void close() {
                cleanData();
            }

            @Override
            public void repeat() {
                cleanData();
            }
        });
        loginDialog.show();
    }

    /**
     * Order: stop scanning, wipe the default MMKV store, disconnect BLE, finish all tracked
     * activities, then finish this one.
     */
    private void cleanData() {
        BleHelper.getInstance().stopScan();
        MMKV kv = MMKV.defaultMMKV();
        assert kv != null;
        kv.clearAll();
        BleHelper.getInstance().disconnect();
        cleanAndExitApp();
        finish();
    }
}

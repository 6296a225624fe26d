/*
 * Base for activities that sets up the window and then drives subclass setup in a fixed order.
 * onCreate can make the status bar transparent (API 21 and up), applies the default status bar
 * colour, sets the layout from getLayoutId(), then calls initView() followed by initData(). After
 * that the activity registers itself with ActivityPageManager. onDestroy unregisters it, which
 * lets cleanAndExitApp finish every registered activity.
 */
package com.xf.ble_library.libs.base;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.xf.ble_library.libs.utils.StatusBarColorHelper;

/**
 * <p>
 * 描述：Activity基类
 * <p>
 */
public abstract class BaseActivity extends Activity {

    protected abstract int getLayoutId();

    /**
     * 逻辑入口
     */
    protected abstract void initData();

    /**
     * 初始化视图
     */
    protected abstract void initView();

    private ActivityPageManager mActivityPageManager;

    protected  boolean isTransparentStatus() {
        return false;
    }

    protected boolean isChangeStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both parts must hold, because setStatusBarColor and the system-bar background flag exist
        // only from Lollipop on.
        if (isTransparentStatus() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // 清除透明状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Lays content out behind the status bar, and the following two lines make the bar
            // draw a transparent background over it.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            );
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        // This runs after the transparent setup, so a subclass wanting a transparent bar may also
        // need to return false from isChangeStatusBar.
        if (isChangeStatusBar()) {
            StatusBarColorHelper.setDefauleColor(this);
        }
        setContentView(getLayoutId());
        // Views are initialised before initData, so data logic can use them.
        initView();
        initData();

        // Registration comes after initView and initData, so an exception in either leaves the
        // activity unregistered.
        mActivityPageManager = ActivityPageManager.getInstance();
        mActivityPageManager.addActivity(this);
    }

    /**
     * Does nothing if called before onCreate has registered this activity.
     */
    public void cleanAndExitApp() {
        if (mActivityPageManager != null) {
            mActivityPageManager.finishAllActivity();
        }
    }

    @Override
    protected void onDestroy() {
        if (mActivityPageManager != null) {
            mActivityPageManager.removeActivity(this);
        }
        super.onDestroy();
    }
}

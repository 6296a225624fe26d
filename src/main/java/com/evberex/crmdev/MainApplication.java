/*
 * Starts the app process. It sets up a React Native host that loads the "index" bundle with the
 * standard package plus CrmPackage, and it initialises the BLE utility singleton with the
 * application once the process is created.
 */
package com.evberex.crmdev;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.xf.ble_library.libs.utils.BleUtils;

import java.util.Arrays;
import java.util.List;

/**
 * The app's start: hands React Native the project's bridge modules through {@link CrmPackage}.
 */
public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // With developer support off, the host loads the bundled JavaScript rather than a
            // development server, and no dev menu is shown.
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.<ReactPackage>asList(new MainReactPackage(), new CrmPackage());
        }

        @Override
        protected String getJSMainModuleName() {
            // The entry file of the JavaScript bundle, without its extension.
            return "index";
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any activity is created, so the BLE utility has the application context
        // before any screen uses it.
        BleUtils.getInstance().init(this);
    }
}

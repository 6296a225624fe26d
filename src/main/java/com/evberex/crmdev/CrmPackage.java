/*
 * Supplies React Native with the app's own native modules and no custom views. On each
 * createNativeModules call it builds a new list holding an IdCardIntegrationModule, a
 * TiPhoneModule and a KdxfModule, each constructed with the context it was given.
 */
package com.evberex.crmdev;

import com.evberex.crmdev.kdxf.KdxfModule;
import com.evberex.crmdev.tiphone.TiPhoneModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.pelrofen.idcardscancaller.integration.IdCardIntegrationModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registers the project's bridge modules with React Native.
 */
public class CrmPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new list and new module instances on every call, in this order.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new IdCardIntegrationModule(reactContext));
        modules.add(new TiPhoneModule(reactContext));
        modules.add(new KdxfModule(reactContext));

        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // This package adds no view managers, so the empty immutable list satisfies the interface.
        return Collections.emptyList();
    }
}

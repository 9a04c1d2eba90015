package com.aliyun.alink.alirn.rnpackage.biz;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

/** The host's extra RN packages, handed to each new instance as one package. */
public class BizPackageHolder {

    final List<ReactPackage> packages = new ArrayList<>();

    public void addPackage(ReactPackage reactPackage) {
        packages.add(reactPackage);
    }

    public ReactPackage getBizPackage() {
        return new ReactPackage() {
            @Override
            public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
                List<NativeModule> modules = new ArrayList<>();
                for (ReactPackage p : packages) {
                    modules.addAll(p.createNativeModules(reactContext));
                }
                return modules;
            }

            @Override
            public List<Class<? extends JavaScriptModule>> createJSModules() {
                List<Class<? extends JavaScriptModule>> modules = new ArrayList<>();
                for (ReactPackage p : packages) {
                    modules.addAll(p.createJSModules());
                }
                return modules;
            }

            @Override
            public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
                List<ViewManager> managers = new ArrayList<>();
                for (ReactPackage p : packages) {
                    managers.addAll(p.createViewManagers(reactContext));
                }
                return managers;
            }
        };
    }
}

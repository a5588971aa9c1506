/*
 * Stores the application Context in a static field at startup, so code without an Activity can
 * reach it.
 */
package com.calretor.bt.util;

import android.app.Application;
import android.content.Context;

/**
 * 蓝牙锁模块的Application，保存全局Context供OrderService使用
 */
public class MyApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    /**
     * Null until onCreate has run.
     */
    public static Context getContext() {
        return context;
    }
}

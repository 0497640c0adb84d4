/*
 * Installs the app's file and Flutter hooks as early as the process allows and prepares Flutter
 * initialization once. attachBaseContext runs NativeMethodHook and FileMethodInterceptor before
 * super.attachBaseContext, and FlutterLoaderHook and FlutterDirectoryInterceptor after it.
 * onCreate then calls FlutterDirectoryInterceptor.fixFlutterInitialization at most once per
 * process. Every step is wrapped so that a failing hook is logged and start-up continues.
 */
package com.pelmetia.zhekou;

import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

/**
 * 主Application类，负责初始化本地Hook和Flutter拦截器
 */
public class ZhekouApplication extends MultiDexApplication {
    private static final String TAG = "ZhekouApplication";
    
    /**
     * Static, so the once-only guard in safeInitializeFlutter holds for the whole process.
     */
    private static boolean sFlutterInitAttempted = false;
    
    @Override
    public void attachBaseContext(Context base) {
        Log.d(TAG, "ZhekouApplication.attachBaseContext开始");
        
        // 提早初始化系统拦截器，防止路径问题
        try {
            // 在最早阶段加载NativeMethodHook
            NativeMethodHook.init();
            
            // 尝试安装文件操作拦截器
            FileMethodInterceptor.init(base);
        } catch (Exception e) {
            Log.e(TAG, "初始化系统拦截器失败", e);
        }
        
        // MultiDexApplication installs the secondary dex files in this call, so the second group
        // of hooks runs only after it, while the first group uses only the passed-in base context.
        super.attachBaseContext(base);
        
        try {
            // 初始化Flutter拦截器
            FlutterLoaderHook.init(base);
            
            // 初始化目录拦截器
            FlutterDirectoryInterceptor.init(base);
        } catch (Exception e) {
            Log.e(TAG, "初始化Flutter拦截器失败", e);
        }
        
        Log.d(TAG, "ZhekouApplication.attachBaseContext完成");
    }
    
    @Override
    public void onCreate() {
        Log.d(TAG, "ZhekouApplication.onCreate开始");
        
        super.onCreate();
        
        try {
            // 安全地初始化Flutter
            safeInitializeFlutter();
            
            Log.d(TAG, "Application初始化完成");
        } catch (Exception e) {
            Log.e(TAG, "Application初始化失败", e);
        }
    }
    
    /**
     * 安全地初始化Flutter
     */
    private void safeInitializeFlutter() {
        // 防止重复初始化
        if (sFlutterInitAttempted) {
            return;
        }
        // The flag is set before the attempt, so a failed fixFlutterInitialization is not retried.
        sFlutterInitAttempted = true;
        
        try {
            Log.d(TAG, "安全初始化Flutter");
            
            // 安全修复Flutter初始化
            FlutterDirectoryInterceptor.fixFlutterInitialization(getApplicationContext());
            
            Log.d(TAG, "Flutter初始化准备完成");
        } catch (Exception e) {
            Log.e(TAG, "安全初始化Flutter失败", e);
        }
    }
    
    @Override
    public void onTerminate() {
        // 释放资源
        try {
            // The interceptors are cleaned up before the shared engine is destroyed.
            FlutterDirectoryInterceptor.cleanup();
            FlutterEngineProvider.destroyEngine();
        } catch (Exception e) {
            Log.e(TAG, "清理资源失败", e);
        }
        
        super.onTerminate();
    }
}

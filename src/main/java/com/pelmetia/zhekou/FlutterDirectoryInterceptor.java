/*
 * Remembers the cache directory at init, starts Flutter's loader on request, and at cleanup
 * deletes the three SAFE_DIRS that FileMethodInterceptor created under that directory. init must
 * run before cleanup, because cleanup does nothing while the remembered directory is null. cleanup
 * also clears that field, and the once-only flag stops init from setting it again, so a second
 * cleanup does nothing.
 */
package com.pelmetia.zhekou;

import android.content.Context;
import android.util.Log;

import io.flutter.FlutterInjector;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Flutter目录拦截器，负责启动Flutter加载器的初始化和清理安全目录
 */
public class FlutterDirectoryInterceptor {
    private static final String TAG = "FlutterDirectoryInterceptor";
    private static final AtomicBoolean sInitialized = new AtomicBoolean(false);
    
    // 安全目录所在的缓存目录，供cleanup使用
    private static File sCacheDir = null;
    
    /**
     * 初始化目录拦截器
     */
    public static void init(Context context) {
        if (sInitialized.getAndSet(true)) {
            return; // 避免重复初始化
        }
        
        try {
            sCacheDir = context.getCacheDir();
            Log.d(TAG, "目录拦截器初始化成功");
        } catch (Exception e) {
            Log.e(TAG, "初始化目录拦截器失败", e);
        }
    }
    
    /**
     * 开始Flutter加载器的初始化，由MainActivity的ensureInitializationComplete完成
     */
    public static void fixFlutterInitialization(Context context) {
        try {
            FlutterInjector.instance().flutterLoader().startInitialization(context);
            Log.d(TAG, "已开始Flutter加载器初始化");
        } catch (Exception e) {
            Log.e(TAG, "开始Flutter加载器初始化失败", e);
        }
    }
    
    /**
     * 删除安全目录及其内容
     */
    public static void cleanup() {
        // The field is read and nulled before any deletion, so a repeated call finds null and
        // returns.
        File cacheDir = sCacheDir;
        sCacheDir = null;
        if (cacheDir == null) {
            return;
        }
        
        for (String name : FileMethodInterceptor.SAFE_DIRS) {
            deleteRecursively(new File(cacheDir, name));
        }
        Log.d(TAG, "安全目录已清理");
    }
    
    /**
     * Children are deleted depth first because File.delete fails on a non-empty directory.
     * listFiles gives null for a plain file or a missing path, which ends the recursion. A failed
     * delete is logged and the walk continues.
     */
    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        if (file.exists() && !file.delete()) {
            Log.e(TAG, "删除失败: " + file.getAbsolutePath());
        }
    }
}

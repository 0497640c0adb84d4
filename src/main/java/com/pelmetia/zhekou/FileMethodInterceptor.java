/*
 * Creates, once per process, the three directories named in SAFE_DIRS under the app's cache
 * directory; FlutterDirectoryInterceptor.cleanup deletes the same names, so this array is the one
 * list both sides share. A failed mkdirs or a thrown exception is logged, not passed on.
 */
package com.pelmetia.zhekou;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 文件操作拦截器，预先创建FlutterLoaderHook重定向到的安全目录
 */
public class FileMethodInterceptor {
    private static final String TAG = "FileMethodInterceptor";
    private static final AtomicBoolean sInitialized = new AtomicBoolean(false);
    
    // 缓存目录下的安全目录，与FlutterLoaderHook的路径映射一致
    static final String[] SAFE_DIRS = {
        "safe_flutter", "safe_engine", "safe_isolate"
    };
    
    /**
     * 初始化文件操作拦截器
     */
    public static void init(Context context) {
        // getAndSet sets the flag before any work is done, so a second call returns at once even
        // when the first one failed, and init is never retried.
        if (sInitialized.getAndSet(true)) {
            return; // 避免重复初始化
        }
        
        try {
            Log.d(TAG, "初始化文件操作拦截器");
            
            File cacheDir = context.getCacheDir();
            for (String name : SAFE_DIRS) {
                File dir = new File(cacheDir, name);
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    Log.e(TAG, "创建安全目录失败: " + dir.getAbsolutePath());
                }
            }
            
            Log.d(TAG, "文件操作拦截器初始化成功");
        } catch (Exception e) {
            Log.e(TAG, "初始化文件操作拦截器失败", e);
        }
    }
}

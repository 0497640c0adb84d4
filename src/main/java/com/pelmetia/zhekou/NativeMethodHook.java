/*
 * Sets three Flutter-related system properties once per process and offers a keyword check that
 * decides whether a directory may be created. init is guarded by a synchronized flag that is set
 * only after the properties have been written, and safeMkdir consults isSafePath before it calls
 * File.mkdir.
 */
package com.pelmetia.zhekou;

import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * 提供原生Java级别的文件操作拦截功能
 */
public class NativeMethodHook {
    private static final String TAG = "NativeMethodHook";
    
    // 是否已初始化
    private static boolean sInitialized = false;
    
    // 需要拦截的危险路径
    private static final String[] DANGEROUS_PATHS = {
        "flutter", "engine", "dart", "isolate"
    };
    
    /**
     * 初始化文件系统钩子
     */
    public static synchronized void init() {
        if (sInitialized) {
            return;
        }
        
        try {
            Log.d(TAG, "初始化文件系统钩子");
            
            // 设置文件相关的系统属性
            hookFileMkdir();
            
            sInitialized = true;
            Log.d(TAG, "文件系统钩子初始化成功");
        } catch (Exception e) {
            Log.e(TAG, "初始化文件系统钩子失败", e);
        }
    }
    
    /**
     * 设置与目录创建相关的系统属性
     */
    private static void hookFileMkdir() {
        try {
            System.setProperty("flutter.disable.mkdir", "false");
            System.setProperty("flutter.io.safe_mode", "true");
            System.setProperty("flutter.allow_temp_files", "true");
            
            Log.d(TAG, "已设置系统属性以允许临时文件创建");
        } catch (Exception e) {
            Log.e(TAG, "设置系统属性失败", e);
        }
    }
    
    /**
     * 检查路径是否安全
     */
    public static boolean isSafePath(String path) {
        if (path == null) {
            return false;
        }
        
        String lowerPath = path.toLowerCase();
        
        // 如果包含临时文件路径，允许
        if (lowerPath.contains("temp") || lowerPath.contains("tmp")) {
            Log.d(TAG, "允许临时路径: " + path);
            return true;
        }
        
        // 检查是否包含危险路径关键词
        for (String dangerousPath : DANGEROUS_PATHS) {
            if (lowerPath.contains(dangerousPath)) {
                Log.d(TAG, "检测到危险路径: " + path);
                return false;
            }
        }
        
        // A non-null path containing none of the keywords is allowed.
        return true;
    }
    
    /**
     * 安全创建目录的替代方法
     */
    public static boolean safeMkdir(File dir, Context context) {
        // context is only checked for null; nothing else in this method uses it.
        if (dir == null || context == null) {
            return false;
        }
        
        String path = dir.getAbsolutePath();
        if (isSafePath(path)) {
            Log.d(TAG, "允许创建安全路径: " + path);
            // mkdir creates only the last path element; it returns false if the parent is missing
            // or the directory already exists.
            return dir.mkdir();
        }
        
        Log.d(TAG, "阻止创建不安全路径: " + path);
        return false;
    }
}

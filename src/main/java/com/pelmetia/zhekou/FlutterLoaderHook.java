/*
 * Redirects directory paths held inside Flutter's loader through reflection. init runs once per
 * process: it fills a keyword-to-directory map under the app cache directory, then fetches the
 * FlutterLoader from FlutterInjector and walks the objects held in two of its fields. Each File
 * field found in those objects or their superclasses has its absolute path lowercased and matched
 * against the map keys, and a match replaces the field value with the mapped directory. Each step
 * logs and swallows its own exceptions, so init does not throw to its caller.
 */
package com.pelmetia.zhekou;

import android.content.Context;
import android.util.Log;

import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.loader.FlutterLoader;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 通过反射修改FlutterLoader实例的内部字段，使其使用自定义路径
 */
public class FlutterLoaderHook {
    private static final String TAG = "FlutterLoaderHook";
    /**
     * getAndSet lets only the first caller through, even across threads; later calls return at
     * once, including after a first attempt that failed.
     */
    private static final AtomicBoolean sInitialized = new AtomicBoolean(false);
    
    // 替换路径映射
    private static final Map<String, File> sPathMapping = new HashMap<>();
    
    /**
     * 初始化FlutterLoader拦截
     */
    public static void init(Context context) {
        if (sInitialized.getAndSet(true)) {
            return; // 避免重复初始化
        }
        
        try {
            Log.d(TAG, "初始化Flutter加载器钩子");
            
            // 创建路径映射
            createPathMapping(context);
            
            // 修补FlutterLoader
            patchFlutterLoader(context);
            
            Log.d(TAG, "Flutter加载器钩子初始化成功");
        } catch (Exception e) {
            Log.e(TAG, "初始化Flutter加载器钩子失败", e);
        }
    }
    
    /**
     * 创建路径映射表
     */
    private static void createPathMapping(Context context) {
        try {
            // 创建安全路径
            File cacheDir = context.getCacheDir();
            
            // 映射所有危险路径到安全路径
            addPathMapping("flutter", new File(cacheDir, "safe_flutter"));
            addPathMapping("engine", new File(cacheDir, "safe_engine"));
            addPathMapping("isolate", new File(cacheDir, "safe_isolate"));
            
            Log.d(TAG, "已创建路径映射");
        } catch (Exception e) {
            Log.e(TAG, "创建路径映射失败", e);
        }
    }
    
    /**
     * 添加路径映射
     */
    private static void addPathMapping(String dangerousPart, File safePath) {
        // Lowercasing the key matches the lowercased path built in findReplacementPath, which
        // makes matching case-insensitive.
        sPathMapping.put(dangerousPart.toLowerCase(), safePath);
        Log.d(TAG, "添加路径映射: " + dangerousPart + " -> " + safePath.getAbsolutePath());
    }
    
    /**
     * 修补FlutterLoader实例
     */
    private static void patchFlutterLoader(Context context) {
        try {
            // 获取FlutterInjector
            Method instanceMethod = FlutterInjector.class.getDeclaredMethod("instance");
            instanceMethod.setAccessible(true);
            Object injector = instanceMethod.invoke(null);
            
            // 获取FlutterLoader
            Method flutterLoaderMethod = FlutterInjector.class.getDeclaredMethod("flutterLoader");
            flutterLoaderMethod.setAccessible(true);
            Object loader = flutterLoaderMethod.invoke(injector);
            
            // 修补路径字段
            patchFieldIfExists(FlutterLoader.class, loader, "flutterApplicationInfo");
            patchFieldIfExists(FlutterLoader.class, loader, "settings");
            
            Log.d(TAG, "FlutterLoader类已修补");
        } catch (Exception e) {
            Log.e(TAG, "修补FlutterLoader类失败", e);
        }
    }
    
    /**
     * 修补字段（如果存在）
     */
    private static void patchFieldIfExists(Class<?> clazz, Object instance, String fieldName) {
        try {
            Field field = findField(clazz, fieldName);
            if (field != null) {
                field.setAccessible(true);
                Object value = field.get(instance);
                if (value != null) {
                    patchFields(value.getClass(), value);
                    Log.d(TAG, "已修补字段: " + fieldName);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "修补字段失败: " + fieldName, e);
        }
    }
    
    /**
     * 修补所有字段中的路径引用
     */
    private static void patchFields(Class<?> clazz, Object instance) {
        if (clazz == null || instance == null) {
            return;
        }
        
        // getDeclaredFields returns only this class's own fields, so inherited fields are reached
        // through the superclass recursion at the end.
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                
                // Only fields whose declared type is exactly File are considered; String paths and
                // fields declared with other types are left unchanged.
                if (field.getType() == File.class) {
                    File file = (File) field.get(instance);
                    if (file != null) {
                        File newFile = findReplacementPath(file);
                        if (newFile != null) {
                            field.set(instance, newFile);
                            Log.d(TAG, "替换字段值: " + field.getName() + " 从 " + 
                                  file.getAbsolutePath() + " 到 " + newFile.getAbsolutePath());
                        }
                    }
                }
            } catch (Exception e) {
                // 忽略单个字段错误
            }
        }
        
        // 递归处理父类
        Class<?> superclass = clazz.getSuperclass();
        // The walk stops before Object, so it visits the runtime class and every ancestor below
        // Object.
        if (superclass != null && superclass != Object.class) {
            patchFields(superclass, instance);
        }
    }
    
    /**
     * 查找字段（包括父类）
     */
    private static Field findField(Class<?> clazz, String fieldName) {
        // Walks up the hierarchy until a class declares the name; it returns null when none does,
        // which patchFieldIfExists treats as nothing to patch.
        while (clazz != null) {
            try {
                return clazz.getDeclaredField(fieldName);
            } catch (NoSuchFieldException e) {
                // 尝试查找父类
                clazz = clazz.getSuperclass();
            }
        }
        return null;
    }
    
    /**
     * 查找替换路径
     */
    private static File findReplacementPath(File file) {
        if (file == null) {
            return null;
        }
        
        // Matching is a plain substring test on the lowercased absolute path:
        // /data/x/App_Engine/lib contains engine and maps to cacheDir/safe_engine. If a path holds
        // several keys, as in flutter_engine, the first key reached in HashMap iteration order
        // wins.
        String path = file.getAbsolutePath().toLowerCase();
        
        // 查找匹配的替换路径
        for (Map.Entry<String, File> entry : sPathMapping.entrySet()) {
            if (path.contains(entry.getKey())) {
                return entry.getValue();
            }
        }
        
        // null means no key matched, and the caller keeps the field's original value.
        return null;
    }
}

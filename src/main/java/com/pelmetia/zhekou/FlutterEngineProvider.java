/*
 * Keeps one process-wide FlutterEngine under a fixed cache id, held both in a static field and in
 * FlutterEngineCache so that lookups through either one find the same engine. getFlutterEngine
 * creates the engine without running Dart, startDartExecution then runs the default entrypoint,
 * and destroyEngine destroys the engine and clears both references. The get and destroy methods
 * synchronize on the class, so creation and teardown do not interleave. startDartExecution is not
 * synchronized and acts on whatever engine the caller passes in.
 */
package com.pelmetia.zhekou;

import android.content.Context;
import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;

/**
 * Flutter引擎提供器，负责创建和管理Flutter引擎
 */
public class FlutterEngineProvider {
    private static final String TAG = "FlutterEngineProvider";
    /**
     * Must stay equal to the ENGINE_ID in MainActivity, which reads FlutterEngineCache with it to
     * find the engine created here.
     */
    private static final String ENGINE_ID = "my_engine_id";
    
    /**
     * Mirrors the FlutterEngineCache entry; both are set on creation and cleared in destroyEngine.
     */
    private static FlutterEngine sFlutterEngine = null;
    private static boolean sIsCreating = false;
    
    /**
     * 获取Flutter引擎（如果不存在则创建）
     * @param context 上下文
     * @return Flutter引擎
     */
    public static synchronized FlutterEngine getFlutterEngine(Context context) {
        // 如果已有引擎缓存，直接返回
        if (sFlutterEngine != null) {
            return sFlutterEngine;
        }
        
        // 尝试从引擎缓存中获取
        sFlutterEngine = FlutterEngineCache.getInstance().get(ENGINE_ID);
        if (sFlutterEngine != null) {
            Log.d(TAG, "使用已缓存的Flutter引擎");
            return sFlutterEngine;
        }
        
        // 如果正在创建引擎，返回null
        if (sIsCreating) {
            Log.d(TAG, "引擎正在创建中，返回null");
            return null;
        }
        
        try {
            sIsCreating = true;
            Log.d(TAG, "创建新的Flutter引擎");
            
            // The engine is created without running Dart; callers start it separately through
            // startDartExecution. It is cached statically, so it holds the application context and
            // not the caller's activity.
            FlutterEngine engine = new FlutterEngine(context.getApplicationContext());
            
            // 缓存引擎
            sFlutterEngine = engine;
            // Registering under ENGINE_ID lets MainActivity.provideFlutterEngine find this engine
            // on a later launch without calling the provider.
            FlutterEngineCache.getInstance().put(ENGINE_ID, engine);
            
            // 在这里不执行Dart代码，让主Activity负责执行
            
            Log.d(TAG, "Flutter引擎已创建并缓存");
            return engine;
        } catch (Exception e) {
            Log.e(TAG, "创建Flutter引擎失败", e);
            return null;
        } finally {
            // Reset in finally so a failed construction does not block later attempts; on failure
            // the method returns null and the caller falls back.
            sIsCreating = false;
        }
    }
    
    /**
     * 启动Dart执行器
     * @param engine Flutter引擎
     * @return 是否成功
     */
    public static boolean startDartExecution(FlutterEngine engine) {
        if (engine == null) {
            Log.e(TAG, "无法启动Dart执行器：引擎为null");
            return false;
        }
        
        try {
            // Checking isExecutingDart first makes repeat calls harmless: an engine reused from
            // the cache keeps its running isolate, and a second entrypoint is not started.
            if (engine.getDartExecutor().isExecutingDart()) {
                Log.d(TAG, "Dart执行器已运行");
                return true;
            }
            
            Log.d(TAG, "启动Dart执行器");
            
            // 执行默认的Dart入口
            DartExecutor.DartEntrypoint entrypoint = DartExecutor.DartEntrypoint.createDefault();
            engine.getDartExecutor().executeDartEntrypoint(entrypoint);
            
            Log.d(TAG, "Dart执行器启动完成");
            return true;
        } catch (Exception e) {
            Log.e(TAG, "启动Dart执行器失败", e);
            return false;
        }
    }
    
    /**
     * 销毁Flutter引擎
     */
    public static synchronized void destroyEngine() {
        // The static field is cleared before destroy runs; the cache entry is removed only after
        // destroy returns normally.
        FlutterEngine engine = sFlutterEngine;
        sFlutterEngine = null;
        
        if (engine != null) {
            try {
                Log.d(TAG, "销毁Flutter引擎");
                engine.destroy();
                // 从缓存中移除
                FlutterEngineCache.getInstance().remove(ENGINE_ID);
            } catch (Exception e) {
                Log.e(TAG, "销毁Flutter引擎失败", e);
            }
        }
    }
}

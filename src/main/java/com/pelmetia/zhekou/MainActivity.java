/*
 * Hosts the Flutter UI and gets its engine through the app's own provider. onCreate runs the hook
 * and loader initialization first and then lets FlutterActivity continue, which asks
 * provideFlutterEngine for an engine and then calls configureFlutterEngine to register two method
 * channels. The engine is shared with FlutterEngineProvider through the same cache id, so it
 * outlives the activity unless the privacy channel sets privacyDenied, in which case onDestroy
 * destroys it.
 */
package com.pelmetia.zhekou;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import io.flutter.FlutterInjector;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodChannel;

import m.o0_2;

/**
 * 主Activity，作为Flutter宿主，负责初始化Flutter引擎和处理平台通道
 */
public class MainActivity extends FlutterActivity {
    private static final String TAG = "ZhekouMainActivity";
    private static final String CHANNEL = "samples.flutter.dev/battery";
    private static final String PRIVACY_CHANNEL = "com.pelmetia.zhekou/privacy";
    /**
     * Same value as FlutterEngineProvider.ENGINE_ID; the two must stay equal for the cache lookup
     * in provideFlutterEngine to find the provider's engine.
     */
    private static final String ENGINE_ID = "my_engine_id";
    /**
     * Set by the privacy channel handler and read in onDestroy to decide whether the shared engine
     * is destroyed.
     */
    private boolean privacyDenied = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "MainActivity.onCreate开始");
        
        // 确保Flutter初始化
        try {
            // Runs before super.onCreate because FlutterActivity obtains and attaches its engine
            // during that call, so the hooks and loader setup must already be done.
            setupFlutterInitialization();
        } catch (Exception e) {
            Log.e(TAG, "设置Flutter初始化失败", e);
        }
        
        super.onCreate(savedInstanceState);
        Log.d(TAG, "MainActivity.onCreate完成");
    }
    
    @Override
    public void configureFlutterEngine(@o0_2 FlutterEngine flutterEngine) {
        Log.d(TAG, "配置Flutter引擎");
        super.configureFlutterEngine(flutterEngine);
        
        // 添加电池渠道（不处理任何调用）
        MethodChannel batteryChannel = new MethodChannel(
            flutterEngine.getDartExecutor().getBinaryMessenger(), 
            CHANNEL);
        
        // The handler ignores every call and sends no result back.
        batteryChannel.setMethodCallHandler(
            (call, result) -> {
            });
            
        // 添加隐私同意通道
        MethodChannel privacyChannel = new MethodChannel(
            flutterEngine.getDartExecutor().getBinaryMessenger(),
            PRIVACY_CHANNEL);
            
        privacyChannel.setMethodCallHandler(
            (call, result) -> {
                // The engine is destroyed in onDestroy, after the reply and once this activity has
                // let go of it; any other method name is answered with notImplemented.
                if (call.method.equals("exitAppOnPrivacyDenied")) {
                    // 处理用户拒绝隐私协议的情况，销毁引擎并退出应用
                    Log.d(TAG, "用户拒绝隐私协议，准备销毁引擎并退出应用");
                    
                    // 在onDestroy中销毁Flutter引擎
                    privacyDenied = true;
                    
                    // 结束当前活动并移除任务
                    finishAndRemoveTask();
                    
                    result.success(true);
                } else {
                    result.notImplemented();
                }
            });
    }
    
    @Override
    public FlutterEngine provideFlutterEngine(@o0_2 Context context) {
        Log.d(TAG, "提供Flutter引擎");
        FlutterEngine engine = null;
        
        try {
            // 尝试从缓存获取引擎
            engine = FlutterEngineCache.getInstance().get(ENGINE_ID);
            
            // 如果没有缓存的引擎，则创建新的
            if (engine == null) {
                // This path runs only on a cache miss. NativeMethodHook.init returns at once if it
                // has already run, and the provider then builds the engine and also caches it for
                // later launches.
                Log.d(TAG, "缓存中没有Flutter引擎，创建新引擎");
                
                // 预加载本地Hook
                NativeMethodHook.init();
                
                // 从FlutterEngineProvider创建新引擎
                engine = FlutterEngineProvider.getFlutterEngine(context);
                
                if (engine == null) {
                    Log.d(TAG, "创建Flutter引擎失败，使用父类方法");
                    // Used when the provider returns null; whatever the FlutterActivity default
                    // returns is not put in the cache here.
                    engine = super.provideFlutterEngine(context);
                }
            } else {
                Log.d(TAG, "使用缓存的Flutter引擎");
            }
            
            // 验证引擎和Activity仍然活动，再启动Dart执行
            if (engine != null && !isFinishing()) {
                // Runs for cached and new engines alike; startDartExecution skips an engine
                // already running Dart, so a reused engine keeps its state. It is skipped while
                // the activity is finishing.
                FlutterEngineProvider.startDartExecution(engine);
            }
            
        } catch (Exception e) {
            Log.e(TAG, "获取Flutter引擎时出错", e);
            // 如果自定义方法失败，使用父类方法
            engine = super.provideFlutterEngine(context);
        }
        
        // May be null if both the provider and the default return null.
        return engine;
    }
    
    /**
     * 设置Flutter初始化
     */
    private void setupFlutterInitialization() {
        // NativeMethodHook.init and FlutterLoaderHook.init return at once after their first run in
        // ZhekouApplication, so repeating them here has an effect only if that earlier run did not
        // happen.
        try {
            // 初始化文件系统钩子（已经在Application中初始化了，这里二次确认）
            NativeMethodHook.init();
            FileMethodInterceptor.init(getApplicationContext());
            
            // 初始化Flutter钩子
            FlutterLoaderHook.init(getApplicationContext());
            
            // 确保Flutter初始化完成
            FlutterInjector.instance()
                          .flutterLoader()
                          .ensureInitializationComplete(getApplicationContext(), new String[0]);
            
            Log.d(TAG, "Flutter初始化已安全完成");
        } catch (Exception e) {
            Log.e(TAG, "完成Flutter初始化时出错，但继续执行", e);
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "MainActivity已暂停");
    }
    
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "MainActivity已恢复");
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a privacy refusal destroys the shared engine; after an ordinary destroy the engine
        // stays cached for the next activity.
        if (privacyDenied) {
            // 销毁Flutter引擎
            FlutterEngineProvider.destroyEngine();
        }
    }
}

/*
 * Android activity that shows Flutter content, inheriting all behavior from FlutterActivity
 * unchanged.
 */
package com.example.zhekou

import io.flutter.embedding.android.FlutterActivity

class MainActivity : FlutterActivity() {}

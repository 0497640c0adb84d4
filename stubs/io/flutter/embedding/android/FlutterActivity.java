// Stand-in for the Flutter embedding's activity (no Flutter engine or renderer here): it takes its
// engine from provideFlutterEngine, or makes its own, lets configureFlutterEngine set it up and
// shows a plain view in place of the Flutter UI.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = provideFlutterEngine(this);
        if (flutterEngine == null) {
            flutterEngine = new FlutterEngine(this);
        }
        configureFlutterEngine(flutterEngine);
        setContentView(new View(this));
    }

    public FlutterEngine provideFlutterEngine(Context context) {
        return null;
    }

    /** No generated plugins exist here, so none are registered. */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}

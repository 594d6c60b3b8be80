// Stand-in for Flutter's io.flutter.embedding.android.FlutterActivity (the Flutter embedding is not served
// here; the real one draws the Dart app's UI). An Activity, declared in the app's manifest, started with the id
// of an engine in FlutterEngineCache; it shows a plain view for that engine. The Dart side is played through
// the engine's DartExecutor.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

public class FlutterActivity extends Activity {
    static final String EXTRA_CACHED_ENGINE_ID = "engine";

    public static class CachedEngineIntentBuilder {
        private final String cachedEngineId;

        private CachedEngineIntentBuilder(String engineId) {
            this.cachedEngineId = engineId;
        }

        public Intent build(Context context) {
            return new Intent(context, FlutterActivity.class).putExtra(EXTRA_CACHED_ENGINE_ID, cachedEngineId);
        }
    }

    public static CachedEngineIntentBuilder withCachedEngine(String cachedEngineId) {
        return new CachedEngineIntentBuilder(cachedEngineId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String engineId = getIntent().getStringExtra(EXTRA_CACHED_ENGINE_ID);
        FlutterEngine flutterEngine = engineId == null ? null : FlutterEngineCache.getInstance().get(engineId);
        if (flutterEngine == null) {
            throw new IllegalStateException("no cached engine " + engineId);
        }
        // A plain label stands in for the real activity's Flutter view of the Dart UI.
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.WHITE);
        root.setContentDescription("Flutter view (" + engineId + ")");
        TextView label = new TextView(this);
        label.setText(engineId);
        label.setTextColor(Color.DKGRAY);
        label.setGravity(Gravity.CENTER);
        root.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);
    }
}

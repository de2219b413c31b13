/*
 * Registers a platform view factory under "cineby/native-video", so each view the Dart side asks
 * for becomes a NativeVideoView that shares the engine's messenger.
 */
package com.zalnelia.zalnelia_app

import android.content.Context
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class MainActivity : FlutterActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        val messenger = flutterEngine.dartExecutor.binaryMessenger
        flutterEngine.platformViewsController.registry.registerViewFactory(
            "cineby/native-video",
            object : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
                // Creation params that are absent or are not a map become an empty map instead of
                // failing the cast; the key and value types stay unchecked, hence the suppression.
                @Suppress("UNCHECKED_CAST")
                override fun create(context: Context, viewId: Int, args: Any?): PlatformView =
                    NativeVideoView(context, messenger, viewId, args as? Map<String, Any?> ?: emptyMap())
            },
        )
    }
}

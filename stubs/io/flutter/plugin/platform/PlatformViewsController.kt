// Stand-in for Flutter's embedding, which can't be had here. The Dart side asks for views on the
// channel "flutter/platform_views": "create" {id, viewType, params} and "dispose" {id}. A created
// view is shown in the activity's content.
package io.flutter.plugin.platform

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

class PlatformViewsController(context: Context, messenger: BinaryMessenger) {
    private val factories = HashMap<String, PlatformViewFactory>()
    private val views = HashMap<Int, PlatformView>()
    val registry = PlatformViewRegistry { type, factory -> factories.putIfAbsent(type, factory) == null }

    init {
        MethodChannel(messenger, "flutter/platform_views").setMethodCallHandler { call, result ->
            val id = call.argument<Int>("id") ?: 0
            when (call.method) {
                "create" -> {
                    val type = call.argument<String>("viewType")
                    val factory = factories[type]
                        ?: return@setMethodCallHandler result.error("error", "No view factory for $type", null)
                    // Params pass through undecoded; Flutter decodes them with the factory's
                    // codec.
                    val view = factory.create(context, id, call.argument<Any>("params"))
                    views[id] = view
                    // The view fills the activity; no requested size or position is read.
                    val match = ViewGroup.LayoutParams.MATCH_PARENT
                    (context as Activity).addContentView(view.getView(), ViewGroup.LayoutParams(match, match))
                    result.success(id)
                }
                "dispose" -> {
                    views.remove(id)?.let {
                        (it.getView().parent as? ViewGroup)?.removeView(it.getView())
                        it.dispose()
                    }
                    result.success(null)
                }
                else -> result.notImplemented()
            }
        }
    }
}

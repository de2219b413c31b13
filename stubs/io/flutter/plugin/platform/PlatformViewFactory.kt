// Stand-in for Flutter's embedding, which can't be had here.
package io.flutter.plugin.platform

import android.content.Context
import io.flutter.plugin.common.MessageCodec

/**
 * The codec argument is dropped, unlike Flutter's.
 */
abstract class PlatformViewFactory(createArgsCodec: MessageCodec<Any?>?) {
    abstract fun create(context: Context, viewId: Int, args: Any?): PlatformView
}

fun interface PlatformViewRegistry {
    fun registerViewFactory(viewTypeId: String, factory: PlatformViewFactory): Boolean
}

// Stand-in for Flutter's embedding, which can't be had here. It carries channel messages as objects
// between the app's native handlers and its Dart side, which the example and the tests play through
// the members marked "Dart side".
package io.flutter.embedding.engine.dart

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall

class DartExecutor : BinaryMessenger {
    private val handlers = HashMap<String, BinaryMessenger.BinaryMessageHandler>()
    private val listeners = HashMap<String, (Any?) -> Unit>()

    val binaryMessenger: BinaryMessenger get() = this

    override fun send(channel: String, message: Any?) {
        listeners[channel]?.invoke(message)
    }

    override fun setMessageHandler(channel: String, handler: BinaryMessenger.BinaryMessageHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    /** Dart side: the call's result, as Dart's MethodChannel.invokeMethod gives it. */
    fun invokeMethod(channel: String, method: String, arguments: Map<String, Any?>? = null): Any? {
        var reply: Any? = null
        // A reply given after onMessage returns is lost here and reads as a missing plugin, while
        // Flutter waits for it.
        handlers[channel]?.onMessage(MethodCall(method, arguments)) { reply = it }
        val envelope = reply as? List<*>
            ?: throw MissingPluginException("No implementation found for method $method on channel $channel")
        if (envelope.size > 1) throw PlatformException(envelope[0] as String, envelope[1] as String?)
        return envelope[0]
    }

    /** Dart side: receives each event of an event channel. */
    fun listen(channel: String, onEvent: (Any?) -> Unit) {
        listeners[channel] = onEvent
        invokeMethod(channel, "listen")
    }

    /** Dart side: asks for a platform view. */
    fun createView(id: Int, viewType: String, params: Map<String, Any?>) =
        invokeMethod("flutter/platform_views", "create", mapOf("id" to id, "viewType" to viewType, "params" to params))

    /** Dart side: disposes a platform view. */
    fun disposeView(id: Int) = invokeMethod("flutter/platform_views", "dispose", mapOf("id" to id))
}

class PlatformException(code: String, message: String?) : Exception("$code: $message")

class MissingPluginException(message: String) : Exception(message)

// Stand-in for Flutter's embedding, which can't be had here. As in Flutter, the Dart side calls
// "listen" and "cancel" on the channel; each event goes to it as a message on the same name.
package io.flutter.plugin.common

class EventChannel(private val messenger: BinaryMessenger, private val name: String) {
    interface StreamHandler {
        fun onListen(arguments: Any?, events: EventSink?)
        fun onCancel(arguments: Any?)
    }

    /**
     * Only success exists here; Flutter's EventSink also has error and endOfStream.
     */
    fun interface EventSink {
        fun success(event: Any?)
    }

    fun setStreamHandler(handler: StreamHandler?) {
        MethodChannel(messenger, name).setMethodCallHandler(handler?.let {
            MethodChannel.MethodCallHandler { call, result ->
                when (call.method) {
                    "listen" -> it.onListen(call.arguments, EventSink { event -> messenger.send(name, event) })
                    "cancel" -> it.onCancel(call.arguments)
                    else -> return@MethodCallHandler result.notImplemented()
                }
                result.success(null)
            }
        })
    }
}

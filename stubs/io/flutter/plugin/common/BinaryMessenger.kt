// Stand-in for Flutter's embedding, which can't be had here: messages travel as objects, not bytes.
package io.flutter.plugin.common

/**
 * Lacks Flutter's send overload that takes a reply.
 */
interface BinaryMessenger {
    fun interface BinaryMessageHandler {
        fun onMessage(message: Any?, reply: (Any?) -> Unit)
    }

    /** Sends [message] to the Dart side's listener on [channel]. */
    fun send(channel: String, message: Any?)

    /** Handles what the Dart side sends on [channel]; null removes the handler. */
    fun setMessageHandler(channel: String, handler: BinaryMessageHandler?)
}
